/*
 * Drives the doctor-consultation screens end to end against the stub server, with WebSocket
 * clients on the server's /chat endpoint playing the doctor or a second client of the same user.
 * Sock collects the JSON frames it receives, and await takes out the one that matches. until pumps
 * the main looper while moving Robolectric's clock forward, so postDelayed work in the screens
 * runs. Helpers log in, open the consultation screen after both of its startup queries are done,
 * submit a question to reach the chat screen, and call the server's inquiry HTTP actions directly.
 * The tests cover the authorization prompt, the question rules, text and image chat, unread
 * counts, the doctor list and details, swipe-delete and paging in the question list, and the
 * contact page.
 */
package com.zalvilio.ehealth.check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.zalvilio.domain.Hospital;
import com.zalvilio.domain.Question;
import com.zalvilio.im.IMDataBase;
import com.zalvilio.im.Message;
import com.zalvilio.stub.Store;
import com.zalvilio.ui.ImageGalleryActivity;
import com.zalvilio.ui.SwipeListView;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 向医生咨询 (JOBS 33-37): 经真实界面与桩服务器, 医生由测试里的 websocket 扮演 */
public class AskJobsTest extends AccountSteps {
	/**
	 * The exact line the chat screen shows once a question has been submitted; ask() waits for it.
	 */
	private static final String WAITING = "问题已经提交，正等待医生回复（您也可退出等待）...";
	/**
	 * Each Sock adds itself here in its constructor, so closeSockets can close it.
	 */
	private final List<Sock> socks = new ArrayList<Sock>();

	/** 先关测试里的 websocket, 再由基类停服务器 */
	@After
	public void closeSockets() throws Exception {
		// A subclass @After runs before the base class's down(), so the sockets close while the
		// server is still up.
		for (Sock s : socks)
			s.closeBlocking();
	}

	/** 测试里的 /chat 连接: 医生 ("doctor", userId) 或另一台客户端 ("client", 手机号) */
	class Sock extends WebSocketClient {
		/**
		 * A copy-on-write list, because onMessage adds frames on the client's own thread while
		 * await iterates over them on the test thread.
		 */
		final List<JSONObject> got = new CopyOnWriteArrayList<JSONObject>();
		final String identity, user;

		Sock(String identity, String user) throws Exception {
			// The server port is only known once up() has run, so a Sock can be built inside a
			// test but not as a field initializer.
			super(URI.create("ws://127.0.0.1:" + app.server.port() + "/chat"));
			this.identity = identity;
			this.user = user;
			socks.add(this);
			// Waits up to 5 s for the handshake and fails the test if it does not complete.
			assertTrue(connectBlocking(5, TimeUnit.SECONDS));
		}

		void frame(Object... kv) {
			// Each frame combines the identity fields with the given key/value pairs.
			send(Store.json(Store.json("identity", identity, "fromUserName", user, "name", "测试"), kv).toString());
		}

		/** 等到一帧 key == value 并交出 */
		JSONObject await(String key, Object value) {
			JSONObject[] f = new JSONObject[1];
			// Both sides are compared as strings, so a numeric value such as 101 matches a field
			// "101"; if several frames match, the last one in the list is taken.
			assertTrue(key + "=" + value, until(() -> {
				for (JSONObject o : got)
					if (String.valueOf(value).equals(o.optString(key)))
						f[0] = o;
				return f[0] != null;
			}));
			// Removing the frame means a second await for the same key and value needs a new
			// frame.
			got.remove(f[0]);
			return f[0];
		}

		@Override
		public void onMessage(String s) {
			try {
				got.add(new JSONObject(s));
			} catch (Exception e) {
				throw new AssertionError(s);
			}
		}

		@Override
		public void onOpen(ServerHandshake h) {
		}

		@Override
		public void onClose(int code, String reason, boolean remote) {
		}

		@Override
		public void onError(Exception e) {
		}
	}

