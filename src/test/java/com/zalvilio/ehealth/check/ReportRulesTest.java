/*
 * Checks the rules behind the report screens, one screen or custom view per test. Some tests start
 * app screens through the shared steps inherited from ReportScreens, and work against the test
 * server's store. Others build a bare Activity and drive MyPath, AnimationLinearlayout or
 * GalleryAdapter0 directly. Results are read from widget sizes, view fields (some read by
 * reflection), toasts, dialogs and the store's records. Several tests depend on the current year,
 * so expected years are computed from Y rather than written out.
 */
package com.zalvilio.ehealth.check;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.LinearLayout;

import com.zalvilio.domain.ExaminationQuoto;
import com.zalvilio.domain.ExaminationReport;
import com.zalvilio.domain.HistoryCompareItem;
import com.zalvilio.domain.HistoryResultInfo;
import com.zalvilio.ui.AnimationLinearlayout;
import com.zalvilio.ui.GalleryAdapter0;
import com.zalvilio.ui.MyPath;
import com.zalvilio.ui.WheelView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** 报告各界面依赖的规则: 指标条的低/正常/高分段, MyPath 的 "120/80", 滚轮, 空项与服务器的拒绝 */
public class ReportRulesTest extends ReportScreens {
	/**
	 * The current year, read once when the class loads; year wheels and date checks are compared
	 * against it.
	 */
	static final int Y = Calendar.getInstance().get(Calendar.YEAR);

	/** 指标详情 (身高 50-250) 的三段宽度: 超出的部分按比例加在低段或高段上 */
	@Test
	public void quotaBarSplitsLowNormalHigh() throws Exception {
		// With min 50 and max 250 the normal range is 200 wide: 150 lies inside it, 40 is 10 below
		// it and 300 is 50 above it.
		for (String v : new String[] { "150", "40", "300" }) {
			ExaminationQuoto q = new ExaminationQuoto();
			q.setItemName("身高");
			q.setMin("50");
			q.setMax("250");
			q.setValue(v);
			// Each value opens a fresh detail screen, with the quota passed as the "quota" extra.
			Activity d = app.start(intent(ExaminationQuotoDetaisActivity.class).putExtra("quota", q));
			float low = d.findViewById(R.id.lowlayout).getLayoutParams().width;
			float normal = d.findViewById(R.id.normallayout).getLayoutParams().width;
			float high = d.findViewById(R.id.highlayout).getLayoutParams().width;
			// The tip's left margin is where the value marker sits along the bar.
			float tip = ((LinearLayout.LayoutParams) d.findViewById(R.id.tiplayout).getLayoutParams()).leftMargin;
			if (v.equals("150")) {
				// With an in-range value the low and high segments are the same width, and
				// (150-50)/200 = 0.5 puts the tip at the middle of the normal segment.
				assertEquals(low, high, 0);
				assertEquals(0.5, tip / normal, 0.01); // 正常段正中
			} else if (v.equals("40")) {
				// The value 10 below the minimum makes the low segment wider than the high one by
				// 10/200 of the normal width.
				assertEquals(10 / 200.0, (low - high) / normal, 0.01);
				assertEquals(0, tip, 0); // 提示在最左端
			} else {
				// The value 50 above the maximum makes the high segment wider by 50/200 = 0.25 of
				// the normal width, after the 5 the test subtracts.
				assertEquals(50 / 200.0, (high - low - 5) / normal, 0.01);
			}
		}
	}

	/**
	 * Builds one history entry with only a date and a value, the two fields MyPath reads here.
	 */
	static HistoryResultInfo point(String date, String value) {
		HistoryResultInfo h = new HistoryResultInfo();
		h.setDate(date);
		h.setValue(value);
		return h;
	}

