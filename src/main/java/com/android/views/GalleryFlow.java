/*
 * A Gallery that shows its children as a cover flow: the further a child is from the centre,
 * the more it is turned about the y axis, up to the maximum rotation, and pushed back by the zoom.
 */
package com.android.views;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

public class GalleryFlow extends Gallery {
	private final Camera mCamera = new Camera();
	private int mMaxRotationAngle = 60;
	private int mMaxZoom = -120;

	public GalleryFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		setStaticTransformationsEnabled(true);
	}

	public void setMaxRotationAngle(int maxRotationAngle) {
		mMaxRotationAngle = maxRotationAngle;
	}

	public void setMaxZoom(int maxZoom) {
		mMaxZoom = maxZoom;
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		int centre = (getWidth() - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
		int childCentre = child.getLeft() + child.getWidth() / 2;
		int width = Math.max(child.getWidth(), 1);
		float ratio = Math.max(-1f, Math.min(1f, (float) (centre - childCentre) / width));
		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);
		mCamera.save();
		mCamera.translate(0, 0, -mMaxZoom * Math.abs(ratio));
		mCamera.rotateY(mMaxRotationAngle * ratio);
		Matrix matrix = t.getMatrix();
		mCamera.getMatrix(matrix);
		mCamera.restore();
		matrix.preTranslate(-width / 2f, -child.getHeight() / 2f);
		matrix.postTranslate(width / 2f, child.getHeight() / 2f);
		return true;
	}
}
