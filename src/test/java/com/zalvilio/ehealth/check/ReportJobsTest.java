/*
 * Exercises the health report screens (jobs 24-32) through real activities and the stub server,
 * using helpers inherited from ReportScreens for login, home and tab navigation, uploads and wheel
 * picks. Tests seed or read the shared store, drive clicks, and then check screen text and stored
 * records; several resume the home controller to make the report tab reload after an upload. The
 * Media provider answers the media-store call the photo page makes, and shoot and takePhoto play
 * the camera's part by writing a JPEG to the request's EXTRA_OUTPUT path and delivering the
 * result.
 */
package com.zalvilio.ehealth.check;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabWidget;

import com.zalvilio.ui.GalleryFlow;
import com.zalvilio.ui.MyPath;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/** 体检报告 (JOBS 24-32): 经真实界面与桩服务器 */
public class ReportJobsTest extends ReportScreens {

	@Test
	public void job24ReportTabListsLinkedReportQuotasAndHistory() throws Exception {
		Activity tab = tab(home("13800000001", "123456"));
		assertEquals("广州天河健康体检中心", text(tab, R.id.tv_reportdescription));
		assertEquals("    2023-10", text(tab, R.id.textView1));
		GalleryFlow g = (GalleryFlow) tab.findViewById(R.id.hotsGallery);
		assertEquals(1, g.getAdapter().getCount());
		View pic = g.getAdapter().getView(0, null, g);
		// The gallery item's tag is the report image URL on the stub server.
		assertEquals("http://127.0.0.1:" + app.server.port() + "/dl/photos/phyexam/report/2.png", pic.getTag());
		assertNull(pic.getBackground()); // 医院图, 不是添加按钮 (GAPS C6)
		// The key quota list alternates name and date texts and ends with the upload entry.
		assertEquals(Arrays.asList("身高", "/2024-01-15", "体重", "/2024-06-01", "血压", "/2024-06-01", "手动上传添加"),
				AppDriver.texts(tab.findViewById(R.id.alayout1)));
		assertEquals(Arrays.asList("身高", "体重", "血压"), AppDriver.texts(tab.findViewById(R.id.alayout2)));

		// 无报告的用户留下 refresh; 下次进首页只加载一次
		tab(home("13800000002", "654321"));
		// The second entry to the home screen must show the upload entry once, with no duplicated
		// rows.
		ActivityController<HomeActivity> home = home("13800000002", "654321");
		Activity again = tab(home);
		assertEquals(Arrays.asList("手动上传添加"), AppDriver.texts(again.findViewById(R.id.alayout1)));
		ViewGroup his = (ViewGroup) again.findViewById(R.id.alayout2);
		assertEquals(Arrays.asList("暂无数据"), AppDriver.texts(his));

		// 第一次上传体重, 回到首页重新加载: 历史对比列出这一项
		uploadValue(openKey(uploadKeys(home), 1), "60", null, 2025, 1, 1);
		home.resume();
		// Reloading after the upload is asynchronous; the history then lists only the uploaded
		// quota.
		assertTrue(AppDriver.waitFor(() -> AppDriver.texts(his).equals(Arrays.asList("体重")), 20000));
		his.getChildAt(0).performClick();
		assertTrue(open(again) instanceof HistoryCompareResultActivity);
	}

