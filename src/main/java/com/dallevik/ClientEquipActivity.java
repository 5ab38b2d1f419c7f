/*
 * Lists one client's trade equipment from DBHelper.getClEquipByClient in a ListView, using a
 * CursorAdapter whose rows cache their views in an EquipHolder. The add button and a row tap both
 * open EquipEditActivity with the client id, the client name and an _id. A long press either
 * offers to delete a row flagged new or toggles its return date through updateClEquipDateOut. The
 * single cursor model is shared state: handlers move it to the touched position before reading
 * helper getters, and requery it afterwards so the list redraws.
 */
package com.dallevik;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.text.ParseException;

public class ClientEquipActivity extends Activity {
	TextView clientName=null;
	ListView grid=null;
    int client_id=-1;
    Button btn_add=null;
    DBHelper helper=null;
    EquipAdapter adapter;
    Cursor model=null;
    
	protected void onCreate(Bundle savedInstanceState) {
		if(EsaleActivity.shp.getBoolean("black_style", false)) setTheme(android.R.style.Theme_Black);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.client_equip);
		
		// Получаем ID клиента
		Bundle extras = getIntent().getExtras();
		// This overwrites the field's initial -1; getInt yields 0 if the extra is missing.
		client_id=extras.getInt("client_id");
		
		// loadSettings relies on findViewById, so it must run after setContentView.
		loadSettings();
		setTitle("Торг.оборудование Т.Т код "+Integer.toString(client_id));
	}
	
	@Override
	public void finish() {
		// При завершении работы
		saveSettings();
		super.finish();
	}
			
	private void loadSettings() {
		
		clientName=(TextView)findViewById(R.id.client_equip_client);
		
		btn_add=(Button)findViewById(R.id.client_equip_button_add);
		// The add path sends -1 as _id instead of a row id read from the cursor.
		btn_add.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i=new Intent(ClientEquipActivity.this, EquipEditActivity.class);
				i.putExtra("client_id", client_id);
				// The name comes from the on-screen TextView, which loadSettings fills from the
				// client_name extra.
				i.putExtra("client_name", clientName.getText().toString());
				i.putExtra("_id", -1);
				startActivity(i);
			}
		});

		grid=(ListView)findViewById(R.id.client_equip_grid);
		
		// Получаем название клиента
		Bundle extras = getIntent().getExtras();
		clientName.setText(extras.getString("client_name"));
		
		helper=new DBHelper(this);
		
    	model = helper.getClEquipByClient(client_id);
    	// startManagingCursor hands the cursor's lifecycle to the activity, so it is not closed
    	// here.
    	startManagingCursor(model);
    	model.moveToFirst();
    	grid=(ListView)findViewById(R.id.client_equip_grid);
    	adapter = new EquipAdapter(model);
    	grid.setAdapter(adapter);
    	grid.setOnItemClickListener(onItemClick);
    	grid.setOnItemLongClickListener(onItemLongClick);
		registerForContextMenu(grid);
			
	}
	
	private void saveSettings() {
	}
	
	private OnItemClickListener onItemClick = new OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View convertView, int position, long id) {
			// Positioning the shared cursor first makes getClEquipId read the tapped row.
			model.moveToPosition(position);
			Intent i=new Intent(ClientEquipActivity.this, EquipEditActivity.class);
			i.putExtra("client_id", client_id);
			i.putExtra("client_name", clientName.getText().toString());
			i.putExtra("_id", helper.getClEquipId(model));
			startActivity(i);
		}
	};
	
	private OnItemLongClickListener onItemLongClick = new OnItemLongClickListener() {
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			model.moveToPosition(position);
			// A getClEquipIsNew value of 1 selects the delete dialog, and any other value selects
			// the return toggle.
			if(helper.getClEquipIsNew(model)==1) {
				// Удаляем если только что введено
				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int which) {
			            switch (which){
			            case DialogInterface.BUTTON_POSITIVE:
						// This runs only when "Да" is pressed, and reads whatever row model points
						// at by then.
						helper.delClEquipById(helper.getClEquipId(model));
						// requery reloads the managed cursor so the adapter redraws without the
						// removed row.
						model.requery();
			                break;
			            default: break;
			            }
			        }
			    };
			    new AlertDialog.Builder(ClientEquipActivity.this).setMessage("Удалить?").setPositiveButton("Да", dialogClickListener).setNegativeButton("Нет", dialogClickListener).show(); 		
				
			} else {
				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int which) {
			            switch (which){
			            case DialogInterface.BUTTON_POSITIVE:
			            	// A date_out before 2000 (0, or the server's empty date 18991231) means
			            	// the equipment has not been returned. Confirming stores today's date.
			            	// Otherwise confirming resets it to 0, which removes the return.
			            	if(helper.getClEquipDateOut(model)<20000101) {
			            		// Устанавливаем возврат 
			            		helper.updateClEquipDateOut(helper.getClEquipId(model), Integer.toString(helper.getDate()), 1);
			            	} else {
			            		// Удаляем возврат 
			            		helper.updateClEquipDateOut(helper.getClEquipId(model), Integer.toString(0), 1);
			            		
			            	}
			            	model.requery();
							
			            break;
			            default: break;
			            }
			        }
			    };

			    String s="Возврат торгового оборудованию?";
			    // The prompt uses the same 20000101 threshold as the handler, so its wording
			    // matches the action that follows.
			    if(helper.getClEquipDateOut(model)>=20000101) s="Удалить возврата торгового оборудованию?";
			    
			    AlertDialog.Builder builder = new AlertDialog.Builder(ClientEquipActivity.this);
			    builder.setMessage(s).setPositiveButton("Да", dialogClickListener)
			        .setNegativeButton("Нет", dialogClickListener).show();
			    } 		
				
			// Returning false leaves the long press unconsumed, so further handling, such as the
			// context menu registered in loadSettings, can still run.
			return false;
		}
	};
	
	/**
	 * newView inflates a row and attaches its holder, and bindView refills that holder for
	 * whatever cursor row the ListView recycles it to.
	 */
	class EquipAdapter extends CursorAdapter {
		  public EquipAdapter(Cursor c) {
		    super(ClientEquipActivity.this, c);
		  }

		  @Override
		  public void bindView(View view, Context context,
		                       Cursor cursor) {
		    // The tag is always an EquipHolder, because newView attaches one to every row it
		    // inflates.
		    EquipHolder cl=(EquipHolder)view.getTag();

		    cl.populateForm(cursor, helper);
		  }

		  @Override
		  public View newView(Context context, Cursor cursor,
		                      ViewGroup parent) {
		    // Passing parent with false takes layout params from the ListView without attaching
		    // the row, since the ListView adds it itself.
		    View row=getLayoutInflater().inflate(R.layout.client_equip_row,
		                                         parent, false);
		    EquipHolder cl=new EquipHolder(row);

		    row.setTag(cl);

		    return(row);
		  }
		}

		/**
		 * Being static, the holder keeps no reference to the activity. DBHelper is passed into
		 * populateForm instead.
		 */
		static class EquipHolder {
			private TextView datein=null;
			private TextView name=null;
			private TextView inv=null;
			private TextView dateout=null;

			EquipHolder(View view) {
			   datein=(TextView)view.findViewById(R.id.client_equip_row_datein);
			   name=(TextView)view.findViewById(R.id.client_equip_row_name);
			   inv=(TextView)view.findViewById(R.id.client_equip_row_inv);
			   dateout=(TextView)view.findViewById(R.id.client_equip_row_dateout);
			}

			
			void populateForm(Cursor c, DBHelper helper) {
				datein.setText(Integer.toString(helper.getClEquipDateIn(c)));
		    	name.setText(helper.getClEquipName(c));
		    	inv.setText(helper.getClEquipInvNum(c));
		    	// These "-" placeholders stay visible whenever getDateToStringShort throws
		    	// ParseException, and they replace the raw date set above.
		    	datein.setText("-");
		    	dateout.setText("-");
		    	try {
					// The integer date is handed over as its decimal string for formatting.
					datein.setText(helper.getDateToStringShort(Integer.toString(helper.getClEquipDateIn(c))));
				} catch (ParseException e) {
					e.printStackTrace();
				}
		    	try {
					dateout.setText(helper.getDateToStringShort(Integer.toString(helper.getClEquipDateOut(c))));
				} catch (ParseException e) {
					e.printStackTrace();
				}
		    	
		    	// Чередование фона строк
		    	if(c.getPosition()%2==0) {
		    		datein.setBackgroundColor(0x22444444);
		    		name.setBackgroundColor(0x22444444);
		    		inv.setBackgroundColor(0x22444444);
		    		dateout.setBackgroundColor(0x22444444);
		    	} else {
		    		datein.setBackgroundColor(Color.TRANSPARENT);
		    		name.setBackgroundColor(Color.TRANSPARENT);
		    		inv.setBackgroundColor(Color.TRANSPARENT);
		    		dateout.setBackgroundColor(Color.TRANSPARENT);
		    	}
		    	
		    	// Возвращённое оборудование выделяем красным
	  			if(helper.getClEquipDateOut(c)>=20000101){
	  				datein.setBackgroundColor(0x55FF0000);
		    		name.setBackgroundColor(0x55FF0000);
		    		inv.setBackgroundColor(0x55FF0000);
		    		dateout.setBackgroundColor(0x55FF0000);
	  			}
					
		    }

		  }
		

}
