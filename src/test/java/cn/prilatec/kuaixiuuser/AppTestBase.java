package cn.prilatec.kuaixiuuser;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.prilatec.kuaixiuuser.activity.HomeActivity;
import cn.prilatec.kuaixiuuser.activity.LoginActivity;
import cn.prilatec.kuaixiuuser.activity.MySpaceActivity;
import cn.prilatec.kuaixiuuser.activity.OrderActivity;
import cn.prilatec.kuaixiuuser.activity.ShopDetailsActivity;
import cn.prilatec.kuaixiuuser.cache.CacheKey;
import cn.prilatec.kuaixiuuser.contants.Constants;
import cn.prilatec.kuaixiuuser.contants.SPConstants;
import cn.prilatec.kuaixiuuser.entity.CityModel;
import cn.prilatec.kuaixiuuser.entity.ProvinceModel;
import cn.prilatec.kuaixiuuser.request.CookieManager;
import cn.prilatec.kuaixiuuser.widget.wheelview.WheelView;

import com.veldedor.common.utils.PreferenceHelper;
import com.veldedor.request.extension.cache.DiskCacheManager;
import com.veldedor.utils.AppManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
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
	/** Seed shops of 深圳 (ids 1 to 7), as the server stand-in's data.txt has them. */
	public static final String S1 = "科技园家电维修部", S2 = "蛇口电器服务站", S3 = "后海电视维修店", S4 = "华强北家电维修中心",
			S5 = "车公庙空调维修站", S6 = "西乡家电服务中心", S7 = "新安冰箱洗衣机维修";
	private static int phones, photoCount;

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
		// The regions that the app asks for at start: answered after this test, they would add to the next one's.
		waitFor(() -> !Constants.districtlist.isEmpty());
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

	/** The order list of a tab (OrderFragmentOne pending, Two in progress, Three finished). */
	public static ListView list(OrderActivity orders, Class<? extends Fragment> tab) {
		for (Fragment f : orders.getFragmentManager().getFragments()) {
			if (tab.isInstance(f)) {
				return f.getView().findViewById(R.id.list_shop);
			}
		}
		throw new AssertionError(tab.getSimpleName() + " not shown");
	}

	/** Waits for the shop detail to load; answers the shop's name. */
	public static String loaded(ShopDetailsActivity detail) {
		waitFor(() -> text(detail, R.id.tv_shop_name).length() > 0);
		return text(detail, R.id.tv_shop_name);
	}

	/** The Intent of the Home tab shown now: the screen that the tab host starts into the tab content. */
	public static Intent currentTab(HomeActivity home) {
		return shadowOf(shadowOf(home.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
	}

	/** The screen that the app started last, started as Android would. */
	public static <T extends Activity> T opened(Class<T> screen) {
		return follow(screen).get();
	}

	/** As opened(), keeping the controller so that the screen can be paused and resumed as its children close. */
	public static <T extends Activity> ActivityController<T> follow(Class<T> screen) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (intent == null || !screen.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("expected " + screen.getSimpleName() + " to open, got " + intent);
		}
		return Robolectric.buildActivity(screen, intent).setup();
	}

	public static void click(Activity screen, int id) {
		click(screen.getWindow().getDecorView(), id);
	}

	public static void click(View root, int id) {
		root.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks the view that shows this text, such as a title bar action or a picker's row. */
	public static void clickText(Activity screen, String text) {
		clickText(screen.getWindow().getDecorView(), text);
	}

	public static void clickText(View root, String text) {
		View view = withText(root, text);
		if (view == null || !view.performClick()) {
			throw new AssertionError("nothing to click shows " + text);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The first view in the tree that shows the text, or null. */
	public static View withText(View view, String text) {
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = withText(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The row view at the position, scrolled into view once the list has it. */
	public static View row(ListView list, int position) {
		waitFor(() -> list.getCount() > position);
		list.setSelection(position);
		waitFor(() -> list.getFirstVisiblePosition() <= position && position <= list.getLastVisiblePosition());
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/**
	 * Regions as a server may list them, added to the downloaded ones: a city without districts (东莞市, third in
	 * 广东省) and a province without cities (香港特别行政区, third). Picks each in turn in the area picker that the view
	 * opens ("----" below it) and answers the text that the screen shows after each.
	 */
	public static String[] pickPlaceholderRegions(Activity screen, int open, int shown) {
		Constants.cityList.add(new CityModel("441900", "东莞市", "440000"));
		Constants.provinceList.add(new ProvinceModel("810000", "香港特别行政区"));
		int[] wheels = { R.id.id_city, R.id.id_province };
		String[] texts = new String[wheels.length];
		for (int i = 0; i < wheels.length; i++) {
			click(screen, open);
			Dialog picker = ShadowDialog.getLatestDialog();
			((WheelView) picker.findViewById(wheels[i])).setCurrentItem(2);
			picker.findViewById(R.id.tv_done).performClick();
			texts[i] = text(screen, shown);
		}
		return texts;
	}

	/** Backs out of the gallery or the camera that the view opens: the picker answers RESULT_CANCELED. */
	public static void cancelPhoto(Activity screen, int open, boolean camera) {
		click(screen, open);
		click(screen, camera ? R.id.tv_select_camera : R.id.tv_select_gallery);
		shadowOf(screen).receiveResult(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
	}

	/** Adds a photo as a user does: the open button, gallery or camera, and the picker answers with a new image file. */
	public static byte[] addPhoto(Activity screen, int open, boolean camera) throws Exception {
		click(screen, open);
		click(screen, camera ? R.id.tv_select_camera : R.id.tv_select_gallery);
		Intent asked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(camera ? MediaStore.ACTION_IMAGE_CAPTURE : Intent.ACTION_PICK, asked.getAction());
		File file = camera ? new File(((Uri) asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())
				: new File(screen.getCacheDir(), "photo" + photoCount + ".png");
		byte[] image = png();
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), image);
		shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, camera ? null : new Intent().setData(Uri.fromFile(file)));
		return image;
	}

	/** A small PNG, a different size each time. */
	public static byte[] png() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(8 + photoCount++, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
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

	/** Logs in on the login screen given: phone and password typed, the button tapped, until it closes logged in. */
	public static void logIn(LoginActivity login, String phone, String password) {
		type(login, R.id.edit_login_phone, phone);
		type(login, R.id.edit_login_password, password);
		click(login, R.id.btn_login);
		waitFor(() -> loggedIn() && login.isFinishing());
	}

	/** Logs in through the login screen as a page opens it (key 1, so that it just closes). */
	public static void logIn(String phone, String password) {
		logIn(launch(LoginActivity.class, "key", "1"), phone, password);
	}

	/** Logs a new member (newMember()) in so. */
	public static void logInNewMember() throws Exception {
		logIn(newMember(), PASSWORD);
	}

	/** Whether My space shows the logout row, as it does once the server has said the member is logged in. */
	public static boolean exitShown(Activity my) {
		return my.findViewById(R.id.rl_exit).getVisibility() == View.VISIBLE;
	}

	/** The My tab, as the home screen shows it. */
	public static ActivityController<MySpaceActivity> my() {
		return Robolectric.buildActivity(MySpaceActivity.class).setup();
	}

	public static ActivityController<MySpaceActivity> loggedInMy() throws Exception {
		logInNewMember();
		ActivityController<MySpaceActivity> my = my();
		// the points reply too, so that it lands before anything the test does next
		waitFor(() -> exitShown(my.get()) && text(my.get(), R.id.tv_integral).length() > 0);
		return my;
	}

	/** The session cookie that the app holds. */
	public static String cookie() {
		return CookieManager.getInstance().getCookies(RuntimeEnvironment.getApplication());
	}

	/**
	 * A request on the server stand-in as another program would send it, with the cookie if any: GET, or POST of the
	 * form (multipart, with the images as image[] files, when there are images).
	 */
	public static HttpURLConnection request(String path, String cookie, String form, byte[]... images) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + PORT + "/" + path).openConnection();
		if (cookie != null) {
			connection.setRequestProperty("Cookie", cookie);
		}
		if (form != null) {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			if (images.length == 0) {
				body.write(form.getBytes(StandardCharsets.UTF_8));
			} else {
				connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=TestPart");
				for (String field : form.split("&")) {
					String[] kv = field.split("=", 2);
					body.write(("--TestPart\r\nContent-Disposition: form-data; name=\"" + kv[0] + "\"\r\n\r\n" + kv[1] + "\r\n")
							.getBytes(StandardCharsets.UTF_8));
				}
				for (byte[] image : images) {
					body.write("--TestPart\r\nContent-Disposition: form-data; name=\"image[]\"; filename=\"p.png\"\r\n\r\n"
							.getBytes(StandardCharsets.UTF_8));
					body.write(image);
					body.write("\r\n".getBytes(StandardCharsets.UTF_8));
				}
				body.write("--TestPart--\r\n".getBytes(StandardCharsets.UTF_8));
			}
			connection.setDoOutput(true);
			connection.getOutputStream().write(body.toByteArray());
		}
		return connection;
	}

	public static String reply(HttpURLConnection request) throws Exception {
		return new String(request.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	/** GET or POST (form) on the server stand-in directly, as another program would; answers the body. */
	public static String server(String path, String form) throws Exception {
		return reply(request(path, null, form));
	}

	/** As server(), in the session that the app holds (its cookie): the member's own data, for setup and checks. */
	public static String member(String path, String form, byte[]... images) throws Exception {
		return reply(request(path, cookie(), form, images));
	}

	/** As member() with no form, the reply parsed. */
	public static JSONObject json(String path) throws Exception {
		return new JSONObject(member(path, null));
	}

	/** A file that the server holds, such as an upload. */
	public static byte[] serverFile(String path) throws Exception {
		return request(path, null, null).getInputStream().readAllBytes();
	}

	/** The reply, once it tells of success (code 1). */
	public static JSONObject succeeded(String reply) throws Exception {
		JSONObject json = new JSONObject(reply);
		assertEquals(reply, "1", json.getString("code"));
		return json;
	}

	/** Order form fields: an air conditioner (1) of Gree (1), mended at home, in Nanshan; the shop's id follows. */
	public static final String ORDER_FORM = "fix_way=0&appliance_id=1&manufacturer_id=1&res_province_id=440000&res_city_id=440300"
			+ "&res_district_id=440305&address=A1&phone=13900000000&member_name=Li&store_id=";

	/** An order placed with the cookie's session and the form, then moved on by the shop (shopMoves); answers its id. */
	public static String placeOrder(String cookie, String form, String... shopSteps) throws Exception {
		String order = succeeded(reply(request("apimember/order/action", cookie, form))).getString("order_id");
		shopMoves(order, shopSteps);
		return order;
	}

	/** The shop's side moves the order on: "accept" takes it on (in progress), then "finish" ends it. */
	public static void shopMoves(String order, String... steps) throws Exception {
		for (String step : steps) {
			succeeded(server("apishop/order/" + step + "/" + order, null));
		}
	}

	/** A review of the finished order (form: content, stars) with the photos, by the cookie's member; answers its id. */
	public static String reviewOrder(String cookie, String order, String form, byte[]... photos) throws Exception {
		return succeeded(reply(request("apimember/order/review", cookie, "maintenance_id=" + order + "&review_id=0&" + form,
				photos))).getString("review_id");
	}

	/** A show post of the cookie's member: an order at shop 1, finished, reviewed with the text and photos, shown; answers its id. */
	public static String showPost(String cookie, String content, byte[]... photos) throws Exception {
		String review = reviewOrder(cookie, placeOrder(cookie, ORDER_FORM + "1", "accept", "finish"), "content=" + content, photos);
		succeeded(reply(request("apimember/order/show/" + review, cookie, null)));
		return review;
	}

	/** The SMS code that a reply of get_phone_salt (or its toast) carries: the stand-in shows it. */
	public static String smsCode(String message) {
		Matcher m = Pattern.compile("(\\d{6})\\D*$").matcher(message);
		return m.find() ? m.group(1) : "";
	}

	/** A mobile number that no member of this run has. */
	public static String newPhone() {
		return String.format("139%08d", (System.nanoTime() / 1000 + phones++) % 100000000);
	}

	/** A new member registered on the server (not through the app); answers the phone, password PASSWORD. */
	public static String newMember() throws Exception {
		String phone = newPhone();
		String code = smsCode(server("apimember/get_phone_salt", "phone=" + phone + "&type=1"));
		server("apimember/register", "phone=" + phone + "&password=" + PASSWORD + "&confirm_password=" + PASSWORD
				+ "&sms_salt=" + code);
		return phone;
	}

	/** A new member logged in on the server directly (not through the app); answers the session cookie. */
	public static String newMemberSession() throws Exception {
		return request("apimember/login", null, "phone=" + newMember() + "&password=" + PASSWORD).getHeaderField("Set-Cookie")
				.split(";")[0];
	}
}
