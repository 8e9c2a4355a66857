/*
 * Drives the member's complaint and consultation screens under Robolectric against the test
 * server, then reads the member's complaints or consultations back as JSON to compare with what
 * was shown or typed. Tests move between screens by clicks, by raw touch events and by
 * pause/resume cycles. After a subject is picked on a picker screen, the form is paused and
 * resumed before its subject is read. The swipe and tap helpers build MotionEvents by hand so the
 * list's row gestures and hidden buttons are reached as a finger would.
 */
package cn.prilatec.kuaixiuuser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import cn.prilatec.kuaixiuuser.activity.ComplainActivity;
import cn.prilatec.kuaixiuuser.activity.ComplainTitleActivity;
import cn.prilatec.kuaixiuuser.activity.ComplaintRecordActivity;
import cn.prilatec.kuaixiuuser.activity.ConsultActivity;
import cn.prilatec.kuaixiuuser.activity.ConsultDetailActivity;
import cn.prilatec.kuaixiuuser.activity.ConsultListActivity;
import cn.prilatec.kuaixiuuser.activity.ConsultTypeActivity;
import cn.prilatec.kuaixiuuser.activity.LoginActivity;
import cn.prilatec.kuaixiuuser.activity.MySpaceActivity;
import cn.prilatec.kuaixiuuser.activity.OrderActivity;
import cn.prilatec.kuaixiuuser.ui.fragment.OrderFragmentTwo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.URLEncoder;

/** Complaints about a shop and their records; consultations: ask, read, delete. */
public class ComplainConsultTest extends AppTestBase {

	@Test
	public void complainAboutShopFromInProgressOrder() throws Exception {
		logInNewMember();
		// The shop's "accept" step is what moves the order onto the second tab of the orders
		// screen.
		String order = placeOrder(cookie(), ORDER_FORM + "1", "accept"); // in progress
		OrderActivity orders = launch(OrderActivity.class);
		// btn_1 switches to the in-progress tab; there the first row's btn_cancle_order opens the
		// complaint form for that order.
		click(orders, R.id.btn_1);
		click(row(list(orders, OrderFragmentTwo.class), 0), R.id.btn_cancle_order);
		ActivityController<ComplainActivity> screen = follow(ComplainActivity.class);
		ComplainActivity complain = screen.get();
		// Content is checked before the subject, so after this the content is typed and only the
		// subject is missing.
		refusedWithoutContentOrSubject(complain, R.id.bt_submit, "师傅迟到两个小时", "投诉内容不能为空", "投诉主题不能为空");
		click(complain, R.id.rl_root);
		ComplainTitleActivity titles = opened(ComplainTitleActivity.class);
		// Row 1 of the subject list is shown as "服务态度" and is sent as type 1, as the assertion
		// below the submit shows.
		click(row(titles.findViewById(R.id.list_shop), 1), R.id.ll_second_classifying);
		assertTrue(titles.isFinishing());
		// Without this pause and resume the form is not checked after the picker closes.
		screen.pause().resume();
		assertEquals("服务态度", text(complain, R.id.tv_title));
		click(complain, R.id.bt_submit);
		// Submission answers asynchronously, so the form is only known to be done once it is
		// finishing.
		waitFor(complain::isFinishing);
		assertEquals("投诉已提交", toast());
		JSONArray sent = json("apimember/complain").getJSONArray("data");
		assertEquals(1, sent.length());
		JSONObject complaint = sent.getJSONObject(0);
		// The four fields are joined with "|" so one assertion reports all of them at once.
		assertEquals(order + "|1|1|师傅迟到两个小时", complaint.getString("maintenance_id") + "|" + complaint.getString("store_id") + "|"
				+ complaint.getString("type") + "|" + complaint.getString("description"));
	}

