/*
 * Launch activity that makes sure the game's resource files are on external storage before
 * starting `Main`. If any expected file is missing, it creates the folder and has the SDK unpack
 * resources into it. The SDK reports progress through `updateHandler`, which opens a progress
 * dialog and, on success, calls `initPlatform`. If all files are present, it checks the network
 * first and offers retry or exit when none is available. `initPlatform` starts `Main` and finishes
 * this activity.
 */
package com.jaldabex.xianbian;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.WindowManager;

import com.jodo.paysdk.JodoPlaySDKManager;

import java.io.File;

public class MainJodo extends Activity {
	private ProgressDialog progressDialog;
	/**
	 * Written by `updateHandler` on the main thread and read by the polling thread in `progress`;
	 * `max` 0 means no progress message has arrived yet.
	 */
	int progress = 0;
	int max = 0;
	private Handler updateHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// unzip progress update
				case 200:{
					// Only the first progress message opens the dialog, because `max` is set right
					// after and stays non-zero.
					if( max == 0){
						progress("解壓資源", "  請稍等......");
					}
					progress = msg.arg1;
					max = msg.arg2;
					break;
				}
				// unzip finished, arg1 == 0 on success
				case 201:{
					// A non-zero result does nothing, so the activity stays on the logo screen.
					if(msg.arg1 == 0){
						initPlatform();
					}
					break;
				}
			}
		}
		
	};
	Message msg;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.logo);  
        String external = Environment.getExternalStorageDirectory().getAbsolutePath();
        String resFilePath = external+"/mofun/fengshen/112/res";
        
        File fileConfig = new File(resFilePath + "/config.txt");
        File fileU = new File(resFilePath + "/u");
        File file3 = new File(resFilePath + "/3");
        File file4 = new File(resFilePath + "/4");
        File file6 = new File(resFilePath + "/6");
        File file10 = new File(resFilePath + "/10");
        File file11 = new File(resFilePath + "/11");
        File file12 = new File(resFilePath + "/12");
        File file13 = new File(resFilePath + "/13");
        File fileF = new File(resFilePath + "/f");
        File fileOg = new File(resFilePath + "/oglespcviewer.cfg");
        File fileRes = new File(resFilePath + "/res.txt");
        
        // All twelve files must exist; a single missing one sends the whole resource set to be
        // unpacked again.
        boolean allFilesExist = fileConfig.exists() && fileU.exists() && file3.exists() &&
        		file4.exists() && file6.exists() && file10.exists() && file11.exists()
        		&& file12.exists() && file13.exists() && fileF.exists() && fileOg.exists()
        		&& fileRes.exists();
        
        if(!allFilesExist){
        	File file = new File(resFilePath);
    		if (!file.exists()) {
    			file.mkdirs();
    		}
            // Progress and completion come back as messages to `updateHandler`; this path goes to
            // `initPlatform` without the network check.
            JodoPlaySDKManager.unzipExtResourceFilesToSpecificFolder(MainJodo.this, resFilePath, true, updateHandler);
		}else{
			initNetwork();
		}
    }
	
	/**
	 * Shows a progress bar with no cancel, then polls progress once a second from a worker thread
	 * until progress reaches max.
	 */
	public void progress(final String title,final String content){
		// Only `updateHandler` calls this, on its first progress message.
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMessage(content);
		progressDialog.setTitle(title);
		progressDialog.setCancelable(false);
		progressDialog.setIcon(R.drawable.ic_launcher_n8);
		progressDialog.setProgress(0);
		progressDialog.show();
		
		final Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Polls once a second while no total is known or progress is below it; for
					// example, 40 of 100 keeps looping and 100 of 100 stops.
					while (max == 0 || progress < max) {
						Thread.sleep(1000);
						// The progress value travels as the message's `what` field to `handler`,
						// which updates the bar on the main thread.
						handler.sendEmptyMessage(progress);
						progressDialog.setMax(max);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// 任務完成
					MainJodo.this.finish();
					progressDialog.dismiss();
				}
			}
		});
		thread.start();
	}
	
	/**
	 * Sets the bar to the received value and cancels the dialog once it reaches `max`; for
	 * example, 100 with `max` 100 cancels.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what >= max){
				progressDialog.cancel();
			}
			progressDialog.setProgress(msg.what);
			super.handleMessage(msg);
		}
	};
	
	class updateThread extends Thread{
		@Override
		public void run() {
			handler.sendEmptyMessage(0);
			int i = 0;
			while(i < 100){
				try {
					sleep(1000);
					handler.sendEmptyMessage(i++ * 10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public void initPlatform(){
		Intent intent = new Intent(MainJodo.this, Main.class);
		// Starts `Main`, then closes any open progress dialog and finishes this activity, so back
		// from `Main` won't return here.
		startActivityForResult(intent, 0);
		if(progressDialog != null && progressDialog.isShowing()){
			progressDialog.dismiss();
		}
		MainJodo.this.finish();
	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true with no items added.
        return true;
    }
    
    /**
     * 是否打開網絡
     */
    public boolean isOpenNetwork(){
		ConnectivityManager con=(ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
		// No active network counts as unavailable.
		boolean available=con.getActiveNetworkInfo()!=null ? con.getActiveNetworkInfo().isAvailable() : false;

		return available;
	}
    
    public void initNetwork(){
    	// "Retry" runs this check again and can show the dialog again; "Exit" finishes the
    	// activity.
    	if(isOpenNetwork() == true){
    		initPlatform();
    	}else{
    		AlertDialog.Builder builder = 
    				new AlertDialog.Builder(MainJodo.this);
    		builder.setTitle("沒有可用的網絡")
    		.setMessage("請檢查網絡是否正確?");
    				
    		builder.setPositiveButton("重试", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							initNetwork();
						}
					})
    				.setNegativeButton("退出", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							MainJodo.this.finish();
						}
					}).show();
    	}
    } 
}
