package com.velreren.widgets;

import android.content.Context;
import android.widget.TextView;

/**
 * 文本视图 (the lists' empty view)
 */
public class TypefaceTextView extends TextView {

	public TypefaceTextView(Context context) {
		super(context);
	}
}
