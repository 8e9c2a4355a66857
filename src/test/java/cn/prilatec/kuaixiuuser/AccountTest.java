/*
 * Drives the account screens end to end under Robolectric against the server that AppTestBase
 * starts. Each test taps views, types into fields and then reads the latest toast, the stored
 * preferences and the CookieManager cookie to see what the app did. Members come either from the
 * app's own register screens or from newMember(), which registers straight on the server with
 * PASSWORD. Screens the app starts are taken up with opened(). Replies arrive on worker threads,
 * so every check that needs the server follows waitFor(), while local field checks read the toast
 * at once.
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
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import cn.prilatec.kuaixiuuser.activity.AgreementActivity;
import cn.prilatec.kuaixiuuser.activity.ComplaintRecordActivity;
import cn.prilatec.kuaixiuuser.activity.ConsultListActivity;
import cn.prilatec.kuaixiuuser.activity.ForgetPasswordActivity;
import cn.prilatec.kuaixiuuser.activity.GetDynamicActivity;
import cn.prilatec.kuaixiuuser.activity.HomeActivity;
import cn.prilatec.kuaixiuuser.activity.IntegralActivity;
import cn.prilatec.kuaixiuuser.activity.LoginActivity;
import cn.prilatec.kuaixiuuser.activity.MainActivity;
import cn.prilatec.kuaixiuuser.activity.MySpaceActivity;
import cn.prilatec.kuaixiuuser.activity.RecordActivity;
import cn.prilatec.kuaixiuuser.activity.SettingPasswordActivity;
import cn.prilatec.kuaixiuuser.activity.UpdatePasswordActivity;
import cn.prilatec.kuaixiuuser.activity.UserInfoActivity;
import cn.prilatec.kuaixiuuser.contants.Constants;
import cn.prilatec.kuaixiuuser.contants.SPConstants;
import cn.prilatec.kuaixiuuser.request.CookieManager;
import cn.prilatec.kuaixiuuser.widget.wheelview.WheelView;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.veldedor.common.utils.PreferenceHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Account jobs: register, log in and out, the My page's login gate, reset and change the password, the profile. */
public class AccountTest extends AppTestBase {

	@Test
	public void register() {
		// The controller is kept so that the My tab can later be paused and resumed, which makes
		// it read the login state again.
		ActivityController<MySpaceActivity> my = my();
		click(my.get(), R.id.tv_login);
		LoginActivity login = opened(LoginActivity.class);
		click(login, R.id.tv_register);
		GetDynamicActivity dynamic = opened(GetDynamicActivity.class);
		String phone = newPhone();
		type(dynamic, R.id.edit_register_phone, phone);
		// code() taps the send button and parses the six-digit code out of the toast, so the real
		// code is typed.
		type(dynamic, R.id.edit_register_code, code(dynamic));
		click(dynamic, R.id.btn_register_next);
		SettingPasswordActivity setting = opened(SettingPasswordActivity.class);
		type(setting, R.id.edit_register_password, "abc123");
		type(setting, R.id.edit_register_password_again, "abc123");
		click(setting, R.id.tv_agreement);
		opened(AgreementActivity.class);
		// The agreement screen was only opened; the checkbox on the password screen must still be
		// ticked, or the commit is refused locally.
		click(setting, R.id.ch_register_agreement);
		click(setting, R.id.btn_register_commit);
		// The register reply lands on a worker thread, so the logged-in flag is polled before any
		// check.
		waitFor(AppTestBase::loggedIn);
		assertEquals("注册成功", toast());
		assertTrue(setting.isFinishing());
		opened(HomeActivity.class);
		assertEquals(phone, pref(SPConstants.USERNAME));
		// A fresh registration stores the points as "0", while the My page's own points request
		// later stores "0.00" (see myPage).
		assertEquals("0", pref(SPConstants.USERPOINTS));
		assertTrue(cookie().startsWith("sid="));
		// the kept cookie is the session: My unlocks on its next visit, and the new password logs in
		my.pause().resume();
		// Resuming re-runs the My tab's login check; the logout row shows only once the server's
		// answer arrives.
		waitFor(() -> exitShown(my.get()));
		assertEquals(phone, text(my.get(), R.id.tv_user));
		logIn(phone, "abc123");
	}

