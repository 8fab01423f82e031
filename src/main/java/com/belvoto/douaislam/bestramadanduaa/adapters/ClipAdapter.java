/*
 * Fills a grid with one cell per clip, showing the clip's name and image. Tapping a cell records
 * that clip's id and shows a one-button popup, and that button plays the recorded clip. playClip
 * flags exactly one clip's PlayClip as playing and hands its raw resource to the fragment. It then
 * rebinds next, previous and the player's completion listener on every play. current() reads the
 * flag back, and next and previous wrap between 0 and PlayerFragment.MAX_ID. Because clips[id] is
 * indexed by id, each clip's id must equal its array position.
 */
package com.belvoto.douaislam.bestramadanduaa.adapters;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvoto.douaislam.bestramadanduaa.R;
import com.belvoto.douaislam.bestramadanduaa.activities.MainActivity;
import com.belvoto.douaislam.bestramadanduaa.fragments.PlayerFragment;
import com.belvoto.douaislam.bestramadanduaa.models.Clip;
import com.belvoto.douaislam.bestramadanduaa.utils.QuickAction;

import java.util.Random;

public class ClipAdapter extends ArrayAdapter<Clip> {

	public QuickAction quickAction;
	private final int layout;
	private final Clip[] clips;
	private final PlayerFragment fragment;
	private final Random random = new Random();
	// The clip whose cell was tapped last: the one the quick action plays.
	private int chosen;

	public ClipAdapter(Context context, int layout, Clip[] clips, PlayerFragment fragment,
			MainActivity activity) {
		super(context, layout, clips);
		this.layout = layout;
		this.clips = clips;
		this.fragment = fragment;
		// One popup serves every cell; its button reads chosen at click time, so it plays
		// whichever cell was tapped last.
		quickAction = new QuickAction(context, R.string.play, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				quickAction.dismiss();
				playClip(chosen);
			}
		});
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView
				: LayoutInflater.from(getContext()).inflate(layout, parent, false);
		final Clip clip = clips[position];
		((TextView) row.findViewById(R.id.clip_name)).setText(clip.name);
		((ImageView) row.findViewById(R.id.clip_image)).setImageResource(clip.image);
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stores clip.id, not position; playClip later indexes the array with it.
				chosen = clip.id;
				quickAction.show(v);
			}
		});
		return row;
	}

	/**
	 * Plays clip id and marks it as the one playing. Next and previous then move from it, and
	 * its end goes on by the repeat button: 0 nothing, 1 the next clip, 2 the same, 3 a random one.
	 */
	public void playClip(int id) {
		for (Clip clip : clips) {
			// Clears every other flag so that current() finds a single clip: playing 3 and then 5
			// leaves only 5 true.
			clip.playClip.playing = clip.id == id;
		}
		fragment.play(clips[id].raw);
		fragment.button_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playClip(next());
			}
		});
		fragment.button_previous.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// From clip 0, previous wraps round to MAX_ID.
				playClip(current() == 0 ? PlayerFragment.MAX_ID : current() - 1);
			}
		});
		// Set after fragment.play, so it attaches to whatever player getM_player returns at that
		// moment.
		fragment.getM_player().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Any other status, 0 included, plays nothing, so playback ends with the clip.
				switch (fragment.STATUS_REAPEAT_BUTTON) {
				case 1: playClip(next()); break;
				case 2: playClip(current()); break;
				// nextInt(MAX_ID + 1) gives 0 through MAX_ID inclusive, which may pick the same
				// clip again.
				case 3: playClip(random.nextInt(PlayerFragment.MAX_ID + 1)); break;
				}
			}
		});
	}

	// The clip whose PlayClip is marked playing.
	private int current() {
		for (Clip clip : clips) {
			if (clip.playClip.playing) {
				return clip.id;
			}
		}
		// Before any play no flag is set, so this gives 0 and next() gives 1.
		return 0;
	}

	private int next() {
		// From MAX_ID this gives 0; from 7 it gives 8.
		return current() == PlayerFragment.MAX_ID ? 0 : current() + 1;
	}
}
