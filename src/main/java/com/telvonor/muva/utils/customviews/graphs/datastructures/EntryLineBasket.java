/*
 * Holds three separate point series, CD, DOTH and FHR, for line charts, with x and y division
 * counts fixed at construction and a min and max bound on y. FetalHeartRateGraph builds one with
 * 12 by 12 divisions, min 80 and max 200. It places each FHR point at (y - min) / range of the
 * plot height and x / maxXLabels of its width, and it draws labels from getProjectedYLabelsFHR and
 * getProjectedXLabels.
 */
package com.telvonor.muva.utils.customviews.graphs.datastructures;

import java.util.ArrayList;
import java.util.List;

public class EntryLineBasket {
	private int maxXLabels; //x axis divisions
	private int maxYLabels; //y axis divisions
	private List<String> projectedXLabels;
	private List<String> projectedYLabels;
	private List<Entry> baseDataCD;
	private List<Entry> baseDataDOTH;
	private List<Entry> baseDataFHR; //for FetalHeartRateGraph
	private int min;
	private int max;

	/**
	 * x and y are the number of axis divisions, which the graph divides by for column width and
	 * row height, so neither may be 0.
	 */
	public EntryLineBasket(int x, int y) {
		maxXLabels = x;
		maxYLabels = y;
		projectedXLabels = new ArrayList<>();
		projectedYLabels = new ArrayList<>();
		baseDataCD = new ArrayList<>();
		baseDataDOTH = new ArrayList<>();
		baseDataFHR = new ArrayList<>();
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

	@Override
	public String toString() {
		return "ContractionsBarBasket{" +
				", maxXLabels=" + maxXLabels +
				", maxYLabels=" + maxYLabels +
				'}';
	}

	public List<Entry> getBaseDataCD() {
		return baseDataCD;
	}

	public void setBaseDataCD(List<Entry> baseDataCD) {
		this.baseDataCD = baseDataCD;
	}

	public List<Entry> getBaseDataDOTH() {
		return baseDataDOTH;
	}

	public void setBaseDataDOTH(List<Entry> baseDataDOTH) {
		this.baseDataDOTH = baseDataDOTH;
	}

	public List<String> getProjectedXLabels() {
		return projectedXLabels;
	}

	public void setProjectedXLabels(List<String> projectedXLabels) {
		this.projectedXLabels = projectedXLabels;
	}

	/**
	 * Plain index labels from maxYLabels - 1 down to 0; like the FHR variant, it overwrites the
	 * shared projectedYLabels field, so the last call wins.
	 */
	public List<String> getProjectedYLabels() {
		projectedYLabels = new ArrayList<>();
		for (int i = maxYLabels - 1; i >= 0; i--) {
			projectedYLabels.add(String.valueOf(i));
		}
		return projectedYLabels;
	}

	//labels from min upwards in steps of 10, highest first
	public List<String> getProjectedYLabelsFHR() {
		// With min 80 and 12 divisions this yields "190" down to "80"; the step is fixed at 10 and
		// does not depend on max.
		projectedYLabels = new ArrayList<>();
		for (int i = maxYLabels - 1; i >= 0; i--) {
			projectedYLabels.add(String.valueOf(min + (i * 10)));
		}
		return projectedYLabels;
	}

	public void setBaseDataFHR(List<Entry> baseDataFHR) {
		this.baseDataFHR = baseDataFHR;
	}

	public List<Entry> getBaseDataFHR() {
		return baseDataFHR;
	}

	public int getMin() {
		return min;
	}

	public void setMin(int min) {
		this.min = min;
	}

	public void setMax(int max) {
		this.max = max;
	}

	public int getMax() {
		return max;
	}

	/**
	 * With min 80 and max 200 this is 120, so an FHR value of 140 sits at (140 - 80) / 120 = 0.5
	 * of the plot height; both bounds start at 0, giving 0 until they are set.
	 */
	public int getRange() {
		return (max - min);
	}
}
