package com.dallevik.classes;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.dallevik.R;

import java.util.ArrayList;

/**
 * Feeds an expandable list whose parents are product groups and whose children are their FEFO
 * rows, reading straight from the group list given to the constructor, which it stores by
 * reference. Group headers show the name and the qty set on the group. Child rows fill five
 * columns with striped backgrounds. Group and child ids are simply their positions.
 */
public class ExpandClientFefoAdapter extends BaseExpandableListAdapter{
	
	private ArrayList<ExpandClientFefoGroup> groups;
	private Context context;
 
	public ExpandClientFefoAdapter(Context context, ArrayList<ExpandClientFefoGroup> groups) {
		this.context = context;
		this.groups = groups;
	}
 
	public Object getChild(int groupPosition, int childPosition) {
		// Each group's items list must have been set; a null list fails here and in
		// getChildrenCount.
		ArrayList<ExpandClientFefoList> chList = groups.get(groupPosition).getItems();
		return chList.get(childPosition);
	}
 
	public long getChildId(int groupPosition, int childPosition) {
		// The id is the position within the group, so it restarts at 0 in each group.
		return (long) childPosition;
	}
 
	public View getChildView(int groupPosition, final int childPosition, boolean isLastChild,
			View v, ViewGroup parent) {
		ExpandClientFefoList child = (ExpandClientFefoList) getChild(groupPosition, childPosition);
		// Inflates only when no recycled view is passed in; a reused row keeps its old text and
		// colours, so every field below is overwritten.
		if (v == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.client_fefo_row,null);
		}
		
		TextView num=(TextView)v.findViewById(R.id.client_fefo_row_num);
		TextView name=(TextView)v.findViewById(R.id.client_fefo_row_name);
		TextView format=(TextView)v.findViewById(R.id.client_fefo_row_format);
		TextView exp_date=(TextView)v.findViewById(R.id.client_fefo_row_exp_date);
		TextView qty=(TextView)v.findViewById(R.id.client_fefo_row_qty);
		
		// Repeated rows of one product come with an empty name, and the product number is left
		// out with it.
		if ("".equals(child.getName())) num.setText("");
		else num.setText(Integer.toString(child.getId()));
		name.setText(child.getName());
		format.setText(child.getFormat());
		exp_date.setText(child.getExpDateStr());
		qty.setText(Integer.toString(child.getQty()));
		
		// Every view is set on both branches because row views are reused.
		if(childPosition%2 == 0) {
			num.setBackgroundColor(0x22444444);
			name.setBackgroundColor(0x22444444);
			format.setBackgroundColor(0x22444444);
			exp_date.setBackgroundColor(0x22444444);
			qty.setBackgroundColor(0x22444444);
			}
		else {
			num.setBackgroundColor(Color.TRANSPARENT);
			name.setBackgroundColor(Color.TRANSPARENT);
			format.setBackgroundColor(Color.TRANSPARENT);
			exp_date.setBackgroundColor(Color.TRANSPARENT);
			qty.setBackgroundColor(Color.TRANSPARENT);
			}
		
		return v;
	}
 
	public int getChildrenCount(int groupPosition) {
		ArrayList<ExpandClientFefoList> chList = groups.get(groupPosition).getItems();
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
		ExpandClientFefoGroup group = (ExpandClientFefoGroup) getGroup(groupPosition);
		if (v == null) {
			LayoutInflater inf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inf.inflate(R.layout.product_grp, null);
		}
		TextView tv = (TextView) v.findViewById(R.id.product_row_group_name);
		// A group named "Milk" with qty 27 reads "Milk   = 27"; the qty is taken from the group as
		// set and is not summed here.
		tv.setText(group.getName() + "   = " + Integer.toString(group.getQty()));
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
