package com.dallevik;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

/**
 * Returns today's state of clients that have coordinates, for the map. day 1..7 limits the result
 * to clients with the matching visitN flag, and any other value applies no day filter.
 * base_position_id 0 means all bases. filter is placed straight into the WHERE clause, so it must
 * be empty or a complete condition ending in AND.
 */
public Cursor getClientByDayForMap(int day, String search, String filter, int base_position_id) {
    String s = "";
    if (day == 1) {
        s = "AND visit1=1";
    }
    if (day == 2) {
        s = "AND visit2=1";
    }
    if (day == 3) {
        s = "AND visit3=1";
    }
    if (day == 4) {
        s = "AND visit4=1";
    }
    if (day == 5) {
        s = "AND visit5=1";
    }
    if (day == 6) {
        s = "AND visit6=1";
    }
    if (day == 7) {
        s = "AND visit7=1";
    }
    String w = "";
    String[] args = null;
    if (base_position_id != 0) {
        // This is appended after the day clause, so both conditions apply together.
        s = s + " AND base_id=" + Integer.toString(base_position_id);
    }
    String tsm_sel = ", 0 as check_count";
    if (EsaleActivity.is_tsm) {
        // With is_tsm set, check_count counts doc_newcheck rows from the first of the current
        // month up to today. Otherwise the column is a constant 0, so the result has the same
        // columns in both modes.
        tsm_sel = ", IFNULL((SELECT COUNT(*) FROM doc_newcheck WHERE client_id=clients._id AND check_date>=" + Integer.toString(getDate()).substring(0, 6) + "01" + " AND check_date<=" + Integer.toString(getDate()) + "),0) as check_count";
    }
    // This compares references, not contents. Only the very same empty-string instance skips the
    // search clause. An empty string built elsewhere still adds LIKE '%%', which matches every row
    // with a non-null search_text or equip.
    if (search != "") {
        // The search term is passed through bound arguments and wrapped in % for a substring
        // match. search_text holds lowercased text, so callers are expected to lowercase the term.
        // args stays null when there is no search, and rawQuery then gets no bindings.
        w = " AND (search_text LIKE ? OR equip LIKE ?)";
        args = new String[] { "%" + search + "%", "%" + search + "%" };
    }
    // The result columns are read by position, and the three client queries keep a shared leading
    // column order. Adding or moving a column here shifts every later index for the code that
    // reads this cursor. Two columns are both aliased "ordered", so reading by name is ambiguous.
    return this.getReadableDatabase().rawQuery("SELECT _id, IFNULL(is_edited, 0), name, address, phone, type, route_id, notes, contact_fio, (SELECT COUNT(*) FROM closed WHERE client_kod=clients._id AND closed_date=" + Integer.toString(getDate()) + ")+0 as closed, IFNULL((SELECT SUM(order_sum) FROM orders WHERE client_kod=clients._id AND order_date=" + Integer.toString(getDate()) + ")+0,0) as ordered, IFNULL((SELECT COUNT(*) FROM orders WHERE client_kod=clients._id AND order_date=" + Integer.toString(getDate()) + ")+0,0) as ordered, IFNULL(dolg_nal,0), IFNULL(dolg_bn,0), dolg_date, dolg_delay, gps_latitude, gps_longitude, (SELECT COUNT(*) FROM doc_newcheck WHERE client_id=clients._id AND check_date=" + Integer.toString(getDate()) + ")"
            + ", IFNULL((SELECT SUM(order_sum_nal) FROM orders WHERE client_kod=clients._id AND order_date=" + Integer.toString(getDate()) + ")+0,0) as ordered_nal"
            + ", IFNULL((SELECT SUM(order_sum_bn) FROM orders WHERE client_kod=clients._id AND order_date=" + Integer.toString(getDate()) + ")+0,0) as ordered_bn"
			+ ", inn_saldo, inn_name, IFNULL(equip,''), IFNULL(visit_order,0)"
			+ ", IFNULL(chiller_norma,0), IFNULL(chiller_qty,0), (SELECT COUNT(*) FROM client_fefo WHERE trans_date=" + Integer.toString(getDate()) + " AND client_id=clients._id), IFNULL(status_id,0) as status_id"
			+ ", IFNULL((SELECT COUNT(*) FROM rotat WHERE client_id=clients._id)-(SELECT COUNT(*) FROM doc_rotat WHERE client_id=clients._id),0)"
            + ", IFNULL((SELECT SUM(dolg_is) FROM orders WHERE client_kod=clients._id AND order_date=" + Integer.toString(getDate()) + ")+0,0) as dolg_is, IFNULL(last_invoice_day_count,0)"
            + ", IFNULL((SELECT procent FROM doc_newcheck WHERE client_id=clients._id AND check_date=" + Integer.toString(getDate()) + "),0) " + tsm_sel + ", IFNULL(dolg2,0) FROM clients WHERE gps_longitude<>0 AND " + filter + " _id<>-1 " + s + w + " ORDER BY visit_order, _id", args);	
}
/**
 * Returns clients within 0.001 degrees of (lat, lng) on both axes, with the same columns as
 * getClientByDayForMap. filter follows the same rule: empty, or a condition ending in AND.
 */
