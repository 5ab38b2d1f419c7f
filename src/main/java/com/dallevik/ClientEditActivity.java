/*
 * Shows one client's card from the local database, lets the user edit it, and writes it back
 * through DBHelper. onCreate reads client_id and optional defaults from the intent and binds every
 * view. It fills the pick lists, loads the client row into the fields through loadClientData,
 * and makes sure a client_category row exists for each product category before listing them.
 * Fields backed by pick lists open single-choice dialogs that write the chosen text back into the
 * field. Save runs validation and may ask for confirmation. save() then inserts (client_id -1) or
 * updates the row and finishes. Global settings come from EsaleActivity.shp and EsaleActivity
 * statics.
 */
package com.dallevik;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.util.ArrayList;

public class ClientEditActivity extends Activity {
	/**
	 * Key passed to getClientById and getClientCatById. The value -1 selects the insert branch in
	 * save() and the default-day branch in loadClientData.
	 */
	int client_id=0;
	/**
	 * Set to 1 when the lookup for client_id returns no rows, otherwise 0. It is passed to
	 * addClient when a new client is inserted.
	 */
	int is_new=0;
	/**
	 * Cursor over the single client row. save() replaces it after an insert so that the fields can
	 * be refilled from what was stored.
	 */
	Cursor model=null;
	DBHelper helper=null;
	
	EditText num=null;
	EditText name=null;
	EditText firm_name=null;
	EditText firm_inn=null;
	EditText address=null;
	EditText firm_address=null;
	EditText contract_date=null;
	EditText contract_num=null;
	EditText phone=null;
	EditText type=null;
	EditText route=null;
	EditText visit_order=null;
	EditText contact=null;
	EditText boss=null;
	EditText boss_phone=null;
	EditText notes=null;
	
	EditText contact_times=null;
	EditText client_type=null;
	EditText tt_status=null;
	EditText rejim=null;
	EditText square=null;
	EditText seat_count=null;
	EditText num_visit=null;
	EditText rush_hour=null;
	EditText nasenka=null;
	EditText partner_begin=null;
	EditText owner_form=null;
	/**
	 * Numeric block code, equal to the position in block_type_list. It is loaded from the row and
	 * changed only by the block type dialog. save() stores it as status_block_type.
	 */
	int int_block_type=0;
	EditText block_type=null;
	
	EditText client_status=null;
	
	EditText equip=null;
	EditText kassa_count=null;   // количество касс
	EditText zakup_npl=null; // закупка НПЛ
	EditText zakup_uht=null; // закупка УХТ
	EditText zakup_butter=null; // закупка масла
	EditText zakup_firm_bazar=null; // от фирмы или базара
	
	ListView cat_grid=null;
	Cursor model_cat=null;
	
	CheckBox pay_bn=null;
	CheckBox pay_nal=null;
	CheckBox pay_other=null;
	CheckBox pay_dolg=null;
	CheckBox pay_prepaid=null;
	
	CheckBox credit_positive=null;
	CheckBox credit_negative=null;
	CheckBox credit_dolg=null;
	CheckBox credit_narushitel=null;
	
	CheckBox visit1=null;
	CheckBox visit2=null;
	CheckBox visit3=null;
	CheckBox visit4=null;
	CheckBox visit5=null;
	CheckBox visit6=null;
	
	Button btnSave=null;
	Button btnExit=null;
	Button btnGPS=null;
	
	CatAdapter cat_adapter=null;
	
	/**
	 * Parallel to shop_types_list: the same index holds a type's id here and its display name
	 * there. The type field stores the id, while the dialog shows the name.
	 */
	ArrayList<String> shop_types_list_ids=null;
	ArrayList<String> shop_types_list=null;
	ArrayList<String> client_types_list=null;
	ArrayList<String> tt_status_list=null;
	ArrayList<String> client_status_list=null;
	ArrayList<String> owner_form_list=null;
	ArrayList<String> block_type_list=null;
	ArrayList<String> firma_bazar=null;
	ArrayList<String> rejim_list=null;
	
