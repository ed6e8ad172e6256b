/*
 * Hosts a single WebView that loads the URL passed in the launching Intent, shows a progress
 * dialog while pages load and puts each page's title into the header text view. initBody reads the
 * extras, configures the WebView and installs three handlers: a client that keeps in-app
 * navigation inside the view, a chrome client for titles and alerts, and a download listener.
 * onResume performs the first load. Links containing "open_with_sys" and downloads are handed to
 * other apps through ACTION_VIEW. The back key walks the WebView history first, then either
 * finishes or, for launches flagged isNew, routes to the welcome or home screen based on a stored
 * data version.
 */
package com.zalvilio.ehealth.check;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.zalvilio.ui.UIFactory;
import com.zalvilio.utils.MethodUtil;
import com.zalvilio.utils.SharedPreferencesUtil;

public class WebViewActivity extends SuperActivity {
	private WebView wv;
	private String url;
	private ProgressDialog dialog;
	/**
	 * True until the first onResume, so the page from the intent is loaded once and not reloaded
	 * on every resume.
	 */
	boolean isFirst = true;
	private String pushInfo;//保存推送消息
	private String cmd;
	private SharedPreferencesUtil spUtil;
	/**
	 * Static, so the value set from the intent extra is shared by every instance of this class;
	 * onKeyDown reads it.
	 */
	public static boolean  isNew;
	/**
	 * True when cmd equals the online-payment label; back then finishes at once instead of the
	 * isNew routing.
	 */
	private boolean isPay;
	/**
	 * When non-null, onResume loads it and clears it.
	 */
	private String lastUrl;
	private TextView tv_title;
	@Override
	public int setContentLayoutId() {
		return R.layout.webview;
	}

	@Override
	public void initBody() {
		isNew=false;
		spUtil = new SharedPreferencesUtil(this);
		wv = (WebView) findViewById(R.id.webview);
		tv_title = (TextView) findViewById(R.id.tvtitle);
		url = getIntent().getStringExtra("url");
		cmd = getIntent().getStringExtra("cmd");
		isNew = getIntent().getBooleanExtra("isNew", false);
		pushInfo = getIntent().getStringExtra("pushInfo");
		if (pushInfo!=null) {
			// A launch from a push stores that message under "have_been_read".
			MethodUtil.toSaveValueByKey(spUtil,"have_been_read", pushInfo);
		}
		WebSettings webSettings = wv.getSettings();
		if (cmd!=null) {
			tv_title.setText(cmd);
		}
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDomStorageEnabled(true);//webview本地存储
		webSettings.setJavaScriptEnabled(true);
		// cmd serves both as the initial header text and as the payment flag.
		isPay="在线支付".equals(cmd);
		// Opens the progress dialog before the first load; onPageFinished dismisses it.
		toShow();
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if(dialog!=null&&dialog.isShowing()){
					dialog.dismiss();
				}
				// Cleared so the next toShow call builds a fresh dialog instead of reusing a
				// dismissed one.
				dialog=null;
				
			}

			@Override
			public void onFormResubmission(WebView view, Message dontResend,
					Message resend) {

			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				MethodUtil.log("shouldOverrideUrlLoading:" + url, getClass());
				// The stock browser component is tried first; if it does not resolve, the
				// component is cleared so any ACTION_VIEW handler can open the link.
				if(url.indexOf("open_with_sys")>=0){
					Intent it=new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					it.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
					if (getPackageManager().resolveActivity(it, 0) == null) {
						it.setComponent(null);// 没有系统自带浏览器时交给其他浏览器
					}
					startActivity(it);
				}else{
					view.loadUrl(url);
					toShow();
				}

				// Both branches return true, so the WebView never loads a URL on its own; in-app
				// links are loaded explicitly by view.loadUrl, with a new progress dialog.
				return true;
			}
		});
		// 设置Web视图
		wv.setWebChromeClient(new chromeClient());
		wv.setDownloadListener(new MyWebViewDownLoadListener());
		MethodUtil.log("初始url:" + url, getClass());
	}
	
	class chromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			MethodUtil.log(newProgress, getClass());
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			// The page title replaces the header text that was set from cmd.
			tv_title.setText(title);
			super.onReceivedTitle(view, title);
			
		}
			
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			
			// The pending alert result is cancelled before the default handling runs.
			if(result!=null){
				result.cancel();
			}
			return super.onJsAlert(view, url, message, result);
		}
	}
	/**
	 * Both buttons close the dialog and finish the activity.
	 */
	protected void toWhere() {
		Dialog dialog=new AlertDialog.Builder(this).setTitle("提示").setMessage("请选择跳转到").setPositiveButton("返回", new DialogInterface.OnClickListener()  {

			@Override
			public void onClick(DialogInterface dialog,
					int which) {
				dialog.cancel();
				finish();
			}
		}).setNegativeButton("我的订单", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog,
					int which) {
				dialog.cancel();
				finish(); 
			}
		}).create();
		dialog.show();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Only the first resume loads the intent URL; later resumes keep whatever page is showing.
		if ((url.indexOf("need_info")< 0||isFirst)&& isFirst) {
			wv.loadUrl(url);
		}
		isFirst = false;
		if(lastUrl!=null){
			wv.loadUrl(lastUrl);
			lastUrl=null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		// With history and a first (non-repeated) back press, the WebView steps back and the key
		// is consumed.
		if (wv.canGoBack() && event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			wv.goBack();
			handled=true;
		} else {
			if (keyCode != KeyEvent.KEYCODE_BACK) {
				handled = super.onKeyDown(keyCode, event);
			} else if (isPay) {
				finish();
				handled=true;
			} else {
				if (isNew) {
					// dataVersion is stored as a string and defaults to "0", which sends the user
					// to WelcomeActivity; any other number goes home first. A non-numeric stored
					// value makes parseInt throw NumberFormatException.
					int dataVersion= Integer.parseInt(new SharedPreferencesUtil(this).getString("dataVersion", "0"));
					if (dataVersion==0) {
						Intent it=new Intent(this, WelcomeActivity.class);
						startActivity(it);
						finish();
						return super.onKeyDown(keyCode, event);
					}else{
						MethodUtil.toHome(this);
					}
					 
				}
				handled = super.onKeyDown(keyCode, event);
			}
			
		}
		return handled;
	}

	private void toShow(){
		// A dialog that is already showing is kept, so repeated navigations don't stack dialogs.
		if (dialog == null || !dialog.isShowing()) {
			dialog = UIFactory.createProgress(this, "正在加载网页...");
			dialog.show();
		}
	}

	@Override
	public String setTitle() {
		return null;
	}
	
	/**
	 * Downloads are not handled in the WebView; the URL is passed to whatever app handles
	 * ACTION_VIEW.
	 */
	private class MyWebViewDownLoadListener implements DownloadListener {  
	    public void onDownloadStart(String url, String userAgent,  
	                                String contentDisposition, String mimetype,  
	                                long contentLength) {   
	        Uri uri = Uri.parse(url);  
	        Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
	        startActivity(intent);  
	    }  
	}
}