	@Test
	public void job25OverviewSummaryAdviceItemListAndDetail() throws Exception {
		Activity tab = tab(home("13800000001", "123456"));
		GalleryFlow g = (GalleryFlow) tab.findViewById(R.id.hotsGallery);
		// Clicking gallery position 0 opens the overview for that report.
		g.performItemClick(null, 0, 0);
		Activity report = open(tab);
		assertEquals("/2023-10-20", text(report, R.id.tvdate));
		click(report, R.id.layoutdesc);
		assertEquals("1. 空腹血糖偏高；2. 其余项目未见明显异常。", text(open(report), R.id.advice));
		click(report, R.id.layoutadvic);
		assertEquals("控制甜食摄入，适量运动，半年后复查血糖。", text(open(report), R.id.advice));
		click(report, R.id.layoutitem);
		Activity items = open(report);
		ExpandableListView lv = (ExpandableListView) items.findViewById(R.id.exlsublist);
		ExpandableListAdapter ad = lv.getExpandableListAdapter();
		// Report items load asynchronously, so the test waits for both groups before reading them.
		assertTrue(AppDriver.waitFor(() -> ad.getGroupCount() == 2, 20000));
		assertEquals(Arrays.asList("一般检查"), AppDriver.texts(ad.getGroupView(0, false, null, lv)));
		ad.getGroupView(0, false, null, lv).performClick();
		assertTrue(lv.isGroupExpanded(0));
		// Child 1 of the first group is the blood pressure item.
		ad.getChildView(0, 1, false, null, lv).performClick();
		Activity detail = open(items);
		assertEquals("血压", text(detail, R.id.tvquota));
		assertEquals(Arrays.asList("血压", "结果：", "128/82", "mmHg", "正常", "参考范围：", "90-139/60-89"),
				rowTexts((ListView) detail.findViewById(R.id.listView1), 0));
	}

	@Test
	public void job26LinkRecordWithWheelsThenTabShowsIt() throws Exception {
		// 记录日期放进年份滚轮的范围 (今年及前四年)
		int year = Calendar.getInstance().get(Calendar.YEAR) - 1;
		// Because the seeded check date uses last year, a single wheel step back from this year
		// can select it.
		store.find("examRecords", "reportId", "1").put("checkDate", year + "-04-12");
		ActivityController<HomeActivity> home = home("13800000001", "123456");
		tab(home);
		home.get().findViewById(R.id.layout_managereport).performClick();
		Activity manage = open(home.get());
		// Pausing home here makes the later resume trigger a reload of the report tab.
		home.pause();
		click(manage, R.id.layoutauto);
		Activity link = open(manage);
		settle();
		assertEquals("张三", text(link, R.id.name));
		assertEquals("广州天河健康体检中心", text(link, R.id.hospital)); // 上次的医院
		click(link, R.id.hospital);
		// One wheel step changes the hospital away from the one preselected from the last report.
		pickOnWheel(-1);
		assertEquals("广州市第一人民医院体检中心", text(link, R.id.hospital));
		click(link, R.id.layouthelp);
		Intent help = nextIntent(link);
		assertEquals("http://127.0.0.1:" + app.server.port() + "/dl/guide/1.html", help.getStringExtra("url"));
		click(link, R.id.year);
		pickOnWheel(-1); // 从今年到去年
		assertEquals(year + "", text(link, R.id.year));
		type(link, R.id.num, "T20240001");
		click(link, R.id.btn_upload);
		assertTrue(toast("成功"));
		// Linking marks the record with the id of the logged-in account.
		assertEquals(1, store.find("examRecords", "reportId", "1").getInt("linkedTo"));
		home.resume();
		Activity tab = tab(home);
		assertTrue(AppDriver.waitFor(() -> ((GalleryFlow) tab.findViewById(R.id.hotsGallery)).getAdapter().getCount() == 2, 20000));
		assertEquals("广州市第一人民医院体检中心", text(tab, R.id.tv_reportdescription));
		assertEquals("    " + year + "-04", text(tab, R.id.textView1));
		// The counts match those before the reload (three quotas plus the upload row, and three
		// history rows), so reloading replaced rows instead of appending them.
		assertEquals(4, ((ViewGroup) tab.findViewById(R.id.alayout1)).getChildCount()); // 重新加载不重复行
		assertEquals(3, ((ViewGroup) tab.findViewById(R.id.alayout2)).getChildCount());
	}