	/** 跑主线程 looper 并推进时钟 (界面用 postDelayed 发消息), 直到 c 成立 */
	static boolean until(BooleanSupplier c) {
		// A 15 s wall-clock limit; simulated time moves on only by 20 ms per round, whatever the
		// real time.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// idleFor advances the clock by 20 ms and runs whatever falls due, so delayed posts
			// from the screens fire.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (c.getAsBoolean())
				return true;
			if (System.currentTimeMillis() > end)
				return false;
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	/**
	 * Each round drains every intent from started, so intents for other classes are thrown away.
	 * If several intents match, the one started last is kept.
	 */
	private Intent nextIntent(Activity from, Class<?> cls) {
		Intent[] got = new Intent[1];
		assertTrue(cls.getSimpleName(), until(() -> {
			for (Intent i : AppDriver.startedIntents(from))
				if (i.getComponent().getClassName().equals(cls.getName()))
					got[0] = i;
			return got[0] != null;
		}));
		return got[0];
	}

	private static List<String> texts(Activity a) {
		return AppDriver.texts(a.getWindow().getDecorView());
	}

	/** 从启动器进入, 登录页经服务器登录 (自动登录默认勾选), 返回登录页 */
	private Activity login(String number, String pwd) throws Exception {
		Login login = toLogin();
		signIn(login, number, pwd);
		nextIntent(login, HomeActivity.class);
		return login;
	}

	/** 首页第 1 个标签的咨询页, 等授权与值班时间两次查询回来 */
	private Activity askScreen(Activity from) throws Exception {
		Activity ask = app.start(new Intent(from, ExaminationAskDoctorActivity.class));
		View b = ask.findViewById(R.id.btn_upload);
		// The upload button gets one of these two backgrounds only once the queries have come
		// back, so either one means the screen is ready.
		assertTrue(until(() -> b.getBackground() != null && (shadowOf(b.getBackground()).getCreatedFromResId() == R.drawable.btn_login
				|| shadowOf(b.getBackground()).getCreatedFromResId() == R.drawable.btn_confirm)));
		return ask;
	}

	/** 咨询页提问 -> 聊天页 (授权为 1 的用户直接进入) */
	private Activity ask(Activity from, String question) throws Exception {
		Activity ask = askScreen(from);
		type(ask, R.id.edstr, question);
		ask.findViewById(R.id.btn_upload).performClick();
		Activity chat = app.start(nextIntent(ask, IMGuideActivity.class));
		assertTrue(until(() -> texts(chat).contains(WAITING)));
		return chat;
	}

	/** 等到显示着的最新对话框含文字 text (而不是请求时的进度框) */
	private static Dialog dialogWith(String text) {
		// The dialog must be showing and contain the text, so the progress dialog shown during a
		// request does not count.
		assertTrue(text, until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& AppDriver.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(text)));
		return ShadowDialog.getLatestDialog();
	}

