/*
 * Serializable subscription card whose identity is its categoryId alone: equals and hashCode
 * ignore every other field, and reproduce builds a field-by-field copy.
 */
package com.dradenix.http.fdsapi.entity;

import java.io.Serializable;

/**
 * 功能：自定义订阅Item
 */
public class FeedManagerSubscribeItem implements  Serializable {
	public int position;
	public int id;
	public long createTime;
	public int status;
	public String name;
	public int categoryId;
	public int show_type;
	public int type;
	public int isNew;
	public String iconPath;
	public int isHot;

	/**
	 * Leaves every field at its default. name stays null.
	 */
	public FeedManagerSubscribeItem() {
		
	}
	
	/**
	 * Requires the exact same runtime class, so a subclass instance never equals a base one. Two
	 * items with categoryId 3 but different names are equal.
	 */
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null) {
			return false;
		}
		if (getClass() != o.getClass()) {
			return false;
		}
		FeedManagerSubscribeItem feedManagerItem = (FeedManagerSubscribeItem) o;
		return this.categoryId == feedManagerItem.categoryId;
	}
	
	@Override
	public int hashCode() {
		// Matches equals, which compares categoryId alone. Example: categoryId 3 gives 3.
		return categoryId;
	}

	/**
	 * Copies all eleven fields into a new item. Strings are shared as references, and the copy
	 * equals the source because categoryId matches.
	 */
	public FeedManagerSubscribeItem reproduce() {
		FeedManagerSubscribeItem newItem = new FeedManagerSubscribeItem();
		newItem.position = this.position;
		newItem.id = this.id;
		newItem.createTime = this.createTime;
		newItem.status = this.status;
		newItem.name = this.name;
		newItem.categoryId = this.categoryId;
		newItem.show_type = this.show_type;
		newItem.type = this.type;
		newItem.isNew = this.isNew;
		newItem.iconPath = this.iconPath;
		newItem.isHot = this.isHot;
		return newItem;
	}

	/**
	 * Sets only name and categoryId. The other fields keep their default zero or null.
	 */
	public FeedManagerSubscribeItem( String name,int categoryId) {
		this.name = name;
		this.categoryId = categoryId;
	}

}
