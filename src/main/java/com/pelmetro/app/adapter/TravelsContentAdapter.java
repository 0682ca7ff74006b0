/*
 * Binds travel-journal entries into rows with a cover photo, avatar, location, comment and like
 * counts, HTML content and a day header. The day header appears only when an entry's locationTime
 * differs from the previous entry's, and it is numbered from item 0's time, cached lazily in
 * firstDayTime. likedIds holds string ids of liked entries and decides both the like styling and
 * whether a like tap goes to the listener or shows a toast. Click listeners are set on each bind
 * and capture that bind's position.
 */
package com.pelmetro.app.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelmetro.app.R;
import com.pelmetro.app.base.BaseListAdapter;
import com.pelmetro.app.entity.TravelsContent;
import com.pelmetro.app.listener.IAvatarImgClickListener;
import com.pelmetro.app.listener.ITravelsItemClickListener;
import com.pelmetro.app.utils.DateUtils;
import com.pelmetro.app.utils.HtmlUtils;
import com.pelmetro.app.utils.LayoutUtils;
import com.pelmetro.app.utils.StringUtils;
import com.pelmetro.app.utils.ToastUtils;
import com.pelmetro.app.widget.WDImageView;

import java.util.ArrayList;
import java.util.List;

/** 
 * 文件描述：游记详情
 * 
 */
public class TravelsContentAdapter extends BaseListAdapter<TravelsContent> {

	private IAvatarImgClickListener avatarClickListener;
	private Context context;
	private String firstDayTime;
	private ITravelsItemClickListener itemClickListener;

	/**
	 * Holds entry ids as strings; matching uses item.getId() + "", so an id of 42 matches "42".
	 */
	public List<String> likedIds = new ArrayList<String>();

	public TravelsContentAdapter(Context context, ITravelsItemClickListener itemClickListener) {
		this.context = context;
		this.itemClickListener = itemClickListener;
	}

	/**
	 * Caches item 0's locationTime the first time it is needed, and only when the cache is blank
	 * and there are at least two items. Rows after position 0 call this, so the list already has
	 * two or more items when they do.
	 */
	private String getFirstDayTime() {
		if (StringUtils.isBlank(this.firstDayTime) && items.size() > 1) {
			this.firstDayTime = getItemAt(0).getLocationTime();
		}
		return firstDayTime;
	}

	static class TravelsContentViewHolder {

