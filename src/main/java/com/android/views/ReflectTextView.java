/*
 * A TextView that draws a fading mirror image of its text below the text.
 */
package com.android.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The measured height is twice the text's height: the text is drawn in the top half and its mirror
 * in the bottom half.
 */
public class ReflectTextView extends TextView {
	private final Paint mFade = new Paint();

	public ReflectTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mFade.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Doubling after the normal measure reserves room for the mirror; a text 40 px tall is
		// measured at 80.
		setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight() * 2);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int height = getHeight() / 2;
		canvas.save();
		// Clipping keeps this first pass of the text in the top half.
		canvas.clipRect(0, 0, getWidth(), height);
		super.onDraw(canvas);
		canvas.restore();
		// The mirror is drawn into its own layer, so the DST_IN fade thins only the mirror and not
		// what lies beneath the view.
		int layer = canvas.saveLayer(0, height, getWidth(), getHeight(), null);
		canvas.save();
		// Scaling by -1 about the line at half height flips the top half down into the bottom
		// half.
		canvas.scale(1, -1, 0, height);
		super.onDraw(canvas);
		canvas.restore();
		mFade.setShader(new LinearGradient(0, height, 0, getHeight(), 0x80000000, 0, Shader.TileMode.CLAMP));
		// DST_IN keeps the mirror's pixels at the gradient's alpha, half strength at its top
		// fading to none at the bottom.
		canvas.drawRect(0, height, getWidth(), getHeight(), mFade);
		canvas.restoreToCount(layer);
	}
}
