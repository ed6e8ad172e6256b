/*
 * Serializable description of an app release: a download path, version names, a numeric version
 * code, notes, a date, a size and a forced-update flag. AboutActivity compares ver with the
 * installed versionCode and passes the whole object to UpdateApkActivity as an Intent extra, which
 * needs it to be Serializable.
 */
package com.zalvilio.domain;

import java.io.Serializable;

public class Version implements Serializable{
	
	
	private static final long serialVersionUID = 1L;
	
	private String updatePath;//更新的地址
	private String oldVerName;
	private String verName; //App版本号
	/**
	 * Compared numerically with the installed versionCode; only a strictly greater value counts as
	 * an update.
	 */
	private int ver; //APP版本号
    private String desc; //更新描述
	private String releaseDate; //发布日期
	private String fileSize; //文件大小
	/**
	 * AboutActivity treats 1 as forced and every other value as optional; both cases still open
	 * the download screen.
	 */
	private int isoptional; //是否强制更新，1时强制，0时非强制
	public String getOldVerName() {
		return oldVerName;
	}
	public void setOldVerName(String oldVerName) {
		this.oldVerName = oldVerName;
	}
	public String getVerName() {
		return verName;
	}
	public void setVerName(String verName) {
		this.verName = verName;
	}
	public int getVer() {
		return ver;
	}
	public void setVer(int ver) {
		this.ver = ver;
	}
	public String getReleaseDate() {
		return releaseDate;
	}
	public void setReleaseDate(String releaseDate) {
		this.releaseDate = releaseDate;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public String getFileSize() {
		return fileSize;
	}
	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}
	public int getIsoptional() {
		return isoptional;
	}
	public void setIsoptional(int isoptional) {
		this.isoptional = isoptional;
	}
	public String getUpdatePath() {
		return updatePath;
	}
	public void setUpdatePath(String updatePath) {
		this.updatePath = updatePath;
	}
	
}
