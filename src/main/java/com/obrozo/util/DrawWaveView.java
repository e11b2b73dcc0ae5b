package com.obrozo.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * A scrolling ECG wave: the latest samples joined by a line across the view, the newest at the
 * right edge. setValue says how many samples span the width and which values lie on the top and
 * bottom edges; each updateData appends one sample, the oldest dropping off once the width is
 * full.
 */
public class DrawWaveView extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/** The samples, a ring: next is where the next one goes, count how many are held. */
	private int[] samples = new int[0];
	private int next;
	private int count;
	private int top;
	private int bottom;

	public DrawWaveView(Context context) {
		super(context);
		paint.setColor(Color.rgb(0, 230, 90));
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);
	}

	/**
	 * Sets the samples across the width and the values at the top and bottom edges, and starts
	 * an empty wave.
	 */
	public void setValue(int points, int top, int bottom) {
		this.samples = new int[points];
		this.top = top;
		this.bottom = bottom;
		next = 0;
		count = 0;
		invalidate();
	}

	/**
	 * Appends one sample and redraws. Before setValue there is no room, and nothing is kept.
	 */
	public void updateData(int value) {
		if (samples.length == 0) {
			return;
		}
		samples[next] = value;
		next = (next + 1) % samples.length;
		if (count < samples.length) {
			count++;
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (count < 2) {
			return;
		}
		float dx = (float) getWidth() / (samples.length - 1);
		float height = getHeight();
		// The oldest held sample sits count-1 steps left of the right edge.
		int oldest = (next - count + samples.length) % samples.length;
		float[] lines = new float[(count - 1) * 4];
		float lastX = (samples.length - count) * dx;
		float lastY = toY(samples[oldest], height);
		for (int k = 1; k < count; k++) {
			float x = (samples.length - count + k) * dx;
			float y = toY(samples[(oldest + k) % samples.length], height);
			lines[(k - 1) * 4] = lastX;
			lines[(k - 1) * 4 + 1] = lastY;
			lines[(k - 1) * 4 + 2] = x;
			lines[(k - 1) * 4 + 3] = y;
			lastX = x;
			lastY = y;
		}
		canvas.drawLines(lines, paint);
	}

	private float toY(int value, float height) {
		return (float) (top - value) / (top - bottom) * height;
	}
}
