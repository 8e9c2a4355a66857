/*
 * Tests the shop screens against the server's data. Each list check reads the rows a ListView has
 * laid out and waits until their texts match, either fixed shop names S1 to S7 or the names the
 * server returns for the same query. The helpers underneath act as a user: pick() opens a header's
 * popup and taps an item, search() types and presses the keyboard's search key, and heart() taps
 * the favourite heart. home() runs first wherever a screen depends on the located city. review()
 * places and reviews orders as a fresh member before a screen is opened.
 */
package cn.prilatec.kuaixiuuser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.prilatec.kuaixiuuser.activity.AssessActivity;
import cn.prilatec.kuaixiuuser.activity.CollectActivity;
import cn.prilatec.kuaixiuuser.activity.LoginActivity;
import cn.prilatec.kuaixiuuser.activity.MainActivity;
import cn.prilatec.kuaixiuuser.activity.MinJianActivity;
import cn.prilatec.kuaixiuuser.activity.RecommendActivity;
import cn.prilatec.kuaixiuuser.activity.RepairActivity;
import cn.prilatec.kuaixiuuser.activity.RepairProductActivity;
import cn.prilatec.kuaixiuuser.activity.ShopDetailsActivity;
import cn.prilatec.kuaixiuuser.activity.WriteOrderActivity;
import cn.prilatec.kuaixiuuser.contants.Constants;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Shops: browsing and searching shops, the hero list, recommendations, shop detail and favourites. */
public class ShopTest extends AppTestBase {

	@Test
	public void browseShopsFromHomeTile() throws Exception {
		MainActivity main = home();
		click(main, R.id.rl_repair);
		RepairActivity repair = opened(RepairActivity.class);
		assertEquals("深圳", text(repair, R.id.tv_location));
		ListView list = repair.findViewById(R.id.list_shop);
		// The seven shops of the located city, in default order.
		shows(list, R.id.tv_shop_name, S1, S2, S3, S4, S5, S6, S7);
		// grades and order counts change as other tests order and review: compare with the server's answer
		JSONObject first = data("search?res_city_id=440300").getJSONObject(0);
		View row = rows(list).get(0);
		// The three views read "N星", the grade and "累计完成订单数N"; joining them with spaces lets one
		// string compare them.
		assertEquals(first.getString("level") + "星 " + first.getString("grade") + " 累计完成订单数" + first.getString("order_num"),
				text(row, R.id.tv_shop_bar) + " " + text(row, R.id.tv_shop_grade) + " " + text(row, R.id.tv_order_number));

		// pick's last arguments are the popup's items in order; choosing "电视" leaves S1, S3 and
		// S4.
		pick(repair, R.id.rl_search_title01, "电视", "所有", "空调", "冰箱", "洗衣机", "电视");
		assertEquals("电视", text(repair, R.id.tv_search_title01));
		shows(list, R.id.tv_shop_name, S1, S3, S4);
		// the filters add up
		pick(repair, R.id.rl_search_title02, "福田区", "所有", "南山区", "福田区", "宝安区");
		// With the district also set, only S4 is left; putting either filter back to "所有" widens
		// the list again.
		shows(list, R.id.tv_shop_name, S4);
		pick(repair, R.id.rl_search_title01, "所有", "所有", "空调", "冰箱", "洗衣机", "电视");
		shows(list, R.id.tv_shop_name, S4, S5);
		pick(repair, R.id.rl_search_title02, "所有", "所有", "南山区", "福田区", "宝安区");
		shows(list, R.id.tv_shop_name, S1, S2, S3, S4, S5, S6, S7);

		String[] sorts = { "默认", "订单最高", "评价最高", "离我最近" };
		pick(repair, R.id.rl_search_title03, "订单最高", sorts);
		// Both sorts are compared with the server's answer to the same query with order=order_num
		// and with order=grade.
		shows(list, R.id.tv_shop_name, names("search?res_city_id=440300&order=order_num"));
		pick(repair, R.id.rl_search_title03, "评价最高", sorts);
		shows(list, R.id.tv_shop_name, names("search?res_city_id=440300&order=grade"));
		// from the position located on the home screen (22.54, 113.93)
		pick(repair, R.id.rl_search_title03, "离我最近", sorts);
		shows(list, R.id.tv_shop_name, S1, S3, S7, S2, S6, S5, S4);

		// a search by name drops the other filters
		pick(repair, R.id.rl_search_title01, "冰箱", "所有", "空调", "冰箱", "洗衣机", "电视");
		shows(list, R.id.tv_shop_name, S1, S7, S2, S6, S4);
		// Spaces around the word still find the two shops.
		search(repair, " 家电维修 ");
		shows(list, R.id.tv_shop_name, S1, S4);
		assertEquals("家电地区智能排序", text(repair, R.id.tv_search_title01) + text(repair, R.id.tv_search_title02)
				+ text(repair, R.id.tv_search_title03));
		search(repair, "");
		assertEquals("请输入搜索关键字!", toast());
		// An empty search only toasts, and the two results stay.
		assertEquals(2, list.getAdapter().getCount());

		click(rows(list).get(1), R.id.ll_root);
		// Row 1 of the search is S4, whose detail page loads under that name.
		assertEquals(S4, loaded(opened(ShopDetailsActivity.class)));
	}

