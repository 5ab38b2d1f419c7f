/*
 * Presents the reports menu: a fixed list of seven entries, each with an icon, title and
 * description, drawn by MyAdapter. onItemClick routes a tap by its position, either starting the
 * matching screen or, for the last entry, asking for confirmation and then calling delSentOrders
 * to remove sent orders and their dependent rows. The options menu adds one item that opens
 * ReportTablesActivity. The order of item_data and the position checks in onItemClick must be kept
 * in step, because only the index links an entry to its action.
 */
package com.dallevik;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

public class ReportsActivity extends Activity {
	ListView list;
    MediaPlayer player = new MediaPlayer(); 
    private ProgressDialog pd;    
    
	public void onCreate(Bundle savedInstanceState) {
		// Theme               
        if (EsaleActivity.shp.getBoolean("black_style", false))setTheme(android.R.style.Theme_Black);
     	// The setTheme call above takes effect only because it comes before this call and before
     	// setContentView.
     	super.onCreate(savedInstanceState);

     	// Main
        setContentView(R.layout.main);   
        
        // Prepare data for adapter
        MyItem[] item_data = new MyItem[]        
        {
        	new MyItem(R.drawable.report_result, "Результат", "Ежедневный результат торгового агента"),
            new MyItem(R.drawable.report_product, "Отчет по товарам", "Движение товаров, план продажи"),
            new MyItem(R.drawable.report_mml, "Отчет по MML", "MML отчет по клиентам"),
            new MyItem(R.drawable.report_invoices, "Online отчет", "Отчеты"),
            new MyItem(R.drawable.app_48, "Чек-лист", "Список чек-листов"),
            new MyItem(R.drawable.safe, "Оплата", "Полученная сумма от клиентов"),   
            
            new MyItem(R.drawable.cross_48, "Удалить отправленные заказы", "Удалить отправленные заказы"), 
        };

        // Adapt data to list
        MyAdapter adapter = new MyAdapter(this,R.layout.main_row,item_data);
        // listView1 of the shared main layout; the positions in this list are what onItemClick
        // tests.
        list = (ListView) findViewById(R.id.listView1);
        list.setAdapter(adapter);
        list.setOnItemClickListener(onItemClick);

        setTitle("Отчеты");
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Group 0, item id 0, order 0; id 0 is the value onOptionsItemSelected matches.
		menu.add(0, 0, 0, "Tables");
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		
		switch (id) {
		case 0:
			// Opens the screen of per-table row counts.
			Intent i = new Intent(ReportsActivity.this, ReportTablesActivity.class);
			startActivity(i);
			break;
		}
		
		// Returns the superclass result even after id 0 has been handled, instead of returning
		// true.
		return super.onOptionsItemSelected(item);
	}
	

