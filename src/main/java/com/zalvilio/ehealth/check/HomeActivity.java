/*
 * Runs the app's main screen: a four-tab host whose tabs each run their own activity, plus a side
 * menu that slides in from the left as the menu layout's left margin changes. On creation it
 * builds the main view at once when the per-user first-load flag is set. Otherwise it first opens
 * a disclaimer screen and builds the view only when that screen returns RESULT_OK. Touches go
 * through dispatchTouchEvent into mainScroll, which records down, move and up points and velocity,
 * then drags the menu, starts a ScrollTask animation, or passes the event on. isMenuVisible,
 * currentTabID, menuParams and the two edges are shared by touch handling, the scroll task and tab
 * styling. getReply runs from a broadcast, onResume and tab 1 selection to badge unread answers.
 */
package com.zalvilio.ehealth.check;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.zalvilio.domain.City;
import com.zalvilio.http.DownloadTask;
import com.zalvilio.http.HttpUtil;
import com.zalvilio.http.UploadFlowTask;
import com.zalvilio.ui.CustomTabHost;
import com.zalvilio.ui.UIFactory;
import com.zalvilio.utils.AppManager;
import com.zalvilio.utils.MethodUtil;
import com.zalvilio.utils.SharedPreferencesUtil;
import com.readystatesoftware.viewbadger.BadgeView;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Serves as the click listener for menu items, the touch listener for the content pane, the tab
 * change listener and the gesture listener for its own detector.
 */
