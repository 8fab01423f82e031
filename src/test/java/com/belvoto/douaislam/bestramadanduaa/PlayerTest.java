/*
 * Robolectric tests that drive MainActivity's PlayerFragment through its own views. They tap grid
 * cells and the popup button, use play/pause, stop, seek, next, previous and repeat, and pick a
 * sleep timer. Results are checked on the shadow media player's source, state and position, on the
 * labels and on the button backgrounds. start() fixes every clip's length before the activity is
 * built, and idle() advances the main looper clock so that timers and completions fire at once.
 */
package com.belvoto.douaislam.bestramadanduaa;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belvoto.douaislam.bestramadanduaa.activities.MainActivity;
import com.belvoto.douaislam.bestramadanduaa.activities.TimerItemsActivity;
import com.belvoto.douaislam.bestramadanduaa.adapters.ClipAdapter;
import com.belvoto.douaislam.bestramadanduaa.fragments.PlayerFragment;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

	/**
	 * 600000 ms is ten minutes; idling CLIP_MS + 100 carries playback past a clip's end.
	 */
	static final int CLIP_MS = 600000;
	ActivityController<MainActivity> controller;
	MainActivity activity;
	PlayerFragment fragment;
	ClipAdapter adapter;

	@Before
	public void start() {
		// The device's part: every clip lasts CLIP_MS, and a fresh player has a source to measure.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(CLIP_MS, 0));
		// Gives each new player a data source as soon as it is created, so the shadow can report
		// its length.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.doSetDataSource(DataSource.toDataSource("none")));
		// setup() runs create, start and resume, so the fragment is added and the grid is laid
		// out.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		fragment = (PlayerFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
		adapter = fragment.adapter;
	}

	View view(int id) {
		return activity.findViewById(id);
	}

	String label() {
		return ((TextView) view(R.id.TimeTextView)).getText().toString();
	}

	int background(int id) {
		// getCreatedFromResId gives the drawable resource a background came from, which is then
		// compared with R.drawable ids.
		return shadowOf(view(id).getBackground()).getCreatedFromResId();
	}

	int playingClip() {
		// The raw resource id the current player was loaded from.
		return ((ShadowMediaPlayer) shadowOf(fragment.getM_player())).getSourceResId();
	}

	State state(MediaPlayer player) {
		return ((ShadowMediaPlayer) shadowOf(player)).getState();
	}

	void tapAndPlay(int position) {
		// A null convertView inflates a fresh cell; clicking it records the clip and shows the
		// popup.
		adapter.getView(position, null, (GridView) view(R.id.grid)).performClick();
		assertEquals(1, adapter.quickAction.isOn);
		// The popup's content view is its button: clicking it dismisses the popup and plays.
		adapter.quickAction.getContentView().performClick();
		assertEquals(0, adapter.quickAction.isOn);
	}

	void idle(int ms) {
		// Moves the paused looper clock forward by ms and runs every post that falls due, delayed
		// ones included.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void startShowsThePlayerAndBackLeaves() {
		GridView grid = (GridView) view(R.id.grid);
		// 41 cells, one per clip.
		assertEquals(41, grid.getAdapter().getCount());
		assertTrue(grid.getChildCount() > 0);
		assertEquals("00:00", label());
		tapAndPlay(0);
		pickTimer(2);
		view(R.id.settings).performClick();
		assertTrue(activity.isFinishing());
		MediaPlayer player = fragment.getM_player();
		// As on a device, a released player refuses every later call.
		((ShadowMediaPlayer) shadowOf(player)).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
		controller.pause().stop().destroy();
		assertEquals(State.END, state(player));
		idle(300000);
	}

	@Test
	public void aTappedClipPlaysAndAnotherReplacesIt() {
		tapAndPlay(0);
		assertTrue(fragment.getM_player().isPlaying());
		// Grid position 0 plays dua42 and position 2 plays dua1, so positions do not follow the
		// file numbers.
		assertEquals(R.raw.dua42, playingClip());
		assertEquals(CLIP_MS, ((SeekBar) view(R.id.seekBar)).getMax());
		assertEquals(R.drawable.pause, background(R.id.ButtonPlayStop));
		idle(2000);
		// The bar's maximum is the clip length in ms, so 2000 ms of play reads as progress 2000.
		assertEquals(2000, ((SeekBar) view(R.id.seekBar)).getProgress());

		tapAndPlay(2);
		assertTrue(fragment.getM_player().isPlaying());
		assertEquals(R.raw.dua1, playingClip());

		MediaPlayer paused = fragment.getM_player();
		view(R.id.ButtonPlayStop).performClick();
		tapAndPlay(4);
		// The paused player is released once another clip is tapped.
		assertEquals(State.END, state(paused));
	}

	/* Drags the seek bar to ms as a touch would. */
	void seekTo(int ms) {
		SeekBar seekBar = (SeekBar) view(R.id.seekBar);
		seekBar.setProgress(ms);
		// The touch starts the bar's drag handling; idle(0) then runs anything it posted.
		seekBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		idle(0);
	}

	@Test
	public void playPauseSeekAndStop() {
		tapAndPlay(0);
		view(R.id.ButtonPlayStop).performClick();
		assertFalse(fragment.getM_player().isPlaying());
		assertEquals(R.drawable.play, background(R.id.ButtonPlayStop));
		seekTo(300000);
		// While paused, the seek leaves the player at 0; once playing, the same seek moves it to
		// 300000.
		assertEquals(0, fragment.getM_player().getCurrentPosition());

		view(R.id.ButtonPlayStop).performClick();
		assertTrue(fragment.getM_player().isPlaying());
		assertEquals(R.drawable.pause, background(R.id.ButtonPlayStop));
		seekTo(300000);
		assertEquals(300000, fragment.getM_player().getCurrentPosition());

		view(R.id.media_stop).performClick();
		idle(0);
		assertFalse(fragment.getM_player().isPlaying());
		assertEquals(0, fragment.getM_player().getCurrentPosition());
		// Stop resets the player position, the seek bar and the label together.
		assertEquals(0, ((SeekBar) view(R.id.seekBar)).getProgress());
		assertEquals("00:00", label());
	}

	@Test
	public void pausingTheScreenDismissesThePopup() {
		adapter.getView(3, null, (GridView) view(R.id.grid)).performClick();
		assertTrue(adapter.quickAction.isShowing());
		controller.pause();
		assertEquals(0, adapter.quickAction.isOn);
		assertFalse(adapter.quickAction.isShowing());
	}

	@Test
	public void nextAndPreviousWrapAtTheEnds() {
		// Next from MAX_ID wraps to clip 0 (dua42); previous then goes to MAX_ID (dua40) and then
		// MAX_ID - 1 (dua22).
		tapAndPlay(PlayerFragment.MAX_ID);
		view(R.id.buttonnext).performClick();
		assertEquals(R.raw.dua42, playingClip());
		view(R.id.buttonprevious).performClick();
		assertEquals(R.raw.dua40, playingClip());
		view(R.id.buttonprevious).performClick();
		assertEquals(R.raw.dua22, playingClip());
		assertTrue(fragment.getM_player().isPlaying());
	}

	@Test
	public void theEndOfAClipFollowsTheRepeatMode() {
		tapAndPlay(PlayerFragment.MAX_ID);
		// Each tap moves the repeat mode on: all, one, shuffle, then none.
		view(R.id.buttonrepeat).performClick();
		assertEquals(R.drawable.repeat_all, background(R.id.buttonrepeat));
		// Under repeat all, the end of clip 0 (dua42) moves on to clip 1.
		idle(CLIP_MS + 100);
		assertTrue(fragment.getM_player().isPlaying());
		assertEquals(R.raw.dua42, playingClip());

		view(R.id.buttonrepeat).performClick();
		assertEquals(R.drawable.repeat_one, background(R.id.buttonrepeat));
		// Repeat one restarts the same clip.
		idle(CLIP_MS + 100);
		assertTrue(fragment.getM_player().isPlaying());
		assertEquals(R.raw.dua42, playingClip());

		view(R.id.buttonrepeat).performClick();
		assertEquals(R.drawable.shuffle, background(R.id.buttonrepeat));
		idle(CLIP_MS + 100);
		assertTrue(fragment.getM_player().isPlaying());

		view(R.id.buttonrepeat).performClick();
		assertEquals(R.drawable.no_repeat, background(R.id.buttonrepeat));
		// With no repeat, the clip ends and stays stopped at position 0 with the play icon.
		idle(CLIP_MS + 1100);
		assertFalse(fragment.getM_player().isPlaying());
		assertEquals(0, fragment.getM_player().getCurrentPosition());
		assertEquals(R.drawable.play, background(R.id.ButtonPlayStop));
	}

	/* Opens the picker from the timer button, taps choice, and hands its result back. */
	void pickTimer(int choice) {
		view(R.id.button_set_timer).performClick();
		// TIMER is 0 while the picker is open.
		assertEquals(0, MainActivity.TIMER);
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(TimerItemsActivity.class.getName(), started.intent.getComponent().getClassName());
		// Builds the picker from the intent MainActivity started, as a separate activity.
		TimerItemsActivity picker = Robolectric.buildActivity(TimerItemsActivity.class, started.intent).setup().get();
		if (choice >= 0) {
			picker.getListView().performItemClick(null, choice, choice);
		} else {
			// Back sets no result, so the code returned is RESULT_CANCELED.
			picker.onBackPressed();
		}
		assertTrue(picker.isFinishing());
		// Delivers the picker's code and intent to MainActivity, as the platform would on return.
		shadowOf(activity).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	@Test
	public void theSleepTimerCountsDownAndStopsPlayback() {
		tapAndPlay(0);
		pickTimer(2);
		assertEquals(1, MainActivity.TIMER);
		// Choice 2 starts a five-minute countdown: 05:00, then 04:59 one second later, and a
		// stopped player once 300000 ms more have passed.
		assertEquals("05:00", label());
		assertEquals(R.drawable.timer_actif, background(R.id.button_set_timer));
		idle(1000);
		assertEquals("04:59", label());
		assertTrue(fragment.getM_player().isPlaying());
		idle(300000);
		assertFalse(fragment.getM_player().isPlaying());
		assertEquals(0, fragment.getM_player().getCurrentPosition());
		assertEquals("00:00", label());
		assertEquals(R.drawable.timer_inactif, background(R.id.button_set_timer));
	}

	@Test
	public void noCountdownChoiceAndBackFromThePicker() {
		pickTimer(7);
		idle(2000);
		// Choice 7 shows --:-- and starts no countdown.
		assertEquals("--:--", label());
		pickTimer(-1);
		// Leaving the picker by back returns TIMER to 0 and leaves the label unchanged.
		assertEquals(0, MainActivity.TIMER);
		assertEquals("--:--", label());
	}
}
