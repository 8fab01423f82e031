/*
 * Shows a fixed list of 41 audio clips in a grid through ClipAdapter and plays the chosen raw
 * resource in one shared MediaPlayer. It keeps a seek bar in step with playback and runs an
 * optional countdown that stops playback when it ends. play() swaps in a new player and wires the
 * play/pause button. startPlayProgressUpdater() reposts itself each second through the handler
 * while audio plays. onActivityResult() turns the index returned by the timer picker into a
 * CounterClass duration. The player, handler and timer are shared fields that onDestroyView()
 * releases, so they must not be used after the view is gone.
 */
package com.belvoto.douaislam.bestramadanduaa.fragments;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.belvoto.douaislam.bestramadanduaa.R;
import com.belvoto.douaislam.bestramadanduaa.activities.MainActivity;
import com.belvoto.douaislam.bestramadanduaa.activities.TimerItemsActivity;
import com.belvoto.douaislam.bestramadanduaa.adapters.ClipAdapter;
import com.belvoto.douaislam.bestramadanduaa.models.Clip;
import com.belvoto.douaislam.bestramadanduaa.models.PlayClip;
import com.belvoto.douaislam.bestramadanduaa.utils.QuickAction;

import java.util.concurrent.TimeUnit;

@SuppressLint("NewApi")
@TargetApi(9)
public class PlayerFragment extends Fragment {

	public Button settings;
	public int currentFragment;
	public Button buttonPlayStop;
	public Button stop;
	public Button button_set_timer;
	public Button button_next;
	public Button button_previous;
	public Button button_repeat;
	/**
	 * Repeat mode cycles 0 to 3 (no repeat, repeat all, repeat one, shuffle); within this class it
	 * only selects the icon on button_repeat.
	 */
	public int STATUS_REAPEAT_BUTTON;
	public SeekBar seekBar;

	public static final int ENTREE = 0;
	public static final int TIME_REQUEST = 1;
	private String[] mTimes;
	private Button m_contextMenuCaller;
	
	/**
	 * Countdown length in ms: 0 means no timer, 1 means the "--:--" choice where no countdown
	 * runs, any other value is a real duration. The timer field initializer runs while this is
	 * still 0, so the first CounterClass has zero length until onActivityResult replaces it.
	 */
	private long millisInFuture;
	
	/*CounterClass TIME:
	timer used to play countdown when media is played
	*/
	CounterClass timer = new CounterClass(millisInFuture,1000);

	private String time;

	private GridView m_grid;
	private GridView gridView;
	public ClipAdapter adapter;
	private TextView TimeTextView;

	/**
	 * Starts as an empty player in onCreateView and is released and replaced on every play() call,
	 * so callers of getM_player() may get a different instance each time.
	 */
	private MediaPlayer m_player;
	private CountDownTimer mCountDownTimer;
	private View view;
	private Button cancel;

	/**
	 * Carries the once-per-second progress runnables; onDestroyView clears every pending one so
	 * none runs against a released player.
	 */
	private final Handler handler = new Handler();
	
	/*is_pause_stop:  + "pause"
	 *                + "stop"
	 *                
	 **/
	String is_pause_stop = "stop";
	QuickAction quickAction;

	ImageView music_playing;

	Clip[] clip_data;

	PlayClip[] pc;
 
	public static int MAX_ID;
	int resourceId;
	NumberPicker np;
	static final int ID_RINGTONE = 1;
	static final int ID_NOTIFICATION = 2;
	static final int ID_ALARM = 3;

	private static int countAd=0;
	int resutl_timer;

	/**
	 * Builds the view in a fixed order: clip data and adapter first, then the player, which
	 * initViews() and the button listeners depend on.
	 */
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		getActivity().getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		
		view = inflater.inflate(R.layout.fragment_player, container, false);

		// One PlayClip per slot, each handed to a clip below; only the first 41 slots are passed
		// to clips.
		pc = new PlayClip[104];
		for(int i=0;i<pc.length;i++){
			pc[i] = new PlayClip();
		}

