/**
 * Holds an installment choice: the selected count, an upper limit, whether a step was chosen and
 * whether the count changed, all starting at zero or false.
 */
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
	 * Sets the count and the step flag together in one call but leaves maxCount and countChanged
	 * as they were.
	 */
	public void setInfo(int count, boolean countSelected){
		this.count = count;
		this.stepSelected = countSelected;
	}
}
