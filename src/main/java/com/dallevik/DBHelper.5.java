package com.dallevik;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import java.util.ArrayList;

public class DBHelper extends SQLiteOpenHelper {
	
	/**
	 * num is appended straight into the WHERE text; it is an int, so it can only produce a numeric
	 * condition.
	 */
	public void updateClientIsEdited(String table_name, int num,int is_edited) {
		ContentValues cv = new ContentValues();
		cv.put("is_edited", is_edited);
		getWritableDatabase().update(table_name, cv, "_id="+Integer.toString(num), null);
	}
	
	/**
	 * Writes all debt and chiller fields in one update for the row with this id; putting _id back
	 * with the same value leaves the key unchanged.
	 */
	public void updateClientDolg(int id, double dolg, double dolg_nal, double dolg_bn, double inn_saldo, String inn_name, int chiller_norma, int chiller_qty, double dolg2) {
		ContentValues cv = new ContentValues();
		cv.put("_id", id);
		cv.put("dolg", dolg);
		cv.put("dolg_nal", dolg_nal);
		cv.put("dolg_bn", dolg_bn);
		cv.put("inn_saldo", inn_saldo);
		cv.put("inn_name", inn_name);
		cv.put("chiller_norma", chiller_norma);
		cv.put("chiller_qty", chiller_qty);
		cv.put("dolg2", dolg2);
		getWritableDatabase().update("clients", cv, "_id="+Integer.toString(id), null);
	}
	
	/**
	 * SUM over no matching rows returns one row holding NULL, and getDouble then gives 0, so a
	 * client with no orders on that date reads as 0.
	 */
	public double getClientOrderSummByDate(int client_kod, int date) {
		Cursor c = getReadableDatabase().rawQuery("SELECT "
				+ "SUM(order_sum) "
				+ "FROM orders WHERE client_kod="+Integer.toString(client_kod)+" AND order_date="+Integer.toString(date), null);
		c.moveToFirst();
		return c.getDouble(0);
	}
	
	//clients table
	public int getClientNum(Cursor c) {return c.getInt(0);}
	public int getClientIsEdited(Cursor c) {return c.getInt(1);}
	public String getClientName(Cursor c) {return c.getString(2).toString();}
	public String getClientAddress(Cursor c) {return c.getString(3).toString();}
	public String getClientPhone(Cursor c) {return c.getString(4).toString();}
	public String getClientType(Cursor c) {return c.getString(5).toString();}
	public String getClientRoute(Cursor c) {return c.getString(6).toString();}
	public String getClientNotes(Cursor c) {return c.getString(7).toString();}
	public String getClientContact(Cursor c) {return c.getString(8).toString();}
	
	/**
	 * The first check returns "not found" on an empty result, so the "Not found!" branch below is
	 * never reached.
	 */
	public String getClientNameByNum(int cl_num) {
		String where[] = new String[] {Integer.toString(cl_num)};
		Cursor cr = getReadableDatabase().rawQuery("SELECT name FROM clients WHERE _id=?",where);
		if(cr.getCount() == 0) return "not found";
		cr.moveToFirst();
		return cr.getCount()!=0 ? cr.getString(0).toString() : "Not found!";
	}
	
	public int getClientTypePhotoCountByNum(int cl_num) {
		int result=0;
		String where[] = new String[] {Integer.toString(cl_num)};
		// A client whose type has no shop_type row still yields one row here, with 0 from IFNULL,
		// so the photo count is 0 rather than an empty cursor.
		Cursor cr = getReadableDatabase().rawQuery("SELECT IFNULL((SELECT min_photo_count FROM shop_type WHERE _id=type),0) FROM clients WHERE _id=?",where);
		if(cr.getCount() == 0) return 0;
		cr.moveToFirst();
		// The value is read as text and parsed, so a non-numeric min_photo_count would throw
		// NumberFormatException.
		if(cr.getCount() != 0) result = Integer.valueOf(cr.getString(0).toString());
		return result;
	}
	
	public String getClientTypeByNum(int cl_num) {
		String where[] = new String[] {Integer.toString(cl_num)};
		Cursor cr = getReadableDatabase().rawQuery("SELECT type FROM clients WHERE _id=?",where);
		if(cr.getCount() == 0) return "not found";
		cr.moveToFirst();
		return cr.getCount()!=0 ? cr.getString(0).toString() : "Not found!";
	}
	
