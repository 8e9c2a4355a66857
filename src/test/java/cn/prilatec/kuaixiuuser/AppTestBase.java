package cn.prilatec.kuaixiuuser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cn.prilatec.kuaixiuuser.cache.CacheKey;
import cn.prilatec.kuaixiuuser.contants.Constants;
import cn.prilatec.kuaixiuuser.contants.SPConstants;
import cn.prilatec.kuaixiuuser.request.CookieManager;

import com.veldedor.common.utils.PreferenceHelper;
import com.veldedor.request.extension.cache.DiskCacheManager;
import com.veldedor.utils.AppManager;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs the app under Robolectric against the server stand-in, which runs in its own process on
 * -Dserver.port and which the app reaches through the JVM's proxy setting (see pom.xml).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestBase.PlaceShadow.class)
public abstract class AppTestBase {
	public static final int PORT = Integer.getInteger("server.port", 18080);
	public static final String PASSWORD = "123456";
	private static int members;

	/** The device's geocoder: names every position with the place that the run set. */
	@Implements(Geocoder.class)
	public static class PlaceShadow {
		static List<Address> places = new ArrayList<Address>();

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			return places;
		}
	}

	/** Before the app's Application is created, since it asks the server for the regions at once. */
	@BeforeClass
	public static void startServer() throws Exception {
		if (isOpen()) {
			return;
		}
		Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Djava.awt.headless=true",
				"-cp", System.getProperty("server.classes", "target/classes"), "server.RepairServer", "" + PORT).inheritIO().start();
		Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
		for (int i = 0; i < 200 && !isOpen(); i++) {
			Thread.sleep(50);
		}
	}

	@After
	public void resetApp() {
		AppManager.getInstance().AppExit(RuntimeEnvironment.getApplication());
		CookieManager.getInstance().clearCookies();
		// DiskCacheReadTask keeps the first test's files dir: a cookie left there would log the next tests in.
		new DiskCacheManager<Object>(RuntimeEnvironment.getApplication()).removeData(CacheKey.COOKIE);
		Constants.provinceList.clear();
		Constants.cityList.clear();
		Constants.districtlist.clear();
		Constants.CLASS = Constants.CLASS_ID = Constants.PRODUCT = Constants.PRODUCT_ID = "";
		Constants.SERCICE = Constants.TITLE = Constants.CITY_ID = Constants.Consult_type_id = "";
	}

	private static boolean isOpen() {
		try (Socket s = new Socket("127.0.0.1", PORT)) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** Sets the device's last known position and the place its geocoder names for it. */
	public static void setPosition(double latitude, double longitude, String province, String city, String district) {
		Address place = new Address(Locale.CHINA);
		place.setAdminArea(province);
		place.setLocality(city);
		place.setSubLocality(district);
		PlaceShadow.places = new ArrayList<Address>(List.of(place));
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setTime(System.currentTimeMillis());
		LocationManager manager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	/** Runs the main looper, letting time pass, until the condition holds (requests answer on worker threads). */
	public static void waitFor(BooleanSupplier done) {
		for (int i = 0; !done.getAsBoolean(); i++) {
			if (i > 600) {
				throw new AssertionError("timed out; last toast: " + ShadowToast.getTextOfLatestToast());
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Lets the app run for a while: pending replies land, delayed work runs. */
	public static void settle() {
		long until = System.nanoTime() + 600_000_000L;
		waitFor(() -> System.nanoTime() > until);
	}

	public static <T extends Activity> T launch(Class<T> screen, String... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The screen that the app started last, started as Android would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T opened(Class<T> screen) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (intent == null || !screen.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("expected " + screen.getSimpleName() + " to open, got " + intent);
		}
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	public static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	public static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	public static boolean loggedIn() {
		return PreferenceHelper.readBoolean(RuntimeEnvironment.getApplication(), SPConstants.SHARED_PREFERENCE_NAME,
				SPConstants.HAS_LOGGED, false);
	}

	/** GET or POST (form) on the server stand-in directly, as another program would; answers the body. */
	public static String server(String path, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + PORT + "/" + path).openConnection();
		if (form != null) {
			c.setDoOutput(true);
			c.getOutputStream().write(form.getBytes("UTF-8"));
		}
		try (InputStream in = c.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return out.toString("UTF-8");
		}
	}

	/** The SMS code that a reply of get_phone_salt (or its toast) carries: the stand-in shows it. */
	public static String smsCode(String message) {
		Matcher m = Pattern.compile("(\\d{6})\\D*$").matcher(message);
		return m.find() ? m.group(1) : "";
	}

	/** A new member registered on the server (not through the app); answers the phone, password PASSWORD. */
	public static String newMember() throws Exception {
		String phone = String.format("139%08d", (System.nanoTime() / 1000 + members++) % 100000000);
		String code = smsCode(server("apimember/get_phone_salt", "phone=" + phone + "&type=1"));
		server("apimember/register", "phone=" + phone + "&password=" + PASSWORD + "&confirm_password=" + PASSWORD
				+ "&sms_salt=" + code);
		return phone;
	}
}
