package com.brametro.voicerecoglib.graph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.github.mikephil.charting.data.Entry;

import java.util.ArrayList;

/**
 * Draws a voice's pitch and energy as two lines over the same time axis. Each line is scaled to
 * its own range, since pitch (Hz) and energy (dB) share no unit, and x runs from the first to the
 * last frame across the whole width.
 */
public class LineGraph extends View {

	/**
	 * The two lines drawGraph was given.
	 */
	public static class GraphData {
		public final ArrayList<Entry> pitch;
		public final ArrayList<Entry> energy;

		GraphData(ArrayList<Entry> pitch, ArrayList<Entry> energy) {
			this.pitch = pitch;
			this.energy = energy;
		}
	}

	private GraphData data = null;
	private final Paint pitchPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint energyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint descriptionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();
	private String description = null;

	public LineGraph(Context context, AttributeSet attrs) {
		super(context, attrs);
		initGraph();
	}

	/**
	 * Default look: 1dp gray pitch line, 1dp light gray energy line, no description.
	 */
	public void initGraph() {
		for (Paint paint : new Paint[]{pitchPaint, energyPaint}) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeJoin(Paint.Join.ROUND);
			paint.setStrokeCap(Paint.Cap.ROUND);
			paint.setStrokeWidth(dp(1f));
		}
		pitchPaint.setColor(Color.DKGRAY);
		energyPaint.setColor(Color.LTGRAY);
		descriptionPaint.setColor(Color.GRAY);
		descriptionPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
		descriptionPaint.setTextAlign(Paint.Align.RIGHT);
	}

	/**
	 * Null until drawGraph has been given data.
	 */
	public GraphData getData() {
		return data;
	}

	public void setGraphLineColor(int pitchColor, int energyColor) {
		pitchPaint.setColor(pitchColor);
		energyPaint.setColor(energyColor);
		invalidate();
	}

	/**
	 * Widths in dp.
	 */
	public void setGraphLineWidth(float pitchWidth, float energyWidth) {
		pitchPaint.setStrokeWidth(dp(pitchWidth));
		energyPaint.setStrokeWidth(dp(energyWidth));
		invalidate();
	}

	/**
	 * Label drawn in the top right corner.
	 */
	public void setGraphDescription(String description) {
		this.description = description;
		invalidate();
	}

	/**
	 * Replaces the lines and redraws. Safe to call off the main thread.
	 */
	public void drawGraph(ArrayList<Entry> pitch, ArrayList<Entry> energy) {
		data = new GraphData(pitch, energy);
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float left = getPaddingLeft() + dp(4);
		float top = getPaddingTop() + dp(4);
		float right = getWidth() - getPaddingRight() - dp(4);
		float bottom = getHeight() - getPaddingBottom() - dp(4);

		if (data != null && right > left && bottom > top) {
			// One x range for both lines so they stay aligned in time.
			float[] xRange = {Float.MAX_VALUE, -Float.MAX_VALUE};
			extendXRange(data.pitch, xRange);
			extendXRange(data.energy, xRange);
			drawLine(canvas, data.energy, energyPaint, xRange[0], xRange[1], left, top, right, bottom);
			drawLine(canvas, data.pitch, pitchPaint, xRange[0], xRange[1], left, top, right, bottom);
		}

		if (description != null) {
			canvas.drawText(description, right, top - descriptionPaint.ascent(), descriptionPaint);
		}
	}

	private static void extendXRange(ArrayList<Entry> line, float[] xRange) {
		if (line == null)
			return;
		for (Entry entry : line) {
			xRange[0] = Math.min(xRange[0], entry.getX());
			xRange[1] = Math.max(xRange[1], entry.getX());
		}
	}

	private void drawLine(Canvas canvas, ArrayList<Entry> line, Paint paint, float minX, float maxX,
			float left, float top, float right, float bottom) {
		if (line == null || line.isEmpty())
			return;

		float minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
		for (Entry entry : line) {
			minY = Math.min(minY, entry.getY());
			maxY = Math.max(maxY, entry.getY());
		}
		// A flat line, or a single point, sits on the bottom edge.
		float rangeX = maxX > minX ? maxX - minX : 1f;
		float rangeY = maxY > minY ? maxY - minY : 1f;

		path.reset();
		boolean first = true;
		for (Entry entry : line) {
			float x = left + (entry.getX() - minX) / rangeX * (right - left);
			float y = bottom - (entry.getY() - minY) / rangeY * (bottom - top);
			if (first) {
				path.moveTo(x, y);
				first = false;
			} else {
				path.lineTo(x, y);
			}
		}
		canvas.drawPath(path, paint);
	}

	private float dp(float value) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}
}
