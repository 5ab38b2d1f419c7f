/*
 * Builds a one-day sales summary screen: on creation it works out the report date and its weekday,
 * runs one SQL aggregate per list row through DBHelper, and shows the title/value pairs in a
 * ListView. Tapping certain rows opens ClientsActivity or OrdersActivity, with a SQL condition
 * fragment and a caption in the intent extras, so the user sees the records behind a number. The
 * date comes from the static OrdersActivity.date_int, and the weekday picks which visitN client
 * column marks a client as on today's route. Both are kept in fields because the click listener
 * rebuilds its filters from them after onCreate has finished.
 */
package com.dallevik;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.text.ParseException;
import java.util.Calendar;

public class ReportResultsActivity extends Activity {

	ListView list; 
	private ProgressDialog pd;
	MediaPlayer player = new MediaPlayer();
	
    /**
     * Opened in onCreate, used for every report query, and closed once the array of values is
     * built.
     */
    DBHelper helper = null;
    /**
     * Route weekday, 1 for Monday through 7 for Sunday, appended to "visit" to name the client
     * column that flags a scheduled visit. It is 0 until onCreate sets it.
     */
    int day_int=0;
    /**
     * Report date as an integer, compared directly with rep_date, closed_date and check_date in
     * every query and click filter.
     */
    int date_int=0;
    
