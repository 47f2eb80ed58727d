package com.melvalia.photo.effect;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class ResizeImage {

	/**
	 * Returns bm scaled to newWidth x newHeight; a size of zero or less throws
	 * IllegalArgumentException, which ends the layering loops.
	 */
	public static Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
		Bitmap resized = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
		// The whole new size is filled, so the aspect ratio is not kept; the filter flag smooths
		// the scaling.
		new Canvas(resized).drawBitmap(bm, null, new Rect(0, 0, newWidth, newHeight),
				new Paint(Paint.FILTER_BITMAP_FLAG));
		return resized;
	}
}
