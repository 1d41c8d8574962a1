/*
 * Inflates a closable annotation panel made of a caption, a data text and a close button, each
 * given a font from CustomFontsLoader. Callers fill the text and set a listener through init. The
 * close button hides the panel and then tells the listener. toggle shows or hides the panel
 * together with a separate arrow view that the caller supplies.
 */
package com.alrevio.leknsk.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alrevio.leknsk.R;
import com.alrevio.leknsk.interfaces.IAnnotationActionListener;
import com.alrevio.leknsk.utils.CustomFontsLoader;

public class Annotation extends RelativeLayout implements View.OnClickListener{
	
	private TextView tvAnnotationData;
	private IAnnotationActionListener listener;

	public Annotation(Context context) {
		super(context);
		inflateView();
	}
	
	public Annotation(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflateView();
	}
	
	public Annotation(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		inflateView();
	}
	
	private void inflateView() {
		LayoutInflater.from(getContext()).inflate(R.layout.annotation, this);
		TextView tvAnnotation = (TextView) findViewById(R.id.tvAnnotation);
		tvAnnotation.setTypeface(CustomFontsLoader.getTypeface(getContext(), 2));
		
		tvAnnotationData = (TextView) findViewById(R.id.tvAnnotationData);
		tvAnnotationData.setTypeface(CustomFontsLoader.getTypeface(getContext(), 0));
		
		TextView tvClose = (TextView) findViewById(R.id.tvClose);
		tvClose.setTypeface(CustomFontsLoader.getTypeface(getContext(), 0));
		tvClose.setOnClickListener(this);
	}
	
	public void init(String annotationData, IAnnotationActionListener listener) {
		// A null text leaves whatever the data view already shows, while the listener is replaced
		// even when the new one is null.
		if(annotationData != null) {
			tvAnnotationData.setText(annotationData);
		}
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvClose:
			setVisibility(GONE);
			// Needs a listener from init, since it is called here without a null check.
			listener.closeAnnotation();
			break;
		}
	}

	public void toggle(View arrowView) {
		if(getVisibility() == View.VISIBLE) {
			arrowView.setVisibility(View.INVISIBLE);
			setVisibility(GONE);
		} else {
			arrowView.setVisibility(View.VISIBLE);
			setVisibility(VISIBLE);
		}
	}

}
