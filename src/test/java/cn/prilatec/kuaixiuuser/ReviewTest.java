/*
 * Drives the review flow end to end through the app's screens, then reads the server's JSON and
 * uploaded files back to check what was stored. Most tests first create a member and an order or
 * show post of their own through the base helpers, then act on the screens and compare what is
 * displayed with the server's record. Any row or text that loads asynchronously is read only after
 * waitFor has seen it arrive.
 */
package cn.prilatec.kuaixiuuser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.prilatec.kuaixiuuser.activity.AddPictureTanActivity;
import cn.prilatec.kuaixiuuser.activity.AllUserTanActivity;
import cn.prilatec.kuaixiuuser.activity.CommentActivity;
import cn.prilatec.kuaixiuuser.activity.MainActivity;
import cn.prilatec.kuaixiuuser.activity.OrderActivity;
import cn.prilatec.kuaixiuuser.activity.OrderDetailActivity;
import cn.prilatec.kuaixiuuser.activity.ShareActivity;
import cn.prilatec.kuaixiuuser.activity.ShopDetailsActivity;
import cn.prilatec.kuaixiuuser.activity.TanDetailActivity;
import cn.prilatec.kuaixiuuser.activity.TanSuccessActivity;
import cn.prilatec.kuaixiuuser.ui.fragment.OrderFragmentThree;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Reviews of finished orders, show posts, browsing them and upvotes, sharing, and the shop's review list. */
public class ReviewTest extends AppTestBase {
	/**
	 * Full path from a finished order: an empty submit is refused, then four ratings, text and
	 * photos go up, and the review appears under the shop with its average and both photo files.
	 * Sharing then publishes it to the show list.
	 */
	@Test
	public void reviewFinishedOrderWithPhotosAndShowIt() throws Exception {
		logInNewMember();
		String order = placeOrder(cookie(), ORDER_FORM + "1", "accept", "finish");
		ListView list = finishedTab();
		click(row(list, 0), R.id.btn_cancle_order);
		ActivityController<CommentActivity> form = follow(CommentActivity.class);
		CommentActivity comment = form.get();
		waitFor(() -> text(comment, R.id.tv_shop_name).equals(S1));
		assertEquals("上门维修", text(comment, R.id.tv_service));

		click(comment, R.id.btn_sure_assess);
		assertEquals("请输入评价内容", toast());
		// getNextStartedActivity returning null proves that the refused submit opened no screen.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		int[] stars = { R.id.ratingbar_assess_speed, R.id.ratingbar_assess_quality, R.id.ratingbar_assess_attitude,
				R.id.ratingbar_assess_price };
		// The ratings alternate 5, 4, 5, 4 because i % 2 is 0 or 1, so the stored average checked
		// later is (5+4+5+4)/4 = 4.50.
		for (int i = 0; i < 4; i++) {
			((RatingBar) comment.findViewById(stars[i])).setRating(5 - i % 2);
		}
		type(comment, R.id.edit_content, "修得很快，师傅很专业");
		// eight photos take the add button away; removing them gives it back
		GridView grid = comment.findViewById(R.id.grid_shop);
		for (int i = 0; i < 8; i++) {
			addPhoto(comment, R.id.image_phone_pic, false);
		}
		// The add button is checked only after a pause and resume cycle of the form, not straight
		// after the eighth add.
		form.pause().resume();
		assertFalse(comment.findViewById(R.id.image_phone_pic).isClickable());
		// Each click on item 0 removes one photo, so the loop ends when the grid is empty,
		// whatever its count was.
		while (grid.getAdapter().getCount() > 0) {
			grid.performItemClick(null, 0, 0);
		}
		assertTrue(comment.findViewById(R.id.image_phone_pic).isClickable());
		// A cancelled camera pick must add nothing. Gallery, camera, gallery then give three
		// items, and removing item 0 leaves camera then gallery, the order in which the two server
		// files are checked.
		cancelPhoto(comment, R.id.image_phone_pic, true);
		addPhoto(comment, R.id.image_phone_pic, false);
		byte[] camera = addPhoto(comment, R.id.image_phone_pic, true), gallery = addPhoto(comment, R.id.image_phone_pic, false);
		grid.performItemClick(null, 0, 0);
		assertEquals(2, grid.getAdapter().getCount());
		click(comment, R.id.btn_sure_assess);
		ShareActivity share = next(ShareActivity.class);
		// The form must finish itself once the share screen has been started.
		assertTrue(comment.isFinishing());

