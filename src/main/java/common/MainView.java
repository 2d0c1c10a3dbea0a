package common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import platform.Platform;

/**
 * The game view, which renders itself through the native engine, and the bridge between the engine
 * and the Java side. The first view made is the video view, which only lends its holder to movies.
 */
public class MainView extends GLSurfaceView implements GLSurfaceView.Renderer {
	/**
	 * Request code of the image pick; the picker's result comes back to the activity under this
	 * code.
	 */
	public static final int ACTIVITY_RESULT_LOAD_IMAGE = 1;

	/**
	 * One shared value per process; each MainView constructor overwrites s_context, so it holds
	 * the context of the last view made.
	 */
	public static Context s_context = null;
	public static MainView s_gameView = null;
	public static MainView s_videoView = null;
	public static EditText s_textView = null;
	public static Handler s_handler = null;
	public static Platform s_platform = null;
	public static String s_resPath = null;
	public static boolean s_isGamePause = false;

	static {
		// Loads the engine's native library when the class is first used; every Native* method
		// below binds to it.
		System.loadLibrary("game");
	}

	public MainView(Context context) {
		super(context);
		s_context = context;
		// Ends with a slash, so callers append relative names such as "13/12.wav".
		s_resPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/mofun/fengshen/112/res/";
		// Only a view made once s_videoView is set gets a renderer and a GL thread; the first view
		// stays without one.
		if (s_videoView != null) {
			setRenderer(this);
		}
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// Runs on the GL thread, and again whenever the EGL context is recreated, so engine init
		// and sound loading run again then.
		NativeGameInit(s_resPath);
		Sound.init(8);
		Sound.loadAllSound(s_resPath);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		NativeResize(width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		NativeRender();
		Sound.updateSound();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The framework recycles the MotionEvent after this returns, so its values are copied
		// before queueing. getX and getY give only the first pointer.
		final int action = event.getActionMasked();
		final float x = event.getX();
		final float y = event.getY();
		// Runs on the GL thread, where the engine renders, so touches never reach it from the main
		// thread.
		queueEvent(new Runnable() {
			public void run() {
				NativeTouch(action, x, y);
			}
		});
		// Consuming every event keeps the rest of the gesture coming to this view.
		return true;
	}

	public static void setGameState(boolean pause) {
		s_isGamePause = pause;
		// Unpausing only clears the flag; sound is not restarted here.
		if (pause) {
			Sound.pauseSound();
		}
	}

	public static void toOnStop() {
		setGameState(true);
	}

	/** The activity finishes; its onDestroy stops the sound and releases the engine. */
	public static void exitGame() {
		((Activity) s_context).finish();
	}

	/** Called by the engine: shows its text in the text view with the soft keyboard. */
	public static void OpenTextInput(final String text) {
		// The engine calls in on the GL thread, but views may only change on the main thread.
		s_handler.post(new Runnable() {
			public void run() {
				s_textView.setText(text);
				s_textView.requestFocus();
				InputMethodManager imm = (InputMethodManager) s_context.getSystemService(Context.INPUT_METHOD_SERVICE);
				// SHOW_FORCED keeps the keyboard up until it is hidden explicitly.
				imm.showSoftInput(s_textView, InputMethodManager.SHOW_FORCED);
			}
		});
	}

	/** Called by the engine: opens the image picker; Main hands the result to GetPhotoCallback. */
	public static void OpenPhotoPicker() {
		s_handler.post(new Runnable() {
			public void run() {
				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				((Activity) s_context).startActivityForResult(intent, ACTIVITY_RESULT_LOAD_IMAGE);
			}
		});
	}

	/**
	 * A cancelled pick gives null data, which ends in the catch, so the engine gets nothing.
	 */
	public static void GetPhotoCallback(int requestCode, int resultCode, Intent data) {
		try {
			InputStream in = s_context.getContentResolver().openInputStream(data.getData());
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			in.close();
			NativeSetPhoto(out.toByteArray());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Called by the engine with a platform message: -1 asks for login, the rest go to Platform. */
	public static void OnPlatformMessage(byte[] data) {
		PlatformMessage msg = new PlatformMessage(data);
		// The constructor has already read the cmdId, so decode reads from the first field on.
		// Login is posted because it runs on the main thread.
		if (msg.getCmdId() == -1) {
			s_handler.post(new Runnable() {
				public void run() {
					s_platform.login();
				}
			});
		} else {
			s_platform.decode(msg, msg.getCmdId());
		}
	}

	public static native void NativeGameInit(String resPath);

	public static native void NativeResize(int width, int height);

	public static native void NativeRender();

	public static native void NativeTouch(int action, float x, float y);

	public static native void NativeSetContentText(String text);

	public static native void NativeSetPhoto(byte[] image);

	public static native void NativePlatformMessage(byte[] data);

	public static native void SetUpSoundArray(int[] soundState, int[] soundLoop);

	public static native void GameRelease();
}
