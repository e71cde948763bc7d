/*
 * Mutable holder for one vertical span at an x position, with a bottom and a top y. Each getter
 * and setter reads or writes one of the three floats directly.
 */
package com.telvonor.muva.utils.customviews.graphs.datastructures;

public class BPEntry {
	private float x;
	private float yBottom;
	private float yTop;

	public BPEntry(float x, float yBottom, float yTop) {
		this.x = x;
		this.yBottom = yBottom;
		this.yTop = yTop;
	}

	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getyBottom() {
		return yBottom;
	}

	public void setyBottom(float yBottom) {
		this.yBottom = yBottom;
	}

	public float getyTop() {
		return yTop;
	}

	public void setyTop(float yTop) {
		this.yTop = yTop;
	}
}
