package com.belvoto.douaislam.bestramadanduaa.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.belvoto.douaislam.bestramadanduaa.fragments.PlayerFragment;

public class MainActivity extends FragmentActivity {

	// 1 once a sleep timer choice has been applied, 0 while the picker is open.
	public static int TIMER;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, new PlayerFragment()).commit();
		}
	}

	/* The player is the first and only screen: going back from it leaves the app. */
	public void backFragment(int fragment) {
		finish();
	}
}
