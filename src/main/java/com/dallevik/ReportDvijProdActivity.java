/*
 * Shows products in an expandable list grouped by product group, with summed totals in each group
 * label, in one of two modes held in val_type: movement against stock, or plan against achieved
 * sales. refreshProductList rebuilds everything, and the search field, search key and options menu
 * all lead back to it. SetStandardGroups turns each non-empty group into an ExpandProdRepGroup of
 * ExpandProdRepList children, which a new ExpandProdRepAdapter then shows. Horizontal swipes on
 * the name header either step the expanded group forward or collapse all groups.
 */
package com.dallevik;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.dallevik.classes.ExpandProdRepAdapter;
import com.dallevik.classes.ExpandProdRepGroup;
import com.dallevik.classes.ExpandProdRepList;

import java.util.ArrayList;

public class ReportDvijProdActivity extends Activity implements View.OnTouchListener{
	Cursor model=null;
    DBHelper helper=null;
    /**
     * Groups from the last rebuild, handed to ExpAdapter.
     */
    private ArrayList<ExpandProdRepGroup> ExpListItems;
    /**
     * onTouch reads its group count to walk the groups.
     */
    private ExpandProdRepAdapter ExpAdapter;
	ExpandableListView grid=null;
	TextView header_name=null; //для свайпа
	Button b_clear = null;
	View search_table = null;
	TextView head1=null;
	TextView head2=null;
	/**
	 * Being static, the mode outlives this activity instance within the process, and each child
	 * row copies it through setVal_type.
	 */
	public static int val_type=1; //1- продажа/остаток 2-план/факт
	/**
	 * Touch-down coordinates are kept here until the matching ACTION_UP.
	 */
	float downX,downY,upX,upY;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
    	if(EsaleActivity.shp.getBoolean("black_style", false)) this.setTheme(android.R.style.Theme_Black);
    	
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.report_dvijprod);
        
        search_table=findViewById(R.id.products_searchtable);
        search_table.setVisibility(View.GONE);
        
        b_clear=(Button)findViewById(R.id.report_dvijprod_search_clear);
        b_clear.setOnClickListener(onClickClear);
        
        head1=(TextView)findViewById(R.id.products_header_dvij);
        head2=(TextView)findViewById(R.id.products_header_ost);
             
        header_name=(TextView)findViewById(R.id.products_header_name);
        // Swipes are detected only on the name header view.
        header_name.setOnTouchListener(this);
        
        //создаем список товаров:
        refreshProductList("");
        
        setSearchEdit();
    }

	@Override
	protected void onDestroy() {
		helper.close();
		super.onDestroy();
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		 boolean result=true;
		 
		 // Holding the key toggles once; all other keys go to the superclass.
		 if ((keyCode == KeyEvent.KEYCODE_SEARCH) && (event.getRepeatCount() == 0)) {
			 toggleSearchTable();
	     }
		 else 
		 {
			 result = super.onKeyDown(keyCode, event);	
		 }
		 
		 return(result);
	}
    
    private void toggleSearchTable() {
    	// Showing the search row reloads the list unfiltered; hiding it leaves the list unchanged.
    	if(search_table.getVisibility()==View.VISIBLE) search_table.setVisibility(View.GONE);
		else {
			search_table.setVisibility(View.VISIBLE);
			refreshProductList("");
		}
	}
    
    private View.OnClickListener onClickClear=new View.OnClickListener() {
    	public void onClick(View v) {
    		
    		EditText tx = (EditText)findViewById(R.id.report_dvijprod_search);
    		// Emptying the field triggers the watcher, which rebuilds the unfiltered list.
    		tx.setText("");

    	}
    };
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	menu.add(0, 2, 2, "Поиск");
    	menu.add(0, 3, 3, "Движение товаров");
    	menu.add(0, 4, 4, "План продажи");
    	return(super.onCreateOptionsMenu(menu));
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	
    	boolean result=true;
    	
    	if (item.getItemId()==2) {
    		toggleSearchTable();
           }   

    	else if (item.getItemId()==3) {
    		
    		// Mode 1 relabels the headers as sales and stock before the rebuild, so the group
    		// labels use the movement/stock format.
    		val_type=1;
    		head1.setText("Продажа");
            head2.setText("Ост.");
    		refreshProductList("");
           }  
    	else if (item.getItemId()==4) {
    		// Mode 2 relabels the headers as plan and achieved, and group labels switch to the
    		// percentage format.
    		val_type=2;
    		head1.setText("План");
            head2.setText("Выпол.");
    		refreshProductList("");
           }   
    	else {
    		  result=super.onOptionsItemSelected(item);
    		 }
    	
    	return(result);
	}
 
    
    //Изменение адаптера при вводе текста поиска
	private void setSearchEdit() {		
		
		EditText tx = (EditText)findViewById(R.id.report_dvijprod_search);
		
		tx.addTextChangedListener(new TextWatcher() {
		    public void afterTextChanged(Editable s) {
				EditText tx = (EditText)findViewById(R.id.report_dvijprod_search);
				// Rebuilds the whole list from the full search text after every edit.
				refreshProductList(tx.getText().toString());
			 }
			
			 public void beforeTextChanged(CharSequence s, int start, int count, int after) {};
			 public void onTextChanged(CharSequence s, int start, int before, int count) {};
		});
	}    
   
	
	//обновление списка товаров:
	private void refreshProductList(String search) {
		
		helper=new DBHelper(ReportDvijProdActivity.this);
    	model=helper.getProductDvijOst(search, "");
		startManagingCursor(model);
		model.moveToFirst();
		
        grid=(ExpandableListView)findViewById(R.id.products_grid);
       
        // SetStandardGroups queries through helper, so it has to run before helper.close below.
        ExpListItems = SetStandardGroups(search);
        ExpAdapter = new ExpandProdRepAdapter(ReportDvijProdActivity.this, ExpListItems);
        grid.setAdapter(ExpAdapter);
        grid.setOnChildClickListener(onItemClick);
        
        helper.close();
	}
	
	public ArrayList<ExpandProdRepGroup> SetStandardGroups(String search) {
		ArrayList<ExpandProdRepGroup> list = new ArrayList<ExpandProdRepGroup>();
	    ArrayList<ExpandProdRepList> list2 = new ArrayList<ExpandProdRepList>();
	     
	    Cursor c;
	    
	    //рассчет итогов:
	    double pp=0; //план продажи
	    double pp2=0; //план продажи - факт продажи
	    double dd=0; //движение - остаток
	    double dd2=0; //движение - движение
	    double procent=0;
	    
	    ArrayList<String> grp = helper.getProductGroups();
	    
	    for(int i=0;i<grp.size();i++) 
	     {	   
	       // One query per group name, filtered by the same search text.
	       c = helper.getProductByGrpDvijOst(grp.get(i), search, "");
		   	    
		   // Groups with no matching products get no entry in the list.
		   if(c.getCount()!=0) 
		   {   
		     list2 = new ArrayList<ExpandProdRepList>();
		     ExpandProdRepGroup group = new ExpandProdRepGroup();
		     group.setName(grp.get(i));
		     
		     // Totals are reset so each group sums only its own products.
		     pp=0;
		  	 pp2=0;
		  	 dd=0;
		  	 dd2=0;
		     
		     for (int k=0;k<c.getCount();k++)
		     {
		       // This depends on the cursor starting before its first row, so the first moveToNext
		       // lands on row 0 and count steps visit every row.
		       c.moveToNext();
		       ExpandProdRepList child = new ExpandProdRepList();
		       child.setName(helper.getProductName(c));
		       child.setId(helper.getProductNum(c));
		       child.setOst(helper.getProductOst(c));
		       child.setDvij(helper.getProductDvij(c));
		       child.setPlan(helper.getProductPlan(c));
		       // The achieved value is actual quantity plus movement, the same sum used for pp2
		       // below.
		       child.setPlan_actual(helper.getProductActualQty(c)+helper.getProductDvij(c));
		       child.setVirtualWhType(helper.getProductVirtualWhType(c));
		       child.setVal_type(val_type);
		       child.setFormat(helper.getProductUnitCoeff(c));
		       child.setCoeff(helper.getProductCoeff(c));
		       
		       int coeff = helper.getProductCoeffInt(c);
		       // A zero coefficient becomes 1 so the divisions below never divide by zero; each
		       // product's quantity is scaled by getProductKgDouble and divided by coeff, e.g.
		       // plan 10, kg 0.5, coeff 2 adds 2.5 to pp.
		       if(coeff==0) coeff=1;
		       //рассчет итогов:
		       pp = pp + (helper.getProductPlan(c)*helper.getProductKgDouble(c))/coeff; //план продажи
		       pp2 = pp2  + ((helper.getProductActualQty(c)+helper.getProductDvij(c))*helper.getProductKgDouble(c))/(coeff); //факт продажи
		       dd = dd + (helper.getProductOst(c)*helper.getProductKgDouble(c))/coeff; //остаток
		       dd2 = dd2 + (helper.getProductDvij(c)*helper.getProductKgDouble(c))/coeff; //движение
		  	
		       list2.add(child);
		     }
		     
		     //Рассчет итоговых значений:
		     group.setPlan(pp);
		     group.setPlanDvij(pp2);
		     group.setOst(dd);
		     
		     procent = 0;
		     // The percentage stays 0 when the plan total is 0; otherwise e.g. pp 200 and pp2 150
		     // give 75.
		     if(pp!=0) procent = pp2/pp*100;
	    
		     //Выставляем подпись исходя из типа:
		     if(val_type==1) group.setName(grp.get(i)+ "   " + Integer.toString((int)dd2) + "  /  "+ Integer.toString((int)dd));
		     if(val_type==2) group.setName(grp.get(i)+ " " + Integer.toString((int)procent) + "%  = " + Integer.toString((int)pp) + " / " + Integer.toString((int)pp2));
		     
		     group.setItems(list2);
		     list.add(group);
		   }
		   c.close();
	    }
		     
		 return list;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
	    switch(event.getAction()) {
	    case MotionEvent.ACTION_DOWN:
	       {
	        downX = event.getX();
	        downY = event.getY();
	        // Returning true on ACTION_DOWN makes the view deliver the following ACTION_UP here.
	        return true;
	     }
	    case MotionEvent.ACTION_UP:
	        {
	        upX = event.getX();
	        upY = event.getY();

	        // deltaX is negative when the finger moved right; a swipe needs more than 100
	        // horizontally and less than 100 vertically.
	        float deltaX = downX - upX;
	        float deltaY = downY - upY;

	        // swipe horizontal?
	        if ( (Math.abs(deltaX) > 100) & (Math.abs(deltaY) < 100)) {
	            // left or right
	            if (deltaX < 0) { 
	            	//сворачиваем раскрытую группу и раскрываем следующую за ней
	            	boolean b = false;
	            	// The collapse check runs on every pass, as it is not guarded by b; the first
	            	// expanded group found is collapsed, then the next group is expanded and the
	            	// loop stops if it had been collapsed, e.g. groups 0 closed, 1 open, 2 closed:
	            	// group 1 closes, group 2 opens.
	            	for (int i = 0; i < ExpAdapter.getGroupCount(); i++)
	                {
	            		if(b) 
	            			if (grid.expandGroup(i)) break;
	                    	if (grid.collapseGroup(i)) b=true; 
	                }
	                return true;
	            }
	            if (deltaX > 0) {     	
	            	 // A leftward swipe collapses every group.
	            	 for (int i = 0; i < ExpAdapter.getGroupCount(); i++)
		                {
	            		    grid.collapseGroup(i); 
		                }
	                return true;
	            }
	        } else {
	            // A short or mostly vertical movement is only logged, and the method falls through
	            // to return false.
	            Log.i("e-sale", "Swipe was only " + Math.abs(deltaX) + " long, need at least 100");
	        }
	}
	    }

	    return false;

	}

    private ExpandableListView.OnChildClickListener onItemClick = new ExpandableListView.OnChildClickListener() {
		public boolean onChildClick(ExpandableListView parent, View convertView, int groupPosition, int childPosition, long id) {
			// The product ID is the clicked child's id (products._id).
			Intent i=new Intent(ReportDvijProdActivity.this, ProductEditActivity.class);
           	i.putExtra("product_id", ExpListItems.get(groupPosition).getItems().get(childPosition).getId());
           	startActivity(i);
           	return true;
		}
	};

}
