/*
 * Holds one product row as a plain bean with a getter and setter per field and no checks: id,
 * name, stock count ost, a coefficient kept as text, and four price levels.
 */
package com.dallevik.classes;

/**
 * One product row. coeff is kept as text that the product adapter parses as an integer divisor
 * for the per-piece price.
 */
public class ExpandProdList {
	private int id;
	private String Name;
	private int ost;
	/**
	 * Stored as given; nothing here checks that it is numeric or non-null.
	 */
	private String coeff;
	/**
	 * price1 to price4 are independent values; nothing in this class chooses among them.
	 */
	private double price1;
	private double price2;
	private double price3;
	private double price4;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}
	public int getOst() {
		return ost;
	}
	public void setOst(int ost) {
		this.ost = ost;
	}
	public String getCoeff() {
		return coeff;
	}
	public void setCoeff(String coeff) {
		this.coeff = coeff;
	}
	public double getPrice1() {
		return price1;
	}
	public void setPrice1(double price1) {
		this.price1 = price1;
	}
	public double getPrice2() {
		return price2;
	}
	public void setPrice2(double price2) {
		this.price2 = price2;
	}
	public double getPrice3() {
		return price3;
	}
	public void setPrice3(double price3) {
		this.price3 = price3;
	}
	public double getPrice4() {
		return price4;
	}
	public void setPrice4(double price4) {
		this.price4 = price4;
	}

}
