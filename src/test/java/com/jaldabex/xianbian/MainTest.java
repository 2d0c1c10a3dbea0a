/*
 * Tests Main and the MainView bridge, with each native method answered by the GameEngine shadow,
 * which records what it was handed. GameHost clears the shared statics before each test. Surface
 * and frame callbacks are called directly, while touch events go through queueEvent and need
 * glIdle.
 */
package com.jaldabex.xianbian;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import common.MainView;
import common.Sound;

import engine.GameEngine;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class MainTest extends GameHost {
	@Test
	public void gameScreenMadeOnFirstResumeAndReused() {
		startMain();
		MainView game = MainView.s_gameView;
		assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals(View.INVISIBLE, MainView.s_videoView.getVisibility());
		controller.pause().resume();
		assertSame(game, MainView.s_gameView);
		assertEquals(3, Main.s_pViewFliper.getChildCount());
		assertSame(MainView.s_textView, Main.s_pViewFliper.getChildAt(0));
		assertSame(game, Main.s_pViewFliper.getChildAt(2));
		assertTrue(MainView.s_platform != null);
	}

	@Test
	public void gameViewRunsTheEngine() throws Exception {
		startMain();
		// This is written after startMain, because s_resPath only exists once MainView is
		// constructed, and before surface(), which loads sounds from the folder. Effect 12 lives
		// at 13/12.wav.
		write(MainView.s_resPath + "13/12.wav", new byte[] {1});
		surface();
		assertEquals(MainView.s_resPath, GameEngine.resPath);
		assertEquals(480, GameEngine.height);
		// The engine must hold Sound's own array, so that a write to GameEngine.soundState is what
		// Sound reads on the next frame.
		assertSame(Sound.s_soundState, GameEngine.soundState);
		// Loading finishes off the test thread, so this polls up to about two seconds for id 12 to
		// be mapped.
		for (int i = 0; i < 100 && Sound.s_soundPoolMap.get(12) == null; i++) {
			Thread.sleep(20);
		}
		assertTrue(Sound.s_soundPoolMap.containsKey(12));
		// State 1 asks for a play. After one frame, the test expects the path played and the slot
		// reset to 0.
		GameEngine.soundState[12] = 1;
		int frames = GameEngine.frames;
		frame();
		assertEquals(frames + 1, GameEngine.frames);
		assertTrue(shadowOf(Sound.s_soundPool).wasPathPlayed(MainView.s_resPath + "13/12.wav"));
		assertEquals(0, GameEngine.soundState[12]);

		MainView.s_gameView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 7, 0));
		glIdle();
		// ACTION_DOWN is 0, so the expected array is {0, 5, 7}, which arrives only after glIdle
		// has drained the queued event.
		assertArrayEquals(new float[] {MotionEvent.ACTION_DOWN, 5, 7}, GameEngine.touch, 0);
	}

	@Test
	public void engineOpensTextEntryAndEditsReachIt() {
		startMain();
		// OpenTextInput posts to s_handler, so nothing shows until idle runs it.
		MainView.OpenTextInput("name");
		idle();
		assertEquals("name", MainView.s_textView.getText().toString());
		assertTrue(MainView.s_textView.hasFocus());
		InputMethodManager imm = (InputMethodManager) main.getSystemService(Context.INPUT_METHOD_SERVICE);
		assertTrue(shadowOf(imm).isSoftInputVisible());
		// The engine is expected to get the whole text after an edit, "name!", not just the
		// appended character.
		MainView.s_textView.append("!");
		assertEquals("name!", GameEngine.contentText);
	}

	@Test
	public void backAsksBeforeLeaving() {
		startMain();
		// The key must be consumed, returning true. The negative button keeps Main open and the
		// positive one finishes it; the second press passes a null event.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(main.isFinishing());
	}

	@Test
	public void pickedPhotoReachesTheEngine() throws Exception {
		startMain();
		MainView.OpenPhotoPicker();
		idle();
		IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(MainView.ACTIVITY_RESULT_LOAD_IMAGE, pick.requestCode);
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// A canceled pick with no data is expected to leave the engine without a photo.
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
		assertNull(GameEngine.photo);
		byte[] image = {9, 8, 7};
		// A file URI in the cache dir lets the content resolver read back exactly these three
		// bytes.
		Uri uri = Uri.fromFile(write(main.getCacheDir() + "/photo.png", image));
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
		assertArrayEquals(image, GameEngine.photo);
	}

	@Test
	public void stopPausesResumeUnpausesDestroyReleases() {
		// surface() first initializes the engine. Stop then sets s_isGamePause, resume clears it,
		// and destroy must reach GameRelease.
		startMain();
		surface();
		controller.pause().stop();
		assertTrue(MainView.s_isGamePause);
		controller.restart().start().resume();
		assertFalse(MainView.s_isGamePause);
		controller.pause().stop().destroy();
		assertTrue(GameEngine.released);
	}
}
