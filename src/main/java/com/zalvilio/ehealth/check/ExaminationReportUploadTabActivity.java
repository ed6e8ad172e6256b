/*
 * Hosts two tabs, each embedding another activity, and opens on the tab index passed in the intent
 * extra "currentTabID" (default 0). onCreate finds the tab host and widget, then initTabHost
 * builds the tabs, selects the start tab and sizes and styles the indicators from the display
 * height. Tab tags are the strings "0" and "1", so onTabChanged can parse a tag back into the
 * child index that changeTabStyle highlights. Every touch goes through the gesture detector before
 * normal dispatch, and a click on the menu layout closes the activity.
 */
package com.zalvilio.ehealth.check;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Display;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TabWidget;
import android.widget.TextView;

import com.zalvilio.ui.CustomTabHost;
import com.zalvilio.utils.MethodUtil;

public class ExaminationReportUploadTabActivity extends TabActivity implements 
	OnTabChangeListener, OnGestureListener{
	CustomTabHost tabHost;
	private TabWidget tabWidget;
	private GestureDetector gestureDetector;
	/**
	 * Index of the selected tab, shared by initTabHost, judgeTab and the tab-change callback.
	 */
	private int currentTabID = 0;
	/**
	 * Overwritten with the real display height in judgeTab before it is used.
	 */
	private int height = 854;
	private LinearLayout menulayout;
	
	protected void onCreate(Bundle savedInstanceState) {
		    super.onCreate(savedInstanceState);
		    requestWindowFeature(Window.FEATURE_NO_TITLE);
		    setContentView(R.layout.examupload);
		    tabHost = (CustomTabHost) findViewById(android.R.id.tabhost);
		    tabWidget = (TabWidget) findViewById(android.R.id.tabs);
		    // Must be read before initTabHost, which selects and highlights this index.
		    currentTabID = getIntent().getIntExtra("currentTabID", 0);
		    initTabHost();
		    // Registered after initTabHost, so the initial highlight comes from judgeTab rather
		    // than this callback.
		    tabHost.setOnTabChangedListener(this);
		    gestureDetector = new GestureDetector(this);
			OnTouchListener gestureListener = new OnTouchListener() {
	            public boolean onTouch(View v, MotionEvent event) {
	                return gestureDetector.onTouchEvent (event);
	            }
	        };
	        menulayout=(LinearLayout) this.findViewById(R.id.menulayout);
	        menulayout.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					finish();
				}
			});
	}
	
	public void onTabChanged(String tabId) {
		// Tags are "0" and "1", so parsing the tag gives the child index in the widget.
		currentTabID = Integer.parseInt(tabId);
		changeTabStyle(currentTabID);
	}
	
	/**
	 * Highlights the indicator whose index equals tabID and dims every other one; an index outside
	 * the children leaves all dimmed. Each indicator view must contain tv_keyinfo.
	 */
	private void changeTabStyle(int tabID){
		for (int i = 0; i < tabWidget.getChildCount(); i++) {
			View drawView = tabWidget.getChildAt(i);
			TextView textview = (TextView) drawView.findViewById(R.id.tv_keyinfo);	
			drawView.setBackgroundDrawable(null);
			if (i == tabID) {
				textview.setTextColor(this.getResources().getColorStateList(R.color.white));
				textview.setBackgroundResource(R.drawable.uploadtabon);
			} else {
				textview.setTextColor(this.getResources().getColorStateList(R.color.blackgray));
				textview.setBackgroundResource(R.drawable.uploadtab);
			}
		}
	}
	
	
	public void initTabHost() {
		MethodUtil.log("initTabHost", this.getClass());
		getCurrentTab();
		// The tab host must be set up with the local activity manager before tabs whose content is
		// an Intent are added.
		tabHost.setup(this.getLocalActivityManager());
		
		TabSpec keyInfoTab = tabHost.newTabSpec("0");
		keyInfoTab.setIndicator(createTabView("重点数据录入"));
		keyInfoTab.setContent(new Intent(this, ExaminationKeyInfoActivity.class));
		tabHost.addTab(keyInfoTab);
		
		TabSpec uploadTab = tabHost.newTabSpec("1");
		uploadTab.setIndicator(createTabView("完整数据上传"));
		Intent intent = new Intent(this, PhotographDataActivity.class);
		uploadTab.setContent(intent);
		tabHost.addTab(uploadTab);
		
		// Runs before the tab-change listener is attached in onCreate, so it triggers no restyling
		// here.
		setCurrentTab(currentTabID);
		
		judgeTab();
	}
	
	private View createTabView(String text) {
		View view = LayoutInflater.from(this).inflate(R.layout.main2tab_item, null);
		TextView tv = (TextView) view.findViewById(R.id.tv_keyinfo);
		tv.setText(text);
		
		return view;
	}
	
	/**
	 * Picks the indicator height from the display height: 320 gives 50, any other height below
	 * 1000 gives 70 (for example 720 gives 70), and 1000 or more gives 85 (for example 1280).
	 */
	public void judgeTab(){
        Display display = getWindowManager().getDefaultDisplay();
        height = display.getHeight();
        for (int i = 0; i < tabWidget.getChildCount(); i++) {
	        View view = tabWidget.getChildAt(i);
	        TextView textview = (TextView) view.findViewById(R.id.tv_keyinfo);
	        textview.setShadowLayer(0, 0, 0, Color.BLACK);
	        // This base color is replaced by changeTabStyle at the end, so the call order matters.
	        ColorStateList csl = this.getResources().getColorStateList(R.color.graydeep);    
	        if(csl != null){
	        	textview.setTextColor(csl);
	        }
	        textview.setTextSize(14);

			if (height == 320) {
				tabWidget.getChildAt(i).getLayoutParams().height = 50;
				
	        } else if (height == 480) {
	        	tabWidget.getChildAt(i).getLayoutParams().height = 70;
	        } else if (height == 800 || height == 850 || height == 854) {
	        	tabWidget.getChildAt(i).getLayoutParams().height = 70;
	        } else if (height < 1000) {
	        	tabWidget.getChildAt(i).getLayoutParams().height = 70;
	        } else {
	        	tabWidget.getChildAt(i).getLayoutParams().height = 85;
	        }
		}
        // Assumes exactly the two tabs added in initTabHost exist at indexes 0 and 1.
        View keyInfoView = tabWidget.getChildAt(0);
        keyInfoView.setBackgroundDrawable(null);
        View uploadView = tabWidget.getChildAt(1);
        uploadView.setBackgroundDrawable(null);
        
        changeTabStyle(currentTabID);
    }
	
	/**
	 * Returns currentTabID as it is: the local string starts empty, so the first branch is always
	 * taken.
	 */
	public int getCurrentTab(){
		String currentTab = "";
		if(currentTab.equals("")){
			currentTab = currentTabID + "";
			return currentTabID;
		}
		
		else{
			currentTabID = Integer.parseInt(currentTab);
			return currentTabID;
		}
	}
	
	/**
	 * 设置当前的tab
	 */
	public void setCurrentTab(int currentTab){
		
		tabHost.setCurrentTab(currentTab);
		
	}
	
	protected void onDestroy() {
		super.onDestroy();
	}
    
	 /*  手势有关  */
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        // When the detector reports the event as handled, it is turned into a cancel before the
        // views receive it.
        if ( this.gestureDetector.onTouchEvent (event)) {
            event.setAction (MotionEvent.ACTION_CANCEL);
        }       
        return super.dispatchTouchEvent (event);       
    }
    
    public boolean onDown(MotionEvent e) {
		return false;
	}

    /*左右滑动*/
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		String i = "0";
		if(i.equals("1"))
		{
			tabHost.setCurrentTab(currentTabID);
		}
				
		// Returning false leaves the fling unconsumed.
		return false;
	}

	public void onLongPress(MotionEvent e) {
		
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	public void onShowPress(MotionEvent e) {
		
	}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
}
