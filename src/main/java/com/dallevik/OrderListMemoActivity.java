/*
 * Edits the memo of one order line. onCreate reads order_list_id, and loadSettings fills the
 * client and product headers and the memo field from intent extras. finish writes the edited text
 * back through DBHelper, so the memo is saved whenever the activity finishes, including through
 * the Back key.
 */
package com.dallevik;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

public class OrderListMemoActivity extends Activity
{
	TextView clientName = null;
	TextView productName = null;
	EditText memo = null;

	int order_list_id = -1;

	DBHelper helper = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		if (EsaleActivity.shp.getBoolean("black_style", false)) {
			setTheme(android.R.style.Theme_Black);
		}

		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_list_memo);

		// Created before loadSettings so that it exists by the time finish calls saveSettings.
		helper = new DBHelper(this);
		order_list_id = getIntent().getExtras().getInt("order_list_id");

		loadSettings();
		setTitle("Примечание к заказу");
	}

	@Override
	public void finish()
	{
		saveSettings();
		super.finish();
	}

	private void loadSettings()
	{
		clientName = (TextView) findViewById(R.id.order_list_client);
		productName = (TextView) findViewById(R.id.order_list_product);
		memo = (EditText) findViewById(R.id.order_list_memo);

		clientName.setText(getIntent().getExtras().getString("client_name"));
		productName.setText(getIntent().getExtras().getString("product_name"));
		memo.setText(getIntent().getExtras().getString("memo"));
	}

	private void saveSettings()
	{
		// Writes the field's text for this order line on every finish, even when it was not
		// changed.
		helper.updateOrderListMemo(order_list_id, memo.getText().toString());
		return;
	}
}
