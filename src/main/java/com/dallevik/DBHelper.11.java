package com.dallevik;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import java.util.ArrayList;

public class DBHelper extends SQLiteOpenHelper {

    public void updateNewProductCheck(int _id, int check1) {

        ContentValues cv = new ContentValues();

        cv.put("check1", check1);
        // The id is an int turned into text, so the where clause cannot carry quotes; a missing id
        // updates no rows.
        getWritableDatabase().update("doc_newcheck_product", cv, "_id=" + Integer.toString(_id), null);
    }

    public int getNewCheckProductId(Cursor _cursor) { // 0 _id
        return _cursor.getInt(0);
    }

    public int getNewCheckProductDicId(Cursor _cursor) {
        return _cursor.getInt(2);
    }

    public int getNewCheckProductGrpId(Cursor _cursor) {
        return _cursor.getInt(3);
    }

    public int getNewCheckProductChecked(Cursor _cursor) {
        return _cursor.getInt(4);
    }

    public String getNewCheckProductName(Cursor _cursor) {
        // Combines column 5 with column 2 in brackets; a null column is appended as the text
        // "null".
        return _cursor.getString(5) + "(" + _cursor.getString(2) + ")";
    }

    public int getNewCheckProductRecPrice(Cursor _cursor) {
        return _cursor.getInt(6);
    }

    public int getNewCheckProductPrice(Cursor _cursor) {
        return _cursor.getInt(7);
    }

    public int getNewCheckProductHasOst(Cursor _cursor) {
        return _cursor.getInt(8);
    }

    public int getNewCheckProductMML(Cursor _cursor) {
        return _cursor.getInt(9);
    }

    public int getNewCheckProductSell(Cursor _cursor) {
        return _cursor.getInt(10);
    }

    public void delPriceByTTAll() {

        // A DELETE through the readable database still changes data, because SQLiteOpenHelper
        // normally hands back the same writable connection.
        getReadableDatabase().execSQL("DELETE FROM price_by_tt ");
    }

    public void addPriceByTT(int price_grp_id, int product_id, double price1, double price2, double price3, double price4, double price5, double price6) {

        ContentValues cv = new ContentValues();

        cv.put("price_grp_id", price_grp_id);
        cv.put("product_id", product_id);
        cv.put("price1", price1);
        cv.put("price2", price2);
        cv.put("price3", price3);
        cv.put("price4", price4);
        cv.put("price5", price5);
        cv.put("price6", price6);

        // The nullColumnHack "name" is used only when the values are empty, and these values never
        // are.
        getWritableDatabase().insert("price_by_tt", "name", cv);
    }

    public void addOrientirGPS(String name, Double latitude, Double longitude) {

        ContentValues cv = new ContentValues();

        cv.put("name", name);
        cv.put("latitude", latitude);
        cv.put("longitude", longitude);

        getWritableDatabase().insert("orientir", "name", cv);
    }

    public void delDicPromotionAll() {

        getReadableDatabase().execSQL("DELETE FROM dic_promotion ");
    }

    public void addDicPromotion(int _id, int date_in, int date_out, String name, int prod_category_id) {

        ContentValues cv = new ContentValues();

        cv.put("_id", _id);
        cv.put("date_in", date_in);
        cv.put("date_out", date_out);
        cv.put("name", name);
        cv.put("prod_category_id", prod_category_id);

        getWritableDatabase().insert("dic_promotion", "name", cv);
    }

    public void delDicPromotion_CriAll() {

        getReadableDatabase().execSQL("DELETE FROM dic_promotion_cri ");
    }

    public void addDicPromotion_Cri(int _id, int promotion_id, int order_num, int cri_type_id, double summ_from, double summ_to, double qty_from, double qty_to, int aks_type_id, double skidka_procent, int skidka_product_id, int skidka_qty, String skidka_notes) {

        ContentValues cv = new ContentValues();

        cv.put("_id", _id);
        cv.put("promotion_id", promotion_id);
        cv.put("order_num", order_num);
        cv.put("cri_type_id", cri_type_id);
        cv.put("summ_from", summ_from);
        cv.put("summ_to", summ_to);
        cv.put("qty_from", qty_from);
        cv.put("qty_to", qty_to);
        cv.put("aks_type_id", aks_type_id);
        cv.put("skidka_procent", skidka_procent);
        cv.put("skidka_product_id", skidka_product_id);
        cv.put("skidka_qty", skidka_qty);
        cv.put("skidka_notes", skidka_notes);

        getWritableDatabase().insert("dic_promotion_cri", "name", cv);
    }

