/*
 * Renders a private conversation as chat bubbles, using a right-hand layout for messages the user
 * sent and a left-hand one for received messages. getItemViewType returns 1 for sent and 0 for
 * received, so the list only hands back a recycled row of the same layout. Each row shows a time
 * label, text or an image, the sender's avatar and a send-state indicator. The other party's
 * avatar comes from setOtherAvatarUrl, and the user's own avatar comes from the signed-in user.
 */
package com.pelmetro.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmetro.app.R;
import com.pelmetro.app.base.BaseListAdapter;
import com.pelmetro.app.core.App;
import com.pelmetro.app.entity.PrivateMessage;
import com.pelmetro.app.entity.User;
import com.pelmetro.app.ui.user.UserSpaceActivity;
import com.pelmetro.app.utils.DateUtils;
import com.pelmetro.app.utils.HtmlUtils;
import com.pelmetro.app.utils.LinkUtils;
import com.pelmetro.app.utils.LogUtils;
import com.pelmetro.app.widget.WDImageView;
import com.pelmetro.app.widget.emoji.EmojiUtils.EmojiSpanner;

import java.text.ParseException;

/**
 * 私信消息列表
 */

public class PrivateMessageAdapter extends BaseListAdapter<PrivateMessage> {

	/**
	 * Null until setOtherAvatarUrl is called; received rows leave their avatar unloaded while it
	 * is null.
	 */
	private String otherAvatarUrl; // 对方头像url
	private Context context;

	public PrivateMessageAdapter(Context context) {
		this.context = context;
	}

