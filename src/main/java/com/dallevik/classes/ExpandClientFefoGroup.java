package com.dallevik.classes;

import java.util.ArrayList;

/**
 * Client FEFO group: a product group with the summed qty of its rows.
 */
public class ExpandClientFefoGroup {
	
	private String name;
	private int qty;
	private ArrayList<ExpandClientFefoList> Items;
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getQty() {
		return qty;
	}
	public void setQty(int qty) {
		this.qty = qty;
	}
	public ArrayList<ExpandClientFefoList> getItems() {
		return Items;
	}
	public void setItems(ArrayList<ExpandClientFefoList> items) {
		Items = items;
	}

}
