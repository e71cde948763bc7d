/*
 * Entry that also carries an integer range, which stays 0 until setRange is called; toString
 * prints x, y and range tab-separated after a newline.
 */
package com.telvonor.muva.utils.customviews.graphs.datastructures;

public class ContEntry extends Entry {
	private int range;

	public int getRange() {
		return range;
	}

	public void setRange(int range) {
		this.range = range;
	}

	public ContEntry(float x, float y) {
		super(x, y);
	}

	public ContEntry() {
	}

	@Override
	public String toString() {
		return "\nContEntry{" +
				getX() + "\t" + getY() +
				"\trange=" + range +
				'}';
	}
}
