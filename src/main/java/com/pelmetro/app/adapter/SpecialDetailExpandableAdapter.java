/*
 * Shows an array of titles as the groups of an ExpandableListView. Every group reports zero
 * children, so each group is just its title row. The group data is the title string, and every id
 * is 0 with hasStableIds false. getGroupView fills a recycled row when one is passed and otherwise
 * inflates item_specialdetail_parent.
 */
package com.pelmetro.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.pelmetro.app.R;

public class SpecialDetailExpandableAdapter extends BaseExpandableListAdapter {
	private Context context;
	private String [] titles;
	
	public SpecialDetailExpandableAdapter(Context context, String[] titles) {
		super();
		this.context = context;
		this.titles = titles;
	}

	/**
	 * Returns the child position boxed as an Integer; no child data is held.
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		return null;
	}

	/**
	 * Every group has zero children, so expanding a group adds no rows.
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		return 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		// A position outside the titles array throws ArrayIndexOutOfBoundsException.
		return titles[groupPosition];
	}

	@Override
	public int getGroupCount() {
		return titles.length;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// A recycled row is assumed to come from the same layout, since its tv_title is looked up
		// directly.
		if(convertView == null){
			View view = View.inflate(context, R.layout.item_specialdetail_parent, null);
			TextView textView = (TextView) view.findViewById(R.id.tv_title);
			textView.setText(titles[groupPosition]);//设置标题的名字
			return view;
		}else{
			TextView textView = (TextView) convertView.findViewById(R.id.tv_title);
			textView.setText(titles[groupPosition]);//设置标题的名字
			return convertView;
		}
	}

	/**
	 * Group and child ids are all 0, so they are reported as not stable.
	 */
	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
}
