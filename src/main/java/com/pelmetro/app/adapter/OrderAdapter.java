/*
 * Binds orders into rows showing the status text and its colour, the order number, the first
 * item's product fields, a total line built as HTML from amount and freight, and action buttons
 * chosen by the numeric status. Each bind first hides all seven buttons and then shows only those
 * matching the status, so a recycled row never keeps another order's buttons. Button clicks go to
 * the listener set through setBtnClickListener, together with the row position. setOrderStatus
 * changes an order's status in place and redraws the list, which runs this selection again. A bind
 * that throws clears the product fields and hides the cover.
 */
package com.pelmetro.app.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelmetro.app.R;
import com.pelmetro.app.base.BaseListAdapter;
import com.pelmetro.app.entity.Order;
import com.pelmetro.app.entity.OrderDetail;
import com.pelmetro.app.listener.IOrderBtnClickListener;
import com.pelmetro.app.utils.HtmlUtils;
import com.pelmetro.app.widget.WDImageView;

public class OrderAdapter extends BaseListAdapter<Order> {

	private Context context;
	public OrderAdapter(Context context)
	{
		this.context = context;
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	protected View getItemView(final int position, View convertView, ViewGroup parent) {

		OrderViewHolder viewHolder;
		if (convertView == null || convertView.getTag() == null) {
			convertView = getLayoutInflater(parent.getContext()).inflate(R.layout.item_order, null);

			viewHolder = new OrderViewHolder();
			viewHolder.cover = (WDImageView) findView(convertView, R.id.iv_cover);
			viewHolder.orderNo = (TextView) findView(convertView, R.id.tv_order_number);
			viewHolder.status = (TextView) findView(convertView, R.id.tv_order_status);
			
			viewHolder.productName = (TextView) findView(convertView, R.id.tv_product_name);
			viewHolder.specName = (TextView) findView(convertView, R.id.tv_product_cat);
			viewHolder.price = (TextView) findView(convertView, R.id.tv_product_price);
			viewHolder.count = (TextView) findView(convertView, R.id.tv_product_num);
			viewHolder.total = (TextView) findView(convertView, R.id.tv_total);
			
			viewHolder.cancelBtn = (TextView) findView(convertView, R.id.tv_btn_cancel);
			viewHolder.deleteBtn = (TextView) findView(convertView, R.id.tv_btn_delete);
			viewHolder.backMoneyBtn = (TextView) findView(convertView, R.id.tv_btn_back_money);
			viewHolder.backBtn = (TextView) findView(convertView, R.id.tv_btn_back);
			viewHolder.paymentBtn = (TextView) findView(convertView, R.id.tv_btn_payment);
			viewHolder.providedBtn = (TextView) findView(convertView, R.id.tv_btn_provided);
			viewHolder.confirmBtn = (TextView) findView(convertView, R.id.tv_btn_confirm);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (OrderViewHolder) convertView.getTag();
		}

		try {
			// 当前位置的订单
			Order bean = getItemAt(position);
			viewHolder.status.setText(Order.getStatusDesc(bean.getStatus()));
			// Statuses 9000 and 4000 get the title text colour; every other status, including
			// values not handled below, gets green.
			if(bean.getStatus() == 9000 || bean.getStatus() == 4000)
			{
				viewHolder.status.setTextColor(context.getResources().getColor(R.color.text_title));
			}
			else
			{
				viewHolder.status.setTextColor(context.getResources().getColor(R.color.text_color_green));
			}
			
			viewHolder.orderNo.setText("订单编号：" + bean.getOrderNo());
			
			// Reset every button before the status branches; without this a recycled row would
			// keep buttons shown for a different status.
			viewHolder.cancelBtn.setVisibility(View.GONE);
			viewHolder.deleteBtn.setVisibility(View.GONE);
			viewHolder.backMoneyBtn.setVisibility(View.GONE);
			viewHolder.backBtn.setVisibility(View.GONE);
			viewHolder.paymentBtn.setVisibility(View.GONE);
			viewHolder.providedBtn.setVisibility(View.GONE);
			viewHolder.confirmBtn.setVisibility(View.GONE);
			
			// Only the first detail is shown. With an empty detail list, get(0) throws and the
			// catch blanks every field after the order number.
			OrderDetail detail = bean.getOrderDetails().get(0);
			viewHolder.productName.setText(detail.getProductName());
			viewHolder.specName.setText(detail.getSpecName());
			viewHolder.price.setText("￥" + detail.getPrice());
			viewHolder.count.setText("×" + detail.getCount());
			// The amount is wrapped in a font tag so HtmlUtils renders it coloured, while the
			// freight follows as plain text. For example, amount 12.5 and freight 0 render "￥12.5"
			// in colour, then "（￥0）".
			String total = "合计：<font color=\"#1f998e\">￥" + bean.getAmount() + "</font>  含运费（￥" + bean.getFreight() + "）";
			viewHolder.total.setText(HtmlUtils.fromHtml(total));
			
			// Re-show the cover because the catch block sets it invisible when binding a recycled
			// row failed earlier.
			viewHolder.cover.setVisibility(View.VISIBLE);
			loadImage(viewHolder.cover, detail.getProductIcon());
			
			// The status picks the buttons: 1000 shows cancel and payment, 2000 shows backMoney
			// and provided, 3000 shows confirm, 4000 shows delete and back, and 9000 shows delete
			// only. Any other status leaves all buttons hidden.
			if(bean.getStatus() == 1000)
			{
				viewHolder.cancelBtn.setVisibility(View.VISIBLE);
				viewHolder.paymentBtn.setVisibility(View.VISIBLE);
				
				// Click listeners are attached only when a callback is registered. Each one
				// captures the current position, so the callback gets the row index rather than
				// the order object.
				if(btnClickListener != null)
				{
					viewHolder.cancelBtn.setOnClickListener(new View.OnClickListener() { 
						@Override public void onClick(View view) {
							btnClickListener.onClickBtnCancel(view, position);
						}
					});
					viewHolder.paymentBtn.setOnClickListener(new View.OnClickListener() {
						@Override public void onClick(View view) {
							btnClickListener.onClickBtnPayment(view, position);
						}
					});
				}
			}
			else if(bean.getStatus() == 2000)
			{
				viewHolder.backMoneyBtn.setVisibility(View.VISIBLE);
				viewHolder.providedBtn.setVisibility(View.VISIBLE);
				
				if(btnClickListener != null)
				{
					viewHolder.backMoneyBtn.setOnClickListener(new View.OnClickListener() {
						@Override public void onClick(View view) {
							btnClickListener.onClickBtnBackMoney(view, position);
						}
					});
					viewHolder.providedBtn.setOnClickListener(new View.OnClickListener() {
						@Override public void onClick(View view) {
							btnClickListener.onClickBtnProvided(view, position);
						}
					});
				}
			}
			else if(bean.getStatus() == 3000)
			{
				viewHolder.confirmBtn.setVisibility(View.VISIBLE);
				
				if(btnClickListener != null)
				{
					viewHolder.confirmBtn.setOnClickListener(new View.OnClickListener() {
						@Override public void onClick(View view) {
							btnClickListener.onClickBtnConfirm(view, position);
						}
					});
				}
			}
			else if(bean.getStatus() == 4000)
			{
				viewHolder.deleteBtn.setVisibility(View.VISIBLE);
				viewHolder.backBtn.setVisibility(View.VISIBLE);
				
				if(btnClickListener != null)
				{
					viewHolder.deleteBtn.setOnClickListener(new View.OnClickListener() {
						@Override public void onClick(View view) {
							btnClickListener.onClickBtnDelete(view, position);
						}
					});
					viewHolder.backBtn.setOnClickListener(new View.OnClickListener() {
						@Override public void onClick(View view) {
							btnClickListener.onClickBtnBack(view, position);
						}
					});
				}
			}
			else if(bean.getStatus() == 9000)
			{
				viewHolder.deleteBtn.setVisibility(View.VISIBLE);
				
				if(btnClickListener != null)
				{
					viewHolder.deleteBtn.setOnClickListener(new View.OnClickListener() {
						@Override public void onClick(View view) {
							btnClickListener.onClickBtnDelete(view, position);
						}
					});
				}
			}

		} catch (Exception e) {
			// Only the product block and cover are cleared; the status, order number and any
			// buttons made visible before the failure stay as bound.
			e.printStackTrace();
			viewHolder.productName.setText("");
			viewHolder.specName.setText("");
			viewHolder.price.setText("");
			viewHolder.count.setText("");
			viewHolder.total.setText("");
			viewHolder.cover.setVisibility(View.INVISIBLE);
		}
		
		return convertView;
	}
	
	/**
	 * When getItemAt yields null nothing changes. Otherwise the order is mutated in place and
	 * notifyDataSetChanged rebinds rows, so the status colour and buttons follow the new value.
	 */
	public void setOrderStatus(int position, int status)
	{
		Order order = getItemAt(position);
		if(order != null)
		{
			order.setStatus(status);
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Read during every bind, so a listener set after rows are drawn takes effect only when those
	 * rows are bound again.
	 */
	private IOrderBtnClickListener btnClickListener;
	public void setBtnClickListener(IOrderBtnClickListener listener) {
		this.btnClickListener = listener;
	}
	

	static class OrderViewHolder {
		WDImageView cover;
		TextView orderNo;
		TextView status;
		
		TextView productName;
		TextView specName;
		TextView price;
		TextView count;
		TextView total;
		
		TextView cancelBtn;
		TextView deleteBtn;
		TextView backMoneyBtn;
		TextView backBtn;
		TextView paymentBtn;
		TextView providedBtn;
		TextView confirmBtn;
	}
}
