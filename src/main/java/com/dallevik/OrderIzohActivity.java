/*
 * Shows a read-only list of memo rows for one order, under a header with the client name. onCreate
 * picks the theme from a shared preference, reads the order_id extra and calls loadSettings.
 * loadSettings asks DBHelper for a cursor of that order's rows, hands it to the activity to manage
 * and binds it to the list through IzohAdapter. The adapter inflates each row once in newView with
 * an IzohHolder as its tag, and bindView reuses that holder to fill the number, name and memo
 * cells from the cursor's current row.
 */
package com.dallevik;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class OrderIzohActivity extends Activity
{
	IzohAdapter adapter;
	TextView clientName = null;
	ListView grid = null;
	
	int order_id=-1;
	
	DBHelper helper=null;
	Cursor model=null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The theme has to be set before super.onCreate and setContentView, otherwise the inflated
		// views keep the default theme.
		if (EsaleActivity.shp.getBoolean("black_style", false)) {
			setTheme(android.R.style.Theme_Black);
		}

		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_izoh);

		// Read before loadSettings, which queries by it; the starting intent must carry extras,
		// since getExtras returns null otherwise.
		order_id=getIntent().getExtras().getInt("order_id");

		loadSettings();
		setTitle("FEFO");
	}

	@Override
	public void finish()
	{
		saveSettings();
		super.finish();
	}

	private void loadSettings()
	{
		clientName = (TextView) findViewById(R.id.order_list_fefo_client);

		grid = (ListView) findViewById(R.id.order_list_fefo_grid);

		clientName.setText(getIntent().getExtras().getString("client_name"));

		helper = new DBHelper(this);
		model = helper.getOrderIzohByOrderId(order_id);
		// Handing the cursor to the activity ties it to the lifecycle, so it is deactivated,
		// requeried and closed along with the activity.
		startManagingCursor(model);
		model.moveToFirst();

		grid = (ListView) findViewById(R.id.order_list_fefo_grid);

		adapter = new IzohAdapter(model);
		grid.setAdapter(adapter);

		registerForContextMenu(grid);
	}

	private void saveSettings()
	{
	}

	class IzohAdapter extends CursorAdapter
	{
		public IzohAdapter(Cursor c)
		{
			super(OrderIzohActivity.this, c);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor)
		{
			// The tag is always an IzohHolder, because newView is the only place rows are created
			// and it sets one.
			IzohHolder cl = (IzohHolder) view.getTag();

			cl.populateForm(cursor, helper);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent)
		{
			View row = getLayoutInflater().inflate(R.layout.order_izoh_row,
					parent, false);
			IzohHolder cl = new IzohHolder(row);
			row.setTag(cl);

			return (row);
		}
	}

	/**
	 * Caches the row's text views so that binding a recycled row does not repeat the findViewById
	 * lookups.
	 */
	static class IzohHolder
	{
		private TextView num = null;
		private TextView name = null;
		private TextView izoh = null;
		private TextView exp_date = null;

		IzohHolder(View view)
		{
			num = (TextView) view.findViewById(R.id.order_list_fefo_row_num);
			name = (TextView) view.findViewById(R.id.order_list_fefo_row_name);
			izoh = (TextView) view.findViewById(R.id.order_list_fefo_row_izoh);
		}

		void populateForm(Cursor c, DBHelper helper)
		{
			num.setText(Integer.toString(helper.getOrderListIzohProductNum(c)));
			name.setText(helper.getOrderListIzohName(c));
			izoh.setText(helper.getOrderListIzohMemo(c));

			// Even positions (0, 2, 4, …) get a translucent grey band. Odd ones are reset to
			// transparent explicitly, because a recycled row would otherwise keep the shade of the
			// row it last showed.
			if (c.getPosition() % 2 == 0) {
				num.setBackgroundColor(0x22444444);
				name.setBackgroundColor(0x22444444);
				izoh.setBackgroundColor(0x22444444);

			} else {
				num.setBackgroundColor(Color.TRANSPARENT);
				name.setBackgroundColor(Color.TRANSPARENT);
				izoh.setBackgroundColor(Color.TRANSPARENT);

			}
		}
	}
}
