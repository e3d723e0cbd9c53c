package com.syranix.quotes.shared.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * An ImageView whose image covers the whole view, anchored at its bottom right corner, so a
 * background keeps that corner on any screen shape.
 */
public class BottomRightImageView extends ImageView {

	public BottomRightImageView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
	}

	@Override
	protected boolean setFrame(int l, int t, int r, int b) {
		Drawable drawable = getDrawable();
		if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
			float scale = Math.max((float) (r - l) / drawable.getIntrinsicWidth(), (float) (b - t) / drawable.getIntrinsicHeight());
			Matrix matrix = new Matrix();
			matrix.setScale(scale, scale);
			matrix.postTranslate((r - l) - drawable.getIntrinsicWidth() * scale, (b - t) - drawable.getIntrinsicHeight() * scale);
			setImageMatrix(matrix);
		}
		return super.setFrame(l, t, r, b);
	}
}