public Cursor getClientByGPS(double lat, double lng, String search, String filter) {
    String w = "";
    String[] args = null;
    // This branch is empty, so the ver_supervisor setting has no effect here.
    if (EsaleActivity.shp.getInt("ver_supervisor", 0) == 1){
	}
    String tsm_sel = ", 0 as check_count";
    if (EsaleActivity.is_tsm) {
        // The lower bound turns today into the first of the month. getDate() as 20240315 gives the
        // prefix "202403" plus "01", so 20240301. This needs getDate() to be an eight-digit
        // yyyymmdd integer.
        tsm_sel = ", IFNULL((SELECT COUNT(*) FROM doc_newcheck WHERE client_id=clients._id AND check_date>=" + Integer.toString(getDate()).substring(0, 6) + "01" + " AND check_date<=" + Integer.toString(getDate()) + "),0) as check_count";
    }
    // clients whose coordinates lie within 0.001 degrees of the given point
    String s = " AND ABS(IFNULL(gps_latitude,0)-" + Double.toString(lat).replace(",",".")+ ")<0.001 AND ABS(IFNULL(gps_longitude,0)-" + Double.toString(lng).replace(",",".") + ")<0.001";
    // Sorts by the product of the two coordinate offsets, largest first, so the farthest of the
    // nearby clients come first. A client exactly on the point's latitude or longitude gives a
    // product of 0 and sorts last. visit_order and _id then break ties.
    String s_order = " ABS(IFNULL(gps_latitude,0)-" + Double.toString(lat).replace(",",".")+ ")*ABS(IFNULL(gps_longitude,0)-" + Double.toString(lng).replace(",",".") + ") DESC";
    if (search != "") {
        w = " AND (search_text LIKE ? OR equip LIKE ?)";
        args = new String[] { "%" + search + "%", "%" + search + "%" };
    }    
    // Unlike the map query, this has no gps_longitude<>0 condition. The 0.001-degree window in s
    // still drops clients whose coordinates are null or 0, unless the point itself is near 0.
    return this.getReadableDatabase().rawQuery("SELECT _id, IFNULL(is_edited, 0), name, address, phone, type, route_id, notes, contact_fio, (SELECT COUNT(*) FROM closed WHERE client_kod=clients._id AND closed_date=" + Integer.toString(getDate()) + ")+0 as closed, IFNULL((SELECT SUM(order_sum) FROM orders WHERE client_kod=clients._id AND order_date=" + Integer.toString(getDate()) + ")+0,0) as ordered, IFNULL((SELECT COUNT(*) FROM orders WHERE client_kod=clients._id AND order_date=" + Integer.toString(getDate()) + ")+0,0) as ordered, IFNULL(dolg_nal,0), IFNULL(dolg_bn,0), dolg_date, dolg_delay, gps_latitude, gps_longitude, (SELECT COUNT(*) FROM doc_newcheck WHERE client_id=clients._id AND check_date=" + Integer.toString(getDate()) + ")"
            + ", IFNULL((SELECT SUM(order_sum_nal) FROM orders WHERE client_kod=clients._id AND order_date=" + Integer.toString(getDate()) + ")+0,0) as ordered_nal"
            + ", IFNULL((SELECT SUM(order_sum_bn) FROM orders WHERE client_kod=clients._id AND order_date=" + Integer.toString(getDate()) + ")+0,0) as ordered_bn"
			+ ", inn_saldo, inn_name, IFNULL(equip,''), IFNULL(visit_order,0)" 
			+ ", IFNULL(chiller_norma,0), IFNULL(chiller_qty,0), (SELECT COUNT(*) FROM client_fefo WHERE trans_date=" + Integer.toString(getDate()) + " AND client_id=clients._id), IFNULL(status_id,0) as status_id"
			+ ", IFNULL((SELECT COUNT(*) FROM rotat WHERE client_id=clients._id)-(SELECT COUNT(*) FROM doc_rotat WHERE client_id=clients._id),0)"
            + ", IFNULL((SELECT SUM(dolg_is) FROM orders WHERE client_kod=clients._id AND order_date=" + Integer.toString(getDate()) + ")+0,0) as dolg_is, IFNULL(last_invoice_day_count,0)"
            + ", IFNULL((SELECT procent FROM doc_newcheck WHERE client_id=clients._id AND check_date=" + Integer.toString(getDate()) + "),0) " + tsm_sel + ", IFNULL(dolg2,0) FROM clients WHERE " + filter + " _id<>-1 " + s + w + " ORDER BY " + s_order + ", visit_order, _id", args);	
}
/**
 * A shorter client list for day visits without the map-only columns. It uses the same day and
 * search rules as getClientByDayForMap but has no filter and no base condition. In this query the
 * order sum is aliased order_date.
 */
