// Stand-in for com.polites.android.GestureImageView, the pinch-zoom image view library the app
// was built with (not served here). A plain ImageView with the members the app calls: it keeps
// the scale and position it is given (no gesture handling; the app sets its own touch listener).
package com.polites.android;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GestureImageView extends ImageView {

	private float scale = 1.0f;
	private float imageX;
	private float imageY;

	public GestureImageView(Context context) {
		super(context);
	}

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public float getScale() {
		return scale;
	}

	public void setScale(float scale) {
		this.scale = scale;
	}

	public void setPosition(float x, float y) {
		imageX = x;
		imageY = y;
	}

	public void redraw() {
		postInvalidate();
	}

	public float getImageX() {
		return imageX;
	}

	public float getImageY() {
		return imageY;
	}
}
