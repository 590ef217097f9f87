/*
 * Shows an update prompt with the new version and release notes. On request it downloads the APK
 * on a background thread into updateApkFile on external storage, then offers it for installation.
 * The download thread reports to a main-thread handler: message 1 updates the progress bar from
 * pbnum, 0 hides the bar and installs, and 2 closes the dialog and shows an error toast. The
 * thread polls the isstopdown flag, which the dialog's cancel button sets, to stop early.
 * Installation goes ahead only if the downloaded archive has this app's package name and the same
 * signature set.
 */
package com.selnotix.emp.android.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selnotix.emp.android.app.EmpApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;

public class AutoUpdate extends AboutActivity {
	
	
	private String mLocalVersion;
	private TextView updatetitle,updatenotes;
	/**
	 * Written by the UI thread's cancel button and read by the download thread between chunks.
	 */
	private boolean isstopdown=false;
	/**
	 * Percent downloaded, set by the download thread before each message 1 and read by the
	 * handler.
	 */
	private int pbnum=0;
	private ProgressBar pb;
	private AlertDialog mDownloadDialog;
	

	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_dialog);
		updatetitle = (TextView) findViewById(R.id.update_title);
		updatenotes = (TextView) findViewById(R.id.update_notes);
		
		updatetitle.setText(getString(R.string.version_update)+EmpApplication.info.getVersion());
		updatenotes.setText(EmpApplication.info.getReleaseNotes());
       
		
	}
	
	public void  update(View v) {

		showDownloadDialog();
	}
	
	/**
	 * Declining records today's date as yyyyMMdd under update_date in shared preferences before
	 * closing.
	 */
	public void cancel(View v) {
		isstopdown=false;
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");  
		Date date = new Date();
		String newdate = df.format(date);
		EmpApplication.sPref.edit().putString("update_date",newdate).commit();
		finish();
	}
	
	 /**
	  * Resets the stop flag and shows a dialog holding the progress bar, whose cancel button sets
	  * isstopdown. It then starts the download right away.
	  */
	 protected void showDownloadDialog() {
		 isstopdown=false;
		    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setTitle("版本更新中....");
           
	        //进度条对话框
	        
	        final LayoutInflater inflater = LayoutInflater.from(this);
	        View v = inflater.inflate(R.layout.pb, null);
	        pb=(ProgressBar)v.findViewById(R.id.pb_update_progress);
	       
	        
	        builder.setView(v);
	        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				
					isstopdown=true;
				}
	        });
	        mDownloadDialog = builder.create();
	        mDownloadDialog.show();
	        downLoadApk();

	        }

	        /**
		     * 下载apk
		     */

	    protected void downLoadApk() {
	    	
		    new Thread(downLoadRunnable).start();
		   
     	
	    }

	    /**
		     * 获取当前版本号
		     */

		    private String getVersionName() throws Exception {
		    	// 获取packagemanager的实例
		    	PackageManager packageManager = getPackageManager();
		    	// getPackageName()是你当前类的包名，0代表是获取版本信息
		    	PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),
		    			0);
		    	return packInfo.versionName;
}

	    /**
		     * 安装
		     */
			protected void installApk() {
				
		    	File apkfile = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/updateApkFile/"+EmpApplication.info.getAppName());
		        // Opens the system package installer only for an existing file that passes the
		        // signature check; otherwise nothing happens.
		        if(apkfile.exists() && isSignedAsThisApp(apkfile)){
		    		Intent i = new Intent(Intent.ACTION_VIEW);
		    		i.setDataAndType(Uri.fromFile(new File(apkfile.getAbsolutePath())), "application/vnd.android.package-archive");
		    		startActivity(i);
		        }
		    }

			/**
			 * Compares signatures as sets, so order and duplicates don't matter. A null or empty
			 * signature array, a different package name or an unknown installed package yields
			 * false.
			 */
			private boolean isSignedAsThisApp(File apk) {
				try {
					PackageManager pm = getPackageManager();
					PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
					if (archive == null || archive.signatures == null || archive.signatures.length == 0
							|| !getPackageName().equals(archive.packageName)) {
						return false;
					}
					PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
					if (installed.signatures == null) {
						return false;
					}
					return new HashSet<Signature>(Arrays.asList(archive.signatures))
							.equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
				} catch (PackageManager.NameNotFoundException e) {
					return false;
				}
			}

		  
			private Runnable downLoadRunnable = new Runnable() {
				

				@Override
				public void run() {
					// Without mounted external storage there is nowhere to write the file, so only
					// a notice is shown and nothing is downloaded.
					if (!Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						// dialogs have to be shown from the UI thread
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								AlertDialog.Builder builder = new AlertDialog.Builder(AutoUpdate.this);
								builder.setTitle("提示"); 
								builder.setMessage("当前设备无SD卡，数据无法下载"); 
								builder.setPositiveButton("确定", new DialogInterface.OnClickListener() { 
						            public void onClick(DialogInterface dialog, int whichButton) { 
						            	dialog.dismiss(); 
						            } 
						        });
								builder.create().show(); 
							}
						});
					} else {	
						try {
							
							URL apkUrl = new URL(
									EmpApplication.info.getDownloadURL());
							HttpURLConnection con = (HttpURLConnection) apkUrl
									.openConnection();
							con.connect();
							int length = con.getContentLength();
							try (InputStream in = con.getInputStream()) {
							
							File file = new File(
									Environment.getExternalStorageDirectory()
											.getAbsolutePath() + "/updateApkFile/");
							if (!file.exists()) {
								file.mkdir();
							}
							String apkFile = Environment
									.getExternalStorageDirectory()
									.getAbsolutePath()
									+ "/updateApkFile/"
									+ EmpApplication.info.getAppName();
							File apk = new File(apkFile);
							try (FileOutputStream fos = new FileOutputStream(apk)) {
							int count = 0;
							byte[] buffer = new byte[1024];

							// Each pass reads up to 1024 bytes, updates the percentage and posts
							// message 1; for example, 512 of 2048 bytes gives 25. A read of zero
							// or less ends the loop with message 0, which triggers installation. A
							// stop request breaks out without it, so a cancelled download is never
							// installed.
							while (true) {
								int offset = in.read(buffer);
								count += offset;
								pbnum = (int) ((float) count / length * 100.0F);
								handler.sendEmptyMessage(1);

								if (offset <= 0) {
									handler.sendEmptyMessage(0);
									break;
								}

								fos.write(buffer, 0, offset);

								if (isstopdown) {
									break;
								}
							}
							}
							} finally {
								// Runs whether reading succeeds or throws, after the streams above
								// have been closed.
								con.disconnect();
							}
						} catch (IOException e) {
							e.printStackTrace();
							// Any I/O failure, including a malformed URL or a failed connection,
							// ends in message 2.
							handler.sendEmptyMessage(2);
						}
					}

				}
			};

			   /**
			    * Created on the UI thread along with the activity, so handleMessage runs there and
			    * may touch views.
			    */
			   private Handler handler = new Handler() {
					
					@Override
					public void handleMessage(Message msg) {
						switch (msg.what) {
						case 0:
							pb.setVisibility(View.INVISIBLE);
							// 下载完成，点击安装
							installApk();
							break;
						case 1:
							pb.setProgress(pbnum);
							break;
						case 2:
							mDownloadDialog.dismiss();
							Toast.makeText(AutoUpdate.this, R.string.down_error, Toast.LENGTH_LONG).show();
							break;
						default:
							break;
						}
					}

				};

}