    public void delDicPromotion_ProductAll() {

        getReadableDatabase().execSQL("DELETE FROM dic_promotion_product ");
    }

    public void addDicPromotion_Product(int _id, int promotion_id, int cri_id, int product_id, int min_qty, int only_case) {

        ContentValues cv = new ContentValues();

        cv.put("_id", _id);
        cv.put("promotion_id", promotion_id);
        cv.put("cri_id", cri_id);
        cv.put("product_id", product_id);
        cv.put("min_qty", min_qty);
        cv.put("only_case", only_case);

        getWritableDatabase().insert("dic_promotion_product", "name", cv);
    }

    /**
     * Rows come back ordered by order_num, so criteria are read in that order; the getters below
     * follow the positions in this select list.
     */
    public Cursor getDicPromotionCriById(int promotion_id) {

        String[] args = {Integer.toString(promotion_id)};

        return getReadableDatabase().rawQuery("SELECT _id, promotion_id, order_num, cri_type_id, summ_from, summ_to, qty_from, qty_to, " +
                "aks_type_id, skidka_procent, skidka_product_id, skidka_qty, skidka_notes " +
                "FROM dic_promotion_cri WHERE promotion_id=? ORDER BY order_num ", args);
    }

    public int getDicPromotionCriId(Cursor _cursor) { // 0 _id
        return _cursor.getInt(0);
    }

    public int getDicPromotionCriPromId(Cursor _cursor) {
        return _cursor.getInt(1);
    }

    public int getDicPromotionCriOrderNum(Cursor _cursor) {
        return _cursor.getInt(2);
    }

    public int getDicPromotionCriCriTypeId(Cursor _cursor) {
        return _cursor.getInt(3);
    }

    public double getDicPromotionCriSummFrom(Cursor _cursor) {
        return _cursor.getDouble(4);
    }

    public double getDicPromotionCriSummTo(Cursor _cursor) {
        return _cursor.getDouble(5);
    }

    public double getDicPromotionCriQtyFrom(Cursor _cursor) {
        return _cursor.getDouble(6);
    }

    public double getDicPromotionCriQtyTo(Cursor _cursor) {
        return _cursor.getDouble(7);
    }

    public int getDicPromotionCriAksTypeId(Cursor _cursor) {
        return _cursor.getInt(8);
    }

    public double getDicPromotionCriSkidkaProcent(Cursor _cursor) {
        return _cursor.getDouble(9);
    }

    public int getDicPromotionCriSkidkaProductId(Cursor _cursor) {
        return _cursor.getInt(10);
    }

    public int getDicPromotionCriSkidkaQty(Cursor _cursor) {
        return _cursor.getInt(11);
    }

    public String getDicPromotionCriSkidkaNotes(Cursor _cursor) {
        return _cursor.getString(12);
    }

    public Cursor getDicPromotionProByCriId(int cri_id) {

        String[] args = {Integer.toString(cri_id)};

        // The getDicPromotionPro getters below follow the column order of this select list.
        return getReadableDatabase().rawQuery("SELECT _id, promotion_id, cri_id, product_id, min_qty, only_case " +
                "FROM dic_promotion_product WHERE cri_id=? ", args);
    }

    public int getDicPromotionProId(Cursor _cursor) { // 0 _id
        return _cursor.getInt(0);
    }

    public int getDicPromotionProPromId(Cursor _cursor) {
        return _cursor.getInt(1);
    }

    public int getDicPromotionProCriId(Cursor _cursor) {
        return _cursor.getInt(2);
    }

    public int getDicPromotionProProductId(Cursor _cursor) {
        return _cursor.getInt(3);
    }

    public int getDicPromotionProMinQty(Cursor _cursor) {
        return _cursor.getInt(4);
    }

    public int getDicPromotionProOnlycase(Cursor _cursor) {
        return _cursor.getInt(5);
    }

    public void delWHOstAll() {

        getReadableDatabase().execSQL("DELETE FROM doc_whost");
    }

    public void addWHOst(int product_id, String wh_name, int qty) {

        ContentValues cv = new ContentValues();

        cv.put("product_id", product_id);
        cv.put("wh_name", wh_name);
        cv.put("qty", qty);

        getWritableDatabase().insert("doc_whost", "name", cv);
    }