	@Test
	public void registerChecks() {
		// Launched directly with flag=register, so the local checks run without the My and login
		// screens.
		GetDynamicActivity dynamic = launch(GetDynamicActivity.class, "flag", "register");
		click(dynamic, R.id.btn_take_code);
		assertEquals("手机号不能为空", toast());
		// Ten digits, one short of a mobile number, so the format check refuses it before any
		// request.
		type(dynamic, R.id.edit_register_phone, "1380013800");
		click(dynamic, R.id.btn_take_code);
		assertEquals("请输入合法的手机号", toast());
		click(dynamic, R.id.btn_register_next);
		assertEquals("动态码不能为空", toast());
		// None of the refused taps started a screen.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		String phone = newPhone();
		type(dynamic, R.id.edit_register_phone, phone);
		// Appending "0" makes the code seven digits, which the server refuses, but only once all
		// local checks pass.
		SettingPasswordActivity setting = launch(SettingPasswordActivity.class, "phone", phone, "dynamic_code", code(dynamic) + "0");
		assertEquals("密码不能为空", commit(setting, "", ""));
		// "abc12" has 5 characters and the next password has 21, both just outside the 6 to 20
		// range.
		assertEquals("密码长度为6-20个字符", commit(setting, "abc12", "abc12"));
		assertEquals("密码长度为6-20个字符", commit(setting, "abcdefghij12345678901", "abcdefghij12345678901"));
		assertEquals("两次输入密码不一致", commit(setting, "abc123", "abc124"));
		// Every field is valid here; only the unticked agreement stops the commit.
		assertEquals("您还未同意快修使用协议", commit(setting, "abc123", "abc123"));
		// ticked, but a wrong code: the server refuses and nothing is logged in
		click(setting, R.id.ch_register_agreement);
		commit(setting, "abc123", "abc123");
		// The wrong code is refused by the server, so its toast must be waited for.
		waitFor(() -> "验证码错误".equals(toast()));
		assertFalse(loggedIn());
		assertFalse(setting.isFinishing());
	}

