/*
 * Shows a list of online report entries and opens the report chosen by the user. onCreate builds a
 * fixed array of MyItem rows and hands it to MyAdapter, which fills each row of R.layout.main_row
 * through a MyHolder cached on the row view. A tap goes to onItemClick, which picks a report by
 * list position and builds a query string from the device id, the stored base id from getCaNum
 * and, for most entries, EsaleActivity.getHasCode(). Positions 0–6 pass a relative path to
 * AktSverkaActivity under the "to_web" extra, and position 7 opens a full http URL with
 * ACTION_VIEW.
 */
package com.dallevik;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.ParseException;

public class ReportsOnlineActivity extends Activity
{
	ListView list;
	private ProgressDialog pd;

	MediaPlayer player = new MediaPlayer();
	/** Called when the activity is first created. */
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The theme has to be set before super.onCreate and setContentView, or the already
		// inflated views keep the default theme; the flag is false unless "black_style" was
		// stored.
		if (EsaleActivity.shp.getBoolean("black_style", false))
			setTheme(android.R.style.Theme_Black);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// The order of this array fixes the positions that onItemClick tests, so inserting or
		// reordering an entry changes which report each row opens.
		MyItem[] item_data = new MyItem[] {
			new MyItem(R.drawable.report_debcred_48, "Отчет по клиентам", "Дебитор-кредитор, суммарный оборот клиентов (интернет)" ),
			new MyItem(R.drawable.report_plan, "План продажи", "План продажи (интернет)"),
			new MyItem(R.drawable.report_bank, "Поступления","Банковские поступления (интернет)"),
			new MyItem(R.drawable.app_48, "Чек-листы", "Отчет супервайзеров"),
			new MyItem(R.drawable.task48, "Задачи", "Задачи супервайзеров"),
			new MyItem(R.drawable.report_product, "Продажи", "Продажи по товарам"),
			new MyItem(R.drawable.report_mml, "Продажа Т.А.", "Продажа торговых агентов"),
			new MyItem(R.drawable.report_tables, "Внешний online отчет", "Открывается в отдельно окне")
		};

		MyAdapter adapter = new MyAdapter(this, R.layout.main_row, item_data);

		list = (ListView) findViewById(R.id.listView1);

		list.setAdapter(adapter);
		
