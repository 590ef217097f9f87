/*
 * Checks for and installs an app update. onCreate starts a thread that reads the installed
 * versionName and parses the update XML at EmpApplication.sUpdateVersionXmlUrl into
 * EmpApplication.info; back on the UI thread it finishes with a toast when fetching failed or the
 * versions match, and otherwise shows the update layout. update opens a progress dialog and starts
 * downLoadRunnable, which streams the APK into updateApkFile on external storage and reports
 * through handler messages. Message 0 hides the bar and launches the installer, while cancel
 * stores today's date under "update_date" and finishes.
 */
package com.selnotix.emp.android.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selnotix.emp.android.app.EmpApplication;
import com.selnotix.emp.android.update.XmlParserUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressWarnings("deprecation")
public class HandCheck extends Activity {

	private String mLocalVersion;
	private TextView updatetitle;
	private TextView updatenotes;
	private ProgressBar pb;
	private AlertDialog mDownloadDialog;
	/**
	 * Set by the download dialog's cancel button and polled by the download thread after each
	 * chunk is written.
	 */
	private boolean isstopdown = false;
	/**
	 * Written by the download thread and read by the handler when it receives message 1.
	 */
	private int pbnum = 0;

	private Runnable downLoadRunnable = new Runnable() {

		@Override
		public void run() {
			
		//下载apk文件	
			//需要判断一下sd卡是否可用
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
				try{
					URL urlapk = new URL(EmpApplication.info.getDownloadURL());
					HttpURLConnection con = (HttpURLConnection) urlapk.openConnection();
					con.connect();
					//获取文件大小
					int length = con.getContentLength();
					try (InputStream is = con.getInputStream()) {
					// Only the last directory level is created here, so the external storage root
					// must already exist.
					File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/updateApkFile/");
					if(!file.exists()){
						file.mkdir();
					}
					String apkFile = Environment.getExternalStorageDirectory().getAbsolutePath()+"/updateApkFile/"+EmpApplication.info.getAppName();
					File newapkfile = new File(apkFile);
					try (FileOutputStream fos = new FileOutputStream(newapkfile)) {
					//开始读
					int count = 0;
					byte[] buf = new byte[1024];
					while(true){
						int numread = is.read(buf);
						count += numread;
						// Percentage of bytes read so far, e.g. 1024 of 2048 bytes gives 50.
						pbnum = (int) (((float)count) / length * 100);
						handler.sendEmptyMessage(1);
						// read returns -1 at end of stream, which sends message 0 and triggers the
						// install; breaking on the stop flag sends no 0, so nothing is installed.
						if(numread <= 0){
							handler.sendEmptyMessage(0);
							break;
						} 
						fos.write(buf, 0, numread);	
						//如果停止下载
						if(isstopdown){
							break;
						}
					}
					}
					} finally {
						con.disconnect();
					}
				}catch (IOException e) {
					e.printStackTrace();
					// Any I/O error sends message 2, which closes the dialog and shows a toast.
					handler.sendEmptyMessage(2);
				}
			}else{
				// Dialogs must be created on the UI thread
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AlertDialog.Builder builder = new AlertDialog.Builder(HandCheck.this);
						builder.setTitle("提示");
						builder.setMessage("当前设备无SD卡，数据无法下载");
						builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {							
								dialog.dismiss();
							}
						});
						builder.create().show();
					}
				});
			}		
		}
	};
	
	/**
	 * Created when the activity is constructed, so it runs on the main thread and may touch the
	 * progress bar and dialogs.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:				
				//进度条不再显示
				pb.setVisibility(View.INVISIBLE);
				installApk();
				break;
			case 1:
				pb.setProgress(pbnum);
				break;
			case 2:
				mDownloadDialog.dismiss();
				Toast.makeText(HandCheck.this, R.string.down_error, Toast.LENGTH_LONG).show();
				break;
			}
		}
	};



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		doCheckSoftwareVersion();		
	}

	private void doCheckSoftwareVersion() {
		new Thread(new Runnable() {
			@Override
			public void run() {
		boolean fetched = false;
		try {
			mLocalVersion = getVersionName();
			String path = EmpApplication.sUpdateVersionXmlUrl;
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection)url.openConnection();
			try (InputStream in = conn.getInputStream()) {
				EmpApplication.info = XmlParserUtil.getUpdateInfo(in);
			} finally {
				conn.disconnect();
			}
			Log.i("TAG", EmpApplication.info.getAppName());
			Log.i("TAG", EmpApplication.info.getDownloadURL());
			Log.i("TAG", EmpApplication.info.getReleaseDate());
			Log.i("TAG", EmpApplication.info.getReleaseNotes());
			Log.i("TAG", EmpApplication.info.getVersion());
			fetched = true;
		}catch(IOException e){
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		// Copied into a final local so the UI-thread runnable can read it.
		final boolean checked = fetched;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
		//跟本地的apk版本比对
		if(!checked){
			//取不到服务器上的版本
			Toast.makeText(HandCheck.this, getString(R.string.unable_to_get_software_version), Toast.LENGTH_LONG).show();
			finish();
		}else if(EmpApplication.info.getVersion().equals(mLocalVersion)){
			//没有更新
			Toast.makeText(HandCheck.this, "没有需要更新的版本", Toast.LENGTH_LONG).show();
			finish();
		}else{
			//弹出更新的对话框
			showUpdateDialog();
		}
			}
		});
			}
		}).start();
	}
	
	private void showUpdateDialog() {
		//设置当前窗口的样式
		setContentView(R.layout.update_dialog);
		//找相应的控件
		updatetitle = (TextView) findViewById(R.id.update_title);
		updatenotes = (TextView) findViewById(R.id.update_notes);
		updatetitle.setText(getString(R.string.version_update) + EmpApplication.info.getVersion());
		updatenotes.setText(EmpApplication.info.getReleaseNotes());
	}
	public void update(View v){
		showDownloadDialog();
	}
	/**
	 * Writes the date in eight-digit yyyyMMdd form before closing.
	 */
	public void cancel(View v){
		isstopdown=false;
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");//设置日期格式
		Date date = new Date();
		
		String newdate = df.format(date);	
		EmpApplication.sPref.edit().putString("update_date", newdate).commit();
		finish();
	}
	protected void showDownloadDialog() {
		// Reset so a download started after an earlier cancel is not stopped at once.
		isstopdown=false;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("版本更新中....");
		//设置进度条
		View v = LayoutInflater.from(this).inflate(R.layout.pb, null);
		pb = (ProgressBar) v.findViewById(R.id.pb_update_progress);
		
		builder.setView(v);
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {				
				dialog.dismiss();
				isstopdown=true;
			}
		});
		mDownloadDialog = builder.create();
		mDownloadDialog.show();
		//开始下载apk 子线程
		downLoadApk();
	}
	

	protected void downLoadApk() {
		new Thread(downLoadRunnable).start();
	}
	/**
	 * 得到软件版本名称
	 */
	private String getVersionName() throws Exception {
		// 用来管理手机的APK
		PackageManager packageManager = getPackageManager();

		// 得到知道APK的功能清单文件
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
		return packInfo.versionName;
	}

	/**
	 * Rebuilds the same path the download wrote to; if the file is missing, nothing happens.
	 */
	protected void installApk() {
		//下载完成之后自动弹出一个安装页面
		File apkfile = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/updateApkFile/"+EmpApplication.info.getAppName());
		if(apkfile.exists()){
			Intent i = new Intent(Intent.ACTION_VIEW);  
			i.setDataAndType(Uri.fromFile(new File(apkfile.getAbsolutePath())), "application/vnd.android.package-archive");               
			startActivity(i);  
			
		}	
	}
}
