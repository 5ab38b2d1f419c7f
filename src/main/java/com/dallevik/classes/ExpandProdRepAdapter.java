/*
 * Feeds an Android ExpandableListView with report rows: each ExpandProdRepGroup is a header
 * showing its name, and its item list supplies the child rows. addItem reuses a group already in
 * the list (found with ArrayList.contains) or appends it, then adds the item to that group's list.
 * getChildView reads the static ReportDvijProdActivity.val_type to pick two quantities, formats
 * them through DBHelper with the row's coefficient, and stripes alternate rows.
 */
package com.dallevik.classes;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.dallevik.DBHelper;
import com.dallevik.R;
import com.dallevik.ReportDvijProdActivity;

import java.util.ArrayList;

public class ExpandProdRepAdapter extends BaseExpandableListAdapter{
	
	private ArrayList<ExpandProdRepGroup> groups;
	private Context context;
 
	
	public ExpandProdRepAdapter(Context context, ArrayList<ExpandProdRepGroup> groups) {
		this.context = context;
		this.groups = groups;
	}
 
	/**
	 * ExpandProdRepGroup does not override equals, so only the same group object is matched, and
	 * an equal-looking new object becomes a second header. The group must already hold a non-null
	 * item list, because the item is appended to that list in place.
	 */
	public void addItem(ExpandProdRepList item, ExpandProdRepGroup group) {
		
		if (!groups.contains(group)) {
			groups.add(group);
		}
		int index = groups.indexOf(group);
		ArrayList<ExpandProdRepList> ch= groups.get(index).getItems();
		ch.add(item);
		groups.get(index).setItems(ch);
	}
 
	public Object getChild(int groupPosition, int childPosition) {
		ArrayList<ExpandProdRepList> chList = groups.get(groupPosition).getItems();
		return chList.get(childPosition);
	}
 
	/**
	 * Child ids are unique only within a group: the first child of every group has id 0.
	 */
	public long getChildId(int groupPosition, int childPosition) {
		return (long) childPosition;
	}
 
	public View getChildView(int groupPosition, final int childPosition, boolean isLastChild,
			View v, ViewGroup parent) {
		ExpandProdRepGroup grp = (ExpandProdRepGroup) getGroup(groupPosition);
		int price_num=grp.getPrice_num();
		
		ExpandProdRepList child = (ExpandProdRepList) getChild(groupPosition, childPosition);
		// A new row is inflated only when no recycled view is passed in, so each cell whose
		// content varies is set again below.
		if (v == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.report_dvijprod_row,null);
		}
		
		TextView num=(TextView)v.findViewById(R.id.products_row_num);
		TextView name=(TextView)v.findViewById(R.id.products_row_name);
		TextView coeff=(TextView)v.findViewById(R.id.products_row_coeff);
		TextView ost=(TextView)v.findViewById(R.id.products_row_ost);
		TextView dvij=(TextView) v.findViewById(R.id.products_row_dvij);
		
		DBHelper mydb = new DBHelper(null);
		
		name.setText(child.getName());
		
		coeff.setText(Integer.toString(child.getId())+" - "+child.getFormat());
		
		
		
		// An empty string or "0" falls back to 1, so getStringFromQty never gets a coefficient of
		// 0: "6" gives 6, "" gives 1 and "0" gives 1.
		int int_coeff = 1;
		if (!child.getCoeff().toString().equals("")) {
			int_coeff = Integer.valueOf(child.getCoeff().toString()); };
		if (int_coeff == 0) { int_coeff =1; };
		
		int qty1=0;
		int qty2=0;
		// val_type 1 shows movement and balance; val_type 2 shows plan and plan_actual, which
		// already holds the movement. Any other value leaves both at 0, which renders as "-" and an empty cell.
		if (ReportDvijProdActivity.val_type == 1) {
			qty1=child.getDvij();
			qty2=child.getOst();
		} 
		if (ReportDvijProdActivity.val_type == 2) {
			qty1=child.getPlan();
			qty2=child.getPlan_actual();
		}
		
		// The size is reset first because the infinity branch raises it to 35 and row views are
		// recycled.
		ost.setTextSize(15);
		if (qty2!=0) {
			// This is the child's own val_type, not the static one read above; together with
			// virtualWhType 3 it shows the infinity sign.
			if (child.getVirtualWhType() == 3 && child.getVal_type() == 1) {
				ost.setText(Character.toString('\u221E'));
				ost.setTextSize(35);
			} else {
				ost.setText(mydb.getStringFromQty(qty2, int_coeff));
			}
		} else { ost.setText("-"); }
		if (qty1!=0) {
			dvij.setText(mydb.getStringFromQty(qty1, int_coeff));
		} else { dvij.setText(""); }
		
		// Even positions (0, 2, 4) get a translucent grey background and odd ones are cleared. The
		// pattern restarts in each group, because childPosition counts within the group.
		if(childPosition%2 == 0) {
			num.setBackgroundColor(0x22444444);
			name.setBackgroundColor(0x22444444);
			coeff.setBackgroundColor(0x22444444);
			ost.setBackgroundColor(0x22444444);
			dvij.setBackgroundColor(0x22444444);
			}
		else {
			num.setBackgroundColor(Color.TRANSPARENT);
			name.setBackgroundColor(Color.TRANSPARENT);
			coeff.setBackgroundColor(Color.TRANSPARENT);
			ost.setBackgroundColor(Color.TRANSPARENT);
			dvij.setBackgroundColor(Color.TRANSPARENT);
			}
		
		
		
		
		return v;
	}
 
	public int getChildrenCount(int groupPosition) {
		ArrayList<ExpandProdRepList> chList = groups.get(groupPosition).getItems();
		return chList.size();
	}
 
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}
 
	public int getGroupCount() {
		return groups.size();
	}
 
	public long getGroupId(int groupPosition) {
		return (long) groupPosition;
	}
 
	public View getGroupView(int groupPosition, boolean isExpanded, View v, ViewGroup parent) {
		ExpandProdRepGroup group = (ExpandProdRepGroup) getGroup(groupPosition);
		if (v == null) {
			LayoutInflater inf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inf.inflate(R.layout.product_grp, null);
		}
		TextView tv = (TextView) v.findViewById(R.id.product_row_group_name);
		tv.setText(group.getName());
		return v;
	}
 
	public boolean hasStableIds() {
		return true;
	}
 
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
 
}
