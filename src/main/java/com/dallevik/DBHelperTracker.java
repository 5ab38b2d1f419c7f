/*
 * Opens its own SQLite database with one tracker table of dated position samples and battery
 * levels, and carries a set of number and date conversion helpers. The date helpers convert
 * between compact yyyyMMdd text, dd.MM.yyyy display text and yyyy-MM-dd SQL-style text, parsing
 * with one SimpleDateFormat and formatting with a second one. addTracker appends rows.
 * getSQLforString runs any query and joins the first column of the result.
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
import java.util.Date;

public class DBHelperTracker extends SQLiteOpenHelper {
	public static boolean is_white = true;

	private static final String DATABASE_NAME = "esaletracker.db";
	// Указываем версию
	private final static int SCHEMA_VERSION = 1;

	// Конструктор с указанием имени и версии
	public DBHelperTracker(Context context) {
		// SQLiteOpenHelper calls onCreate the first time the database file is opened, and
		// onUpgrade when SCHEMA_VERSION is higher than the stored version.
		super(context, DATABASE_NAME, null, SCHEMA_VERSION);
	}

	public String toCurrencyFormat(int c) {
		// The pattern groups thousands and shows no decimals, using the default locale's symbols,
		// so 1234567 becomes 1,234,567 in an English locale.
		DecimalFormat df = new DecimalFormat("##,##0");
		return df.format(c);
	}

	/**
	 * Fractions are rounded with DecimalFormat's default HALF_EVEN mode, so 2.5 gives "2" and 3.5
	 * gives "4".
	 */
	public String toCurrencyFormat(double c) {
		DecimalFormat df = new DecimalFormat("##,##0");
		return df.format(c);
	}

	/**
	 * A ParseException is swallowed and 0 is returned, so "abc" and "0" both give 0.0; parse stops
	 * at the first character it cannot use, so "1,234xyz" gives 1234.
	 */
	public double toCurrencyString(String c) {
		DecimalFormat df = new DecimalFormat("##,##0");
		double value = 0;
		try {
			value = df.parse(c).doubleValue();
		} catch (ParseException e) {
		}
		return value;
	}

	/**
	 * Today as the eight yyyyMMdd digits parsed to an int, which stays well inside int range.
	 */
	public int getDate() {

		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		return Integer.valueOf(sdf.format(new Date()));
	}

	public String getMySQLTime() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(new Date());
	}

	public String getTime() {
		// The pattern ends with a space, so the returned text does too.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HH:mm:ss ");
		return sdf.format(new Date());
	}

	public String getTimeForPhoto() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		return sdf.format(new Date());
	}

	/**
	 * Text that is not a valid int, including a value too large for int, is caught and yields 0.
	 */
	public int StrToInt(String s) {
		int i = 0;
		if (s != "") {
			try {
				i = Integer.valueOf(s);
			} catch (Exception e) {
			}
		}
		return i;
	}

	/**
	 * Splits a quantity into whole packs and a remainder: qty 25 with coeff 12 gives "2-1". qty
	 * -25 gives "-2-1" because integer division truncates toward zero and abs drops the sign of
	 * the remainder. A coeff of 0 throws ArithmeticException.
	 */
	public String getStringFromQty(int qty, int coeff) {
		return Integer.toString(qty / coeff) + "-"
				+ Integer.toString(Math.abs(qty % coeff));
	}

	/**
	 * Throws ParseException when the input does not start with a date that matches yyyyMMdd.
	 */
	public String getDateToString(String date) throws ParseException {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		SimpleDateFormat sdf2 = new SimpleDateFormat("dd.MM.yyyy");
		return sdf2.format(sdf.parse(date));
	}

	public String getStringToDate(String date) throws ParseException {
		SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyyMMdd");
		return sdf2.format(sdf.parse(date));
	}

	/**
	 * With a yy pattern, SimpleDateFormat places the two-digit year within 80 years before and 20
	 * years after the current time.
	 */
	public String getStringToDateShort(String date) throws ParseException {
		SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yy");
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyyMMdd");
		return sdf2.format(sdf.parse(date));
	}

	public String getDateToMySQL(String date) throws ParseException {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
		return sdf2.format(sdf.parse(date));
	}

	public String getDateTimeToMySQL(String date) throws ParseException {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf2.format(sdf.parse(date));
	}

	public String getMySQLToDate(String date) throws ParseException {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyyMMdd");
		return sdf2.format(sdf.parse(date));
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// order_date has INTEGER affinity, so the numeric text that addTracker stores there is
		// converted to an integer by SQLite; DOUBLE columns get REAL affinity.
		db.execSQL("CREATE TABLE tracker (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, order_date INTEGER, order_time TEXT, latitude DOUBLE, longitude DOUBLE, battery_level INTEGER);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * The second insert argument is SQLite's null-column hack, which only matters when the values
	 * are empty; here cv always holds five values.
	 */
	public void addTracker(String date, String time, Double latitude,
			Double longitude, int battery_level) {
		ContentValues cv = new ContentValues();
		cv.put("order_date", date);
		cv.put("order_time", time);
		cv.put("latitude", latitude);
		cv.put("longitude", longitude);
		cv.put("battery_level", battery_level);
		getWritableDatabase().insert("tracker", "name", cv);
	}

	/**
	 * Moves to the first row, then loops getCount() times, appending column 0 with a comma plus
	 * four spaces between values. With no rows it returns "" before the loop runs.
	 */
	public String getSQLforString(String sql) {
		Cursor c = getReadableDatabase().rawQuery(sql, null);
		c.moveToFirst();
		String s = "";
		String separator = "";
		if (c.getCount() == 0) {
			c.close();
			return s;
		} else {

			for (int i = 0; i <= (c.getCount() - 1); i++) {
				s = s + separator + c.getString(0);
				separator = ",    ";
				c.moveToNext();
			}
			c.close();
			return s;
		}

	}

}
