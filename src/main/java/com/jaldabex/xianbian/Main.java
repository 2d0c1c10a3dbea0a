/*
 * Runs the full-screen game activity. It stacks a text field, a hidden video surface and the game
 * view in one static frame layer, and forwards each edit of the field to
 * `MainView.NativeSetContentText`. It fills `MainView`'s static fields (views, handler, platform),
 * which `Sound` and other code read later. Lifecycle callbacks pass on to the pay SDK, `Sound` and
 * `MainView` game state, and the back key asks before exiting.
 */
package com.jaldabex.xianbian;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.jodo.paysdk.JodoPlaySDKManager;

import common.MainView;
import common.Sound;

import platform.Platform;

public class Main extends Activity {
	/**
	 * Holds every view the game shows; children added later draw above earlier ones, and `setView`
	 * reorders them.
	 */
	public static FrameLayout s_pViewFliper = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//初始化SDK
		JodoPlaySDKManager.onCreate(this, true);
		
		// 全屏显示
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The no-title feature above is requested before `setContentView`, as Android requires;
		// these flags hide the status bar and keep the screen on.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
		                     WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,  
				             WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		LinearLayout layout = new LinearLayout(this);
		setContentView(layout);
		
		// 切换层
		s_pViewFliper = new FrameLayout(this);
	
		MainView.s_textView = new EditText(this);
		// Each change sends the field's whole current text to `MainView`; the other two callbacks
		// are left empty.
		MainView.s_textView.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				MainView.NativeSetContentText(s.toString());
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
			
		});
		// The text field is the first child, so the video view and game view cover it.
		s_pViewFliper.addView(MainView.s_textView);
		
		MainView.s_videoView = new MainView(this);
		// The video view starts hidden; `Sound.playMovie` shows it and the player's completion
		// listener hides it again.
		MainView.s_videoView.setVisibility(View.INVISIBLE);
		s_pViewFliper.addView(MainView.s_videoView);		
		
		layout.addView(s_pViewFliper);
		
		// Built on the UI thread here, so runnables that `Sound` posts through it run on that
		// thread.
		MainView.s_handler = new Handler();
		
		MainView.s_platform = new Platform();
		// Platform setup comes last, after the static views and handler it may use exist.
		MainView.s_platform.init(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Sound.stopSound();
		MainView.GameRelease();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		MainView.setGameState(false);
		Sound.resumeSound();
	}

	@Override
	protected void onResume() {
		super.onResume();
		JodoPlaySDKManager.onResume(this,true);
		// `startApp` must run before `resumeSound`, which queues its work on `MainView.s_gameView`
		// and needs it non-null.
		startApp();
		MainView.setGameState(false);
		Sound.resumeSound();
	}

	@Override
	protected void onPause() {
		super.onPause();
        JodoPlaySDKManager.onPause(this,true);
        
	}
	
	@Override
	public void onStop(){
		super.onStop();
		MainView.toOnStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only a successful image pick that carries data is forwarded; every other result is
		// dropped.
		if( requestCode == MainView.ACTIVITY_RESULT_LOAD_IMAGE && resultCode == Activity.RESULT_OK && null != data)
		{
			MainView.GetPhotoCallback(requestCode, resultCode, data);
		}
	}

	/**
	 * Creates the game view on the first resume only; later resumes keep the existing one.
	 */
	public void startApp() {
		if (MainView.s_gameView == null) {
			MainView.s_gameView = new MainView(this);
			setView(MainView.s_gameView);
		}
	}

	/**
	 * If the view is already a child it is moved to the top; otherwise it is added, which also
	 * puts it on top (the first game view becomes the third child).
	 */
	public void setView(View contentView) {
		int count = s_pViewFliper.getChildCount();

		for (int i = 0; i < count; i++) {
			View child = s_pViewFliper.getChildAt(i);

			if (contentView == child) {
				s_pViewFliper.bringChildToFront(contentView);
				return;
			}
		}

		s_pViewFliper.addView(contentView);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here and opens the exit dialog instead of closing the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitGame();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * "Yes" calls `MainView.exitGame`; "No" has an empty listener, so the dialog just closes.
	 */
	public void exitGame() {
		AlertDialog ad = new AlertDialog.Builder(this).setTitle("确认提醒").setMessage("要退出游戏吗？")
				.setPositiveButton("是", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						MainView.exitGame();
					}
				}).setNegativeButton("否", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();
		ad.show();
	}
}
