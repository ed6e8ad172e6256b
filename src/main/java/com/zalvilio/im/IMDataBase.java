/*
 * Keeps chat sessions and their messages in a local SQLite database with two tables, session and
 * message, which the inner helper creates on first open. The Context constructor opens one
 * writable handle, and every other method goes through that shared field. Query methods append a
 * caller-supplied condition to a select and map each row, field by field, into Session or Message
 * objects. Session queries can also fill each session's message list through a second query per
 * row. The batch insert and the delete-all method each run inside one transaction.
 */
package com.zalvilio.im;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class IMDataBase {
	/**
	 * Autoincrement primary key of both tables. It is passed to insert as the null-column hack, so
	 * an empty ContentValues still produces a row.
	 */
	private static final String _ID = "_id";
	public static final String DB_NAME = "EHealthIMDatabase.db";
	/**
	 * onUpgrade does nothing, so raising this number leaves existing tables unchanged.
	 */
	private static final int DB_VERSION = 1;
	private DatabaseHelper databaseHelper = null;
	/**
	 * Handle shared by all methods. It stays null when opening fails, because the constructor
	 * catches the exception, and later calls then throw NullPointerException.
	 */
	public SQLiteDatabase sQLiteDatabase = null;

	public IMDataBase() {
	}

	public IMDataBase(Context context) {
		databaseHelper = new DatabaseHelper(context);
		try {
			if (sQLiteDatabase == null) {
				// On first open, getWritableDatabase creates the file and runs
				// DatabaseHelper.onCreate.
				sQLiteDatabase = databaseHelper.getWritableDatabase();
			}
		} catch (Exception e) {

		}
	}

	public SQLiteDatabase getsQLiteDatabase() {

		return sQLiteDatabase;
	}

	/**
	 * Column names must match the session create statement. Returns the new row id, or -1 when
	 * insert fails.
	 */
	public long insertSession(Session session) {
		ContentValues args = new ContentValues();
		args.put("sessionId", session.getSessionId());
		args.put("creatTime", session.getCreatTime());
		args.put("statue", session.getStatue());
		args.put("photoMe", session.getPhotoMe());
		args.put("photoReversed", session.getPhotoReversed());
		return insertSession(args);
	}

	/**
	 * saveType is not stored. Returns the row id, or -1 on failure.
	 */
	public long insertMsg(Message msg) {
		ContentValues args = new ContentValues();
		args.put("msgId", msg.getMsgId());
		args.put("time", msg.getTime());
		args.put("sessionId", msg.getSessionId());
		args.put("msgType", msg.getMsgType());
		args.put("msgContent", msg.getMsgContent());
		args.put("isMe", msg.getIsMe());
		args.put("isSent", msg.getIsSent());
		args.put("title", msg.getTitle());
		args.put("name", msg.getName());
		return sQLiteDatabase.insert("message", _ID, args);
	}

	// 批量添加数据
	public boolean insertMsgs(List<Message> msgs) {
		// Null entries are skipped, and only messages with saveType 0 are written. Rows read back
		// get saveType 1, so saving a loaded list again adds nothing. Only an exception skips
		// setTransactionSuccessful, which rolls back every row and returns false.
		sQLiteDatabase.beginTransaction();
		try {
			for (Message msg : msgs) {
				if (msg != null) {
					if (msg.getSaveType() == 0) {
						insertMsg(msg);
					}

				}
			}
			sQLiteDatabase.setTransactionSuccessful();
		} catch (Exception e) {

			return false;
		} finally {
			sQLiteDatabase.endTransaction();
		}
		return true;

	}

	/**
	 * Sets isSent to 1 on every row with this msgId, not only on the first one.
	 */
	public void updateMsgByMsgId(int msgId) {

		ContentValues args = new ContentValues();
		args.put("isSent", 1);
		sQLiteDatabase.update("message", args, " msgId = " + msgId,
				null);
	}

	/**
	 * where is appended raw after " where ", so it must be a complete SQL condition. null or ""
	 * returns every message. An exception ends the read, and the rows gathered so far are
	 * returned.
	 */
	public List<Message> getMsgsByWhere(String where) {
		String sql = "select * from " + "message";
		if (where != null && !"".equals(where)) {
			sql += " where " + where;
		}
		Cursor mCursor = null;

		List<Message> gMessages = new ArrayList<Message>();
		try {

			mCursor = sQLiteDatabase.rawQuery(sql, null);
			// The getCount check keeps the do-while from reading an empty cursor. moveToFirst then
			// moveToNext visits each row once.
			if (mCursor != null && mCursor.getCount() > 0) {
				mCursor.moveToFirst();

				do {
					Message message = new Message();
					gMessages.add(message);

					
					message.setMsgId(mCursor.getInt(mCursor
							.getColumnIndex("msgId")));
					message.setSessionId(mCursor.getInt(mCursor
							.getColumnIndex("sessionId")));
					message.setTime(mCursor.getLong(mCursor
							.getColumnIndex("time")));
					message.setMsgType(mCursor.getString(mCursor
							.getColumnIndex("msgType")));
					message.setTitle(mCursor.getString(mCursor
							.getColumnIndex("title")));
					message.setName(mCursor.getString(mCursor
							.getColumnIndex("name")));
					message.setMsgContent(mCursor.getString(mCursor
							.getColumnIndex("msgContent")));
					message.setIsMe(mCursor.getInt(mCursor
							.getColumnIndex("isMe")));
					message.setIsSent(mCursor.getInt(mCursor
							.getColumnIndex("isSent")));
					// Marks the message as loaded, so insertMsgs will not write it again.
					message.setSaveType(1);

				} while (mCursor.moveToNext());

			}
		} catch (Exception ex) {

		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}
		return gMessages;

	}

	// 根据sessionId获取消息列表
	public List<Message> getMsgsBySessionId(int sessionId) {
		// For example, sessionId 7 gives the condition "sessionId = 7".
		String where = "sessionId = " + sessionId;
		return getMsgsByWhere(where);
	}

	// 添加session
	public long insertSession(ContentValues contentValue) {
		return sQLiteDatabase.insert(Session.TABLE_NAME, _ID, contentValue);
	}

	// 根据sessionId删除某个session
	public void deleteSessionBySessionId(int sessionId) {

		// Removes only the session row. Its messages stay until deleteMsgBySessionId is also
		// called.
		sQLiteDatabase
				.delete(Session.TABLE_NAME, " sessionId = " + sessionId, null);
	}

	// 根据sessionId删除消息
	public void deleteMsgBySessionId(int sessionId) {

		sQLiteDatabase.delete("message", " sessionId = " + sessionId,
				null);
	}

	// 根据sessionId更新某个session
	public void updateSessionBySessionId(int sessionId) {

		ContentValues args = new ContentValues();
		args.put("statue", 1);
		sQLiteDatabase.update(Session.TABLE_NAME, args, " sessionId = "
				+ sessionId, null);
	}

	// 删除所有session和消息
	public boolean deleteSessions() {
		// Both tables are cleared in one transaction, so an exception leaves both intact and
		// returns false.
		sQLiteDatabase.beginTransaction();
		try {
			sQLiteDatabase.delete(Session.TABLE_NAME, null, null);
			sQLiteDatabase.delete("message", null, null);
			sQLiteDatabase.setTransactionSuccessful();
		} catch (Exception e) {

			return false;
		} finally {
			sQLiteDatabase.endTransaction();
		}
		return true;

	}

	/**
	 * Works like getMsgsByWhere. When isSearchMsgs is true, it runs one message query per session
	 * row while the session cursor is still open.
	 */
	public List<Session> getSessionByWhere(String where, boolean isSearchMsgs) {
		String sql = "select * from " + Session.TABLE_NAME;
		if (where != null && !"".equals(where)) {
			sql += " where " + where;
		}
		Cursor mCursor = null;

		List<Session> gSessions = new ArrayList<Session>();
		try {

			mCursor = sQLiteDatabase.rawQuery(sql, null);
			if (mCursor != null && mCursor.getCount() > 0) {
				mCursor.moveToFirst();

				do {
					Session session = new Session();
					gSessions.add(session);

				
					session.setSessionId(mCursor.getInt(mCursor
							.getColumnIndex("sessionId")));
					session.setCreatTime(mCursor.getLong(mCursor
							.getColumnIndex("creatTime")));
					session.setStatue(mCursor
							.getInt(mCursor.getColumnIndex("statue")));
					session.setPhotoMe(mCursor.getString(mCursor
							.getColumnIndex("photoMe")));
					session.setPhotoReversed(mCursor.getString(mCursor
							.getColumnIndex("photoReversed")));
					if (isSearchMsgs) {
						session.setMsgs(getMsgsBySessionId(session
								.getSessionId()));
					}

				} while (mCursor.moveToNext());

			}
		} catch (Exception ex) {

		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}
		return gSessions;

	}

	/**
	 * Returns the first match, or null when none exists. Further rows with the same sessionId are
	 * ignored.
	 */
	public Session getSessionById(int sessionId, boolean isSearchMsgs) {
		String where = "sessionId = " + sessionId;
		List<Session> gSessions = getSessionByWhere(where, isSearchMsgs);
		if (gSessions != null && gSessions.size() > 0) {
			return gSessions.get(0);
		} else {
			return null;
		}

	}

	/**
	 * Unlike the other queries, an exception from rawQuery here reaches the caller.
	 */
	public boolean isSessionsEmpty() {
		String sql = "select * from " + Session.TABLE_NAME;
		Cursor mCursor = sQLiteDatabase.rawQuery(sql, null);
		boolean empty = (mCursor == null || mCursor.getCount() <= 0);
		if (mCursor != null) {
			mCursor.close();
		}
		return empty;
	}

	/**
	 * After this, isOpen returns false and every other method fails on the closed handle.
	 */
	public void close() {
		try {
			sQLiteDatabase.close();
			databaseHelper.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public boolean isOpen() {
		return sQLiteDatabase.isOpen();
	}

	private class DatabaseHelper extends SQLiteOpenHelper {
		public DatabaseHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// All columns are declared text, so SQLite stores the numbers as text. getInt and
			// getLong convert them back when read.
			StringBuilder sessionSql = new StringBuilder(100);
			sessionSql.append("create table  ").append(Session.TABLE_NAME)
					.append("(").append(_ID)
					.append(" integer primary key autoincrement,")
					.append("sessionId").append(" text,").append("creatTime")
					.append(" text,").append("statue").append(" text,")
					.append("photoMe").append(" text,")
					.append("photoReversed").append(" text").append(")");

			db.execSQL(sessionSql.toString());

			// These column names must match those used in insertMsg and getMsgsByWhere.
			StringBuilder messageSql = new StringBuilder(100);
			messageSql.append("create table  ").append("message")
					.append("(").append(_ID)
					.append(" integer primary key autoincrement,")
					.append("msgId").append(" text,").append("sessionId")
					.append(" text,").append("time").append(" text,")
					.append("msgType").append(" text,").append("msgContent")
					.append(" text,").append("isMe").append(" text,")
					.append("name").append(" text,").append("title")
					.append(" text,")
					.append("isSent").append(" text")
					.append(")");
			db.execSQL(messageSql.toString());
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}
	}

}
