package com.dallevik;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

    /**
     * The column getters in this class read by position, so each index has to match the column
     * order of the SELECT that produced the cursor.
     */
    public String getOrderRivalName(Cursor c) {
		return c.getString(2).toString();
	}
    
    public int getOrderRivalPrice1(Cursor c) {
		return c.getInt(3);
	}
    
    public int getOrderRivalPrice2(Cursor c) {
		return c.getInt(4);
	}
    
    /**
     * Filters on order_id, not on the row's own _id, so the cursor may hold several promotion rows
     * for one order.
     */
    public Cursor getOrderPromotionById(int id) {
    	Cursor c;
    	String args[]={Integer.toString(id)};
    	SQLiteDatabase db = this.getReadableDatabase();

    	// IFNULL turns missing sum, category, product and quantity into 0, so the int getters
    	// below never see NULL in those columns.
    	c = db.rawQuery("SELECT _id, order_id, promotion_id, IFNULL(summ,0), IFNULL(prod_category_id,0), IFNULL(product_id,0), IFNULL(qty,0) FROM order_promotion WHERE order_id=? ", args);
    	
    	return c;
	}

    /**
     * The id is the row's _id in order_promotion, as returned by getOrderPromotionId, not the
     * order id.
     */
    public void updateOrderPromotionSumm(int id, int summ) {

    	SQLiteDatabase db = this.getWritableDatabase();
        
    	ContentValues cv = new ContentValues();
	cv.put("summ", summ);
	db.update("order_promotion", cv, "_id=" + Integer.toString(id), null);
    }
    
    public int getOrderPromotionId(Cursor c) {
		return c.getInt(0);
	}
    
    public int getOrderPromotionOrderId(Cursor c) {
		return c.getInt(1);
	}
    
    public int getOrderPromotionDicId(Cursor c) {
		return c.getInt(2);
	}
    
    public int getOrderPromotionSumm(Cursor c) {
		return c.getInt(3);
	}
    
    public int getOrderPromotionProdCategoryId(Cursor c) {
		return c.getInt(4);
	}
    
    public int getOrderPromotionProductid(Cursor c) {
		return c.getInt(5);
	}
    
    public int getOrderPromotionQty(Cursor c) {
		return c.getInt(6);
	}

    //////////////////////////////////////////////////////////////////
    // Order Posm
    //////////////////////////////////////////////////////////////////
    public Cursor getOrderPosmById(int id) {
    	Cursor c;
    	String args[]={Integer.toString(id)};
    	SQLiteDatabase db = this.getReadableDatabase();

    	// Name and stock come from posm through subqueries; a posm_id with no posm row gives an
    	// empty name and a stock of 0 rather than dropping the line.
    	c = db.rawQuery("SELECT _id, posm_id, IFNULL((SELECT name FROM posm WHERE _id=posm_id), ''), IFNULL(qty,0), IFNULL((SELECT ost FROM posm WHERE _id=posm_id), 0) FROM order_posm WHERE order_id=? ", args);
    	return c;
	}
    
    /**
     * Same columns as getOrderPosmById, but lines whose quantity is NULL or 0 are left out.
     */
    public Cursor getOrderPosmByIdNot0(int id) {
    	Cursor c;
    	String args[]={Integer.toString(id)};
    	SQLiteDatabase db = this.getReadableDatabase();

    	// IFNULL(qty,0)<>0 makes a NULL quantity count as zero, so those rows are excluded too.
    	c = db.rawQuery("SELECT _id, posm_id, IFNULL((SELECT name FROM posm WHERE _id=posm_id), ''), IFNULL(qty,0), IFNULL((SELECT ost FROM posm WHERE _id=posm_id), 0) FROM order_posm WHERE IFNULL(qty,0)<>0 AND order_id=? ", args);
    	return c;
	}

    public void updateOrderPosmQty(int id, int qty) {

    	SQLiteDatabase db = this.getWritableDatabase();
        
    	ContentValues cv = new ContentValues();
	cv.put("qty", qty);
	db.update("order_posm", cv, "_id=" + Integer.toString(id), null);
    }
    
    /**
     * Returns posm_id from column 1, not the order_posm row _id in column 0.
     */
    public int getOrderPosmId(Cursor c) {
		return c.getInt(1);
	}
    
    public String getOrderPosmName(Cursor c) {
		return c.getString(2).toString();
	}
    
    public int getOrderPosmQty(Cursor c) {
		return c.getInt(3);
	}
    
    public int getOrderPosmOst(Cursor c) {
		return c.getInt(4);
	}

    //////////////////////////////////////////////////////////////////
    // Order FEFO
    //////////////////////////////////////////////////////////////////
    public Cursor getOrderListFefoById(int id, int prod_id, String sql_where) {
    	Cursor c;

    	SQLiteDatabase db = this.getReadableDatabase();
    	// A product_kod with no product row still appears, named 'not found', with a coefficient
    	// of 1 so quantities scaled by it stay unchanged.
    	c = db.rawQuery("SELECT _id, product_kod, IFNULL((SELECT products.name FROM products WHERE products._id=product_kod), 'not found'), qty, exp_date, IFNULL((SELECT products.coeff FROM products WHERE products._id=product_kod), 1) FROM order_fefo WHERE order_id="+ Integer.toString(id)+" AND product_kod="+ Integer.toString(prod_id)+" "+sql_where, null);
    	return c;
	}
    
    public Cursor getOrderListFefoByOrderId(int id) {
    	Cursor c;

    	SQLiteDatabase db = this.getReadableDatabase();
    	c = db.rawQuery("SELECT _id, product_kod, IFNULL((SELECT products.name FROM products WHERE products._id=product_kod), 'not found'), qty, exp_date, IFNULL((SELECT products.coeff FROM products WHERE products._id=product_kod), 1) FROM order_fefo WHERE order_id="+ Integer.toString(id), null);
    	return c;
	}

    /**
     * sql_where follows the order_id filter directly, under the same rules as in
     * getOrderListFefoById.
     */
    public Cursor getOrderListFefoByOrderId(int id, String sql_where) {
    	Cursor c;

    	SQLiteDatabase db = this.getReadableDatabase();
    	c = db.rawQuery("SELECT _id, product_kod, IFNULL((SELECT products.name FROM products WHERE products._id=product_kod), 'not found'), qty, exp_date, IFNULL((SELECT products.coeff FROM products WHERE products._id=product_kod), 1) FROM order_fefo WHERE order_id="+ Integer.toString(id)+"  "+sql_where, null);
    	return c;
	}

    public void addOrderListFefo(int order_id, int product_kod, int qty, int exp_date) {

    	SQLiteDatabase db = this.getWritableDatabase();
        
    	ContentValues cv = new ContentValues();
        cv.put("order_id", order_id);
        cv.put("product_kod", product_kod);
        cv.put("qty", qty);
        cv.put("exp_date", exp_date);
        
            // "name" is passed as the null-column hack, which only matters if the values are
            // empty; here all four are always set.
            db.insert("order_fefo", "name", cv);
    }

    /**
     * Always returns true; the result does not report whether a row matched.
     */
    public boolean delOrderListFefoById(int id ) {
    	SQLiteDatabase db = this.getReadableDatabase();
    	db.execSQL("DELETE FROM order_fefo WHERE _id="+Integer.toString(id));
		return true;
    }
    
    public int getOrderListFefoNum(Cursor c) {
		return c.getInt(0);
	}

    public int getOrderListFefoProductNum(Cursor c) {
		return c.getInt(1);
	}

    public String getOrderListFefoName(Cursor c) {
		return c.getString(2);
	}

    public int getOrderListFefoQty(Cursor c) {
		return c.getInt(3);
	}

    public int getOrderListFefoExpDate(Cursor c) {
		return c.getInt(4);
	}

    /**
     * The coefficient falls back to 1 when the product is missing, so it is never NULL here.
     */
    public int getOrderListFefoCoeff(Cursor c) {
		return c.getInt(5);
	}    

    //////////////////////////////////////////////////////////////////
    // Check List FEFO
    //////////////////////////////////////////////////////////////////
    public Cursor getCheckListFefoById(int id, int prod_id, String sql_where) {
    	Cursor c;

    	SQLiteDatabase db = this.getReadableDatabase();
    	// sql_where is appended verbatim after the product filter, so it must begin with AND or
    	// ORDER BY, or be empty.
    	c = db.rawQuery("SELECT _id, product_kod, IFNULL((SELECT products.name FROM products WHERE products._id=product_kod), 'not found'), qty, exp_date, IFNULL((SELECT products.coeff FROM products WHERE products._id=product_kod), 1) FROM doc_checklist_fefo WHERE client_id="+ Integer.toString(id)+" AND product_kod="+ Integer.toString(prod_id)+" "+sql_where, null);
    	return c;
	}
    
    public Cursor getCheckListFefoByOrderId(int id) {
    	Cursor c;

    	SQLiteDatabase db = this.getReadableDatabase();
    	c = db.rawQuery("SELECT _id, product_kod, IFNULL((SELECT products.name FROM products WHERE products._id=product_kod), 'not found'), qty, exp_date, IFNULL((SELECT products.coeff FROM products WHERE products._id=product_kod), 1) FROM doc_checklist_fefo WHERE client_id="+ Integer.toString(id), null);
    	return c;
	}

    public Cursor getCheckListFefoByOrderId(int id, String sql_where) {
    	Cursor c;

    	SQLiteDatabase db = this.getReadableDatabase();
    	c = db.rawQuery("SELECT _id, product_kod, IFNULL((SELECT products.name FROM products WHERE products._id=product_kod), 'not found'), qty, exp_date, IFNULL((SELECT products.coeff FROM products WHERE products._id=product_kod), 1) FROM doc_checklist_fefo WHERE client_id="+ Integer.toString(id)+"  "+sql_where, null);
    	return c;
	}

    public void addCheckListFefo(int client_id, int product_kod, int qty, int exp_date) {

        SQLiteDatabase db = this.getWritableDatabase();
        
    	ContentValues cv = new ContentValues();
        cv.put("client_id", client_id);
        cv.put("product_kod", product_kod);
        cv.put("qty", qty);
        cv.put("exp_date", exp_date);
        
            db.insert("doc_checklist_fefo", "name", cv);
    }

    public boolean delCheckListFefoById(int id ) {
    	SQLiteDatabase db = this.getReadableDatabase();
    	db.execSQL("DELETE FROM doc_checklist_fefo WHERE _id="+Integer.toString(id));
		return true;
    }
    
    public int getCheckListFefoNum(Cursor c) {
		return c.getInt(0);
	}

    public int getCheckListFefoProductNum(Cursor c) {
		return c.getInt(1);
	}

    public String getCheckListFefoName(Cursor c) {
		return c.getString(2);
	}

    public int getCheckListFefoQty(Cursor c) {
		return c.getInt(3);
	}

    public int getCheckListFefoExpDate(Cursor c) {
		return c.getInt(4);
	}

    public int getCheckListFefoCoeff(Cursor c) {
		return c.getInt(5);
	}    