	@Test
	public void job27ManageMenuOpensUploadTabs() throws Exception {
		ActivityController<HomeActivity> home = home("13800000001", "123456");
		home.get().findViewById(R.id.layout_managereport).performClick();
		Activity manage = open(home.get());
		click(manage, R.id.layoutupload);
		TabActivity tabs = (TabActivity) open(manage);
		TabWidget w = (TabWidget) tabs.findViewById(android.R.id.tabs);
		assertEquals(Arrays.asList("重点数据录入", "完整数据上传"), AppDriver.texts(w));
		// The first tab's key list has weight at row 1.
		assertEquals(Arrays.asList("体重", ">"), rowTexts(keyList(tabs.getLocalActivityManager().getCurrentActivity()), 1));
		// Switching to the second tab starts the photo upload activity with the user's name
		// prefilled.
		w.getChildTabViewAt(1).performClick();
		Activity photo = tabs.getLocalActivityManager().getCurrentActivity();
		assertTrue(photo instanceof PhotographDataActivity);
		assertEquals("张三", text(photo, R.id.et_name));
	}

	@Test
	public void job28KeyQuotaListThenUploadBloodPressureWithDate() throws Exception {
		logIn("13800000001", "123456");
		Activity keys = app.start(intent(ExaminationKeyInfoActivity.class));
		assertEquals(Arrays.asList("血压", ">"), rowTexts(keyList(keys), 2));
		Activity up = openKey(keys, 2);
		assertEquals(View.VISIBLE, up.findViewById(R.id.layoutxueya).getVisibility());
		// Blood pressure takes two values, stored joined as "145/88".
		uploadValue(up, "145", "88", 2025, 3, 5);
		assertEquals("2025-03-05", text(up, R.id.hospital));
		assertEquals("血压成功数据已上传.请直接点击“体检报告”查看详情。", confirm());
		// The newest stored value is last in the values list.
		JSONObject v = store.list("values").getJSONObject(store.list("values").length() - 1);
		assertEquals("1 117 145/88 2025-03-05", v.get("loginInfoId") + " " + v.get("itemId") + " " + v.get("value") + " " + v.get("checkDate"));
	}

	@Test
	public void job29QuotaDetailDrawsWeightAsBmi() throws Exception {
		Activity tab = tab(home("13800000001", "123456"));
		((ViewGroup) tab.findViewById(R.id.alayout1)).getChildAt(1).performClick(); // 体重
		Activity d = open(tab);
		settle();
		assertEquals("69.5    kg", text(d, R.id.tvresult));
		assertEquals("正常", text(d, R.id.tvresultdescript));
		assertEquals("18.5~24", text(d, R.id.tvmin) + "~" + text(d, R.id.tvmax));
		// BMI 69.5/1.72² = 23.5: 提示落在正常段 (18.5-24) 的 5/5.5 处
		int normal = d.findViewById(R.id.normallayout).getLayoutParams().width;
		int tip = ((LinearLayout.LayoutParams) d.findViewById(R.id.tiplayout).getLayoutParams()).leftMargin;
		// The 1.5 px tolerance absorbs rounding of the integer layout widths.
		assertEquals(normal * 5 / 5.5, tip, 1.5);
	}

