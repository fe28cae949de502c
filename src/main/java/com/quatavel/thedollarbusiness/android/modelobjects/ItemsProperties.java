package com.quatavel.thedollarbusiness.android.modelobjects;

/**
 * A named choice in a check list (notification categories, industries) and whether it is ticked.
 */
public class ItemsProperties {

	private String name;
	private boolean selected;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