//////////////////////////////////////////////////////////////////
//Order IZOH
//////////////////////////////////////////////////////////////////
    public Cursor getOrderIzohByOrderId(int id) {
	
	Cursor c;
	
	SQLiteDatabase db = this.getReadableDatabase();
	// A product_kod with no product row is still listed, named 'not found'.
	c = db.rawQuery("SELECT _id, product_kod, IFNULL((SELECT products.name FROM products WHERE products._id=product_kod), 'not found'), memo FROM order_list WHERE memo IS NOT NULL AND order_id="+ Integer.toString(id), null);

	return c;
    }
    
    public int getOrderListIzohNum(Cursor c) {
	return c.getInt(0);
    }

    public int getOrderListIzohProductNum(Cursor c) {
	return c.getInt(1);
    }

    public String getOrderListIzohName(Cursor c) {
	return c.getString(2);
    }

    public String getOrderListIzohMemo(Cursor c) {
	return c.getString(3);
    }

//////////////////////////////////////////////////////////////////
//Photos
//////////////////////////////////////////////////////////////////
    public Cursor getPhotoListAll() {
	Cursor c;
	SQLiteDatabase db = this.getReadableDatabase();
	// Returns every photo regardless of date or sent state, in insertion order by _id.
	c = db.rawQuery("SELECT _id, client_kod, photo_date, uri, photo_time, prod_category_id FROM photos ORDER BY _id", null);
	
	return c;
    }


    public void delPhotoById(int id) {
	SQLiteDatabase db = this.getReadableDatabase();
	db.execSQL("DELETE FROM photos WHERE _id="+Integer.toString(id));
    }

    /**
     * Only today's photos, by getDate(), whose record has not been marked sent; a NULL is_send
     * counts as not sent.
     */
    public Cursor getPhotoListNotSent() {
	Cursor c;
	SQLiteDatabase db = this.getReadableDatabase();
	c = db.rawQuery("SELECT _id, client_kod, photo_date, IFNULL(uri,''), photo_time, prod_category_id FROM photos WHERE IFNULL(is_send,0)="+ Integer.toString(0)+" AND photo_date="+ Integer.toString(getDate())+" ORDER BY _id", null);
	return c;
    }

    /**
     * Tracks the file upload separately from the record upload, through is_file_send, again
     * limited to today's photos.
     */
    public Cursor getPhotoListFileNotSent() {
	Cursor c;
	SQLiteDatabase db = this.getReadableDatabase();
	c = db.rawQuery("SELECT _id, client_kod, photo_date, IFNULL(uri,''), photo_time, prod_category_id FROM photos WHERE IFNULL(is_file_send,0)="+ Integer.toString(0)+" AND photo_date="+ Integer.toString(getDate())+" ORDER BY _id", null);
	return c;
    }

    /**
     * Limited to photos taken today for this client.
     */
    public Cursor getPhotoListByClientNum(int id) {
	Cursor c;
	SQLiteDatabase db = this.getReadableDatabase();
	c = db.rawQuery("SELECT _id, client_kod, photo_date, IFNULL(uri,''), photo_time, prod_category_id FROM photos WHERE client_kod="+ Integer.toString(id)+" AND photo_date="+ Integer.toString(getDate())+" ORDER BY _id", null);
	return c;
    }

    /**
     * No date filter: returns photos of this client and category from every day.
     */
    public Cursor getPhotoListByCheckListClientNum(int id, int cat_id) {
	Cursor c;
	SQLiteDatabase db = this.getReadableDatabase();
	c = db.rawQuery("SELECT _id, client_kod, photo_date, IFNULL(uri,''), photo_time, prod_category_id FROM photos WHERE client_kod="+ Integer.toString(id)+" AND prod_category_id="+ Integer.toString(cat_id)+" ORDER BY _id", null);
	return c;
    }

    /**
     * Unlike the other not-sent query, this one has no date filter, so unsent photos from earlier
     * days are included.
     */
    public Cursor getPhotoListByClientNumNotSent(int id) {
	Cursor c;
	SQLiteDatabase db = this.getReadableDatabase();
	c = db.rawQuery("SELECT _id, client_kod, photo_date, IFNULL(uri,''), photo_time, prod_category_id FROM photos WHERE IFNULL(is_send,0)="+ Integer.toString(0)+" AND client_kod="+ Integer.toString(id)+" ORDER BY _id", null);
	return c;
    }


    /**
     * Date and time are stamped from getDate() and getTime() at insert, not taken from the caller.
     */
    public void addPhoto(String client_num, int check_list, String uri, int prod_category_id) {

        SQLiteDatabase db = this.getWritableDatabase();
        
    	ContentValues cv = new ContentValues();
        cv.put("client_kod", client_num);
        cv.put("photo_date", getDate());
        cv.put("photo_time", getTime());
        cv.put("prod_category_id", prod_category_id);
        
	// A check_list of -1 means no check list; checklist_id is then left unset.
	if(check_list!=-1) cv.put("checklist_id", check_list);
	
        cv.put("uri", uri);

        db.insert("photos", "name", cv);
    }

    /**
     * Same as addPhoto without a check list id.
     */
    public void addCheckListPhoto(String client_num, int cat_id, String uri) {

        SQLiteDatabase db = this.getWritableDatabase();
        
    	ContentValues cv = new ContentValues();
        cv.put("client_kod", client_num);
        cv.put("prod_category_id", cat_id);
        cv.put("photo_date", getDate());
        cv.put("photo_time", getTime());
        cv.put("uri", uri);

        db.insert("photos", "name", cv);
    }

    /**
     * After this the row no longer appears in getPhotoListNotSent or
     * getPhotoListByClientNumNotSent.
     */
    public void updatePhotoSent(int id) {

        SQLiteDatabase db = this.getWritableDatabase();
        
    	ContentValues cv = new ContentValues();
        cv.put("is_send", 1);
        db.update("photos", cv, "_id=" + Integer.toString(id), null);
    }

    /**
     * After this the row no longer appears in getPhotoListFileNotSent; is_send is not touched.
     */
    public void updatePhotoFileSent(int id) {

        SQLiteDatabase db = this.getWritableDatabase();
        
    	ContentValues cv = new ContentValues();
        cv.put("is_file_send", 1);
        db.update("photos", cv, "_id=" + Integer.toString(id), null);
    }

    public int getPhotoListClientNum(Cursor c) {
	return c.getInt(1);
    }

    public String getPhotoListDate(Cursor c) {
	return c.getString(2);
    }

    public String getPhotoListUri(Cursor c) {
	return c.getString(3);
    }

    public String getPhotoListTime(Cursor c) {
	return c.getString(4);
    }

    public int getPhotoListCategory(Cursor c) {
	return c.getInt(5);
    }



