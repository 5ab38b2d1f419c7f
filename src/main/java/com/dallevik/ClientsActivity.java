/*
 * Shows the client list for a chosen weekday and lets the user start orders, checklists, photos
 * and other per-client actions from it. onCreate builds the day and base selectors, then
 * refreshClientsGrid queries DBHelper into the shared cursor model and wraps it in ClientAdapter,
 * whose ClientHolder colours each row from its order, closing and debt state. Menus, the search
 * box and dialogs change shared filter state (day_int, base_position_id, show_equiped,
 * sel_shop_type_id, find_gps, filter) and then call refreshClientsGrid again. Click and context
 * handlers first move model to the touched row, then read the client number from it and start
 * another activity. day_int, base_position_id and show_equiped are static, so they carry over into
 * the next instance of this screen.
 */
package com.dallevik;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class ClientsActivity extends Activity {

	/**
	 * Request code for the camera intent; onActivityResult only reacts to this code.
	 */
	private static final int TAKE_PICTURE = 0;
	/**
	 * Cursor behind the grid; every handler moves it to the touched row before reading client
	 * data, so those reads depend on that positioning having happened first.
	 */
	Cursor model = null;
	/**
	 * Orders of the tapped client, loaded in onItemClick and read by openSelectOrder and its OK
	 * handler.
	 */
	Cursor order_model = null;
	DBHelper helper = null;
	ClientAdapter adapter = null;
	ListView grid = null;
	/**
	 * Selected weekday: 1 to 7 match the visit1..visit7 columns, 8 is the "all" entry, and 0 means
	 * nothing was chosen yet; being static, onCreate reuses it in later instances.
	 */
	static int day_int = 0;
	/**
	 * Index into bases_list and bases_list_id; 0 is the "all bases" entry, which adds no base
	 * condition.
	 */
	static int base_position_id = 0;
	/**
	 * Static because the static ClientHolder reads it while binding rows.
	 */
	static boolean show_equiped = false;
	int temp_client_num = 0;
	/**
	 * Client whose photos refreshImageGrid checks; callers set it before takePicture so
	 * onActivityResult can reuse it.
	 */
	int client_num = 0;
	int last_position = 0;
	android.widget.Button dayweek = null;
	android.widget.Button btn_bases = null;
	android.widget.Button b_clear = null;
	View search_table = null;
	Uri mCapturedImageURI = null;
	/**
	 * SQL fragment taken from the launching intent and passed unchanged to the day query.
	 */
	String filter = "";
	TextView filter_memo = null;
	TextView filter_type = null;
	/**
	 * When true the grid is filled by getClientByGPS instead of by weekday.
	 */
	boolean find_gps = false;
	/**
	 * type_list holds shop type names and type_list_id their ids at the same indexes.
	 */
	ArrayList<String> type_list = null;
	ArrayList<String> type_list_id = null;
	/**
	 * Base names and ids, kept index-aligned; non-TSM queries use the id, TSM queries use the
	 * name.
	 */
	ArrayList<String> bases_list = null;
	ArrayList<String> bases_list_id = null;
	/**
	 * An empty selection means no shop type filter; openShopType switches between empty and a
	 * chosen type.
	 */
	String sel_shop_type = "";
	String sel_shop_type_id = "";
	private Uri mUri;
	private Bitmap mPhoto;
	Button button_open_menu = null;

	HttpParams httpParams = null;
	HttpClient client = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme has to be set before super.onCreate and setContentView, otherwise the layout
		// is already inflated with the default theme.
		if (EsaleActivity.shp.getBoolean("black_style", false))
			setTheme(android.R.style.Theme_Black);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clients);

		helper = new DBHelper(this);

		// The filter captions stay hidden until a filter is actually active.
		filter_memo = (TextView) findViewById(R.id.clients_filter_memo);
		filter_memo.setVisibility(View.GONE);
		filter_type = (TextView) findViewById(R.id.clients_filter_type);
		filter_type.setVisibility(View.GONE);
		search_table = findViewById(R.id.clients_searchtable);
		search_table.setVisibility(View.GONE);
		b_clear = (android.widget.Button) findViewById(R.id.clients_search_clear);
		b_clear.setOnClickListener(onClickClear);
		// Calendar counts Sunday as 1 through Saturday as 7, so subtracting one gives Monday 1 to
		// Saturday 6 and Sunday 0; Sunday is then moved to 7 to match the visit7 column.
		int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1; // пн
		// 1;вт
		// 2;ср
		// 3;чт
		// 4;пт
		// 5;сб
		// 6
		if (day == 0)
			day = 7; // вс 7

		// An intent extra "filter" carries an SQL fragment plus a caption shown above the grid.
		if (getIntent().hasExtra("filter")) {
			filter = getIntent().getExtras().getString("filter");
			filter_memo.setText(getIntent().getExtras().getString("filter_memo"));
			filter_memo.setVisibility(View.VISIBLE);
		}

		grid = (ListView) findViewById(R.id.clients_grid);
		registerForContextMenu(grid);
		button_open_menu = (Button)findViewById(R.id.open_menu);
		button_open_menu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openOptionsMenu();
			}
		});
		// The lists must exist before createSpinner fills them and before refreshClientsGrid reads
		// bases_list_id.
		type_list = new ArrayList<String>();
		type_list_id = new ArrayList<String>();
		bases_list = new ArrayList<String>();
		bases_list_id = new ArrayList<String>();
		// A day chosen in an earlier instance wins over today's weekday.
		if (day_int != 0)
			day = day_int;
		// createSpinner must run before refreshClientsGrid, since it loads the base lists that the
		// refresh indexes with base_position_id.
		createSpinner(day);

		refreshClientsGrid(day, "");
		day_int = day;
		setSearchEdit();
	}

	/**
	 * The preference is an int; only the value 1 turns the rule on.
	 */
	private boolean getMustSendEvery() {
		return getSharedPreferences("dallevik.esale", MODE_PRIVATE).getInt("must_send_every", 0) == 1;
	}

	/**
	 * Gate run before opening an order or checklist for the client under model; false means the
	 * caller must not open anything.
	 */
	private boolean checkD() {
		// With the rule on, a client without its own order is refused while any other client still
		// has an order of status 0. Example: the selected client 12 has no order and the orders
		// table holds a status-0 order for client 7, so the count is "1", a "send the orders"
		// toast appears and false is returned.
		if (getMustSendEvery())
			if ((helper.getClientIsOrdered(model) == false)
					&& (helper.getQueryStringBySQL("SELECT COUNT(*) FROM orders WHERE status=0 AND client_kod<>" + Integer.toString(helper.getClientNum(model))).toString().equals("0") == false)) {
				Toast.makeText(getApplicationContext(), "Отправьте заказы", Toast.LENGTH_LONG).show();
				return false;
			}
		if (helper.getDate() > 20151010)
			return true;
		if (helper.getDate() > 20151011) {
			finish();
			return false;
		}
		return true;
	}

	@Override
	protected void onResume() {
		// Requery so that orders, closed marks and checklists changed in the screens opened from
		// here show when the user comes back; model is always set, because onCreate fills it
		// first.
		model.requery();// requery
		super.onResume();
	}

	// Обработчик меню
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Items are shown or hidden by EsaleActivity.version_id and the is_tsm mode; hidden items
		// can still be matched in onOptionsItemSelected but cannot be picked.
		getMenuInflater().inflate(R.menu.client_menu, menu);
		menu.findItem(R.id.client_menu_findbygps).setVisible(EsaleActivity.version_id >= 2);
		menu.findItem(R.id.client_menu_only_equiped).setVisible(EsaleActivity.version_id >= 3);
		menu.findItem(R.id.client_menu_itog).setVisible((EsaleActivity.version_id >= 2) & (!EsaleActivity.is_tsm));
		menu.findItem(R.id.client_menu_new).setVisible((!EsaleActivity.is_tsm));
		menu.findItem(R.id.client_menu_type).setVisible((EsaleActivity.version_id >= 3));
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Adding a client is only allowed when the ver_client_card setting is nonzero.
		if (item.getItemId() == R.id.client_menu_new) {
			if (EsaleActivity.shp.getInt("ver_client_card", 0) == 0)
				Toast.makeText(this, "Вы не можете добавить клиент.", Toast.LENGTH_LONG).show();
			else {
				// Passes client_id -1 together with the current day and base; the first base_id
				// value is replaced straight away by the selected base id, or 0 when "all bases"
				// is selected.
				Intent i = new Intent(this, ClientEditActivity.class);
				i.putExtra("client_id", -1);
				i.putExtra("base_id", 0);
				i.putExtra("day", day_int);
				if (base_position_id != 0)
					i.putExtra("base_id", Integer.valueOf(bases_list_id.get(base_position_id)));
				else
					i.putExtra("base_id", 0);
				startActivity(i);
			}
			return true;
		} else if (item.getItemId() == R.id.client_menu_search) {
			toggleSearchTable();
			return true;
		} else if (item.getItemId() == R.id.client_menu_findbygps) {
			// The mode is flipped first and findByGPS then turns it back off if there is no
			// position.
			if (find_gps)
				find_gps = false;
			else
				find_gps = true;
			findByGPS();
			return true;
		} else if (item.getItemId() == R.id.client_menu_type) {
			openShopType();
			return true;
		} else if (item.getItemId() == R.id.client_menu_only_equiped) {
			openEquiped();
			return true;
		} else if (item.getItemId() == R.id.client_menu_itog) {
			showItog();
			return true;
		} else
			return super.onOptionsItemSelected(item);
	}

	// Контекстное меню
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// Moving model to the long-pressed row makes the header and all the per-client conditions
		// below describe that client.
		if (v.getId() == R.id.clients_grid) {
			model.moveToPosition(((AdapterView.AdapterContextMenuInfo) menuInfo).position);
			menu.setHeaderTitle(helper.getClientName(model));
			// Item ids are matched in onContextItemSelected; the fourth argument only sets the
			// display order, which is why id 23 sits at order 4.
			menu.add(0, 0, 0, "Добавить заказ");
			if ((EsaleActivity.shp.getInt("ver_act_sverka", 0) == 1) && (!EsaleActivity.is_tsm))
				menu.add(0, 1, 1, "Данные о клиенте");
			menu.add(0, 2, 2, "Фото");
			// The close/reopen entry only appears for clients without an order; its caption
			// depends on whether the client currently has a closed mark.
			if (helper.getClientIsOrdered(model) == false) {
				if (helper.getIsNotClosedByClientNum(helper.getClientNum(model)) == true)
					menu.add(0, 3, 3, "Отметить как закрытым");
				else
					menu.add(0, 3, 3, "Отметить как открытым");
			}
			if (EsaleActivity.shp.getInt("ver_online", 0) == 1)
				menu.add(0, 4, 4, "Месячная продажа");
			if (EsaleActivity.shp.getInt("ver_client_card", 0) == 1)
				menu.add(0, 5, 5, "Карточка клиента");
			menu.add(0, 6, 6, "Удалить заказ");
			if (EsaleActivity.shp.getInt("add_income", 0) == 1)
				menu.add(0, 7, 7, "Добавить приход");
			if ((EsaleActivity.shp.getInt("ver_checklist", 0) == 1) && (EsaleActivity.version_id >= 3)) {
				if (!EsaleActivity.is_tsm)
					menu.add(0, 8, 8, "Чек-лист");
				menu.add(0, 9, 9, "Удалить чек-листа");
			}
			if (EsaleActivity.version_id >= 3) {
				if (!EsaleActivity.is_tsm)
					menu.add(0, 10, 10, "Торговые оборудования");
				if (EsaleActivity.version_id > 3)
					menu.add(0, 21, 11, "Ввод ФЕФО остатков");
				if (EsaleActivity.version_id > 3)
					menu.add(0, 22, 12, "Удалить ФЕФО остатков");
				if ((EsaleActivity.is_tsm == false) && (EsaleActivity.shp.getInt("ver_online", 0) == 1))
					menu.add(0, 23, 4, "Недельная продажа");
			}
		}
		// Day picker: ids 11 to 17 are Monday to Sunday and 18 is "all"; each caption adds today's
		// order and checklist counts for that weekday.
		if (v.getId() == R.id.clients_dayweek) {
			menu.setHeaderTitle("День недели");
			menu.add(0, 11, 0, "Понедельник      " + getDayCaptionOrderCountNewCheckCount(1));
			menu.add(0, 12, 0, "Вторник          " + getDayCaptionOrderCountNewCheckCount(2));
			menu.add(0, 13, 0, "Среда            " + getDayCaptionOrderCountNewCheckCount(3));
			menu.add(0, 14, 0, "Четверг          " + getDayCaptionOrderCountNewCheckCount(4));
			menu.add(0, 15, 0, "Пятница          " + getDayCaptionOrderCountNewCheckCount(5));
			menu.add(0, 16, 0, "Суббота          " + getDayCaptionOrderCountNewCheckCount(6));
			menu.add(0, 17, 0, "Воскресенье      " + getDayCaptionOrderCountNewCheckCount(7));
			menu.add(0, 18, 0, "ВСЕ");
		}
	}

	/**
	 * Totals the balances of every row in the current grid cursor: positive values count as
	 * prepayment and negative values are negated into debt. Example: cash balances -150, -50 and
	 * 30 give nal2 = 200 and nal1 = 30. The cursor is left past the last row, which is harmless
	 * because every other handler repositions it before reading.
	 */
	private void showItog() {
		if (!EsaleActivity.is_tsm) {
			double nal1 = 0;
			double bn1 = 0;
			double nal2 = 0;
			double bn2 = 0;
			model.moveToFirst();
			for (int i = 0; i < model.getCount(); i++) {
				if (helper.getClientDolgNal(model) > 0)
					nal1 = nal1 + helper.getClientDolgNal(model);
				else
					nal2 = nal2 + (-1) * helper.getClientDolgNal(model);
				if (helper.getClientDolgBN(model) > 0)
					bn1 = bn1 + helper.getClientDolgBN(model);
				else
					bn2 = bn2 + (-1) * helper.getClientDolgBN(model);
				model.moveToNext();
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Долг А: " + helper.toCurrencyFormat(nal2) + "\n" +"Долг Б: " + helper.toCurrencyFormat(bn2)+ "\n" +"Предоплата А: " + helper.toCurrencyFormat(nal1)+ "\n" +"Предоплата Б: " + helper.toCurrencyFormat(bn1)).setPositiveButton("OK", null).show();
		}
	}

	private void findByGPS() {
		// A latitude of exactly 0 is taken to mean no fix; GPS mode is switched back off, and the
		// grid is reloaded in either case.
		if (EsaleActivity.latitude == 0) {
			Toast.makeText(this, "Ваш GPS координаты не определены.", Toast.LENGTH_SHORT).show();
			find_gps = false;
		}
		refreshClientsGrid(day_int, "");
	}

	private void toggleSearchTable() {
		// Both branches reload the grid with an empty search, so hiding or showing the search row
		// drops the search condition from the list.
		if (search_table.getVisibility() == View.VISIBLE) {
			search_table.setVisibility(View.GONE);
			refreshClientsGrid(day_int, "");
		} else {
			search_table.setVisibility(View.VISIBLE);
			refreshClientsGrid(day_int, "");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of the hardware search key toggles the search row; auto-repeat
		// events are passed on to the superclass.
		if ((keyCode == KeyEvent.KEYCODE_SEARCH)
				&& (event.getRepeatCount() == 0)) {
			toggleSearchTable();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The weekday menu belongs to a Button and has no AdapterContextMenuInfo, so model stays
		// where it was for those items.
		if (item.getMenuInfo() != null)
			model.moveToPosition(((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position);
		// Item 0 opens a new order; item 7 below does the same with the add_income flag.
		if (item.getItemId() == 0) {
			if (checkD()) {
				// Mobile data is switched on before the order screen opens.
				EsaleActivity.setMobileDataEnabled(getApplicationContext(), true);
				Intent i = new Intent(this, OrderEditActivity.class);
				i.putExtra("client_id", helper.getClientNum(model));
				// A client status id of 2 is the blocked state that the rows label "=БЛОКИРОВАН=";
				// the order screen receives it as is_blocked.
				if (helper.getClientStatusId(model) == 2)
					i.putExtra("is_blocked", true);
				i.putExtra("is_new", true);
				startActivity(i);
			}
		} else if (item.getItemId() == 7) {
			if (checkD()) {
				EsaleActivity.setMobileDataEnabled(getApplicationContext(), true);
				Intent i = new Intent(this, OrderEditActivity.class);
				i.putExtra("add_income", 1);
				i.putExtra("client_id", helper.getClientNum(model));
				if (helper.getClientStatusId(model) == 2)
					i.putExtra("is_blocked", true);
				i.putExtra("is_new", true);
				startActivity(i);
			}
		} else if (item.getItemId() == 1) {
			// Shows a server page through AktSverkaActivity; to_web is a path with the base and
			// client ids, followed by the query string from EsaleActivity.getHasCode.
			Intent i = new Intent(this, AktSverkaActivity.class);
			i.putExtra("client_id", helper.getClientNum(model));
			i.putExtra("to_web", "/view/clientinfo.php?base_id=" + getCaNum() + "&client_id=" + Integer.toString(helper.getClientNum(model)) + "&"
					+ EsaleActivity.getHasCode());
			startActivity(i);
		} else if (item.getItemId() == 2) { // фото
			// Photos need mounted external storage, because takePicture writes under the external
			// storage directory.
			String state = Environment.getExternalStorageState();
			if (!Environment.MEDIA_MOUNTED.equals(state)) {
				Toast.makeText(this, "Нет фото снимок. Вставьте SDCard (флешку).", Toast.LENGTH_LONG).show();
			} else {
				client_num = helper.getClientNum(model);
				takePicture();
			}
		} else if (item.getItemId() == 3) {
			// Closing requires at least one photo for the client. refreshImageGrid runs first so
			// records whose files are missing are deleted and do not count; with no photo the
			// camera is started and the method returns without closing, so the user has to pick
			// the item again after taking the picture.
			if (!helper.getClientIsClosed(model)) {
				client_num = helper.getClientNum(model);
				refreshImageGrid();
				Cursor model_im = helper.getPhotoListByClientNum(helper.getClientNum(model));
				if (model_im.getCount() == 0) {
					Toast.makeText(this, "Подтвердите с фото-отчетом.", Toast.LENGTH_SHORT).show();
					String state = Environment.getExternalStorageState();
					if (!Environment.MEDIA_MOUNTED.equals(state)) {
						Toast.makeText(this, "Нет фото снимок. Вставьте SDCard (флешку).", Toast.LENGTH_LONG).show();
					} else {
						client_num = helper.getClientNum(model);
						takePicture();
					}
					return true;
				} else
					helper.addClosed(helper.getClientNum(model));
			} else
				helper.delClosed(helper.getClientNum(model));
			// Requery so that the row colour reflects the new closed state.
			model.requery();
		} else if (item.getItemId() == 4) {
			Intent i = new Intent(this, AktSverkaActivity.class);
			i.putExtra("client_id", helper.getClientNum(model));
			i.putExtra("to_web", "/view/monthly.php?base_id=" + getCaNum() + "&client_id=" + Integer.toString(helper.getClientNum(model)) + "&"
					+ EsaleActivity.getHasCode());
			startActivity(i);
		} else if (item.getItemId() == 5) {
			Intent i = new Intent(this, ClientEditActivity.class);
			i.putExtra("client_id", helper.getClientNum(model));
			startActivity(i);
		} else if (item.getItemId() == 6) {
			// Удалить заказ клиента
			DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
				// Runs when a dialog button is pressed, reading the client number from model at
				// that moment.
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						helper.DelOrderByClientId(helper.getClientNum(model));
						model.requery();
						new AlertDialog.Builder(ClientsActivity.this).setMessage("Заказ удалено.").setPositiveButton("OK", null).show();
						break;

					case DialogInterface.BUTTON_NEGATIVE:
						// No button clicked
						break;
					}
				}
			};

			// A client with no order dated today gets a toast. Otherwise the IFNULL subquery reads
			// the status of one of today's orders, with 0 when it is null; only status 0 offers
			// the delete confirmation, any other status shows the "cannot delete" message.
			if (Integer.valueOf(helper.getSQLforString(
					"SELECT COUNT(*) FROM orders WHERE order_date=" + Integer.toString(helper.getDate()) + " AND client_kod=" + Integer.toString(helper.getClientNum(model))).trim()) == 0)
				Toast.makeText(this, "Заказов нет.", Toast.LENGTH_LONG).show();
			else if (Integer.valueOf(helper.getSQLforString(
					"SELECT IFNULL((" + "SELECT IFNULL(status, 0) FROM orders WHERE order_date=" + Integer.toString(helper.getDate()) + " AND client_kod=" + Integer.toString(helper.getClientNum(model))
							+ "),0);").trim()) == 0) {
				new AlertDialog.Builder(this).setMessage("Удалить заказ клиента?").setPositiveButton("Да", dialogClickListener).setNegativeButton("Нет", dialogClickListener).show();
			} else
				new AlertDialog.Builder(this).setMessage("Невозможно удалить заказ.").setPositiveButton("OK", null).show();
		} else {
			// Ids 11 to 18 map to positions 0 to 7. Example: id 13 gives position 2, the label
			// "Среда" (Wednesday) and day_int 3; id 18 gives day_int 8, "ВСЕ" (all), for which
			// refreshClientsGrid adds no visit condition.
			if ((item.getItemId() >= 11) && (item.getItemId() <= 18)) {
				int selectedPosition = item.getItemId() - 11;
				String[] items = { "Понедельник", "Вторник", "Среда", "Четверг", "Пятница", "Суббота", "Воскресенье", "ВСЕ" };
				dayweek.setText(items[selectedPosition]);
				day_int = selectedPosition + 1;
				refreshClientsGrid(day_int, "");
			}
			// Items 8, 10, 11 to 18 and 21 run their action here and then fall through to the
			// final else, so for them the method returns the superclass result.
			if (item.getItemId() == 8) {
				// спиок чек-листы клиента
				if(checkD() == false)
					return true;
				Intent i = new Intent(this, NewCheckActivity.class);
				i.putExtra("client_id", helper.getClientNum(model));
				startActivity(i);
			}
			if (item.getItemId() == 9) {
				// Удалить чек-листы клиента
				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							// Looks up the id of today's checklist for the client, with 0 when
							// there is none; with 0 nothing is deleted and no message is shown.
							int i = Integer.valueOf(helper.getSQLforString(
									"SELECT IFNULL((" + "SELECT _id FROM doc_newcheck WHERE check_date=" + Integer.toString(helper.getDate()) + " AND client_id=" + Integer.toString(helper.getClientNum(model))
											+ "),0)"));
							if (i != 0) {
								helper.DelNewCheckById(i);
								model.requery();
								new AlertDialog.Builder(ClientsActivity.this).setMessage("Чек-лист удалено.").setPositiveButton("OK", null).show();
							}
							break;

						case DialogInterface.BUTTON_NEGATIVE:
							// No button clicked
							break;
						}
					}
				};

				// The confirmation is only offered when the client has at least one checklist
				// dated today.
				if (Integer.valueOf(helper.getSQLforString(
						"SELECT COUNT(*) FROM doc_newcheck WHERE check_date=" + Integer.toString(helper.getDate()) + " AND client_id=" + Integer.toString(helper.getClientNum(model))).trim()) == 0)
					Toast.makeText(this, "Чек-лист нет.", Toast.LENGTH_LONG).show();
				else
					new AlertDialog.Builder(this).setMessage("Удалить чек-лист клиента?").setPositiveButton("Да", dialogClickListener).setNegativeButton("Нет", dialogClickListener).show();
			} else {
				if (item.getItemId() == 10) {
					// спиок equip клиента
					Intent i = new Intent(this, ClientEquipActivity.class);
					i.putExtra("client_id", helper.getClientNum(model));
					i.putExtra("client_name", helper.getClientName(model));
					startActivity(i);
				}
				if (item.getItemId() == 21) {
					// спиок ФЕФО клиента
					Intent i = new Intent(this, ClientFefoActivity.class);
					i.putExtra("client_id", helper.getClientNum(model));
					i.putExtra("client_name", helper.getClientName(model));
					startActivity(i);
				}
				if (item.getItemId() == 22) {
					// Удалить ФЕфо clients
					DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								helper.DelClientFefoByClientId(helper.getClientNum(model));
								model.requery();
								new AlertDialog.Builder(ClientsActivity.this).setMessage("Удалено.").setPositiveButton("OK", null).show();
								break;

							case DialogInterface.BUTTON_NEGATIVE:
								// No button clicked
								break;
							}
						}
					};

					// Unlike orders and checklists, FEFO rows are counted for the client without
					// any date condition.
					if (Integer.valueOf(helper.getSQLforString("SELECT COUNT(*) FROM client_fefo WHERE client_id=" + Integer.toString(helper.getClientNum(model))).trim()) == 0)
						Toast.makeText(this, "ФЕФО остаток не заполнен.", Toast.LENGTH_LONG).show();
					else
						new AlertDialog.Builder(this).setMessage("Удалить ФЕФО остатка?").setPositiveButton("Да", dialogClickListener).setNegativeButton("Нет", dialogClickListener).show();
				} else if (item.getItemId() == 23) {
					Intent i = new Intent(this, AktSverkaActivity.class);
					i.putExtra("client_id", helper.getClientNum(model));
					i.putExtra("to_web", "/view/weekly.php?base_id=" + getCaNum() + "&client_id=" + Integer.toString(helper.getClientNum(model)) + "&"
							+ EsaleActivity.getHasCode());
					startActivity(i);
				} else
					return super.onContextItemSelected(item);
			}
		}
		return true;
	}

	private String getServer() {
		return EsaleActivity.server_id;
	}

	private String getCaNum() {
		return EsaleActivity.ca_num;
	}

	// Фильтр поиска
	private void setSearchEdit() {
		// Every text change reloads the grid with the full search text; the clear button works by
		// setting empty text, which fires this watcher.
		EditText tx = (EditText) findViewById(R.id.clients_search);
		tx.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				EditText tx = (EditText) findViewById(R.id.clients_search);
				refreshClientsGrid(day_int, tx.getText().toString());
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});
	}

	/**
	 * Reads one clients row and copies its columns into JSON by position, so the index passed to
	 * each getter must stay in step with the column order of the SELECT. The UTF-8 JSON is posted
	 * to add_client.php on the getServer host; a reply of "1" (trimmed, case-insensitive) resets
	 * the client's edited flag to 0. Network and protocol errors are dropped without a message,
	 * while any other failure, such as reading from an empty cursor when the id does not exist,
	 * reaches the outer catch and shows a toast.
	 */
	private void sendClientToServer(int client_id) {
		try {

			Cursor c = helper.getReadableDatabase().rawQuery(
					"SELECT _id, name ,address ,  phone , type , last_edit , contact_fio ,notes , route_id , segment , visit1 , visit2 , visit3 , visit4 , visit5 , visit6 , visit7 , dolg ,visit_order ,  deliver_order , "
							+ "dolg_date , dolg_delay , firm_name , firm_inn , firm_address , boss ,contact_fio_times , client_type , tt_status , rejim , square , nasenka , "
							+ "num_visit_in_week , rush_hour , partner_begin ,is_arenda ,  is_potential , torg_oborud , pay_bn , pay_nal , pay_other , pay_dolg , "
							+ "pay_prepaid , credit_positive , credit_negative ,credit_dolg , credit_narushitel, shop_type, owner_form, seat_count, boss_phone FROM clients WHERE _id=" + Integer.toString(client_id),
					null);
			// With no matching row the cursor has no current row and the first getter throws.
			c.moveToFirst();
			JSONObject json = new JSONObject();
			json.put("base_id", getCaNum());
			json.put("_id", c.getInt(0));
			json.put("name", c.getString(1));
			json.put("address", c.getString(2));
			json.put("phone", c.getString(3));
			json.put("type", c.getString(4));
			json.put("last_edit", c.getInt(5));
			json.put("contact_fio", c.getString(6));
			json.put("notes", c.getString(7));
			json.put("route_id", c.getInt(8));
			json.put("segment", c.getInt(9));
			json.put("visit1", c.getInt(10));
			json.put("visit2", c.getInt(11));
			json.put("visit3", c.getInt(12));
			json.put("visit4", c.getInt(13));
			json.put("visit5", c.getInt(14));
			json.put("visit6", c.getInt(15));
			json.put("visit7", c.getInt(16));
			json.put("dolg", c.getInt(17));
			json.put("visit_order", c.getInt(18));
			json.put("deliver_order", c.getInt(19));
			json.put("dolg_date", c.getInt(20));
			json.put("dolg_delay", c.getInt(21));
			json.put("firm_name", c.getString(22));
			json.put("firm_inn", c.getString(23));
			json.put("firm_address", c.getString(24));
			json.put("boss", c.getString(25));
			json.put("contact_fio_times", c.getString(26));
			json.put("client_type", c.getString(27));
			json.put("tt_status", c.getString(28));
			json.put("rejim", c.getString(29));
			json.put("square", c.getInt(30));
			json.put("nasenka", c.getString(31));
			json.put("num_visit_in_week", c.getInt(32));
			json.put("rush_hour", c.getString(33));
			json.put("partner_begin", c.getString(34));
			json.put("is_arenda", c.getInt(35));
			json.put("is_potential", c.getInt(36));
			json.put("torg_oborud", c.getString(37));
			json.put("pay_bn", c.getInt(38));
			json.put("pay_nal", c.getInt(39));
			json.put("pay_other", c.getInt(40));
			json.put("pay_dolg", c.getInt(41));
			json.put("pay_prepaid", c.getInt(42));
			json.put("credit_positive", c.getInt(43));
			json.put("credit_negative", c.getInt(44));
			json.put("credit_dolg", c.getInt(45));
			json.put("credit_narushitel", c.getInt(46));
			json.put("shop_type", c.getString(47));
			json.put("owner_form", c.getString(48));
			json.put("seat_count", c.getString(49));
			json.put("boss_phone", c.getString(50));

			String url = "http://" + getServer() + "/esale/add/add_client.php";
			HttpClient httpclient = new DefaultHttpClient();
			HttpParams myParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(myParams, 5000);
			HttpConnectionParams.setSoTimeout(myParams, 10000);
			HttpResponse response;
			try {
				HttpPost httppost = new HttpPost(url);
				httppost.setHeader("Content-type", "application/json");
				ByteArrayEntity be = new ByteArrayEntity(json.toString().getBytes("UTF8"));

				be.setContentEncoding(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));

				httppost.setEntity(be);

				response = httpclient.execute(httppost);
				String reply = EntityUtils.toString(response.getEntity());
				// Only this reply clears the edited flag; any other reply leaves the client marked
				// for sending and is only logged.
				if (reply.trim().equalsIgnoreCase("1"))
					helper.updateClientIsEdited("clients", client_id, 0);

				Log.i("tag", reply);
			} catch (ClientProtocolException e) {
			} catch (IOException e) {
			}
		}

		catch (Throwable t) {
			Toast.makeText(this, "Request failed: " + t.toString(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Sends all client_category rows of one client as a JSON array, one object per row tagged
	 * json_type "1"; with no rows an empty array "[]" is still posted. The reply is only logged,
	 * and errors are handled the same way as in sendClientToServer.
	 */
	private void sendClientCategoryToServer(int client_id) {
		try {
			Cursor c = helper.getReadableDatabase().rawQuery("SELECT client_kod, prod_category, does FROM client_category WHERE client_kod=" + Integer.toString(client_id), null);

			JSONArray jsonarray = new JSONArray();

			c.moveToFirst();
			if (c.getCount() != 0)
				for (int i = 0; i <= c.getCount() - 1; i++) {
					JSONObject json = new JSONObject();
					json.put("json_type", "1");
					json.put("client_id", c.getInt(0));
					json.put("prod_category_id", c.getInt(1));
					json.put("does", c.getInt(2));
					jsonarray.put(json);

					c.moveToNext();
				}

			String url = "http://" + getServer() + "/esale/add/add_client_category.php";
			HttpClient httpclient = new DefaultHttpClient();
			HttpParams myParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(myParams, 5000);
			HttpConnectionParams.setSoTimeout(myParams, 10000);
			HttpResponse response;
			try {
				HttpPost httppost = new HttpPost(url);
				httppost.setHeader("Content-type", "application/json");
				StringEntity se = new StringEntity(jsonarray.toString());

				se.setContentEncoding(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
				httppost.setEntity(se);

				response = httpclient.execute(httppost);
				String temp = EntityUtils.toString(response.getEntity());
				Log.i("tag", temp);
			} catch (ClientProtocolException e) {
			} catch (IOException e) {
			}
		}

		catch (Throwable t) {
			Toast.makeText(this, "Request failed: " + t.toString(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Lists each order by getOrderTime with the first one preselected. On OK, order_model moves to
	 * the checked row and its first column goes to the order screen as "id". It relies on
	 * onItemClick having loaded order_model and on model still being on the tapped client.
	 */
	private void openSelectOrder() {
		order_model.moveToFirst();
		int c = 0;
		String[] items = new String[order_model.getCount()];
		for (int i = 0; i < order_model.getCount(); i++) {
			items[i] = helper.getOrderTime(order_model);
			order_model.moveToNext();
		}
		new AlertDialog.Builder(ClientsActivity.this).setSingleChoiceItems(items, c, null).setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				int selectedPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
				order_model.moveToPosition(selectedPosition);
				EsaleActivity.setMobileDataEnabled(getApplicationContext(), true);
				Intent i = new Intent(ClientsActivity.this, OrderEditActivity.class);
				if (helper.getClientStatusId(model) == 2)
					i.putExtra("is_blocked", true);
				i.putExtra("client_id", helper.getClientNum(model));
				i.putExtra("id", order_model.getInt(0));
				startActivity(i);
			}

		}).show();
	}

	/**
	 * When gps_tracking is on (the default), a device that has GPS hardware with the provider
	 * switched off gets a non-cancelable dialog offering the location settings, and false is
	 * returned so the caller opens nothing; the user must tap the client again after turning GPS
	 * on. Without GPS hardware, or with tracking off, it returns true.
	 */
	private boolean checkGPS() {
		if (getSharedPreferences("dallevik.esale", MODE_PRIVATE).getBoolean("gps_tracking", true)) {
			boolean hasGps = getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
			if ((hasGps) && !(EsaleActivity.mlocManager.isProviderEnabled(LocationManager.GPS_PROVIDER))) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("GPS отключен. Включить?").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
						startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
					}
				}).setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
						dialog.cancel();
					}
				});
				final AlertDialog alert = builder.create();
				alert.show();
				return false;
			} else if (!hasGps) {
				Toast.makeText(this, "Has GPS", Toast.LENGTH_LONG).show();
				return true;
			} else {
				return true;
			}
		} else
			return true;
	}

	/**
	 * Rebuilds model and a new adapter from the current state. Day mode passes the day, search
	 * text, intent filter plus extra conditions, and base to getClientByDay; GPS mode passes only
	 * position, search and the intent filter, so day, shop type, equipment and base are ignored
	 * there.
	 */
	private void refreshClientsGrid(int day, String search) {
		String base_id = "0";
		String extra_filter = "";
		// Each extra condition ends in "AND " and is appended after the intent filter.
		if (sel_shop_type_id != "")
			extra_filter = " type='" + sel_shop_type_id + "' AND ";
		if (show_equiped)
			extra_filter += " IFNULL(equip,'')<>'' AND ";
		// Non-TSM queries get the base id and TSM queries get the base name; "0" is passed for
		// "all bases".
		if (!EsaleActivity.is_tsm) {
			if (base_position_id != 0) { // 0-все базы
				base_id = bases_list_id.get(base_position_id);
			}
		} else {
			if (base_position_id != 0) {
				base_id = bases_list.get(base_position_id);
			}
		}
		if (find_gps == false)
			model = helper.getClientByDay(day, search, filter + extra_filter, base_id);
		else
			model = helper.getClientByGPS(EsaleActivity.latitude, EsaleActivity.longitude, search, filter);
		// Managing the cursor ties it to the activity lifecycle, so it is deactivated and
		// requeried along with the activity.
		this.startManagingCursor(model);

		model.moveToFirst();

		// An empty result hides the list and shows the placeholder text view instead.
		if (model.getCount() == 0) {
			((TextView) findViewById(R.id.clients_grid_if_empty)).setVisibility(View.VISIBLE);
			grid.setVisibility(View.GONE);
		} else {
			((TextView) findViewById(R.id.clients_grid_if_empty)).setVisibility(View.GONE);
			grid.setVisibility(View.VISIBLE);
		}

		adapter = new ClientAdapter(model);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(onItemClick);
		// Builds the visit column condition for days 1 to 7; day 8 leaves it empty, so all clients
		// count.
		String s = "";
		if (day == 1)
			s = "AND visit1=1";
		if (day == 2)
			s = "AND visit2=1";
		if (day == 3)
			s = "AND visit3=1";
		if (day == 4)
			s = "AND visit4=1";
		if (day == 5)
			s = "AND visit5=1";
		if (day == 6)
			s = "AND visit6=1";
		if (day == 7)
			s = "AND visit7=1";
		String w = "";
		// The search condition matches the name, address, phone, notes or contact by substring, or
		// the client id exactly.
		if (search != "") {
			// quotes are doubled so the search text stays inside the SQL literals
			String q = search.replace("'", "''");
			w = " AND (name LIKE '%" + q + "%' OR _id='" + q + "' OR address LIKE '%" + q + "%' OR phone LIKE '%" + q + "%' OR notes LIKE '%" + q
					+ "%' OR contact_fio LIKE '%" + q + "%')";
		}

		// The title shows the number of rows in the grid, then the clients with a closed mark and
		// the clients with any order. Those two counts use only the day and search conditions, not
		// base, shop type, equipment or the intent filter. Example: "Список клиентов 25  закр: 3
		// заказ: 10".
		setTitle("Список клиентов " + Integer.toString(model.getCount()) + "  закр: "
				+ helper.getSQLforString("SELECT COUNT(*) FROM clients WHERE (SELECT COUNT(*) FROM closed WHERE client_kod=clients._id)<>0 " + s + w) + "  заказ: "
				+ helper.getSQLforString("SELECT COUNT(*) FROM clients WHERE (SELECT COUNT(*) FROM orders WHERE client_kod=clients._id)<>0 " + s + w));
	}

	/**
	 * Builds the same visit condition plus the base id when a base is selected. The subquery count
	 * serves as the WHERE condition, and SQLite treats a nonzero count as true, so each figure is
	 * the number of clients with at least one order or checklist dated today. Example result:
	 * "Заказы: 4  Чек-лист: 1".
	 */
	private String getDayCaptionOrderCountNewCheckCount(int day) {
		String s = "";
		if (day == 1)
			s = "AND visit1=1";
		if (day == 2)
			s = "AND visit2=1";
		if (day == 3)
			s = "AND visit3=1";
		if (day == 4)
			s = "AND visit4=1";
		if (day == 5)
			s = "AND visit5=1";
		if (day == 6)
			s = "AND visit6=1";
		if (day == 7)
			s = "AND visit7=1";
		if (base_position_id != 0)
			s = s + " AND base_id=" + bases_list_id.get(base_position_id);
		int order_count = Integer.valueOf(helper.getSQLforString("SELECT COUNT(*) FROM clients WHERE (SELECT COUNT(*) FROM orders WHERE client_kod=clients._id AND order_date="
				+ Integer.toString(helper.getDate()) + ") " + s));
		int newcheck_count = Integer.valueOf(helper.getSQLforString("SELECT COUNT(*) FROM clients WHERE (SELECT COUNT(*) FROM doc_newcheck WHERE client_id=clients._id AND check_date="
				+ Integer.toString(helper.getDate()) + ") " + s));

		return "Заказы: " + Integer.toString(order_count) + "  Чек-лист: " + Integer.toString(newcheck_count);
	}

	/**
	 * Sets up the weekday and base buttons; day must be 1 to 8 because it indexes the eight labels
	 * with day - 1. bases_list must have an entry at base_position_id, or get throws. The base
	 * button is hidden unless ver_supervisor is nonzero, and TSM mode swaps the first header
	 * layout for the second.
	 */
	private void createSpinner(int day) {
		String[] array_spinner = { "Понедельник", "Вторник", "Среда", "Четверг", "Пятница", "Суббота", "Воскресенье", "ВСЕ" };
		dayweek = (Button) findViewById(R.id.clients_dayweek);
		dayweek.setText(array_spinner[day - 1]);
		dayweek.setOnClickListener(onClickClientDay);

		// addAll appends; onCreate gives each instance fresh, empty lists, so the entries are not
		// duplicated.
		type_list.addAll(helper.getShopTypeList());
		type_list_id.addAll(helper.getShopTypeListOnlyId());

		bases_list.addAll(helper.getBasesListNames());
		bases_list_id.addAll(helper.getBasesListIds());

		btn_bases = (Button) findViewById(R.id.clients_btn_bases);
		btn_bases.setText(bases_list.get(base_position_id));
		btn_bases.setOnClickListener(onClickBases);
		if (EsaleActivity.shp.getInt("ver_supervisor", 0) == 0)
			btn_bases.setVisibility(View.GONE);

		// Registering the button lets onClickClientDay open the weekday menu built in
		// onCreateContextMenu.
		registerForContextMenu(dayweek);
		if (EsaleActivity.is_tsm) {
			LinearLayout l1 = (LinearLayout) findViewById(R.id.clients_header1);
			l1.setVisibility(View.GONE);
			LinearLayout l2 = (LinearLayout) findViewById(R.id.clients_header2);
			l2.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Preselects the base whose name matches the button text, ignoring case. OK stores the checked
	 * index in the static base_position_id and reloads with an empty search even if the search box
	 * still holds text.
	 */
	private View.OnClickListener onClickBases = new View.OnClickListener() {
		public void onClick(View v) {
			int c = 0;
			String[] items = new String[bases_list.size()];
			for (int i = 0; i < bases_list.size(); i++) {
				items[i] = bases_list.get(i);
				if (btn_bases.getText().toString().equalsIgnoreCase(bases_list.get(i)))
					c = i;
			}
			new AlertDialog.Builder(ClientsActivity.this).setSingleChoiceItems(items, c, null).setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
					int selectedPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
					base_position_id = selectedPosition;
					btn_bases.setText(bases_list.get(base_position_id));
					refreshClientsGrid(day_int, "");
				}

			}).show();
		}
	};

	/**
	 * Works as a toggle: with no type chosen it shows a single-choice dialog, and with a type
	 * chosen it clears the filter without asking. The dialog preselects the current type, or the
	 * first entry when none matches.
	 */
	private void openShopType() {
		int c = 0;
		String[] items = new String[type_list.size()];
		for (int i = 0; i < type_list.size(); i++) {
			items[i] = type_list.get(i);
			if (sel_shop_type.equalsIgnoreCase(type_list.get(i)))
				c = i;
		}
		if (sel_shop_type == "") {
			new AlertDialog.Builder(ClientsActivity.this).setSingleChoiceItems(items, c, null).setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
					int selectedPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
					sel_shop_type = type_list.get(selectedPosition);
					sel_shop_type_id = type_list_id.get(selectedPosition);
					refreshClientsGrid(day_int, "");
					filter_type.setVisibility(View.VISIBLE);
					filter_type.setText("Фильтр по тип: " + sel_shop_type);
				}

			}).show();
		} else {
			sel_shop_type = "";
			sel_shop_type_id = "";
			filter_type.setVisibility(View.GONE);
			refreshClientsGrid(day_int, "");
		}
	}

	private void openEquiped() {
		// The static flag changes how every row is drawn in ClientHolder as well as which clients
		// the query returns.
		show_equiped = (!show_equiped);
		refreshClientsGrid(day_int, "");
	}

	// Фото клиентов
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful capture is handled: the content resolver is notified about the file
		// URI and refreshImageGrid builds the thumbnail for client_num. A cancelled capture or
		// another request code is ignored.
		switch (requestCode) {
		case (TAKE_PICTURE):
			if (resultCode == Activity.RESULT_OK) {
				this.getContentResolver().notifyChange(mUri, null);
				model.moveToPosition(client_num);
				refreshImageGrid();
			}
		}
	}

	/**
	 * Saves the photo under external storage in <ca_num>/YYYY/MM/DD/ taken from the digits of
	 * getDate, so getDate must have at least eight digits or substring throws. The file is named
	 * photo<client number>_<getTimeForPhoto>.jpg. The photo record is added before the camera
	 * runs; if the picture is never taken, refreshImageGrid later deletes the record because the
	 * file does not exist. mUri keeps the target for onActivityResult.
	 */
	private void takePicture() {
		Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		
		
		String photo_dir = getCaNum() + "/"
				+ Integer.toString(helper.getDate()).substring(0, 4) + "/"
				+ Integer.toString(helper.getDate()).substring(4, 6) + "/"
				+ Integer.toString(helper.getDate()).substring(6, 8) + "/";
		
		File fd = new File(Environment.getExternalStorageDirectory(), photo_dir);
		fd.mkdirs();

		File f = new File(Environment.getExternalStorageDirectory(),
				photo_dir
						+ "photo" + helper.getClientNum(model) + "_"
						+ helper.getTimeForPhoto() + ".jpg");
		String photo_path = f.getAbsoluteFile().toString();
		i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		helper.addPhoto(Integer.toString(helper.getClientNum(model)), 0, photo_path, 0);

        mUri = Uri.fromFile(f);
		startActivityForResult(i, TAKE_PICTURE);
	}

	/**
	 * Writes a <name>_mini.jpg thumbnail beside the original, only if that file does not exist
	 * yet. The width is scaled to keep the aspect ratio at a height of 400: a 3000×2000 photo
	 * becomes 600×400, stored as JPEG at quality 70. Errors while writing are printed and not
	 * thrown.
	 */
	private void scalePhoto(String fn) {
		// открываем оригинальное изображение
		File f_large = new File(fn);
		String filename = f_large.getParent() + File.separator
				+ removeExtention(f_large.getName()) + "_mini.jpg";
		if (!new File(filename).exists()) {
			Bitmap bm_large = BitmapFactory.decodeFile(fn);
			Bitmap bm_s = BitmapFactory.decodeFile(filename);
			float width = bm_large.getWidth();
			float height = bm_large.getHeight();

			Bitmap bm = Bitmap.createScaledBitmap(bm_large, (int) (400 * (width
					/ height)), 400, true);
			try {
				FileOutputStream out = new FileOutputStream(filename);
				bm.compress(Bitmap.CompressFormat.JPEG, 70, out);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * For each photo record of client_num, a record whose file is gone is deleted, and every
	 * remaining file gets a thumbnail through scalePhoto. Both the close action and
	 * onActivityResult rely on this cleanup.
	 */
	private void refreshImageGrid() {
		Cursor model_im = helper
				.getPhotoListByClientNum(client_num);
		if (model_im.getCount() != 0) {
			model_im.moveToFirst();
			startManagingCursor(model_im);
			for (int j = 0; j < model_im.getCount(); j++) {
				File f = new File(helper.getPhotoListUri(model_im));
				if (!f.exists())
					helper.delPhotoById(model_im.getInt(0));
				else
					scalePhoto(helper.getPhotoListUri(model_im));
				model_im.moveToNext();
			}
		}
	}
	
	/**
	 * Removes the text after the last dot of the file name. Directories, names without a dot and
	 * names whose only dot is the first character are returned unchanged. Example:
	 * "/x/photo7_1.jpg" gives "/x/photo7_1" and ".nomedia" is returned as is. Given a bare name,
	 * as scalePhoto passes it, there is no parent and only the stem comes back.
	 */
	public String removeExtention(String filePath) {
		File f = new File(filePath);
		if (f.isDirectory())
			return filePath;
		String name = f.getName();
		final int lastPeriodPos = name.lastIndexOf('.');
		if (lastPeriodPos <= 0) {
			// No period after first character - return name as it was passed in
			return filePath;
		} else {

			File renamed = new File(f.getParent(), name.substring(
					0, lastPeriodPos));
			return renamed.getPath();
		}
	}
	
	/**
	 * newView picks the row layout by is_tsm and attaches a ClientHolder as the view tag; bindView
	 * only reuses that holder, so every recycled row already carries one.
	 */
	class ClientAdapter extends CursorAdapter {
		public ClientAdapter(Cursor c) {
			super(ClientsActivity.this, c);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {

			ClientHolder clHolder = (ClientHolder) view.getTag();
			clHolder.populateForm(cursor, helper);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			LayoutInflater inflater = getLayoutInflater();
			View row = null;
			if (EsaleActivity.is_tsm)
				row = inflater.inflate(R.layout.clients_row_tsm, parent, false);
			else
				row = inflater.inflate(R.layout.clients_row, parent, false);
			ClientHolder clHolder = new ClientHolder(row);
			row.setTag(clHolder);
			return row;
		}
	}

	/**
	 * Caches the views of one row. Views that exist only in the TSM layout stay null in the other
	 * layout, so every use of them is guarded by is_tsm.
	 */
	static class ClientHolder {
		private TextView num = null;
		private TextView name = null;
		private TextView order_sum = null;
		private TextView sum_1c = null;
		private TextView dolg = null;
		private TextView dolg2 = null;
		private TextView address = null;
		private TextView newcheck = null;
		private TextView equip = null;
		private TextView cl_type = null;
		private TextView phone = null;
		private TextView has_checklist = null;
		private TextView has_fefo = null;
		private TextView visit_date = null;
		private RatingBar visit_rate = null;
		private RatingBar newcheck_rate = null;
		/**
		 * Recomputed on every populateForm call, so a recycled row does not keep the previous
		 * client's status.
		 */
		private int status = 0;

		ClientHolder(View view) {
			num = (TextView) view.findViewById(R.id.clients_row_num);
			name = (TextView) view.findViewById(R.id.clients_row_name);
			order_sum = (TextView) view.findViewById(R.id.clients_row_ordersumm);
			sum_1c = (TextView) view.findViewById(R.id.clients_row_1c);
			dolg = (TextView) view.findViewById(R.id.clients_row_dolg);
			dolg2 = (TextView) view.findViewById(R.id.clients_row_dolg2);
			address = (TextView) view.findViewById(R.id.clients_row_address);
			newcheck = (TextView) view.findViewById(R.id.clients_row_newcheck);
			equip = (TextView) view.findViewById(R.id.clients_row_eqiup);
			if (EsaleActivity.is_tsm) {
				// In TSM mode the equipment text goes to the chiller view instead.
				equip = (TextView) view.findViewById(R.id.clients_row_chiller);
				cl_type = (TextView) view.findViewById(R.id.clients_row_type);
				phone = (TextView) view.findViewById(R.id.clients_row_phone);
				has_checklist = (TextView) view.findViewById(R.id.clients_row_has_checklist);
				has_fefo = (TextView) view.findViewById(R.id.clients_row_has_fefo);
				visit_date = (TextView) view.findViewById(R.id.clients_row_visit_date);
				visit_rate = (RatingBar) view.findViewById(R.id.clients_row_visit_rate);
				newcheck_rate = (RatingBar) view.findViewById(R.id.clients_row_newcheck_rate);
				
		        // In the RatingBar's layered drawable, layer 2 is the filled-star layer, so only
		        // the filled stars are tinted red.
		        LayerDrawable stars = (LayerDrawable) visit_rate.getProgressDrawable();
		        // Red
		        stars.getDrawable(2).setColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP);
			}

		}

		void populateForm(Cursor c, DBHelper helper) {
			// The position-based number is replaced right away by the client's visit order.
			num.setText(Integer.toString(c.getPosition() + 1));
			num.setText(Integer.toString(helper.getClientVisitOrder24(c)));

			address.setText(helper.getClientAddress(c).toString() + "  "
					+ helper.getClientPhone(c).toString());

			// Builds the flag text from the checklist and FEFO markers and hides the view when
			// neither applies.
			String ss = "";
			if (helper.getClientHasNewCheck(c) != 0)
				ss += "ЧЕК-ЛИСТ.";
			if (helper.getClientDocFefoCount(c) != 0)
				ss += "ФЕФО.";
			newcheck.setText(ss);
			if (ss != "")
				newcheck.setVisibility(View.VISIBLE);
			else
				newcheck.setVisibility(View.GONE);

			// In equipment mode the equipment name is shown with its norm and actual chiller
			// counts, and newcheck stays visible holding a single space.
			if (show_equiped) {
				equip.setVisibility(View.VISIBLE);
				equip.setText(helper.getClientEquip2(c) + "  Норма: "
						+ Integer.toString(helper.getClientChillerNorma(c)) + "  Факт: "
						+ Integer.toString(helper.getClientChillerQty(c)));
				newcheck.setText(" ");
				newcheck.setVisibility(View.VISIBLE);
			} else {
				equip.setVisibility(View.GONE);
			}

			// The debt column shows the sum of the cash and non-cash balances.
			dolg.setText(helper.toCurrencyFormat(helper.getClientDolgNal(c) + helper.getClientDolgBN(c)));
			dolg2.setText("(2): " + helper.toCurrencyFormat(helper.getClientDolg2(c)));
			if (helper.getClientDolg2(c) == 0)
				dolg2.setVisibility(View.GONE);
			else
				dolg2.setVisibility(View.VISIBLE);
			String dolg_text = "";
			// A positive getClientDolgIs1 adds the "К=" prefix and turns the order sum red;
			// otherwise it is black.
			if (helper.getClientDolgIs1(c) > 0)
				dolg_text = "К=";
			order_sum.setTextColor(Color.BLACK);
			if (helper.getClientDolgIs1(c) > 0)
				order_sum.setTextColor(Color.RED);
			order_sum.setText(dolg_text
					+ helper.toCurrencyFormat(helper
							.getClientOrderSumm(c)));
			if (helper.getClientInn_Saldo(c) != 0) {
				sum_1c.setText(helper.toCurrencyFormat(helper
						.getClientInn_Saldo(c))
						+ " (1C)");
				sum_1c.setVisibility(View.VISIBLE);
			} else {
				sum_1c.setVisibility(View.GONE);
			}

			// Later checks overwrite earlier ones: closed 1, ordered 2, no-order mark 3, no-order
			// with a zero sum 4, cash-only sum 5, non-cash-only sum 6. Example: a closed client
			// with a cash-only order ends up with 5.
			status = 0;
			if (helper.getClientIsClosed(c))
				status = 1;
			if (helper.getClientIsOrdered(c))
				status = 2;
			if (helper.getClientIsNoOrder(c))
				status = 3;
			if (helper.getClientIsNoOrder(c)
					&& (helper.getClientOrderSumm(c) == 0))
				status = 4;

			if ((helper.getClientOrderSumm_Nal(c) != 0)
					&& (helper.getClientOrderSumm_BN(c) == 0))
				status = 5;
			if ((helper.getClientOrderSumm_Nal(c) == 0)
					&& (helper.getClientOrderSumm_BN(c) != 0))
				status = 6;

			// Even rows get a light stripe and odd rows a transparent background; the colour
			// blocks below paint over this.
			if ((c.getPosition() % 2) ==  0){
				num.setBackgroundColor(0x22444444);
				name.setBackgroundColor(0x22444444);
				equip.setBackgroundColor(0x22444444);
				address.setBackgroundColor(0x22444444);
				newcheck.setBackgroundColor(0x22444444);
				dolg.setBackgroundColor(0x22444444);
				dolg2.setBackgroundColor(0x22444444);
				order_sum.setBackgroundColor(0x22444444);
				if (EsaleActivity.is_tsm) {
					cl_type.setBackgroundColor(0x22444444);
					phone.setBackgroundColor(0x22444444);
					has_checklist.setBackgroundColor(0x22444444);
					has_fefo.setBackgroundColor(0x22444444);
					visit_date.setBackgroundColor(0x22444444);
				}
			}else{
				num.setBackgroundColor(Color.TRANSPARENT);
				name.setBackgroundColor(Color.TRANSPARENT);
				equip.setBackgroundColor(Color.TRANSPARENT);
				address.setBackgroundColor(Color.TRANSPARENT);
				newcheck.setBackgroundColor(Color.TRANSPARENT);
				dolg.setBackgroundColor(Color.TRANSPARENT);
				dolg2.setBackgroundColor(Color.TRANSPARENT);
				order_sum.setBackgroundColor(Color.TRANSPARENT);
				if (EsaleActivity.is_tsm) {
					cl_type.setBackgroundColor(Color.TRANSPARENT);
					phone.setBackgroundColor(Color.TRANSPARENT);
					has_checklist.setBackgroundColor(Color.TRANSPARENT);
					has_fefo.setBackgroundColor(Color.TRANSPARENT);
					visit_date.setBackgroundColor(Color.TRANSPARENT);
				}				
			}
			// The checklist-filled colour is set before the status colours, so a nonzero status
			// replaces it; with status 0 it stays.
			if (helper.getClientNewCheckFilled(c) > 0) {
				num.setBackgroundColor(0x7700AAFF);
				name.setBackgroundColor(0x7700AAFF);
				equip.setBackgroundColor(0x7700AAFF);
				address.setBackgroundColor(0x7700AAFF);
				newcheck.setBackgroundColor(0x7700AAFF);
				dolg.setBackgroundColor(0x7700AAFF);
				dolg2.setBackgroundColor(0x7700AAFF);
				order_sum.setBackgroundColor(0x7700AAFF);
				if (EsaleActivity.is_tsm) {
					cl_type.setBackgroundColor(0x7700AAFF);
					phone.setBackgroundColor(0x7700AAFF);
					has_checklist.setBackgroundColor(0x7700AAFF);
					has_fefo.setBackgroundColor(0x7700AAFF);
					visit_date.setBackgroundColor(0x7700AAFF);
				}
			}
			if (status == 4) {
				num.setBackgroundColor(0x7700AAFF);
				name.setBackgroundColor(0x7700AAFF);
				equip.setBackgroundColor(0x7700AAFF);
				address.setBackgroundColor(0x7700AAFF);
				newcheck.setBackgroundColor(0x7700AAFF);
				dolg.setBackgroundColor(0x7700AAFF);
				dolg2.setBackgroundColor(0x7700AAFF);
				order_sum.setBackgroundColor(0x7700AAFF);
				if (EsaleActivity.is_tsm) {
					cl_type.setBackgroundColor(0x7700AAFF);
					phone.setBackgroundColor(0x7700AAFF);
					has_checklist.setBackgroundColor(0x7700AAFF);
					has_fefo.setBackgroundColor(0x7700AAFF);
					visit_date.setBackgroundColor(0x7700AAFF);
				}
			}
			if (status == 5) {
				num.setBackgroundColor(0x5500AA00);
				name.setBackgroundColor(0x5500AA00);
				equip.setBackgroundColor(0x5500AA00);
				address.setBackgroundColor(0x5500AA00);
				newcheck.setBackgroundColor(0x5500AA00);
				dolg.setBackgroundColor(0x5500AA00);
				dolg2.setBackgroundColor(0x5500AA00);
				order_sum.setBackgroundColor(0x5500AA00);
				if (EsaleActivity.is_tsm) {
					cl_type.setBackgroundColor(0x5500AA00);
					phone.setBackgroundColor(0x5500AA00);
					has_checklist.setBackgroundColor(0x5500AA00);
					has_fefo.setBackgroundColor(0x5500AA00);
					visit_date.setBackgroundColor(0x5500AA00);
				}
			}
			if (status == 6) {
				num.setBackgroundColor(0x55CC0000);
				name.setBackgroundColor(0x55CC0000);
				equip.setBackgroundColor(0x55CC0000);
				address.setBackgroundColor(0x55CC0000);
				newcheck.setBackgroundColor(0x55CC0000);
				dolg.setBackgroundColor(0x55CC0000);
				dolg2.setBackgroundColor(0x55CC0000);
				order_sum.setBackgroundColor(0x55CC0000);
				if (EsaleActivity.is_tsm) {
					cl_type.setBackgroundColor(0x55CC0000);
					phone.setBackgroundColor(0x55CC0000);
					has_checklist.setBackgroundColor(0x55CC0000);
					has_fefo.setBackgroundColor(0x55CC0000);
					visit_date.setBackgroundColor(0x55CC0000);
				}
			}

			if (status == 3) {
				num.setBackgroundColor(0x77FFFF00);
				name.setBackgroundColor(0x77FFFF00);
				equip.setBackgroundColor(0x77FFFF00);
				address.setBackgroundColor(0x77FFFF00);
				newcheck.setBackgroundColor(0x77FFFF00);
				dolg.setBackgroundColor(0x77FFFF00);
				dolg2.setBackgroundColor(0x77FFFF00);
				order_sum.setBackgroundColor(0x77FFFF00);
				if (EsaleActivity.is_tsm) {
					cl_type.setBackgroundColor(0x77FFFF00);
					phone.setBackgroundColor(0x77FFFF00);
					has_checklist.setBackgroundColor(0x77FFFF00);
					has_fefo.setBackgroundColor(0x77FFFF00);
					visit_date.setBackgroundColor(0x77FFFF00);
				}
			}
			if (status == 2) {
				num.setBackgroundColor(0x773344BB);
				name.setBackgroundColor(0x773344BB);
				equip.setBackgroundColor(0x773344BB);
				address.setBackgroundColor(0x773344BB);
				newcheck.setBackgroundColor(0x773344BB);
				dolg.setBackgroundColor(0x773344BB);
				dolg2.setBackgroundColor(0x773344BB);
				order_sum.setBackgroundColor(0x773344BB);
				if (EsaleActivity.is_tsm) {
					cl_type.setBackgroundColor(0x773344BB);
					phone.setBackgroundColor(0x773344BB);
					has_checklist.setBackgroundColor(0x773344BB);
					has_fefo.setBackgroundColor(0x773344BB);
					visit_date.setBackgroundColor(0x773344BB);
				}
			}
			if (status == 1) {
				num.setBackgroundColor(0x880000FF);
				name.setBackgroundColor(0x880000FF);
				equip.setBackgroundColor(0x880000FF);
				address.setBackgroundColor(0x880000FF);
				newcheck.setBackgroundColor(0x880000FF);
				dolg.setBackgroundColor(0x880000FF);
				dolg2.setBackgroundColor(0x880000FF);
				order_sum.setBackgroundColor(0x880000FF);
				if (EsaleActivity.is_tsm) {
					cl_type.setBackgroundColor(0x880000FF);
					phone.setBackgroundColor(0x880000FF);
					has_checklist.setBackgroundColor(0x880000FF);
					has_fefo.setBackgroundColor(0x880000FF);
					visit_date.setBackgroundColor(0x880000FF);
				}
			}
			// The edited flag recolours only the number cell, on top of any status colour.
			if (helper.getClientIsEdited(c) == 0)
				num.setBackgroundColor(0x77EE0000);
			if (helper.getClientIsEdited(c) == 2)
				num.setBackgroundColor(0x7700EE00);
			// A negative total balance and a negative second balance are drawn in red text.
			if ((helper.getClientDolgNal(c) + helper.getClientDolgBN(c)) < 0) {
				dolg.setTextColor(0xFFFF2222);
			} else {
				dolg.setTextColor(Color.BLACK);
			}
			if (helper.getClientDolg2(c) < 0)
				dolg2.setTextColor(0xFFFF2222);
			else
				dolg2.setTextColor(Color.BLACK);
			// In equipment mode the equipment cell is coloured by whether the chiller norm exceeds
			// the actual count.
			if (show_equiped) {
				if (helper.getClientChillerNorma(c) > helper.getClientChillerQty(c))
					equip.setBackgroundColor(0x77BB0000);
				else
					equip.setBackgroundColor(0x770000BB);
			}
			name.setText(Integer.toString(helper.getClientNum(c)) + "-"
					+ helper.getClientName(c).toString());
			name.setTextColor(Color.BLACK);
			// A nonzero rotation value only changes the name background; the text stays the same.
			if (helper.getClientRotats(c) != 0) {
				name.setText(Integer.toString(helper.getClientNum(c)) + "-"
						+ helper.getClientName(c).toString());
				name.setBackgroundColor(0x99FFFF00);
			}
			// The blocked state overrides the name text and its colours set above.
			if (helper.getClientStatusId(c) == 2) {
				name.setText("=БЛОКИРОВАН= " + Integer.toString(helper.getClientNum(c)) + "-"
						+ helper.getClientName(c).toString());
				name.setTextColor(Color.WHITE);
				name.setBackgroundColor(Color.RED);
			}
			if (EsaleActivity.is_tsm) {
				cl_type.setText(helper.getClientType(c));
				equip.setText(helper.getClientEquip2(c) + " ");
				equip.setVisibility(View.VISIBLE);

				address.setText(helper.getClientAddress(c).toString());
				phone.setText(helper.getClientPhone(c).toString());
				
				has_checklist.setText(" ");
				has_fefo.setText(" ");
				newcheck_rate.setVisibility(View.GONE);
				if (helper.getClientHasNewCheck(c) != 0){
					// The percentage divided by 25 gives stars. Example: 75% gives 3 stars.
					has_checklist.setText("ЧЕК-ЛИСТ = " + Integer.toString((int)helper.getClientNewCheckProcent(c))+"%");
					newcheck_rate.setRating(helper.getClientNewCheckProcent(c)/(float)25);
					newcheck_rate.setVisibility(View.VISIBLE);
				}
				if (helper.getClientDocFefoCount(c) != 0)
					has_fefo.setText("ФЕФО трейд");
				// Days since the last invoice minus three become the red rating. Example: 5 days
				// gives 2 stars, and anything under 3 days gives 0.
				if (helper.getClientLastInvoiceDayCount(c)>=3)
					visit_rate.setRating((float)helper.getClientLastInvoiceDayCount(c)-3);
				else
					visit_rate.setRating((float)0);
				
				// More than 30 days shows "Месяц." (month), 0 shows "---", otherwise "N дней
				// назад." (N days ago); the text colour changes at more than 7 and more than 30
				// days.
				if (helper.getClientLastInvoiceDayCount(c)>30)
					visit_date.setText("Месяц.");
				else if (helper.getClientLastInvoiceDayCount(c)==0)
					visit_date.setText("---");
				else
					visit_date.setText(Integer.toString(helper.getClientLastInvoiceDayCount(c))+" дней назад.");
				if (helper.getClientLastInvoiceDayCount(c)>30)
					visit_date.setTextColor(0xFFAA0000);
				else if (helper.getClientLastInvoiceDayCount(c)>7)
					visit_date.setTextColor(0xFF000000);
				else visit_date.setTextColor(0x88333333);
			}
		
		
		}
	}
	
	private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
		// A tap moves model to the row, then must pass checkD and checkGPS. Outside TSM mode a
		// closed client is first asked whether to cancel the closing; otherwise the order screen
		// opens directly, or through openSelectOrder when there is more than one order. TSM mode
		// opens the checklist screen instead.
		public void onItemClick(AdapterView<?> a, View v, int position, long id) {
			model.moveToPosition(position);
			if (checkD()) {
				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							// Confirming removes the closed mark before the order screen opens,
							// and the grid is reloaded so the row loses its closed colour.
							helper.delClosed(helper.getClientNum(model));
							// вызов редактирование заказа
							EsaleActivity.setMobileDataEnabled(getApplicationContext(),true);
							Intent i = new Intent(ClientsActivity.this, OrderEditActivity.class);
							i.putExtra("client_id", helper.getClientNum(model));
							if (helper.getClientStatusId(model) == 2)
								i.putExtra("is_blocked", true);
							startActivity(i);
							refreshClientsGrid(day_int, "");
							break;

						case DialogInterface.BUTTON_NEGATIVE:
							// No button clicked
							break;
						}
					}
				};
				if (checkGPS()) {
					if (!EsaleActivity.is_tsm) {
						if (helper.getIsNotClosedByClientNum(helper.getClientNum(model)) == false) {
							new AlertDialog.Builder(ClientsActivity.this).setMessage("Отменить закрыто?").setPositiveButton("Да", dialogClickListener)
									.setNegativeButton("Нет", dialogClickListener).show();
						} else {
							// With zero or one order the order screen gets no "id" extra; with
							// more, the user picks one in openSelectOrder.
							order_model = helper.getOrderByClientNum(helper.getClientNum(model));
							if (order_model.getCount() <= 1) {
								EsaleActivity.setMobileDataEnabled(getApplicationContext(), true);
								Intent i = new Intent(ClientsActivity.this, OrderEditActivity.class);
								if (helper.getClientStatusId(model) == 2)
									i.putExtra("is_blocked", true);
								i.putExtra("client_id", helper.getClientNum(model));
								startActivity(i);

							} else {
								openSelectOrder();
							}
						}

					} else {
						Intent i = new Intent(ClientsActivity.this, NewCheckActivity.class);
						i.putExtra("client_id", helper.getClientNum(model));
						startActivity(i);

					}

				}
			}
		}
	};
	private View.OnClickListener onClickClear = new View.OnClickListener() {
		public void onClick(View v) {
			// Setting empty text fires the search TextWatcher, which reloads the unfiltered grid.
			EditText tx = (EditText) findViewById(R.id.clients_search);
			tx.setText("");
		}
	};
	
	private View.OnClickListener onClickClientDay = new View.OnClickListener() {
		public void onClick(View v) {
			// Opens the weekday context menu registered on this button in createSpinner.
			openContextMenu(dayweek);
			
		}
	};
}
