/*
 * Lists the products of one client, colouring each row by its MML, stock and order counts. The
 * client is chosen in ReportMMLActivity and passed in the client_id, client_type and client_name
 * extras. onCreate reads the extras, shows the client in the header and calls refreshProductsGrid.
 * refreshProductsGrid queries DBHelper with the id and type and binds the rows through
 * ProductAdapter and ProductHolder.
 */
package com.dallevik;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class ReportProdMMLActivity extends Activity {
    Cursor model=null;
    DBHelper helper=null;
    ProductAdapter adapter=null;
    ListView grid=null;
    String client_type=null;
    /**
     * Set from the intent before the first query; this field and client_type are the query
     * parameters.
     */
    int client_id=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	if (EsaleActivity.shp.getBoolean("black_style", false)) {
    		setTheme(android.R.style.Theme_Black);
    	}

        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.report_prodmml);
        
        // The extras must be read before refreshProductsGrid, since the query uses client_id and
        // client_type.
        client_id=getIntent().getExtras().getInt("client_id");
        client_type=getIntent().getExtras().getString("client_type");
    	((TextView)findViewById(R.id.prodmml_client)).setText(Integer.toString(client_id)+" - "+getIntent().getExtras().getString("client_name"));
    	refreshProductsGrid();
    }
    
    @Override
	protected void onDestroy() {
		// Closes the helper opened in refreshProductsGrid.
		helper.close();
		super.onDestroy();
    }
    
    private void refreshProductsGrid() {
    	// The helper is created here, so onDestroy depends on this method having run in onCreate.
    	helper=new DBHelper(this);
    	
    	model=helper.getProdMMLClientByDay(client_id,client_type);
        // From here on the activity manages the cursor's lifecycle.
        startManagingCursor(model);
        model.moveToFirst();
        grid=(ListView)findViewById(R.id.prodmml_grid);

        registerForContextMenu(grid);
        adapter=new ProductAdapter(model);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(onItemClick);
        
        // An empty result hides the list and shows the empty-state text instead.
        if (model.getCount()==0) {
        	TextView t=(TextView) findViewById(R.id.prodmml_grid_if_empty);
        	t.setVisibility(View.VISIBLE);
        	grid.setVisibility(View.GONE);
        }
	    else {
        	TextView t=(TextView) findViewById(R.id.prodmml_grid_if_empty);
        	t.setVisibility(View.GONE);
        	grid.setVisibility(View.VISIBLE);
	    }
    }

    private AdapterView.OnItemClickListener onItemClick=new AdapterView.OnItemClickListener() {
	        @Override
	        public void onItemClick(AdapterView<?> parent, View convertView, int position, long id) {
	        }
	};

	/**
	 * The holder built in newView is stored in the row's tag and reused by bindView, as in
	 * ReportMMLActivity.
	 */
	class ProductAdapter extends CursorAdapter {
	    public ProductAdapter(Cursor c) {
	      super(ReportProdMMLActivity.this, c);
	    }

	    @Override
	    public void bindView(View view, Context context, Cursor cursor) {
	      ProductHolder cl=(ProductHolder)view.getTag();

	      cl.populateForm(cursor, helper);
	    }

	    @Override
	    public View newView(Context context, Cursor cursor, ViewGroup parent) {
	      LayoutInflater inflater=getLayoutInflater();

	      View row=inflater.inflate(R.layout.report_prodmml_row, parent, false);
	      ProductHolder client=new ProductHolder(row);
	      row.setTag(client);
	      return row;
	    }  
	}
	
	/**
	 * Caches the five text views of a product row.
	 */
	static class ProductHolder {
	    private TextView num=null;
	    private TextView name=null;
	    private TextView mml=null;
	    private TextView ost=null;
	    private TextView order=null;
	    private View v=null;
	    
	    ProductHolder(View view) {
	      num=(TextView)view.findViewById(R.id.prodmml_row_num);
	      name=(TextView)view.findViewById(R.id.prodmml_row_name);
	      mml=(TextView)view.findViewById(R.id.prodmml_row_mml);
	      ost=(TextView)view.findViewById(R.id.prodmml_row_ost);
	      order=(TextView)view.findViewById(R.id.prodmml_row_order);
	    }
	    
	    void populateForm(Cursor c, DBHelper helper) {
	    	num.setText(Integer.toString(helper.getProdMMLProductNum(c)));
	    	name.setText(helper.getProdMMLProductName(c).toString());

			// Every row first gets its stripe colour on all columns, which resets any highlight
			// left on a recycled view.
			if (c.getPosition()%2==0) {
		    	num.setBackgroundColor(0x22444444);
		    	name.setBackgroundColor(0x22444444);
		    	mml.setBackgroundColor(0x22444444);
		    	ost.setBackgroundColor(0x22444444);
		    	order.setBackgroundColor(0x22444444);
	    	}
	    	else {
		    	num.setBackgroundColor(Color.TRANSPARENT);
		    	name.setBackgroundColor(Color.TRANSPARENT);
		    	mml.setBackgroundColor(Color.TRANSPARENT);
		    	ost.setBackgroundColor(Color.TRANSPARENT);
		    	order.setBackgroundColor(Color.TRANSPARENT);
	    	}

	    	// Highlights come after the stripes so they override them. The MML and order columns
	    	// get one colour and the stock column another, each only when its count is above zero.
	    	if (helper.getProdMMLProductCount(c)>0) {
		    	mml.setBackgroundColor(0x990000FF);
	    	}
	    	if (helper.getProdMMLOrderCount(c)>0) {
		    	order.setBackgroundColor(0x990000FF);
	    	}
	    	if (helper.getProdMMLOstCount(c)>0) {
		    	ost.setBackgroundColor(0x9900FF00);
	    	}
	    }
	}
	
}
