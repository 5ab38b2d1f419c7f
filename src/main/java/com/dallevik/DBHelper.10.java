package com.dallevik;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

	public void updateTaskDoes(int id, int does) {
        ContentValues cv = new ContentValues();
        cv.put("is_done", does);
        getWritableDatabase().update("task", cv, "_id=" + Integer.toString(id), null);
    }
	
	public int getTaskId(Cursor c) {
        return c.getInt(0);
    }
	
	public String getTaskDateFrom(Cursor c) {
        return c.getString(1);
    }
	
	public String getTaskDateTo(Cursor c) {
        return c.getString(2);
    }
	
	public String getTaskMsg(Cursor c) {
        return c.getString(3);
    }
	
	public int getTaskIsDone(Cursor c) {
        return c.getInt(4);
    }
	
	public  int getTaskClientId(Cursor c) {
        return c.getInt(5);
    }
	
	public String getTaskClientName(Cursor c) {
        return c.getString(5) + " - " + c.getString(6);
    }

	public Cursor getShopTypeById(int id) {
        return getReadableDatabase().rawQuery("SELECT _id, name, notes FROM shop_type", null);
    }
	
	public void delShopTypeAll(){
		getReadableDatabase().execSQL("DELETE FROM shop_type ");
		}
	
	public void addShopType(String id, String name, String notes, int min_photo_count) {
        ContentValues cv = new ContentValues();
        cv.put("_id", id);
        cv.put("name", name);
        cv.put("notes", notes);
        cv.put("min_photo_count", min_photo_count);
        getWritableDatabase().insert("shop_type", "name", cv);
    }
	
	public int getShopTypeId(Cursor c) {
        return c.getInt(0);
    }
	
	public String getShopTypeName(Cursor c) {
        return c.getString(1);
    }
	
	public String getShopTypeNotes(Cursor c) {
        return c.getString(2);
    }
	
public Cursor getMMLById(int id) {
        return getReadableDatabase().rawQuery("SELECT _id, category_id, product_id, type FROM mml", null);
    }
	
	public void delMMLAll(){
		getReadableDatabase().execSQL("DELETE FROM mml ");
		}
	
	public void addMML(int category_id, int product_id, String type) {
        ContentValues cv = new ContentValues();
        cv.put("category_id", category_id);
        cv.put("product_id", product_id);
        cv.put("type", type);

        getWritableDatabase().insert("MML", "name", cv);
    }
	
	public int getMMLId(Cursor c) {
        return c.getInt(0);
    }
	public int getMMLCategoryId(Cursor c) {
        return c.getInt(1);
    }
	public int getMMLProductId(Cursor c) {
        return c.getInt(2);
    }
	public String getMMLType(Cursor c) {
        return c.getString(3);
    }
	
public void delDicNewCheckAll(){
		getReadableDatabase().execSQL("DELETE FROM dic_newcheck");
	}
	
	public void addDicNewCheck(int id, int grp_id, String grp_name, String name,
			String grp_photo1_name, String grp_photo2_name, String grp_photo3_name, String grp_photo4_name, String notes, int def_value, 
			int prod_category_id, int order_num, String grp_order_num, String rep_num, String grp_short_name) {
        ContentValues cv = new ContentValues();
        cv.put("_id", id);
        cv.put("grp_id", grp_id);
        cv.put("grp_name", grp_name);
        cv.put("name", name);
        cv.put("notes", notes);
        cv.put("def_value", def_value);
        cv.put("grp_photo1_text", grp_photo1_name);
        cv.put("grp_photo2_text", grp_photo2_name);
        cv.put("grp_photo3_text", grp_photo3_name);
        cv.put("grp_photo4_text", grp_photo4_name);
        cv.put("prod_category_id", prod_category_id);
        cv.put("order_num", order_num);
        if (grp_order_num.toString().equals(""))
        	cv.put("grp_order_num", grp_order_num);
        else
        	cv.put("grp_order_num", Integer.valueOf(grp_order_num));
        	  
        cv.put("rep_num", rep_num);
        cv.put("grp_short_name", grp_short_name);
        getWritableDatabase().insert("dic_newcheck", "name", cv);
    }
	
public void delDicNewCheckProductAll(){
		getReadableDatabase().execSQL("DELETE FROM dic_newcheck_product");
	}

	public void addDicNewCheckProduct(int id, int grp_id, int product_id, int order_num) {
        ContentValues cv = new ContentValues();
        cv.put("_id", id);
        cv.put("grp_id", grp_id);
        cv.put("product_id", product_id);
        cv.put("order_num", order_num);
        getWritableDatabase().insert("dic_newcheck_product", "name", cv);
    }
	