	/**
	 * Optional "day" extra. Values 1 to 6 preselect the matching visit checkbox for a new client.
	 * 0 means no preset.
	 */
	int def_day=0;
	/**
	 * Taken from the "base_id" extra, or else from EsaleActivity.ca_num parsed as an int. It is
	 * used only as an argument to addClient.
	 */
	int def_base_id=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme has to be applied before super.onCreate and setContentView, or the inflated
		// views keep the default theme.
		if (EsaleActivity.shp.getBoolean("black_style", false))
        	setTheme(android.R.style.Theme_Black);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.client_edit);
		
		helper = new DBHelper(this);
		
		// The intent must carry extras, or getExtras() returns null here. A missing client_id key
		// gives 0 from getInt.
		client_id = this.getIntent().getExtras().getInt("client_id");
		if (this.getIntent().getExtras().containsKey("day"))
		{
			def_day = this.getIntent().getExtras().getInt("day");
		}
		if (this.getIntent().getExtras().containsKey("base_id"))
		{
			def_base_id = this.getIntent().getExtras().getInt("base_id");
		}
		else
		{
			// Integer.valueOf throws NumberFormatException if ca_num is not a decimal integer.
			def_base_id = Integer.valueOf(EsaleActivity.ca_num);
		}

		cat_grid = (ListView)findViewById(R.id.client_edit_grid);
		
		num=(EditText)findViewById(R.id.client_edit_num);
		name=(EditText)findViewById(R.id.client_edit_name);
		address=(EditText)findViewById(R.id.client_edit_address);
		firm_inn = (EditText) findViewById(R.id.client_edit_firm_inn);
		firm_name=(EditText)findViewById(R.id.client_edit_firm_name);
		firm_address=(EditText)findViewById(R.id.client_edit_firm_address);
		contract_date=(EditText)findViewById(R.id.client_edit_contract_date);
		contract_num=(EditText)findViewById(R.id.client_edit_contract_num);
		phone=(EditText)findViewById(R.id.client_edit_phone);
		type=(EditText)findViewById(R.id.client_edit_type);
		route=(EditText)findViewById(R.id.client_edit_route);
		visit_order=(EditText)findViewById(R.id.client_edit_visit_order);
		contact=(EditText)findViewById(R.id.client_edit_contact);
		boss=(EditText)findViewById(R.id.client_edit_boss);
		boss_phone=(EditText)findViewById(R.id.client_edit_boss_phone);
		notes=(EditText)findViewById(R.id.client_edit_notes);
		
		contact_times=(EditText)findViewById(R.id.client_edit_contact_fio_times);
		client_type=(EditText)findViewById(R.id.client_edit_client_type);
		tt_status=(EditText)findViewById(R.id.client_edit_tt_status);
		rejim=(EditText)findViewById(R.id.client_edit_rejim);
		square=(EditText)findViewById(R.id.client_edit_square);
		seat_count=(EditText)findViewById(R.id.client_edit_seat_count);
		num_visit=(EditText)findViewById(R.id.client_edit_num_visit);
		rush_hour=(EditText)findViewById(R.id.client_edit_rush_hour);
		nasenka=(EditText)findViewById(R.id.client_edit_nasenka);
		partner_begin=(EditText)findViewById(R.id.client_edit_partner_begin);
		owner_form=(EditText)findViewById(R.id.client_edit_owner_form);
		block_type=(EditText)findViewById(R.id.client_edit_status_block_type);
		// Block type can be edited only when one of the two settings is nonzero. onBlockTypeClick
		// checks the same condition again before opening its dialog.
		if ((EsaleActivity.shp.getInt("ver_all_clients", 0)==0) && (EsaleActivity.shp.getInt("ver_supervisor", 0)==0))
		{
			block_type.setEnabled(false);
		}
		client_status=(EditText)findViewById(R.id.client_edit_client_status);
		
		equip=(EditText)findViewById(R.id.client_edit_equip);
		kassa_count=(EditText)findViewById(R.id.client_edit_kassa_count);
		zakup_npl=(EditText)findViewById(R.id.client_edit_zakup_npl);
		zakup_uht=(EditText)findViewById(R.id.client_edit_zakup_uht);
		zakup_butter=(EditText)findViewById(R.id.client_edit_zakup_butter);
		zakup_firm_bazar=(EditText)findViewById(R.id.client_edit_firma_bazar);
		
		pay_bn=(CheckBox)findViewById(R.id.client_edit_pay_bn);
		pay_nal=(CheckBox)findViewById(R.id.client_edit_pay_nal);
		pay_other=(CheckBox)findViewById(R.id.client_edit_pay_other);
		pay_dolg=(CheckBox)findViewById(R.id.client_edit_pay_dolg);
		pay_prepaid=(CheckBox)findViewById(R.id.client_edit_pay_prepaid);
		
		credit_positive=(CheckBox)findViewById(R.id.client_edit_credit_positive);
		credit_negative=(CheckBox)findViewById(R.id.client_edit_credit_negative);
		credit_dolg=(CheckBox)findViewById(R.id.client_edit_credit_dolg);
		credit_narushitel=(CheckBox)findViewById(R.id.client_edit_credit_narushitel);
		
		visit1=(CheckBox)findViewById(R.id.client_edit_visit1);
		visit2=(CheckBox)findViewById(R.id.client_edit_visit2);
		visit3=(CheckBox)findViewById(R.id.client_edit_visit3);
		visit4=(CheckBox)findViewById(R.id.client_edit_visit4);
		visit5=(CheckBox)findViewById(R.id.client_edit_visit5);
		visit6=(CheckBox)findViewById(R.id.client_edit_visit6);
				
		// The lists must exist before createShopType fills them. createShopType also attaches
		// listeners to views, so it must run after all findViewById calls.
		shop_types_list_ids=new ArrayList<String>();
		shop_types_list=new ArrayList<String>();
		client_types_list=new ArrayList<String>();
		tt_status_list=new ArrayList<String>();
		client_status_list=new ArrayList<String>();
		owner_form_list=new ArrayList<String>();
		block_type_list=new ArrayList<String>();
		firma_bazar=new ArrayList<String>();
		rejim_list = new ArrayList<String>();
		
		createShopType();
		
		btnSave=(Button)findViewById(R.id.client_edit_save);
		btnSave.setOnClickListener(onClickSave);

		btnExit=(Button)findViewById(R.id.client_edit_exit);
		btnExit.setOnClickListener(onClickExit);
		
		btnGPS=(Button)findViewById(R.id.client_edit_gps);
		btnGPS.setOnClickListener(onClickGps);
						
		//---получим данные клиента
		model=helper.getClientById(client_id);
		// The cursor is positioned on its first row before loadClientData reads columns from
		// it.
		model.moveToFirst();
		startManagingCursor(model);
		model.moveToFirst();	
		// A count of zero means no stored client. A warning is shown and is_new becomes 1.
		// loadClientData then only applies def_day, and only when client_id is -1.
		if (model.getCount() != 0)
		{
			setTitle("Карточка клиента - "+Integer.toString(client_id)+"-"+helper.getClientName(model));
			is_new=0;
			loadClientData();
		}
		else
		{
			new AlertDialog.Builder(this)
	   		.setTitle("Карточка клиента")
	   		.setMessage("Код должен быть заполнен по данным администратора.")
	   		.setPositiveButton("OK", null)
	   		.show();
			is_new=1;
			loadClientData();
		}
		model_cat=helper.getClientCatById(client_id);
		refreshCat();

		// The cursor is queried again after refreshCat, so that it includes the category rows
		// refreshCat just inserted.
		model_cat=helper.getClientCatById(client_id);
		model_cat.moveToFirst();
		startManagingCursor(model_cat);
		cat_adapter=new CatAdapter(model_cat);
		cat_grid.setAdapter(cat_adapter);
		
		// обойдем все элементы ListView, чтобы задать его полную высоту
		int totalHeight = 0;
		for (int i = 0; i < cat_adapter.getCount(); i++) {
			View listItem = cat_adapter.getView(i, null, cat_grid);
			// measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height.
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = cat_grid.getLayoutParams();
		// Row heights plus one divider between each pair of rows. For example, 3 rows of 40 px
		// with a 1 px divider give 120 + 1 × 2 = 122 px.
		params.height = totalHeight	+ (cat_grid.getDividerHeight() * (cat_adapter.getCount() - 1));
		cat_grid.setLayoutParams(params);
		cat_grid.requestLayout();	
		
		// Runs after the fields are filled; it only changes visibility.
		checkVersion();
		
		// Locking happens after loading, so the fields still show their stored values.
		if (EsaleActivity.shp.getInt("restric_client_edit",0) == 1)
		{
			setReadOnly();
		}
	}
	
	/**
	 * Disables most inputs but leaves name, address, phone, type and boss_phone editable. The
	 * Save, Exit and GPS buttons stay active, so those fields can still be saved.
	 */
	private void setReadOnly() {
		num.setEnabled(false);
		firm_name.setEnabled(false);
		firm_inn.setEnabled(false);
		firm_address.setEnabled(false);
		contract_date.setEnabled(false);
		contract_num.setEnabled(false);
		route.setEnabled(false);
		visit_order.setEnabled(false);
		contact.setEnabled(false);
		boss.setEnabled(false);
		notes.setEnabled(false);
		contact_times.setEnabled(false);
		client_type.setEnabled(false);
		tt_status.setEnabled(false);
		rejim.setEnabled(false);
		square.setEnabled(false);
		seat_count.setEnabled(false);
		num_visit.setEnabled(false);
		rush_hour.setEnabled(false);
		nasenka.setEnabled(false);
		partner_begin.setEnabled(false);
		owner_form.setEnabled(false);
		block_type.setEnabled(false);
		client_status.setEnabled(false);
		equip.setEnabled(false);
		kassa_count.setEnabled(false);
		zakup_npl.setEnabled(false);
		zakup_uht.setEnabled(false);
		zakup_butter.setEnabled(false);
		zakup_firm_bazar.setEnabled(false);
		pay_bn.setEnabled(false);
		pay_nal.setEnabled(false);
		pay_other.setEnabled(false);
		pay_dolg.setEnabled(false);
		pay_prepaid.setEnabled(false);
		credit_positive.setEnabled(false);
		credit_negative.setEnabled(false);
		credit_dolg.setEnabled(false);
		credit_narushitel.setEnabled(false);
		visit1.setEnabled(false);
		visit2.setEnabled(false);
		visit3.setEnabled(false);
		visit4.setEnabled(false);
		visit5.setEnabled(false);
		visit6.setEnabled(false);
	}

	private void checkVersion()
	{
		// For version_id below 3, the seventeen add views and four extra layouts are hidden.
		// Validation in onClickSave requires client_status and owner_form only when version_id is
		// above 3.
		if (EsaleActivity.version_id < 3)
		{
			( (View) findViewById(R.id.client_edit_add1) ).setVisibility(View.GONE);
			( (View) findViewById(R.id.client_edit_add2) ).setVisibility(View.GONE);
			( (View) findViewById(R.id.client_edit_add3) ).setVisibility(View.GONE);
			( (View) findViewById(R.id.client_edit_add4) ).setVisibility(View.GONE);
			( (View) findViewById(R.id.client_edit_add5) ).setVisibility(View.GONE);
			( (View) findViewById(R.id.client_edit_add6) ).setVisibility(View.GONE);
			( (View) findViewById(R.id.client_edit_add7) ).setVisibility(View.GONE);
			( (View) findViewById(R.id.client_edit_add8) ).setVisibility(View.GONE);
			( (View) findViewById(R.id.client_edit_add9) ).setVisibility(View.GONE);
			( (View) findViewById(R.id.client_edit_add10) ).setVisibility(View.GONE);
			( (View) findViewById(R.id.client_edit_add11) ).setVisibility(View.GONE);
			( (View) findViewById(R.id.client_edit_add12) ).setVisibility(View.GONE);
			( (View) findViewById(R.id.client_edit_add13) ).setVisibility(View.GONE);
			( (View) findViewById(R.id.client_edit_add14) ).setVisibility(View.GONE);
			( (View) findViewById(R.id.client_edit_add15) ).setVisibility(View.GONE);
			( (View) findViewById(R.id.client_edit_add16) ).setVisibility(View.GONE);
			( (View) findViewById(R.id.client_edit_add17) ).setVisibility(View.GONE);
			LinearLayout l=(LinearLayout)findViewById(R.id.client_edit_add16_lay);
			l.setVisibility(View.GONE);
			LinearLayout l1=(LinearLayout)findViewById(R.id.client_edit_add16_lay2);
			l1.setVisibility(View.GONE);
			LinearLayout l2=(LinearLayout)findViewById(R.id.client_edit_add17_lay);
			l2.setVisibility(View.GONE);
			LinearLayout l3=(LinearLayout)findViewById(R.id.client_edit_add17_lay2);
			l3.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Intercepts Back to ask whether to save. Returning true keeps the default Back handling from
	 * finishing the activity before the user answers.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		boolean result=true;
		if (keyCode==  KeyEvent.KEYCODE_BACK)
		{
			new AlertDialog.Builder(this)
			.setTitle("Карточка клиента")
			.setMessage("Сохранить карточка клиента?")
			.setPositiveButton("Да", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which) {
					// Goes through the same validation as the Save button, so the activity may
					// stay open if a required field is blank.
					btnSave.performClick();
				}
			})
			.setNeutralButton("Нет", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which) {
					// "Нет" leaves without saving the client fields. Category checkbox changes are
					// already written by MyShelfCheckedListener.
					finish();
				}
			}
			)
			.setNegativeButton("Отмена", null)
			.show();
		}
		else
		{
			result=super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	/**
	 * Fills the pick lists and attaches their dialog listeners. Shop types come from the database,
	 * while the other lists are fixed. Each field stores the exact list string, except the type
	 * field, which stores the id. The dialogs match that string case-insensitively to preselect an
	 * entry.
	 */
	private void createShopType()
	{
		shop_types_list_ids.addAll(helper.getShopTypeListIds());
		shop_types_list.addAll(helper.getShopTypeList());
		type.setOnClickListener(onTypeClick);
		
		client_types_list.add("Доминантный");
		client_types_list.add("Общительный");
		client_types_list.add("Отдаленный");
		client_type.setOnClickListener(onClientTypeClick);
		
		tt_status_list.add("Развивается");
		tt_status_list.add("Стабильный");
		tt_status_list.add("Спад");
		tt_status.setOnClickListener(onTTStatusClick);
		
		client_status_list.add("Активный");
		client_status_list.add("Потенциальный");
		client_status.setOnClickListener(onClientStatusClick);

		firma_bazar.add("Фирма");
		firma_bazar.add("Базар");
		zakup_firm_bazar.setOnClickListener(onFirmaBazarClick);

		rejim_list.add("9:00-18:00");
		rejim_list.add("10:00-22:00");
		rejim_list.add("24 часа");
		rejim.setOnClickListener(onRejimClick);
		
		owner_form_list.add("Собственная");
		owner_form_list.add("Аренда");
		owner_form.setOnClickListener(onOwnerFormClick);

		// An entry's position equals its block code. int_block_type and getStatusBlockTypeName
		// both depend on this order.
		block_type_list.add("0 - Нет");
		block_type_list.add("1 - Финансиво неустойчивый (неплатежоспособный)");
		block_type_list.add("2 - Злостный нарушиитель (своевременно не оплачивающий свой долг)");
		block_type_list.add("3 - Не соблюдает расположение продукции на полках и торг.оборуд.");
		block_type_list.add("4 - Нарушение рекоменд.цены, уничтожение ценников");
		block_type_list.add("5 - Злостнывй нарушитель сроков годности, не возвращает продукцию для ротации (замены), скрытия на складе");
		block_type_list.add("6 - Инфильтрация, завоза с других территории, городов, базара, фирм");
		block_type_list.add("7 - Частое возвраты продукции без причини при доставки (более 2 раза самовывоз)");
		block_type_list.add("8 - Не даст снять остатки сроки годности продукции магазина торговому агенту для заказа");
		block_type.setOnClickListener(onBlockTypeClick);
	}

	/**
	 * Preselects the entry whose id equals the field text and falls back to index 0 when none
	 * matches. For example, with ids ["5","7"] and text "7", c becomes 1. The dialog shows names,
	 * but OK writes the id.
	 */
	private OnClickListener onTypeClick=new OnClickListener() {
		@Override
		public void onClick(View v) { 
			int c=0;
			String[] items=new String[shop_types_list.size()];
			for (int i=0; i<shop_types_list.size(); i++) 
			{
				items[i]=shop_types_list.get(i);
				if (type.getText().toString().equalsIgnoreCase(shop_types_list_ids.get(i))) c=i;
			}
			new AlertDialog.Builder(ClientEditActivity.this)
			.setSingleChoiceItems(items, c, null)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
					// The checked position is read from the dialog's list after dismiss. It is the
					// preselected index unless the user tapped another row.
					int selectedPosition = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
					type.setText(shop_types_list_ids.get(selectedPosition));
				}
			})
			.show();
		} //onClick
	};
	
	/**
	 * Same pattern as onTypeClick, but the list strings serve as both the shown and the stored
	 * value.
	 */
	private OnClickListener onClientTypeClick=new OnClickListener() {
		@Override
		public void onClick(View v) { 
			int c=0;
			String[] items=new String[client_types_list.size()];
			for (int i=0; i<client_types_list.size(); i++) 
			{
				items[i]=client_types_list.get(i);
				if (client_type.getText().toString().equalsIgnoreCase(client_types_list.get(i))) c=i;
			}
			new AlertDialog.Builder(ClientEditActivity.this)
			.setSingleChoiceItems(items, c, null)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
					int selectedPosition = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
					// The stored text is the exact list string, so a later dialog preselects the
					// same entry.
					client_type.setText(client_types_list.get(selectedPosition));
				}
			})
			.show();
		} //onClick
	};
	
	/**
	 * Same single-choice pattern as onClientTypeClick, over tt_status_list.
	 */
	private OnClickListener onTTStatusClick=new OnClickListener() {
		@Override
		public void onClick(View v) { 
			int c=0;
			String[] items=new String[tt_status_list.size()];
			for (int i=0; i<tt_status_list.size(); i++) 
			{
				items[i]=tt_status_list.get(i);
				if (tt_status.getText().toString().equalsIgnoreCase(tt_status_list.get(i))) c=i;
			}
			new AlertDialog.Builder(ClientEditActivity.this)
			.setSingleChoiceItems(items, c, null)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
					int selectedPosition = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
					tt_status.setText(tt_status_list.get(selectedPosition));
				}
			})
			.show();
		} //onClick
	};
	
	/**
	 * The chosen text must stay exactly "Потенциальный" or "Активный". save() compares it with
	 * "Потенциальный" to set is_potential.
	 */
	private OnClickListener onClientStatusClick=new OnClickListener() {
		@Override
		public void onClick(View v) { 
			int c=0;
			String[] items=new String[client_status_list.size()];
			for (int i=0; i<client_status_list.size(); i++) 
			{
				items[i]=client_status_list.get(i);
				if (client_status.getText().toString().equalsIgnoreCase(client_status_list.get(i))) c=i;
			}
			new AlertDialog.Builder(ClientEditActivity.this)
			.setSingleChoiceItems(items, c, null)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
					int selectedPosition = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
					client_status.setText(client_status_list.get(selectedPosition));
				}
			})
			.show();
		} //onClick
	};
	
	/**
	 * Same single-choice pattern for zakup_firm_bazar, with two fixed choices.
	 */
	private OnClickListener onFirmaBazarClick=new OnClickListener() {
		@Override
		public void onClick(View v) { 
			int c = 0;
			String[] items = new String[firma_bazar.size()];
			for (int i = 0; i < firma_bazar.size(); i++) {
				items[i] = firma_bazar.get(i);
				if (zakup_firm_bazar.getText().toString().equalsIgnoreCase(firma_bazar.get(i)))
					c = i;
			}
			new AlertDialog.Builder(ClientEditActivity.this)
			.setSingleChoiceItems(items, c, null)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
					int selectedPosition = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
					zakup_firm_bazar.setText(firma_bazar.get(selectedPosition));
				}
			})
			.show();
		} //onClick
	};

	/**
	 * Same single-choice pattern for rejim. A typed value that matches no entry preselects index
	 * 0.
	 */
	private OnClickListener onRejimClick=new OnClickListener() {
		@Override
		public void onClick(View v) { 
			int c = 0;
			String[] items = new String[rejim_list.size()];
			for (int i = 0; i < rejim_list.size(); i++) {
				items[i] = rejim_list.get(i);
				if (rejim.getText().toString().equalsIgnoreCase(rejim_list.get(i)))
					c = i;
			}
			new AlertDialog.Builder(ClientEditActivity.this)
			.setSingleChoiceItems(items, c, null)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
					int selectedPosition = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
					rejim.setText(rejim_list.get(selectedPosition));
				}
			})
			.show();
		} //onClick
	};

	/**
	 * The chosen text is compared with "Аренда" in save() to set is_arenda, so it has to be
	 * written exactly as listed.
	 */
	private OnClickListener onOwnerFormClick=new OnClickListener() {
		@Override
		public void onClick(View v) { 
			int c=0;
			String[] items=new String[owner_form_list.size()];
			for (int i=0; i<owner_form_list.size(); i++) 
			{
				items[i]=owner_form_list.get(i);
				if (owner_form.getText().toString().equalsIgnoreCase(owner_form_list.get(i))) c=i;
			}
			new AlertDialog.Builder(ClientEditActivity.this)
			.setSingleChoiceItems(items, c, null)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
					int selectedPosition = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
					owner_form.setText(owner_form_list.get(selectedPosition));
				}
			})
			.show();
		} //onClick
	};
	
	/**
	 * Opens only under the same settings that enable block_type in onCreate; otherwise the click
	 * does nothing. A loaded code 0 shows "Нет", which matches no entry, so c stays 0, which is
	 * code 0 anyway. Nonzero codes load as their full list entry and match.
	 */
	private OnClickListener onBlockTypeClick=new OnClickListener() {
		@Override
		public void onClick(View v) { 
			if ((EsaleActivity.shp.getInt("ver_all_clients", 0)!=0) || (EsaleActivity.shp.getInt("ver_supervisor", 0)!=0))
			{
				int c=0;
				String[] items=new String[block_type_list.size()];
				for (int i=0; i<block_type_list.size(); i++) 
				{
					items[i]=block_type_list.get(i);
					if (block_type.getText().toString().equalsIgnoreCase(block_type_list.get(i))) c=i;
				}
				new AlertDialog.Builder(ClientEditActivity.this)
				.setSingleChoiceItems(items, c, null)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						int selectedPosition = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
						// The position is kept as the numeric code saved by save(). The field then
						// shows the full entry, for example "3 - ...".
						int_block_type=selectedPosition;
						block_type.setText(block_type_list.get(selectedPosition));
					}
				})
				.show();
			}
		} //onClick
	};
	

	/**
	 * can_save collects soft failures: blank num, name, contact, phone, address or type, no visit
	 * day, and, when version_id is above 3, a blank client_status or owner_form. A blank route or
	 * type is a hard stop that never saves. Other failures let the user confirm saving anyway.
	 */
	private OnClickListener	onClickSave = new View.OnClickListener() 
	{  
		public void onClick(View v) 
		{ 
			boolean  is_arenda=false;
			if (owner_form.getText().toString().equals("Аренда")) is_arenda=true;
			boolean is_potential=false;
			if (client_status.getText().toString().equals("Потенциальный")) is_potential=true;
			boolean can_save=true;
			
			if (num.getText().toString().equals(""))
			{
				can_save=false;
			}
			if (name.getText().toString().equals(""))
			{
				can_save=false;
			}
			if (contact.getText().toString().equals(""))
			{
				can_save=false;
			}
			if (phone.getText().toString().equals(""))
			{
				can_save=false;
			}
			if (address.getText().toString().equals(""))
			{
				can_save=false;
			}
			if (type.getText().toString().equals(""))
			{
				can_save=false;
			}
			if ((EsaleActivity.version_id>3) && client_status.getText().toString().equals(""))
			{
				can_save=false;
			}
			if ((EsaleActivity.version_id>3) && owner_form.getText().toString().equals(""))
			{
				can_save=false;
			}
			if (!visit1.isChecked() && !visit2.isChecked() && !visit3.isChecked() && !visit4.isChecked() && !visit5.isChecked() && !visit6.isChecked())  // если не выбрано ни одного дня
			{
				can_save=false;
			}
			// Route is checked first, then type. A blank type is also counted in can_save, but
			// this branch catches it first, so it can never be saved past.
			if (route.getText().toString().equals(""))
			{
				new AlertDialog.Builder(ClientEditActivity.this)
         		.setTitle("Карточка клиента")
         		.setMessage("Заполните поля \"маршрут\".")
         		.setPositiveButton("Да", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {	
						// Moves focus to the route field so the user can fill it in. Nothing is
						// saved on this path.
						route.requestFocusFromTouch();
				   	}
				})
				.setNegativeButton("Отмена", null)
				.show();
			}
			else if (type.getText().toString().equals(""))
			{
				new AlertDialog.Builder(ClientEditActivity.this)
         		.setTitle("Карточка клиента")
         		.setMessage("Заполните поля \"тип Т.Т.\".")
         		.setPositiveButton("Да", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {	
						type.requestFocusFromTouch();
				   	}
				})
				.setNegativeButton("Отмена", null)
				.show();
			}
			else if (!can_save)
			{
				new AlertDialog.Builder(ClientEditActivity.this)
         		.setTitle("Карточка клиента")
         		.setMessage("Заполните обязательные поля. Все равно сохранить?")
         		.setPositiveButton("Да", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {	
						save();
				   	}
				})
				.setNeutralButton("Нет", new DialogInterface.OnClickListener() {
					// "Нет" closes the dialog without saving, the same as "Отмена".
					public void onClick(DialogInterface dialog, int which) {	
				   	}
				})
				.setNegativeButton("Отмена", null)
				.show();
			}
			else
			{
				save();
			}
		}
	};
	
	/**
	 * Leaves without saving the client fields. Category checkbox changes have already been
	 * written.
	 */
	private OnClickListener	onClickExit = new View.OnClickListener() {
		public void onClick(View v) { 
			finish();
		}
	};
	
	private OnClickListener	onClickGps = new View.OnClickListener() {
		public void onClick(View v) { 
			// A latitude of exactly 0 is treated as no fix yet, and no dialog is shown.
			if (EsaleActivity.latitude == 0)
			{
				Toast.makeText(ClientEditActivity.this, "GPS кардинаты не установлено.", Toast.LENGTH_LONG).show();
			}
			else
			{
				new AlertDialog.Builder(ClientEditActivity.this)
         		.setTitle("GPS  - "+num.getText().toString()+"-"+name.getText().toString())
         		.setMessage("Установить GPS координаты Т.Т.?")
         		.setPositiveButton("Установить", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {	
						// A local helper shadows the activity's field for this write.
						DBHelper helper=new DBHelper(ClientEditActivity.this);
						// Parsing num and printing it back only lets a number into the SQL and
						// drops leading zeros, for example "007" becomes "7". Any previous GPS row
						// for this client is removed before the new one is added.
						// A non-numeric or blank num (NumberFormatException) or a ParseException
						// from the date conversion is only printed, and the "Установлено." toast
						// is skipped.
						try {
							helper.getReadableDatabase().execSQL("DELETE FROM client_gps WHERE _id="+Integer.toString(Integer.valueOf(num.getText().toString())));
							helper.addClientGPS(Integer.valueOf(num.getText().toString()), helper.getDateToMySQL(Integer.toString(helper.getDate())), EsaleActivity.latitude, EsaleActivity.longitude);
							Toast.makeText(ClientEditActivity.this, "Установлено.", Toast.LENGTH_SHORT).show();
						} catch (ParseException | NumberFormatException e) {
							e.printStackTrace();
						}
				   	}
				})
				.setNegativeButton("Отмена", null)
				.show();
			}
		}
	};

	/**
	 * Walks every product category and inserts a client_category row with zero values for each
	 * category this client lacks. For example, with categories 1, 2 and 3 and rows for 1 and 3,
	 * only 2 is added. The first row is handled before the loop because moveToNext advances before
	 * the body reads. The cursor must have at least one row.
	 */
	private void refreshCat()
	{
		Cursor c=helper.getProdCatAll();
		c.moveToFirst();
		// к имеющимся категориям добавить отсутствующие
		if (helper.getSQLforString("SELECT COUNT(*) FROM client_category WHERE client_kod="+Integer.toString(client_id)+" AND prod_category="+Integer.toString(helper.getProdCatId(c))).equals("0"))
		{
			helper.addClientCategory(client_id, helper.getProdCatId(c), 0, 0, "");
		}
		while (c.moveToNext()) 
		{
			if (helper.getSQLforString("SELECT COUNT(*) FROM client_category WHERE client_kod="+Integer.toString(client_id)+" AND prod_category="+Integer.toString(helper.getProdCatId(c))).equals("0"))
			{
				helper.addClientCategory(client_id, helper.getProdCatId(c), 0, 0, "");
			}
		}
	}
	
	/**
	 * newView inflates a row and stores a new CatHolder as its tag. bindView gets that holder back
	 * from the tag and refills it, so recycled rows take the new cursor row's values and id.
	 */
	class CatAdapter extends CursorAdapter {
		public CatAdapter(Cursor c) {
			super(ClientEditActivity.this, c);
		}

		@Override
		public void bindView(View row, Context ctxt, Cursor c) {
			CatHolder clh=(CatHolder)row.getTag();
			clh.populateForm(c, helper);
		}

		@Override
		public View newView(Context ctxt, Cursor cursor, ViewGroup parent) {
			View row=getLayoutInflater().inflate(R.layout.client_edit_cat_row, parent, false);
			CatHolder clh=new CatHolder(row, cursor, helper);
			row.setTag(clh);
			return(row);
		}
	}
	
	class CatHolder {
		/**
		 * Client category id of the row this holder is currently bound to. populateForm overwrites
		 * it on every bind, and the click listener reads it from here.
		 */
		private int  id=0;
		private TextView name=null;
		private CheckBox does=null;
		
		private MyShelfCheckedListener shelfListener=null;
		
		CatHolder(View row, Cursor c, DBHelper helper) {
			name=(TextView)row.findViewById(R.id.client_edit_cat_name);
			does=(CheckBox)row.findViewById(R.id.client_edit_cat_does);
			
			id = helper.getClientCatId(c);
		}
		
		void populateForm(Cursor c, DBHelper helper) {
			name.setText(helper.getClientCatName(c));
			does.setChecked(helper.getClientCatDoes(c)==1);
			
			id = helper.getClientCatId(c);
			
			// A new listener is set on each bind and replaces the old one, so clicks always reach
			// the row now shown.
			shelfListener=new MyShelfCheckedListener(helper, c, id) {};
			does.setOnClickListener(shelfListener);
		}

		/**
		 * Writes the checkbox state to the database at once, independently of Save, and that write
		 * is not undone by Exit or Back. The id it uses is the enclosing CatHolder's field.
		 */
		public class MyShelfCheckedListener implements  OnClickListener
		{
			DBHelper helper=null;
			Cursor c=null;
			MyShelfCheckedListener(DBHelper helper, Cursor c, int id) 
			{
				this.helper=helper;
				this.c=c;
			}
			public void onClick(View v) 
			{
				((CheckBox)v).setChecked(((CheckBox)v).isChecked());
				// The CheckBox toggles itself before its click listener runs, so isChecked already
				// gives the new state.
				if (((CheckBox)v).isChecked())
				{
					helper.updateClientCatDoes(id, true);
				}
				else
				{
					helper.updateClientCatDoes(id, false);
				}
			}	
		}
	}
	
	/**
	 * When the client row exists, copies every column into its field and disables num, since num
	 * is the key used by updateClient. When the row is missing and client_id is -1, it only
	 * presets visit days from def_day.
	 */
	private void loadClientData() 
	{
		if (model.getCount() != 0)
		{
			num.setText(Integer.toString(helper.getClientNum(model)));
			num.setEnabled(false);
			name.setText(helper.getClientName(model).toString());
			address.setText(helper.getClientAddress(model).toString());
			firm_inn.setText(helper.getClientFirmINN(model).toString());
			firm_name.setText(helper.getClientFirmName(model).toString());
			firm_address.setText(helper.getClientFirmAddress(model).toString());
			contract_num.setText(helper.getClientContractNum(model).toString());
			contract_date.setText(Integer.toString(helper.getClientContractDate(model)));
			phone.setText(helper.getClientPhone(model).toString());
			type.setText(helper.getClientType(model).toString());
			route.setText(helper.getClientRoute(model).toString());
			visit_order.setText(Integer.toString(helper.getClientVisitOrder(model)));
			contact.setText(helper.getClientContact(model).toString());
			boss.setText(helper.getClientBoss(model).toString());
			boss_phone.setText(helper.getClientBossPhone(model).toString());
			notes.setText(helper.getClientNotes(model).toString());
			
			contact_times.setText(helper.getClientContactFIOTimes(model).toString());
			client_type.setText(helper.getClientClientType(model).toString());
			tt_status.setText(helper.getClientTTStatus(model).toString());
			rejim.setText(helper.getClientRejim(model).toString());
			square.setText(Integer.toString(helper.getClientSquare(model)));
			seat_count.setText(Integer.toString(helper.getClientSeatCount(model)));
			num_visit.setText(Integer.toString(helper.getClientNumVisitInWeek(model)));
			rush_hour.setText(helper.getClientRushHour(model).toString());
			nasenka.setText(helper.getClientNasenka(model).toString());
			partner_begin.setText(helper.getClientPartnerBegin(model).toString());
			
			owner_form.setText(helper.getClientOwnerForm(model).toString());
			// Text and code are set together, so saving without opening the dialog keeps the
			// stored block code.
			block_type.setText(getStatusBlockTypeName(helper.getClientStatusBlockType(model)));
			int_block_type=helper.getClientStatusBlockType(model);
			// A flag of 1 shows "Потенциальный", and any other value shows "Активный". These exact
			// strings are what onClickSave and save() compare.
			if (helper.getClientIsPotential(model)==1)
				client_status.setText("Потенциальный");
			else
				client_status.setText("Активный");
				
			pay_bn.setChecked(GetBoolByInt(helper.getClientPayBN(model)));
			pay_nal.setChecked(GetBoolByInt(helper.getClientPayNal(model)));
			pay_dolg.setChecked(GetBoolByInt(helper.getClientPayDolg(model)));
			pay_other.setChecked(GetBoolByInt(helper.getClientPayOther(model)));
			pay_prepaid.setChecked(GetBoolByInt(helper.getClientPayPrepaid(model)));
				
			credit_positive.setChecked(GetBoolByInt(helper.getClientCreditPositive(model)));
			credit_negative.setChecked(GetBoolByInt(helper.getClientCreditNegative(model)));
			credit_dolg.setChecked(GetBoolByInt(helper.getClientCreditDolg(model)));
			credit_narushitel.setChecked(GetBoolByInt(helper.getClientCreditNarushitel(model)));
				
			visit1.setChecked(GetBoolByInt(helper.getClientVisit1(model)));
			visit2.setChecked(GetBoolByInt(helper.getClientVisit2(model)));
			visit3.setChecked(GetBoolByInt(helper.getClientVisit3(model)));
			visit4.setChecked(GetBoolByInt(helper.getClientVisit4(model)));
			visit5.setChecked(GetBoolByInt(helper.getClientVisit5(model)));
			visit6.setChecked(GetBoolByInt(helper.getClientVisit6(model)));
			
			equip.setText(helper.getClientEquip(model));
			kassa_count.setText(Integer.toString(helper.getClientKassaCount(model)));
			zakup_npl.setText(helper.getClientZakupNpl(model));
			zakup_uht.setText(helper.getClientZakupUht(model));
			zakup_butter.setText(helper.getClientZakupButter(model));
			zakup_firm_bazar.setText(helper.getClientZakupFirmBazar(model));
		}
		else if ((def_day != 0) && (client_id == -1))
		{
			// Exactly one checkbox matches the day. For example, def_day 3 checks only visit3, and
			// values above 6 check none.
			visit1.setChecked(def_day==1);
			visit2.setChecked(def_day==2);
			visit3.setChecked(def_day==3);
			visit4.setChecked(def_day==4);
			visit5.setChecked(def_day==5);
			visit6.setChecked(def_day==6);
		}
	}

	/**
	 * Any nonzero value maps to true. For example, 2 gives true and 0 gives false.
	 */
	private boolean GetBoolByInt(int i)
	{
		return i != 0;
	}
	
	/**
	 * Code 0 yields the short text "Нет" instead of the list entry "0 - Нет". Other codes return
	 * their list entry by position, so codes outside 1 to 8 throw IndexOutOfBoundsException.
	 */
	private String getStatusBlockTypeName(int id)
	{
		if (id==0)
		{
			return "Нет";
		}
		else
		  // код блокировки совпадает с позицией в списке
		  return  block_type_list.get(id);
	}
	
	/**
	 * Numeric fields that are blank become 0. Non-numeric text throws NumberFormatException from
	 * Integer.valueOf. The block code is captured before anything else, because
	 * loadClientData reloads int_block_type during an insert.
	 */
	private void save()
	{
		boolean  is_arenda=false;
		boolean is_potential=false;
		int status_block_type=int_block_type;

		if (owner_form.getText().toString().equals("Аренда")) is_arenda=true;
		if (client_status.getText().toString().equals("Потенциальный")) is_potential=true;
		int int_visit_order=0;
		if (!visit_order.getText().toString().equals("")) int_visit_order=Integer.valueOf(visit_order.getText().toString());
		int int_kassa_count=0;
		if (!kassa_count.getText().toString().equals("")) int_kassa_count=Integer.valueOf(kassa_count.getText().toString());
		int int_zakup_npl=0;
		if (!zakup_npl.getText().toString().equals("")) int_zakup_npl=Integer.valueOf(zakup_npl.getText().toString());
		int int_zakup_uht=0;
		if (!zakup_uht.getText().toString().equals("")) int_zakup_uht=Integer.valueOf(zakup_uht.getText().toString());
		int int_zakup_butter=0;
		if (!zakup_butter.getText().toString().equals("")) int_zakup_butter=Integer.valueOf(zakup_butter.getText().toString());
		
		//---добавить клиента в базу данных
		if (client_id==-1)
		{
			// The "0" prefix turns a blank num into 0, as below.
			helper.addClient("clients", Integer.valueOf("0"+num.getText().toString()), name.getText().toString(), address.getText().toString(),
				phone.getText().toString(), type.getText().toString(), route.getText().toString(), contact.getText().toString(),
				notes.getText().toString(), visit1.isChecked(), visit2.isChecked(), visit3.isChecked(), visit4.isChecked(), visit5.isChecked(), visit6.isChecked(),
				false, int_visit_order,
				0, firm_name.getText().toString(), firm_address.getText().toString(),
				firm_inn.getText().toString(), boss.getText().toString(), contact_times.getText().toString(), client_type.getText().toString(), tt_status.getText().toString(),
				rejim.getText().toString(), square.getText().toString(), num_visit.getText().toString(), rush_hour.getText().toString(), nasenka.getText().toString(),
				partner_begin.getText().toString(), is_arenda, is_potential, pay_bn.isChecked(), pay_nal.isChecked(), pay_other.isChecked(), pay_dolg.isChecked(), pay_prepaid.isChecked(),
				credit_positive.isChecked(), credit_negative.isChecked(), credit_dolg.isChecked(), credit_narushitel.isChecked(), 0, 0, type.getText().toString(), owner_form.getText().toString(),
				2, "", 0, 0, 0, def_base_id, seat_count.getText().toString(), contract_num.getText().toString(), Integer.valueOf("0"+contract_date.getText().toString()),
					boss_phone.getText().toString(), 0, "", "", 0, "", 0, 0, 0, 0, is_new, int_kassa_count, int_zakup_npl, int_zakup_uht, int_zakup_butter, zakup_firm_bazar.getText().toString(), 0, 0);
			// the categories ticked on the card move from -1 to the new client's number
			helper.getWritableDatabase().execSQL("UPDATE client_category SET client_kod=? WHERE client_kod=-1", new Object[] { Integer.valueOf("0"+num.getText().toString()) });

			// The new row is looked up by the number just entered, and the "0" prefix turns a
			// blank into 0. For example, "0"+"15" gives 15.
			model=helper.getClientById(Integer.valueOf("0"+num.getText().toString()));
			model.moveToFirst();
			
			// Refills the fields from the stored row, so the following updateClient reads back
			// what was stored, together with the numbers captured above.
			loadClientData();
			
			// The second write adds the block code, contract_num and the contract date taken from
			// the reloaded row.
			helper.updateClient("clients", Integer.valueOf("0"+num.getText().toString()), name.getText().toString(), address.getText().toString(),
					phone.getText().toString(), type.getText().toString(), route.getText().toString(), contact.getText().toString(),
					notes.getText().toString(), visit1.isChecked(), visit2.isChecked(), visit3.isChecked(), visit4.isChecked(), visit5.isChecked(), visit6.isChecked(),
					false, int_visit_order,
					0, firm_name.getText().toString(), firm_address.getText().toString(),
					firm_inn.getText().toString(), boss.getText().toString(), contact_times.getText().toString(), client_type.getText().toString(), tt_status.getText().toString(),
					rejim.getText().toString(), square.getText().toString(), num_visit.getText().toString(), rush_hour.getText().toString(), nasenka.getText().toString(),
					partner_begin.getText().toString(), is_arenda, is_potential, pay_bn.isChecked(), pay_nal.isChecked(), pay_other.isChecked(), pay_dolg.isChecked(), pay_prepaid.isChecked(),
					credit_positive.isChecked(), credit_negative.isChecked(), credit_dolg.isChecked(), credit_narushitel.isChecked(), 0, 0, type.getText().toString(), owner_form.getText().toString(),
					2, seat_count.getText().toString(), boss_phone.getText().toString(), status_block_type, contract_num.getText().toString(), helper.getClientContractDate(model), int_kassa_count, int_zakup_npl, int_zakup_uht, int_zakup_butter, zakup_firm_bazar.getText().toString());
			
			// Both branches finish after writing, so a single save ends the screen.
			finish();
		}
		else
		{
			//---обновить клиента в базе данных
			helper.updateClient("clients", Integer.valueOf("0"+num.getText().toString()), name.getText().toString(), address.getText().toString(),
					phone.getText().toString(), type.getText().toString(), route.getText().toString(), contact.getText().toString(),
					notes.getText().toString(), visit1.isChecked(), visit2.isChecked(), visit3.isChecked(), visit4.isChecked(), visit5.isChecked(), visit6.isChecked(),
					false, int_visit_order,
					0, firm_name.getText().toString(), firm_address.getText().toString(),
					firm_inn.getText().toString(), boss.getText().toString(), contact_times.getText().toString(), client_type.getText().toString(), tt_status.getText().toString(),
					rejim.getText().toString(), square.getText().toString(), num_visit.getText().toString(), rush_hour.getText().toString(), nasenka.getText().toString(),
					partner_begin.getText().toString(), is_arenda, is_potential, pay_bn.isChecked(), pay_nal.isChecked(), pay_other.isChecked(), pay_dolg.isChecked(), pay_prepaid.isChecked(),
					credit_positive.isChecked(), credit_negative.isChecked(), credit_dolg.isChecked(), credit_narushitel.isChecked(), 0, 0, type.getText().toString(), owner_form.getText().toString(),
					2, seat_count.getText().toString(), boss_phone.getText().toString(), status_block_type, contract_num.getText().toString(), Integer.valueOf("0"+contract_date.getText().toString()), int_kassa_count, int_zakup_npl, int_zakup_uht, int_zakup_butter, zakup_firm_bazar.getText().toString());
			finish();
		}
	}	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Item ids 0 and 1 are the values checked in onOptionsItemSelected.
		menu.add(0, 0, 0, "Сохранить");
		menu.add(0, 1, 1, "Отмена");

		return super.onCreateOptionsMenu(menu);
	}
		
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result=true;
		if (item.getItemId() == 0)
		{
			// Saving from the menu goes through btnSave, so it gets the same validation and
			// dialogs as the button.
			btnSave.performClick();
		}
		else if (item.getItemId() == 1)
		{
			// Cancel leaves without saving the client fields.
			finish();
		}
			
		else result=super.onOptionsItemSelected(item);
		return result;
	}
	
}
