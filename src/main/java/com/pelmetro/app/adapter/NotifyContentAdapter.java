/*
 * Binds notification entries into rows showing the sender's name and avatar, a title chosen from
 * the notification type, a relative creation time, an optional cover image, and a content line.
 * The content line prefixes the target name with the current user's nickname, coloured green. The
 * avatar click listener is read at bind time, so setAvatarImgClickListener must be called before
 * rows are drawn for clicks to be attached. An exception while binding is swallowed silently,
 * leaving the row with whatever was set before the failure, including values left over from a
 * recycled row.
 */
package com.pelmetro.app.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelmetro.app.R;
import com.pelmetro.app.base.BaseListAdapter;
import com.pelmetro.app.core.App;
import com.pelmetro.app.entity.NotifyContent;
import com.pelmetro.app.listener.IAvatarImgClickListener;
import com.pelmetro.app.utils.DateUtils;
import com.pelmetro.app.utils.StringUtils;
import com.pelmetro.app.widget.WDImageView;

public class NotifyContentAdapter extends BaseListAdapter<NotifyContent> {

	/**
	 * The context argument is not stored; row inflation and the colour lookup use the parent
	 * view's context instead.
	 */
	public NotifyContentAdapter(Context context) {
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	protected View getItemView(final int position, View convertView,
			ViewGroup parent) {

		NotifyViewHolder viewHolder;
		if (convertView == null || convertView.getTag() == null) {
			convertView = getLayoutInflater(parent.getContext()).inflate(R.layout.item_notify_content, null);

			viewHolder = new NotifyViewHolder();
			viewHolder.avatar = (WDImageView) findView(convertView, R.id.civ_avatar);
			viewHolder.name = (TextView) findView(convertView, R.id.tv_name);
			viewHolder.eventTitle = (TextView) findView(convertView, R.id.tv_event_title);
			viewHolder.time = (TextView) findView(convertView, R.id.tv_time);
			viewHolder.cover = (WDImageView) findView(convertView, R.id.iv_cover);
			viewHolder.content = (TextView) findView(convertView, R.id.tv_content);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (NotifyViewHolder) convertView.getTag();
		}

		try {
			NotifyContent Bean = getItemAt(position);
			viewHolder.name.setText(Bean.getFromName());
			viewHolder.eventTitle.setText(NotifyContent.getNotifyTitle(Bean.getType()));
			viewHolder.time.setText(DateUtils.formatRelativeTime(Bean.getCreateTime()));

			String currUserName = App.getInstance().loadUser().getNickName();
			// A null nickname becomes an empty prefix, so the text starts with the full-width
			// colon. For nickname "Ann" and target "Trip" the text is "Ann：Trip".
			SpannableString builder = new SpannableString((currUserName == null ? "" : currUserName) + "：" + Bean.getTargetName());
			if(!StringUtils.isBlank(currUserName))
			{
				ForegroundColorSpan colorSpan = new ForegroundColorSpan(parent.getContext().getResources().getColor(R.color.text_color_green));
				// The span covers only the nickname's characters: for "Ann" it runs from index 0
				// to 3, so the colon and target name keep the default colour.
				builder.setSpan(colorSpan, 0, currUserName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			viewHolder.content.setText(builder);

			loadImage(viewHolder.avatar, Bean.getFromAvatar());

			if (!StringUtils.isBlank(Bean.getTargetImg())) {
				// Visibility is set on every bind because a recycled row may carry the previous
				// entry's cover state.
				viewHolder.cover.setVisibility(View.VISIBLE);
				loadImage(viewHolder.cover, Bean.getTargetImg());
			} else {
				viewHolder.cover.setVisibility(View.GONE);
			}

			// Each bind replaces the avatar's click listener with one capturing this row's
			// position, so the callback receives the row index.
			if (avatarImgClickListener != null) {
				viewHolder.avatar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						avatarImgClickListener.onAvatarImgClick(v, position);
					}
				});
			}

		} catch (Exception e) {
		}
		
		return convertView;
	}
	
	private IAvatarImgClickListener avatarImgClickListener;
	public void setAvatarImgClickListener(IAvatarImgClickListener listener) {
		this.avatarImgClickListener = listener;
	}
	

	static class NotifyViewHolder {
		WDImageView avatar;
		TextView name;
		TextView eventTitle;
		TextView time;
		WDImageView cover;
		TextView content;
	}
}