	@Test
	public void job30HistoryOfWeightsThenBmiAfterHeightUpload() throws Exception {
		// 王芳: 已有一次体重 (2024-05-08 52.0), 没有身高; 从管理菜单再上传两次体重
		ActivityController<HomeActivity> home = home("15900000003", "abc123");
		ViewGroup his = (ViewGroup) tab(home).findViewById(R.id.alayout2);
		View row = his.getChildAt(0);
		Activity keys = uploadKeys(home);
		uploadValue(openKey(keys, 1), "60", null, 2025, 1, 1);
		uploadValue(openKey(keys, 1), "62", null, 2025, 2, 1);
		home.resume();
		// The captured row object is replaced when the list reloads, which is used as the sign
		// that the reload finished.
		assertTrue(AppDriver.waitFor(() -> his.getChildAt(0) != row, 20000)); // 重新加载
		assertEquals(1, his.getChildCount());
		his.getChildAt(0).performClick(); // 体重
		Activity h = open(home.get().getLocalActivityManager().getCurrentActivity());
		settle();
		assertTrue(text(h, R.id.tv_ts).contains("请上传"));
		// With no height on record the history page asks to upload one, and it starts the upload
		// for a result.
		assertEquals("为正确显示BMI值,是否上传身高?", confirm());
		assertTrue(shadowOf(h).peekNextStartedActivityForResult().requestCode >= 0); // 要回上传结果
		Activity up = open(h);
		assertEquals("身高", text(up, R.id.tvquota));
		uploadValue(up, "160", null, 2025, 1, 1);
		assertTrue(up.isFinishing());
		// Delivering the upload result back makes the history page reload and then draw BMI.
		result(h, up); // 回到历史页重新加载
		assertTrue(AppDriver.waitFor(() -> text(h, R.id.tv_ts).startsWith("最近一次"), 10000));
		MyPath pv = (MyPath) h.findViewById(R.id.pv);
		// Dates are shown as yy-MM-dd in date order.
		assertEquals(Arrays.asList("24-05-08", "25-01-01", "25-02-01"), Arrays.asList(pv.years));
		assertArrayEquals(new Float[] { 52f, 60f, 62f }, plotted(pv, "data"));
		click(h, R.id.btn_change);
		settle();
		assertEquals("BMI值", text(h, R.id.tvquota));
		// 52/2.56 = 20.3, 60/2.56 = 23.4, 62/2.56 = 24.2.
		assertArrayEquals(new Float[] { 20.3f, 23.4f, 24.2f }, plotted(pv, "data")); // kg/1.6²
		assertEquals("18.5~24.0", text(h, R.id.tvlowvalue) + "~" + text(h, R.id.tvmaxvalue));
		click(h, R.id.btn_change);
		settle();
		assertEquals("体重", text(h, R.id.tvquota));
		assertArrayEquals(new Float[] { 52f, 60f, 62f }, plotted(pv, "data"));
	}

