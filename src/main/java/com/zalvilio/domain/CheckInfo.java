/*
 * Serializable bean for one health-check article. CheckInfoAdapter fills a list row from its
 * title, preContent, time, readCount and imgUrl. On a click it passes the whole object, with
 * CheckInfoDetailActivity, to MethodUtil.startActivityWithData.
 */
package com.zalvilio.domain;

import java.io.Serializable;

public class CheckInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private String title;
	private String content;
	private String imgUrl;
	private String preContent;
	private String time;
	/**
	 * Shown after the prefix "阅读 ", so 12 is displayed as "阅读 12". A count that was never set
	 * reads 0.
	 */
	private int readCount;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getPreContent() {
		return preContent;
	}

	public void setPreContent(String preContent) {
		this.preContent = preContent;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getReadCount() {
		return readCount;
	}

	public void setReadCount(int readCount) {
		this.readCount = readCount;
	}

}
