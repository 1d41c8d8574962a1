/*
 * An indeterminate progress dialog preset with a wait title and a loading message from resources;
 * touches outside it do not dismiss it.
 */
package com.alrevio.leknsk.views;

import android.app.ProgressDialog;
import android.content.Context;

import com.alrevio.leknsk.R;

public class ProgressDialogLoading extends ProgressDialog{

	public ProgressDialogLoading(Context context) {
		super(context);
		setTitle(context.getString(R.string.please_wait));
		setMessage(context.getString(R.string.loading_data));
		setIndeterminate(true);
		setCanceledOnTouchOutside(false);
	}

}
