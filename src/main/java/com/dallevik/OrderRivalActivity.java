/*
 * Shows two competitor prices for each rival on one order and lets the user edit them with an
 * on-screen digit pad. The screen reads order_id and client_name from the intent extras.
 * loadSettings loads the order_rival rows through DBHelper into the shared cursor model, which
 * RivalAdapter and RivalHolder draw as a list. Tapping a row moves model to that row and opens a
 * Custom_Dialog. In it, DialogOrderListener_Digit types into the focused field, and DialogListener
 * saves both prices, then requeries model so the list redraws.
 */
package com.dallevik;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

public class OrderRivalActivity extends Activity {

	RivalAdapter adapter;
	TextView clientName = null;
	ListView grid = null;
	int order_id=-1;
	DBHelper helper = null;
	Custom_Dialog dialog;
	Custom_Dialog dialog_order;
	Cursor model = null;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// The theme is chosen before super.onCreate and setContentView, so the layout is built
		// with it; set later, it would not restyle views already inflated.
		if (EsaleActivity.shp.getBoolean("black_style", false)) {
			setTheme(android.R.style.Theme_Black);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_rival);
		
		// getInt gives 0 when the key is absent, so a caller without order_id loads order 0; with
		// no extras at all, getExtras() is null and this line throws.
		order_id=getIntent().getExtras().getInt("order_id");
		loadSettings();
		setTitle("Цены конкурентов");
	}
	
	 @Override
	public void finish() {
		saveSettings();
		super.finish();
	}
	
	private void loadSettings(){
		
		clientName = (TextView)findViewById(R.id.order_list_rival_client);
		grid = (ListView)findViewById(R.id.order_list_rival_grid);
		
		clientName.setText(getIntent().getExtras().getString("client_name"));
		
		helper = new DBHelper(this);
		
		// The cursor is fetched before any seeding, so its count tells whether this order already
		// has rival rows.
		model = helper.getOrderRivalById(order_id);
		
		// no rival prices for this order yet: create a zero row for every rival
		if (model.getCount() ==0){
			// Every rival gets one row with both prices at 0, inserted in the rival table's
			// order_num order. order_id is an int, so the concatenated SQL can only ever receive
			// digits.
			helper.getReadableDatabase().execSQL("INSERT INTO order_rival (order_id, rival_id, price1, price2) SELECT "+ 
					Integer.toString(order_id)+", _id, 0, 0 FROM rival ORDER BY order_num");
		}
		
		// The cursor was opened before the insert. Without this requery, a freshly seeded order
		// would still show an empty list.
		model.requery();
		// Hands the cursor to the activity, which deactivates and requeries it along with its own
		// lifecycle.
		startManagingCursor(model);
		model.moveToFirst();
		
		grid = (ListView)findViewById(R.id.order_list_rival_grid);
		adapter = new RivalAdapter(model);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(onItemClick);
		
		registerForContextMenu(grid);
		
	}
	private OnClickListener onClickGrid = new OnClickListener()
   	 	{    
     	public void onClick(View v)
     	{
    	}			
   	 	};
	private void saveSettings(){
	
	}
/**
 * A dialog with no title bar. requestWindowFeature must run before setContentView, and it does,
 * because onItemClick sets the content only after construction.
 */
public class Custom_Dialog  extends Dialog  {
		
