/*
 * Builds a request in steps. The constructor fixes the URL and handler, and SetParamValue and
 * AddImageData queue fields and files. StartRequest reads the cookie on the calling thread, then
 * writes the body and reads the reply on a new thread. All fields and files must be added before
 * StartRequest, because the worker thread reads the lists while it runs. The parsed reply stays in
 * m_pResponseJson for the handler to read.
 */
package cn.prilatec.kuaixiuuser.request;

import android.app.Activity;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Multipart/form-data POST (text fields and files) run on a worker thread. The handler is
 * called on the UI thread: OnSuccess when the server answered 2xx with a JSON object,
 * OnFailure otherwise.
 */
public class YBRRequest {

	private static final String BOUNDARY = "----YBRRequestBoundary7MA4YWxkTrZu0gW";

	private String m_strUrl;
	private YBRResponseHandler<String> m_pHandler;
	private Activity m_pContext;
	private List<String[]> m_pParams = new ArrayList<String[]>();
	private List<File> m_pFiles = new ArrayList<File>();
	private List<String> m_pFieldNames = new ArrayList<String>();
	private JSONObject m_pResponseJson;

	/** urlSuffix is appended to url (callers pass ""). */
	public YBRRequest(String url, String urlSuffix, YBRResponseHandler<String> handler,
			Activity context) {
		m_strUrl = url + urlSuffix;
		m_pHandler = handler;
		m_pContext = context;
	}

	public void SetParamValue(String value, String name) {
		// A null value is sent as an empty field; names are stored as given, so a repeated name is
		// sent as a repeated part.
		m_pParams.add(new String[] { name, value == null ? "" : value });
	}

	public void AddImageData(File[] files, String fieldName) throws FileNotFoundException {
		for (File file : files) {
			if (!file.isFile()) {
				throw new FileNotFoundException(file.getPath());
			}
			m_pFiles.add(file);
			// Names go into a list kept parallel to m_pFiles, so perform pairs file i with name i.
			m_pFieldNames.add(fieldName);
		}
	}

	/** Silent requests show no progress UI; this class never shows one. */
	public void setM_bSilent(boolean silent) {
	}

	public JSONObject getM_pResponseJson() {
		return m_pResponseJson;
	}

	public void StartRequest() {
		// Read before the thread starts, so the disk fallback in getCookies runs on the caller's
		// thread.
		final String cookie = CookieManager.getInstance().getCookies(m_pContext);
		new Thread() {
			@Override
			public void run() {
				final boolean success = perform(cookie);
				// The handler receives this request on the activity's UI thread and reads the JSON
				// from it.
				m_pContext.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (success) {
							m_pHandler.OnSuccess(YBRRequest.this);
						} else {
							m_pHandler.OnFailure(YBRRequest.this);
						}
					}
				});
			}
		}.start();
	}

	private boolean perform(String cookie) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(m_strUrl).openConnection();
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			if (cookie != null && cookie.length() > 0) {
				conn.setRequestProperty("Cookie", cookie);
			}
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			// Text parts come first, each as a boundary line, a Content-Disposition header, a
			// blank line, the value and CRLF, all encoded as UTF-8.
			for (String[] param : m_pParams) {
				out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\""
						+ param[0] + "\"\r\n\r\n" + param[1] + "\r\n").getBytes("UTF-8"));
			}
			byte[] buffer = new byte[8192];
			for (int i = 0; i < m_pFiles.size(); i++) {
				File file = m_pFiles.get(i);
				out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\""
						+ m_pFieldNames.get(i) + "\"; filename=\"" + file.getName()
						+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
				InputStream in = new FileInputStream(file);
				int len;
				// Copies each file through the shared 8 KB buffer, so a large image is never held
				// in memory whole.
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
				in.close();
				out.write("\r\n".getBytes("UTF-8"));
			}
			// The closing boundary ends with "--" to mark the end of the multipart body.
			out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
			out.flush();
			out.close();

			int code = conn.getResponseCode();
			// Codes of 400 and up deliver their body on the error stream; either body is parsed,
			// so a JSON error reply is still there for OnFailure.
			InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
			if (in == null) {
				return false;
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			int len;
			while ((len = in.read(buffer)) != -1) {
				body.write(buffer, 0, len);
			}
			in.close();
			// A body that is not a JSON object throws here, and the catch turns that into a
			// failure with m_pResponseJson left unchanged.
			m_pResponseJson = new JSONObject(body.toString("UTF-8"));
			return code >= 200 && code < 300;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
