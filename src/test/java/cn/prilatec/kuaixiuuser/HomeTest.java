/*
 * Tests start-up, the home tab and the app shell on a 360×720 dp configuration. Most tests begin
 * with home(), which places the device, waits for the regions and launches the home tab until it
 * shows shops and a city label. Expectations are taken from what the server returns for the same
 * requests. One test starts a second server in process and points the proxy port at it for its
 * duration, then restores the port in a finally block. Others send touch and key events directly.
 */
package cn.prilatec.kuaixiuuser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.prilatec.kuaixiuuser.activity.AboutUsActivity;
import cn.prilatec.kuaixiuuser.activity.CollectActivity;
import cn.prilatec.kuaixiuuser.activity.HomeActivity;
import cn.prilatec.kuaixiuuser.activity.IntegralActivity;
import cn.prilatec.kuaixiuuser.activity.MainActivity;
import cn.prilatec.kuaixiuuser.activity.MinJianActivity;
import cn.prilatec.kuaixiuuser.activity.MySpaceActivity;
import cn.prilatec.kuaixiuuser.activity.OrderActivity;
import cn.prilatec.kuaixiuuser.activity.RecommendActivity;
import cn.prilatec.kuaixiuuser.activity.RepairActivity;
import cn.prilatec.kuaixiuuser.activity.SelectCityActivity;
import cn.prilatec.kuaixiuuser.activity.SelectProvinceActivity;
import cn.prilatec.kuaixiuuser.activity.UseHelpActivity;
import cn.prilatec.kuaixiuuser.activity.UserIntegralSystemActivity;
import cn.prilatec.kuaixiuuser.contants.Constants;

import com.sun.net.httpserver.HttpServer;
import com.veldedor.functions.request.JsonData;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import server.RepairServer;

/** Start-up, the home tab, city, sign-in, points, help, update, tabs and exit. */
@Config(qualifiers = "w360dp-h720dp")
public class HomeTest extends AppTestBase {

	@Test
	public void startUpLoadsRegionsAndLogsCrashes() throws Exception {
		// No screen is launched: these lists come from the request the Application makes as it
		// starts.
		waitFor(() -> !Constants.districtlist.isEmpty());
		assertEquals("广东省", Constants.provinceList.get(0).getName());
		assertEquals("440000", Constants.cityList.get(0).getRes_province_id());
		assertEquals("南山区", Constants.districtlist.get(0).getName());
		assertEquals("440300", Constants.districtlist.get(0).getCity_id());

		// The thread dies with an uncaught exception, which goes to the default handler; the
		// checks below expect exactly one crash log file for it.
		Thread thread = new Thread(() -> {
			throw new IllegalStateException("boom");
		});
		thread.start();
		// The handler runs on the dying thread before it ends, so join means the log has been
		// written.
		thread.join();
		File[] logs = new File(RuntimeEnvironment.getApplication().getFilesDir(), "CrashLog").listFiles();
		assertEquals(1, logs.length);
		// The file name must be "crash-" followed only by digits, dashes and underscores, then
		// ".log".
		assertTrue(logs[0].getName().matches("crash-[-_0-9]+\\.log"));
		assertTrue(new String(Files.readAllBytes(logs[0].toPath()), "UTF-8").contains("IllegalStateException: boom"));
	}

	@Test
	public void locationShowsCityAndPassesItOn() throws Exception {
		logInNewMember();
		MainActivity main = home(22.56, 113.89);
		// The label shows the short form of the city, while the RepairActivity extra below carries
		// the full name 深圳市.
		assertEquals("深圳", text(main, R.id.tv_location));
		assertEquals("440300", Constants.CITY_ID);
		// set_location gave the server the member's position: a nearest-first search without one starts there
		waitFor(() -> nearest().equals(S7));
		click(main, R.id.rl_repair);
		Intent list = opened(RepairActivity.class).getIntent();
		assertEquals("深圳市", list.getStringExtra("city"));
		assertEquals("440300", list.getStringExtra("city_id"));
		// The coordinates arrive as strings equal to those given to home().
		assertEquals("22.56", list.getStringExtra("latitude"));
		assertEquals("113.89", list.getStringExtra("longitude"));
	}

