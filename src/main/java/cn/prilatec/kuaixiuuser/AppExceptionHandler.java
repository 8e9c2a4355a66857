/*
 * Catches exceptions that no thread handled, writes a report of device details and stack traces to
 * a file in the app's private files directory, shows a toast, then closes the top activity and
 * kills the process. uncaughtException drives the steps in order. saveCrashInfoToFile resets the
 * shared StringBuffer sb and has collectCrashDeviceInfo append device lines to it. It then appends
 * the time and the trace and writes the buffer out. The toast is raised on a separate thread with
 * its own Looper.
 */
package cn.prilatec.kuaixiuuser;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.lidroid.xutils.util.LogUtils;
import com.veldedor.utils.AppManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 *
 * @Description:  Thread崩溃捕获实现类
 */
@SuppressLint("SimpleDateFormat")
public class AppExceptionHandler implements
		java.lang.Thread.UncaughtExceptionHandler {

	private static final String VERSION_NAME = "versionName";
	private static final String VERSION_CODE = "versionCode";
	private static final String CRASH_TIME = "crashTime";
	private static final String PET_NAME = "petName";
	private static final String CRASH_REPORTER_EXTENSION = ".log";

	/**
	 * Buffer for the report being built. saveCrashInfoToFile empties it at the start of each
	 * report, and collectCrashDeviceInfo only appends, so the collector's output lands in whatever
	 * report is in progress.
	 */
	private StringBuffer sb = new StringBuffer(); // 用来存储设备信息和异常信息
	private Application softApp; // 应用实例

	public AppExceptionHandler(Application app) {
		softApp = app;
	}

	/**
	 * 重写方法 uncaughtException 处理该异常并退出程序
	 * 
	 * @param thread
	 * @param ex
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// Flag 1 selects the "crash-" file name prefix. The report is written before the toast and
		// the kill, so it exists even though the process ends in this method.
		saveCrashInfoToFile(ex , 1);
		// The toast runs on its own thread with its own Looper, so it can appear even when the
		// crashing thread is the main thread.
		handleException("程序运行异常,即将退回上一界面！", ex);
		try {
			// The three-second pause gives the toast time to show before the process is killed. An
			// interrupt only ends the wait early.
			Thread.sleep(3000);
		} catch (InterruptedException e) {
		}
		AppManager.getInstance().killTopActivity();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * 保存crash信息到文件
	 * 
	 * @param ex
	 */

	public String saveCrashInfoToFile(Throwable ex , int flag) {
		Writer info = new StringWriter();
		PrintWriter printWriter = new PrintWriter(info);
		// The main trace goes into the string and is also printed to standard error. The loop
		// below then appends the trace of each nested cause, following getCause until it returns
		// null.
		ex.printStackTrace(printWriter);
		ex.printStackTrace();
		Throwable cause = ex.getCause();
		while (cause != null) {
			cause.printStackTrace(printWriter);
			cause = cause.getCause();
		}
		String result = info.toString();
		printWriter.close();
		LogUtils.e("Crash错误信息:" + result);
		// Cleared here so each report starts empty. The order in the file is device lines first,
		// then crashTime, then STACK_TRACE.
		sb.setLength(0);
		collectCrashDeviceInfo(softApp.getApplicationContext());
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
		
		sb.append(CRASH_TIME).append("=").append(df.format(new Date())).append("\n");
		sb.append("STACK_TRACE=").append(result);
		try {
			String fileName = null;
			// Any flag other than 1 gives an "error-" prefix, so a name looks like
			// "crash-<yyyy-MM-dd_HH-mm-ss>.log".
			if(flag == 1){
				fileName = "crash-"+ df.format(new Date()) + CRASH_REPORTER_EXTENSION;
			}else{
				fileName = "error-"+ df.format(new Date()) + CRASH_REPORTER_EXTENSION;
			}
			// 保存错误报告文件
			File dir = new File(softApp.getApplicationContext().getFilesDir(), "CrashLog");
			
			// Creates the CrashLog folder, with its parents, on first use.
			if (!dir.exists()) {
				dir.mkdirs();
			}
			File logFile = new File(dir, fileName);
			FileOutputStream fos = new FileOutputStream(logFile);
			fos.write(sb.toString().getBytes("utf-8"));
			fos.flush();
			fos.close();
			// Returns only the bare file name. Any failure while opening or writing the file is
			// logged and gives null.
			return fileName;
		} catch (Exception e) {
			LogUtils.i(e.toString());
		}
		return null;
	}

	/**
	 * 收集程序Crash的设备信息
	 * 
	 * @param ctx
	 */
	public void collectCrashDeviceInfo(Context ctx) {
		// Only a missing package is caught here. On that error the package lines are skipped and
		// collection goes on with the lines below.
		try {
			PackageManager pm = ctx.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(),
					PackageManager.GET_ACTIVITIES);
			// Model, version name ("not set" when absent), version code, SDK level and release
			// each go on their own key=value line.
			if (pi != null) {
				sb.append(PET_NAME).append("=").append(Build.MODEL)
						.append("\n");
				sb.append(VERSION_NAME).append("=")
						.append(pi.versionName == null ? "not set"
								: pi.versionName).append("\n");
				sb.append(VERSION_CODE).append("=").append(pi.versionCode)
						.append("\n");
				sb.append("SDK_VERSION").append("=")
						.append(Build.VERSION.SDK_INT).append("\n");
				sb.append("RELEASE").append("=")
						.append(Build.VERSION.RELEASE).append("\n");
			}
		} catch (PackageManager.NameNotFoundException e) {
			LogUtils.i("Error while collect package info" + e);
		}
		TelephonyManager tm = (TelephonyManager) ctx
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null) {
			String imsi, imei;
			// A null ID is written as "unknow". The keys are the literal strings shown, not
			// constants.
			if (tm.getSubscriberId() != null) {
				imsi = tm.getSubscriberId();
			} else {
				imsi = "unknow";
			}
			if (tm.getDeviceId() != null) {
				imei = tm.getDeviceId();
			} else {
				imei = "unknow";
			}
			sb.append("Globe.REQUEST_HEADER_IMSI").append("=").append(imsi)
					.append("\n");
			sb.append("Globe.REQUEST_HEADER_IMEI").append("=").append(imei)
					.append("\n");
		}
		// Reflection over every field declared on Build appends a name=value line for each. A
		// field that cannot be read is logged and skipped without stopping the loop.
		Field[] fields = Build.class.getDeclaredFields();
		for (Field field : fields) {
			try {
				field.setAccessible(true);
				sb.append(field.getName()).append("=")
						.append(field.get(null)).append("\n");
			} catch (Exception e) {
				LogUtils.i("UEHandlerError while collect crash info", e);
			}
		}
	}

	/**
	 * 自定义错误处理
	 * 
	 * @param ex
	 * @return true
	 */
	private boolean handleException(final String showText,
			final Throwable ex) {
		if (ex != null) {
			new Thread() {
				@Override
				public void run() {
					// Toast needs a Looper on the calling thread. loop() does not return, so this
					// thread lives until the process is killed.
					Looper.prepare();
					Toast.makeText(softApp.getApplicationContext(),
							showText, Toast.LENGTH_LONG).show();
					Looper.loop();
				}
			}.start();
		}
		// Always returns true, and uncaughtException ignores the result.
		return true;
	}

}
