package com.dallevik;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import java.util.ArrayList;

public class DBHelper extends SQLiteOpenHelper {
	
	/**
	 * Index 0 is always the sentinel "-1", which pairs with "ВСЕ" at index 0 of getWhListNames.
	 * Both lists read dic_wh without ORDER BY, so ids and names line up only as long as SQLite
	 * returns rows in the same order for both queries.
	 */
	public ArrayList<String> getWhListIds() {
		ArrayList<String> ar = new ArrayList<String>();
		Cursor c = this.getReadableDatabase().rawQuery("SELECT _id FROM dic_wh ",null);
		c.moveToFirst();
		ar.add("-1");
		// The loop runs getCount() times, so an empty table gives only the sentinel. A NULL _id
		// would throw on toString. The cursor is never closed.
		for (int i=0;i<=c.getCount()-1;i++) {
			ar.add(c.getString(0).toString());
			c.moveToNext();
		}
		return ar;
	}
	
	
	/**
	 * Index 0 is the "all warehouses" entry that goes with the "-1" id. A NULL name throws on
	 * toString.
	 */
	public ArrayList<String> getWhListNames() {
		ArrayList<String> ar = new ArrayList<String>();
		Cursor c = this.getReadableDatabase().rawQuery("SELECT name FROM dic_wh ",null);
		c.moveToFirst();
		ar.add("ВСЕ");
		for (int i=0;i<=c.getCount()-1;i++) {
			ar.add(c.getString(0).toString());
			c.moveToNext();
		}
		return ar;
	}
	
	
	/**
	 * Parameter order does not match column order: category_order_num comes before order_num in
	 * the signature, but they are stored under their own column names.
	 */
	public void addProduct(int num, String prod_num, String name, String unit1, String unit2, String format, int coeff, double price1, double price2, double price3, double price4, String group_1, double kg, int must_coeff, int shelving_order, int category_id, int category_order_num, int order_num, int virtual_wh_type, int must_enter_osttt, int enter_checklist, double coeff_price, double rec_price, int fill_fefo, double price_pl, int sell_ck, int sell_k, int sell_ka, int sell_mm, int sell_ph, int sell_r, int sell_s, int sell_t1, int sell_t2, int sell_w, int sell_1, int sell_2, int sell_3, int auto_skidka_min_qty) {
		ContentValues cv = new ContentValues();
		cv.put("_id", num);
		cv.put("num", prod_num);
		cv.put("name", name);
		cv.put("unit1", unit1);
		cv.put("unit2", unit2);
		cv.put("format", format);
		cv.put("coeff", coeff);
		cv.put("price1", price1);
		cv.put("price2", price2);
		cv.put("price3", price3);
		cv.put("price4", price4);
		cv.put("group_1", group_1);
		cv.put("kg", kg);
		cv.put("must_coeff", must_coeff);
		cv.put("shelving_order", shelving_order);
		cv.put("category_id", category_id);	
		cv.put("order_num",order_num);	
		cv.put("category_order_num",category_order_num);	
		cv.put("virtual_wh_type",virtual_wh_type);	
		cv.put("must_enter_osttt",must_enter_osttt);	
		cv.put("enter_checklist",enter_checklist);	
		cv.put("coeff_price",coeff_price);	
		cv.put("rec_price",rec_price);	
		cv.put("fill_fefo",fill_fefo);	
		cv.put("price_pl",price_pl);	
		cv.put("sell_ck",sell_ck);	
		cv.put("sell_k",sell_k);	
		cv.put("sell_ka",sell_ka);	
		cv.put("sell_mm",sell_mm);	
		cv.put("sell_ph",sell_ph);	
		cv.put("sell_r",sell_r);	
		cv.put("sell_s",sell_s);	
		cv.put("sell_t1",sell_t1);	
		cv.put("sell_t2",sell_t2);	
		cv.put("sell_w",sell_w);	
		cv.put("sell_1",sell_1);	
		cv.put("sell_2",sell_2);	
		cv.put("sell_3",sell_3);	
		cv.put("auto_skidka_min_qty",auto_skidka_min_qty);	
		// insert returns -1 instead of throwing on a constraint failure such as a duplicate _id,
		// and that result is ignored here. Callers clear the table first with delProductAll.
		this.getWritableDatabase().insert("products", "name", cv);	
	}
	/**
	 * kg is accepted but never written. Putting _id in the values rewrites the key with the same
	 * number.
	 */
	public void updateProduct(int num, String name, String unit1, String unit2, String format, int coeff, double price1, double price2, double kg) { 
		ContentValues cv = new ContentValues();
		cv.put("_id", num);
		cv.put("name", name);
		cv.put("unit1", unit1);
		cv.put("unit2", unit2);
		cv.put("format", format);
		cv.put("coeff", coeff);
		cv.put("price1", price1);
		cv.put("price2", price2);
		// The row is matched by _id. If no row matches, nothing changes and no error is raised.
		this.getWritableDatabase().update("products", cv, "_id="+Integer.toString(num),null);
	}
	
	
	/**
	 * This refreshes stock, plan and expiry fields only. Catalogue fields such as name and prices
	 * keep their current values.
	 */
	public void updateProductOst(int num, double ost, int plan_qty, int actual_qty, double van_ost, String exp1_date, String exp2_date, int avg_qty, int ost1_qty, int ost2_qty, int ost3_qty, int ost4_qty, int ost5_qty, int ost6_qty, int ost7_qty) { 
		ContentValues cv = new ContentValues();
		cv.put("_id", num);
		cv.put("ost", ost);
		cv.put("van_ost", van_ost);
		cv.put("plan_qty", plan_qty);
		cv.put("actual_qty", actual_qty);
		cv.put("exp1_date", exp1_date);
		cv.put("exp2_date", exp2_date);
		
		cv.put("avg_qty",avg_qty);
		cv.put("ost1_qty",ost1_qty);
		cv.put("ost2_qty",ost2_qty);
		cv.put("ost3_qty",ost3_qty);
		cv.put("ost4_qty",ost4_qty);
		cv.put("ost5_qty",ost5_qty);
		cv.put("ost6_qty",ost6_qty);
		cv.put("ost7_qty",ost7_qty);
		this.getWritableDatabase().update("products", cv, "_id="+Integer.toString(num),null);
	}
	
