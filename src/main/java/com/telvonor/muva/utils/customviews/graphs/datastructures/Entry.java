package com.telvonor.muva.utils.customviews.graphs.datastructures;

/**
 * One point of a graph: x on the time axis and y the reading.
 */
public class Entry {
	private float x;
	private float y;

	public Entry(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public Entry() {
	}

	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}
}
