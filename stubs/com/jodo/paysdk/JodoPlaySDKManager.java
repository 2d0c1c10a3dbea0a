// Stand-in for the payment and sign-in SDK com.jodo.paysdk, which no registry serves. Sign-in answers
// a new random user, billing always answers unpaid, and what the game asked for stays in plain fields.
// Only the unzip of the expansion archive does the real work.
package com.jodo.paysdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.jodo.paysdk.interfaces.InitCallbackListener;
import com.jodo.paysdk.interfaces.LoginCallbackListener;
import com.jodo.paysdk.interfaces.OrderCallbackListener;
import com.jodo.paysdk.interfaces.RoleLoadedCallbackListener;
import com.jodo.paysdk.model.JodoPayInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class JodoPlaySDKManager {
	public static final int UNPAID = 1;

	public static String userId, token;
	public static JodoPayInfo payInfo;
	public static String serverId, serverName, roleName;
	public static int roleLevel;

	public static void onCreate(Activity activity, boolean landscape) {
	}

	public static void onResume(Activity activity, boolean landscape) {
	}

	public static void onPause(Activity activity, boolean landscape) {
	}

	public static void initSDK(Activity activity, InitCallbackListener listener) {
		listener.onSdkInitFinished(0, "init");
	}

	public static void showLoginView(Activity activity, LoginCallbackListener listener) {
		userId = UUID.randomUUID().toString();
		token = UUID.randomUUID().toString();
		listener.onLoginCallback(0, userId, token);
	}

	public static void showPayView(Activity activity, JodoPayInfo info, OrderCallbackListener listener) {
		payInfo = info;
		listener.onOrderCallback(info.cporderid, UNPAID, "unpaid");
	}

	public static void onRoleLoaded(Activity activity, String serverId, String serverName, String roleName,
			int roleLevel, RoleLoadedCallbackListener listener) {
		JodoPlaySDKManager.serverId = serverId;
		JodoPlaySDKManager.serverName = serverName;
		JodoPlaySDKManager.roleName = roleName;
		JodoPlaySDKManager.roleLevel = roleLevel;
		listener.onRoleLoadedFinished(0, "role");
	}

	/**
	 * Unzips every expansion archive (*.obb) of the app's obb folder into folder on a worker thread.
	 * Sends 200 per entry (arg1 entries done, arg2 total), then 201 (arg1 0 on success).
	 */
	public static void unzipExtResourceFilesToSpecificFolder(final Context context, final String folder,
			final boolean overwrite, final Handler handler) {
		new Thread(new Runnable() {
			public void run() {
				int result = 1;
				List<ZipFile> archives = new ArrayList<ZipFile>();
				try {
					File[] files = context.getObbDir().listFiles();
					int total = 0;
					for (int i = 0; files != null && i < files.length; i++) {
						if (files[i].getName().endsWith(".obb")) {
							ZipFile zip = new ZipFile(files[i]);
							archives.add(zip);
							total += zip.size();
						}
					}
					int done = 0;
					for (ZipFile zip : archives) {
						Enumeration<? extends ZipEntry> entries = zip.entries();
						while (entries.hasMoreElements()) {
							ZipEntry entry = entries.nextElement();
							File out = new File(folder, entry.getName());
							if (entry.isDirectory()) {
								out.mkdirs();
							} else if (overwrite || !out.exists()) {
								out.getParentFile().mkdirs();
								copy(zip.getInputStream(entry), new FileOutputStream(out));
							}
							handler.obtainMessage(200, ++done, total).sendToTarget();
						}
						zip.close();
					}
					result = archives.isEmpty() ? 1 : 0;
				} catch (Exception e) {
					e.printStackTrace();
					result = 2;
				}
				handler.obtainMessage(201, result, 0).sendToTarget();
			}
		}).start();
	}

	private static void copy(InputStream in, OutputStream out) throws Exception {
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		in.close();
		out.close();
	}
}
