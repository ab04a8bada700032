/*
 * A TextView that builds its content from up to three resource ids: a title, a subtitle and an
 * image above the text. The ids come from XML attributes or the setters and are applied on every
 * onMeasure pass. The image is sized from the measured height, and the text becomes the title plus
 * a small grey subtitle on a second line. The setters only store ids, so their effect shows at the
 * next measure pass.
 */
package com.velreren.beautyshop.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

import com.velreren.beautyshop.R;

public class HomeTextView extends TextView {
	/**
	 * Each id field uses 0 to mean unset, which onMeasure tests before using it.
	 */
	private int belowTitle;
	private int aboveImage;
	private int belowSubTitle;

	public HomeTextView(Context context) {
		super(context);
		init(context, null);
	}

	public HomeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public HomeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.HomeTextView);
		// index 0: title, 1: subtitle, 2: image above the text
		if (typedArray.hasValue(R.styleable.HomeTextView_mainTitle)) {
			belowTitle = typedArray.getResourceId(R.styleable.HomeTextView_mainTitle, 0);
		}
		if (typedArray.hasValue(R.styleable.HomeTextView_subTitle)) {
			belowSubTitle = typedArray.getResourceId(R.styleable.HomeTextView_subTitle, 0);
		}
		if (typedArray.hasValue(R.styleable.HomeTextView_topImage)) {
			aboveImage = typedArray.getResourceId(R.styleable.HomeTextView_topImage, 0);
		}
		typedArray.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (aboveImage != 0) {
			final int viewHeight = getMeasuredHeight();
			final int lineHeight = getLineHeight();
			// One line height is reserved for the title, or two when a subtitle exists. For
			// example, a height of 300 and a line height of 40 with a subtitle give 220. If the
			// width is 200, the value is clamped to 200, and the bounds become 210 by 210.
			int imageHeight = viewHeight - (belowSubTitle != 0 ? 2 * lineHeight : lineHeight);
			if (imageHeight > getMeasuredWidth()) {
				imageHeight = getMeasuredWidth();
			}
			final Drawable drawable = getResources().getDrawable(aboveImage);
			drawable.setBounds(0, 0, (int) (imageHeight * 1.05), (int) (imageHeight * 1.05));
			// setCompoundDrawables uses the bounds set above rather than the drawable's intrinsic
			// size.
			setCompoundDrawables(null, drawable, null, null);
		}
		// The subtitle is shown only with a title. A subtitle alone leaves the text untouched.
		if (belowTitle != 0 && belowSubTitle != 0) {
			Resources resources = getResources();
			String text = resources.getString(belowTitle);
			String format = "<br><small><font color=#888888 >%1$s</font></small>";
			setText(Html.fromHtml(text + String.format(format, resources.getString(belowSubTitle))));
		} else if (belowTitle != 0) {
			setText(belowTitle);
		}
	}

	public void setBelowTitle(int belowTitle) {
		this.belowTitle = belowTitle;
	}

	public void setAboveImage(int aboveImage) {
		this.aboveImage = aboveImage;
	}

	public void setBelowSubTitle(int belowSubTitle) {
		this.belowSubTitle = belowSubTitle;
	}

}