		list.setOnItemClickListener(onItemClick);
		setTitle("Отчеты");
	}

	/**
	 * Each position has its own if block with no else, so at most one block matches and a position
	 * outside 0–7 does nothing.
	 */
	private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener()
	{
		public void onItemClick(AdapterView<?> parent, View view, int position,	long id)
		{
			TelephonyManager telephonyManager = ((TelephonyManager)
					getSystemService(Context.TELEPHONY_SERVICE));

			String url;
			
			if (position == 0)
			{
				Intent intent = new Intent(ReportsOnlineActivity.this, AktSverkaActivity.class);
				// With no stored base id the result is "/view/debcred.php?imei=<device
				// id>&base_id=0000&" followed by whatever getHasCode returns.
				url ="/view/debcred.php?imei=" + telephonyManager.getDeviceId() + "&base_id=" +
				getCaNum() + "&" + EsaleActivity.getHasCode();
				intent.putExtra("to_web", url);
				startActivity(intent);
			}
			
			
			if (position == 1)
			{
				DBHelper db = new DBHelper(ReportsOnlineActivity.this);

				// If getDate parsing throws, the assignment below never completes, so pl stays
				// empty and the plan URL is sent without year, month and curdate.
				String pl = "";

				try
				{
					// The year, month and current date are all derived from separate db.getDate()
					// calls and appended as MySQL-style date parameters.
					pl = "&year=" + Integer.toString(db.getYear(db.getDate())) +
					"&month=" + Integer.toString(db.getMonth(db.getDate())) +
					"&curdate=" + db.getDateToMySQL(Integer.toString(db.getDate()));
				}
				catch (ParseException e1)
				{
					e1.printStackTrace();
				}

				Intent intent = new Intent(ReportsOnlineActivity.this, AktSverkaActivity.class);
				url ="/view/plan.php?imei=" + telephonyManager.getDeviceId() + "&base_id=" +
				getCaNum() + pl  + "&" + EsaleActivity.getHasCode();
				intent.putExtra("to_web", url);
				startActivity(intent);
			}


			if (position == 2)
			{
				Intent intent = new Intent(ReportsOnlineActivity.this, AktSverkaActivity.class);
				url ="/view/bank.php?imei=" + telephonyManager.getDeviceId() + "&base_id=" +
				getCaNum() + "&" + EsaleActivity.getHasCode();
				intent.putExtra("to_web", url);
				startActivity(intent);
			}
			
			
			if (position == 3)
			{
				Intent intent = new Intent(ReportsOnlineActivity.this, AktSverkaActivity.class);
				url ="/view/checklist.php?imei=" + telephonyManager.getDeviceId() + "&base_id=" +
				getCaNum() + "&" + EsaleActivity.getHasCode();
				intent.putExtra("to_web", url);
				startActivity(intent);
			}
			
			
			if (position == 4)
			{
				Intent intent = new Intent(ReportsOnlineActivity.this, AktSverkaActivity.class);
				url ="/view/tasks.php?imei=" + telephonyManager.getDeviceId() + "&base_id=" +
				getCaNum() + "&" + EsaleActivity.getHasCode();
				intent.putExtra("to_web", url);
				startActivity(intent);
			}
			
			
			if (position == 5)
			{
				Intent intent = new Intent(ReportsOnlineActivity.this, AktSverkaActivity.class);
				url ="/view/daily.php?imei=" + telephonyManager.getDeviceId() + "&base_id=" +
				getCaNum() + "&" + EsaleActivity.getHasCode();
				intent.putExtra("to_web", url);
				startActivity(intent);
			}
			
			if (position == 6)
			{
				Intent intent = new Intent(ReportsOnlineActivity.this, AktSverkaActivity.class);
				url ="/view/daily_base.php?imei=" + telephonyManager.getDeviceId() + "&base_id=" +
				getCaNum() + "&" + EsaleActivity.getHasCode();
				intent.putExtra("to_web", url);
				startActivity(intent);
			}
			
			
			if (position == 7)
			{
				// Unlike the other entries, this builds an absolute URL from
				// EsaleActivity.server_id, leaves out the getHasCode suffix and is handled by
				// whatever app accepts ACTION_VIEW.
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, 
						Uri.parse("http://" + EsaleActivity.server_id + "/esale/online/index.php?imei=" +
						telephonyManager.getDeviceId() + "&base_id=" + getCaNum()));
				startActivity(browserIntent);
			}
		}
	};

	private String getCaNum()
	{
		// Reads the same "dallevik.esale" preferences every time an item is clicked, so a changed
		// base id takes effect without restarting this screen.
		SharedPreferences shp = this.getSharedPreferences("dallevik.esale", MODE_PRIVATE);
		// "0000" is returned when no "ca_num" has been saved, so the URLs always carry some
		// base_id value.
		return shp.getString("ca_num", "0000");
	}

	public class MyAdapter extends ArrayAdapter<MyItem>
	{
		int layoutResourceId;
		Context context;
		MyItem data[] = null;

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
			// A recycled convertView already holds its MyHolder in its tag, so findViewById runs
			// only when a new row is inflated.
			View row = convertView;
			MyHolder holder = null;

			if (row == null)
			{
				LayoutInflater inflater = ((Activity)context).getLayoutInflater();
				row = inflater.inflate(layoutResourceId, parent, false);

				holder = new MyHolder();
				holder.imgIcon = (ImageView)row.findViewById(R.id.imgIcon);
				holder.txtTitle = (TextView)row.findViewById(R.id.txtTitle);
				holder.txtDescription = (TextView)row.findViewById(R.id.txtDescription);

				row.setTag(holder);
			}
			else {
				holder = (MyHolder)row.getTag();
			}

			// position indexes the same array passed to super, so the adapter's count and this
			// lookup stay in step.
			MyItem item = data[position];
			holder.txtTitle.setText(item.title);
			holder.imgIcon.setImageResource(item.icon);
			holder.txtDescription.setText(item.description);

			return row;
		}
	}

	/**
	 * Holds the three child views of one row so getView can refill them without looking them up
	 * again.
	 */
	static class MyHolder {
		ImageView imgIcon;
		TextView txtTitle;
		TextView txtDescription;
	}


	/**
	 * MyItem is an inner class, so it can only be created with an enclosing ReportsOnlineActivity,
	 * as onCreate does; the three-argument constructor takes icon first, then title, then
	 * description.
	 */
	public class MyItem
	{
		public String title;
		public int icon;
		public String description;

		public MyItem(){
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
