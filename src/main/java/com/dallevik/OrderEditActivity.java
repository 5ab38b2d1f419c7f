package com.dallevik;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.InputType;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

/**
 * One order of one client: the order given by extra "id", else the client's order of today (unless
 * "is_new"), else a new one whose lines are seeded from the products. Quantities are kept in pieces
 * (packs*coeff+pieces), prices per pack. A sent order (status>0) can't be changed.
 */
public class OrderEditActivity extends Activity {

	private static final int REQ_BY_PHOTO = 1;
	private static final int MENU_CATALOG = 1;
	private static final int MENU_CHECKLIST = 2;

	DBHelper helper = null;
	Cursor model = null;		// the order row
	Cursor model_grp = null;
	Cursor model_list = null;
	ListView grid_grp = null;
	ListView grid = null;
	EditText notes = null;
	EditText pay_summ = null;

	int client_id = 0;
	int order_id = 0;
	int order_date = 0;
	int status = 0;
	int type_id = 0;
	int price_type = 0;
	int prod_category_id = 0;
	int took_before = 0;
	long started = 0;
	boolean is_blocked = false;
	boolean created_here = false;
	boolean edited = false;
	boolean saved = false;
	boolean show_all = false;
	boolean only_ordered = false;
	String client_type = "";
	String client_name = "";
	String grp = "";
	double sum_nal = 0, sum_bn = 0, sum_kg = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (EsaleActivity.shp.getBoolean("black_style", false)) {
			this.setTheme(android.R.style.Theme_Black);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_edit);

		helper = new DBHelper(this);
		started = System.currentTimeMillis();

		Bundle b = getIntent().getExtras();
		client_id = b.getInt("client_id");
		order_id = b.getInt("id", 0);
		is_blocked = b.getBoolean("is_blocked", false);
		prod_category_id = b.getInt("prod_category_id", 0);
		type_id = b.getInt("add_income", 0);

		if (order_id == 0 && !b.getBoolean("is_new", false)) {
			Cursor c = helper.getOrderByClientNum(client_id);
			if (c.getCount() != 0) {
				c.moveToFirst();
				order_id = c.getInt(0);
			}
			c.close();
		}
		if (order_id == 0)
			createOrder();

		model = helper.getOrderByID(order_id);
		startManagingCursor(model);
		model.moveToFirst();
		order_date = helper.getOrderDateInt(model);
		status = helper.getOrderStatus(model);
		type_id = helper.getOrderTypeId(model);
		price_type = helper.getOrderPriceType(model);
		took_before = helper.getOrderTookSeconds(model);

		client_type = helper.getClientTypeByNum(client_id);
		client_name = helper.getClientNameByNum(client_id);
		((TextView) findViewById(R.id.order_edit_clientkod)).setText(Integer.toString(client_id));
		((TextView) findViewById(R.id.order_edit_clientname)).setText(client_name);
		((TextView) findViewById(R.id.order_edit_clientadres)).setText(helper.getClientAddressByNum(client_id));
		((TextView) findViewById(R.id.order_edit_clientphone)).setText(helper.getClientPhoneByNum(client_id));
		((TextView) findViewById(R.id.order_edit_clienttype)).setText(client_type);
		setTitle(type_id == 0 ? "Заказ" : "Приход");

		notes = (EditText) findViewById(R.id.order_edit_notes);
		notes.setText(helper.getOrderNotes(model));
		pay_summ = (EditText) findViewById(R.id.order_edit_pay_summ);
		pay_summ.setText(Integer.toString(helper.getOrderPaySum(model)));

