/*
 * Inflates a small price marker layout and exposes setPrice to write a string into its price text.
 * A NullPointerException while setting the text is printed and otherwise ignored.
 */
package com.alrevio.leknsk.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrevio.leknsk.R;

public class MarkerPrice extends LinearLayout{
	
	private TextView tvPrice;

	public MarkerPrice(Context context) {
		super(context);
		inflateView();
	}
	
	public MarkerPrice(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflateView();
	}

	private void inflateView() {
		LayoutInflater.from(getContext()).inflate(R.layout.price_marker, this);
		tvPrice = (TextView) findViewById(R.id.tvPrice);
	}
	
	public void setPrice(String price) {
		try {
			tvPrice.setText(price);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}
}