public Cursor getDebCredByDay(int day, String search) {
	String s = "";
    if (day == 1) {
        s = "AND visit1=1";
    }
    if (day == 2) {
        s = "AND visit2=1";
    }
    if (day == 3) {
        s = "AND visit3=1";
    }
    if (day == 4) {
        s = "AND visit4=1";
    }
    if (day == 5) {
        s = "AND visit5=1";
    }
    if (day == 6) {
        s = "AND visit6=1";
    }
    if (day == 7) {
        s = "AND visit7=1";
    }
    String w = "";
    String[] args = null;
    if (search != "") {
        w = " AND (search_text LIKE ? OR equip LIKE ?)";
        args = new String[] { "%" + search + "%", "%" + search + "%" };
    }    
    return this.getReadableDatabase().rawQuery("SELECT _id, IFNULL(is_edited, 0), name, address, phone, type, route_id, notes, contact_fio, (SELECT COUNT(*) FROM closed WHERE client_kod=clients._id AND closed_date=" + Integer.toString(getDate()) + ")+0 as closed, IFNULL((SELECT SUM(order_sum) FROM orders WHERE client_kod=clients._id AND order_date=" + Integer.toString(getDate()) + ")+0,0) as order_date, IFNULL((SELECT COUNT(*) FROM orders WHERE client_kod=clients._id AND order_date=" + Integer.toString(getDate()) + ")+0,0) as ordered, IFNULL(dolg_nal,0), IFNULL(dolg_bn,0), dolg_date, dolg_delay, gps_latitude, gps_longitude FROM clients WHERE _id<>-1 " + s + w, args);	
}
/**
 * Returns one client row with the full card fields, or an empty cursor for an unknown id. Its
 * columns from the 13th onward differ from the list queries.
 */
