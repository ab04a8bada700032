// Stand-in for the header/footer GridView that the code's pull-to-refresh grid wraps (not in pulltorefresh 2.1.1).
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class GridViewHF extends GridView {

	public GridViewHF(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