//////////////////////////////////////////////////////////////////
//Closed
//////////////////////////////////////////////////////////////////
    public Cursor getClosedListAll() {
	Cursor c;
	SQLiteDatabase db = this.getReadableDatabase();
	c = db.rawQuery("SELECT _id, client_kod, closed_date FROM closed ORDER BY _id", null);
	
	return c;
    }
    
    
    /**
     * Returns true when the client has no closed record for today, that is, when it is not closed;
     * a record from another day does not count.
     */
    public boolean getIsClosedByClientNum(int kod) {
	 Cursor c;
	 SQLiteDatabase db = this.getReadableDatabase();
	 
	 c = db.rawQuery("SELECT _id, client_kod FROM closed WHERE closed_date="+ Integer.toString(getDate())+" AND client_kod="+ Integer.toString(kod), null);
	         
	 // Only the row count is used, so the selected columns do not matter.
	 return c.getCount()==0;
	    }

    
    /**
     * The client code is stored as its decimal text, while the lookups compare it with an integer
     * literal.
     */
    public void addClosed(int client_num) {

        SQLiteDatabase db = this.getWritableDatabase();
        
    	ContentValues cv = new ContentValues();
        cv.put("client_kod", Integer.toString(client_num));
        // Stamped with today's date so getIsClosedByClientNum and delClosed, which both filter on
        // getDate(), can find it.
        cv.put("closed_date", getDate());
        cv.put("closed_time", getTime());
        

        db.insert("closed", "name", cv);
    }

    /**
     * Removes only today's closed record for the client; earlier days stay.
     */
    public void delClosed(int client_num ) {
	
	SQLiteDatabase db = this.getReadableDatabase();
	
	db.execSQL("DELETE FROM closed WHERE closed_date="+Integer.toString(getDate())+" AND client_kod="+Integer.toString(client_num));

    }

    /**
     * Runs any query and joins the first column of every row with a comma and four spaces; rows
     * "A" and "B" give "A,    B". No rows give an empty string.
     */
    public String getSQLforString(String sql) {
	Cursor c;
	c = this.getReadableDatabase().rawQuery(sql, null);

	// The cursor is placed on the first row before the count check, so the loop can read from it
	// directly.
	c.moveToFirst();
	    
	String Result="";
	if (c.getCount()==0) return "";
	String a="";
	String b=",    ";
	// Runs count times and advances after each read, so every row is visited once.
	for (int i=0; i<=c.getCount()-1; i++) {
	    Result=Result+a+c.getString(0);
	    a=b;
	    c.moveToNext();
	}      
	
	return  Result;
    }
    
