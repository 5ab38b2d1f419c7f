/*
 * Holds one header of the report list: its id, its name and the ExpandProdRepList rows that
 * ExpandProdRepAdapter shows under it. Items starts null, so it must be set before the adapter
 * appends to it.
 */
package com.dallevik.classes;

import java.util.ArrayList;

public class ExpandProdRepGroup {
	
	private int id;
	private String name;
	private ArrayList<ExpandProdRepList> Items;
	private int price_num;
	/**
	 * These group totals start at 0 and are doubles, unlike the int quantities held by each row.
	 */
	private double plan=0;
	private double plan_dvij=0;
	private double ost=0;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public ArrayList<ExpandProdRepList> getItems() {
		return Items;
	}
	public void setItems(ArrayList<ExpandProdRepList> items) {
		Items = items;
	}
	public int getPrice_num() {
		return price_num;
	}
	public void setPrice_num(int price_num) {
		this.price_num = price_num;
	}
	public double getPlan() {
		return plan;
	}
	public void setPlan(double qty) {
		this.plan = qty;
	}
	public double getOst() {
		return ost;
	}
	public void setOst(double qty) {
		this.ost = qty;
	}
	public double getPlanDvij() {
		return plan_dvij;
	}
	public void setPlanDvij(double qty) {
		this.plan_dvij = qty;
	}
	
	
	

}