	public String getClientAddressByNum(int cl_num) {
		String where[] = new String[] {Integer.toString(cl_num)};
		Cursor cr = getReadableDatabase().rawQuery("SELECT address FROM clients WHERE _id=?",where);
		if(cr.getCount() == 0) return "not found";
		cr.moveToFirst();
		return cr.getCount()!=0 ? cr.getString(0).toString() : "Not found!";
	}
	
	public String getClientPhoneByNum(int cl_num) {
		String where[] = new String[] {Integer.toString(cl_num)};
		Cursor cr = getReadableDatabase().rawQuery("SELECT phone FROM clients WHERE _id=?",where);
		if(cr.getCount() == 0) return "not found";
		cr.moveToFirst();
		return cr.getCount()!=0 ? cr.getString(0).toString() : "Not found!";
	}
	
	
	public boolean getClientIsClosed(Cursor c) {return c.getInt(9)!=0 ? true : false;}
	public double getClientOrderSumm(Cursor c) {return c.getDouble(10);}
	/**
	 * Treats any nonzero order sum in column 10 as ordered, so a sum that nets to exactly 0 reads
	 * as not ordered.
	 */
	public boolean getClientIsOrdered(Cursor c) {return c.getDouble(10)!=0 ? true : false;}
	public boolean getClientIsNoOrder(Cursor c) {return c.getDouble(11)!=0 ? true : false;}
	public double getClientDolgNal(Cursor c) {return c.getDouble(12);}
	public double getClientDolgBN(Cursor c) {return c.getDouble(13);}
	public int getClientDolgDate(Cursor c) {return c.getInt(14);}
	public int getClientDolgDelay(Cursor c) {return c.getInt(15);}
	/**
	 * Index 16 is also read by getClientLatitude and getClientSegment, so these accessors belong
	 * to different query layouts; use only the one matching the cursor's select list.
	 */
	public int getClientIsNew(Cursor c) {return c.getInt(16);}
	public double getClientLatitude(Cursor c) {return c.getDouble(16);}
	public double getClientLongitude(Cursor c) {return c.getDouble(17);}
	public int getClientHasNewCheck(Cursor c) {return c.getInt(18);}
	public double getClientOrderSumm_Nal(Cursor c) {return c.getDouble(19);}
	public double getClientOrderSumm_BN(Cursor c) {return c.getDouble(20);}
	public double getClientInn_Saldo(Cursor c) {return c.getDouble(21);}
	public String getClientInn_Name(Cursor c) {return c.getString(22);}
	public String getClientEquip2(Cursor c) {return c.getString(23);}
	public int getClientVisitOrder24(Cursor c) {return c.getInt(24);}
	public int getClientChillerNorma(Cursor c) {return c.getInt(25);}
	public int getClientChillerQty(Cursor c) {return c.getInt(26);}
	public int getClientDocFefoCount(Cursor c) {return c.getInt(27);}
	public int getClientStatusId(Cursor c) {return c.getInt(28);}
	public int getClientRotats(Cursor c) {return c.getInt(29);}
	public int getClientDolgIs1(Cursor c) {return c.getInt(30);}
	public int getClientLastInvoiceDayCount(Cursor c) {return c.getInt(31);}
	public float getClientNewCheckProcent(Cursor c) {return c.getFloat(32);}
	public double getClientNewCheckFilled(Cursor c) {return c.getDouble(33);}
	public double getClientDolg2(Cursor c) {return c.getDouble(34);}
	
	// column layout of the extended client card query
	public String getClientSegment(Cursor c) {return c.getString(16);}
	public int getClientVisit1(Cursor c) {return c.getInt(17);}
	public int getClientVisit2(Cursor c) {return c.getInt(18);}
	public int getClientVisit3(Cursor c) {return c.getInt(19);}
	public int getClientVisit4(Cursor c) {return c.getInt(20);}
	public int getClientVisit5(Cursor c) {return c.getInt(21);}
	public int getClientVisit6(Cursor c) {return c.getInt(22);}
	public int getClientVisit7(Cursor c) {return c.getInt(23);}
	public int getClientVisitOrder(Cursor c) {return c.getInt(24);}
	public int getClientDeliverOrder(Cursor c) {return c.getInt(25);}
	
	
	//MML
	
