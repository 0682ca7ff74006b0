/*
 * Lists provinces by name: getLayoutId names the row layout passed to BaseListAdapter2, and
 * bindView looks up the name text in a row and writes the province name at that position into it.
 */
package com.pelmetro.app.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.pelmetro.app.R;
import com.pelmetro.app.base.BaseListAdapter2;
import com.pelmetro.app.entity.Province;

import java.util.List;

public class ProvinceAdapter extends BaseListAdapter2<Province> {

	private Context context;

	public ProvinceAdapter(Context context, List<Province> provinces) {
		super(context, provinces);
		this.context = context;
	}

	@Override
	public int getLayoutId() {
		return R.layout.item_province;
	}

	@Override
	public void bindView(View rootView, int position) {
		TextView title = (TextView) findView(rootView, R.id.tv_name);
		title.setText(getItem(position).getName());
	}
}
