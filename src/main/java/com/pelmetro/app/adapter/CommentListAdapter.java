/*
 * Binds each comment into a row that shows the avatar, nickname, gender, a floor number, the
 * relative creation time and the message. getItemView reuses the holder stored in a row's tag when
 * there is one; otherwise it inflates a new row and tags it with a fresh holder. It then fills the
 * views from getItemAt(position). The message text passes through HTML parsing, then emoji
 * spanning, then link-span replacement on the message view.
 */
package com.pelmetro.app.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.Spannable;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelmetro.app.R;
import com.pelmetro.app.base.BaseListAdapter;
import com.pelmetro.app.entity.TravelsComment;
import com.pelmetro.app.listener.IAvatarImgClickListener;
import com.pelmetro.app.utils.DateUtils;
import com.pelmetro.app.utils.HtmlUtils;
import com.pelmetro.app.utils.StringUtils;
import com.pelmetro.app.widget.MyURLSpan;
import com.pelmetro.app.widget.WDAvatarView;
import com.pelmetro.app.widget.emoji.EmojiUtils;

/** 
 * 文件描述：圈子评论
 * 
 */
public class CommentListAdapter extends BaseListAdapter<TravelsComment> {

	private IAvatarImgClickListener avatarImgClickListener;
	private Context context;

	/**
	 * Holds the row's child views so that a reused row skips the findView lookups.
	 */
	static class CommentViewHolder {

		WDAvatarView avatarView;
		TextView replyView;
		TextView floorView;
		TextView msgView;
	}

	public CommentListAdapter(Context context) {
		this.context = context;
	}

	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	protected View getItemView(final int position, View convertView, ViewGroup parent) {
		CommentViewHolder holder;
		// A view is reused only if it carries a tag; a view without one is dropped and a fresh row
		// is inflated.
		if (convertView != null && convertView.getTag() != null) {
			holder = (CommentViewHolder) convertView.getTag();
		} else {
			convertView = getLayoutInflater(parent.getContext()).inflate(R.layout.item_event_comment, null);
			holder = new CommentViewHolder();
			holder.avatarView = (WDAvatarView) findView(convertView, R.id.avatar_view);
			holder.replyView = (TextView) findView(convertView, R.id.tv_reply);
			holder.floorView = (TextView) findView(convertView, R.id.tv_floor);
			holder.msgView = (TextView) findView(convertView, R.id.tv_msg);
			convertView.setTag(holder);
		}
		// Any exception while binding is printed and the row is returned as bound so far, so a
		// reused row can keep the previous comment's values in the views not yet set.
		try {
			TravelsComment comment = getItemAt(position);
			holder.avatarView.setUserName(comment.getNickName(), R.color.text_title);
			holder.avatarView.setAvatarUrl(comment.getAvatarImg());
			holder.avatarView.setGender(comment.getGender());
			holder.avatarView.bindUserSpaceClick(comment.getCreatorId());
			// The floor is the 1-based position: position 0 shows "1楼" and position 4 shows "5楼".
			holder.floorView.setText(Integer.toString(position + 1) + "楼");

			String msg = comment.getContent();
			// The reply prefix is added only when the reply-to id is positive and the name is not
			// blank; with id 0 the content stays unchanged.
			if (comment.getReplyToUserId() >0 && !StringUtils.isBlank(comment.getReplyToName())) {
				msg = "回复@" + comment.getReplyToName() + " " + msg;
			}

			//html解析
			Spanned span = HtmlUtils.fromHtml(msg);
			//emoji解析
			Spannable emojiSpan = EmojiUtils.EmojiSpanner.toEmojiSpannable(holder.msgView.getResources(), span);
			holder.msgView.setText(emojiSpan);
			// This runs after setText because it takes both the view and the spannable now set on
			// it.
			MyURLSpan.replaceUrlSpans(holder.msgView, emojiSpan);
			// The avatar view's title slot holds the creation time, formatted as relative time.
			holder.avatarView.setTitle(DateUtils.formatRelativeTime(comment.getCreateTime()));

		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	public void setAvatarImgClickListener(IAvatarImgClickListener avatarImgClickListener) {
		this.avatarImgClickListener = avatarImgClickListener;
	}
}
