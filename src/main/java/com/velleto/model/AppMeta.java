/*
 * Plain holder of display details for one app (label, icon URL, category, description, package
 * name and a state string), each set and read through a setter and getter with no checks.
 */
package com.velleto.model;

public class AppMeta {
	String label;
	String iconUrl;
	String category;
	String description;
    String packageName;
    /**
     * Free-form text; no set of allowed values is enforced here.
     */
    String state;

    public String getLabel() {
		return label;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getCategory() {
		return category;
	}

	public String getDescription() {
		return description;
	}

	public String getPackageName() { return packageName; }

    public String getState() { return state; }

	public void setLabel(String label) {
		this.label = label;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

    public void setState(String state) { this.state = state; }


}
