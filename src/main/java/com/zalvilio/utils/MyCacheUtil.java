/*
 * Keeps one process-wide IMDataBase, created on first request and dropped by closeIMDataBase, so
 * the next request builds a new one.
 */
package com.zalvilio.utils;

import android.content.Context;

import com.zalvilio.im.IMDataBase;

/**
 * 缓存封装工具类
 */
public class MyCacheUtil {
	// ---------------------------------数据库-----------------------------------------------
	private static IMDataBase iMdataBase;

	// 初始化数据库
	public static IMDataBase getIMDataBase(Context context) {
		// Only the first Context passed is kept; later calls ignore theirs.
		if (iMdataBase == null) {
			iMdataBase = new IMDataBase(context);
		}
		return iMdataBase;
	}

	// 关闭数据库
	public static void closeIMDataBase() {
		try {
			if (iMdataBase != null && iMdataBase.isOpen()) {
				iMdataBase.close();
				MethodUtil.log("全局ImdataBase关闭了", MyCacheUtil.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		iMdataBase = null;
	}

}
