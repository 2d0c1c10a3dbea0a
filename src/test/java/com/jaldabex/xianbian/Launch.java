/*
 * Drives one launch for a person to read, not to check: it asserts nothing, and its result is the
 * printed text. It prepares the fake device and steps MainJodo's main looper until it starts
 * another activity, printing each new dialog. It then builds Main from that intent, gives the game
 * view one surface and one frame by hand, and lists the flipper's children. It does not extend
 * GameHost, so MainView's and Sound's statics are not cleared before it runs.
 */
package com.jaldabex.xianbian;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.Button;

import common.MainView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The start: Robolectric hosts the app as a device would, its external storage kept in target/device.
 * -Darchive=FILE puts an expansion archive in the obb folder, -DnoNetwork takes the network away;
 * MainJodo is launched and what shows is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// This must come before any activity exists, since the MainView constructor builds
		// s_resPath from the external storage directory.
		ShadowEnvironment.setExternalStorageDirectory(Paths.get("target/device").toAbsolutePath());
		ShadowEnvironment.addExternalDir("storage");
		String archive = System.getProperty("archive");
		if (archive != null) {
			// The stub unzips every file in the obb folder whose name ends in .obb, so for it only
			// that suffix of the name matters.
			File obb = new File(app.getObbDir(), "main.1." + app.getPackageName() + ".obb");
			obb.getParentFile().mkdirs();
			// Rerunning with another archive overwrites the copy left under target/device by an
			// earlier run.
			Files.copy(new File(archive).toPath(), obb.toPath(), StandardCopyOption.REPLACE_EXISTING);
			System.out.println("expansion archive: " + obb);
		}
		if (System.getProperty("noNetwork") != null) {
			// With no active network info, the connectivity manager reports no network, which
			// MainJodoTest expects to show the retry-or-quit dialog.
			shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
			System.out.println("network: none");
		}

		MainJodo jodo = Robolectric.setupActivity(MainJodo.class);
		System.out.println("in front: MainJodo (logo screen)");
		Dialog shown = null;
		Intent started = null;
		// There are up to 100 rounds of 50 ms, about five seconds. Each round idles the main
		// looper, so work posted there runs, including messages from the unzip worker thread.
		for (int i = 0; i < 100 && started == null; i++) {
			GameHost.idle();
			Dialog dialog = ShadowDialog.getLatestDialog();
			// getLatestDialog keeps returning the same dialog round after round, so only one not
			// seen before is printed.
			if (dialog != shown && dialog != null) {
				shown = dialog;
				print(dialog);
			}
			// getNextStartedActivity consumes the intent it returns, so the loop stops at the
			// first start.
			started = shadowOf(jodo).getNextStartedActivity();
			Thread.sleep(50);
		}
		if (started == null) {
			System.out.println("MainJodo stays in front" + (jodo.isFinishing() ? ", finishing" : ""));
			return;
		}
		System.out.println("MainJodo " + (jodo.isFinishing() ? "finishing" : "open") + "; in front: Main");
		// Main is built with the intent MainJodo started, so it sees what MainJodo put into it.
		Robolectric.buildActivity(Main.class, started).setup();
		// This relies on Main's setup having set s_gameView; the GL callbacks run once here, at
		// 1280 by 720.
		MainView.s_gameView.onSurfaceCreated(null, null);
		MainView.s_gameView.onSurfaceChanged(null, 1280, 720);
		MainView.s_gameView.onDrawFrame(null);
		System.out.println("game resources: " + MainView.s_resPath);
		// Children are told apart by identity with the game and video views; the rest print only
		// their class name.
		for (int i = 0; i < Main.s_pViewFliper.getChildCount(); i++) {
			View view = Main.s_pViewFliper.getChildAt(i);
			System.out.println("  " + view.getClass().getSimpleName()
					+ (view == MainView.s_gameView ? " (game)" : view == MainView.s_videoView ? " (video)" : "")
					+ (view.getVisibility() == View.VISIBLE ? " visible" : " hidden"));
		}
	}

	/**
	 * The cast means any dialog that is not an AlertDialog throws ClassCastException;
	 * ProgressDialog is a subclass, so it passes.
	 */
	static void print(Dialog dialog) {
		ShadowAlertDialog alert = shadowOf((AlertDialog) dialog);
		System.out.println((dialog instanceof ProgressDialog ? "progress dialog: " : "dialog: ")
				+ alert.getTitle() + " / " + alert.getMessage() + (dialog.isShowing() ? "" : " (closed)"));
		// Only the positive and negative buttons are printed; getButton gives null for a button
		// the dialog lacks.
		for (int which : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
			Button button = ((AlertDialog) dialog).getButton(which);
			if (button != null && button.getVisibility() == View.VISIBLE) {
				System.out.println("  [" + button.getText() + "]");
			}
		}
	}
}
