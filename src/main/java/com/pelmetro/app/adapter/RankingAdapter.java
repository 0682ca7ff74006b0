/*
 * Shows a ranking list with each entry's avatar, nickname, city and distance. The first three rows
 * replace the numeric rank with a medal icon, and all later rows show the position plus one as
 * text. A row is reused when it already carries a RankingHolder tag and otherwise inflated with
 * its views cached. isSelectable returns false for every row.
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
import com.pelmetro.app.entity.Ranks;
import com.pelmetro.app.utils.StringUtils;
import com.pelmetro.app.widget.WDImageView;

/**
 * 排行榜适配器
 */
public class RankingAdapter extends BaseListAdapter<Ranks> {

	private Context context;

	public RankingAdapter(Context context) {
		this.context = context;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	protected View getItemView(int position, View convertView, ViewGroup parent) {

		RankingHolder holder = null;

		if (convertView == null || convertView.getTag() == null) {
			convertView = getLayoutInflater(parent.getContext()).inflate(R.layout.item_ranking_top_list, null);
			holder = new RankingHolder();
			holder.cover = (WDImageView) findView(convertView, R.id.iv_cover);
			holder.position = (TextView) findView(convertView, R.id.tv_position);
			holder.username = (TextView) findView(convertView, R.id.tv_username);
			holder.location = (TextView) findView(convertView, R.id.tv_location);
			holder.distance = (TextView) findView(convertView, R.id.tv_distance);
			holder.viewCount = (TextView) findView(convertView, R.id.tv_view);
			holder.rankIcon = (ImageView) findView(convertView, R.id.iv_rank_number);
			convertView.setTag(holder);

		} else {
			holder = (RankingHolder) convertView.getTag();
		}

		try {
			Ranks ranks = getItemAt(position);
			loadImage(holder.cover, ranks.getAvatarImg());
			// Ranks are 1-based, so position 0 shows "1"; this text is hidden on the first three
			// rows.
			holder.position.setText(String.valueOf(position + 1));
			holder.username.setText(ranks.getNickName());
			holder.location.setText(ranks.getCityName());
			// The distance is divided by 1000 before formatting to one decimal.
			holder.distance.setText(StringUtils.formatOneDecimal(ranks.getDistance() / 1000L));

			// Every branch sets all three of icon, rank text and view count, so a reused row never
			// keeps state from a different rank.
			if (position == 0) {
				holder.rankIcon.setVisibility(View.VISIBLE);
				holder.position.setVisibility(View.GONE);
				holder.rankIcon.setImageResource(R.mipmap.ic_record_no1);
				holder.viewCount.setVisibility(View.GONE);
			} else if (position == 1) {
				holder.rankIcon.setVisibility(View.VISIBLE);
				holder.position.setVisibility(View.GONE);
				holder.rankIcon.setImageResource(R.mipmap.ic_record_no2);
				holder.viewCount.setVisibility(View.GONE);
			} else if (position == 2) {
				holder.rankIcon.setVisibility(View.VISIBLE);
				holder.position.setVisibility(View.GONE);
				holder.rankIcon.setImageResource(R.mipmap.ic_record_no3);
				// Of the medal rows, only the third keeps the view count visible; rank four and
				// below hide it.
				holder.viewCount.setVisibility(View.VISIBLE);
			} else {
				holder.rankIcon.setVisibility(View.GONE);
				holder.position.setVisibility(View.VISIBLE);
				holder.viewCount.setVisibility(View.GONE);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	@Override
	protected boolean isSelectable() {
		return false;
	}

	static class RankingHolder {
		WDImageView cover;
		TextView position;
		TextView username;
		TextView location;
		TextView distance;
		TextView viewCount;
		ImageView rankIcon;
	}

}