    /**
     * Column 4 is the product's coeff, or 0 when the product has no row or a null coeff;
     * getWHOstQtyText depends on that position.
     */
    public Cursor getWHOstByProduct(int product_id) {

        // получим остатки по выбранному товару
        return getReadableDatabase().rawQuery("SELECT _id, product_id, wh_name, qty, IFNULL((SELECT coeff FROM products WHERE _id=product_id) ,0) FROM doc_whost " +
                "WHERE product_id=" + Integer.toString(product_id), null);
    }

    public int getWHOstProductId(Cursor _cursor) { // 1 product_id
        return _cursor.getInt(1);
    }

    public String getWHOstWhName(Cursor _cursor) {
        return _cursor.getString(2);
    }

    public int getWHOstQty(Cursor _cursor) {
        return _cursor.getInt(3);
    }

    public String getWHOstQtyText(Cursor _cursor) {

        String qty_text = "";

        // When coeff is nonzero the quantity is split into whole packs and remainder, e.g. qty 25
        // with coeff 12 gives "2-1"; a zero or missing coeff (IFNULL gives 0) shows the raw
        // quantity and avoids division by zero.
        if (_cursor.getInt(4) != 0) {

            // целая часть
            qty_text = Integer.toString(_cursor.getInt(3) / _cursor.getInt(4));

            // дробная часть
            qty_text = qty_text + "-" + Integer.toString(_cursor.getInt(3) % _cursor.getInt(4));
        } else {
            qty_text = Integer.toString(_cursor.getInt(3));
        }

        return qty_text;
    }

    // Раздел Оборудование ---------------------------------------------------------------------------
    public void delEquipAll() {

        getReadableDatabase().execSQL("DELETE FROM equip ");
    }

    public void addEquip(int _id, String name) {

        ContentValues cv = new ContentValues();

        cv.put("_id", _id);
        cv.put("name", name);

        getWritableDatabase().insert("equip", "name", cv);
    }

    public ArrayList<String> getEquipListIds() {

        ArrayList<String> ar = new ArrayList<String>();
        Cursor c = getReadableDatabase().rawQuery("SELECT _id FROM equip ", null);

        // On an empty table the count is 0, so the loop does not run and an empty list is
        // returned. The cursor is not closed here.
        c.moveToFirst();

        for (int i = 0; i <= c.getCount() - 1; i++) {
            // A null _id would throw here, because getString returns null for a null column.
            ar.add(c.getString(0).toString());
            c.moveToNext();
        }

        return ar;
    }

    public ArrayList<String> getEquipListNames() {

        ArrayList<String> ar = new ArrayList<String>();
        // This list is built in the same row order as getEquipListIds only if SQLite scans both
        // queries the same way; no ORDER BY fixes that order.
        Cursor c = getReadableDatabase().rawQuery("SELECT name FROM equip ", null);

        c.moveToFirst();

        for (int i = 0; i <= c.getCount() - 1; i++) {
            ar.add(c.getString(0).toString());
            c.moveToNext();
        }

        return ar;
    }

    // Раздел Оборудование в текущих ТТ---------------------------------------------------------------------------
    public void delClEquipAll() {

        getReadableDatabase().execSQL("DELETE FROM client_equip ");
    }

    public void delClEquipById(int id) {

        getReadableDatabase().execSQL("DELETE FROM client_equip WHERE _id=" + Integer.toString(id));
    }

    public void addClEquipSync(int _id, int client_id, int equip_id, String date_in, String date_out, String inv_num, String contract_num,
                               String contract_date, String serial_num, int is_edited, int is_new) {

        ContentValues cv = new ContentValues();

        cv.put("_id", _id);
        cv.put("client_id", client_id);
        cv.put("equip_id", equip_id);
        // The date strings must hold integers: Integer.valueOf throws NumberFormatException on
        // null, empty or non-numeric text, and the insert does not happen.
        cv.put("date_in", Integer.valueOf(date_in));
        cv.put("date_out", Integer.valueOf(date_out));
        cv.put("inv_num", inv_num);
        cv.put("contract_num", contract_num);
        cv.put("contract_date", Integer.valueOf(contract_date));
        cv.put("serial_num", serial_num);
        cv.put("is_edited", is_edited);
        cv.put("is_new", is_new);

        getWritableDatabase().insert("client_equip", "name", cv);
    }

