/*
 * A ScrollView that builds a vertical list of TextView items from an XML attribute array of string
 * resource names. Each name is resolved to a string resource id, which serves as both the item's
 * text and its view id. The lookup methods find items through that id, and getResId maps a list
 * position back to it. Clicks report the id and position to the registered listener. The listener
 * is read at click time, so it may be set after inflation.
 */
package com.velreren.beautyshop.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Html;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velreren.beautyshop.R;
import com.velreren.utils.PControler2;

public class ScrollLayout extends ScrollView {
	/**
	 * Raw item names from the itemNames attribute; stays null when the attribute is absent.
	 */
	CharSequence[] mCharSequences;
	/**
	 * Stays null when no item names were given, which is why every lookup method checks it first.
	 */
	LinearLayout mLinearLayout;
	OnItemClickListener mOnItemClickListener;

	public interface OnItemClickListener {
		void onItemClick(int resId, int position);
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		mOnItemClickListener = onItemClickListener;
	}

	public ScrollLayout(Context context) {
		super(context);
		init(context, null);
	}

	public ScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public ScrollLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		boolean highlightLastItem = false;
		// The attributes are read here and released by recycle() once all items are built.
		final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ScrollLayout);
		// index 1: highlight the last item
		if (typedArray.hasValue(R.styleable.ScrollLayout_lastItemHighlight)) {
			highlightLastItem = typedArray.getBoolean(R.styleable.ScrollLayout_lastItemHighlight, false);
		}
		// index 0: string resource names of the items
		if (typedArray.hasValue(R.styleable.ScrollLayout_itemNames)) {
			mCharSequences = typedArray.getTextArray(R.styleable.ScrollLayout_itemNames);
			if (mCharSequences != null) {
				final int padding = (int) getResources().getDimension(R.dimen.ten_dp);
				final int highlightColor = getResources().getColor(R.color.main_color);
				final LayoutInflater layoutInflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				mLinearLayout = new LinearLayout(context);
				mLinearLayout.setOrientation(LinearLayout.VERTICAL);
				mLinearLayout.setPadding(padding, padding, padding, padding);
				for (int i = 0; i < mCharSequences.length; i++) {
					final int position = i;
					// Each name must match a string resource in the app package. Duplicate names
					// give duplicate ids, and findViewById then returns the first matching item.
					final int resId = getResources().getIdentifier(mCharSequences[i].toString(), "string",
							context.getPackageName());
					// Inflating with the list as parent, but without attaching, makes the parent
					// generate LinearLayout.LayoutParams, so the cast below holds.
					final TextView textView = (TextView) layoutInflater.inflate(R.layout.item_scorlllayout,
							mLinearLayout, false);
					textView.setText(resId);
					textView.setId(resId);
					final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) textView.getLayoutParams();
					// Only the gaps between items get a bottom margin. With three items, the first
					// two get one and the last does not, so the list ends at its own padding.
					if (i != mCharSequences.length - 1) {
						params.setMargins(0, 0, 0, padding);
					} else {
						if (highlightLastItem) {
							textView.setTextColor(highlightColor);
							textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
						}
					}
					mLinearLayout.addView(textView, params);
					// position and resId are per-iteration finals, so each listener reports its
					// own item.
					textView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (mOnItemClickListener != null) {
								mOnItemClickListener.onItemClick(resId, position);
							}
						}
					});
				}

				// A ScrollView takes a single direct child, so all items live inside this one
				// LinearLayout.
				addView(mLinearLayout);
			}
		}

		typedArray.recycle();
	}

	/**
	 * When there is no list or no matching id, this returns a new detached View, never null.
	 * Changes made to that view do not appear on screen.
	 */
	public View getItem(int resId) {
		View view;

		if (mLinearLayout != null) {
			view = mLinearLayout.findViewById(resId);
			if (view != null) {
				return view;
			}
		}

		view = new View(getContext());
		return view;

	}

	public void setItemText(int resId, String text) {

		if (mLinearLayout != null) {
			View view = mLinearLayout.findViewById(resId);
			if (view instanceof TextView) {
				TextView textView = (TextView) view;
				// The original string is kept, and the extra text follows in parentheses, coloured
				// with main_color's hex value.
				textView.setText(Html.fromHtml(getContext().getString(resId) + "    <font color="
						+ PControler2.getHexColor(getContext(), R.color.main_color) + ">(" + text + ")</font>"));
			}
		}
	}

	public void setVisible(int resId) {

		if (mLinearLayout != null) {
			View view = mLinearLayout.findViewById(resId);
			if (view != null) {
				view.setVisibility(View.VISIBLE);
			}
		}
	}

	public void setGone(int resId) {

		if (mLinearLayout != null) {
			View view = mLinearLayout.findViewById(resId);
			if (view != null) {
				view.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Positions count every child, including GONE ones. A negative position makes getChildAt
	 * return null, so it yields 0, the same as an out-of-range position or a missing list.
	 */
	public int getResId(int position) {

		if (mLinearLayout != null && position < mLinearLayout.getChildCount()) {
			View view = mLinearLayout.getChildAt(position);
			if (view != null) {
				return view.getId();
			}
		}

		return 0;

	}

}
