/*
 * Lists recommended clubs with logo, name, description, star icon and an apply button whose text
 * and background follow the club's app status. A same-city tag appears when the logged-in user's
 * city, parsed to a long, equals the club's city id. Apply clicks go to the constructor's listener
 * with the row position. updateStatus writes a new status onto a club and redraws the list.
 */
package com.pelmetro.app.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmetro.app.R;
import com.pelmetro.app.base.BaseListAdapter;
import com.pelmetro.app.core.App;
import com.pelmetro.app.entity.Club;
import com.pelmetro.app.entity.User;
import com.pelmetro.app.listener.IItemClickListener;
import com.pelmetro.app.utils.LogUtils;
import com.pelmetro.app.utils.MiscUtils;
import com.pelmetro.app.utils.StringUtils;
import com.pelmetro.app.widget.WDImageView;

public class ClubRecommendAdapter extends BaseListAdapter<Club> {

	private IItemClickListener clickListener;

	public ClubRecommendAdapter(Context cxt, IItemClickListener clickListener){
		this.clickListener = clickListener;
	}

	/**
	 * Status 0 maps to green, 1 to gray, and every other value, negatives included, to orange. The
	 * label comes from Club.getClubAuditStatus with false as its second argument.
	 */
	private void setAuditStatus(int status, TextView auditTextView){
		auditTextView.setText(Club.getClubAuditStatus(status, false));
		if(status == 0){
			auditTextView.setBackgroundResource(R.drawable.selector_btn_bg_green);
		}else if(status == 1){
			auditTextView.setBackgroundResource(R.drawable.selector_btn_bg_gray);
		}else{
			auditTextView.setBackgroundResource(R.drawable.selector_btn_bg_orange);
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	protected View getItemView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView != null && convertView.getTag() != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = getLayoutInflater(parent.getContext()).inflate(
					R.layout.item_club_recommend, null);
			holder = new ViewHolder();

			holder.logo = (WDImageView) findView(convertView, R.id.iv_cover);
			holder.starIcon = (ImageView) findView(convertView, R.id.iv_star);
			holder.name = (TextView) findView(convertView, R.id.tv_name);
			holder.desc = (TextView) findView(convertView, R.id.tv_desc);
			holder.applyButton = (TextView) findView(convertView, R.id.tv_btn_apply);
			holder.sameCityTag = (TextView) findView(convertView, R.id.tv_same_city);

			convertView.setTag(holder);
		}
		try {
			Club item = getItemAt(position);

			// The user is loaded on each bind. With no user or no item, the tag is hidden instead
			// of being compared.
			User u = App.getInstance().loadUser();
			if(u == null || item == null){
				holder.sameCityTag.setVisibility(View.GONE);
			}else if(StringUtils.parseLong(u.getUserCity()) == item.getCityId()){
				holder.sameCityTag.setVisibility(View.VISIBLE);
			}else{
				holder.sameCityTag.setVisibility(View.GONE);
			}

			holder.name.setText(item.getClubName());
			holder.desc.setText(item.getDes());
			holder.starIcon.setImageResource(MiscUtils.getStarIcon(item.getStarLevel()));
			setAuditStatus(item.getAppStatus(), holder.applyButton);
			loadImage(holder.logo, item.getLogo());


			// Rebound on every bind so the click reports the current position. The listener is
			// called without a null check, so callers must pass a non-null one to the constructor.
			holder.applyButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LogUtils.logInfo("app", "position="+position);
					clickListener.onAdapterItemClick(v, position);
				}
			});
		} catch (Exception e) {
		}
		return convertView;
	}

	/**
	 * Does nothing when getItemAt returns null for the position. Otherwise it sets the club's
	 * status and calls notifyDataSetChanged so the rows rebind.
	 */
	public void updateStatus(final int position, int status) {
		Club tmp = getItemAt(position);
		if(tmp != null){
			tmp.setStatus(status);
			notifyDataSetChanged();
		}
	}

	static class ViewHolder {
		WDImageView logo;
		ImageView starIcon;
		TextView name;
		TextView desc;
		TextView applyButton;
		TextView sameCityTag;
	}

	@Override
	protected boolean isSelectable() {
		return false;
	}
}
