/*
 * Serializable bean for one chat message: ids, time, type, content, int isMe and isSent flags,
 * title, name and saveType. ImageGalleryActivity finds an image message by its time and decodes
 * msgContent into a bitmap.
 */
package com.zalvilio.im;

import java.io.Serializable;

public class Message implements Serializable {

	private static final long serialVersionUID = 1L;
	private int msgId;
	/**
	 * ImageGalleryActivity uses this as the lookup key, so when two messages share a time only the
	 * first in the list is shown.
	 */
	private long time;
	private int sessionId;
	private String msgType;
	private String msgContent;
	/**
	 * These are ints rather than booleans; no meanings for their values are fixed here.
	 */
	private int isMe;
	private int isSent;
	private String title;
	private String name;
	private int saveType;

	public int getMsgId() {
		return msgId;
	}

	public void setMsgId(int msgId) {
		this.msgId = msgId;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public int getSessionId() {
		return sessionId;
	}

	public void setSessionId(int sessionId) {
		this.sessionId = sessionId;
	}

	public String getMsgType() {
		return msgType;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	public String getMsgContent() {
		return msgContent;
	}

	public void setMsgContent(String msgContent) {
		this.msgContent = msgContent;
	}

	public int getIsMe() {
		return isMe;
	}

	public void setIsMe(int isMe) {
		this.isMe = isMe;
	}

	public int getIsSent() {
		return isSent;
	}

	public void setIsSent(int isSent) {
		this.isSent = isSent;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getSaveType() {
		return saveType;
	}

	public void setSaveType(int saveType) {
		this.saveType = saveType;
	}

}
