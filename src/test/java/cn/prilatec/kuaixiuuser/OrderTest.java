/*
 * Drives the member's order flows under Robolectric at a 360×720dp screen: booking through the
 * order form and its pickers, the three order tabs, cancelling, the order detail, calling a shop
 * and the repair records. Orders are placed straight on the server with the member's cookie and
 * moved on by the shop's steps; the screens are then opened and compared with what held() reads
 * back per status. tab() starts the Intent a Home tab holds, and back() replays pause and resume
 * so that a screen reloads as when it returns to the front. Calls are read from the next
 * ACTION_DIAL Intent the application started.
 */
package cn.prilatec.kuaixiuuser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.prilatec.kuaixiuuser.activity.AssessActivity;
import cn.prilatec.kuaixiuuser.activity.CommentActivity;
import cn.prilatec.kuaixiuuser.activity.ComplainActivity;
import cn.prilatec.kuaixiuuser.activity.HomeActivity;
import cn.prilatec.kuaixiuuser.activity.LoginActivity;
import cn.prilatec.kuaixiuuser.activity.MySpaceActivity;
import cn.prilatec.kuaixiuuser.activity.OrderActivity;
import cn.prilatec.kuaixiuuser.activity.OrderDetailActivity;
import cn.prilatec.kuaixiuuser.activity.RecordActivity;
import cn.prilatec.kuaixiuuser.activity.RecordDetailActivity;
import cn.prilatec.kuaixiuuser.activity.RepairBrandActivity;
import cn.prilatec.kuaixiuuser.activity.RepairProductActivity;
import cn.prilatec.kuaixiuuser.activity.ServiceActivity;
import cn.prilatec.kuaixiuuser.activity.ShopDetailsActivity;
import cn.prilatec.kuaixiuuser.activity.WriteOrderActivity;
import cn.prilatec.kuaixiuuser.contants.Constants;
import cn.prilatec.kuaixiuuser.ui.fragment.OrderFragmentOne;
import cn.prilatec.kuaixiuuser.ui.fragment.OrderFragmentThree;
import cn.prilatec.kuaixiuuser.ui.fragment.OrderFragmentTwo;
import cn.prilatec.kuaixiuuser.widget.wheelview.WheelView;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.util.concurrent.Semaphore;

/** Orders: booking at a shop, the order tabs, cancelling, the detail, calling the shop, repair records. */
@Config(qualifiers = "w360dp-h720dp")
public class OrderTest extends AppTestBase {

	@Test
	public void placeOrderAtShop() throws Exception {
		logInNewMember();
		// The saved region gives the form its starting address before anything is picked.
		member("apimember/member/update", "real_name=Li&res_province_id=440000&res_city_id=440300&res_district_id=440305");
		WriteOrderActivity form = bookAt("3");
		waitFor(() -> text(form, R.id.tv_address).equals("广东省深圳市南山区"));
		assertEquals(S3, text(form, R.id.tv_shop_name));

		click(form, R.id.rl_go_repair);
		ListView products = opened(RepairProductActivity.class).findViewById(R.id.list_shop);
		waitFor(() -> products.getChildCount() > 0);
		// Only after the list has rows is its count meaningful; a count of 0 would only mean not
		// loaded yet.
		assertEquals(1, products.getCount()); // the shop's own appliances only
		click(row(products, R.id.tv_title, "电视"), R.id.ll_second_classifying);
		// The form shows a pick only after it comes to the front again.
		back(form);
		click(form, R.id.rl_repair_brand);
		RepairBrandActivity brands = opened(RepairBrandActivity.class);
		ListView brandList = brands.findViewById(R.id.list_shop);
		// Four brands are listed before filtering; the search below must narrow them to one.
		waitFor(() -> brandList.getChildCount() == 4);
		type(brands, R.id.et_search, "创");
		click(brands, R.id.id_look);
		waitFor(() -> brandList.getCount() == 1 && row(brandList, R.id.tv_title, "创维") != null);
		click(row(brandList, R.id.tv_title, "创维"), R.id.ll_second_classifying);
		back(form);
		pick(form, R.id.rl_repair_service, ServiceActivity.class, "上门维修");
		assertEquals("电视", text(form, R.id.tv_get_repair_product));
		assertEquals("创维", text(form, R.id.tv_get_repair_brand));
		// Turning the city and district wheels to index 1 changes the address from Shenzhen
		// Nanshan to Guangzhou Yuexiu.
		region(form);
		assertEquals("广东省广州市越秀区", text(form, R.id.tv_address));
		type(form, R.id.edit_address, "科苑路8号");
		type(form, R.id.edit_phone, "13912345678");
		type(form, R.id.edit_name, "李四");
		click(form, R.id.btn_sure_order);
		waitFor(() -> "预约成功".equals(toast()));

		// held("1/0") is status 1, not reviewed: the order just placed is its only entry.
		JSONObject order = held("1/0").getJSONObject(0);
		assertEquals("3", order.getString("store_id"));
		assertEquals("电视", order.getString("appliance_name"));
		assertEquals("创维", order.getString("manufacturer_name"));
		// The on-site service picked on the form is sent as fix_way "0".
		assertEquals("0", order.getString("fix_way"));
		assertEquals("科苑路8号", order.getString("address"));
		// the shop has no landline: its mobile is offered
		AlertDialog call = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("13800000003", shadowOf(call).getMessage().toString());
		// Pressing the positive button starts the dialer with the shop's number and lets the form
		// finish.
		press(call);
		assertEquals("13800000003", dialed());
		assertTrue(form.isFinishing());
		// the next order starts without a product: no brands yet
		click(bookAt("2"), R.id.rl_repair_brand);
		assertEquals("请选择产品", toast());
	}

