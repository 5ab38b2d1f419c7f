/*
 * Shows a read-only list of local database tables with the row count of each. onCreate applies the
 * theme, opens DBHelper and DBHelperTracker, and runs one COUNT(*) query per table to build an
 * array of MyItem title/value pairs. It then closes DBHelper and hands the array to MyAdapter,
 * which binds each pair into a two-column row with alternating shading. The tracker count comes
 * from DBHelperTracker and every other count from DBHelper. Rows titled with dashes and an empty
 * value separate groups of tables; no click listener is set, and the counts are fixed when the
 * screen is created.
 */
package com.dallevik;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;

public class ReportTablesActivity extends Activity{
	ListView list;
    MediaPlayer player = new MediaPlayer(); 
    private ProgressDialog pd;
    /**
     * Opened in onCreate and closed there once every count has been read; nothing after onCreate
     * uses it.
     */
    DBHelper helper = null;
	/**
	 * Opened alongside helper and used only for the count of the tracker table.
	 */
	DBHelperTracker helper_tracker = null;

    /**
     * Day of week renumbered so that Monday is 1 and Sunday is 7; it is computed in onCreate.
     */
    int day_int 		 = 0;
    /**
     * Holds whatever helper.getDate() returns when the screen is created; the value is stored
     * unchanged.
     */
    int date_int 		 = 0;
    
