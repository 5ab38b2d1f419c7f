package com.dallevik.classes;

/**
 * One client FEFO row: _id is the client_fefo row, id the product. expDate is yyyyMMdd (0 for no
 * date) and expDateStr its short text, left "" when there is no date.
 */
public class ExpandClientFefoList {
	private int _id;
	private int id;
	private String Name;
	private String format;
	private int expDate;
	private String expDateStr = "";
	private int qty;
	public int get_Id() {
		return _id;
	}
	public void set_Id(int _id) {
		this._id = _id;
	}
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
	public String getFormat() {
		return format;
	}
	public void setFormat(String format) {
		this.format = format;
	}
	public int getExpDate() {
		return expDate;
	}
	public void setExpDate(int expDate) {
		this.expDate = expDate;
	}
	public String getExpDateStr() {
		return expDateStr;
	}
	public void setExpDateStr(String expDateStr) {
		this.expDateStr = expDateStr;
	}
	public int getQty() {
		return qty;
	}
	public void setQty(int qty) {
		this.qty = qty;
	}

}