//////////////////////////////////////////////////////////////////
//IN Messages
//////////////////////////////////////////////////////////////////
    public Cursor getInMsgAll() {
	Cursor c;
	SQLiteDatabase db = this.getReadableDatabase();
	
	// IFNULL turns missing date, time and deadline into empty strings, so their getters get text
	// rather than NULL.
	c = db.rawQuery("SELECT _id, ca_num, IFNULL(msg_date, ''), IFNULL(msg_time, ''), IFNULL(deedline, ''), type, msg FROM in_msg ORDER BY _id", null);
	return c;
    }
    
    public void addInMsg(int ca_num, String msg_date, String msg_time, String deedline, String type, String msg) {
        SQLiteDatabase db = this.getWritableDatabase();
    	ContentValues cv = new ContentValues();
        cv.put("ca_num", ca_num);
        cv.put("msg_date", msg_date);
        cv.put("msg_time", msg_time);
        cv.put("deedline", deedline);
        cv.put("type", type);
        cv.put("msg", msg);
        
        db.insert("in_msg", "name", cv);
    }
    
    public int getInMsgNum(Cursor c) {
		return c.getInt(0);
	}

    public String getInMsgClientNum(Cursor c) {
    return c.getString(1).toString();
}

    public String getInMsgDate(Cursor c) {
		return c.getString(2).toString();
	}
    
    public String getInMsgTime(Cursor c) {
		return c.getString(3).toString();
	}
    
    public String getInMsgSrok(Cursor c) {
		return c.getString(4).toString();
	}
    
    public String getInMsgType(Cursor c) {
		return c.getString(5).toString();
	}
    
    public String getInMsgMsg(Cursor c) {
		return c.getString(6).toString();
	}
    
    
