package com.dallevik;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class DBHelper extends SQLiteOpenHelper {

	/**
	 * Each step runs when the stored version is at or below the step's old version and the target
	 * is at or above its new one. Steps run top to bottom in one call, so a jump from 1 to 54
	 * applies every step in order, and a later step may rely on tables made by an earlier one,
	 * such as the indexes on rotat and doc_rotat.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// добавляем notes в  doc_newcheck_grp
		if (oldVersion<=1 && newVersion>=2) { 
			db.execSQL("ALTER TABLE doc_newcheck_grp ADD notes TEXT;");
		}
		// добавляем rec_price в products
		if (oldVersion<=2 && newVersion>=3) { 
			db.execSQL("ALTER TABLE products ADD rec_price DOUBLE;");
		}
		// добавлySем avg_qty в products
		if (oldVersion<=3 && newVersion>=4) { 
			db.execSQL("ALTER TABLE products ADD avg_qty INTEGER;");
			db.execSQL("ALTER TABLE products ADD ost1_qty INTEGER;");
			db.execSQL("ALTER TABLE products ADD ost2_qty INTEGER;");
			db.execSQL("ALTER TABLE products ADD ost3_qty INTEGER;");
			db.execSQL("ALTER TABLE products ADD ost4_qty INTEGER;");
			db.execSQL("ALTER TABLE products ADD ost5_qty INTEGER;");
			db.execSQL("ALTER TABLE products ADD ost6_qty INTEGER;");
			db.execSQL("ALTER TABLE products ADD ost7_qty INTEGER;");
			db.execSQL("ALTER TABLE clients ADD last_order_day_count INTEGER;");
			db.execSQL("ALTER TABLE doc_newcheck_product ADD has_ost INTEGER;");
		}		
		// добавляем last_invoice_day_count в  clients
		if (oldVersion<=4 && newVersion>=5) { 
			db.execSQL("ALTER TABLE clients ADD last_invoice_day_count INTEGER;");
		}
		// добавляем prod_category_id в doc_newcheck_grp
		if (oldVersion<=5 && newVersion>=6) { 
			db.execSQL("ALTER TABLE doc_newcheck_grp ADD prod_category_id INTEGER;");
		}
		// добавляем prod_category_id в dic_newcheck
		if (oldVersion<=6 && newVersion>=7) { 
			db.execSQL("ALTER TABLE dic_newcheck ADD prod_category_id INTEGER;");
		}		
		// добавлySем in orientir
		if (oldVersion<=7 && newVersion>=8) { 
			db.execSQL("CREATE TABLE orientir (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, name TEXT, latitude DOUBLE, longitude DOUBLE);");
		}
		// добавлySем min_photo_count для shop_type и orders
		if (oldVersion<=8 && newVersion>=9) { 
			db.execSQL("ALTER TABLE shop_type ADD min_photo_count INTEGER;");
			db.execSQL("ALTER TABLE orders ADD min_photo_count INTEGER;");
			db.execSQL("ALTER TABLE orders ADD photo_count INTEGER;");
			db.execSQL("ALTER TABLE orders ADD check_required INTEGER;");
			db.execSQL("ALTER TABLE order_list ADD must_ttost INTEGER;");
			db.execSQL("ALTER TABLE order_list ADD have_ttost INTEGER;");
		}
		// добавляем order_num для posm
		if (oldVersion<=9 && newVersion>=10) { 
			db.execSQL("ALTER TABLE posm ADD order_num INTEGER;");
		}
		// добавляем max_ball для doc_newcheck и doc_newcheck_grp
		if (oldVersion<=10 && newVersion>=11) { 
			db.execSQL("ALTER TABLE doc_newcheck ADD max_ball INTEGER;");
			db.execSQL("ALTER TABLE doc_newcheck ADD ball INTEGER;");
			db.execSQL("ALTER TABLE doc_newcheck ADD procent INTEGER;");
			db.execSQL("ALTER TABLE doc_newcheck_grp ADD max_ball INTEGER;");
			db.execSQL("ALTER TABLE doc_newcheck_grp ADD ball INTEGER;");
			db.execSQL("ALTER TABLE doc_newcheck_grp ADD procent INTEGER;");
		}
		// добавляем pay_summ для orders
		if (oldVersion<=11 && newVersion>=12) { 
			db.execSQL("ALTER TABLE orders ADD pay_summ DOUBLE;");
		}
		// добавляем order_num in dic_newcheck и dic_newcheck_product
		if (oldVersion<=12 && newVersion>=13) { 
			db.execSQL("ALTER TABLE dic_newcheck ADD order_num INTEGER;");
			db.execSQL("ALTER TABLE dic_newcheck_product ADD order_num INTEGER;");
		}
		// добавляем grp_order_num in dic_newcheck
		if (oldVersion<=13 && newVersion>=14) { 
			db.execSQL("ALTER TABLE dic_newcheck ADD grp_order_num INTEGER;");
		}
		// dic_promotion
		if (oldVersion<=14 && newVersion>=15) { 
			// таблица с самими акциями
			db.execSQL("CREATE TABLE dic_promotion (_id INTEGER NOT NULL PRIMARY KEY, date_in INTEGER, date_out INTEGER, name TEXT, prod_category_id INTEGER);");
			// таблица с критериями акций
			db.execSQL("CREATE TABLE dic_promotion_cri (_id INTEGER NOT NULL PRIMARY KEY, promotion_id INTEGER, order_num INTEGER, cri_type_id INTEGER, summ_from DOUBLE, summ_to DOUBLE, qty_from DOUBLE, qty_to DOUBLE, aks_type_id INTEGER, skidka_procent DOUBLE, skidka_product_id INTEGER, skidka_qty INTEGER, skidka_notes TEXT );");
			// таблица с товарами, ккоторые надо подсветить для каждой акции, т.е. реализация критерия "максимально"
			db.execSQL("CREATE TABLE dic_promotion_product (_id INTEGER NOT NULL PRIMARY KEY, promotion_id INTEGER, cri_id INTEGER, product_id INTEGER, min_qty INTEGER, only_case INTEGER);");
			// таблица, в которую записываются по заказчу фиксируется версия акции
			db.execSQL("CREATE TABLE order_promotion (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, order_id INTEGER, promotion_id INTEGER, summ DOUBLE, prod_category_id INTEGER, product_id INTEGER, qty INTEGER);");
			// добавляем поля в таблицу order_list
			db.execSQL("ALTER TABLE order_list ADD promotion_procent DOUBLE;");
			db.execSQL("ALTER TABLE order_list ADD promotion_summ DOUBLE;");
		}		
		// добавлMем is_immediate in orders
		if (oldVersion<=15 && newVersion>=16) { 
			db.execSQL("ALTER TABLE orders ADD is_immediate INTEGER;");
		}
		// добавлSем rep_date in orders
		if (oldVersion<=16 && newVersion>=17) { 
			db.execSQL("ALTER TABLE orders ADD rep_date INTEGER;");
			// Existing orders get rep_date copied from order_date, so the new rep_date index and
			// any query filtering on it also match rows created before this version.
			db.execSQL("UPDATE orders SET rep_date=order_date;");
		}
		// добавляем bux_commit in orders 
		if (oldVersion<=17 && newVersion>=18) { 
			db.execSQL("ALTER TABLE orders ADD bux_commit INTEGER;");
		}
		// добавлSем inn_saldo и inn_name in clients + whost
		if (oldVersion<=18 && newVersion>=19) { 
			db.execSQL("ALTER TABLE clients ADD inn_saldo DOUBLE;");
			db.execSQL("ALTER TABLE clients ADD inn_name TEXT;");
			db.execSQL("CREATE TABLE whost (product_id INTEGER, wh_name TEXT, qty INTEGER);");
		}
		// добавлMем doc_whost
		if (oldVersion<=19 && newVersion>=20) { 
			db.execSQL("CREATE TABLE doc_whost (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, product_id INTEGER, wh_name TEXT, qty INTEGER);");
		}
		// добавлMем in equip и client_equip
		if (oldVersion<=20 && newVersion>=21) { 
			db.execSQL("CREATE TABLE equip (_id INTEGER NOT NULL PRIMARY KEY, name TEXT);");
			db.execSQL("CREATE TABLE client_equip (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, client_id INTEGER, equip_id INTEGER, date_in INTEGER, date_out INTEGER, inv_num TEXT, contract_num TEXT, contract_date INTEGER, serial_num TEXT, is_edited INTEGER, is_new INTEGER);");
		}
		// добавляем chiller_norma 
		if (oldVersion<=21 && newVersion>=22) { 
			db.execSQL("ALTER TABLE clients ADD chiller_norma DOUBLE;");
			db.execSQL("ALTER TABLE clients ADD chiller_qty DOUBLE;");
		}
		// добавляем rotat
		if (oldVersion<=22 && newVersion>=23) { 
			db.execSQL("CREATE TABLE rotat (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, client_id INTEGER, product_id INTEGER, exp_date INTEGER, trans_date INTEGER);");
		}
		// добавляем doc_rotat
		if (oldVersion<=23 && newVersion>=24) { 
			db.execSQL("CREATE TABLE doc_rotat (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, client_id INTEGER, product_id INTEGER, exp_date INTEGER, trans_date INTEGER, result_type_id INTEGER);");
		}				
		// добавляем is_sent to doc_rotat
		if (oldVersion<=24 && newVersion>=25) { 
			db.execSQL("ALTER TABLE doc_rotat ADD is_sent INTEGER;");
		}		
		// добавляем client_fefo
		if (oldVersion<=25 && newVersion>=26) { 
			db.execSQL("CREATE TABLE client_fefo (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, trans_date INTEGER, client_id INTEGER, product_id INTEGER, exp_date INTEGER, qty INTEGER, notes TEXT);");
		}				
		// добавляем status_id в clients
		if (oldVersion<=26 && newVersion>=27) { 
			db.execSQL("ALTER TABLE clients ADD status_id INTEGER;");
		}
		// добавляем INDEX client_fefo_index
		if (oldVersion<=27 && newVersion>=28) { 
			// The index is created without IF NOT EXISTS, so it depends on each version step
			// running only once for a given database.
			db.execSQL("CREATE INDEX client_fefo_index ON client_fefo (trans_date, client_id, product_id)");
		}
		// добавляем status_block_type в clients
		if (oldVersion<=28 && newVersion>=29) { 
			db.execSQL("ALTER TABLE clients ADD status_block_type INTEGER;");
		}
		
		// добавляем fill_fefo в products
		if (oldVersion<=29 && newVersion>=30) { 
			db.execSQL("ALTER TABLE products ADD fill_fefo INTEGER;");
		}
		
		// добавляем indexы
		if (oldVersion<=30 && newVersion>=31) { 
			db.execSQL("CREATE INDEX rotat_index ON rotat (client_id, product_id)");
			db.execSQL("CREATE INDEX doc_rotat_index ON doc_rotat (client_id, product_id)");
		}	
		
		// добавляем indexы
		if (oldVersion<=31 && newVersion>=32) { 
			// The mml and client_category tables are not created by any step here, so this step
			// requires that they already exist in the stored database.
			db.execSQL("CREATE INDEX mml_index ON mml (product_id, type);");
			db.execSQL("CREATE INDEX client_category_index ON client_category (client_kod, prod_category);");
		}		
		
		// добавляем indexы
		if (oldVersion<=32 && newVersion>=33) { 
			db.execSQL("CREATE INDEX orders_date_index1 ON orders (order_date, client_kod)");
			db.execSQL("CREATE INDEX orders_date_index2 ON orders (rep_date)");
		}	
		
		// добавляем client_type в doc_newcheck
		if (oldVersion<=33 && newVersion>=34) { 
			db.execSQL("ALTER TABLE doc_newcheck ADD client_type TEXT;");
		}		
		
		// Проыбел в определении для переключения старых версий
		
		// добавляем is_new в clients
		if (oldVersion<=35 && newVersion>=36) {
			// This step starts at 35, and there is no step from 34 to 35, so a database at version
			// 34 goes straight to 36.
			db.execSQL("ALTER TABLE clients ADD is_new INT;");
		}			
		
		// добавляем is_file_send в photos
		if (oldVersion<=36 && newVersion>=37) { 
			db.execSQL("ALTER TABLE photos ADD is_file_send INT;");
		}					
		
		// добавляем is_plastik в orders
		if (oldVersion<=37 && newVersion>=38) { 
			db.execSQL("ALTER TABLE orders ADD is_plastik INT;");
		}		
		
		// добавляем rep_num в dic_newcheck
		if (oldVersion<=38 && newVersion>=39) { 
			db.execSQL("ALTER TABLE dic_newcheck ADD rep_num TEXT;");
		}			
		
		// добавляем price_pl  в products
		if (oldVersion<=39 && newVersion>=40) { 
			db.execSQL("ALTER TABLE products ADD price_pl DOUBLE;");
		}		
		
		// добавляем price_pl  в price_by_tt
		if (oldVersion<=40 && newVersion>=41) { 
			db.execSQL("ALTER TABLE price_by_tt ADD price_pl DOUBLE;");
		}					
		
		// добавляем grp_short_name  в dic_newcheck
		if (oldVersion<=41 && newVersion>=42) { 
			db.execSQL("ALTER TABLE dic_newcheck ADD grp_short_name TEXT;");
		}			
		
		// добавляем sell_*  в products----------------------------------------
		if (oldVersion<=42 && newVersion>=43) { 
			db.execSQL("ALTER TABLE products ADD sell_ck INT;");
			db.execSQL("ALTER TABLE products ADD sell_k INT;");
			db.execSQL("ALTER TABLE products ADD sell_ka INT;");
			db.execSQL("ALTER TABLE products ADD sell_mm INT;");
			db.execSQL("ALTER TABLE products ADD sell_ph INT;");
			db.execSQL("ALTER TABLE products ADD sell_r INT;");
			db.execSQL("ALTER TABLE products ADD sell_s INT;");
			db.execSQL("ALTER TABLE products ADD sell_t1 INT;");
			db.execSQL("ALTER TABLE products ADD sell_t2 INT;");
			db.execSQL("ALTER TABLE products ADD sell_w INT;");
			db.execSQL("ALTER TABLE products ADD sell_1 INT;");
			db.execSQL("ALTER TABLE products ADD sell_2 INT;");
			db.execSQL("ALTER TABLE products ADD sell_3 INT;");
		}			
		
		// добавляем search_text к clients --------------------------------------------------------------
		if (oldVersion<=43 && newVersion>=44) {
			db.execSQL("ALTER TABLE clients ADD search_text TEXT;");
		}		
		
		// добавляем is_plastik -----------------------------------------------------------------------------------
		if (oldVersion<=44 && newVersion>=45) {
			db.execSQL("ALTER TABLE order_list ADD is_plastik INTEGER;");
		}		
		
		// добавляем not_works в doc_newcheck
		if (oldVersion<=45 && newVersion>=46) { 
			db.execSQL("ALTER TABLE doc_newcheck ADD not_works INTEGER;");
			db.execSQL("ALTER TABLE doc_newcheck ADD not_work_notes TEXT;");
		}					
		
		// добавляем kassa_count и попозиционно в clients
		if (oldVersion<=46 && newVersion>=47) { 
			db.execSQL("ALTER TABLE clients ADD kassa_count INTEGER;");
			db.execSQL("ALTER TABLE clients ADD zakup_npl DOUBLE;");
			db.execSQL("ALTER TABLE clients ADD zakup_uht DOUBLE;");
			db.execSQL("ALTER TABLE clients ADD zakup_butter DOUBLE;");
			db.execSQL("ALTER TABLE clients ADD zakup_firm_bazar TEXT;");
		}	
		
		// добавляем dic_wh и wh_id в orders
		if (oldVersion<=47 && newVersion>=48) { 
			db.execSQL("CREATE TABLE dic_wh (_id INTEGER NOT NULL PRIMARY KEY, name TEXT);");
			db.execSQL("ALTER TABLE orders ADD wh_id INTEGER;");
		}						
		
		// добавляем dolg2 в clients
		if (oldVersion<=48 && newVersion>=49) { 
			db.execSQL("ALTER TABLE clients ADD dolg2 DOUBLE;");
		}
		
		// добавляем type_id в orders
		if (oldVersion<=50 && newVersion>=51) {
			// This step starts at 50, and there is no step from 49 to 50, so a database at version
			// 49 or 50 gets only the steps from here on.
			db.execSQL("ALTER TABLE orders ADD type_id INTEGER;");
		}
		
		// добавляем auto_skidka_min_qty в products
		if (oldVersion<=51 && newVersion>=52) {
			db.execSQL("ALTER TABLE products ADD auto_skidka_min_qty INTEGER;");
		}		
		
		// добавляем deltime_1 + deltime_2 в orders
		if (oldVersion<=52 && newVersion>=53) {
			// Both new columns are added in a single ALTER statement, so this step is the only one
			// in the ladder that relies on a multi-column ADD being accepted by the SQLite build
			// on the device.
			db.execSQL("ALTER TABLE orders ADD deltime_1 TEXT, deltime_2 TEXT;");
		}									
		
		// добавляем credit_limit в clients
		if (oldVersion<=53 && newVersion>=54) {
			db.execSQL("ALTER TABLE clients ADD credit_limit DOUBLE;");
		}
	}
	
	// GPS координаты клиента
	public void addClientGPS(int client_id, String date, Double latitude, Double longitude) {
		ContentValues cv = new ContentValues();
		cv.put("_id", client_id);
		cv.put("order_date", date);
		cv.put("latitude", latitude);
		cv.put("longitude", longitude);
		SQLiteDatabase db = getWritableDatabase();
		// The row's _id is the client id, so a second insert for the same client conflicts on the
		// key. insert() reports that with a return of -1 rather than an exception, and the result
		// is not checked.
		db.insert("client_gps", "name", cv);
	}	
	
	// возвращаем всех клиентов
	public Cursor getClientAll() {
		// The date is written straight into the SQL as a number and not bound. Two output columns
		// are both named "ordered", so callers must read by column index, not by name.
		String query = "SELECT _id, IFNULL(is_edited, 0), name, address, phone, type, route_id, notes, contact_fio, " +
				"(SELECT COUNT(*) FROM closed WHERE client_kod=clients._id AND closed_date=" + Integer.toString(getDate()) + ")+0 as closed, " +
				"IFNULL((SELECT SUM(order_sum) FROM orders WHERE client_kod=clients._id AND order_date=" + Integer.toString(getDate()) + ")+0,0) as ordered, " +
				"IFNULL((SELECT COUNT(*) FROM orders WHERE client_kod=clients._id AND order_date=" + Integer.toString(getDate()) + ")+0,0) as ordered, " +
				"IFNULL(dolg_nal,0), IFNULL(dolg_bn,0), dolg_date, dolg_delay FROM clients " +
				"ORDER BY visit_order, _id";
		SQLiteDatabase db = getReadableDatabase();
		// The caller owns the returned cursor and must close it.
		final Cursor mCursor = db.rawQuery(query, null);
		return mCursor;
	} 
	
	// возвращаем отредактированных клиентов
	public Cursor getClientEdited() {
		// Only clients whose is_edited value is 2 are returned. A null value counts as 0, so those
		// clients are left out.
		String query = "SELECT _id, IFNULL(is_edited, 0), name, address, phone, type, route_id, notes, contact_fio, " +
				"(SELECT COUNT(*) FROM closed WHERE client_kod=clients._id AND closed_date=" + Integer.toString(getDate()) + ")+0 as closed, " +
				"IFNULL((SELECT SUM(order_sum) FROM orders WHERE client_kod=clients._id AND order_date=" + Integer.toString(getDate()) + ")+0,0) as ordered, " +
				"IFNULL((SELECT COUNT(*) FROM orders WHERE client_kod=clients._id AND order_date=" + Integer.toString(getDate()) + ")+0,0) as ordered, " +
				"IFNULL(dolg_nal,0), IFNULL(dolg_bn,0), dolg_date, dolg_delay FROM clients " +
				"WHERE IFNULL(is_edited, 0)=2 ORDER BY visit_order, _id";
		SQLiteDatabase db = getReadableDatabase();
		final Cursor mCursor = db.rawQuery(query, null);
		return mCursor;
	} 	
	
	// возвращаем клиентов, которые предоставлены на день
	public Cursor getClientByDay(int visit_day, String txt_filter, String not_closed_filter, String base_position_id) {
		// The filter starts empty, so when visit_day is outside 1..7 no day filter is applied and
		// all days match.
		String filter = "";
		// значения для параметров запроса, в порядке появления "?"
		ArrayList<String> args = new ArrayList<String>();
		if (visit_day == 1) filter = "AND visit1=1";
		if (visit_day == 2) filter = "AND visit2=1";
		if (visit_day == 3) filter = "AND visit3=1";
		if (visit_day == 4) filter = "AND visit4=1";
		if (visit_day == 5) filter = "AND visit5=1";
		if (visit_day == 6) filter = "AND visit6=1";
		if (visit_day == 7) filter = "AND visit7=1";
		// TSM?
		if (EsaleActivity.is_tsm == false) {
			// The string "0" means no base filter. The non-TSM branch matches base_id exactly,
			// while the TSM branch does a case-insensitive substring match on base_name, with the
			// value wrapped in %.
			if (!"0".equals(base_position_id)) {
				filter = filter + " AND base_id=?";
				args.add(String.valueOf(base_position_id));
			}
		} else {
			if (!"0".equals(base_position_id)) {
				filter = filter + " AND lower(base_name) LIKE lower(?)";
				args.add("%" + base_position_id + "%");
			}
		}
		String tsm_select = ", 0 as check_count";
		if (EsaleActivity.is_tsm) {
			// The first six digits of the date are used as a month prefix, and "01" is appended to
			// get the first day of the month, so the count covers the month up to today. For
			// example, 20240315 gives check_date from 20240301 to 20240315. This only works when
			// getDate() returns an eight-digit date.
			String check_date_pref = Integer.toString(getDate()).substring(0,6);
			tsm_select = ", IFNULL((SELECT COUNT(*) FROM doc_newcheck WHERE client_id=clients._id AND check_date>=" + check_date_pref + "01 AND check_date<=" + Integer.toString(getDate()) + "),0) as check_count";
		}
		
		String filter_txt = "";
		// An empty filter adds no condition. A non-empty filter binds two values, one for each ?,
		// in the same order as they appear in filter_txt.
		if (!"".equals(txt_filter)) {
			filter_txt = " AND (search_text LIKE ? OR equip LIKE ?)";
			args.add("%" + txt_filter + "%");
			args.add("%" + txt_filter + "%");
		}
		// The order of the "?" placeholders is base filter first and then the text filter, which
		// matches the order values were added to args. Keep that order when adding new
		// placeholders. not_closed_filter is inserted as raw SQL and must either be empty or end
		// with AND so that it joins onto "_id<>-1".
		String query = "SELECT _id, IFNULL(is_edited, 0), name, address, phone, type, route_id, notes, contact_fio, " +
				"(SELECT COUNT(*) FROM closed WHERE client_kod=clients._id AND closed_date=" + Integer.toString(getDate()) + ")+0 as closed, " +
				"IFNULL((SELECT SUM(order_sum) FROM orders WHERE client_kod=clients._id AND order_date=" + Integer.toString(getDate()) + ")+0,0) as ordered, " +
				"IFNULL((SELECT COUNT(*) FROM orders WHERE client_kod=clients._id AND order_date=" + Integer.toString(getDate()) + ")+0,0) as ordered, " +
				"IFNULL(dolg_nal,0), IFNULL(dolg_bn,0), dolg_date, dolg_delay, gps_latitude, gps_longitude, " +
				"(SELECT COUNT(*) FROM doc_newcheck WHERE client_id=clients._id AND check_date=" + Integer.toString(getDate()) + "), " +
				"IFNULL((SELECT SUM(order_sum_nal) FROM orders WHERE client_kod=clients._id AND order_date=" + Integer.toString(getDate()) + ")+0,0) as ordered_nal, " +
				"IFNULL((SELECT SUM(order_sum_bn) FROM orders WHERE client_kod=clients._id AND order_date=" + Integer.toString(getDate()) + ")+0,0) as ordered_bn, " +
				"inn_saldo, inn_name, " +
				"IFNULL(equip,''), IFNULL(visit_order,0), IFNULL(chiller_norma,0), IFNULL(chiller_qty,0), " +
				"(SELECT COUNT(*) FROM client_fefo WHERE trans_date="+Integer.toString(getDate()) + " AND client_id=clients._id), " +
				"IFNULL(status_id,0) as status_id, IFNULL((SELECT COUNT(*) FROM rotat WHERE client_id=clients._id)-(SELECT COUNT(*) FROM doc_rotat WHERE client_id=clients._id),0), " +
				"IFNULL((SELECT SUM(dolg_is) FROM orders WHERE client_kod=clients._id AND order_date=" + Integer.toString(getDate()) + ")+0,0) as dolg_is, IFNULL(last_invoice_day_count,0), " +
				"IFNULL((SELECT procent FROM doc_newcheck WHERE client_id=clients._id AND check_date=" + Integer.toString(getDate()) + "),0) "+tsm_select+", IFNULL(dolg2,0) " +
				"FROM clients WHERE "+not_closed_filter + " _id<>-1 "+ filter + filter_txt + " ORDER BY visit_order, _id";
 	    
		SQLiteDatabase db = getReadableDatabase();
		// When args is empty the array has length zero, which rawQuery accepts just like passing
		// no arguments.
		final Cursor mCursor = db.rawQuery(query, args.toArray(new String[0]));

		return mCursor; 
	} 	
}
