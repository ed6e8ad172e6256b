/*
 * Shows a dialog with one wheel of names; pressing its button writes the chosen full name into the
 * EditText and closes the dialog. The wheel only shows shortened names, and the choice is read
 * back as an index. So the wheel items, hoslist and, for type 0, the Hospital list must stay
 * aligned by index. With type 0, the chosen Hospital's guide text decides whether layouthelp is
 * shown.
 */
package com.zalvilio.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zalvilio.domain.Hospital;
import com.zalvilio.ehealth.check.R;

import java.lang.reflect.Array;
import java.util.List;

@SuppressLint("SimpleDateFormat") 
public class WheelDialog extends Dialog {
	private EditText tv;
	private int width;
	private List<String> hoslist;
	private int currentItem;
	private List<Hospital> list;
	private LinearLayout layouthelp;
	private int type; //类型  1：无就诊指南【默认】  0:有就诊指南
	
	public WheelDialog(Context context, EditText tv, int width , List<String> hoslist, int currentItem, List<Hospital> list,LinearLayout layouthelp,int type) {
		super(context);
		this.tv = tv;
		// Multiplies before dividing in int arithmetic; a width of 720 gives 6480 / 10 = 648.
		this.width = width*9/10;
		this.hoslist = hoslist;
		this.currentItem = currentItem;
		this.list = list;
		this.layouthelp = layouthelp;
		this.type = type;
	}
	/**
	 * Leaves list and layouthelp null and sets type to 1, so the click handler never reads them.
	 */
	public WheelDialog(Context context, EditText tv, int width , List<String> hoslist, int currentItem) {
		super(context);
		this.tv = tv;
		this.width = width*9/10;
		this.hoslist = hoslist;
		this.currentItem = currentItem;
		this.type = 1;
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		View view = LayoutInflater.from(getContext())
				.inflate(R.layout.passw_layout, null);
		
		setContentView(view, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		String[] items=new String[hoslist.size()];
		for(int i=0;i<hoslist.size();i++)
		{
			// A 20-character name shows as its first 15 characters plus "...", 18 in all; the
			// EditText still gets the full name.
			if(hoslist.get(i).length()<=15)
				Array.set(items, i, hoslist.get(i));
			else
				Array.set(items, i,hoslist.get(i).substring(0, 15)+"...");
		}
		initWheel(R.id.passw_1,items);
		Button btn = (Button)findViewById(R.id.pwd_status);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the wheel's position at click time and uses it as an index into hoslist
				// and list.
				currentItem = getWheel(R.id.passw_1).getCurrentItem();
				tv.setText(hoslist.get(currentItem));
				if(type==0)
				{
					// Shows the help layout only when the guide is non-null and non-empty;
					// otherwise it is hidden with GONE.
					if(list.get(currentItem).getPhyGuide()!=null&&list.get(currentItem).getPhyGuide().length()>0)
						layouthelp.setVisibility(View.VISIBLE);
					else
						layouthelp.setVisibility(View.GONE);
				}
				dismiss();
			}
		});
	}
	
	private WheelView getWheel(int id) {
		return (WheelView) findViewById(id);
	}
	
	private void initWheel(int id,String[] strContents) {
		
		WheelView wheel = getWheel(id);
		wheel.setAdapter(new StrericWheelAdapter(strContents));
		// The wheel starts on the index passed to the constructor.
		wheel.setCurrentItem(currentItem);
		
		wheel.setInterpolator(new AnticipateOvershootInterpolator());
	}
	
	/**
	 * Returns the constructor's index until the button is pressed, then the index chosen on the
	 * wheel.
	 */
	public int getWheelInt() {
		return currentItem;
	}

}
