/*
 * Plays game audio and video from static state. `init` shares two 255-slot arrays with `MainView`;
 * callers write a request into a slot, and `updateSound` acts on every slot and then clears it.
 * Slots 0–9 are music and 250 and above are movies, both on the one `MediaPlayer`; slots 10–249
 * are effects on the `SoundPool`. Files are read from the asset folder `13` when it has entries,
 * otherwise from `MainView.s_resPath` + `13`. `init` must run before the other methods, which use
 * the pool, player and maps it creates.
 */
package common;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;

public class Sound {
	public static SoundPool s_soundPool = null;
	/**
	 * Game sound id to `SoundPool` sample id.
	 */
	public static HashMap<Integer, Integer> s_soundPoolMap;
	/**
	 * Game sound id to the stream id of its latest play, used to stop, pause or resume it.
	 */
	public static HashMap<Integer, Integer> s_soundStreamMap;
	/**
	 * Music and movie id to file or asset path; movie ids of 250 and up never collide with music
	 * ids below 10.
	 */
	public static HashMap<Integer, String> s_musicPoolMap;
	public static MediaPlayer s_mediaPlayer = null;
	/**
	 * -1 means no track is loaded in the player, so the next `playMusic` call loads afresh.
	 */
	public static int s_lastMusicIndex = -1;
	public static int s_maxSoundID = 255;

	/**
	 * A slot's state: 1 asks to play and 2 asks to stop or pause. A slot's loop value is passed on
	 * as described in `updateSound`.
	 */
	public static int[] s_soundState = new int[s_maxSoundID];
	public static int[] s_soundLoop = new int[s_maxSoundID];

	/**
	 * Set only when `pauseSound` paused a playing player, so `resumeSound` restarts only what it
	 * paused.
	 */
	public static boolean s_isSoundPause = false;
	
	//资源是否在包里
	public static boolean s_isPackageResExist = false;
	