			protected Custom_Dialog(Context context) {
				super(context);
			    this.requestWindowFeature(Window.FEATURE_NO_TITLE);	
				
			}
			
		}
	private OnItemClickListener onItemClick = new OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View convertView, int position,
				long id) {

			// Positions the shared cursor so the price reads below and model.getInt(0) refer to
			// the tapped row.
			model.moveToPosition(position);

			dialog = new Custom_Dialog (OrderRivalActivity.this);
			dialog.setContentView(R.layout.order_edit_rival_dlg);
			dialog.show();
		
			
			EditText tx = (EditText)dialog.findViewById(R.id.order_dlg_facescount);
			EditText tx2 = (EditText)dialog.findViewById(R.id.order_dlg_facescount2);
			
			
			tx.setText(Integer.toString(helper.getOrderRivalPrice1(model)));
			tx2.setText(Integer.toString(helper.getOrderRivalPrice2(model)));
			
			// TYPE_NULL stops the soft keyboard from opening, so digits arrive only through the
			// dialog's own buttons.
			tx.setInputType(InputType.TYPE_NULL);
			tx2.setInputType(InputType.TYPE_NULL);
			
						
			Button b = (Button)dialog.findViewById(R.id.order_dlg_facesbutton);
			// The row id from column 0 is copied now. The save button then writes to this row even
			// if model is moved later.
			b.setOnClickListener(new DialogListener(dialog,model.getInt(0)));
					
			
			Button digit0 = (Button)dialog.findViewById(R.id.order_edit_dlg_digit0);
			// Each digit button carries its own value, 0 to 9, and the back button carries -1; the
			// same listener class handles all eleven.
			digit0.setOnClickListener(new DialogOrderListener_Digit(dialog,0));
			
			Button digit1 = (Button)dialog.findViewById(R.id.order_edit_dlg_digit1);
			digit1.setOnClickListener(new DialogOrderListener_Digit(dialog,1));
			
			Button digit2 = (Button)dialog.findViewById(R.id.order_edit_dlg_digit2);
			digit2.setOnClickListener(new DialogOrderListener_Digit(dialog,2));
			
			Button digit3 = (Button)dialog.findViewById(R.id.order_edit_dlg_digit3);
			digit3.setOnClickListener(new DialogOrderListener_Digit(dialog,3));
			
			Button digit4 = (Button)dialog.findViewById(R.id.order_edit_dlg_digit4);
			digit4.setOnClickListener(new DialogOrderListener_Digit(dialog,4));
			
			Button digit5 = (Button)dialog.findViewById(R.id.order_edit_dlg_digit5);
			digit5.setOnClickListener(new DialogOrderListener_Digit(dialog,5));
			
			Button digit6 = (Button)dialog.findViewById(R.id.order_edit_dlg_digit6);
			digit6.setOnClickListener(new DialogOrderListener_Digit(dialog,6));
			
			Button digit7 = (Button)dialog.findViewById(R.id.order_edit_dlg_digit7);
			digit7.setOnClickListener(new DialogOrderListener_Digit(dialog,7));
			
			Button digit8 = (Button)dialog.findViewById(R.id.order_edit_dlg_digit8);
			digit8.setOnClickListener(new DialogOrderListener_Digit(dialog,8));
			
			Button digit9 = (Button)dialog.findViewById(R.id.order_edit_dlg_digit9);
			digit9.setOnClickListener(new DialogOrderListener_Digit(dialog,9));
			
			Button digitback = (Button)dialog.findViewById(R.id.order_edit_dlg_digit_back);
			digitback.setOnClickListener(new DialogOrderListener_Digit(dialog,-1));	
			digitback.setText("<<");
		}
	};

	/**
	 * Saves both prices of one order_rival row, identified by the id captured when the dialog
	 * opened, then refreshes the list.
	 */
	protected class DialogListener implements OnClickListener
	{
		private Dialog dialog;
		private int id=-1;
		
		
		
		public DialogListener(Dialog dialog, int id) {
		 this.dialog=dialog;
		 this.id=id;
		 
		}

		public void onClick(View v) {
		EditText tx = (EditText)dialog.findViewById(R.id.order_dlg_facescount);
		EditText tx2 = (EditText)dialog.findViewById(R.id.order_dlg_facescount2);
		 
		tx.setInputType(InputType.TYPE_NULL);
		tx2.setInputType(InputType.TYPE_NULL);
		  
		  // An empty field is stored as 1, not 0. Text that is not a plain int, for example more
		  // than ten digits such as 99999999999, is refused with an alert and the dialog stays open.
		  try {
		  // The two writes are separate. With "5" in the first field and "99999999999" in the
		  // second, price1 is already saved as 5 when the second parse throws.
		  if (!tx.getText().toString().equals("")) helper.updateOrderRivalPrice1(id,Integer.valueOf( tx.getText().toString()));
		  else helper.updateOrderRivalPrice1(id,1);
		  		  		  
		  if (!tx2.getText().toString().equals("")) helper.updateOrderRivalPrice2(id,Integer.valueOf( tx2.getText().toString()));
		  else helper.updateOrderRivalPrice2(id,1);
		  } catch (NumberFormatException e) {
			  new AlertDialog.Builder(OrderRivalActivity.this).setMessage("Цена неверно!").setPositiveButton("OK", null).show();
			  return;
		  }
		 
		  // Requerying model makes the CursorAdapter rebind its rows, so the list shows the new
		  // prices. The dialog closes only after both writes succeed.
		  model.requery();
		  dialog.dismiss();
		}
	}
	/**
	 * Edits whichever EditText in the dialog currently has focus, so the same buttons serve both
	 * price fields.
	 */
	protected class DialogOrderListener_Digit implements OnClickListener
	{
		private Dialog dialog;
		private int digit;
	
		public DialogOrderListener_Digit(Dialog dialog,int digit) {
		 this.dialog=dialog;
		 this.digit=digit;
		 
		}

		public void onClick(View v) {
		
		
		// Values 0 to 9 append their digit to the end of the focused field's text; for example,
		// pressing 7 on "12" gives "127".
		if (digit>=0 && digit<=9)
		{((EditText)(dialog.getCurrentFocus())).getText().append( Integer.toString(digit));
		
		}
		// -1 is the backspace key
		if (digit ==-1){
			String s=((EditText)(dialog.getCurrentFocus())).getText().toString();
			if (s.length()!=0){
				// Drops the last character, so "127" becomes "12". After setText, the caret is
				// placed back at the end so the next digit appends after it.
				s=s.substring(0,s.length()-1);
				((EditText)(dialog.getCurrentFocus())).setText(s);
				((EditText)(dialog.getCurrentFocus())).setSelection(s.length(), s.length());
			}
		}
		
		
		}
	}	
	/**
	 * Binds each cursor row to a recycled row view: newView inflates the layout and attaches a
	 * RivalHolder, and bindView fills that holder.
	 */
	class RivalAdapter extends CursorAdapter {
		public RivalAdapter(Cursor c) {			
				super(OrderRivalActivity.this,c);	
		}
		/** Заполнение данными элемента списка */
		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			// The tag is always set by newView, so every recycled row carries a RivalHolder.
			RivalHolder cl = (RivalHolder) view.getTag();
			cl.populateForm(cursor , helper );
		}
		
		/** Создание нового элемента списка */
		@Override
		public View newView(Context context, Cursor cursor,  ViewGroup parent) {
			View row = getLayoutInflater().inflate(R.layout.order_rival_row, parent, false);
			RivalHolder cl = new RivalHolder(row);
			row.setTag(cl);
			
			return row;
		}
	}		
	
	 /**
	  * Caches the three TextViews of a row so each bind avoids new findViewById lookups.
	  */
	 static class RivalHolder {
			
			private TextView name=null;
			private TextView price1=null;
			private TextView price2=null;
				
			 
			
			RivalHolder(View view){
				
				
				name = (TextView)view.findViewById(R.id.order_list_rival_row_name);
				price1 = (TextView)view.findViewById(R.id.order_list_rival_row_price1);
				price2 = (TextView)view.findViewById(R.id.order_list_rival_row_price2);
				
			}
			
			void populateForm(Cursor c,DBHelper helper) {
				
				name.setText(helper.getOrderRivalName(c));
				price1.setText(Integer.toString(helper.getOrderRivalPrice1(c)));
				price2.setText(Integer.toString(helper.getOrderRivalPrice2(c)));
				
				// Rows at positions 0, 2, 4 and so on get a translucent grey background, giving
				// striped rows.
				if (c.getPosition() % 2==0) {
					name.setBackgroundColor(0x33444444);
					price1.setBackgroundColor(0x33444444);
					price2.setBackgroundColor(0x33444444);
					
					} else {
						// Recycled views may still carry the grey of an even row, so odd rows must
						// clear it explicitly.
						name.setBackgroundColor(Color.TRANSPARENT);
						price1.setBackgroundColor(Color.TRANSPARENT);
						price2.setBackgroundColor(Color.TRANSPARENT);
				}
				
			}
		}

	
	
}
