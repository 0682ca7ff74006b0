/*
 * Lists products with a cover image, name, sale price and struck-through market price. getItemView
 * reuses a row that already carries a ProductHolder tag and otherwise inflates one and caches its
 * views. Prices above 1 are shown as whole numbers and smaller prices with two decimals, each
 * prefixed by the currency sign.
 */
package com.pelmetro.app.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelmetro.app.R;
import com.pelmetro.app.base.BaseListAdapter;
import com.pelmetro.app.entity.Product;
import com.pelmetro.app.utils.StringUtils;
import com.pelmetro.app.widget.WDImageView;

/**
 * 装备列表适配器
 */

public class ProductAdapter extends BaseListAdapter<Product> {

	private Context context;

	public ProductAdapter(Context context) {
		this.context = context;
	}

	@Override
	protected View getItemView(int position, View convertView, ViewGroup parent) {

		ProductHolder holder = null;

		if (convertView == null || convertView.getTag() == null) {
			convertView = getLayoutInflater(parent.getContext()).inflate(R.layout.item_equipment_list, null);
			holder = new ProductHolder();
			holder.cover = (WDImageView) findView(convertView, R.id.iv_cover);
			holder.marketPrice = (TextView) findView(convertView, R.id.tv_marketPrice);
			holder.salePrice = (TextView) findView(convertView, R.id.tv_salePrice);
			holder.title = (TextView) findView(convertView, R.id.tv_title);
			convertView.setTag(holder);

		} else {
			holder = (ProductHolder) convertView.getTag();
		}

		try {
			// 设置划线
			holder.marketPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

			Product product = getItemAt(position);

			// A price of 199.0 goes through formatInteger, while 0.5 or exactly 1 goes through
			// formatTwoDecimal, so low prices keep their cents.
			if (product.getSalePrice() > 1) {
				holder.salePrice.setText("￥" + StringUtils.formatInteger(product.getSalePrice()));
			} else {
				holder.salePrice.setText("￥" + StringUtils.formatTwoDecimal(product.getSalePrice()));
			}
			if (product.getMarketPrice() > 1) {
				holder.marketPrice.setText("￥" + StringUtils.formatInteger(product.getMarketPrice()));
			} else {
				holder.marketPrice.setText("￥" + StringUtils.formatTwoDecimal(product.getMarketPrice()));
			}

			holder.title.setText(product.getProductName());
			loadImage(holder.cover, product.getProductIcon());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	static class ProductHolder {
		WDImageView cover;
		TextView title;
		TextView salePrice;
		TextView marketPrice;
	}
}