	/**
	 * The pool, player and maps are built once; a repeat call keeps them but zeroes both arrays
	 * and shares them with `MainView` again.
	 */
	public static void init(int maxStreams) {
		if (s_soundPool == null) {
			s_soundPool = new SoundPool(maxStreams, AudioManager.STREAM_MUSIC, 100);
			s_soundPoolMap = new HashMap<Integer, Integer>();
			s_soundStreamMap = new HashMap<Integer, Integer>();
		}

		if (s_mediaPlayer == null) {
			s_mediaPlayer = new MediaPlayer();
			s_mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					// Fires when a non-looping track or movie ends, hiding the video view and
					// detaching its surface.
					MainView.s_videoView.setVisibility(View.INVISIBLE);
					s_mediaPlayer.setDisplay(null);
				}
			});
			s_mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			if (s_musicPoolMap == null) {
				s_musicPoolMap = new HashMap<Integer, String>();
			}
		}

		for (int i = 0; i < s_maxSoundID; i++) {
			s_soundState[i] = 0;
			s_soundLoop[i] = 0;
		}

		MainView.SetUpSoundArray(s_soundState, s_soundLoop);
		
		try {
			// A non-empty asset folder `13` selects asset mode; an `IOException` leaves the flag
			// unchanged.
			if( MainView.s_context.getAssets().list("13").length > 0 ){
				s_isPackageResExist = true;
			}
			else{
				s_isPackageResExist = false;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads every `.wav` on a background thread. Each name must be numeric, because it becomes the
	 * map key.
	 */
	public static void loadAllSound(final String resPath) {
		new Thread(new Runnable() {
			public void run() {
				if(!s_isPackageResExist){
					String musicResPath = MainView.s_resPath + "13";
					File fileParent = new File(musicResPath);
					String[] listFiles = fileParent.list();
					if (listFiles != null) {
						for (int i = 0; i < listFiles.length; i++) {
							String filePath = musicResPath + "/" + listFiles[i];
							if (filePath.indexOf(".wav") != -1) {
								int soundId = s_soundPool.load(filePath, 0);
								// Strips the directory and the `.wav` suffix; for example,
								// `…/13/25.wav` yields `25`, stored as key 25.
								String fileName = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length() - ".wav".length());
								s_soundPoolMap.put(Integer.valueOf(fileName), soundId);
							}
						}
					}
				}else{
					try {
						String[] listFiles = MainView.s_context.getAssets().list("13");
						for (int i = 0; i < listFiles.length; i++) {
							String filePath = "13/" + listFiles[i];
							if (filePath.indexOf(".wav") != -1) {
								AssetFileDescriptor assetFileDescriptor = MainView.s_context.getAssets().openFd(filePath);
								int soundId = s_soundPool.load(assetFileDescriptor, 0);
								assetFileDescriptor.close();
								String fileName = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length() - ".wav".length());
								s_soundPoolMap.put(Integer.valueOf(fileName), soundId);
							}
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	/**
	 * Loads one effect on demand. In asset mode an `IOException` leaves no map entry, so
	 * `playSound` then plays nothing.
	 */
	public static void loadSound(int id) {
		if(!s_isPackageResExist){
			String filePath = MainView.s_resPath + "13/" + id + ".wav";
			int soundId = s_soundPool.load(filePath, 0);
			s_soundPoolMap.put(id, soundId);
		}else{
			try {
				String assetPath = "13/" + id + ".wav";
				AssetFileDescriptor assetFileDescriptor = MainView.s_context.getAssets().openFd(assetPath);
				int soundId = s_soundPool.load(assetFileDescriptor, 0);
				assetFileDescriptor.close();
				s_soundPoolMap.put(id, soundId);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static void playSound(int index, int loop) {
		if (s_soundPoolMap.get(index) == null) {
			loadSound(index);
		}

		if (s_soundPoolMap.get(index) != null) {
			// `loop` is the slot's loop value, where -1 repeats endlessly and 0 plays once. The
			// new stream id replaces any earlier one for this index.
			int streamId = s_soundPool.play(s_soundPoolMap.get(index), 100, 100, 1, loop, 1f);
			s_soundStreamMap.put(index, streamId);
		}
	}

	/**
	 * Records a path without checking it exists; a bad path surfaces only when `playMusic` opens
	 * it.
	 */
	public static void loadMusic(int id) {
		if(!s_isPackageResExist){
			String filePath = MainView.s_resPath + "13/" + id + ".mp3";
			s_musicPoolMap.put(id, filePath);
		}else{
			String assetPath = "13/" + id + ".mp3";
			s_musicPoolMap.put(id, assetPath);
		}
	}

	public static void playMusic(int index, boolean loop) {
		// Requesting the current track only restarts it if it isn't playing; the `loop` argument
		// is not applied again.
		if (s_lastMusicIndex == index) {
			if (!s_mediaPlayer.isPlaying()) {
				s_mediaPlayer.start();
			}
		} else {
			if (s_musicPoolMap.get(index) == null) {
				loadMusic(index);
			}

			if (s_musicPoolMap.get(index) != null) {
				try {
					s_lastMusicIndex = index;
					// `reset` returns the player to idle, which `setDataSource` requires, and
					// drops the previous track or movie.
					s_mediaPlayer.reset();
					String musicPath = s_musicPoolMap.get(index);
					if(!s_isPackageResExist){
						File file = new File(musicPath);
						s_mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
						FileInputStream fileInputStream = new FileInputStream(file);
						s_mediaPlayer.setDataSource(fileInputStream.getFD());
						fileInputStream.close();
						s_mediaPlayer.prepare();
						s_mediaPlayer.setLooping(loop);
						s_mediaPlayer.start();							
					}else{
						s_mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
						AssetFileDescriptor assetFileDescriptor = 
								MainView.s_context.getAssets().openFd(musicPath);
						// Asset files live inside the package, so the player gets the descriptor
						// together with the asset's offset and length.
						s_mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), 
								assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
						assetFileDescriptor.close();
						s_mediaPlayer.prepare();
						s_mediaPlayer.setLooping(loop);
						s_mediaPlayer.start();
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public static void loadMovie(int id) {
		if(!s_isPackageResExist){
			String filePath = MainView.s_resPath + "13/" + id + ".mp4";
			s_musicPoolMap.put(id, filePath);
		}else{
			String assetPath = "13/" + id + ".mp4";
			s_musicPoolMap.put(id, assetPath);
		}
	}
	
	/**
	 * Uses the same path map and player as music.
	 */
	public static void playMovie(int index, boolean loop) {
		if (s_musicPoolMap.get(index) == null) {
			loadMovie(index);
		}
		
		if (s_musicPoolMap.get(index) != null) {
			try {
				// The movie takes the shared player, so a later music request loads its track again.
				s_lastMusicIndex = index;
				s_mediaPlayer.reset();
				String musicPath = s_musicPoolMap.get(index);
				// The player draws to the video view's surface. The view is shown through
				// `s_handler`, so the visibility change runs on the thread that created both in
				// `Main`.
				s_mediaPlayer.setDisplay(MainView.s_videoView.getHolder());
				MainView.s_handler.post(new Runnable(){
					@Override
					public void run() {
						MainView.s_videoView.setVisibility(View.VISIBLE);
					}
					
				});
				if(!s_isPackageResExist){
					File file = new File(musicPath);
					s_mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
					FileInputStream fileInputStream = new FileInputStream(file);
					s_mediaPlayer.setDataSource(fileInputStream.getFD());
					fileInputStream.close();
					s_mediaPlayer.prepare();
					s_mediaPlayer.setLooping(loop);
					s_mediaPlayer.start();							
				}else{
					s_mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
					AssetFileDescriptor assetFileDescriptor = 
							MainView.s_context.getAssets().openFd(musicPath);
					s_mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), 
							assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
					assetFileDescriptor.close();
					s_mediaPlayer.prepare();
					s_mediaPlayer.setLooping(loop);
					s_mediaPlayer.start();
				}			
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Worked cases: slot 3 with state 1 and loop -1 gives `playMusic(3, true)`; slot 40 with state
	 * 1 and loop 2 gives `playSound(40, 2)`; slot 251 with state 2 pauses the player.
	 */
	public static void updateSound() {
		for (int i = 0; i < s_maxSoundID; i++) {
			switch (s_soundState[i]) {
			case 1:
				if (i < 10) {
					playMusic(i, s_soundLoop[i] == -1);
				} else if (i < 250) {
					// While the game is paused, effect requests are dropped; the slot is still
					// cleared below.
					if( MainView.s_isGamePause == false ){
						playSound(i, s_soundLoop[i]);
					}
				} else {
					playMovie(i, s_soundLoop[i] == -1);
				}
				break;
			case 2:
				if (i < 10) {
					// Stopping music only pauses it and keeps `s_lastMusicIndex`, so a later play
					// of the same index resumes rather than reloads.
					s_mediaPlayer.pause();
				} else if (i < 250) {
					// An effect with no recorded stream, such as one dropped during pause, has nothing
					// to stop.
					if (s_soundStreamMap.get(i) != null) {
						s_soundPool.stop(s_soundStreamMap.get(i));
					}
					s_soundStreamMap.remove(i);
				} else {
					s_mediaPlayer.pause();
				}
				break;
			default:
				break;
			}

			// Clearing after every slot makes each request act once per `updateSound` call.
			s_soundState[i] = 0;
			s_soundLoop[i] = 0;
		}
	}

	/**
	 * Stops every recorded effect stream and forgets it, then stops the player if it is playing.
	 */
	public static void stopSound() {
		if (s_soundPool != null) {
			for (Integer key : s_soundStreamMap.keySet()) {
				s_soundPool.stop(s_soundStreamMap.get(key));
			}
			s_soundStreamMap.clear();
		}

		if (s_mediaPlayer != null) {
			if (s_mediaPlayer.isPlaying()) {
				s_mediaPlayer.stop();
			}
			// A stopped player must be prepared again, so the next request starts its track anew.
			s_lastMusicIndex = -1;
			s_isSoundPause = false;
		}
	}

	/**
	 * Streams stay in the map, so `resumeSound` can find them.
	 */
	public static void pauseSound() {
		if (s_soundPool != null) {
			for (Integer key : s_soundStreamMap.keySet()) {
				s_soundPool.pause(s_soundStreamMap.get(key));
			}
		}

		if (s_mediaPlayer != null) {
			if (s_mediaPlayer.isPlaying()) {
				s_mediaPlayer.pause();
				s_isSoundPause = true;
			}
		}
	}

	public static void resumeSound() {		
		// Runs on `s_gameView`'s event queue, so the game view must already exist.
		MainView.s_gameView.queueEvent(new Runnable() {
				@Override
				public void run() {
					if (s_soundPool != null) {
						for (Integer key : s_soundStreamMap.keySet()) {
							s_soundPool.resume(s_soundStreamMap.get(key));
						}
					}
					// Restarts the player only if `pauseSound` paused it, leaving music stopped by
					// other means alone.
					if (s_mediaPlayer != null && s_isSoundPause) {
							s_mediaPlayer.start();
							s_isSoundPause = false;
					}
				}
		});
	}
}
