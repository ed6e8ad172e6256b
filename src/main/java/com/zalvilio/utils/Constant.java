/*
 * Holds app-wide constants and some mutable static globals: SharedPreferences key names, broadcast
 * action strings, activity request codes, handler message ids, storage paths, millisecond periods
 * and runtime state such as coordinates and data version. Fields without final can be reassigned
 * by any code. All statics return to these initial values when the process restarts. BeHaviousTask
 * reads the stored number with NUMBER and reports APP_TYPE as app_type.
 */
package com.zalvilio.utils;

import android.os.Environment;

public class Constant {
	
	/**
	 * These keys are not final, so reassigning one changes the preference key that every later
	 * reader uses.
	 */
	public static String SEND_LASTVERSION = "send_lastversion";
	public static String IS_SHOW_CHECK = "is_show_check";
	public static String IS_SET_PWD="is_set_pwd";
	public static String IS_ACCEPT_DECLARE="is_accept_declare";
	public static String CHECK_PWD="check_pwd";

	
	/**
	 * Evaluated once, when the class is first loaded, from the external storage root at that
	 * moment.
	 */
	public static final String PATH_PAK = Environment.getExternalStorageDirectory().getPath()+"/EHealth_check";
	/**
	 * The log file sits inside the PATH_PAK directory.
	 */
	public static final String PATH_LOG = Environment.getExternalStorageDirectory().getPath()+"/EHealth_check/log.txt";
	public static final String PATH_LOGO = Environment.getExternalStorageDirectory().getPath()+"/EHealth/_check";
	
	public static final String yjklink="http://download.example/yjk_soft/threelink/yjklink.apk";
	public static final String yjkchecklink="http://download.example/yjk_soft/threelink/yjkchecklink.apk";
	public static final String yjksportlink="http://download.example/yjk_soft/threelink/yjksportlink.apk";
	
	
	/**
	 * 2 * 60 * 60 * 1000 = 7,200,000 ms; the product is computed in int and then widened to long.
	 */
	public static final long peroidTime = 2 * 60 * 60 * 1000;
	/**
	 * 86,400,000 ms still fits in an int; a 25-day product (2,160,000,000) would pass
	 * 2,147,483,647 and overflow unless one factor were written as a long, such as 1000L.
	 */
	public static final long peroidTime24 = 24 * 60 * 60 * 1000;
	
	public static final int TIMEOUT = 30000;
	public static final int REQUEST_TIME = 5;
	public static final String APP_TAG = "yjk_check";
	
	public static final String HAVE_BEEN_READ = "have_been_read";
	public static final String PRO_ACTIVITY = "pro_activity";
	
	public static final String IS_CDMA = "is_cdma";
	public static final String PHONE_WIDTH = "Phone_width";
	public static final String PHONE_HEIGHT = "Phone_Height";
	public static final String TV_TOTAL_WIFI = "tv_total_wifi";
	public static final String TV_TOTAL_2G3G = "tv_total_2g3g";
	public static final String TV_CUR_WIFI = "tv_cur_wifi";
	public static final String TV_CUR_2G3G = "tv_cur_2g3g";
	public static final String TEMPFLOW = "tempFlow";
	public static final String LAST_SEND_FLOW_TIME = "last_send_flow_time";
	/**
	 * These action strings differ from one another, so receivers filtering on one action do not
	 * catch the others.
	 */
	public static final String FLOW_PUSH = "com.zalvilio.flow_push.check";
	public static final String IS_SHOW_LICENCE = "is_show_licence";
	public static final String LAST_FLOW_ALARM_TIME = "last_flow_alarm_time";
	public static final String LAST_REC_ALARM_TIME = "last_rec_alarm_time";
	public static final String REC_INFO_PUSH = "com.zalvilio.rec_info_push";
	public static final String INFO_PUSH = "com.zalvilio.infopush";
	public static final String LAST_INFO_ALARM_TIME = "last_info_alarm_time";
	public static final String LETOUT_JSON = "letout_json";
	public static final String LAST_PUSH_TIME = "last_push_time";
	public static final String HAVE_BEEN_PUSH = "have_been_push";
	public static final String LETOUT_TIPS_PUSH = "com.zalvilio.letout_tips_push";
	public static final String LOGO_SIZE = "logo_size";
	public static final String LAST_TIME_TIPS = "last_time_tips";
	public static final String IS_NEED_NAV = "is_need_nav";
	public static final String IS_NEED_CUTSHORT = "is_need_cutshort";
	public static final String CHECK_UPDATE_OK = "check_update_ok";
	
	
	public static final String IS_ORDER = "is_order";
	
	public static final String HAS_NEW_REC = "has_new_rec";
	
	public static final String IS_NOUPDATE_TIPS="is_noupdate_tips";
	
	public static final String WXAPP_ID = "YOUR_WX_APP_ID";
	
