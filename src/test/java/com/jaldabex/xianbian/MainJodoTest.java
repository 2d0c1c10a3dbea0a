/*
 * Checks the start-up choice MainJodo makes from the resource folder and the network. With every
 * file and a network, it starts Main and finishes. With no network, it asks the user to quit or
 * retry. With files missing, it unzips the obb archive through the stub, showing a progress
 * dialog, then starts Main. With no archive at all, it stays put.
 */
package com.jaldabex.xianbian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainJodoTest {
	/**
	 * These are the names the tests treat as the full resource set: all must exist to skip the
	 * unzip, and each is also written as an archive entry.
	 */
	static final String[] FILES = {"config.txt", "u", "3", "4", "6", "10", "11", "12", "13", "f", "oglespcviewer.cfg", "res.txt"};
	/**
	 * The same folder as MainView.s_resPath, without the trailing slash. It is read when the test
	 * instance is made, after Robolectric has set up the environment.
	 */
	final String folder = Environment.getExternalStorageDirectory() + "/mofun/fengshen/112/res";
	final Context app = RuntimeEnvironment.getApplication();

	/**
	 * Empty files are enough, so the tests expect only the files' existence to be checked.
	 */
	void makeFiles() throws Exception {
		new File(folder).mkdirs();
		for (String name : FILES) {
			new File(folder, name).createNewFile();
		}
	}

	/**
	 * The next started intent is consumed, so a second call with no new start gets null and fails
	 * with a NullPointerException on getComponent.
	 */
	static void assertStartedMain(MainJodo jodo) {
		Intent started = shadowOf(jodo).getNextStartedActivity();
		assertEquals(Main.class.getName(), started.getComponent().getClassName());
		assertTrue(jodo.isFinishing());
	}

	@Test
	public void filesAndNetworkStartTheGame() throws Exception {
		makeFiles();
		assertStartedMain(Robolectric.setupActivity(MainJodo.class));
	}

	@Test
	public void noNetworkAsksToRetryOrQuit() throws Exception {
		makeFiles();
		ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The original network info is kept so that the retry part can bring it back.
		NetworkInfo wifi = network.getActiveNetworkInfo();
		shadowOf(network).setActiveNetworkInfo(null);
		MainJodo jodo = Robolectric.setupActivity(MainJodo.class);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("沒有可用的網絡", shadowOf(dialog).getTitle());
		// The negative button quits; idle runs whatever the click posted to the main looper.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		GameHost.idle();
		assertTrue(jodo.isFinishing());

		// A fresh launch shows the dialog again. The network is restored before the positive
		// button is pressed, so the retry finds it.
		jodo = Robolectric.setupActivity(MainJodo.class);
		shadowOf(network).setActiveNetworkInfo(wifi);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		GameHost.idle();
		assertStartedMain(jodo);
	}

	@Test
	public void missingFileUnzipsTheArchiveThenStartsTheGame() throws Exception {
		// The archive has no package in its name; the stub accepts any name ending in .obb.
		ShadowEnvironment.addExternalDir("storage");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(app.getObbDir(), "main.1.obb")))) {
			for (String name : FILES) {
				zip.putNextEntry(new ZipEntry(name));
				// Each entry's content is its own name, but only the files' existence is checked
				// below.
				zip.write(name.getBytes());
			}
		}
		MainJodo jodo = Robolectric.setupActivity(MainJodo.class);
		// The unzip runs on the stub's worker thread. This polls for up to about two seconds,
		// idling the main looper so the 200 and 201 messages are handled.
		for (int i = 0; i < 100 && !jodo.isFinishing(); i++) {
			Thread.sleep(20);
			GameHost.idle();
		}
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertStartedMain(jodo);
		for (String name : FILES) {
			assertTrue(name, new File(folder, name).exists());
		}
		// The sleeps let delayed posts come due. After one idle, another 1.1 s must leave the main
		// looper idle, so any repeating progress check has to stop once Main is started.
		Thread.sleep(1500);
		GameHost.idle();
		Thread.sleep(1100);
		assertTrue("progress still polled", shadowOf(Looper.getMainLooper()).isIdle());
	}

	@Test
	public void failedUnzipKeepsTheLogoScreen() throws Exception {
		// There are no files and no archive, so the stub finds nothing and reports 201 with arg1
		// 1.
		MainJodo jodo = Robolectric.setupActivity(MainJodo.class);
		assertTrue(new File(folder).isDirectory());
		// This gives the worker thread time to send its result before idle delivers it.
		Thread.sleep(300);
		GameHost.idle();
		assertNull(shadowOf(jodo).getNextStartedActivity());
		assertFalse(jodo.isFinishing());
	}
}
