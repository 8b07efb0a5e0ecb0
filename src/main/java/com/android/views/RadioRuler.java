/*
 * Custom view drawing a horizontal frequency scale. Starting at x, it draws one ruler bitmap and
 * label every 100 pixels: 30 marks to the right, stepping value up by 1.0, and 5 marks to the
 * left, stepping down. A pointer bitmap is drawn at a fixed position on top. Nothing here changes
 * x or value after construction.
 */
package com.android.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.android.fm.R;

/**
 * 直尺
 */
public class RadioRuler extends View {
	int mStartX, x = 400;
	float value = 87.5f, value1 = 87.5f;
	private Bitmap scale = null;
	private Bitmap mpoint = null;
	Paint paint = new Paint();

	public RadioRuler(Context context) {
		super(context);
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
		paint.setTextSize(15);
		scale = BitmapFactory
				.decodeResource(this.getResources(), R.drawable.radio_ruler);
		mpoint = BitmapFactory
				.decodeResource(this.getResources(), R.drawable.radio_point);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (int i = 0; i < 30; i++) {
			canvas.drawBitmap(scale, x + i * 100, 16, paint);
			// The step i*10*0.1 is computed in double, so starting from 87.5 the labels read 87.5,
			// 88.5, 89.5 and so on; the -7 shifts each label left of its mark.
			canvas.drawText("" + (value + (i * 10 * 0.1)), x + i * 100 - 7, 31,
					paint);
		}
		// i = 0 redraws the same mark and label as the first loop.
		for (int i = 0; i < 5; i++) {
			canvas.drawBitmap(scale, x - i * 100, 16, paint);
			canvas.drawText("" + (value - (i * 10 * 0.1)), x - i * 100 - 7, 31,
					paint);
		}
		// Drawn at a fixed 400 rather than at x, so the pointer lines up with value only while x
		// stays 400.
		canvas.drawBitmap(mpoint, 400, 30, paint);
	}

}