	@Test
	public void heroListTogglesSearchesAndBooks() throws Exception {
		logInNewMember();
		MainActivity main = home();
		click(main, R.id.rl_mianjian);
		MinJianActivity heroes = opened(MinJianActivity.class);
		ListView list = heroes.findViewById(R.id.list_shop);
		// level ascending at first; the headers toggle level/grade and ascending/descending
		shows(list, R.id.tv_name, S7, S5, S2, S1, S4);
		JSONObject first = data("personal?city_id=440300&order=level&sort=ASC").getJSONObject(0);
		View row = rows(list).get(0);
		// Here the row shows "N星", the grade and the bare order count.
		assertEquals(first.getString("level") + "星 " + first.getString("grade") + " " + first.getString("order_num"),
				text(row, R.id.tv_star) + " " + text(row, R.id.tv_favour) + " " + text(row, R.id.tv_total));
		// The first tap on header 02 reverses the level order. The first tap on 01 then switches
		// to grade, matched against the server's descending answer, and a second tap on 01 returns
		// to the same order as at 372.
		click(heroes, R.id.rl_search_title02);
		shows(list, R.id.tv_name, S1, S4, S2, S5, S7);
		click(heroes, R.id.rl_search_title01);
		shows(list, R.id.tv_name, names("personal?city_id=440300&order=grade&sort=DESC"));
		click(heroes, R.id.rl_search_title01);
		shows(list, R.id.tv_name, S1, S4, S2, S5, S7);

		// a search goes back to level ascending, and the headers to their first taps
		search(heroes, "维修");
		// The search falls back to level ascending and drops S2.
		shows(list, R.id.tv_name, S7, S5, S1, S4);
		click(heroes, R.id.rl_search_title02);
		// After the search, one tap on 02 reverses the order again, showing that the header counts
		// it as a first tap.
		shows(list, R.id.tv_name, S1, S4, S5, S7);
		search(heroes, "");
		assertEquals("请输入搜索关键字!", toast());

		click(rows(list).get(0), R.id.rl_itme);
		assertEquals(S1, loaded(opened(ShopDetailsActivity.class)));
		// booking another row's shop: the form is for that shop, not for the last one viewed
		click(rows(list).get(1), R.id.bt_order);
		WriteOrderActivity form = opened(WriteOrderActivity.class);
		waitFor(() -> text(form, R.id.tv_shop_name).equals(S4));
		click(form, R.id.rl_go_repair);
		// The repair step receives the booked row's shop id, "4", not that of S1.
		assertEquals("4", opened(RepairProductActivity.class).getIntent().getStringExtra("shop_id"));
	}

	@Test
	public void recommendTabListsTheCitysShops() {
		// home() sets the city before this tab loads, and that city decides the four shops listed.
		home();
		RecommendActivity recommend = launch(RecommendActivity.class);
		ListView list = recommend.findViewById(R.id.list_shop);
		String[] names = { S1, S3, S4, S6 };
		shows(list, R.id.tv_shop_name, names);
		// Each row opens its own shop's detail.
		for (int i = 0; i < names.length; i++) {
			click(rows(list).get(i), R.id.ll_root);
			assertEquals(names[i], loaded(opened(ShopDetailsActivity.class)));
		}
	}

