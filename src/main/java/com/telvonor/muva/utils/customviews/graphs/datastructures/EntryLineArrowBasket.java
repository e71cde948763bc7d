/*
 * Holds two series for one chart, BPEntry spans and plain pulse Entry points, on a grid that
 * defaults to 12 by 12 divisions. The y labels come from a fixed scale, so min and max feed only
 * getRange. The x labels are supplied by the caller.
 */
package com.telvonor.muva.utils.customviews.graphs.datastructures;

import java.util.ArrayList;
import java.util.List;

public class EntryLineArrowBasket {
	private int maxXLabels;
	private int maxYLabels;
	private List<String> projectedXLabels;
	private List<String> projectedYLabels;
	private List<BPEntry> baseDataBp;
	private List<Entry> baseDataPulse;
	private int min;
	private int max;

	public EntryLineArrowBasket() {
		maxXLabels = 12;
		maxYLabels = 12;
		projectedXLabels = new ArrayList<>();
		projectedYLabels = new ArrayList<>();
		baseDataBp = new ArrayList<>();
		baseDataPulse = new ArrayList<>();
	}

	public List<BPEntry> getBaseDataBp() {
		return baseDataBp;
	}

	public void setBaseDataBp(List<BPEntry> baseDataBp) {
		this.baseDataBp = baseDataBp;
	}

	public List<Entry> getBaseDataPulse() {
		return baseDataPulse;
	}

	public void setBaseDataPulse(List<Entry> baseDataPulse) {
		this.baseDataPulse = baseDataPulse;
	}

	//labels from 60 upwards in steps of 10, highest first
	public List<String> getProjectedYLabels() {
		// With the default 12 divisions, i runs from 11 to 0, giving "170", "160" and so on down
		// to "60"; the stored list is replaced on every call.
		int step = 10;
		int start = 60;
		projectedYLabels = new ArrayList<>();
		for (int i = maxYLabels - 1; i >= 0; i--) {
			projectedYLabels.add(String.valueOf(start + (i * step)));
		}
		return projectedYLabels;
	}

	public int getMaxXLabels() {
		return maxXLabels;
	}

	public void setMaxXLabels(int maxXLabels) {
		this.maxXLabels = maxXLabels;
	}

	public int getMaxYLabels() {
		return maxYLabels;
	}

	public void setMaxYLabels(int maxYLabels) {
		this.maxYLabels = maxYLabels;
	}

	public List<String> getProjectedXLabels() {
		return projectedXLabels;
	}

	public void setProjectedXLabels(List<String> projectedXLabels) {
		this.projectedXLabels = projectedXLabels;
	}

	public void setMin(int min) {
		this.min = min;
	}

	public int getMax() {
		return max;
	}

	public void setMax(int max) {
		this.max = max;
	}

	public int getMin() {
		return min;
	}

	/**
	 * Integer spread of the bounds; both start at 0, so it stays 0 until setMin or setMax change
	 * them.
	 */
	public int getRange() {
		return (max - min);
	}
}