	public void onCreate(Bundle savedInstanceState) {
        // The theme has to be chosen before super.onCreate and setContentView, otherwise the
        // layout is inflated with the default theme.
        if (EsaleActivity.shp.getBoolean("black_style", false))setTheme(android.R.style.Theme_Black);
     	super.onCreate(savedInstanceState);
        // Reuses the generic main layout; only its listView1 is used on this screen.
        setContentView(R.layout.main);
 	           
        Calendar date = Calendar.getInstance();
        // Calendar.DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so subtracting one gives Monday=1
        // through Saturday=6 and Sunday=0, and the next line maps Sunday to 7; for example, a
        // Wednesday gives 4-1=3.
        day_int = date.get(Calendar.DAY_OF_WEEK) - 1;
        if (day_int == 0)day_int = 7;
        
        helper = new DBHelper(this);
        helper_tracker = new DBHelperTracker(this);

        // Must run before helper.close() below, since it reads through the same helper.
        date_int = helper.getDate();
        
        // Prepare data for adapter
        MyItem[] item_data = new MyItem[]
        {    	
        	new MyItem(R.drawable.report48, "tracker", helper_tracker.getSQLforString("SELECT COUNT(*) FROM tracker").toString()), 
    		new MyItem(R.drawable.report48, "client_gps", helper.getSQLforString("SELECT COUNT(*) FROM client_gps").toString()), 
    		new MyItem(R.drawable.report48, "products", helper.getSQLforString("SELECT COUNT(*) FROM products").toString()), 
            new MyItem(R.drawable.report48, "clients", helper.getSQLforString("SELECT COUNT(*) FROM clients").toString()),               	     
            new MyItem(R.drawable.report48, "firms", helper.getSQLforString("SELECT COUNT(*) FROM firms").toString()),        	
            new MyItem(R.drawable.report48, "client_firm", helper.getSQLforString("SELECT COUNT(*) FROM client_firm").toString()), 
            new MyItem(R.drawable.report48, "checklist", helper.getSQLforString("SELECT COUNT(*) FROM checklist").toString()), 
            new MyItem(R.drawable.report48, "checklist_type", helper.getSQLforString("SELECT COUNT(*) FROM checklist_type").toString()), 
            new MyItem(R.drawable.report48, "rival", helper.getSQLforString("SELECT COUNT(*) FROM rival").toString()), 
            new MyItem(R.drawable.report48, "posm", helper.getSQLforString("SELECT COUNT(*) FROM posm").toString()),

            new MyItem(R.drawable.report48, "shop_type", helper.getSQLforString("SELECT COUNT(*) FROM shop_type").toString()),
            new MyItem(R.drawable.report48, "bases", helper.getSQLforString("SELECT COUNT(*) FROM bases").toString()),

            new MyItem(R.drawable.report48, "dic_wh", helper.getSQLforString("SELECT COUNT(*) FROM dic_wh").toString()),

            new MyItem(R.drawable.report48, "----------------", ""),
            new MyItem(R.drawable.report48, "closed", helper.getSQLforString("SELECT COUNT(*) FROM closed").toString()), 
            new MyItem(R.drawable.report48, "orders", helper.getSQLforString("SELECT COUNT(*) FROM orders").toString()), 
            new MyItem(R.drawable.report48, "order_list", helper.getSQLforString("SELECT COUNT(*) FROM order_list").toString()), 
            new MyItem(R.drawable.report48, "order_check", helper.getSQLforString("SELECT COUNT(*) FROM order_check").toString()),
            new MyItem(R.drawable.report48, "order_fefo", helper.getSQLforString("SELECT COUNT(*) FROM order_fefo").toString()),
            new MyItem(R.drawable.report48, "order_rival", helper.getSQLforString("SELECT COUNT(*) FROM order_rival").toString()),
            new MyItem(R.drawable.report48, "order_posm", helper.getSQLforString("SELECT COUNT(*) FROM order_posm").toString()),
            new MyItem(R.drawable.report48, "----------------", ""), 
            new MyItem(R.drawable.report48, "photos", helper.getSQLforString("SELECT COUNT(*) FROM photos").toString()), 
            new MyItem(R.drawable.report48, "oborot", helper.getSQLforString("SELECT COUNT(*) FROM oborot").toString()),            
            new MyItem(R.drawable.report48, "----------------", ""), 
            new MyItem(R.drawable.report48, "in_msg", helper.getSQLforString("SELECT COUNT(*) FROM in_msg").toString()),
            new MyItem(R.drawable.report48, "out_msg", helper.getSQLforString("SELECT COUNT(*) FROM out_msg").toString()),
            
            new MyItem(R.drawable.report48, "price_type", helper.getSQLforString("SELECT COUNT(*) FROM price_type").toString()), 
            new MyItem(R.drawable.report48, "----------------", ""), 

            new MyItem(R.drawable.report48, "prev_ost", helper.getSQLforString("SELECT COUNT(*) FROM prev_ost").toString()),
            new MyItem(R.drawable.report48, "toast", helper.getSQLforString("SELECT COUNT(*) FROM toast").toString()),
            new MyItem(R.drawable.report48, "task", helper.getSQLforString("SELECT COUNT(*) FROM task").toString()),
            new MyItem(R.drawable.report48, "dolg", helper.getSQLforString("SELECT COUNT(*) FROM dolg").toString()),            
            new MyItem(R.drawable.report48, "----------------", ""), 
            new MyItem(R.drawable.report48, "client_category", helper.getSQLforString("SELECT COUNT(*) FROM client_category").toString()),
            new MyItem(R.drawable.report48, "prod_category", helper.getSQLforString("SELECT COUNT(*) FROM prod_category").toString()),
            new MyItem(R.drawable.report48, "doc_checklist_product", helper.getSQLforString("SELECT COUNT(*) FROM doc_checklist_product").toString()),

            new MyItem(R.drawable.report48, "doc_checklist", helper.getSQLforString("SELECT COUNT(*) FROM doc_checklist").toString()),
            new MyItem(R.drawable.report48, "----------------", ""), 
            new MyItem(R.drawable.report48, "mml", helper.getSQLforString("SELECT COUNT(*) FROM mml").toString()),
            
            new MyItem(R.drawable.report48, "dic_newcheck", helper.getSQLforString("SELECT COUNT(*) FROM dic_newcheck").toString()),
            new MyItem(R.drawable.report48, "dic_newcheck_product", helper.getSQLforString("SELECT COUNT(*) FROM dic_newcheck_product").toString()),
            new MyItem(R.drawable.report48, "doc_newcheck", helper.getSQLforString("SELECT COUNT(*) FROM doc_newcheck").toString()),
            new MyItem(R.drawable.report48, "doc_newcheck_list", helper.getSQLforString("SELECT COUNT(*) FROM doc_newcheck_list").toString()),
            new MyItem(R.drawable.report48, "doc_newcheck_product", helper.getSQLforString("SELECT COUNT(*) FROM doc_newcheck_product").toString()),
            new MyItem(R.drawable.report48, "doc_newcheck_grp", helper.getSQLforString("SELECT COUNT(*) FROM doc_newcheck_grp").toString()),
            
            new MyItem(R.drawable.report48, "----------------", ""), 
            new MyItem(R.drawable.report48, "price_by_tt", helper.getSQLforString("SELECT COUNT(*) FROM price_by_tt").toString()),
            new MyItem(R.drawable.report48, "orientir", helper.getSQLforString("SELECT COUNT(*) FROM orientir").toString()),

            new MyItem(R.drawable.report48, "----------------", ""),
            new MyItem(R.drawable.report48, "dic_promotion", helper.getSQLforString("SELECT COUNT(*) FROM dic_promotion").toString()),
            new MyItem(R.drawable.report48, "dic_promotion_cri", helper.getSQLforString("SELECT COUNT(*) FROM dic_promotion_cri").toString()),
            new MyItem(R.drawable.report48, "dic_promotion_product", helper.getSQLforString("SELECT COUNT(*) FROM dic_promotion_product").toString()),
            new MyItem(R.drawable.report48, "order_promotion", helper.getSQLforString("SELECT COUNT(*) FROM order_promotion").toString()),

            new MyItem(R.drawable.report48, "----------------", ""),
            new MyItem(R.drawable.report48, "doc_whost", helper.getSQLforString("SELECT COUNT(*) FROM doc_whost").toString()),
            new MyItem(R.drawable.report48, "equip", helper.getSQLforString("SELECT COUNT(*) FROM equip").toString()),
            new MyItem(R.drawable.report48, "client_equip", helper.getSQLforString("SELECT COUNT(*) FROM client_equip").toString()),

            new MyItem(R.drawable.report48, "----------------", ""),
            new MyItem(R.drawable.report48, "rotat", helper.getSQLforString("SELECT COUNT(*) FROM rotat").toString()),
            new MyItem(R.drawable.report48, "doc_rotat", helper.getSQLforString("SELECT COUNT(*) FROM doc_rotat").toString()),

            new MyItem(R.drawable.report48, "----------------", ""),
            new MyItem(R.drawable.report48, "client_fefo", helper.getSQLforString("SELECT COUNT(*) FROM client_fefo").toString()),
            
        };        
        // Every count query runs synchronously, in array order, while the array literal is
        // evaluated, so by this point helper is no longer needed and can be closed.
        helper.close();
        
        // Adapt data to list
        MyAdapter adapter = new MyAdapter(this,R.layout.reportresults_row,item_data);
        // R.id.listView1 must exist in R.layout.main; otherwise findViewById returns null and the
        // setAdapter call below throws.
        list = (ListView) findViewById(R.id.listView1);
        // The adapter indexes item_data directly, so the list shows exactly these entries in this
        // order, separators included.
        list.setAdapter(adapter);

        setTitle("Таблицы");                
	}
	
