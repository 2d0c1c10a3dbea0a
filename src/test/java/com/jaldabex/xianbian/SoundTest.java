/*
 * Each test starts Main with music 3.mp3, effect 20.wav and movie 250.mp4 in folder 13. request()
 * plays the engine's part: it writes a state and loop for an id into the shared arrays, then
 * renders one frame so Sound acts on them. State 1 starts a sound and state 2 halts it; loop -1 is
 * expected to make music loop.
 */
package com.jaldabex.xianbian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import common.MainView;
import common.Sound;

import engine.GameEngine;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;

public class SoundTest extends GameHost {
	@Before
	public void startGame() throws Exception {
		// ShadowMediaPlayer needs media info for a data source; this gives every source a 1000 ms
		// duration and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(1000, 0));
		startMain();
		// These are written after startMain, which sets s_resPath, and before surface(), which
		// loads the folder.
		for (String name : new String[] {"3.mp3", "20.wav", "250.mp4"}) {
			write(MainView.s_resPath + "13/" + name, new byte[] {1});
		}
		surface();
	}

	void request(int id, int state, int loop) {
		GameEngine.soundState[id] = state;
		GameEngine.soundLoop[id] = loop;
		frame();
	}

	@Test
	public void musicPlaysLoopsAndPauses() {
		request(3, 1, -1);
		assertTrue(Sound.s_mediaPlayer.isPlaying());
		assertTrue(Sound.s_mediaPlayer.isLooping());
		request(3, 2, 0);
		assertFalse(Sound.s_mediaPlayer.isPlaying());
	}

	@Test
	public void stopPausesMusicAndResumeRestartsIt() throws Exception {
		request(3, 1, -1);
		controller.pause().stop();
		assertFalse(Sound.s_mediaPlayer.isPlaying());
		controller.restart().start().resume();
		// Restarting the music is expected to go through the GL thread's queue, so glIdle waits
		// for it.
		glIdle();
		assertTrue(Sound.s_mediaPlayer.isPlaying());
	}

	@Test
	public void effectPlaysIsDroppedWhilePausedAndStops() {
		String path = MainView.s_resPath + "13/20.wav";
		// While the game is paused, a play request for the effect must be dropped. A stop is sent
		// before unpausing so the next start is a fresh request.
		MainView.setGameState(true);
		request(20, 1, 0);
		assertFalse(shadowOf(Sound.s_soundPool).wasPathPlayed(path));
		request(20, 2, 0);
		MainView.setGameState(false);
		request(20, 1, 0);
		assertTrue(shadowOf(Sound.s_soundPool).wasPathPlayed(path));
		request(20, 2, 0);
		assertFalse(Sound.s_soundStreamMap.containsKey(20));
	}

	@Test
	public void movieShowsTheVideoViewUntilItEndsThenMusicStartsAnew() {
		request(3, 1, -1);
		request(250, 1, 0);
		idle();
		assertEquals(View.VISIBLE, MainView.s_videoView.getVisibility());
		// The movie's end must hide the video view again. A new request for music 3 is then
		// expected to loop.
		shadowOf(Sound.s_mediaPlayer).invokeCompletionListener();
		assertEquals(View.INVISIBLE, MainView.s_videoView.getVisibility());
		request(3, 1, -1);
		assertTrue(Sound.s_mediaPlayer.isLooping());
	}

	@Test
	public void destroyLeavesNothingPlaying() {
		request(3, 1, -1);
		request(20, 1, 0);
		controller.destroy();
		assertFalse(Sound.s_mediaPlayer.isPlaying());
		assertTrue(Sound.s_soundStreamMap.isEmpty());
	}
}