	/**
	 * This overload changes only ost and leaves the other stock fields as they are.
	 */
	public void updateProductOst(int num, double ost) { 
		ContentValues cv = new ContentValues();
		cv.put("_id", num);
		cv.put("ost", ost);
		this.getWritableDatabase().update("products", cv, "_id="+Integer.toString(num),null);
	}
	
	public void delProduct(int num) { 
		// A write runs through getReadableDatabase. This works because SQLiteOpenHelper normally
		// returns the same writable connection for both calls.
		this.getReadableDatabase().execSQL("DELETE FROM products WHERE _id="+Integer.toString(num));
	}
	
	public void delProductAll() {
		this.getReadableDatabase().execSQL("DELETE FROM products ");
	}
	
	/**
	 * All getProduct* readers use fixed column indices 0..16 and expect the cursor to be already
	 * positioned on a row. The SELECT that produces the cursor has to keep this column order.
	 */
	public int getProductNum(Cursor c) {
		return c.getInt(0);
	}

	public String getProductProdNum(Cursor c) {
		return c.getString(1);
	}
	
	public String getProductName(Cursor c) {
		return c.getString(2).toString();
	}
	
	
	/**
	 * This builds text such as "box = 12 pcs | 5.5 кг." from unit2, coeff, unit1 and kg. It
	 * assumes the cursor's columns are ordered _id, num, name, coeff, unit1, unit2, price1,
	 * price2, format, kg, and any NULL in them throws.
	 */
	public String getProductUnitCoeff(Cursor c) {
		return c.getString(5).toString() + " = " + c.getString(3).toString() + " " + c.getString(4).toString() + " | "+c.getString(9).toString()+" кг.";
	}
	
