/*
 * Robolectric tests of the member centre and of login, registration, profile editing and push,
 * driven through the real views of each activity. The static helpers at the top are also used by
 * MemberPagesTest through static imports, so changing their signatures or waits affects that class
 * too. Each test checks the screen and also the side effects: the "happlyfamily" and
 * "HappyFamilyPushService" SharedPreferences, recorded service starts and stops, and changes to
 * server.data(). Registration tests assert that the members array holds three entries beforehand,
 * so a new member lands at index 3.
 */
package com.jalbebex.happyfamily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bribetra.happyfamily.R;
import com.jalbebex.happyfamily.push.HappyFamilyPushService;

import org.codehaus.jackson.node.ObjectNode;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 会员中心: 会员卡、登录、注册、修改资料、推送 */
public class MemberActivityTest extends AppTestBase {

	/**
	 * Opens the application's private preferences file by name, so tests can read what login,
	 * registration and logout wrote.
	 */
	static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * performClick returns true only when a click listener ran, so an id with no listener fails
	 * the test here instead of silently doing nothing.
	 */
	static void click(Activity activity, int id) {
		assertTrue(activity.findViewById(id).performClick());
	}

	/** 登录页: 输入卡号和证件号并登录 */
	static LoginActivity login(String card, String idno) throws Exception {
		// Starts a new LoginActivity on every call, so earlier login pages are never reused.
		final LoginActivity login = launch(LoginActivity.class, new Intent());
		type(login, R.id.edit_username, card);
		type(login, R.id.edit_userpass, idno);
		click(login, R.id.btn_login);
		// Login answers asynchronously, and this single wait covers both outcomes: success
		// finishes the page and failure shows a toast. The caller tells them apart with
		// isFinishing or the toast text. Any toast ends the wait, so a leftover toast from an
		// earlier step must be reset first.
		waitFor(() -> login.isFinishing() || ShadowToast.getLatestToast() != null);
		return login;
	}