	/**
	 * EsaleActivity.shp is read without a null check, so those preferences must already be loaded
	 * before this screen starts.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
		// Apply black theme if enabled
		if (EsaleActivity.shp.getBoolean("black_style", false))   
		{setTheme(android.R.style.Theme_Black);}

        // The theme choice above has to be made before setContentView inflates the layout, or the
        // views keep the default theme.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

	    // Every list value below comes from getSQLforString on this helper. Aggregates are wrapped
	    // in IFNULL(...,0), so a date with no matching rows shows 0 instead of an empty value. The
	    // sum rows pass the text through Double.valueOf before currency formatting, so a
	    // non-numeric result would throw NumberFormatException there.
	    helper = new DBHelper(this);

		// The date is copied once, so a later change to OrdersActivity.date_int does not affect a
		// report that is already open.
		date_int = OrdersActivity.date_int;

		// Определяем день недели
		Calendar c = Calendar.getInstance(); 
		// If parsing fails, only the stack trace is printed and c keeps the current time. The
		// weekday then falls back to today's instead of the report date's.
		try {
			c.setTime(helper.getStringToDate2(Integer.toString(OrdersActivity.date_int)));
		} catch (ParseException e1) {
			e1.printStackTrace();
		}  
		
		// Calendar numbers Sunday as 1 through Saturday as 7. Subtracting 1 gives Monday=1 …
		// Saturday=6 and Sunday=0, and the check below turns 0 into 7. Example: a Sunday date
		// gives 1-1=0, then 7, so the queries read visit7.
		day_int = c.get(Calendar.DAY_OF_WEEK)-1;
		
		if (day_int==0){
			day_int = 7;
		}
		
		this.getSharedPreferences("dallevik.esale", MODE_PRIVATE); 

        // The order of this array is fixed: the click handler below maps list positions to rows by
        // number (0–9, 12–14, 17, 21). Inserting, removing or reordering a row shifts those
        // positions and sends taps to the wrong list. The "-----------" rows at 11, 18 and 22 are
        // separators with an empty value and no click action.
        MyItem data[] = new MyItem[]{
        		new MyItem(R.drawable.report48, "Число Т.Т. по маршруту", helper.getSQLforString("SELECT IFNULL(COUNT(*),0) FROM clients WHERE visit"+Integer.toString(day_int)+"=1").toString()),
        		new MyItem(R.drawable.report48, "Число неактив. Т.Т.", helper.getSQLforString("SELECT IFNULL(COUNT(*),0) FROM clients WHERE "+
	        				"(SELECT COUNT(*) FROM closed WHERE closed_date="+ Integer.toString(date_int) +" AND client_kod=clients._id)=0 AND " +
	        				"(SELECT COUNT(*) FROM orders WHERE rep_date="+ Integer.toString(date_int) +" AND client_kod=clients._id)=0 AND visit"+Integer.toString(day_int)+"=1").toString()),
                new MyItem(R.drawable.report48, "Число закрытых Т.Т.", helper.getSQLforString("SELECT IFNULL(COUNT(*),0) FROM closed WHERE closed_date="+ Integer.toString(date_int) +" AND (SELECT COUNT(*) FROM orders WHERE rep_date="+ Integer.toString(date_int) +" AND client_kod=closed.client_kod)=0").toString()),
                new MyItem(R.drawable.report48, "Число заказов по маршруту", helper.getSQLforString("SELECT IFNULL(COUNT(*),0) FROM orders WHERE rep_date="+ Integer.toString(date_int) +" AND IFNULL(no_order_reason,0)=0 AND (SELECT visit"+Integer.toString(day_int)+" FROM clients WHERE _id=client_kod)=1").toString()),
                new MyItem(R.drawable.report48, "Отказы", helper.getSQLforString("SELECT IFNULL(COUNT(*),0) FROM orders WHERE rep_date="+ Integer.toString(date_int) +" AND IFNULL(no_order_reason,0)<>0 AND (SELECT visit"+Integer.toString(day_int)+" FROM clients WHERE _id=client_kod)=1").toString()),
                new MyItem(R.drawable.report48, "     -  За долг", helper.getSQLforString("SELECT IFNULL(COUNT(*),0) FROM orders WHERE rep_date="+ Integer.toString(date_int) +" AND IFNULL(no_order_reason,0)=1 AND (SELECT visit"+Integer.toString(day_int)+" FROM clients WHERE _id=client_kod)=1").toString()),
                new MyItem(R.drawable.report48, "     -  За отв.лицо", helper.getSQLforString("SELECT IFNULL(COUNT(*),0) FROM orders WHERE rep_date="+ Integer.toString(date_int) +" AND IFNULL(no_order_reason,0)=2 AND (SELECT visit"+Integer.toString(day_int)+" FROM clients WHERE _id=client_kod)=1").toString()),
                new MyItem(R.drawable.report48, "     -  За запас", helper.getSQLforString("SELECT IFNULL(COUNT(*),0) FROM orders WHERE rep_date="+ Integer.toString(date_int) +" AND IFNULL(no_order_reason,0)=3 AND (SELECT visit"+Integer.toString(day_int)+" FROM clients WHERE _id=client_kod)=1").toString()),
                new MyItem(R.drawable.report48, "     -  Прочие", helper.getSQLforString("SELECT IFNULL(COUNT(*),0) FROM orders WHERE rep_date="+ Integer.toString(date_int) +" AND IFNULL(no_order_reason,0)=4 AND (SELECT visit"+Integer.toString(day_int)+" FROM clients WHERE _id=client_kod)=1").toString()),
                new MyItem(R.drawable.report48, "Число заказов вне маршрута", helper.getSQLforString("SELECT IFNULL(COUNT(*),0) FROM orders WHERE rep_date="+ Integer.toString(date_int) +" AND (SELECT visit"+Integer.toString(day_int)+" FROM clients WHERE _id=client_kod)=0").toString()),
                new MyItem(R.drawable.report48, "Число Т.Т с ФЕФО отчетам", helper.getSQLforString("SELECT IFNULL(COUNT(*),0) FROM orders WHERE (SELECT COUNT(*) FROM order_fefo WHERE order_id=orders._id AND IFNULL(qty,0)<>0)<>0 AND rep_date="+ Integer.toString(date_int)).toString()),

                new MyItem(R.drawable.report48, "-----------", ""),
                
                new MyItem(R.drawable.report48, "Всего сумма заказов", helper.toCurrencyFormat(Double.valueOf(helper.getSQLforString("SELECT IFNULL(SUM(order_sum),0) FROM orders WHERE rep_date="+ Integer.toString(date_int)+" ").toString()))),
                new MyItem(R.drawable.report48, "     -  А ", helper.toCurrencyFormat(Double.valueOf(helper.getSQLforString("SELECT IFNULL(SUM(order_sum_nal),0) FROM orders WHERE rep_date="+ Integer.toString(date_int)+" ").toString()))),
                new MyItem(R.drawable.report48, "     -  Б ", helper.toCurrencyFormat(Double.valueOf(helper.getSQLforString("SELECT IFNULL(SUM(order_sum_bn),0) FROM orders WHERE rep_date="+ Integer.toString(date_int)+" ").toString()))),
                new MyItem(R.drawable.report48, "Тн. заказов", helper.getSQLforString("SELECT IFNULL(SUM(order_kg),0) FROM orders WHERE rep_date="+ Integer.toString(date_int)+" ").toString()),
                new MyItem(R.drawable.report48, "Сумма заказов в долг (нал)", helper.toCurrencyFormat(Double.valueOf(helper.getSQLforString("SELECT IFNULL(SUM(order_sum_nal),0) FROM orders WHERE dolg_nal_summ=0 AND dolg_is=1 AND rep_date="+ Integer.toString(date_int)+" ").toString()))),
                new MyItem(R.drawable.report48, "Сумма ван-селлинга", helper.toCurrencyFormat(Double.valueOf(helper.getSQLforString("SELECT IFNULL(SUM(van_sum),0) FROM orders WHERE rep_date="+ Integer.toString(date_int)+" ").toString()))),

                new MyItem(R.drawable.report48, "-----------", ""),
                
                new MyItem(R.drawable.report48, "Дебиторы на утро", helper.toCurrencyFormat(Double.valueOf(helper.getSQLforString("SELECT Round(IFNULL(SUM(-1*dolg),0), 1) FROM clients WHERE dolg<0 AND visit"+Integer.toString(day_int)+"=1").toString()))),
                new MyItem(R.drawable.report48, "Кредиторы на утро", helper.toCurrencyFormat(Double.valueOf(helper.getSQLforString("SELECT Round(IFNULL(SUM(dolg),0), 1) FROM clients WHERE dolg>0 AND visit"+Integer.toString(day_int)+"=1").toString()))),
                new MyItem(R.drawable.report48, "Чек-лист", helper.toCurrencyFormat(Double.valueOf(helper.getSQLforString("SELECT COUNT(DISTINCT(client_id)) FROM doc_newcheck WHERE check_date="+ Integer.toString(date_int)).toString()))),

                new MyItem(R.drawable.report48, "-----------", ""),

                new MyItem(R.drawable.report48, "Сумма оплаты", helper.toCurrencyFormat(Double.valueOf(helper.getSQLforString("SELECT IFNULL(SUM(pay_summ),0) FROM orders WHERE rep_date="+ Integer.toString(date_int)+" ").toString())))

                
        };
        
    	// Rows 19 and 20 split route clients' balances by sign. Negative dolg values are
    	// multiplied by -1 so the debtor total is positive; for example, balances of -50 and -20
    	// give 70. Both totals are rounded to one decimal. All values were read once here, so the
    	// list does not refresh while the screen stays open.
    	helper.close();
    	
    	
        // The adapter gets the same array, so list position i shows data[i], and the click
        // positions below are indexes into this array.
        MyAdapter adapter = new MyAdapter(this,R.layout.reportresults_row,data);
    	
    	list = (ListView) findViewById(R.id.listView1);
    	list.setAdapter(adapter);
    	// The listener uses date_int and day_int, which are already set by this point.
    	list.setOnItemClickListener(onItemClick);
		
    	 try {
		      // The title shows the formatted report date and the weekday number 1–7 that selects
		      // the visit column.
		      this.setTitle("Результат за "+helper.getDateToString(Integer.toString(OrdersActivity.date_int)).toString() + "   День недели: " + Integer.toString(day_int));
		} catch (ParseException e) {
			e.printStackTrace();
		}
    	
    }

    
    /**
     * Each branch compares position with a fixed array index. Only one can match, since the
     * indexes differ. Positions with no branch do nothing on tap: the separators and rows 10, 15,
     * 16, 19, 20 and 23.
     */
    private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
		Intent intent = null;
		