	@Test
	public void fixesAfterTheFirstLoadOrWithoutNames() {
		// Only the cities are awaited here, not the districts.
		waitFor(() -> !Constants.cityList.isEmpty());
		// the first load goes out before any fix, for no city (the shops of every city); the first fix loads Shenzhen's
		MainActivity late = launch(MainActivity.class);
		AdapterView<?> grid = late.findViewById(R.id.grid_shop);
		// The grid holds 5 shops for no city and 4 once a position in Shenzhen has been located,
		// so the change in count shows the reload.
		waitFor(() -> grid.getAdapter().getCount() == 5);
		setPosition(22.54, 113.93, "广东省", "深圳市", "南山区");
		waitFor(() -> grid.getAdapter().getCount() == 4);
		// a fix without names, in a province not listed, or without a city: the label shows what is known
		String[][] places = { { null, null }, { "香港特别行政区", "深圳市" }, { "广东省", null } };
		MainActivity main = null;
		for (String[] place : places) {
			setPosition(22.54, 113.93, place[0], place[1], null);
			// A new home screen for each place, with settle giving the location lookup time to
			// land.
			main = launch(MainActivity.class);
			settle();
			assertEquals(place[1] == null ? "" : "深圳", text(main, R.id.tv_location));
		}
		// and the tiles open their lists without a city
		click(main, R.id.rl_repair);
		// With no city known, both lists open with an empty location label.
		assertEquals("", text(opened(RepairActivity.class), R.id.tv_location));
		click(main, R.id.rl_mianjian);
		assertEquals("", text(opened(MinJianActivity.class), R.id.tv_location));
	}