	/** "120/80" 画成高低两条线; 空值, "null", 过短的 "1/" 跳过; 单值没有低线 (-1) */
	@Test
	public void myPathSplitsBloodPressureAndSkipsEmptyValues() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		MyPath p = new MyPath(a);
		p.setLayoutParams(new LinearLayout.LayoutParams(100, 300));
		// Of the five points, three are meant to be skipped: the empty value, the literal "null",
		// and "1/", which has nothing after the slash.
		List<HistoryResultInfo> l = new ArrayList<>(Arrays.asList(point("2024-06-01", "120/80"), point("2024-07-01", ""),
				point("2024-08-01", "null"), point("2024-09-01", "1/"), point("2024-10-01", "135/88")));
		// A false return means at least one point was kept; compare the all-empty case at the end,
		// which returns true.
		assertFalse(p.setMaxAndValues(139, 90, l, false));
		// Only the kept points keep their dates, and each date loses its first two year digits:
		// "2024-06-01" becomes "24-06-01".
		assertEquals(Arrays.asList("24-06-01", "24-10-01"), Arrays.asList(p.years));
		// The number before the slash goes to the "data" series and the number after it to
		// "lowValues".
		assertArrayEquals(new Float[] { 120f, 135f }, plotted(p, "data"));
		assertArrayEquals(new Float[] { 80f, 88f }, plotted(p, "lowValues"));
		assertFalse(p.setMaxAndValues(0, 0, Arrays.asList(point("2024-06-01", "98.5")), true));
		// A value without a slash still plots, and its low series holds -1 as a no-line marker.
		assertArrayEquals(new Float[] { -1f }, plotted(p, "lowValues"));
		// When every value is skipped, setMaxAndValues returns true.
		assertTrue(p.setMaxAndValues(0, 0, Arrays.asList(point("2024-06-01", ""), point("2024-07-01", "null")), true));
	}

	/** 年份滚轮 (前四年到今年, 从今年开始): 拖过头停在两端, 快速滑动也停在最后一项 */
	@Test
	public void wheelStopsAtItsEnds() throws Exception {
		Activity link = app.start(intent(ExaminationReportAutoUploadActivity.class));
		// Each tap on the year field opens a new wheel dialog, which pickOnWheel then drives.
		click(link, R.id.year);
		// Dragging nine items back on a five-year wheel stops at its first item, four years ago.
		pickOnWheel(-9);
		assertEquals(Y - 4 + "", text(link, R.id.year));
		click(link, R.id.year);
		// Dragging nine forward stops at its last item, the current year.
		pickOnWheel(9);
		assertEquals(Y + "", text(link, R.id.year));
		click(link, R.id.year);
		WheelView w = (WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.passw_1);
		// Starts the fling from the first item so the wheel has four items to run through.
		w.setCurrentItem(0);
		long t = SystemClock.uptimeMillis();
		// The finger moves 200 px upward within 20 ms, which makes this a fast fling rather than
		// the slow drag used by pickOnWheel.
		w.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 300, 0));
		w.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, 200, 0));
		w.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 50, 100, 0));
		// Robolectric 不画窗口: 由测试按帧画对话框, 滚轮在 computeScroll 里前进
		Canvas c = new Canvas(Bitmap.createBitmap(800, 800, Bitmap.Config.ARGB_8888));
		// One hundred 16 ms frames, about 1.6 s, give the fling time to come to rest.
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			w.getRootView().draw(c);
		}
		// Index 4 is the last of the five years, so the fling stops at the end instead of running
		// past it.
		assertEquals(4, w.getCurrentItem());
	}

	/** 关联记录: 空编号在本地拒绝; 姓名不符, 已被他人关联, 查无记录由服务器拒绝 */
	@Test
	public void linkRefusals() throws Exception {
		// Moves record 2's check date into last year so it matches the year chosen below with
		// pickOnWheel(-1).
		store.find("examRecords", "reportId", "2").put("checkDate", Y - 1 + "-10-20");
		logIn("15900000003", "abc123");
		Activity link = app.start(intent(ExaminationReportAutoUploadActivity.class));
		// Waits for the screen's loading dialog to close so the hospital list is there before the
		// wheel is opened.
		settle();
		click(link, R.id.hospital);
		pickOnWheel(1);
		click(link, R.id.year);
		pickOnWheel(-1);
		click(link, R.id.btn_upload);
		// The number is checked on the device before any request, so an exact toast is expected.
		assertEquals("体检编号不能为空", toast());
		// From here each refusal comes from the server: first the name is still empty, then the
		// record is already linked, then a shorter number finds no record.
		type(link, R.id.num, "T20230102");
		click(link, R.id.btn_upload);
		assertTrue(toast("姓名与体检记录不符"));
		type(link, R.id.name, "张三");
		click(link, R.id.btn_upload);
		assertTrue(toast("该报告已关联"));
		type(link, R.id.num, "T2023");
		click(link, R.id.btn_upload);
		assertTrue(toast("未找到该体检记录"));
		// None of the refused attempts changed which account record 2 is linked to.
		assertEquals(1, store.find("examRecords", "reportId", "2").getInt("linkedTo"));

		// 没有医院列表时: 点医院不弹滚轮, 上次的医院不算选好, 不提交
		prefs().saveString("lasthos", "广州天河健康体检中心");
		// The hospital list is swapped while holding the store's own lock, the same monitor any
		// other code that synchronizes on the store uses.
		synchronized (store) {
			store.data().put("hospitals", new JSONArray());
		}
		Activity none = app.start(intent(ExaminationReportAutoUploadActivity.class));
		settle();
		Dialog before = ShadowDialog.getLatestDialog();
		click(none, R.id.hospital);
		// The same latest dialog before and after the click shows that no wheel was opened.
		assertEquals(before, ShadowDialog.getLatestDialog());
		type(none, R.id.num, "T20230102");
		click(none, R.id.btn_upload);
		assertEquals("体检医院不能为空", toast());
	}

	/** 血压录入: 空项在本地拒绝; 小数血压和将来的日期由服务器拒绝, 不存 */
	@Test
	public void bloodPressureUploadRefusals() throws Exception {
		logIn("13800000001", "123456");
		// Opens row 2 of the key data list, the blood pressure entry page.
		Activity up = openKey(app.start(intent(ExaminationKeyInfoActivity.class)), 2);
		// The number of stored values is taken before the attempts so the test can prove nothing
		// was added.
		int stored = store.list("values").length();
		// The empty fields are refused in order: systolic, then diastolic, then date, one at a
		// time as each is filled.
		click(up, R.id.btn_upload);
		assertEquals("收缩压不能为空", toast());
		// On this page the name field holds the systolic value and the phone field the diastolic
		// value.
		type(up, R.id.name, "120.5");
		click(up, R.id.btn_upload);
		assertEquals("舒张压不能为空", toast());
		type(up, R.id.phone, "80");
		click(up, R.id.btn_upload);
		assertEquals("检查日期不能为空", toast());
		// From here uploadValue fills all fields and waits for the server, so the decimal value
		// and the future date are refused by the server.
		uploadValue(up, "120.5", "80", 2025, 1, 1);
		assertEquals("请输入正确的收缩压和舒张压", toast());
		uploadValue(up, "120", "80", Y + 1, 1, 1);
		assertEquals("检查日期无效", toast());
		assertEquals(stored, store.list("values").length());
	}

	/** 没有身高时体重详情不画 BMI, 提示上传身高; 拍照页空项拒绝 */
	@Test
	public void weightWithoutHeightAndPhotoPageRefusals() throws Exception {
		Activity tab = tab(home("15900000003", "abc123"));
		((ViewGroup) tab.findViewById(R.id.alayout1)).getChildAt(0).performClick(); // 体重
		open(tab);
		assertTrue(toast("请先上传身高"));
		assertEquals("为正确显示BMI值,是否上传身高?", confirm());
		Activity p = app.start(intent(PhotographDataActivity.class));
		settle();
		// The photo page refuses in a fixed order: hospital, then date, then a missing picture.
		click(p, R.id.btn_upload);
		assertEquals("体检医院不能为空！", toast());
		click(p, R.id.et_hospital);
		pickOnWheel(0);
		click(p, R.id.btn_upload);
		assertEquals("体检日期不能为空！", toast());
		click(p, R.id.et_year);
		pickDate(2024, 5, 8);
		click(p, R.id.btn_upload);
		assertEquals("请拍摄图片后上传！", toast());
	}

	/** 报告页: 行矮时历史行也能展开到全部、收回两行; 同一个报告 list 更新后再交给画廊, 报告不丢 */
	@Test
	public void reportTabShortRowsOpenAndCloseAndGalleryKeepsTheSameList() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		AnimationLinearlayout rows = new AnimationLinearlayout(a, null);
		// The row container starts at height 0 and is given its heights by show and hide.
		rows.setLayoutParams(new LinearLayout.LayoutParams(100, 0));
		List<Object> items = new ArrayList<>();
		for (String n : new String[] { "身高", "体重", "血压" }) {
			HistoryCompareItem h = new HistoryCompareItem();
			h.setItemName(n);
			items.add(h);
		}
		// Three items with 10 passed here: show grows to 30, the height of all three rows, and
		// hide shrinks to 20, the height of two rows.
		rows.setItem(items, 10, 1, 200);
		rows.show();
		// Both changes are animated, so the height is polled for up to 3 seconds.
		assertTrue(AppDriver.waitFor(() -> rows.getLayoutParams().height == 30, 3000));
		rows.hide();
		assertTrue(AppDriver.waitFor(() -> rows.getLayoutParams().height == 20, 3000));
		List<ExaminationReport> reports = new ArrayList<>(Arrays.asList(new ExaminationReport()));
		GalleryAdapter0 ga = new GalleryAdapter0(a, new Gallery(a), reports);
		// The adapter is given the same list object again after it gained a second report; a count
		// of 2 shows nothing was dropped or doubled.
		reports.add(new ExaminationReport());
		ga.addItems(reports);
		assertEquals(2, ga.getCount());
	}

	/** 历史图表每帧画在新画布上: 重画不出错, 列位置按本次的日期, 不累加 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void myPathRedrawsOnFreshCanvases() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		MyPath p = new MyPath(a);
		p.setLayoutParams(new LinearLayout.LayoutParams(600, 300));
		// The view is laid out so that drawing has a real 600 by 300 size.
		p.layout(0, 0, 600, 300);
		assertFalse(p.setMaxAndValues(0, 0, new ArrayList<>(Arrays.asList(point("2024-06-01", "52"), point("2024-07-01", "60"))), true));
		for (int i = 0; i < 2; i++)
			p.draw(new Canvas(Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888)));
		// Two draws of two points still give two column positions, so positions are not added up
		// across draws.
		assertEquals(2, p.xPoint.size());
		assertFalse(p.setMaxAndValues(0, 0, new ArrayList<>(Arrays.asList(point("2024-06-01", "52"), point("2024-07-01", "60"),
				point("2024-08-01", "61"))), true));
		p.draw(new Canvas(Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888)));
		// After new values, the column positions follow the new three dates.
		assertEquals(3, p.xPoint.size());
	}

	/** 大图页: 读不出的照片 (已不在) 显示空白页, 画廊照常排版 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void bigPictureOfAPhotoThatCannotBeReadShowsABlankPage() throws Exception {
		// The path points to a file that does not exist, so the photo cannot be read.
		Activity big = app.start(intent(BigPictureActivity.class).putStringArrayListExtra("photos",
				new ArrayList<>(Arrays.asList(new File("target/no-such-photo.jpg").getPath()))));
		// Runs pending main-thread work so the gallery lays out its page.
		shadowOf(Looper.getMainLooper()).idle();
		// The gallery still holds one page for the unreadable photo.
		assertEquals(1, ((Gallery) big.findViewById(R.id.gallery)).getChildCount());
	}
}