    public void addClEquip(int client_id, int equip_id, String date_in, String date_out, String inv_num, String contract_num,
                           String contract_date, String serial_num, int is_edited, int is_new) {

        ContentValues cv = new ContentValues();

        // The key is the sum of getDate(), client_id and equip_id, so two inserts with the same
        // sum collide on _id; a different client and equipment pair can produce the same sum.
        cv.put("_id", getDate() + client_id + equip_id);
        cv.put("client_id", client_id);
        cv.put("equip_id", equip_id);
        cv.put("date_in", Integer.valueOf(date_in));
        cv.put("date_out", Integer.valueOf(date_out));
        cv.put("inv_num", inv_num);
        cv.put("contract_num", contract_num);
        cv.put("contract_date", Integer.valueOf(contract_date));
        cv.put("serial_num", serial_num);
        cv.put("is_edited", is_edited);
        cv.put("is_new", is_new);

        getWritableDatabase().insert("client_equip", "name", cv);
    }

    public void updateClEquip(int _id, int client_id, int equip_id, String date_in, String inv_num, String contract_num,
                              String contract_date, String serial_num, int is_edited) {

        ContentValues cv = new ContentValues();

        cv.put("client_id", client_id);
        cv.put("equip_id", equip_id);
        // Unlike addClEquip, the dates are stored as the given strings rather than being parsed to
        // integers.
        cv.put("date_in", date_in);
        cv.put("inv_num", inv_num);
        cv.put("contract_num", contract_num);
        cv.put("contract_date", contract_date);
        cv.put("serial_num", serial_num);
        cv.put("is_edited", is_edited);

        getWritableDatabase().update("client_equip", cv, "_id=" + Integer.toString(_id), null);
    }

    public void updateClEquipDateOut(int _id, String date_out, int is_edited) {

        ContentValues cv = new ContentValues();

        // date_out is stored as the given string and is not converted to an integer.
        cv.put("date_out", date_out);
        cv.put("is_edited", is_edited);

        getWritableDatabase().update("client_equip", cv, "_id=" + Integer.toString(_id), null);
    }

    public Cursor getClEquipByClient(int client_id) {

        // Column 11 is the equipment name, or null when equip has no matching row; getClEquipName
        // reads it.
        return getReadableDatabase().rawQuery("SELECT _id, client_id, equip_id, date_in, date_out, inv_num, contract_num, contract_date, serial_num, is_edited, is_new, " +
                "(SELECT name FROM equip WHERE _id=equip_id) FROM client_equip WHERE client_id=" + Integer.toString(client_id), null);
    }

    public Cursor getClEquipById(int _id) {

        return getReadableDatabase().rawQuery("SELECT _id, client_id, equip_id, date_in, date_out, inv_num, contract_num, contract_date, serial_num, is_edited, is_new, " +
                "(SELECT name FROM equip WHERE _id=equip_id) FROM client_equip WHERE _id=" + Integer.toString(_id), null);
    }

    public Cursor getClEquipEdited() {

        return getReadableDatabase().rawQuery("SELECT _id, client_id, equip_id, date_in, date_out, inv_num, contract_num, contract_date, serial_num, is_edited, is_new, (SELECT name FROM equip WHERE _id=equip_id) FROM client_equip WHERE is_edited=1", null);
    }

    public int getClEquipId(Cursor _cursor) { // 0 _id
        return _cursor.getInt(0);
    }

    public int getClEquipClientId(Cursor _cursor) { // 1 client_id
        return _cursor.getInt(1);
    }

    public int getClEquipEquipId(Cursor _cursor) { // 2 equip_id
        return _cursor.getInt(2);
    }

    public int getClEquipDateIn(Cursor _cursor) { // 3 date_in
        return _cursor.getInt(3);
    }

    public int getClEquipDateOut(Cursor _cursor) { // 4 date_out
        return _cursor.getInt(4);
    }

    public String getClEquipInvNum(Cursor _cursor) { // 5 inv_num
        return _cursor.getString(5);
    }

    public String getClEquipContractNum(Cursor _cursor) { // 6 contract_num
        return _cursor.getString(6);
    }

    public int getClEquipContractDate(Cursor _cursor) { // 7 contract_date
        return _cursor.getInt(7);
    }

    public String getClEquipSerialNum(Cursor _cursor) { // 8 serial_num
        return _cursor.getString(8);
    }

    public int getClEquipIsEdited(Cursor _cursor) { // 9 is_edited
        return _cursor.getInt(9);
    }