	@Test
	public void homeTabLoadsPullsAndOpensTiles() throws Exception {
		// A post by another member, seeded directly on the server, so the home posts list is not
		// empty; the app itself stays logged out.
		showPost(newMemberSession(), "修得又快又好");
		MainActivity main = home();
		// The same index request made directly gives the expected counts and first names.
		JSONObject index = new JSONObject(server("apimember/index?res_city_id=440300&type=2", null));
		AdapterView<?> shops = main.findViewById(R.id.grid_shop), heroes = main.findViewById(R.id.grid_minjian);
		RecyclerView posts = main.findViewById(R.id.rcv_user_tan);
		assertEquals(index.getJSONArray("appointed").length(), shops.getAdapter().getCount());
		assertEquals(index.getJSONArray("appointed").getJSONObject(0).getString("store_name"),
				text(shops.getChildAt(0), R.id.tv_shop_name));
		assertEquals(index.getJSONArray("personal").length(), heroes.getAdapter().getCount());
		assertEquals(index.getJSONArray("personal").getJSONObject(0).getString("store_name"),
				text(heroes.getChildAt(0), R.id.tv_name));
		assertEquals(index.getJSONArray("show").length(), posts.getAdapter().getItemCount());
		assertEquals("修得又快又好", text(posts.getChildAt(0), R.id.tv_content));
		assertEquals("签到", text(main, R.id.tv_sigin_in));

		ViewGroup pager = main.findViewById(R.id.slider_banner_pager);
		View banner = null;
		// Keeps the last banner whose JsonData tag has a non-empty to_url. If none has one, banner
		// stays null and the click below throws.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (((JsonData) pager.getChildAt(i).getTag()).optString("to_url").length() > 0) {
				banner = pager.getChildAt(i);
			}
		}
		banner.performClick();
		// The click is expected to start a VIEW intent whose data is the banner's URL.
		Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals(((JsonData) banner.getTag()).optString("to_url"), link.getDataString());

		showPost(newMemberSession(), "师傅很专业");
		pull(main.findViewById(R.id.ptr_view));
		// A pull to refresh reloads the posts, and the newest post comes first.
		waitFor(() -> text(posts.getChildAt(0), R.id.tv_content).equals("师傅很专业"));

		int[] tiles = { R.id.rl_repair, R.id.rl_install, R.id.rl_care, R.id.rl_more_shop, R.id.rl_mianjian };
		// null means the MinJian tile passes no type extra at all, since getStringExtra returns
		// null for an absent key; the first three tiles pass "".
		String[] types = { "", "", "", "2", null };
		Class<? extends Activity>[] lists = new Class[] { RepairActivity.class, RepairActivity.class, RepairActivity.class,
				RepairActivity.class, MinJianActivity.class };
		for (int i = 0; i < tiles.length; i++) {
			click(main, tiles[i]);
			Activity list = opened(lists[i]);
			assertEquals("440300", list.getIntent().getStringExtra("city_id"));
			assertEquals(types[i], list.getIntent().getStringExtra("type"));
		}
	}

	@Test
	public void pickedCityRelabelsAndReloadsHomeAndShopList() {
		MainActivity main = home();
		click(main, R.id.rl_repair);
		RepairActivity repair = opened(RepairActivity.class);
		AdapterView<?> shops = repair.findViewById(R.id.list_shop);
		waitFor(() -> shops.getAdapter().getCount() > 1);
		// a district of Shenzhen picked first (南山区, 3 shops): the new city drops it
		click(repair, R.id.rl_search_title02);
		ListView districts = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.lv_first_classifying);
		// Waits for the popup's list to fill, then populateItems creates row views, so getChildAt
		// works without a layout pass.
		waitFor(() -> districts.getCount() == 4);
		shadowOf(districts).populateItems();
		// Row 1 is the district picked; the shop count then drops to that district's 3.
		click(districts.getChildAt(1), R.id.ll_second_classifying);
		waitFor(() -> shops.getAdapter().getCount() == 3);
		click(repair, R.id.tv_location);
		SelectProvinceActivity provinces = opened(SelectProvinceActivity.class);
		clickText(provinces.findViewById(R.id.lv_area), "广东省");
		SelectCityActivity cities = opened(SelectCityActivity.class);
		// The picked province lists two cities.
		assertEquals(2, ((AdapterView<?>) cities.findViewById(R.id.lv_area)).getAdapter().getCount());
		clickText(cities.findViewById(R.id.lv_area), "广州市");
		// Picking a city finishes both picker screens together.
		assertTrue(cities.isFinishing() && provinces.isFinishing());
		assertEquals("440100", Constants.CITY_ID);
		assertEquals("广州", text(main, R.id.tv_location));
		assertEquals("广州", text(repair, R.id.tv_location));
		AdapterView<?> grid = main.findViewById(R.id.grid_shop);
		// Both the home grid and the shop list reload for the new city.
		waitFor(() -> grid.getAdapter().getCount() == 1 && shops.getAdapter().getCount() == 1);
		assertEquals("天河家电维修中心", text(grid.getChildAt(0), R.id.tv_shop_name));
		// Changing the city also resets the district filter title to its default.
		assertEquals("地区", text(repair, R.id.tv_search_title02));
	}

	@Test
	public void signInOncePerDay() throws Exception {
		MainActivity main = home();
		// Logged out, the sign-in only asks for a login.
		click(main, R.id.ll_sigin_in);
		waitFor(() -> "请登录".equals(toast()));
		logInNewMember();
		click(main, R.id.ll_sigin_in);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// The label changes as soon as the sign-in succeeds, while the dialog is still open.
		assertEquals("已签到", text(main, R.id.tv_sigin_in));
		dialog.findViewById(R.id.btn_sure).performClick();
		assertFalse(dialog.isShowing());
		click(main, R.id.ll_sigin_in);
		// A second sign-in on the same day is refused by the server with this toast.
		waitFor(() -> "今天已经签到过了".equals(toast()));
	}

	@Test
	public void myPointsHelpAndAbout() throws Exception {
		// As a guest, points require a login, while help and about open without one.
		MySpaceActivity guest = launch(MySpaceActivity.class);
		click(guest, R.id.menu_tv_integral);
		assertEquals("请登录!", toast());
		click(guest, R.id.menu_tv_help);
		opened(UseHelpActivity.class);
		click(guest, R.id.menu_tv_about);
		opened(AboutUsActivity.class);

		logInNewMember();
		MainActivity main = home();
		click(main, R.id.ll_sigin_in);
		waitFor(() -> text(main, R.id.tv_sigin_in).equals("已签到"));
		MySpaceActivity my = launch(MySpaceActivity.class);
		// After the single sign-in above, the points show with two decimals.
		waitFor(() -> text(my, R.id.tv_integral).equals("积分：10.00") && exitShown(my));
		click(my, R.id.menu_tv_integral);
		IntegralActivity points = opened(IntegralActivity.class);
		assertEquals("10.00", text(points, R.id.tv_my_integral));
		click(points, R.id.tv_how_get_integral);
		opened(UserIntegralSystemActivity.class);
	}

	@Test
	public void updateOfferedOnlyForNewerVersion() throws Exception {
		home();
		// Settling gives the version check time to answer; the regular server announces nothing
		// newer, so no dialog appears.
		settle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// A second server stand-in that announces version 2, reached through the proxy setting for this part only.
		System.setProperty("server.version", "2");
		HttpServer newer = RepairServer.start(0);
		System.setProperty("http.proxyPort", "" + newer.getAddress().getPort());
		try {
			launch(MainActivity.class);
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("检测到有更新,是否立刻更新？", shadowOf(dialog).getMessage().toString());
			assertEquals("立刻更新", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			Application app = RuntimeEnvironment.getApplication();
			// The download runs in the background, so the test waits until the install intent has
			// been started.
			waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
			Intent install = shadowOf(app).getNextStartedActivity();
			assertEquals("application/vnd.android.package-archive", install.getType());
			// An APK is a ZIP file, so the downloaded file starts with the ZIP signature "PK".
			assertEquals("PK", new String(Files.readAllBytes(new File(install.getData().getPath()).toPath()), "UTF-8").substring(0, 2));
			Notification note = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
			// The notification's custom view is inflated so its text can be read.
			assertEquals("下载完成，点击安装", text(note.contentView.apply(app, null), R.id.update_notification_text));
		} finally {
			// Runs even when an assertion fails, so later tests reach the regular server again.
			System.setProperty("http.proxyPort", "" + PORT);
			System.clearProperty("server.version");
			newer.stop(0);
		}
	}

	@Test
	public void bottomButtonsSwitchTabs() {
		HomeActivity home = launch(HomeActivity.class);
		int[] buttons = { R.id.home_tab_order, R.id.home_tab_recommend, R.id.home_tab_collect, R.id.home_tab_my,
				R.id.home_tab_main };
		Class<?>[] screens = { OrderActivity.class, RecommendActivity.class, CollectActivity.class,
				MySpaceActivity.class, MainActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			click(home, buttons[i]);
			// The tab host's current tab is compared by the class name in its content intent.
			assertEquals(screens[i].getName(), currentTab(home).getComponent().getClassName());
		}
	}

	@Test
	public void doubleBackExits() throws Exception {
		HomeActivity home = launch(HomeActivity.class);
		// MainActivity is also launched so that the final exit can be seen to finish it along with
		// home.
		MainActivity main = launch(MainActivity.class);
		back(home);
		assertEquals("再按一次退出应用！", toast());
		Thread.sleep(2100); // the window is wall time (System.currentTimeMillis)
		back(home);
		// The second press, after the window has passed, only shows the toast again: two toasts in
		// total, and the screen stays open.
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(home.isFinishing());
		// A third press within the window exits and finishes both screens.
		back(home);
		assertTrue(home.isFinishing() && main.isFinishing());
	}

	/** The home tab, located in Shenzhen once the regions are in. */
	private static MainActivity home() {
		return home(22.54, 113.93);
	}

	private static MainActivity home(double latitude, double longitude) {
		// The geocoded district here is 宝安区; only the cities are awaited before launching.
		setPosition(latitude, longitude, "广东省", "深圳市", "宝安区");
		waitFor(() -> !Constants.cityList.isEmpty());
		MainActivity main = launch(MainActivity.class);
		// Waits until the grid has child views and the label has a city, meaning the screen has
		// both its shops and its place.
		waitFor(() -> ((ViewGroup) main.findViewById(R.id.grid_shop)).getChildCount() > 0
				&& text(main, R.id.tv_location).length() > 0);
		return main;
	}

	/** A finger dragging the view down from its middle by 600 px. */
	private static void pull(View view) {
		// All events share one timestamp; twelve moves of 50 px each bring the finger 600 px down
		// before it lifts.
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int dy = 50; dy <= 600; dy += 50) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y + dy, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y + 600, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void back(Activity screen) {
		// Both a down and an up event are sent, so the key is seen as a complete press.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The first shop of a nearest-first search in Shenzhen without a position, in the app's session. */
	private static String nearest() {
		try {
			// Runs in the app's session. Checked exceptions are turned into an AssertionError so
			// the method can be used inside a waitFor lambda, which cannot throw them.
			return succeeded(member("apimember/search?is_near=1&res_city_id=440300", null)).getJSONArray("data")
					.getJSONObject(0).getString("store_name");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
