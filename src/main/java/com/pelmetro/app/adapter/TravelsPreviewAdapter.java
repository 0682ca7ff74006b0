/*
 * Binds travel entries for the editable preview, where each row has edit and delete buttons, a
 * cover, an avatar, a location, HTML content, a like count and a day header. The day header
 * follows the same rule as the content list: it is hidden when the time equals the previous
 * entry's, and otherwise numbered from firstDayTime, which is recorded when position 0 is bound.
 * Like styling depends only on whether the like count is zero. setEditable(true) adds a preface
 * header, and isEditable reports the flag to the base adapter.
 */
package com.pelmetro.app.adapter;

import android.content.Context;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmetro.app.R;
import com.pelmetro.app.base.BaseListAdapter;
import com.pelmetro.app.entity.TravelsContent;
import com.pelmetro.app.listener.ITravelsItemClickListener;
import com.pelmetro.app.utils.DateUtils;
import com.pelmetro.app.utils.HtmlUtils;
import com.pelmetro.app.utils.LayoutUtils;
import com.pelmetro.app.utils.StringUtils;
import com.pelmetro.app.widget.WDImageView;

/** 
 * 文件描述：寻游灵感－游记预览
 * 
 */
public class TravelsPreviewAdapter extends BaseListAdapter<TravelsContent> {

	private Context context;
	/**
	 * False until setEditable is called, and isEditable returns it to the base adapter.
	 */
	private boolean editable = false;
	/**
	 * Written only when position 0 is bound, so other rows get correct day numbers only after row
	 * 0 has been bound.
	 */
	private String firstDayTime;
	private ITravelsItemClickListener itemClickListener;

	public TravelsPreviewAdapter(Context context, ITravelsItemClickListener itemClickListener) {
		this.context = context;
		this.itemClickListener = itemClickListener;
	}

	static class TravelsPreviewViewHolder {

		ImageView editButton;
		ImageView deleteButton;
		WDImageView coverView;
		TextView timeView;
		WDImageView avatarView;
		TextView locationView;
		TextView likesView;
		TextView msgView;
		TextView contentView;
	}

	@Override
	protected View getItemView(final int position, View convertView, ViewGroup parent) {
		TravelsPreviewViewHolder holder;
		if (convertView != null && convertView.getTag() != null) {
			holder = (TravelsPreviewViewHolder) convertView.getTag();
		} else {
			convertView = getLayoutInflater(parent.getContext()).inflate(R.layout.item_travels_content_pre, null);

			// The edit and delete buttons are made visible once, at inflation.
			convertView.findViewById(R.id.iv_edit).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.iv_delete).setVisibility(View.VISIBLE);

			holder = new TravelsPreviewViewHolder();
			holder.coverView = (WDImageView) findView(convertView, R.id.iv_travels);
			holder.coverView = LayoutUtils.setAspectRatioLayout(holder.coverView, 20, 1, 0.5493);
			holder.timeView = (TextView) findView(convertView, R.id.tv_time);
			holder.editButton = (ImageView) findView(convertView, R.id.iv_edit);
			holder.deleteButton = (ImageView) findView(convertView, R.id.iv_delete);
			holder.avatarView = (WDImageView) findView(convertView, R.id.civ_avatar);
			holder.locationView = (TextView) findView(convertView, R.id.tv_location);
			holder.likesView = (TextView) findView(convertView, R.id.tv_likes);
			holder.msgView = (TextView) findView(convertView, R.id.tv_msg);
			holder.contentView = (TextView) findView(convertView, R.id.tv_content);
			convertView.setTag(holder);
		}
		try {
			TravelsContent item = getItemAt(position);

			// For times A, A, B: row 0 shows "Day1 A" and stores A, row 1 hides its header, and
			// row 2 shows "Day3 B" if daysBetween(A, B) gives 2. There is no inner try here, so an
			// exception skips the rest of this row's binding.
			if (position > 0) {
				if (item.getLocationTime().equals(getItemAt(position - 1).getLocationTime())) {
					convertView.findViewById(R.id.ll_time).setVisibility(View.GONE);
				} else {
					int day = DateUtils.daysBetween(this.firstDayTime, item.getLocationTime()) + 1;
					convertView.findViewById(R.id.ll_time).setVisibility(View.VISIBLE);
					holder.timeView.setText("Day" + day + " " + item.getLocationTime());
				}
			} else {
				this.firstDayTime = item.getLocationTime();
				convertView.findViewById(R.id.ll_time).setVisibility(View.VISIBLE);
				holder.timeView.setText("Day1 " + item.getLocationTime());
			}

			loadImage(holder.coverView, item.getUrl());
			loadImage(holder.avatarView, item.getAvatarImg());
			String location = item.getLocation();
			if (!StringUtils.isBlank(location)) {
				holder.locationView.setVisibility(View.VISIBLE);
				holder.locationView.setText(location);
			} else {
				holder.locationView.setVisibility(View.GONE);
			}

			//文本
			Spanned span = HtmlUtils.fromHtml(item.getContent());
			// Blank content hides the view and leaves its old text in place, which is not shown.
			if (StringUtils.isBlank(span)) {
				holder.contentView.setVisibility(View.GONE);
			} else {
				holder.contentView.setVisibility(View.VISIBLE);
				holder.contentView.setText(span);
			}

			// Edit and delete taps pass the row position to the listener given at construction.
			if (itemClickListener != null) {
				holder.editButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						itemClickListener.onTravelsEditIntro(view, position);
					}
				});

				//点击删除按钮
				holder.deleteButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						itemClickListener.onTravelsContentDelete(view, position);
					}
				});
			}

			holder.likesView.setText(item.getLikeCount() + "");
			// A count of 0 gets the plain icon and any other count gets the pressed one; for
			// example, 3 shows the pressed icon.
			if (item.getLikeCount() == 0) {
				holder.likesView.setTextColor(context.getResources().getColor(R.color.text_btn));
				holder.likesView.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.mipmap.ic_like), null, null, null);

			} else {
				holder.likesView.setTextColor(context.getResources().getColor(R.color.text_like_selected));
				holder.likesView.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.mipmap.ic_like_pressed), null, null, null);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	/**
	 * Every call with true adds another preface header inflated from the stored context, and false
	 * adds nothing and leaves existing headers in place.
	 */
	public void setEditable(boolean editable) {
		this.editable = editable;
		if (editable) {
			//添加头文件
			addHeaderView(getLayoutInflater(context).inflate(R.layout.inc_list_header_travels_preface, null));
		}
	}

	@Override
	protected boolean isEditable() {
		return editable;
	}
}