		// Clip ids run 0 to 40 and match their array positions; MAX_ID is set to the last id, so
		// adding or removing a clip means updating both.
		clip_data = new Clip[]{

				new Clip(0, R.string.clip42, R.raw.dua42,
						R.drawable.reciter_sudais,pc[0]),
				new Clip(1, R.string.clip41, R.raw.dua41,
						R.drawable.reciter_sudais_2,pc[1]),
				new Clip(2, R.string.clip1, R.raw.dua1,
						R.drawable.reciter6,pc[2]),
				new Clip(3, R.string.clip26, R.raw.dua26,
						R.drawable.reciter1_1,pc[3]),



				new Clip(4, R.string.clip2, R.raw.dua2,
						R.drawable.reciter3,pc[4]),
				new Clip(5, R.string.clip27, R.raw.dua27,
						R.drawable.reciter1_2,pc[5]),

				new Clip(6, R.string.clip3, R.raw.dua3,
						R.drawable.reciter_afasy_2,pc[6]),
				new Clip(7, R.string.clip28, R.raw.dua28,
						R.drawable.reciter1,pc[7]),

				new Clip(8, R.string.clip4, R.raw.dua4,
						R.drawable.reciter_afasy_3,pc[8]),
				new Clip(9, R.string.clip29, R.raw.dua29,
						R.drawable.reciter1_1,pc[9]),

				new Clip(10, R.string.clip5, R.raw.dua5,
						R.drawable.reciter_afasy_4,pc[10]),
				new Clip(11, R.string.clip30, R.raw.dua30,
						R.drawable.reciter1_2,pc[11]),

				new Clip(12, R.string.clip6, R.raw.dua6,
						R.drawable.reciter_afasy_2,pc[12]),
				new Clip(13, R.string.clip31, R.raw.dua31,
						R.drawable.reciter1,pc[13]),

				new Clip(14, R.string.clip7, R.raw.dua7,
						R.drawable.reciter6,pc[14]),
				new Clip(15, R.string.clip32, R.raw.dua32,
						R.drawable.reciter1_1,pc[15]),

				new Clip(16, R.string.clip8, R.raw.dua8,
                        R.drawable.reciter3,pc[16]),
				new Clip(17, R.string.clip33, R.raw.dua33,
						R.drawable.reciter1_2,pc[17]),

				new Clip(18, R.string.clip9, R.raw.dua17,
						R.drawable.reciter_afasy_3,pc[18]),
				new Clip(19, R.string.clip34, R.raw.dua34,
						R.drawable.reciter1,pc[19]),

				new Clip(20, R.string.clip10, R.raw.dua10,
						R.drawable.reciter_afasy_2,pc[20]),
				new Clip(21, R.string.clip35, R.raw.dua35,
						R.drawable.reciter1_1,pc[21]),

				new Clip(22, R.string.clip11, R.raw.dua9,
						R.drawable.reciter_afasy_4,pc[22]),
				new Clip(23, R.string.clip36, R.raw.dua36,
						R.drawable.reciter1_2,pc[23]),

				new Clip(24, R.string.clip12, R.raw.dua12,
						R.drawable.reciter6,pc[24]),
				new Clip(25, R.string.clip37, R.raw.dua37,
						R.drawable.reciter1,pc[25]),

				new Clip(26, R.string.clip13, R.raw.dua11,
						R.drawable.reciter_afasy_05,pc[26]),

				new Clip(27, R.string.clip14, R.raw.dua24,
                        R.drawable.ghamidi1,pc[27]),

				new Clip(28, R.string.clip15, R.raw.dua16,
						R.drawable.reciter3,pc[28]),

				new Clip(29, R.string.clip16, R.raw.dua43,
						R.drawable.reciter30,pc[29]),

				new Clip(30, R.string.clip17, R.raw.dua13,
						R.drawable.reciter_afasy_2,pc[30]),

				new Clip(31, R.string.clip18, R.raw.dua14,
						R.drawable.reciter_afasy_4,pc[31]),
				new Clip(32, R.string.clip38, R.raw.dua38,
						R.drawable.reciter1_1,pc[32]),

				new Clip(33, R.string.clip19, R.raw.dua19,
                        R.drawable.ghamidi1,pc[33]),

				new Clip(34, R.string.clip25, R.raw.dua23,
						R.drawable.reciter_afasy_3,pc[34]),

				new Clip(35, R.string.clip20, R.raw.dua25,
						R.drawable.reciter6,pc[35]),
				new Clip(36, R.string.clip39, R.raw.dua39,
						R.drawable.reciter1_2,pc[36]),

				new Clip(37, R.string.clip21, R.raw.dua18,
						R.drawable.reciter_afasy_2,pc[37]),

				new Clip(38, R.string.clip22, R.raw.dua20,
						R.drawable.reciter_afasy_4,pc[38]),

				new Clip(39, R.string.clip24, R.raw.dua22,
						R.drawable.reciter_afasy_3,pc[39]),
				new Clip(40, R.string.clip40, R.raw.dua40,
                        R.drawable.ghamidi1,pc[40])

		};


