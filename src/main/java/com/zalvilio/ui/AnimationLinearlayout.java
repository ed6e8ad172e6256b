/*
 * Builds a vertical strip of inflated rows from examination quota items (index 0) or
 * history-compare items (index 1), and animates the strip's height between two rows and all rows.
 * setItem must run first. It stores the caller's list, sets the collapsed height through setSize,
 * and adds rows whose images ImageLoader loads. Each row gets a click handler that opens a detail,
 * upload or history screen. show and hide start a background thread that posts height deltas to
 * the handler, which applies them on the view's thread to the shared layout params.
 */
package com.zalvilio.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvilio.domain.ExaminationQuoto;
import com.zalvilio.domain.HistoryCompareItem;
import com.zalvilio.ehealth.check.ExaminationQuotoDetaisActivity;
import com.zalvilio.ehealth.check.ExaminationReportUploadTabActivity;
import com.zalvilio.ehealth.check.HistoryCompareResultActivity;
import com.zalvilio.ehealth.check.R;
import com.zalvilio.utils.MethodUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

@SuppressLint("HandlerLeak")
public class AnimationLinearlayout extends LinearLayout {
	private DisplayImageOptions options;
	private DisplayImageOptions.Builder builder;
	/**
	 * The caller's own list. setItem appends to it, and show, hide and the click handlers read its
	 * current size.
	 */
	private List<Object> list;
	/**
	 * Height of one row. The collapsed strip is two rows, the expanded strip is list.size() rows.
	 */
	private int defultHeight;
	private Context context;
	LinearLayout.LayoutParams linearParams;
	/**
	 * Rough length of a show or hide animation in ms: about 50 steps, each sleeping sleeptime / 50
	 * ms.
	 */
	private int sleeptime;
	/**
	 * True only when index is 1 and the list was empty. Then the single row shows "暂无数据" and taps
	 * do nothing.
	 */
	private boolean hisnull = false;
	public AnimationLinearlayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

	}

	/**
	 * Changes the caller's list: "======" is appended when the list is empty, and also when it is
	 * not empty unless index is 1. So in index 0 the last row is always the upload entry. setSize
	 * runs before the append, so an empty list starts one row high and a non-empty one two rows
	 * high. LayoutParams must already be set.
	 */
	public void setItem(List<Object> list, int height, final int index, int sleeptime) {
		this.list = list;
		removeAllViews();
		hisnull = false;
		// The cast requires a LinearLayout parent. setSize and the handler change this same
		// object.
		linearParams = (LinearLayout.LayoutParams) this
				.getLayoutParams();
		this.sleeptime = sleeptime;
		setSize(height);
		if (list.size() == 0) {
			this.list.add("======");
			if (index == 1) {
				hisnull = true;
			}
		} else {
			if (index != 1) {
				this.list.add("======");
			}
		}
		
		// Every row uses a copy of the strip's params with one row's height and full width.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(this
				.getLayoutParams());
		lp.height = defultHeight;
		lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
		builder = new DisplayImageOptions.Builder();
		options = builder.showStubImage(R.drawable.ico_add)
				.cacheInMemory().cacheOnDisc().build();

		for (int i = 0; i < list.size(); i++) {
			View view = LayoutInflater.from(context).inflate(
					R.layout.animationlayoutitem, null);
			ImageView linpic = (ImageView) view.findViewById(R.id.linpic);
			LinearLayout spline = (LinearLayout) view.findViewById(R.id.spline);
			TextView tvtip = (TextView) view.findViewById(R.id.tvtip);
			TextView tvtime = (TextView) view.findViewById(R.id.tvtime);
			final int position = i;
			if (index == 0) {
				// This last row is the "======" entry that setItem appended.
				if (i == list.size() - 1) {
					linpic.setBackgroundResource(R.drawable.ico_add);
					tvtip.setText("手动上传添加");
					spline.setVisibility(View.GONE);
				} else {
					// Any other object type here throws ClassCastException.
					ExaminationQuoto quota = (ExaminationQuoto) list.get(i);
					tvtip.setText(quota.getItemName());
					tvtime.setText("/" + quota.getCheckDate());
					String url = quota.getLogoImg();

					if (url != null && url.length() > 0) {
						ImageLoader.getInstance()
								.displayImage(url, linpic, options);
					}
				}
			} else if (index == 1) {
				// When hisnull is set, the list holds only "======", so the single row is always
				// the placeholder.
				if (hisnull) {
					if (i == list.size() - 1) {
						linpic.setBackgroundResource(R.drawable.ico_add);
						tvtip.setText("暂无数据");
						spline.setVisibility(View.GONE);
					}
				} else {
					HistoryCompareItem hisitem = (HistoryCompareItem) list
							.get(i);
					tvtip.setText(hisitem.getItemName());
					String url = hisitem.getLogoImg();
					if (url != null && url.length() > 0) {
						ImageLoader.getInstance()
								.displayImage(url, linpic, options);
					}

					if (i == list.size() - 1) {
						spline.setVisibility(View.GONE);
					}
				}
			}

			this.addView(view, lp);
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent in = new Intent();
					if (index == 0) {
						// Compares with the list size at tap time.
						if (position != list.size() - 1) {

							try {
								// The value is parsed only to check that it is numeric. A
								// non-numeric or null value throws, and the toast appears instead
								// of the details screen.
								Float.valueOf(((ExaminationQuoto) list
										.get(position)).getValue()).floatValue();
								in.setClass(context,
										ExaminationQuotoDetaisActivity.class);
								in.putExtra("quota",
										(ExaminationQuoto) list.get(position));
								context.startActivity(in);
							} catch (Exception e) {
								MethodUtil.toast(context, "数据结构有误！");
							}

						} else {
							in.setClass(context,
									ExaminationReportUploadTabActivity.class);
							context.startActivity(in);
						}
					} else if (index == 1) {
						if (!hisnull) {
							
							in.setClass(context,
									HistoryCompareResultActivity.class);
							in.putExtra("historyresultname",
									((HistoryCompareItem) list.get(position))
											.getItemName());
							in.putExtra("subjectId",
									((HistoryCompareItem) list.get(position))
											.getItemId());
							HistoryCompareItem selecthisitem = (HistoryCompareItem) list
									.get(position);
							// Weight items send position 3 and blood-pressure items send 2. Other
							// items send no position extra.
							if ("体重".equals(selecthisitem.getItemName())) {
								in.putExtra("position", 3);
							} else if ("血压".equals(selecthisitem.getItemName())) {
								in.putExtra("position", 2);
							}
							context.startActivity(in);

						}
					}

				}

			});

		}
	}

	/**
	 * Reads list and linearParams, so setItem must assign them first. Example: height 100 gives
	 * 200 for a non-empty list and 100 for an empty one.
	 */
	public void setSize(int height) {
		this.defultHeight = height;
		if (list.size() > 0) {
			linearParams.height = defultHeight * 2;
		} else {
			linearParams.height = defultHeight;
		}
		this.setLayoutParams(linearParams);
	}

	// msg.what carries the height delta for one animation step
	Handler handler = new Handler() {
		// Deltas are relative: each message adds msg.what, which hide makes negative, to the
		// current height. The no-arg Handler runs on the looper of the thread that built the view,
		// so layout changes happen there.
		public void handleMessage(android.os.Message msg) {
			linearParams.height = linearParams.height + msg.what;

			AnimationLinearlayout.this.setLayoutParams(linearParams);
			super.handleMessage(msg);
		};
	};

	public void show() {
		// Two rows are already visible when collapsed, so there is nothing to expand with two or
		// fewer.
		if (list.size() > 2) {
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {

					// Example: defultHeight 100 with 7 items grows from 200 to 700 in steps of 500
					// / 50 = 10, sleeping sleeptime / 50 ms between steps; a step is at least 1 px.
					// Progress is counted locally, not read from the current height.
					int tempheight = defultHeight * 2;
					int allheight = defultHeight * list.size();
					int eachheight = Math.max(1, defultHeight * (list.size() - 2) / 50);

					// Integer division can overshoot the target by up to one step. For example,
					// defultHeight 34 with 7 items steps by 3 over 170 px, taking 57 steps and
					// adding 171. hide takes the same steps, so it restores the height.
					while (tempheight < allheight) {

						handler.sendEmptyMessage(eachheight);
						tempheight = tempheight + eachheight;
						try {
							// sleeptime below 50 gives 0 ms between steps.
							Thread.sleep(sleeptime / 50);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

				}
			});
			thread.start();
		}
	}

	public void hide() {
		if (list.size() > 2) {
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					int tempheight = defultHeight * 2;
					int allheight = defultHeight * list.size();
					int eachheight = Math.max(1, defultHeight * (list.size() - 2) / 50);
					// Mirrors show: it counts down from the full height and sends negative deltas.
					while (allheight > tempheight) {
						handler.sendEmptyMessage(-eachheight);
						allheight = allheight - eachheight;
						try {
							Thread.sleep(sleeptime / 50);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

				}
			});
			thread.start();
		}
	}

}