		((Button) findViewById(R.id.order_edit_save)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (status > 0) {
					showSent();
					return;
				}
				saveOrder();
				saved = true;
				finish();
			}
		});

		((Button) findViewById(R.id.order_edit_rival)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(OrderEditActivity.this, OrderRivalActivity.class);
				i.putExtra("order_id", order_id);
				i.putExtra("client_name", getClientName());
				startActivity(i);
			}
		});

		grid_grp = (ListView) findViewById(R.id.order_edit_prodgrp_grid);
		grid_grp.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				model_grp.moveToPosition(position);
				grp = model_grp.getString(1);
				refreshList();
			}
		});

		grid = (ListView) findViewById(R.id.order_edit_grid);
		grid.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				model_list.moveToPosition(position);
				openQtyDialog(model_list);
			}
		});
		registerForContextMenu(grid);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// memo and FEFO edits of the sub-screens show on return
		refreshGroups();
		refreshList();
		refreshTotals();
	}

	@Override
	public void finish() {
		if (status == 0 && !saved) {
			// an order opened here and left empty is dropped; entered lines keep the header in step
			if (created_here && helper.getOrderSumById(order_id) == 0)
				helper.DelOrderById(order_id, client_id);
			else if (edited)
				saveOrder();
		}
		super.finish();
	}

	@Override
	protected void onDestroy() {
		helper.close();
		super.onDestroy();
	}

	private void createOrder() {
		helper.addOrder(Integer.toString(client_id), Integer.toString(helper.getDate()), "", "", 0, 0, 0, 0, type_id);
		Cursor c = helper.getReadableDatabase().rawQuery("SELECT MAX(_id) FROM orders WHERE client_kod=?",
				new String[] { Integer.toString(client_id) });
		c.moveToFirst();
		order_id = c.getInt(0);
		c.close();
		// one line per product: the line queries list only order_list rows
		helper.getWritableDatabase().execSQL("INSERT INTO order_list (order_id, product_kod, coeff, is_upak, qty, summ, price, ost, ttost, "
				+ "van_ost, van_qty, van_price, van_summ, is_bn, prev_ost, prev_qty, must_ttost, have_ttost, is_plastik) "
				+ "SELECT ?, _id, IFNULL(coeff,1), 0, 0, 0, "
				+ "IFNULL(NULLIF((SELECT price1 FROM price_by_tt WHERE product_id=products._id AND price_grp_id=(SELECT price_grp_id FROM clients WHERE _id=?)),0), IFNULL(price1,0)), "
				+ "IFNULL(ost,0), 0, IFNULL(van_ost,0), 0, 0, 0, 0, "
				+ "IFNULL((SELECT ost FROM prev_ost WHERE client_kod=? AND product_kod=products._id),0), "
				+ "IFNULL((SELECT zakaz FROM prev_ost WHERE client_kod=? AND product_kod=products._id),0), "
				+ "IFNULL(must_enter_osttt,0), 0, 0 FROM products ORDER BY category_order_num, order_num",
				new Object[] { order_id, client_id, client_id, client_id });
		helper.updateOrderStatus(order_id, 0);
		helper.updateOrderRepDate(order_id, helper.getDate());
		created_here = true;
	}

	private void saveOrder() {
		refreshTotals();
		model.requery();
		model.moveToFirst();
		int took = took_before + (int) ((System.currentTimeMillis() - started) / 1000);
		// columns this screen does not edit are passed through from the order row
		helper.updateOrder(order_id, Integer.toString(client_id), order_date, model.getString(3), notes.getText().toString(),
				price_type, sum_bn != 0 && sum_nal == 0, sum_nal + sum_bn, sum_nal, sum_bn, sum_kg, 0,
				EsaleActivity.latitude, EsaleActivity.longitude,
				helper.getOrderDeliverDate(model), helper.getOrderSelfDeliver(model), helper.getOrderFaceCount(model),
				helper.getOrderNoOrderReason(model), helper.getOrderDolgIs(model) == 1, helper.getOrderDolgDeedLine(model),
				helper.getOrderDolgNalSumm(model), helper.getOrderDolgBNSumm(model), took, helper.getOrderVanSum(model),
				helper.StrToInt(pay_summ.getText().toString()), helper.getOrderIsImmediate(model), helper.getOrderIsPlastik(model),
				helper.getOrderDeliverTime1(model), helper.getOrderDeliverTime2(model));
		helper.updateOrderRepDate(order_id, order_date);
	}

	private String where() {
		String s = "";
		if (prod_category_id != 0)
			s = s + " AND (SELECT category_id FROM products WHERE _id=product_kod)=" + Integer.toString(prod_category_id);
		if (only_ordered)
			s = s + " AND IFNULL(qty,0)<>0";
		return s;
	}

	private void refreshGroups() {
		model_grp = helper.getOrderListProdGrpById(order_id, where(), client_type, client_id, show_all);
		startManagingCursor(model_grp);
		if (grp.equals("") && model_grp.moveToFirst())
			grp = model_grp.getString(1);
		grid_grp.setAdapter(new GrpAdapter(model_grp));
	}

	private void refreshList() {
		model_list = helper.getOrderListByGroup(order_id, grp == null ? "not found" : grp, where(), client_type, client_id, "");
		startManagingCursor(model_list);
		grid.setAdapter(new LineAdapter(model_list));
	}

	private void refreshTotals() {
		Cursor c = helper.getReadableDatabase().rawQuery("SELECT IFNULL(SUM(CASE WHEN IFNULL(is_bn,0) IN (1,3) THEN 0 ELSE summ END),0), "
				+ "IFNULL(SUM(CASE WHEN IFNULL(is_bn,0) IN (1,3) THEN summ ELSE 0 END),0), IFNULL(SUM(kg),0) FROM order_list WHERE order_id=?",
				new String[] { Integer.toString(order_id) });
		c.moveToFirst();
		sum_nal = c.getDouble(0);
		sum_bn = c.getDouble(1);
		sum_kg = c.getDouble(2);
		c.close();
		((TextView) findViewById(R.id.order_edit_result_summ_nal)).setText(Double.toString(sum_nal));
		((TextView) findViewById(R.id.order_edit_result_summ_bn)).setText(Double.toString(sum_bn));
		((TextView) findViewById(R.id.order_edit_result_summ)).setText(Double.toString(helper.myRound(sum_nal + sum_bn)));
		((TextView) findViewById(R.id.order_edit_result_kg)).setText(Double.toString(sum_kg));
	}

	private String getClientName() {
		return Integer.toString(client_id) + " - " + client_name;
	}

	private void showSent() {
		new AlertDialog.Builder(this).setMessage("Заказ отправлен, изменить нельзя.").setPositiveButton("OK", null).show();
	}

	private void openQtyDialog(Cursor c) {
		if (status > 0) {
			showSent();
			return;
		}
		if (is_blocked) {
			new AlertDialog.Builder(this).setMessage("Клиент заблокирован.").setPositiveButton("OK", null).show();
			return;
		}
		final int line_id = c.getInt(0);
		final int prod_id = helper.getOrderListProductNum(c);
		final int coeff = Math.max(1, helper.getOrderListCoeff(c));
		final int qty = c.getInt(4);
		final int ttost = c.getInt(8);
		final double kg = helper.getOrderListKg(c);
		final int rec_qty = helper.getOrderListRecQty(c);
		final int van_qty = c.getInt(23);
		final double van_price = c.getDouble(24);
		final double van_summ = c.getDouble(25);
		final int have_ttost = helper.getOrderListHaveTTOst(c);
		final double price = helper.getProductPriceByPayType(client_id, prod_id, price_type, false);

		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.order_edit_dlg);
		dialog.setTitle("Количество");
		((TextView) dialog.findViewById(R.id.order_edit_dlg_name)).setText(helper.getOrderListName(c));
		((TextView) dialog.findViewById(R.id.order_edit_dlg_price_up)).setText(Double.toString(price));
		final EditText qty_up = (EditText) dialog.findViewById(R.id.order_edit_dlg_qty_up);
		final EditText qty_sh = (EditText) dialog.findViewById(R.id.order_edit_dlg_qty_sh);
		final CheckBox paybn = (CheckBox) dialog.findViewById(R.id.order_edit_dlg_paybn);
		qty_up.setText(Integer.toString(qty / coeff));
		qty_sh.setText(Integer.toString(qty % coeff));
		qty_up.setInputType(InputType.TYPE_NULL);
		qty_sh.setInputType(InputType.TYPE_NULL);
		int is_bn = helper.getOrderListIsBN(c);
		paybn.setChecked(is_bn == 1 || is_bn == 3);

		((Button) dialog.findViewById(R.id.order_edit_dlg_save)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int q = helper.StrToInt(qty_up.getText().toString()) * coeff + helper.StrToInt(qty_sh.getText().toString());
				double summ = helper.myRound(q * price / coeff);
				helper.updateOrderListQty(order_id, line_id, prod_id, q, ttost, price, summ, 0, coeff, kg, client_id, order_date,
						rec_qty, van_qty, van_price, van_summ, have_ttost, type_id);
				helper.updateOrderListIsBN(line_id, paybn.isChecked() ? 1 : 0);
				edited = true;
				dialog.dismiss();
				refreshGroups();
				refreshList();
				refreshTotals();
			}
		});

		int[] digits = { R.id.order_edit_dlg_digit0, R.id.order_edit_dlg_digit1, R.id.order_edit_dlg_digit2,
				R.id.order_edit_dlg_digit3, R.id.order_edit_dlg_digit4, R.id.order_edit_dlg_digit5,
				R.id.order_edit_dlg_digit6, R.id.order_edit_dlg_digit7, R.id.order_edit_dlg_digit8,
				R.id.order_edit_dlg_digit9 };
		for (int i = 0; i < 10; i++)
			((Button) dialog.findViewById(digits[i])).setOnClickListener(new DialogOrderListener_Digit(dialog, i));
		Button digitback = (Button) dialog.findViewById(R.id.order_edit_dlg_digit_back);
		digitback.setOnClickListener(new DialogOrderListener_Digit(dialog, -1));
		digitback.setText("<<");

		dialog.show();
		qty_up.requestFocus();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQ_BY_PHOTO && resultCode == RESULT_OK) {
			int pid = data.getIntExtra("product_id", 0);
			Cursor c = helper.getOrderListByAll(order_id, "", " AND product_kod=" + Integer.toString(pid), client_type, client_id);
			if (c.moveToFirst())
				openQtyDialog(c);
			c.close();
		}
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.order_menu, menu);
		menu.add(0, MENU_CHECKLIST, 0, "Чек-лист");
		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		if (item.getItemId() == R.id.order_menu_showall) {
			show_all = !show_all;
			grp = "";
			refreshGroups();
			refreshList();
		} else if (item.getItemId() == R.id.order_menu_onlyordered) {
			only_ordered = !only_ordered;
			grp = "";
			refreshGroups();
			refreshList();
		} else if (item.getItemId() == R.id.order_menu_aktsverka) {
			Intent i = new Intent(this, AktSverkaActivity.class);
			i.putExtra("to_web", "/view/clientinfo.php?base_id=" + EsaleActivity.ca_num + "&client_id=" + Integer.toString(client_id) + "&"
					+ EsaleActivity.getHasCode());
			startActivity(i);
		} else if (item.getItemId() == R.id.order_menu_photo) {
			startActivity(new Intent(this, PhotoListActivity.class));
		} else if (item.getItemId() == MENU_CHECKLIST) {
			Intent i = new Intent(this, CheckListActivity.class);
			i.putExtra("client_id", client_id);
			startActivity(i);
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		if (v.getId() == R.id.order_edit_grid) {
			// point the cursor at the long-pressed line
			model_list.moveToPosition(((AdapterContextMenuInfo) menuInfo).position);
			menu.setHeaderTitle(helper.getOrderListName(model_list));
			getMenuInflater().inflate(R.menu.order_dlg_menu, menu);
			menu.add(0, MENU_CATALOG, 0, "Каталог");
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean result = true;
		if (item.getItemId() == R.id.order_menu_dlg_fefo) {
			Intent i = new Intent(this, OrderListFEFOActivity.class);
			i.putExtra("order_id", order_id);
			i.putExtra("prod_id", helper.getOrderListProductNum(model_list));
			i.putExtra("coeff", helper.getOrderListCoeff(model_list));
			i.putExtra("client_name", getClientName());
			i.putExtra("product_name", helper.getOrderListName(model_list));
			startActivity(i);
		} else if (item.getItemId() == R.id.order_menu_dlg_notes) {
			Intent i = new Intent(this, OrderListMemoActivity.class);
			i.putExtra("order_list_id", model_list.getInt(0));
			i.putExtra("client_name", getClientName());
			i.putExtra("product_name", helper.getOrderListName(model_list));
			i.putExtra("memo", helper.getOrderListMemo(model_list));
			startActivity(i);
		} else if (item.getItemId() == R.id.order_menu_dlg_photo) {
			Intent i = new Intent(this, OrderByPhotoActivity.class);
			i.putExtra("group_1", grp);
			i.putExtra("product_id", helper.getOrderListProductNum(model_list));
			i.putExtra("order_id", order_id);
			i.putExtra("is_van", false);
			startActivityForResult(i, REQ_BY_PHOTO);
		} else if (item.getItemId() == MENU_CATALOG) {
			Intent i = new Intent(this, CatalogActivity.class);
			i.putExtra("product_id", helper.getOrderListProductNum(model_list));
			startActivity(i);
		} else {
			result = super.onContextItemSelected(item);
		}
		return result;
	}

	class GrpAdapter extends CursorAdapter {
		GrpAdapter(Cursor c) {
			super(OrderEditActivity.this, c);
		}

		@Override
		public void bindView(View row, Context context, Cursor c) {
			((TextView) row.findViewById(R.id.order_edit_prodgrp_name)).setText(c.getString(1));
			((TextView) row.findViewById(R.id.order_edit_prodgrp_summ)).setText(Double.toString(c.getDouble(2)));
		}

		@Override
		public View newView(Context context, Cursor c, ViewGroup parent) {
			return getLayoutInflater().inflate(R.layout.order_edit_prodgrp_row, parent, false);
		}
	}

	class LineAdapter extends CursorAdapter {
		LineAdapter(Cursor c) {
			super(OrderEditActivity.this, c);
		}

		@Override
		public void bindView(View row, Context context, Cursor c) {
			// getStringFromQty divides by coeff
			int coeff = Math.max(1, helper.getOrderListCoeff(c));
			((TextView) row.findViewById(R.id.order_edit_row_name)).setText(helper.getOrderListName(c));
			((TextView) row.findViewById(R.id.order_edit_row_ost)).setText(helper.getStringFromQty(c.getInt(3), coeff));
			((TextView) row.findViewById(R.id.order_edit_row_qty)).setText(helper.getStringFromQty(c.getInt(4), coeff));
			((TextView) row.findViewById(R.id.order_edit_row_price)).setText(Double.toString(c.getDouble(6)));
			((TextView) row.findViewById(R.id.order_edit_row_sum)).setText(Double.toString(helper.getOrderListSumm(c)));
		}

		@Override
		public View newView(Context context, Cursor c, ViewGroup parent) {
			return getLayoutInflater().inflate(R.layout.order_edit_row, parent, false);
		}
	}

	/**
	 * The on-screen keypad of the quantity dialog: digits 0-9 append to the focused field, -1
	 * deletes its last character.
	 */
	protected class DialogOrderListener_Digit implements View.OnClickListener {
		private Dialog dialog;
		private int digit;

		public DialogOrderListener_Digit(Dialog dialog, int digit) {
			this.dialog = dialog;
			this.digit = digit;
		}

		public void onClick(View v) {
			EditText e = (EditText) dialog.getCurrentFocus();
			if (digit >= 0 && digit <= 9)
				e.getText().append(Integer.toString(digit));
			if (digit == -1) {
				String s = e.getText().toString();
				if (s.length() != 0) {
					s = s.substring(0, s.length() - 1);
					e.setText(s);
					e.setSelection(s.length(), s.length());
				}
			}
		}
	}
}