	@Override
	protected View getItemView(final int position, View convertView, ViewGroup parent) {
		// The message is read before the try block, so its data decides which layout is inflated
		// for a new row.
		final PrivateMessage message = getItemAt(position);
		LogUtils.logInfo("PrivateMessage", message.toString());

		PrivateMessageHolder holder = null;

		// Unlike the other adapters this only checks for a null view; recycled rows are assumed to
		// carry a holder because every new one is tagged.
		if (convertView == null) {
			holder = new PrivateMessageHolder();
			if (message.getIsSend() > 0) {
				// 是自己发送的
				convertView = View.inflate(context, R.layout.widget_item_chat_list_right, null);
			} else {
				convertView = View.inflate(context, R.layout.widget_item_chat_list_left, null);
			}

			holder.contentLayout = (RelativeLayout) findView(convertView, R.id.chat_item_layout_content);
			holder.avatar = (WDImageView) findView(convertView, R.id.chat_item_avatar);
			holder.contentImage = (WDImageView) findView(convertView, R.id.chat_item_content_image);
			holder.failIcon = (ImageView) findView(convertView, R.id.chat_item_fail);
			holder.progressBar = (ProgressBar) findView(convertView, R.id.chat_item_progress);
			holder.contentText = (TextView) findView(convertView, R.id.chat_item_content_text);
			holder.date = (TextView) findView(convertView, R.id.chat_item_date);
			// The layout's original bubble background is kept so text rows can restore it after an
			// image row has made it transparent.
			holder.contentBackground = holder.contentLayout.getBackground();
			convertView.setTag(holder);

		} else {
			holder = (PrivateMessageHolder) convertView.getTag();
		}

		try {
			// 显示时间段
			holder.date.setText(DateUtils.formatTimeOrDate(message.getCreateTime()));
			// The first message always shows its time; each later one shows it only when the gap
			// from the previous message passes the threshold.
			if (position == 0) {
				holder.date.setVisibility(View.VISIBLE);
			} else {
				String previousTime = getItemAt(position - 1).getCreateTime();
				String currentTime = message.getCreateTime();
				long diff = 0;
				try {
					// If either time fails to parse, diff stays 0 and the time label is hidden.
					diff = DateUtils.differenceMillis(previousTime, currentTime);
				} catch (ParseException e) {
				}
				// The label shows only when diff is below -300000 ms, e.g. -360000 shows it and
				// -120000 hides it.
				if (diff < -5 * 60 * 1000) {
					// 超过5分钟再显示
					holder.date.setVisibility(View.VISIBLE);
				} else {
					holder.date.setVisibility(View.GONE);
				}
			}

			// Type 0 is text, parsed as HTML and then converted to emoji spans; any other type
			// treats the content as an image address and loads it.
			if (message.getType() == 0) {
				holder.contentImage.setVisibility(View.GONE);
				holder.contentText.setVisibility(View.VISIBLE);
				Spanned spanned;
				Spannable spannable;
				if (message.getContent().contains("href")) {
					// 处理超链接
					spanned = HtmlUtils.fromHtml(message.getContent());
					spannable = EmojiSpanner.toEmojiSpannable(holder.contentText.getResources(), spanned);
					// Content containing "href" goes through LinkUtils, which returns the TextView
					// to keep in the holder.
					holder.contentText = LinkUtils.setHtmlLinks(holder.contentText, spannable);
				} else {
					spanned = HtmlUtils.fromHtml(message.getContent());
					spannable = EmojiSpanner.toEmojiSpannable(holder.contentText.getResources(), spanned);
					holder.contentText.setText(spannable);
				}

			} else {
				holder.contentText.setVisibility(View.GONE);
				holder.contentImage.setVisibility(View.VISIBLE);
				loadImage(holder.contentImage, message.getContent());
			}

			// 非文字消息背景设为透明
			if (message.getType() != 0) {
				holder.contentLayout.setBackgroundResource(android.R.color.transparent);
			} else {
				// The saved drawable goes back here because the same recycled layout may have been
				// set transparent by an image message.
				holder.contentLayout.setBackgroundDrawable(holder.contentBackground);
			}

			// 显示头像
			if (message.getIsSend() > 0) {
				// 自己
				User user = App.getInstance().loadUser();
				if (user != null) {
					loadImage(holder.avatar, user.getAvatarImg());
				}
			} else if (otherAvatarUrl != null) {
				// 对方
				loadImage(holder.avatar, otherAvatarUrl);
			}

			holder.avatar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The click opens the sender's space only when the message has a positive
					// sender id.
					if (message != null && message.getFromUserId() > 0) {
						Intent intent = new Intent(context, UserSpaceActivity.class);
						intent.putExtra("intent_target_user_id", message.getFromUserId());
						context.startActivity(intent);
					}
				}
			});

			// 显示发送状态
			switch (message.getSendState()) {
				case 0:
					holder.progressBar.setVisibility(View.VISIBLE);
					holder.failIcon.setVisibility(View.GONE);
					break;

				case 1:
					holder.progressBar.setVisibility(View.GONE);
					holder.failIcon.setVisibility(View.GONE);
					break;

				case 2:
					holder.progressBar.setVisibility(View.GONE);
					holder.failIcon.setVisibility(View.VISIBLE);
					break;
			}
		} catch (Exception e) {
			LogUtils.logInfo("PrivateMessage", "bind row " + position + " failed: " + e);
		}
		return convertView;
	}

	/**
	 * 设置消息对方头像url
	 *
	 * @param otherAvatarUrl 对方头像url
	 */
	public void setOtherAvatarUrl(String otherAvatarUrl) {
		this.otherAvatarUrl = otherAvatarUrl;
		// Refreshes so visible received rows pick up the new avatar.
		notifyDataSetChanged();
	}

	public String getOtherAvatarUrl() {
		return this.otherAvatarUrl;
	}

	@Override
	public int getItemViewType(int position) {
		return getItemAt(position).getIsSend() > 0 ? 1 : 0;
	}

	@Override
	public int getViewTypeCount() {
		// Matches the two values getItemViewType returns.
		return 2;
	}

	static class PrivateMessageHolder {
		RelativeLayout contentLayout;
		Drawable contentBackground;
		WDImageView avatar;
		WDImageView contentImage;
		ProgressBar progressBar;
		ImageView failIcon;
		TextView contentText;
		TextView date;
	}

}