		//------------Число Т.Т. по маршруту-------------------------
		if (position==0){
				// The first row opens the full client list with no filter extras.
				intent = new Intent(ReportResultsActivity.this, ClientsActivity.class);
				startActivity(intent);
			}

			//-------------Число неактив. Т.Т.--------------------------
			if (position==1){
					intent = new Intent(ReportResultsActivity.this, ClientsActivity.class);
					// The condition ends in a dangling AND, so it is valid only as the prefix of a
					// longer WHERE clause. It selects clients with neither a closed record nor an
					// order on the report date. Unlike the count in row 1, it carries no visitN
					// condition.
					intent.putExtra("filter", "(SELECT COUNT(*) FROM closed WHERE client_kod=clients._id AND closed_date="+ Integer.toString(date_int) +")=0 AND " +
											  "(SELECT COUNT(*) FROM orders WHERE client_kod=clients._id AND rep_date="+ Integer.toString(date_int) +")=0 AND ");
					intent.putExtra("filter_memo", "Список неактивных клиентов");
					startActivity(intent);
				}
			
				//-------------Число закрытых Т.Т.--------------------------
				if (position==2){
						intent = new Intent(ReportResultsActivity.this, ClientsActivity.class);
						// Selects clients with a closed record but no order on the date. Row 2's
						// count counts rows of closed rather than distinct clients, so a client
						// closed twice adds 2 there but appears once here.
						intent.putExtra("filter", "(SELECT COUNT(*) FROM closed WHERE client_kod=clients._id AND closed_date="+ Integer.toString(date_int) +")<>0 AND " +
						"(SELECT COUNT(*) FROM orders WHERE client_kod=clients._id AND rep_date="+ Integer.toString(date_int) +")=0 AND ");
						intent.putExtra("filter_memo", "Список закрытых Т.Т.");
						startActivity(intent);
					}
		    
