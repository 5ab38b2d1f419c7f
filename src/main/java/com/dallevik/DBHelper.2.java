package com.dallevik;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

// Database helper. onCreate builds the database schema: the tables,
// their indexes, and the additional columns of the products table.
public class DBHelper extends SQLiteOpenHelper {

	@Override
	public void onCreate(SQLiteDatabase db) {
		// onCreate runs only when the database file does not exist yet. SQLiteOpenHelper wraps it
		// in one transaction, so if any statement below throws, the whole schema is rolled back
		// and onCreate runs again on the next open. The ALTER statements at the end therefore
		// always run on a freshly created products table.
		db.execSQL("CREATE TABLE products (_id INTEGER NOT NULL PRIMARY KEY, "
				+ "num TEXT , name TEXT, unit1 TEXT, unit2 TEXT, format TEXT, coeff INTEGER, "
				+ "price1 DECIMAL, price2 DECIMAL, price3 DECIMAL, "
				+ "price4 DECIMAL, "
				+ "price_pl DECIMAL, " // pl=promotion_list
				+ "group_1 TEXT, kg DECIMAL, ost INTEGER, "
				+ "plan_qty INTEGER, actual_qty INTEGER, must_coeff INTEGER, shelving_order, "
				+ "category_id INTEGER, category_order_num INTEGER, "
				+ "order_num INTEGER, virtual_wh_type INTEGER, "
				+ "must_enter_osttt INTEGER, enter_checklist INTEGER, van_ost INTEGER, "
				+ "exp1_date TEXT, exp2_date TEXT, coeff_price DOUBLE, "
				+ "rec_price DOUBLE, "
				+ "avg_qty INTEGER, ost1_qty INTEGER, ost2_qty INTEGER, ost3_qty INTEGER, "
				+ "ost4_qty INTEGER, ost5_qty INTEGER, ost6_qty INTEGER, ost7_qty INTEGER, "
				+ "fill_fefo INTEGER, "
				+ "auto_skidka_min_qty INTEGER);");

		// The nocase collation affects comparisons, ORDER BY and = on these columns, and folds
		// only ASCII letters. Cyrillic names are still compared case-sensitively.
		db.execSQL("CREATE TABLE clients (_id INTEGER NOT NULL PRIMARY KEY, "
				+ "name TEXT collate nocase, address TEX collate nocase, phone TEXT collate nocase, "
				+ "type TEXT collate nocase, last_edit INTEGER, contact_fio TEXT collate nocase, "
				+ "notes TEXT collate nocase, base_id INTEGER, "
				+ "route_id INTEGER, "
				+ "segment TEXT, "
				+ "visit1 INTEGER, visit2 INTEGER, visit3 INTEGER, "
				+ "visit4 INTEGER, visit5 INTEGER, visit6 INTEGER, "
				+ "visit7 INTEGER, "
				+ "dolg DECIMAL, dolg_nal DECIMAL, dolg_bn DECIMAL, "	// Summ_dolg=dolg+dolg_nal+dolg_bn
				+ "visit_order INTEGER, "
				+ "deliver_order INTEGER, "
				+ "dolg_date INTEGER, " 	// Один день срок для дог, один нет.
				+ "dolg_delay INTEGER, "	// Просрочка в днях
				+ "firm_name TEXT, "
				+ "firm_inn TEXT, firm_address TEXT, boss TEXT, "
				+ "contact_fio_times TEXT, client_type TEXT, "
				+ "tt_status TEXT, "
				+ "rejim TEXT, "
				+ "square INTEGER, "
				+ "nasenka TEXT, "
				+ "num_visit_in_week TEXT, "
				+ "rush_hour TEXT, "
				+ "partner_begin TEXT, "
				+ "is_arenda INTEGER, "
				+ "is_potential INTEGER, "
				+ "torg_oborud TEXT, "
				+ "pay_bn INTEGER, pay_nal INTEGER, pay_other INTEGER, "
				+ "pay_dolg INTEGER, pay_prepaid INTEGER, credit_positive INTEGER, "
				+ "credit_negative INTEGER, credit_dolg INTEGER, credit_narushitel INTEGER, "
				+ "shop_type TEXT, "
				+ "owner_form TEXT, "
				+ "is_edited INTEGER, "
				+ "equip TEXT, " // одоб. холод обор.
				+ "gps_latitude DOUBLE, gps_longitude DOUBLE, "
				+ "invoice_summ DOUBLE, "
				+ "seat_count INTEGER, " // Кол-во посадочных мест
				+ "contract_num TEXT, "
				+ "contract_date INTEGER, "

				+ "boss_phone TEXT, "
				+ "last_card_changed INTEGER, " // Дата и время последнего изменения в карте торговой точки
				+ "base_name TEXT, "
				+ "supervisor_name TEXT, "
				+ "price_grp_id INTEGER, "
				+ "price_grp_name TEXT, "
				+ "last_order_day_count INTEGER, "		// дата последней закрытой заявки, дней назад
				+ "last_invoice_day_count INTEGER, "	// дата последней закрытой отгрузки, дней назад
				+ "inn_saldo DOUBLE, "			// ИП ИНН Сальдо
				+ "inn_name TEXT, "				// ИП ИНН

				+ "chiller_norma DOUBLE, "		// Шиллеры - норма, установлено
				+ "chiller_qty DOUBLE, "		// Шиллеры - кол-во, установлено
				+ "status_id INTEGER, "			// статус ТТ
				+ "status_block_type INTEGER, "	// тип блокировки заявки

				+ "is_new INTEGER, "

				+ "search_text TEXT, "			// Для поиск из любой части наименования клиента
				+ "kassa_count INTEGER, "		// Кол-во касс
				+ "zakup_npl DOUBLE, "			// Закуп НПЛ
				+ "zakup_uht DOUBLE, "			// Закуп ул пастер
				+ "zakup_butter DOUBLE, "		// Закуп сливочного масла
				+ "zakup_firm_bazar TEXT, "		// Закуп - кого не возит?
				+ "dolg2 DOUBLE, "				// задолженность по отгрузкам
				+ "credit_limit DOUBLE);");		// Кредитный лимит

		db.execSQL("CREATE TABLE firms (_id INTEGER NOT NULL PRIMARY KEY, "
				+ "inn TEXT, " + "name TEXT, " + "address TEXT, "
				+ "phone TEXT, " + "contract_num TEXT, "
				+ "contract_date INTEGER, " + "okonx TEXT, " + "rahbar TEXT, "
				+ "bux TEXT, " + "mso TEXT, " + "schet TEXT, " + "bank TEXT);");

		db.execSQL("CREATE TABLE client_firm (" + "_id INTEGER NOT NULL PRIMARY KEY, "
				+ "client_id INTEGER, "
				+ "firm_id INTEGER);"
		);

		db.execSQL("CREATE TABLE checklist ("
				+ "_id INTEGER NOT NULL PRIMARY KEY, "
				+ "name TEXT, "
				+ "enter_ost INTEGER, "
				+ "enter_shelf INTEGER, "
				+ "order_num INTEGER, "
				+ "prod_category_id INTEGER, "
				+ "is_type1 INTEGER, is_type2 INTEGER, "
				+ "is_type3 INTEGER, is_type4 INTEGER, is_type5 INTEGER);"
		);

		db.execSQL("CREATE TABLE rival (_id INTEGER NOT NULL PRIMARY KEY, name TEXT, order_num INTEGER);");

		db.execSQL("CREATE TABLE price_by_tt ("
				+ "_id INTEGER NOT NULL PRIMARY KEY, "
				+ "price_grp_id INTEGER, "
				+ "product_id INTEGER, "
				+ "price1 DECIMAL, "
				+ "price2 DECIMAL, "
				+ "price3 DECIMAL, "
				+ "price4 DECIMAL, "
				+ "price5 DECIMAL, "
				+ "price6 DECIMAL, "
				+ "price_pl DECIMAL);");

		db.execSQL("CREATE TABLE posm (_id INTEGER NOT NULL PRIMARY KEY, name TEXT, ost INTEGER, order_num INTEGER);");

		// shop_type keys on a TEXT _id. A non-integer primary key is not a rowid alias, so SQLite
		// keeps a separate hidden rowid and a unique index on _id.
		db.execSQL("CREATE TABLE shop_type (_id TEXT NOT NULL PRIMARY KEY, "
				+ "name TEXT, notes TEXT, min_photo_count INTEGER);");

		db.execSQL("CREATE TABLE bases (_id INTEGER NOT NULL PRIMARY KEY, name TEXT);");

		db.execSQL("CREATE TABLE dic_wh (_id INTEGER NOT NULL PRIMARY KEY, name TEXT);");

		// whost has no _id column. A CursorAdapter needs a column named _id, so a query on this
		// table must alias one before binding it to a list.
		db.execSQL("CREATE TABLE whost (product_id INTEGER, wh_name TEXT, qty INTEGER);");

		// AUTOINCREMENT keeps the highest id in sqlite_sequence and never reuses an id after
		// deletion. For example, after rows 1 to 5 are deleted, the next insert still gets 6.
		db.execSQL("CREATE TABLE doc_whost (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
				+ "product_id INTEGER, wh_name TEXT, qty INTEGER);");
		// n0 zakrito corda negi?
		db.execSQL("CREATE TABLE closed (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
				+ "client_kod INTEGER, closed_date INTEGER, closed_time TEXT);");

		// order_date and the other *_date INTEGER columns hold numbers, while order_time is TEXT.
		// Date filtering therefore goes through the integer column, which orders_date_index1
		// covers.
		db.execSQL("CREATE TABLE orders (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
				+ "client_kod INTEGER, "
				+ "order_date INTEGER, "
				+ "order_time TEXT, "
				+ "doc_num TEXT, "
				+ "notes TEXT, "
				+ "price_type INTEGER, " + "is_bn TEXT, "
				+ "order_sum DECIMAL, " + "order_sum_nal DECIMAL, order_sum_bn DECIMAL, "
				+ "order_upak DECIMAL, " + "order_kg DECIMAL, "
				+ "status INTEGER, "
				+ "gps_latitude TEXT, gps_longitude TEXT, "
				+ "server_id INTEGER, "
				+ "deliver_date INTEGER, "
				+ "self_deliver INTEGER, "
				+ "face_count INTEGER, "
				+ "dolg_date INTEGER, "
				+ "dolg_nal_summ DOUBLE, dolg_bn_summ DOUBLE, "
				+ "deedline_date INTEGER, "
				+ "no_order_reason INTEGER, "
				+ "dolg_is INTEGER, "
				+ "took_seconds INTEGER, "				// time took to take order
				+ "for_van INTEGER, "					// for warehouse=for load in Van
				+ "van_sum DOUBLE, "					// Order amount for Van
				+ "min_photo_count INTEGER, photo_count INTEGER, "
				+ "check_required INTEGER, "
				+ "pay_summ DOUBLE, "					// Оплачено
				+ "is_immediate INTEGER, "				// немедленно доставить в первую очередь
				+ "rep_date INTEGER, "		// На какую дату брать отчеты: дата отгрузки или дата заказа
				+ "bux_commit INTEGER, "	// признак выгружено в бух
				+ "is_plastik INTEGER, "	// если возврат который пластик, то сверяем его со списоком
				+ "wh_id INTEGER, "			// склад
				+ "type_id INTEGER, "		// тип заказа
				+ "deltime_1 TEXT, deltime_2 TEXT);");	//deltime_1="9:00-10:00", deltime_2="14:00-15:00"

		db.execSQL("CREATE TABLE order_list ("
				+ "_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
				+ "order_id INTEGER, " + "product_kod INTEGER, "
				+ "coeff INTEGER, is_upak INTEGER, " + "qty INTEGER, "
				+ "price DECIMAL, " + "summ DECIMAL, "
				+ "ost INTEGER, "			// расчетный остаток на этот день
				+ "ttost INTEGER, "			// ост. в тт
				+ "is_bn INTEGER, "			// BN = 1
				+ "memo TEXT, "
				+ "kg DECIMAL, "
				+ "prev_qty INTEGER, "		// объем предидущих заказов
				+ "prev_ost INTEGER, "
				+ "recommend_qty INTEGER, "		// рекомендация ИД
				+ "van_ost INTEGER, "
				+ "van_qty INTEGER, "			// для авто
				+ "van_price DOUBLE, "			// для авто
				+ "van_summ DOUBLE, "			// для авто
				+ "must_ttost INTEGER, "
				+ "have_ttost INTEGER, "
				+ "promotion_procent DOUBLE, "	// Процент скидки к данному товару (в т.ч. автом.)
				+ "promotion_summ DOUBLE, "		// Сумма всех скидок по данному товару (в т.ч. автом.)
				+ "is_plastik INTEGER);");		// Пластик разрешен к возврату в этом заказе

		db.execSQL("CREATE TABLE order_check ("
				+ "_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
				+ "order_id INTEGER, "
				+ "checklist_id INTEGER, "
				+ "faces INTEGER, "
				+ "has_ost INTEGER, "
				+ "has_shelf INTEGER);"
		);

		db.execSQL("CREATE TABLE order_fefo ("
				+ "_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
				+ "order_id INTEGER, "
				+ "product_kod INTEGER, "
				+ "exp_date INTEGER, "
				+ "qty INTEGER);"
		);

		db.execSQL("CREATE TABLE order_rival ("
				+ "_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
				+ "order_id INTEGER, "
				+ "rival_id INTEGER, "
				+ "price1 INTEGER, "
				+ "price2 INTEGER"
				+ ");");

		db.execSQL("CREATE TABLE order_posm ("
				+ "_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
				+ "order_id INTEGER, "
				+ "posm_id INTEGER, "
				+ "qty INTEGER);"
		);

		db.execSQL("CREATE TABLE order_promotion ("
				+ "_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
				+ "order_id INTEGER, "
				+ "promotion_id INTEGER, "
				+ "summ DOUBLE, "
				+ "prod_category_id INTEGER, "	// category for which applied promotion
				+ "product_id INTEGER, "		// product for which applied promotion
				+ "qty INTEGER);"				// qty for which applied promotion
		);

		db.execSQL("CREATE TABLE photos (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
				+ "client_kod INTEGER, photo_date INTEGER, "
				+ "photo_time TEXT, "
				+ "prod_category_id INTEGER, " + "checklist_id INTEGER, "
				+ "uri TEXT, " + "filename TEXT, "
				+ "is_send INTEGER, is_file_send INTEGER);");

		db.execSQL("CREATE TABLE oborot ("
				+ "_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
				+ "client_kod INTEGER, " + "product_kod INTEGER, "
				+ "ob_date INTEGER, " + "qty INTEGER, "
				+ "van_qty INTEGER, " // для авто
				+ "summa DECIMAL, "
				+ "order_id INTEGER, "
				+ "order_list_id INTEGER);");

		db.execSQL("CREATE TABLE in_msg (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
				+ "ca_num INTEGER, msg_date INTEGER, "
				+ "msg_time TEXT, deedline INTEGER, "
				+ "type TEXT, msg TEXT);");

		db.execSQL("CREATE TABLE out_msg (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
				+ "ca_num INTEGER, msg_date INTEGER, "
				+ "msg_time TEXT, deedline INTEGER, "
				+ "type TEXT, msg TEXT);");

		db.execSQL("CREATE TABLE price_type (_id INTEGER NOT NULL PRIMARY KEY, name TEXT);");

		// ost_date is declared as DATE, which gives NUMERIC affinity. A text date that does not
		// look like a number stays TEXT, and an integer stays INTEGER.
		db.execSQL("CREATE TABLE prev_ost (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
				+ "client_kod INTEGER, product_kod INTEGER, ost_date DATE, "
				+ "ost INTEGER, zakaz INTEGER, "
				+ "day_count INTEGER);"
		);

		// order_list rows are looked up by their parent order. This index keeps loading one
		// order's lines from scanning the whole table.
		db.execSQL("CREATE INDEX order_listIndex ON order_list (order_id)");

		db.execSQL("CREATE TABLE toast (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
				+ "client_kod INTEGER, product_kod INTEGER, msg TEXT);");

		db.execSQL("CREATE TABLE task (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
				+ "client_kod INTEGER, "
				+ "date_from INTEGER, date_to INTEGER, "
				+ "msg TEXT, is_done INTEGER);");

		// dolg._id is NOT NULL but not a key, so the same _id may appear in several rows and a
		// lookup by _id can return more than one row.
		db.execSQL("CREATE TABLE dolg (_id INTEGER NOT NULL, "
				+ "client_kod INTEGER, "
				+ "dolg_summ DOUBLE, "
				+ "dolg_date INTEGER, "
				+ "ost_summ DOUBLE, "
				+ "deedline_date INTEGER);"
		);

		db.execSQL("CREATE TABLE client_category (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
				+ "client_kod INTEGER, "
				+ "prod_category INTEGER, "
				+ "does INTEGER, "
				+ "order_num INTEGER, "
				+ "must_fefo_check INTEGER, "
				+ "must_fefo_name TEXT);");

		db.execSQL("CREATE TABLE prod_category (_id INTEGER NOT NULL PRIMARY KEY, "
				+ "name TEXT, "
				+ "order_num INTEGER, "
				+ "fill_checklist INTEGER);"
		);

		db.execSQL("CREATE TABLE client_gps (" + "_id INTEGER NOT NULL PRIMARY KEY, "
				+ "order_date INTEGER, "
				+ "latitude DOUBLE, "
				+ "longitude DOUBLE);");

		db.execSQL("CREATE TABLE checklist_type ("
				+ "_id INTEGER NOT NULL PRIMARY KEY, "
				+ "name TEXT, "
				+ "is_use INTEGER);");

		db.execSQL("CREATE TABLE doc_checklist ("
				+ "_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
				+ "client_id INTEGER, "
				+ "checklist_id INTEGER, "
				+ "category_id INTEGER, "
				+ "check1 INTEGER, check2 INTEGER, check3 INTEGER, check4 INTEGER, check5 INTEGER, "
				+ "is_cancel INTEGER);");

		db.execSQL("CREATE TABLE doc_checklist_product ("
				+ "_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
				+ "client_id INTEGER, "
				+ "category_id INTEGER, "
				+ "product_id INTEGER, "
				+ "ost INTEGER, "
				+ "must_exist INTEGER, is_exist INTEGER, has_expired INTEGER, "
				+ "is_cancel INTEGER, "
				+ "has_ost INTEGER);");

		db.execSQL("CREATE TABLE doc_checklist_fefo ("
				+ "_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
				+ "client_id INTEGER, "
				+ "product_kod INTEGER, "
				+ "exp_date INTEGER, "
				+ "qty INTEGER);"
		);

		db.execSQL("CREATE TABLE mml ("	// Матрица соотвествий
				+ "_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
				+ "type TEXT, "
				+ "category_id INTEGER, "
				+ "product_id INTEGER);"
		);

		db.execSQL("CREATE INDEX order_list_index1 ON order_fefo (order_id);");
		db.execSQL("CREATE INDEX order_check_index1 ON order_check (order_id);");
		db.execSQL("CREATE INDEX order_fefo_index1 ON order_fefo (order_id);");
		db.execSQL("CREATE INDEX order_rival_index1 ON order_rival (order_id);");
		db.execSQL("CREATE INDEX order_posm_index1 ON order_posm (order_id);");
		// The column order matters. The index serves filters on order_date alone or on order_date
		// with client_kod, but not on client_kod alone.
		db.execSQL("CREATE INDEX orders_date_index1 ON orders (order_date, client_kod)");
		// rep_date gets its own index because reports pick either the shipping date or the order
		// date through this column.
		db.execSQL("CREATE INDEX orders_date_index2 ON orders (rep_date)");
		// This index serves lookups by client_kod, or by client_kod together with product_kod.
		db.execSQL("CREATE INDEX prev_ost_index1 ON prev_ost (client_kod, product_kod);");
		db.execSQL("CREATE INDEX oborot_index1 ON oborot (product_kod);");
		// mml_index1 covers (type, product_id) and mml_index2 covers (type, category_id,
		// product_id). Only the leading column type lets either of them be used.
		db.execSQL("CREATE INDEX mml_index1 ON mml (type, product_id);");
		db.execSQL("CREATE INDEX mml_index2 ON mml (type, category_id, product_id);");

		db.execSQL("CREATE TABLE dic_newcheck ("
				+ "_id INTEGER NOT NULL PRIMARY KEY, "
				+ "grp_id INTEGER, "
				+ "grp_name TEXT, "
				+ "name TEXT, "
				+ "grp_photo1_text TEXT, "
				+ "grp_photo2_text TEXT, "
				+ "grp_photo3_text TEXT, "
				+ "grp_photo4_text TEXT, "
				+ "notes TEXT, "
				+ "def_value INTEGER, "
				+ "prod_category_id INTEGER, "
				+ "order_num INTEGER, "
				+ "grp_order_num INTEGER, "
				+ "rep_num TEXT, "
				+ "grp_short_name TEXT);");

		db.execSQL("CREATE TABLE dic_newcheck_product ("
				+ "_id INTEGER NOT NULL PRIMARY KEY, "
				+ "grp_id INTEGER, "
				+ "product_id INTEGER, "
				+ "order_num INTEGER);");

		db.execSQL("CREATE TABLE doc_newcheck ("
				+ "_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
				+ "client_id INTEGER, "
				+ "check_date INTEGER, "
				+ "notes TEXT, "
				+ "is_send INTEGER, "
				+ "entered_time TEXT, "
				+ "time_seconds INTEGER, "
				+ "gps_latitude TEXT, gps_longitude TEXT, "
				+ "max_ball INTEGER, "
				+ "ball INTEGER, "
				+ "procent INTEGER, "
				+ "client_type TEXT, "
				+ "not_works INTEGER, "
				+ "not_work_notes TEXT);");

		db.execSQL("CREATE TABLE doc_newcheck_list ("
				+ "_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
				+ "doc_newcheck_id INTEGER, "
				+ "newcheck_id INTEGER, "
				+ "newcheck_grp_id INTEGER, "
				+ "check1 INTEGER);");

		db.execSQL("CREATE TABLE doc_newcheck_product ("
				+ "_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
				+ "doc_newcheck_id INTEGER, "
				+ "product_id INTEGER, "
				+ "grp_id INTEGER, "
				+ "check1 INTEGER, "
				+ "has_ost INTEGER);");

		db.execSQL("CREATE TABLE doc_newcheck_grp ("
				+ "_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
				+ "doc_newcheck_id INTEGER, "
				+ "newcheck_grp_id INTEGER, "
				+ "uri1 TEXT, filename1 TEXT, is_send1 INTEGER, "
				+ "uri2 TEXT, filename2 TEXT, is_send2 INTEGER, "
				+ "uri3 TEXT, filename3 TEXT, is_send3 INTEGER, "
				+ "uri4 TEXT, filename4 TEXT, is_send4 INTEGER, "
				+ "notes TEXT, "
				+ "prod_category_id INTEGER, "
				+ "max_ball INTEGER, "
				+ "ball INTEGER, "
				+ "procent INTEGER);");

		db.execSQL("CREATE TABLE orientir (" + "_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
				+ "name TEXT, "
				+ "latitude DOUBLE, "
				+ "longitude DOUBLE);");

		db.execSQL("CREATE TABLE dic_promotion ("	// Промо список
				+ "_id INTEGER NOT NULL PRIMARY KEY, "
				+ "date_in INTEGER, "
				+ "date_out INTEGER, "
				+ "name TEXT, "
				+ "prod_category_id INTEGER);"
		);

		db.execSQL("CREATE TABLE dic_promotion_cri ("	// Критерии для условий каждого промо
				+ "_id INTEGER NOT NULL PRIMARY KEY, "
				+ "promotion_id INTEGER, "
				+ "order_num INTEGER, "
				+ "cri_type_id INTEGER, "
				+ "summ_from DOUBLE, summ_to DOUBLE, "
				+ "qty_from DOUBLE, qty_to DOUBLE, "
				+ "aks_type_id INTEGER, "			// 10 - скидка в %, 20 добавить товар
				+ "skidka_procent DOUBLE, "
				+ "skidka_product_id INTEGER, "
				+ "skidka_qty INTEGER, "
				+ "skidka_notes TEXT "
				+ ");"
		);

		db.execSQL("CREATE TABLE dic_promotion_product ("	// Список продуктов для каждого промо
				+ "_id INTEGER NOT NULL PRIMARY KEY, "
				+ "promotion_id INTEGER, "
				+ "cri_id INTEGER, "
				+ "product_id INTEGER, "
				+ "min_qty INTEGER, "
				+ "only_case INTEGER"
				+ ");"
		);

		db.execSQL("CREATE TABLE equip ("	// Холод обор. из 1С
				+ "_id INTEGER NOT NULL PRIMARY KEY, "
				+ "name TEXT);");

		db.execSQL("CREATE TABLE client_equip ("
				+ "_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
				+ "client_id INTEGER, "
				+ "equip_id INTEGER, "			// equip._id
				+ "date_in INTEGER, "
				+ "date_out INTEGER, "
				+ "inv_num TEXT, "				// инв. номер
				+ "contract_num TEXT, "
				+ "contract_date INTEGER, "
				+ "serial_num TEXT, "
				+ "is_edited INTEGER, "			// Если юзер добавил, то equip_id=-1
				+ "is_new INTEGER);");			// is new client_equip.equip_id=-1

		db.execSQL("CREATE TABLE rotat ("	// Ротация
				+ "_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
				+ "client_id INTEGER, "
				+ "product_id INTEGER, "
				+ "exp_date INTEGER, "
				+ "trans_date INTEGER);");

		db.execSQL("CREATE TABLE doc_rotat ("	// Ротация
				+ "_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
				+ "client_id INTEGER, "
				+ "product_id INTEGER, "
				+ "exp_date INTEGER, "
				+ "trans_date INTEGER, "
				+ "result_type_id INTEGER, "
				+ "is_sent INTEGER);");

		// The rotat and doc_rotat lookups filter by client_id first. A query by product_id alone
		// cannot use these indexes.
		db.execSQL("CREATE INDEX rotat_index ON rotat (client_id, product_id)");
		db.execSQL("CREATE INDEX doc_rotat_index ON doc_rotat (client_id, product_id)");

		db.execSQL("CREATE TABLE client_fefo (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
				+ "trans_date INTEGER, "
				+ "client_id INTEGER, "
				+ "product_id INTEGER, "
				+ "exp_date INTEGER, "
				+ "qty INTEGER, "
				+ "notes TEXT);");

		// trans_date leads this index, so it helps only queries that restrict trans_date.
		db.execSQL("CREATE INDEX client_fefo_index ON client_fefo (trans_date, client_id, product_id)");

		// With product_id leading, this index serves lookups by product alone, which the
		// type-first mml indexes above cannot.
		db.execSQL("CREATE INDEX mml_index ON mml (product_id, type);");
		// client_category is searched by client_kod, optionally narrowed by prod_category.
		db.execSQL("CREATE INDEX client_category_index ON client_category (client_kod, prod_category);");

		// Additional product columns
		db.execSQL("ALTER TABLE products ADD sell_ck INT;");
		// ADD appends each column after the last one in the CREATE statement, so SELECT * returns
		// these sell_* columns after auto_skidka_min_qty. The order of these statements is the
		// order of the columns.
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

}
