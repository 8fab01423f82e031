package com.belvoto.douaislam.bestramadanduaa.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

/* Small popup shown over a grid cell, with one action button. */
public class QuickAction extends PopupWindow {

	// 1 while the popup shows, 0 once dismissed.
	public int isOn;

	public QuickAction(Context context, int label, View.OnClickListener action) {
		super(new Button(context), ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		Button button = (Button) getContentView();
		button.setText(label);
		button.setOnClickListener(action);
	}

	public void show(View anchor) {
		showAsDropDown(anchor);
		isOn = 1;
	}

	@Override
	public void dismiss() {
		super.dismiss();
		isOn = 0;
	}
}