public Cursor getClientById(int id) {
    return this.getReadableDatabase().rawQuery("SELECT _id, IFNULL(is_edited, 0), name, address, phone, type, route_id, notes, contact_fio, (SELECT COUNT(*) FROM closed WHERE client_kod=clients._id AND closed_date=" + Integer.toString(getDate()) + ")+0 as closed, IFNULL((SELECT SUM(order_sum) FROM orders WHERE client_kod=clients._id AND order_date=" + Integer.toString(getDate()) + ")+0,0) as ordered, IFNULL((SELECT COUNT(*) FROM orders WHERE client_kod=clients._id AND order_date=" + Integer.toString(getDate()) + ")+0,0) as ordered, IFNULL(dolg_nal,0), IFNULL(dolg_bn,0), dolg_date, dolg_delay, IFNULL(segment,''), IFNULL(visit1,0), IFNULL(visit2,0), IFNULL(visit3,0), IFNULL(visit4,0), IFNULL(visit5,0), IFNULL(visit6,0), IFNULL(visit7,0), IFNULL(visit_order,0), IFNULL(deliver_order,0), IFNULL(firm_name,''), IFNULL(firm_inn,''), IFNULL(firm_address,''), IFNULL(boss,''), IFNULL(contact_fio_times,'')"
			+ ", IFNULL(client_type,''), IFNULL(tt_status,''), IFNULL(rejim,''), IFNULL(square, 0), IFNULL(nasenka, ''), IFNULL(num_visit_in_week, 0)"
			+ ", IFNULL(rush_hour, ''), IFNULL(partner_begin,''), IFNULL(is_arenda, 0), IFNULL(is_potential,0), IFNULL(torg_oborud, '')"
			+ ", IFNULL(pay_bn,0), IFNULL(pay_nal,0), IFNULL(pay_other,0), IFNULL(pay_dolg,0), IFNULL(pay_prepaid,0), IFNULL(credit_positive,0)"
			+ ", IFNULL(credit_negative,0), IFNULL(credit_dolg,0), IFNULL(credit_narushitel,0), IFNULL(dolg,0), IFNULL(shop_type,''), IFNULL(owner_form,'')"
			+ ", IFNULL(seat_count,0), IFNULL(contract_num,''), IFNULL(contract_date,0), IFNULL(boss_phone, '')"
			+ ", IFNULL(equip,''), IFNULL(status_block_type,0), IFNULL(kassa_count,0), IFNULL(zakup_npl, 0), IFNULL(zakup_uht,0)"
			+ ", IFNULL(zakup_butter,0), IFNULL(zakup_firm_bazar,'') "
			+ " FROM clients WHERE _id="+Integer.toString(id), null);	
}
public void delClient(int id) {
    // This is a write that goes through getReadableDatabase(). It has no effect when no row has
    // this id.
    this.getReadableDatabase().execSQL("DELETE FROM clients WHERE _id="+Integer.toString(id));
}
public void delClientAll() {
    // This removes every client row. Other tables that reference client ids are left as they are.
    this.getReadableDatabase().execSQL("DELETE FROM clients ");	
}
/**
 * This short form fills only the basic and visit columns and leaves search_text unset. Rows
 * inserted this way are dropped by any query that has a search term.
 */
public void addClient(int num, String fio, String address, String tel, String type, String route, String contact, String notes, int visit1, int visit2, int visit3, int visit4, int visit5, int visit6, int visit7, int visit_order, int deliver_order) {
   	ContentValues cv = new ContentValues();
	cv.put("_id", num);
	cv.put("name", fio);
	cv.put("phone", tel);
	cv.put("address", address);
	cv.put("type", type);
	cv.put("route_id", route);
	
	cv.put("contact_fio", contact);	
	cv.put("notes", notes);		
	cv.put("visit1", visit1);	
	cv.put("visit2", visit2);	
	cv.put("visit3", visit3);
	cv.put("visit4", visit4);
	cv.put("visit5", visit5);
	cv.put("visit6", visit6);
	cv.put("visit7", visit7);	
	cv.put("visit_order", visit_order);	
	cv.put("deliver_order", deliver_order);
	// The "name" argument is the null-column hack, which lets SQLite insert a row when cv is
	// empty. insert() returns -1 on failure, for example a duplicate _id, and that result is
	// ignored here.
	this.getWritableDatabase().insert("clients", "name", cv);
}
/**
 * Inserts a full client card into table_name. The boolean flags are stored as 0/1 by SQLite, which
 * matches the visitN=1 tests in the queries. fio, tel, address, firm_inn and firm_name must not be
 * null, because search_text is built from them.
 */