	public double getProductPrice1(Cursor c) {
		return c.getDouble(6);
	}
	
	/**
	 * This is the unit price divided by coeff (column 3), for example 1200 / 12 = 100 per piece.
	 * When coeff is 0 the price is returned undivided so there is no division by zero.
	 */
	public double getProductPrice1Sh(Cursor c) {
		Double dd = c.getDouble(6);
		if (c.getInt(3)!=0) {
			dd = dd / c.getInt(3);
		}
		return dd;
	}
	
	public double getProductPrice2(Cursor c) {
		return c.getDouble(7);
	}
	
	/**
	 * This is the same per-piece rule as for price1, applied to price2 (column 7).
	 */
	public double getProductPrice2Sh(Cursor c) {
		Double dd = c.getDouble(7);
		if (c.getInt(3)!=0) {
			dd = dd / c.getInt(3);
		}
		return dd;
	}
	
	
	
	public String getProductCoeff(Cursor c) {
		return c.getString(3).toString();
	}
	
	public int getProductCoeffInt(Cursor c) {
		return c.getInt(3);
	}
	
	public String getProductUnit1(Cursor c) {
		return c.getString(4).toString();
	}
	
	public String getProductUnit2(Cursor c) {
		return c.getString(5).toString();
	}
	
	public String getProductFormat(Cursor c) {
		return  c.getString(8).toString();
	}
	
	public String getProductKg(Cursor c) {
		return  c.getString(9).toString();
	}
	
	public Double getProductKgDouble(Cursor c) {
		return  c.getDouble(9);
	}
	
	public int getProductOst(Cursor c) {
		return c.getInt(10);
	}
	
	
	
	public int getProductDvij(Cursor c) {
		return c.getInt(11);
	}
	
	public int getProductPlan(Cursor c) {
		return c.getInt(12);
	}
	
	public int getProductActualQty(Cursor c) {
		return c.getInt(13);
	}
	
	public double getProductPrice3(Cursor c) {
		return c.getDouble(14);
	}
	
	public double getProductPrice4(Cursor c) {
		return c.getDouble(15);
	}

	public int getProductVirtualWhType(Cursor c) {
		return c.getInt(16);
	}
	
	public void addCheckListType(int id, String name, int is_use) {
		ContentValues cv = new ContentValues();
		cv.put("_id", id);
		cv.put("name", name);
		cv.put("is_use", is_use);
		this.getWritableDatabase().insert("checklist_type", "name", cv);
	}

	
	public void delCheckListTypeAll() {
		this.getReadableDatabase().execSQL("DELETE FROM checklist_type ");
	}
	
	/**
	 * The column order here is the index contract for the getCheckList* readers below. order_num
	 * and prod_category_id are not selected.
	 */
	public Cursor getCheckListAll() {
		String s = "SELECT _id, name, enter_ost, enter_shelf, is_type1, is_type2, is_type3, is_type4, is_type5 FROM checklist ORDER BY _id";
		Cursor c = this.getReadableDatabase().rawQuery(s,null );		
		return c;
	}
	
	public void addCheckList(int id, String name, int enter_ost, int enter_shelf, int order_num, int is_type1, int is_type2, int is_type3, int is_type4, int is_type5, int category_id) {
		ContentValues cv = new ContentValues();
		cv.put("_id", id);
		cv.put("name", name);
		cv.put("enter_ost", enter_ost);
		cv.put("enter_shelf", enter_shelf);
		cv.put("order_num", order_num);
		cv.put("is_type1", is_type1);
		cv.put("is_type2", is_type2);
		cv.put("is_type3", is_type3);
		cv.put("is_type4", is_type4);
		cv.put("is_type5", is_type5);
		// The category_id argument is stored in the prod_category_id column.
		cv.put("prod_category_id", category_id);
		this.getWritableDatabase().insert("checklist", "name", cv);
	}