	@Test
	public void complaintRecordsShowNonePanelThenEachComplaint() throws Exception {
		MySpaceActivity my = loggedInMy().get();
		click(my, R.id.menu_tv_history);
		ComplaintRecordActivity records = opened(ComplaintRecordActivity.class);
		// Before any complaint exists, the record screen shows its empty panel and hides the list
		// panel.
		waitFor(() -> records.findViewById(R.id.ll_none).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, records.findViewById(R.id.ll_show).getVisibility());

		// The complaint is filed straight on the server with type 2, which the record row shows as
		// "服务质量".
		member("apimember/complain/action", "maintenance_id=" + placeOrder(cookie(), ORDER_FORM + "1", "accept") + "&store_id=1&type=2&description="
				+ URLEncoder.encode("维修后仍漏水", "UTF-8"));
		JSONObject sent = json("apimember/complain").getJSONArray("data").getJSONObject(0);
		// Only the part of date_added before the first space is expected in the row's time field.
		String date = sent.getString("date_added");
		// Tapping the menu item again starts a new record screen, which loads the list afresh.
		click(my, R.id.menu_tv_history);
		View row = row(opened(ComplaintRecordActivity.class).findViewById(R.id.lv_record), 0);
		assertEquals(S1 + "|待处理|" + date.split(" ")[0] + "|维修后仍漏水|服务质量",
				text(row, R.id.tv_title) + "|" + text(row, R.id.tv_state) + "|" + text(row, R.id.tv_time) + "|"
						+ text(row, R.id.tv_content) + "|" + text(row, R.id.tv_title01));
		// the shop's side handles it
		succeeded(server("apishop/complain/handle/" + sent.getString("id"), null));
		// A third record screen shows the state after the shop's handling.
		click(my, R.id.menu_tv_history);
		assertEquals("已处理", text(row(opened(ComplaintRecordActivity.class).findViewById(R.id.lv_record), 0), R.id.tv_state));
	}