				//-------------Число заказов по маршруту------------------------
				if (position==3){
					intent = new Intent(ReportResultsActivity.this, ClientsActivity.class);
					// IFNULL maps a null no_order_reason to 0, so an order with no reason recorded
					// counts as a real order, matching row 3's count.
					intent.putExtra("filter", "(SELECT COUNT(*) FROM orders WHERE IFNULL(no_order_reason,0)=0 AND client_kod=clients._id AND rep_date="+ Integer.toString(date_int) +")<>0 AND ");
					intent.putExtra("filter_memo", "Список клиентов с заказом");
					startActivity(intent);
				}

				//-------------Число отказов----------------------------------------
				if (position==4){
					intent = new Intent(ReportResultsActivity.this, ClientsActivity.class);
					// Any nonzero reason counts as a refusal. Positions 5–8 narrow this to reason
					// codes 1, 2, 3 and 4, the same codes their rows count.
					intent.putExtra("filter", "(SELECT COUNT(*) FROM orders WHERE IFNULL(no_order_reason,0)<>0 AND client_kod=clients._id AND rep_date="+ Integer.toString(date_int) +")<>0 AND ");
					intent.putExtra("filter_memo", "Список клиентов отказавшихся от заказа");
					startActivity(intent);
				}

				//-------------Число отказов за долг----------------------------------------
				if (position==5){
					intent = new Intent(ReportResultsActivity.this, ClientsActivity.class);
					intent.putExtra("filter", "(SELECT COUNT(*) FROM orders WHERE IFNULL(no_order_reason,0)=1 AND client_kod=clients._id AND rep_date="+ Integer.toString(date_int) +")<>0 AND ");
					intent.putExtra("filter_memo", "Список клиентов тказавшихся от заказа по причине долга и неоплаты");
					startActivity(intent);
				}
				