	/** 系统媒体库 (Robolectric 没有): 相机请求里的文件原样登记 (targetSdk < 30 时系统会登记) */
	public static class Media extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle b = new Bundle();
			b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return b;
		}

		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/** 相机 (Robolectric 下由测试充当) 把照片写到请求给的路径, 返回 RESULT_OK */
	/** 点拍照, 相机把 color 色的照片写到请求的路径; 返回相机意图 */
	static Intent shoot(Activity p, int color) throws Exception {
		click(p, R.id.iv_add_photo);
		Intent cam = nextIntent(p);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.getAction());
		// The photo is 1600×1200 and filled with a single color, so any pixel of the scaled copies
		// keeps that color.
		Bitmap b = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(path(cam))) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// No result is delivered here, so each caller chooses how the camera result arrives.
		return cam;
	}

	static String path(Intent cam) {
		return ((Uri) cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
	}

	static String takePhoto(Activity p, int color) throws Exception {
		Intent cam = shoot(p, color);
		// Delivers RESULT_OK with no data; the page has to rely on the path it put in the camera
		// request.
		shadowOf(p).receiveResult(cam, Activity.RESULT_OK, null);
		return path(cam);
	}

	/** 31: 相机在前台时拍照页被系统重建, 拍好的照片照样加入 */
	@Test
	public void photoKeptWhenThePageIsRecreatedDuringTheCamera() throws Exception {
		logIn("13800000001", "123456");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(Media.class, "media");
		ActivityController<PhotographDataActivity> c = Robolectric.buildActivity(PhotographDataActivity.class,
				intent(PhotographDataActivity.class)).setup();
		Intent cam = shoot(c.get(), Color.RED);
		// The page is rebuilt while the camera is out, and the result goes to the new instance
		// under CB_CAMERA; a matching tag shows the output path survived recreation.
		c.recreate();
		shadowOf(c.get()).callOnActivityResult(PhotographDataActivity.CB_CAMERA, Activity.RESULT_OK, null);
		assertEquals(path(cam), ((ViewGroup) c.get().findViewById(R.id.ly_photos)).getChildAt(0).getTag());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void job31PhotographPapersThumbnailsDeleteBigPictureAndUpload() throws Exception {
		logIn("13800000001", "123456");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(Media.class, "media");
		Activity p = app.start(intent(PhotographDataActivity.class));
		settle();
		ViewGroup photos = (ViewGroup) p.findViewById(R.id.ly_photos);
		takePhoto(p, Color.RED);
		String second = takePhoto(p, Color.BLUE);
		takePhoto(p, Color.GREEN);
		assertEquals(3, photos.getChildCount());
		// Thumbnails are scaled from 1600 to 200 px wide.
		assertEquals(200, ((BitmapDrawable) ((ImageView) photos.getChildAt(0)).getDrawable()).getBitmap().getWidth());
		// Long-pressing the second (blue) photo and confirming removes its view and deletes its
		// file.
		photos.getChildAt(1).performLongClick();
		assertEquals("是否删除照片?", confirm());
		assertEquals(2, photos.getChildCount());
		assertFalse(new File(second).exists());
		// After the deletion index 1 is the green photo, shown at 800 px wide in the big view.
		photos.getChildAt(1).performClick(); // 删除后点后面那张
		Activity big = open(p);
		Gallery g = (Gallery) big.findViewById(R.id.gallery);
		assertEquals(2, g.getAdapter().getCount());
		assertEquals(1, g.getSelectedItemPosition());
		Bitmap shown = ((BitmapDrawable) ((ImageView) g.getAdapter().getView(g.getSelectedItemPosition(), null, g)).getDrawable()).getBitmap();
		assertEquals(800, shown.getWidth());
		assertTrue(Color.green(shown.getPixel(400, 300)) > 240);
		click(p, R.id.et_hospital);
		pickOnWheel(1);
		click(p, R.id.et_year);
		pickDate(2024, 4, 12);
		click(p, R.id.btn_upload);
		assertTrue(toast("上传成功"));
		// One upload record per remaining photo; the first is the red one, sent as base64 PNG
		// scaled to 800 px wide.
		assertEquals(2, store.list("photos").length());
		JSONObject sent = store.list("photos").getJSONObject(0);
		assertEquals("张三 广州天河健康体检中心 2024-04-12 png", sent.get("phyexamUser") + " " + sent.get("hospitalName")
				+ " " + sent.get("phyexamDate") + " " + sent.get("format"));
		byte[] png = java.util.Base64.getDecoder().decode(sent.getString("content"));
		Bitmap got = BitmapFactory.decodeByteArray(png, 0, png.length);
		assertEquals(800, got.getWidth());
		int px = got.getPixel(400, 300); // 留下的是红色那张 (JPEG 有损)
		assertTrue(Color.red(px) > 240 && Color.blue(px) < 16);
	}

	@Test
	public void job32KnowledgeTabListAndDetail() throws Exception {
		ActivityController<HomeActivity> home = home("13800000001", "123456");
		((TabWidget) home.get().findViewById(android.R.id.tabs)).getChildTabViewAt(3).performClick();
		Activity info = tab(home);
		ListView lv = (ListView) info.findViewById(R.id.listview);
		assertTrue(AppDriver.waitFor(() -> lv.getAdapter().getCount() == 3, 20000));
		assertEquals(Arrays.asList("体检前需要注意什么？", "体检前一天清淡饮食，晚上十点后禁食。", "2024-05-20", "阅读 326"), rowTexts(lv, 0));
		assertEquals("血压偏高怎么办", rowTexts(lv, 2).get(0));
		// Clicking adapter row 1 opens that article's detail.
		lv.getAdapter().getView(1, null, lv).performClick();
		Activity d = open(info);
		assertEquals("如何看懂血常规报告", text(d, R.id.info_title));
		assertTrue(text(d, R.id.info_content).startsWith("白细胞升高多提示感染"));
	}
}
