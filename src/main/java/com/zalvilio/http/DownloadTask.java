/*
 * Downloads an APK over HTTP GET to external storage and then offers to install it. Progress shows
 * in a dialog, or in a status-bar notification once the user sends the download to the background.
 * begin() builds the dialog and starts DownThread. That worker reads the body in 1 KB chunks, adds
 * to the shared count field and reports through setProgress, complete() or downError(), each of
 * which posts its UI work to the Activity's UI thread. The Context must therefore be an Activity,
 * and begin() must run first, because it creates the NotificationManager and dialog that the other
 * methods use.
 */
package com.zalvilio.http;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.zalvilio.ehealth.check.R;
import com.zalvilio.ui.UIFactory;
import com.zalvilio.utils.Constant;
import com.zalvilio.utils.MethodUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DownloadTask {

	/**
	 * Must be an Activity: toRunOnUiThread and DonwDialog.setProperty both cast it.
	 */
	private Context context;
	private String downUrl;
	private String apkFile;
	private String appName;
	DownThread downThread;
	public Handler handler2;

	private DonwDialog donwDialog;

	private Notification notification = null;
	private NotificationManager manager = null;
	private int _progress = 0;
	private static final int NOTIFICATION_ID = 18;
	private static final String basePath = Constant.PATH_PAK;
	public int count;// 已下载长度
	public long total;// 总长度
	/**
	 * Starts at 0, so the first setProgress call always passes the 800 ms check.
	 */
	private long lasttime;// 控制刷新频率 时间

	/**
	 * Set by toBackBround; from then on setProgress updates the notification instead of the
	 * dialog.
	 */
	private boolean isBackGroud;// 后台运行

	public DownloadTask(Context context, String appName, String downUrl,
			String fileName) {
		super();
		this.context = context;
		this.appName = appName;
		this.downUrl = downUrl;
		// For example, fileName "app" gives basePath + "/app.apk"; the thread writes here and
		// install() opens the same path.
		apkFile = basePath + "/" + fileName + ".apk";
	}

	public void begin() {
		manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The left button ("取消下载") triggers onCancelClick and the right button ("后台运行") triggers
		// onConfirmClick, as wired in DonwDialog.init.
		donwDialog = new DonwDialog(context, R.style.dialog,
				new UIFactory.DialogCallback() {

					@Override
					public void onConfirmClick() {
						toBackBround();
					}

					@Override
					public void onCancelClick() {
						toCancelDown();
					}
				}, "正在下载", null, "取消下载", "后台运行");
		donwDialog.show();
		count = 0;
		downThread = new DownThread();
		downThread.start();
	}

	protected void toCancelDown() {
		toDismiss();
		this.cancel();
	}

	/**
	 * The notification starts with an empty bar; later setProgress calls fill in real values.
	 * Tapping it opens the APK path with the package-archive MIME type.
	 */
	protected void toBackBround() {
		isBackGroud = true;
		toDismiss();
		notification = new Notification(R.drawable.logo, "正在下载" + appName
				+ "...", System.currentTimeMillis());
		notification.icon = R.drawable.logo;
		notification.contentView = new RemoteViews(context.getPackageName(),
				R.layout.custom_dialog);
		notification.contentView.setProgressBar(R.id.pb, 100, 0, false);
		notification.contentView.setTextViewText(R.id.tv, "进度:" + _progress
				+ "%");
		notification.contentView.setTextViewText(R.id.tv_title, appName);
		Intent i = new Intent();
		i.setAction(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(new File(apkFile)),
				"application/vnd.android.package-archive");
		notification.contentIntent = PendingIntent.getActivity(context, 0, i,
				0);
		manager.notify(NOTIFICATION_ID, notification);
	}

	private void toDismiss() {
		if (donwDialog != null && donwDialog.isShowing()) {
			donwDialog.dismiss();
		}
	}

	/**
	 * Only raises the flag. The worker sees it after its next read, throws, deletes the partial
	 * file and shows no error toast.
	 */
	public void cancel() {
		if (downThread != null && downThread.isAlive()) {
			downThread.Cancel();
		}
	}

	private void toRunOnUiThread(Context context, Runnable run) {
		((Activity) context).runOnUiThread(run);
	}

	/**
	 * A cancelled download gets no install prompt, even if it reached the end of the stream.
	 */
	private void toConfirmInstall() {
		if (downThread == null || !downThread.cancel) {
			UIFactory.createAlertDialogWithBtn("是否安装" + appName + "?", "取消",
					"确定", context, new UIFactory.DialogCallback() {

						@Override
						public void onConfirmClick() {
							install();
						}

						@Override
						public void onCancelClick() {
						}
					}).show();
		}
	}

	/**
	 * Called on the worker thread; the notification is removed there, and the dialog work is
	 * posted to the UI thread.
	 */
	public void complete() {
		MethodUtil.log("complete", this.getClass());
		manager.cancel(NOTIFICATION_ID);
		toRunOnUiThread(context, new Runnable() {

			@Override
			public void run() {
				toDismiss();
				toConfirmInstall();
			}

		});
	}

	/**
	 * The percentage is count * 100L / total, computed as a long so the product cannot overflow an
	 * int, e.g. 512000 of 1024000 bytes gives 50%. Calls within 800 ms of the last shown update
	 * are dropped, so the final chunk may not be displayed.
	 */
	public void setProgress(final int count) {
		toRunOnUiThread(context, new Runnable() {

			@Override
			public void run() {
				if (System.currentTimeMillis() - lasttime >= 800) {
					if (isBackGroud) {
						// The bar's max is total cast to int, so the same count value drives the
						// bar in both views.
						notification.contentView.setProgressBar(R.id.pb,
								(int) total, count, false);
						notification.contentView.setTextViewText(R.id.tv,
								"进度:" + (count * 100L / total) + "%");
						manager.notify(NOTIFICATION_ID, notification);
					} else {
						donwDialog.getText_progress().setText(
								"请稍候 (" + count * 100L / total + "%)");
						donwDialog.getBar().setProgress(count);
					}
					lasttime = System.currentTimeMillis();
				}

			}

		});
	}

	public void downError() {
		MethodUtil.log("downError", this.getClass());
		toRunOnUiThread(context, new Runnable() {

			@Override
			public void run() {
				toDismiss();
				MethodUtil.toast(context, "下载失败!");
				// Guards the case where begin() has not created the manager.
				if (manager != null) {
					manager.cancel(NOTIFICATION_ID);
				}
			}
		});
	}

	private void install() {
		File file = new File(apkFile);
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);
		String type = "application/vnd.android.package-archive";
		intent.setDataAndType(Uri.fromFile(file), type);
		context.startActivity(intent);
	}

	/**
	 * Worker that performs the download; it is created and started once per begin() call.
	 */
	class DownThread extends Thread {
		private File file;
		private boolean cancel = false;

		@Override
		public void run() {

			// Without mounted external storage the thread dismisses the dialog, shows a toast and
			// returns before any network request.
			if (!Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())) {
				toRunOnUiThread(context, new Runnable() {

					@Override
					public void run() {
						toDismiss();
						MethodUtil.toast(context, "sd卡未安装!");
					}
				});
				return;
			}

			HttpClient client = new DefaultHttpClient();
			HttpGet getMethod = new HttpGet(RequestDao.serverUrl(downUrl));
			InputStream is = null;
			FileOutputStream fileOutputStream = null;
			try {
				HttpResponse httpResponse = client.execute(getMethod);
				// A non-200 status goes to the catch path, which reports the error and deletes any
				// file.
				if (httpResponse.getStatusLine().getStatusCode() != 200) {
					throw new IOException("StatusCode!=200");
				}
				HttpEntity entity = httpResponse.getEntity();
				// This is -1 when the server sends no length; the check after the loop then
				// accepts any end of stream.
				total = entity.getContentLength();
				// Called from this worker thread, not from the UI thread.
				donwDialog.getBar().setMax((int) total);
				MethodUtil.log(file, this.getClass());
				is = entity.getContent();// 获取数据流(内容)
				if (is != null) {
					System.out.println(apkFile);
					File fileapk = new File(Constant.PATH_PAK);
					if (!fileapk.exists()) {
						// Creates only the last directory level; parents must already exist.
						fileapk.mkdir();
					}
					file = new File(apkFile);
					if (!file.exists()) {
						file.createNewFile();
					}
					// 数据流里获取文件
					fileOutputStream = new FileOutputStream(file);
					byte[] buf = new byte[1024];
					int len = -1;
					// 循环往状态条发进度
					while ((len = is.read(buf)) != -1) {
						// The flag is checked once per chunk, so a cancel takes effect after at
						// most one more 1 KB read.
						if (cancel) {
							// 抛异常
							throw new InterruptedException();
						}
						count += len;
						fileOutputStream.write(buf, 0, len);
						setProgress(count);
					}
					// With total 2048, two full 1024-byte reads give count 2048 and complete()
					// runs; a stream that ends early reports an error and deletes the file.
					if (count == total || total < 0) {
						// 下完啦 (服务器未给长度时读到末尾即完成)
						complete();
					} else {
						MethodUtil.log("数据不长度不对。。。", this.getClass());
						downError();
						if (file != null && file.exists()) {
							file.delete();
						}
					}
					// Runs after complete() has already posted the install prompt; the finally
					// block closes the stream again.
					fileOutputStream.flush();
					if (fileOutputStream != null) {
						fileOutputStream.close();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Cancelling reaches here through the InterruptedException, so the user sees no
				// failure toast.
				if (!cancel) {// 用户取消不提示下载失败
					downError();
				}
				if (file != null && file.exists()) {
					file.delete();
				}
			} finally {
				try {
					if (fileOutputStream != null) {
						fileOutputStream.close();
					}
					if (is != null) {
						is.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Releases the client's connections whether the download succeeded, failed or was
				// cancelled.
				client.getConnectionManager().shutdown();
			}
		}

		/**
		 * 取消下载
		 */
		private void Cancel() {
			this.cancel = true;
		}

	}

	/**
	 * Progress dialog with a bar, a percentage text and two buttons that forward to a
	 * DialogCallback.
	 */
	class DonwDialog extends Dialog {

		private Button btnLeft;
		private Button btnRight;
		private TextView text_progress;
		private Window window = null;
		private Context mContext;
		private String msg;
		private String title;
		private UIFactory.DialogCallback diaCallBack;
		private ProgressBar bar;
		private String left;
		private String right;

		public ProgressBar getBar() {
			return bar;
		}

		public TextView getText_progress() {
			return text_progress;
		}

		public Button getBtnLeft() {
			return btnLeft;
		}

		public Button getBtnRight() {
			return btnRight;
		}

		/**
		 * init() runs in the constructor, so getBar() and getText_progress() are valid as soon as
		 * the dialog is built.
		 */
		public DonwDialog(Context context, int theme, UIFactory.DialogCallback callBack,
				String title, String msg, String left, String right) {
			super(context, theme);
			this.mContext = context;
			this.diaCallBack = callBack;
			this.title = title;
			this.msg = msg;
			this.left = left;
			this.right = right;
			init();
		}

		private void init() {
			requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉头
			setContentView(R.layout.dialog_dowload);

			btnRight = (Button) findViewById(R.id.btn2);
			bar = (ProgressBar) findViewById(R.id.download_progressBar);
			text_progress = (TextView) findViewById(R.id.text_progress);
			// Calls onConfirmClick and then dismisses, but only when a callback exists.
			btnRight.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (diaCallBack != null) {
						diaCallBack.onConfirmClick();
						dismiss();
					}
				}

			});

			TextView tv1 = (TextView) findViewById(R.id.tv1);
			TextView tv2 = (TextView) findViewById(R.id.tv2);

			if (title != null) {
				tv1.setText(title);
			}
			if (msg != null) {
				tv2.setText(msg);
			}

			btnLeft = (Button) findViewById(R.id.btn1);
			if (left != null) {
				btnLeft.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// With a callback the dialog is dismissed twice; without one it is still
						// dismissed.
						if (diaCallBack != null) {
							diaCallBack.onCancelClick();
							dismiss();
						}
						dismiss();
					}
				});
				btnLeft.setText(left);
			} else {
				// A null left label hides both the button and its divider.
				View line = findViewById(R.id.line1);
				btnLeft.setVisibility(View.GONE);
				line.setVisibility(View.GONE);
			}

			if (right != null) {
				btnRight.setText(right);
			}

			setProperty();
		}

		/**
		 * 设置对话框窗口属性
		 * */
		public void setProperty() {
			window = getWindow();
			// 设置显示动画
			window.setWindowAnimations(R.style.anim_dialog_style);

			WindowManager.LayoutParams wl = window.getAttributes();
			wl.x = 0;
			wl.y = 0;
			int width = MethodUtil.getWidth((Activity) mContext);
			int height = MethodUtil.getHeight((Activity) mContext);
			wl.width = width;
			wl.height = (int) (height * 0.5f);
			wl.alpha = 1f;
			window.setAttributes(wl);
		}
	}

}
