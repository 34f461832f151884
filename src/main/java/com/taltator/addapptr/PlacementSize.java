package com.taltator.addapptr;

import android.content.Context;

/**
 * Placement sizes in dp. The Unity bridge indexes values() with its codes 0 to 3, so the first
 * four keep their order.
 */
public enum PlacementSize {
	Banner320x53(320, 53),
	Banner768x90(768, 90),
	Banner300x250(300, 250),
	/**
	 * Has no size of its own, so its pixel values are 0.
	 */
	Fullscreen(0, 0),
	Banner468x60(468, 60);

	private final int width;
	private final int height;

	PlacementSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getWidthInPixels(Context context) {
		// Example: 320 dp at density 2.0 gives 640 px; 53 dp at 1.5 gives 79.5, rounded to 80.
		return Math.round(width * context.getResources().getDisplayMetrics().density);
	}

	public int getHeightInPixels(Context context) {
		return Math.round(height * context.getResources().getDisplayMetrics().density);
	}
}
