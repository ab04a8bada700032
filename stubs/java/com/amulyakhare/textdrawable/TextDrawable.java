// Stand-in for the TextDrawable library: a letter drawn on a round colour shape.
package com.amulyakhare.textdrawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.Shape;

public class TextDrawable extends ShapeDrawable {
	private final String mText;
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private TextDrawable(Shape shape, String text, int color) {
		super(shape);
		mText = text;
		getPaint().setColor(color);
		mTextPaint.setColor(Color.WHITE);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		Rect r = getBounds();
		mTextPaint.setTextSize(Math.min(r.width(), r.height()) / 2f);
		float y = r.centerY() - (mTextPaint.descent() + mTextPaint.ascent()) / 2f;
		canvas.drawText(mText, r.centerX(), y, mTextPaint);
	}

	public static Builder builder() {
		return new Builder();
	}

	public interface IBuilder {
		TextDrawable build(String text, int color);
	}

	public static class Builder implements IBuilder {
		private Shape mShape;

		public IBuilder round() {
			mShape = new OvalShape();
			return this;
		}

		@Override
		public TextDrawable build(String text, int color) {
			// Without round(), the shape stays null, whereas the library's builder starts with a
			// rectangle.
			return new TextDrawable(mShape, text, color);
		}
	}
}