public void delNewCheckAll(){
	getReadableDatabase().execSQL("DELETE FROM doc_newcheck");
	}
	
	public void addNewCheck(int client_id, int check_date, String type) {
        	
        ContentValues cv = new ContentValues();
        cv.put("client_id", client_id);
        cv.put("check_date", check_date);
        cv.put("entered_time", getMySQLTime());
        cv.put("time_seconds", 0);
        cv.put("client_type", type);
        cv.put("gps_latitude", EsaleActivity.latitude);
        cv.put("gps_longitude", EsaleActivity.longitude);
        getWritableDatabase().insert("doc_newcheck", "name", cv);
    }
	public void updateNewCheck(int id, int took_seconds) {
        ContentValues cv = new ContentValues();
        cv.put("time_seconds", took_seconds);

        String[] args = new String[] {Integer.toString(id)};
        getWritableDatabase().update("doc_newcheck", cv, "_id=?", args);
    }
	public void updateNewCheckClientType(int id, String type) {
        ContentValues cv = new ContentValues();
        cv.put("client_type", type);

        String[] args = new String[] {Integer.toString(id)};
        getWritableDatabase().update("doc_newcheck", cv, "_id=?", args);
    }
	
	public Cursor getNewCheckByWhere(String wh) {
	        return getReadableDatabase().rawQuery("SELECT _id, client_id, IFNULL(check_date,0), IFNULL(notes,''), IFNULL(time_seconds, 0), "
	        		+ "IFNULL(entered_time, ''), IFNULL(gps_latitude, '0'), IFNULL(gps_longitude,''), IFNULL((SELECT name FROM clients WHERE _id=client_id),''), IFNULL(max_ball,0), IFNULL(ball,0), IFNULL(procent,0), IFNULL(client_type,''), IFNULL((SELECT base_name FROM clients WHERE _id=client_id),''), IFNULL((SELECT address FROM clients WHERE _id=client_id),'') FROM doc_newcheck " + wh, null);
	    }

	public int getNewCheckid(Cursor c) {
        return c.getInt(0);
    }
	public int getNewCheckclient_id(Cursor c) {
        return c.getInt(1);
    }
	public String getNewCheckDate(Cursor c) {
        return c.getString(2);
    }
	public String getNewCheckNotes(Cursor c) {
        return c.getString(3);
    }
	public int getNewCheckTimeSeconds(Cursor c) {
        return c.getInt(4);
    }
	public String getNewCheckEnteredTime(Cursor c) {
        return c.getString(5);
    }
	public String getNewCheckLatitude(Cursor c) {
        return c.getString(6);
    }
	public String getNewCheckLongitude(Cursor c) {
        return c.getString(7);
    }
	public String getNewCheckClientName(Cursor c) {
        return c.getString(8);
    }
	public int getNewCheckMaxBall(Cursor c) {
        return c.getInt(9);
    }
	public int getNewCheckBall(Cursor c) {
        return c.getInt(10);
    }
	public int getNewCheckProcent(Cursor c) {
        return c.getInt(11);
    }
	public String getNewCheckClientType(Cursor c) {
        return c.getString(12);
    }
	public String getNewCheckclient_base_name(Cursor c) {
        return c.getString(13);
    }
	public String getNewCheckClientAddress(Cursor c) {
        return c.getString(14);
    }
	public void updateNewCheckBall(int id, int max_ball, int ball, int procent) {
        ContentValues cv = new ContentValues();
        cv.put("max_ball", max_ball);
        cv.put("ball", ball);
        cv.put("procent", procent);
        getWritableDatabase().update("doc_newcheck", cv, "_id=" + Integer.toString(id), null);
    }
	public void updateNewCheckNotes(int id, String notes) {
        ContentValues cv = new ContentValues();
        cv.put("notes", notes);
        getWritableDatabase().update("doc_newcheck", cv, "_id=" + Integer.toString(id), null);
    }
	
	public Cursor getNewCheckListById(int id) {
        return getReadableDatabase().rawQuery("SELECT _id, doc_newcheck_id, newcheck_id, newcheck_grp_id, IFNULL(check1,0), (SELECT name FROM dic_newcheck WHERE _id=newcheck_id), (SELECT grp_name FROM dic_newcheck WHERE _id=newcheck_id), IFNULL((SELECT notes FROM dic_newcheck WHERE _id=newcheck_id),''), IFNULL((SELECT rep_num FROM dic_newcheck WHERE _id=newcheck_id),'') FROM doc_newcheck_list WHERE doc_newcheck_id=" + Integer.toString(id) + " ORDER BY (SELECT grp_order_num FROM dic_newcheck WHERE _id=newcheck_id), (SELECT order_num FROM dic_newcheck WHERE _id=newcheck_id)", null);
    }
	
	public Cursor getNewCheckListByIdAndGrp(int id, int grp_id) {
        return getReadableDatabase().rawQuery("SELECT _id, doc_newcheck_id, newcheck_id, newcheck_grp_id, IFNULL(check1,0), (SELECT name FROM dic_newcheck WHERE _id=newcheck_id), (SELECT grp_name FROM dic_newcheck WHERE _id=newcheck_id), IFNULL((SELECT notes FROM dic_newcheck WHERE _id=newcheck_id),''), IFNULL((SELECT rep_num FROM dic_newcheck WHERE _id=newcheck_id),'') FROM doc_newcheck_list WHERE doc_newcheck_id=" + Integer.toString(id) + " AND newcheck_grp_id="+ Integer.toString(grp_id)+" ORDER BY IFNULL((SELECT order_num FROM dic_newcheck WHERE _id=newcheck_id),0)", null);
    }
	public void updateNewCheckCheck(int id, int check1) {
        ContentValues cv = new ContentValues();
        cv.put("check1", check1);
        getWritableDatabase().update("doc_newcheck_list", cv, "_id=" + Integer.toString(id), null);
    }
	
	public int getNewCheckListId(Cursor c) {
        return c.getInt(0);
    }
	public int getNewCheckListDicId(Cursor c) {
        return c.getInt(2);
    }
	
	public int getNewCheckListGrpId(Cursor c) {
        return c.getInt(3);
    }
	
	public int getNewCheckListChecked(Cursor c) {
        return c.getInt(4);
    }
	
	public String getNewCheckListName(Cursor c) {
        return c.getString(5);
    }
	public String getNewCheckListGrpName(Cursor c) {
        return c.getString(6);
    }
	public String getNewCheckListNotes(Cursor c) {
        return c.getString(7);
    }
	
	public String getNewCheckListRepNum(Cursor c) {
        return c.getString(8);
    }
	
	
	
	public Cursor getNewCheck_GrpById(int id) {
        return getReadableDatabase().rawQuery("SELECT _id, doc_newcheck_id, newcheck_grp_id, (SELECT grp_name FROM dic_newcheck WHERE grp_id=newcheck_grp_id LIMIT 1), IFNULL(uri1, ''), IFNULL(filename1, ''), IFNULL(is_send1, 0), IFNULL(uri2, ''), IFNULL(filename2, ''), IFNULL(is_send2, 0), IFNULL(uri3, ''), IFNULL(filename3, ''), IFNULL(is_send3, 0), IFNULL(uri4, ''), IFNULL(filename4, ''), IFNULL(is_send4, 0), IFNULL(notes, ''), IFNULL(prod_category_id,0), IFNULL(max_ball,0), IFNULL(ball,0), IFNULL(procent,0), IFNULL((SELECT check_date FROM doc_newcheck WHERE _id=doc_newcheck_grp.doc_newcheck_id),0), (SELECT grp_short_name FROM dic_newcheck WHERE grp_id=newcheck_grp_id LIMIT 1) FROM doc_newcheck_grp WHERE doc_newcheck_id=" + Integer.toString(id), null);
	}
	
	public Cursor getNewCheck_GrpNotSent() {
        return getReadableDatabase().rawQuery("SELECT _id, doc_newcheck_id, newcheck_grp_id, (SELECT grp_name FROM dic_newcheck WHERE grp_id=newcheck_grp_id LIMIT 1), IFNULL(uri1, ''), IFNULL(filename1, ''), IFNULL(is_send1, 0), IFNULL(uri2, ''), IFNULL(filename2, ''), IFNULL(is_send2, 0), IFNULL(uri3, ''), IFNULL(filename3, ''), IFNULL(is_send3, 0), IFNULL(uri4, ''), IFNULL(filename4, ''), IFNULL(is_send4, 0), IFNULL(notes, ''), IFNULL(prod_category_id,0), IFNULL(max_ball,0), IFNULL(ball,0), IFNULL(procent,0), IFNULL((SELECT check_date FROM doc_newcheck WHERE _id=doc_newcheck_grp.doc_newcheck_id),0), (SELECT grp_short_name FROM dic_newcheck WHERE grp_id=newcheck_grp_id LIMIT 1) FROM doc_newcheck_grp ", null);
	}
	
	public int getNewCheck_GrpId(Cursor c) {
        return c.getInt(0);
    }
	
	public int getNewCheck_GrpDicId(Cursor c) {
        return c.getInt(2);
    }
	public String getNewCheck_GrpName(Cursor c) {
        return c.getString(3);
    }
	public String getNewCheck_GrpUri1(Cursor c) {
        return c.getString(4);
    }
	public String getNewCheck_GrpFile1(Cursor c) {
        return c.getString(5);
    }
	public int getNewCheck_GrpIsSent1(Cursor c) {
        return c.getInt(6);
    }
	
	public String getNewCheck_GrpUri2(Cursor c) {
        return c.getString(7);
    }
	public String getNewCheck_GrpFile2(Cursor c) {
        return c.getString(8);
    }
	public int getNewCheck_GrpIsSent2(Cursor c) {
        return c.getInt(9);
    }
	
	public String getNewCheck_GrpUri3(Cursor c) {
        return c.getString(10);
    }
	public String getNewCheck_GrpFile3(Cursor c) {
        return c.getString(11);
    }
	public int getNewCheck_GrpIsSent3(Cursor c) {
        return c.getInt(12);
    }
	
	public String getNewCheck_GrpUri4(Cursor c) {
        return c.getString(13);
    }
	public String getNewCheck_GrpFile4(Cursor c) {
        return c.getString(14);
    }
	public int getNewCheck_GrpIsSent4(Cursor c) {
        return c.getInt(15);
    }
	public String getNewCheck_GrpNotes(Cursor c) {
        return c.getString(16);
    }
	public int getNewCheck_GrpProdCategoryId(Cursor c) {
        return c.getInt(17);
    }
	public int getNewCheck_GrpMaxBall(Cursor c) {
        return c.getInt(18);
    }
	public int getNewCheck_GrpBall(Cursor c) {
        return c.getInt(19);
    }
	public int getNewCheck_GrpProcent(Cursor c) {
        return c.getInt(20);
    }
	
	public int getNewCheck_GrpDate(Cursor c) {
        return c.getInt(21);
    }
	
	public String getNewCheck_GrpShortName(Cursor c) {
        return c.getString(22);
    }
	
	public void updateNewCheck_GrpNotes(int id, String notes) {
        ContentValues cv = new ContentValues();
        cv.put("notes", notes);
        getWritableDatabase().update("doc_newcheck_grp", cv, "_id=" + Integer.toString(id), null);
    }
	public void updateNewCheck_GrpBall(int id, int max_ball, int ball, int procent) {
        ContentValues cv = new ContentValues();
        cv.put("max_ball", max_ball);
        cv.put("ball", ball);
        cv.put("procent", procent);
        getWritableDatabase().update("doc_newcheck_grp", cv, "_id=" + Integer.toString(id), null);
    }
	public void updateNewCheck_GrpPhoto1(int id, String uri_, String filename, int is_sent) {
        ContentValues cv = new ContentValues();
        cv.put("uri1", uri_);
        cv.put("filename1", filename);
        cv.put("is_send1", is_sent);
        getWritableDatabase().update("doc_newcheck_grp", cv, "_id=" + Integer.toString(id), null);
    }
	public void updateNewCheck_GrpPhoto2(int id, String uri_, String filename, int is_sent) {
        ContentValues cv = new ContentValues();
        cv.put("uri2", uri_);
        cv.put("filename2", filename);
        cv.put("is_send2", is_sent);
        getWritableDatabase().update("doc_newcheck_grp", cv, "_id=" + Integer.toString(id), null);
    }
	public void updateNewCheck_GrpPhoto3(int id, String uri_, String filename, int is_sent) {
        ContentValues cv = new ContentValues();
        cv.put("uri3", uri_);
        cv.put("filename3", filename);
        cv.put("is_send3", is_sent);
        getWritableDatabase().update("doc_newcheck_grp", cv, "_id=" + Integer.toString(id), null);
    }
	public void updateNewCheck_GrpPhoto4(int id, String uri_, String filename, int is_sent) {
        ContentValues cv = new ContentValues();
        cv.put("uri4", uri_);
        cv.put("filename4", filename);
        cv.put("is_send4", is_sent);
        getWritableDatabase().update("doc_newcheck_grp", cv, "_id=" + Integer.toString(id), null);
    }
	
	public void updateNewCheck_GrpPhotoSend1(int id, int is_sent) {
        ContentValues cv = new ContentValues();
        cv.put("is_send1", is_sent);
        getWritableDatabase().update("doc_newcheck_grp", cv, "_id=" + Integer.toString(id), null);
    }
	public void updateNewCheck_GrpPhotoSend2(int id, int is_sent) {
        ContentValues cv = new ContentValues();
        cv.put("is_send2", is_sent);
        getWritableDatabase().update("doc_newcheck_grp", cv, "_id=" + Integer.toString(id), null);
    }
	public void updateNewCheck_GrpPhotoSend3(int id, int is_sent) {
        ContentValues cv = new ContentValues();
        cv.put("is_send3", is_sent);
        getWritableDatabase().update("doc_newcheck_grp", cv, "_id=" + Integer.toString(id), null);
    }
	public void updateNewCheck_GrpPhotoSend4(int id, int is_sent) {
        ContentValues cv = new ContentValues();
        cv.put("is_send4", is_sent);
        getWritableDatabase().update("doc_newcheck_grp", cv, "_id=" + Integer.toString(id), null);
    }
	
	
	public boolean DelNewCheckById(int id) {
		getReadableDatabase().execSQL("DELETE FROM doc_newcheck_grp WHERE doc_newcheck_id=" + Integer.toString(id));
		getReadableDatabase().execSQL("DELETE FROM doc_newcheck_list WHERE doc_newcheck_id=" + Integer.toString(id));
		getReadableDatabase().execSQL("DELETE FROM doc_newcheck_product WHERE doc_newcheck_id=" + Integer.toString(id));
		getReadableDatabase().execSQL("DELETE FROM doc_newcheck WHERE _id=" + Integer.toString(id));
		return true;
	}
	

	public Cursor getNewCheck_ProductById(int id) {
        return getReadableDatabase().rawQuery("SELECT _id, product_id, grp_id, check1, (SELECT name FROM products WHERE _id=product_id LIMIT 1) FROM doc_newcheck_product WHERE doc_newcheck_id=" + Integer.toString(id), null);
	}
	
	public int getNewCheck_ProductId(Cursor c) {
        return c.getInt(0);
    }
	
	
	public int getNewCheck_ProductProdId(Cursor c) {
        return c.getInt(1);
    }
	public int getNewCheck_ProductGrpId(Cursor c) {
        return c.getInt(2);
    }
	
	public int getNewCheck_ProductCheck1(Cursor c) {
        return c.getInt(3);
    }
	
	public String getNewCheck_ProductName(Cursor c) {
        return c.getString(4);
    }
	
	public void updateNewCheck_ProductCheck1(int id, int check1) {
        ContentValues cv = new ContentValues();
        cv.put("check1", check1);
        getWritableDatabase().update("doc_newcheck_product", cv, "_id=" + Integer.toString(id), null);
    }

	public Cursor getNewCheckProductById(int id, String client_type, String client_type_sell) {
        // client_type is bound as a parameter; client_type_sell selects a column name
        return getReadableDatabase().rawQuery("SELECT _id, doc_newcheck_id, product_id, grp_id, IFNULL(check1,0), IFNULL((SELECT name FROM products WHERE _id=product_id), '-'), IFNULL((SELECT rec_price FROM products WHERE _id=product_id),0), IFNULL((SELECT price1/coeff FROM products WHERE _id=product_id),0), IFNULL(has_ost,0), IFNULL((SELECT COUNT(*) FROM mml WHERE type=? AND product_id=doc_newcheck_product.product_id),0), IFNULL((SELECT "+quoteColumn("sell_"+client_type_sell)+" FROM products WHERE _id=product_id), 1) FROM doc_newcheck_product WHERE doc_newcheck_id=" + Integer.toString(id), new String[] {String.valueOf(client_type)});
    }

	private static String quoteColumn(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

	public Cursor getNewCheckProductByIdAndGrp(int id, int grp_id, String client_type, String client_type_sell) {
        return getReadableDatabase().rawQuery("SELECT _id, doc_newcheck_id, product_id, grp_id, IFNULL(check1,0), IFNULL((SELECT name FROM products WHERE _id=product_id), '-'), IFNULL((SELECT rec_price FROM products WHERE _id=product_id),0), IFNULL((SELECT price1/coeff FROM products WHERE _id=product_id),0), IFNULL(has_ost,0), IFNULL((SELECT COUNT(*) FROM mml WHERE type=? AND product_id=doc_newcheck_product.product_id),0), IFNULL((SELECT "+quoteColumn("sell_"+client_type_sell)+" FROM products WHERE _id=product_id), 1) FROM doc_newcheck_product WHERE doc_newcheck_id=" + Integer.toString(id) + " AND grp_id="+Integer.toString(grp_id), new String[] {String.valueOf(client_type)});
    }

}
