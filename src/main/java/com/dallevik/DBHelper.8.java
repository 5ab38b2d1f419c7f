package com.dallevik;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

    /**
     * Column order here is fixed: the getOrderList* accessors below read by position 0 to 35, so
     * adding, removing or moving a column shifts every later index. sql_where is pasted right
     * after "order_id=? " and so must start with its own AND or ORDER BY clause.
     */
    public Cursor getOrderListByAll(int id, String grp, String sql_where, String type, int client_id) {
        Cursor crs = null;
        String sql, ost, ost2, van_ost;
        SQLiteDatabase db = this.getReadableDatabase();

        // Stock left for this line is stock, minus today's turnover for the product across orders,
        // plus this line's own qty. The qty is added back so the line's own reservation isn't
        // counted against it. For example, ost 10, today's turnover 4 and qty 3 gives 9.
        ost = "IFNULL(ost,0)-IFNULL((SELECT SUM(oborot.qty) FROM oborot WHERE oborot.product_kod=order_list.product_kod AND ob_date="+Integer.toString(getDate())+"),0)+IFNULL(qty,0)";
        // Only counts today's turnover from order lines with is_bn 1 or 3 against ost7_qty. Unlike
        // ost, this line's qty is not added back.
        ost2 = "IFNULL((SELECT ost7_qty FROM products WHERE _id=product_kod),0)-IFNULL((SELECT SUM(oborot.qty) FROM oborot WHERE oborot.product_kod=order_list.product_kod AND ob_date="+Integer.toString(getDate())+" AND (SELECT COUNT(*) FROM order_list WHERE _id=order_list_id AND (is_bn=1 OR is_bn=3))<>0),0)";
        // The literal 0 keeps the column in place at index 33, so getOrderListOst7 still reads the
        // right position when the check is off.
        if(EsaleActivity.ver_wh_for_ab==false) ost2=" 0 ";
        // Same rule as ost, applied to the van fields: van stock minus today's van turnover plus
        // this line's van_qty.
        van_ost = "IFNULL(van_ost,0)-IFNULL((SELECT SUM(oborot.van_qty) FROM oborot WHERE oborot.product_kod=order_list.product_kod AND ob_date="+Integer.toString(getDate())+"),0)+IFNULL(van_qty,0)";

        // Fallbacks for missing product rows: name 'not found', coeff 1, unit labels 'упак' and
        // 'шт', and 0 or '' for the rest. The mml column counts matching rows only when the client
        // has an active (does=1) category for it.
        sql = "SELECT _id, product_kod, IFNULL((SELECT products.name FROM products WHERE products._id=product_kod), 'not found'), "+ost+", qty, summ, price, IFNULL((SELECT coeff FROM products WHERE _id=product_kod), 1), ttost, IFNULL((SELECT unit1 FROM products WHERE _id=product_kod), 'упак'), IFNULL((SELECT unit2 FROM products WHERE _id=product_kod), 'шт'), is_bn, memo, IFNULL((SELECT kg FROM products WHERE _id=product_kod), 0), IFNULL((SELECT must_coeff FROM products WHERE _id=product_kod), 0), prev_ost, prev_qty, recommend_qty, IFNULL((SELECT products.num FROM products WHERE products._id=product_kod), ''), IFNULL((SELECT virtual_wh_type FROM products WHERE products._id=product_kod),0), IFNULL((SELECT must_enter_osttt FROM products WHERE products._id=product_kod),0), " +
                "IFNULL((SELECT COUNT(*) FROM mml WHERE product_id=order_list.product_kod AND type='"+type+"' AND (SELECT COUNT(*) FROM client_category WHERE client_kod="+Integer.toString(client_id)+" AND prod_category=category_id AND does=1)<>0),0), "+van_ost+", IFNULL(van_qty,0), IFNULL(van_price,0), IFNULL(van_summ,0), " +
                "IFNULL((SELECT coeff_price FROM products WHERE products._id=product_kod),0), IFNULL(must_ttost,0), IFNULL(have_ttost,0), IFNULL(promotion_procent, 0), IFNULL(promotion_summ,0), IFNULL((SELECT exp_date FROM rotat WHERE client_id="+Integer.toString(client_id)+" AND product_id=product_kod LIMIT 1), 0), IFNULL((SELECT COUNT(*) FROM doc_rotat WHERE client_id="+Integer.toString(client_id)+" AND product_id=product_kod LIMIT 1), 0), "+ost2+", IFNULL(is_plastik,0), " +
                "IFNULL((SELECT auto_skidka_min_qty FROM products WHERE products._id=product_kod), 0) as auto_skidka_min_qty FROM order_list WHERE order_id=? "+sql_where+" ";

        crs = db.rawQuery(sql, new String[]{Integer.toString(id)});
        return crs;
    }

    /**
     * Children are removed before the orders row itself. The doc_rotat delete is keyed by client,
     * not order, so it clears every rotation document of that client. Always returns true.
     */
    public boolean DelOrderById( int id, int client_id) {
        getReadableDatabase().execSQL("DELETE FROM order_list WHERE order_id="+Integer.toString(id));
        getReadableDatabase().execSQL("DELETE FROM order_fefo WHERE order_id="+Integer.toString(id));
        getReadableDatabase().execSQL("DELETE FROM order_check WHERE order_id="+Integer.toString(id));
        getReadableDatabase().execSQL("DELETE FROM order_posm WHERE order_id="+Integer.toString(id));
        getReadableDatabase().execSQL("DELETE FROM oborot WHERE order_id="+Integer.toString(id));
        getReadableDatabase().execSQL("DELETE FROM orders WHERE _id="+Integer.toString(id));
        getReadableDatabase().execSQL("DELETE FROM doc_rotat WHERE client_id="+Integer.toString(client_id));
        return true;
    }

    /**
     * Looks up the client's order id. An empty result or an id of 0 deletes nothing. Unlike
     * DelOrderById, this also clears order_promotion. Always returns true.
     */
    public boolean DelOrderByClientId(int client_kod) {
        String ord_id;
        int order_id=0;

        ord_id = getSQLforString("SELECT _id FROM orders WHERE client_kod="+Integer.toString(client_kod)+"");
        if(ord_id!="")order_id = Integer.valueOf(ord_id);

        // Child tables are cleared first, then the orders row, then the client's doc_rotat rows.
        if(order_id!=0) {
            getReadableDatabase().execSQL("DELETE FROM order_list WHERE order_id=" + Integer.toString(order_id));
            getReadableDatabase().execSQL("DELETE FROM order_fefo WHERE order_id=" + Integer.toString(order_id));
            getReadableDatabase().execSQL("DELETE FROM order_check WHERE order_id=" + Integer.toString(order_id));
            getReadableDatabase().execSQL("DELETE FROM order_posm WHERE order_id=" + Integer.toString(order_id));
            getReadableDatabase().execSQL("DELETE FROM order_promotion WHERE order_id=" + Integer.toString(order_id));
            getReadableDatabase().execSQL("DELETE FROM oborot WHERE order_id=" + Integer.toString(order_id));
            getReadableDatabase().execSQL("DELETE FROM orders WHERE _id=" + Integer.toString(order_id));
            getReadableDatabase().execSQL("DELETE FROM doc_rotat WHERE client_id=" + Integer.toString(client_kod));
        }
        return true;
    }

    /**
     * Removes every client_fefo row of the client. Always returns true.
     */
    public boolean DelClientFefoByClientId(int client_kod) {
        getReadableDatabase().execSQL("DELETE FROM client_fefo WHERE client_id=" + Integer.toString(client_kod));
        return true;
    }

    /**
     * The accessors below read positions of the getOrderListByAll select list. Keep each index in
     * step with that column order.
     */
    public int getOrderListNum(Cursor c) { return c.getInt(0); }
    public int getOrderListProductNum(Cursor c) { return c.getInt(1); }
    public String getOrderListName(Cursor c) { return c.getString(2); }
    public String getOrderListSklad(Cursor c) { return c.getString(3); }
    /**
     * Qty is index 4, summ 5 and price 6, so the method order here is not the column order.
     */
    public String getOrderListQty(Cursor c) { return c.getString(4).toString(); }
    public String getOrderListPrice(Cursor c) { return c.getString(6).toString(); }
    public double getOrderListSumm(Cursor c) { return c.getDouble(5); }
    public int getOrderListCoeff(Cursor c) { return c.getInt(7); }
    public String getOrderListTTOst(Cursor c) { return c.getString(8); }
    public String getOrderListUnit1(Cursor c) { return c.getString(9); }
    public String getOrderListUnit2(Cursor c) { return c.getString(10); }
    public int getOrderListIsBN(Cursor c) { return c.getInt(11); }
    public String getOrderListMemo(Cursor c) { return c.getString(12); }
    public double getOrderListKg(Cursor c) { return c.getDouble(13); }
    public int getOrderListMustCoeff(Cursor c) { return c.getInt(14); }
    public int getOrderListPrevOst(Cursor c) { return c.getInt(15); }
    public int getOrderListPrevQty(Cursor c) { return c.getInt(16); }
    public int getOrderListRecQty(Cursor c) { return c.getInt(17); }
    public String getOrderListProdNum(Cursor c) { return c.getString(18); }
    public int getOrderListProdVirtualWHType(Cursor c) { return c.getInt(19); }
    public int getOrderListProdMustEnterOstTT(Cursor c) { return c.getInt(20); }
    public int getOrderListMML(Cursor c) { return c.getInt(21); }
    public String getOrderListVanOst(Cursor c) { return c.getString(22); }
    public String getOrderListVanQty(Cursor c) { return c.getString(23); }
    public String getOrderListVanPrice(Cursor c) { return c.getString(24); }
    public int getOrderListVanSumm(Cursor c) { return c.getInt(25); }
    /**
     * A stored 0, including a missing product that IFNULL turned into 0, becomes 1. That way
     * callers can multiply or divide by the result without zeroing or failing.
     */
    public double getOrderListCoeffPrice(Cursor c) {
        double d=c.getDouble(26);
        if(d==0) d=1;
        return d;
    }
    public int getOrderListMustTTOst(Cursor c) { return c.getInt(27); }
    public int getOrderListHaveTTOst(Cursor c) { return c.getInt(28); }
    public double getOrderListPromotionProcent(Cursor c) { return c.getDouble(29); }
    public double getOrderListPromotionSumm(Cursor c) { return c.getDouble(30); }
    public int getOrderListRotatExpDate(Cursor c) { return c.getInt(31); }
    public int getOrderListRotatHasDoc(Cursor c) { return c.getInt(32); }
    /**
     * Always 0 when the warehouse check flag was off at query time.
     */
    public int getOrderListOst7(Cursor c) { return c.getInt(33); }
    public int getOrderListIsPlastik(Cursor c) { return c.getInt(34); }
    public int getOrderListAutoSkidka(Cursor c) { return c.getInt(35); }

    // Price from the client's price group; falls back to the product's own price when missing or zero
    public double getProductPriceByPayType(int client_id, int id,  int price_type1, boolean is_plastik) {
        String price_str="";                                            double d=0;
        if(price_type1<0) price_type1=0; price_str=Integer.toString(price_type1+1);
        if(is_plastik==true) price_str="_pl";
        Cursor cp=getReadableDatabase().rawQuery("SELECT IFNULL((SELECT IFNULL(price"+price_str+",0) FROM price_by_tt WHERE product_id="+Integer.toString(id)+" AND price_grp_id=(SELECT price_grp_id FROM clients WHERE _id="+Integer.toString(client_id)+")),0)", null);
        // Both queries wrap the lookup in IFNULL, so a missing price row yields 0 rather than no
        // row.
        if(cp.getCount()==0) {
            Cursor c=getReadableDatabase().rawQuery("SELECT IFNULL((SELECT IFNULL(price"+price_str+",0) FROM products WHERE _id="+Integer.toString(id)+"),0)", null);
            if(c.getCount()!=0) { c.moveToFirst(); d = c.getDouble(0); }
        } else {
            cp.moveToFirst();
            // A zero group price falls back to the product price. If the product is also missing,
            // the result is 0.
            if(cp.getDouble(0)==0) {
                Cursor c=getReadableDatabase().rawQuery("SELECT IFNULL((SELECT IFNULL(price"+price_str+",0) FROM products WHERE _id="+Integer.toString(id)+"),0)", null);
                if(c.getCount()!=0) { c.moveToFirst(); d = c.getDouble(0); }
            } else { d=cp.getDouble(0); }
        }
        return d;
    }

    public Cursor getOrderCheckListById(int id, String sql_where) {
        Cursor crs = null;
        String sql;
        SQLiteDatabase db = this.getReadableDatabase();

        // Rows are grouped by product category id. Checklist items without a category sort first
        // as 0. sql_where must start with its own AND.
        sql = "SELECT _id, checklist_id, IFNULL((SELECT name FROM checklist WHERE _id=checklist_id), ''), has_ost, has_shelf, faces, IFNULL( (SELECT (SELECT name FROM prod_category WHERE _id=prod_category_id) FROM checklist WHERE _id=checklist_id) , ''), IFNULL( (SELECT prod_category_id FROM checklist WHERE _id=checklist_id) , 0) FROM order_check WHERE order_id=? "+sql_where+" ORDER BY IFNULL( (SELECT prod_category_id FROM checklist WHERE _id=checklist_id) , 0)";

        crs = db.rawQuery(sql, new String[]{Integer.toString(id)});
        return crs;
    }

    /**
     * Updates every order_check row that matches both the order and the checklist item.
     */
    public void updateOrderCkeckListHasOst(int order_id, int checklist_id, boolean has_ost) {
        ContentValues cv = new ContentValues();
        if(has_ost==true) { cv.put("has_ost", 1); } else { cv.put("has_ost", 0); }
        getWritableDatabase().update("order_check", cv, "order_id="+Integer.toString(order_id)+" AND checklist_id="+Integer.toString(checklist_id), null);
    }

    public void updateOrderCkeckListHasShelf(int order_id, int checklist_id, boolean has_shelf) {
        ContentValues cv = new ContentValues();
        if(has_shelf==true) { cv.put("has_shelf", 1); } else { cv.put("has_shelf", 0); }
        getWritableDatabase().update("order_check", cv, "order_id="+Integer.toString(order_id)+" AND checklist_id="+Integer.toString(checklist_id), null);
    }

    /**
     * Any nonzero faces count also sets has_ost to 1. Setting faces to 0 leaves has_ost as it was.
     */
    public void updateOrderCkeckListFaces(int id, int faces) {
        ContentValues cv = new ContentValues();
        cv.put("faces", faces);
        if(faces!=0) { cv.put("has_ost", 1); }
        getWritableDatabase().update("order_check", cv, "_id="+Integer.toString(id), null);
    }

    public int getOrderCheckListId(Cursor c) { return c.getInt(1); }
    public String getOrderCheckListName(Cursor c) { return c.getString(2).toString(); }
    public int getOrderCheckListHasOst(Cursor c) { return c.getInt(3); }
    public int getOrderCheckListHasShelf(Cursor c) { return c.getInt(4); }
    public int getOrderCheckListFaces(Cursor c) { return c.getInt(5); }
    public String getOrderCheckListCatName(Cursor c) { return c.getString(6); }
    public int getOrderCheckListCatId(Cursor c) { return c.getInt(7); }

    public Cursor getDocCheckListById(int id, int prod_category_id, String sql_where) {
        Cursor crs = null;
        String sql;
        SQLiteDatabase db = this.getReadableDatabase();

        // sql_where is appended directly after the category number with no space, so it must begin
        // with a space. Checklist items without a category match only prod_category_id 0.
        sql = "SELECT _id, client_id, checklist_id, IFNULL((SELECT name FROM checklist WHERE _id=checklist_id), ''), check1, check2, check3, check4, check5, IFNULL((SELECT is_type1 FROM checklist WHERE _id=checklist_id), 0), IFNULL((SELECT is_type2 FROM checklist WHERE _id=checklist_id), 0), IFNULL((SELECT is_type3 FROM checklist WHERE _id=checklist_id), 0), IFNULL((SELECT is_type4 FROM checklist WHERE _id=checklist_id), 0), IFNULL((SELECT is_type5 FROM checklist WHERE _id=checklist_id), 0), is_cancel FROM doc_checklist WHERE client_id=? AND IFNULL((SELECT prod_category_id FROM checklist WHERE checklist._id=checklist_id), 0)="+Integer.toString(prod_category_id)+sql_where;

        crs = db.rawQuery(sql, new String[]{Integer.toString(id)});
        return crs;
    }

    /**
     * Each checkN update writes 1 or 0 to all doc_checklist rows of the client for that checklist
     * item.
     */
    public void updateDocCkeckListCheck1(int client_id, int checklist_id, boolean has_ost) {
        ContentValues cv = new ContentValues();
        if(has_ost==true) { cv.put("check1", 1); } else { cv.put("check1", 0); }
        getWritableDatabase().update("doc_checklist", cv, "client_id="+Integer.toString(client_id)+" AND checklist_id="+Integer.toString(checklist_id), null);
    }

    public void updateDocCkeckListCheck2(int client_id, int checklist_id, boolean has_ost) {
        ContentValues cv = new ContentValues();
        if(has_ost==true) { cv.put("check2", 1); } else { cv.put("check2", 0); }
        getWritableDatabase().update("doc_checklist", cv, "client_id="+Integer.toString(client_id)+" AND checklist_id="+Integer.toString(checklist_id), null);
    }

    public void updateDocCkeckListCheck3(int client_id, int checklist_id, boolean has_ost) {
        ContentValues cv = new ContentValues();
        if(has_ost==true) { cv.put("check3", 1); } else { cv.put("check3", 0); }
        getWritableDatabase().update("doc_checklist", cv, "client_id="+Integer.toString(client_id)+" AND checklist_id="+Integer.toString(checklist_id), null);
    }

    public void updateDocCkeckListCheck4(int client_id, int checklist_id, boolean has_ost) {
        ContentValues cv = new ContentValues();
        if(has_ost==true) { cv.put("check4", 1); } else { cv.put("check4", 0); }
        getWritableDatabase().update("doc_checklist", cv, "client_id="+Integer.toString(client_id)+" AND checklist_id="+Integer.toString(checklist_id), null);
    }

    public void updateDocCkeckListCheck5(int client_id, int checklist_id, boolean has_ost) {
        ContentValues cv = new ContentValues();
        if(has_ost==true) { cv.put("check5", 1); } else { cv.put("check5", 0); }
        getWritableDatabase().update("doc_checklist", cv, "client_id="+Integer.toString(client_id)+" AND checklist_id="+Integer.toString(checklist_id), null);
    }

    public void updateDocCkeckListIsCancel(int client_id, int checklist_id, boolean is_cancel) {
        ContentValues cv = new ContentValues();
        if(is_cancel==true) { cv.put("is_cancel", 1); } else { cv.put("is_cancel", 0); }
        getWritableDatabase().update("doc_checklist", cv, "client_id="+Integer.toString(client_id)+" AND checklist_id="+Integer.toString(checklist_id), null);
    }

    /**
     * Positions follow the getDocCheckListById select list. The is_typeN flags sit at 9 to 13 and
     * is_cancel at 14.
     */
    public int getDocCheckListClientId(Cursor c) { return c.getInt(1); }
    public int getDocCheckListId(Cursor c) { return c.getInt(2); }
    public String getDocCheckListName(Cursor c) { return c.getString(3); }
    public int getDocCheckListCheck1(Cursor c) { return c.getInt(4); }
    public int getDocCheckListCheck2(Cursor c) { return c.getInt(5); }
    public int getDocCheckListCheck3(Cursor c) { return c.getInt(6); }
    public int getDocCheckListCheck4(Cursor c) { return c.getInt(7); }
    public int getDocCheckListCheck5(Cursor c) { return c.getInt(8); }
    public int getDocCheckListIs1(Cursor c) { return c.getInt(9); }
    public int getDocCheckListIs2(Cursor c) { return c.getInt(10); }
    public int getDocCheckListIs3(Cursor c) { return c.getInt(11); }
    public int getDocCheckListIs4(Cursor c) { return c.getInt(12); }
    public int getDocCheckListIs5(Cursor c) { return c.getInt(13); }
    public int getDocCheckListIsCancel(Cursor c) { return c.getInt(14); }

    public Cursor getDocCheckListProductById(int id, int cat_id, String sql_where) {
        Cursor crs = null;
        String sql;
        SQLiteDatabase db = this.getReadableDatabase();

        // As in getDocCheckListById, sql_where follows the category id with no space between them.
        // Products without a category match only cat_id 0.
        sql = "SELECT _id, client_id, product_id, IFNULL((SELECT name FROM products WHERE products._id=product_id), ''), must_exist, is_exist, has_expired, ost, is_cancel FROM doc_checklist_product WHERE client_id=? AND IFNULL((SELECT category_id FROM products WHERE products._id=product_id),0)="+Integer.toString(cat_id)+""+sql_where+"";

        crs = db.rawQuery(sql, new String[]{Integer.toString(id)});
        return crs;
    }

    public void updateDocCkeckListProductExists(int client_id, int product_id, boolean has_ost) {
        ContentValues cv = new ContentValues();
        if(has_ost==true) { cv.put("is_exist", 1); } else { cv.put("is_exist", 0); }
        getWritableDatabase().update("doc_checklist_product", cv, "client_id="+Integer.toString(client_id)+" AND product_id="+Integer.toString(product_id), null);
    }

    /**
     * ost is set together with has_expired, to 1 or 0. A later updateDocCkeckListProductOst
     * overwrites that value.
     */
    public void updateDocCkeckListProductExpired(int client_id, int product_id, boolean has_ost) {
        ContentValues cv = new ContentValues();
        if(has_ost==true) { cv.put("has_expired", 1); cv.put("ost", 1); } else { cv.put("has_expired", 0); cv.put("ost", 0); }
        getWritableDatabase().update("doc_checklist_product", cv, "client_id="+Integer.toString(client_id)+" AND product_id="+Integer.toString(product_id), null);
    }

    /**
     * Writes to every doc_checklist_product row of the client for that product.
     */
    public void updateDocCkeckListProductOst(int client_id, int product_id, int ost) {
        ContentValues cv = new ContentValues();
        cv.put("ost", ost);
        getWritableDatabase().update("doc_checklist_product", cv, "client_id="+Integer.toString(client_id)+" AND product_id="+Integer.toString(product_id), null);
    }

    public void updateDocCkeckListProductIsCancel(int client_id, int product_id, boolean has_ost) {
        ContentValues cv = new ContentValues();
        if(has_ost==true) { cv.put("is_cancel", 1); } else { cv.put("is_cancel", 0); }
        getWritableDatabase().update("doc_checklist_product", cv, "client_id="+Integer.toString(client_id)+" AND product_id="+Integer.toString(product_id), null);
    }

    /**
     * Positions follow the getDocCheckListProductById select list. Index 0 (_id) and 1 (client_id)
     * have no accessor here.
     */
    public int getDocCheckListProductNum(Cursor c) { return c.getInt(2); }
    public String getDocCheckListProductName(Cursor c) { return c.getString(3); }
    public int getDocCheckListProductMust(Cursor c) { return c.getInt(4); }
    public int getDocCheckListProductExists(Cursor c) { return c.getInt(5); }
    public int getDocCheckListProductExpired(Cursor c) { return c.getInt(6); }
    public int getDocCheckListProductOst(Cursor c) { return c.getInt(7); }
    public int getDocCheckListProductIsCancel(Cursor c) { return c.getInt(8); }

    public Cursor getDocCheckListGrp() {
        Cursor crs = null;
        String sql;
        SQLiteDatabase db = this.getReadableDatabase();
        // Only categories flagged fill_checklist=1 appear as checklist groups.
        sql = "SELECT _id, name FROM prod_category WHERE fill_checklist=1";

        crs = db.rawQuery(sql, null);
        return crs;
    }

    public int getDocCheckListGrpNum(Cursor c) { return c.getInt(0); }
    public String getDocCheckListGrpName(Cursor c) { return c.getString(1); }

    public Cursor getOrderRivalById(int id) {
        Cursor crs = null;
        String sql;
        SQLiteDatabase db = this.getReadableDatabase();

        // Rival name falls back to '' and both prices to 0, so the cursor never carries NULL in
        // those columns.
        sql = "SELECT _id, rival_id, IFNULL((SELECT name FROM rival WHERE _id=rival_id), ''), IFNULL(price1,0), IFNULL(price2,0) FROM order_rival WHERE order_id=? ";

        crs = db.rawQuery(sql, new String[]{Integer.toString(id)});
        return crs;
    }

    public void updateOrderRivalPrice1(int id, int price1) {
        ContentValues cv = new ContentValues();
        cv.put("price1", price1);
        getWritableDatabase().update("order_rival", cv, "_id="+Integer.toString(id), null);
    }

    public void updateOrderRivalPrice2(int id, int price2) {
        ContentValues cv = new ContentValues();
        cv.put("price2", price2);
        getWritableDatabase().update("order_rival", cv, "_id="+Integer.toString(id), null);
    }

    public int getOrderRivalId(Cursor c) { return c.getInt(1); }
}