	@Test
	public void orderFormChecks() throws Exception {
		logInNewMember(); // no saved address: the region stays empty
		WriteOrderActivity form = bookAt("2");
		// The brand picker needs a product first, and with none picked it only shows a toast.
		click(form, R.id.rl_repair_brand);
		assertEquals("请选择产品", toast());
		// The checks run in a fixed order: address, phone, brand, region, then service, each
		// message appearing only once the fields before it pass.
		click(form, R.id.btn_sure_order);
		assertEquals("地址不能为空", toast());
		type(form, R.id.edit_address, "科苑路8号");
		// Ten digits are refused as a phone number; the eleven-digit number below is accepted.
		type(form, R.id.edit_phone, "1391234567");
		click(form, R.id.btn_sure_order);
		assertEquals("请输入合法的手机号", toast());
		type(form, R.id.edit_phone, "13912345678");
		click(form, R.id.btn_sure_order);
		assertEquals("维修品牌不能为空", toast());
		pick(form, R.id.rl_go_repair, RepairProductActivity.class, "冰箱");
		pick(form, R.id.rl_repair_brand, RepairBrandActivity.class, "西门子");
		click(form, R.id.btn_sure_order);
		assertEquals("省市区不能为空", toast());
		region(form);
		click(form, R.id.btn_sure_order);
		assertEquals("服务方式不能为空", toast());
		settle();
		// After every refusal the server still holds no pending order.
		assertEquals(0, held("1/0").length());

		// regions as a server may list them: a city with no districts, a province with no cities
		assertArrayEquals(new String[] { "广东省东莞市", "香港特别行政区" }, pickPlaceholderRegions(form, R.id.rl_go, R.id.tv_address));
	}

