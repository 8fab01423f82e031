/*
 * Lists each entry of the timer_items string array as a row. A tap closes the screen with
 * RESULT_OK. Leaving by back sets no result, so the caller gets the platform's RESULT_CANCELED.
 */
package com.belvoto.douaislam.bestramadanduaa.activities;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belvoto.douaislam.bestramadanduaa.R;

/* Sleep timer picker: returns the index of the chosen time as the int extra "time". */
public class TimerItemsActivity extends ListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Rows reuse the cities_layout cell and put each entry's text in its country_name view.
		setListAdapter(new ArrayAdapter<String>(this, R.layout.cities_layout, R.id.country_name,
				getResources().getStringArray(R.array.timer_items)));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The extra is the zero-based row position, so tapping the third entry returns 2.
		setResult(RESULT_OK, new Intent().putExtra("time", position));
		finish();
	}
}
