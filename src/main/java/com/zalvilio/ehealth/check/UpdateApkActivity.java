/*
 * Downloads and installs a newer APK for the Version passed in the "data" extra. The download
 * button starts DownThread, which streams the file into apkFile on external storage and posts
 * message codes to mHandler. The handler runs on the main thread and updates the button and
 * progress bar, shows errors or asks to install. Before the file goes to the system installer,
 * install requires its signatures to match the installed app's; a mismatch deletes the file and
 * reports an error. The thread and the handler share count, total and isCancel. The back key
 * cancels a running download once the user confirms leaving.
 */
package com.zalvilio.ehealth.check;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvilio.domain.Version;
import com.zalvilio.http.RequestDao;
import com.zalvilio.ui.UIFactory;
import com.zalvilio.utils.Constant;
import com.zalvilio.utils.MethodUtil;
import com.zalvilio.utils.SharedPreferencesUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class UpdateApkActivity extends SuperActivity {
	private TextView old_version_txt, latest_version_txt ,latest_version_size , download_content_txt;
	private TextView text_progress , latest_version2_txt ;
	private Version version;
	private ProgressBar bar;
	private View layout_pb;
	private Button download_latestversion_btn;
	private DownThread downThread; 
	protected SharedPreferencesUtil spUtil;
	/**
	 * Fixed target path, so each download overwrites the previous file.
	 */
	private String apkFile = Constant.PATH_PAK + "/check.apk";
	/**
	 * Set when the user leaves during a download, so a late INSTALL_COFIRM message no longer shows
	 * the install dialog.
	 */
	private boolean isCancel;
	/**
	 * Bytes written so far; DownThread increments it and the handler reads it for progress.
	 */
	public int count;
	/**
	 * Content length reported by the server, or a negative value when the server gives none.
	 */
	public long total;

	@Override
	public int setContentLayoutId() {
		return R.layout.dialog_update;
	}

	@Override
	public void initBody() {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		old_version_txt = (TextView) findViewById(R.id.old_version_txt);
		latest_version_txt = (TextView) findViewById(R.id.latest_version_txt);
		latest_version2_txt = (TextView) findViewById(R.id.latest_version2_txt);
		latest_version_size = (TextView) findViewById(R.id.latest_version_size);
		download_content_txt = (TextView) findViewById(R.id.download_content_txt);
		spUtil = new SharedPreferencesUtil(this);
		version = (Version) getIntent().getSerializableExtra("data");
		if (version != null) {
			old_version_txt.setText(MethodUtil.getVersionName(mContext));
			latest_version_txt.setText(version.getVerName());
			latest_version2_txt.setText(version.getVerName());
			latest_version_size.setText(version.getFileSize());
			download_content_txt.setText(version.getDesc());
		}
		bar = (ProgressBar) findViewById(R.id.download_progressBar);
		layout_pb = findViewById(R.id.layout_pb);
		layout_pb.setVisibility(View.GONE);
		text_progress = (TextView) findViewById(R.id.text_progress);
		text_progress.setVisibility(View.GONE);
		download_latestversion_btn = (Button)findViewById(R.id.download_latestversion_btn) ;
		download_latestversion_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toDown(false);
			}
		});
	}

	private static final int INSTALL_COFIRM = 264;
	private static final int SET_PROGRESS = 265;
	private static final int DOWN_ERROR = 272;
	private static final int CANNOT_WRITE = 273;
	private static final int NO_SDCARD = 274;

	/**
	 * Created together with the activity on the main thread, so DownThread changes views only by
	 * posting message codes here.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			long progress = 0;
			switch (msg.what) {
			case DOWN_ERROR:
				bar.setProgress(0);
				download_latestversion_btn.setText("点击升级");
				// The thread is only told to stop if the user has not already cancelled and it is
				// still running.
				if(!isCancel&&(downThread != null && downThread.isAlive())){
					downThread.Cancel();
				}
				toRepeat();
				break;
			case INSTALL_COFIRM:
				if (!isCancel) {
					download_latestversion_btn.setText("请安装");
					new AlertDialog.Builder(UpdateApkActivity.this).setCancelable(false).setTitle("安装").setMessage("是否覆盖安装翼健康").setPositiveButton("安装", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							install();
						}
					}).setNegativeButton("退出", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							UpdateApkActivity.this.finish();
						}
					}).show();
				}
				break;
			case SET_PROGRESS:
				// Multiplied as a long so large byte counts do not overflow; for example, 512000
				// of 1024000 bytes gives 50.
				progress = (count*100L)/total;
				download_latestversion_btn.setText("下载中...("+progress+"%)");
				// The bar's maximum was set to total, so progress is the raw byte count.
				bar.setProgress(count);
				break;
			case CANNOT_WRITE:
				download_latestversion_btn.setText("点击升级");
				MethodUtil.toast(UpdateApkActivity.this, "SD无法写入文件!");
				break;
			case NO_SDCARD:
				download_latestversion_btn.setText("点击升级");
				MethodUtil.toast(UpdateApkActivity.this, "请安装SD卡!");
				break;
			default:
				break;
			}
		};
	};
	protected void toRepeat() {
	}

	private void install() {
		File apk = new File(apkFile);
		// A file that fails the signature check is deleted and reported as a download error
		// instead of being installed.
		if (!hasSameSignature(apk)) {
			if (apk.exists()) {
				apk.delete();
			}
			mHandler.sendEmptyMessage(DOWN_ERROR);
			return;
		}
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		String type = "application/vnd.android.package-archive";
		intent.setDataAndType(Uri.fromFile(apk), type);
		startActivity(intent);
	}

	private boolean hasSameSignature(File apk) {
		PackageManager pm = getPackageManager();
		try {
			// Reads the signatures from the downloaded file and from the running app's own
			// package.
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			// Missing or empty signature data counts as a mismatch.
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| installed == null || installed.signatures == null) {
				return false;
			}
			// Compared as sets, so the order of the signatures does not matter, but both sides
			// must hold the same certificates.
			return new HashSet<Signature>(Arrays.asList(archive.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Starts true, so the back and menu keys are consumed here; every other key goes to the
		// default handling.
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// When isoptional is 1 the user only confirms leaving; otherwise a dialog also offers
			// to stop update reminders.
			if (version.getIsoptional() == 1) {
				UIFactory.createAlertDialogWithBtn("确定退出" + getString(R.string.app_name) + "客户端?", "取消", "确定", this, new UIFactory.DialogCallback() {
					@Override
					public void onConfirmClick() {
						// isCancel is set before the thread is cancelled, so an install prompt
						// already queued is skipped.
						isCancel = true;
						if(downThread != null && downThread.isAlive()){
							downThread.Cancel();
						}
						finish();
					}

					public void onCancelClick() {
					};
				}).show();
			} else {
				toCotinue();
			}
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {

		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	private void toCotinue() {
		LayoutInflater factory = LayoutInflater.from(this);
		final View textEntryView = factory.inflate(R.layout.dialog_exit, null);
		final CheckBox cb = (CheckBox) textEntryView.findViewById(R.id.licence_cb);
		String title = "提示";
		new AlertDialog.Builder(this).setTitle(title).setView(textEntryView).setPositiveButton(R.string.btnconfirm, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {
				if (cb.isChecked()) {
					// Stores the opt-out choice under "is_noupdate_tips" only when the box is
					// ticked.
					spUtil.saveBoolean("is_noupdate_tips", true);
				}
				isCancel = true;
				if(downThread != null && downThread.isAlive()){
					downThread.Cancel();
				}
				UpdateApkActivity.this.finish();
			}
		}).setNegativeButton("返回", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

			}
		}).create().show();
	}

	private void toDown(boolean isRepeat) {
		
		// With isRepeat true the old thread reference is dropped, so a new download starts even if
		// the old thread is still alive.
		if (isRepeat) {
			downThread = null;
		}
		// Blocks a second concurrent download while the current thread is running.
		if (downThread != null && downThread.isAlive()) {
			MethodUtil.toast(UpdateApkActivity.this, "正在努力下载中...");
		} else {
			layout_pb.setVisibility(View.VISIBLE);
			// count is reset because the thread only ever adds to it.
			count = 0;
			bar.setProgress(0);
			downThread = new DownThread();
			downThread.start();
			download_latestversion_btn.setText("下载中...");
		}
	}

	class DownThread extends Thread {
		private File file;
		private boolean cancel = false;
		@Override
		public void run() {

			// External storage must be mounted; otherwise the handler shows an error and nothing
			// is downloaded.
			if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				mHandler.sendEmptyMessage(NO_SDCARD);
			} else {
				HttpParams httpParameters = new BasicHttpParams();
				// Connection and read timeouts are both 30 seconds; a timeout ends in the catch
				// block as a download error.
				HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
				HttpConnectionParams.setSoTimeout(httpParameters, 30000);
				HttpClient client = new DefaultHttpClient(httpParameters);
				HttpGet getMethod = new HttpGet(RequestDao.serverUrl(version.getUpdatePath()));
				InputStream is = null;
				try {
					HttpResponse httpResponse = client.execute(getMethod);
					if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						HttpEntity entity = httpResponse.getEntity();
						total = entity.getContentLength();
						bar.setMax((int) total);
						is = entity.getContent();
						if (is != null) {
							file = new File(apkFile);
							MethodUtil.log(version.getUpdatePath(),getClass());
							// mkdir creates only the last directory level of the path.
							File apkDir = new File(Constant.PATH_PAK); 
							if(!apkDir.exists()){
								apkDir.mkdir();
							}
							if (!file.exists()) {
								file.createNewFile();
							}
							FileOutputStream fileOutputStream = new FileOutputStream(file);
							byte[] buf = new byte[1024];
							int len = -1;
							while ((len = is.read(buf)) != -1) {
								// The cancel flag is checked after each read of up to 1024 bytes;
								// the exception sends control to the catch block, which posts
								// DOWN_ERROR and deletes the partial file.
								if (cancel) {
									throw new InterruptedException();
								}
								count += len;
								fileOutputStream.write(buf, 0, len);
								mHandler.sendEmptyMessage(SET_PROGRESS);
							}
							// The download counts as complete when the byte count matches the
							// length, or when the server sent no length and the stream reached its
							// end.
							if (count == total || total < 0) {// 服务器未给长度时读到末尾即完成
								mHandler.sendEmptyMessage(INSTALL_COFIRM);
							} else {
								MethodUtil.log("数据不长度不对。。。",getClass());
								mHandler.sendEmptyMessage(DOWN_ERROR);
								if (file != null && file.exists()) {
									file.delete();
								}
							}
							fileOutputStream.flush();
							if (fileOutputStream != null) {
								fileOutputStream.close();
							}
						}
					} else {
						// A status other than 200 takes the same error path as any other
						// exception.
						throw new IOException("StatusCode!=200");
					}
				} catch (Exception e) {
					MethodUtil.log(e,getClass());
					mHandler.sendEmptyMessage(DOWN_ERROR);
					if (file != null && file.exists()) {
						file.delete();
					}
				}
				finally {
					// The input stream is closed here whether the download succeeded, failed or
					// was cancelled.
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		/**
		 * Only sets the flag; the loop stops at its next read.
		 */
		private void Cancel() {
			cancel = true;
		}
	}

	@Override
	public String setTitle() {
		// Returns null, so processTitle leaves the title view unchanged.
		return null;
	}
}
