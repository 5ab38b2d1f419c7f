package com.dallevik;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper
{	
	public void updateOrder(int id,String client_kod,int date,String doc_num,String notes,int price_type,boolean is_bn,double sum,double sum_nal,double sum_bn,double order_kg,int status,double latitude,double longitude,int deliver_date,int self_deliver,int face_count,int reason_id,boolean is_dolg,int dolg_date,int dolg_nal,int dolg_bn,int took_seconds,double van_sum,int pay_summ,int is_immediate,int is_plastik,String deltime_1,String deltime_2)
	{
		ContentValues cv = new ContentValues();
		cv.put("client_kod",client_kod);
		cv.put("order_date",date);
		cv.put("doc_num",doc_num);
		cv.put("notes",notes);
		cv.put("price_type",price_type);
		// is_bn is stored as the text "1" or "0" here, while dolg_is below is stored as an
		// integer. getOrderIsBN compares the value with 1.
		if (is_bn)
			cv.put("is_bn","1");
		else
			cv.put("is_bn","0");
		cv.put("order_sum",sum);
		cv.put("order_sum_nal",sum_nal);
		cv.put("order_sum_bn",sum_bn);
		cv.put("order_kg", order_kg);
		cv.put("van_sum", van_sum);
		cv.put("status",status);
		cv.put("gps_latitude",latitude);
		cv.put("gps_longitude",longitude);
		cv.put("deliver_date",deliver_date);
		cv.put("self_deliver",self_deliver);
		cv.put("face_count",face_count);
		cv.put("no_order_reason", reason_id);
		if (is_dolg)
			cv.put("dolg_is",1);
		else
			cv.put("dolg_is",0);
		// The column name deedline_date is spelled this way in the table and must match exactly.
		cv.put("deedline_date",dolg_date);
		cv.put("dolg_nal_summ",dolg_nal);
		cv.put("dolg_bn_summ",dolg_bn);
		cv.put("took_seconds",took_seconds);
		cv.put("pay_summ",pay_summ);
		cv.put("is_immediate",is_immediate);
		cv.put("is_plastik",is_plastik);
		cv.put("deltime_1",deltime_1);
		cv.put("deltime_2",deltime_2);
		
		String[] args = {Integer.toString(id)};
		getWritableDatabase().update("orders", cv, "_id=?", args);		
	}
	public void updateOrderPhoto(int id,int photo_count)
	{
		ContentValues cv = new ContentValues();
		cv.put("photo_count",photo_count);
		String[] args = {Integer.toString(id)};
		getWritableDatabase().update("orders", cv, "_id=?", args);				
	}
	public void updateOrderRepDate(int id,int rep_date)
	{
		ContentValues cv = new ContentValues();
		cv.put("rep_date",rep_date);
		String[] args = {Integer.toString(id)};
		getWritableDatabase().update("orders", cv, "_id=?", args);
		// Keeps this order's turnover rows dated by the order's report date. It must run after the
		// orders update above, because the subquery reads rep_date back from orders.
		getReadableDatabase().execSQL("UPDATE oborot SET ob_date=(SELECT rep_date FROM orders WHERE _id=order_id) WHERE order_id="+Integer.toString(id));
	}
	public void updateOrderStatus(int id,int status)
	{
		ContentValues cv = new ContentValues();
		cv.put("status",status);
		String[] args = {Integer.toString(id)};
		getWritableDatabase().update("orders", cv, "_id=?", args);				
	}
	public void updateOrderWhId(int id,int wh_id)
	{
		ContentValues cv = new ContentValues();
		cv.put("wh_id",wh_id);
		String[] args = {Integer.toString(id)};
		getWritableDatabase().update("orders", cv, "_id=?", args);				
	}
	
	public void updateOrderBuxCommit(int id,int bux_commit)
	{
		ContentValues cv = new ContentValues();
		cv.put("bux_commit",bux_commit);
		String[] args = {Integer.toString(id)};
		getWritableDatabase().update("orders", cv, "_id=?", args);						
	}
	
	/**
	 * The getOrder* readers below take a cursor already positioned on a row of the order query and
	 * read by fixed column index. That index is tied to that query's select list.
	 */
	public int getOrderClientNum(Cursor curor)
	{
		return curor.getInt(1);
	}
	public String getOrderDate(Cursor curor)
	{
		return curor.getString(2);
	}
	public int getOrderDateInt(Cursor curor)
	{
		return curor.getInt(2);
	}
	
	public String getOrderNotes(Cursor curor)
	{
		return curor.getString(4);
	}
	
	public int getOrderPriceType(Cursor curor)
	{
		return curor.getInt(5);
	}
	public boolean getOrderIsBN(Cursor curor)
	{
		return (curor.getInt(6) == 1);
	}
	public double getOrderSum(Cursor curor)
	{
		return curor.getDouble(7);
	}
	public int getOrderStatus(Cursor curor)
	{
		return curor.getInt(8);
	}
	/**
	 * The text shows column 9 first, then column 10. Column 9 is also the one read as longitude
	 * below, and column 10 as latitude.
	 */
	public String getOrderGPS(Cursor curor)
	{
		return curor.getString(9) + "  -  " + curor.getString(10);
	}
	public double getOrderGPS_latitude(Cursor curor)
	{
		return curor.getDouble(10);
	}
	public double getOrderGPS_longitude(Cursor curor)
	{
		return curor.getDouble(9);
	}	
	
	
	public double getOrderSumById(int order_id)
	{
		// The query filters by order_id with no bound argument.
		Cursor curor = getReadableDatabase().rawQuery("SELECT SUM(summ) FROM order_list WHERE order_id="+Integer.toString(order_id), null);
		curor.moveToFirst();		

		// An aggregate query always returns exactly one row. When there are no lines, that row
		// holds NULL and getDouble reads it as 0, so both branches end up returning 0.
		if (curor.getCount() == 0)
			return 0;
		else
			return curor.getDouble(0);			
	}		
	
	public String getOrderClientName(Cursor curor)
	{
		return curor.getString(11).toString();
	}
	public int getOrderDeliverDate(Cursor curor)
	{
		return curor.getInt(12);
	}
	public int getOrderSelfDeliver(Cursor curor)
	{
		return curor.getInt(13);
	}
	public int getOrderFaceCount(Cursor curor)
	{
		return curor.getInt(14);
	}
	public String getOrderTime(Cursor curor)
	{
		return curor.getString(15);
	}
	public int getOrderDolgDate(Cursor curor)
	{
		return curor.getInt(16);
	}
	public int getOrderDolgNalSumm(Cursor curor)
	{
		return curor.getInt(17);
	}
	public int getOrderDolgBNSumm(Cursor curor)
	{
		return curor.getInt(18);
	}
	public int getOrderDolgDeedLine(Cursor curor)
	{
		return curor.getInt(19);
	}
	public int getOrderNoOrderReason(Cursor curor)
	{
		return curor.getInt(20);
	}
	public int getOrderDolgIs(Cursor curor)
	{
		return curor.getInt(21);
	}
	public int getOrderSUMNal(Cursor curor)
	{
		return curor.getInt(22);
	}
	public int getOrderSUMBN(Cursor curor)
	{
		return curor.getInt(23);
	}
	public double getOrderClientDolgNal(Cursor curor)
	{
		return curor.getDouble(24);
	}
	public double getOrderClientDolgBN(Cursor curor)
	{
		return curor.getDouble(25);
	}
	public int getOrderTookSeconds(Cursor curor)
	{
		return curor.getInt(26);
	}	
	public int getOrderForVan(Cursor curor)
	{
		return curor.getInt(27);
	}	
	public double getOrderVanSum(Cursor curor)
	{
		return curor.getDouble(28);
	}
	
	public int getOrderMinPhotoCount(Cursor curor)
	{
		return curor.getInt(29);
	}
	public int getOrderPhotoCount(Cursor curor)
	{
		return curor.getInt(30);
	}
	public int getOrderCheckRequired(Cursor curor)
	{
		return curor.getInt(31);
	}	
	public int getOrderPaySum(Cursor curor)
	{
		return curor.getInt(32);
	}
	public int getOrderIsImmediate(Cursor curor)
	{
		return curor.getInt(33);
	}
	public int getOrderRepDate(Cursor curor)
	{
		return curor.getInt(34);
	}
	public int getOrderBuxCommit(Cursor curor)
	{
		return curor.getInt(35);
	}
	public double getOrderClientInnSaldo(Cursor curor)
	{
		return curor.getDouble(36);
	}
	public String getOrderClientInnName(Cursor curor)
	{
		return curor.getString(37);
	}
	public int getOrderIsPlastik(Cursor curor)
	{
		return curor.getInt(38);
	}
	public int getOrderWhId(Cursor curor)
	{
		return curor.getInt(39);
	}
	public String getOrderWhName(Cursor curor)
	{
		return curor.getString(40);
	}
	public int getOrderTypeId(Cursor curor)
	{
		return curor.getInt(41);
	}
	public String getOrderDeliverTime1(Cursor curor)
	{
		return curor.getString(42);
	}
	public String getOrderDeliverTime2(Cursor curor)
	{
		return curor.getString(43);
	}	
	
	//order list
	
	public void addOrderList(int order_id,String product_kod,int coeff,int is_upak,double sklad,double qty,double summ)
	{
		ContentValues cv = new ContentValues();
		cv.put("order_id",order_id);
		cv.put("product_kod",product_kod);
		cv.put("coeff",coeff);
		cv.put("is_upak",is_upak);
		cv.put("qty",qty);
		cv.put("summ",summ);
		// A new line starts with zero ttost and zero ost. Price, kg and van fields are left unset
		// until updateOrderListQty fills them in.
		cv.put("ttost", 0);
		cv.put("ost", 0);
		// The second argument, "name", is the nullColumnHack used when the values are empty. Since
		// cv always has values here, it has no effect.
		getWritableDatabase().insert("order_list", "name", cv);		
	}
	
	public void updateOrderListQty(int order_id,int id,int prod_id,int qty,int ttost,double price,double summ,int sklad,int coeff,double kg,int client_id,int date,int rec_qty,int van_qty,double van_price,double van_summ,int have_ttost,int type_id)
	{
		String[] args = {Integer.toString(id)};
		ContentValues cv = new ContentValues();
		cv.put("qty", qty);
		cv.put("ttost", ttost);
		cv.put("price", myRound(price));
		cv.put("summ", myRound(summ));
		cv.put("van_qty", van_qty);
		cv.put("van_price", myRound(van_price));
		cv.put("van_summ", myRound(van_summ));
		// The weight is the quantity divided by the pack coefficient, times the unit weight. qty
		// and coeff are both ints, so the division truncates: qty 25, coeff 10, kg 2.0 gives 2*2.0
		// = 4.0, not 5.0. A zero coefficient falls back to qty*kg so the division never runs with
		// zero.
		if (coeff != 0)
			cv.put("kg", ((qty/coeff)*kg));
		else
			cv.put("kg", (qty * kg));
		cv.put("recommend_qty", rec_qty);
		cv.put("have_ttost", have_ttost);
		getWritableDatabase().update("order_list", cv, "_id=?", args);
		
		//--- order oborot
		getReadableDatabase().execSQL("DELETE FROM oborot WHERE order_list_id="+Integer.toString(id));
		
		ContentValues cv2 = new ContentValues();
		cv2.put("client_kod", client_id);		
		cv2.put("product_kod", prod_id);
		cv2.put("ob_date", date);
		// Only type 0 is recorded as positive movement. Any other type stores qty, van_qty and
		// summa with the sign flipped, so an item of 5 at 120.00 is written as -5 and -120.00.
		if (type_id == 0){
			cv2.put("qty", qty);
			cv2.put("van_qty", van_qty);
			cv2.put("summa", myRound(summ));	
		}else {
			cv2.put("qty", qty*-1);
			cv2.put("van_qty", van_qty*-1);
			cv2.put("summa", myRound(-1d*summ));	
		}				
		
		cv2.put("order_id", order_id);
		cv2.put("order_list_id", id);		
		getWritableDatabase().insert("oborot", "name", cv2);		
	}
	
	public void updateOrderListIsBN(int id,int is_bn)
	{
		String[] args = {Integer.toString(id)};
		ContentValues cv = new ContentValues();
		cv.put("is_bn", is_bn);
		getWritableDatabase().update("order_list", cv, "_id=?", args);
	}	
	
	public void updateOrderListIsPlastik(int id,boolean is_plastik)
	{
		String[] args = {Integer.toString(id)};
		ContentValues cv = new ContentValues();
		if (is_plastik)
			cv.put("is_plastik", 1);
		else
			cv.put("is_plastik", 0);
			
		getWritableDatabase().update("order_list", cv, "_id=?", args);
	}		
	
	public void updateOrderListMemo(int id,String memo)
	{
		String[] args = {Integer.toString(id)};
		ContentValues cv = new ContentValues();
		cv.put("memo", memo);
		
		getWritableDatabase().update("order_list", cv, "_id=?", args);
	}	
	
	public Cursor getOrderListById(int id,String sql_where,String type,int client_id)
	{		
		String[] args = {type, Integer.toString(id)};		
		// Stock still free today: the row's stored ost, minus every quantity put into oborot for
		// this product on today's date, plus this line's own qty. The line's own qty is added back
		// because its own oborot row is part of that sum. For example, ost 50, oborot total 12 of
		// which 4 is this line, gives 50-12+4 = 42.
		String ost = "IFNULL(ost,0)-IFNULL((SELECT SUM(oborot.qty) FROM oborot WHERE oborot.product_kod=order_list.product_kod AND ob_date="+Integer.toString(getDate())+"),0)+IFNULL(qty,0)";
		// Stock from products.ost7_qty, reduced only by today's oborot rows whose order line has
		// is_bn 1 or 3. Unlike ost, this line's own qty is not added back.
		String ost2 = "IFNULL((SELECT ost7_qty FROM products WHERE _id=product_kod),0)-IFNULL((SELECT SUM(oborot.qty) FROM oborot WHERE oborot.product_kod=order_list.product_kod AND ob_date="+Integer.toString(getDate())+" AND (SELECT COUNT(*) FROM order_list WHERE _id=order_list_id AND (is_bn=1 OR is_bn=3))<>0),0)";
		// When ver_wh_for_ab is off, the column is still emitted as a constant 0, so the column
		// positions of the result stay the same.
		if (!EsaleActivity.ver_wh_for_ab){
			ost2 = " 0 ";
		}
		String van_ost = "IFNULL(van_ost,0)-IFNULL((SELECT SUM(oborot.van_qty) FROM oborot WHERE oborot.product_kod=order_list.product_kod AND ob_date="+Integer.toString(getDate())+"),0)+IFNULL(van_qty,0)";
		// Callers read this cursor by position, so any change to the order of the selected columns
		// shifts every field that follows it. The first ? binds type in the mml subquery and the
		// second binds order_id, matching the order of args. sql_where is appended as raw SQL and
		// must start with AND or be empty.
		return getReadableDatabase().rawQuery("SELECT _id, product_kod, IFNULL((SELECT products.name FROM products WHERE products._id=product_kod), 'not found'), "+ost+", qty, summ, price, IFNULL((SELECT coeff FROM products WHERE _id=product_kod), 1), ttost, IFNULL((SELECT unit1 FROM products WHERE _id=product_kod), 'упак'), IFNULL((SELECT unit2 FROM products WHERE _id=product_kod), 'шт'), IFNULL(is_bn,0), memo, IFNULL((SELECT kg FROM products WHERE _id=product_kod), 0), IFNULL((SELECT must_coeff FROM products WHERE _id=product_kod), 0), prev_ost, prev_qty, recommend_qty, IFNULL((SELECT products.num FROM products WHERE products._id=product_kod), ''), IFNULL((SELECT virtual_wh_type FROM products WHERE products._id=product_kod),0), IFNULL((SELECT must_enter_osttt FROM products WHERE products._id=product_kod),0), IFNULL((SELECT COUNT(*) FROM mml WHERE product_id=order_list.product_kod AND type=? AND (SELECT COUNT(*) FROM client_category WHERE client_kod="+Integer.toString(client_id)+" AND prod_category=category_id AND does=1)<>0),0), "+van_ost+", IFNULL(van_qty,0), IFNULL(van_price,0), IFNULL(van_summ,0), IFNULL((SELECT coeff_price FROM products WHERE products._id=product_kod),0), IFNULL(must_ttost,0), IFNULL(have_ttost,0), IFNULL(promotion_procent, 0), IFNULL(promotion_summ,0), IFNULL((SELECT exp_date FROM rotat WHERE client_id="+Integer.toString(client_id)+" AND product_id=product_kod LIMIT 1), 0), IFNULL((SELECT COUNT(*) FROM doc_rotat WHERE client_id="+Integer.toString(client_id)+" AND product_id=product_kod LIMIT 1), 0),  "+ost2+", IFNULL(is_plastik,0), IFNULL((SELECT auto_skidka_min_qty FROM products WHERE products._id=product_kod), 0) as auto_skidka_min_qty FROM order_list WHERE order_id=? "+sql_where+" ",args);		
	}	
	
	public Cursor getOrderListProdGrpById(int id,String sql_where,String type,int client_id,boolean show_all)
	{		
		String[] args = {Integer.toString(id)};		
		
		// Rows are kept only while the computed free stock (see ost in getOrderListById) is above
		// zero. show_all drops this filter.
		String ost_where = " AND IFNULL(ost,0)-IFNULL((SELECT SUM(oborot.qty) FROM oborot WHERE oborot.product_kod=order_list.product_kod AND ob_date="+Integer.toString(getDate())+"),0)+IFNULL(qty,0)>0";
		if (show_all)
			ost_where = "";
		
		String ost = "IFNULL(van_ost,0)-IFNULL((SELECT SUM(oborot.van_qty) FROM oborot WHERE oborot.product_kod=order_list.product_kod AND ob_date="+Integer.toString(getDate())+"),0)+IFNULL(van_qty,0)";
		// One row per product group_1. MAX(_id) stands in as the row id that cursor adapters
		// require. The last column counts rotat entries minus doc_rotat entries for this client
		// per product, summed over the group.
		return getReadableDatabase().rawQuery("SELECT MAX(_id) as _id, (SELECT group_1 FROm products WHERE products._id=product_kod) as group1, SUM(summ), SUM(van_summ), (SELECT category_id FROm products WHERE products._id=product_kod), SUM(IFNULL(must_ttost,0)), SUM(IFNULL(have_ttost,0)), SUM(IFNULL(promotion_summ,0)), SUM(IFNULL((SELECT COUNT(*) FROM rotat WHERE client_id="+Integer.toString(client_id)+" AND product_id=product_kod)-(SELECT COUNT(*) FROM doc_rotat WHERE client_id="+Integer.toString(client_id)+" AND product_id=product_kod),0)) FROM order_list WHERE order_id=? "+sql_where+ost_where+" GROUP BY group1",args);		
	}
	
	
	
	public Cursor getOrderListProdGrpByIdForVan(int id,String sql_where,String type,int client_id)
	{		
		String[] args = {Integer.toString(id)};		
		
		String ost = "(IFNULL(van_ost,0)-IFNULL((SELECT SUM(oborot.van_qty) FROM oborot WHERE oborot.product_kod=order_list.product_kod AND ob_date="+Integer.toString(getDate())+"),0)+IFNULL(van_qty,0))";
		// Same grouping as getOrderListProdGrpById, but the rows are always filtered on van stock
		// being above zero rather than on regular stock.
		return getReadableDatabase().rawQuery("SELECT MAX(_id) as _id, (SELECT group_1 FROm products WHERE products._id=product_kod) as group1, SUM(summ), SUM(van_summ), (SELECT category_id FROm products WHERE products._id=product_kod), SUM(IFNULL(must_ttost,0)), SUM(IFNULL(have_ttost,0)), SUM(IFNULL(promotion_summ,0)), SUM(IFNULL((SELECT COUNT(*) FROM rotat WHERE client_id="+Integer.toString(client_id)+" AND product_id=product_kod)-(SELECT COUNT(*) FROM doc_rotat WHERE client_id="+Integer.toString(client_id)+" AND product_id=product_kod),0)) FROM order_list WHERE order_id=? "+sql_where+" AND "+ost+">0 GROUP BY group1",args);		
	}
	
	public Cursor getOrderListByGroup(int id,String grp,String sql_where,String type,int client_id,String search)
	{		
		// The args are bound in the order of the ? marks: type for mml, then order_id, then the
		// group name.
		String[] args = {type, Integer.toString(id), grp};		
		String ost = "IFNULL(ost,0)-IFNULL((SELECT SUM(oborot.qty) FROM oborot WHERE oborot.product_kod=order_list.product_kod AND ob_date="+Integer.toString(getDate())+"),0)+IFNULL(qty,0)";
		String ost2 = "IFNULL((SELECT ost7_qty FROM products WHERE _id=product_kod),0)-IFNULL((SELECT SUM(oborot.qty) FROM oborot WHERE oborot.product_kod=order_list.product_kod AND ob_date="+Integer.toString(getDate())+" AND (SELECT COUNT(*) FROM order_list WHERE _id=order_list_id AND (is_bn=1 OR is_bn=3))<>0),0)";
		if (!EsaleActivity.ver_wh_for_ab){
			ost2 = " 0 ";
		}
		String van_ost = "IFNULL(van_ost,0)-IFNULL((SELECT SUM(oborot.van_qty) FROM oborot WHERE oborot.product_kod=order_list.product_kod AND ob_date="+Integer.toString(getDate())+"),0)+IFNULL(van_qty,0)";
		String sql_search = "";
		// quotes in the search text are doubled so they stay inside the SQL literal
		if (!search.toString().equals(""))
			sql_search = " AND (SELECT products.name FROM products WHERE products._id=product_kod) LIKE '%"+search.replace("'", "''")+"%'";
		// The column layout matches getOrderListById, so the same positional readers work on both
		// cursors. One difference: is_bn is returned raw here rather than wrapped in IFNULL.
		return getReadableDatabase().rawQuery("SELECT _id, product_kod, IFNULL((SELECT products.name FROM products WHERE products._id=product_kod), 'not found'), "+ost+", qty, summ, price, IFNULL((SELECT coeff FROM products WHERE _id=product_kod), 1), ttost, IFNULL((SELECT unit1 FROM products WHERE _id=product_kod), 'упак'), IFNULL((SELECT unit2 FROM products WHERE _id=product_kod), 'шт'), is_bn, memo, IFNULL((SELECT kg FROM products WHERE _id=product_kod), 0), IFNULL((SELECT must_coeff FROM products WHERE _id=product_kod), 0), prev_ost, prev_qty, recommend_qty, IFNULL((SELECT products.num FROM products WHERE products._id=product_kod), ''), IFNULL((SELECT virtual_wh_type FROM products WHERE products._id=product_kod),0), IFNULL((SELECT must_enter_osttt FROM products WHERE products._id=product_kod),0), IFNULL((SELECT COUNT(*) FROM mml WHERE product_id=order_list.product_kod AND type=? AND (SELECT COUNT(*) FROM client_category WHERE client_kod="+Integer.toString(client_id)+" AND prod_category=category_id AND does=1)<>0),0), "+van_ost+", IFNULL(van_qty,0), IFNULL(van_price,0), IFNULL(van_summ,0), IFNULL((SELECT coeff_price FROM products WHERE products._id=product_kod),0), IFNULL(must_ttost,0), IFNULL(have_ttost,0), IFNULL(promotion_procent, 0), IFNULL(promotion_summ,0), IFNULL((SELECT exp_date FROM rotat WHERE client_id="+Integer.toString(client_id)+" AND product_id=product_kod LIMIT 1), 0), IFNULL((SELECT COUNT(*) FROM doc_rotat WHERE client_id="+Integer.toString(client_id)+" AND product_id=product_kod LIMIT 1), 0), "+ost2+", IFNULL(is_plastik,0), IFNULL((SELECT auto_skidka_min_qty FROM products WHERE products._id=product_kod), 0) as auto_skidka_min_qty FROM order_list WHERE order_id=? AND IFNULL((SELECT products.group_1 FROM products WHERE products._id=product_kod), 'not found')=? "+sql_where+" "+sql_search+" ",args);		
	}

}