		JSONObject review = json("apimember/shop/review/1").getJSONArray("review").getJSONObject(0);
		assertEquals("修得很快，师傅很专业", review.getString("content"));
		assertEquals("4.50", review.getString("evaluation"));
		String[] images = review.getString("image").split(",");
		assertEquals(2, images.length);
		// The server returns the stored names comma-joined in upload order, and each file's bytes
		// must equal the photo that was sent.
		assertArrayEquals(camera, serverFile("upload/order/" + images[0]));
		assertArrayEquals(gallery, serverFile("upload/order/" + images[1]));
		// Reviewing moves the order from the list whose path ends in 0 to the one ending in 1.
		assertEquals(order, json("apimember/maintenance/2/1").getJSONArray("data").getJSONObject(0).getString("id"));
		assertEquals(0, json("apimember/maintenance/2/0").getJSONArray("data").length());

		click(share, R.id.btn_user_tan);
		TanSuccessActivity success = next(TanSuccessActivity.class);
		// A review that already has photos is published straight away: its id heads the show list.
		assertEquals(review.getString("id"), json("apimember/frontend/show/list").getJSONArray("show")
				.getJSONObject(0).getString("id"));
		click(success, R.id.bt_go_shar_list);
		opened(AllUserTanActivity.class);
	}

	/**
	 * A review sent without photos can't be shown directly. Sharing opens a picture screen that
	 * carries the text and rating over read-only, and it refuses to publish until a photo is
	 * added.
	 */
	@Test
	public void reviewWithoutPhotosGetsPhotosBeforeItIsShown() throws Exception {
		logInNewMember();
		placeOrder(cookie(), ORDER_FORM + "1", "accept", "finish");
		click(row(finishedTab(), 0), R.id.ll_root);
		OrderDetailActivity detail = opened(OrderDetailActivity.class);
		click(detail, R.id.btn_order_assess);
		CommentActivity comment = opened(CommentActivity.class);
		((RatingBar) comment.findViewById(R.id.ratingbar_assess_speed)).setRating(3);
		type(comment, R.id.edit_content, "没有照片的评价");
		click(comment, R.id.btn_sure_assess);
		ShareActivity share = next(ShareActivity.class);

		click(share, R.id.btn_user_tan);
		AddPictureTanActivity add = opened(AddPictureTanActivity.class);
		waitFor(() -> text(add, R.id.tv_shop_name).equals(S1));
		assertEquals("没有照片的评价", text(add, R.id.edit_content));
		assertFalse(add.findViewById(R.id.edit_content).isFocusable());
		// Only the speed bar was set (to 3) on the review form, and the picture screen shows the
		// same value.
		assertEquals(3, ((RatingBar) add.findViewById(R.id.ratingbar_assess_speed)).getProgress());
		click(add, R.id.btn_sure_assess);
		assertEquals("您还没上传图片！", toast());
		JSONArray shows = json("apimember/frontend/show/list").getJSONArray("show");
		// The refused submit must not publish anything: the list is either empty or headed by some
		// other post.
		assertTrue(shows.length() == 0 || !shows.getJSONObject(0).getString("content").equals("没有照片的评价"));

		// backing out of the gallery or the camera adds nothing
		cancelPhoto(add, R.id.image_phone_pic, false);
		cancelPhoto(add, R.id.image_phone_pic, true);
		byte[] photo = addPhoto(add, R.id.image_phone_pic, false);
		click(add, R.id.btn_sure_assess);
		next(TanSuccessActivity.class);
		JSONObject shown = json("apimember/frontend/show/list").getJSONArray("show").getJSONObject(0);
		assertEquals("没有照片的评价", shown.getString("content"));
		// With a single photo, the image field holds one file name and no comma.
		assertArrayEquals(photo, serverFile("upload/order/" + shown.getString("image")));
	}

	/** The title bar has a 分享 action, and it opens the share dialog. */
	@Test
	public void shareActionOpensShareDialog() {
		TanSuccessActivity success = launch(TanSuccessActivity.class);
		clickText(success, "分享");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The label must be found inside the dialog's own view tree, not only in the title bar
		// that opened it.
		assertTrue(withText(dialog.getWindow().getDecorView(), "分享") instanceof TextView);
	}

	/**
	 * One member makes two posts, the two-photo one first. The list shows the newer post at row 0,
	 * and each post's upvote count is read from the server to prove that a repeated tap adds
	 * nothing.
	 */
	@Test
	public void browsePostsAndUpvoteOnce() throws Exception {
		setPosition(22.54, 113.93, "广东省", "深圳市", "南山区");
		logInNewMember();
		String older = showPost(cookie(), "两张照片", png(), png()), newer = showPost(cookie(), "一张照片", png());
		MainActivity main = launch(MainActivity.class);
		click(main, R.id.rl_more_user);
		ListView list = opened(AllUserTanActivity.class).findViewById(R.id.list_shop);
		waitFor(() -> list.getAdapter().getCount() >= 2);
		View first = row(list, 0);
		JSONObject info = json("apimember/frontend/show/info/" + newer);
		assertEquals("一张照片", text(first, R.id.tv_assess_content));
		assertEquals(S1, text(first, R.id.tv_shop_name));
		assertEquals(info.getString("date_added"), text(first, R.id.tv_time));
		ImageView photo = first.findViewById(R.id.image_shop_logo);
		// The row starts out with the pic_show placeholder, so any other drawable means the post's
		// photo has loaded.
		waitFor(() -> shadowOf(photo.getDrawable()).getCreatedFromResId() != R.drawable.pic_show);

		ImageView thumb = first.findViewById(R.id.checkbox_good);
		thumb.performClick();
		waitFor(() -> "点赞成功".equals(toast()));
		assertEquals(R.drawable.button_goodred, shadowOf(thumb.getDrawable()).getCreatedFromResId());
		thumb.performClick();
		// The second tap must be refused, and the server count stays at 1.
		waitFor(() -> "不能重复点赞".equals(toast()));
		assertEquals("1", count(newer));

		click(row(list, 1), R.id.ll_root);
		TanDetailActivity detail = opened(TanDetailActivity.class);
		// The detail has loaded once it shows the count of two photos. The pager index reads 1 on
		// the first photo and 2 after moving to the second.
		waitFor(() -> text(detail, R.id.tv_all_image_count).equals("2"));
		info = json("apimember/frontend/show/info/" + older);
		assertEquals(info.getString("order_sn"), text(detail, R.id.tv_order_number));
		assertEquals(S1, text(detail, R.id.tv_shop_name));
		assertEquals("空调", text(detail, R.id.tv_classes));
		assertEquals("格力", text(detail, R.id.tv_brand));
		assertEquals("两张照片", text(detail, R.id.tv_content));
		assertEquals("1", text(detail, R.id.tv_current_image_item));
		((ViewPager) detail.findViewById(R.id.mJazzyViewPager)).setCurrentItem(1);
		assertEquals("2", text(detail, R.id.tv_current_image_item));
		assertEquals("点赞", text(detail, R.id.btn_good));
		click(detail, R.id.btn_good);
		waitFor(() -> text(detail, R.id.btn_good).equals("点赞 1 次"));
		assertEquals("1", count(older));

		// The list reloaded knows the upvote: the detail refuses at once, without asking the server.
		click(main, R.id.rl_more_user);
		ListView again = opened(AllUserTanActivity.class).findViewById(R.id.list_shop);
		waitFor(() -> again.getAdapter().getCount() >= 2);
		click(row(again, 1), R.id.ll_root);
		TanDetailActivity known = opened(TanDetailActivity.class);
		click(known, R.id.btn_good);
		assertEquals("不能重复点赞", toast());
		// The count is still 1 after settle(), so the immediate refusal sent no upvote.
		settle();
		assertEquals("1", count(older));
	}

	/** As the shop's review list scrolls, a graded review must not take an ungraded one's row without its stars. */
	@Test
	public void shopReviewRowsKeepTheirStarsAsTheListScrolls() throws Exception {
		// Eight reviews of shop 6: seven carry a price grade and the eighth has content only.
		// Listed newest first, the ungraded review is row 0.
		String session = newMemberSession();
		for (int i = 0; i < 8; i++) {
			reviewOrder(session, placeOrder(session, ORDER_FORM + "6", "accept", "finish"), i < 7 ? "content=好&evaluation_price=4" : "content=无星");
		}
		ListView list = launch(ShopDetailsActivity.class, "shop_id", "6").findViewById(R.id.list_review);
		assertEquals("无星", text(row(list, 0), R.id.tv_title));
		// Scrolling one pixel past the first row's height moves that row off screen, so the
		// ListView can reuse its view for a graded row. Every row still shown must hide its stars
		// only when it is the ungraded review.
		list.scrollListBy(list.getChildAt(0).getHeight() + 1);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			assertEquals(text(row, R.id.tv_title).equals("无星") ? View.GONE : View.VISIBLE,
					row.findViewById(R.id.ratingbar_assess).getVisibility());
		}
	}

	/**
	 * The upvote count the server holds for a post, as text.
	 */
	private static String count(String post) throws Exception {
		return json("apimember/frontend/show/info/" + post).getString("count");
	}

	/** The Order tab's finished list (third button), loaded. */
	private static ListView finishedTab() {
		// Waits for exactly one row, because each caller has placed a single finished order.
		OrderActivity orders = launch(OrderActivity.class);
		click(orders, R.id.btn_2);
		ListView list = list(orders, OrderFragmentThree.class);
		waitFor(() -> list.getAdapter().getCount() == 1);
		return list;
	}

	/** Waits for the app to start a screen, then starts it. */
	private static <T extends Activity> T next(Class<T> screen) {
		// peekNextStartedActivity only looks, leaving the started intent queued for opened() to
		// take.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return opened(screen);
	}
}
