/*
 * Builds the request parameters for a health-check client. It holds the service base URLs and the
 * relative endpoint paths. It has one static builder per request, and each builder returns a fresh
 * string map of form fields. Most builders add a fixed "channel" of "01". Signed requests either
 * compute "sign" through MethodUtil from a password or take it ready-made from the caller.
 * serverUrl can redirect a fixed set of hosts to another server when the ehealth.server system
 * property is set.
 */
package com.zalvilio.http;

import android.content.Context;

import com.zalvilio.utils.MethodUtil;
import com.zalvilio.utils.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RequestDao {

	/**
	 * The endpoint paths below all start with "/" and this root has no trailing slash, so
	 * appending a path yields exactly one separator.
	 */
	public static final String BASE_URL = "http://203.0.113.1:8026/Phyexam";
	
	/**
	 * serverUrl keeps the ws scheme when it rewrites this URL, so the chat socket stays a
	 * WebSocket after redirection.
	 */
	public static final String IM_URL = "ws://203.0.113.2:80/chat";
	public static final String IM_DATA_URL = "http://203.0.113.1:8016/inquiry";

	/**
	 * 系统属性 ehealth.server (host:port) 设置时, 203.0.113.* 与 download(s).example 上的地址改发到该服务器
	 */
	public static String serverUrl(String url) {
		// When the property is absent, every URL passes through unchanged, so redirection is
		// opt-in per process.
		String server = System.getProperty("ehealth.server");
		if (server == null) return url;
		Matcher m = Pattern.compile("(\\w+)://(?:203\\.0\\.113\\.\\d+|downloads?\\.example)(?::\\d+)?([/?#].*|)").matcher(url);
		if (!m.matches()) return url;
		return ("ws".equals(m.group(1)) ? "ws://" : "http://") + server + m.group(2);
	}

	/**
	 * These are Short objects, not primitives. HOSPITAL_GUIDE and HEALTH_INQUIRY reuse the values
	 * 1 and 2 of CHANNEL_XIN and CHANNEL_APP, so a bare Short does not tell which family it
	 * belongs to.
	 */
	public static final Short CHANNEL_XIN = 1;
	public static final Short CHANNEL_APP = 2;
	public static final Short CHANNEL_WEB = 3;
	public static final Short CHANNEL_CALL = 4;
	public static final Short HOSPITAL_GUIDE = 1;
	public static final Short HEALTH_INQUIRY = 2;

	public static final String CMD_GET_APKVER = "/bodycheck/check.do";

	/**
	 * 获取关键指标
	 */
	public static final String CMD_KEYINFO = "/bodycheck/getUpLoadItemList.do";

	/**
	 * 获取可关联的体检结果列表
	 */
	public static final String CMD_GETCHECKHOSPITAL = "/bodycheck/getCheckHospitalList.do";

	/**
	 * 获取体检人列表 获取评估报告列表
	 */
	public static final String CMD_GETSUBJECTSLIST = "/bodycheck/getAutoRelatingDetailData.do";

	/**
	 * 自助关联
	 */
	public static final String CMD_AUTOUPLOAD = "/bodycheck/autoRelaCheckData.do";

	/**
	 * 手动上传资料
	 */
	public static final String CMD_GETQUOTA = "/bodycheck/getManualUploadData.do";

	/**
	 * 手动上传体检指标
	 */
	public static final String CMD_QUOTAUPLOAD = "/bodycheck/uploadItemData.do";

	/**
	 * 拍照存档
	 */
	public static final String CMD_UPLOAD_PHOTO = "/bodycheck/uploadPhyexamPhoto.do";
	
	/**
	 * 询问指标
	 */
	public static final String CMD_HASQUESTION = "/inquiry/hasQuestion.action";

	/**
	 * 获取报告
	 */
	public static final String CMD_GETREPORT = "/bodycheck/getAutoRelatingData.do";

	/**
	 * 获取历史记录
	 */
	public static final String CMD_GETHISTORY = "/bodycheck/getHistoryContrastDetail.do";

	/**
	 * 获取历史记录项
	 */
	public static final String CMD_GETHISTORYITEM = "/bodycheck/getHistoryContrast.do";

	/**
	 * 查看可用
	 */
	public static final String CMD_GETAVALIABLE = "/authorized/queryAuthorizedInfo.do";

	/**
	 * 设置可用
	 */
	public static final String CMD_SETAVALIABLE = "/authorized/authPhyexam.do";

	/**
	 * 体检人访问体检数据
	 */
	public static final String CMD_VISIT = "/bodycheck/visit.do";
	
	/**
	 * 登录
	 */
	public static final String LOGIN = "/bodycheck/login.do";
	
	/**
	 * 注销
	 */
	public static final String LOGOUT = "/bodycheck/logout.do";
	
	/**
	 * 注册
	 */
	public static final String reg = "/bodycheck/reg.do";
	
	/**
	 * 获取随机码
	 */
	public static final String GETRANDOMCODE = "/bodycheck/getRandomCode.do";
	
	/**
	 * 找回密码
	 */
	public static final String getPassword = "/bodycheck/getPassword.do";
	
	/**
	 * 忘记密码
	 */
	public static final String getPassword4Sign = "/bodycheck/getPassword4Sign.do";

	/**
	 * 修改密码
	 */
	public static final String changePassword = "/bodycheck/changePassword.do";
	
	/**
	 * 记录行为
	 */
	public static final String logBehavior = "/bodycheck/logBehavior.do";
	
	/**
	 * 获取可售套餐医院
	 */
	public static final String getBuyProductHospital = "/bodycheck/getBuyProductHospital.do";
	
	/**
	 * 查询套餐
	 */
	public static final String getProductInfo = "/bodycheck/getProductInfo.do";
	
	/**
	 * 健康宣教知识列表
	 */
	public static final String getCheckKnowledge = "/bodycheck/getCheckKnowledge.do";
	
	/**
	 * 知识已读回执
	 */
	public static final String knowledgeRead = "/bodycheck/knowledgeRead.do";
	
	/**
	 * 查询套餐被购买次数
	 */
	public static final String buyProductCount = "/bodycheck/buyProductCount.do";
	
	/**
	 * 提交订单
	 */
	public static final String submitOrderCheckMeal = "/bodycheck/submitOrderCheckMeal.do";
	
	/**
	 * 查询订单
	 */
	public static final String queryOrder = "/bodycheck/queryOrder.do";
	
	/**
	 * Of the paths from here to payOrder, all have a builder method of the same name below except
	 * changeToBMI and payOrder.
	 */
	public static final String queryPayOrderUnified = "/bodycheck/queryPayOrderUnified.do";
	
	public static final String queryOrderDetail = "/bodycheck/queryOrderDetail.do";
	
	public static final String queryCardBalance = "/bodycheck/queryCardBalance.do";
	
	public static final String queryProvice = "/bodycheck/queryProvice.do";
	
	public static final String queryCityBypId = "/bodycheck/queryCityBypId.do";
	
	public static final String queryAreaBycId = "/bodycheck/queryAreaBycId.do";
	public static final String signUserProtocol = "/bodycheck/signUserProtocol.do";
	public static final String changeToBMI = "/bodycheck/changeToBMI.do";
	
	public static final String payOrder = "/bodycheck/payOrder.do";
	
	/**
	 * The phone number comes from stored preferences, not from a caller argument, so it reflects
	 * whoever is currently saved as logged in.
	 */
	public static Map<String, String> getNumberAndChannel(SharedPreferencesUtil spUtil) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("phoneNumber", MethodUtil.getNumber(spUtil));
		map.put("channel", "01");
		return map;
	}

	/**
	 * A new SharedPreferencesUtil is made from the context on each call. The sign is derived from
	 * the stored password, so this works only after login details have been saved.
	 */
	public static Map<String, String> getNumberAndSigh(Context context) {
		// 获取登录用户信息
		SharedPreferencesUtil spUtil = new SharedPreferencesUtil(context);
		Map<String, String> map = getNumberAndChannel(spUtil);
		// 根据用户名和密码获取签名
		map.put("sign",
				MethodUtil.getSigh(context, MethodUtil.getPwd(spUtil)));
		return map;
	}
	
	/**
	 * 登录
	 */
	public static Map<String, String> login(Context context, String phoneNumber,
			String password) {
		// Two forms of the same password go out. The field is the MD5 digest, while the sign is
		// computed from the unhashed value passed in, so callers must pass the plain password.
		Map<String, String> map = new HashMap<String, String>();
		map.put("phoneNumber", phoneNumber);
		// 使用加密后的密文密码
		map.put("password", MethodUtil.getMD5(password));
		map.put("channel", "01");
		map.put("sign", MethodUtil.getSigh(context, password));
		return map;
	}
	
	/**
	 * 注销
	 */
	public static Map<String, String> logout(Context context, String phoneNumber) {
		// The map comes entirely from stored preferences through getNumberAndSigh, so it carries
		// the saved phone number and the signature from the saved password.
		return getNumberAndSigh(context);
	}
	
	/**
	 * 注册
	 * 
	 * @param context
	 * @param phoneNumber
	 * @param username
	 * @param password
	 * @param identityCard
	 * @param email
	 * @param sign
	 * @return
	 */
	public static Map<String, String> reg(Context context,
			String phoneNumber, String username, String password, String identityCard, String email,
			String sign) {
		// Unlike login and changePassword, the password goes into the map as passed, with no
		// getMD5 call. The sign is computed from that same value through MethodUtil.getSigh.
		Map<String, String> map = new HashMap<String, String>();
		map.put("phoneNumber", phoneNumber);
		map.put("username", username);
		map.put("password", password);
		map.put("channel", "01");
		map.put("identityCard", identityCard);
		map.put("email", email);
		map.put("sign", MethodUtil.getSigh(context, password));
		return map;
	}
	
	/**
	 * 获取随机码
	 * 
	 * @param phoneNumber
	 * @return
	 */
	public static Map<String, String> getRandomCode(
			String phoneNumber) {
		// Only phone number and channel are sent, with no signature; getPassword builds an
		// identical map.
		Map<String, String> map = new HashMap<String, String>();
		map.put("phoneNumber", phoneNumber);
		map.put("channel", "01");
		return map;
	}
	
	/**
	 * 找回密码
	 */
	public static Map<String, String> getPassword(String phoneNumber) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("phoneNumber", phoneNumber);
		map.put("channel", "01");
		return map;
	}
	
	/**
	 * 修改密码
	 * @param context
	 * @param phoneNumber
	 * @param oldpassword
	 * @param newpassword
	 * @return
	 */
	public static Map<String, String> changePassword(Context context, String phoneNumber, String oldpassword, String newpassword) {
		// Both passwords are hashed for the fields, but the sign is computed from the unhashed new
		// password.
		Map<String, String> map = new HashMap<String, String>();
		map.put("phoneNumber", phoneNumber);
		map.put("oldpassword", MethodUtil.getMD5(oldpassword));
		map.put("newpassword", MethodUtil.getMD5(newpassword));
		map.put("channel", "01");
		map.put("sign", MethodUtil.getSigh(context, newpassword));
		return map;
	}
	
	/**
	 * 记录行为
	 * @param behaviorId
	 * @param phoneNumber
	 * @param imsi
	 * @param version
	 * @return
	 */
	public static Map<String, String> logBehavior(String behaviorId, String phoneNumber, String imsi, String version) {
		// One of the few builders without a channel key; the four arguments map directly to
		// same-named fields.
		Map<String, String> map = new HashMap<String, String>();
		map.put("phoneNumber", phoneNumber);
		map.put("imsi", imsi);
		map.put("version", version);
		map.put("behaviorId", behaviorId);
		return map;
	}
	
	/**
	 * 获取可售套餐医院
	 * @param provinceId
	 * @param cityId
	 * @return
	 */
	public static Map<String, String> getBuyProductHospital(String provinceId, String cityId) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("provinceId", provinceId);
		map.put("cityId", cityId);
		map.put("channel", "01");
		return map;
	}
	
	/**
	 * 查询套餐
	 * @param hospitalId
	 * @return
	 */
	public static Map<String, String> getProductInfo(String hospitalId) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("hospitalId", hospitalId);
		map.put("channel", "01");
		return map;
	}
	
	/**
	 * 查询套餐被购买次数
	 * @param productId
	 * @return
	 */
	public static Map<String, String> buyProductCount(String productId) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("productId", productId);
		map.put("channel", "01");
		return map;
	}
	
	/**
	 * 提交订单
	 * @param mealId
	 * @param mealName
	 * @param phoneNumber
	 * @param name
	 * @param sex
	 * @param age
	 * @param cityId
	 * @param cityName
	 * @param cost
	 * @param payType
	 * @param sign
	 * @param userPhoneNumber
	 * @param loginInfoId
	 * @param phyexamUserId
	 * @return
	 */
	public static Map<String, String> submitOrderCheckMeal(String mealId, String mealName, String phoneNumber, 
			String name, String sex, String age, String cityId, String cityName, String cost, 
			String payType, String sign, String userPhoneNumber, String loginInfoId, String phyexamUserId) {
		// Parameter and key names differ here: mealId is sent as productId and name as userName.
		// cost fills both cost and realPrice. isCard and isReceipt are always "0", so this builder
		// cannot express a card payment or receipt request.
		Map<String, String> map = new HashMap<String, String>();
		map.put("productId", mealId);
		map.put("channel", "01");
		map.put("mealName", mealName);
		map.put("cityName", cityName);
		map.put("userName", name);
		map.put("phoneNumber", phoneNumber);
		map.put("userPhoneNumber", userPhoneNumber);
		map.put("loginInfoId", loginInfoId);
		map.put("phyexamUserId", phyexamUserId);
		map.put("sex", sex);
		map.put("age", age);
		map.put("cityId", cityId);
		map.put("cost", cost);
		map.put("payType", payType);
		map.put("sign", sign);
		map.put("isCard", "0");
		map.put("isReceipt", "0");
		map.put("realPrice", cost);
		return map;
	}
	
	/**
	 * 查询订单
	 * 
	 * @param phoneNumber
	 * @param loginInfoId
	 * @param sign
	 * @return
	 */
	public static Map<String, String> queryOrder(String phoneNumber, String loginInfoId, String sign) {
		// The sign is taken from the caller rather than computed here, so the caller decides how
		// it is produced.
		Map<String, String> map = new HashMap<String, String>();
		map.put("channel", "01");
		map.put("phoneNumber", phoneNumber);
		map.put("loginInfoId", loginInfoId);
		map.put("sign", sign);
		return map;
	}
	
	/**
	 * The argument order is orderId, phoneNumber, sign. queryOrderDetail takes phoneNumber first,
	 * so swapping calls between the two needs the arguments reordered.
	 */
	public static Map<String, String> queryPayOrderUnified(String orderId, String phoneNumber, String sign) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("channel", "01");
		map.put("phoneNumber", phoneNumber);
		map.put("orderId", orderId);
		map.put("sign", sign);
		return map;
	}
	
	public static Map<String, String> queryOrderDetail(String phoneNumber, String orderId, String sign) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("channel", "01");
		map.put("phoneNumber", phoneNumber);
		map.put("orderId", orderId);
		map.put("sign", sign);
		return map;
	}
	
	/**
	 * Sends only channel, phone number and the caller-supplied sign; no order or login id.
	 */
	public static Map<String, String> queryCardBalance(String phoneNumber, String sign) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("channel", "01");
		map.put("phoneNumber", phoneNumber);
		map.put("sign", sign);
		return map;
	}
	
	/**
	 * 健康宣教知识列表
	 * @param loginInfoId
	 * @return
	 */
	public static Map<String, String> getCheckKnowledge(String loginInfoId) {
		// Identifies the user by loginInfoId alone, with no phone number or sign.
		Map<String, String> map = new HashMap<String, String>();
		map.put("channel", "01");
		map.put("loginInfoId", loginInfoId);
		return map;
	}
	
	/**
	 * 已读健康知识将被反馈
	 * @param loginInfoId
	 * @param knowledgeId
	 * @return
	 */
	public static Map<String, String> knowledgeRead(String loginInfoId, String knowledgeId) {
		// Same shape as getCheckKnowledge plus the knowledgeId being acknowledged.
		Map<String, String> map = new HashMap<String, String>();
		map.put("channel", "01");
		map.put("loginInfoId", loginInfoId);
		map.put("knowledgeId", knowledgeId);
		return map;
	}
	
	/**
	 * The only builder with no caller input; the map holds just the channel.
	 */
	public static Map<String, String> queryProvice() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("channel", "01");
		return map;
	}
	
	/**
	 * The key is the literal "pId", with that casing.
	 */
	public static Map<String, String> queryCityBypId(String pId) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("channel", "01");
		map.put("pId", pId);
		return map;
	}
	
	/**
	 * The key is the literal "cId", following the same pattern as queryCityBypId.
	 */
	public static Map<String, String> queryAreaBycId(String cId) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("channel", "01");
		map.put("cId", cId);
		return map;
	}
	
	/**
	 * 用户签订协议书
	 * @param phoneNumber
	 * @param loginInfoId
	 * @param hospitalId
	 * @param sign
	 * @return
	 */
	public static Map<String, String> signUserProtocol(String phoneNumber, String loginInfoId, String hospitalId, String sign) {
		// All four arguments are copied as given; nothing is hashed or signed here.
		Map<String, String> map = new HashMap<String, String>();
		map.put("phoneNumber", phoneNumber);
		map.put("loginInfoId", loginInfoId);
		map.put("hospitalId", hospitalId);
		map.put("sign", sign);
		map.put("channel", "01");
		return map;
	}
	
	/**
	 * 忘记密码
	 * @param phoneNumber
	 * @param sign
	 * @return
	 */
	public static Map<String, String> getPassword4Sign(String phoneNumber, String sign) {
		// Same fields as getPassword plus a caller-supplied sign.
		Map<String, String> map = new HashMap<String, String>();
		map.put("phoneNumber", phoneNumber);
		map.put("sign", sign);
		map.put("channel", "01");
		return map;
	}
}
