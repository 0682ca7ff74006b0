/*
 * Binds car brands to list rows that show a name, a logo and a letter header for an alphabetical
 * index. bindView shows the header only on the row that getLetterPosition reports as the first
 * with that initial. Rows sharing a letter must therefore sit together for each group to get
 * exactly one header.
 */
package com.pelmetro.app.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.pelmetro.app.R;
import com.pelmetro.app.base.BaseListAdapter2;
import com.pelmetro.app.entity.CarBrand;
import com.pelmetro.app.widget.WDImageView;

import java.util.List;

public class CarBrandAdapter extends BaseListAdapter2<CarBrand> {
	private Context context;
	public CarBrandAdapter(Context context, List<CarBrand> list) {
		super(context, list);
		this.context = context;
	}
	 
	@Override
	public int getLayoutId() {
		return R.layout.item_car_brand;
	}

	/**
	 * Scans from the top and returns the index of the first brand whose upper-cased letter index
	 * starts with the given character code, or -1 when none does. Each brand needs a non-empty
	 * letter index, or charAt(0) throws.
	 */
	public int getLetterPosition(int letter) {
		for (int i = 0; i < getDataList().size(); i++) {
			if (getDataList().get(i).getLetterIndex().toUpperCase()
					.charAt(0) == letter) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public void bindView(View view, int pos) {
		TextView tag = findView(view, R.id.tv_lv_item_tag);
		TextView name = findView(view, R.id.tv_lv_item_name);
		WDImageView headIcon = findView(view, R.id.iv_lv_item_head);
		CarBrand brand = getItem(pos);

		// Brands indexed under "#" get no logo; every other brand shows it.
		if("#".equals(brand.getLetterIndex())){
			headIcon.setVisibility(View.GONE);
		}else{
			headIcon.setVisibility(View.VISIBLE);
		}
		name.setText(brand.getName());
		int temLetter = getLetterPosition(brand.getLetterIndex().toUpperCase().charAt(0));
		// Example: with rows A, A, B, the second A row gets position 0 for 'A', so its header
		// stays hidden, while the B row at index 2 matches itself and shows "B".
		if (pos == temLetter) {
			tag.setVisibility(View.VISIBLE);
			tag.setText(brand.getLetterIndex());
		} else {
			tag.setVisibility(View.GONE);
		}
		
		// A failing image load is only printed, so the text bound above still shows.
		try{
			loadImage(headIcon, brand.getLogo());
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