//////////////////////////////////////////////////////////////////
//PRICE TYPE
//////////////////////////////////////////////////////////////////
    public String getPriceTypeById(int id) {
		Cursor c;
		SQLiteDatabase db = this.getReadableDatabase();
		c = db.rawQuery("SELECT name FROM price_type WHERE _id="+ Integer.toString(id), null);
		// Returns an empty string when no price type has this id.
		if (c.moveToFirst()) return c.getString(0); else return "";
	}


    public void delPriceTypeAll() {
	SQLiteDatabase db = this.getReadableDatabase();

	   db.execSQL("DELETE FROM price_type ");

    }


    /**
     * The caller supplies _id, so ids from the source list are kept as they are.
     */
    public void addPriceType(int id, String name) {

	SQLiteDatabase db = this.getWritableDatabase();
        
    	ContentValues cv = new ContentValues();
    	cv.put("_id", id);
        cv.put("name", name);
        
        db.insert("price_type", "name", cv);
    }

//////////////////////////////////////////////////////////////////
//PREV OST
//////////////////////////////////////////////////////////////////
    public void delPrevOstAll() {
	SQLiteDatabase db = this.getReadableDatabase();
	
	db.execSQL("DELETE FROM prev_ost ");
	
    }
    
    public void addPrevOst(int client_kod, int product_kod, String ost_date, int ost, int zakaz) {
    	SQLiteDatabase db = this.getWritableDatabase();
    	ContentValues cv = new ContentValues();
    	cv.put("client_kod", client_kod);
    	cv.put("product_kod", product_kod);
        cv.put("ost_date", ost_date);
        cv.put("ost", ost);
        cv.put("zakaz", zakaz);
        db.insert("prev_ost", "name", cv);
    }
    
