/*
 * Holds contraction points as ContEntry values, plus the division counts for a bar chart, which
 * default to 12 across and 6 up. The y labels are generated from maxYLabels whenever they are
 * requested, while the x labels are set by the caller. The y minimum, maximum and spread are
 * scanned from the base data on each call.
 */
package com.telvonor.muva.utils.customviews.graphs.datastructures;

import java.util.ArrayList;
import java.util.List;

public class ContractionsBarBasket {
	private int maxXLabels;
	private int maxYLabels;
	private List<String> projectedXLabels;
	private List<String> projectedYLabels;

	public List<ContEntry> getBaseData() {
		return baseData;
	}

	public void setBaseData(List<ContEntry> baseData) {
		this.baseData = baseData;
	}

	private List<ContEntry> baseData;

	public ContractionsBarBasket() {
		maxXLabels = 12;
		maxYLabels = 6;
		projectedXLabels = new ArrayList<>();
		projectedYLabels = new ArrayList<>();
		baseData = new ArrayList<>();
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
				"maxXLabels=" + maxXLabels +
				"\n, maxYLabels=" + maxYLabels +
				"\n,baseData=" + baseData +
				'}';
	}

	public List<String> getProjectedXLabels() {
		return projectedXLabels;
	}

	public void setProjectedXLabels(List<String> projectedXLabels) {
		this.projectedXLabels = projectedXLabels;
	}


	/**
	 * Rebuilds the list on every call, so it always matches the current maxYLabels; with 6
	 * divisions it holds "5" down to "0", highest first.
	 */
	public List<String> getProjectedYLabels() {
		projectedYLabels = new ArrayList<>();
		for (int i = maxYLabels - 1; i >= 0; i--) {
			projectedYLabels.add(String.valueOf(i));
		}
		return projectedYLabels;
	}

	/**
	 * Returns 0 for an empty list, otherwise the smallest y; for y values 3, 1, 4 it starts at 3
	 * and the scan lowers it to 1.
	 */
	float getYMin() {
		float min = 0;
		if (!baseData.isEmpty()) {
			min = baseData.get(0).getY();

			for (int i = 0; i < baseData.size(); i++) {
				if (baseData.get(i).getY() < min) {
					min = baseData.get(i).getY();
				}
			}
		}
		return min;
	}

	/**
	 * Same scan for the largest y, and again 0 when there is no data.
	 */
	float getYMax() {
		float max = 0;
		if (!baseData.isEmpty()) {
			max = baseData.get(0).getY();
		}
		for (int i = 0; i < baseData.size(); i++) {
			if (baseData.get(i).getY() > max) {
				max = baseData.get(i).getY();
			}
		}
		return max;
	}

	/**
	 * Spread of y over the data, for example 4 - 1 = 3; it is 0 when the list is empty or all
	 * points share one y.
	 */
	public float getDiffY() {
		return getYMax() - getYMin();
	}
}
