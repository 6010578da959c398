/*
 * Image view that shows a picture fitted and centred, loads it by URL, and zooms with two fingers.
 * On the second finger down it copies the fitted matrix once and switches to matrix mode. Each
 * move then rescales a saved copy about the fingers' midpoint, by current over starting finger
 * spacing.
 */
package com.jalbebex.happyfamily.util;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 大图查看: 图片居中显示, 两指缩放
 */
public class TouchView extends ImageView {
	private Matrix matrix = new Matrix();
	private Matrix savedMatrix = new Matrix();
	private PointF mid = new PointF();
	private float oldDist = 1f;
	private boolean zoom = false;

	// width/height: 屏幕宽高, 图片在控件内按比例居中
	public TouchView(Context context, int width, int height) {
		super(context);
		setScaleType(ScaleType.FIT_CENTER);
	}

	// 显示网络图片
	public void setImageUrl(String url) {
		ImageLoader imageLoader = ImageLoader.getInstance();
		// Initialises the shared loader with defaults on first use, so displayImage always has a
		// configured loader.
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(getContext()
					.getApplicationContext()));
		}
		imageLoader.displayImage(url, this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			return true;
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = spacing(event);
			// Spacings of 10 px or less start no zoom, which keeps a near-zero divisor out of the
			// scale ratio.
			if (oldDist > 10f && getDrawable() != null) {
				if (getScaleType() != ScaleType.MATRIX) {
					// 从居中显示的矩阵开始缩放
					matrix.set(getImageMatrix());
					setScaleType(ScaleType.MATRIX);
					setImageMatrix(matrix);
				}
				savedMatrix.set(matrix);
				mid.set((event.getX(0) + event.getX(1)) / 2,
						(event.getY(0) + event.getY(1)) / 2);
				zoom = true;
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			if (zoom && event.getPointerCount() >= 2) {
				float newDist = spacing(event);
				if (newDist > 10f) {
					matrix.set(savedMatrix);
					// The ratio applies to savedMatrix, not the running matrix, so it never
					// compounds: fingers going from 100 px to 150 px apart give 1.5 however many
					// moves came between.
					float scale = newDist / oldDist;
					matrix.postScale(scale, scale, mid.x, mid.y);
					setImageMatrix(matrix);
				}
			}
			return true;
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Any finger lifting ends the zoom; a new second finger starts again from the current
			// matrix.
			zoom = false;
			return true;
		}
		return super.onTouchEvent(event);
	}

	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
}
