/*
 * Builds reusable Android views and dialogs for list screens and prompts: two loading rows with a
 * spinner and text, an end-of-consultation row, a spinner progress dialog, and confirm/cancel
 * dialogs. The three row builders share one shape: an inner horizontal LinearLayout holds the
 * content, and an outer wrap-content LinearLayout centers it. Callers add that outer view. The two
 * dialog helpers pass the caller's DialogCallback, a fixed title and two button labels to
 * GeneralDialog.
 */
package com.zalvilio.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvilio.ehealth.check.R;

public class UIFactory {
	/**
	 * Generic callback that hands back one untyped Object; the receiver must cast it to whatever
	 * type the caller passes.
	 */
	public interface UICallBack{
		public void execute(Object obj);
	}
	/**
	 * Both dialog helpers below pass this callback to GeneralDialog unchanged.
	 */
	public interface DialogCallback{
		public void onConfirmClick();
		public void onCancelClick();
	}
	/**
	 * Each call builds a new view tree, and an Android View can have only one parent, so call
	 * again for every list that needs a footer.
	 */
	public static View createFootView(Activity activity)
	{
		LinearLayout.LayoutParams WClayoutParams = 
			new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		ProgressBar progressBar = new ProgressBar(activity);
		// setPadding works in raw pixels, so the 15-pixel gap between spinner and text looks
		// narrower on denser screens.
		progressBar.setPadding(0, 0, 15, 0);
		layout.addView(progressBar, WClayoutParams);

		TextView textView = new TextView(activity);
		textView.setText("正在努力加载，请稍等...");
		textView.setGravity(Gravity.CENTER_VERTICAL);
		// The text fills its slot and is centered vertically so it lines up with the spinner
		// beside it.
		layout.addView(textView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		layout.setGravity(Gravity.CENTER);
		// The inner row only wraps its content, so this outer layout is what centers it in the
		// list row.
		LinearLayout loadingLayout = new LinearLayout(activity);
		loadingLayout.addView(layout, WClayoutParams);
		loadingLayout.setGravity(Gravity.CENTER);
		return loadingLayout;
	}
	/**
	 * Builds the same tree as createFootView and differs only in the message, so layout changes
	 * must be made to both.
	 */
	public static View createHeadView(Activity activity)
	{
		LinearLayout.LayoutParams WClayoutParams = 
			new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		ProgressBar progressBar = new ProgressBar(activity);
		progressBar.setPadding(0, 0, 15, 0);
		layout.addView(progressBar, WClayoutParams);

		TextView textView = new TextView(activity);
		textView.setText("正在加载聊天记录，请稍等...");
		textView.setGravity(Gravity.CENTER_VERTICAL);
		layout.addView(textView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		layout.setGravity(Gravity.CENTER);
		LinearLayout loadingLayout = new LinearLayout(activity);
		loadingLayout.addView(layout, WClayoutParams);
		loadingLayout.setGravity(Gravity.CENTER);
		return loadingLayout;
	}
	/**
	 * Has no spinner; the green text gets 15-pixel margins above and below in place of the
	 * spinner's height.
	 */
	public static View createFootViewForEnd(Activity activity)
	{
		LinearLayout.LayoutParams WClayoutParams = 
			new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		TextView textView = new TextView(activity);
		textView.setText("该咨询已经结束，谢谢您的提问！");
		textView.setGravity(Gravity.CENTER);
		textView.setTextColor(activity.getResources().getColorStateList(R.color.green));
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		params.setMargins(0, 15, 0, 15);
		layout.addView(textView,params);
		layout.setGravity(Gravity.CENTER);
		LinearLayout loadingLayout = new LinearLayout(activity);
		loadingLayout.addView(layout, WClayoutParams);
		loadingLayout.setGravity(Gravity.CENTER);
		return loadingLayout;
	}
	/**
	 * Returns the dialog without showing it, so the caller must call show() and later dismiss();
	 * setCancelable(true) lets the back key close it.
	 */
	public static ProgressDialog createProgress(Activity activity,String message)
	{
		ProgressDialog m_pDialog = new ProgressDialog(activity);
		m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		m_pDialog.setTitle("提示");				
		m_pDialog.setMessage(message);
		m_pDialog.setIndeterminate(false);
		m_pDialog.setCancelable(true);
		return m_pDialog;
	}
	/**
	 * The message comes first and the context third; left and right are passed to GeneralDialog in
	 * that order.
	 */
	public static GeneralDialog createAlertDialogWithBtn(String alertString,String left, String right,Context context,final DialogCallback cb)
	{
		return new GeneralDialog(context,R.style.dialog,cb,"提示",alertString,left,right);
	}
	/**
	 * Fixes the left label to the cancel text and the right label to the confirm text, and returns
	 * the plain Dialog type.
	 */
	public static Dialog createAlertDialog(String alertString,Context context,final DialogCallback cb)
	{
		return new GeneralDialog(context,R.style.dialog,cb,"提示",alertString, "取消", "确定");
	}
}
