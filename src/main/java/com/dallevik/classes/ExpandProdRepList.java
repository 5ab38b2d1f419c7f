/*
 * Holds one child row of the report list, filled through setters and read by
 * ExpandProdRepAdapter.getChildView. A static setting outside the row decides which pair is shown:
 * getDvij and getOst, or getPlan and getPlan_actual.
 */
package com.dallevik.classes;

public class ExpandProdRepList {
	private int id;
	/**
	 * The value is kept as text. The adapter parses it as an int and treats "" or "0" as 1.
	 */
	private String coeff;
	private int ost;
    private int dvij;
    private int plan;
    private int plan_actual;
    private String Name;
    private String format;
    /**
     * This is separate from the static report setting. The adapter shows the infinity sign only
     * when this is 1 and virtualWhType is 3.
     */
    private int val_type;
    private int virtualWhType;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getCoeff() {
		return coeff;
	}
	public void setCoeff(String coeff) {
		this.coeff = coeff;
	}
	public int getOst() {
		return ost;
	}
	public void setOst(int ost) {
		this.ost = ost;
	}
	public int getDvij() {
		return dvij;
	}
	public void setDvij(int dvij) {
		this.dvij = dvij;
	}
	public int getPlan() {
		return plan;
	}
	public void setPlan(int plan) {
		this.plan = plan;
	}
	public int getPlan_actual() {
		return plan_actual;
	}
	public void setPlan_actual(int plan_actual) {
		this.plan_actual = plan_actual;
	}
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}
	public String getFormat() {
		return format;
	}
	public void setFormat(String format) {
		this.format = format;
	}
	public int getVal_type() {
		return val_type;
	}
	public void setVal_type(int val_type) {
		this.val_type = val_type;
	}
	public int getVirtualWhType() {
		return virtualWhType;
	}
	public void setVirtualWhType(int virtualWhType) {
		this.virtualWhType = virtualWhType;
	}

}
