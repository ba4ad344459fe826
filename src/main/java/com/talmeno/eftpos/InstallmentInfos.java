/*
 * Plain holder for an installment count, its maximum and two flags, all starting at zero or false,
 * with no checks between count and maxCount.
 */
package com.talmeno.eftpos;

public class InstallmentInfos {
	private int count = 0;
	private int maxCount = 0;
	private boolean stepSelected = false;
	private boolean countChanged = false;
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public boolean isStepSelected() {
		return stepSelected;
	}
	public void setStepSelected(boolean stepSelected) {
		this.stepSelected = stepSelected;
	}
	public boolean isCountChanged() {
		return countChanged;
	}
	public void setCountChanged(boolean countChanged) {
		this.countChanged = countChanged;
	}
	public int getMaxCount() {
		return maxCount;
	}
	public void setMaxCount(int maxCount) {
		this.maxCount = maxCount;
	}
	/**
	 * Updates count and stepSelected in one call and leaves maxCount and countChanged as they
	 * were.
	 */
	public void setInfo(int count, boolean stepSelected){
		this.count = count;
		this.stepSelected = stepSelected;		
	}

}