	@Test
	public void shopDetailShowsShopAndReviewsAndBooks() throws Exception {
		String praise = "师傅上门很快，空调一会儿就修好了，价格也公道";
		// review() gives velocity and attitude the high stars and quality and price the low ones:
		// 5, 5, 4, 4 with two photos here, and 3, 3, 3, 3 with none next.
		review("8", praise, 5, 4, 2);
		review("8", "还可以", 3, 3, 0);
		ShopDetailsActivity detail = launch(ShopDetailsActivity.class, "shop_id", "8");
		assertEquals("天河家电维修中心", loaded(detail));
		ImageView logo = detail.findViewById(R.id.image_shop_logo);
		// Waits until the logo is no longer the default drawable, that is, until the shop's image
		// has loaded.
		waitFor(() -> shadowOf(logo.getDrawable()).getCreatedFromResId() != R.drawable.pic_default_shopping);
		// All nine texts are read in order and joined with "|", so one assertion covers them all.
		// Grade, order count and review total are taken from the server, as other tests change
		// them.
		int[] ids = { R.id.tv_shop_level, R.id.tv_shop_grade, R.id.tv_order_count, R.id.tv_address, R.id.tv_am_time,
				R.id.tv_pm_time, R.id.tv_classes, R.id.tv_special_classes, R.id.tv_aassess_count };
		StringBuilder shown = new StringBuilder();
		for (int id : ids) {
			shown.append(text(detail, id)).append('|');
		}
		JSONObject info = new JSONObject(server("apimember/shop/info/8", null)), store = info.getJSONObject("store");
		assertEquals("4 级|好评度:" + store.getString("grade") + "|累计被咨询" + store.getString("order_num")
				+ "次|店铺地址:天河区天河路385号|09:00|21:00|空调  冰箱  洗衣机  电视  |格力  美的  海尔  海信  |相关评价("
				+ info.getString("review_total") + ")|", shown.toString());
		// the newest reviews first: the two above
		ListView reviews = detail.findViewById(R.id.list_review);
		// The list row's title cuts the content to its first 15 characters; the full review list
		// further down shows all of it.
		assertEquals(List.of("还可以", praise.substring(0, 15)), names(reviews, R.id.tv_title).subList(0, 2));
		// The 5, 5, 4, 4 review shows progress 5 and the all-3 review shows progress 3.
		assertEquals(3, ((RatingBar) rows(reviews).get(0).findViewById(R.id.ratingbar_assess)).getProgress());
		assertEquals(5, ((RatingBar) rows(reviews).get(1).findViewById(R.id.ratingbar_assess)).getProgress());

		click(detail, R.id.ll_assess);
		AssessActivity assess = opened(AssessActivity.class);
		ListView all = assess.findViewById(R.id.list_shop);
		// The full list must reach the server's review count before its rows are read.
		int count = info.getJSONArray("review").length();
		waitFor(() -> all.getAdapter().getCount() == count);
		assertEquals(List.of("还可以", praise), names(all, R.id.tv_assess_content).subList(0, 2));
		for (int i = 0; i < 2; i++) {
			View row = rows(all).get(i);
			// The reviewer shows as a masked phone number: "139", four asterisks, then four
			// digits.
			assertTrue(text(row, R.id.tv_user_name).matches("139\\*{4}\\d{4}"));
			assertEquals(i == 0 ? 3 : 5, ((RatingBar) row.findViewById(R.id.ratingbar_assess)).getProgress());
			// The photo views match the photos each review was given: 0 for the newer review, 2
			// for the older.
			assertEquals(i == 0 ? 0 : 2, ((ViewGroup) row.findViewById(R.id.ll_pic)).getChildCount());
		}

		// booking: the login screen first (key 1), then the form for this shop
		click(detail, R.id.btn_free_order);
		// Logged out, booking toasts and opens login with key "1"; after logIn, the same detail
		// screen opens the form for this shop.
		assertEquals("请登录", toast());
		LoginActivity login = opened(LoginActivity.class);
		assertEquals("1", login.getIntent().getStringExtra("key"));
		logIn(login, newMember(), PASSWORD);
		click(detail, R.id.btn_free_order);
		assertEquals("天河家电维修中心", text(opened(WriteOrderActivity.class), R.id.tv_shop_name));
	}

	@Test
	public void favouritesFollowTheServer() throws Exception {
		// Opening favourites while logged out toasts and sends the user to login; that same login
		// screen is used later for logIn.
		launch(CollectActivity.class);
		waitFor(() -> "请登录".equals(toast()));
		LoginActivity login = opened(LoginActivity.class);
		assertEquals("1", login.getIntent().getStringExtra("key"));
		// logged out, the server refuses and the heart stays as it was
		ShopDetailsActivity detail = launch(ShopDetailsActivity.class, "shop_id", "2");
		loaded(detail);
		heart(detail, "请登录", "收藏", false);

		logIn(login, newMember(), PASSWORD);
		// a shop that is gone: its page does not load, and the heart asks the server all the same
		detail = launch(ShopDetailsActivity.class, "shop_id", "99");
		// settle() is used instead of loaded(), because this page never loads.
		settle();
		heart(detail, "商家不存在", "收藏", false);
		detail = launch(ShopDetailsActivity.class, "shop_id", "2");
		loaded(detail);
		heart(detail, "收藏成功", "已收藏", true);
		// Shop 5 is favourited and then taken off again, so it must not appear in the list.
		detail = launch(ShopDetailsActivity.class, "shop_id", "5");
		loaded(detail);
		heart(detail, "收藏成功", "已收藏", true);
		heart(detail, "已取消收藏", "收藏", false);
		detail = launch(ShopDetailsActivity.class, "shop_id", "7");
		loaded(detail);
		heart(detail, "收藏成功", "已收藏", true);

		CollectActivity collect = launch(CollectActivity.class);
		ListView list = collect.findViewById(R.id.list_shop);
		// Newest first: S7, then S2, and no S5.
		shows(list, R.id.tv_shop_name, S7, S2);
		for (int i = 0; i < 2; i++) {
			click(rows(list).get(i), R.id.ll_root);
			detail = opened(ShopDetailsActivity.class);
			assertEquals(i == 0 ? S7 : S2, loaded(detail));
			// Each detail opened from favourites reads its state from the server as "已收藏".
			assertEquals("已收藏", text(detail, R.id.tv_collect));
		}
	}

