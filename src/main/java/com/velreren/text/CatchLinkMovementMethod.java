/*
 * Makes a tap on a URL span in a TextView go to onCatchLink instead of being handled by the
 * default link action. The touch point is mapped to a character offset in the layout. If a URLSpan
 * covers that offset, both DOWN and UP are consumed and the first span's URL is passed on UP.
 * Every other touch falls through to LinkMovementMethod.
 */
package com.velreren.text;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * 拦截链接点击: a tap on a URL span goes to onCatchLink instead of opening the link.
 */
public abstract class CatchLinkMovementMethod extends LinkMovementMethod {

	public abstract void onCatchLink(String link);

	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
			// Turns view coordinates into layout coordinates by removing the padding and adding
			// the scroll, so taps on scrolled or padded text land on the right character.
			int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
			int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
			Layout layout = widget.getLayout();
			int off = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
			URLSpan[] links = buffer.getSpans(off, off, URLSpan.class);
			if (links.length > 0) {
				if (action == MotionEvent.ACTION_UP)
					onCatchLink(links[0].getURL());
				// DOWN is consumed as well as UP, so the default handler never sees either half of
				// a tap that lands on a link.
				return true;
			}
		}
		return super.onTouchEvent(widget, buffer, event);
	}
}