//////////////////////////////////////////////////////////////////
//TOASTS
//////////////////////////////////////////////////////////////////
    public void delToastAll() {
	SQLiteDatabase db = this.getReadableDatabase();
	
	db.execSQL("DELETE FROM toast ");
	
    }
    
    public void addToast(int client_kod, int product_kod, String msg) {
    	
    	SQLiteDatabase db = this.getWritableDatabase();
    	
    	ContentValues cv = new ContentValues();
    	cv.put("client_kod", client_kod);
        cv.put("product_kod", product_kod);
        cv.put("msg", msg);
        
        db.insert("toast", "name", cv);
    }

//////////////////////////////////////////////////////////////////
//DOLG
//////////////////////////////////////////////////////////////////
    public void delDolgAll() {
	SQLiteDatabase db = this.getReadableDatabase();
	
	db.execSQL("DELETE FROM dolg ");
	
    }
    
    public void addDolg(int client_kod, double dolg_summ, String dolg_date, double ost_summ, String deedline_date) {
    	
    	SQLiteDatabase db = this.getWritableDatabase();
    	
    	ContentValues cv = new ContentValues();
    	cv.put("client_kod", client_kod);
        cv.put("dolg_summ", dolg_summ);
        cv.put("dolg_date", dolg_date);
        cv.put("ost_summ", ost_summ);
        cv.put("deedline_date", deedline_date);
        
        db.insert("dolg", "name", cv);
    }