	public Cursor getMMLClientByDay(int day, String search){
		String s = "";
		if(day==1)s = "AND visit1=1";
		if(day==2)s = "AND visit2=1";
		if(day==3)s = "AND visit3=1";
		if(day==4)s = "AND visit4=1";
		if(day==5)s = "AND visit5=1";
		if(day==6)s = "AND visit6=1";
		if(day==7)s = "AND visit7=1";
		
		String w = "";
		if (search != null && !search.isEmpty()) {
			// Single quotes are doubled so the search text stays inside its SQL string literal.
			// Only the quote is escaped, so % and _ still act as LIKE wildcards: "5%" matches any
			// text containing 5.
			search = search.replace("'", "''");
			w = " AND (name LIKE '%" + search + "%' OR _id='" + search + "' OR " +
			"address LIKE '%" + search + "%' OR phone LIKE '%" + search + "%' OR " +
			"notes LIKE '%" + search + "%' OR contact_fio LIKE '%" + search + "%')";
		}
		
		// Both correlated counts read the visit date from OrdersActivity.date_int at call time, so
		// the cursor reflects whatever date that field held when this method ran. Column order is
		// fixed by getMMLClient* accessors, indexes 0 to 6.
		return getReadableDatabase().rawQuery("SELECT _id, name, address, phone, type, " +
				"IFNULL((SELECT COUNT(*) FROM mml WHERE type=clients.type AND (SELECT COUNT(*) FROM client_category WHERE client_kod=clients._id AND prod_category=category_id AND does=1)<>0),0), IFNULL((SELECT SUM( (SELECT COUNT(*) FROM order_list WHERE order_id=orders._id AND (IFNULL(qty,0)<>0 OR IFNULL(ttost,0)<>0) ) ) FROM orders WHERE client_kod=clients._id AND rep_date="+Integer.toString(OrdersActivity.date_int)+"),0) " +
				"    FROM clients WHERE _id<>-1 "+s+w, null); 
	}
	public int getMMLClientNum(Cursor c) {return c.getInt(0);}
	public String getMMLClientName(Cursor c) {return c.getString(1);}
	public String getMMLClientAdres(Cursor c) {return c.getString(2);}
	public String getMMLClientPhone(Cursor c) {return c.getString(3);}
	public String getMMLClientType(Cursor c) {return c.getString(4);}
	public int getMMLClientMML(Cursor c) {return c.getInt(5);}
	public int getMMLClientObCount(Cursor c) {return c.getInt(6);}
	
	
	public Cursor getProdMMLClientByDay(int client_id, String type){
		String s1 = "IFNULL((SELECT COUNT(*) FROM mml WHERE product_id=products._id AND type=? AND " +
				"(SELECT COUNT(*) FROM client_category WHERE client_kod="+Integer.toString(client_id)+" AND prod_category=category_id AND does=1)<>0),0)";
		
		// s2 counts order lines with a nonzero order quantity or a nonzero ttost value, so a
		// product stays listed if it was either ordered or had ttost recorded, even when it is
		// outside the mml set.
		String s2 = " IFNULL((SELECT SUM( (SELECT COUNT(*) FROM order_list WHERE order_id=orders._id AND product_kod=products._id AND (IFNULL(qty,0)<>0 OR IFNULL(ttost,0)<>0) ) ) FROM orders WHERE client_kod="+Integer.toString(client_id)+" AND rep_date="+Integer.toString(OrdersActivity.date_int)+"),0)";
		String s2_order = " IFNULL((SELECT SUM( (SELECT COUNT(*) FROM order_list WHERE order_id=orders._id AND product_kod=products._id AND IFNULL(qty,0)<>0 ) ) FROM orders WHERE client_kod="+Integer.toString(client_id)+" AND rep_date="+Integer.toString(OrdersActivity.date_int)+"),0)";
		String s2_ost = " IFNULL((SELECT SUM( (SELECT COUNT(*) FROM order_list WHERE order_id=orders._id AND product_kod=products._id AND IFNULL(ttost,0)<>0 ) ) FROM orders WHERE client_kod="+Integer.toString(client_id)+" AND rep_date="+Integer.toString(OrdersActivity.date_int)+"),0)";
		
		// s1 appears twice, once in the select list and once in WHERE, so it carries two "?"
		// placeholders and the argument array must hold type twice. Adding another "?" to s1 means
		// adding a third argument in the right place.
		return getReadableDatabase().rawQuery("SELECT _id, name, " +
				s1 +
				", "+s2_ost +
				", "+s2_order +
				"  FROM products WHERE "+s1+"<>0 OR "+s2+"<>0 ORDER BY category_order_num, order_num, _id ", new String[] {type, type});
	}
	public int getProdMMLProductNum(Cursor c) {return c.getInt(0);}
	public String getProdMMLProductName(Cursor c) {return c.getString(1);}
	public int getProdMMLProductCount(Cursor c) {return c.getInt(2);}
	public int getProdMMLOstCount(Cursor c) {return c.getInt(3);}
	public int getProdMMLOrderCount(Cursor c) {return c.getInt(4);}
	
	
	