public void addClient(String table_name, int num, String fio, String address, String tel, String type, String route, String contact, String notes, boolean visit1, boolean visit2, boolean visit3, boolean visit4, boolean visit5, boolean visit6, boolean visit7, int visit_order, int deliver_order, String firm_name, String firm_address, String firm_inn, String boss, String contact_fio_times, String client_type
	, String tt_status, String rejim, String square, String num_visit_in_week, String rush_hour, String nasenka, String partner_begin, boolean is_arenda, boolean is_potential, boolean pay_bn, boolean pay_nal, boolean pay_other, boolean pay_dolg
	, boolean pay_prepaid, boolean credit_positive, boolean credit_negative, boolean credit_dolg, boolean credit_narushitel
	, double dolg_nal, double dolg_bn, String shop_type, String owner_form, int is_edited, String equip
	, double lat, double lng, double invoice_summ, int base_id, String seat_count, String contract_num, int contract_date, String boss_phone
	, int last_card_changed, String base_name, String supervisor_name, int price_grp_id, String price_grp_name, int last_order_day_count, int last_invoice_day_count
	, int status_id, int status_block_type, int is_new, int kassa_count, double zakup_npl, double zakup_uht, double zakup_butter, String zakup_firm_bazar
	, double dolg2, double credit_limit) {
   	ContentValues cv = new ContentValues();
	cv.put("_id", num);
	cv.put("name", fio);
	cv.put("phone", tel);
	cv.put("address", address);
	cv.put("type", type);
	cv.put("route_id", route);
	cv.put("base_id", base_id);
	
	cv.put("contact_fio", contact);	
	cv.put("notes", notes);		
	cv.put("visit1", visit1);	
	cv.put("visit2", visit2);	
	cv.put("visit3", visit3);
	cv.put("visit4", visit4);
	cv.put("visit5", visit5);
	cv.put("visit6", visit6);
	cv.put("visit7", visit7);	
	cv.put("visit_order", visit_order);	
	cv.put("deliver_order", deliver_order);
	
	cv.put("firm_name", firm_name);
	cv.put("firm_address", firm_address);
	cv.put("firm_inn", firm_inn);
	cv.put("boss", boss);
	cv.put("contact_fio_times", contact_fio_times);
	cv.put("client_type", client_type);
	cv.put("tt_status", tt_status);
	cv.put("rejim", rejim);
	cv.put("square", square);
	cv.put("num_visit_in_week", num_visit_in_week);
	cv.put("rush_hour", rush_hour);		
	cv.put("nasenka", nasenka);	
	cv.put("partner_begin", partner_begin);	
	cv.put("is_arenda", is_arenda);	
	cv.put("is_potential", is_potential);

	cv.put("pay_bn", pay_bn);	
	cv.put("pay_nal", pay_nal);	
	cv.put("pay_other", pay_other);	
	cv.put("pay_dolg", pay_dolg);	
	cv.put("pay_prepaid", pay_prepaid);
 
	cv.put("credit_positive", credit_positive);	
	cv.put("credit_negative", credit_negative);	
	cv.put("credit_dolg", credit_dolg);	
	cv.put("credit_narushitel", credit_narushitel);	
	
	// dolg is stored as the sum of its cash and bn parts, for example 150.0 + 50.0 gives 200.0.
	// updateClient leaves dolg, dolg_nal and dolg_bn unchanged.
	cv.put("dolg", dolg_nal+dolg_bn);	
	cv.put("dolg_nal", dolg_nal);	
	cv.put("dolg_bn", dolg_bn);	
	
	cv.put("shop_type", shop_type);
	cv.put("owner_form", owner_form);

	cv.put("is_edited", is_edited);

	cv.put("equip", equip);	
	
	cv.put("gps_latitude", lat);	
	cv.put("gps_longitude", lng);	
	cv.put("invoice_summ", invoice_summ);	
	
	cv.put("seat_count", seat_count);
	cv.put("contract_num", contract_num);	
	cv.put("contract_date", contract_date);	
	cv.put("boss_phone", boss_phone);
	cv.put("last_card_changed", last_card_changed);
	cv.put("base_name", base_name);
	cv.put("supervisor_name", supervisor_name);
	cv.put("price_grp_id", price_grp_id);
	cv.put("price_grp_name", price_grp_name);
	cv.put("last_order_day_count", last_order_day_count);
	cv.put("last_invoice_day_count", last_invoice_day_count);
	cv.put("status_id", status_id);
	cv.put("status_block_type", status_block_type);
	cv.put("is_new", is_new);
	cv.put("kassa_count", kassa_count);
	cv.put("zakup_npl", zakup_npl);
	cv.put("zakup_uht", zakup_uht);	
	cv.put("zakup_butter", zakup_butter);
	cv.put("zakup_firm_bazar", zakup_firm_bazar);	
	cv.put("dolg2", dolg2);	
	cv.put("credit_limit", credit_limit);		
	// Builds the lowercase text used by the LIKE search, in the order name, phone, address,
	// firm_inn, firm_name.
	cv.put("search_text", fio.toLowerCase() + " " + tel.toLowerCase() + " " + address.toLowerCase() + " " + firm_inn.toLowerCase() + " " + firm_name.toLowerCase());	
	this.getWritableDatabase().insert(table_name, "name", cv);
}
/**
 * Overwrites the given fields of row _id = num in table_name. It does not rebuild search_text, so
 * after a change to name, phone, address or firm fields, search still finds the old values. GPS,
 * base, debt and status_id are left unchanged. If no row has this id, nothing is written.
 */