//////////////////////////////////////////////////////////////////
// Чужие товары
//////////////////////////////////////////////////////////////////
    public void delRivalAll() {
	SQLiteDatabase db = this.getReadableDatabase();
	
	db.execSQL("DELETE FROM rival ");
	
    }
    
    public void addRival(int id, String name, int order_num) {
    	
    	SQLiteDatabase db = this.getWritableDatabase();
    	
    	ContentValues cv = new ContentValues();
    	cv.put("_id", id);
        cv.put("name", name);
        cv.put("order_num", order_num);
        
        db.insert("rival", "name", cv);
    }
    
//////////////////////////////////////////////////////////////////
// ПОСМ
//////////////////////////////////////////////////////////////////
    public void delPosmAll() {
	SQLiteDatabase db = this.getReadableDatabase();
	
	db.execSQL("DELETE FROM posm ");
	
    }
    
    public void addPosm(int id, String name, int ost, int order_num) {
    	
    	SQLiteDatabase db = this.getWritableDatabase();
    	
    	ContentValues cv = new ContentValues();
    	cv.put("_id", id);
        cv.put("name", name);
        cv.put("ost", ost);
        cv.put("order_num", order_num);
        
        db.insert("posm", "name", cv);
    }
    
//////////////////////////////////////////////////////////////////
// BASES
//////////////////////////////////////////////////////////////////
    public void delBasesAll() {
	SQLiteDatabase db = this.getReadableDatabase();
	
	db.execSQL("DELETE FROM bases ");
	
    }
    
    public void addBases(int id, String name) {
    	
    	SQLiteDatabase db = this.getWritableDatabase();
    	
    	ContentValues cv = new ContentValues();
    	cv.put("_id", id);
        cv.put("name", name);
        
        db.insert("bases", "name", cv);
    }

//////////////////////////////////////////////////////////////////
// WH
//////////////////////////////////////////////////////////////////
    public void delWhAll() {
	SQLiteDatabase db = this.getReadableDatabase();
	
	db.execSQL("DELETE FROM dic_wh ");
	
    }
    
    public void addWh(int id, String name) {
    	
    	SQLiteDatabase db = this.getWritableDatabase();
    	
    	ContentValues cv = new ContentValues();
    	cv.put("_id", id);
        cv.put("name", name);
        
        db.insert("dic_wh", "name", cv);
    }

//////////////////////////////////////////////////////////////////
//CLIENT CATEGORY
//////////////////////////////////////////////////////////////////
    public void delClientCategoryAll() {
	SQLiteDatabase db = this.getReadableDatabase();
	
	db.execSQL("DELETE FROM client_category ");
	
    }
    
    public void addClientCategory(int client_kod, int prod_category_id, int does, int must_fefo_check, String must_fefo_name) {
    	
    	SQLiteDatabase db = this.getWritableDatabase();
    	
    	ContentValues cv = new ContentValues();
    	cv.put("client_kod", client_kod);
    	cv.put("prod_category", prod_category_id);
        cv.put("does", does);
        cv.put("must_fefo_check", must_fefo_check);
        cv.put("must_fefo_name", must_fefo_name);
        
        db.insert("client_category", "name", cv);
    }
    
