/*
 * Runs a health-consultation chat screen over a WebSocket. On each resume it connects, then sends
 * an opening event: a new question, or a "get" request when a session id is already known. It then
 * reacts to server events (startchat, questionok, disconnect, stopchat, reconnect) and to incoming
 * text, news and image messages. Messages live in one list, reachable through a static field and
 * shown by the inner adapter. Older history is fetched page by page over HTTP when the user drags
 * down at the top. On pause the list is written to the local message database and the socket is
 * closed, so the next resume reconnects unless the question has ended.
 */
package com.zalvilio.ehealth.check;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.ClipboardManager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.zalvilio.domain.Question;
import com.zalvilio.http.HttpUtil;
import com.zalvilio.http.HttpUtil.CallBack;
import com.zalvilio.http.JsonUtil;
import com.zalvilio.http.RequestDao;
import com.zalvilio.im.IMDataBase;
import com.zalvilio.im.Message;
import com.zalvilio.ui.GeneralDialog;
import com.zalvilio.ui.ImageGalleryActivity;
import com.zalvilio.ui.UIFactory;
import com.zalvilio.ui.UIFactory.DialogCallback;
import com.zalvilio.utils.MethodUtil;
import com.zalvilio.utils.MyCacheUtil;
import com.zalvilio.utils.SharedPreferencesUtil;
import com.codebutler.android_websockets.WebSocketClient;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 智能导诊
 */