	/**
	 * Holds one row: the table name as title and its row count as text, or an empty string for a
	 * separator. The class is non-static, so each instance keeps a reference to the activity.
	 */
	public class MyItem
    {
        public String title;
        public String value;
        
        /**
         * Leaves title and value null.
         */
        public MyItem()
        {
            super();
        }
        
        /**
         * Copies title and value into the public fields that MyAdapter.getView reads for each row.
         */
        public MyItem(int icon, String title, String value)
        {
            super();
            this.title = title;
            this.value = value;
        }
    }


    /**
     * Binds MyItem entries to rows of the given layout, which must contain TextViews with ids
     * txtTitle and txtValue.
     */
    public class MyAdapter extends ArrayAdapter<MyItem>
    {
        /**
         * getView casts this to Activity to obtain a LayoutInflater, so it must be an Activity.
         */
        Context context; 
        int layoutResourceId;    
        /**
         * The same array is handed to ArrayAdapter, so getCount and the positions passed to
         * getView match its length.
         */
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
            // convertView is a row that ListView is recycling, or null when a new row has to be
            // created.
            View row = convertView;
            MyHolder holder = null;
            
            // Only a freshly inflated row pays for the findViewById lookups; its holder is cached
            // in the view's tag so that later reuse skips them.
            if(row == null)
            {
                LayoutInflater inflater = ((Activity)context).getLayoutInflater();
                // Passing parent with attachToRoot false applies the parent's layout params
                // without adding the row; ListView adds it itself.
                row = inflater.inflate(layoutResourceId, parent, false);
                
                holder = new MyHolder();
                holder.txtTitle = (TextView)row.findViewById(R.id.txtTitle);
                holder.txtValue = (TextView)row.findViewById(R.id.txtValue);
                
                row.setTag(holder);
            }
            else
            {
                // Every row this adapter creates goes through the branch above, so a recycled row
                // always carries a MyHolder tag.
                holder = (MyHolder)row.getTag();
            }
            
            // position lies in [0, data.length) because the adapter's count comes from this same
            // array.
            MyItem item = data[position];
            holder.txtTitle.setText(item.title);
            // The shading below sets a background colour on every call, for odd and even rows
            // alike, because a recycled row keeps the colour of the position it last showed. For
            // example, position 4 gets translucent grey 0x33444444 (alpha 0x33) and position 5
            // gets fully transparent 0x00000000.
            holder.txtValue.setText(item.value);

            // Alternate row shading
            if (position % 2 == 0){holder.txtTitle.setBackgroundColor(0x33444444);holder.txtValue.setBackgroundColor(0x33444444);}
            else {holder.txtTitle.setBackgroundColor(Color.TRANSPARENT);holder.txtValue.setBackgroundColor(Color.TRANSPARENT);}
            
            return row;
        }
    }

    /**
     * Static, so it holds no reference to the activity; its fields are filled once per inflated
     * row and reused afterwards.
     */
    static class MyHolder
    {
        TextView txtTitle;
        TextView txtValue;
    }

}