	/**
	 * 会员中心是 FrameActivity 里 "hy" 按钮的页签. Robolectric 的 TabHost 不启动页签里的 Activity,
	 * 这里照页签的 Intent 启动它, 挂到 FrameActivity 下.
	 */
	static ActivityController<MemberActivity> memberCentre() {
		// pagId "hy" makes the member centre the current tab, and setup() takes the frame through
		// create, start and resume.
		FrameActivity frame = Robolectric.buildActivity(FrameActivity.class, new Intent().putExtra("pagId", "hy")).setup().get();
		// The TabHost shadow gives the current TabSpec, and the spec's shadow gives the Intent
		// that the tab would launch.
		Intent tab = shadowOf(shadowOf(frame.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		ActivityController<MemberActivity> member = Robolectric.buildActivity(MemberActivity.class, tab).setup();
		// Without setParent, getParent() in MemberActivity would return null, because the activity
		// is built on its own rather than embedded by the TabHost.
		shadowOf(member.get()).setParent(frame);
		return member;
	}

	static void touch(View view) {
		long t = SystemClock.uptimeMillis();
		// A minimal tap made of two raw events at (1,1), with downTime and eventTime both set to
		// now, for fields that open their picker from touch handling.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/** 点日期框, 在弹出的日期对话框里选定日期 (month 从 0 起) */
	static void pickDate(View field, int year, int month, int day) throws Exception {
		touch(field);
		// Checking both the dialog type and isShowing keeps an older dialog, left over from an
		// earlier step, from being taken for the picker.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog && ShadowDialog.getLatestDialog().isShowing());
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months are zero-based, so passing 5 selects the sixth month; the order page then shows
		// it as "06".
		dialog.updateDate(year, month, day);
		// Confirming fires the date-set callback, which writes the formatted date into the field.
		confirm(dialog);
	}

	/** 点对话框的确定按钮 (按钮消息经主线程送达) */
	static void confirm(AlertDialog dialog) {
		// Asserting isShowing first makes the test fail at the dialog itself rather than later, on
		// a side effect that never happened.
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Without idling the main looper, assertions made right after confirm would see the state
		// from before the button handler ran.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String started() {
		Intent next = nextStarted();
		// Returns null when nothing was started, so callers can compare directly against a class
		// name.
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void guestSeesEmptyCardAndEntriesAskForLogin() throws Exception {
		// Built without a prior login, so the page is in its guest state.
		MemberActivity member = memberCentre().get();
		assertEquals(View.VISIBLE, member.findViewById(R.id.no_card_bg).getVisibility());
		assertEquals(View.GONE, member.findViewById(R.id.card_bg).getVisibility());
		assertEquals("积分: 0", ((TextView) member.findViewById(R.id.credit)).getText().toString());
		// Every entry, including the empty card area itself, must open LoginActivity while the
		// user is a guest.
		for (int id : new int[] { R.id.no_card_bg, R.id.btn_edit_info, R.id.btn_follow, R.id.credit_box, R.id.btn_prize, R.id.my_order }) {
			click(member, id);
			assertEquals(LoginActivity.class.getName(), started());
		}
	}

	@Test
	public void memberSeesCardOpensEntriesAndLogsOut() throws Exception {
		// Logs in before the member centre is built, so it reads the logged-in state when it is
		// created.
		login("8000001", "110101198001011234");
		ActivityController<MemberActivity> centre = memberCentre();
		final MemberActivity member = centre.get();
		final ImageView card = (ImageView) member.findViewById(R.id.card_bg);
		assertEquals(View.VISIBLE, card.getVisibility());
		assertEquals(View.GONE, member.findViewById(R.id.no_card_bg).getVisibility());
		assertEquals("8000001", ((TextView) member.findViewById(R.id.member_number)).getText().toString());
		// 卡图片从服务器取来 (替身的图片是 160x120)
		waitFor(() -> card.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) card.getDrawable()).getBitmap().getWidth() == 160);
		// 回到页面时重新读取会员资料
		((ObjectNode) server.data().path("members").get(0)).put("credit", "1500");
		// pause().resume() runs onPause and onResume. The credit text waited for below can only
		// come from the server data changed just above, so passing proves the profile is reloaded
		// on resume.
		centre.pause().resume();
		final TextView credit = (TextView) member.findViewById(R.id.credit);
		waitFor(() -> credit.getText().toString().equals("积分: 1500"));

		// ids and opens are parallel arrays: ids[i] must open opens[i], so a new entry goes into
		// both at the same index.
		int[] ids = { R.id.btn_edit_info, R.id.btn_follow, R.id.btn_prize, R.id.my_order, R.id.member_qy, R.id.zz_services,
				R.id.call_us, R.id.msg, R.id.qrcode, R.id.btn_setting, R.id.btn_sreach };
		Class<?>[] opens = { EditUserInfoActivity.class, FollowAndConsumeActivity.class, PrizeActivity.class, ConsumeInfoActivity.class,
				MenberQYActivity.class, AddValueServicesActivity.class, CallUsActivity.class, MessgaeActivity.class, QrActivity.class,
				SettingActivity.class, SreachActivity.class };
		for (int i = 0; i < ids.length; i++) {
			click(member, ids[i]);
			Intent next = nextStarted();
			assertEquals(opens[i].getName(), next.getComponent().getClassName());
			if (ids[i] == R.id.btn_follow) {
				// The follows page needs the member's uid, and the first member has uid 1.
				assertEquals(1, next.getIntExtra("uid", 0));
			} else if (ids[i] == R.id.qrcode || ids[i] == R.id.member_qy || ids[i] == R.id.msg) {
				// These three targets are also launched with the received intent, to show that
				// they start with the extras the member centre passes.
				launch(opens[i].asSubclass(Activity.class), next);
			}
		}

		click(member, R.id.btn_exit);
		// Logout asks for confirmation first; only the positive button logs out.
		confirm(ShadowAlertDialog.getLatestAlertDialog());
		// A null default means this assertion tells an empty string apart from a missing key:
		// logout stores "" rather than removing the key.
		assertEquals("", prefs("happlyfamily").getString("username", null));
		assertEquals(View.VISIBLE, member.findViewById(R.id.no_card_bg).getVisibility());
		// Logout also asks the push service to stop; Robolectric records the stop request.
		assertEquals(HappyFamilyPushService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void loginStoresMemberAndStartsPush() throws Exception {
		// Logs in with the second member, whose level and card image differ from the first
		// member's.
		LoginActivity login = login("8000002", "310101199002023456");
		assertTrue(login.isFinishing());
		SharedPreferences share = prefs("happlyfamily");
		assertEquals("8000002", share.getString("username", null));
		assertEquals("310101199002023456", share.getString("idno", null));
		assertEquals(2, share.getInt("openId", 0));
		assertEquals("银卡", share.getString("level", null));
		assertEquals("560", share.getString("credit", null));
		assertEquals("card/silver.png", share.getString("card_img", null));
		// The push service keeps its own preferences file, and its deviceID is the card number.
		assertEquals("8000002", prefs("HappyFamilyPushService").getString("deviceID", null));
		assertEquals(HappyFamilyPushService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void loginRefusesEmptyFieldAndWrongPair() throws Exception {
		LoginActivity login = launch(LoginActivity.class, new Intent());
		// Only the id number is filled in, so the empty card field is rejected at once with a
		// toast, with no wait needed.
		type(login, R.id.edit_userpass, "110101198001011234");
		click(login, R.id.btn_login);
		assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
		// Needed because login() ends its wait on any toast; without the reset, the previous toast
		// would end it at once.
		ShadowToast.reset();

		// Both numbers are valid, but they belong to different members, so the pair is refused.
		login = login("8000001", "310101199002023456");
		assertEquals("卡号或证件号错误", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		// An empty default lets both a missing key and an empty value pass.
		assertEquals("", prefs("happlyfamily").getString("username", ""));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

		// This link on the login page opens RegisterTwoActivity.
		click(login, R.id.txt_find_pass);
		assertEquals(RegisterTwoActivity.class.getName(), started());
	}

	@Test
	public void registerTwoCreatesCardAndClosesLogin() throws Exception {
		LoginActivity login = launch(LoginActivity.class, new Intent());
		click(login, R.id.txt_find_pass);
		// Launching with the intent the login page sent gives RegisterTwoActivity exactly the
		// extras it would get in the app.
		final RegisterTwoActivity reg = launch(RegisterTwoActivity.class, nextStarted());
		type(reg, R.id.phone_number, "13600000009");
		type(reg, R.id.user_name, "赵敏");
		type(reg, R.id.id_number, "320101199505055555");
		type(reg, R.id.email, "zhaomin@example.com");
		// 少填生日: 不发请求
		click(reg, R.id.btn_register);
		assertEquals("请将信息填写完整!", ShadowToast.getTextOfLatestToast());
		// The member count is unchanged, which confirms that nothing reached the server.
		assertEquals(3, server.data().path("members").size());

		// Month index 4 is the fifth month; the field shows it one-based, with dashes.
		pickDate(reg.findViewById(R.id.user_birthday), 1995, 4, 5);
		assertEquals("1995-05-05", ((EditText) reg.findViewById(R.id.user_birthday)).getText().toString());
		((RadioButton) reg.findViewById(R.id.findUser_radio2)).setChecked(true);
		click(reg, R.id.btn_register);
		// A successful registration finishes the registration page and also the login page that
		// opened it, so the user returns past login.
		waitFor(() -> reg.isFinishing());
		assertTrue(login.isFinishing());

		SharedPreferences share = prefs("happlyfamily");
		assertEquals("8000004", share.getString("username", null));
		assertEquals("320101199505055555", share.getString("idno", null));
		assertEquals(4, share.getInt("openId", 0));
		assertEquals("0", share.getString("credit", null));
		assertEquals("8000004", prefs("HappyFamilyPushService").getString("deviceID", null));
		assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		// The new member is appended at index 3; the second radio button is stored as gender "2".
		ObjectNode m = (ObjectNode) server.data().path("members").get(3);
		assertEquals("2", m.path("gender").asText());
		assertEquals("1995-05-05", m.path("birthday").asText());
	}

	@Test
	public void registerChecksPasswordTwiceThenStoresAccount() throws Exception {
		final RegisterActivity reg = launch(RegisterActivity.class, new Intent());
		type(reg, R.id.account, "xiaoming");
		type(reg, R.id.user_pass, "abc123");
		// The confirmation differs from the password by one character, so registration stops with
		// a mismatch toast and no request.
		type(reg, R.id.user_re_pass, "abc124");
		type(reg, R.id.user_name, "小明");
		click(reg, R.id.btn_zhuce);
		assertEquals("密码与确认密码输入不一致!", ShadowToast.getTextOfLatestToast());
		assertEquals(3, server.data().path("members").size());

		type(reg, R.id.user_re_pass, "abc123");
		click(reg, R.id.btn_zhuce);
		waitFor(() -> reg.isFinishing());
		assertEquals("注册成功!", ShadowToast.getTextOfLatestToast());
		assertEquals("xiaoming", prefs("happlyfamily").getString("username", null));
		assertEquals("小明", server.data().path("members").get(3).path("name").asText());
		// The uid in preferences must equal the openid the server gave the new member, which shows
		// that the id is copied from the server's reply.
		assertEquals(server.data().path("members").get(3).path("openid").asInt(), prefs("happlyfamily").getInt("uid", 0));
	}

	@Test
	public void editUserInfoSavesOnSuccess() throws Exception {
		login("8000001", "110101198001011234");
		final EditUserInfoActivity edit = launch(EditUserInfoActivity.class, new Intent());
		// The form is filled in beforehand from the logged-in first member's profile.
		assertEquals("13800000001", ((EditText) edit.findViewById(R.id.user_phone)).getText().toString());
		// Clearing one required field is enough to block saving.
		type(edit, R.id.user_unit, "");
		click(edit, R.id.btn_edit);
		assertEquals("请将会员修改信息填写完整!", ShadowToast.getTextOfLatestToast());

		type(edit, R.id.user_phone, "13811112222");
		type(edit, R.id.user_email, "zw@example.com");
		type(edit, R.id.user_unit, "西湖书店");
		type(edit, R.id.user_address, "杭州市西湖区北山路9号");
		click(edit, R.id.btn_edit);
		// A successful save finishes the page; the values are then checked both in local
		// preferences and on the server.
		waitFor(() -> edit.isFinishing());
		SharedPreferences share = prefs("happlyfamily");
		assertEquals("13811112222", share.getString("tel", null));
		assertEquals("西湖书店", share.getString("workPlace", null));
		assertEquals("杭州市西湖区北山路9号", share.getString("address", null));
		ObjectNode m = (ObjectNode) server.data().path("members").get(0);
		assertEquals("13811112222", m.path("tel").asText());
		assertEquals("zw@example.com", m.path("email").asText());
	}

	@Test
	public void pushAfterLoginNotifiesAndListsMessageUntilExit() throws Exception {
		login("8000001", "110101198001011234");
		// Robolectric only records startService calls, so the test takes the recorded intent and
		// runs the service itself.
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// create() and then startCommand with flags 0 and startId 1, as the system would do on the
		// first start.
		ServiceController<HappyFamilyPushService> service = Robolectric.buildService(HappyFamilyPushService.class, start)
				.create().startCommand(0, 1);
		// The push must wait until the card number is subscribed, or it would reach no one; push
		// returning true confirms delivery.
		waitFor(() -> server.isSubscribed("8000001"));
		assertTrue(server.push("8000001", "会员日全场九折"));
		final NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Exactly one notification is expected, carrying the pushed text.
		waitFor(() -> shadowOf(nm).size() == 1);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("会员日全场九折", shadowOf(n).getContentText().toString());

		MemberActivity member = memberCentre().get();
		click(member, R.id.msg);
		MessgaeActivity messages = launch(MessgaeActivity.class, nextStarted());
		// The message list is the first child of frameLayout3, and its adapter items are the
		// message strings.
		ListView list = (ListView) ((FrameLayout) messages.findViewById(R.id.frameLayout3)).getChildAt(0);
		assertEquals("会员日全场九折", list.getAdapter().getItem(0));

		click(member, R.id.btn_exit);
		confirm(ShadowAlertDialog.getLatestAlertDialog());
		// Logout records a stop request for the push service.
		assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService());
		// Since stopping is only recorded, the test destroys the service itself, and then waits
		// until the server drops the subscription.
		service.destroy();
		waitFor(() -> !server.isSubscribed("8000001"));
	}
}
