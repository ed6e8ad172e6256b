/*
 * Drives HttpUtil directly against the stub server, with a main-looper Handler as the callback
 * that appends each message's obj to a list. It makes two executions with the same request map and
 * URL, the first with no argument and the second with "1". Each execution waits for the list to
 * grow before the next one starts, so results can be read by index: index 0 is the JSON reply and
 * index 1 is the text reply.
 */
package com.zalvilio.ehealth.check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zalvilio.http.HttpUtil;
import com.zalvilio.http.RequestDao;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** HttpUtil 直接调用 (无界面以 Handler 取结果): 经桩服务器 */
public class HttpUtilTest extends AccountSteps {

	/** 回调对象是 Handler 时, 它收到 JSON (无参数) 与文本 ("1") */
	@Test
	public void handlerGetsJsonAndText() throws Exception {
		// Filled only from handleMessage, so the size checks assume exactly one message per
		// execute.
		List<Object> got = new ArrayList<Object>();
		Handler h = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				got.add(msg.obj);
			}
		};
		Context ctx = RuntimeEnvironment.getApplication();
		Map<String, String> map = RequestDao.getProductInfo("1");
		String url = "http://203.0.113.10:8026/Phyexam/bodycheck/getProductInfo.do";
		new HttpUtil(ctx, map, url, false, h).execute();
		assertTrue(AppDriver.waitFor(() -> got.size() == 1, 10000));
		new HttpUtil(ctx, map, url, false, h).execute("1");
		assertTrue(AppDriver.waitFor(() -> got.size() == 2, 10000));
		assertEquals("0000", ((JSONObject) got.get(0)).optString("resultCode"));
		// Reparsing the text reply and comparing toString output checks that both replies carry
		// the same content regardless of how the raw text is spaced.
		assertEquals(got.get(0).toString(), new JSONObject((String) got.get(1)).toString());
	}
}
