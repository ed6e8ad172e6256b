/*
 * Serializable value object for one chat session: one row of the session table that IMDataBase
 * writes and reads, plus an optional list of the session's messages.
 */
package com.zalvilio.im;

import java.io.Serializable;
import java.util.List;

public class Session implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Every session SQL statement in IMDataBase uses this table name, including the create
	 * statement run by onCreate.
	 */
	public static final String TABLE_NAME="session";
	private int sessionId;
	//创建时间
	private long creatTime;
	//状态
	private int statue;
	private String photoMe;
	//对方头像地址
	private String photoReversed;
	
	public Session() {
		super();
		
	}
	public int getSessionId() {
		return sessionId;
	}
	public void setSessionId(int sessionId) {
		this.sessionId = sessionId;
	}
	public long getCreatTime() {
		return creatTime;
	}
	public void setCreatTime(long creatTime) {
		this.creatTime = creatTime;
	}
	public int getStatue() {
		return statue;
	}
	public void setStatue(int statue) {
		this.statue = statue;
	}
	public String getPhotoMe() {
		return photoMe;
	}
	public void setPhotoMe(String photoMe) {
		this.photoMe = photoMe;
	}
	public String getPhotoReversed() {
		return photoReversed;
	}
	public void setPhotoReversed(String photoReversed) {
		this.photoReversed = photoReversed;
	}
	
	
	
	@Override
	public String toString() {
		// The output includes the whole msgs list, so a session loaded with its messages prints
		// all of them.
		return "Session [sessionId=" + sessionId + ", creatTime=" + creatTime
				+ ", statue=" + statue + ", photoMe=" + photoMe
				+ ", photoReversed=" + photoReversed + ", msgs=" + msgs + "]";
	}
	/**
	 * Not stored in the session table. It is filled only when IMDataBase.getSessionByWhere is
	 * called with isSearchMsgs true, and is null otherwise.
	 */
	private List<Message> msgs;
	public List<Message> getMsgs() {
		return msgs;
	}
	public void setMsgs(List<Message> msgs) {
		this.msgs = msgs;
	}
}
