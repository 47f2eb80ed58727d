package com.melvalia.photo.effect;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class Mesh {

	/**
	 * Returns a new bitmap of base's size: base, with layer drawn over it at (x, y).
	 */
	public static Bitmap overlay(Bitmap base, Bitmap layer, int x, int y) {
		Bitmap result = Bitmap.createBitmap(base.getWidth(), base.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		// The base goes first so the layer covers it; any part of the layer past the base's edges
		// is cut off.
		canvas.drawBitmap(base, 0, 0, null);
		canvas.drawBitmap(layer, x, y, null);
		return result;
	}
}
