/*
 * Bottom tab bar with four tabs (drugs, favorites, sales, pharmacies) plus counter badges for
 * favorites and sales. Tab clicks go to the TabsClickListener set by init. The drugs, pharmacies
 * and favorites handlers also paint the chosen tab with footer_tab_action and the others with
 * tab_color. The badge setters hide a badge at zero and animate it when the count grows. Each
 * keeps the last count in the badge text, which the next call parses to compare.
 */
package com.alrevio.leknsk.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alrevio.leknsk.R;
import com.alrevio.leknsk.enums.Tabs;
import com.alrevio.leknsk.interfaces.TabsClickListener;
import com.alrevio.leknsk.utils.CustomFontsLoader;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

public class TabsView extends LinearLayout implements View.OnClickListener {

	private TabsClickListener tabsClickListener;
	
	private RelativeLayout rlDrugs;
	private RelativeLayout rlFavorites;
	private RelativeLayout rlSales;
	private RelativeLayout rlPharms;
	private TextView tvSales;
	
	private RelativeLayout rlCountFavorites;
	private RelativeLayout rlCountSales;
	
	private TextView tvCountFavorites;
	private TextView tvCountSales;
	private ImageView ivSales;

	public TabsView(Context context) {
		super(context);
		inflateView();
	}

	public TabsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflateView();
	}

	/**
	 * The three-argument LinearLayout constructor exists only from Honeycomb on, hence the
	 * annotation.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public TabsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		inflateView();
	}

	private void inflateView() {
		LayoutInflater.from(getContext()).inflate(R.layout.tabs, this);
		
		ivSales = (ImageView) findViewById(R.id.iv);
		
		TextView tvFavorites = (TextView) findViewById(R.id.tvFavorites);
		TextView tvDrugs = (TextView) findViewById(R.id.tvDrugs);
		TextView tvPharms = (TextView) findViewById(R.id.tvPharms);
		tvSales = (TextView) findViewById(R.id.tvSales);
		
		tvCountFavorites = (TextView) findViewById(R.id.tvCountFavorites);
		tvCountSales = (TextView) findViewById(R.id.tvCountSales);
		
		tvFavorites.setTypeface(CustomFontsLoader.getTypeface(getContext(), 0));
		tvDrugs.setTypeface(CustomFontsLoader.getTypeface(getContext(), 0));
		tvSales.setTypeface(CustomFontsLoader.getTypeface(getContext(), 0));
		tvPharms.setTypeface(CustomFontsLoader.getTypeface(getContext(), 0));
		
		tvCountFavorites.setTypeface(CustomFontsLoader.getTypeface(getContext(), 1));
		tvCountSales.setTypeface(CustomFontsLoader.getTypeface(getContext(), 1));
		
		rlFavorites = (RelativeLayout) findViewById(R.id.rlFavorites);
		rlFavorites.setOnClickListener(this);
		rlDrugs = (RelativeLayout) findViewById(R.id.rlDrugs);
		rlDrugs.setOnClickListener(this);
		rlSales = (RelativeLayout) findViewById(R.id.rlSales);
		rlSales.setOnClickListener(this);
		rlPharms = (RelativeLayout) findViewById(R.id.rlPharms);
		rlPharms.setOnClickListener(this);
		
		rlCountFavorites = (RelativeLayout) findViewById(R.id.rlCountFavorites);
		rlCountSales = (RelativeLayout) findViewById(R.id.rlCountSales);
	}
	
	/**
	 * Установить значение индикатора избранных
	 */
	public void setCountFavorites(int count) {
		try {
			// Zero hides the badge but still writes "0" into its text, which later calls compare
			// against. A positive count bounces the badge when it is not lower than the shown
			// number: shown 3 with count 3 or 4 bounces, with count 2 it does not.
			if (count == 0) {
				rlCountFavorites.setVisibility(View.GONE);
			} else {
				rlCountFavorites.setVisibility(View.VISIBLE);
				if(count >= Integer.valueOf(tvCountFavorites.getText().toString())) {
					YoYo.with(Techniques.Bounce).playOn(rlCountFavorites);
				}
			}
			tvCountFavorites.setText(String.valueOf(count));
		} catch (Exception e) {
			// Reached when the shown text is not an integer, for example empty. The badge is
			// hidden and the new count is not written, because setText comes after the parse.
			e.printStackTrace();
			rlCountFavorites.setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * Устанавка значения индикатора акций
	 */
	public void setCountSales(int count) {
		try {
			if (count == 0) {
				rlCountSales.setVisibility(View.GONE);
			} else {
				rlCountSales.setVisibility(View.VISIBLE);
				// Only a strict increase animates: shown 3 with count 3 plays nothing, with count
				// 4 it plays the wave.
				if(count > Integer.valueOf(tvCountSales.getText().toString())) {	// анимация если количество спецпредложений увеличилось
					// The wave plays on the sales tab icon after a 400 ms delay, not on the badge.
					YoYo.with(Techniques.Wave).delay(400).playOn(ivSales);
				}
			}
			tvCountSales.setText(String.valueOf(count));
		} catch (Exception e) {
			// Same fallback as for favorites: an unparseable shown count hides the badge and skips
			// writing the new one.
			e.printStackTrace();
			rlCountSales.setVisibility(View.GONE);
		}
	}

	/**
	 * Stores the listener used by onClick and by the four tab-select methods, so it must be set
	 * before any tab is clicked or selected.
	 */
	public void init(TabsClickListener tabsClickListener) {
		this.tabsClickListener = tabsClickListener;
	}
	
	public void startAnimationBubble() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlDrugs:
			drugsClick();
			break;
		case R.id.rlPharms:
			pharmsClick();
			break;
		case R.id.rlFavorites:
			favoritesClick();
			break;
		// The sales tab only notifies the listener here and does not recolour tabs; salesClick
		// does both.
		case R.id.rlSales:
			tabsClickListener.tabClick(Tabs.SALES);
			break;
		}
	}
	
	/**
	 * The listener is notified before the highlight changes. Each of these public methods can also
	 * be called directly to select a tab from code, recolouring all four backgrounds.
	 */
	public void drugsClick() {
		tabsClickListener.tabClick(Tabs.DRUGS);
		rlDrugs.setBackgroundColor(getResources().getColor(R.color.footer_tab_action));
		rlFavorites.setBackgroundColor(getResources().getColor(R.color.tab_color));
		rlSales.setBackgroundColor(getResources().getColor(R.color.tab_color));
		rlPharms.setBackgroundColor(getResources().getColor(R.color.tab_color));
	}
	
	public void pharmsClick() {
		tabsClickListener.tabClick(Tabs.PHARMS);
		rlPharms.setBackgroundColor(getResources().getColor(R.color.footer_tab_action));
		rlFavorites.setBackgroundColor(getResources().getColor(R.color.tab_color));
		rlSales.setBackgroundColor(getResources().getColor(R.color.tab_color));
		rlDrugs.setBackgroundColor(getResources().getColor(R.color.tab_color));
	}
	
	public void favoritesClick() {
		tabsClickListener.tabClick(Tabs.FAVORITES);
		rlFavorites.setBackgroundColor(getResources().getColor(R.color.footer_tab_action));
		rlDrugs.setBackgroundColor(getResources().getColor(R.color.tab_color));
		rlSales.setBackgroundColor(getResources().getColor(R.color.tab_color));
		rlPharms.setBackgroundColor(getResources().getColor(R.color.tab_color));
	}
	
	/**
	 * onClick in this class does not call this; it serves callers that want the sales tab selected
	 * and highlighted.
	 */
	public void salesClick() {
		tabsClickListener.tabClick(Tabs.SALES);
		rlSales.setBackgroundColor(getResources().getColor(R.color.footer_tab_action));
		rlFavorites.setBackgroundColor(getResources().getColor(R.color.tab_color));
		rlPharms.setBackgroundColor(getResources().getColor(R.color.tab_color));
		rlDrugs.setBackgroundColor(getResources().getColor(R.color.tab_color));
	}

}