    /**
     * position is the tapped position in item_data. Each if block tests a different value, so at most
     * one of them runs for a given tap.
     */
    private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() 
    {        
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
        {
                
         // Результат
         if (  position==0)  {
				// Intent      	 
				Intent i = new Intent(ReportsActivity.this, ReportResultsActivity.class);
		      	startActivity(i);
         }
         // Отчет по товарам
         if (  position==1)  {
				// Intent      	 
				Intent i = new Intent(ReportsActivity.this, ReportDvijProdActivity.class);
		      	startActivity(i);
         }        	 
         // Отчет по MML
         if (  position==2)  {
				// Intent      	 
				Intent i = new Intent(ReportsActivity.this, ReportMMLActivity.class);
		      	startActivity(i);
         }         
         // Online отчеты
         if (  position==3)  {
				// Intent      	 
				Intent i = new Intent(ReportsActivity.this, ReportsOnlineActivity.class);
		      	startActivity(i);
         }         
         // Чек-листы
         if (  position==4)  {
				// Intent      	 
				Intent i = new Intent(ReportsActivity.this, NewCheckListActivity.class);
		      	startActivity(i);
         }
         
         // Payments
         if (  position==5)  {
				// Intent      	 
				Intent i = new Intent(ReportsActivity.this, PayListActivity.class);
		      	startActivity(i);
         }
         
         // Удалить отправленные заказы
         if (position==6)  { 
             // One listener serves both buttons, and only BUTTON_POSITIVE does anything, so the
             // negative button just dismisses the dialog.
             DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                 @Override
                 public void onClick(DialogInterface dialog, int which) 
                 {
                     switch (which)
                     {
                     case DialogInterface.BUTTON_POSITIVE:
                       // Удаление заказов, которые отправлены на сервер
                     	delSentOrders();
                     	// Shown only after delSentOrders returns; the deletes run synchronously
                     	// inside this click handler, so the message appears once they have all
                     	// finished.
                     	new AlertDialog.Builder(ReportsActivity.this)
                		.setMessage("Заказы удалены.").setPositiveButton("OK", null).show();
                     	
                     break;
                     }
                 }
             };

             // Nothing is deleted unless the positive button of this dialog is pressed.
             new AlertDialog.Builder(ReportsActivity.this).setMessage("Удалить все отправленные заказы?")
                     .setPositiveButton("Да", dialogClickListener)
                     .setNegativeButton("Нет", dialogClickListener).show();
         }
         
         // Tables
         if (  position==7)  {           
        	 // Intent      	 
 			Intent i = new Intent(ReportsActivity.this, ReportTablesActivity.class);
 	      	startActivity(i);
         }
         
         if(position==8){
        	 Intent i = new Intent(ReportsActivity.this, MyHtmlActivity.class);
        	 startActivity(i);
         }
        }
    };

    /**
     * Removes every order whose order_date differs from helper.getDate(), together with its rows
     * in order_list, order_fefo, order_check, order_posm and oborot. The child tables are cleared
     * first because each child DELETE finds its parent through a subquery on orders, so deleting
     * orders first would leave those child rows behind.
     */
    private void delOldOrders(){

       // Удаление заказов, которые старше текущей даты
       DBHelper helper = new DBHelper(this);

       // The subquery counts orders with a different date whose _id equals this row's order_id,
       // and a nonzero count marks the row for deletion. For example, if getDate() returns D, a
       // row with order_id 9 is removed when order 9 has an order_date other than D.
       helper.getReadableDatabase().execSQL("DELETE FROM order_list" + 
              " WHERE (SELECT COUNT(*) FROM orders WHERE "+
              "order_date<>" + Integer.toString(helper.getDate()) + " AND " +
              "_id=order_id)<>0");
       
		helper.getReadableDatabase().execSQL("DELETE FROM order_fefo" + 
				" WHERE (SELECT COUNT(*) FROM orders WHERE " + 
				"order_date<>" + Integer.toString(helper.getDate()) + " AND " + 
				"_id=order_id)<>0");
		
		helper.getReadableDatabase().execSQL("DELETE FROM order_check" + 
				" WHERE (SELECT COUNT(*) FROM orders WHERE " + 
				"order_date<>" + Integer.toString(helper.getDate()) + " AND " + 
				"_id=order_id)<>0");
		
		helper.getReadableDatabase().execSQL("DELETE FROM order_posm" + 
				" WHERE (SELECT COUNT(*) FROM orders WHERE " + 
				"order_date<>" + Integer.toString(helper.getDate()) + " AND " + 
				"_id=order_id)<>0");
		
		
	   helper.getReadableDatabase().execSQL("DELETE FROM oborot" +
                " WHERE (SELECT COUNT(*) FROM orders WHERE "+
                "order_date<>" + Integer.toString(helper.getDate()) + " AND " +
                "_id=order_id)<>0");

		// Очистка таблицы заказов 
        helper.getReadableDatabase().execSQL("DELETE FROM orders" + 
                                             " WHERE order_date<>" + Integer.toString(helper.getDate()));
    }
    
	/**
	 * Uses the same child-first order as delOldOrders, but the condition is status>0 instead of a
	 * date, so orders with status 0 or below keep their rows. For example, order 5 with status 1
	 * loses its order_list, order_fefo, order_check, order_posm and oborot rows and then itself,
	 * while order 6 with status 0 is left untouched.
	 */
	private void delSentOrders(){
		// Удаление отправленных заказов
		DBHelper helper = new DBHelper(this);

		// Each statement is a separate execSQL call with no surrounding transaction, so a failure
		// partway leaves the tables already processed cleared and the rest unchanged.
		helper.getReadableDatabase().execSQL(
				"DELETE FROM order_list WHERE (SELECT COUNT(*) FROM "
						+ "orders WHERE "
						+ "status>0 AND "
						+ "_id="
						+ "order_id)<>0");

		helper.getReadableDatabase().execSQL(
				"DELETE FROM order_fefo WHERE (SELECT COUNT(*) FROM "
						+ "orders WHERE "
						+ "status>0  AND "
						+ "_id="
						+ "order_id)<>0");

		helper.getReadableDatabase().execSQL(
				"DELETE FROM order_check WHERE (SELECT COUNT(*) FROM "
						+ "orders WHERE "
						+ "status>0  AND "
						+ "_id="
						+ "order_id)<>0");
		
		helper.getReadableDatabase().execSQL(
				"DELETE FROM order_posm WHERE (SELECT COUNT(*) FROM "
						+ "orders WHERE "
						+ "status>0  AND "
						+ "_id="
						+ "order_id)<>0");
		
		helper.getReadableDatabase().execSQL(
				"DELETE FROM oborot WHERE (SELECT COUNT(*) FROM "
						+ "orders WHERE "
						+ "status>0  AND "
						+ "_id="
						+ "order_id)<>0");

		// Очистка таблицы заказов
		helper.getReadableDatabase().execSQL(
				"DELETE FROM orders WHERE "
						+ "status>0");
	}
    
	/**
	 * Reads ca_num from the private dallevik.esale preferences and falls back to "0000" when no
	 * value has been saved.
	 */
	private String getCaNum(){
    	// Подключение к настройкам
    	SharedPreferences shp = getSharedPreferences("dallevik.esale", MODE_PRIVATE);
        
    	// Настройки
    	return shp.getString("ca_num", "0000");
    }
	
    /**
     * Caches the three views of one main_row so that getView can skip findViewById on recycled
     * rows.
     */
    static class MyHolder
    {
        ImageView imgIcon;
        TextView txtTitle;
        TextView txtDescription;
    }
    
    /**
     * Binds MyItem entries to rows whose layout must contain imgIcon, txtTitle and txtDescription.
     */
    public class MyAdapter extends ArrayAdapter<MyItem>
    {
        Context context; 
        int layoutResourceId;    
        MyItem[] data = null;
        
        public MyAdapter(Context context, int layoutResourceId, MyItem[] data)
        {
            super(context, layoutResourceId, data);
            this.layoutResourceId = layoutResourceId;
            this.context = context;
            this.data = data;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View row = convertView;
            MyHolder holder = null;
            
            if(row == null)
            {
                // context is the activity passed in from onCreate; the cast to Activity would fail
                // for any other kind of Context.
                LayoutInflater inflater = ((Activity)context).getLayoutInflater();
                row = inflater.inflate(layoutResourceId, parent, false);
                
                holder = new MyHolder();
                holder.imgIcon = (ImageView)row.findViewById(R.id.imgIcon);
                holder.txtTitle = (TextView)row.findViewById(R.id.txtTitle);
                holder.txtDescription = (TextView)row.findViewById(R.id.txtDescription);
                
                row.setTag(holder);
            }
            else
            {
                // Rows reaching this branch were all created above, so the tag is always a
                // MyHolder.
                holder = (MyHolder)row.getTag();
            }
            
            // position indexes the array that was also given to super, so it stays below
            // data.length.
            MyItem item = data[position];
            holder.txtTitle.setText(item.title);
            // Every row sets its icon, title and description on each call, so a recycled row never
            // shows values left over from another position.
            holder.imgIcon.setImageResource(item.icon);
            holder.txtDescription.setText(item.description);
            
            return row;
        }
        
    }
    
    /**
     * Non-static inner class; icon is a drawable resource id, and title and description fill the
     * two TextViews of a row.
     */
    public class MyItem
    {
        public int icon;
        public String title;
        public String description;
        
        public MyItem()
        {
            super();
        }
        
        public MyItem(int icon, String title, String description)
        {
            super();
            this.icon = icon;
            this.title = title;
            this.description = description;
        }
    }
}
