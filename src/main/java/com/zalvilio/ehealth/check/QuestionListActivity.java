/*
 * Shows the signed-in client's questions from the server, ten per page, in a swipeable list. Each
 * resume clears everything and asks for page 1, and scrolling to the end asks for the next page.
 * The fields lastItem, pageNum, totalPage, isFirstLoad and isLoadDone are shared by the scroll
 * listener, nextPage and reLoad, so only one page request runs at a time. Swiping a row left
 * reveals a delete area, which removes the row and sends a delete request. Tapping a row opens
 * IMGuideActivity with that question.
 */
package com.zalvilio.ehealth.check;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.zalvilio.domain.Question;
import com.zalvilio.http.HttpUtil;
import com.zalvilio.http.JsonUtil;
import com.zalvilio.ui.BaseSwipeListViewListener;
import com.zalvilio.ui.SwipeListView;
import com.zalvilio.ui.UIFactory;
import com.zalvilio.utils.MethodUtil;
import com.zalvilio.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class QuestionListActivity extends SuperActivity {

	/**
	 * Index just past the last visible row, set in onScroll and compared with the adapter count to
	 * decide when to load more.
	 */
	private int lastItem = 0;
	private int totalPage = 0;
	private int pageNum = 0;

	private boolean isFirstLoad = true;
	/**
	 * False while a page request is pending, so further scroll events cannot start a second
	 * nextPage.
	 */
	private boolean isLoadDone = true;

	private SharedPreferencesUtil spUtil;
	private SwipeListView lv;
	private View footViewLayout = null;
	private SelectCityAdapter adapter;
	private final static int PAGESIZE = 10;
	/**
	 * Static so the adapter can read it when sizing the delete layout; set in initBody before
	 * initSwipe uses it for the swipe offset.
	 */
	public static int deviceWidth;// 设备的宽度

	@Override
	public int setContentLayoutId() {
		return R.layout.qustion_list;
	}

	@Override
	public void initBody() {

		spUtil = new SharedPreferencesUtil(mContext);
		lv = (SwipeListView) findViewById(R.id.listview);
		deviceWidth = MethodUtil.getWidth(this);

		LinearLayout menulayout = (LinearLayout) findViewById(R.id.menulayout1);
		menulayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		/* 上拉布局 */
		footViewLayout = UIFactory.createFootView(this);
		lv.addFooterView(footViewLayout);

		adapter = new SelectCityAdapter(new ArrayList<Question>(), this);
		lv.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		/* 上拉加载更多监听器 */
		lv.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				lv.closeOpenedItems();
				// Example: with 10 rows loaded, firstVisibleItem 3 and visibleItemCount 8 (footer
				// included) give lastItem 12, which is at least 10, so the next page is requested.
				if (lastItem >= adapter.getCount() && isLoadDone) {
					// 最后一项等于数据的总长度就开始执行下一页操作
					nextPage();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lv.closeOpenedItems();
				lastItem = firstVisibleItem + visibleItemCount + 1;// 加了一个footView
			}
		});

		lv.setSwipeListViewListener(new TestBaseSwipeListViewListener());

		initSwipe();

	}

	/**
	 * 下一页方法
	 */
	protected void nextPage() {
		isLoadDone = false;
		// The first request is always page 1, because totalPage is only known after the first
		// response reports the total.
		if (isFirstLoad) {
			pageNum = 1;
		} else {
			if (pageNum > totalPage) {
				return;
			}
		}
		footViewLayout.setVisibility(View.VISIBLE);
		Map<String, String> map = new HashMap<String, String>();
		map.put("clientId", spUtil.getString("number", ""));
		map.put("pageNum", String.valueOf(pageNum));
		map.put("pageSize", String.valueOf(PAGESIZE));
		String url = "http://203.0.113.10:8016/inquiry/inquiry/getQuestion.action";
		new HttpUtil(this, map, url, false, new HttpUtil.CallBack() {

			@Override
			public void returnObj(JSONObject obj) {
				// 隐藏加载布局
				footViewLayout.setVisibility(View.GONE);

				if (obj != null) {
					// Only resultCode "0000" counts as success. Any other code is logged and
					// nothing is added.
					if ("0000".equals(obj.optString("resultCode"))) {
						if (isFirstLoad) {
							int total = obj.optInt("total");
							MethodUtil.log("一共" + total, getClass());
							// 根据每页的数量以及总的数量计算总的面数
							if (total % PAGESIZE == 0) {
								totalPage = total / PAGESIZE;
							} else {
								totalPage = (total / PAGESIZE + 1);
							}
							isFirstLoad = false;
						}

						MethodUtil.log(obj, getClass());
						List<Question> list = JsonUtil.getInstance()
								.jsonToQuestion(obj);

						if (list == null || list.size() == 0) {
							return;
						}
						adapter.addItems(list);
						adapter.notifyDataSetChanged();
						// After the last page arrives, the footer is taken off so no loading row
						// stays at the bottom. The pageNum increment below then makes pageNum
						// exceed totalPage, so later calls return early.
						if (pageNum >= totalPage) {
							lv.removeFooterView(footViewLayout);
						}
						pageNum++;
					} else {
						MethodUtil.log("网络返回数据错误", getClass());
					}
				} else {
					MethodUtil.log("网络通讯异常", getClass());
				}
				footViewLayout.setVisibility(View.GONE);
				isLoadDone = true;
			}
		}, true).execute();
	}

	@Override
	public String setTitle() {
		return null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		reLoad();
	}

	/**
	 * Runs on every resume so the list shows changes made in other screens. The footer is removed
	 * and re-added because reaching the last page may already have removed it. Removing it first
	 * avoids adding it twice.
	 */
	private void reLoad() {
		lastItem = 0;
		totalPage = 0;
		pageNum = 0;

		isFirstLoad = true;
		isLoadDone = true;
		adapter.clear();
		lv.removeFooterView(footViewLayout);
		lv.addFooterView(footViewLayout);
		adapter.notifyDataSetChanged();
		nextPage();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		MethodUtil.toHome(mContext);
	}

	private void initSwipe() {
		// Only left swipes are allowed, and they reveal the row's back view, which holds the
		// delete area.
		lv.setSwipeMode(SwipeListView.SWIPE_MODE_LEFT);
		lv.setSwipeActionLeft(SwipeListView.SWIPE_ACTION_REVEAL);
		lv.setOffsetLeft(deviceWidth * 2 / 3); // left side offset

		// A zero animation time makes opening and closing rows immediate.
		lv.setAnimationTime(0L);
		lv.setSwipeOpenOnLongPress(false);
	}

	/**
	 * Sends the question id to the delete endpoint. The row has already been dismissed locally by
	 * the click handler, so the reply is only used to show a toast when resultCode is not "0000"
	 * or when no response arrives.
	 */
	public void delQuestiong(String questionId) {
		String url = "http://203.0.113.10:8016/inquiry/inquiry/delQuestion.action";
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", questionId);

		new HttpUtil(this, map, url, false, new HttpUtil.CallBack() {

			@Override
			public void returnObj(JSONObject obj) {
				if (obj != null) {
					MethodUtil.log(obj.optString("msg"),
							ExaminationAskDoctorActivity.class);
					if (!"0000".equals(obj.optString("resultCode"))) {
						MethodUtil.toast(QuestionListActivity.this, obj.optString("msg"));
					}
				} else {
					MethodUtil.toast(QuestionListActivity.this, "网络异常！");
				}
			}
		}, true).execute();
	}

	class TestBaseSwipeListViewListener extends BaseSwipeListViewListener {
		@Override
		public void onClickFrontView(int position) {
			super.onClickFrontView(position);
			// The position indexes the adapter's list directly. getList returns the live list, not
			// a copy.
			Intent in = new Intent(mContext, IMGuideActivity.class);
			in.putExtra("isFromList", true);
			in.putExtra("question", adapter.getList()
					.get(position));
			startActivity(in);
			JPushInterface.clearAllNotifications(mContext);// 清空通知
		}

		@Override
		public void onDismiss(int[] reverseSortedPositions) {
			// Positions arrive highest first, so removing one does not shift the indices of those
			// still to be removed.
			for (int position : reverseSortedPositions) {
				adapter.getList().remove(position);
			}
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Keeps a reference to the list it is given, not a copy. addItems, clear and the swipe
	 * listener's removals all change that same list, and notifyDataSetChanged then redraws it.
	 */
	class SelectCityAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private List<Question> questions;
		private Context context;

		public SelectCityAdapter(List<Question> questionList, Context context) {
			this.questions = questionList;
			this.context = context;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public void addItems(List<Question> list) {
			questions.addAll(list);
		}

		@Override
		public int getCount() {
			return (questions == null) ? 0 : questions.size();
		}

		@Override
		public Object getItem(int position) {
			return questions.get(position);
		}

		public void clear() {
			questions.clear();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public List<Question> getList() {
			return this.questions;
		}

		/**
		 * Swaps in a different list instance and then refreshes. The activity itself only calls
		 * the no-argument version.
		 */
		public void notifyDataSetChanged(List<Question> questionList) {
			this.questions = questionList;
			super.notifyDataSetChanged();
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Rows are reused: a new row is inflated and its holder is cached in the tag, while a
			// recycled row takes its holder back from the tag.
			final Question question = questions.get(position);
			Holder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.qustion_item, null);
				holder = new Holder();
				convertView.setTag(holder);
				holder.layoutisnew = convertView
						.findViewById(R.id.layoutisnew);
				holder.isasking = (TextView) convertView
						.findViewById(R.id.isasking);
				holder.hasasked = (TextView) convertView
						.findViewById(R.id.hasasked);
				holder.questioncontent = (TextView) convertView
						.findViewById(R.id.questioncontent);
				holder.creattime = (TextView) convertView
						.findViewById(R.id.creattime);
				holder.relayoutdele = (RelativeLayout) convertView
						.findViewById(R.id.relayoutdele);
			} else {
				holder = (Holder) convertView.getTag();
			}

			((SwipeListView) parent).recycle(convertView, position);

			// 动态设置删除的layout 的高度
			holder.relayoutdele.getLayoutParams().height = QuestionListActivity.deviceWidth / 4;
			// A non-empty message count shows the "new" badge. The badge is hidden explicitly
			// otherwise, so a reused row does not keep a badge left over from another question.
			if (question.getMsgNum() != null && question.getMsgNum().length() > 0) {
				holder.layoutisnew.setVisibility(View.VISIBLE);
			}else {
				holder.layoutisnew.setVisibility(View.GONE);
			}
			// Exactly one of the two status labels is visible: "ended" when the question is
			// finished, "asking" otherwise.
			if (question.isEnd()) {
				holder.hasasked.setVisibility(View.VISIBLE);
				holder.isasking.setVisibility(View.GONE);
			} else {
				holder.hasasked.setVisibility(View.GONE);
				holder.isasking.setVisibility(View.VISIBLE);
			}

			holder.creattime.setText(question.getCreateTime());
			holder.questioncontent.setText(question.getContent());

			// The listener is rebuilt on each bind so it captures this row's current position and
			// question, not those of a row the view was previously used for.
			holder.relayoutdele.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The row is closed before it is dismissed. The server delete is sent
					// afterwards, so the row disappears at once whatever the reply is.
					lv.closeAnimate(position);//关闭当前点击的item
					lv.dismiss(position);
					delQuestiong(question.getId()); // 点击删除发送网络请求
				}
			});
			return convertView;
		}

		/**
		 * 缓存机制
		 * 
		 */
		class Holder {
			View layoutisnew; // 有新消息时显示的new
			TextView isasking; // 咨询中
			TextView hasasked; // 已结束
			TextView questioncontent; // 提问的内容
			TextView creattime; // 提问时间
			RelativeLayout relayoutdele; // 删除显示的隐藏布局
		}
	}
}
