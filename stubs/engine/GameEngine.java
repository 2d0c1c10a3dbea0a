// Stand-in for the native game engine, which can't be had here. Under Robolectric it answers
// MainView's native methods: it remembers in plain fields what the game hands it and draws nothing.
package engine;

import common.MainView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLSurfaceView;

@Implements(MainView.class)
public class GameEngine extends ShadowGLSurfaceView {
	public static String resPath, contentText;
	public static int width, height, frames;
	public static int[] soundState, soundLoop;
	public static float[] touch;
	public static byte[] photo;
	public static List<byte[]> messages = new ArrayList<byte[]>();
	public static boolean released;

	@Implementation
	protected static void NativeGameInit(String path) { resPath = path; }

	@Implementation
	protected static void NativeResize(int w, int h) { width = w; height = h; }

	@Implementation
	protected static void NativeRender() { frames++; }

	@Implementation
	protected static void NativeTouch(int action, float x, float y) { touch = new float[] {action, x, y}; }

	@Implementation
	protected static void NativeSetContentText(String text) { contentText = text; }

	@Implementation
	protected static void NativeSetPhoto(byte[] image) { photo = image; }

	@Implementation
	protected static void NativePlatformMessage(byte[] data) { messages.add(data); }

	@Implementation
	protected static void SetUpSoundArray(int[] state, int[] loop) { soundState = state; soundLoop = loop; }

	@Implementation
	protected static void GameRelease() { released = true; }
}
