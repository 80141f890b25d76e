/*
 * Holds one string identifier, read and written through its accessors.
 */
package com.garvolix.reader.bean;

public class ResId {
	private String ID;

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}
}
