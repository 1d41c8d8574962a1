/*
 * A TextView that picks its typeface from CustomUniversalFontsLoader. When created in code it uses
 * ROBOTO_REGULAR. When inflated from XML it reads a font filename from the
 * CustomUniversalFontsLoader styleable and falls back to ROBOTO_REGULAR if the attribute is
 * absent.
 */
package com.alrevio.leknsk.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import com.alrevio.leknsk.R;
import com.alrevio.leknsk.utils.CustomUniversalFontsLoader;

public class CustomFontTextView extends TextView{
	
	private Context context;

	public CustomFontTextView(Context context) {
		super(context);
		this.context = context;
		initLayout(null);
	}
	
	public CustomFontTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initLayout(attrs);
	}
	
	public CustomFontTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initLayout(attrs);
	}
	
	/**
	 * Иницилизация, установка шрифта
	 */
	private void initLayout(AttributeSet attrs) {
		if(attrs == null) {
			setTypeface(CustomUniversalFontsLoader.getTypeface(context, CustomUniversalFontsLoader.ROBOTO_REGULAR));
		} else {
			TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CustomUniversalFontsLoader, 0, 0);
						
			try {
				// Index 0 is the first attribute in the styleable, and an absent attribute gives
				// null, hence the fallback below.
				String font = a.getString(0);
				if(font == null) {
					font = CustomUniversalFontsLoader.ROBOTO_REGULAR;
				}
				Log.d("FONTS", "[" + font);
				setTypeface(CustomUniversalFontsLoader.getTypefaceByFilename(context, font));
			} finally {
				// recycle runs in finally, so the TypedArray is returned even if loading the
				// typeface throws.
				a.recycle();
			}
		}
	}
}