	public void delCheckListAll() {
		this.getReadableDatabase().execSQL("DELETE FROM checklist ");
	}
	
	
	
	public int getCheckListNum(Cursor c) {
		return c.getInt(0);
	}
	
	public String getCheckListName(Cursor c) {
		return c.getString(1).toString();
	}
	
	public int getCheckListEnterOst(Cursor c) {
		return c.getInt(2);
	}
	
	public int getCheckListEnteShelf(Cursor c) {
		return c.getInt(3);
	}
	
	public int getCheckListType1(Cursor c) {
		return c.getInt(4);
	}
	
	public int getCheckListType2(Cursor c) {
		return c.getInt(5);
	}
	
	public int getCheckListType3(Cursor c) {
		return c.getInt(6);
	}
	
	public int getCheckListType4(Cursor c) {
		return c.getInt(7);
	}
	
	public int getCheckListType5(Cursor c) {
		return c.getInt(8);
	}
	
	
	// first column of the first row, or "" when the query returns nothing
	public String getQueryStringBySQL(String sql) {
		Cursor c = this.getReadableDatabase().rawQuery(sql,null );	
		String s = "";
		if (c.getCount() == 0) {
			s =  "";
		} else {
			c.moveToFirst();
			s = c.getString(0);
		}
		return s;
	}
	
	// filter is an SQL fragment placed before the date condition
	public Cursor getOrderByDate(int date, String filter) {
		// The filter is joined as-is in front of "order_date=", so it must be empty or end with a
		// trailing "AND " (for example "status=0 AND "); any other form breaks the WHERE clause.
		Cursor c = this.getReadableDatabase().rawQuery("SELECT _id, client_kod, order_date, doc_num, notes, price_type, is_bn, order_sum, IFNULL(status,0), gps_longitude, gps_latitude, IFNULL((SELECT name FROM clients WHERE clients._id=client_kod), ' ') as client_FIO, deliver_date, self_deliver,IFNULL(face_count,0), order_time, IFNULL(dolg_date,0), IFNULL(dolg_nal_summ,0), IFNULL(dolg_bn_summ,0), IFNULL(deedline_date,0), IFNULL(no_order_reason,0), IFNULL(dolg_is,0), IFNULL((SELECT SUM(summ) FROM order_list WHERE order_id=orders._id AND (IFNULL(is_bn,0)=0 OR IFNULL(is_bn,0)=2)),0), IFNULL((SELECT SUM(summ) FROM order_list WHERE order_id=orders._id AND (IFNULL(is_bn,0)=1 OR IFNULL(is_bn,0)=3)),0), IFNULL((SELECT dolg_nal FROM clients WHERE _id=client_kod),0), IFNULL((SELECT dolg_bn FROM clients WHERE _id=client_kod),0), IFNULL(took_seconds,0), IFNULL(for_van,0), IFNULL(van_sum, 0), IFNULL(min_photo_count,0), IFNULL(photo_count,0), IFNULL(check_required,0), IFNULL(pay_summ,0), IFNULL(is_immediate,0), IFNULL(rep_date,0), IFNULL(bux_commit,0), IFNULL((SELECT inn_saldo FROM clients WHERE _id=client_kod),0), IFNULL((SELECT inn_name FROM clients WHERE _id=client_kod),''), IFNULL(is_plastik,0), IFNULL(wh_id,0), IFNULL((SELECT name FROM dic_wh WHERE _id=wh_id),''), IFNULL(type_id,0), IFNULL(deltime_1,''), IFNULL(deltime_2,'') FROM orders WHERE "+filter+" order_date="+Integer.toString(date),null );
		return c;
	}
	
