/*
 * Binds each ClubApplications entry into an item_club_member_audit row showing nickname, remark
 * and avatar, and routes the row's two buttons to the listener passed to the constructor. Rows are
 * recycled through a ViewHolder stored in the view's tag. The agree button reports through
 * onAdapterItemClick and the refuse button through onAdapterItemClickTwo, each with the row's
 * position.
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
import com.pelmetro.app.entity.ClubApplications;
import com.pelmetro.app.listener.IItemClickListener;
import com.pelmetro.app.widget.WDImageView;

public class ClubApplicationAdapter extends BaseListAdapter<ClubApplications> {

	private IItemClickListener clickListener;

	public ClubApplicationAdapter(Context cxt, IItemClickListener clickListener){
		this.clickListener = clickListener;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	protected View getItemView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// A recycled view is reused only when it carries a holder tag. Otherwise a fresh row is
		// inflated, and its child views are looked up once and cached in the holder.
		if (convertView != null && convertView.getTag() != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = getLayoutInflater(parent.getContext()).inflate(
					R.layout.item_club_member_audit, null);
			holder = new ViewHolder();

			holder.avatar = (WDImageView) findView(convertView, R.id.civ_avatar);
			holder.nickName = (TextView) findView(convertView, R.id.tv_username);
			holder.remark = (TextView) findView(convertView, R.id.tv_desc);
			holder.agreeButton = (TextView) findView(convertView, R.id.tv_agree);
			holder.refuseButton = (TextView) findView(convertView, R.id.tv_refuse);
			convertView.setTag(holder);
		}
		// Any exception thrown while binding is caught, and the row is returned as far as it was
		// filled.
		try {
			ClubApplications clubApplications = getItemAt(position);
			holder.nickName.setText(clubApplications.getNickName());
			holder.remark.setText(clubApplications.getRemark());

			// Handlers are rebuilt on every bind so that a recycled row reports its current
			// position, not the one it was created for.
			if(clickListener != null){
				holder.agreeButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						clickListener.onAdapterItemClick(v, position);
					}
				});
				holder.refuseButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						clickListener.onAdapterItemClickTwo(v, position);
					}
				});
			}
			loadImage(holder.avatar, clubApplications.getAvatarImg());
		} catch (Exception e) {
		}
		return convertView;
	}

	static class ViewHolder {
		TextView nickName;
		TextView remark;
		TextView agreeButton;
		TextView refuseButton;
		WDImageView avatar;
	}
}