	@Test
	public void orderTabsLeftOrTurned() throws Exception {
		// gone before the tabs' lists answer (logged out): the answers find no screen and are let be. A stand-in
		// server, reached through the proxy setting for this part only, holds the answers until then.
		Semaphore gone = new Semaphore(0);
		// Port 0 lets the system choose a free port, read back below for the proxy setting.
		HttpServer late = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Each request blocks until the semaphore is released, then gives the permit back so every
		// later request passes too, and answers code 0 with the login message.
		late.createContext("/", x -> {
			gone.acquireUninterruptibly();
			gone.release();
			byte[] body = "{\"code\":0,\"message\":\"请登录\"}".getBytes("UTF-8");
			x.sendResponseHeaders(200, body.length);
			x.getResponseBody().write(body);
			x.close();
		});
		late.start();
		waitFor(() -> !Constants.districtlist.isEmpty()); // the regions asked for at start, before the proxy turns
		// Points the app's HTTP requests at the late server until the finally block restores the
		// test server's port.
		System.setProperty("http.proxyPort", "" + late.getAddress().getPort());
		try {
			ActivityController<OrderActivity> left = Robolectric.buildActivity(OrderActivity.class).setup();
			click(left.get(), R.id.btn_1);
			// The screen is left only after a dialog has shown.
			waitFor(() -> ShadowDialog.getLatestDialog() != null);
			// The screen is torn down while its answers are still held back.
			left.pause().stop().destroy();
		} finally {
			// Restoring the port and releasing the permit in finally keeps later requests from
			// blocking even if the lines above fail.
			System.setProperty("http.proxyPort", "" + PORT);
			gone.release();
		}
		// Lets the held answers arrive after the screen is gone; a crash here would fail the test.
		settle();
		// stop(0) closes the server without waiting.
		late.stop(0);

		// turned: the restored tab is shown again, not a second one beside it
		ShadowToast.reset();
		ActivityController<OrderActivity> turned = Robolectric.buildActivity(OrderActivity.class).setup();
		waitFor(() -> "请登录".equals(toast()));
		// recreate() rebuilds the activity as a configuration change would, with saved state
		// restored.
		turned.recreate();
		assertEquals(1, ((ViewGroup) turned.get().findViewById(R.id.content)).getChildCount());
		settle();
	}

	@Test
	public void myOrdersByState() throws Exception {
		// The member is registered but not logged in, so the orders tab first asks to log in.
		String phone = newMember();
		OrderActivity orders = tab(R.id.home_tab_order, OrderActivity.class);
		waitFor(() -> "请登录".equals(toast()));
		LoginActivity login = opened(LoginActivity.class);
		// The login screen is opened with key "1".
		assertEquals("1", login.getIntent().getStringExtra("key"));
		logIn(login, phone, PASSWORD);
		assertTrue(login.isFinishing());
		// One order per tab: shop 1 stays pending, shop 2 is in progress, and shop 4 is finished.
		String pending = order("1");
		order("2", "accept");
		order("4", "accept", "finish");

		// The tabs load only after the orders exist, so the screen is brought back to reload them.
		back(orders);
		ListView one = list(orders, OrderFragmentOne.class);
		waitFor(() -> one.getChildCount() == 1);
		assertEquals(S1, text(one.getChildAt(0), R.id.tv_shop_name));
		assertEquals("维修产品:冰箱 海尔", text(one.getChildAt(0), R.id.tv_product_name));
		assertEquals("订单号: " + held("1/0").getJSONObject(0).getString("order_sn"), text(one.getChildAt(0), R.id.tv_order_mumber));
		click(orders, R.id.btn_1);
		ListView two = list(orders, OrderFragmentTwo.class);
		waitFor(() -> row(two, R.id.tv_shop_name, S2) != null);
		// In-progress rows offer a complaint; finished rows offer a review instead.
		assertEquals("投诉商家", text(two.getChildAt(0), R.id.btn_cancle_order));
		click(orders, R.id.btn_2);
		ListView three = list(orders, OrderFragmentThree.class);
		waitFor(() -> row(three, R.id.tv_shop_name, S4) != null);
		assertEquals("订单评价", text(three.getChildAt(0), R.id.btn_cancle_order));
		assertEquals(1, two.getCount());
		assertEquals(1, three.getCount());

		// Moving the pending order should empty the first tab and add a second row to the second
		// tab after the reload.
		shopMoves(pending, "accept"); // the shop takes the pending order meanwhile
		back(orders);
		waitFor(() -> empty(one) && two.getCount() == 2);
		assertEquals(0, one.getCount());
	}