	private JSONObject post(String path, String form) throws Exception {
		// Plain form POST to the stub's inquiry actions; getInputStream throws on an error status,
		// which answerNum turns into an AssertionError.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + app.server.port() + "/inquiry/inquiry/" + path).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}

	private int answerNum(String phone) {
		try {
			return post("getAnswerNum.action", "clientId=" + phone).getInt("num");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private Sock doctor() throws Exception {
		// The doctor logs in with user id "101" and is ready once the server replies with a
		// "waiting" event.
		Sock d = new Sock("doctor", "101");
		d.frame("msgType", "event", "event", "login");
		d.await("event", "waiting");
		return d;
	}

	/** 医生接诊张三刚提的问题, 返回会话号 */
	private long startChat(Sock doc) throws Exception {
		// The session id is the stored question's id for this user; the doctor must send startchat
		// with it.
		long id = store.find("questions", "clientId", "13800000001").getLong("id");
		doc.frame("msgType", "event", "event", "startchat", "sessionId", id);
		return id;
	}

	/** 33: 提问 -> 有无未结束问题 -> 授权对话框 (仅本次) -> 聊天页提交问题, 等待医生 */
	@Test
	public void askAuthorizeAndSubmit() throws Exception {
		Activity login = login("13800000002", "654321");
		Activity ask = askScreen(login);
		type(ask, R.id.edstr, "最近总是头晕，需要做什么检查？");
		ask.findViewById(R.id.btn_upload).performClick();
		// btn2 is the authorize-once choice; afterwards the server stores authorize 2 for this
		// user.
		dialogWith("授权提示").findViewById(R.id.btn2).performClick();
		Intent im = nextIntent(ask, IMGuideActivity.class);
		assertEquals("最近总是头晕，需要做什么检查？", im.getStringExtra("data"));
		assertTrue(until(() -> store.userByPhone("13800000002").optInt("authorize") == 2));
		Activity chat = app.start(im);
		assertTrue(until(() -> texts(chat).contains(WAITING)));
		JSONObject q = store.find("questions", "clientId", "13800000002");
		assertEquals("最近总是头晕，需要做什么检查？", q.optString("content"));
		// An empty endTime means the question is still open.
		assertEquals("", q.optString("endTime"));
	}

	/** 33 的规则: 空问题被拒; 非值班时间不能提问; 有未结束问题时可回到原会话 */
	@Test
	public void askRules() throws Exception {
		Activity login = login("13800000001", "123456");
		Activity ask = askScreen(login);
		// Submitting with an empty question field shows a toast and starts nothing.
		ask.findViewById(R.id.btn_upload).performClick();
		assertEquals("请填写咨询问题", ShadowToast.getTextOfLatestToast());
		// A second client of the same user asks first, so the consultation screen finds an
		// unfinished question.
		Sock other = new Sock("client", "13800000001");
		other.frame("msgType", "event", "event", "question", "content", "上次的问题");
		long id = other.await("event", "questionok").getLong("sessionId");
		type(ask, R.id.edstr, "新问题");
		ask.findViewById(R.id.btn_upload).performClick();
		// btn1 returns to the open session, so the intent carries the earlier question's id and
		// isFromList set to true.
		dialogWith("会话未结束，是否提出新问题？").findViewById(R.id.btn1).performClick();
		Intent back = nextIntent(ask, IMGuideActivity.class);
		assertEquals(id, ((Question) back.getSerializableExtra("question")).getIdInt());
		assertTrue(back.getBooleanExtra("isFromList", false));

		// The dutyTime entry "2" is changed to 00:00 to 00:00; a new consultation screen then
		// shows the out-of-hours label and makes the button unclickable.
		store.obj("dutyTime").put("2", new JSONArray().put("00:00").put("00:00"));
		Activity closed = askScreen(login);
		Button b = (Button) closed.findViewById(R.id.btn_upload);
		assertEquals("请在规定的服务时间内咨询", b.getText().toString());
		assertFalse(b.isClickable());
	}

	/** 34: 医生接诊, 文字双向, 长按复制, 医生结束会话; 离开时消息存入 IMDataBase */
	@Test
	public void chatWithDoctor() throws Exception {
		Activity chat = ask(login("13800000001", "123456"), "血压 150/95 要紧吗？");
		Sock doc = doctor();
		long id = startChat(doc);
		assertTrue(until(() -> texts(chat).contains("您好,陈建国医生为您解答问题!")));
		assertEquals(View.VISIBLE, chat.findViewById(R.id.layout_input).getVisibility());

		type(chat, R.id.et_input_content, "平时没有不舒服");
		chat.findViewById(R.id.btn_send).performClick();
		JSONObject t = doc.await("content", "平时没有不舒服");
		assertEquals(id, t.getLong("sessionId"));
		doc.frame("msgType", "text", "sessionId", id, "content", "建议一周内复测血压");
		assertTrue(until(() -> texts(chat).contains("建议一周内复测血压")));
		// The reply was shown while the user was in the chat, so the server counts nothing unread.
		assertEquals(0, answerNum("13800000001"));

		ListView lv = (ListView) chat.findViewById(R.id.listview);
		// Index of the last data row: with 5 adapter items and 1 footer, this is 3.
		int last = lv.getAdapter().getCount() - lv.getFooterViewsCount() - 1;
		row(lv, last).findViewById(R.id.tv_content_reply).performLongClick();
		// A long press opens a list dialog whose item 0 copies the message text to the clipboard.
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(menu).clickOnItem(0);
		ClipboardManager cb = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("建议一周内复测血压", cb.getPrimaryClip().getItemAt(0).getText().toString());

		doc.frame("msgType", "event", "event", "stopchat", "sessionId", id);
		assertTrue(until(() -> "会话已经终止!".equals(ShadowToast.getTextOfLatestToast())));
		// After stopchat the input bar is hidden and the server sets the question's endTime.
		assertEquals(View.GONE, chat.findViewById(R.id.layout_input).getVisibility());
		assertFalse(store.find("questions", "id", id).optString("endTime").isEmpty());

		// Pausing makes the chat screen save its messages; they are then read back from IMDataBase
		// by the session id cast to int.
		pause(chat);
		List<String> saved = new ArrayList<String>();
		for (Message m : new IMDataBase(chat).getMsgsBySessionId((int) id))
			saved.add(m.getMsgContent());
		assertTrue(saved.toString(), saved.contains("平时没有不舒服") && saved.contains("建议一周内复测血压"));
	}

	/** 34: 图片消息显示为图, 点开 ImageGalleryActivity; 返回后会话照常 */
	@Test
	public void imageMessageOpensGallery() throws Exception {
		Activity chat = ask(login("13800000001", "123456"), "这张化验单正常吗？");
		Sock doc = doctor();
		long id = startChat(doc);
		assertTrue(until(() -> chat.findViewById(R.id.layout_input).getVisibility() == View.VISIBLE));
		// The doctor sends the image as Base64 of a PNG from the stub files.
		String png = Base64.getEncoder().encodeToString(Files.readAllBytes(new File("stubs/files/dl/photos/doctor/101.png").toPath()));
		doc.frame("msgType", "image", "sessionId", id, "content", png, "title", "示意图");
		ListView lv = (ListView) chat.findViewById(R.id.listview);
		// Waits until the image message makes four data rows; the image is row index 3.
		assertTrue(until(() -> lv.getAdapter().getCount() - lv.getFooterViewsCount() == 4));
		View pic = row(lv, 3).findViewById(R.id.iv_pic);
		assertEquals(View.VISIBLE, pic.getVisibility());
		pic.performClick();
		Intent open = nextIntent(chat, ImageGalleryActivity.class);
		// The chat is paused before the gallery starts, as Android would do when a new screen
		// covers it.
		pause(chat);
		Activity gallery = app.start(open);
		ImageView big = (ImageView) gallery.findViewById(R.id.iv_big_img);
		assertTrue(big.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) big.getDrawable()).getBitmap() != null);
		// With the chat paused, only the doctor's connection stays open on the server.
		assertTrue(until(() -> app.server.chat().getConnections().size() == 1));
		long t = System.currentTimeMillis();
		// Lets at least 300 ms of real time pass while the looper keeps running; the result is
		// ignored on purpose.
		until(() -> System.currentTimeMillis() - t > 300);
		gallery.finish();

		resume(chat);
		// On resume the chat reconnects, giving two connections, and the test also waits until the
		// latest dialog is no longer showing.
		assertTrue(until(() -> app.server.chat().getConnections().size() == 2 && !ShadowDialog.getLatestDialog().isShowing()));
		type(chat, R.id.et_input_content, "看到了");
		chat.findViewById(R.id.btn_send).performClick();
		doc.await("content", "看到了");
	}

	/** 34: 用户不在时医生的回复算未读 (getAnswerNum, 列表 "新消息"); 从列表回到会话, 历史由 getMessage 显示后已读 */
	@Test
	public void replyWhileAwayIsUnreadUntilHistory() throws Exception {
		Activity login = login("13800000001", "123456");
		Activity chat = ask(login, "孩子发烧 38.5 度");
		Sock doc = doctor();
		long id = startChat(doc);
		assertTrue(until(() -> chat.findViewById(R.id.layout_input).getVisibility() == View.VISIBLE));
		// With the chat paused and disconnected, the doctor's reply is counted as unread by
		// getAnswerNum.
		pause(chat);
		assertTrue(until(() -> app.server.chat().getConnections().size() == 1));
		doc.frame("msgType", "text", "sessionId", id, "content", "先物理降温，多喝水");
		assertTrue(until(() -> answerNum("13800000001") == 1));

		Activity list = app.start(new Intent(login, QuestionListActivity.class));
		ListView lv = (ListView) list.findViewById(R.id.listview);
		assertTrue(until(() -> lv.getAdapter().getCount() - lv.getFooterViewsCount() == 1));
		assertEquals(View.VISIBLE, row(lv, 0).findViewById(R.id.layoutisnew).getVisibility());
		// front is the row's clickable top layer, which opens that session.
		row(lv, 0).findViewById(R.id.front).performClick();
		Activity again = app.start(nextIntent(list, IMGuideActivity.class));
		assertTrue(until(() -> texts(again).contains("先物理降温，多喝水")));
		// Showing the history marks the reply as read, so the count drops back to 0.
		assertEquals(0, answerNum("13800000001"));

		// 先前那个聊天界面此时结束, 这个照常发消息
		InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(chat);
		assertTrue(until(() -> again.findViewById(R.id.layout_input).getVisibility() == View.VISIBLE));
		type(again, R.id.et_input_content, "已经退烧了");
		again.findViewById(R.id.btn_send).performClick();
		doc.await("content", "已经退烧了");
	}

	/** 35: 聊天页标题栏 "医生列表" -> 分页医生列表 (3 名, 一页取完) -> 医生详情 */
	@Test
	public void doctorsAndDetails() throws Exception {
		Activity chat = ask(login("13800000001", "123456"), "想问问内分泌科");
		chat.findViewById(R.id.tv_agree).performClick();
		Activity list = app.start(nextIntent(chat, DoctorListActivity.class));
		ListView lv = (ListView) list.findViewById(R.id.listview);
		assertTrue(until(() -> lv.getAdapter().getCount() - lv.getFooterViewsCount() == 3));
		// All three doctors fit in one page, so no loading footer remains.
		assertEquals(0, lv.getFooterViewsCount());
		// 有照片的行复用给没有照片的医生: 不再显示前一位的照片
		View first = row(lv, 0);
		ImageView photo = (ImageView) first.findViewById(R.id.layout);
		assertTrue(until(() -> photo.getDrawable() != null));
		// Row 0 is passed back as convertView for position 2, whose doctor has no photo; the
		// adapter must clear the reused ImageView.
		lv.getAdapter().getView(2, first, lv);
		assertNull(photo.getDrawable());
		View r = row(lv, 1);
		assertTrue(AppDriver.texts(r).contains("林晓梅"));
		r.performClick();
		Activity det = app.start(nextIntent(list, DoctorDetailsActivity.class));
		assertTrue(until(() -> texts(det).contains("林晓梅")));
		assertTrue(texts(det).containsAll(Arrays.asList("广州市第一人民医院", "内分泌科", "糖尿病、甲状腺疾病", "副主任医师，医学博士。")));
	}

	private static void touch(View v, int action, float x, float y, long down, long t) {
		// Arguments are downTime, eventTime, action, x, y and metaState; the event is recycled
		// after it is dispatched.
		MotionEvent e = MotionEvent.obtain(down, t, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** 手指从 (x0,y0) 拖到 (x1,y1); 起落同点即轻点 */
	private static void drag(View v, float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		touch(v, MotionEvent.ACTION_DOWN, x0, y0, t, t);
		// Five moves, 40 ms apart, along the straight line; none are sent when start equals end,
		// which makes a tap.
		for (int i = 1; i <= 5 && (x0 != x1 || y0 != y1); i++)
			touch(v, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5, t, t + 40 * i);
		touch(v, MotionEvent.ACTION_UP, x1, y1, t, t + 240);
		// One until round: about 20 ms of simulated time so the list can react to the gesture.
		until(() -> true);
	}

	/** 由测试里的客户端连接提问 (新问题结束同一用户的旧问题), 返回 sessionId */
	private long question(Sock c, String text) {
		c.frame("msgType", "event", "event", "question", "content", text);
		// optLong gives 0 if the reply has no sessionId.
		return c.await("event", "questionok").optLong("sessionId");
	}

	private int items(ListView lv) {
		// Footer rows are not data, so they are subtracted.
		return lv.getAdapter().getCount() - lv.getFooterViewsCount();
	}

	/** 36: 我的问题 (首页标题栏): 新的在前; 左滑露出删除, 点删除后服务器的列表不再有它 */
	@Test
	public void myQuestionsSwipeDelete() throws Exception {
		Activity login = login("13800000001", "123456");
		Sock c = new Sock("client", "13800000001");
		question(c, "旧问题");
		long id = question(c, "新问题");
		Activity list = app.start(new Intent(login, QuestionListActivity.class));
		SwipeListView lv = (SwipeListView) list.findViewById(R.id.listview);
		// Also waits for at least two laid-out child rows, so getChildAt can be used.
		assertTrue(until(() -> items(lv) == 2 && lv.getChildCount() >= 2));
		View first = lv.getChildAt(0);
		assertTrue(AppDriver.texts(first).containsAll(Arrays.asList("新问题", "咨询中")));
		assertTrue(AppDriver.texts(lv.getChildAt(1)).containsAll(Arrays.asList("旧问题", "已结束")));
		// y is the middle of the first row; right is 20 px in from the right edge, where the
		// revealed delete button sits.
		float y = first.getTop() + first.getHeight() / 2f, right = lv.getWidth() - 20;
		// Swiping left from 80% to 20% of the width should move the row's front layer left to
		// reveal delete.
		drag(lv, lv.getWidth() * 0.8f, y, lv.getWidth() * 0.2f, y);
		assertTrue(first.findViewById(R.id.front).getTranslationX() < 0);
		// A tap at the same point hits the revealed delete button.
		drag(lv, right, y, right, y);
		assertTrue(until(() -> items(lv) == 1));
		assertTrue(until(() -> store.find("questions", "id", id).optBoolean("deleted")));
		// The server's list is checked directly: one question left, the older one.
		JSONObject left = post("getQuestion.action", "clientId=13800000001&pageNum=1&pageSize=10");
		assertEquals(1, left.getInt("total"));
		assertEquals("旧问题", left.getJSONArray("response").getJSONObject(0).getString("content"));
	}

	/** 36 的规则: 一页 10 条, 滚到底取下一页, 取完去掉页脚, 不再增加 */
	@Test
	public void questionPagingEnds() throws Exception {
		Activity login = login("13800000001", "123456");
		Sock c = new Sock("client", "13800000001");
		// Twelve questions, so the first page of 10 leaves 2 for page two.
		for (int i = 1; i <= 12; i++)
			question(c, "问题" + i);
		Activity list = app.start(new Intent(login, QuestionListActivity.class));
		ListView lv = (ListView) list.findViewById(R.id.listview);
		assertTrue(until(() -> items(lv) == 10));
		assertEquals(1, lv.getFooterViewsCount());
		// Six upward drags scroll to the end, which triggers the next page load.
		for (int k = 0; k < 6; k++)
			drag(lv, 100, lv.getHeight() - 50, 100, 50);
		assertTrue(until(() -> items(lv) == 12));
		assertEquals(0, lv.getFooterViewsCount());
		// Further scrolling once everything is loaded must add no rows.
		for (int k = 0; k < 3; k++)
			drag(lv, 100, lv.getHeight() - 50, 100, 50);
		assertEquals(12, items(lv));
		// Newest first, so the first question asked ends up at the last index, 11.
		assertEquals("问题1", ((Question) lv.getItemAtPosition(11)).getContent());
	}

	/** 37: 套餐详情的电话行 -> 联系方式 */
	@Test
	public void contactFromSetMeal() throws Exception {
		Activity login = login("13800000001", "123456");
		// A hand-built hospital with id "1" is passed as the "data" extra; the detail screen loads
		// its contact number from the server.
		Hospital h = new Hospital();
		h.setHId("1");
		h.setHName("广州市第一人民医院体检中心");
		Activity detail = app.start(new Intent(login, ExaminationComboDetail.class).putExtra("data", h));
		assertTrue(until(() -> texts(detail).contains("咨询电话: 020-81048000")));
		detail.findViewById(R.id.layout_contact).performClick();
		Activity contact = app.start(nextIntent(detail, ContactDetailActivity.class));
		assertTrue(texts(contact).containsAll(Arrays.asList("联系方式", "咨询方式：\n020-81048000")));
	}
}
