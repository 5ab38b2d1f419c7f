/*
 * Feeds an Android ExpandableListView with the product list: each ExpandProdGroup becomes a header
 * showing its name, and its item list supplies the child rows. addItem reuses a group found with
 * ArrayList.contains or appends it, then adds the item to that group's list. For each row,
 * getChildView picks one of four prices by the static ProductsActivity.price_num. It shows that
 * price, and the price divided by the row's coefficient, through DBHelper.toCurrencyFormat. It
 * also stripes alternate rows and turns the whole row red when getOst is zero or less.
 */
package com.dallevik.classes;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.dallevik.DBHelper;
import com.dallevik.ProductsActivity;
import com.dallevik.R;

import java.util.ArrayList;

public class ExpandProductListAdapter extends BaseExpandableListAdapter{
	
	private ArrayList<ExpandProdGroup> groups;
	private Context context;
	/**
	 * These are captured from the first row this adapter binds, before the adapter has recoloured
	 * any row. Recycled views that were turned red can then be set back.
	 */
	private ColorStateList default_text_colors = null; 
 
	public ExpandProductListAdapter(Context context, ArrayList<ExpandProdGroup> groups) {
		this.context = context;
		this.groups = groups;
	}
 
	/**
	 * The group must already hold a non-null item list; the item is appended to that list in
	 * place, and the same list is stored back.
	 */
	public void addItem(ExpandProdList item, ExpandProdGroup group) {
		
		if (!groups.contains(group)) {
			groups.add(group);
		}
		int index = groups.indexOf(group);
		ArrayList<ExpandProdList> ch= groups.get(index).getItems();
		ch.add(item);
		groups.get(index).setItems(ch);
	}
 
	public Object getChild(int groupPosition, int childPosition) {
		ArrayList<ExpandProdList> chList = groups.get(groupPosition).getItems();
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
		ExpandProdGroup grp = (ExpandProdGroup) getGroup(groupPosition);
		int price_num=grp.getPrice_num();
		
		ExpandProdList child = (ExpandProdList) getChild(groupPosition, childPosition);
		if (v == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.products_row,null);
		}
		
		TextView num=(TextView)v.findViewById(R.id.products_row_num);
		TextView name=(TextView)v.findViewById(R.id.products_row_name);
		TextView coeff=(TextView)v.findViewById(R.id.products_row_coeff);
		TextView price=(TextView)v.findViewById(R.id.products_row_price);
		TextView pricesh=(TextView)v.findViewById(R.id.products_row_price_sh);
		
		name.setText(child.getName());
		DBHelper mydb = new DBHelper(null);
		
		// Only values 1 to 4 set the price cells. For example, price_num 2 with coeff "6" shows
		// getPrice2 in the first cell and getPrice2 divided by 6 in the second.
		if (ProductsActivity.price_num==1) {
			price.setText(mydb.toCurrencyFormat(child.getPrice1()));
			pricesh.setText(mydb.toCurrencyFormat(child.getPrice1()/Integer.valueOf(child.getCoeff())));
			}
		if (ProductsActivity.price_num==2) {
			price.setText(mydb.toCurrencyFormat(child.getPrice2()));
			pricesh.setText(mydb.toCurrencyFormat(child.getPrice2()/Integer.valueOf(child.getCoeff())));
			}
		if (ProductsActivity.price_num==3) {
			price.setText(mydb.toCurrencyFormat(child.getPrice3()));
			pricesh.setText(mydb.toCurrencyFormat(child.getPrice3()/Integer.valueOf(child.getCoeff())));
			}
		if (ProductsActivity.price_num==4) {
			price.setText(mydb.toCurrencyFormat(child.getPrice4()));
			pricesh.setText(mydb.toCurrencyFormat(child.getPrice4()/Integer.valueOf(child.getCoeff())));
			}
		
		// Even positions get a translucent grey background and odd ones are cleared, counting from
		// 0 again in each group.
		if(childPosition%2 == 0) {
			num.setBackgroundColor(0x22444444);
			name.setBackgroundColor(0x22444444);
			coeff.setBackgroundColor(0x22444444);
			price.setBackgroundColor(0x22444444);
			pricesh.setBackgroundColor(0x22444444);
			}
		else {
			num.setBackgroundColor(Color.TRANSPARENT);
			name.setBackgroundColor(Color.TRANSPARENT);
			coeff.setBackgroundColor(Color.TRANSPARENT);
			price.setBackgroundColor(Color.TRANSPARENT);
			pricesh.setBackgroundColor(Color.TRANSPARENT);
			}
		// The default colours are restored before the check below, because a recycled view may
		// still be red from a row whose getOst was zero or less.
		if (default_text_colors==null) {
			default_text_colors = num.getTextColors();
				}
		num.setTextColor(default_text_colors);
		name.setTextColor(default_text_colors);
		coeff.setTextColor(default_text_colors);
		price.setTextColor(default_text_colors);
		pricesh.setTextColor(default_text_colors);	
		// A getOst of 0 or -3 turns all five cells red; a value of 1 or more keeps the default
		// colours set just above.
		if (child.getOst()<=0) {
			num.setTextColor(0xffff2222);
			name.setTextColor(0xffff2222);
			coeff.setTextColor(0xffff2222);
			price.setTextColor(0xffff2222);
			pricesh.setTextColor(0xffff2222);	
			}
		
		return v;
	}
 
	public int getChildrenCount(int groupPosition) {
		ArrayList<ExpandProdList> chList = groups.get(groupPosition).getItems();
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
		ExpandProdGroup group = (ExpandProdGroup) getGroup(groupPosition);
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