	@Test
	public void cancelPendingOrder() throws Exception {
		logInNewMember();
		order("1");
		order("2");
		// The order at shop 4 is still pending here; the shop accepts it only later in the test.
		String accepted = order("4");
		OrderActivity orders = tab(R.id.home_tab_order, OrderActivity.class);
		ListView pending = list(orders, OrderFragmentOne.class);
		// All three orders are pending, so the first tab has three rows.
		waitFor(() -> pending.getChildCount() == 3);
		click(row(pending, R.id.tv_shop_name, S1), R.id.btn_cancle_order);
		waitFor(() -> "订单已取消".equals(toast()) && pending.getChildCount() == 2);
		assertNull(row(pending, R.id.tv_shop_name, S1));

		// Cancelling from the detail screen closes it once the server agrees.
		OrderDetailActivity detail = detail(pending, S2);
		click(detail, R.id.btn_order_assess);
		waitFor(detail::isFinishing);
		// the shop accepts before the member cancels: the server refuses and the screen stays
		shopMoves(accepted, "accept");
		OrderDetailActivity late = detail(pending, S4);
		click(late, R.id.btn_order_assess);
		// The server's refusal is shown as a toast and the detail stays open.
		waitFor(() -> "订单已受理，不能取消".equals(toast()));
		assertFalse(late.isFinishing());

		back(orders);
		// After the reload none of the three orders is pending.
		waitFor(() -> empty(pending));
		assertEquals(0, held("1/0").length());
		// The one order the shop accepted is the first entry under "3/0".
		assertEquals(accepted, held("3/0").getJSONObject(0).getString("id"));
	}

	@Test
	public void orderDetailByTab() throws Exception {
		logInNewMember();
		order("1");
		String going = order("2", "accept"), done = order("4", "accept", "finish");
		OrderActivity orders = tab(R.id.home_tab_order, OrderActivity.class);
		ListView one = list(orders, OrderFragmentOne.class);
		waitFor(() -> one.getChildCount() == 1);

		OrderDetailActivity detail = detail(one, S1);
		JSONObject order = held("1/0").getJSONObject(0);
		// The booking count is read from the server's shop info, so the expected text follows
		// whatever count the server holds.
		String count = new JSONObject(server("apimember/shop/info/1", null)).getJSONObject("store").getString("order_num");
		assertEquals("店铺等级: 5  级", text(detail, R.id.tv_shop_grade));
		assertEquals("累计预约次数: " + count + "  次", text(detail, R.id.tv_order_count));
		assertEquals(order.getString("order_sn"), text(detail, R.id.tv_order_number));
		assertEquals(order.getString("date_added"), text(detail, R.id.tv_order_time));
		assertEquals("海尔", text(detail, R.id.tv_brand));
		assertEquals("冰箱", text(detail, R.id.tv_product));
		// fix_way 1 from order() is shown as "到店维修".
		assertEquals("到店维修", text(detail, R.id.tv_service));
		assertEquals("Li", text(detail, R.id.tv_person_name));
		assertEquals("13912345678", text(detail, R.id.tv_person_phone));
		// A pending order's detail offers cancelling as its action.
		assertEquals("取消订单", text(detail, R.id.btn_order_assess));

		detailAction(orders, R.id.btn_1, OrderFragmentTwo.class, S2, "投诉商家");
		Intent complain = opened(ComplainActivity.class).getIntent();
		assertEquals(going, complain.getStringExtra("order_id"));
		// The complaint form gets the order id and its shop id 2 as extras.
		assertEquals("2", complain.getStringExtra("shop_id"));

		detailAction(orders, R.id.btn_2, OrderFragmentThree.class, S4, "订单评价");
		assertEquals(done, opened(CommentActivity.class).getIntent().getStringExtra("order_id"));
	}

	@Test
	public void callShopFromOrders() throws Exception {
		logInNewMember();
		order("1");
		order("3");
		OrderActivity orders = tab(R.id.home_tab_order, OrderActivity.class);
		ListView one = list(orders, OrderFragmentOne.class);
		waitFor(() -> one.getChildCount() == 2);
		click(row(one, R.id.tv_shop_name, S1), R.id.image_phone);
		assertEquals("0755-26000001", dialed()); // the landline first
		click(row(one, R.id.tv_shop_name, S3), R.id.image_phone);
		// Shop 3 has no landline, so its mobile is dialled.
		assertEquals("13800000003", dialed());

		OrderDetailActivity detail = detail(one, S3);
		// In the detail the call first asks in a dialog with the number as its message.
		click(detail, R.id.call_phone);
		AlertDialog call = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("13800000003", shadowOf(call).getMessage().toString());
		press(call);
		assertEquals("13800000003", dialed());
	}