				//-------------Число отказов за отсутствие ответственного лица-----------------------------------
				if (position==6){
					intent = new Intent(ReportResultsActivity.this, ClientsActivity.class);
					intent.putExtra("filter", "(SELECT COUNT(*) FROM orders WHERE IFNULL(no_order_reason,0)=2 AND client_kod=clients._id AND rep_date="+ Integer.toString(date_int) +")<>0 AND ");
					intent.putExtra("filter_memo", "Список клиентов тказавшихся от заказа по причине отсутствия ответственного лица");
					startActivity(intent);
				}

				//-------------Число отказов за запас---------------------------------------------------
				if (position==7){
					intent = new Intent(ReportResultsActivity.this, ClientsActivity.class);
					intent.putExtra("filter", "(SELECT COUNT(*) FROM orders WHERE IFNULL(no_order_reason,0)=3 AND client_kod=clients._id AND rep_date="+ Integer.toString(date_int) +")<>0 AND ");
					intent.putExtra("filter_memo", "Список клиентов тказавшихся от заказа по причине запаса товара");
					startActivity(intent);
				}

				//-------------Число отказов по другой причине-----------------------------------------------
				if (position==8){
					intent = new Intent(ReportResultsActivity.this, ClientsActivity.class);
					intent.putExtra("filter", "(SELECT COUNT(*) FROM orders WHERE IFNULL(no_order_reason,0)=4 AND client_kod=clients._id AND rep_date="+ Integer.toString(date_int) +")<>0 AND ");
					intent.putExtra("filter_memo", "Список клиентов тказавшихся от заказа по другой причине");
					startActivity(intent);
				}

				//-------------Число Заказов без маршрута-----------------------------------
				if (position==9){
						// Row 9 counts orders rather than clients, so it opens OrdersActivity.
						// Inside the subselect, client_kod refers to the outer orders row, which
						// keeps orders whose client has this weekday's visit flag set to 0,
						// refusals included.
						intent = new Intent(ReportResultsActivity.this, OrdersActivity.class);
						intent.putExtra("filter", " (SELECT visit"+ Integer.toString(day_int) +" FROM clients WHERE _id=client_kod)=0 AND ");
						intent.putExtra("filter_memo", "Список заказов вне маршрута");
						startActivity(intent);
					}
			        
				//-------------Сумма заказов--------------------------------------------------
				if (position==12){
					// The total-sum row opens the order list without filter extras.
					intent = new Intent(ReportResultsActivity.this, OrdersActivity.class);
					startActivity(intent);
				}
				
				//-------------Сумма заказов А--------------------------------------------------
				if (position==13){
					intent = new Intent(ReportResultsActivity.this, OrdersActivity.class);
					// Like the client filters, these end in " AND "; "filter_sum_where"
					// tells OrdersActivity which sum column to use ("Nal" here, "BN" for Б, empty
					// for van selling).
					intent.putExtra("filter", "rep_date="+Integer.toString(date_int)+" AND IFNULL(order_sum_nal,0)<>0 AND ");
		            intent.putExtra("filter_memo", "Список заказов А");
		            intent.putExtra("filter_sum_where", "Nal");
		            startActivity(intent);
				}
				//-------------Сумма заказов Б--------------------------------------------------
				if (position==14){
					intent = new Intent(ReportResultsActivity.this, OrdersActivity.class);
					// Same pattern as position 13, but for orders with a nonzero order_sum_bn.
					intent.putExtra("filter", "rep_date="+Integer.toString(date_int)+" AND IFNULL(order_sum_bn,0)<>0 AND  ");
		            intent.putExtra("filter_memo", "Список заказов Б");
		            intent.putExtra("filter_sum_where", "BN");
		            startActivity(intent);
				}

