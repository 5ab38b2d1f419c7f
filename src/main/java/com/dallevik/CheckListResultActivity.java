/*
 * Shows a client's checklist scores as counts and integer percentages. It reads client_id from the
 * launching intent and runs every query through one DBHelper. Non-cancelled doc_checklist_product
 * rows are scored by is_exist and doc_checklist rows by check1. Each table gets its own total, a
 * combined total, and a per-category breakdown. The theme is picked from EsaleActivity.shp before
 * the layout is set.
 */
package com.dallevik;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.TextView;

public class CheckListResultActivity extends Activity {
	DBHelper helper=null;
	public int client_id=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme has to be applied before super.onCreate and setContentView, or the layout
		// inflates with the default theme.
		if(EsaleActivity.shp.getBoolean("black_style", false)) setTheme(android.R.style.Theme_Black);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.checklist_result);
		
		// Получаем ID клиента
		Bundle extras = getIntent().getExtras();
		// Bundle.getInt yields 0 when the key is absent, so every query below would then match
		// client 0.
		client_id=extras.getInt("client_id");
		
		helper=new DBHelper(this);
		
		// client_id is concatenated straight into each SQL string, and getSQLforString returns the
		// single result as text.
		setTitle("Результат чек-листа  " + helper.getSQLforString("SELECT name FROM clients WHERE _id="+Integer.toString(client_id)));
		

		// Собираем результат по 1 разделу Проверка ассортимента
		int pro_count=0;
		int pro_active_count=0;
    	
		// Integer.valueOf parses the COUNT(*) text, and IFNULL treats a NULL is_cancel as not
		// cancelled.
		pro_count=Integer.valueOf(helper.getSQLforString("SELECT COUNT(*) FROM doc_checklist_product WHERE IFNULL(is_cancel,0)=0 AND client_id="+Integer.toString(client_id)));
		pro_active_count=Integer.valueOf(helper.getSQLforString("SELECT COUNT(*) FROM doc_checklist_product WHERE IFNULL(is_cancel,0)=0 AND is_exist=1 AND client_id="+Integer.toString(client_id)));
		int pp=0;
		// Integer division truncates, so 7 found of 9 gives 700/9 = 77 %. With no rows the guard
		// leaves pp at 0 instead of dividing by zero.
		if (pro_count!=0) pp=pro_active_count*100/pro_count;
		TextView result_text=(TextView)findViewById(R.id.checklist_result1);
		result_text.setText("Балл по ассортиментам " + Integer.toString(pro_active_count) + " / " + Integer.toString(pro_count) + "  =  " + Integer.toString(pp) + " %");

		// Собираем результат по 2 разделу Общяя проверка
		int pro_count2=Integer.valueOf(helper.getSQLforString("SELECT COUNT(*) FROM doc_checklist WHERE IFNULL(is_cancel,0)=0 AND client_id="+Integer.toString(client_id)));
		int pro_active_count2=Integer.valueOf(helper.getSQLforString("SELECT COUNT(*) FROM doc_checklist WHERE IFNULL(is_cancel,0)=0 AND check1=1 AND client_id="+Integer.toString(client_id)));
		int pp2=0;
		if (pro_count2!=0) pp2=pro_active_count2*100/pro_count2;
		result_text=(TextView)findViewById(R.id.checklist_result2);
		result_text.setText("Балл проверка " + Integer.toString(pro_active_count2) + " / " + Integer.toString(pro_count2) + "  =  " + Integer.toString(pp2) + " %");
		
		int pp3=0;
		// The total pools all rows rather than averaging the two percentages: 7/9 and 1/1 give
		// 800/10 = 80 %, not 88.
		if (pro_count+pro_count2!=0) pp3=(pro_active_count+pro_active_count2)*100/(pro_count+pro_count2);
		result_text=(TextView)findViewById(R.id.checklist_result3);
		result_text.setText("ИТОГО БАЛЛОВ " + Integer.toString(pro_active_count+pro_active_count2) + " / " + Integer.toString(pro_count+pro_count2) + "  =  " + Integer.toString(pp3) + " %");
		// Выборка для Категории товаров ассортимент
    	Cursor c = helper.getReadableDatabase().rawQuery("SELECT category_id, (SELECT name FROM prod_category WHERE _id=category_id)," +
    			" IFNULL(SUM(1-IFNULL(is_cancel,0)),0), SUM(IFNULL(is_exist,0)) FROM doc_checklist_product WHERE IFNULL(is_cancel,0)=0 AND client_id="+Integer.toString(client_id)+" GROUP BY category_id" ,null);
    	// Each cursor row is one category_id. Column 2 counts non-cancelled rows, which here is
    	// every row, because the WHERE clause already drops cancelled ones. Column 3 sums
    	// is_exist. s gets one newline-prefixed line per category.
    	String s="";
    	c.moveToFirst();
    	if(c.getCount()!=0) {
	    	for(int i=0;i<c.getCount();i++) {
	    		// Negative ids -3, -2 and -1 get fixed labels, and positive ids take their name
	    		// from prod_category. Any other id gets no label, so its figures follow on the
	    		// previous line.
	    		if(c.getInt(0)==-3) s=s+"\n"+"Внешный вид";
	        	if(c.getInt(0)==-2) s=s+"\n"+"Внутренный вид";
	        	if(c.getInt(0)==-1) s=s+"\n"+"Кассовая зона";
	    		if(c.getInt(0)>0) s=s+"\n"+c.getString(1);
	    		pp=0;
	    		if(c.getInt(2)!=0) pp=c.getInt(3)*100/c.getInt(2);
	    		// pp is reused here, which is fine because its section-one value has already been
	    		// shown. The counts are printed as the raw column text.
	    		s=s+"   "+c.getString(3)+" / "+c.getString(2)+" = "+ Integer.toString(pp) +" %";
	    		c.moveToNext();
	    	}
    	}
    	result_text=(TextView)findViewById(R.id.checklist_result4);
		// If the query returned no rows, s stays empty and the view is cleared.
		result_text.setText(s);
		
		// Выборка для Категории общяя проверка
    	c = helper.getReadableDatabase().rawQuery("SELECT category_id, (SELECT name FROM prod_category WHERE _id=category_id)," +
    			" IFNULL(SUM(1-IFNULL(is_cancel,0)),0), SUM(IFNULL(check1,0)) FROM doc_checklist WHERE IFNULL(is_cancel,0)=0 AND client_id="+Integer.toString(client_id)+" GROUP BY category_id" ,null);
    	// This repeats the breakdown above for doc_checklist, with check1 as the passed flag.
    	s="";
    	c.moveToFirst();
    	if(c.getCount()!=0) {
	    	for(int i=0;i<c.getCount();i++) {
	    		if(c.getInt(0)==-3) s=s+"\n"+"Внешный вид";
	        	if(c.getInt(0)==-2) s=s+"\n"+"Внутренный вид";
	        	if(c.getInt(0)==-1) s=s+"\n"+"Кассовая зона";
	    		if(c.getInt(0)>0) s=s+"\n"+c.getString(1);
	    		pp=0;
	    		if(c.getInt(2)!=0) pp=c.getInt(3)*100/c.getInt(2);
	    		s=s+"   "+c.getString(3)+" / "+c.getString(2)+" = "+ Integer.toString(pp) +" %";
	    		c.moveToNext();
	    	}
    	}
    	result_text=(TextView)findViewById(R.id.checklist_result5);
		result_text.setText(s);
	}
}