	@Test
	public void repairRecords() throws Exception {
		logInNewMember();
		// Both orders are finished, but only this one is reviewed.
		String reviewed = order("1", "accept", "finish");
		order("2", "accept", "finish"); // not reviewed
		reviewOrder(cookie(), reviewed, "content=" + URLEncoder.encode("师傅上门很快，修得很好，价格也公道", "UTF-8")
				+ "&evaluation_velocity=5&evaluation_attitude=4&evaluation_quality=5&evaluation_price=3");
		member("apimember/favorites/action/1/1", null);

		MySpaceActivity my = tab(R.id.home_tab_my, MySpaceActivity.class);
		waitFor(() -> exitShown(my));
		click(my, R.id.menu_tv_record);
		ListView records = opened(RecordActivity.class).findViewById(R.id.list_shop);
		waitFor(() -> records.getChildCount() > 0);
		// Only the reviewed order is listed as a repair record.
		assertEquals(1, records.getCount());
		View row = records.getChildAt(0);
		assertEquals(S1, text(row, R.id.tv_shop_name));
		click(row, R.id.img_call);
		assertEquals("0755-26000001", dialed());

		click(row, R.id.ll_root);
		RecordDetailActivity detail = opened(RecordDetailActivity.class);
		waitFor(() -> text(detail, R.id.tv_shop_name).length() > 0);
		// held("2/1") is status 2 and reviewed; it holds the reviewed order.
		assertEquals("订单号：" + held("2/1").getJSONObject(0).getString("order_sn"), text(detail, R.id.tv_order_numbwe));
		assertEquals("到店维修", text(detail, R.id.tv_service));
		// The review is cut to its first ten characters plus "...": "师傅上门很快，修得很" is ten
		// characters.
		assertEquals("师傅上门很快，修得很...", text(detail, R.id.tv_aassess_content));
		// Shown as already favourited because of the favourites request made above.
		assertEquals("已收藏", text(detail, R.id.tv_collect));
		click(detail, R.id.img_call);
		assertEquals("0755-26000001", dialed());
		click(detail, R.id.tv_complain_record);
		Intent complain = opened(ComplainActivity.class).getIntent();
		assertEquals(reviewed, complain.getStringExtra("order_id"));
		// The complaint form is given is_favorite "1" while the shop is favourited.
		assertEquals("1", complain.getStringExtra("is_favorite"));
		click(detail, R.id.rl_collect);
		waitFor(() -> "已取消收藏".equals(toast()));
		// Tapping the heart once removes the favourite and resets the label.
		assertEquals("收藏", text(detail, R.id.tv_collect));
		click(detail, R.id.ll_assess);
		assertEquals("1", opened(AssessActivity.class).getIntent().getStringExtra("shop_id"));
		click(detail, R.id.rl_back);
		assertTrue(detail.isFinishing());
		// the session ended meanwhile: the record's detail does not load, and the heart asks the server all the same
		member("apimember/logout", null);
		click(row, R.id.ll_root);
		RecordDetailActivity lost = opened(RecordDetailActivity.class);
		// Lets the failed load finish before the heart is tapped.
		settle();
		click(lost, R.id.rl_collect);
		waitFor(() -> "请登录".equals(toast()));
	}

	/** An order of a fridge (Haier, in the shop) placed by the member at the shop, moved on by the shop; answers its id. */
	private static String order(String shop, String... shopSteps) throws Exception {
		// Every order is fix_way 1 with appliance 2 and manufacturer 3 at the given shop;
		// shopSteps are passed on as given.
		return placeOrder(cookie(), "fix_way=1&appliance_id=2&manufacturer_id=3&store_id=" + shop + "&res_province_id=440000"
				+ "&res_city_id=440300&res_district_id=440305&address=A8&phone=13912345678&member_name=Li", shopSteps);
	}

	/** The member's orders in a state (status/is_review) as the server holds them. */
	private static JSONArray held(String state) throws Exception {
		// The state is the path segment "status/is_review", for example "1/0" for pending and not
		// reviewed.
		return json("apimember/maintenance/" + state).getJSONArray("data");
	}

	/** The order form, opened from the shop's page by its free-booking button. */
	private static WriteOrderActivity bookAt(String shop) {
		ShopDetailsActivity page = launch(ShopDetailsActivity.class, "shop_id", shop);
		// The shop page must be loaded before its booking button is tapped.
		loaded(page);
		click(page, R.id.btn_free_order);
		return opened(WriteOrderActivity.class);
	}