		WDImageView coverView;
		TextView timeView;
		WDImageView avatarView;
		TextView locationView;
		TextView likesView;
		TextView msgView;
		TextView contentView;
	}

	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	protected View getItemView(final int position, View convertView, ViewGroup parent) {
		TravelsContentViewHolder holder;
		if (convertView != null && convertView.getTag() != null) {
			holder = (TravelsContentViewHolder) convertView.getTag();
		} else {
			convertView = getLayoutInflater(parent.getContext()).inflate(R.layout.item_travels_content, null);
			holder = new TravelsContentViewHolder();
			holder.coverView = (WDImageView) findView(convertView, R.id.iv_travels);
			// Aspect-ratio sizing is applied once when the row is created, not when it is reused.
			holder.coverView = LayoutUtils.setAspectRatioLayout(holder.coverView, 20, 1, 0.5493);
			holder.timeView = (TextView) findView(convertView, R.id.tv_time);
			holder.avatarView = (WDImageView) findView(convertView, R.id.civ_avatar);
			holder.locationView = (TextView) findView(convertView, R.id.tv_location);
			holder.likesView = (TextView) findView(convertView, R.id.tv_likes);
			holder.msgView = (TextView) findView(convertView, R.id.tv_msg);
			holder.contentView = (TextView) findView(convertView, R.id.tv_content);
			convertView.setTag(holder);
		}
		try {
			TravelsContent item = getItemAt(position);
			// This inner try means a failure in the day header, such as a null time or a parse
			// error, only hides the header while the rest of the row still binds.
			try {
			if (position > 0) {
				// Entries with the same time as the previous one share its header. For times A, A,
				// B, row 0 shows "Day1 A", row 1 hides, and row 2 shows "Day3 B" if daysBetween(A,
				// B) gives 2.
				if (item.getLocationTime().equals(getItemAt(position - 1).getLocationTime())) {
					convertView.findViewById(R.id.ll_time).setVisibility(View.GONE);
				} else {
					int day = DateUtils.daysBetween(getFirstDayTime(), item.getLocationTime()) + 1;
					convertView.findViewById(R.id.ll_time).setVisibility(View.VISIBLE);
					holder.timeView.setText("Day" + day + " " + item.getLocationTime());
				}
			} else {
				convertView.findViewById(R.id.ll_time).setVisibility(View.VISIBLE);
				// The first row always reads Day1 with no date arithmetic.
				holder.timeView.setText("Day1 " + item.getLocationTime());
			}
			} catch (Exception e) {
				convertView.findViewById(R.id.ll_time).setVisibility(View.GONE);
			}

			loadImage(holder.coverView, item.getUrl());
			loadImage(holder.avatarView, item.getAvatarImg());
			if (item.getLocation() != null && !StringUtils.isBlank(item.getLocation())) {
				holder.locationView.setVisibility(View.VISIBLE);
				holder.locationView.setText(item.getLocation());
			} else {
				holder.locationView.setVisibility(View.GONE);
			}
			// Counts are turned into text by string concatenation, so setText does not treat them
			// as resource ids.
			holder.msgView.setText(item.getCommentCount() + "");
			holder.likesView.setText(item.getLikeCount() + "");
			// The id is converted once and captured by the like click handler below.
			final String contentId = item.getId() + "";
			// Membership in likedIds picks the color and icon: not liked gets the plain icon,
			// liked gets the pressed icon.
			if (!likedIds.contains(contentId)) {
				holder.likesView.setTextColor(context.getResources().getColor(R.color.text_btn));
				holder.likesView.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.mipmap.ic_like), null, null, null);
			} else {
				holder.likesView.setTextColor(context.getResources().getColor(R.color.text_like_selected));
				holder.likesView.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.mipmap.ic_like_pressed), null, null, null);
			}

			//文本
			Spanned span = HtmlUtils.fromHtml(item.getContent());
			// When the parsed content is blank, the text is cleared and the view hidden, so a
			// reused row shows no old text.
			if (!StringUtils.isBlank(span)) {
				holder.contentView.setText(span);
				holder.contentView.setVisibility(View.VISIBLE);
			} else {
				holder.contentView.setText("");
				holder.contentView.setVisibility(View.GONE);
			}

			//点赞按钮点击事件
			if (itemClickListener != null) {
				holder.likesView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Membership is checked at tap time, so an id added through addLikedId
						// after binding blocks a second like without a rebind.
						if (!likedIds.contains(contentId)) {
							itemClickListener.onTravelsContentLike(view, position);
						} else {
							ToastUtils.show(context, "你已经点过赞了！");
						}
					}
				});
				//评论按钮点击事件
				holder.msgView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						itemClickListener.onTravelsContentComment(view, position);
					}
				});
			}

			//头像点击事件
			if (avatarClickListener != null) {
				// The avatar handler is attached only if setAvatarClickListener was called before
				// this row was bound.
				holder.avatarView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						avatarClickListener.onAvatarImgClick(view, position);
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	public void setAvatarClickListener(IAvatarImgClickListener avatarClickListener) {
		this.avatarClickListener = avatarClickListener;
	}

	/**
	 * Null and duplicate ids are ignored, so each id appears at most once.
	 */
	public void addLikedId(String id) {
		if (id != null && !likedIds.contains(id)) {
			likedIds.add(id);
		}
	}

	/**
	 * Clears and refills the existing list rather than replacing it, so the public reference stays
	 * the same; a null or empty argument leaves it empty.
	 */
	public void setLikedIds(List<String> id) {
		this.likedIds.clear();
		if (id != null && id.size() > 0) {
			this.likedIds.addAll(id);
		}
	}

	/**
	 * Removes the id by value and ignores null or absent ids.
	 */
	public void removeLikedId(String id) {
		if (id != null && likedIds.contains(id)) {
			likedIds.remove(id);
		}
	}
}
