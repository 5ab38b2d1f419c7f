/*
 * Shows one product's stored fields in editable text boxes and can write edited values back
 * through DBHelper. onCreate reads product_id from the launching Intent, loads that row into the
 * managed cursor model with getProductById, and loadProductData copies the row into the views.
 * The save listener picks addProduct when product_id is -1 and updateProduct otherwise, then
 * closes the activity. The "Сохранить" item saves; the exit button and "Выход" only call finish.
 */
package com.dallevik;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.text.ParseException;

public class ProductEditActivity extends Activity{
	
	/**
	 * Filled from the "product_id" extra. The value -1 selects the insert branch in onClickSave.
	 */
	int product_id = 0;
	/**
	 * Cursor on the edited product. It must sit on its row before any helper getter reads it.
	 */
	Cursor model = null;
	DBHelper helper = null;
	EditText num = null;
	EditText name = null;
	EditText unit1 = null;
	EditText unit2 = null;
	EditText coeff = null;
	EditText format = null;
	EditText price1 = null;
	EditText price2 = null;
	EditText price3 = null;
	EditText price4 = null;
	EditText ost = null;
	EditText exp_dates = null;

	Button btnSave = null;
	Button btnExit = null;
	
	private View.OnClickListener onClickSave = new View.OnClickListener() {	
		@Override
		public void onClick(View v) {
			try {
			if (product_id==-1) {
				// Integer.valueOf and Double.valueOf throw NumberFormatException on empty or
				// non-numeric text, such as "12,5": an alert then says so and nothing is saved. The
				// remaining positional arguments are fixed literals.
				helper.addProduct(Integer.valueOf(num.getText().toString()),
					"", name.getText().toString(),
					unit1.getText().toString(), unit2.getText().toString(),
					format.getText().toString(), Integer.valueOf(coeff.getText().toString()),
					Double.valueOf(price1.getText().toString()), Double.valueOf(price2.getText().toString()),
					0.0, 0.0, "", 1.0, 0, 0, 0, 0, 0, 0, 0, 0, 
					1.0, 0.0, 0, 0.0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0);
				finish();
			}
			else {
				// Prefixing "0" lets an empty field parse as zero: "" becomes "0" and gives 0,
				// "12" becomes "012" and gives 12, and "1.5" becomes "01.5" and gives 1.5. num has
				// no prefix, so it must still be numeric; other text is refused with an alert.
				helper.updateProduct(Integer.valueOf(num.getText().toString()), 
						name.getText().toString(),
						unit1.getText().toString(), unit2.getText().toString(),
						format.getText().toString(), Integer.valueOf("0"+coeff.getText().toString()),
						Double.valueOf("0"+price1.getText().toString()), Double.valueOf("0"+price2.getText().toString()), 
						1.0);
				finish();
			}
			} catch (NumberFormatException e) {
				new AlertDialog.Builder(ProductEditActivity.this).setMessage("Число неверно!").setPositiveButton("OK", null).show();
			}
		}
	};
	
	private View.OnClickListener onClickExit = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme has to be applied before super.onCreate and setContentView, or it will not
		// affect the inflated views.
		if (EsaleActivity.shp.getBoolean("black_style", false) == true)
			setTheme(android.R.style.Theme_Black);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_edit);
		helper = new DBHelper(this);
		// getExtras returns null when the Intent has no extras, so callers must pass a bundle. A
		// bundle without the key yields 0.
		product_id = getIntent().getExtras().getInt("product_id");
		
		num = (EditText) findViewById(R.id.product_edit_num);
		name = (EditText) findViewById(R.id.product_edit_name);
		unit1 = (EditText) findViewById(R.id.product_edit_unit1);
		unit2 = (EditText) findViewById(R.id.product_edit_unit2);
		price1 = (EditText) findViewById(R.id.product_edit_price1);
		price2 = (EditText) findViewById(R.id.product_edit_price2);
		price3 = (EditText) findViewById(R.id.product_edit_price3);
		price4 = (EditText) findViewById(R.id.product_edit_price4);
		coeff = (EditText) findViewById(R.id.product_edit_coeff);
		format = (EditText) findViewById(R.id.product_edit_format);
		ost = (EditText) findViewById(R.id.product_edit_ost);
		exp_dates = (EditText) findViewById(R.id.product_edit_exp_dates);
		
		btnExit = (Button) findViewById(R.id.product_edit_exit);
		btnExit.setOnClickListener(onClickExit);
	    // The cursor is placed on its first row so the getters in loadProductData read this
	    // product. startManagingCursor ties the cursor's lifecycle to the activity.
	    model = helper.getProductById(product_id);
	    model.moveToFirst();
	    startManagingCursor(model);
	    model.moveToFirst();
	    loadProductData();
	}

	private void loadProductData() {
	    // When no row matches the id, every field keeps its layout default.
	    if (model.getCount()!=0){		    
		    num.setText(Integer.toString(helper.getProductNum(model)));
		    name.setText(helper.getProductName(model).toString());
		    name.refreshDrawableState();
		    unit1.setText(helper.getProductUnit1(model).toString());
		    unit2.setText(helper.getProductUnit2(model).toString());
		    price1.setText(Double.toString(helper.getProductPrice1(model)));
		    price2.setText(Double.toString(helper.getProductPrice2(model)));
		    price3.setText(Double.toString(helper.getProductPrice3(model)));
		    price4.setText(Double.toString(helper.getProductPrice4(model)));
		    format.setText(helper.getProductFormat(model).toString());
		    coeff.setText(helper.getProductCoeff(model).toString());
		    
		    String s1 = "";
		    String s2 = "";
			try {
				// Each expiry date is read by its own query keyed on the product number. The raw
				// string is parsed by getMySQLToDate and formatted by getDateToString. On a
				// ParseException, whichever of s1 and s2 was not yet set stays "".
				s1 = helper.getDateToString(helper.getMySQLToDate(helper.getSQLforString("SELECT exp1_date FROM products WHERE _id="+ Integer.toString(helper.getProductNum(model)))));
				s2 = helper.getDateToString(helper.getMySQLToDate(helper.getSQLforString("SELECT exp2_date FROM products WHERE _id="+ Integer.toString(helper.getProductNum(model)))));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		    exp_dates.setText(s1 + ", " + s2);
		    
		    // The stock is shown as whole units and remainder. With coeff 12 and ost 30 the text
		    // is "2-6". A coeff of 0 is replaced by 1 to avoid division by zero, so 30 shows as
		    // "30-0".
		    int coeff = Integer.valueOf(helper.getProductCoeff(model));
		    if (coeff==0) coeff = 1;
		    int int_qty = helper.getProductOst(model);
		    
		    ost.setText(Integer.toString(int_qty/coeff) + "-" + Integer.toString(int_qty%coeff));
	    }
	}
	
	// menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 0 and 1 are the ones checked in onOptionsItemSelected.
		menu.add(0, 0, 0, "Сохранить");
		menu.add(0, 1, 1, "Выход");
	    return super.onCreateOptionsMenu(menu);
	}	
	   
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Item 0 saves, item 1 only calls finish. Any other id goes to the superclass.
		if (item.getItemId()==0) {
			onClickSave.onClick(null);
		}
		else if (item.getItemId()==1) {
			finish(); // отменить-выход
		}
		else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
}