    public int getClEquipIsNew(Cursor _cursor) { // 10 is_new
        return _cursor.getInt(10);
    }

    public String getClEquipName(Cursor _cursor) { // 11 name
        return _cursor.getString(11);
    }

    // раздел сроки годности ///////////////////////////////////////
    // rotat
    public void delRotatAll() {

        getReadableDatabase().execSQL("DELETE FROM rotat ");
    }

    public void delRotatById(int id) {

        getReadableDatabase().execSQL("DELETE FROM rotat WHERE _id=" + Integer.toString(id));
    }

    public void addRotatSync(int client_id, int product_id, String exp_date, String trans_date) {

        ContentValues cv = new ContentValues();

        cv.put("client_id", client_id);
        cv.put("product_id", product_id);
        // Integer.valueOf throws on text that is not a number, so both dates must be numeric
        // strings.
        cv.put("exp_date", Integer.valueOf(exp_date));
        cv.put("trans_date", Integer.valueOf(trans_date));

        getWritableDatabase().insert("rotat", "name", cv);
    }

    // doc_rotat
    public void delDocRotatAll() {

        getReadableDatabase().execSQL("DELETE FROM doc_rotat ");
    }

    public void delDocRotatAllForSync() {

        // Removes only rows already sent and dated before getDate(); unsent rows and rows of the
        // current date are kept so getDocRotatEdited can still return them.
        getReadableDatabase().execSQL("DELETE FROM doc_rotat WHERE is_sent=1 AND trans_date<" + Integer.toString(getDate()));
    }

    public void delDocRotatById(int id) {

        getReadableDatabase().execSQL("DELETE FROM doc_rotat WHERE _id=" + Integer.toString(id));
    }

    public void delDocRotatByClientIdProductId(int client_id, int product_id) {

        getReadableDatabase().execSQL("DELETE FROM doc_rotat WHERE client_id=" + Integer.toString(client_id) + " AND product_id=" + Integer.toString(product_id));
    }

    public void addDocRotat(int client_id, int product_id, String exp_date, String trans_date, int result_type_id) {

        ContentValues cv = new ContentValues();

        cv.put("client_id", client_id);
        cv.put("product_id", product_id);
        cv.put("exp_date", Integer.valueOf(exp_date));
        cv.put("trans_date", Integer.valueOf(trans_date));
        cv.put("result_type_id", result_type_id);
        // New rows start unsent, which getDocRotatEdited selects.
        cv.put("is_sent", 0);

        getWritableDatabase().insert("doc_rotat", "name", cv);
    }

    public Cursor getDocRotatEdited(int date1) {

        // Selects rows not yet sent (null counts as unsent) plus every row whose trans_date equals
        // date1, so rows already sent on that day are returned again.
        return getReadableDatabase().rawQuery("SELECT _id, client_id, product_id, exp_date, trans_date, result_type_id " +
                "FROM doc_rotat WHERE IFNULL(is_sent,0)=0 OR trans_date=" + Integer.toString(date1), null);
    }

    public int getDocRotatId(Cursor _cursor) { // 0 _id
        return _cursor.getInt(0);
    }

    public int getDocRotatClientId(Cursor _cursor) { // 1 client_id
        return _cursor.getInt(1);
    }

    public int getDocRotatProductId(Cursor _cursor) { // 2 product_id
        return _cursor.getInt(2);
    }

    public int getDocRotatExpDate(Cursor _cursor) { // 3 exp_date
        return _cursor.getInt(3);
    }

    public int getDocRotatTransDate(Cursor _cursor) { // 4 trans_date
        return _cursor.getInt(4);
    }

    public int getDocRotatResultTypeId(Cursor _cursor) { // 5 result_type_id
        return _cursor.getInt(5);
    }

    // раздел FEFO /////////////////////////////////////////////////
    // client_fefo
    public void delClientFefoAll() {

        getReadableDatabase().execSQL("DELETE FROM client_fefo ");
    }

    public void delClientFefoById(int id) {

        getReadableDatabase().execSQL("DELETE FROM client_fefo WHERE _id=" + Integer.toString(id));
    }

    public void addClientFefoSync(int trans_date, int client_id, int product_id, String exp_date, int qty) {

        ContentValues cv = new ContentValues();

        cv.put("trans_date", trans_date);
        cv.put("client_id", client_id);
        cv.put("product_id", product_id);
        // exp_date is parsed from text and throws on a non-numeric value, while trans_date is
        // already an int.
        cv.put("exp_date", Integer.valueOf(exp_date));
        cv.put("qty", qty);

        getWritableDatabase().insert("client_fefo", "name", cv);
    }