//////////////////////////////////////////////////////////////////
//PROD_CATEGORY
//////////////////////////////////////////////////////////////////
    public Cursor getProdCatById() {
		
    	SQLiteDatabase db = this.getReadableDatabase();
    	
		Cursor c =  db.rawQuery("SELECT _id, name FROM prod_category ", null);

		return c;
    }
    
    public int getProdCatId(Cursor c) {
		return c.getInt(0);
	}
    
    public String getProdCatProdCategoryId(Cursor c) {
		return c.getString(1);
    }

    public void delProdCategoryAll() {
	SQLiteDatabase db = this.getReadableDatabase();
	
	db.execSQL("DELETE FROM prod_category ");
	
    }
    
    public void addProdCategory(int id, String name, int order_num, int fill_checklist) {
    	
    	SQLiteDatabase db = this.getWritableDatabase();
    	
    	ContentValues cv = new ContentValues();
    	cv.put("_id", id);
    	cv.put("name", name);
    	cv.put("order_num", order_num);
    	cv.put("fill_checklist", fill_checklist);
        
        db.insert("prod_category", "name", cv);
    }


    
///////////////////////////////////////////////////////////////////////////
////////////////////////////////DOC CHECK LIST/////////////////////////////
///////////////////////////////////////////////////////////////////////////
    public Cursor getClientCatById(int id) {
	Cursor c;
	SQLiteDatabase db = this.getReadableDatabase();
	// The category name subquery has no IFNULL, so a category id missing from prod_category yields
	// NULL in column 2.
	c = db.rawQuery("SELECT _id, prod_category, (SELECT name FROM prod_category WHERE _id=prod_category), does FROM client_category WHERE client_kod="+ Integer.toString(id),null);
	
	return c;
    }


    

    /**
     * Stores the flag as 1 or 0; id is the client_category row _id.
     */
    public void updateClientCatDoes(int id, boolean does) {

    	SQLiteDatabase db = this.getWritableDatabase();
        
    	ContentValues cv = new ContentValues();
	if(does) cv.put("does", 1);
        else cv.put("does", 0);
	db.update("client_category", cv, "_id=" + Integer.toString(id), null);
    }

    public int getClientCatId(Cursor c) {
		return c.getInt(0);
	}
    
    public int getClientCatProdCategoryId(Cursor c) {
		return c.getInt(1);
	}
    
    public String getClientCatName(Cursor c) {
		return c.getString(2);
	}

    public int getClientCatDoes(Cursor c) {
	return c.getInt(3);
    }

//////////////////////////////////////////////////////////////////
//TASK
//////////////////////////////////////////////////////////////////
    public void delTaskAll() {
		SQLiteDatabase db = this.getReadableDatabase();
		
		db.execSQL("DELETE FROM task ");
		
    }
	    
    public void addTask(int id, int client_kod, String date_from, String date_to, String msg, int is_done) {
	    	
		SQLiteDatabase db = this.getWritableDatabase();
		    
	    	ContentValues cv = new ContentValues();
	    	cv.put("_id", id);
	    	cv.put("client_kod", client_kod);
	    	cv.put("date_from", date_from);
	    	cv.put("date_to", date_to);
	    	cv.put("msg", msg);
	    	cv.put("is_done", is_done);
		    
		        db.insert("task", "name", cv);
    }

//////////////////////////////////////////////////////////////////
//TASK
//////////////////////////////////////////////////////////////////
    public Cursor getTaskById() {
	 
	  Cursor c;
	  SQLiteDatabase db = this.getReadableDatabase();
	  
	  // Returns every task with no filter; a client code with no clients row gets an empty name.
	  c = db.rawQuery("SELECT _id, date_from, date_to, msg, is_done, client_kod, IFNULL((SELECT name FROM clients WHERE _id=client_kod), '') FROM task", null);
	 
	return c;
	    
    }

}
