package com.pelmetro.app.component.gps;

/**
 * A coloured stretch of the dashboard's stripe: from startAngle, sweepAngle degrees (canvas
 * degrees, clockwise from 3 o'clock).
 */
public class SpeedRange {
	private int startAngle;
	private int sweepAngle;
	private int color;

	public SpeedRange(int startAngle, int sweepAngle, int color) {
		this.startAngle = startAngle;
		this.sweepAngle = sweepAngle;
		this.color = color;
	}

	public int getStartAngle() {
		return startAngle;
	}

	public int getSweepAngle() {
		return sweepAngle;
	}

	public int getColor() {
		return color;
	}
}
