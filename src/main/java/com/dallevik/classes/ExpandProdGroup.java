package com.dallevik.classes;

import java.util.ArrayList;

/**
 * Product list group: a named section that owns the products shown as its children.
 */
public class ExpandProdGroup {
	
	private String name;
	/**
	 * Stays null until setItems is called, and the adapter's addItem appends to this list in
	 * place.
	 */
	private ArrayList<ExpandProdList> Items;
	private int price_num;
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public ArrayList<ExpandProdList> getItems() {
		return Items;
	}
	public void setItems(ArrayList<ExpandProdList> items) {
		Items = items;
	}
	public int getPrice_num() {
		return price_num;
	}
	public void setPrice_num(int price_num) {
		this.price_num = price_num;
	}

}