	public Cursor getOrderNotSent() {
		// This covers only today's orders (getDate) with status exactly 0. Rows with NULL status
		// are excluded here even though the SELECT maps NULL status to 0.
		Cursor c = this.getReadableDatabase().rawQuery("SELECT _id, client_kod, order_date, doc_num, notes, price_type, is_bn, order_sum, IFNULL(status,0), gps_longitude, gps_latitude, IFNULL((SELECT name FROM clients WHERE clients._id=client_kod), ' ') as client_FIO, deliver_date, self_deliver,IFNULL(face_count,0), order_time, IFNULL(dolg_date,0), IFNULL(dolg_nal_summ,0), IFNULL(dolg_bn_summ,0), IFNULL(deedline_date,0), IFNULL(no_order_reason,0), IFNULL(dolg_is,0), IFNULL((SELECT SUM(summ) FROM order_list WHERE order_id=orders._id AND (IFNULL(is_bn,0)=0 OR IFNULL(is_bn,0)=2)),0), IFNULL((SELECT SUM(summ) FROM order_list WHERE order_id=orders._id AND (IFNULL(is_bn,0)=1 OR IFNULL(is_bn,0)=3)),0), IFNULL((SELECT dolg_nal FROM clients WHERE _id=client_kod),0), IFNULL((SELECT dolg_bn FROM clients WHERE _id=client_kod),0), IFNULL(took_seconds,0), IFNULL(for_van,0), IFNULL(van_sum, 0), IFNULL(min_photo_count,0), IFNULL(photo_count,0), IFNULL(check_required,0), IFNULL(pay_summ,0), IFNULL(is_immediate,0), IFNULL(rep_date,0), IFNULL(bux_commit,0), IFNULL((SELECT inn_saldo FROM clients WHERE _id=client_kod),0), IFNULL((SELECT inn_name FROM clients WHERE _id=client_kod),''), IFNULL(is_plastik,0), IFNULL(wh_id,0), IFNULL((SELECT name FROM dic_wh WHERE _id=wh_id),''), IFNULL(type_id,0), IFNULL(deltime_1,''), IFNULL(deltime_2,'') FROM orders WHERE status=0 AND order_date="+Integer.toString(getDate()),null );
		return c;
	} 
		
	/**
	 * Every order query returns the same column list in the same order, so cursor readers can read
	 * columns by fixed index; a column added to one query must be added at the same position in
	 * the others.
	 */
	public Cursor getOrderByID(int id) {
		String[] args = {Integer.toString(id)};
		Cursor c = this.getReadableDatabase().rawQuery("SELECT _id, client_kod, order_date, doc_num, notes, price_type, is_bn, order_sum, IFNULL(status,0), gps_longitude, gps_latitude, IFNULL((SELECT name FROM clients WHERE clients._id=client_kod), ' ') as client_FIO, deliver_date, self_deliver, IFNULL(face_count,0), order_time, IFNULL(dolg_date,0), IFNULL(dolg_nal_summ,0), IFNULL(dolg_bn_summ,0), IFNULL(deedline_date,0), IFNULL(no_order_reason,0), IFNULL(dolg_is,0), IFNULL((SELECT SUM(summ) FROM order_list WHERE order_id=orders._id AND (IFNULL(is_bn,0)=0 OR IFNULL(is_bn,0)=2)),0), IFNULL((SELECT SUM(summ) FROM order_list WHERE order_id=orders._id AND (IFNULL(is_bn,0)=1 OR IFNULL(is_bn,0)=3)),0), IFNULL((SELECT dolg_nal FROM clients WHERE _id=client_kod),0), IFNULL((SELECT dolg_bn FROM clients WHERE _id=client_kod),0), IFNULL(took_seconds,0), IFNULL(for_van,0), IFNULL(van_sum, 0), IFNULL(min_photo_count,0), IFNULL(photo_count,0), IFNULL(check_required,0), IFNULL(pay_summ,0), IFNULL(is_immediate,0), IFNULL(rep_date,0), IFNULL(bux_commit,0), IFNULL((SELECT inn_saldo FROM clients WHERE _id=client_kod),0), IFNULL((SELECT inn_name FROM clients WHERE _id=client_kod),''), IFNULL(is_plastik,0), IFNULL(wh_id,0), IFNULL((SELECT name FROM dic_wh WHERE _id=wh_id),''), IFNULL(type_id,0), IFNULL(deltime_1,''), IFNULL(deltime_2,'') FROM orders WHERE _id=?",args);
		return c;
	}
	
