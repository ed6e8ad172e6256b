package com.zalvilio.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.zalvilio.domain.City;
import com.zalvilio.domain.User;
import com.zalvilio.ehealth.check.HomeActivity;
import com.zalvilio.ehealth.check.Login;
import com.zalvilio.ehealth.check.R;
import com.zalvilio.ehealth.check.WebViewActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.interfaces.RSAPublicKey;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class MethodUtil
{

	/**
	 * Only writeLog reads this flag, and it controls just the logcat echo; the file write below
	 * depends on storage state alone.
	 */
	public static final boolean DEBUG = true;
	/**
	 * SDK版本
	 */
	public final static int SYS_VERSION = Integer.parseInt(Build.VERSION.SDK);
	public static int getScreenWidth()
	{
		return screenWidth;
	}
	public static void setScreenWidth(int screenWidth)
	{
		MethodUtil.screenWidth = screenWidth;
	}
	/**
	 * Nothing in this class measures the display into this field, so it reads 0 until some caller
	 * has stored a width.
	 */
	private static int screenWidth = 0;

	/**
	 * Measured fresh from the activity's default display on every call; the result is not cached
	 * in screenWidth.
	 */
	public static int getHeight(Activity activity)
	{
		return activity.getWindowManager().getDefaultDisplay().getHeight();
	}
	public static int getWidth(Activity activity)
	{
		return activity.getWindowManager().getDefaultDisplay().getWidth();
	}

	/**
	 * 把时间字符串转换为毫秒数.如果时间字符串不对，会返回当前毫秒数
	 * 
	 * @return
	 */
	public static long timeToLong(String time)
	{
		// The input must match "yyyy-MM-dd HH:mm:ss" exactly, with a 24-hour clock, interpreted in
		// the device's default time zone.
		SimpleDateFormat tempDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date parse = null;
		try
		{
			parse = tempDate.parse(time);
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}
		// On a ParseException parse stays null, so the caller gets the current time, which cannot
		// be told apart from a real parse of the present moment.
		return parse == null ? System.currentTimeMillis() : parse.getTime();
	}

	/**
	 * 写入日志文件
	 * 
	 * @param txt
	 *          日志内容
	 */
	@SuppressLint("SimpleDateFormat")
	public static void writeLog(String txt)
	{
		if (DEBUG)
			Log.v("cndata", txt);
		// With no mounted external storage the entry goes only to logcat, and only while DEBUG is
		// set.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			SimpleDateFormat tempDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String datetime = tempDate.format(new Date());
			try
			{
				// mkdir creates only the last path segment; if it fails it just returns false, and
				// the failure shows up later as an IOException from createNewFile or FileWriter,
				// caught below.
				File fileapk = new File(Constant.PATH_PAK);
				if (!fileapk.exists())
				{
					fileapk.mkdir();
				}

				File file = new File(Constant.PATH_LOG);
				if (!file.exists())
				{
					file.createNewFile();
				}

				FileWriter fw;
				// Below 2 MiB (2,097,152 bytes) the entry is appended; at or above it the writer
				// opens with append false, truncating the file. For example, a 2,100,000-byte log
				// is emptied and then holds only this entry.
				if (file.length() < (1024 * 1024 * 2))
				{
					fw = new FileWriter(file, true);
				}
				else
				{
					fw = new FileWriter(file, false);
				}
				// Each entry is a "--" line with the timestamp, then the text, then a "-----"
				// separator line.
				fw.append("--" + datetime + "\n");
				fw.append(txt);
				fw.append("\n-----\n");
				fw.flush();
				fw.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Prefixes the current millisecond count to the password, so millis 1000 and pwd "abc" give
	 * "1000abc". Because of the timestamp, the encrypted result differs on every call.
	 */
	public static String getSigh(Context context, String pwd)
	{
		String pkStr = new StringBuilder().append(System.currentTimeMillis()).append(pwd).toString();
		return encryptByPk(pkStr, context);
	}

	/**
	 * Public exponent and modulus, loaded once from the asset and reused by every later call from
	 * any context.
	 */
	private static BigInteger e;
	private static BigInteger n;

	public static String encryptByPk(String source, Context context)
	{
		// If loading fails, both fields stay null and the next call tries the load again.
		if (e == null || n == null)
		{
			try
			{
				InputStream is = context.getAssets().open("public.ppk");
				// The asset holds a Java-serialized RSAPublicKey object; a failed read or cast
				// lands in the catch below.
				ObjectInputStream ois = new ObjectInputStream(is);
				RSAPublicKey pbk = (RSAPublicKey) ois.readObject();
				e = pbk.getPublicExponent();
				n = pbk.getModulus();
				is.close();
			}
			catch (Exception e1)
			{
				Log.i("zzf", "读文件失败");
				e1.printStackTrace();
			}
		}
		byte[] ptext = null;
		try
		{
			ptext = source.getBytes("utf-8");
		}
		catch (UnsupportedEncodingException e1)
		{
			e1.printStackTrace();
		}

		// BigInteger(byte[]) reads the UTF-8 bytes as one big-endian two's-complement number, so
		// bytes {0x01, 0x02} give m = 258. The method returns m raised to e modulo n as a decimal
		// string.
		BigInteger m = new BigInteger(ptext);
		return m.modPow(e, n).toString();

	}

	/**
	 * 生成MD5
	 * 
	 * @param source
	 * @return
	 */
	public static String getMD5(byte[] source)
	{
		String s = null;
		// The lowercase table makes the result lowercase hex.
		char hexDigits[] =
		{ '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
		try
		{
			// 取得md5算法
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			// 把源数据加入
			md5.update(source);
			// 取得摘要
			byte tmp[] = md5.digest();
			// An MD5 digest is always 16 bytes, so the output is 32 hex characters.
			char str[] = new char[16 * 2];
			int k = 0;
			for (int i = 0; i < 16; i++)
			{
				byte byte0 = tmp[i];
				// >>> binds tighter than &, and the byte is sign-extended to int before shifting.
				// The mask keeps only the high nibble: byte 0xA7 (-89) gives index 10, 'a', here
				// and 7 on the next line, so it prints "a7".
				str[k++] = hexDigits[byte0 >>> 4 & 0xf];
				str[k++] = hexDigits[byte0 & 0xf];
			}
			s = new String(str);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// s stays null only when the digest could not be computed.
		return s;
	}

	public static String getMD5(String source)
	{
		// getBytes() uses the platform default charset, so hashes of non-ASCII text depend on that
		// charset.
		return getMD5(source.getBytes());
	}

	/**
	 * 打印调试信息
	 * 
	 * @param msg
	 *          调试信息
	 * @param cls
	 *          来源类
	 */
	public static void log(String msg, Class<?> cls)
	{
		// With both arguments the line reads, for example, "done-->from: MethodUtil". Without cls
		// only msg is logged, and a null msg logs a fixed placeholder.
		if (cls != null && msg != null)
		{
			Log.i("cndata", new StringBuilder(msg).append("-->from: ").append(cls.getSimpleName()).toString());
		}
		else
		{
			if (msg != null)
			{
				Log.i("cndata", msg);
			}
			else
			{
				Log.i("cndata", "msg为空");
			}
		}
	}

	public static void log(Object obj, Class<?> cls)
	{
		// A null object logs nothing, unlike the String overload, which logs a placeholder.
		if (obj != null)
		{
			log(obj.toString(), cls);
		}
	}

	/**
	 * 短 任务提醒
	 * 
	 * @param context
	 *          上下文
	 * @param message
	 *          内容
	 */
	public static void toast(Context context, String message)
	{
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 长 任务提醒
	 * 
	 * @param context
	 *          上下文
	 * @param message
	 *          内容
	 */
	public static void toastLong(Context context, String message)
	{
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

	/**
	 * 保留数据版本
	 */
	public static void SaveProDataVerion(SharedPreferencesUtil spUtil, String proId, int dataVersion)
	{
		// The key is "<proId>_dataVersion", so proId "7" stores under "7_dataVersion".
		// getProDataVersion must build the same key.
		spUtil.saveInt(new StringBuilder().append(proId).append("_").append("dataVersion").toString(), dataVersion);
	}

	/**
	 * 获得一个产品的数据版本
	 * 
	 * @param spUtil
	 * @param proId
	 * @return 没有保存过时返回-1
	 */
	public static int getProDataVersion(SharedPreferencesUtil spUtil, String proId)
	{
		return spUtil.getInt(new StringBuilder().append(proId).append("_").append("dataVersion").toString(), -1);
	}

	/**
	 * 验证网络连接
	 * 
	 * @param context
	 * @param onlyCheckWiFi
	 *          是否只认可WiFi连接
	 * @return true 表示当前有网络连接,false 表示无网络
	 */
	public static boolean checkNetwork(Context context, boolean onlyCheckWiFi)
	{
		ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = conn.getActiveNetworkInfo();
		// Requires the active network to be connected. With onlyCheckWiFi set, any type name other
		// than "wifi" (compared case-insensitively) falls through to false.
		if (net != null && net.isConnected())
		{
			if (onlyCheckWiFi)
			{
				if ("wifi".equalsIgnoreCase(net.getTypeName()))
					return true;
			}
			else
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * 弹出提示框，引导用户设置网络
	 * 
	 * @param context
	 * @param isConnection
	 *          是否有网络
	 * @param isGoto
	 *          是否强制用户打开网络设置，如果否那么只提醒用户当前无网络情况
	 */
	public static void gotoSettingWhenNoConnction(final Context context, boolean isConnection, boolean isGoto,
			boolean Needdialog)
	{
		// Does nothing when isConnection is true. isGoto false only shows a toast. With isGoto
		// set, Needdialog picks between a confirm dialog and opening wireless settings directly.
		if (!isConnection)
		{
			if (isGoto)
			{
				if (Needdialog)
				{
					// An AlertDialog needs a context that owns a window, normally an Activity.
					new AlertDialog.Builder(context).setTitle("是否跳到网络设置?").setMessage("当前无可用网络")
							.setPositiveButton("确定", new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
									context.startActivity(intent);
								}
							}).setNegativeButton("取消", new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
								}
							}).create().show();
				}
				else
				{
					// 当前网络不正常，跳转到网络设置界面
					Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
					// Starting an activity from a non-Activity context without
					// FLAG_ACTIVITY_NEW_TASK fails on Android, so callers pass an Activity.
					context.startActivity(intent);
				}
			}
			else
			{
				toast(context, "无可用网络!");
			}
		}
	}

	/**
	 * 根据时差获得是否需要重新登录
	 * 
	 * @return
	 */
	public static boolean isNeedLogin()
	{
		// Only a strictly larger gap counts; an elapsed time exactly equal to
		// Constant.TIMETO_LOGIN still means no login is needed. launch relies on this check to
		// decide whether to forward credentials.
		if (System.currentTimeMillis() - Constant.LASTLOGIN_TIME > Constant.TIMETO_LOGIN)
		{
			return true;
		}
		return false;
	}

	/**
	 * 根据时差获得是否需要重新获得定位
	 * 
	 * @return
	 */
	public static boolean isNeedGetLocation()
	{
		// Same comparison as isNeedLogin, against the location timestamp and interval.
		if (System.currentTimeMillis() - Constant.LAST_GETLOCATION_TIME > Constant.TIMETO_GETLOCATION)
		{
			return true;
		}
		return false;
	}

	/**
	 * 获得Img标签字符串路径
	 * 
	 * @param imgurl
	 * @return
	 */
	public static String getHtml(String imgurl)
	{
		// The URL is inserted verbatim into a double-quoted src attribute, so it must be valid
		// there. If loading fails, onerror swaps in a transparent asset image, and the image is
		// scaled to the full page height.
		return "<html><body style=\"margin: 0px;\"><div style=\"text-align:center;height=100%\"><img align=\"left\" src=\"" + imgurl
				+ "\" onerror=\"javascript:this.src='file:///android_asset/img/transparent.png'\"   height=\"100%\"></div>"
				+ "</body></html>";

	}

	/**
	 * 获得当前流量
	 */
	@TargetApi(8)
	public static long getCurFlow(Context context)
	{
		long flow;
		try
		{
			// TrafficStats counts bytes per uid since boot, so the sum covers received plus sent
			// bytes. On devices without per-uid stats each call returns TrafficStats.UNSUPPORTED,
			// which makes the sum negative.
			ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
			int uid = applicationInfo.uid;
			long down = TrafficStats.getUidRxBytes(uid);
			long up = TrafficStats.getUidTxBytes(uid);
			flow = down + up;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
			flow = 0;
		}
		return flow;
	}

	/**
	 * 判断当前是否连接无线网络
	 * 
	 * @param mContext
	 * @return
	 */
	public static boolean isWifi(Context mContext)
	{
		ConnectivityManager connectivityManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		// Tests the type constant, not the name, and unlike checkNetwork it does not require
		// isConnected.
		if (activeNetInfo != null && (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI))
		{
			return true;
		}
		return false;
	}

	/**
	 * 格式化流量，用于显示
	 * 
	 * @param lg
	 *          字节
	 * @return
	 */
	public static String getFlowForShow(long lg)
	{

		String str;
		int kb = 1024;
		int mb = kb * kb;
		// Anything under 1024, negatives included, shows "0K". Between 1024 and 1,048,575 the KB
		// count is truncated, so 1536 gives "1K". From 1,048,576 up, 1,572,864 gives 1.5 formatted
		// as "1.50M".
		if (lg < kb)
		{
			str = "0K";
		}
		else if (lg >= kb && lg < mb)
		{
			int kbCount;
			kbCount = (int) (lg / kb);
			str = kbCount + "K";
		}
		else
		{
			double mbCount;

			mbCount = (double) lg / mb;
			DecimalFormat df = new DecimalFormat("#.00");
			str = df.format(mbCount) + "M";

		}
		return str;
	}

	/**
	 * 跳转到主页
	 * 
	 * @param contxt
	 */
	public static void toHome(Context contxt)
	{
		// A plain intent with no flags, so the caller's context must be able to start activities.
		Intent intent = new Intent(contxt, HomeActivity.class);
		contxt.startActivity(intent);
	}

	public static void toLogin(Context contxt)
	{
		Intent intent = new Intent(contxt, Login.class);
		contxt.startActivity(intent);
	}

	/**
	 * 获得渠道
	 * 
	 * @param ctx
	 * @return
	 */
	public static String getChanel(Context ctx)
	{
		// The meta-data name comes from the string resource app_channel. A missing value, a null
		// metaData (its NullPointerException is swallowed) or a failed lookup all leave "1".
		// toString turns an integer meta-data value into its digits.
		String CHANNELID = "1";
		try
		{
			ApplicationInfo ai = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
			Object value = ai.metaData.get(ctx.getString(R.string.app_channel));
			if (value != null)
			{
				CHANNELID = value.toString();
			}
		}
		catch (Exception e)
		{
		}
		return CHANNELID;
	}

	/**
	 * 判断当前渠道号是否为41
	 * 
	 * @param ctx
	 * @return
	 */
	public static boolean isZhongXing(Context ctx)
	{
		// Repeats getChanel's lookup; since the default "1" never equals "41", a failed lookup
		// returns false.
		String CHANNELID = "1";
		try
		{
			ApplicationInfo ai = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
			Object value = ai.metaData.get(ctx.getString(R.string.app_channel));
			if (value != null)
			{
				CHANNELID = value.toString();
			}
		}
		catch (Exception e)
		{
		}
		return "41".equals(CHANNELID);
	}

	/**
	 * 从assets读取文件返回文本
	 * 
	 * @param context
	 * @param fileName
	 * @return
	 */
	public static String getFromAssets(Context context, String fileName)
	{
		try
		{
			// Lines are joined without separators, so "a\nb" reads back as "ab". On any failure
			// the method returns fileName itself, which callers cannot tell apart from an asset
			// whose content equals its name.
			InputStreamReader inputReader = new InputStreamReader(context.getResources().getAssets().open(fileName));
			BufferedReader bufReader = new BufferedReader(inputReader);
			String line = "";
			String Result = "";
			while ((line = bufReader.readLine()) != null)
				Result += line;
			bufReader.close();
			return Result;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return fileName;
	}

	/**
	 * A null name or an undecodable stream yields null; BitmapFactory returns null for data it
	 * cannot decode.
	 */
	public static Bitmap getImage(String name, Context context)
	{
		Bitmap menuImage = null;
		AssetManager assetManager = context.getAssets();
		if (name != null)
		{
			InputStream in;
			try
			{
				in = assetManager.open(name);

				menuImage = BitmapFactory.decodeStream(in);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return menuImage;
	}

	/**
	 * 获得许可证集合.
	 * 
	 * @return
	 */
	public static ArrayList<String> getLicenses()
	{
		// A new fixed list of three codes on each call; "41" is also the channel that isZhongXing
		// tests for.
		ArrayList<String> licenses = new ArrayList<String>();
		licenses.add("59");
		licenses.add("41");
		licenses.add("44");
		return licenses;
	}

	/**
	 * 判断是否已推送过
	 * 
	 * @param spUtil
	 * @param check
	 */

	public static boolean isPushed(SharedPreferencesUtil spUtil, String check)
	{
		String string = spUtil.getString("have_been_push", "");
		// Wrapping both sides in commas forces whole-item matches. Stored "12,5," gives ",12,5,,",
		// which contains ",5," but not ",2,", so check "2" is false.
		return ("," + string + ",").indexOf("," + check + ",") >= 0;// 按逗号分隔的整项比较
	}

	/**
	 * 把value放到key对应的逗号分隔列表最前面，并去掉重复项
	 * 
	 * @param spUtil
	 * @param key
	 * @param value
	 */
	public static void toSaveValueByKey(SharedPreferencesUtil spUtil, String key, String value)
	{
		// Keeps a most-recent-first comma list: empty input is ignored, and an empty store saves
		// "value,".
		if (value == null || value.length() == 0)
			return;

		String ks = spUtil.getString(key, "");
		if (ks.length() == 0)
		{
			spUtil.saveString(key, value + ",");
		}
		else
		{
			String[] wordArray = ks.split(",");

			StringBuilder sb = new StringBuilder(value + ",");
			if (wordArray != null && wordArray.length > 0)
			{
				for (int i = 0; i < wordArray.length; i++)
				{
					if ((!value.equals(wordArray[i])) && wordArray[i].length() != 0)
					{
						// The limit tests the old index, not the number kept. An old list of 12
						// other items keeps items 0 to 9, giving 11 entries with value first.
						if (i == 10)
							break;
						sb.append(wordArray[i]).append(",");
					}
				}
				// Drops the trailing comma, so only the first save ends in a comma. split ignores
				// trailing empty strings, so both forms read back alike. Stored "a," then value
				// "b" gives "b,a", and then value "a" gives "a,b".
				sb.deleteCharAt(sb.length() - 1);
			}
			spUtil.saveString(key, sb.toString());
		}
	}

	public static boolean isViewed(SharedPreferencesUtil spUtil, String check)
	{
		// Same whole-item comma matching as isPushed, on the "have_been_read" list.
		String string = spUtil.getString("have_been_read", "");
		return ("," + string + ",").indexOf("," + check + ",") >= 0;// 按逗号分隔的整项比较
	}

	/**
	 * 获得一天的毫秒数
	 * 
	 * @return
	 */
	public static long getFlowRepeatTime(SharedPreferencesUtil spUtil)
	{
		// 24*60*60*1000 = 86,400,000 ms; the L suffix keeps the product a long.
		return 24 * 60 * 60 * 1000L;
	}

	/**
	 * 设置闹钟
	 * 
	 * @param action
	 *          动作
	 * @param isOpen
	 *          true 打开，false 关闭
	 * @param context
	 * @param time
	 *          首次启动
	 * @param repeat
	 *          重复频率
	 */
	public static void setRepeating(String action, boolean isOpen, Context context, long time, long repeat)
	{
		Intent intent = new Intent();
		intent.setAction(action);
		// A PendingIntent matches on action and request code, so a later call with the same action
		// and isOpen false cancels the alarm registered here.
		PendingIntent senderRepeating = PendingIntent.getBroadcast(context, 1, intent, 0);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		if (isOpen)
		{
			// RTC_WAKEUP uses wall-clock time and wakes the device; a start time already past
			// fires right away, then repeats every repeat ms.
			am.setRepeating(AlarmManager.RTC_WAKEUP, time, repeat, senderRepeating);
			MethodUtil.log("注册闹钟成功。。。" + action, MethodUtil.class);
		}
		else
		{
			try
			{
				am.cancel(senderRepeating);
				MethodUtil.writeLog("cancel alarm。。。" + action);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	public static boolean isEmail(String email)
	{
		String s = "^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
		Pattern p = Pattern.compile(s);
		Matcher m = p.matcher(email);
		return m.matches();
	}

	/**
	 * 获得设备唯一识别号 IMEI
	 * 
	 * @param context
	 * @return
	 */
	public static String getIMEI(Context context)
	{
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE); // 取出IMEI
		// getDeviceId needs the phone-state permission and can return null when no ID is
		// available.
		return tm.getDeviceId();
	}

	/**
	 * 获得用户识别号IMSI
	 * 
	 * @param context
	 * @return
	 */
	public static String getIMSI(Context context)
	{
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getSubscriberId();
	}

	/**
	 * 获得当前默认登录名
	 * 
	 * @param spUtil
	 * @return
	 */
	public static String getNumber(SharedPreferencesUtil spUtil)
	{
		// launch forwards this value and getPwd's under the same extra names.
		return spUtil.getString("number", "");
	}

	/**
	 * 获得密码
	 * 
	 * @param spUtil
	 * @return
	 */
	public static String getPwd(SharedPreferencesUtil spUtil)
	{
		return spUtil.getString("pwd", "");
	}

	/**
	 * 保存号码是否为电信的
	 * 
	 * @param spUtil
	 * @param number
	 * @param cmd
	 */
	public static void SaveNumberCdma(SharedPreferencesUtil spUtil, String number, String cmd)
	{
		// The key is "<number>_iscdma", for example "123_iscdma"; getIsLoginCdma counts only a
		// stored "1" as true.
		spUtil.saveString(number + "_" + "iscdma", cmd);
	}

	/**
	 * 获得当前号码是否为电信的
	 * 
	 * @param spUtil
	 * @return
	 */
	public static String getIsNumberCdma(SharedPreferencesUtil spUtil, String number)
	{
		return spUtil.getString(number + "_" + "iscdma", "");
	}

	/**
	 * 获得当前默认登录名是否是电信的.
	 * 
	 * @param spUtil
	 * @return
	 */
	public static boolean getIsLoginCdma(SharedPreferencesUtil spUtil)
	{
		// An empty saved number looks up "_iscdma", which returns "" unless something was saved
		// for an empty number.
		String phoneNumber = spUtil.getString("number", "");
		String isNumberCdma = getIsNumberCdma(spUtil, phoneNumber);
		return "1".equals(isNumberCdma);
	}

	/**
	 * 保存号码是否为Tel的
	 * 
	 * @param spUtil
	 * @param number
	 * @param cmd
	 */
	public static void SaveNumberTel(SharedPreferencesUtil spUtil, String number, String cmd)
	{
		spUtil.saveString(number + "_" + "isTel", cmd);
	}

	/**
	 * 获得当前号码是否为Tel的
	 * 
	 * @param spUtil
	 * @return
	 */
	public static String getIsNumberTel(SharedPreferencesUtil spUtil, String number)
	{
		return spUtil.getString(number + "_" + "isTel", "");
	}

	/**
	 * 获得当前默认登录名是否是tel的.
	 * 
	 * @param spUtil
	 * @return
	 */
	public static boolean getIsLoginTel(SharedPreferencesUtil spUtil)
	{
		// Same lookup as getIsLoginCdma, with the "_isTel" suffix.
		String phoneNumber = spUtil.getString("number", "");
		String isNumberCdma = getIsNumberTel(spUtil, phoneNumber);
		return "1".equals(isNumberCdma);
	}

	public static boolean isApkInstall(String packageName, Context context)
	{
		PackageManager pm = context.getPackageManager();
		// ACTION_MAIN without a category matches any activity handling MAIN, so a package with no
		// launcher icon can still count as installed.
		Intent mIntent = new Intent(Intent.ACTION_MAIN, null);
		List<ResolveInfo> appList = pm.queryIntentActivities(mIntent, 0);

		boolean isInstalled = false;
		for (int i = 0; i < appList.size(); i++)
		{
			if (appList.get(i).activityInfo.packageName.equals(packageName))
			{
				isInstalled = true;
				break;
			}
		}
		return isInstalled;
	}

	public static String getPhoneModel()
	{
		// Two spaces separate the manufacturer from the model.
		return new StringBuilder().append(Build.MANUFACTURER).append("  ").append(Build.MODEL).toString();
	}

	public static void toExit(Context context)
	{
	}

	/**
	 * 跳转
	 * 
	 * @param context
	 * @param cls
	 */
	public static void startActivity(Context context, Class<?> cls)
	{
		context.startActivity(new Intent(context, cls));
	}

	public static void startActivity(Activity context, Class<?> cls, int requestCode)
	{
		// The result comes back to the activity's onActivityResult under requestCode.
		context.startActivityForResult(new Intent(context, cls), requestCode);
	}

	public static void startActivityWithData(Activity context, Class<?> cls, Serializable obj)
	{
		Intent intent = new Intent(context, cls);
		// The receiver reads the object from the "data" extra.
		intent.putExtra("data", obj);
		context.startActivity(intent);
	}

	/** 将Bitmap转换成字节 */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle)
	{
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 has no effect. With needRecycle set, the
		// bitmap is unusable once this returns.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle)
		{
			bmp.recycle();
		}

		byte[] result = output.toByteArray();
		try
		{
			output.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 检测有无网络。true=有网络，false=无网络
	 * 
	 * @param context
	 * @return
	 */

	public static boolean checkNet(Context context)
	{
		// Counts a network as present when any active network info exists, even if it is not yet
		// connected, unlike checkNetwork.
		return hasConnectedNetwork(context);
	}

	public static boolean hasConnectedNetwork(Context context)
	{
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE); // 获取系统的连接服务
		if (connectivity != null) // 判断网络是否连接
		{
			return connectivity.getActiveNetworkInfo() != null;
		}
		return false;
	}

	/**
	 * 根据文件名删除文件
	 * 
	 * @param fileName
	 * @return {@code true} if this file was deleted, {@code false} otherwise
	 */
	public static boolean deleteFile(String fileName)
	{
		File file = new File(fileName);
		// Short-circuiting means missing paths and directories return false without trying to
		// delete.
		return file.exists() && file.isFile() && file.delete();
	}

	public static boolean isListNotNull(List list)
	{
		if (list != null && list.size() > 0)
		{
			return true;
		}
		return false;
	}

	/**
	 * 判断字符串是否非空
	 * 
	 * @param str
	 * @return
	 */
	public static boolean isStringNotEmpty(String str)
	{
		if (str != null && str.length() > 0)
		{
			return true;
		}
		return false;
	}

	public static boolean isStringEmpty(String str)
	{
		return str == null || str.length() == 0;
	}

	/**
	 * 获取网络图片设置
	 * 
	 * @return
	 */
	public static DisplayImageOptions getDisplayImageOptions()
	{
		// The options show bg_photo while loading and cache in memory and on disk; a fresh object
		// is built on each call.
		return new DisplayImageOptions.Builder().showStubImage(R.drawable.bg_photo).cacheInMemory()
				.cacheOnDisc().build();
	}

	public static void showImage(ImageView iv, String url)
	{
		ImageLoader.getInstance().displayImage(url, iv, getDisplayImageOptions());
	}

	/** 保存一个java对象到sp */
	public static void saveObjectWithObject(SharedPreferencesUtil spUtil, String key, Object obj)
	{
		// Stores the JSON text under key; getObjectWithKey parses it back.
		saveObjectWithString(spUtil, key, MyJsonObject.toJson(obj, null));
	}

	/** 保存一个String字符到SP */
	public static void saveObjectWithString(SharedPreferencesUtil spUtil, String key, String str)
	{
		spUtil.saveString(key, str);

	}

	/** 根据key 获得对象字符串，并生成 java对象 */
	public Object getObjectWithKey(SharedPreferencesUtil spUtil, String key, Class<?> clz)
	{
		Object o = null;
		String string = spUtil.getString(key, "");
		if (isStringNotEmpty(string))
		{
			try
			{
				o = MyJsonObject.toJava(new JSONObject(string), clz);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		return o;
	}

	/**
	 * 获得用户信息
	 * 
	 * @param spUtil
	 * @return
	 */
	public static User getUserInfo(SharedPreferencesUtil spUtil)
	{
		String string = spUtil.getString("userInfo", "");
		User user;
		if (isStringNotEmpty(string))
		{
			try
			{
				// The user fields sit under the stored JSON's "response" object. The method never
				// returns null: an empty store, a parse error or a null conversion all give a new
				// User.
				user = (User) MyJsonObject.toJava(new JSONObject(string).optJSONObject("response"), User.class);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				user = new User();
			}
			if (user == null)
				user = new User();
		}
		else
		{
			user = new User();
		}
		return user;
	}

	/**
	 * 获得定位信息
	 * 
	 * @param spUtil
	 * @return
	 */
	public static City getCityInfo(SharedPreferencesUtil spUtil)
	{
		String string = spUtil.getString("city_info", "");
		City city;
		if (isStringNotEmpty(string))
		{
			try
			{
				// An empty store or a JSON error falls back to getDefaultCity.
				city = (City) MyJsonObject.toJava(new JSONObject(string), City.class);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				city = getDefaultCity();
			}
		}
		else
		{
			city = getDefaultCity();
		}
		return city;
	}

	public static City getDefaultCity()
	{
		// All three fields are set so callers can use the default city like a stored one.
		City city = new City();
		city.setCId("1");
		city.setCName("广州");
		city.setPId("1");
		return city;
	}

	/**
	 * 打开 网址
	 * 
	 * @param context
	 * @param url
	 * @param cmd
	 */
	public static void openUrl(Context context, String url, String cmd)
	{
		if (url != null)
		{
			// A URL containing "open_with_sys", or a cmd containing "支付", goes to the system VIEW
			// handler; anything else opens in WebViewActivity with "cmd" and "url" extras. A null
			// url does nothing.
			if (url.indexOf("open_with_sys") >= 0 || cmd.indexOf("支付") >= 0)
			{
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri.parse(url);
				intent.setData(content_url);
				context.startActivity(intent);
			}
			else
			{
				if (cmd.indexOf("支付") >= 0)
				{
					Toast.makeText(context, "完成支付请按完成!", Toast.LENGTH_LONG).show();
				}
				Intent it = new Intent(context, WebViewActivity.class);
				it.putExtra("cmd", cmd);
				it.putExtra("url", url);
				context.startActivity(it);
			}
		}
	}

	public static String getDoubleTwoPoint(double value, boolean withYuan)
	{
		// Rounds half-up to two places in the default locale, so 3.456 gives "3.46", or "¥3.46元"
		// with withYuan. Some locales use a comma as the separator.
		String format = String.format("%.2f", value);
		if (withYuan)
		{
			format = "¥" + format + "元";
		}
		return format;
	}

	/**
	 * 将bitmap转换成byte[]
	 * 
	 * @param bm
	 * @return
	 */
	public static byte[] Bitmap2Bytes(Bitmap bm)
	{
		// Same PNG encoding as bmpToByteArray, but it never recycles the bitmap.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	/**
	 * 根据包名启动应用
	 * 
	 * @param packageName
	 * @param context
	 * @return
	 */
	public static boolean launch(String packageName, Context context)
	{
		// Only LAUNCHER activities are searched, and the first match becomes an explicit
		// component.
		PackageManager pm = context.getPackageManager();
		Intent mIntent = new Intent(Intent.ACTION_MAIN, null);
		mIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> appList = pm.queryIntentActivities(mIntent, 0);

		boolean isInstalled = false;

		for (int i = 0; i < appList.size(); i++)
		{
			if (appList.get(i).activityInfo.packageName.equals(packageName))
			{
				isInstalled = true;
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				ComponentName cn = new ComponentName(packageName, appList.get(i).activityInfo.name);
				intent.setComponent(cn);

				SharedPreferencesUtil spUtil = new SharedPreferencesUtil(context);
				// The saved number, password and login id are attached only while the login window
				// has not expired.
				if (!MethodUtil.isNeedLogin())
				{
					MethodUtil.log("noneed", null);
					intent.putExtra("number", getNumber(spUtil));
					intent.putExtra("pwd", getPwd(spUtil));
					User userInfo = getUserInfo(spUtil);
					if (userInfo != null)
					{
						intent.putExtra("loginInfoId", "" + userInfo.getLoginInfoId());
					}
				}
				context.startActivity(intent);
				break;
			}
		}
		return isInstalled;
	}

	/**
	 * 注冊流量上傳闹钟
	 * 
	 * @param spUtil
	 * @param context
	 */
	public static void registerUploadFlowAlarm(SharedPreferencesUtil spUtil, Context context)
	{
		// Runs at most once a day: the stored time defaults to 0, so the first call always passes.
		// For channel "41" isOpen is false, so setRepeating cancels the alarm, yet the timestamp
		// is still saved.
		if (System.currentTimeMillis() - spUtil.getLong("last_flow_alarm_time", 0) > getFlowRepeatTime(spUtil))
		{
			boolean isOpen = !isZhongXing(context);
			long infoBeginTime = getFlowBeginTime(spUtil);
			setRepeating("com.zalvilio.flow_push.check", isOpen, context, infoBeginTime, getFlowRepeatTime(spUtil));
			spUtil.saveLong("last_flow_alarm_time", System.currentTimeMillis());
			writeLog("reg_flow:" + new Date(infoBeginTime).toString());
		}
	}

	/**
	 * 获得启动时间
	 * 
	 * @return
	 */
	public static long getFlowBeginTime(SharedPreferencesUtil spUtil)
	{
		// Math.random()*30+10 lies in [10, 40), so the minute is 10 to 39; the hour works out the
		// same way to 8 to 18.
		int minute = (int) (Math.random() * 30 + 10);
		int hour = (int) (Math.random() * 11 + 8);
		return getTime(hour, minute);
	}

	/**
	 * 获得当天的指定小时，分钟
	 * 
	 * @return
	 */
	public static long getTime(int hour, int minute)
	{
		// Keeps today's date in the default time zone, so hour 9 and minute 15 give today at
		// 09:15:00.000, even if that moment has passed.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}

	/**
	 * 获得版本号
	 */
	public static int getVersionCode(Context context)
	{
		// Returns 0 if the package lookup fails.
		int versinCode = 0;
		// 获取packagemanager的实例
		PackageManager packmanager = context.getPackageManager();
		// getPackageName()是你当前类的包名，0代表是获取版本信息
		PackageInfo info;
		try
		{
			info = packmanager.getPackageInfo(context.getPackageName(), 0);
			versinCode = info.versionCode;
		}
		catch (PackageManager.NameNotFoundException e)
		{
		}
		return versinCode;
	}

	public static String getVersionName(Context context)
	{
		// Returns null if the package lookup fails.
		String versinName = null;
		// 获取packagemanager的实例
		PackageManager packmanager = context.getPackageManager();
		// getPackageName()是你当前类的包名，0代表是获取版本信息
		PackageInfo info;
		try
		{
			info = packmanager.getPackageInfo(context.getPackageName(), 0);
			versinName = info.versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
		}
		return versinName;
	}

	public static Bitmap stringtoBitmap(String string)
	{
		// 将字符串转换成Bitmap类型
		Bitmap bitmap = null;
		try
		{
			byte[] bitmapArray;
			// Any decode failure, or bytes that are not an image, leaves bitmap null.
			bitmapArray = Base64.decode(string.getBytes());
			bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return bitmap;
	}

	public static String bitmaptoString(Bitmap bitmap)
	{
		// 将Bitmap转换成字符串
		ByteArrayOutputStream bStream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, bStream);
		byte[] bytes = bStream.toByteArray();
		// PNG then Base64, the reverse of stringtoBitmap.
		return new String(Base64.encode(bytes));
	}

	public static void notifyRefreshNum(Context context)
	{
		// An implicit broadcast, delivered to any receiver registered for this action string.
		Intent intent = new Intent("GETNEWREPLYNUM");
		context.sendBroadcast(intent);
	}
	
	public static void hideSoftKeyboard(Activity context,View  v){
		 InputMethodManager imm = (InputMethodManager)context. 
		                getSystemService(Context.INPUT_METHOD_SERVICE); 
		            // The token comes from v, so v must be attached to the window that holds input
		            // focus.
		            imm.hideSoftInputFromWindow(v.getWindowToken(), 0); 
	}
}
