/*
 * Keeps the app's local SQLite database. It creates and upgrades the schema for clients, products,
 * orders with their lines and side tables, check lists, photos, messages and the synced reference
 * tables. It offers one insert, update, delete or query method per task, plus date and number
 * formatting helpers. Dates are held as yyyyMMdd integers from getDate, so SQL filters compare
 * them as plain numbers, and most list queries compute per-row counts for today inside subqueries.
 * Each query returns an open Cursor with a fixed column order, and the small accessor methods
 * after it read those columns by position, so a query and its accessors have to change together.
 * updateOrderListQty keeps one signed oborot row per order line, and the order-line queries
 * subtract those rows to show what is left.
 */
package com.dallevik;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class DBHelper extends SQLiteOpenHelper {

    /**
     * Stored inside the database file. When an installed file holds a lower number,
     * SQLiteOpenHelper calls onUpgrade with that stored number as oldVersion and this one as
     * newVersion. A schema change therefore needs three edits together: a new guarded step at the
     * end of onUpgrade, the same column or table in onCreate, and this constant raised to the new
     * step's target.
     */
    private static final int SCHEMA_VERSION=54;
    /**
     * File name the helper opens or creates in the app's database directory; pointing it at
     * another name makes the next open find no version and build a fresh, empty database through
     * onCreate.
     */
    private static final String DATABASE_NAME = "esale11.db";
    public static boolean is_white = true;

    /**
     * Static, so one value is shared by every DBHelper instance and by both toCurrencyFormat
     * overloads and toCurrencyString. It starts as the whole-unit grouping pattern, and the
     * constructor switches it to two decimals when currency mode is on. Nothing in this class sets
     * it back, so once an instance has switched it, later instances keep the two-decimal pattern
     * even if use_currency has become false meanwhile.
     */
    private static String number_format = "##,##0";

    /**
     * Passes the fixed file name and version to SQLiteOpenHelper. The database is not opened here:
     * the first getReadableDatabase or getWritableDatabase call opens it, and that is the moment
     * onCreate or onUpgrade runs.
     */
    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, SCHEMA_VERSION);
        // Reads the EsaleActivity flag only at construction time, so toggling use_currency
        // afterwards changes the pattern only when a DBHelper is next constructed.
        if(EsaleActivity.use_currency)
            number_format = "#,###,###,###,##0.00";
    }

    /**
     * A fresh DecimalFormat is built from number_format on each call, with the default locale's
     * grouping and decimal symbols. Under the whole-unit pattern 1234567 comes out as 1,234,567 in
     * a locale that groups with commas; under the currency pattern it gets .00 appended.
     */
    public String toCurrencyFormat(int c ){
        DecimalFormat df = new DecimalFormat(number_format);

        return df.format(c);
    }

    /**
     * Same as the int overload, but DecimalFormat rounds fractions in its default half-even mode:
     * with the whole-unit pattern 2.5 gives 2 and 3.5 gives 4, while with the currency pattern
     * 1234.5 gives 1,234.50.
     */
    public String toCurrencyFormat(double c ){
        DecimalFormat df = new DecimalFormat(number_format);

        return df.format(c);
    }


    /**
     * Reverse of toCurrencyFormat, using the same static pattern and locale: 1,234.50 parses to
     * 1234.5 where commas group. DecimalFormat.parse reads only the leading number, so 12abc gives
     * 12; text that does not start with a number throws ParseException, which is swallowed, and
     * the method returns 0, the same value as a genuine zero.
     */
    public double toCurrencyString(String c ){
        DecimalFormat df = new DecimalFormat(number_format);

        double ret=0;
        try {
            ret = df.parse(c).doubleValue();

        }catch (ParseException ex){

        }

        return ret;
    }

    // Rounds to hundredths when a currency is used, otherwise to whole units.
    public double myRound(Double d) {
        // Math.round rounds halves upward. With currency on, 2.346 is scaled to 234.6, rounds to
        // 235 and comes back as 2.35; without it, 2.5 returns 3.0 because the long from Math.round
        // is widened to double. The parameter is a boxed Double, so passing null throws
        // NullPointerException when it is unboxed.
        return (EsaleActivity.use_currency)?((double)Math.round(d*100))/100:Math.round(d);
    }

    /**
     * Today's date in the device's default time zone as an eight-digit int in yyyyMMdd order. A
     * later day always gives a larger number, which is why date columns are INTEGER and the
     * queries filter them with =, >= and <= against this value.
     */
    public int getDate() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        Date date = new Date();
        return Integer.valueOf(dateFormat.format(date));
    }
    // Returns 1 for Monday through 7 for Sunday.
    public int getDayOfWeek(int d1) {
        // The date starts as the current moment, so if parsing throws, the catch leaves today in
        // place and the method reports today's weekday instead of failing. A new SimpleDateFormat
        // is made on every call, so no instance of that class, which is not thread-safe, is shared
        // between callers.
        Date date = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        try {
            // Parsing is lenient by default, so an out-of-range month or day digit rolls over into
            // the following month or year rather than throwing.
            date = dateFormat.parse(Integer.toString(d1));
        } catch (ParseException e) {

        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        // Calendar numbers Sunday 1 through Saturday 7. Subtracting one gives Monday 1 through
        // Saturday 6 and Sunday 0, and the check below turns 0 into 7, giving the same 1 to 7
        // range that getClientByDay maps onto the visit1 to visit7 columns.
        int i = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        if (i == 0)
            i = 7;
        return i;
    }
    /**
     * Same parse-with-fallback as getDayOfWeek: if parsing throws, the current year is returned.
     */
    public int getYear(int d1) {
        Date date = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        try {
            date = dateFormat.parse(Integer.toString(d1));
        } catch (ParseException e) {

        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        return calendar.get(Calendar.YEAR);
    }
    /**
     * Parses like getYear; if parsing throws, the current month is used.
     */
    public int getMonth(int d1) {
        Date date = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        try {
            date = dateFormat.parse(Integer.toString(d1));
        } catch (ParseException e) {

        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        // Calendar counts months from 0 for January, so one is added to return 1 through 12.
        return calendar.get(Calendar.MONTH)+1;
    }
    /**
     * Calendar.add carries across month and year boundaries, so on the first day of a month this
     * returns the last day of the previous month, in the same yyyyMMdd int form as getDate.
     */
    public int getYesterdayDate() {
        Calendar dd = Calendar.getInstance();
        dd.setTime(new Date());
        dd.add(Calendar.DAY_OF_MONTH, -1);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        return Integer.valueOf(dateFormat.format(dd.getTime()));
    }
    /**
     * Current local time with dashes and colons, the layout getDateTimeToMySQL produces and
     * getMySQLDateTime reads; addOrder stores it in order_time and addNewCheck in entered_time.
     */
    public String getMySQLTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        return dateFormat.format(date);
    }
    /**
     * The pattern ends with a space, so the returned text ends with one. addPhoto and
     * addCheckListPhoto store this in photo_time and addClosed in closed_time, so those columns
     * carry the trailing space too.
     */
    public String getTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyyMMdd HH:mm:ss ");
        Date date = new Date();
        return dateFormat.format(date);
    }
    /**
     * Digits only, year down to second, so the text fits in a file name and sorts in time order;
     * two calls within the same second return identical text.
     */
    public String getTimeForPhoto() {
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyyMMddHHmmss");
        Date date = new Date();
        return dateFormat.format(date);
    }

    /**
     * Any text Integer.valueOf rejects, including empty text, letters, a decimal point or a value
     * beyond the int range, yields 0, the same result as the text 0.
     */
    public int StrToInt(String s){
        int ret=0 ;
        if (s!= ""){
            try{
                ret=Integer.valueOf(s);
            }catch (Exception e){
            }
        }
        return ret;
    }
    public String getStringFromQty(int qty,int coeff){
        // Splits a count of small units into whole packs and leftover units joined by a dash: qty
        // 25 with coeff 10 gives 2-5. Integer division truncates toward zero and the remainder is
        // made positive, so -25 gives -2-5, and -5 gives 0-5 because the quotient is 0. A coeff of
        // 0 throws ArithmeticException.
        return Integer.toString(qty/coeff)+"-"+Integer.toString((qty%coeff)<0?-(qty%coeff):(qty%coeff));
    }
    /**
     * Each converter below parses with one pattern and formats with another, building both
     * formatters per call; input that does not match the source pattern throws ParseException to
     * the caller. This one turns stored yyyyMMdd text into dd.MM.yyyy display text.
     */
    public String getDateToString(String date)  throws ParseException {
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyyMMdd");
        SimpleDateFormat dateFormat2 = new SimpleDateFormat(
                "dd.MM.yyyy");
        Date date1=dateFormat.parse(date);
        return dateFormat2.format(date1);
    }
    /**
     * Same as getDateToString but the output year has two digits.
     */
    public String getDateToStringShort(String date)  throws ParseException {
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyyMMdd");
        SimpleDateFormat dateFormat2 = new SimpleDateFormat(
                "dd.MM.yy");
        Date date1=dateFormat.parse(date);
        return dateFormat2.format(date1);
    }
    /**
     * Reverse of getDateToString: dd.MM.yyyy display text back to the yyyyMMdd form the date
     * columns store.
     */
    public String getStringToDate(String date)  throws ParseException {
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "dd.MM.yyyy");
        SimpleDateFormat dateFormat2 = new SimpleDateFormat(
                "yyyyMMdd");
        Date date1=dateFormat.parse(date);
        return dateFormat2.format(date1);
    }
    /**
     * Returns the parsed Date itself rather than text, with the same ParseException rule.
     */
    public Date getStringToDate2(String date)  throws ParseException {

        SimpleDateFormat dateFormat2 = new SimpleDateFormat(
                "yyyyMMdd");
        return dateFormat2.parse(date);
    }
    /**
     * A two-digit year is placed by SimpleDateFormat in the century that puts it within 80 years
     * before and 20 years after the time the formatter was created.
     */
    public String getStringToDateShort(String date)  throws ParseException {
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "dd.MM.yy");
        SimpleDateFormat dateFormat2 = new SimpleDateFormat(
                "yyyyMMdd");
        Date date1=dateFormat.parse(date);
        return dateFormat2.format(date1);
    }
    /**
     * yyyyMMdd to the dashed yyyy-MM-dd layout.
     */
    public String getDateToMySQL(String date)  throws ParseException {
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyyMMdd");
        SimpleDateFormat dateFormat2 = new SimpleDateFormat(
                "yyyy-MM-dd");
        Date date1=dateFormat.parse(date);
        return dateFormat2.format(date1);
    }
    /**
     * Reads the getTime layout. DateFormat.parse(String) stops once the pattern is consumed, so
     * the trailing space getTime adds does not cause a ParseException.
     */
    public String getDateTimeToMySQL(String date)  throws ParseException {
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyyMMdd HH:mm:ss");
        SimpleDateFormat dateFormat2 = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        Date date1=dateFormat.parse(date);
        return dateFormat2.format(date1);
    }
    /**
     * Inverse of getDateToMySQL: yyyy-MM-dd back to yyyyMMdd.
     */
    public String getMySQLToDate(String date)  throws ParseException {
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd");
        SimpleDateFormat dateFormat2 = new SimpleDateFormat(
                "yyyyMMdd");
        Date date1=dateFormat.parse(date);
        return dateFormat2.format(date1);
    }
    /**
     * Turns the getMySQLTime layout into dd.MM.yyyy HH:mm:ss for display.
     */
    public String getMySQLDateTime(String date)  throws ParseException {
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat dateFormat2 = new SimpleDateFormat(
                "dd.MM.yyyy HH:mm:ss");
        Date date1=dateFormat.parse(date);
        return dateFormat2.format(date1);
    }

