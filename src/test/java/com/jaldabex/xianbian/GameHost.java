package com.jaldabex.xianbian;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import common.MainView;
import common.Sound;

import engine.GameEngine;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** What the tests share: the game's statics cleared, Main started, and the GL thread's part. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameHost {
	ActivityController<Main> controller;
	Main main;

	/**
	 * Static state outlives a test, so each test starts from none of it.
	 */
	@Before
	public void clearGame() {
		MainView.s_gameView = null;
		MainView.s_isGamePause = false;
		Sound.s_soundPool = null;
		Sound.s_mediaPlayer = null;
		Sound.s_musicPoolMap = null;
		Sound.s_lastMusicIndex = -1;
		Sound.s_isSoundPause = false;
		GameEngine.messages.clear();
		GameEngine.photo = null;
		GameEngine.released = false;
	}

	void startMain() {
		controller = Robolectric.buildActivity(Main.class).setup();
		main = controller.get();
	}

	/** Surface created and sized, as the GL thread does. */
	void surface() {
		// MainView's callbacks never read gl or config, so null serves; this runs on the test
		// thread.
		MainView.s_gameView.onSurfaceCreated(null, null);
		MainView.s_gameView.onSurfaceChanged(null, 640, 480);
	}

	void frame() {
		MainView.s_gameView.onDrawFrame(null);
	}

	static void idle() {
		// Runs whatever has been posted to the main looper, which posted work needs before it can
		// be checked.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until the GL thread has run every event queued before. */
	static void glIdle() throws InterruptedException {
		// Queued events run in order, so this one finishes after all earlier ones. The wait ends
		// after five seconds either way.
		CountDownLatch done = new CountDownLatch(1);
		MainView.s_gameView.queueEvent(done::countDown);
		done.await(5, TimeUnit.SECONDS);
	}

	static File write(String path, byte[] data) throws Exception {
		File file = new File(path);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(data);
		}
		return file;
	}

	/** An engine message: the cmdId, then each String by writeUTF and each Integer by writeInt. */
	static byte[] message(int cmdId, Object... fields) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// Same layout PlatformMessage reads: a short cmdId, then the fields. Anything not an
		// Integer is cast to String.
		out.writeShort(cmdId);
		for (Object field : fields) {
			if (field instanceof Integer) {
				out.writeInt((Integer) field);
			} else {
				out.writeUTF((String) field);
			}
		}
		return bytes.toByteArray();
	}
}
