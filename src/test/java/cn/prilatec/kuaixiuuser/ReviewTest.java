package cn.prilatec.kuaixiuuser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.prilatec.kuaixiuuser.activity.AddPictureTanActivity;
import cn.prilatec.kuaixiuuser.activity.AllUserTanActivity;
import cn.prilatec.kuaixiuuser.activity.CommentActivity;
import cn.prilatec.kuaixiuuser.activity.LoginActivity;
import cn.prilatec.kuaixiuuser.activity.MainActivity;
import cn.prilatec.kuaixiuuser.activity.OrderActivity;
import cn.prilatec.kuaixiuuser.activity.OrderDetailActivity;
import cn.prilatec.kuaixiuuser.activity.ShareActivity;
import cn.prilatec.kuaixiuuser.activity.TanDetailActivity;
import cn.prilatec.kuaixiuuser.activity.TanSuccessActivity;
import cn.prilatec.kuaixiuuser.request.CookieManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Issue 16: reviews of finished orders, show posts, browsing them and upvotes; fault 3 of issue 10 (share). */
public class ReviewTest extends AppTestBase {
	private static final String SHOP = "科技园家电维修部";
	private static int photos;

	@Test
	public void reviewFinishedOrderWithPhotosAndShowIt() throws Exception {
		String cookie = login();
		String order = finishedOrder(cookie);
		ListView list = finishedTab();
		row(list, 0).findViewById(R.id.btn_cancle_order).performClick();
		CommentActivity comment = opened(CommentActivity.class);
		waitFor(() -> text(comment, R.id.tv_shop_name).equals(SHOP));
		assertEquals("上门维修", text(comment, R.id.tv_service));

		click(comment, R.id.btn_sure_assess);
		assertEquals("请输入评价内容", toast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		int[] stars = { R.id.ratingbar_assess_speed, R.id.ratingbar_assess_quality, R.id.ratingbar_assess_attitude,
				R.id.ratingbar_assess_price };
		for (int i = 0; i < 4; i++) {
			((RatingBar) comment.findViewById(stars[i])).setRating(5 - i % 2);
		}
		type(comment, R.id.edit_content, "修得很快，师傅很专业");
		addPhoto(comment, false);
		byte[] camera = addPhoto(comment, true), gallery = addPhoto(comment, false);
		GridView grid = (GridView) comment.findViewById(R.id.grid_shop);
		grid.performItemClick(null, 0, 0);
		assertEquals(2, grid.getAdapter().getCount());
		click(comment, R.id.btn_sure_assess);
		ShareActivity share = next(ShareActivity.class);
		assertTrue(comment.isFinishing());

		JSONObject review = json("apimember/shop/review/1", cookie).getJSONArray("review").getJSONObject(0);
		assertEquals("修得很快，师傅很专业", review.getString("content"));
		assertEquals("4.50", review.getString("evaluation"));
		String[] images = review.getString("image").split(",");
		assertEquals(2, images.length);
		assertArrayEquals(camera, call("upload/order/" + images[0], null, null));
		assertArrayEquals(gallery, call("upload/order/" + images[1], null, null));
		assertEquals(order, json("apimember/maintenance/2/1", cookie).getJSONArray("data").getJSONObject(0).getString("id"));
		assertEquals(0, json("apimember/maintenance/2/0", cookie).getJSONArray("data").length());

		click(share, R.id.btn_user_tan);
		TanSuccessActivity success = next(TanSuccessActivity.class);
		assertEquals(review.getString("id"), json("apimember/frontend/show/list", cookie).getJSONArray("show")
				.getJSONObject(0).getString("id"));
		click(success, R.id.bt_go_shar_list);
		opened(AllUserTanActivity.class);
	}

	@Test
	public void reviewWithoutPhotosGetsPhotosBeforeItIsShown() throws Exception {
		String cookie = login();
		finishedOrder(cookie);
		row(finishedTab(), 0).findViewById(R.id.ll_root).performClick();
		OrderDetailActivity detail = opened(OrderDetailActivity.class);
		click(detail, R.id.btn_order_assess);
		CommentActivity comment = opened(CommentActivity.class);
		((RatingBar) comment.findViewById(R.id.ratingbar_assess_speed)).setRating(3);
		type(comment, R.id.edit_content, "没有照片的评价");
		click(comment, R.id.btn_sure_assess);
		ShareActivity share = next(ShareActivity.class);

		click(share, R.id.btn_user_tan);
		AddPictureTanActivity add = opened(AddPictureTanActivity.class);
		waitFor(() -> text(add, R.id.tv_shop_name).equals(SHOP));
		assertEquals("没有照片的评价", text(add, R.id.edit_content));
		assertFalse(add.findViewById(R.id.edit_content).isFocusable());
		assertEquals(3, ((RatingBar) add.findViewById(R.id.ratingbar_assess_speed)).getProgress());
		click(add, R.id.btn_sure_assess);
		assertEquals("您还没上传图片！", toast());
		JSONArray shows = json("apimember/frontend/show/list", cookie).getJSONArray("show");
		assertTrue(shows.length() == 0 || !shows.getJSONObject(0).getString("content").equals("没有照片的评价"));

		byte[] photo = addPhoto(add, false);
		click(add, R.id.btn_sure_assess);
		next(TanSuccessActivity.class);
		JSONObject shown = json("apimember/frontend/show/list", cookie).getJSONArray("show").getJSONObject(0);
		assertEquals("没有照片的评价", shown.getString("content"));
		assertArrayEquals(photo, call("upload/order/" + shown.getString("image"), null, null));
	}

	/** Fault 3 of issue 10: the title bar's 分享 action was never added. */
	@Test
	public void shareActionOpensShareDialog() {
		TanSuccessActivity success = launch(TanSuccessActivity.class);
		withText(success.getWindow().getDecorView(), "分享").performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertTrue(withText(dialog.getWindow().getDecorView(), "分享") instanceof TextView);
	}

	@Test
	public void browsePostsAndUpvoteOnce() throws Exception {
		setPosition(22.54, 113.93, "广东省", "深圳市", "南山区");
		String cookie = login();
		String older = post(cookie, "两张照片", png(), png()), newer = post(cookie, "一张照片", png());
		MainActivity main = launch(MainActivity.class);
		click(main, R.id.rl_more_user);
		ListView list = (ListView) opened(AllUserTanActivity.class).findViewById(R.id.list_shop);
		waitFor(() -> list.getAdapter().getCount() >= 2);
		View first = row(list, 0);
		JSONObject info = json("apimember/frontend/show/info/" + newer, cookie);
		assertEquals("一张照片", text(first, R.id.tv_assess_content));
		assertEquals(SHOP, text(first, R.id.tv_shop_name));
		assertEquals(info.getString("date_added"), text(first, R.id.tv_time));
		ImageView photo = (ImageView) first.findViewById(R.id.image_shop_logo);
		waitFor(() -> shadowOf(photo.getDrawable()).getCreatedFromResId() != R.drawable.pic_show);

		ImageView thumb = (ImageView) first.findViewById(R.id.checkbox_good);
		thumb.performClick();
		waitFor(() -> "点赞成功".equals(toast()));
		assertEquals(R.drawable.button_goodred, shadowOf(thumb.getDrawable()).getCreatedFromResId());
		thumb.performClick();
		waitFor(() -> "不能重复点赞".equals(toast()));
		assertEquals("1", count(newer, cookie));

		row(list, 1).findViewById(R.id.ll_root).performClick();
		TanDetailActivity detail = opened(TanDetailActivity.class);
		waitFor(() -> text(detail, R.id.tv_all_image_count).equals("2"));
		info = json("apimember/frontend/show/info/" + older, cookie);
		assertEquals(info.getString("order_sn"), text(detail, R.id.tv_order_number));
		assertEquals(SHOP, text(detail, R.id.tv_shop_name));
		assertEquals("空调", text(detail, R.id.tv_classes));
		assertEquals("格力", text(detail, R.id.tv_brand));
		assertEquals("两张照片", text(detail, R.id.tv_content));
		assertEquals("1", text(detail, R.id.tv_current_image_item));
		((ViewPager) detail.findViewById(R.id.mJazzyViewPager)).setCurrentItem(1);
		assertEquals("2", text(detail, R.id.tv_current_image_item));
		assertEquals("点赞", text(detail, R.id.btn_good));
		click(detail, R.id.btn_good);
		waitFor(() -> text(detail, R.id.btn_good).equals("点赞 1 次"));
		assertEquals("1", count(older, cookie));

		// The list reloaded knows the upvote: the detail refuses at once, without asking the server.
		click(main, R.id.rl_more_user);
		ListView again = (ListView) opened(AllUserTanActivity.class).findViewById(R.id.list_shop);
		waitFor(() -> again.getAdapter().getCount() >= 2);
		row(again, 1).findViewById(R.id.ll_root).performClick();
		TanDetailActivity known = opened(TanDetailActivity.class);
		click(known, R.id.btn_good);
		assertEquals("不能重复点赞", toast());
		settle();
		assertEquals("1", count(older, cookie));
	}

	/** Logs a new member in through the login screen; answers the session cookie. */
	private static String login() throws Exception {
		String phone = newMember();
		LoginActivity login = launch(LoginActivity.class, "key", "1");
		type(login, R.id.edit_login_phone, phone);
		type(login, R.id.edit_login_password, PASSWORD);
		click(login, R.id.btn_login);
		waitFor(() -> loggedIn() && login.isFinishing());
		return CookieManager.getInstance().getCookies(login);
	}

	/** An order of the member placed on the server, then accepted and finished by the shop. */
	private static String finishedOrder(String cookie) throws Exception {
		String id = new JSONObject(new String(call("apimember/order/action", cookie, "fix_way=0&appliance_id=1&manufacturer_id=1"
				+ "&store_id=1&res_province_id=440000&res_city_id=440300&res_district_id=440305&address=A1&phone=13900000000"
				+ "&member_name=Li"), StandardCharsets.UTF_8)).getString("order_id");
		call("apishop/order/accept/" + id, null, null);
		call("apishop/order/finish/" + id, null, null);
		return id;
	}

	/** A review with photos of a new finished order, shown as a post; answers its id. */
	private static String post(String cookie, String content, byte[]... images) throws Exception {
		String review = new JSONObject(new String(call("apimember/order/review", cookie, "maintenance_id=" + finishedOrder(cookie)
				+ "&review_id=0&content=" + content, images), StandardCharsets.UTF_8)).getString("review_id");
		call("apimember/order/show/" + review, cookie, null);
		return review;
	}

	private static String count(String post, String cookie) throws Exception {
		return json("apimember/frontend/show/info/" + post, cookie).getString("count");
	}

	/** The Order tab's finished list (third button), loaded. */
	private static ListView finishedTab() {
		OrderActivity orders = launch(OrderActivity.class);
		click(orders, R.id.btn_2);
		ListView list = (ListView) orders.getFragmentManager().findFragmentById(R.id.content).getView()
				.findViewById(R.id.list_shop);
		waitFor(() -> list.getAdapter().getCount() == 1);
		return list;
	}

	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** Waits for the app to start a screen, then starts it. */
	private static <T extends Activity> T next(Class<T> screen) {
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return opened(screen);
	}

	/** Adds a photo as a user does: the add button, gallery or camera, and the picker answers with a new image file. */
	private static byte[] addPhoto(Activity screen, boolean camera) throws Exception {
		click(screen, R.id.image_phone_pic);
		click(screen, camera ? R.id.tv_select_camera : R.id.tv_select_gallery);
		Intent asked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(camera ? MediaStore.ACTION_IMAGE_CAPTURE : Intent.ACTION_PICK, asked.getAction());
		File file = camera ? new File(((Uri) asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())
				: new File(screen.getCacheDir(), "photo" + photos + ".png");
		byte[] image = png();
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), image);
		shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, camera ? null : new Intent().setData(Uri.fromFile(file)));
		return image;
	}

	/** A small PNG, a different size each time. */
	private static byte[] png() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(8 + photos++, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	private static View withText(View view, String text) {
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

	private static JSONObject json(String path, String cookie) throws Exception {
		return new JSONObject(new String(call(path, cookie, null), StandardCharsets.UTF_8));
	}

	/** GET, or POST of a form (multipart with image[] files when there are images) on the server as the member. */
	private static byte[] call(String path, String cookie, String form, byte[]... images) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + PORT + "/" + path).openConnection();
		if (cookie != null) {
			c.setRequestProperty("Cookie", cookie);
		}
		if (form != null) {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			if (images.length == 0) {
				body.write(form.getBytes(StandardCharsets.UTF_8));
			} else {
				c.setRequestProperty("Content-Type", "multipart/form-data; boundary=ReviewTestPart");
				for (String field : form.split("&")) {
					String[] kv = field.split("=", 2);
					body.write(("--ReviewTestPart\r\nContent-Disposition: form-data; name=\"" + kv[0] + "\"\r\n\r\n" + kv[1] + "\r\n")
							.getBytes(StandardCharsets.UTF_8));
				}
				for (byte[] image : images) {
					body.write("--ReviewTestPart\r\nContent-Disposition: form-data; name=\"image[]\"; filename=\"p.png\"\r\n\r\n"
							.getBytes(StandardCharsets.UTF_8));
					body.write(image);
					body.write("\r\n".getBytes(StandardCharsets.UTF_8));
				}
				body.write("--ReviewTestPart--\r\n".getBytes(StandardCharsets.UTF_8));
			}
			c.setDoOutput(true);
			c.getOutputStream().write(body.toByteArray());
		}
		return c.getInputStream().readAllBytes();
	}
}
