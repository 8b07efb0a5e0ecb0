/*
 * Bitmap helpers for the station gallery: a reflected copy of an image, and a slot image with the
 * selection layer blended over it.
 */
package com.android.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;

public class BitmapUtil {
	/** Gap in pixels between the image and its mirror. */
	private static final int REFLECTION_GAP = 4;

	/**
	 * Returns the image with its lower half mirrored below it, fading out toward the bottom.
	 */
	public static Bitmap createReflectedBitmap(Bitmap src) {
		int width = src.getWidth();
		int height = src.getHeight();
		Matrix matrix = new Matrix();
		matrix.preScale(1, -1);
		Bitmap reflection = Bitmap.createBitmap(src, 0, height / 2, width, height / 2, matrix, false);
		Bitmap result = Bitmap.createBitmap(width, height + height / 2 + REFLECTION_GAP, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(src, 0, 0, null);
		canvas.drawBitmap(reflection, 0, height + REFLECTION_GAP, null);
		Paint paint = new Paint();
		paint.setShader(new LinearGradient(0, height, 0, result.getHeight(), 0x70ffffff, 0x00ffffff,
				Shader.TileMode.CLAMP));
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawRect(0, height, width, result.getHeight(), paint);
		return result;
	}

	/**
	 * Returns a copy of base with layer drawn over it, scaled to base's size.
	 */
	public static Bitmap alphaLayer(Bitmap base, Bitmap layer) {
		Bitmap result = base.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(result);
		Bitmap scaled = Bitmap.createScaledBitmap(layer, base.getWidth(), base.getHeight(), true);
		canvas.drawBitmap(scaled, 0, 0, new Paint());
		return result;
	}
}
