/*
 * Shows a full-width, half-height dialog with a title, a message and one or two buttons, and
 * reports the choice through whichever callback type the constructor received. Each constructor
 * stores its arguments before calling init, which reads them to fill the layout and wire the
 * buttons, then sizes the window in setProperty.
 */
package com.zalvilio.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.zalvilio.ehealth.check.R;
import com.zalvilio.utils.MethodUtil;

public class GeneralDialog extends Dialog
{
	private UIFactory.UICallBack callBack;
	private UIFactory.DialogCallback diaCallBack;
	private String title, msg, left, right;
	private Context mContext;
	private Button btnRight;
	private Button btnLeft;
	private Window window = null;
	/**
	 * This variant reports confirm as execute("1") and cancel as execute("0").
	 */
	public GeneralDialog(Context context, int theme, UIFactory.UICallBack callBack,
			String title, String msg, String left, String right)
	{
		super(context, theme);
		this.mContext = context;
		this.callBack = callBack;
		this.title = title;
		this.msg = msg;
		this.left = left;
		this.right = right;
		init();
	}

	public GeneralDialog(Context context, int theme, UIFactory.DialogCallback callback,
			String title, String msg, String left, String right)
	{
		super(context, theme);
		this.mContext = context;
		this.diaCallBack = callback;
		this.title = title;
		this.msg = msg;
		this.left = left;
		this.right = right;
		init();
	}
	
	public Button getBtnLeft() {
		return btnLeft;
	}

	public Button getBtnRight() {
		return btnRight;
	}

	private void init()
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_general);
		btnRight = (Button) findViewById(R.id.btn2);
		// Confirm dismisses only after a callback runs; with neither callback set, the dialog
		// stays open.
		btnRight.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (callBack != null)
				{
					callBack.execute("1");
					dismiss();
				}
				if (diaCallBack != null)
				{
					diaCallBack.onConfirmClick();
					dismiss();
				}
			}
		});
		TextView tv1 = (TextView) findViewById(R.id.tv1);
		TextView tv2 = (TextView) findViewById(R.id.tv2);

		if (title != null)
		{
			tv1.setText(title);
		}
		if (msg != null)
		{
			tv2.setText(msg);
		}

		btnLeft = (Button) findViewById(R.id.btn1);
		// A null left label hides the left button and its divider line, leaving a single-button
		// dialog.
		if (left != null)
		{
			btnLeft.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					if (callBack != null)
					{
						callBack.execute("0");
					}
					if (diaCallBack != null)
					{
						diaCallBack.onCancelClick();
						dismiss();
					}
					// Cancel dismisses even when no callback is set.
					dismiss();
				}
			});
			btnLeft.setText(left);
		}
		else
		{
			View view = findViewById(R.id.line1);
			btnLeft.setVisibility(View.GONE);
			view.setVisibility(View.GONE);
		}

		if (right != null)
		{
			btnRight.setText(right);
		}
		setProperty();
	}

	public void setProperty()
	{
		window = getWindow();
		window.setWindowAnimations(R.style.anim_dialog_style);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.x = 0;
		lp.y = 0;
		// The context must be an Activity, or these casts throw ClassCastException; the height is
		// half of what MethodUtil.getHeight returns, e.g. 1920 gives 960.
		lp.width = MethodUtil.getWidth((Activity) mContext);
		lp.height = (int) (MethodUtil.getHeight((Activity) mContext) * 0.50f);

		lp.alpha = 1.0f;
		window.setAttributes(lp);
	}

}
