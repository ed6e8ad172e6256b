/*
 * Fetches data from a server over HTTP and turns the response into text, a JSON object or a
 * bitmap. getText, getJsonObj and getBitmap all go through getInputStream. getInputStream builds a
 * new client with Constant.TIMEOUT for both connecting and reading, routes it without a proxy, and
 * POSTs the map entries as a UTF-8 form body to the address RequestDao.serverUrl returns. getText
 * reads that stream into a string, getJsonObj parses the string, and getBitmap decodes the stream.
 * getJsonObj2 does its own POST with up to two attempts, doGetRequest sends a plain GET, and
 * retrieveInputStream reads an entity's body. No fields exist, so calls share no state.
 */
package com.zalvilio.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zalvilio.utils.Constant;
import com.zalvilio.utils.MethodUtil;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取网络上数据的工具类
 */
public class NetTool {

	/**
	 * 获取网络上json对象的方法
	 * 
	 * @param url
	 *            网络上的url地址
	 * @param ps
	 *            要传递的参数
	 * @return json对象,失败时为null
	 */
	public static JSONObject getJsonObj(String url,
			Map<String, String> ps) {
		// Returns null when getText yields null, because the JSONObject constructor then throws
		// and one of the handlers catches it. It also returns null when the body is not a JSON
		// object, or on any other exception; each failure is only logged or printed.
		String result = null;
		JSONObject jsonobj = null;
		try {
			result = getText(url, ps);
			MethodUtil.log("result:" + result, NetTool.class);
			jsonobj = new JSONObject(result);
		} catch (JSONException e) {
			MethodUtil.log("json转换异常", NetTool.class);
		} catch (IllegalStateException e) {
			MethodUtil.log(e, NetTool.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonobj;
	}

	/** 获取网络上图片的方法 */
	public static Bitmap getBitmap(String url,
			Map<String, String> ps) {
		Bitmap bitmap = null;
		InputStream is = null;
		try {
			is = getInputStream(url, ps);
			// The result is null on any failure, and also when BitmapFactory.decodeStream cannot
			// decode the bytes it receives.
			if (is != null) {
				bitmap = BitmapFactory.decodeStream(is);
			} else {
				MethodUtil.log("网络异常,getInputStream为空", NetTool.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The stream is closed here whether decoding succeeded or threw. A failure to close is
			// ignored because the bitmap, if any, is already built.
			if (is != null) {
				try {
					is.close();
					is = null;
				} catch (IOException e) {
				}
			}
		}
		return bitmap;
	}

	/**
	 * 将inputstream转化为字符串
	 * 
	 * @param in
	 * @return
	 * @throws IOException
	 */
	public static String getContent(InputStream in) throws IOException {
		// Copies the stream in 1024-byte chunks until read signals the end. It then closes both
		// streams, so the caller's stream cannot be read again afterwards. bo.toString() decodes
		// the collected bytes with the platform default charset.
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		while ((len = in.read(buffer)) > 0) {
			bo.write(buffer, 0, len);
		}
		bo.close();
		in.close();
		return bo.toString();
	}

	/**
	 * 获取网络上文本的方法
	 * 
	 * @param url
	 *            网络上的url地址
	 * @param params
	 *            要传递的参数
	 * @return url地址返回的文本
	 */
	public static String getText(String url,
			Map<String, String> params) {
		// Returns null when getInputStream hands back null, or when an IllegalStateException or
		// IOException occurs. Other runtime exceptions from getInputStream reach the caller, and
		// getJsonObj's general handler catches them.
		String result = null;
		InputStream is = null;
		try {
			is = getInputStream(url, params);
			if (is != null) {
				result = getContent(is);
			} else {
				MethodUtil.log("网络异常,getInputStream为空", NetTool.class);
			}
		} catch (IllegalStateException e) {
			MethodUtil.log("网络异常IllegalStateException", NetTool.class);
		} catch (IOException e) {
			MethodUtil.log("网络异常", NetTool.class);
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 获取数据流的方法
	 * 
	 * @param url
	 *            地址
	 * @param params
	 *            参数
	 * @return 网络连接流
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	public static InputStream getInputStream(String url,
			Map<String, String> params) throws IllegalStateException,
			IOException {
		// Every call builds a fresh client with Constant.TIMEOUT applied both to connecting and to
		// waiting for data.
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, Constant.TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParameters, Constant.TIMEOUT);
		HttpClient httpClient = new DefaultHttpClient(httpParameters);
		HttpPost request = new HttpPost(RequestDao.serverUrl(url));
		// The default-proxy parameter is set to ConnRouteParams.NO_HOST, which tells HttpClient to
		// connect without a proxy.
		if (null != httpParameters.getParameter(ConnRouteParams.DEFAULT_PROXY)) {
			httpParameters.removeParameter(ConnRouteParams.DEFAULT_PROXY);
		}
		httpParameters.setParameter(ConnRouteParams.DEFAULT_PROXY,
				ConnRouteParams.NO_HOST);
		List<NameValuePair> data = new ArrayList<NameValuePair>();
		// sb only builds a logged query-string view of the request. For example, url "a" with
		// {k=v} logs "a?k=v&". The values actually sent are the form pairs in data.
		StringBuilder sb = new StringBuilder(url);
		String key = null;
		if (params != null) {
			String value = null;
			sb.append("?");
			Set<Map.Entry<String, String>> sets = params.entrySet();
			for (Map.Entry<String, String> entry : sets) {
				key = entry.getKey();
				value = entry.getValue();
				data.add(new BasicNameValuePair(key, value));
				sb.append(key).append("=").append(value).append("&");
			}
		}
		MethodUtil.log(sb.toString(), null);
		// With null params the form body is empty, but the request is still a POST.
		HttpEntity entity = new UrlEncodedFormEntity(data, "utf-8");
		request.setEntity(entity);
		HttpResponse response = httpClient.execute(request);
		entity = response.getEntity();
		// The returned stream stays tied to the open response, so the caller must read it and
		// close it, as getContent and getBitmap do.
		return entity.getContent();
	}
	
	
	/**
	 * 带超时判断,失败时最多重试一次
	 * @param url
	 * @param params
	 * @return
	 */
	public static JSONObject getJsonObj2(String url,
			Map<String, String> params) {

		boolean isok = false;// 每次调用各自的标志, 并发时互不影响
		int connCount = 0;
		JSONObject jobj = null;
		StringBuffer result = null;
		BufferedReader br = null;
			// Runs at most two attempts. isok turns true only after a whole body has been read, so
			// an exception on the first attempt leads to exactly one retry.
			while (!isok && connCount < 2) {
				try {
					// Params and client are rebuilt for every attempt, with the same timeouts and
					// no-proxy route as getInputStream.
					HttpParams httpParameters = new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(httpParameters,
							Constant.TIMEOUT);// 请求超时设定
					HttpConnectionParams.setSoTimeout(httpParameters, Constant.TIMEOUT);// 等待数据超时设定

					DefaultHttpClient client = new DefaultHttpClient(
							httpParameters);
					HttpPost httpPost = new HttpPost(RequestDao.serverUrl(url));
					if (null != httpParameters
							.getParameter(ConnRouteParams.DEFAULT_PROXY)) {
						httpParameters
								.removeParameter(ConnRouteParams.DEFAULT_PROXY);
					}
					httpParameters.setParameter(ConnRouteParams.DEFAULT_PROXY,
							ConnRouteParams.NO_HOST);
					List<NameValuePair> data = new ArrayList<NameValuePair>();
					if (params != null) {
						Set<Map.Entry<String, String>> sets = params.entrySet();
						for (Map.Entry<String, String> entry : sets) {
							data.add(new BasicNameValuePair(entry.getKey(),
									entry.getValue()));
						}
					}
					HttpEntity entity = new UrlEncodedFormEntity(data, "utf-8");
					httpPost.setEntity(entity);
					HttpResponse response = client.execute(httpPost);
					HttpEntity entity2 = response.getEntity();
					br = new BufferedReader(new InputStreamReader(entity2
							.getContent(), "UTF-8"));
					result = new StringBuffer();
					// readLine strips line terminators, so a multi-line body is joined without
					// newlines. For JSON that only removes whitespace between tokens.
					String line = br.readLine();
					while (line != null) {
						result.append(line);
						line = br.readLine();
					}
					br.close();
					// br is nulled after a successful close so that finally does not close it
					// again; after a failure, finally closes whatever reader was opened.
					br = null;
					isok = true;
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (br != null) {
						try {
							br.close();
							br = null;
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				connCount++;
				
			}
			// Parsing happens only after a successful read of a non-empty body. An empty body, two
			// failed attempts or invalid JSON all return null.
			if (isok && !(result == null || result.toString().length() == 0)) {
				try {
					jobj = new JSONObject(result.toString());
				} catch (Exception e) {
					jobj = null;
					e.printStackTrace();
				}
			}
			return jobj;

	}
	/**
	 * 执行get请求网络
	 * 
	 * @param url
	 * @return
	 */
	public static String doGetRequest(String url) {

		// Any exception leaves result at this initial error text, so a thrown failure returns the
		// same string as a non-200 status.
		String result = "通讯错误!";

		try {
		
			HttpGet httpRequest = new HttpGet(RequestDao.serverUrl(url));// 按传递过来的url初始化httpRequest
			HttpClient httpclient = new DefaultHttpClient();// 创建HttpClient对象

			HttpResponse httpResponse = httpclient.execute(httpRequest);// 发送请求

			if (httpResponse.getStatusLine().getStatusCode() == 200) {// 200表示请求成功
				result = EntityUtils.toString(httpResponse.getEntity());

			} else {
				result = "通讯错误!";
			}

		} catch (Exception e) {
		}

		return result;

	}
	
	/**
	 * GET请求HttpEntity解析的正常方法
	 * 
	 * @param httpEntity
	 * @return 字符串化的html内容
	 */
	protected static String retrieveInputStream(HttpEntity httpEntity) {

		// The content length sizes both the StringBuffer and the char buffer; -1 (unknown) or 0
		// falls back to 10000. For a 2048-byte body, each read asks for up to 2048 chars.
		int length = (int) httpEntity.getContentLength();// getContentLength表示了内容的长度
		if (length <= 0)
			length = 10000;// 长度未知时设为10000,以保证足以存放返回内容
		StringBuffer stringBuffer = new StringBuffer(length);// 创建一个内存字符串缓冲区
		try {
			InputStreamReader inputStreamReader = new InputStreamReader( // HttpEntity里的内容可以通过getContent()方法获得
					httpEntity.getContent(), "UTF-8");// 这里假设返回内容的编码是utf-8
			char buffer[] = new char[length];

			int count;
			while ((count = inputStreamReader.read(buffer, 0, length)) > 0)// 把流里的内容填充到buffer里去
				// 只取有效的一段,因为有时流里的数据并没有指定的length那么大

				stringBuffer.append(buffer, 0, count);
			inputStreamReader.close();
		} catch (IOException e) {
			// 服务器异常，意味着没有内容,不会处理

		} catch (IllegalStateException e) {
			// 同上
		}
		// After an IOException or IllegalStateException, whatever was appended so far is returned.
		// That may be an empty string, but never null.
		return stringBuffer.toString();// 返回
	}

}