	public static final int TIMELINE_SUPPORTED_VERSION = 553779201;
	
	public static final int DIALOG_LAYER = 4000;
	
	/**
	 * 定义搜索 监听消息
	 */
	public static final int POISEARCH = 1000;
	/**
	 * The message ids are all distinct: 1000-1002 for search and location, 2000-2004 for routes
	 * and 3000 for geocoder results. A handler can switch on them, so new ids must avoid these
	 * values.
	 */
	public static final int ERROR = 1001;
	public static final int FIRST_LOCATION = 1002;
	public static final int REOCODER_RESULT = 3000;
	public static final int ROUTE_START_SEARCH = 2000;
	public static final int ROUTE_END_SEARCH = 2001;
	public static final int ROUTE_SEARCH_RESULT = 2002;
	public static final int ROUTE_SEARCH_ERROR = 2004;
	

	/**
	 * REG, EIDT_PATIENT_CARD and USER_TO_LOGIN take 22 to 24, after the selection codes 11 to 21.
	 */
	public static final int REG = 22;
	public static final int EIDT_PATIENT_CARD = 23;
	/**
	 * BeHaviousTask reads the stored number with this key and sends it in its report.
	 */
	public static final String NUMBER = "number";
	public static final String PWD = "pwd";
	public static final String RAN = "ran";
	public static final String ISREMEMBERPWD = "isRememberPwd";
	public static final String ISAUTOLOGIN = "isAutoLogin";
	/**
	 * Not final, unlike the keys around it, so any code can change this key at runtime.
	 */
	public static String ISFIRSTRANLOGIN = "isranlogin";
	public static final String USER_INFO = "userInfo";
	public static final String CUR_FONTSIZE = "viewfontsize";
	public static final String LAST_FONTSIZE = "lastviewfontsize";
	/**
	 * BeHaviousTask sends this value as app_type.
	 */
	public static final String APP_TYPE = "2";//app类型 为2 表示用户端
	public static final String BROADCASTRESULTCODE = "broadcastresultCode";
	//检查数据更新 timeline
	public static final String CHECKUPDATEPERIOD = "checkUpdatePeriod";
	
	//数据局更新
	public static final String DATAVERSION = "dataVersion";
	
	/**
	 * Defaults to 0.0f until some code assigns it, so sizes scaled by it before then come out as
	 * 0.
	 */
	public static float onedip;
	
	//聊天页面选择联系人时 返回联系人信息标示
	public static final int SELECTCONTACT = 291;
	
	//添加就诊人页面 --选择医院标示
	public static final int SELECTHOSPITAL = 12;
	
	//添加就诊人页面 --选择科室标示
	public static final int SELECTDEPARTMENT = 13;
	//添加就诊人页面 --选择医生标示
	public static final int SELECTDOCTOR = 14;
	//选择医生页面 --选择用户标示
	public static final int SELECTRESOURCEDETAIL = 15;
	/**
	 * The selection request codes 11-18, 20 and 21 are distinct from each other and from 22-24 and
	 * 291, so onActivityResult can tell them apart.
	 */
	public static final int SELECTRESOURCE = 16;
	public static final int SELECTDOCTOR_FOR_SEARCH = 18;
	public static final int SELECTHOSPITAL_FOR_SEARCH = 17;
	public static final int SELECTDEPARTMENT_FOR_SEARCH = 20;
	public static final int SELECTRESOURCEFORMDOCDETAIL = 21;
	public static final int SELECTCITY = 11;
	 
	/**
	 * 就诊人选择功能，需要用到的变量
	 */
	public static final String PATIENTCACHEJSON = "patientCacheJson";
	public static final String IMEI = "imei";
	public static final String IMSI = "imsi";
	public static final String JSON_LANMU = "lanmu";
	public static final String USERNAME = "userName";
	public static final String EMAIL = "email";
	public static final String USER_ID = "identityCard";
	public static final String UID = "uid";
	public static final String MEMBER_FLAG = "memberFlag";
	public static final String SELECT_PATIENT = "select_patient"; 
	
	//压缩 后的图片的最长边的尺寸
	public final static int maxLength = 75;
	
	/**
	 * Mutable, so its current value depends on the last assignment in the process.
	 */
	public static int CUR_INTERFACE_RESOURCE = 2; //resource 接口2加精华、3非精华
	
	//首次登陆成功时间，到当前的时间间隔
	public static long TIMETO_LOGIN = 20 * 60 * 1000;
	//上次登陆成功时间
	public static long LASTLOGIN_TIME = 1000;
	
	
	//获取经纬度，以及是否是cdma网络 变量
	public static final String CUR_LONGITUDE = "cur_longitude";
	public static final String CUR_LATITUDE = "cur_latitude";
	/**
	 * Both start at -1 and keep that value until some code assigns real coordinates.
	 */
	public static double curLongi = -1;
	public static double curLati = -1;
	//首次获取经纬度成功时间，到当前的时间间隔
	public static long TIMETO_GETLOCATION = 15 * 60 * 1000;
	//上次获取经纬度成功时间
	public static long LAST_GETLOCATION_TIME = 1000;
		
