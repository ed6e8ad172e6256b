/*
 * Runs one form-encoded HTTP POST as an AsyncTask and turns the reply into a JSONObject, Bitmap or
 * String, depending on the arguments given to execute. onPreExecute may show a progress dialog.
 * doInBackground checks connectivity, sleeps for the optional delay, then fetches. onPostExecute
 * maps the JSON resultCode to retCode, and optResult2 then toasts, opens the Login screen or
 * passes the result to optResult. Results go to a CallBack when cbObj implements it, otherwise to
 * a Handler. isok, retCode and progressDlg are instance state carried from one phase to the next,
 * and AsyncTask allows one execute per instance.
 */
package com.zalvilio.http;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.zalvilio.ehealth.check.Login;
import com.zalvilio.utils.Constant;
import com.zalvilio.utils.MethodUtil;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

/**
 * @Title: HttpUtil.java
 * @Package com.zalvilio.http
 * @Description: http访问封装类
 */
public class HttpUtil extends AsyncTask {
	/////服务器端返回的状态字段bean:resultCode;response:jsonObje数据内容
	public static final String RESULTCODE = "resultCode";
	public static final String RESPONSE = "response";

	// 请求服务器端地址
	private String url;

	// 请求参数
	private Map<String, String> map;

	// 上下文参数
	private Context context;

	/**
	 * Receives results as Message.obj; set only when cbObj is not a CallBack.
	 */
	private Handler handler;

	/**
	 * Set when cbObj implements CallBack, in which case the handler stays null.
	 */
	private CallBack callback;

	/**
	 * Created in onPreExecute only when isTips is true; whether it is still showing in
	 * onPostExecute decides if the isFailureCallback path applies.
	 */
	private ProgressDialog progressDlg;

	// 是否需要加载提示框
	private boolean isTips;

	//自定义提示语
	private String tipsMsg;

	// 是否请求成功
	private boolean isok;
	
	private String phoneNumber;

	// 后台请求延时
	private long delay = 0;

	//如果是正常非账号异常情况下,是否接收服务器端返回数据
	private boolean isFailureCallback;
	
	//返回服务器端返回的状态，-1：代表无网络，0：代表网络异常，1：代表网络访问正常，2：代表用户没登，3：代表其他错误
	private int retCode = -1000;
	
	/**
	 * cbObj must be a CallBack or a Handler; any other non-null object fails the Handler cast
	 * here, and null leaves both targets empty so results are silently dropped.
	 */
	public HttpUtil(Context context, Map<String, String> map, String url, boolean isTips, Object cbObj) {
		this.context = context;
		this.map = map;
		this.url = url;
		this.isTips = isTips;
		if (cbObj instanceof CallBack) {
			this.callback = (CallBack) cbObj;
		} else {
			handler = (Handler) cbObj;
		}
	}
	
	/**
	 * @param context
	 * @param map
	 *            请求参数
	 * @param url
	 *            请求服务器端地址
	 * @param isTips
	 *            是否加载提示框
	 * @param cbObj
	 *            回调对象
	 * @param tipsMsg
	 *            提示框显示语句
	 */
	public HttpUtil(Context context, Map<String, String> map, String url, boolean isTips, Object cbObj, String tipsMsg) {
		// tipsMsg replaces the default dialog text in onPreExecute; null keeps the default.
		this(context, map, url, isTips, cbObj);
		this.tipsMsg = tipsMsg;
	}

	/**
	 * delay is in milliseconds for Thread.sleep in doInBackground; zero or negative skips the
	 * sleep.
	 */
	public HttpUtil(Context context, Map<String, String> map, String url, boolean isTips, Object cbObj, long delay) {
		this(context, map, url, isTips, cbObj);
		this.delay = delay;
	}