	public Cursor getOrderByClientNum(int num) {
		String[] args = {Integer.toString(num)};
		// The client code is bound as a parameter, and the day is fixed to getDate().
		Cursor c = this.getReadableDatabase().rawQuery("SELECT _id, client_kod, order_date, doc_num, notes, price_type, is_bn, order_sum, IFNULL(status,0), gps_longitude, gps_latitude, IFNULL((SELECT name FROM clients WHERE clients._id=client_kod), ' ') as client_FIO, deliver_date, self_deliver, IFNULL(face_count,0), order_time, IFNULL(dolg_date,0), IFNULL(dolg_nal_summ,0), IFNULL(dolg_bn_summ,0), IFNULL(deedline_date,0), IFNULL(no_order_reason,0), IFNULL(dolg_is,0), IFNULL((SELECT SUM(summ) FROM order_list WHERE order_id=orders._id AND (IFNULL(is_bn,0)=0 OR IFNULL(is_bn,0)=2)),0), IFNULL((SELECT SUM(summ) FROM order_list WHERE order_id=orders._id AND (IFNULL(is_bn,0)=1 OR IFNULL(is_bn,0)=3)),0), IFNULL((SELECT dolg_nal FROM clients WHERE _id=client_kod),0), IFNULL((SELECT dolg_bn FROM clients WHERE _id=client_kod),0), IFNULL(took_seconds,0), IFNULL(for_van,0), IFNULL(van_sum, 0), IFNULL(min_photo_count,0), IFNULL(photo_count,0), IFNULL(check_required,0), IFNULL(pay_summ,0), IFNULL(is_immediate,0), IFNULL(rep_date,0), IFNULL(bux_commit,0), IFNULL((SELECT inn_saldo FROM clients WHERE _id=client_kod),0), IFNULL((SELECT inn_name FROM clients WHERE _id=client_kod),''), IFNULL(is_plastik,0), IFNULL(wh_id,0), IFNULL((SELECT name FROM dic_wh WHERE _id=wh_id),''), IFNULL(type_id,0), IFNULL(deltime_1,''), IFNULL(deltime_2,'') FROM orders WHERE order_date="+Integer.toString(getDate())+" AND client_kod=?",args);
		return c;
	}
	
	
	public void addOrder(String kod, String date, String doc_num, String notes, int price_type, int deliver_date, int self_deliver, int face_count, int type_id) {
		ContentValues cv = new ContentValues();
		cv.put("client_kod", kod);
		cv.put("order_date", date);
		// order_time is taken when the row is built, while order_date comes from the caller, so
		// the two can refer to different days if the caller passes a date other than today.
		cv.put("order_time", getMySQLTime());
		cv.put("doc_num", doc_num);
		cv.put("notes", notes);
		cv.put("price_type", price_type);
		cv.put("deliver_date", deliver_date);
		cv.put("self_deliver", self_deliver);
		cv.put("face_count", face_count);
		cv.put("type_id", type_id);
		String[] photoArgs = {kod};
		// The inner IFNULL wraps a scalar subquery, so this SELECT always returns exactly one row:
		// the shop type's min_photo_count, or 0 when the client, its type or the shop_type row is
		// missing. That makes moveToFirst and getString(0) safe even for an unknown client.
		Cursor pc = this.getReadableDatabase().rawQuery("SELECT IFNULL((SELECT min_photo_count FROM shop_type WHERE _id=(SELECT type FROM clients WHERE _id=?)),0)", photoArgs);
		pc.moveToFirst();
		String minPhotoCount = pc.getString(0);
		pc.close();
		// Integer.valueOf throws NumberFormatException if min_photo_count holds a value that is
		// not an integer string, and then the order is not inserted.
		cv.put("min_photo_count",Integer.valueOf(minPhotoCount));
		
		this.getWritableDatabase().insert("orders", "name", cv);
	}
	
}