	//Products table
	public Cursor getProductAll(String search){
		String w = "";
		if (search != null && !search.isEmpty()) {
			search = search.replace("'", "''");
			w = " AND (name LIKE '%" + search + "%' OR _id='" + search + "' OR " +
			"unit1 LIKE '%" + search + "%' OR unit2 LIKE '%" + search + "%' OR " +
			"format LIKE '%" + search + "%' OR group_1 LIKE '%" + search + "%')";
		}
		// The literal zeros at positions 11 to 13 keep this cursor the same width and column order
		// as the DvijOst queries, so one set of accessors can read both.
		return getReadableDatabase().rawQuery("SELECT " +
		"_id, num, name, coeff, unit1, unit2, price1, price2, format, kg, ost, 0, 0, 0, price3, price4 FROM products " +
		"WHERE _id<>-1 "+w+" ORDER BY category_order_num, order_num, _id", null);
	}
	
	public Cursor getProductById(int id){
		return getReadableDatabase().rawQuery("SELECT " +
		"_id, num, name, coeff, unit1, unit2, price1, price2, format, kg, ost, 0, 0, 0, price3, price4 FROM products " +
		"WHERE _id="+Integer.toString(id)+" ORDER BY category_order_num, order_num, _id", null);
	}
	
	public Cursor getProductByGrp(String grp, String search){
		String w = "";
		if (search != null && !search.isEmpty()) {
			search = search.replace("'", "''");
			w = " AND (name LIKE '%" + search + "%' OR _id='" + search + "' OR " +
			"unit1 LIKE '%" + search + "%' OR unit2 LIKE '%" + search + "%' OR " +
			"format LIKE '%" + search + "%' OR group_1 LIKE '%" + search + "%')";
		}
		// Unlike getProductAll, the ORDER BY has no trailing _id, so products with equal
		// category_order_num and order_num may come in any order.
		return getReadableDatabase().rawQuery("SELECT " +
		"_id, num, name, coeff, unit1, unit2, price1, price2, format, kg, ost, 0, 0, 0, price3, price4 FROM products " +
		"WHERE group_1=?" +
		w +
		" ORDER BY category_order_num, order_num", new String[] {grp});
	}
	
	public Cursor getProductByCategory(String group_1){
		return getReadableDatabase().rawQuery("SELECT " +
		"_id, num, name, coeff, unit1, unit2, price1, price2, format, kg, ost, 0, 0, 0, price3, price4 FROM products " +
		"WHERE group_1=? ORDER BY category_order_num, order_num", new String[] {group_1});
	}
	
	public Cursor getProductByCategoryOnlyOst(String group_1){
		String wh = " AND group_1=?";
		String[] args = new String[] {group_1};
		// An empty group drops the group filter and the bound argument together; the argument list
		// must match the number of "?" in the text.
		if("".equals(group_1)) { wh=""; args=null; }
		return getReadableDatabase().rawQuery("SELECT " +
		"_id, num, name, coeff, unit1, unit2, price1, price2, format, kg, ost, 0, 0, 0, price3, price4 FROM products " +
		"WHERE ost>0 "+wh+" ORDER BY category_order_num, order_num", args);
	}
	
	public Cursor getProductByCategoryOnlyOstVan(String group_1){
		String wh = " AND group_1=?";
		String[] args = new String[] {group_1};
		if("".equals(group_1)) { wh=""; args=null; }
		return getReadableDatabase().rawQuery("SELECT " +
		"_id, num, name, coeff, unit1, unit2, price1, price2, format, kg, ost, 0, 0, 0, price3, price4 FROM products " +
		"WHERE van_ost>0 "+wh+" ORDER BY category_order_num, order_num", args);
	}
	
