/*
 * Background service that reads MethodUtil.getCurFlow on each start command and then every minute
 * on its Handler. Each reading adds the growth since the previous reading to a Wi-Fi or mobile
 * counter in shared preferences, then stores the reading as the new base. The service cannot be
 * bound.
 */
package com.zalvilio.ehealth.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.zalvilio.utils.Constant;
import com.zalvilio.utils.MethodUtil;
import com.zalvilio.utils.SharedPreferencesUtil;

/**
 * 流量统计: 启动时及每分钟把本应用新增的流量累加到 wifi 或 2G/3G 计数
 */
public class FlowService extends Service {

	private static final long PERIOD = 60 * 1000;
	private Handler handler = new Handler();
	private SharedPreferencesUtil spUtil;
	private Runnable counter = new Runnable() {
		@Override
		public void run() {
			countFlow();
			handler.postDelayed(this, PERIOD);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		spUtil = new SharedPreferencesUtil(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Removing first keeps repeated start commands from running two loops at once.
		handler.removeCallbacks(counter);
		handler.post(counter);
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(counter);
		super.onDestroy();
	}

	private void countFlow() {
		long cur = MethodUtil.getCurFlow(this);
		if (cur < 0) { // 不支持流量统计
			return;
		}
		long last = spUtil.getLong(Constant.TEMPFLOW, 0);
		// With last 5000 and cur 7000, 2000 is added; with cur 300 below last 5000, the whole 300
		// counts.
		long add = cur < last ? cur : cur - last; // 重启后计数从0开始
		// The network is checked at counting time, so a whole minute's growth goes to whichever
		// counter is current then.
		String key = MethodUtil.isWifi(this) ? Constant.TV_CUR_WIFI : Constant.TV_CUR_2G3G;
		spUtil.saveLong(key, spUtil.getLong(key, 0) + add);
		spUtil.saveLong(Constant.TEMPFLOW, cur);
	}
}
