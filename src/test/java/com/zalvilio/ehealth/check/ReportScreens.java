/*
 * Provides the shared steps for the report screen tests: logging in, building the home screen and
 * finding its current tab, driving wheel and date dialogs, and waiting for loading dialogs to
 * close. Steps that start screens use app, intent, open, click and type from AccountSteps. Most
 * steps work on the newest dialog, so they must run right after the click that opens it. The image
 * loader is set up before each test, because the screens load pictures through it.
 */
package com.zalvilio.ehealth.check;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zalvilio.ui.MyPath;
import com.zalvilio.ui.WheelView;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** 体检报告各界面测试的共用步骤: 桩服务器, 登录, 首页报告页, 滚轮/日期/对话框操作 */
public abstract class ReportScreens extends AccountSteps {
	// 应用总从欢迎界面进入, 它先初始化图片加载器 (WelcomeActivity.initBody)
	@Before
	public void initImageLoader() {
		// The loader is a single shared instance, so it is set up once and later tests reuse it.
		if (!ImageLoader.getInstance().isInited())
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
	}

	/** 等界面自己的加载框 (HttpUtil 的 ProgressDialog) 关掉 */
	static void settle() {
		// Only the newest dialog is checked: the wait ends once it is not a showing
		// ProgressDialog, and fails after 20 seconds.
		assertTrue(AppDriver.waitFor(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return !(d instanceof ProgressDialog && d.isShowing());
		}, 20000));
	}

	/** 登录界面输入号码密码点登录 (自动登录默认勾选, 号码密码存入偏好); 返回它要进入的首页 */
	Intent logIn(String number, String pwd) throws Exception {
		Login login = (Login) app.start(intent(Login.class));
		signIn(login, number, pwd);
		// Returns the intent the login screen fired after signing in, without starting it.
		return nextIntent(login);
	}

	/** 登录并进入首页; 免责声明当作已同意 (FRegDisclaimerActivity 写的偏好) */
	ActivityController<HomeActivity> home(String number, String pwd) throws Exception {
		// The per-number "firstload" flag counts as the disclaimer having been accepted.
		prefs().saveBoolean(number + "firstload", true);
		Intent in = logIn(number, pwd);
		return Robolectric.buildActivity(HomeActivity.class, in).setup();
	}

	/** 首页当前标签页的界面, 等报告页三个列表加载完 */
	static Activity tab(ActivityController<HomeActivity> home) {
		// The home screen holds its tabs as child activities, so the shown tab comes from its
		// local activity manager.
		Activity t = home.get().getLocalActivityManager().getCurrentActivity();
		// Only the report tab waits; other tabs come back straight away.
		if (t instanceof ExaminationReportActivity)
			assertTrue(AppDriver.waitFor(() -> ((ViewGroup) t.findViewById(R.id.alayout2)).getChildCount() > 0, 20000));
		return t;
	}

	/** 在刚弹出的滚轮对话框上拖动 steps 项 (正数往后), 再点确定 */
	static void pickOnWheel(int steps) {
		Dialog d = ShadowDialog.getLatestDialog();
		// Running the main looper first lets the dialog lay out, so the wheel's width and height
		// are not zero.
		shadowOf(Looper.getMainLooper()).idle();
		WheelView w = (WheelView) d.findViewById(R.id.passw_1);
		// Each step is one fifth of the wheel's height, and forward steps drag upward: with a
		// height of 500 and steps 2, dy is -200.
		float x = w.getWidth() / 2f, y = w.getHeight() / 2f, dy = -steps * w.getHeight() / 5f;
		long t = SystemClock.uptimeMillis();
		w.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The finger lifts at the same point 500 ms after the move, so the release carries no
		// speed and the wheel does not fling on.
		w.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, x, y + dy, 0));
		w.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y + dy, 0));
		// The pwd_status view is the wheel dialog's confirm button.
		d.findViewById(R.id.pwd_status).performClick();
	}

	/** 在刚弹出的日期对话框上选日期, 点确定 */
	static void pickDate(int y, int m, int day) {
		Dialog d = ShadowDialog.getLatestDialog();
		((DatePicker) d.findViewById(R.id.datePicker1)).updateDate(y, m - 1, day);
		d.findViewById(R.id.sure).performClick();
	}

	static List<String> rowTexts(ListView lv, int i) {
		return AppDriver.texts(row(lv, i));
	}

	/** 重点数据录入列表 (界面上的 listview), 等三项指标载入 */
	static ListView keyList(Activity keys) {
		ListView lv = (ListView) keys.findViewById(R.id.listview);
		// The adapter's count of 4 is the three items plus the footer.
		assertTrue(AppDriver.waitFor(() -> lv.getAdapter().getCount() == 4, 20000)); // 三项 + 页脚
		return lv;
	}

	/** 点重点数据第 i 行, 返回打开的录入界面 */
	Activity openKey(Activity keys, int i) throws Exception {
		ListView lv = keyList(keys);
		// The row view is built fresh from the adapter and clicked directly, since the click
		// handler is set on the row view.
		lv.getAdapter().getView(i, null, lv).performClick();
		return open(keys);
	}

	/** 首页 管理报告 → 上传 (首页暂停), 返回重点数据录入页 */
	Activity uploadKeys(ActivityController<HomeActivity> home) throws Exception {
		home.get().findViewById(R.id.layout_managereport).performClick();
		Activity manage = open(home.get());
		// The home screen is paused as it would be when the manage screen covers it.
		home.pause();
		click(manage, R.id.layoutupload);
		// The upload screen is a TabActivity; its current child is the key data entry page.
		return ((TabActivity) open(manage)).getLocalActivityManager().getCurrentActivity();
	}

	/** 图表 (MyPath) 画的值 */
	static Float[] plotted(MyPath p, String field) throws Exception {
		// The plotted arrays are fields of MyPath read by reflection, and setAccessible lets their
		// access level be ignored.
		Field f = MyPath.class.getDeclaredField(field);
		f.setAccessible(true);
		return (Float[]) f.get(p);
	}

	/** 指标录入界面: 填值 (血压两项), 选日期, 上传; 等服务器答复 */
	void uploadValue(Activity upload, String value, String value2, int y, int m, int d) {
		type(upload, R.id.name, value);
		// Pass null for value2 when the item has only one value.
		if (value2 != null)
			type(upload, R.id.phone, value2);
		// On this page the hospital field opens the date dialog that pickDate drives.
		click(upload, R.id.hospital);
		pickDate(y, m, d);
		click(upload, R.id.btn_upload);
		settle();
	}
}