				//-------------Сумма ван-селлинга--------------------------------------------------
				if (position==17){
					intent = new Intent(ReportResultsActivity.this, OrdersActivity.class);
					intent.putExtra("filter", "rep_date="+Integer.toString(date_int)+" AND IFNULL(van_sum,0)<>0 AND  ");
		            intent.putExtra("filter_memo", "Список ван-селлингов");
		            intent.putExtra("filter_sum_where", "");
		            startActivity(intent);
				}
				
				
	            //-------------Чеклист--------------------------------------------------
		        if (position==21)
		        {
		        // Opens the client list rather than the check-list documents themselves.
		        intent = new Intent(ReportResultsActivity.this, ClientsActivity.class);
		        // Clients with at least one check-list document on the report date, matching the
		        // COUNT(DISTINCT client_id) in row 21.
		        intent.putExtra("filter", "(SELECT COUNT(*) FROM doc_newcheck WHERE client_id=clients._id AND check_date="+ Integer.toString(date_int) +")>0 AND ");           
		        intent.putExtra("filter_memo", "Список чек-листов Т.Т.");
		        startActivity(intent);
		        }
			}
    };
    
    /**
     * Adapter that renders each MyItem into the reportresults_row layout. It keeps its own
     * reference to the array so getView can read titles and values by position.
     */
    public class MyAdapter extends ArrayAdapter<MyItem> {
        Context context;
        int layoutResourceId;    
        MyItem data[] = null;
        
        public MyAdapter(Context context, int layoutResourceId, MyItem[] data) {
            super(context, layoutResourceId, data);
            this.layoutResourceId = layoutResourceId;
            this.context = context;
            this.data = data;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is a recycled row or null. Only new rows are inflated and given a
            // holder; a recycled row reuses the holder in its tag, which avoids repeated
            // findViewById lookups.
            View row = convertView;
            MyHolder holder = null;
           
            if(row == null)
            {
            	
                // The cast requires context to be an Activity; this screen passes itself.
                LayoutInflater inflater = ((Activity)context).getLayoutInflater();
                row = inflater.inflate(layoutResourceId, parent, false);
               
                holder = new MyHolder();
                holder.txtTitle = (TextView)row.findViewById(R.id.txtTitle);
                holder.txtValue = (TextView)row.findViewById(R.id.txtValue);

                row.setTag(holder);
            }
            else
            {
                // Every row built above stores a MyHolder tag, so this cast holds for any row this
                // adapter produced.
                holder = (MyHolder)row.getTag();
            }
            
            // position indexes the array directly, so its range is 0 to data.length-1, as reported
            // by ArrayAdapter's count.
            MyItem item = data[position];
            holder.txtTitle.setText(item.title);
            holder.txtValue.setText(item.value);
            
            // Rows are shaded alternately: even positions get a tinted background and odd ones are
            // reset to transparent. The reset matters because a recycled view may still carry the
            // tint from its previous position. Example: position 12 is tinted and 13 is
            // transparent.
            if (position %2 ==0){
            	holder.txtTitle.setBackgroundColor(0x22444444);
            	holder.txtValue.setBackgroundColor(0x22444444);
            	}
            else{
            	holder.txtTitle.setBackgroundColor(Color.TRANSPARENT);                
            	holder.txtValue.setBackgroundColor(Color.TRANSPARENT);                
            	}
           
            return row;
        }
        
    }
    
    
    /**
     * Holds the two TextViews of one list row and is attached as that row's tag.
     */
    static class MyHolder
    {
        TextView txtTitle;
        TextView txtValue;
    }
    
/**
 * One report line: a caption and its already formatted value. Separator rows use an empty value.
 */
public class MyItem {    // title and value

		public String title;
        public String value;
    
		public MyItem(){
            title = null;
            value = null;
        }
        
        /**
         * title and value are stored exactly as passed; the adapter shows them unchanged.
         */
        public MyItem(int icon, String t, String v){
            title = t;
            value = v;
        }
    }  
}