	/** Every offered subject sends its own type and comes back as itself. */
	@Test
	public void everyComplaintSubjectRoundTrips() throws Exception {
		logInNewMember();
		String order = placeOrder(cookie(), ORDER_FORM + "1", "accept"); // in progress
		String[] subjects = { "技术水平", "服务态度", "服务质量", "服务速度" };
		for (int i = 0; i < subjects.length; i++) {
			// The form is started with the extras an order row would pass; order_sn and
			// is_favorite stay fixed in every round.
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), ComplainActivity.class)
					.putExtra("order_id", order).putExtra("shop_id", "1").putExtra("order_sn", "1").putExtra("is_favorite", "0");
			ActivityController<ComplainActivity> screen = Robolectric.buildActivity(ComplainActivity.class, intent).setup();
			click(screen.get(), R.id.rl_root);
			// Row i of the subject list is picked, so each subject is sent once in list order.
			click(row(opened(ComplainTitleActivity.class).findViewById(R.id.list_shop), i), R.id.ll_second_classifying);
			screen.pause().resume();
			type(screen.get(), R.id.et_complaint_content, "投诉" + i);
			click(screen.get(), R.id.bt_submit);
			// Each form must finish before the next round so that every complaint reaches the
			// server.
			waitFor(screen.get()::isFinishing);
		}
		JSONArray sent = json("apimember/complain").getJSONArray("data");
		String types = "";
		// The server lists complaints newest first, so walking backwards restores the order they
		// were sent in.
		for (int i = sent.length() - 1; i >= 0; i--) {
			types += sent.getJSONObject(i).getString("type");
		}
		// Row 0 sends type 4 and rows 1 to 3 send types 1 to 3, which gives "4123" in sending
		// order.
		assertEquals("4123", types);
		ListView list = launch(ComplaintRecordActivity.class).findViewById(R.id.lv_record);
		for (int i = 0; i < subjects.length; i++) {
			// The record list is also newest first, so subject i sits at row length-1-i; for i = 0
			// that is row 3.
			View row = row(list, subjects.length - 1 - i);
			assertEquals("投诉" + i + " " + subjects[i], text(row, R.id.tv_content) + " " + text(row, R.id.tv_title01));
		}
	}

	@Test
	public void consultFromListAppearsOnReturn() throws Exception {
		MySpaceActivity my = loggedInMy().get();
		click(my, R.id.menu_tv_consult);
		ActivityController<ConsultListActivity> listScreen = follow(ConsultListActivity.class);
		ListView list = listScreen.get().findViewById(R.id.list_consult);
		// The list must have its adapter before the resume below can be checked for a new first
		// row.
		waitFor(() -> list.getAdapter() != null);
		click(listScreen.get(), R.id.rl_consult);
		ActivityController<ConsultActivity> screen = follow(ConsultActivity.class);
		ConsultActivity consult = screen.get();
		refusedWithoutContentOrSubject(consult, R.id.btn_suer_commit, "空调清洗要多少钱", "咨询内容不能为空", "咨询主题不能为空");
		click(consult, R.id.rl_next);
		ConsultTypeActivity types = opened(ConsultTypeActivity.class);
		// The fourth subject is shown as "家电价格" and is sent as type "4".
		click(types, R.id.rl_root_04);
		assertTrue(types.isFinishing());
		screen.pause().resume();
		assertEquals("家电价格", text(consult, R.id.tv_title));
		click(consult, R.id.btn_suer_commit);
		waitFor(consult::isFinishing);
		// Resuming the list screen reloads it, and the new consultation arrives at row 0 as
		// awaiting a reply.
		listScreen.pause().resume();
		View row = row(list, 0);
		assertEquals("空调清洗要多少钱 待回复", text(row, R.id.tv_consult_content) + " " + text(row, R.id.tv_consult_status));
		JSONArray sent = json("apimember/consult").getJSONArray("data");
		assertEquals(1, sent.length());
		assertEquals("4", sent.getJSONObject(0).getString("type"));
		// the session ended elsewhere: the next reload empties the list
		member("apimember/logout", null);
		listScreen.pause().resume();
		// With no session, the reload ends with no rows.
		waitFor(() -> list.getCount() == 0);
	}

	@Test
	public void readConsultationWithAndWithoutReply() throws Exception {
		logInNewMember();
		// consult() answers the newest id right after posting, so this id belongs to the first
		// consultation.
		String answered = consult("1", "冰箱不制冷");
		consult("3", "洗衣机能装在阳台吗");
		server("apishop/consult/reply", "id=" + answered + "&reply=" + URLEncoder.encode("多半缺氟，请预约上门", "UTF-8"));
		ListView list = launch(ConsultListActivity.class).findViewById(R.id.list_consult);
		// Newest first: row 1 is the older, answered consultation of type 1.
		tap(list, row(list, 1));
		ConsultDetailActivity detail = opened(ConsultDetailActivity.class);
		// The detail loads asynchronously; the content field is filled only once the answer is in.
		waitFor(() -> text(detail, R.id.et_complaint_content).length() > 0);
		String date = json("apimember/consult/info/" + answered).getJSONObject("data").getString("date_added");
		assertEquals("维修咨询|冰箱不制冷|咨询时间:" + date + "|多半缺氟，请预约上门", text(detail, R.id.tv_title) + "|"
				+ text(detail, R.id.et_complaint_content) + "|" + text(detail, R.id.tv_time) + "|"
				+ text(detail, R.id.et_complaint_replay));
		// The reply panel is shown only because the shop replied.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.rl_replay).getVisibility());

		// Row 0 is the newer consultation of type 3, which has no reply, so its reply panel stays
		// hidden.
		tap(list, row(list, 0));
		ConsultDetailActivity open = opened(ConsultDetailActivity.class);
		waitFor(() -> text(open, R.id.et_complaint_content).length() > 0);
		assertEquals("安装咨询", text(open, R.id.tv_title));
		assertEquals(View.GONE, open.findViewById(R.id.rl_replay).getVisibility());
	}

	@Test
	public void consultDetailLoggedOutAsksToLogIn() {
		launch(ConsultDetailActivity.class, "id", "1");
		waitFor(() -> "请登录".equals(toast()));
		// The login screen is opened with key "1".
		assertEquals("1", opened(LoginActivity.class).getIntent().getStringExtra("key"));
	}

	@Test
	public void deleteConsultationBySwipe() throws Exception {
		logInNewMember();
		// The older consultation is kept; the newer one sits at row 0 and is the one the swipe
		// deletes.
		String kept = consult("2", "空调多久保养一次");
		consult("1", "电视没有声音");
		ListView list = launch(ConsultListActivity.class).findViewById(R.id.list_consult);
		row(list, 1);
		swipeAndDelete(list);
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("空调多久保养一次", text(row(list, 0), R.id.tv_consult_content));
		JSONArray left = json("apimember/consult").getJSONArray("data");
		// The kept id and the number left are joined so one assertion checks both.
		assertEquals(kept + " 1", left.getJSONObject(0).getString("id") + " " + left.length());

		// Deleted elsewhere meanwhile: the server's refusal is shown and the row stays.
		member("apimember/consult/delete", "id=" + kept);
		swipeAndDelete(list);
		waitFor(() -> "咨询不存在".equals(toast()));
		assertEquals(1, list.getAdapter().getCount());
	}

	/** A consultation asked with the member's session; answers its id. */
	private static String consult(String type, String content) throws Exception {
		// Taking the first entry of the list as the new one relies on the server listing newest
		// first.
		member("apimember/consult/action", "type=" + type + "&content=" + URLEncoder.encode(content, "UTF-8"));
		return json("apimember/consult").getJSONArray("data").getJSONObject(0).getString("id");
	}

	/** Sending is refused without content, then, the content typed, without a subject. */
	private static void refusedWithoutContentOrSubject(Activity form, int send, String content, String noContent, String noSubject) {
		// The first send has neither content nor subject, so the empty-content message is
		// expected.
		click(form, send);
		assertEquals(noContent, toast());
		type(form, R.id.et_complaint_content, content);
		click(form, send);
		assertEquals(noSubject, toast());
	}

	/** Swipes the first row to the left, then taps where its revealed delete button is. */
	private static void swipeAndDelete(ListView list) {
		View row = row(list, 0);
		// y is the row's vertical middle in list coordinates, so each event below lands on that
		// row.
		float w = list.getWidth(), y = row.getTop() + row.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		// The finger goes down at 90% of the width and moves left in five steps of 15%: 75%, 60%,
		// 45%, 30%, then 15%.
		touch(list, down, MotionEvent.ACTION_DOWN, w * 0.9f, y);
		for (int i = 1; i <= 5; i++) {
			touch(list, down, MotionEvent.ACTION_MOVE, w * (0.9f - 0.15f * i), y);
		}
		touch(list, down, MotionEvent.ACTION_UP, w * 0.15f, y);
		// Lets the row's slide finish before its offset is read.
		settle();
		// A negative offset of the front view means the row has slid left and what lies behind it
		// is revealed.
		assertTrue(row.findViewById(R.id.swipelist_frontview).getTranslationX() < 0);
		// The tap lands 10 pixels inside the right edge, at the row's middle height.
		tap(list, w - 10, y);
	}

	private static void tap(ListView list, View row) {
		// The tap goes to the row's centre, given in list coordinates.
		tap(list, list.getWidth() / 2f, row.getTop() + row.getHeight() / 2f);
	}

	private static void tap(View view, float x, float y) {
		// Both events share one down time, so the list sees them as one gesture.
		long down = SystemClock.uptimeMillis();
		touch(view, down, MotionEvent.ACTION_DOWN, x, y);
		touch(view, down, MotionEvent.ACTION_UP, x, y);
		// Runs what the click posted to the main looper, such as starting the detail screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void touch(View view, long down, int action, float x, float y) {
		// Meta state 0: no modifier keys are held.
		MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
		view.dispatchTouchEvent(event);
		// The event is returned to the pool once the view has handled it.
		event.recycle();
	}
}
