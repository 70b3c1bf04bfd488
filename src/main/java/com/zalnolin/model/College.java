/*
 * Holds one college's id, name, address, short name and member count as public fields, with
 * getters for the name and the address.
 */
package com.zalnolin.model;

public class College {

	public int id;
	public String name;
	public String address;
	public String short_name;
	public int members;

	public College(int id, String name, String address, String short_name, int members) {
		this.id = id;
		this.name = name;
		this.address = address;
		this.short_name = short_name;
		this.members = members;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}
}
