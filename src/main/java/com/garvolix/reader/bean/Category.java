/*
 * Holds one e-book category name as a single string.
 */
package com.garvolix.reader.bean;

/**
 * 电子书分类
 */
public class Category {
	private String classType;

	public String getClassType() {
		return classType;
	}

	public void setClassType(String classType) {
		this.classType = classType;
	}
}