    public Cursor getClientFefoById(int id) {

        // Rows are sorted by the product's group_1 and then by product_id. prod_name and
        // prod_format are null when the product is not in the product table.
        return getReadableDatabase().rawQuery("SELECT _id, trans_date, client_id, product_id, exp_date, qty, (SELECT name FROM products WHERE _id=product_id) as prod_name, " +
                "(SELECT format FROM products WHERE _id=product_id) as prod_format FROM client_fefo WHERE _id=" + Integer.toString(id) + " ORDER BY (SELECT group_1 FROM products WHERE _id=product_id), product_id", null);
    }

    public Cursor getClientFefoByDateClient(int date1, int client_id) {

        return getReadableDatabase().rawQuery("SELECT _id, trans_date, client_id, product_id, exp_date, qty, (SELECT name FROM products WHERE _id=product_id) as prod_name, " +
                "(SELECT format FROM products WHERE _id=product_id) as prod_format FROM client_fefo WHERE trans_date=" + Integer.toString(date1) + " AND client_id=" + Integer.toString(client_id) + " ORDER BY (SELECT group_1 FROM products WHERE _id=product_id), product_id", null);

    }

    public Cursor getClientFefoByProdGrp(int date1, int client_id, String prod_grp) {

        // группа товара передаётся параметром, чтобы кавычки в названии не ломали запрос
        String[] args = {String.valueOf(prod_grp)};

        return getReadableDatabase().rawQuery("SELECT _id, trans_date, client_id, product_id, exp_date, qty, (SELECT name FROM products WHERE _id=product_id) as prod_name, " +
                "(SELECT format FROM products WHERE _id=product_id) as prod_format FROM client_fefo WHERE trans_date=" + Integer.toString(date1) + " AND client_id=" + Integer.toString(client_id) + " AND (SELECT group_1 FROM products WHERE _id=product_id)=?  ORDER BY (SELECT group_1 FROM products WHERE _id=product_id), product_id", args);

    }

    public Cursor getClientFefoAll() {

        // Only rows with a positive quantity are returned; a null quantity is treated as 0 and
        // excluded.
        return getReadableDatabase().rawQuery("SELECT _id, trans_date, client_id, product_id, exp_date, qty, (SELECT name FROM products WHERE _id=product_id) as prod_name, " +
                "(SELECT format FROM products WHERE _id=product_id) as prod_format FROM client_fefo WHERE IFNULL(qty,0)>0", null);
    }

    public int getClientFefoId(Cursor _cursor) { // 0 _id
        return _cursor.getInt(0);
    }

    public int getClientFefoTransDate(Cursor _cursor) { // 1 trans_date
        return _cursor.getInt(1);
    }

    public int getClientFefoClientId(Cursor _cursor) { // 2 client_id
        return _cursor.getInt(2);
    }

    public int getClientFefoProductId(Cursor _cursor) { // 3 product_id
        return _cursor.getInt(3);
    }

    public int getClientFefoExpDate(Cursor _cursor) { // 4 exp_date
        return _cursor.getInt(4);
    }

    public int getClientFefoQty(Cursor _cursor) { // 5 qty
        return _cursor.getInt(5);
    }

    public String getClientFefoProdName(Cursor _cursor) { // 6 prod_name
        return _cursor.getString(6);
    }

    public String getClientFefoProdFormat(Cursor _cursor) { // 7 prod_format
        return _cursor.getString(7);
    }

    public void updateClientFefo(int _id, int exp_date, int qty) {

        ContentValues cv = new ContentValues();

        cv.put("exp_date", exp_date);
        cv.put("qty", qty);

        // This updates only exp_date and qty; the other columns keep their values.
        getWritableDatabase().update("client_fefo", cv, "_id=" + Integer.toString(_id), null);
    }

    public void addClientFefo(int _id, int exp_date, int qty, int client_id, int product_id, int trans_date) {

        // The _id parameter is not stored, so the table assigns the row id.
        ContentValues cv = new ContentValues();

        cv.put("client_id", client_id);
        cv.put("product_id", product_id);
        cv.put("trans_date", trans_date);
        cv.put("exp_date", exp_date);
        cv.put("qty", qty);

        getWritableDatabase().insert("client_fefo", "name", cv);
    }

}