public class IMGuideActivity extends SuperActivity
{
	/**
	 * Log tag used by the socket callbacks and onMessage.
	 */
	protected static final String TAG = "cndata"; 
	private LayoutInflater inflater;
	private MyAdapter adapter;
	private ListView listview;
	private WebSocketClient client;
	private ProgressDialog progressDlg;
	/**
	 * Server session id. Values of 0 or below mean no session: getNormalJson then omits sessionId
	 * and toUserName, and toBegin starts a new question.
	 */
	private int lastSessionId;
	/**
	 * User name of the other party, taken from startchat and sent as toUserName. It is cleared on
	 * disconnect.
	 */
	private String fromUserName;
	private JSONObject sessionJson;
	/**
	 * Becomes true on the first startchat and false on stopchat. It gates sending, accepting text
	 * and image messages, and adding the welcome tip (added once).
	 */
	private boolean isSession;
	/**
	 * Set by stopchat and cleared by startchat. While set, disconnect and error callbacks show no
	 * reconnect prompt and reconnect events are ignored.
	 */
	private boolean isSessionCloseCmd;
	/**
	 * Static, so the list can be reached outside this instance. onResume points it back at ownData
	 * if it was replaced, and onDestroy nulls it only if it is still this screen's list.
	 */
	public static List<Message> data;
	private List<Message> ownData;// 本界面的记录, 另一个聊天界面结束时不清掉它
	private EditText et_input_content;
	private GeneralDialog alertDialog;
	private boolean isFromList;
	private View footView;
	private IMDataBase imDataBase;
	private SharedPreferencesUtil spUtil;
	private Question question;
	/**
	 * True between onPause and onResume, so reconnect dialogs are not raised while the screen is
	 * hidden.
	 */
	private boolean isBackGroud;
	private View headView;
	/**
	 * totalPage and currentPage come from the history response. isFirstLoad forces the first
	 * request; isLoadDone blocks overlapping requests.
	 */
	private int totalPage = 0;
	private int currentPage = 0;
	private boolean isFirstLoad = true;
	private boolean isLoadDone = true;
	private static final int pageSize = 10;
	/**
	 * Touch tracking: isDown is true when the finger has moved downward since ACTION_DOWN. The
	 * scroll listener needs this to load older history.
	 */
	private int lastY;
	private boolean isDown = false;
	private boolean isFromPush;
	/**
	 * Number of startchat events seen. History for a list-opened question is fetched only on the
	 * first one.
	 */
	private int connectCount;
	private String questionContent;
	/**
	 * Set when the server acknowledges the question, so a later toBegin sends "get" for the stored
	 * session instead of re-asking.
	 */
	private boolean questionok=false;
	@Override
	public String setTitle()
	{
		return "健康咨询";
	}
	@Override
	public int setContentLayoutId() {
		return R.layout.im_guide;
	}
	@Override
	public void initBody()
	{
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 常亮保持
		spUtil = new SharedPreferencesUtil(this);
		listview = (ListView) findViewById(R.id.listview);
		et_input_content = (EditText) findViewById(R.id.et_input_content);
		TextView tv_cancel = (TextView) findViewById(R.id.tv_agree);
		tv_cancel.setText("医生列表");
		tv_cancel.setVisibility(View.VISIBLE);
		tv_cancel.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				MethodUtil.startActivity(mContext, DoctorListActivity.class);
			}
		});
		// Both fields alias the same new list. Everything below mutates it through data.
		data = ownData = new ArrayList<Message>();
		findViewById(R.id.btn_send).setOnClickListener(
				new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// The timestamp serves both as createTime and as the send id passed to
						// client.send, which the listener reports back in onMessageSent and
						// onMessageError.
						long curMil = System.currentTimeMillis();
						JSONObject json = getNormalJson(lastSessionId,
								curMil, "text",null);
						try
						{
							// With no socket or no session, a reconnect dialog is shown instead of
							// sending, and the typed text stays in the box.
							if (client == null)
							{
								toContinueConnect("连接断开,是否重新连接?");
							} else if (!isSession)
							{
								toContinueConnect("未建立会话,是否重新连接?");
							} else
							{
								String content = et_input_content
										.getText()
										.toString();
								if (content.length() == 0)
									MethodUtil.toast(mContext,
											"发送内容不能为空!");
								else
								{
									// toUserName is put again because getNormalJson adds it only
									// when the session id is above 0.
									json.put("content", content);
									json.put("toUserName", fromUserName);
									sendMsg(json.toString(), curMil);
									// The outgoing message is echoed locally with isMe=1 at once,
									// without waiting for onMessageSent.
									Message msg = new Message();
									msg.setMsgContent(content);
									msg.setIsMe(1);
									msg.setTime(curMil);
									msg.setSessionId(lastSessionId);
									data.add(msg);
									adapter.notifyDataSetChanged(data);
									scrollToEnd();
								}
							}

						} catch (JSONException e)
						{
							e.printStackTrace();
						}

					}
				});
		listview.setOnScrollListener(new OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view,
					int scrollState)
			{
				// Older history is loaded when the scroll state changes while the top row is first
				// visible, the last drag went downward and no load is in flight.
				if (firstItem <= 0)
				{
					if (isLoadDone && isDown)
						loadMore();
				}
			}

			// Kept current by onScroll so onScrollStateChanged can tell whether the list is at the
			// top.
			private int firstItem = 0;

			@Override
			public void onScroll(AbsListView view,
					int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				firstItem = firstVisibleItem;
			}
		});
		listview.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent ev)
			{
				switch (ev.getAction())
				{
				case MotionEvent.ACTION_DOWN:
					isDown = false;
					lastY = (int) ev.getY();
					break;
				case MotionEvent.ACTION_MOVE:
					isDown = ev.getY() - lastY > 0;
					break;
				}
				// Returns false so the ListView still receives the events and scrolls normally.
				return false;
			}
		});
		findViewById(R.id.btn_clear).setOnClickListener(
				new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// Resets the stored session. The stored fromUserName is what toConnect
						// reads back for list-opened questions.
						spUtil.saveInt("lastSessionId", -1);
						spUtil.saveString("fromUserName", "");
					}
				});
		isFromList = getIntent().getBooleanExtra("isFromList", false);
		footView = UIFactory.createFootViewForEnd(this);
		headView = UIFactory.createHeadView(this);
		// The footer is added before the adapter is set. toHiddenInput shows it, and the next
		// lines hide it again, so the screen starts with neither input bar nor footer.
		listview.addFooterView(footView);
		toHiddenInput();
		footView.setVisibility(View.GONE);
		// The header serves as the history-loading indicator and exists only for questions opened
		// from the list.
		if (isFromList)
		{
			question = (Question) getIntent().getSerializableExtra(
					"question");
			listview.addHeaderView(headView);
			headView.setVisibility(View.GONE);
		}
		questionContent = getIntent().getStringExtra("data");
		// The adapter starts with a null list (count 0) and receives the shared list through
		// notifyDataSetChanged(List).
		adapter = new MyAdapter(null, this);
		listview.setAdapter(adapter);
	}

	protected void loadMore()
	{
		MethodUtil.log("加载更多！", null);
		getHistoryMsg(true);
	}

	/**
	 * At most one reconnect dialog is shown at a time. Choosing "no" finishes the screen; choosing
	 * "yes" retries through toAutoContinue.
	 */
	protected void toContinueConnect(String tips)
	{
		if (alertDialog == null || !alertDialog.isShowing())
		{
			alertDialog = UIFactory.createAlertDialogWithBtn(
					tips, "否", "是", this,
					new DialogCallback()
					{
						@Override
						public void onConfirmClick()
						{
							toAutoContinue();
						}

						@Override
						public void onCancelClick()
						{
							finish();
						}
					});
			alertDialog.show();
		}
	}

	/**
	 * An ended question is shown read-only from history. Without a live socket it connects, and
	 * onConnect then calls toBegin. Otherwise it begins directly.
	 */
	private void toAutoContinue()
	{
		if (question != null && question.isEnd())
		{
			toHandleEnd(question.getIdInt());
		} else if (client == null || !client.isConnected())
		{
			toConnect();
		} else
		{
			toBegin();
		}
	}

	/**
	 * For an ended question: input hidden, the question prepended as the first row, and the first
	 * history page requested for that session.
	 */
	private void toHandleEnd(int sessionId)
	{
		toHiddenInput();
		addQuestion(sessionId);
		lastSessionId = question.getIdInt();
		getHistoryMsg(false);
	}

	/**
	 * Adds the question row only when the list is empty, so it always becomes row 0. saveType 2
	 * marks locally made rows, which getFirstMsgId and getFirstMsgIndex skip. Text comes from the
	 * Question, or else from the intent's "data" extra.
	 */
	private void addQuestion(int sessionId)
	{
		if (!MethodUtil.isListNotNull(data))
		{
			Message msg = new Message();
			msg.setIsMe(1);
			msg.setSessionId(sessionId);
			msg.setSaveType(2);
			if (question != null)
			{
				msg.setMsgContent("问题：" + question.getContent());
				msg.setTime(MethodUtil.timeToLong(question
						.getCreateTime()));
			}
			else{
				msg.setMsgContent(questionContent);
				msg.setTime(System.currentTimeMillis());
			}
			data.add(msg);
		}
	}

	/**
	 * Returns the id of the first server-sourced row, or -1 when there is none. It is the cursor
	 * sent as "id" when loading older messages.
	 */
	private int getFirstMsgId()
	{
		int msgId = -1;
		if (MethodUtil.isListNotNull(data))
		{
			for (Message msg : data)
			{
				if (msg.getSaveType() != 2)
				{
					msgId = msg.getMsgId();
					break;
				}
			}
		}
		return msgId;
	}

	/**
	 * Finds where server rows start so an older page is inserted below the local rows. Example:
	 * [question(saveType 2), A, B] returns 1, and the page goes in before A. If every row is local
	 * it returns 0.
	 */
	private int getFirstMsgIndex()
	{
		if (MethodUtil.isListNotNull(data))
		{
			for (int i = 0; i < data.size(); i++)
			{
				if (data.get(i).getSaveType() != 2)
				{
					return i;
				}
			}
		}
		return 0;
	}

	/**
	 * isLoadDone stays false until the HTTP callback runs. pageNum is always 1; loading more
	 * relies on the "id" cursor from getFirstMsgId instead.
	 */
	private void getHistoryMsg(final boolean isMore)
	{
		isLoadDone = false;
		// The first call always requests. Later calls request only while currentPage is below
		// totalPage.
		if (isFirstLoad || currentPage < totalPage)
		{
			headView.setVisibility(View.VISIBLE);
			String url = "http://203.0.113.10:8016/inquiry/inquiry/getMessage.action";
			Map<String, String> maps = new HashMap<String, String>();
			maps.put("sessionId", String.valueOf(lastSessionId));
			maps.put("clientId", MethodUtil.getNumber(spUtil));
			maps.put("pageSize", String.valueOf(pageSize));
			maps.put("pageNum", String.valueOf(1));
			if (isMore)
			{
				int firstMsgId = getFirstMsgId();
				MethodUtil.log("firstMsgId:" + firstMsgId, null);
				if (firstMsgId > 0)
					maps.put("id", String.valueOf(firstMsgId));
			}
			new HttpUtil(this, maps, url, false,new CallBack()
			{
				@Override
				public void returnObj(JSONObject jo)
				{
					headView.setVisibility(View.GONE);
					isDown = false;
					if (jo != null)
					{
						if ("0000".equals(jo
								.optString("resultCode")))
						{
							int total = jo.optInt("total");
							currentPage = jo.optInt("currentPage");
							MethodUtil.log("一共"
									+ total, getClass());
							// Ceiling division: total 25 with pageSize 10 gives 3 pages, and total
							// 20 gives 2.
							if (total % pageSize == 0)
								totalPage = total / pageSize;
							else
								totalPage = total / pageSize + 1;
							isFirstLoad = false;
							// Once the last page is reached, the loading header is removed, so no
							// further loads show it.
							if (currentPage >= totalPage)
								listview.removeHeaderView(headView);
							List<Message> msgs = JsonUtil
									.getInstance().jsonToMsg(jo);
							// The page is reversed before insertion, so rows appear in the
							// opposite order to the response.
							Collections.reverse(msgs);
							// This if guards only the insert. The refresh and selection below run
							// even for an empty page.
							if (MethodUtil.isListNotNull(msgs))
							if (isMore)
								data.addAll(getFirstMsgIndex(), msgs);
							else
								data.addAll(msgs);
							adapter.notifyDataSetChanged(data);
							// A first load jumps to the last row. Loading more selects index
							// msgs.size(), keeping the previously visible rows near where the user
							// was.
							if (!isMore)
								listview.setSelection(adapter.getCount() - 1);
							else
							{
								listview.setSelection(msgs
										.size());
							}
						} else if ("10000"
								.equals(jo.optString("resultCode")))
						{
						}
					}
					// Reset even for a null or failed response, so a later scroll can try again.
					isLoadDone = true;
				}
			}, true).execute();
		} else
		{
			MethodUtil.log("没有更多了！", null);
		}
	}

	/**
	 * Known sessions (from list, push, or after questionok) send "get" when the id is above 0.
	 * Everything else sends a new question.
	 */
	private void toBegin()
	{
		if (isFromList||isFromPush||questionok)
		{
			if (lastSessionId > 0)
				sendGetCmd();
			else
				toBeginQuetion();
		} else
		{
			toBeginQuetion();
		}
	}

	/**
	 * Sends the question event with the intent text, falling back to a default greeting when it is
	 * empty.
	 */
	private void toBeginQuetion()
	{
		long curMil = System.currentTimeMillis();
		JSONObject json = getNormalJson(lastSessionId, curMil, "event",
				"question");
		if (MethodUtil.isStringEmpty(questionContent))
			questionContent = "你好，医生！";
		try
		{
			json.put("content", questionContent);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		sendMsg(json.toString(), curMil);
	}

	@Override
	protected void onResume()
	{
		isBackGroud = false;
		// Another screen may have replaced the static list. This restores it before any message
		// handling.
		if (data != ownData)
		{
			data = ownData;
		}
		toDismissPd();
		// Runs on every resume. onPause closes the socket, so this normally reconnects.
		toAutoContinue();// 每次都检测连接
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		isBackGroud = true;
		// Saving comes before closing. Closing nulls client, which makes the next resume, and any
		// send attempt, go through the reconnect path.
		toSaveMsgs();
		toCloseConnect();
		super.onPause();
	}

	/**
	 * Builds the envelope shared by all outgoing messages. On a JSON error it returns null. With
	 * org.json, putting a null event removes the key, so plain text messages carry no event field.
	 */
	private JSONObject getNormalJson(int sessionId, long curMil, String msgType,String event)
	{
		JSONObject json = new JSONObject();
		try
		{
			// sessionId and toUserName are added only for a real session id, that is, one above 0.
			if (sessionId > 0)
			{
				json.put("sessionId", sessionId);
				json.put("toUserName", fromUserName);
			}
			json.put("fromChannel", RequestDao.CHANNEL_APP);
			json.put("chatType", RequestDao.HEALTH_INQUIRY);
			json.put("fromUserName", MethodUtil.getNumber(spUtil));
			json.put("name",MethodUtil.getUserInfo(spUtil).getUserName());
			json.put("createTime", curMil);
			json.put("msgType", msgType);
			json.put("alias",JPushInterface.getUdid(mContext));
			json.put("event",event);
			json.put("deviceType", "1");
			json.put("identity", "client");
		} catch (JSONException e)
		{
			e.printStackTrace();
			json = null;
		}
		return json;
	}

	/**
	 * 发送连接命令
	 */
	private void sendChatCmd()
	{
		long curMil = System.currentTimeMillis();
		JSONObject json = getNormalJson(lastSessionId, curMil, "event",
				"connect");
		addAddressJson(json);
		sendMsg(json.toString(), curMil);
	}

	/**
	 * Asks the server to resume the session held in lastSessionId.
	 */
	private void sendGetCmd()
	{
		long curMil = System.currentTimeMillis();
		JSONObject json = getNormalJson(lastSessionId, curMil, "event",
				"get");
		sendMsg(json.toString(), curMil);
	}

	@Override
	public void onBackPressed()
	{
		// The exit confirmation appears only while a session is live on a connected socket.
		// Otherwise back behaves normally.
		if (isSession && client != null && client.isConnected())
			UIFactory.createAlertDialogWithBtn("将退出当前会话?",
					"否", "是", this, new DialogCallback()
					{
						@Override
						public void onConfirmClick()
						{
							finish();
						}

						@Override
						public void onCancelClick()
						{

						}
					}).show();
		else
			super.onBackPressed();

	}

	protected void toDeleteMsg()
	{

	}
	private void sendMsg(final String msg,final long curMul)
	{
		// Posted 50 ms later on the list's handler. The client is checked when the runnable runs,
		// so a message is dropped if the socket closed meanwhile. curMul is the id echoed to the
		// send callbacks.
		listview.postDelayed(
				new Runnable()
				{
					@Override
					public void run()
					{
						MethodUtil.log("发送内容:" + msg, null);
						if(client!=null)
						{
							client.send(msg, curMul);
						}
					}
				}, 50);
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
	}

	@Override
	protected void onDestroy()
	{
		toCloseConnect();
		super.onDestroy();
		// The static list is cleared only if it is still this screen's own list.
		if (data == ownData)
			data=null;
	}

	/**
	 * 保存记录
	 */
	private void toSaveMsgs()
	{
		// Writes every row, local saveType 2 rows included. The database is fetched and closed
		// through MyCacheUtil on each call.
		if (data != null && data.size() > 0)
		{
			IMDataBase imDataBase = MyCacheUtil.getIMDataBase(this);
			imDataBase.insertMsgs(data);
			MyCacheUtil.closeIMDataBase();
			MethodUtil.log("保存记录成功!", null);
		}
	}

	/**
	 * 删除记录
	 */
	private void toDelete(int sessionId)
	{
		// Removes stored messages for one session, using the same open/close pattern as
		// toSaveMsgs.
		IMDataBase imDataBase = MyCacheUtil.getIMDataBase(this);
		imDataBase.deleteMsgBySessionId(sessionId);
		MyCacheUtil.closeIMDataBase();
		MethodUtil.log("删除记录成功!", null);
	}

	/**
	 * Nulling client is what later checks rely on to treat the screen as disconnected.
	 */
	private void toCloseConnect()
	{
		if (client != null)
		{
			client.disconnect();
			client = null;
		}
		if (imDataBase != null)
		{
			imDataBase.close();
			imDataBase = null;
		}
	}

	private void toConnect()
	{
		MethodUtil.log("toConnect", null);
		// A list-opened question takes its id from the Question and the peer name from
		// preferences. A push takes both from intent extras.
		if (isFromList||isFromPush)
		{
			if (isFromList)
			{
				lastSessionId = question.getIdInt();
				fromUserName = spUtil.getString("fromUserName", "");
			} else
			{
				lastSessionId = getIntent().getIntExtra("sessionId", -1);
				fromUserName = getIntent().getStringExtra("fromUserName");
			}
		}
		// Every connection sends this fixed Cookie header.
		List<BasicNameValuePair> extraHeaders = Arrays.asList(new BasicNameValuePair("Cookie", "session=abcd"));
		client = new WebSocketClient(URI.create(RequestDao.serverUrl("ws://203.0.113.11:80/chat")), new WebSocketClient.Listener()
		{
			@Override
			public void onConnect()
			{
				Log.d(TAG, "Connected!");
				toDismissPd();
				// The conversation opens only after the socket connects: a question or a "get".
				toBegin();
			}

			@Override
			public void onMessage(final String message)
			{
				// Incoming text is handed to the UI thread before the list or views are touched.
				runOnUiThread(new Runnable()
				{
					
					@Override
					public void run()
					{
						IMGuideActivity.this.onMessage(message);
						
					}
				});
			}

			@Override
			public void onMessage(byte[] data)
			{
			}
			
			@Override
			public void onDisconnect(int code, String reason)
			{
				Log.d(TAG, String.format(
						"Disconnected! Code: %d Reason: %s", code, reason));
				// Clearing client and the peer name makes the next send show the reconnect dialog.
				client=null;
				fromUserName=null;
				// The prompt appears only in the foreground and when the server did not end the
				// session itself.
				if (!isBackGroud&&!isSessionCloseCmd)
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						toContinueConnect("网络异常,是否重新连接?");
					}
				});
			}

			@Override
			public void onError(Exception error)
			{
				Log.d(TAG, "onError,连接失败!");
				error.printStackTrace();
				toDismissPd();
				if (!isBackGroud&&!isSessionCloseCmd)
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						toContinueConnect("连接失败,是否重新连接?");
					}
				});
			}
			@Override
			public void onMessageSent(long msgId)
			{
				Log.d(TAG,msgId+ "发送成功!");
				// A confirmed send empties the input box. toClearInput posts the change to the UI
				// thread.
				toClearInput();
			}
			@Override
			public void onMessageError(long msgId)
			{
				Log.d(TAG,msgId+ "发送失败!");
				
			}
		}, extraHeaders);
		toProgressDialog("正在连接通讯服务器...");
		client.connect();
	}

	protected void toClearInput()
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				et_input_content.setText("");
				et_input_content.setHint("");
			}
		});
		
	}

	/**
	 * Dispatches on msgType and event. Invalid JSON is only printed.
	 */
	private void onMessage(String message)
	{
		Log.d(TAG,
				String.format("Got string message! %s", message));
		try
		{
			JSONObject json = new JSONObject(message);
			if(json!=null)
			{
				String msgType = json.optString("msgType");
				String event = json.optString("event");
				int curSessionId=json.optInt("sessionId");
				// 连接会话
				if ("event".equals(msgType) && "startchat".equals(event))
				{
					// startchat shows the input, records and persists the session id and peer
					// name, and adds the welcome tip only on the first start.
					toShowInput();
					toDismissPd();
					isSessionCloseCmd = false;
					isFromPush=false;
					fromUserName = json.optString("fromUserName");
					lastSessionId = curSessionId;
					spUtil.saveInt("lastSessionId", lastSessionId);
					spUtil.saveString("fromUserName", fromUserName);
					MethodUtil.log("会话建立成功!", null);
					sessionJson = json;
					if (!isSession)
					{
						addWelcomeTips(json);
						adapter.notifyDataSetChanged(data);
						scrollToEnd();
						isSession = true;
					}
					// History for a list-opened question is fetched only on the first startchat,
					// not on later reconnects.
					if(isFromList&&connectCount==0)
						getHistoryMsg(false);
					connectCount++;
				}
				else if ("event".equals(msgType)
						&& "questionok".equals(event))
				{
					// The server accepted the question. Its session id is stored and then
					// requested with "get".
					questionok=true;
					spUtil.saveInt("lastSessionId", curSessionId);
					lastSessionId = curSessionId;
					spUtil.saveString("fromUserName", fromUserName);
					sendGetCmd();
				}else if ("event".equals(msgType)
						&& "disconnect".equals(event)||"sessioninvalid".equals(event))
				{
					// The list is reset to the question row plus a waiting notice, both local
					// rows. The header is removed so no history paging follows.
					data.clear();
					addQuestion(lastSessionId);
					addWaiting();
					listview.removeHeaderView(headView);
					adapter.notifyDataSetChanged(data);
					toDismissPd();
				}
				// 正常文本
				else if ("text".equals(msgType))
				{
					// Text is accepted only within a live session whose id matches. Empty content
					// is ignored.
					if (isSession&&curSessionId==lastSessionId)
					{
						String content=json.optString("content");
						if(!MethodUtil.isStringEmpty(content))
						{
							Message msg = new Message();
							msg.setMsgContent(content);
							msg.setIsMe(0);
							msg.setTime(json.optLong("createTime"));
							msg.setName(json.optString("name"));
							msg.setSessionId(curSessionId);
							msg.setMsgType(msgType);
							data.add(msg);
							adapter.notifyDataSetChanged(data);
							scrollToEnd();
						}
					} else
						MethodUtil.log("会话不一致的信息！", getClass());
				}
				// 会话终止
				else if ("event".equals(msgType) && "stopchat".equals(event))
				{
					// Marks the session closed so the disconnect that follows raises no reconnect
					// prompt. The input is hidden and the keyboard dismissed.
					isSession = false;
					isSessionCloseCmd = true;
					MethodUtil.toast(mContext, "会话已经终止!");
					toHiddenInput();
					MethodUtil.hideSoftKeyboard(this,et_input_content);
				}
				// 图文
				else if ("news".equals(msgType))
				{
					// News rows are accepted without a session check. The items value is stored as
					// content, and the adapter shows the title or a default line.
					Message msg = new Message();
					msg.setMsgContent(json.optString("items"));
					msg.setIsMe(0);
					msg.setTime(json.optLong("createTime"));
					msg.setTitle(json.optString("title"));
					msg.setName(json.optString("name"));
					msg.setSessionId(curSessionId);
					msg.setMsgType(msgType);
					data.add(msg);
					adapter.notifyDataSetChanged(data);
					scrollToEnd();
				}
				// 图片
				else if ("image".equals(msgType))
				{
					if (isSession&&curSessionId==lastSessionId)
					{
						// Image rows hold the encoded image string as content, which the adapter
						// turns into a Bitmap.
						Message msg = new Message();
						msg.setMsgContent(json.optString("content"));
						msg.setIsMe(0);
						msg.setTime(json.optLong("createTime"));
						msg.setTitle(json.optString("title"));
						msg.setName(json.optString("name"));
						msg.setSessionId(curSessionId);
						msg.setMsgType(msgType);
						data.add(msg);
						adapter.notifyDataSetChanged(data);
						scrollToEnd();
					} else
						MethodUtil.log("会话不一致的信息！", getClass());
				}else if ("reconnect".equals(event) && !isSessionCloseCmd)
				{
					// Re-adds the question row if the list is empty, then sends the connect
					// command.
					addQuestion(lastSessionId);
					sendChatCmd();
				}
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	private void scrollToEnd()
	{
		// Scrolls to the position equal to the adapter count, one past the last message row.
		listview.smoothScrollToPosition(adapter.getCount());
	}

	/**
	 * A local row (saveType 2) with an empty name shown while waiting for a doctor.
	 */
	private void addWaiting()
	{
		Message msg = new Message();
		msg.setMsgContent("问题已经提交，正等待医生回复（您也可退出等待）...");
		msg.setIsMe(0);
		msg.setTime(System.currentTimeMillis());
		msg.setSaveType(2);
		msg.setName("");
		data.add(msg);
	}

	/**
	 * A local welcome row (saveType 2) naming the doctor from the startchat payload.
	 */
	private void addWelcomeTips(JSONObject json)
	{
		Message msg = new Message();
		msg.setMsgContent("您好," + json.optString("name") + "医生为您解答问题!");
		msg.setIsMe(0);
		msg.setTime(System.currentTimeMillis());
		msg.setSaveType(2);
		msg.setName(json.optString("name"));
		data.add(msg);
	}
	/**
	 * Creates a new cancelable dialog on each call. toDismissPd closes only the most recent one.
	 */
	private void toProgressDialog(final String tips)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				progressDlg = new ProgressDialog(mContext);
				progressDlg.setMessage(tips);
				progressDlg.setCancelable(true);
				progressDlg.show();
			}
		});
	}
	
	private void toDismissPd()
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (progressDlg != null && progressDlg.isShowing())
				{
					progressDlg.dismiss();
				}
			}
		});
	}

	/**
	 * The input bar and the end footer are toggled opposite each other.
	 */
	private void toHiddenInput()
	{
		findViewById(R.id.layout_input).setVisibility(View.GONE);
		footView.setVisibility(View.VISIBLE);
		et_input_content.clearFocus();
	}

	private void toShowInput()
	{
		findViewById(R.id.layout_input).setVisibility(View.VISIBLE);
		footView.setVisibility(View.GONE);
	}

	/**
	 * Caches the views of one recycled row so getView skips findViewById after inflation.
	 */
	class Holder
	{
		TextView tv_content;
		TextView tv_content_reply;
		TextView tv_doc_name;
		ImageView iv_pic;
		LinearLayout layout_depts;
		View layout_reply;
		View layout_send;
	}

	/**
	 * Keeps a reference to the list it was given, never a copy. notifyDataSetChanged(List) swaps
	 * in the list and then refreshes.
	 */
	class MyAdapter extends BaseAdapter
	{
		private LayoutInflater inflater;
		private List<Message> list;

		public MyAdapter(List<Message> list, Context ctx)
		{
			this.list = list;
			inflater = (LayoutInflater) ctx
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount()
		{
			return (list == null ? 0 : list.size());
		}

		public Object getItem(int position)
		{
			return list.get(position);
		}

		public long getItemId(int position)
		{
			return position;
		}

		public void notifyDataSetChanged(List<Message> list)
		{
			this.list = list;
			super.notifyDataSetChanged();
		}

		/**
		 * Own rows (isMe 1) show the send layout. Other rows show the reply layout, styled as
		 * news, image or text. Listeners are reset on every bind because rows are recycled.
		 */
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			final Message msg = list.get(position);
			Holder holder;
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.im_item, null);
				holder = new Holder();
				convertView.setTag(holder);
				holder.tv_content = (TextView) convertView
						.findViewById(R.id.info_title);
				holder.layout_reply = convertView.findViewById(R.id.layout_reply);
				holder.layout_send = convertView.findViewById(R.id.layout_send);
				holder.tv_content_reply = (TextView) convertView
						.findViewById(R.id.tv_content_reply);
				holder.tv_doc_name = (TextView) convertView
						.findViewById(R.id.tv_doc_name);
				holder.layout_depts = (LinearLayout) convertView
						.findViewById(R.id.layout_depts);
				holder.iv_pic = (ImageView) convertView
						.findViewById(R.id.iv_pic);
			} else
			{
				holder = (Holder) convertView.getTag();
			}
			final String msgContent = msg.getMsgContent();
			if (msg.getIsMe() == 1)
			{
				holder.layout_reply.setVisibility(View.GONE);
				holder.layout_send.setVisibility(View.VISIBLE);
				holder.tv_content.setText(Html.fromHtml(msgContent));
				if (MethodUtil.isStringNotEmpty(msgContent))
					holder.tv_content
							.setOnLongClickListener(new OnLongClickListener()
							{
								@Override
								public boolean onLongClick(View v)
								{
									toCopy(msgContent);
									return false;
								}
							});
				else
					holder.tv_content.setOnLongClickListener(null);
				// Clears any doctor-photo click left on a recycled row that is now an own message.
				convertView.findViewById(R.id.iv_doc_photo).setOnClickListener(null);
			} else
			{
				holder.layout_reply.setVisibility(View.VISIBLE);
				holder.layout_send.setVisibility(View.GONE);
				String name = msg.getName();
				if(MethodUtil.isStringEmpty(name))
					holder.tv_doc_name.setText("");
				else
				{
					holder.tv_doc_name.setText(name);
				}
				// News shows the department area with the title. Image hides the text and shows
				// the picture. Anything else is HTML text with long-press copy.
				if ("news".equals(msg.getMsgType()))
				{
					holder.layout_depts.setVisibility(View.VISIBLE);
					holder.tv_content_reply.setVisibility(View.VISIBLE);
					holder.iv_pic.setVisibility(View.GONE);
					String title = msg.getTitle();
					if(MethodUtil.isStringEmpty(title))
						title="以下是给您推荐医院科室信息,您可以点击直接预约!";
					holder.tv_content_reply.setText(title);
				}else if ("image".equals(msg.getMsgType()))
				{
					holder.layout_depts.setVisibility(View.GONE);
					holder.tv_content_reply.setVisibility(View.GONE);
					holder.iv_pic.setVisibility(View.VISIBLE);
					// The image is rebuilt from the message content on every bind.
					Bitmap bm=MethodUtil.stringtoBitmap(msgContent);
					holder.iv_pic.setBackgroundDrawable(new BitmapDrawable(bm));
					holder.iv_pic.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							Intent in=new Intent(mContext,ImageGalleryActivity.class);
							// The gallery receives the message time as its "data" extra.
							in.putExtra("data", msg.getTime());
							mContext.startActivity(in);
						}
					});
				}else {
					holder.layout_depts.setVisibility(View.GONE);
					holder.tv_content_reply.setVisibility(View.VISIBLE);

					holder.iv_pic.setVisibility(View.GONE);
					holder.tv_content_reply.setText(Html.fromHtml(msgContent));

					if (MethodUtil.isStringNotEmpty(msgContent))
						holder.tv_content_reply
								.setOnLongClickListener(new OnLongClickListener()
								{
									@Override
									public boolean onLongClick(View v)
									{
										toCopy(msgContent);
										return false;
									}
								});
					else
						holder.tv_content_reply.setOnLongClickListener(null);
				}
				convertView.findViewById(R.id.iv_doc_photo).setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Intent in=new Intent(mContext,DoctorDetailsActivity.class);
						// The doctor page opens with the current peer name, not the row's own
						// name.
						in.putExtra("userId", fromUserName);
						startActivity(in);
					}
				});
			}
			return convertView;
		}
	}

	/**
	 * Shows a one-item dialog. Choosing that item (index 0) copies the text and shows a toast.
	 */
	public Dialog toCopy(final String content)
	{
		
		Dialog dialog = new AlertDialog.Builder(this)
				.setTitle("提示")
				.setNegativeButton("取消", null)
				.setItems(
						new String[]
						{ "复制" }, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog,
									int which)
							{
								if (which == 0)
								{
									copy(content,getBaseContext());
									Toast.makeText(getBaseContext(), "文本已复制到粘贴板", 2000).show();
								}
							}
						}).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		return dialog;
	}

	/**
	 * Trims the text and places it on the clipboard through the android.text ClipboardManager.
	 */
	public static void copy(String content, Context context)
	{
		// 得到剪贴板管理器
		ClipboardManager cmb = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		cmb.setText(content.trim());
	}

	/**
	 * Loads the HTML built by MethodUtil.getHtml into the layout's WebView and makes the view
	 * visible once progress reaches 100.
	 */
	private void showWebViewImage(LinearLayout layaut, String info)
	{
		final WebView wv = (WebView) layaut.findViewById(R.id.info_webview);
		wv.setBackgroundColor(Color.TRANSPARENT); // 设置背景色
		wv.setBackgroundResource(R.color.transparent);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.setWebChromeClient(new WebChromeClient()
		{
			@Override
			public void onProgressChanged(WebView view, int newProgress)
			{
				if (newProgress == 100)
				{
					view.setVisibility(View.VISIBLE);
				}
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title)
			{
				super.onReceivedTitle(view, title);
			}
		});
		wv.loadDataWithBaseURL(null, MethodUtil.getHtml(info), "text/html",
				"UTF-8", null);
	}
	
	/**
	 * Adds empty latitude and longitude and the default city name to an outgoing command. A JSON
	 * error is only printed.
	 */
	private void addAddressJson(JSONObject json)
	{
		try
		{
			json.put("latitude","");
			json.put("longitude","");
			json.put("address", MethodUtil.getDefaultCity().getcName());
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
}