	/**
	 * wh is appended as raw SQL after the search filter, so the caller must pass a complete
	 * condition starting with AND, or an empty string.
	 */
	public Cursor getProductDvijOst(String search, String wh){
		String w = "";
		if (search != null && !search.isEmpty()) {
			search = search.replace("'", "''");
			w = " AND (name LIKE '%" + search + "%' OR _id='" + search + "' OR " +
			"unit1 LIKE '%" + search + "%' OR unit2 LIKE '%" + search + "%' OR " +
			"format LIKE '%" + search + "%' OR group_1 LIKE '%" + search + "%')";
		}
		// The SUM subquery gives NULL when a product has no oborot rows for the date, not 0, so
		// readers of column 11 should expect null.
		return getReadableDatabase().rawQuery("SELECT " +
		"_id, num, name, coeff, unit1, unit2, price1, price2, format, kg, ost, " +
				"(SELECT SUM(qty) FROM oborot WHERE product_kod=products._id AND ob_date="+Integer.toString(OrdersActivity.date_int)+"), " +
				"plan_qty, actual_qty, price3, price4, virtual_wh_type FROM products " +
		"WHERE _id<>-1 "+w+" "+wh+" ORDER BY category_order_num, order_num, _id", null);
	}
	
	public Cursor getProductByGrpDvijOst(String grp, String search, String wh){
		String w = "";
		if (search != null && !search.isEmpty()) {
			search = search.replace("'", "''");
			// Here _id is matched with LIKE, so a search for "12" also finds 112 and 120; the
			// other search filters compare _id exactly.
			w = " AND (name LIKE '%" + search + "%' OR _id LIKE '%" + search + "%')";
		}
		return getReadableDatabase().rawQuery("SELECT " +
		"_id, num, name, coeff, unit1, unit2, price1, price2, format, kg, ost, " +
		"(SELECT SUM(qty) FROM oborot WHERE product_kod=products._id AND ob_date="+Integer.toString(OrdersActivity.date_int)+"), " +
		"plan_qty, actual_qty, price3, price4, virtual_wh_type FROM products " +
		"WHERE group_1=?" +
		w +
		" "+wh+" ORDER BY category_order_num, order_num", new String[] {grp});
	}
	
	public ArrayList<String> getProductGroups(){
		ArrayList<String> ar = new ArrayList<String>();
	    // DISTINCT with ORDER BY on a column outside the select list lets SQLite pick any
	    // category_order_num from each group's rows, so group order is only as stable as that
	    // value within a group.
	    Cursor c = getReadableDatabase().rawQuery("SELECT DISTINCT(group_1) FROM products ORDER BY category_order_num ", null);
	    c.moveToFirst();
	    // An empty result adds nothing; the loop runs getCount times and moveToNext steps through
	    // each row. A NULL group_1 would throw on toString.
	    for(int i=0;i<=c.getCount()-1;i++){
	    	ar.add(c.getString(0).toString());
	    	c.moveToNext();
	    }
	    return ar;
	}
	