// Database helper. onCreate builds the database schema: the tables,
// their indexes, and the additional columns of the products table.

	@Override
	public void onCreate(SQLiteDatabase db) {
		// SQLiteOpenHelper calls onCreate only when the file has no version yet, inside one
		// transaction, so a failing statement leaves no half-built schema and the version stays
		// unset. Every column that an onUpgrade step adds also has to exist here, either in the
		// CREATE TABLE text or in the ALTER statements at the end, or fresh installs and upgraded
		// installs would end up with different tables.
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

		// Client ids come from the caller rather than AUTOINCREMENT. Text columns declared with
		// NOCASE compare ignoring case for ASCII letters only. getClientByDay keeps rows whose
		// visitN equals 1 for day N, and search_text is the column its LIKE search reads. No
		// foreign keys are declared anywhere in this schema, so deleting a client removes no
		// orders, photos or other rows that refer to it.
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

		// firms stores firm details under ids from the caller; client_firm pairs a clients _id
		// with a firms _id as plain integers.
		db.execSQL("CREATE TABLE firms (_id INTEGER NOT NULL PRIMARY KEY, "
				+ "inn TEXT, " + "name TEXT, " + "address TEXT, "
				+ "phone TEXT, " + "contract_num TEXT, "
				+ "contract_date INTEGER, " + "okonx TEXT, " + "rahbar TEXT, "
				+ "bux TEXT, " + "mso TEXT, " + "schet TEXT, " + "bank TEXT);");

		db.execSQL("CREATE TABLE client_firm (" + "_id INTEGER NOT NULL PRIMARY KEY, "
				+ "client_id INTEGER, "
				+ "firm_id INTEGER);"
		);

		// checklist rows carry a prod_category_id and five is_type flags; getDocCheckListById
		// filters items by that category and returns the flags as columns 9 to 13.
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

		// Prices per price group. getProductPriceByPayType reads priceN or price_pl from here for
		// the client's price_grp_id and falls back to products when the value is 0; this table has
		// six numbered price columns where products has four.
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

		// The key is TEXT because clients.type holds the matching value; addOrder and
		// getClientTypePhotoCountByNum look up min_photo_count through it.
		db.execSQL("CREATE TABLE shop_type (_id TEXT NOT NULL PRIMARY KEY, "
				+ "name TEXT, notes TEXT, min_photo_count INTEGER);");

		db.execSQL("CREATE TABLE bases (_id INTEGER NOT NULL PRIMARY KEY, name TEXT);");

		db.execSQL("CREATE TABLE dic_wh (_id INTEGER NOT NULL PRIMARY KEY, name TEXT);");

		// whost has no key column at all, so identical rows can repeat; the WH-ost methods further
		// down read and write doc_whost.
		db.execSQL("CREATE TABLE whost (product_id INTEGER, wh_name TEXT, qty INTEGER);");

		db.execSQL("CREATE TABLE doc_whost (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
				+ "product_id INTEGER, wh_name TEXT, qty INTEGER);");
		// n0 zakrito corda negi?
		db.execSQL("CREATE TABLE closed (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
				+ "client_kod INTEGER, closed_date INTEGER, closed_time TEXT);");

		// Order headers. Their AUTOINCREMENT _id is what order_list, order_check, order_fefo,
		// order_rival, order_posm, order_promotion and oborot store in order_id. Dates are
		// yyyyMMdd integers; rep_date sits next to order_date and is what the MML counts filter
		// on. gps_latitude and gps_longitude are TEXT here although updateOrder passes doubles.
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

		// One line per product in an order. updateOrderListQty writes qty, summ, the van values
		// and kg, and keeps exactly one oborot row per line. is_bn decides which of the two line
		// sums in the order queries includes the line: 0 or 2 in one, 1 or 3 in the other. The ost
		// column here is the line's own starting value for the availability formula in the line
		// queries.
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

		// order_check rows are updated by the pair order_id and checklist_id, so if one order held
		// two rows for the same item both would change together.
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

		// Signed movements: one row per order line, replaced on every save by updateOrderListQty,
		// negative for orders whose type_id is not 0. The line queries subtract today's SUM(qty)
		// and SUM(van_qty) per product from each line's ost and van_ost. order_list_id links each
		// row back to its line and order_id to its order, which is how deletes and rep_date moves
		// reach it.
		db.execSQL("CREATE TABLE oborot ("
				+ "_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
				+ "client_kod INTEGER, " + "product_kod INTEGER, "
				+ "ob_date INTEGER, " + "qty INTEGER, "
				+ "van_qty INTEGER, " // для авто
				+ "summa DECIMAL, "
				+ "order_id INTEGER, "
				+ "order_list_id INTEGER);");

		// in_msg and out_msg share one layout; msg_date, msg_time and deedline are filled from
		// text arguments.
		db.execSQL("CREATE TABLE in_msg (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
				+ "ca_num INTEGER, msg_date INTEGER, "
				+ "msg_time TEXT, deedline INTEGER, "
				+ "type TEXT, msg TEXT);");

		db.execSQL("CREATE TABLE out_msg (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
				+ "ca_num INTEGER, msg_date INTEGER, "
				+ "msg_time TEXT, deedline INTEGER, "
				+ "type TEXT, msg TEXT);");

		db.execSQL("CREATE TABLE price_type (_id INTEGER NOT NULL PRIMARY KEY, name TEXT);");

		// ost_date is declared DATE, which SQLite gives NUMERIC affinity, so text that looks like
		// a number is stored as a number.
		db.execSQL("CREATE TABLE prev_ost (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
				+ "client_kod INTEGER, product_kod INTEGER, ost_date DATE, "
				+ "ost INTEGER, zakaz INTEGER, "
				+ "day_count INTEGER);"
		);

		// Serves every WHERE order_id= lookup on order_list used by the line queries, the group
		// queries and the order deletes.
		db.execSQL("CREATE INDEX order_listIndex ON order_list (order_id)");

		db.execSQL("CREATE TABLE toast (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
				+ "client_kod INTEGER, product_kod INTEGER, msg TEXT);");

		db.execSQL("CREATE TABLE task (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
				+ "client_kod INTEGER, "
				+ "date_from INTEGER, date_to INTEGER, "
				+ "msg TEXT, is_done INTEGER);");

		// dolg has no PRIMARY KEY, so nothing forces its _id values to be unique.
		db.execSQL("CREATE TABLE dolg (_id INTEGER NOT NULL, "
				+ "client_kod INTEGER, "
				+ "dolg_summ DOUBLE, "
				+ "dolg_date INTEGER, "
				+ "ost_summ DOUBLE, "
				+ "deedline_date INTEGER);"
		);

		// Links a client to a product category. The mml subqueries in the MML and order-line
		// queries count a product only when a row for that client and category has does equal to
		// 1.
		db.execSQL("CREATE TABLE client_category (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
				+ "client_kod INTEGER, "
				+ "prod_category INTEGER, "
				+ "does INTEGER, "
				+ "order_num INTEGER, "
				+ "must_fefo_check INTEGER, "
				+ "must_fefo_name TEXT);");

		// Categories with fill_checklist set to 1 are the groups getDocCheckListGrp lists.
		db.execSQL("CREATE TABLE prod_category (_id INTEGER NOT NULL PRIMARY KEY, "
				+ "name TEXT, "
				+ "order_num INTEGER, "
				+ "fill_checklist INTEGER);"
		);

		// The client id is the primary key, so this table can hold one row per client;
		// addClientGPS gets a constraint conflict on a second insert for the same client.
		db.execSQL("CREATE TABLE client_gps (" + "_id INTEGER NOT NULL PRIMARY KEY, "
				+ "order_date INTEGER, "
				+ "latitude DOUBLE, "
				+ "longitude DOUBLE);");

		db.execSQL("CREATE TABLE checklist_type ("
				+ "_id INTEGER NOT NULL PRIMARY KEY, "
				+ "name TEXT, "
				+ "is_use INTEGER);");

		// doc_checklist has no date column; its update methods match by client_id and
		// checklist_id, and doc_checklist_product's by client_id and product_id.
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

		// Pairs a client type with a category and product; the MML queries count rows here by type
		// and product, and the indexes below cover lookups by (type, product_id), (type,
		// category_id, product_id) and (product_id, type).
		db.execSQL("CREATE TABLE mml ("	// Матрица соотвествий
				+ "_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
				+ "type TEXT, "
				+ "category_id INTEGER, "
				+ "product_id INTEGER);"
		);

		// Indexes on order_id for the child tables match the per-order queries and deletes.
		db.execSQL("CREATE INDEX order_list_index1 ON order_fefo (order_id);");
		db.execSQL("CREATE INDEX order_check_index1 ON order_check (order_id);");
		db.execSQL("CREATE INDEX order_fefo_index1 ON order_fefo (order_id);");
		db.execSQL("CREATE INDEX order_rival_index1 ON order_rival (order_id);");
		db.execSQL("CREATE INDEX order_posm_index1 ON order_posm (order_id);");
		// Serves the per-client, per-date order subqueries that every client list runs for each
		// row.
		db.execSQL("CREATE INDEX orders_date_index1 ON orders (order_date, client_kod)");
		// Serves the rep_date filters in the MML counts and in updateOrderRepDate's oborot copy.
		db.execSQL("CREATE INDEX orders_date_index2 ON orders (rep_date)");
		// prev_ost by client and product, and oborot by product for the availability sums in the
		// line queries.
		db.execSQL("CREATE INDEX prev_ost_index1 ON prev_ost (client_kod, product_kod);");
		db.execSQL("CREATE INDEX oborot_index1 ON oborot (product_kod);");
		db.execSQL("CREATE INDEX mml_index1 ON mml (type, product_id);");
		db.execSQL("CREATE INDEX mml_index2 ON mml (type, category_id, product_id);");

		// Check dictionary: one row per item, each repeating its group's id, name, four photo
		// captions and order numbers, which is why group readers take those values with LIMIT 1.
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

		// One filled check per client and date. doc_newcheck_list, doc_newcheck_product and
		// doc_newcheck_grp hold its items, products and group photos under doc_newcheck_id, and
		// DelNewCheckById removes all four kinds of row.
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

		// Each group row has four fixed photo slots, each a uri, a filename and a sent flag;
		// updateNewCheck_GrpPhotoN writes all three and updateNewCheck_GrpPhotoSendN only the
		// flag.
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

		// Promotions: heads here, conditions per promotion in dic_promotion_cri ordered by
		// order_num, products per condition in dic_promotion_product, and order_promotion for what
		// was applied to an order.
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

		// Ids here come either from the sync through addClEquipSync or from addClEquip, which
		// derives a new one locally.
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

		// rotat and doc_rotat share client and product columns; the client and group queries count
		// rotat rows minus doc_rotat rows, and the order deletes clear all doc_rotat rows of the
		// client.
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

		db.execSQL("CREATE INDEX rotat_index ON rotat (client_id, product_id)");
		db.execSQL("CREATE INDEX doc_rotat_index ON doc_rotat (client_id, product_id)");

		// Looked up by trans_date and client, the leading columns of client_fefo_index.
		db.execSQL("CREATE TABLE client_fefo (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
				+ "trans_date INTEGER, "
				+ "client_id INTEGER, "
				+ "product_id INTEGER, "
				+ "exp_date INTEGER, "
				+ "qty INTEGER, "
				+ "notes TEXT);");

		db.execSQL("CREATE INDEX client_fefo_index ON client_fefo (trans_date, client_id, product_id)");

		db.execSQL("CREATE INDEX mml_index ON mml (product_id, type);");
		db.execSQL("CREATE INDEX client_category_index ON client_category (client_kod, prod_category);");

		// Additional product columns
		db.execSQL("ALTER TABLE products ADD sell_ck INT;");
		// The sell_ columns are added with ALTER after the CREATE, matching the step in onUpgrade
		// that adds the same thirteen columns; getNewCheckProductById picks one of them by suffix.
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


	/**
	 * Each step runs when oldVersion is at or below its starting version and newVersion reaches
	 * the next one, so upgrading from 40 to 54 runs every step that starts at 40 through 53, in
	 * file order, and skips older ones. Steps stay in ascending order because later ones rely on
	 * earlier ones, such as the index that needs client_fefo. SQLiteOpenHelper runs this inside a
	 * transaction and stores newVersion only after it returns without an exception.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// добавляем notes в  doc_newcheck_grp
		if (oldVersion<=1 && newVersion>=2) { 
			// ALTER TABLE ADD fails when the column already exists, so each step may run only once
			// per database; the version guard is what prevents a second run.
			db.execSQL("ALTER TABLE doc_newcheck_grp ADD notes TEXT;");
		}
		// добавляем rec_price в products
		if (oldVersion<=2 && newVersion>=3) { 
			db.execSQL("ALTER TABLE products ADD rec_price DOUBLE;");
		}
		// добавляем avg_qty в products
		if (oldVersion<=3 && newVersion>=4) { 
			// One step adds columns to three tables; if any ALTER throws, the whole upgrade
			// transaction rolls back and the stored version stays at the old number.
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
		// добавляем in orientir
		if (oldVersion<=7 && newVersion>=8) { 
			// Same statement as in onCreate, so databases that started before version 8 get an
			// identical orientir table.
			db.execSQL("CREATE TABLE orientir (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, name TEXT, latitude DOUBLE, longitude DOUBLE);");
		}
		// добавляем min_photo_count для shop_type и orders
		if (oldVersion<=8 && newVersion>=9) { 
			// min_photo_count lands in both shop_type and orders here, the pair addOrder relies on
			// when it copies the shop type's value into a new order.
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
		// добавляем is_immediate in orders
		if (oldVersion<=15 && newVersion>=16) { 
			db.execSQL("ALTER TABLE orders ADD is_immediate INTEGER;");
		}
		// добавляем rep_date in orders
		if (oldVersion<=16 && newVersion>=17) { 
			db.execSQL("ALTER TABLE orders ADD rep_date INTEGER;");
			// Rows written before rep_date existed would hold NULL there; copying order_date gives
			// them a value, so rep_date filters in the MML counts still find older orders.
			db.execSQL("UPDATE orders SET rep_date=order_date;");
		}
		// добавляем bux_commit in orders 
		if (oldVersion<=17 && newVersion>=18) { 
			db.execSQL("ALTER TABLE orders ADD bux_commit INTEGER;");
		}
		// добавляем inn_saldo и inn_name in clients + whost
		if (oldVersion<=18 && newVersion>=19) { 
			db.execSQL("ALTER TABLE clients ADD inn_saldo DOUBLE;");
			db.execSQL("ALTER TABLE clients ADD inn_name TEXT;");
			db.execSQL("CREATE TABLE whost (product_id INTEGER, wh_name TEXT, qty INTEGER);");
		}
		// добавляем doc_whost
		if (oldVersion<=19 && newVersion>=20) { 
			db.execSQL("CREATE TABLE doc_whost (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, product_id INTEGER, wh_name TEXT, qty INTEGER);");
		}
		// добавляем in equip и client_equip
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
			// This index needs the client_fefo table from the step that starts at 25; a database
			// coming from 25 or below runs that step earlier in this same call.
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
			// rotat and doc_rotat exist from the steps starting at 22 and 23, and these index
			// names are the same ones onCreate uses.
			db.execSQL("CREATE INDEX rotat_index ON rotat (client_id, product_id)");
			db.execSQL("CREATE INDEX doc_rotat_index ON doc_rotat (client_id, product_id)");
		}	
		
		// добавляем indexы
		if (oldVersion<=31 && newVersion>=32) { 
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
			// No step starts at 34, so a database at version 34 goes straight to this step, while
			// one at 33 runs the client_type step above and then this one.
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
			// The same thirteen sell_ columns that onCreate adds with ALTER statements.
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
			// dic_wh holds the warehouse names that getOrderByDate shows for orders.wh_id and that
			// getWhListIds and getWhListNames list.
			db.execSQL("CREATE TABLE dic_wh (_id INTEGER NOT NULL PRIMARY KEY, name TEXT);");
			db.execSQL("ALTER TABLE orders ADD wh_id INTEGER;");
		}						
		
		// добавляем dolg2 в clients
		if (oldVersion<=48 && newVersion>=49) { 
			db.execSQL("ALTER TABLE clients ADD dolg2 DOUBLE;");
		}
		
		// добавляем type_id в orders
		if (oldVersion<=50 && newVersion>=51) {
			// No step starts at 49, so databases at 49 and at 50 both reach this step without the
			// dolg2 step, whose column they already have.
			db.execSQL("ALTER TABLE orders ADD type_id INTEGER;");
		}
		
		// добавляем auto_skidka_min_qty в products
		if (oldVersion<=51 && newVersion>=52) {
			db.execSQL("ALTER TABLE products ADD auto_skidka_min_qty INTEGER;");
		}		
		
		// добавляем deltime_1 + deltime_2 в orders
		if (oldVersion<=52 && newVersion>=53) {
			db.execSQL("ALTER TABLE orders ADD deltime_1 TEXT;");
			db.execSQL("ALTER TABLE orders ADD deltime_2 TEXT;");
		}									
		
		// добавляем credit_limit в clients
		if (oldVersion<=53 && newVersion>=54) {
			// The latest step; its target equals SCHEMA_VERSION, so the next schema change would
			// start at 54.
			db.execSQL("ALTER TABLE clients ADD credit_limit DOUBLE;");
		}
	}
	
	// GPS координаты клиента
	public void addClientGPS(int client_id, String date, Double latitude, Double longitude) {
		// Stores one client's coordinates keyed by client_id; the date text goes into the INTEGER
		// order_date column, which stores it as a number when it is all digits.
		ContentValues cv = new ContentValues();
		cv.put("_id", client_id);
		cv.put("order_date", date);
		cv.put("latitude", latitude);
		cv.put("longitude", longitude);
		SQLiteDatabase db = getWritableDatabase();
		// insert returns -1 instead of throwing when the key already exists and the result is not
		// checked, so a later call for the same client leaves the first coordinates in place.
		db.insert("client_gps", "name", cv);
	}	
	
	// возвращаем всех клиентов
	public Cursor getClientAll() {
		// Today's date is pasted into every subquery, so the counts reflect the moment the query
		// runs. Column 9 counts today's closed rows, 10 sums today's order_sum, 11 counts today's
		// orders, and IFNULL turns a client without orders into 0. Columns 0 to 15 follow the
		// positions the getClient* list accessors read.
		String query = "SELECT _id, IFNULL(is_edited, 0), name, address, phone, type, route_id, notes, contact_fio, " +
				"(SELECT COUNT(*) FROM closed WHERE client_kod=clients._id AND closed_date=" + Integer.toString(getDate()) + ")+0 as closed, " +
				"IFNULL((SELECT SUM(order_sum) FROM orders WHERE client_kod=clients._id AND order_date=" + Integer.toString(getDate()) + ")+0,0) as ordered, " +
				"IFNULL((SELECT COUNT(*) FROM orders WHERE client_kod=clients._id AND order_date=" + Integer.toString(getDate()) + ")+0,0) as ordered, " +
				"IFNULL(dolg_nal,0), IFNULL(dolg_bn,0), dolg_date, dolg_delay FROM clients " +
				"ORDER BY visit_order, _id";
		// The returned Cursor stays open; whoever receives it has to close it.
		SQLiteDatabase db = getReadableDatabase();
		return db.rawQuery(query, null);
	} 
	
	// возвращаем отредактированных клиентов
	public Cursor getClientEdited() {
		// Same columns and order as getClientAll, limited to rows whose is_edited is 2, with NULL
		// treated as 0; updateClientIsEdited is what sets the value.
		String query = "SELECT _id, IFNULL(is_edited, 0), name, address, phone, type, route_id, notes, contact_fio, " +
				"(SELECT COUNT(*) FROM closed WHERE client_kod=clients._id AND closed_date=" + Integer.toString(getDate()) + ")+0 as closed, " +
				"IFNULL((SELECT SUM(order_sum) FROM orders WHERE client_kod=clients._id AND order_date=" + Integer.toString(getDate()) + ")+0,0) as ordered, " +
				"IFNULL((SELECT COUNT(*) FROM orders WHERE client_kod=clients._id AND order_date=" + Integer.toString(getDate()) + ")+0,0) as ordered, " +
				"IFNULL(dolg_nal,0), IFNULL(dolg_bn,0), dolg_date, dolg_delay FROM clients " +
				"WHERE IFNULL(is_edited, 0)=2 ORDER BY visit_order, _id";
		SQLiteDatabase db = getReadableDatabase();
		return db.rawQuery(query, null);
	} 	
	
	// возвращаем клиентов, которые предоставлены на день
	public Cursor getClientByDay(int visit_day, String txt_filter, String not_closed_filter, String base_position_id) {
		// Builds the main day list. visit_day 1 to 7 adds visitN=1; any other value adds no day
		// condition and lists clients of all days. Values for placeholders go into args in the
		// order their ? marks appear in the final SQL, base filter first and search text second,
		// because the base filter lives in filter, which is placed before filter_txt.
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
			// A base_position_id of the text 0 adds no base condition. Outside TSM mode it is
			// compared with base_id; in TSM mode the same text is matched anywhere inside
			// base_name with both sides lowered, and SQLite's lower() changes only ASCII letters.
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
		// Column 33 exists in both modes: a literal 0 outside TSM mode, and in TSM mode the number
		// of doc_newcheck rows for the client from the first of the current month up to today.
		String tsm_select = ", 0 as check_count";
		if (EsaleActivity.is_tsm) {
			// getDate() has eight digits in yyyyMMdd order, so its first six give year and month,
			// and appending 01 gives the month's first day as the same kind of integer for the >=
			// test.
			String check_date_pref = Integer.toString(getDate()).substring(0,6);
			tsm_select = ", IFNULL((SELECT COUNT(*) FROM doc_newcheck WHERE client_id=clients._id AND check_date>=" + check_date_pref + "01 AND check_date<=" + Integer.toString(getDate()) + "),0) as check_count";
		}
		
		// The text is matched as a substring of search_text or equip, and % or _ typed by the user
		// act as LIKE wildcards. search_text is stored lower-cased, and LIKE folds case only for
		// ASCII, so non-ASCII letters match only when the filter is typed in lower case.
		String filter_txt = "";
		if (!"".equals(txt_filter)) {
			filter_txt = " AND (search_text LIKE ? OR equip LIKE ?)";
			args.add("%" + txt_filter + "%");
			args.add("%" + txt_filter + "%");
		}
		// not_closed_filter is pasted in before _id<>-1, so it has to be empty or a condition
		// ending in AND. Columns 0 to 34 match the getClient* list accessors: 16 and 17 are
		// coordinates, 18 today's check count, 27 today's client_fefo count, 29 rotat rows minus
		// doc_rotat rows, 30 the sum of today's dolg_is, 32 today's check procent and 34 dolg2.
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
		// args.toArray gives an empty array when nothing was added, which rawQuery accepts for SQL
		// without placeholders.
		final Cursor mCursor = db.rawQuery(query, args.toArray(new String[0]));

		return mCursor; 
	} 	

/**
 * Map variant of getClientByDay with the same 35 columns, limited to rows with a non-zero
 * gps_longitude; a NULL longitude also drops out because NULL<>0 is not true. base_position_id is
 * an int here, inlined into the SQL, with 0 meaning no base filter, and filter goes before
 * _id<>-1, so it has to be empty or end in AND.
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
        s = s + " AND base_id=" + Integer.toString(base_position_id);
    }
    String tsm_sel = ", 0 as check_count";
    if (EsaleActivity.is_tsm) {
        tsm_sel = ", IFNULL((SELECT COUNT(*) FROM doc_newcheck WHERE client_id=clients._id AND check_date>=" + Integer.toString(getDate()).substring(0, 6) + "01" + " AND check_date<=" + Integer.toString(getDate()) + "),0) as check_count";
    }
    if (!"".equals(search)) {
        w = " AND (search_text LIKE ? OR equip LIKE ?)";
        args = new String[] { "%" + search + "%", "%" + search + "%" };
    }
    // Only the search text is bound, so args stays null when there is no search, which rawQuery
    // accepts for SQL without placeholders.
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
 * Clients within 0.001 degrees of the point on both axes, with the same 35 columns as
 * getClientByDay. For lat 10.5 the latitude test keeps values strictly between 10.499 and 10.501.
 * NULL coordinates are read as 0, so they match only points near zero. The TSM check_count column
 * is built exactly as in the day list.
 */
public Cursor getClientByGPS(double lat, double lng, String search, String filter) {
    String w = "";
    String[] args = null;
    if (EsaleActivity.shp.getInt("ver_supervisor", 0) == 1){
	}
    String tsm_sel = ", 0 as check_count";
    if (EsaleActivity.is_tsm) {
        tsm_sel = ", IFNULL((SELECT COUNT(*) FROM doc_newcheck WHERE client_id=clients._id AND check_date>=" + Integer.toString(getDate()).substring(0, 6) + "01" + " AND check_date<=" + Integer.toString(getDate()) + "),0) as check_count";
    }
    // clients whose coordinates lie within 0.001 degrees of the given point
    String s = " AND ABS(IFNULL(gps_latitude,0)-" + Double.toString(lat).replace(",",".")+ ")<0.001 AND ABS(IFNULL(gps_longitude,0)-" + Double.toString(lng).replace(",",".") + ")<0.001";
    // Sort key: the two offsets multiplied, larger products first, with visit_order and _id
    // breaking ties; a client lying exactly on the point's latitude or longitude gets a product of
    // 0.
    String s_order = " ABS(IFNULL(gps_latitude,0)-" + Double.toString(lat).replace(",",".")+ ")*ABS(IFNULL(gps_longitude,0)-" + Double.toString(lng).replace(",",".") + ") DESC";
    if (!"".equals(search)) {
        w = " AND (search_text LIKE ? OR equip LIKE ?)";
        args = new String[] { "%" + search + "%", "%" + search + "%" };
    }    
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
 * Debt list for one day: columns 0 to 15 sit at the list positions and 16 and 17 are coordinates;
 * there is no ORDER BY, so row order is whatever SQLite returns.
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
    if (!"".equals(search)) {
        w = " AND (search_text LIKE ? OR equip LIKE ?)";
        args = new String[] { "%" + search + "%", "%" + search + "%" };
    }    
    return this.getReadableDatabase().rawQuery("SELECT _id, IFNULL(is_edited, 0), name, address, phone, type, route_id, notes, contact_fio, (SELECT COUNT(*) FROM closed WHERE client_kod=clients._id AND closed_date=" + Integer.toString(getDate()) + ")+0 as closed, IFNULL((SELECT SUM(order_sum) FROM orders WHERE client_kod=clients._id AND order_date=" + Integer.toString(getDate()) + ")+0,0) as order_date, IFNULL((SELECT COUNT(*) FROM orders WHERE client_kod=clients._id AND order_date=" + Integer.toString(getDate()) + ")+0,0) as ordered, IFNULL(dolg_nal,0), IFNULL(dolg_bn,0), dolg_date, dolg_delay, gps_latitude, gps_longitude FROM clients WHERE _id<>-1 " + s + w, args);	
}
/**
 * Client card. Columns 0 to 15 match the list queries; 16 to 64 feed the card readers,
 * getClientSegment at 16 through getClientZakupFirmBazar at 64, with dolg at 51 read by
 * getClientDolgAll. Most card columns are wrapped in IFNULL so they read as 0 or empty text rather
 * than NULL.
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
/**
 * Writes here go through getReadableDatabase; Android documents that it returns the same object as
 * getWritableDatabase unless the database had to be opened read-only, and then the DELETE fails.
 */
public void delClient(int id) {
    this.getReadableDatabase().execSQL("DELETE FROM clients WHERE _id="+Integer.toString(id));
}
/**
 * Empties the whole table, including any row with _id -1, which the list queries skip.
 */
public void delClientAll() {
    this.getReadableDatabase().execSQL("DELETE FROM clients ");	
}
/**
 * Short insert with the list fields only; every other column stays NULL, which the list queries
 * turn into 0 through IFNULL. A num that already exists makes insert return -1 and keeps the old
 * row.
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
	this.getWritableDatabase().insert("clients", "name", cv);
}
/**
 * Full insert for a synced client. table_name lets the same layout go into clients or any other
 * table with these columns. A duplicate num makes insert return -1 and leaves the existing row
 * untouched.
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
	// ContentValues stores a Boolean as the integer 1 or 0, which is the value the visitN=1
	// filters in the day queries test for.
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
	
	// dolg is stored as the sum of the two parts, so dolg_nal 150.0 and dolg_bn 50.0 give 200.0,
	// which getClientDolgAll reads back from the card query.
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
	// Joins name, phone, address, INN and firm name in lower case, separated by spaces, for the
	// LIKE searches in the day lists; a null in any of those five throws NullPointerException
	// before the insert.
	cv.put("search_text", fio.toLowerCase() + " " + tel.toLowerCase() + " " + address.toLowerCase() + " " + firm_inn.toLowerCase() + " " + firm_name.toLowerCase());	
	this.getWritableDatabase().insert(table_name, "name", cv);
}
/**
 * Updates the editable card fields of one row by _id. search_text is not rewritten here, so it
 * keeps the text built at insert time even when name, phone or address change.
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
	// _id is also in the values, so the key is rewritten with the same number the condition
	// matched.
	this.getWritableDatabase().update(table_name, cv, "_id="+Integer.toString(num), null);
}
	
	/**
	 * Writing 2 here is what makes the row appear in getClientEdited.
	 */
	public void updateClientIsEdited(String table_name, int num,int is_edited) {
		ContentValues cv = new ContentValues();
		cv.put("is_edited", is_edited);
		getWritableDatabase().update(table_name, cv, "_id="+Integer.toString(num), null);
	}
	
	/**
	 * Refreshes debt, saldo and chiller columns from a sync; chiller_norma and chiller_qty arrive
	 * as ints and go into DOUBLE columns.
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
	 * An aggregate without GROUP BY always returns exactly one row, so moveToFirst succeeds even
	 * when the client has no orders on that date.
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
	/**
	 * Readers for columns 0 to 8, which sit at the same positions in every clients query above
	 * that starts with _id and is_edited. The String readers call toString, so a NULL name,
	 * address, phone, type, route_id, notes or contact_fio throws NullPointerException.
	 */
	public int getClientIsEdited(Cursor c) {return c.getInt(1);}
	public String getClientName(Cursor c) {return c.getString(2).toString();}
	public String getClientAddress(Cursor c) {return c.getString(3).toString();}
	public String getClientPhone(Cursor c) {return c.getString(4).toString();}
	public String getClientType(Cursor c) {return c.getString(5).toString();}
	public String getClientRoute(Cursor c) {return c.getString(6).toString();}
	public String getClientNotes(Cursor c) {return c.getString(7).toString();}
	public String getClientContact(Cursor c) {return c.getString(8).toString();}
	
	/**
	 * Name of one client by bound id; an id with no row returns the text not found instead of
	 * throwing.
	 */
	public String getClientNameByNum(int cl_num) {
		String where[] = new String[] {Integer.toString(cl_num)};
		Cursor cr = getReadableDatabase().rawQuery("SELECT name FROM clients WHERE _id=?",where);
		if(cr.getCount() == 0) return "not found";
		cr.moveToFirst();
		return cr.getCount()!=0 ? cr.getString(0).toString() : "Not found!";
	}
	
	/**
	 * The client's type is used as the shop_type key, and IFNULL gives 0 for an unknown type or a
	 * NULL min_photo_count; an unknown client returns 0 from the count check. The value is read as
	 * text and parsed, so a stored value that is not an integer throws NumberFormatException.
	 */
	public int getClientTypePhotoCountByNum(int cl_num) {
		int result=0;
		String where[] = new String[] {Integer.toString(cl_num)};
		Cursor cr = getReadableDatabase().rawQuery("SELECT IFNULL((SELECT min_photo_count FROM shop_type WHERE _id=type),0) FROM clients WHERE _id=?",where);
		if(cr.getCount() == 0) return 0;
		cr.moveToFirst();
		if(cr.getCount() != 0) result = Integer.valueOf(cr.getString(0).toString());
		return result;
	}
	
	/**
	 * Same pattern as getClientNameByNum for the type column; a NULL type in an existing row
	 * throws on toString.
	 */
	public String getClientTypeByNum(int cl_num) {
		String where[] = new String[] {Integer.toString(cl_num)};
		Cursor cr = getReadableDatabase().rawQuery("SELECT type FROM clients WHERE _id=?",where);
		if(cr.getCount() == 0) return "not found";
		cr.moveToFirst();
		return cr.getCount()!=0 ? cr.getString(0).toString() : "Not found!";
	}
	
	/**
	 * Same pattern for the address column.
	 */
	public String getClientAddressByNum(int cl_num) {
		String where[] = new String[] {Integer.toString(cl_num)};
		Cursor cr = getReadableDatabase().rawQuery("SELECT address FROM clients WHERE _id=?",where);
		if(cr.getCount() == 0) return "not found";
		cr.moveToFirst();
		return cr.getCount()!=0 ? cr.getString(0).toString() : "Not found!";
	}
	
	/**
	 * Same pattern for the phone column.
	 */
	public String getClientPhoneByNum(int cl_num) {
		String where[] = new String[] {Integer.toString(cl_num)};
		Cursor cr = getReadableDatabase().rawQuery("SELECT phone FROM clients WHERE _id=?",where);
		if(cr.getCount() == 0) return "not found";
		cr.moveToFirst();
		return cr.getCount()!=0 ? cr.getString(0).toString() : "Not found!";
	}
	
	
	/**
	 * Readers for columns 9 to 34. getClientByDay, getClientByDayForMap and getClientByGPS return
	 * all of them; getClientAll and getClientEdited end at 15 and getDebCredByDay at 17, so
	 * readers above those positions fit only the first three.
	 */
	public boolean getClientIsClosed(Cursor c) {return c.getInt(9)!=0;}
	public double getClientOrderSumm(Cursor c) {return c.getDouble(10);}
	/**
	 * true when today's order_sum total for the client is non-zero; a return order with a negative
	 * sum also counts.
	 */
	public boolean getClientIsOrdered(Cursor c) {return c.getDouble(10)!=0;}
	/**
	 * true when column 11, the count of today's orders, is non-zero, regardless of their sums.
	 */
	public boolean getClientIsNoOrder(Cursor c) {return c.getDouble(11)!=0;}
	public double getClientDolgNal(Cursor c) {return c.getDouble(12);}
	public double getClientDolgBN(Cursor c) {return c.getDouble(13);}
	public int getClientDolgDate(Cursor c) {return c.getInt(14);}
	public int getClientDolgDelay(Cursor c) {return c.getInt(15);}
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
	/**
	 * Column 32 is today's check procent, read as a float.
	 */
	public float getClientNewCheckProcent(Cursor c) {return c.getFloat(32);}
	/**
	 * Column 33 is check_count: 0 outside TSM mode, otherwise this month's checks for the client.
	 */
	public double getClientNewCheckFilled(Cursor c) {return c.getDouble(33);}
	public double getClientDolg2(Cursor c) {return c.getDouble(34);}
	
	// column layout of the extended client card query
	public String getClientSegment(Cursor c) {return c.getString(16);}
	/**
	 * Card readers for getClientById. Positions 16 to 25 here mean segment, visits, visit_order
	 * and deliver_order, while the list readers use the same positions for coordinates and counts,
	 * so each set fits only its own query.
	 */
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
		// Client list for the MML screen. Column 5 counts mml rows for the client's type whose
		// category is active for the client (does=1); column 6 counts order lines with a non-zero
		// qty or ttost across the client's orders whose rep_date equals OrdersActivity.date_int.
		String s = "";
		if(day==1)s = "AND visit1=1";
		if(day==2)s = "AND visit2=1";
		if(day==3)s = "AND visit3=1";
		if(day==4)s = "AND visit4=1";
		if(day==5)s = "AND visit5=1";
		if(day==6)s = "AND visit6=1";
		if(day==7)s = "AND visit7=1";
		
		String w = "";
		// Single quotes in the search are doubled so the text stays inside its literals; the _id
		// test compares the integer key with text, which SQLite converts, so typing a client
		// number finds that client.
		if (search != null && !search.isEmpty()) {
			search = search.replace("'", "''");
			w = " AND (name LIKE '%" + search + "%' OR _id='" + search + "' OR " +
			"address LIKE '%" + search + "%' OR phone LIKE '%" + search + "%' OR " +
			"notes LIKE '%" + search + "%' OR contact_fio LIKE '%" + search + "%')";
		}
		
		// The inner client_category count only gates each mml row, so an mml row counts at most
		// once however many category rows match.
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
		// s1 counts mml rows for this product and client type inside the client's active
		// categories. The same text is placed twice in the final SQL, once as a column and once in
		// WHERE, so its type placeholder appears twice and type is bound twice.
		String s1 = "IFNULL((SELECT COUNT(*) FROM mml WHERE product_id=products._id AND type=? AND " +
				"(SELECT COUNT(*) FROM client_category WHERE client_kod="+Integer.toString(client_id)+" AND prod_category=category_id AND does=1)<>0),0)";
		
		// s2 counts the product's lines with qty or ttost on the report date; it is used only in
		// WHERE, so a product is listed if it is in the mml for this type or was entered that day.
		String s2 = " IFNULL((SELECT SUM( (SELECT COUNT(*) FROM order_list WHERE order_id=orders._id AND product_kod=products._id AND (IFNULL(qty,0)<>0 OR IFNULL(ttost,0)<>0) ) ) FROM orders WHERE client_kod="+Integer.toString(client_id)+" AND rep_date="+Integer.toString(OrdersActivity.date_int)+"),0)";
		// s2_order counts only lines with a non-zero qty and becomes column 4.
		String s2_order = " IFNULL((SELECT SUM( (SELECT COUNT(*) FROM order_list WHERE order_id=orders._id AND product_kod=products._id AND IFNULL(qty,0)<>0 ) ) FROM orders WHERE client_kod="+Integer.toString(client_id)+" AND rep_date="+Integer.toString(OrdersActivity.date_int)+"),0)";
		// s2_ost counts only lines with a non-zero ttost and becomes column 3.
		String s2_ost = " IFNULL((SELECT SUM( (SELECT COUNT(*) FROM order_list WHERE order_id=orders._id AND product_kod=products._id AND IFNULL(ttost,0)<>0 ) ) FROM orders WHERE client_kod="+Integer.toString(client_id)+" AND rep_date="+Integer.toString(OrdersActivity.date_int)+"),0)";
		
		// Result columns: 0 product id, 1 name, 2 mml count, 3 ttost line count, 4 qty line count,
		// sorted by category and product order.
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
		// Columns 11 to 13 are literal zeros so the layout matches the DvijOst queries, where
		// those positions hold the movement total, plan_qty and actual_qty; the matching readers
		// get 0 from this query. Quotes in the search are doubled before pasting.
		String w = "";
		if (search != null && !search.isEmpty()) {
			search = search.replace("'", "''");
			w = " AND (name LIKE '%" + search + "%' OR _id='" + search + "' OR " +
			"unit1 LIKE '%" + search + "%' OR unit2 LIKE '%" + search + "%' OR " +
			"format LIKE '%" + search + "%' OR group_1 LIKE '%" + search + "%')";
		}
		return getReadableDatabase().rawQuery("SELECT " +
		"_id, num, name, coeff, unit1, unit2, price1, price2, format, kg, ost, 0, 0, 0, price3, price4 FROM products " +
		"WHERE _id<>-1 "+w+" ORDER BY category_order_num, order_num, _id", null);
	}
	
	/**
	 * One product by id in the same 16-column layout; since _id is the key there is at most one
	 * row.
	 */
	public Cursor getProductById(int id){
		return getReadableDatabase().rawQuery("SELECT " +
		"_id, num, name, coeff, unit1, unit2, price1, price2, format, kg, ost, 0, 0, 0, price3, price4 FROM products " +
		"WHERE _id="+Integer.toString(id)+" ORDER BY category_order_num, order_num, _id", null);
	}
	
	/**
	 * Products of one group_1, bound as a parameter, with the search applied inside the group;
	 * unlike getProductAll there is no _id<>-1 condition.
	 */
	public Cursor getProductByGrp(String grp, String search){
		String w = "";
		if (search != null && !search.isEmpty()) {
			search = search.replace("'", "''");
			w = " AND (name LIKE '%" + search + "%' OR _id='" + search + "' OR " +
			"unit1 LIKE '%" + search + "%' OR unit2 LIKE '%" + search + "%' OR " +
			"format LIKE '%" + search + "%' OR group_1 LIKE '%" + search + "%')";
		}
		return getReadableDatabase().rawQuery("SELECT " +
		"_id, num, name, coeff, unit1, unit2, price1, price2, format, kg, ost, 0, 0, 0, price3, price4 FROM products " +
		"WHERE group_1=?" +
		w +
		" ORDER BY category_order_num, order_num", new String[] {grp});
	}
	
	/**
	 * Same layout for one group_1, without search.
	 */
	public Cursor getProductByCategory(String group_1){
		return getReadableDatabase().rawQuery("SELECT " +
		"_id, num, name, coeff, unit1, unit2, price1, price2, format, kg, ost, 0, 0, 0, price3, price4 FROM products " +
		"WHERE group_1=? ORDER BY category_order_num, order_num", new String[] {group_1});
	}
	
	/**
	 * Only products with ost above 0; a NULL ost fails the test and drops out.
	 */
	public Cursor getProductByCategoryOnlyOst(String group_1){
		String wh = " AND group_1=?";
		String[] args = new String[] {group_1};
		// An empty group_1 drops the group condition, and args becomes null because the SQL then
		// has no placeholder.
		if("".equals(group_1)) { wh=""; args=null; }
		return getReadableDatabase().rawQuery("SELECT " +
		"_id, num, name, coeff, unit1, unit2, price1, price2, format, kg, ost, 0, 0, 0, price3, price4 FROM products " +
		"WHERE ost>0 "+wh+" ORDER BY category_order_num, order_num", args);
	}
	
	/**
	 * Van variant: the same rules applied to van_ost instead of ost.
	 */
	public Cursor getProductByCategoryOnlyOstVan(String group_1){
		String wh = " AND group_1=?";
		String[] args = new String[] {group_1};
		if("".equals(group_1)) { wh=""; args=null; }
		return getReadableDatabase().rawQuery("SELECT " +
		"_id, num, name, coeff, unit1, unit2, price1, price2, format, kg, ost, 0, 0, 0, price3, price4 FROM products " +
		"WHERE van_ost>0 "+wh+" ORDER BY category_order_num, order_num", args);
	}
	
	/**
	 * Movement list. Column 11 sums oborot qty for the product on OrdersActivity.date_int and is
	 * NULL when nothing moved; 12 and 13 are plan_qty and actual_qty, and 16 is virtual_wh_type.
	 * wh is raw SQL placed after the search, so it has to be empty or start with AND.
	 */
	public Cursor getProductDvijOst(String search, String wh){
		String w = "";
		if (search != null && !search.isEmpty()) {
			search = search.replace("'", "''");
			w = " AND (name LIKE '%" + search + "%' OR _id='" + search + "' OR " +
			"unit1 LIKE '%" + search + "%' OR unit2 LIKE '%" + search + "%' OR " +
			"format LIKE '%" + search + "%' OR group_1 LIKE '%" + search + "%')";
		}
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
			// This search also matches _id as text with LIKE, so typing 12 finds ids 12, 112 and
			// 120.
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
	
	/**
	 * Distinct group names in category order. The loop runs getCount times starting from the first
	 * row, so an empty table gives an empty list; a NULL group_1 makes toString throw.
	 */
	public ArrayList<String> getProductGroups(){
		ArrayList<String> ar = new ArrayList<String>();
	    Cursor c = getReadableDatabase().rawQuery("SELECT DISTINCT(group_1) FROM products ORDER BY category_order_num ", null);
	    c.moveToFirst();
	    for(int i=0;i<=c.getCount()-1;i++){
	    	ar.add(c.getString(0).toString());
	    	c.moveToNext();
	    }
	    c.close();
	    return ar;
	}
	
	/**
	 * Card readers for getClientById columns 26 to 64. The Zakup readers call getString on DOUBLE
	 * columns, which returns the stored number as text.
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
	
	/**
	 * Labels in the form id - name. shop_type._id is TEXT, so the rows are sorted as text and 10
	 * comes before 9.
	 */
	public ArrayList<String> getShopTypeList(){
		ArrayList<String> ar = new ArrayList<String>();
	    Cursor c = getReadableDatabase().rawQuery("SELECT " +
	    		"_id, name FROM shop_type ORDER BY _id", null);
	    c.moveToFirst();
	    for(int i=0;i<=c.getCount()-1;i++){
	    	ar.add(c.getString(0).toString()+ " - " +c.getString(1).toString());
	    	c.moveToNext();
	    }
	    return ar;
	}
	
	/**
	 * Ids in the same text order as getShopTypeList, so position i names the same type in both
	 * lists.
	 */
	public ArrayList<String> getShopTypeListOnlyId(){
		ArrayList<String> ar = new ArrayList<String>();
	    Cursor c = getReadableDatabase().rawQuery("SELECT _id FROM shop_type ORDER BY _id", null);
	    c.moveToFirst();
	    for(int i=0;i<=c.getCount()-1;i++){
	    	ar.add(c.getString(0).toString());
	    	c.moveToNext();
	    }
	    return ar;
	}
	
	public ArrayList<String> getShopTypeListIds(){
		ArrayList<String> ar = new ArrayList<String>();
	    Cursor c = getReadableDatabase().rawQuery("SELECT _id FROM shop_type ORDER BY _id", null);
	    c.moveToFirst();
	    for(int i=0;i<=c.getCount()-1;i++){
	    	ar.add(c.getString(0).toString());
	    	c.moveToNext();
	    }
	    return ar;
	}
	
	/**
	 * -1 is put first, before the rows, and getBasesListNames puts its own added entry first, so
	 * position 0 is the added entry in both lists and each later position is meant to pair with
	 * the same bases row; both queries read bases without ORDER BY.
	 */
	public ArrayList<String> getBasesListIds(){
		ArrayList<String> ar = new ArrayList<String>();
	    Cursor c = getReadableDatabase().rawQuery("SELECT _id FROM bases ", null);
	    c.moveToFirst();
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
		ar.add("ВСЕ");
		for(int i=0;i<=c.getCount()-1;i++){
			ar.add(c.getString(0).toString());
			c.moveToNext();
		}
		return ar;
	}
	
	
	/**
	 * Same pairing as the bases lists, over dic_wh.
	 */
	public ArrayList<String> getWhListIds() {
		ArrayList<String> ar = new ArrayList<String>();
		Cursor c = this.getReadableDatabase().rawQuery("SELECT _id FROM dic_wh ",null);
		c.moveToFirst();
		ar.add("-1");
		for (int i=0;i<=c.getCount()-1;i++) {
			ar.add(c.getString(0).toString());
			c.moveToNext();
		}
		return ar;
	}
	
	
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
	 * Inserts one synced product with every column the sync supplies; ost, van_ost, plan and the
	 * stock-history columns stay NULL until updateProductOst writes them.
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
		// insert returns -1 on a duplicate _id and the existing product stays as it was.
		this.getWritableDatabase().insert("products", "name", cv);	
	}
	/**
	 * Updates name, units, format, coeff and the first two prices of one product by _id.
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
		this.getWritableDatabase().update("products", cv, "_id="+Integer.toString(num),null);
	}
	
	
	/**
	 * Stock refresh from the sync. ost and van_ost arrive as doubles and go into INTEGER columns,
	 * where SQLite stores whole values as integers and values with a fraction as REAL.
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
	 * Stock-only refresh for a single product.
	 */
	public void updateProductOst(int num, double ost) { 
		ContentValues cv = new ContentValues();
		cv.put("_id", num);
		cv.put("ost", ost);
		this.getWritableDatabase().update("products", cv, "_id="+Integer.toString(num),null);
	}
	
	public void delProduct(int num) { 
		this.getReadableDatabase().execSQL("DELETE FROM products WHERE _id="+Integer.toString(num));
	}
	
	public void delProductAll() {
		this.getReadableDatabase().execSQL("DELETE FROM products ");
	}
	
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
	 * Builds the text unit2 = coeff unit1 | kg кг. from columns 5, 3, 4 and 9; a NULL in any of
	 * those four throws on toString.
	 */
	public String getProductUnitCoeff(Cursor c) {
		return c.getString(5).toString() + " = " + c.getString(3).toString() + " " + c.getString(4).toString() + " | "+c.getString(9).toString()+" кг.";
	}
	
	public double getProductPrice1(Cursor c) {
		return c.getDouble(6);
	}
	
	/**
	 * Price per small unit: price1 divided by coeff, so 120.0 with coeff 12 gives 10.0; a coeff of
	 * 0 returns price1 unchanged.
	 */
	public double getProductPrice1Sh(Cursor c) {
		double price = c.getDouble(6);
		if (c.getInt(3)!=0) {
			price = price / c.getInt(3);
		}
		return price;
	}
	
	public double getProductPrice2(Cursor c) {
		return c.getDouble(7);
	}
	
	/**
	 * price2 per small unit with the same zero guard.
	 */
	public double getProductPrice2Sh(Cursor c) {
		double price = c.getDouble(7);
		if (c.getInt(3)!=0) {
			price = price / c.getInt(3);
		}
		return price;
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
	
	
	
	/**
	 * Column 11 is the movement total in the DvijOst queries and a literal 0 in the other product
	 * queries.
	 */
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

	/**
	 * Column 16 exists only in the two DvijOst queries; the other product queries have 16 columns,
	 * so index 16 is out of range there.
	 */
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
	 * Checklist rows in id order with the five is_type flags at columns 4 to 8, read by
	 * getCheckListType1 to getCheckListType5.
	 */
	public Cursor getCheckListAll() {
		String s = "SELECT _id, name, enter_ost, enter_shelf, is_type1, is_type2, is_type3, is_type4, is_type5 FROM checklist ORDER BY _id";
		return this.getReadableDatabase().rawQuery(s,null );		
	}
	
	/**
	 * category_id is stored in the prod_category_id column.
	 */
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
	
	public int getCheckListEnterShelf(Cursor c) {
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
			// getString returns null for a NULL value, so a query whose first value is NULL yields
			// null rather than empty text.
			s = c.getString(0);
		}
		return s;
	}
	
	// filter is an SQL fragment placed before the date condition
	public Cursor getOrderByDate(int date, String filter) {
		// One SELECT shared by the order queries, with 44 columns read by the getOrder* accessors.
		// Columns 22 and 23 sum line summ where is_bn is 0 or 2 and where it is 1 or 3; 24, 25, 36
		// and 37 come from the order's client and 40 from dic_wh. filter is raw SQL placed before
		// the date test, so it has to be empty or end with AND.
		return this.getReadableDatabase().rawQuery("SELECT _id, client_kod, order_date, doc_num, notes, price_type, is_bn, order_sum, IFNULL(status,0), gps_longitude, gps_latitude, IFNULL((SELECT name FROM clients WHERE clients._id=client_kod), ' ') as client_FIO, deliver_date, self_deliver,IFNULL(face_count,0), order_time, IFNULL(dolg_date,0), IFNULL(dolg_nal_summ,0), IFNULL(dolg_bn_summ,0), IFNULL(deedline_date,0), IFNULL(no_order_reason,0), IFNULL(dolg_is,0), IFNULL((SELECT SUM(summ) FROM order_list WHERE order_id=orders._id AND (IFNULL(is_bn,0)=0 OR IFNULL(is_bn,0)=2)),0), IFNULL((SELECT SUM(summ) FROM order_list WHERE order_id=orders._id AND (IFNULL(is_bn,0)=1 OR IFNULL(is_bn,0)=3)),0), IFNULL((SELECT dolg_nal FROM clients WHERE _id=client_kod),0), IFNULL((SELECT dolg_bn FROM clients WHERE _id=client_kod),0), IFNULL(took_seconds,0), IFNULL(for_van,0), IFNULL(van_sum, 0), IFNULL(min_photo_count,0), IFNULL(photo_count,0), IFNULL(check_required,0), IFNULL(pay_summ,0), IFNULL(is_immediate,0), IFNULL(rep_date,0), IFNULL(bux_commit,0), IFNULL((SELECT inn_saldo FROM clients WHERE _id=client_kod),0), IFNULL((SELECT inn_name FROM clients WHERE _id=client_kod),''), IFNULL(is_plastik,0), IFNULL(wh_id,0), IFNULL((SELECT name FROM dic_wh WHERE _id=wh_id),''), IFNULL(type_id,0), IFNULL(deltime_1,''), IFNULL(deltime_2,'') FROM orders WHERE "+filter+" order_date="+Integer.toString(date),null );
	}
	
	/**
	 * Today's orders whose status is exactly 0. A NULL status fails status=0, so an order addOrder
	 * has just inserted, which leaves status unset, is not returned until updateOrder or
	 * updateOrderStatus writes a value.
	 */
	public Cursor getOrderNotSent() {
		return this.getReadableDatabase().rawQuery("SELECT _id, client_kod, order_date, doc_num, notes, price_type, is_bn, order_sum, IFNULL(status,0), gps_longitude, gps_latitude, IFNULL((SELECT name FROM clients WHERE clients._id=client_kod), ' ') as client_FIO, deliver_date, self_deliver,IFNULL(face_count,0), order_time, IFNULL(dolg_date,0), IFNULL(dolg_nal_summ,0), IFNULL(dolg_bn_summ,0), IFNULL(deedline_date,0), IFNULL(no_order_reason,0), IFNULL(dolg_is,0), IFNULL((SELECT SUM(summ) FROM order_list WHERE order_id=orders._id AND (IFNULL(is_bn,0)=0 OR IFNULL(is_bn,0)=2)),0), IFNULL((SELECT SUM(summ) FROM order_list WHERE order_id=orders._id AND (IFNULL(is_bn,0)=1 OR IFNULL(is_bn,0)=3)),0), IFNULL((SELECT dolg_nal FROM clients WHERE _id=client_kod),0), IFNULL((SELECT dolg_bn FROM clients WHERE _id=client_kod),0), IFNULL(took_seconds,0), IFNULL(for_van,0), IFNULL(van_sum, 0), IFNULL(min_photo_count,0), IFNULL(photo_count,0), IFNULL(check_required,0), IFNULL(pay_summ,0), IFNULL(is_immediate,0), IFNULL(rep_date,0), IFNULL(bux_commit,0), IFNULL((SELECT inn_saldo FROM clients WHERE _id=client_kod),0), IFNULL((SELECT inn_name FROM clients WHERE _id=client_kod),''), IFNULL(is_plastik,0), IFNULL(wh_id,0), IFNULL((SELECT name FROM dic_wh WHERE _id=wh_id),''), IFNULL(type_id,0), IFNULL(deltime_1,''), IFNULL(deltime_2,'') FROM orders WHERE status=0 AND order_date="+Integer.toString(getDate()),null );
	} 
		
	/**
	 * One order by bound id, same 44 columns.
	 */
	public Cursor getOrderByID(int id) {
		String[] args = {Integer.toString(id)};
		return this.getReadableDatabase().rawQuery("SELECT _id, client_kod, order_date, doc_num, notes, price_type, is_bn, order_sum, IFNULL(status,0), gps_longitude, gps_latitude, IFNULL((SELECT name FROM clients WHERE clients._id=client_kod), ' ') as client_FIO, deliver_date, self_deliver, IFNULL(face_count,0), order_time, IFNULL(dolg_date,0), IFNULL(dolg_nal_summ,0), IFNULL(dolg_bn_summ,0), IFNULL(deedline_date,0), IFNULL(no_order_reason,0), IFNULL(dolg_is,0), IFNULL((SELECT SUM(summ) FROM order_list WHERE order_id=orders._id AND (IFNULL(is_bn,0)=0 OR IFNULL(is_bn,0)=2)),0), IFNULL((SELECT SUM(summ) FROM order_list WHERE order_id=orders._id AND (IFNULL(is_bn,0)=1 OR IFNULL(is_bn,0)=3)),0), IFNULL((SELECT dolg_nal FROM clients WHERE _id=client_kod),0), IFNULL((SELECT dolg_bn FROM clients WHERE _id=client_kod),0), IFNULL(took_seconds,0), IFNULL(for_van,0), IFNULL(van_sum, 0), IFNULL(min_photo_count,0), IFNULL(photo_count,0), IFNULL(check_required,0), IFNULL(pay_summ,0), IFNULL(is_immediate,0), IFNULL(rep_date,0), IFNULL(bux_commit,0), IFNULL((SELECT inn_saldo FROM clients WHERE _id=client_kod),0), IFNULL((SELECT inn_name FROM clients WHERE _id=client_kod),''), IFNULL(is_plastik,0), IFNULL(wh_id,0), IFNULL((SELECT name FROM dic_wh WHERE _id=wh_id),''), IFNULL(type_id,0), IFNULL(deltime_1,''), IFNULL(deltime_2,'') FROM orders WHERE _id=?",args);
	}
	
	/**
	 * The client's orders dated today, same 44 columns.
	 */
	public Cursor getOrderByClientNum(int num) {
		String[] args = {Integer.toString(num)};
		return this.getReadableDatabase().rawQuery("SELECT _id, client_kod, order_date, doc_num, notes, price_type, is_bn, order_sum, IFNULL(status,0), gps_longitude, gps_latitude, IFNULL((SELECT name FROM clients WHERE clients._id=client_kod), ' ') as client_FIO, deliver_date, self_deliver, IFNULL(face_count,0), order_time, IFNULL(dolg_date,0), IFNULL(dolg_nal_summ,0), IFNULL(dolg_bn_summ,0), IFNULL(deedline_date,0), IFNULL(no_order_reason,0), IFNULL(dolg_is,0), IFNULL((SELECT SUM(summ) FROM order_list WHERE order_id=orders._id AND (IFNULL(is_bn,0)=0 OR IFNULL(is_bn,0)=2)),0), IFNULL((SELECT SUM(summ) FROM order_list WHERE order_id=orders._id AND (IFNULL(is_bn,0)=1 OR IFNULL(is_bn,0)=3)),0), IFNULL((SELECT dolg_nal FROM clients WHERE _id=client_kod),0), IFNULL((SELECT dolg_bn FROM clients WHERE _id=client_kod),0), IFNULL(took_seconds,0), IFNULL(for_van,0), IFNULL(van_sum, 0), IFNULL(min_photo_count,0), IFNULL(photo_count,0), IFNULL(check_required,0), IFNULL(pay_summ,0), IFNULL(is_immediate,0), IFNULL(rep_date,0), IFNULL(bux_commit,0), IFNULL((SELECT inn_saldo FROM clients WHERE _id=client_kod),0), IFNULL((SELECT inn_name FROM clients WHERE _id=client_kod),''), IFNULL(is_plastik,0), IFNULL(wh_id,0), IFNULL((SELECT name FROM dic_wh WHERE _id=wh_id),''), IFNULL(type_id,0), IFNULL(deltime_1,''), IFNULL(deltime_2,'') FROM orders WHERE order_date="+Integer.toString(getDate())+" AND client_kod=?",args);
	}
	
	
	/**
	 * Inserts an order header for a client and date. status, the sums and the GPS columns stay
	 * NULL until updateOrder writes them, and the new _id is not returned.
	 */
	public void addOrder(String kod, String date, String doc_num, String notes, int price_type, int deliver_date, int self_deliver, int face_count, int type_id) {
		ContentValues cv = new ContentValues();
		cv.put("client_kod", kod);
		cv.put("order_date", date);
		cv.put("order_time", getMySQLTime());
		cv.put("doc_num", doc_num);
		cv.put("notes", notes);
		cv.put("price_type", price_type);
		cv.put("deliver_date", deliver_date);
		cv.put("self_deliver", self_deliver);
		cv.put("face_count", face_count);
		cv.put("type_id", type_id);
		String[] photoArgs = {kod};
		// The IFNULL around a SELECT with no FROM makes this a one-row result even for an unknown
		// client or type, so moveToFirst and getString always find a value, 0 when nothing
		// matches.
		Cursor pc = this.getReadableDatabase().rawQuery("SELECT IFNULL((SELECT min_photo_count FROM shop_type WHERE _id=(SELECT type FROM clients WHERE _id=?)),0)", photoArgs);
		pc.moveToFirst();
		String minPhotoCount = pc.getString(0);
		pc.close();
		// The value comes back as text and is parsed; a min_photo_count that is not an integer
		// throws NumberFormatException before the insert.
		cv.put("min_photo_count",Integer.valueOf(minPhotoCount));
		
		this.getWritableDatabase().insert("orders", "name", cv);
	}
	
	/**
	 * Rewrites the header by _id with everything the order screen holds. Booleans are turned into
	 * 1 or 0; is_bn goes in as the text 1 or 0 in a TEXT column, which getOrderIsBN reads back
	 * with getInt.
	 */
	public void updateOrder(int id,String client_kod,int date,String doc_num,String notes,int price_type,boolean is_bn,double sum,double sum_nal,double sum_bn,double order_kg,int status,double latitude,double longitude,int deliver_date,int self_deliver,int face_count,int reason_id,boolean is_dolg,int dolg_date,int dolg_nal,int dolg_bn,int took_seconds,double van_sum,int pay_summ,int is_immediate,int is_plastik,String deltime_1,String deltime_2)
	{
		ContentValues cv = new ContentValues();
		cv.put("client_kod",client_kod);
		cv.put("order_date",date);
		cv.put("doc_num",doc_num);
		cv.put("notes",notes);
		cv.put("price_type",price_type);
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
		// The dolg_date argument is stored in deedline_date, which getOrderDolgDeedLine reads at
		// column 19; the dolg_date column of the order is not written here.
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
	/**
	 * Stores how many photos were taken for the order, compared elsewhere against min_photo_count
	 * at column 29.
	 */
	public void updateOrderPhoto(int id,int photo_count)
	{
		ContentValues cv = new ContentValues();
		cv.put("photo_count",photo_count);
		String[] args = {Integer.toString(id)};
		getWritableDatabase().update("orders", cv, "_id=?", args);				
	}
	/**
	 * Moves an order to another report date and keeps its movement rows on the same date.
	 */
	public void updateOrderRepDate(int id,int rep_date)
	{
		ContentValues cv = new ContentValues();
		cv.put("rep_date",rep_date);
		String[] args = {Integer.toString(id)};
		getWritableDatabase().update("orders", cv, "_id=?", args);
		// Copies the new rep_date into ob_date of every oborot row of this order; the value is
		// read back from orders through the subquery, so this has to run after the update above or
		// the rows would get the old date.
		getReadableDatabase().execSQL("UPDATE oborot SET ob_date=(SELECT rep_date FROM orders WHERE _id=order_id) WHERE order_id="+Integer.toString(id));
	}
	/**
	 * Status 0 is the value getOrderNotSent and DelOrderByClientId select on.
	 */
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
	
	public int getOrderClientNum(Cursor c)
	{
		return c.getInt(1);
	}
	public String getOrderDate(Cursor c)
	{
		return c.getString(2);
	}
	public int getOrderDateInt(Cursor c)
	{
		return c.getInt(2);
	}
	
	public String getOrderNotes(Cursor c)
	{
		return c.getString(4);
	}
	
	public int getOrderPriceType(Cursor c)
	{
		return c.getInt(5);
	}
	/**
	 * true only for 1; the text 1 that updateOrder stores reads back as 1 through getInt.
	 */
	public boolean getOrderIsBN(Cursor c)
	{
		return (c.getInt(6) == 1);
	}
	public double getOrderSum(Cursor c)
	{
		return c.getDouble(7);
	}
	public int getOrderStatus(Cursor c)
	{
		return c.getInt(8);
	}
	/**
	 * The query selects longitude at 9 and latitude at 10, so this text lists longitude first.
	 */
	public String getOrderGPS(Cursor c)
	{
		return c.getString(9) + "  -  " + c.getString(10);
	}
	/**
	 * Latitude is column 10 and longitude column 9, the reverse of their order in the table.
	 */
	public double getOrderGPS_latitude(Cursor c)
	{
		return c.getDouble(10);
	}
	public double getOrderGPS_longitude(Cursor c)
	{
		return c.getDouble(9);
	}	
	
	
	/**
	 * Sums summ over the order's lines and closes the Cursor before returning.
	 */
	public double getOrderSumById(int order_id)
	{
		Cursor c = getReadableDatabase().rawQuery("SELECT SUM(summ) FROM order_list WHERE order_id="+Integer.toString(order_id), null);
		c.moveToFirst();		

		double summ;
		if (c.getCount() == 0)
			summ = 0;
		else
			summ = c.getDouble(0);			
		c.close();
		return summ;
	}		
	
	public String getOrderClientName(Cursor c)
	{
		return c.getString(11).toString();
	}
	public int getOrderDeliverDate(Cursor c)
	{
		return c.getInt(12);
	}
	public int getOrderSelfDeliver(Cursor c)
	{
		return c.getInt(13);
	}
	public int getOrderFaceCount(Cursor c)
	{
		return c.getInt(14);
	}
	public String getOrderTime(Cursor c)
	{
		return c.getString(15);
	}
	public int getOrderDolgDate(Cursor c)
	{
		return c.getInt(16);
	}
	public int getOrderDolgNalSumm(Cursor c)
	{
		return c.getInt(17);
	}
	public int getOrderDolgBNSumm(Cursor c)
	{
		return c.getInt(18);
	}
	public int getOrderDolgDeedLine(Cursor c)
	{
		return c.getInt(19);
	}
	public int getOrderNoOrderReason(Cursor c)
	{
		return c.getInt(20);
	}
	public int getOrderDolgIs(Cursor c)
	{
		return c.getInt(21);
	}
	/**
	 * Columns 22 and 23 are double sums read with getInt, which drops the fraction, so 99.9 reads
	 * as 99.
	 */
	public int getOrderSUMNal(Cursor c)
	{
		return c.getInt(22);
	}
	public int getOrderSUMBN(Cursor c)
	{
		return c.getInt(23);
	}
	public double getOrderClientDolgNal(Cursor c)
	{
		return c.getDouble(24);
	}
	public double getOrderClientDolgBN(Cursor c)
	{
		return c.getDouble(25);
	}
	public int getOrderTookSeconds(Cursor c)
	{
		return c.getInt(26);
	}	
	public int getOrderForVan(Cursor c)
	{
		return c.getInt(27);
	}	
	public double getOrderVanSum(Cursor c)
	{
		return c.getDouble(28);
	}
	
	public int getOrderMinPhotoCount(Cursor c)
	{
		return c.getInt(29);
	}
	public int getOrderPhotoCount(Cursor c)
	{
		return c.getInt(30);
	}
	public int getOrderCheckRequired(Cursor c)
	{
		return c.getInt(31);
	}	
	public int getOrderPaySum(Cursor c)
	{
		return c.getInt(32);
	}
	public int getOrderIsImmediate(Cursor c)
	{
		return c.getInt(33);
	}
	public int getOrderRepDate(Cursor c)
	{
		return c.getInt(34);
	}
	public int getOrderBuxCommit(Cursor c)
	{
		return c.getInt(35);
	}
	public double getOrderClientInnSaldo(Cursor c)
	{
		return c.getDouble(36);
	}
	public String getOrderClientInnName(Cursor c)
	{
		return c.getString(37);
	}
	public int getOrderIsPlastik(Cursor c)
	{
		return c.getInt(38);
	}
	public int getOrderWhId(Cursor c)
	{
		return c.getInt(39);
	}
	public String getOrderWhName(Cursor c)
	{
		return c.getString(40);
	}
	public int getOrderTypeId(Cursor c)
	{
		return c.getInt(41);
	}
	public String getOrderDeliverTime1(Cursor c)
	{
		return c.getString(42);
	}
	public String getOrderDeliverTime2(Cursor c)
	{
		return c.getString(43);
	}	
	
	//order list
	
	public void addOrderList(int order_id,String product_kod,int coeff,int is_upak,double sklad,double qty,double summ)
	{
		// Inserts a new line with ttost and ost set to 0; price, kg and the van columns stay NULL
		// until updateOrderListQty fills them.
		ContentValues cv = new ContentValues();
		cv.put("order_id",order_id);
		cv.put("product_kod",product_kod);
		cv.put("coeff",coeff);
		cv.put("is_upak",is_upak);
		cv.put("qty",qty);
		cv.put("summ",summ);
		cv.put("ttost", 0);
		cv.put("ost", 0);
		getWritableDatabase().insert("order_list", "name", cv);		
	}
	
	/**
	 * Saves one line after an edit: rounded money values, kg and the recommendation, then the
	 * line's movement row. type_id 0 records a positive movement; any other type stores it
	 * negated, so such lines raise rather than lower the computed ost and van_ost in the line
	 * queries.
	 */
	public void updateOrderListQty(int order_id,int id,int prod_id,int qty,int ttost,double price,double summ,int sklad,int coeff,double kg,int client_id,int date,int rec_qty,int van_qty,double van_price,double van_summ,int have_ttost,int type_id)
	{
		String[] args = {Integer.toString(id)};
		ContentValues cv = new ContentValues();
		cv.put("qty", qty);
		cv.put("ttost", ttost);
		// Money values go through myRound: with currency on, 2.346 is stored as 2.35; without it,
		// 2.5 is stored as 3.
		cv.put("price", myRound(price));
		cv.put("summ", myRound(summ));
		cv.put("van_qty", van_qty);
		cv.put("van_price", myRound(van_price));
		cv.put("van_summ", myRound(van_summ));
		// The weight is the quantity divided by the pack coefficient, times the unit weight, part
		// packs included: qty 25, coeff 10, kg 2.0 gives 2.5*2.0 = 5.0. A zero coefficient falls
		// back to qty*kg so the division never runs with zero.
		if (coeff != 0)
			cv.put("kg", (((double) qty/coeff)*kg));
		else
			cv.put("kg", (qty * kg));
		cv.put("recommend_qty", rec_qty);
		cv.put("have_ttost", have_ttost);
		getWritableDatabase().update("order_list", cv, "_id=?", args);
		
		//--- order oborot
		getReadableDatabase().execSQL("DELETE FROM oborot WHERE order_list_id="+Integer.toString(id));
		
		// The DELETE just above removes the line's earlier oborot row, so after this insert each
		// line has exactly one movement row and saving the same line again does not add up.
		ContentValues cv2 = new ContentValues();
		cv2.put("client_kod", client_id);		
		cv2.put("product_kod", prod_id);
		cv2.put("ob_date", date);
		// Example: qty 5, van_qty 2, summ 100.0 with type_id 1 store qty -5, van_qty -2 and summa
		// -100.0; with type_id 0 they stay 5, 2 and 100.0.
		if (type_id == 0){
			cv2.put("qty", qty);
			cv2.put("van_qty", van_qty);
			cv2.put("summa", myRound(summ));	
		}else {
			cv2.put("qty", qty*-1);
			cv2.put("van_qty", van_qty*-1);
			cv2.put("summa", myRound(-1d*summ));	
		}				
		
		// order_id lets the order deletes and updateOrderRepDate reach this row, and order_list_id
		// lets the next save of the line delete it.
		cv2.put("order_id", order_id);
		cv2.put("order_list_id", id);		
		getWritableDatabase().insert("oborot", "name", cv2);		
	}
	
	/**
	 * is_bn on the line decides which of the two line sums in the order queries includes it: 0 or
	 * 2 in one, 1 or 3 in the other.
	 */
	public void updateOrderListIsBN(int id,int is_bn)
	{
		String[] args = {Integer.toString(id)};
		ContentValues cv = new ContentValues();
		cv.put("is_bn", is_bn);
		getWritableDatabase().update("order_list", cv, "_id=?", args);
	}	
	
	/**
	 * Stored as 1 or 0, read back at column 34 of the line queries.
	 */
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
	
	/**
	 * A memo set here makes the line appear in getOrderIzohByOrderId.
	 */
	public void updateOrderListMemo(int id,String memo)
	{
		String[] args = {Integer.toString(id)};
		ContentValues cv = new ContentValues();
		cv.put("memo", memo);
		
		getWritableDatabase().update("order_list", cv, "_id=?", args);
	}	
	
	/**
	 * Lines of one order with 36 columns read by the getOrderList* accessors; column 13 is the
	 * product's kg, not the line's. sql_where is raw SQL appended after order_id=?, so it has to
	 * be empty or start with AND. The mml subquery's type placeholder comes before order_id=? in
	 * the text, which is why args holds type first.
	 */
	public Cursor getOrderListById(int id,String sql_where,String type,int client_id)
	{		
		String[] args = {type, Integer.toString(id)};		
		// Availability for the line: its own ost column, minus every oborot qty dated today for
		// the product across all orders, plus the line's own qty, since its own movement row is
		// inside that sum. With ost 50, today's movements totalling 12 and this line at 5, it
		// shows 43. Only rows whose ob_date equals today's getDate are subtracted.
		String ost = "IFNULL(ost,0)-IFNULL((SELECT SUM(oborot.qty) FROM oborot WHERE oborot.product_kod=order_list.product_kod AND ob_date="+Integer.toString(getDate())+"),0)+IFNULL(qty,0)";
		// ost2 is products.ost7_qty minus today's movements whose order line has is_bn 1 or 3.
		// With ver_wh_for_ab off it is the literal 0, so column 33 exists either way and the
		// column positions after it stay fixed.
		String ost2 = "IFNULL((SELECT ost7_qty FROM products WHERE _id=product_kod),0)-IFNULL((SELECT SUM(oborot.qty) FROM oborot WHERE oborot.product_kod=order_list.product_kod AND ob_date="+Integer.toString(getDate())+" AND (SELECT COUNT(*) FROM order_list WHERE _id=order_list_id AND (is_bn=1 OR is_bn=3))<>0),0)";
		if (!EsaleActivity.ver_wh_for_ab){
			ost2 = " 0 ";
		}
		// Same calculation for the van: the line's van_ost minus today's oborot van_qty for the
		// product plus the line's own van_qty.
		String van_ost = "IFNULL(van_ost,0)-IFNULL((SELECT SUM(oborot.van_qty) FROM oborot WHERE oborot.product_kod=order_list.product_kod AND ob_date="+Integer.toString(getDate())+"),0)+IFNULL(van_qty,0)";
		return getReadableDatabase().rawQuery("SELECT _id, product_kod, IFNULL((SELECT products.name FROM products WHERE products._id=product_kod), 'not found'), "+ost+", qty, summ, price, IFNULL((SELECT coeff FROM products WHERE _id=product_kod), 1), ttost, IFNULL((SELECT unit1 FROM products WHERE _id=product_kod), 'упак'), IFNULL((SELECT unit2 FROM products WHERE _id=product_kod), 'шт'), IFNULL(is_bn,0), memo, IFNULL((SELECT kg FROM products WHERE _id=product_kod), 0), IFNULL((SELECT must_coeff FROM products WHERE _id=product_kod), 0), prev_ost, prev_qty, recommend_qty, IFNULL((SELECT products.num FROM products WHERE products._id=product_kod), ''), IFNULL((SELECT virtual_wh_type FROM products WHERE products._id=product_kod),0), IFNULL((SELECT must_enter_osttt FROM products WHERE products._id=product_kod),0), IFNULL((SELECT COUNT(*) FROM mml WHERE product_id=order_list.product_kod AND type=? AND (SELECT COUNT(*) FROM client_category WHERE client_kod="+Integer.toString(client_id)+" AND prod_category=category_id AND does=1)<>0),0), "+van_ost+", IFNULL(van_qty,0), IFNULL(van_price,0), IFNULL(van_summ,0), IFNULL((SELECT coeff_price FROM products WHERE products._id=product_kod),0), IFNULL(must_ttost,0), IFNULL(have_ttost,0), IFNULL(promotion_procent, 0), IFNULL(promotion_summ,0), IFNULL((SELECT exp_date FROM rotat WHERE client_id="+Integer.toString(client_id)+" AND product_id=product_kod LIMIT 1), 0), IFNULL((SELECT COUNT(*) FROM doc_rotat WHERE client_id="+Integer.toString(client_id)+" AND product_id=product_kod LIMIT 1), 0),  "+ost2+", IFNULL(is_plastik,0), IFNULL((SELECT auto_skidka_min_qty FROM products WHERE products._id=product_kod), 0) as auto_skidka_min_qty FROM order_list WHERE order_id=? "+sql_where+" ",args);		
	}	
	
	/**
	 * One row per product group of an order's lines, with sums of summ, van_summ, must_ttost,
	 * have_ttost and promotion_summ, plus rotat rows minus doc_rotat rows. MAX(_id) AS _id gives
	 * each group row the _id column Android's CursorAdapter requires. Unless show_all is set, only
	 * lines whose computed availability is above 0 are grouped.
	 */
	public Cursor getOrderListProdGrpById(int id,String sql_where,String type,int client_id,boolean show_all)
	{		
		String[] args = {Integer.toString(id)};		
		
		// Same availability formula as getOrderListById, used as a filter; it starts with a space
		// and AND so it can follow sql_where directly.
		String ost_where = " AND IFNULL(ost,0)-IFNULL((SELECT SUM(oborot.qty) FROM oborot WHERE oborot.product_kod=order_list.product_kod AND ob_date="+Integer.toString(getDate())+"),0)+IFNULL(qty,0)>0";
		if (show_all)
			ost_where = "";
		
		String ost = "IFNULL(van_ost,0)-IFNULL((SELECT SUM(oborot.van_qty) FROM oborot WHERE oborot.product_kod=order_list.product_kod AND ob_date="+Integer.toString(getDate())+"),0)+IFNULL(van_qty,0)";
		return getReadableDatabase().rawQuery("SELECT MAX(_id) as _id, (SELECT group_1 FROm products WHERE products._id=product_kod) as group1, SUM(summ), SUM(van_summ), (SELECT category_id FROm products WHERE products._id=product_kod), SUM(IFNULL(must_ttost,0)), SUM(IFNULL(have_ttost,0)), SUM(IFNULL(promotion_summ,0)), SUM(IFNULL((SELECT COUNT(*) FROM rotat WHERE client_id="+Integer.toString(client_id)+" AND product_id=product_kod)-(SELECT COUNT(*) FROM doc_rotat WHERE client_id="+Integer.toString(client_id)+" AND product_id=product_kod),0)) FROM order_list WHERE order_id=? "+sql_where+ost_where+" GROUP BY group1",args);		
	}
	
	
	
	/**
	 * Van grouping: a line counts only when its computed van availability is above 0.
	 */
	public Cursor getOrderListProdGrpByIdForVan(int id,String sql_where,String type,int client_id)
	{		
		String[] args = {Integer.toString(id)};		
		
		String ost = "(IFNULL(van_ost,0)-IFNULL((SELECT SUM(oborot.van_qty) FROM oborot WHERE oborot.product_kod=order_list.product_kod AND ob_date="+Integer.toString(getDate())+"),0)+IFNULL(van_qty,0))";
		return getReadableDatabase().rawQuery("SELECT MAX(_id) as _id, (SELECT group_1 FROm products WHERE products._id=product_kod) as group1, SUM(summ), SUM(van_summ), (SELECT category_id FROm products WHERE products._id=product_kod), SUM(IFNULL(must_ttost,0)), SUM(IFNULL(have_ttost,0)), SUM(IFNULL(promotion_summ,0)), SUM(IFNULL((SELECT COUNT(*) FROM rotat WHERE client_id="+Integer.toString(client_id)+" AND product_id=product_kod)-(SELECT COUNT(*) FROM doc_rotat WHERE client_id="+Integer.toString(client_id)+" AND product_id=product_kod),0)) FROM order_list WHERE order_id=? "+sql_where+" AND "+ost+">0 GROUP BY group1",args);		
	}
	
	/**
	 * Lines of one product group, same 36 columns as getOrderListById. args follow the order the
	 * placeholders appear: the mml type, the order id, then the group name.
	 */
	public Cursor getOrderListByGroup(int id,String grp,String sql_where,String type,int client_id,String search)
	{		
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
		// The search is appended after sql_where as a quoted literal and adds no placeholder, so
		// args keeps exactly three values.
		return getReadableDatabase().rawQuery("SELECT _id, product_kod, IFNULL((SELECT products.name FROM products WHERE products._id=product_kod), 'not found'), "+ost+", qty, summ, price, IFNULL((SELECT coeff FROM products WHERE _id=product_kod), 1), ttost, IFNULL((SELECT unit1 FROM products WHERE _id=product_kod), 'упак'), IFNULL((SELECT unit2 FROM products WHERE _id=product_kod), 'шт'), is_bn, memo, IFNULL((SELECT kg FROM products WHERE _id=product_kod), 0), IFNULL((SELECT must_coeff FROM products WHERE _id=product_kod), 0), prev_ost, prev_qty, recommend_qty, IFNULL((SELECT products.num FROM products WHERE products._id=product_kod), ''), IFNULL((SELECT virtual_wh_type FROM products WHERE products._id=product_kod),0), IFNULL((SELECT must_enter_osttt FROM products WHERE products._id=product_kod),0), IFNULL((SELECT COUNT(*) FROM mml WHERE product_id=order_list.product_kod AND type=? AND (SELECT COUNT(*) FROM client_category WHERE client_kod="+Integer.toString(client_id)+" AND prod_category=category_id AND does=1)<>0),0), "+van_ost+", IFNULL(van_qty,0), IFNULL(van_price,0), IFNULL(van_summ,0), IFNULL((SELECT coeff_price FROM products WHERE products._id=product_kod),0), IFNULL(must_ttost,0), IFNULL(have_ttost,0), IFNULL(promotion_procent, 0), IFNULL(promotion_summ,0), IFNULL((SELECT exp_date FROM rotat WHERE client_id="+Integer.toString(client_id)+" AND product_id=product_kod LIMIT 1), 0), IFNULL((SELECT COUNT(*) FROM doc_rotat WHERE client_id="+Integer.toString(client_id)+" AND product_id=product_kod LIMIT 1), 0), "+ost2+", IFNULL(is_plastik,0), IFNULL((SELECT auto_skidka_min_qty FROM products WHERE products._id=product_kod), 0) as auto_skidka_min_qty FROM order_list WHERE order_id=? AND IFNULL((SELECT products.group_1 FROM products WHERE products._id=product_kod), 'not found')=? "+sql_where+" "+sql_search+" ",args);		
	}


    /**
     * Same 36 columns as getOrderListById, but the client type is pasted into the SQL as a quoted
     * literal, so only the order id is bound.
     */
    public Cursor getOrderListByAll(int id, String grp, String sql_where, String type, int client_id) {
        String sql, ost, ost2, van_ost;
        SQLiteDatabase db = this.getReadableDatabase();

        ost = "IFNULL(ost,0)-IFNULL((SELECT SUM(oborot.qty) FROM oborot WHERE oborot.product_kod=order_list.product_kod AND ob_date="+Integer.toString(getDate())+"),0)+IFNULL(qty,0)";
        ost2 = "IFNULL((SELECT ost7_qty FROM products WHERE _id=product_kod),0)-IFNULL((SELECT SUM(oborot.qty) FROM oborot WHERE oborot.product_kod=order_list.product_kod AND ob_date="+Integer.toString(getDate())+" AND (SELECT COUNT(*) FROM order_list WHERE _id=order_list_id AND (is_bn=1 OR is_bn=3))<>0),0)";
        if(EsaleActivity.ver_wh_for_ab==false) ost2=" 0 ";
        van_ost = "IFNULL(van_ost,0)-IFNULL((SELECT SUM(oborot.van_qty) FROM oborot WHERE oborot.product_kod=order_list.product_kod AND ob_date="+Integer.toString(getDate())+"),0)+IFNULL(van_qty,0)";

        sql = "SELECT _id, product_kod, IFNULL((SELECT products.name FROM products WHERE products._id=product_kod), 'not found'), "+ost+", qty, summ, price, IFNULL((SELECT coeff FROM products WHERE _id=product_kod), 1), ttost, IFNULL((SELECT unit1 FROM products WHERE _id=product_kod), 'упак'), IFNULL((SELECT unit2 FROM products WHERE _id=product_kod), 'шт'), is_bn, memo, IFNULL((SELECT kg FROM products WHERE _id=product_kod), 0), IFNULL((SELECT must_coeff FROM products WHERE _id=product_kod), 0), prev_ost, prev_qty, recommend_qty, IFNULL((SELECT products.num FROM products WHERE products._id=product_kod), ''), IFNULL((SELECT virtual_wh_type FROM products WHERE products._id=product_kod),0), IFNULL((SELECT must_enter_osttt FROM products WHERE products._id=product_kod),0), " +
                "IFNULL((SELECT COUNT(*) FROM mml WHERE product_id=order_list.product_kod AND type='"+type+"' AND (SELECT COUNT(*) FROM client_category WHERE client_kod="+Integer.toString(client_id)+" AND prod_category=category_id AND does=1)<>0),0), "+van_ost+", IFNULL(van_qty,0), IFNULL(van_price,0), IFNULL(van_summ,0), " +
                "IFNULL((SELECT coeff_price FROM products WHERE products._id=product_kod),0), IFNULL(must_ttost,0), IFNULL(have_ttost,0), IFNULL(promotion_procent, 0), IFNULL(promotion_summ,0), IFNULL((SELECT exp_date FROM rotat WHERE client_id="+Integer.toString(client_id)+" AND product_id=product_kod LIMIT 1), 0), IFNULL((SELECT COUNT(*) FROM doc_rotat WHERE client_id="+Integer.toString(client_id)+" AND product_id=product_kod LIMIT 1), 0), "+ost2+", IFNULL(is_plastik,0), " +
                "IFNULL((SELECT auto_skidka_min_qty FROM products WHERE products._id=product_kod), 0) as auto_skidka_min_qty FROM order_list WHERE order_id=? "+sql_where+" ";

        return db.rawQuery(sql, new String[]{Integer.toString(id)});
    }

    /**
     * Deletes the order's child rows before the header, then every doc_rotat row of the client,
     * not only ones linked to this order. Always returns true.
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
     * Looks up the client's unsent order of today. An empty result or an id of 0 deletes nothing.
     * Unlike DelOrderById, this also clears order_promotion. Always returns true.
     */
    public boolean DelOrderByClientId(int client_kod) {
        String ord_id;
        int order_id=0;

        // Finds only today's order whose status is 0 or NULL; LIMIT 1 picks one when several
        // match, so getSQLforString returns a single id with no separator.
        ord_id = getSQLforString("SELECT _id FROM orders WHERE client_kod="+Integer.toString(client_kod)+" AND order_date="+Integer.toString(getDate())+" AND IFNULL(status,0)=0 LIMIT 1");
        if(ord_id!="")order_id = Integer.valueOf(ord_id);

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
     * Removes every client_fefo row of the client, whatever its trans_date. Always returns true.
     */
    public boolean DelClientFefoByClientId(int client_kod) {
        getReadableDatabase().execSQL("DELETE FROM client_fefo WHERE client_id=" + Integer.toString(client_kod));
        return true;
    }

    /**
     * Readers for the 36-column line queries; the String readers return numeric columns as text.
     */
    public int getOrderListNum(Cursor c) { return c.getInt(0); }
    public int getOrderListProductNum(Cursor c) { return c.getInt(1); }
    public String getOrderListName(Cursor c) { return c.getString(2); }
    public String getOrderListSklad(Cursor c) { return c.getString(3); }
    /**
     * toString throws on a NULL qty; addOrderList and updateOrderListQty both write qty.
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
    /**
     * van_summ is a double read with getInt, so the fraction is dropped.
     */
    public int getOrderListVanSumm(Cursor c) { return c.getInt(25); }
    public double getOrderListCoeffPrice(Cursor c) {
        double d=c.getDouble(26);
        // A missing or zero coeff_price reads as 1, so it can be multiplied or divided by without
        // a zero check.
        if(d==0) d=1;
        return d;
    }
    public int getOrderListMustTTOst(Cursor c) { return c.getInt(27); }
    public int getOrderListHaveTTOst(Cursor c) { return c.getInt(28); }
    public double getOrderListPromotionProcent(Cursor c) { return c.getDouble(29); }
    public double getOrderListPromotionSumm(Cursor c) { return c.getDouble(30); }
    public int getOrderListRotatExpDate(Cursor c) { return c.getInt(31); }
    public int getOrderListRotatHasDoc(Cursor c) { return c.getInt(32); }
    public int getOrderListOst7(Cursor c) { return c.getInt(33); }
    public int getOrderListIsPlastik(Cursor c) { return c.getInt(34); }
    public int getOrderListAutoSkidka(Cursor c) { return c.getInt(35); }

    // Price from the client's price group; falls back to the product's own price when missing or zero
    public double getProductPriceByPayType(int client_id, int id,  int price_type, boolean is_plastik) {
        String price_str="";                                            double d=0;
        // A negative price_type is treated as 0, and price_type n then selects column price(n+1):
        // 0 picks price1 and 5 picks price6. Values above 5 name a column price_by_tt does not
        // have and the query fails.
        if(price_type<0) price_type=0; price_str=Integer.toString(price_type+1);
        // With is_plastik set, both the group lookup and the product fallback use price_pl
        // whatever price_type says.
        if(is_plastik==true) price_str="_pl";
        String prod_price_str=(price_type>=4 && !is_plastik) ? "1" : price_str; // products has price1..4 and price_pl only
        // The scalar subquery takes the first price_by_tt row matching the product and the
        // client's price_grp_id, and IFNULL turns no row or a NULL price into 0. Example:
        // price_type 4 reads price5 here and, when that is 0, products.price1 below.
        Cursor cp=getReadableDatabase().rawQuery("SELECT IFNULL((SELECT IFNULL(price"+price_str+",0) FROM price_by_tt WHERE product_id="+Integer.toString(id)+" AND price_grp_id=(SELECT price_grp_id FROM clients WHERE _id="+Integer.toString(client_id)+")),0)", null);
        if(cp.getCount()==0) {
            Cursor c=getReadableDatabase().rawQuery("SELECT IFNULL((SELECT IFNULL(price"+prod_price_str+",0) FROM products WHERE _id="+Integer.toString(id)+"),0)", null);
            if(c.getCount()!=0) { c.moveToFirst(); d = c.getDouble(0); }
        } else {
            cp.moveToFirst();
            // A group price of 0 counts as missing and falls back to the product's own price
            // column.
            if(cp.getDouble(0)==0) {
                Cursor c=getReadableDatabase().rawQuery("SELECT IFNULL((SELECT IFNULL(price"+prod_price_str+",0) FROM products WHERE _id="+Integer.toString(id)+"),0)", null);
                if(c.getCount()!=0) { c.moveToFirst(); d = c.getDouble(0); }
            } else { d=cp.getDouble(0); }
        }
        return d;
    }

    /**
     * Checklist items of an order with the item name and the category name and id through
     * checklist, sorted by category id; sql_where is appended before ORDER BY, so it has to be
     * empty or start with AND.
     */
    public Cursor getOrderCheckListById(int id, String sql_where) {
        String sql;
        SQLiteDatabase db = this.getReadableDatabase();

        sql = "SELECT _id, checklist_id, IFNULL((SELECT name FROM checklist WHERE _id=checklist_id), ''), has_ost, has_shelf, faces, IFNULL( (SELECT (SELECT name FROM prod_category WHERE _id=prod_category_id) FROM checklist WHERE _id=checklist_id) , ''), IFNULL( (SELECT prod_category_id FROM checklist WHERE _id=checklist_id) , 0) FROM order_check WHERE order_id=? "+sql_where+" ORDER BY IFNULL( (SELECT prod_category_id FROM checklist WHERE _id=checklist_id) , 0)";

        return db.rawQuery(sql, new String[]{Integer.toString(id)});
    }

    /**
     * Matches by order and checklist item, so every row with that pair is updated.
     */
    public void updateOrderCheckListHasOst(int order_id, int checklist_id, boolean has_ost) {
        ContentValues cv = new ContentValues();
        if(has_ost==true) { cv.put("has_ost", 1); } else { cv.put("has_ost", 0); }
        getWritableDatabase().update("order_check", cv, "order_id="+Integer.toString(order_id)+" AND checklist_id="+Integer.toString(checklist_id), null);
    }

    public void updateOrderCheckListHasShelf(int order_id, int checklist_id, boolean has_shelf) {
        ContentValues cv = new ContentValues();
        if(has_shelf==true) { cv.put("has_shelf", 1); } else { cv.put("has_shelf", 0); }
        getWritableDatabase().update("order_check", cv, "order_id="+Integer.toString(order_id)+" AND checklist_id="+Integer.toString(checklist_id), null);
    }

    /**
     * A non-zero face count also sets has_ost to 1; zero leaves has_ost as it was.
     */
    public void updateOrderCheckListFaces(int id, int faces) {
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

    /**
     * sql_where is appended directly after the category number with no space, so it has to be
     * empty or start with a space.
     */
    public Cursor getDocCheckListById(int id, int prod_category_id, String sql_where) {
        String sql;
        SQLiteDatabase db = this.getReadableDatabase();

        sql = "SELECT _id, client_id, checklist_id, IFNULL((SELECT name FROM checklist WHERE _id=checklist_id), ''), check1, check2, check3, check4, check5, IFNULL((SELECT is_type1 FROM checklist WHERE _id=checklist_id), 0), IFNULL((SELECT is_type2 FROM checklist WHERE _id=checklist_id), 0), IFNULL((SELECT is_type3 FROM checklist WHERE _id=checklist_id), 0), IFNULL((SELECT is_type4 FROM checklist WHERE _id=checklist_id), 0), IFNULL((SELECT is_type5 FROM checklist WHERE _id=checklist_id), 0), is_cancel FROM doc_checklist WHERE client_id=? AND IFNULL((SELECT prod_category_id FROM checklist WHERE checklist._id=checklist_id), 0)="+Integer.toString(prod_category_id)+sql_where;

        return db.rawQuery(sql, new String[]{Integer.toString(id)});
    }

    /**
     * The five check updates and the cancel update match by client and checklist item, updating
     * every row with that pair.
     */
    public void updateDocCheckListCheck1(int client_id, int checklist_id, boolean checked) {
        ContentValues cv = new ContentValues();
        if(checked==true) { cv.put("check1", 1); } else { cv.put("check1", 0); }
        getWritableDatabase().update("doc_checklist", cv, "client_id="+Integer.toString(client_id)+" AND checklist_id="+Integer.toString(checklist_id), null);
    }

    public void updateDocCheckListCheck2(int client_id, int checklist_id, boolean checked) {
        ContentValues cv = new ContentValues();
        if(checked==true) { cv.put("check2", 1); } else { cv.put("check2", 0); }
        getWritableDatabase().update("doc_checklist", cv, "client_id="+Integer.toString(client_id)+" AND checklist_id="+Integer.toString(checklist_id), null);
    }

    public void updateDocCheckListCheck3(int client_id, int checklist_id, boolean checked) {
        ContentValues cv = new ContentValues();
        if(checked==true) { cv.put("check3", 1); } else { cv.put("check3", 0); }
        getWritableDatabase().update("doc_checklist", cv, "client_id="+Integer.toString(client_id)+" AND checklist_id="+Integer.toString(checklist_id), null);
    }

    public void updateDocCheckListCheck4(int client_id, int checklist_id, boolean checked) {
        ContentValues cv = new ContentValues();
        if(checked==true) { cv.put("check4", 1); } else { cv.put("check4", 0); }
        getWritableDatabase().update("doc_checklist", cv, "client_id="+Integer.toString(client_id)+" AND checklist_id="+Integer.toString(checklist_id), null);
    }

    public void updateDocCheckListCheck5(int client_id, int checklist_id, boolean checked) {
        ContentValues cv = new ContentValues();
        if(checked==true) { cv.put("check5", 1); } else { cv.put("check5", 0); }
        getWritableDatabase().update("doc_checklist", cv, "client_id="+Integer.toString(client_id)+" AND checklist_id="+Integer.toString(checklist_id), null);
    }

    public void updateDocCheckListIsCancel(int client_id, int checklist_id, boolean is_cancel) {
        ContentValues cv = new ContentValues();
        if(is_cancel==true) { cv.put("is_cancel", 1); } else { cv.put("is_cancel", 0); }
        getWritableDatabase().update("doc_checklist", cv, "client_id="+Integer.toString(client_id)+" AND checklist_id="+Integer.toString(checklist_id), null);
    }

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

    /**
     * Same spacing rule for sql_where as getDocCheckListById; products are chosen by their own
     * category_id.
     */
    public Cursor getDocCheckListProductById(int id, int cat_id, String sql_where) {
        String sql;
        SQLiteDatabase db = this.getReadableDatabase();

        sql = "SELECT _id, client_id, product_id, IFNULL((SELECT name FROM products WHERE products._id=product_id), ''), must_exist, is_exist, has_expired, ost, is_cancel FROM doc_checklist_product WHERE client_id=? AND IFNULL((SELECT category_id FROM products WHERE products._id=product_id),0)="+Integer.toString(cat_id)+""+sql_where+"";

        return db.rawQuery(sql, new String[]{Integer.toString(id)});
    }

    /**
     * Matches by client and product.
     */
    public void updateDocCheckListProductExists(int client_id, int product_id, boolean is_exist) {
        ContentValues cv = new ContentValues();
        if(is_exist==true) { cv.put("is_exist", 1); } else { cv.put("is_exist", 0); }
        getWritableDatabase().update("doc_checklist_product", cv, "client_id="+Integer.toString(client_id)+" AND product_id="+Integer.toString(product_id), null);
    }

    /**
     * ost is set together with has_expired, to 1 or 0. A later updateDocCheckListProductOst
     * overwrites that value.
     */
    public void updateDocCheckListProductExpired(int client_id, int product_id, boolean has_expired) {
        ContentValues cv = new ContentValues();
        if(has_expired==true) { cv.put("has_expired", 1); cv.put("ost", 1); } else { cv.put("has_expired", 0); cv.put("ost", 0); }
        getWritableDatabase().update("doc_checklist_product", cv, "client_id="+Integer.toString(client_id)+" AND product_id="+Integer.toString(product_id), null);
    }

    /**
     * Matches by client and product; writes any number into ost.
     */
    public void updateDocCheckListProductOst(int client_id, int product_id, int ost) {
        ContentValues cv = new ContentValues();
        cv.put("ost", ost);
        getWritableDatabase().update("doc_checklist_product", cv, "client_id="+Integer.toString(client_id)+" AND product_id="+Integer.toString(product_id), null);
    }

    public void updateDocCheckListProductIsCancel(int client_id, int product_id, boolean is_cancel) {
        ContentValues cv = new ContentValues();
        if(is_cancel==true) { cv.put("is_cancel", 1); } else { cv.put("is_cancel", 0); }
        getWritableDatabase().update("doc_checklist_product", cv, "client_id="+Integer.toString(client_id)+" AND product_id="+Integer.toString(product_id), null);
    }

    public int getDocCheckListProductNum(Cursor c) { return c.getInt(2); }
    public String getDocCheckListProductName(Cursor c) { return c.getString(3); }
    public int getDocCheckListProductMust(Cursor c) { return c.getInt(4); }
    public int getDocCheckListProductExists(Cursor c) { return c.getInt(5); }
    public int getDocCheckListProductExpired(Cursor c) { return c.getInt(6); }
    public int getDocCheckListProductOst(Cursor c) { return c.getInt(7); }
    public int getDocCheckListProductIsCancel(Cursor c) { return c.getInt(8); }

    /**
     * Categories whose fill_checklist is 1, with id and name.
     */
    public Cursor getDocCheckListGrp() {
        String sql;
        SQLiteDatabase db = this.getReadableDatabase();
        sql = "SELECT _id, name FROM prod_category WHERE fill_checklist=1";

        return db.rawQuery(sql, null);
    }

    public int getDocCheckListGrpNum(Cursor c) { return c.getInt(0); }
    public String getDocCheckListGrpName(Cursor c) { return c.getString(1); }

    /**
     * Rival prices of an order, with NULL prices returned as 0 and a missing rival name as empty
     * text.
     */
    public Cursor getOrderRivalById(int id) {
        String sql;
        SQLiteDatabase db = this.getReadableDatabase();

        sql = "SELECT _id, rival_id, IFNULL((SELECT name FROM rival WHERE _id=rival_id), ''), IFNULL(price1,0), IFNULL(price2,0) FROM order_rival WHERE order_id=? ";

        return db.rawQuery(sql, new String[]{Integer.toString(id)});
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

    public String getOrderRivalName(Cursor c) {
		return c.getString(2).toString();
	}
    
    public int getOrderRivalPrice1(Cursor c) {
		return c.getInt(3);
	}
    
    public int getOrderRivalPrice2(Cursor c) {
		return c.getInt(4);
	}
    
    public Cursor getOrderPromotionById(int id) {
    	String args[]={Integer.toString(id)};
    	SQLiteDatabase db = this.getReadableDatabase();

    	return db.rawQuery("SELECT _id, order_id, promotion_id, IFNULL(summ,0), IFNULL(prod_category_id,0), IFNULL(product_id,0), IFNULL(qty,0) FROM order_promotion WHERE order_id=? ", args);
	}

    /**
     * summ is passed as an int into a DOUBLE column, and getOrderPromotionSumm reads it back with
     * getInt.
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
    	// Column 4 is the posm item's ost, 0 when the item is missing.
    	String args[]={Integer.toString(id)};
    	SQLiteDatabase db = this.getReadableDatabase();

    	return db.rawQuery("SELECT _id, posm_id, IFNULL((SELECT name FROM posm WHERE _id=posm_id), ''), IFNULL(qty,0), IFNULL((SELECT ost FROM posm WHERE _id=posm_id), 0) FROM order_posm WHERE order_id=? ", args);
	}
    
    /**
     * Only POSM lines with a non-zero qty, NULL counting as 0.
     */
    public Cursor getOrderPosmByIdNot0(int id) {
    	String args[]={Integer.toString(id)};
    	SQLiteDatabase db = this.getReadableDatabase();

    	return db.rawQuery("SELECT _id, posm_id, IFNULL((SELECT name FROM posm WHERE _id=posm_id), ''), IFNULL(qty,0), IFNULL((SELECT ost FROM posm WHERE _id=posm_id), 0) FROM order_posm WHERE IFNULL(qty,0)<>0 AND order_id=? ", args);
	}

    public void updateOrderPosmQty(int id, int qty) {

    	SQLiteDatabase db = this.getWritableDatabase();
        
    	ContentValues cv = new ContentValues();
	cv.put("qty", qty);
	db.update("order_posm", cv, "_id=" + Integer.toString(id), null);
    }
    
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
    	// FEFO rows of one product in an order; coeff comes back as 1 when the product is missing.
    	// sql_where follows a space, so it has to be empty or start with AND.
    	SQLiteDatabase db = this.getReadableDatabase();
    	return db.rawQuery("SELECT _id, product_kod, IFNULL((SELECT products.name FROM products WHERE products._id=product_kod), 'not found'), qty, exp_date, IFNULL((SELECT products.coeff FROM products WHERE products._id=product_kod), 1) FROM order_fefo WHERE order_id="+ Integer.toString(id)+" AND product_kod="+ Integer.toString(prod_id)+" "+sql_where, null);
	}
    
    public Cursor getOrderListFefoByOrderId(int id) {
    	SQLiteDatabase db = this.getReadableDatabase();
    	return db.rawQuery("SELECT _id, product_kod, IFNULL((SELECT products.name FROM products WHERE products._id=product_kod), 'not found'), qty, exp_date, IFNULL((SELECT products.coeff FROM products WHERE products._id=product_kod), 1) FROM order_fefo WHERE order_id="+ Integer.toString(id), null);
	}

    /**
     * sql_where follows two spaces and has to be empty or start with AND.
     */
    public Cursor getOrderListFefoByOrderId(int id, String sql_where) {
    	SQLiteDatabase db = this.getReadableDatabase();
    	return db.rawQuery("SELECT _id, product_kod, IFNULL((SELECT products.name FROM products WHERE products._id=product_kod), 'not found'), qty, exp_date, IFNULL((SELECT products.coeff FROM products WHERE products._id=product_kod), 1) FROM order_fefo WHERE order_id="+ Integer.toString(id)+"  "+sql_where, null);
	}

    /**
     * Adds one FEFO row for a product of an order.
     */
    public void addOrderListFefo(int order_id, int product_kod, int qty, int exp_date) {

    	SQLiteDatabase db = this.getWritableDatabase();
        
    	ContentValues cv = new ContentValues();
        cv.put("order_id", order_id);
        cv.put("product_kod", product_kod);
        cv.put("qty", qty);
        cv.put("exp_date", exp_date);
        
            db.insert("order_fefo", "name", cv);
    }

    /**
     * Always returns true.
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

    public int getOrderListFefoCoeff(Cursor c) {
		return c.getInt(5);
	}    

    //////////////////////////////////////////////////////////////////
    // Check List FEFO
    //////////////////////////////////////////////////////////////////
    public Cursor getCheckListFefoById(int id, int prod_id, String sql_where) {
    	// Same queries as the order FEFO ones, over doc_checklist_fefo keyed by client instead of
    	// order.
    	SQLiteDatabase db = this.getReadableDatabase();
    	return db.rawQuery("SELECT _id, product_kod, IFNULL((SELECT products.name FROM products WHERE products._id=product_kod), 'not found'), qty, exp_date, IFNULL((SELECT products.coeff FROM products WHERE products._id=product_kod), 1) FROM doc_checklist_fefo WHERE client_id="+ Integer.toString(id)+" AND product_kod="+ Integer.toString(prod_id)+" "+sql_where, null);
	}
    
    public Cursor getCheckListFefoByClientId(int id) {
    	SQLiteDatabase db = this.getReadableDatabase();
    	return db.rawQuery("SELECT _id, product_kod, IFNULL((SELECT products.name FROM products WHERE products._id=product_kod), 'not found'), qty, exp_date, IFNULL((SELECT products.coeff FROM products WHERE products._id=product_kod), 1) FROM doc_checklist_fefo WHERE client_id="+ Integer.toString(id), null);
	}

    public Cursor getCheckListFefoByClientId(int id, String sql_where) {
    	SQLiteDatabase db = this.getReadableDatabase();
    	return db.rawQuery("SELECT _id, product_kod, IFNULL((SELECT products.name FROM products WHERE products._id=product_kod), 'not found'), qty, exp_date, IFNULL((SELECT products.coeff FROM products WHERE products._id=product_kod), 1) FROM doc_checklist_fefo WHERE client_id="+ Integer.toString(id)+"  "+sql_where, null);
	}

    /**
     * Adds one FEFO row for a client's product in the check list.
     */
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
	
	SQLiteDatabase db = this.getReadableDatabase();
	// memo IS NOT NULL keeps every line whose memo was set, including one set to empty text.
	return db.rawQuery("SELECT _id, product_kod, IFNULL((SELECT products.name FROM products WHERE products._id=product_kod), 'not found'), memo FROM order_list WHERE memo IS NOT NULL AND order_id="+ Integer.toString(id), null);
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
	SQLiteDatabase db = this.getReadableDatabase();
	return db.rawQuery("SELECT _id, client_kod, photo_date, uri, photo_time, prod_category_id FROM photos ORDER BY _id", null);
    }


    public void delPhotoById(int id) {
	SQLiteDatabase db = this.getReadableDatabase();
	db.execSQL("DELETE FROM photos WHERE _id="+Integer.toString(id));
    }

    public Cursor getPhotoListNotSent() {
	SQLiteDatabase db = this.getReadableDatabase();
	// Today's photos whose row flag is_send is 0 or NULL; updatePhotoSent sets it to 1. The file
	// itself is tracked separately by is_file_send.
	return db.rawQuery("SELECT _id, client_kod, photo_date, IFNULL(uri,''), photo_time, prod_category_id FROM photos WHERE IFNULL(is_send,0)="+ Integer.toString(0)+" AND photo_date="+ Integer.toString(getDate())+" ORDER BY _id", null);
    }

    public Cursor getPhotoListFileNotSent() {
	SQLiteDatabase db = this.getReadableDatabase();
	// Same selection on the file flag that updatePhotoFileSent sets.
	return db.rawQuery("SELECT _id, client_kod, photo_date, IFNULL(uri,''), photo_time, prod_category_id FROM photos WHERE IFNULL(is_file_send,0)="+ Integer.toString(0)+" AND photo_date="+ Integer.toString(getDate())+" ORDER BY _id", null);
    }

    public Cursor getPhotoListByClientNum(int id) {
	SQLiteDatabase db = this.getReadableDatabase();
	return db.rawQuery("SELECT _id, client_kod, photo_date, IFNULL(uri,''), photo_time, prod_category_id FROM photos WHERE client_kod="+ Integer.toString(id)+" AND photo_date="+ Integer.toString(getDate())+" ORDER BY _id", null);
    }

    public Cursor getPhotoListByCheckListClientNum(int id, int cat_id) {
	SQLiteDatabase db = this.getReadableDatabase();
	// Not limited to today, unlike the per-client list above.
	return db.rawQuery("SELECT _id, client_kod, photo_date, IFNULL(uri,''), photo_time, prod_category_id FROM photos WHERE client_kod="+ Integer.toString(id)+" AND prod_category_id="+ Integer.toString(cat_id)+" ORDER BY _id", null);
    }

    public Cursor getPhotoListByClientNumNotSent(int id) {
	SQLiteDatabase db = this.getReadableDatabase();
	// Photos of the client whose is_send is 0 or NULL, from any date.
	return db.rawQuery("SELECT _id, client_kod, photo_date, IFNULL(uri,''), photo_time, prod_category_id FROM photos WHERE IFNULL(is_send,0)="+ Integer.toString(0)+" AND client_kod="+ Integer.toString(id)+" ORDER BY _id", null);
    }


    /**
     * photo_date comes from getDate, so the today filters above find the row. A check_list of -1
     * leaves checklist_id NULL.
     */
    public void addPhoto(String client_num, int check_list, String uri, int prod_category_id) {

        SQLiteDatabase db = this.getWritableDatabase();
        
    	ContentValues cv = new ContentValues();
        cv.put("client_kod", client_num);
        cv.put("photo_date", getDate());
        cv.put("photo_time", getTime());
        cv.put("prod_category_id", prod_category_id);
        
	if(check_list!=-1) cv.put("checklist_id", check_list);
	
        cv.put("uri", uri);

        db.insert("photos", "name", cv);
    }

    /**
     * Check-list photos carry the category and no checklist_id.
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

    public void updatePhotoSent(int id) {

        SQLiteDatabase db = this.getWritableDatabase();
        
    	ContentValues cv = new ContentValues();
        cv.put("is_send", 1);
        db.update("photos", cv, "_id=" + Integer.toString(id), null);
    }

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
	SQLiteDatabase db = this.getReadableDatabase();
	return db.rawQuery("SELECT _id, client_kod, closed_date FROM closed ORDER BY _id", null);
    }
    
    
    /**
     * true when the client has no closed row dated today; closings from earlier days do not count.
     */
    public boolean getIsNotClosedByClientNum(int kod) {
	 SQLiteDatabase db = this.getReadableDatabase();
	 
	 Cursor c = db.rawQuery("SELECT _id, client_kod FROM closed WHERE closed_date="+ Integer.toString(getDate())+" AND client_kod="+ Integer.toString(kod), null);
	         
	 boolean r = c.getCount()==0;
	 c.close();
	 return r;
	    }

    
    public void addClosed(int client_num) {

        SQLiteDatabase db = this.getWritableDatabase();
        
    	ContentValues cv = new ContentValues();
        // client_kod is passed as text and stored as an integer through the column's affinity.
        cv.put("client_kod", Integer.toString(client_num));
        // Stamped with today's date so getIsNotClosedByClientNum and delClosed, which both filter on
        // getDate(), can find it.
        cv.put("closed_date", getDate());
        cv.put("closed_time", getTime());
        

        db.insert("closed", "name", cv);
    }

    /**
     * Deletes only today's closings of the client, the rows addClosed writes.
     */
    public void delClosed(int client_num ) {
	
	SQLiteDatabase db = this.getReadableDatabase();
	
	db.execSQL("DELETE FROM closed WHERE closed_date="+Integer.toString(getDate())+" AND client_kod="+Integer.toString(client_num));

    }

    /**
     * Joins the first column of every row with a comma and four spaces, so rows 3 and 7 give 3,
     * 7. A NULL value is appended as the text null by Java string concatenation. No rows returns
     * empty text.
     */
    public String getSQLforString(String sql) {
	Cursor c = this.getReadableDatabase().rawQuery(sql, null);

	c.moveToFirst();
	    
	String Result="";
	if (c.getCount()==0) { c.close(); return ""; }
	String sep="";
	String comma=",    ";
	for (int i=0; i<=c.getCount()-1; i++) {
	    Result=Result+sep+c.getString(0);
	    sep=comma;
	    c.moveToNext();
	}      
	c.close();
	
	return  Result;
    }
    
//////////////////////////////////////////////////////////////////
//IN Messages
//////////////////////////////////////////////////////////////////
    public Cursor getInMsgAll() {
	SQLiteDatabase db = this.getReadableDatabase();
	
	// NULL dates and deadline become empty text for the toString readers; type and msg are
	// returned as stored.
	return db.rawQuery("SELECT _id, ca_num, IFNULL(msg_date, ''), IFNULL(msg_time, ''), IFNULL(deedline, ''), type, msg FROM in_msg ORDER BY _id", null);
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
		// Name of a price type, or empty text when the id is unknown; the Cursor is closed before
		// returning.
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery("SELECT name FROM price_type WHERE _id="+ Integer.toString(id), null);
		String name = c.moveToFirst() ? c.getString(0) : "";
		c.close();
		return name;
	}


    public void delPriceTypeAll() {
	SQLiteDatabase db = this.getReadableDatabase();

	   db.execSQL("DELETE FROM price_type ");

    }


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
    
    /**
     * Inserts one prev_ost row; day_count stays NULL.
     */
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
    	// The client code doubles as _id, and dolg has no primary key, so repeated calls add rows
    	// with the same _id.
    	cv.put("_id", client_kod);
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
	// Reference tables from the sync are refilled by deleting every row and inserting again; each
	// add uses the server id as _id, so adding a row that already exists makes insert return -1
	// and keeps the old one.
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
	// Same refill pattern for posm; ost here is what getOrderPosmById shows beside each line.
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
	// Same refill pattern for bases, which getBasesListIds and getBasesListNames list.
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
	// Same refill pattern for dic_wh.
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
    
    /**
     * _id is AUTOINCREMENT here, so adding the same client and category again without
     * delClientCategoryAll creates a second row.
     */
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
    public Cursor getProdCatAll() {
		
    	SQLiteDatabase db = this.getReadableDatabase();
    	
		return db.rawQuery("SELECT _id, name FROM prod_category ", null);
    }
    
    public int getProdCatId(Cursor c) {
		return c.getInt(0);
	}
    
    public String getProdCatName(Cursor c) {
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
	SQLiteDatabase db = this.getReadableDatabase();
	// Category links of one client with names from prod_category; column 0 is the client_category
	// _id that updateClientCatDoes takes.
	return db.rawQuery("SELECT _id, prod_category, (SELECT name FROM prod_category WHERE _id=prod_category), does FROM client_category WHERE client_kod="+ Integer.toString(id),null);
    }


    

    /**
     * does 1 lets the category's mml products count in the MML and order-line queries for this
     * client; 0 removes them.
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
	    
    /**
     * Inserts a task with the server id as _id.
     */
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
    public Cursor getTaskBySearch(String search) {
	 
	  SQLiteDatabase db = this.getReadableDatabase();
	  
	  // The tasks whose text or client name holds the search text; a client code with no clients row gets an empty name.
	  String like = "%" + search + "%";
	  // Only the surrounding % signs are added, so % and _ typed in the search keep their wildcard
	  // meaning.
	  return db.rawQuery("SELECT _id, date_from, date_to, msg, is_done, client_kod, IFNULL((SELECT name FROM clients WHERE _id=client_kod), '') FROM task" +
			  " WHERE msg LIKE ? OR IFNULL((SELECT name FROM clients WHERE _id=client_kod), '') LIKE ?", new String[] { like, like });
	    
    }


	public void updateTaskIsDone(int id, int is_done) {
        ContentValues cv = new ContentValues();
        cv.put("is_done", is_done);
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
	
	/**
	 * Builds the client code, a dash and the client name from columns 5 and 6.
	 */
	public String getTaskClientName(Cursor c) {
        return c.getString(5) + " - " + c.getString(6);
    }

	public Cursor getShopTypeById(int id) {
        return getReadableDatabase().rawQuery("SELECT _id, name, notes FROM shop_type WHERE _id=?", new String[] { Integer.toString(id) });
    }
	
	public void delShopTypeAll(){
		getReadableDatabase().execSQL("DELETE FROM shop_type ");
		}
	
	/**
	 * The key is text, matching clients.type.
	 */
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
        return getReadableDatabase().rawQuery("SELECT _id, category_id, product_id, type FROM mml WHERE _id=?", new String[] { Integer.toString(id) });
    }
	
	public void delMMLAll(){
		getReadableDatabase().execSQL("DELETE FROM mml ");
		}
	
	public void addMML(int category_id, int product_id, String type) {
        ContentValues cv = new ContentValues();
        cv.put("category_id", category_id);
        cv.put("product_id", product_id);
        cv.put("type", type);

        // SQLite table names ignore case, so MML reaches the mml table.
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
        // An empty grp_order_num is stored as empty text and anything else is parsed as an int, so
        // non-numeric text throws NumberFormatException. SQLite sorts numbers before text, so
        // items with empty text come after the numbered groups in getNewCheckListById.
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
	
	/**
	 * Starts a check with time_seconds 0, the current time and the coordinates held in
	 * EsaleActivity at that moment; updateNewCheck later stores the time taken.
	 */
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
	
	/**
	 * wh is the whole tail after FROM doc_newcheck, so it can carry WHERE and ORDER BY. Columns 8,
	 * 13 and 14 come from clients and are empty text for an unknown client.
	 */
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
	
	/**
	 * Items of one check ordered by their dictionary group order and then item order.
	 */
	public Cursor getNewCheckListById(int id) {
        return getReadableDatabase().rawQuery("SELECT _id, doc_newcheck_id, newcheck_id, newcheck_grp_id, IFNULL(check1,0), (SELECT name FROM dic_newcheck WHERE _id=newcheck_id), (SELECT grp_name FROM dic_newcheck WHERE _id=newcheck_id), IFNULL((SELECT notes FROM dic_newcheck WHERE _id=newcheck_id),''), IFNULL((SELECT rep_num FROM dic_newcheck WHERE _id=newcheck_id),'') FROM doc_newcheck_list WHERE doc_newcheck_id=" + Integer.toString(id) + " ORDER BY (SELECT grp_order_num FROM dic_newcheck WHERE _id=newcheck_id), (SELECT order_num FROM dic_newcheck WHERE _id=newcheck_id)", null);
    }
	
	/**
	 * Items of one group in dictionary order, with a missing order_num sorted as 0.
	 */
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
	
	
	
	/**
	 * Group name and short name come from one dictionary row of that group, taken with LIMIT 1
	 * since every item repeats them; column 21 is the parent check's date.
	 */
	public Cursor getNewCheck_GrpById(int id) {
        return getReadableDatabase().rawQuery("SELECT _id, doc_newcheck_id, newcheck_grp_id, (SELECT grp_name FROM dic_newcheck WHERE grp_id=newcheck_grp_id LIMIT 1), IFNULL(uri1, ''), IFNULL(filename1, ''), IFNULL(is_send1, 0), IFNULL(uri2, ''), IFNULL(filename2, ''), IFNULL(is_send2, 0), IFNULL(uri3, ''), IFNULL(filename3, ''), IFNULL(is_send3, 0), IFNULL(uri4, ''), IFNULL(filename4, ''), IFNULL(is_send4, 0), IFNULL(notes, ''), IFNULL(prod_category_id,0), IFNULL(max_ball,0), IFNULL(ball,0), IFNULL(procent,0), IFNULL((SELECT check_date FROM doc_newcheck WHERE _id=doc_newcheck_grp.doc_newcheck_id),0), (SELECT grp_short_name FROM dic_newcheck WHERE grp_id=newcheck_grp_id LIMIT 1) FROM doc_newcheck_grp WHERE doc_newcheck_id=" + Integer.toString(id), null);
	}
	
	/**
	 * Same columns with no WHERE, so every group row of every check comes back; columns 6, 9, 12
	 * and 15 hold each photo slot's sent flag.
	 */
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
	/**
	 * Sets one photo slot's uri, filename and sent flag together.
	 */
	public void updateNewCheck_GrpPhoto1(int id, String uri, String filename, int is_sent) {
        ContentValues cv = new ContentValues();
        cv.put("uri1", uri);
        cv.put("filename1", filename);
        cv.put("is_send1", is_sent);
        getWritableDatabase().update("doc_newcheck_grp", cv, "_id=" + Integer.toString(id), null);
    }
	public void updateNewCheck_GrpPhoto2(int id, String uri, String filename, int is_sent) {
        ContentValues cv = new ContentValues();
        cv.put("uri2", uri);
        cv.put("filename2", filename);
        cv.put("is_send2", is_sent);
        getWritableDatabase().update("doc_newcheck_grp", cv, "_id=" + Integer.toString(id), null);
    }
	public void updateNewCheck_GrpPhoto3(int id, String uri, String filename, int is_sent) {
        ContentValues cv = new ContentValues();
        cv.put("uri3", uri);
        cv.put("filename3", filename);
        cv.put("is_send3", is_sent);
        getWritableDatabase().update("doc_newcheck_grp", cv, "_id=" + Integer.toString(id), null);
    }
	public void updateNewCheck_GrpPhoto4(int id, String uri, String filename, int is_sent) {
        ContentValues cv = new ContentValues();
        cv.put("uri4", uri);
        cv.put("filename4", filename);
        cv.put("is_send4", is_sent);
        getWritableDatabase().update("doc_newcheck_grp", cv, "_id=" + Integer.toString(id), null);
    }
	
	/**
	 * Changes only the sent flag of slot 1, leaving uri and filename.
	 */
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
	
	
	/**
	 * Deletes the check's group, item and product rows before the check row itself. Always returns
	 * true.
	 */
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

	/**
	 * Column 7 is price1/coeff: SQLite returns NULL for division by zero, which IFNULL turns into
	 * 0, and when both values are stored as integers the division truncates, so 120 over 7 gives
	 * 17. Column 10 is the chosen sell_ flag, 1 when NULL.
	 */
	public Cursor getNewCheckProductById(int id, String client_type, String client_type_sell) {
        // client_type is bound as a parameter; client_type_sell selects a column name
        return getReadableDatabase().rawQuery("SELECT _id, doc_newcheck_id, product_id, grp_id, IFNULL(check1,0), IFNULL((SELECT name FROM products WHERE _id=product_id), '-'), IFNULL((SELECT rec_price FROM products WHERE _id=product_id),0), IFNULL((SELECT price1/coeff FROM products WHERE _id=product_id),0), IFNULL(has_ost,0), IFNULL((SELECT COUNT(*) FROM mml WHERE type=? AND product_id=doc_newcheck_product.product_id),0), IFNULL((SELECT "+quoteColumn("sell_"+client_type_sell)+" FROM products WHERE _id=product_id), 1) FROM doc_newcheck_product WHERE doc_newcheck_id=" + Integer.toString(id), new String[] {String.valueOf(client_type)});
    }

	/**
	 * Wraps a name in double quotes and doubles any double quote inside it, so sell_ck comes back
	 * quoted as an identifier and a quote in the suffix cannot end it early.
	 */
	private static String quoteColumn(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

	/**
	 * Same columns as getNewCheckProductById, limited to one group.
	 */
	public Cursor getNewCheckProductByIdAndGrp(int id, int grp_id, String client_type, String client_type_sell) {
        return getReadableDatabase().rawQuery("SELECT _id, doc_newcheck_id, product_id, grp_id, IFNULL(check1,0), IFNULL((SELECT name FROM products WHERE _id=product_id), '-'), IFNULL((SELECT rec_price FROM products WHERE _id=product_id),0), IFNULL((SELECT price1/coeff FROM products WHERE _id=product_id),0), IFNULL(has_ost,0), IFNULL((SELECT COUNT(*) FROM mml WHERE type=? AND product_id=doc_newcheck_product.product_id),0), IFNULL((SELECT "+quoteColumn("sell_"+client_type_sell)+" FROM products WHERE _id=product_id), 1) FROM doc_newcheck_product WHERE doc_newcheck_id=" + Integer.toString(id) + " AND grp_id="+Integer.toString(grp_id), new String[] {String.valueOf(client_type)});
    }


    public void updateNewProductCheck(int _id, int check1) {

        ContentValues cv = new ContentValues();

        cv.put("check1", check1);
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

    /**
     * Product name followed by product_id in parentheses, such as Name(15) for product 15.
     */
    public String getNewCheckProductName(Cursor _cursor) {
        return _cursor.getString(5) + "(" + _cursor.getString(2) + ")";
    }

    /**
     * rec_price and the unit price are read with getInt, dropping any fraction.
     */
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

        getReadableDatabase().execSQL("DELETE FROM price_by_tt ");
    }

    /**
     * price_pl is not among the values written, so it stays NULL, and getProductPriceByPayType
     * then falls back to products.price_pl for plastik.
     */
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

        getWritableDatabase().insert("price_by_tt", "name", cv);
    }

    public void addOrientirGPS(String name, Double latitude, Double longitude) {

        ContentValues cv = new ContentValues();

        cv.put("name", name);
        cv.put("latitude", latitude);
        cv.put("longitude", longitude);

        getWritableDatabase().insert("orientir", "name", cv);
    }

    /**
     * Same delete-all then insert refill pattern for the promotion tables, each keyed by the
     * server id.
     */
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

    public Cursor getDicPromotionCriById(int promotion_id) {

        String[] args = {Integer.toString(promotion_id)};

        // Conditions of one promotion in their order_num order.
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

    /**
     * Products attached to one condition.
     */
    public Cursor getDicPromotionProByCriId(int cri_id) {

        String[] args = {Integer.toString(cri_id)};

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

    /**
     * The WH-ost methods work on doc_whost.
     */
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
     * Column 4 is the product's coeff, 0 when the product is missing, used by getWHOstQtyText.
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

    /**
     * Shows packs and leftover units when coeff is known: qty 27 with coeff 12 gives 2-3. Unlike
     * getStringFromQty the remainder keeps its sign, so -27 gives -2--3. A coeff of 0 shows the
     * plain quantity.
     */
    public String getWHOstQtyText(Cursor _cursor) {

        String qty_text = "";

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

    /**
     * Ids and names come from two queries without ORDER BY and no added first entry; they are used
     * as a pair by position.
     */
    public ArrayList<String> getEquipListIds() {

        ArrayList<String> ar = new ArrayList<String>();
        Cursor c = getReadableDatabase().rawQuery("SELECT _id FROM equip ", null);

        c.moveToFirst();

        for (int i = 0; i <= c.getCount() - 1; i++) {
            ar.add(c.getString(0).toString());
            c.moveToNext();
        }

        return ar;
    }

    public ArrayList<String> getEquipListNames() {

        ArrayList<String> ar = new ArrayList<String>();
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

    /**
     * Sync insert with the server's _id. date_in, date_out and contract_date arrive as text and
     * are parsed, so text that is not an int throws NumberFormatException before anything is
     * written.
     */
    public void addClEquipSync(int _id, int client_id, int equip_id, String date_in, String date_out, String inv_num, String contract_num,
                               String contract_date, String serial_num, int is_edited, int is_new) {

        ContentValues cv = new ContentValues();

        cv.put("_id", _id);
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

    /**
     * Local insert for equipment added on the device; the date strings are parsed as in
     * addClEquipSync.
     */
    public void addClEquip(int client_id, int equip_id, String date_in, String date_out, String inv_num, String contract_num,
                           String contract_date, String serial_num, int is_edited, int is_new) {

        ContentValues cv = new ContentValues();

        // The key is the sum of getDate(), client_id and equip_id, or one above the largest _id
        // when that is higher, so two inserts with the same sum get different keys.
        cv.put("_id", Math.max(getDate() + client_id + equip_id, Integer.valueOf(getSQLforString("SELECT IFNULL(MAX(_id),0)+1 FROM client_equip"))));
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
        // Dates are written as text here, unlike the inserts; the INTEGER affinity stores
        // digit-only text as a number.
        cv.put("date_in", date_in);
        cv.put("inv_num", inv_num);
        cv.put("contract_num", contract_num);
        cv.put("contract_date", contract_date);
        cv.put("serial_num", serial_num);
        cv.put("is_edited", is_edited);

        getWritableDatabase().update("client_equip", cv, "_id=" + Integer.toString(_id), null);
    }

    /**
     * Sets date_out; an is_edited of 1 puts the row into getClEquipEdited.
     */
    public void updateClEquipDateOut(int _id, String date_out, int is_edited) {

        ContentValues cv = new ContentValues();

        cv.put("date_out", date_out);
        cv.put("is_edited", is_edited);

        getWritableDatabase().update("client_equip", cv, "_id=" + Integer.toString(_id), null);
    }

    public Cursor getClEquipByClient(int client_id) {

        return getReadableDatabase().rawQuery("SELECT _id, client_id, equip_id, date_in, date_out, inv_num, contract_num, contract_date, serial_num, is_edited, is_new, " +
                "(SELECT name FROM equip WHERE _id=equip_id) FROM client_equip WHERE client_id=" + Integer.toString(client_id), null);
    }

    public Cursor getClEquipById(int _id) {

        return getReadableDatabase().rawQuery("SELECT _id, client_id, equip_id, date_in, date_out, inv_num, contract_num, contract_date, serial_num, is_edited, is_new, " +
                "(SELECT name FROM equip WHERE _id=equip_id) FROM client_equip WHERE _id=" + Integer.toString(_id), null);
    }

    /**
     * Rows whose is_edited is exactly 1; NULL is excluded.
     */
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

    /**
     * Sync insert; both dates are parsed from text and throw NumberFormatException on anything
     * else.
     */
    public void addRotatSync(int client_id, int product_id, String exp_date, String trans_date) {

        ContentValues cv = new ContentValues();

        cv.put("client_id", client_id);
        cv.put("product_id", product_id);
        cv.put("exp_date", Integer.valueOf(exp_date));
        cv.put("trans_date", Integer.valueOf(trans_date));

        getWritableDatabase().insert("rotat", "name", cv);
    }

    // doc_rotat
    public void delDocRotatAll() {

        getReadableDatabase().execSQL("DELETE FROM doc_rotat ");
    }

    /**
     * Removes only rows already sent and dated before today; unsent rows and today's rows stay.
     */
    public void delDocRotatAllForSync() {

        getReadableDatabase().execSQL("DELETE FROM doc_rotat WHERE is_sent=1 AND trans_date<" + Integer.toString(getDate()));
    }

    public void delDocRotatById(int id) {

        getReadableDatabase().execSQL("DELETE FROM doc_rotat WHERE _id=" + Integer.toString(id));
    }

    public void delDocRotatByClientIdProductId(int client_id, int product_id) {

        getReadableDatabase().execSQL("DELETE FROM doc_rotat WHERE client_id=" + Integer.toString(client_id) + " AND product_id=" + Integer.toString(product_id));
    }

    /**
     * New rows start with is_sent 0, so getDocRotatEdited returns them.
     */
    public void addDocRotat(int client_id, int product_id, String exp_date, String trans_date, int result_type_id) {

        ContentValues cv = new ContentValues();

        cv.put("client_id", client_id);
        cv.put("product_id", product_id);
        cv.put("exp_date", Integer.valueOf(exp_date));
        cv.put("trans_date", Integer.valueOf(trans_date));
        cv.put("result_type_id", result_type_id);
        cv.put("is_sent", 0);

        getWritableDatabase().insert("doc_rotat", "name", cv);
    }

    public Cursor getDocRotatEdited(int date) {

        // Selects rows not yet sent (null counts as unsent) plus every row whose trans_date equals
        // date, so rows already sent on that day are returned again.
        return getReadableDatabase().rawQuery("SELECT _id, client_id, product_id, exp_date, trans_date, result_type_id " +
                "FROM doc_rotat WHERE IFNULL(is_sent,0)=0 OR trans_date=" + Integer.toString(date), null);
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

    /**
     * Sync insert; exp_date is parsed from text.
     */
    public void addClientFefoSync(int trans_date, int client_id, int product_id, String exp_date, int qty) {

        ContentValues cv = new ContentValues();

        cv.put("trans_date", trans_date);
        cv.put("client_id", client_id);
        cv.put("product_id", product_id);
        cv.put("exp_date", Integer.valueOf(exp_date));
        cv.put("qty", qty);

        getWritableDatabase().insert("client_fefo", "name", cv);
    }

    public Cursor getClientFefoById(int id) {

        return getReadableDatabase().rawQuery("SELECT _id, trans_date, client_id, product_id, exp_date, qty, (SELECT name FROM products WHERE _id=product_id) as prod_name, " +
                "(SELECT format FROM products WHERE _id=product_id) as prod_format FROM client_fefo WHERE _id=" + Integer.toString(id) + " ORDER BY (SELECT group_1 FROM products WHERE _id=product_id), product_id", null);
    }

    /**
     * Rows of one client on one date, ordered by product group and then product.
     */
    public Cursor getClientFefoByDateClient(int date, int client_id) {

        return getReadableDatabase().rawQuery("SELECT _id, trans_date, client_id, product_id, exp_date, qty, (SELECT name FROM products WHERE _id=product_id) as prod_name, " +
                "(SELECT format FROM products WHERE _id=product_id) as prod_format FROM client_fefo WHERE trans_date=" + Integer.toString(date) + " AND client_id=" + Integer.toString(client_id) + " ORDER BY (SELECT group_1 FROM products WHERE _id=product_id), product_id", null);

    }

    public Cursor getClientFefoByProdGrp(int date, int client_id, String prod_grp) {

        // группа товара передаётся параметром, чтобы кавычки в названии не ломали запрос
        String[] args = {String.valueOf(prod_grp)};

        return getReadableDatabase().rawQuery("SELECT _id, trans_date, client_id, product_id, exp_date, qty, (SELECT name FROM products WHERE _id=product_id) as prod_name, " +
                "(SELECT format FROM products WHERE _id=product_id) as prod_format FROM client_fefo WHERE trans_date=" + Integer.toString(date) + " AND client_id=" + Integer.toString(client_id) + " AND (SELECT group_1 FROM products WHERE _id=product_id)=?  ORDER BY (SELECT group_1 FROM products WHERE _id=product_id), product_id", args);

    }

    /**
     * Every row with qty above 0, from any date and client.
     */
    public Cursor getClientFefoAll() {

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

        getWritableDatabase().update("client_fefo", cv, "_id=" + Integer.toString(_id), null);
    }

    /**
     * The row gets a new AUTOINCREMENT id.
     */
    public void addClientFefo(int _id, int exp_date, int qty, int client_id, int product_id, int trans_date) {

        ContentValues cv = new ContentValues();

        cv.put("client_id", client_id);
        cv.put("product_id", product_id);
        cv.put("trans_date", trans_date);
        cv.put("exp_date", exp_date);
        cv.put("qty", qty);

        getWritableDatabase().insert("client_fefo", "name", cv);
    }

}