	/** The home tab located in 深圳 (南山区), as the tiles take their city and position from it. */
	private static MainActivity home() {
		setPosition(22.54, 113.93, "广东省", "深圳市", "南山区");
		waitFor(() -> !Constants.cityList.isEmpty()); // the regions, which name the fix's city
		MainActivity main = launch(MainActivity.class);
		// Both the city id and the location label must be set, since the tiles read their city
		// from Constants.CITY_ID.
		waitFor(() -> "440300".equals(Constants.CITY_ID) && text(main, R.id.tv_location).equals("深圳"));
		return main;
	}

	/** Taps the heart; the server's message is toasted and the heart shows its answer. */
	private static void heart(ShopDetailsActivity detail, String message, String label, boolean red) {
		// Clearing old toasts lets waitFor see a fresh message even when it repeats, as "收藏成功"
		// does for shops 2 and 5.
		ShadowToast.reset();
		click(detail, R.id.rl_collect);
		waitFor(() -> message.equals(toast()));
		assertEquals(label, text(detail, R.id.tv_collect));
		ImageView icon = detail.findViewById(R.id.img_collect);
		// red is true only when the icon was made from button_collection_red.
		assertEquals(red, shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.button_collection_red);
	}

	private static void search(Activity screen, String word) {
		TextView box = screen.findViewById(R.id.search_et);
		box.setText(word);
		// Fires the keyboard's search action on the box, as the search key would.
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	/** Opens a filter popup, waits for its items, then picks one. */
	private static void pick(Activity screen, int header, String name, String... items) {
		click(screen, header);
		// The popup is the latest one Robolectric recorded, so the header click must be what
		// opened it.
		ListView popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.lv_first_classifying);
		// Waiting for the items keeps the click from landing before the popup's list fills.
		shows(popup, R.id.tv_title, items);
		// The row clicked is the position of name in items.
		click(rows(popup).get(List.of(items).indexOf(name)), R.id.ll_second_classifying);
	}

	private static List<View> rows(ListView list) {
		// populateItems lays out the adapter's rows; only the children the list holds on screen
		// are returned.
		shadowOf(list).populateItems();
		List<View> rows = new ArrayList<View>();
		for (int i = 0; i < list.getChildCount(); i++) {
			rows.add(list.getChildAt(i));
		}
		return rows;
	}

	private static List<String> names(ListView list, int id) {
		List<String> names = new ArrayList<String>();
		for (View row : rows(list)) {
			names.add(text(row, id));
		}
		return names;
	}

	private static void shows(ListView list, int id, String... texts) {
		shows(list, id, List.of(texts));
	}

	/** Waits until the list's rows show these texts, in this order. */
	private static void shows(ListView list, int id, List<String> texts) {
		try {
			// If waitFor gives up with an AssertionError, assertEquals runs once more so that the
			// failure shows the expected and the actual lists.
			waitFor(() -> names(list, id).equals(texts));
		} catch (AssertionError e) {
			assertEquals(texts, names(list, id));
		}
	}

	/** The rows (data) the server answers for a shop list query, as the app would send it. */
	private static JSONArray data(String query) throws Exception {
		// Parses the server's reply to the path and returns its data array.
		return new JSONObject(server("apimember/" + query, null)).getJSONArray("data");
	}

	private static List<String> names(String query) throws Exception {
		JSONArray data = data(query);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < data.length(); i++) {
			names.add(data.getJSONObject(i).getString("store_name"));
		}
		return names;
	}

	/**
	 * A finished order of a new member at the shop, reviewed with these stars (two ratings each) and photos,
	 * as the member's and the shop's other programs would do it.
	 */
	private static void review(String shop, String content, int high, int low, int photos) throws Exception {
		String session = newMemberSession();
		// Every image gets the same bytes; with photos 0 the array is empty and the review has no
		// pictures.
		byte[][] images = new byte[photos][];
		Arrays.fill(images, "photo".getBytes("UTF-8"));
		reviewOrder(session, placeOrder(session, ORDER_FORM + shop, "accept", "finish"), "content=" + content
				+ "&evaluation_velocity=" + high + "&evaluation_attitude=" + high + "&evaluation_quality=" + low
				+ "&evaluation_price=" + low, images);
	}
}