	/**
	 * Indexes 26 onward here overlap the base layout's chiller, status and dolg columns, so this
	 * set also applies only to its own query.
	 */
	public String getClientFirmName(Cursor c) {return c.getString(26);}
	public String getClientFirmINN(Cursor c) {return c.getString(27);}
	public String getClientFirmAddress(Cursor c) {return c.getString(28);}
	public String getClientBoss(Cursor c) {return c.getString(29);}
	public String getClientContactFIOTimes(Cursor c) {return c.getString(30);}
	public String getClientClientType(Cursor c) {return c.getString(31);}
	public String getClientTTStatus(Cursor c) {return c.getString(32);}
	public String getClientRejim(Cursor c) {return c.getString(33);}
	public int getClientSquare(Cursor c) {return c.getInt(34);}
	public String getClientNasenka(Cursor c) {return c.getString(35);}
	public int getClientNumVisitInWeek(Cursor c) {return c.getInt(36);}
	public String getClientRushHour(Cursor c) {return c.getString(37);}
	public String getClientPartnerBegin(Cursor c) {return c.getString(38);}
	public int getClientIsArenda(Cursor c) {return c.getInt(39);}
	public int getClientIsPotential(Cursor c) {return c.getInt(40);}
	public String getClientTorgOborud(Cursor c) {return c.getString(41);}
	public int getClientPayBN(Cursor c) {return c.getInt(42);}
	public int getClientPayNal(Cursor c) {return c.getInt(43);}
	public int getClientPayOther(Cursor c) {return c.getInt(44);}
	public int getClientPayDolg(Cursor c) {return c.getInt(45);}
	public int getClientPayPrepaid(Cursor c) {return c.getInt(46);}
	public int getClientCreditPositive(Cursor c) {return c.getInt(47);}
	public int getClientCreditNegative(Cursor c) {return c.getInt(48);}
	public int getClientCreditDolg(Cursor c) {return c.getInt(49);}
	public int getClientCreditNarushitel(Cursor c) {return c.getInt(50);}
	public double getClientDolgAll(Cursor c) {return c.getDouble(51);}
	public String getClientShopType(Cursor c) {return c.getString(52);}
	public String getClientOwnerForm(Cursor c) {return c.getString(53);}
	public int getClientSeatCount(Cursor c) {return c.getInt(54);}
	public String getClientContractNum(Cursor c) {return c.getString(55);}
	public int getClientContractDate(Cursor c) {return c.getInt(56);}
	public String getClientBossPhone(Cursor c) {return c.getString(57);}
	public String getClientEquip(Cursor c) {return c.getString(58);}
	public int getClientStatusBlockType(Cursor c) {return c.getInt(59);}
	public int getClientKassaCount(Cursor c) {return c.getInt(60);}
	public String getClientZakupNpl(Cursor c) {return c.getString(61);}
	public String getClientZakupUht(Cursor c) {return c.getString(62);}
	public String getClientZakupButter(Cursor c) {return c.getString(63);}
	public String getClientZakupFirmBazar(Cursor c) {return c.getString(64);}
	
	public ArrayList<String> getShopTypeList(){
		ArrayList<String> ar = new ArrayList<String>();
	    Cursor c = getReadableDatabase().rawQuery("SELECT " +
	    		"_id, name FROM shop_type ", null);
	    c.moveToFirst();
	    for(int i=0;i<=c.getCount()-1;i++){
	    	// Each entry is "id - name", e.g. "3 - Kiosk"; a NULL name makes toString throw.
	    	ar.add(c.getString(0).toString()+ " - " +c.getString(1).toString());
	    	c.moveToNext();
	    }
	    return ar;
	}
	
	public ArrayList<String> getShopTypeListOnlyId(){
		ArrayList<String> ar = new ArrayList<String>();
	    Cursor c = getReadableDatabase().rawQuery("SELECT _id FROM shop_type ", null);
	    c.moveToFirst();
	    for(int i=0;i<=c.getCount()-1;i++){
	    	ar.add(c.getString(0).toString());
	    	c.moveToNext();
	    }
	    return ar;
	}
	
	public ArrayList<String> getShopTypeListIds(){
		ArrayList<String> ar = new ArrayList<String>();
	    Cursor c = getReadableDatabase().rawQuery("SELECT _id FROM shop_type ", null);
	    c.moveToFirst();
	    for(int i=0;i<=c.getCount()-1;i++){
	    	ar.add(c.getString(0).toString());
	    	c.moveToNext();
	    }
	    return ar;
	}
	
	public ArrayList<String> getBasesListIds(){
		ArrayList<String> ar = new ArrayList<String>();
	    Cursor c = getReadableDatabase().rawQuery("SELECT _id FROM bases ", null);
	    c.moveToFirst();
	    // The "-1" entry comes first so its position lines up with the "ВСЕ" entry from
	    // getBasesListNames; both lists must keep the same query order for indexes to match.
	    ar.add("-1");
	    for(int i=0;i<=c.getCount()-1;i++){
	    	ar.add(c.getString(0).toString());
	    	c.moveToNext();
	    }
	    return ar;
	}
	 
	public ArrayList<String> getBasesListNames(){
		ArrayList<String> ar = new ArrayList<String>();
		Cursor c = getReadableDatabase().rawQuery("SELECT name FROM bases ", null);
		c.moveToFirst();
		// Position 0 is reserved for this entry, so base names start at index 1, matching
		// getBasesListIds.
		ar.add("ВСЕ");
		for(int i=0;i<=c.getCount()-1;i++){
			ar.add(c.getString(0).toString());
			c.moveToNext();
		}
		return ar;
	}
	
}