	/** From the form: opens a picker, taps the named row once its list has it, and returns to the form. */
	private static void pick(Activity form, int button, Class<? extends Activity> picker, String name) {
		click(form, button);
		Activity screen = opened(picker);
		ListView list = screen.findViewById(R.id.list_shop);
		// Picker lists load asynchronously, so the row is looked up again once it exists.
		waitFor(() -> row(list, R.id.tv_title, name) != null);
		click(row(list, R.id.tv_title, name), R.id.ll_second_classifying);
		// Tapping a row closes the picker.
		assertTrue(screen.isFinishing());
		back(form);
	}

	/** The region wheels of the form turned to Guangzhou, Yuexiu, then done. */
	private static void region(Activity form) {
		click(form, R.id.rl_go);
		// Only the city and district wheels are turned; the province wheel keeps its current item.
		Dialog wheels = ShadowDialog.getLatestDialog();
		((WheelView) wheels.findViewById(R.id.id_city)).setCurrentItem(1);
		((WheelView) wheels.findViewById(R.id.id_district)).setCurrentItem(1);
		wheels.findViewById(R.id.tv_done).performClick();
		// Done closes the wheels dialog.
		assertFalse(wheels.isShowing());
	}

	/** A Home tab's screen: its button tapped, then the tab's Intent started as the tab host does. */
	private static <T extends Activity> T tab(int button, Class<T> screen) {
		HomeActivity home = launch(HomeActivity.class);
		click(home, button);
		// Checks that the tab's Intent targets the expected screen before starting it.
		Intent tab = currentTab(home);
		assertEquals(screen.getName(), tab.getComponent().getClassName());
		return Robolectric.buildActivity(screen, tab).setup().get();
	}

	/** The row of the list whose view id shows the text, or null. */
	private static View row(ListView list, int id, String text) {
		// Only the children laid out now are searched, so rows scrolled out of view are never
		// found.
		for (int i = 0; i < list.getChildCount(); i++) {
			View v = list.getChildAt(i).findViewById(id);
			// The instanceof check skips rows whose view for that id is missing or is not text.
			if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/** The list's "no orders" view is shown. */
	private static boolean empty(ListView list) {
		// The empty view is looked up in the list's parent, not in the list.
		return ((View) list.getParent()).findViewById(R.id.ll_no_order).getVisibility() == View.VISIBLE;
	}

	/** The detail screen of the shop's row, once its reply is shown. */
	private static OrderDetailActivity detail(ListView list, String shop) {
		click(row(list, R.id.tv_shop_name, shop), R.id.ll_root);
		OrderDetailActivity detail = opened(OrderDetailActivity.class);
		// The detail is returned only when its shop name matches, meaning the server's answer has
		// been shown.
		waitFor(() -> text(detail, R.id.tv_shop_name).equals(shop));
		return detail;
	}

	/** On the tab of the button, its one order's detail: its action is so labelled, and tapped. */
	private static void detailAction(OrderActivity orders, int button, Class<? extends Fragment> tab, String shop, String action) {
		click(orders, button);
		ListView list = list(orders, tab);
		// The tab must show exactly its one order before the detail is opened.
		waitFor(() -> list.getChildCount() == 1);
		OrderDetailActivity detail = detail(list, shop);
		assertEquals(action, text(detail, R.id.btn_order_assess));
		click(detail, R.id.btn_order_assess);
	}

	/** The screen comes to the front again, as when the one above it closes: paused and resumed. */
	private static void back(Activity screen) {
		// Runs the activity's own pause and resume through reflection; performResume is given
		// false and the reason "back".
		ReflectionHelpers.callInstanceMethod(Activity.class, screen, "performPause");
		ReflectionHelpers.callInstanceMethod(Activity.class, screen, "performResume", ClassParameter.from(boolean.class, false),
				ClassParameter.from(String.class, "back"));
		// Runs the work the resume posted, such as the reload request.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The dialog's positive button (拨打) pressed. */
	private static void press(AlertDialog dialog) {
		// Runs the dialog's positive action and then what it posted to the main looper.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The number that the dialer was last opened with. */
	private static String dialed() {
		// Each call takes the next Intent started by the application, so every dial in a test is
		// read in the order it happened.
		Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		// The scheme-specific part of the tel: URI is the number itself.
		return call.getData().getSchemeSpecificPart();
	}
}