public class HomeActivity extends TabActivity implements View.OnClickListener, View.OnTouchListener,
        TabHost.OnTabChangeListener, GestureDetector.OnGestureListener{
    private LinearLayout contentLayout;
    private LinearLayout menuLayout;
    /**
     * Layout params of the menu container; its leftMargin alone positions the menu and is kept
     * between leftEdge and rightEdge by both mainScroll and ScrollTask.
     */
    private LinearLayout.LayoutParams menuParams;
    /**
     * Obtained lazily by createVelocityTracker and released by recycleVelocityTracker;
     * getScrollVelocity needs it to be non-null.
     */
    private VelocityTracker mVelocityTracker;

    private View layout_city;
    private TextView tv_city;
    private TextView tv_username;
    /**
     * Set in initWindow to minus the menu width, the margin at which the menu sits fully
     * off-screen; rightEdge 0 is the fully shown position.
     */
    private int leftEdge = 0;
    private int rightEdge = 0;
    private int screenWidth;

    private ImageView home_title_iv_indicator;

    /**
     * menu paddingRight
     */
    private int menuPadding = 80;

    /**
     * Written only at the end of a ScrollTask, from the sign of its step, so it flips after an
     * animation finishes, not while a drag is in progress.
     */
    private boolean isMenuVisible = false;

    /**
     * 表示手指在content界面的落点
     */
    private float xDown;
    private float yDown;

    /**
     * 表示手指在content界面滑动后的终点
     */
    private float xMove;
    private float yMove;

    /**
     * 表示手指在content界面抬起的终点
     */
    private float xUp;
    private float yUp;

    /**
     * 滑动速度大于200个左右登记才能判断为快速滑动
     */
    public static final int SNAP_VELOCITY = 200;

    CustomTabHost tabHost;
    private TabWidget tabWidget;
    /**
     * Index of the selected tab; onTabChanged parses it from the tab tag, so tags must stay the
     * numbers 0 to 3.
     */
    private int currentTabID = 0;
    /**
     * Holds 854 until judgeTab reads the real display height; tab heights, badge margins and the
     * touch band in dispatchTouchEvent all scale from it.
     */
    private int height = 854;

    private LinearLayout menulayout;
    private TextView tvtitle;

    private Button btn_change_pwd;
    private Button btn_myorder;

    private View layout_title;

    /**
     * badge sits on the title's city button and shows the reply count; badge1 sits on the second
     * tab's icon as an empty marker.
     */
    private BadgeView badge;
    private BadgeView badge1;

    private View layout_managereport;

    private SharedPreferencesUtil spUtil;
    /**
     * Computed in initWindow as screenWidth * 10 / 480, e.g. 480 px gives 10 and 1080 px gives 22.
     */
    private int textsize;
    private final String ACTION_NAME = "GETNEWREPLYNUM";
    private IntentFilter myIntentFilter;
    private boolean hasNewReply = false;
    private View layout_exit;
    private View layout_gh;
    private View layout_setting;
    private View layout_sport;
    private GestureDetector gestureDetector;

    /**
     * Minimum horizontal distance in pixels between the two fling events for onFling to count it.
     */
    int FLEEP_DISTANCE = 120;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, or the window would
        // throw.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        AppManager.getInstance().addActivity(HomeActivity.this);
        spUtil = new SharedPreferencesUtil(HomeActivity.this);
        setContentView(R.layout.activity_super);
        myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(ACTION_NAME);
        // Registered on every create and paired with the unregister in onDestroy.
        registerReceiver(mBroadcastReceiver, myIntentFilter);
        // The key is the stored user number followed by "firstload"; without the flag the
        // disclaimer opens with request code 100000, which onActivityResult matches before
        // building the view.
        if (spUtil.getBoolean(MethodUtil.getNumber(spUtil) + "firstload",
                false)) {
            creatMainView();
        } else {
            Intent in = new Intent(HomeActivity.this,
                    FRegDisclaimerActivity.class);
            startActivityForResult(in, 100000);
        }

        // Push setup runs on both branches, whether or not the main view is built yet.
        JPushInterface.init(getApplicationContext());
        // isSetTag is saved only in the success callback, so a failed registration is tried again
        // on the next create.
        if (!spUtil.getBoolean("isSetTag", false))
            setAliasAndTag();
    }

    /**
     * Registers the device UDID as the push alias with a single tag; result code 0 logs success
     * and saves the isSetTag flag, and any other code only logs the failure.
     */
    private void setAliasAndTag() {
        Set<String> tagSet = new LinkedHashSet<String>();
        tagSet.add("yjk_check");
        JPushInterface.setAliasAndTags(HomeActivity.this,
                JPushInterface.getUdid(HomeActivity.this), tagSet,
                new TagAliasCallback() {
                    @Override
                    public void gotResult(int code, String alias,
                            Set<String> tags) {
                        switch (code) {
                            case 0:
                                String logs = "Set tag and alias success, alias = "
                                        + alias + "; tags = " + tags;
                                MethodUtil.writeLog(logs);
                                spUtil.saveBoolean("isSetTag", true);
                                break;
                            default:
                                logs = "Failed with errorCode = " + code
                                        + " alias = " + alias + "; tags = "
                                        + tags;
                                MethodUtil.writeLog(logs);
                                break;
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so the receiver cannot fire into a destroyed
        // activity.
        unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }

    /** 广播接收者 */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ACTION_NAME)) {
                getReply();
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 100000:
                    creatMainView();
                    setCity();
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Order matters: initWindow sets tvtitle, menuParams and textsize first, and the title views
     * and badge are found before initTabHost, because changeTabStyle uses all of them during
     * setup.
     */
    private void creatMainView() {
        initWindow();
        contentLayout.setOnTouchListener(this);

        tabHost = (CustomTabHost) findViewById(android.R.id.tabhost);
        tabWidget = (TabWidget) findViewById(android.R.id.tabs);

        layout_title = findViewById(R.id.layout_title);
        layout_city = findViewById(R.id.layout_city);
        layout_managereport = findViewById(R.id.layout_managereport);
        tv_city = (TextView) findViewById(R.id.tv_city);
        badge = new BadgeView(HomeActivity.this, layout_city);
        // textsize was computed by initWindow just above, so this line depends on that call coming
        // first.
        badge.setTextSize(textsize);

        home_title_iv_indicator = (ImageView) findViewById(R.id.home_title_iv_indicator);
        tv_username = (TextView) findViewById(R.id.tv_username);

        layout_exit = findViewById(R.id.layout_exit);
        layout_gh = findViewById(R.id.layout_gh);
        layout_setting = findViewById(R.id.layout_setting);
        layout_sport = findViewById(R.id.layout_sport);
        layout_exit.setOnClickListener(this);
        layout_gh.setOnClickListener(this);
        layout_sport.setOnClickListener(this);
        layout_setting.setOnClickListener(this);

        layout_city.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // On tab 1 the city button acts as the "my questions" entry; on every other tab it
                // opens city selection.
                if (currentTabID == 1) {
                    Intent in = new Intent(HomeActivity.this,
                            QuestionListActivity.class);
                    startActivity(in);
                } else {
                    // 选择城市
                    MethodUtil.startActivity(HomeActivity.this,
                            SelectCity.class);
                }
            }
        });

        layout_managereport.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent in = new Intent(HomeActivity.this,
                        ExaminationManageActivity.class);
                startActivity(in);
            }
        });
        // The starting tab comes from the launching intent's "currentTabID" extra, 0 when absent,
        // and is stored before initTabHost styles tabs from the field.
        currentTabID = getIntent().getIntExtra("currentTabID", 0);
        initTabHost(currentTabID);
        tabHost.setOnTabChangedListener(this);

        // The tab views exist only after initTabHost, so badge1 is anchored here; its text is 60
        // percent of textsize, e.g. 10 becomes 6.
        ImageView image = (ImageView) tabWidget.getChildAt(1).findViewById(
                R.id.iv);
        badge1 = new BadgeView(HomeActivity.this, image);
        badge1.setTextSize(textsize * 6 / 10);

        menulayout = (LinearLayout) findViewById(R.id.menulayout);
        // Tapping the menu button toggles the menu by animating towards whichever state
        // isMenuVisible says is not current.
        menulayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!isMenuVisible) {
                    scrollToMenu();
                } else {
                    scrollToContent();
                }

            }
        });

        // Uses this activity as the OnGestureListener, so its onFling and related callbacks
        // receive the detected gestures.
        gestureDetector = new GestureDetector(this);
        View.OnTouchListener listener = new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        };

    }

    private void initTabHost(int currentTabID) {
        // setup with the local activity manager is needed because each tab's content is an Intent
        // that starts an activity inside this TabActivity.
        tabHost.setup(getLocalActivityManager());
        // Shifts the tab host's padding 5 px down at the top and 5 px less at the bottom.
        tabHost.setPadding(tabHost.getPaddingLeft(),
                tabHost.getPaddingTop() + 5, tabHost.getPaddingRight(),
                tabHost.getPaddingBottom() - 5);

        // Each tab's tag is its index as text; onTabChanged turns it back into currentTabID, so
        // tag and index must match.
        TabHost.TabSpec home = tabHost.newTabSpec("0");
        View vhome = LayoutInflater.from(this).inflate(R.layout.tab_icon2, null);
        TextView vhome_tv = (TextView) vhome.findViewById(R.id.tv);
        vhome_tv.setText("体检报告");
        ImageView vhome_iv = (ImageView) vhome.findViewById(R.id.iv);
        vhome_iv.setImageResource(R.drawable.tab1);
        home.setIndicator(vhome);
        home.setContent(new Intent(HomeActivity.this,
                ExaminationReportActivity.class));
        tabHost.addTab(home);

        TabHost.TabSpec around = tabHost.newTabSpec("1");
        View varound = LayoutInflater.from(this).inflate(R.layout.tab_icon2,
                null);
        TextView varound_tv = (TextView) varound.findViewById(R.id.tv);
        varound_tv.setText("健康咨询");
        ImageView varound_iv = (ImageView) varound.findViewById(R.id.iv);
        varound_iv.setImageResource(R.drawable.tab21);
        around.setIndicator(varound);
        around.setContent(new Intent(HomeActivity.this,
                ExaminationAskDoctorActivity.class));
        tabHost.addTab(around);

        TabHost.TabSpec register = tabHost.newTabSpec("2");
        View vregister = LayoutInflater.from(this).inflate(R.layout.tab_icon2,
                null);
        TextView vregister_tv = (TextView) vregister.findViewById(R.id.tv);
        vregister_tv.setText("体检套餐");
        ImageView vregister_iv = (ImageView) vregister.findViewById(R.id.iv);
        vregister_iv.setImageResource(R.drawable.tab3);
        register.setIndicator(vregister);
        register.setContent(new Intent(HomeActivity.this,
                ExaminationComboSelectHos.class));
        tabHost.addTab(register);

        TabHost.TabSpec user = tabHost.newTabSpec("3");
        View vuser = LayoutInflater.from(this).inflate(R.layout.tab_icon2, null);
        TextView vuser_tv = (TextView) vuser.findViewById(R.id.tv);
        vuser_tv.setText("体检常识");
        ImageView vuser_iv = (ImageView) vuser.findViewById(R.id.iv);
        vuser_iv.setImageResource(R.drawable.tab4);
        user.setIndicator(vuser);
        user.setContent(new Intent(HomeActivity.this, CheckInfoActivity.class));
        tabHost.addTab(user);

        // Selecting the tab before judgeTab means the styling below reflects the chosen tab.
        setCurrentTab(currentTabID);

        judgeTab();
    }

    /**
     * Reads the display height, then gives every tab label grey 12-sized text and a height by
     * display size: 320 gives 50, 480 gives 70, under 1000 gives 90, and larger heights get a
     * tenth, e.g. 1280 gives 128. It then clears the four tab backgrounds and applies the selected
     * style, so it expects exactly four tabs.
     */
    private void judgeTab() {
        // 设置tab样式
        height = getWindowManager().getDefaultDisplay().getHeight();
        for (int i = 0; i < tabWidget.getChildCount(); i++) {
            TextView hometextview = (TextView) tabWidget.getChildAt(i)
                    .findViewById(R.id.tv);
            hometextview.setShadowLayer(0f, 0.0f, 0, Color.BLACK);
            ColorStateList csl = getResources().getColorStateList(
                    R.color.graydeep);
            // getColorStateList is checked for null before use, so the default text color is kept
            // if no list comes back.
            if (csl != null) {
                hometextview.setTextColor(csl);
            }
            hometextview.setTextSize(12);

            if (height == 320) {
                tabWidget.getChildAt(i).getLayoutParams().height = 50;
            } else if (height == 480) {
                tabWidget.getChildAt(i).getLayoutParams().height = 70;
            } else {
                if (height == 800 || height == 850 || height == 854) {
                    tabWidget.getChildAt(i).getLayoutParams().height = 90;
                } else {
                    if (height < 1000) {
                        tabWidget.getChildAt(i).getLayoutParams().height = 90;
                    } else if (height < 1900) {
                        tabWidget.getChildAt(i).getLayoutParams().height = height / 10;
                    } else {
                        tabWidget.getChildAt(i).getLayoutParams().height = height / 10;
                    }
                }
            }
        }

        View homeView = tabWidget.getChildAt(0);
        homeView.setBackgroundDrawable(null);

        View aroundView = tabWidget.getChildAt(1);
        aroundView.setBackgroundDrawable(null);

        View infoView = tabWidget.getChildAt(2);
        infoView.setBackgroundDrawable(null);

        View userView = tabWidget.getChildAt(3);
        userView.setBackgroundDrawable(null);
        changeTabStyle(currentTabID);
    }

    private void setCurrentTab(int tabIndex) {
        tabHost.setCurrentTab(tabIndex);
    }

    @Override
    public void onTabChanged(String tabId) {
        // Tags are "0" to "3", so e.g. "2" selects index 2 and restyles the tabs and title for it.
        currentTabID = Integer.parseInt(tabId);
        changeTabStyle(currentTabID);
    }

    /**
     * Loops over every tab: the selected one gets white text, the "on" icon and background, and
     * resets the title bar to title visible, side buttons hidden, indicator shown and badge
     * hidden. Its case then re-shows what that tab needs: tab 0 the report button, tab 1 the
     * question entry with a fresh reply count, tab 2 the city button via setCity, tab 3 only the
     * title. Unselected tabs get grey text and their normal icon and background.
     */
    private void changeTabStyle(int tabIndex) {
        for (int i = 0; i < tabWidget.getChildCount(); i++) {
            View drawView = tabWidget.getChildAt(i);
            TextView textview = (TextView) drawView.findViewById(R.id.tv);
            drawView.setBackgroundDrawable(null);
            ImageView imageView = (ImageView) drawView.findViewById(R.id.iv);

            if (i == tabIndex) {
                textview.setTextColor(getResources().getColorStateList(
                        R.color.white));
                layout_title.setVisibility(View.VISIBLE);
                layout_city.setVisibility(View.GONE);
                layout_managereport.setVisibility(View.GONE);
                home_title_iv_indicator.setVisibility(View.VISIBLE);
                // The numeric badge is hidden first so only tab 1, through getReply, can show it
                // again.
                badge.hide();
                switch (i) {
                    case 0:
                        imageView.setImageDrawable(getResources().getDrawable(
                                R.drawable.tab1_on));
                        drawView.setBackgroundDrawable(getResources()
                                .getDrawable(R.drawable.btn_tab_on));
                        tvtitle.setText("体检报告");
                        layout_managereport.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        imageView.setImageDrawable(getResources().getDrawable(
                                R.drawable.tab2_on1));
                        drawView.setBackgroundDrawable(getResources()
                                .getDrawable(R.drawable.btn_tab_on));
                        tvtitle.setText("健康咨询");
                        tv_city.setText("我的问题");
                        getReply();
                        layout_city.setVisibility(View.VISIBLE);
                        // Tab 1 hides the title indicator while the city button shows the question
                        // entry.
                        home_title_iv_indicator.setVisibility(View.GONE);
                        break;
                    case 2:
                        imageView.setImageDrawable(getResources().getDrawable(
                                R.drawable.tab3_on));
                        drawView.setBackgroundDrawable(getResources()
                                .getDrawable(R.drawable.btn_tab_on));
                        tvtitle.setText("体检套餐");
                        layout_city.setVisibility(View.VISIBLE);
                        setCity();
                        break;
                    case 3:
                        imageView.setImageDrawable(getResources().getDrawable(
                                R.drawable.tab4_on));
                        drawView.setBackgroundDrawable(getResources()
                                .getDrawable(R.drawable.btn_tab_on));
                        tvtitle.setText("体检常识");
                        break;
                }
            } else {
                textview.setTextColor(getResources().getColorStateList(
                        R.color.graydeep));
                switch (i) {
                    case 0:
                        imageView.setImageDrawable(getResources().getDrawable(
                                R.drawable.tab1));
                        drawView.setBackgroundDrawable(getResources()
                                .getDrawable(R.drawable.btn_tab));
                        break;
                    case 1:
                        imageView.setImageDrawable(getResources().getDrawable(
                                R.drawable.tab21));
                        drawView.setBackgroundDrawable(getResources()
                                .getDrawable(R.drawable.btn_tab));
                        break;
                    case 2:
                        imageView.setImageDrawable(getResources().getDrawable(
                                R.drawable.tab3));
                        drawView.setBackgroundDrawable(getResources()
                                .getDrawable(R.drawable.btn_tab));
                        break;
                    case 3:
                        imageView.setImageDrawable(getResources().getDrawable(
                                R.drawable.tab4));
                        drawView.setBackgroundDrawable(getResources()
                                .getDrawable(R.drawable.btn_tab));
                        break;
                }
            }
        }
    }

    /**
     * Inflates the menu into its container and sizes both panes from the screen width. For 480 px:
     * menuPadding 209, menu width 271, leftEdge -271, so the menu starts hidden just off the left
     * edge and the content fills the screen.
     */
    public void initWindow() {
        tvtitle = (TextView) findViewById(R.id.tvtitle);
        contentLayout = (LinearLayout) findViewById(R.id.content);
        menuLayout = (LinearLayout) findViewById(R.id.menu);
        View menuView = LayoutInflater.from(this).inflate(R.layout.activity_menu, null);
        menuView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        menuLayout.addView(menuView);

        WindowManager window = (WindowManager) HomeActivity.this
                .getSystemService(Context.WINDOW_SERVICE);
        screenWidth = window.getDefaultDisplay().getWidth();
        // Shares the measured width with MethodUtil.
        MethodUtil.setScreenWidth(screenWidth);
        menuPadding = (int) ((screenWidth * 0.4365));
        textsize = screenWidth * 10 / 480;
        menuParams = (LinearLayout.LayoutParams) menuLayout.getLayoutParams();
        menuParams.width = screenWidth - menuPadding;
        leftEdge = -menuParams.width;
        menuParams.leftMargin = leftEdge;
        contentLayout.getLayoutParams().width = screenWidth;

    }

    /**
     * Returning true marks every touch on the content layout as handled, so its own onTouchEvent
     * does not run.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

    /**
     * True when the finger ended no further right than it started, the menu is open, and the touch
     * began right of the menu; with a 271 px menu, xDown must exceed 271.
     */
    private boolean wantToShowContent() {
        return (xUp - xDown) <= 0 && isMenuVisible
                && xDown > (screenWidth - menuPadding);
    }

    /**
     * Any net rightward movement while the menu is hidden counts as a request to open it.
     */
    private boolean wantToShowMenu() {
        return (xUp - xDown) > 0 && !isMenuVisible;
    }

    /**
     * The menu opens fully when the swipe was either long enough or fast enough; otherwise
     * mainScroll snaps it back.
     */
    private boolean shouldScrollToMenu() {
        return isFarSwipe() || isFastSwipe();
    }

    /**
     * Fast means horizontal speed above SNAP_VELOCITY with less than 25 px of vertical drift, so
     * steep diagonal swipes do not open the menu.
     */
    private boolean isFastSwipe() {
        boolean result = false;
        if (getScrollVelocity() > SNAP_VELOCITY) {
            float minus;
            if (yUp >= yDown)
                minus = yUp - yDown;
            else
                minus = yDown - yUp;
            if (minus < 25)
                result = true;
        }
        return result;
    }

    /**
     * Far means moving right by more than half the screen, e.g. over 240 px on a 480 px screen,
     * again with under 25 px of vertical drift.
     */
    private boolean isFarSwipe() {
        boolean result = false;
        if ((xUp - xDown) > (screenWidth / 2)) {
            float minus;
            if (yUp >= yDown)
                minus = yUp - yDown;
            else
                minus = yDown - yUp;
            if (minus < 25) {
                result = true;
            }
        }
        return result;
    }

    private boolean shouldScrollToContent() {
        return (xDown - xUp) + menuPadding > (screenWidth / 2)
                || getScrollVelocity() > SNAP_VELOCITY;
    }

    private void scrollToMenu() {
        // Steps the margin by +60 px every 20 ms; from -271 it passes -211, -151, -91 and -31,
        // then clamps to 0, about 80 ms in total.
        new ScrollTask().execute(60);
    }

    private void scrollToContent() {
        // Same animation leftwards in -60 px steps until the margin clamps at leftEdge.
        new ScrollTask().execute(-60);
    }

    /**
     * Obtains the tracker once and then adds each event, so velocity reflects the whole gesture
     * since the last recycle.
     */
    private void createVelocityTracker(MotionEvent event) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
    }

    /**
     * Returns horizontal speed in pixels per second as a positive int, so left and right swipes
     * compare alike with SNAP_VELOCITY.
     */
    private int getScrollVelocity() {
        mVelocityTracker.computeCurrentVelocity(1000);
        int velocity = (int) mVelocityTracker.getXVelocity();
        return Math.abs(velocity);
    }

    private void recycleVelocityTracker() {
        // The field is cleared after recycling so the next event obtains a fresh tracker.
        mVelocityTracker.recycle();
        mVelocityTracker = null;
    }

    /**
     * Paces ScrollTask frames on its background thread; an interruption is printed and the
     * animation carries on.
     */
    private void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean result;

        // On back press the menu closes if open, otherwise an exit dialog opens; returning false
        // without calling super keeps the default back handling from running.
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (isMenuVisible) {
                scrollToContent();
            } else {
                toConfirmExit();
            }
            result = false;
        } else {
            result = super.dispatchKeyEvent(event);
        }
        return result;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean result;
        // With the menu open, any touch right of the menu starts closing it and is consumed,
        // recording the point as the new down position.
        if (isMenuVisible && event.getX() > (screenWidth - menuPadding)) {
            scrollToContent();
            xDown = event.getRawX();
            yDown = event.getY();
            result = true;
        } else {
            float y = event.getRawY();
            // On tab 0 touches in the band from 15 to 40 percent of display height go straight to
            // normal dispatch, e.g. y between 128.1 and 341.6 on an 854 px display, so content
            // there gets them without menu dragging.
            if (currentTabID == 0) {
                if (y > (height * 0.15) && y < (height * 0.4)) {
                    result = super.dispatchTouchEvent(event);
                } else {
                    result = mainScroll(event);
                }
            } else {
                result = mainScroll(event);
            }
        }
        return result;
    }

    /**
     * Handles the sliding menu for every touch that dispatchTouchEvent routes here, then hands
     * down, move and unhandled up events on to normal dispatch so tab content still receives them.
     */
    private boolean mainScroll(MotionEvent event) {
        boolean result = true;
        createVelocityTracker(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                xDown = event.getRawX();
                yDown = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                xMove = event.getRawX();
                yMove = event.getRawY();
                int distanceX = (int) (xMove - xDown);

                float minus;
                if (yMove >= yDown)
                    minus = yMove - yDown;
                else
                    minus = yDown - yMove;
                // Drags only when the finger stays within 50 px vertically and moves slower than
                // SNAP_VELOCITY, leaving quick or vertical gestures to the up handling or the
                // content.
                if (minus < 50 && getScrollVelocity() < SNAP_VELOCITY) {
                    if (distanceX > 0) {
                        // Rightward drags need more than 100 px before the menu follows, so short
                        // horizontal jitters do not move it.
                        if ((xMove - xDown) > 100) {
                            // An open menu starts from margin 0, so the offset is the drag itself;
                            // a hidden one starts from leftEdge, e.g. -271 plus a 150 px drag
                            // gives -121.
                            if (isMenuVisible) {
                                menuParams.leftMargin = distanceX;
                            } else {
                                menuParams.leftMargin = leftEdge + distanceX;
                            }
                            // The clamp keeps the margin between leftEdge and rightEdge, e.g. a
                            // 400 px drag on a hidden 271 px menu stops at 0.
                            if (menuParams.leftMargin < leftEdge) {
                                menuParams.leftMargin = leftEdge;
                            } else if (menuParams.leftMargin > rightEdge) {
                                menuParams.leftMargin = rightEdge;
                            }
                            menuLayout.setLayoutParams(menuParams);
                        }
                    } else {
                        // Leftward drags move the menu at once, with no 100 px threshold, and use
                        // the same start point and clamp.
                        if (isMenuVisible) {
                            menuParams.leftMargin = distanceX;
                        } else {
                            menuParams.leftMargin = leftEdge + distanceX;
                        }
                        if (menuParams.leftMargin < leftEdge) {
                            menuParams.leftMargin = leftEdge;
                        } else if (menuParams.leftMargin > rightEdge) {
                            menuParams.leftMargin = rightEdge;
                        }
                        menuLayout.setLayoutParams(menuParams);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                xUp = event.getRawX();
                yUp = event.getRawY();
                // a handled swipe consumes the event without passing it on
                if (wantToShowMenu()) {
                    if (shouldScrollToMenu()) {
                        // Opens fully on a far or fast swipe; a short, slow rightward swipe closes
                        // the partly dragged menu again.
                        scrollToMenu();
                    } else {
                        scrollToContent();
                    }
                    return result;
                } else if (wantToShowContent()) {
                    scrollToContent();
                    return result;
                } else {
                    // Gestures that change nothing release the tracker before the event is passed
                    // on.
                    recycleVelocityTracker();
                }
                break;
            default:
                break;
        }
        result = super.dispatchTouchEvent(event);
        return result;
    }

    /**
     * Animates the menu margin by a fixed step per frame from the current margin until it reaches
     * an edge, then records whether the menu ended open.
     */
    public class ScrollTask extends AsyncTask<Integer, Integer, Integer> {

        @Override
        protected Integer doInBackground(Integer... speed) {
            // Starts from the current margin, so an animation picks up from wherever a drag left
            // the menu.
            int leftMargin = menuParams.leftMargin;
            while (true) {
                leftMargin = leftMargin + speed[0];
                // Reaching either edge clamps the margin and ends the loop; the clamped value is
                // returned, not published.
                if (leftMargin > rightEdge) {
                    leftMargin = rightEdge;
                    break;
                }
                if (leftMargin < leftEdge) {
                    leftMargin = leftEdge;
                    break;
                }
                // Each intermediate margin is applied on the UI thread through onProgressUpdate,
                // with 20 ms between frames.
                publishProgress(leftMargin);
                sleep(20);
            }
            // A positive step means the menu was opening, so it ends visible; zero or negative
            // marks it hidden.
            if (speed[0] > 0) {
                isMenuVisible = true;
            } else {
                isMenuVisible = false;
            }
            return leftMargin;
        }

        @Override
        protected void onProgressUpdate(Integer... leftMargin) {
            menuParams.leftMargin = leftMargin[0];
            menuLayout.setLayoutParams(menuParams);
        }

        @Override
        protected void onPostExecute(Integer leftMargin) {
            // Applies the final clamped margin so the menu lands exactly on leftEdge or rightEdge.
            menuParams.leftMargin = leftMargin;
            menuLayout.setLayoutParams(menuParams);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The city is refreshed only once the first-load flag is set, since the main view is built
        // only then.
        if (spUtil.getBoolean(MethodUtil.getNumber(spUtil) + "firstload",
                false)) {
            setCity();
        }
        getReply();
        try {
            // The user name is shown only when the view exists and the stored user has a non-empty
            // name; any exception here is printed and skipped.
            if (tv_username != null && MethodUtil.getUserInfo(spUtil) != null
                    && MethodUtil.isStringNotEmpty(MethodUtil.getUserInfo(spUtil)
                            .getUserName())) {
                tv_username.setText(MethodUtil.getUserInfo(spUtil).getUserName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 获取回复
     */
    private void getReply() {
        // Posts the clientId, the stored "number" or an empty string, and asks for the count of
        // new answers.
        String url = "http://203.0.113.10:8016/inquiry/inquiry/getAnswerNum.action";
        Map<String, String> map = new HashMap<String, String>();
        map.put("clientId", spUtil.getString("number", ""));
        new HttpUtil(HomeActivity.this, map, url, false, new HttpUtil.CallBack() {

            @Override
            public void returnObj(JSONObject obj) {
                if (obj != null) {
                    // Badges change only for result code "0000"; a null object or another code
                    // leaves them as they were.
                    if ("0000".equals(obj.optString("resultCode"))) {
                        int num = obj.optInt("num");
                        if (num > 0) {
                            hasNewReply = true;
                            badge1.setText("");
                            badge1.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
                            // Margins scale with display height, e.g. 854 gives 32 and 5 px.
                            badge1.setBadgeMargin(height * 30 / 800, height * 5 / 800);
                            badge1.show();
                            // The numeric badge appears only on tab 1, where the title button is
                            // the question entry.
                            if (currentTabID == 1) {
                                badge.setText(num + "");
                                tv_city.setText("我的问题");
                                badge.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
                                badge.setBadgeMargin(0, 0);
                                badge.show();
                            }
                        } else {
                            // A count of zero or less hides both badges.
                            badge1.hide();
                            badge.hide();
                            hasNewReply = false;
                        }
                    }
                }
            }
        }, true).execute();
    }

    private void setCity() {
        // Shows the stored user name, then the stored city name unless tab 1 is selected, because
        // on tab 1 tv_city holds the question entry label.
        tv_username.setText(MethodUtil.getUserInfo(spUtil).getUserName());
        City cityInfo = MethodUtil.getCityInfo(spUtil);
        if (cityInfo != null && currentTabID != 1) {
            tv_city.setText(cityInfo.getcName());
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
        boolean result = true;
        System.out.println("onFling");
        // A rightward fling of at least 120 px picks the previous index and wraps 0 to the last
        // tab; a leftward one picks the next and wraps past the end to 0. Shorter flings return
        // false.
        if (e1.getX() - e2.getX() <= -FLEEP_DISTANCE) {
            currentTabID = tabHost.getCurrentTab() - 1;
            if (currentTabID < 0) {
                currentTabID = tabHost.getTabCount() - 1;
            }
        } else if (e1.getX() - e2.getX() >= FLEEP_DISTANCE) {
            currentTabID = tabHost.getCurrentTab() + 1;
            if (currentTabID >= tabHost.getTabCount()) {
                currentTabID = 0;
            }
        }else{
            result = false;
        }
        return result;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {

        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {

        return false;
    }

    @Override
    public void onClick(View v) {
        // Looks the menu views up again on each click, then routes by view id.
        layout_exit = findViewById(R.id.layout_exit);
        layout_gh = findViewById(R.id.layout_gh);
        layout_sport = findViewById(R.id.layout_sport);
        btn_change_pwd = (Button) findViewById(R.id.btn_change_pwd);
        btn_myorder = (Button) findViewById(R.id.btn_myorder); 
        switch (v.getId()) {
            case R.id.layout_exit:
                //关于跳转
                MethodUtil.startActivity(HomeActivity.this, AboutActivity.class);
                break;
            case R.id.btn_change_pwd:

                MethodUtil.startActivity(HomeActivity.this,
                        ChangePwdActivity.class);
                break;
            case R.id.btn_myorder:

                MethodUtil.startActivity(HomeActivity.this,
                        MyOrderActivity.class);
                break;
            case R.id.layout_setting:
                MethodUtil.startActivity(HomeActivity.this,
                        SettingActivity.class);
                break;
            case R.id.layout_gh:
                // Starts the other app by its package name; when launch returns false the user is
                // offered a download instead.
                if (!MethodUtil.launch("com.gdhbgh.activity", HomeActivity.this))
                    toConfirmDownYjk();
                break;
            case R.id.layout_sport:
                if (!MethodUtil.launch("com.yjk.gps", HomeActivity.this))
                    toConfirmDownSport();
                break;

            default:
                break;
        }

    }

    /**
     * Asks whether to download the registration app; confirming starts a DownloadTask with its
     * display name, package address and a short key, and cancelling does nothing.
     */
    private void toConfirmDownYjk() {
        UIFactory.createAlertDialogWithBtn("是否下载安装翼健康挂号?", "取消", "确定", HomeActivity.this,
                new UIFactory.DialogCallback() {

                    @Override
                    public void onConfirmClick() {
                        new DownloadTask(HomeActivity.this, "翼健康",
                                "http://downloads.example/yjk_soft/threelink/yjklink.apk",
                                "yjk").begin();
                    }

                    @Override
                    public void onCancelClick() {

                    }
                }).show();
    }

    /**
     * Same flow as toConfirmDownYjk for the sport app, with its own name, address and key.
     */
    private void toConfirmDownSport() {
        UIFactory.createAlertDialogWithBtn("是否下载安装翼健康运动?", "取消", "确定", HomeActivity.this,
                new UIFactory.DialogCallback() {

                    @Override
                    public void onConfirmClick() {
                        new DownloadTask(
                                HomeActivity.this,
                                "翼健康运动",
                                "http://downloads.example/yjk_soft/threelink/yjksportlink.apk",
                                "sport").begin();
                    }

                    @Override
                    public void onCancelClick() {

                    }
                }).show();
    }


    /**
     * Confirming exit first starts an UploadFlowTask and then finishes this activity; cancelling
     * leaves the screen as it was.
     */
    private void toConfirmExit() {
        UIFactory.createAlertDialogWithBtn("确定退出" + getString(R.string.app_name) + "客户端?",
                "取消", "确定", this, new UIFactory.DialogCallback() {

                    @Override
                    public void onConfirmClick() {
                        new UploadFlowTask(HomeActivity.this, false, null, true)
                                .execute();
                        // 结束此app所有tab
                        finish();
                    }

                    @Override
                    public void onCancelClick() {

                    }
                }).show();

    }

}