		MAX_ID=40;
		// The adapter receives this fragment and the hosting activity as well as the data, so it
		// can reach back into the player fragment.
		adapter = new ClipAdapter(getActivity(), R.layout.row,
				clip_data,this,(MainActivity) getActivity());

		settings=(Button) view.findViewById(R.id.settings);

		//ADMOB
		AdView mAdView = (AdView) view.findViewById(R.id.adView);
		// Requests a banner ad for the AdView in the layout.
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		gridView = (GridView) view.findViewById(R.id.grid);
		gridView.setAdapter(adapter);
		
		// Placeholder player with no data source, so initViews() and the stop button have an
		// instance before any clip is chosen.
		m_player = new MediaPlayer();

		Typeface tf = Typeface.createFromAsset(getActivity()
				.getAssets(),
				"fonts/digital_7.ttf");
		TimeTextView = (TextView) view.findViewById(R.id.TimeTextView);
		
		stop = (Button) view.findViewById(R.id.media_stop);
		stop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stop();
			}
		});
		
		TimeTextView.setText("00:00");
		TimeTextView.setTypeface(tf);
		millisInFuture=0;
		//button:
		button_set_timer=(Button)view.findViewById(R.id.button_set_timer);
		
		button_next=(Button)view.findViewById(R.id.buttonnext);
		button_previous=(Button)view.findViewById(R.id.buttonprevious);
		button_repeat=(Button)view.findViewById(R.id.buttonrepeat);
		
		music_playing=(ImageView) view.findViewById(R.id.is_playing);
		
		
		button_set_timer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// TIMER is cleared while the picker is open and set back to 1 only when a result
				// comes back OK.
				MainActivity.TIMER=0;
				
				getmodal();
				
				
			}
		});
		
		settings.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((MainActivity) 
						getActivity()).backFragment(0);
			}
		});
		
		
		
		countAd=1;
		if (this.mCountDownTimer != null) {
		    this.mCountDownTimer.cancel();
		    this.mCountDownTimer.start();
		}
		// Must run after view and m_player are assigned, since it reads both.
		initViews();
		
		

		STATUS_REAPEAT_BUTTON=0;
		button_repeat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// cycle: no repeat -> repeat all -> repeat one -> shuffle
				if(STATUS_REAPEAT_BUTTON==3){STATUS_REAPEAT_BUTTON =0;}
				else{STATUS_REAPEAT_BUTTON=STATUS_REAPEAT_BUTTON+1;}
				// Example: pressing at state 3 wraps to 0 and shows no_repeat; pressing at 1 moves
				// to 2 and shows repeat_one.
				if(STATUS_REAPEAT_BUTTON==0){button_repeat.setBackgroundResource(R.drawable.no_repeat);}
				if(STATUS_REAPEAT_BUTTON==1){button_repeat.setBackgroundResource(R.drawable.repeat_all);}
				if(STATUS_REAPEAT_BUTTON==2){button_repeat.setBackgroundResource(R.drawable.repeat_one);}
				if(STATUS_REAPEAT_BUTTON==3){button_repeat.setBackgroundResource(R.drawable.shuffle);}
				
				System.out.println("STATUS_REAPEAT_BUTTON : "+STATUS_REAPEAT_BUTTON);
				
			}
		});

		np=new NumberPicker(getActivity());

		return view;

	}
	

	@Override
	public void onPause() {
		super.onPause();
		try {
			
			// Dismisses an open quick action popup when the fragment pauses; any exception, for
			// example from a missing adapter or popup, is swallowed so pausing carries on.
			if (adapter.quickAction.isOn == 1) {
				adapter.quickAction.dismiss();

			}
		} catch (Exception e) {

		}
		
	}
	
	

	public MediaPlayer getM_player() {
		return m_player;
	}

	/*Init View SeekBar*/
	private void initViews() {
		//		SeekBar
		buttonPlayStop = (Button) view.findViewById(R.id.ButtonPlayStop);
		buttonPlayStop.setBackgroundResource(R.drawable.button_selector_play);

		seekBar=(SeekBar)view.findViewById(R.id.seekBar);
		// The bar uses milliseconds as its unit; play() resets this maximum for each new clip.
		seekBar.setMax(m_player.getDuration());
		// Returning false lets the SeekBar still handle the touch itself, so seekChange reads the
		// progress the bar is moving to.
		seekBar.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				seekChange(v);
				return false;
			}
		});
	}


	public Clip[] getClip_data() {
		return clip_data;
	}



	/*Method Which Changes the Button Image and plays or pauses Player*/
	private void buttonClick() {

		// The flag set here tells startPlayProgressUpdater why playback is not running: "pause"
		// keeps the position, "stop" means the clip ended and should rewind.
		if (m_player.isPlaying()) {
			m_player.pause();
			buttonPlayStop.setBackgroundResource(R.drawable.play);
			is_pause_stop = "pause";
		} else if(!m_player.isPlaying()) {
			m_player.start();
			startPlayProgressUpdater();
			buttonPlayStop.setBackgroundResource(R.drawable.pause);
			is_pause_stop = "stop";
		}

	}

	/**
	 * Seeks only while playing; dragging the bar while paused moves the bar without moving the
	 * player.
	 */
	private void seekChange(View v) {
		if (m_player.isPlaying()) {
			SeekBar sb = (SeekBar) v;
			m_player.seekTo(sb.getProgress());
		}
	}


	/**
	 * Pushes the current position into the seek bar, then either schedules itself again or, once
	 * playback is no longer running, settles the UI according to is_pause_stop.
	 */
	public void startPlayProgressUpdater() {
		seekBar.setProgress(m_player.getCurrentPosition());

		if (m_player.isPlaying()) {
			Runnable notification = new Runnable() {
				public void run() {
					startPlayProgressUpdater();
				}
			};
			// Rescheduled only while playing, so the one-second chain ends by itself after a pause
			// or the end of the clip.
			handler.postDelayed(notification, 1000);
		}

		// Reached when a clip finishes on its own while the flag is "stop": the player rewinds to
		// 0 and the button shows play again.
		if (!m_player.isPlaying() && is_pause_stop=="stop") {
			m_player.pause();
			m_player.seekTo(0);
			buttonPlayStop.setBackgroundResource(R.drawable.play);
			seekBar.setProgress(0);
			System.out.println("TEST 1");
		}
		if (!m_player.isPlaying() && is_pause_stop=="pause") {
			m_player.pause();
			buttonPlayStop.setBackgroundResource(R.drawable.play);
			seekBar.setProgress(m_player.getCurrentPosition());
			System.out.println("TEST 2");
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		
		// Only TIME_REQUEST, sent by getmodal(), is handled; other request codes are ignored.
		switch (requestCode) {
		case TIME_REQUEST:
			if (resultCode == getActivity().RESULT_OK) {

				resutl_timer=data.getIntExtra("time", 0);
				// Maps the picker index to a duration; for example index 2 gives 300000 ms and
				// "05:00", index 7 gives the no-countdown value 1, and 8 or any unknown index
				// turns the timer off.
				switch(resutl_timer){
			    
			    case 0: 
			    	timer.cancel();
			    	TimeTextView.setText("00:30");
			    	millisInFuture=30000;
			    	button_set_timer.setBackgroundResource(R.drawable.timer_actif);
			    	break;
			    case 1: 
			    	timer.cancel();
			    	TimeTextView.setText("00:60");
			    	millisInFuture=60000;
			    	button_set_timer.setBackgroundResource(R.drawable.timer_actif);
			    	break;
				case 2: 
					timer.cancel();
					TimeTextView.setText("05:00");
					millisInFuture=300000;
					button_set_timer.setBackgroundResource(R.drawable.timer_actif);
					break;
				case 3: 
					timer.cancel();
					TimeTextView.setText("10:00");
					millisInFuture=600000;
					button_set_timer.setBackgroundResource(R.drawable.timer_actif);
					break;
				case 4: 
					timer.cancel();
					TimeTextView.setText("15:00");
					millisInFuture=900000;
					button_set_timer.setBackgroundResource(R.drawable.timer_actif);
					break;
				case 5: 
					timer.cancel();
					TimeTextView.setText("30:00");
					millisInFuture=1800000;
					button_set_timer.setBackgroundResource(R.drawable.timer_actif);
					break;
				case 6: 
					timer.cancel();
					TimeTextView.setText("60:00");
					millisInFuture=3600000;
					button_set_timer.setBackgroundResource(R.drawable.timer_actif);
					break;
				case 7: 
					timer.cancel();
					TimeTextView.setText("--:--");
					millisInFuture=1;
					button_set_timer.setBackgroundResource(R.drawable.timer_actif);
					break;
				case 8: 
					timer.cancel();
					TimeTextView.setText("00:00");
					millisInFuture=0;
					button_set_timer.setBackgroundResource(R.drawable.timer_inactif);
					break;
				default:
					timer.cancel();
					TimeTextView.setText("00:00");
					millisInFuture=0;
					button_set_timer.setBackgroundResource(R.drawable.timer_inactif);
					break;
					}
				
				if(m_player!=null){

					
					// A new CounterClass is built because a CountDownTimer's length is fixed when
					// it is constructed; the old one was already cancelled in the switch.
					timer= new CounterClass(millisInFuture,1000);
					if(millisInFuture==0){

						// With no timer chosen, looping is switched off.
						m_player.setLooping(false);
					}
					else if(millisInFuture==1){
						timer.cancel();
						TimeTextView.setText("--:--");
					}
					else {


						// For example 30000 ms with a 1000 ms interval updates the text about once
						// a second and calls onFinish after 30 seconds.
						timer.start();
					}

				}
				else if(m_player==null)
				{
					Toast.makeText(getActivity(),"No mediaplayer",Toast.LENGTH_SHORT).show();
				}
			
				MainActivity.TIMER=1;
			}
			
			break;
		}
		
	}
	
	/**
	 * Opens TimerItemsActivity for a result, so the chosen duration arrives later through
	 * onActivityResult.
	 */
	private void getmodal(){
		
		if(m_player!=null){
		Intent intent = new Intent(getActivity(), TimerItemsActivity.class);
		// TIME_REQUEST is the only code onActivityResult handles. The picker opens only when a
		// player exists.
		startActivityForResult(intent, TIME_REQUEST);
		}
		LayoutInflater factory = LayoutInflater.from(getActivity());
		final View textEntryView = factory.inflate(R.layout.cities_layout, null);
		final TextView InTextView=(TextView)textEntryView.findViewById(R.id.country_name);
	}
	
	@Override
	public void onStop() {
	    super.onStop();
	}

	@Override
	public void onDestroyView() {
	    super.onDestroyView();
	    // The view that created the player goes: its updates, countdown and player go with it.
	    handler.removeCallbacksAndMessages(null);
	    timer.cancel();
	    m_player.release();
	}
	
	/**
	 * Rewinds rather than releasing, so the same player can start again; it also cancels the
	 * countdown and resets the time text, seek bar and button icon.
	 */
	public void stop() {
		

		// ****** MUSIC PLAYER ********************
		m_player.pause();
		m_player.seekTo(0);
		timer.cancel();
		TimeTextView.setText("00:00");
		seekBar.setProgress(0);
		m_player.setLooping(false);
		
		buttonPlayStop.setBackgroundResource(R.drawable.play);

	}

	/**
	 * Releases the current player and builds a new one from the raw resource, so only one clip
	 * sounds at a time.
	 */
	public void play(int resourceId) {

		
		this.resourceId=resourceId;
		
		// play sound
		if(m_player.isPlaying()){
			// A player that is still playing is stopped before being replaced. Every old instance,
			// playing or not, is released and is unusable afterwards.
			m_player.stop();
		}
		m_player.release();

		m_player = MediaPlayer.create(getActivity(), resourceId);
		m_player.start();
		// The new clip's duration becomes the bar maximum, keeping progress and seekTo positions
		// in the same milliseconds.
		seekBar.setMax(m_player.getDuration());
		startPlayProgressUpdater();
		seekBar.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				seekChange(v);
				return false;
		}

	});
		
		buttonPlayStop.setBackgroundResource(R.drawable.pause);
		// Both branches call buttonClick(), which decides between pause and start from the
		// player's state.
		buttonPlayStop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (m_player.isPlaying()) {
					
					buttonClick();
				}
				else {
					buttonClick();}

			}
		});


	}
	

	/**
	 * Shows the text in a plain dialog with no buttons; it is closed by tapping outside or back.
	 */
	private void showMessage(String message) {
		new AlertDialog.Builder(getActivity()).setMessage(message).show();
	}
	
	
	
	@SuppressLint("NewApi")
	@TargetApi(9)
	
		public class CounterClass extends CountDownTimer  {

	    public CounterClass(long millisInFuture, long countDownInterval ) {
	        super(millisInFuture, countDownInterval);

	    }

	    @SuppressLint("NewApi")
		@TargetApi(9)
		@Override
	    public void onTick(long millisUntilFinished) {

	        // Minutes and seconds are taken modulo hours and minutes; for example 125000 ms gives
	        // 2 minutes and 125 - 120 = 5 seconds, shown as "02:05".
	        @SuppressWarnings("boxing")
	        String ms = 
	        String.format("%02d:%02d", 
        	TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
    	TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
	        TimeTextView.setText(ms);
	  }

	    /**
	     * Calls stop() to rewind and pause the player, then shows the timer as inactive.
	     */
	    @Override
	  public void onFinish() {
	    	
	        TimeTextView.setText("00:00");
	        stop();
	        button_set_timer.setBackgroundResource(R.drawable.timer_inactif);
	        
	    }
	}


    
    

}