	/**
	 * @param context
	 * @param map
	 * @param url
	 * @param isTips
	 * @param cbObj
	 * @param isFailureCallback
	 *            如果是正常非账号异常情况下,是否接收服务器端返回数据
	 */
	public HttpUtil(Context context, Map<String, String> map, String url, boolean isTips, Object cbObj, boolean isFailureCallback) {
		// isFailureCallback only has an effect when isTips is true, since it is checked inside the
		// showing-dialog branch of onPostExecute.
		this(context, map, url, isTips, cbObj);
		this.isFailureCallback = isFailureCallback;
	}

	/**
	 * 发起post请求,将返回内容解析为JSONObject
	 */
	public JSONObject getJsonObj2() {
		// Runs in the background thread; on success sets isok and returns the parsed reply, and
		// any connection, read or parse failure ends in null.
		BufferedReader br = null;
		StringBuffer stringBuffer = null;
		// With the bound i < 1 there is a single attempt; an exception hits continue, the loop
		// ends with isok still false and the method returns null.
		for (int i = 0; !isok&& i < 1; i++) {
			try {
				HttpParams httpParameters = new BasicHttpParams();
				int timeoutConnection = Constant.TIMEOUT;
				HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
				int timeoutSocket = Constant.TIMEOUT;
				HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
				HttpClient httpclient = new DefaultHttpClient(httpParameters);
				HttpPost httppost = new HttpPost(RequestDao.serverUrl(url));

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				
				//解决去掉设置的代理
				if (httpParameters.getParameter(ConnRouteParams.DEFAULT_PROXY) != null) {
					httpParameters.removeParameter(ConnRouteParams.DEFAULT_PROXY);
				}
				// NO_HOST as DEFAULT_PROXY makes the client connect directly instead of through a
				// configured proxy; the removal above only clears an earlier value.
				httpParameters.setParameter(ConnRouteParams.DEFAULT_PROXY, ConnRouteParams.NO_HOST);
				
				// testUrl is built only for the log line; the request sends the pairs in the body.
				// For map {a=1} the log shows url?a=1& with values unencoded.
				StringBuilder testUrl = new StringBuilder(url);
				if (map != null) {
					testUrl.append("?");
					Iterator<Entry<String, String>> it = map.entrySet().iterator();
					while (it.hasNext()) {
						Entry<String, String> entry = it.next();
						String key = entry.getKey();
						String value = entry.getValue();
						nameValuePairs.add(new BasicNameValuePair(key, value));
						testUrl.append(key).append("=").append(value).append("&");
					}
				}
				MethodUtil.log(testUrl.toString(), null);
				// A null map gives an empty pair list, so an empty form body is still posted.
				HttpEntity httpEntity = new UrlEncodedFormEntity(nameValuePairs, "utf-8");
				httppost.setEntity(httpEntity);
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity entity = response.getEntity();
				// Lines are joined without separators, which keeps JSON valid because newlines
				// there are only whitespace.
				br = new BufferedReader(new InputStreamReader(entity.getContent(), "UTF-8"));
				stringBuffer = new StringBuffer();
				String line = br.readLine();
				while (line != null) {
					stringBuffer.append(line);
					line = br.readLine();
				}
				br.close();
				// Nulling br stops the finally block from closing it a second time.
				br = null;
				isok = true;
			} catch (Exception e) {
				e.printStackTrace();
				continue;
			} finally {
				if (br != null) {
					try {
						br.close();
						br = null;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		// An empty body gives null just like a failed request, so onPostExecute reports both as
		// retCode 0.
		if (isok && stringBuffer != null && !"".equals(stringBuffer.toString())) {
			String resutl = stringBuffer.toString();
			MethodUtil.log("resutl:" + resutl, getClass());
			try {
				return new JSONObject(resutl);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 发起post请求,获取网络数据流
	 * 
	 * @return InputStream
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	public InputStream getInputStream() throws IllegalStateException, IOException {
		// Same client setup as getJsonObj2 but without the proxy override or logging; errors
		// propagate, and the caller owns the returned stream and must close it.
		HttpParams httpParameters = new BasicHttpParams();
		int timeoutConnection = Constant.TIMEOUT;
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		int timeoutSocket = Constant.TIMEOUT;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		HttpClient httpclient = new DefaultHttpClient(httpParameters);
		HttpPost httppost = new HttpPost(RequestDao.serverUrl(url));

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		if (map != null) {
			Set<Entry<String, String>> set = map.entrySet();
			Iterator<Entry<String, String>> it = set.iterator();
			while (it.hasNext()) {
				Entry<String, String> entry = it.next();
				nameValuePairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
			}
		}
		HttpEntity httpEntity = new UrlEncodedFormEntity(nameValuePairs, "utf-8");
		httppost.setEntity(httpEntity);
		HttpResponse response = httpclient.execute(httppost);
		HttpEntity entity = response.getEntity();
		return entity.getContent();
	}

	/**
	 * 获取文本内容,网络异常时返回null
	 * 
	 * @return String
	 */
	public String getContent() {
		// Returns null on any exception, otherwise the whole body as text.
		String content = null;
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		InputStream inputStream = null;
		try {
			inputStream = getInputStream();
			if (inputStream != null) {
				byte[] buffer = new byte[1024];
				int len = -1;
				while ((len = inputStream.read(buffer)) > 0) {
					byteArrayOutputStream.write(buffer, 0, len);
				}
			} else {
				MethodUtil.log("getinputstream\u4e3a\u7a7a", getClass());
			}
		} catch (IllegalStateException e) {
			MethodUtil.log("\u7f51\u7edc\u5f02\u5e381", getClass());
			return content;
		} catch (Exception e) {
			MethodUtil.log("\u7f51\u7edc\u5f02\u5e382", getClass());
			return content;
		} finally {
			try {
				byteArrayOutputStream.close();
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (Exception e) {
			}
		}
		// toString decodes with the platform default charset, not the UTF-8 used for the request
		// body.
		return byteArrayOutputStream.toString();
	}

	/**
	 * 获取bitmap
	 * 
	 * @return
	 */
	public Bitmap getBitmap() {
		// Null when the request fails or BitmapFactory cannot decode the stream.
		Bitmap bitmap = null;
		InputStream inputStream = null;
		try {
			inputStream = getInputStream();
			if (inputStream != null) {
				bitmap = BitmapFactory.decodeStream(inputStream);
			} else {
				MethodUtil.log("\u7f51\u7edc\u5f02\u5e38,getInputStream\u4e3a\u7a7a", HttpUtil.class);
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception e) {
				}
			}
		}
		return bitmap;
	}

	/**
	 * 执行后台进程
	 * 
	 * @param params
	 *            为空时获取JSONObject;params[0]:"0"获取bitmap,"1"获取string
	 * @return
	 * @see android.os.AsyncTask#doInBackground(java.lang.Object[])
	 */
	@Override
	protected Object doInBackground(Object... params) {
		Object object = null;
		if (!MethodUtil.hasConnectedNetwork(context)) {
			// With no network no request is made; object stays null and retCode -1 makes
			// optResult2 show the no-network toast.
			retCode = -1;
		} else {
			if (delay > 0) {
				try {
					Thread.sleep(delay);
					MethodUtil.log("\u4f11\u606f" + delay, getClass());
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// Any other argument, such as "2" or two parameters, leaves object null, which
			// onPostExecute treats as a network error (retCode 0).
			if (params.length == 0) {
				object = getJsonObj2();
			} else if (params.length == 1) {
				String msg = params[0].toString();
				if ("0".equals(msg)) {
					object = getBitmap();
				} else if ("1".equals(msg)) {
					object = getContent();
				}
			}
		}

		return object;
	}

	/**
	 * AsyncTask获取结果后关闭progressdialog，并执行回调方法
	 * 
	 * @param result
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected void onPostExecute(Object result) {
		// Runs on the UI thread; the dialog is closed before any callback or toast.
		try {
			if (progressDlg != null && progressDlg.isShowing()) {
				progressDlg.dismiss();
				// Only reached while the progress dialog is still showing, so isTips must be true
				// and the user must not have cancelled it. The callback or handler gets the raw
				// result, including null, and resultCode handling is skipped, except for "0002"
				// (not logged in), which goes on to the login page below.
				if(isFailureCallback && !(result instanceof JSONObject && "0002".equals(((JSONObject) result).optString(RESULTCODE)))){
					optResult(result);
					return ;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		JSONObject object = null;
		// resultCode "0000" gives 1, "0002" gives 2, and anything else, including a missing key
		// where optString returns "", gives 3.
		if (result != null) {
			// Bitmap and String results go straight to the handler (a CallBack takes only JSON).
			if (result instanceof JSONObject) {
				object = (JSONObject)result;
				String resultCode = object.optString(RESULTCODE);
				if ("0000".equals(resultCode)) {
					retCode = 1;
				} else if ("0002".equals(resultCode)) {
					retCode = 2;
				} else {
					retCode = 3;
				}
			} else {
				optResult(result);
				return;
			}
		}else{
			// Null covers no network too, but retCode is already -1 in that case; this overwrite
			// to 0 means optResult2 shows the network-error toast rather than the no-network one.
			retCode = 0;
		}
		optResult2(object);
	}
	
	/**
	 * 根据retCode提示用户或执行回调
	 * 
	 * @param object
	 */
	private void optResult2(JSONObject object) {
		// Only cases 1 and 3 reach optResult; -1, 0 and 2 never call back, so the caller learns of
		// those failures only through the optional toasts and the Login redirect.
		switch (retCode) {
		case -1:
			if (isTips) {
				MethodUtil.toast(context, "\u6ca1\u6709\u53ef\u7528\u7f51\u7edc!");
			}
			break;
		case 0:
			if (isTips) {
				MethodUtil.toast(context, "\u7f51\u7edc\u5f02\u5e38!");
			}
			break;
		case 1:
			try {
				optResult(object);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 2:
			// The toast depends on isTips, but the Login screen opens for this code every time.
			if (isTips) {
				MethodUtil.toast(context, "\u8bf7\u5148\u767b\u5f55!");
			}
			//跳转到登录页
			Intent i = new Intent(context, Login.class);
			i.putExtra("isTohome", false);
			context.startActivity(i);
			break;
		case 3:
			// The callback gets the failed JSON first, then the server's msg field is toasted;
			// object cannot be null here because retCode 3 is set only for a JSONObject.
			try {
				optResult(object);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (isTips) {
				MethodUtil.toast(context, object.optString("msg"));
			}
			break;
		}
	}

	/**
	 * A null result reaches a CallBack as a null JSONObject, and a Bitmap or String fails the
	 * cast, which the catch only logs.
	 */
	private void optResult(Object result) {
		try {
			if (callback != null) {
				callback.returnObj((JSONObject) result);
			} else {
				if (handler != null) {
					// what is always 0, so receivers tell result types apart by inspecting obj.
					Message msg = new Message();
					msg.obj = result;
					msg.what = 0;
					handler.sendMessage(msg);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			MethodUtil.log("callback\u51fa\u9519\u4e86!", getClass());
		}
	}

	/**
	 * @see android.os.AsyncTask#onPreExecute()
	 */
	@Override
	protected void onPreExecute() {
		// Runs on the UI thread before doInBackground, so the dialog is visible while the request
		// is in flight.
		super.onPreExecute();
		if (isTips && progressDlg == null) {
			progressDlg = new ProgressDialog(context);
			if (tipsMsg != null) {
				progressDlg.setMessage(tipsMsg);
			} else {
				progressDlg.setMessage("\u6b63\u5728\u8bf7\u6c42\u6570\u636e\uff0c\u8bf7\u7a0d\u7b49...");
			}
			// A cancelled dialog is no longer showing in onPostExecute, so the isFailureCallback
			// path is skipped and normal resultCode handling applies.
			progressDlg.setCancelable(true);
			progressDlg.show();
		}
	}

	/**
	 * 回调结果接口
	 * 
	 */
	public interface CallBack {
		/**
		 * @param json
		 *            服务器端返回的数据,在Activity里面直接使用即可
		 */
		public void returnObj(JSONObject json);
	}
}
