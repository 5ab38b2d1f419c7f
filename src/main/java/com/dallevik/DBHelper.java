package com.dallevik;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DBHelper extends SQLiteOpenHelper {

    private static final int SCHEMA_VERSION=54;
    private static final String DATABASE_NAME = "esale11.db";
    public static boolean is_white = true;

    private static String number_format = "##,##0";

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, SCHEMA_VERSION);
        // number_format is static, so creating any helper while currencies are used switches every
        // later format and parse to two decimals. A helper created earlier keeps the pattern that
        // was current when it was made.
        if(EsaleActivity.use_currency)
            number_format = "#,###,###,###,##0.00";
    }

    public String toCurrencyFormat(int c ){
        NumberFormat formatter = NumberFormat.getCurrencyInstance();
        DecimalFormat df = new DecimalFormat(number_format);

        return df.format(c);
    }

    public String toCurrencyFormat(double c ){
        NumberFormat formatter = NumberFormat.getCurrencyInstance();
        DecimalFormat df = new DecimalFormat(number_format);

        return df.format(c);
    }


    public double toCurrencyString(String c ){
        NumberFormat formatter = NumberFormat.getCurrencyInstance();
        DecimalFormat df = new DecimalFormat(number_format);

        double ret=0;
        try {
            // With the whole-number pattern, "1,234" parses to 1234.0. Grouping and decimal signs
            // follow the default locale.
            ret = df.parse(c).doubleValue();

        }catch (ParseException ex){

        }

        // Input that does not parse yields 0, which cannot be told apart from a real zero.
        return ret;
    }

    // Rounds to hundredths when a currency is used, otherwise to whole units.
    public double myRound(Double d) {
        // For example, 12.345 becomes 12.35 with currency and 12.0 without. Math.round rounds
        // halves upward, so -2.5 becomes -2.
        return (EsaleActivity.use_currency)?((double)Math.round(d*100))/100:Math.round(d);
    }

    public int getDate() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        Date date = new Date();
        String currentDateandTime = dateFormat.format(date);
        // The date is packed as a number, so 2 March of year 2024 becomes 20240302. These values
        // sort in date order.
        return Integer.valueOf(currentDateandTime);
    }
    // Returns 1 for Monday through 7 for Sunday.
    public int getDayOfWeek(int d1) {
        Date date = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        try {
            // If d1 does not parse as yyyyMMdd, date keeps its initial value and the result is for
            // the current day.
            date = dateFormat.parse(Integer.toString(d1));
        } catch (ParseException e) {

        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        // Calendar numbers Sunday as 1 through Saturday as 7, so subtracting one makes Monday 1.
        // Sunday then comes out as 0 and is moved to 7.
        int i = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        if (i == 0)
            i = 7;
        return i;
    }
    public int getYear(int d1) {
        Date date = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        try {
            // If d1 does not parse, the year of the current date is returned.
            date = dateFormat.parse(Integer.toString(d1));
        } catch (ParseException e) {

        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        return calendar.get(Calendar.YEAR);
    }
    public int getMonth(int d1) {
        Date date = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        try {
            // If d1 does not parse, the month of the current date is returned.
            date = dateFormat.parse(Integer.toString(d1));
        } catch (ParseException e) {

        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        // Calendar months start at 0, so one is added to give 1 through 12.
        return calendar.get(Calendar.MONTH)+1;
    }
    public int getYesterdayDate() {
        Calendar dd = Calendar.getInstance();
        dd.setTime(new Date());
        // Going back one day on the calendar handles month and year ends. The first of a month
        // gives the last day of the month before.
        dd.add(Calendar.DAY_OF_MONTH, -1);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        String currentDateandTime = dateFormat.format(dd.getTime());
        return Integer.valueOf(currentDateandTime);
    }
    public String getMySQLTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        String currentDateandTime = dateFormat.format(date);
        return currentDateandTime;
    }
    public String getTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyyMMdd HH:mm:ss ");
        Date date = new Date();
        String currentDateandTime = dateFormat.format(date);
        return currentDateandTime;
    }
    public String getTimeForPhoto() {
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyyMMddHHmmss");
        Date date = new Date();
        String currentDateandTime = dateFormat.format(date);
        return currentDateandTime;
    }

    /**
     * Returns 0 for text that is not an integer, so 0 also stands for bad input.
     */
    public int StrToInt(String s){
        int ret=0 ;
        // Any exception from Integer.valueOf is swallowed, which includes null input.
        if (s!= ""){
            try{
                ret=Integer.valueOf(s);
            }catch (Exception e){
            }
        }
        return ret;
    }
    public String getStringFromQty(int qty,int coeff){
        // Splits a quantity into whole packs and the remainder. The remainder is printed without a
        // sign, so only the pack part carries a minus. For example, qty 25 with coeff 12 gives
        // "2-1", and qty -25 gives "-2-1". A coeff of 0 throws ArithmeticException.
        return Integer.toString(qty/coeff)+"-"+Integer.toString((qty%coeff)<0?-(qty%coeff):(qty%coeff));
    }
    public String getDateToString(String date)  throws ParseException {
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyyMMdd");
        SimpleDateFormat dateFormat2 = new SimpleDateFormat(
                "dd.MM.yyyy");
        Date date1=dateFormat.parse(date);
        String currentDateandTime = dateFormat2.format(date1);
        return currentDateandTime;
    }
    public String getDateToStringShort(String date)  throws ParseException {
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyyMMdd");
        SimpleDateFormat dateFormat2 = new SimpleDateFormat(
                "dd.MM.yy");
        Date date1=dateFormat.parse(date);
        String currentDateandTime = dateFormat2.format(date1);
        return currentDateandTime;
    }
    public String getStringToDate(String date)  throws ParseException {
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "dd.MM.yyyy");
        SimpleDateFormat dateFormat2 = new SimpleDateFormat(
                "yyyyMMdd");
        Date date1=dateFormat.parse(date);
        String currentDateandTime = dateFormat2.format(date1);
        return currentDateandTime;
    }
    public Date getStringToDate2(String date)  throws ParseException {

        SimpleDateFormat dateFormat2 = new SimpleDateFormat(
                "yyyyMMdd");
        Date date1=dateFormat2.parse(date);
        return date1;
    }
    public String getStringToDateShort(String date)  throws ParseException {
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "dd.MM.yy");
        SimpleDateFormat dateFormat2 = new SimpleDateFormat(
                "yyyyMMdd");
        Date date1=dateFormat.parse(date);
        String currentDateandTime = dateFormat2.format(date1);
        return currentDateandTime;
    }
    public String getDateToMySQL(String date)  throws ParseException {
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyyMMdd");
        SimpleDateFormat dateFormat2 = new SimpleDateFormat(
                "yyyy-MM-dd");
        Date date1=dateFormat.parse(date);
        String currentDateandTime = dateFormat2.format(date1);
        return currentDateandTime;
    }
    public String getDateTimeToMySQL(String date)  throws ParseException {
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyyMMdd HH:mm:ss");
        SimpleDateFormat dateFormat2 = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        // Input needs both the date and the time, as in "20240302 14:05:00". Input without them
        // throws ParseException.
        Date date1=dateFormat.parse(date);
        String currentDateandTime = dateFormat2.format(date1);
        return currentDateandTime;
    }
    public String getMySQLToDate(String date)  throws ParseException {
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd");
        SimpleDateFormat dateFormat2 = new SimpleDateFormat(
                "yyyyMMdd");
        Date date1=dateFormat.parse(date);
        String currentDateandTime = dateFormat2.format(date1);
        return currentDateandTime;
    }
    public String getMySQLDateTime(String date)  throws ParseException {
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat dateFormat2 = new SimpleDateFormat(
                "dd.MM.yyyy HH:mm:ss");
        Date date1=dateFormat.parse(date);
        String currentDateandTime = dateFormat2.format(date1);
        return currentDateandTime;
    }

}