	@Test
	public void login() throws Exception {
		// Registered on the server, not through the app, so the login screen starts with no phone
		// filled in.
		String phone = newMember();
		ActivityController<MySpaceActivity> my = my();
		click(my.get(), R.id.tv_login);
		LoginActivity login = opened(LoginActivity.class);
		assertEquals("", text(login, R.id.edit_login_phone));
		EditText password = login.findViewById(R.id.edit_login_password);
		// Each tap toggles the password between visible and hidden input types, checked after the
		// first and second tap.
		click(login, R.id.isShowPassword);
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());
		click(login, R.id.isShowPassword);
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());
		InputMethodManager keyboard = login.getSystemService(InputMethodManager.class);
		// The shadow needs a focused view for the keyboard to be shown and later hidden by a tap
		// on the root layout.
		shadowOf(login).setCurrentFocus(password);
		keyboard.showSoftInput(password, 0);
		assertTrue(shadowOf(keyboard).isSoftInputVisible());
		click(login, R.id.rlroot);
		assertFalse(shadowOf(keyboard).isSoftInputVisible());

		logIn(login, phone, PASSWORD);
		assertEquals("登录成功", toast());
		assertTrue(login.isFinishing());
		// Opened from the My tab, the login screen just finishes; it starts no further screen.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertTrue(cookie().startsWith("sid="));
		my.pause().resume();
		waitFor(() -> exitShown(my.get()));
		// the next login screen offers the phone of this login
		assertEquals(phone, text(launch(LoginActivity.class), R.id.edit_login_phone));
	}

	@Test
	public void loginRefusals() throws Exception {
		String phone = newMember();
		// key=1 makes the screen close after login instead of opening another one.
		LoginActivity login = launch(LoginActivity.class, "key", "1");
		click(login, R.id.btn_login);
		assertEquals("手机号不能为空", toast());
		// Eleven digits, but a leading 2 is not a valid mobile prefix, so the format check still
		// refuses it.
		type(login, R.id.edit_login_phone, "23800138000");
		click(login, R.id.btn_login);
		assertEquals("请输入合法的手机号", toast());
		type(login, R.id.edit_login_phone, phone);
		click(login, R.id.btn_login);
		assertEquals("密码不能为空", toast());
		// A password of spaces counts as empty.
		type(login, R.id.edit_login_password, "   ");
		click(login, R.id.btn_login);
		assertEquals("密码不能为空", toast());
		type(login, R.id.edit_login_password, PASSWORD + "7");
		click(login, R.id.btn_login);
		waitFor(() -> "手机号或密码错误".equals(toast()));
		assertFalse(loggedIn());
		assertFalse(login.isFinishing());
		// The cookie the app holds after the refused login is not a logged-in session on the
		// server.
		assertFalse(session(cookie()));
	}

	@Test
	public void myPage() throws Exception {
		// The ids and the screens below are paired by index: each locked entry opens the screen at
		// the same position once logged in.
		int[] locked = { R.id.menu_my, R.id.menu_tv_integral, R.id.menu_tv_record, R.id.menu_tv_password,
				R.id.menu_tv_history, R.id.menu_tv_consult };
		Class<?>[] screens = { UserInfoActivity.class, IntegralActivity.class, RecordActivity.class,
				UpdatePasswordActivity.class, ComplaintRecordActivity.class, ConsultListActivity.class };
		ActivityController<MySpaceActivity> my = my();
		// Before login every locked entry shows the login toast and starts nothing.
		for (int id : locked) {
			click(my.get(), id);
			assertEquals("请登录!", toast());
			assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		}
		assertFalse(exitShown(my.get()));
		assertEquals(View.GONE, my.get().findViewById(R.id.ll_islogin_true).getVisibility());

		logIn(newMember(), PASSWORD);
		my.pause().resume();
		// Both the logout row and the points text are awaited, since they come from separate
		// replies.
		waitFor(() -> exitShown(my.get()) && text(my.get(), R.id.tv_integral).length() > 0);
		// The points come back formatted with two decimals, unlike the "0" stored at registration.
		assertEquals("积分：0.00", text(my.get(), R.id.tv_integral));
		assertEquals(View.GONE, my.get().findViewById(R.id.tv_login).getVisibility());
		assertEquals("0.00", pref(SPConstants.USERPOINTS));
		waitFor(() -> avatarShown(my.get(), R.id.menu_image_photo));
		// getNextStartedActivity takes the intent off the queue, so each loop pass sees only the
		// screen its click started.
		for (int i = 0; i < locked.length; i++) {
			click(my.get(), locked[i]);
			assertEquals(screens[i].getName(),
					shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void logout() throws Exception {
		// loggedInMy waits until the points have arrived too, so no late reply changes the page
		// during the logout.
		ActivityController<MySpaceActivity> my = loggedInMy();
		String cookie = cookie();
		assertTrue(session(cookie));
		click(my.get(), R.id.rl_exit);
		waitFor(() -> !loggedIn());
		assertEquals("退出登录成功", toast());
		assertFalse(exitShown(my.get()));
		click(my.get(), R.id.menu_my);
		assertEquals("请登录!", toast());
		// Logout drops the cookie entirely and blanks the stored name and photo rather than
		// removing them.
		assertNull(CookieManager.getInstance().getCookies(my.get()));
		assertEquals("", pref(SPConstants.USERNAME));
		assertEquals("", pref(SPConstants.USERPHOTO));
		assertEquals(View.VISIBLE, my.get().findViewById(R.id.tv_login).getVisibility());
		// The old cookie is checked on the server directly: its session has ended, not just been
		// forgotten by the app.
		assertFalse(session(cookie));
		// A second tap on the exit row, now logged out, gives the not-logged-in toast.
		click(my.get(), R.id.rl_exit);
		assertEquals("您还未登录!", toast());
		// A resume does not bring the logout row back.
		my.pause().resume();
		waitFor(() -> !exitShown(my.get()));
		click(my.get(), R.id.menu_my);
		assertEquals("请登录!", toast());
	}

	@Test
	public void resetForgottenPassword() throws Exception {
		String phone = newMember();
		click(launch(LoginActivity.class), R.id.tv_forget_password);
		GetDynamicActivity dynamic = opened(GetDynamicActivity.class);
		type(dynamic, R.id.edit_register_phone, phone);
		type(dynamic, R.id.edit_register_code, code(dynamic));
		click(dynamic, R.id.btn_register_next);
		ForgetPasswordActivity forget = opened(ForgetPasswordActivity.class);
		// The phone typed on the code screen is carried over to the reset screen.
		assertEquals(phone, text(forget, R.id.tv_phone));
		assertEquals("密码不能为空", commit(forget, "", "x"));
		// "ab12" has 4 characters, below the minimum of 6.
		assertEquals("密码长度为6-20个字符", commit(forget, "ab12", "ab12"));
		assertEquals("两次输入密码不一致", commit(forget, "654321", "654320"));
		commit(forget, "654321", "654321");
		waitFor(forget::isFinishing);
		assertEquals("密码已重置，请登录", toast());
		LoginActivity login = opened(LoginActivity.class);
		type(login, R.id.edit_login_phone, phone);
		type(login, R.id.edit_login_password, PASSWORD);
		click(login, R.id.btn_login);
		// After the reset the old PASSWORD is refused by the server.
		waitFor(() -> "手机号或密码错误".equals(toast()));
		logIn(login, phone, "654321");
	}

	@Test
	public void changePassword() throws Exception {
		ActivityController<MySpaceActivity> my = loggedInMy();
		String phone = pref(SPConstants.USERNAME);
		click(my.get(), R.id.menu_tv_password);
		UpdatePasswordActivity update = opened(UpdatePasswordActivity.class);
		// The checks fail locally in this order: old, new, confirmation, then mismatch; each call
		// fills one more field.
		assertEquals("旧密码不能为空", change(update, "", "", ""));
		assertEquals("新密码不能为空", change(update, PASSWORD, "", ""));
		assertEquals("确定密码不能为空", change(update, PASSWORD, "abcdef", ""));
		assertEquals("两次密码不一致", change(update, PASSWORD, "abcdef", "abcdeg"));
		// All fields pass locally; only the server knows the old password is wrong.
		change(update, "654321", "abcdef", "abcdef");
		waitFor(() -> "原密码错误".equals(toast()));
		change(update, PASSWORD, "abcdef", "abcdef");
		waitFor(() -> "密码修改成功".equals(toast()));
		// The change screen stays open after a successful change.
		assertFalse(update.isFinishing());
		LoginActivity login = launch(LoginActivity.class, "key", "1");
		// Only the password is typed: the login screen offers the phone of the last login.
		type(login, R.id.edit_login_password, PASSWORD);
		click(login, R.id.btn_login);
		waitFor(() -> "手机号或密码错误".equals(toast()));
		logIn(phone, "abcdef");
	}

	@Test
	public void editProfile() throws Exception {
		ActivityController<MySpaceActivity> my = loggedInMy();
		String phone = pref(SPConstants.USERNAME);
		// The area picker reads the downloaded regions, so they must be in before it is opened.
		waitFor(() -> Constants.districtlist.size() > 0);
		click(my.get(), R.id.menu_my);
		UserInfoActivity info = opened(UserInfoActivity.class);
		waitFor(() -> text(info, R.id.tv_user_phone).equals(phone));
		assertEquals("未知", text(info, R.id.tv_user_sex));
		type(info, R.id.tv_user_name, "张三");
		click(info, R.id.rl_sex_go);
		Dialog sex = ShadowDialog.getLatestDialog();
		((WheelView) sex.findViewById(R.id.id_sex)).setCurrentItem(1);
		sex.findViewById(R.id.tv_done_sex).performClick();
		// The second wheel item on the sex wheel is written into the field when done is tapped.
		assertEquals("女", text(info, R.id.tv_user_sex));
		String contact = newPhone();
		type(info, R.id.tv_user_phone, contact);
		click(info, R.id.rl_area_go);
		Dialog area = ShadowDialog.getLatestDialog();
		((WheelView) area.findViewById(R.id.id_province)).setCurrentItem(1);
		((WheelView) area.findViewById(R.id.id_district)).setCurrentItem(1);
		area.findViewById(R.id.tv_done).performClick();
		// The area text joins province, city and district names with no separator.
		assertEquals("北京市北京市海淀区", text(info, R.id.tv_user_area));
		type(info, R.id.tv_user_address, "中关村大街1号");

		byte[] photo = addPhoto(info, R.id.image_user_photo, false);
		clickText(info, "完成");
		waitFor(() -> "保存成功".equals(toast()));
		String avatar = pref(SPConstants.USERPHOTO);
		// The saved avatar is a new file under upload/avatar, not the default picture.
		assertTrue(avatar, avatar.startsWith("upload/avatar/") && !avatar.endsWith("default.png"));
		// The bytes the server holds equal the PNG the gallery handed back.
		assertArrayEquals(photo, serverFile(avatar));

		// The screen is reopened from the My tab so that every field is loaded from the server
		// again.
		info.finish();
		click(my.get(), R.id.menu_my);
		UserInfoActivity again = opened(UserInfoActivity.class);
		waitFor(() -> text(again, R.id.tv_user_name).equals("张三"));
		assertEquals("女", text(again, R.id.tv_user_sex));
		assertEquals(contact, text(again, R.id.tv_user_phone));
		assertEquals("北京市北京市海淀区", text(again, R.id.tv_user_area));
		assertEquals("中关村大街1号", text(again, R.id.tv_user_address));
		waitFor(() -> avatarShown(again, R.id.image_user_photo));
		// the area picker closed without done and a cancelled camera shot leave the saved area and photo
		click(again, R.id.rl_area_go);
		// Backing out of the picker leaves the area as loaded; done is never tapped.
		ShadowDialog.getLatestDialog().onBackPressed();
		cancelPhoto(again, R.id.image_user_photo, true);
		// The earlier save toast has the same text, so the toast is cleared for the wait below to
		// see only the new one.
		ShadowToast.reset();
		clickText(again, "完成");
		waitFor(() -> "保存成功".equals(toast()));
		// The district of the first save is still the one stored on the server.
		assertTrue(member("apimember/member", null).contains("\"res_district_id\":\"110108\""));
		MySpaceActivity tab = my().get();
		waitFor(() -> avatarShown(tab, R.id.menu_image_photo));
		assertEquals(avatar, pref(SPConstants.USERPHOTO));
		// A position is set so that the main screen has a place to show; its menu image must show
		// the avatar too.
		setPosition(22.54, 113.93, "广东省", "深圳市", "南山区");
		MainActivity home = launch(MainActivity.class);
		waitFor(() -> avatarShown(home, R.id.img_menu));
	}

	@Test
	public void profileChecks() throws Exception {
		logInNewMember();
		UserInfoActivity info = launch(UserInfoActivity.class);
		waitFor(() -> text(info, R.id.tv_user_sex).length() > 0);
		// Each call leaves one field empty or wrong; the toasts show the order of the local
		// checks: name, phone, phone format, sex, address.
		assertEquals("姓名不能为空", save(info, "", "13800138000", "男", "某路1号"));
		assertEquals("手机号码不能为空", save(info, "李四", "", "男", "某路1号"));
		assertEquals("请输入合法的手机号", save(info, "李四", "1380013800", "男", "某路1号"));
		assertEquals("性别不能为空", save(info, "李四", "13800138000", "", "某路1号"));
		// An address of a single space counts as empty.
		assertEquals("地址不能为空", save(info, "李四", "13800138000", "男", " "));
		// a region list may hold a city without districts and a province without cities: each can be picked
		waitFor(() -> Constants.districtlist.size() > 0);
		// Picking a city with no districts and a province with no cities each fills the area with
		// the names there are.
		assertArrayEquals(new String[] { "广东省东莞市", "香港特别行政区" }, pickPlaceholderRegions(info, R.id.rl_area_go, R.id.tv_user_area));
	}

	private static String pref(String key) {
		// Null when the key was never written; logout writes empty strings instead.
		return PreferenceHelper.readString(RuntimeEnvironment.getApplication(), SPConstants.SHARED_PREFERENCE_NAME, key, null);
	}

	/** Asks for the SMS code and answers the one the toast carries. */
	private static String code(GetDynamicActivity screen) {
		// The toast carries the code; the wait is needed because the send request answers on a
		// worker thread.
		click(screen, R.id.btn_take_code);
		waitFor(() -> toast() != null && toast().startsWith("验证码已发送"));
		return smsCode(toast());
	}

	/** Password twice and commit on a register or reset screen; answers the latest toast. */
	private static String commit(Activity screen, String password, String again) {
		type(screen, R.id.edit_register_password, password);
		type(screen, R.id.edit_register_password_again, again);
		click(screen, R.id.btn_register_commit);
		return toast();
	}

	/**
	 * Fills the old, new and confirm fields in that order and answers the toast of the commit.
	 */
	private static String change(Activity screen, String old, String password, String again) {
		type(screen, R.id.old_password, old);
		type(screen, R.id.new_password, password);
		type(screen, R.id.new_password_again, again);
		click(screen, R.id.btn_register_commit);
		return toast();
	}

	private static String save(Activity screen, String name, String phone, String sex, String address) {
		type(screen, R.id.tv_user_name, name);
		type(screen, R.id.tv_user_phone, phone);
		// The sex field is written directly, bypassing its wheel picker, so that an empty value
		// can be tested.
		type(screen, R.id.tv_user_sex, sex);
		type(screen, R.id.tv_user_address, address);
		clickText(screen, "完成");
		return toast();
	}

	/** An avatar loaded from the server (drawn rounded), not a default picture. */
	private static boolean avatarShown(Activity screen, int id) {
		// Only an image drawn through the loader's rounded displayer passes; a default picture set
		// from resources does not.
		return ((ImageView) screen.findViewById(id)).getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable;
	}

	private static boolean session(String cookie) throws Exception {
		// login_check answers code "1" only for a session the server still holds as logged in.
		return reply(request("apimember/login_check", cookie, null)).contains("\"code\":\"1\"");
	}
}
