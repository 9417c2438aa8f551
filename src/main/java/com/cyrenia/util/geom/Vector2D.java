/*
 * Mutable 2D vector; set, subtract and normalize change this instance in place rather than
 * returning a new one.
 */
package com.cyrenia.util.geom;

import java.awt.geom.Point2D;
import java.text.NumberFormat;

public final class Vector2D {
	public double x, y;

	public Vector2D() {
	}

	public Vector2D(double nx, double ny) {
		x = nx;
		y = ny;
	}

	public final void set(double dx, double dy) {
		x = dx;
		y = dy;
	}
	
	public final void setFromPoint(Point2D p) {
		x = p.getX(); y = p.getY();
	}

	public final void copyFrom(Vector2D other) {
		x = other.x;
		y = other.y;
	}

	public final void subtract(Vector2D v) {
		x = x - v.x;
		y = y - v.y;
	}

	public final void normalize() {
		// A zero vector gives 1/0 = Infinity, and 0 times Infinity leaves both components NaN.
		double invLen = 1 / length();
		x *= invLen;
		y *= invLen;
	}

	public final double length() {
		return Math.sqrt(x * x + y * y);
	}

	public final double dot(Vector2D v) {
		return (x * v.x + y * v.y);
	}

	public final String toString() {
		// Uses the default locale with at most one fraction digit: (0.46, 3.0) prints as "(0.5,3)"
		// in an English locale.
		NumberFormat df = NumberFormat.getNumberInstance();
		df.setMaximumFractionDigits(1);
		df.setMinimumFractionDigits(0);

		return "(" + df.format(x) + "," + df.format(y) + ")";
	}
}
