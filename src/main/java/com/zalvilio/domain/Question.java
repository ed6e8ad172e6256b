/*
 * Serializable bean for one chat session: client, session and serve ids, chat type, content,
 * start, end and create times, and a message count, all as Strings. isEnd derives the session's
 * state from endTime, and getIdInt turns the String id into an int.
 */
package com.zalvilio.domain;

import java.io.Serializable;

public class Question implements Serializable {

	private static final long serialVersionUID = 1L;
	private String clientId;
	private String id;
	private String serveId;
	private String chatType;
	private String content;
	private String startTime;
	private String endTime;
	private String createTime;
	private String msgNum;

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getServeId() {
		return serveId;
	}

	public void setServeId(String serveId) {
		this.serveId = serveId;
	}

	public String getChatType() {
		return chatType;
	}

	public void setChatType(String chatType) {
		this.chatType = chatType;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getMsgNum() {
		return msgNum;
	}

	public void setMsgNum(String msgNum) {
		this.msgNum = msgNum;
	}

	/** 结束时间不为空即已结束 */
	public boolean isEnd() {
		// Only null and "" count as not ended; " " counts as ended, since nothing trims it.
		return endTime != null && endTime.length() > 0;
	}

	/** 会话id */
	public int getIdInt() {
		// Integer.parseInt throws NumberFormatException for null, "" or text like "12a", while
		// "0042" gives 42.
		return Integer.parseInt(id);
	}

}