	//检查数据更新 时间变量 以及 当前数据版本
	public static long TIMETO_CHECK_DATA_VERSION = 2 * 60 * 60 * 1000;
	/**
	 * Starts at -1 and keeps that value until some code assigns a data version.
	 */
	public static int CurDataVersion = -1;
	
	//微问诊条数
	public static int PAGESIZE = 5;
	/**
	 * Keys for the default area identifiers kept in preferences; they are paired by id and name.
	 */
	public static final String DEFAULT_PROID = "defaultProId";
	public static final String DEFAULT_PRONAME = "defaultProName";
	
	//当前城市
	public static final String CITY_INFO = "city_info";
	//hos_resource 接口是否需要显示可选城市
	public static final String IS_NEED_SHOW_SELECT_CITY = "need_show_city";
	
	//默认城市
	public static final String DEFAULTCITYID = "defaultCityId";
	/**
	 * Stores the name that goes with DEFAULTCITYID.
	 */
	public static final String DEFAULTCITYNAME = "defaultCityName";
	
	//微信分享的最初信息
	public static final String KEYWORDS = "keywords";
	/**
	 * Pairs with KEYWORDS as a key for share text.
	 */
	public static final String TITLES = "titles";
		
	//默认区域
	public static final String DEFAULTAREANAME = "defaultAreaName";
	/**
	 * Stores the id that goes with DEFAULTAREANAME.
	 */
	public static final String DEFAULTAREAID = "defaultAreaId";
	
	//是否预约过
	public static boolean ISORDER_CHANGE = false;
	
	//定位市，定位省
	public static final String ADMIN_AREA = "admin_area";
	/**
	 * Pairs with ADMIN_AREA as a key for the located city and province.
	 */
	public static final String LOCALITY = "locality";
	
	//是否需要改变透明度
	public static boolean OPEN_FONT_SETTING = false;
	/**
	 * Only ever sets the flag to true; because the field is public, only a direct assignment can
	 * set it back to false.
	 */
	public static void setOpenFontTrue(){
		OPEN_FONT_SETTING = true;
	}
	
	//一键叫车的电话
	public static String ONEKEY_PHYEXAM_NUMBER = "160";
	//天气服务命名空间
	public static final String WEATHER_NAMESPACE = "http://WebXml.com.cn/";
	//天气查询需要  rockers  存在该列表 需要2次查询
	public static final String ROCK_ITEM = "rock_item";
	
	//生成推荐医生 或者 推荐医院显示的个数
	public static final int DEFAULTRECOMMENDCOUNT = 10;
	
	//首页加载数据缓存
	public static String HOME_DATA = "home_data";
	
	//联系人是否是从医生详情页面过来的
	public static final String SELECTDEPARTMENTFROMDOCTOR = "selectdepartmentfromdoctor";

	//是否需要从联系人直接跳转到预约详细页面
	public static final String CMD = "commend";
	
	//联系人是否是从医院详情页面过来的
	public static final String SELECTDEPARTMENTFROMHOSPITAL = "selectdepartmentfromhospital";
		
	//是否需要从购物车页面直接跳转到选择联系人界面标记
	public static final String CMD_SELECT_HOSPITAL_FOR_ADDCARD = "cmd_select_hospital_for_addcard";
	
	/**
	 * Takes 24, the next code after EIDT_PATIENT_CARD (23).
	 */
	public static final int USER_TO_LOGIN = 24;
	
	//是否开放价格
	public static String PRICE1 = "price1";
	/**
	 * Not final, like PRICE1, so both key names can be reassigned at runtime.
	 */
	public static String PRICE2 = "price2";
	
	//上次更新最新版本
	public static String SEND_NEWEST_VERSION = "send_newest_version";
	
	//onekey需要用到的电话
 	public static String ONEKEY_NUMBER = "02000000000";
 	
	//默认医院推荐
	public static final String DEFAULTHOSPHOTOIMAGE ="defaulthosphotoimage";
	//默认专家推荐
	public static final String DEFAULTRECIMAGE = "defaultRecimage";
	
	//上次更新成功
	public static final String LAST_UPDATESUCCEED_TIME = "lastupdatesucceedtime";
	
	//已经加载数据
	public static boolean IS_LOADINGDATA = false;
	
	//true时启动定时器
	public static boolean CAN_CONTINUE_HF = true;
	
	/**短信**/
	//是否显示手机验证码
	public static final String IS_SHOW_USER = "is_show_user";
	
	/**收取未收消息本地提醒*/
	public static final String ALLDATAOK = "allDataOk";     //用于接口解析完毕标识，开启线程休眠
	
	
	
}