public void updateClient(String table_name, int num, String fio, String address, String tel, String type, String route, String contact, String notes, boolean visit1, boolean visit2, boolean visit3, boolean visit4, boolean visit5, boolean visit6, boolean visit7, int visit_order, int deliver_order, String firm_name, String firm_address, String firm_inn, String boss, String contact_fio_times, String client_type
	, String tt_status, String rejim, String square, String num_visit_in_week, String rush_hour, String nasenka, String partner_begin, boolean is_arenda, boolean is_potential, boolean pay_bn, boolean pay_nal, boolean pay_other, boolean pay_dolg
	, boolean pay_prepaid, boolean credit_positive, boolean credit_negative, boolean credit_dolg, boolean credit_narushitel
	, double dolg_nal, double dolg_bn, String shop_type, String owner_form, int is_edited, String seat_count, String boss_phone, int status_block_type
	, String contract_num, int contract_date, int kassa_count, double zakup_npl, double zakup_uht, double zakup_butter, String zakup_firm_bazar) {
	
	ContentValues cv = new ContentValues();
	cv.put("_id", num);
	cv.put("name", fio);
	cv.put("phone", tel);
	cv.put("address", address);
	cv.put("type", type);
	cv.put("route_id", route);
	
	cv.put("contact_fio", contact);	
	cv.put("notes", notes);		
	cv.put("visit1", visit1);	
	cv.put("visit2", visit2);	
	cv.put("visit3", visit3);
	cv.put("visit4", visit4);
	cv.put("visit5", visit5);
	cv.put("visit6", visit6);
	cv.put("visit7", visit7);	
	cv.put("visit_order", visit_order);	
	cv.put("deliver_order", deliver_order);
	
	cv.put("firm_name", firm_name);
	cv.put("firm_address", firm_address);
	cv.put("firm_inn", firm_inn);
	cv.put("boss", boss);
	cv.put("contact_fio_times", contact_fio_times);
	cv.put("client_type", client_type);
	cv.put("tt_status", tt_status);
	cv.put("rejim", rejim);
	cv.put("square", square);
	cv.put("num_visit_in_week", num_visit_in_week);
	cv.put("rush_hour", rush_hour);		
	cv.put("nasenka", nasenka);	
	cv.put("partner_begin", partner_begin);	
	cv.put("is_arenda", is_arenda);	
	cv.put("is_potential", is_potential);

	cv.put("pay_bn", pay_bn);	
	cv.put("pay_nal", pay_nal);	
	cv.put("pay_other", pay_other);	
	cv.put("pay_dolg", pay_dolg);	
	cv.put("pay_prepaid", pay_prepaid);
 
	cv.put("credit_positive", credit_positive);	
	cv.put("credit_negative", credit_negative);	
	cv.put("credit_dolg", credit_dolg);	
	cv.put("credit_narushitel", credit_narushitel);	
	
	cv.put("shop_type", shop_type);
	cv.put("owner_form", owner_form);

	cv.put("is_edited", is_edited);

	cv.put("seat_count", seat_count);	
	cv.put("boss_phone", boss_phone);
		
	cv.put("status_block_type", status_block_type);	

	cv.put("contract_num", contract_num);	
	cv.put("contract_date", contract_date);	

	cv.put("kassa_count", kassa_count);
	
	cv.put("zakup_npl", zakup_npl);
	cv.put("zakup_uht", zakup_uht);	
	cv.put("zakup_butter", zakup_butter);
	cv.put("zakup_firm_bazar", zakup_firm_bazar);	
	// The row is found by num, and _id is also set to num, so the key never changes.
	this.getWritableDatabase().update(table_name, cv, "_id="+Integer.toString(num), null);
}
}
