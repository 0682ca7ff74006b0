/*
 * Binds EventComment items into rows with an avatar header, a floor number and a message body
 * rendered from HTML with emoji and link spans. Each row's views are cached in a CommentViewHolder
 * stored as the row's tag. For a reply, the content is prefixed with a reply marker and the
 * target's name before rendering. The avatar header receives the name, image, gender, the creator
 * id for its click-through, and the relative creation time as its title. Binding errors are
 * printed, and the row is returned as it stands.
 */
package com.pelmetro.app.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelmetro.app.R;
import com.pelmetro.app.base.BaseListAdapter;
import com.pelmetro.app.entity.EventComment;
import com.pelmetro.app.listener.IAvatarImgClickListener;
import com.pelmetro.app.utils.DateUtils;
import com.pelmetro.app.utils.HtmlUtils;
import com.pelmetro.app.utils.StringUtils;
import com.pelmetro.app.widget.MyURLSpan;
import com.pelmetro.app.widget.WDAvatarView;
import com.pelmetro.app.widget.emoji.EmojiUtils;

public class EventCommentAdapter extends BaseListAdapter<EventComment> {
    private IAvatarImgClickListener avatarListener;

    public EventCommentAdapter(Context context) {
    }

    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        CommentViewHolder holder;
        if (convertView == null || convertView.getTag() == null) {
            LayoutInflater inflater = getLayoutInflater(parent.getContext());
            convertView = inflater.inflate(R.layout.item_event_comment, null);
            holder = new CommentViewHolder();
            holder.avatarView = (WDAvatarView) findView(convertView, R.id.avatar_view);
            holder.replyView = (TextView) findView(convertView, R.id.tv_reply);
            holder.floorView = (TextView) findView(convertView, R.id.tv_floor);
            holder.msgView = (TextView) findView(convertView, R.id.tv_msg);
            convertView.setTag(holder);
        } else {
            holder = (CommentViewHolder) convertView.getTag();
        }

        try {
            EventComment comment = getItemAt(position);
            holder.avatarView.setUserName(comment.getNickName(), R.color.text_title);
            holder.avatarView.setAvatarUrl(comment.getAvatarImg());
            holder.avatarView.setGender(comment.getGender());
            holder.avatarView.bindUserSpaceClick(comment.getCreatorId());
            // Floors are numbered from 1 by list position: position 0 shows 1 followed by the
            // floor suffix. They follow list order, not any id in the comment.
            holder.floorView.setText(Integer.toString(position + 1)+"楼");

            String ct = comment.getContent();
            // The prefix is added only when the reply-to user id is positive and the reply-to name
            // is not blank. For example, id 0 with a name, or id 5 with a blank name, leaves the
            // content unchanged.
            if (comment.getReplyToUserId() > 0 && !StringUtils.isBlank(comment.getReplyToName())) {
                ct = "回复@" + comment.getReplyToName() + " " + ct;
            }
            // The order matters here. HTML is parsed first, emoji spans are layered onto the
            // parsed text, and the result is set on the TextView. Only then are its URL spans
            // replaced, on that same spannable.
            final Spanned spanned = HtmlUtils.fromHtml(ct);
            // Resources come from the message view, because the constructor keeps no context.
            Spannable spanner = EmojiUtils.EmojiSpanner.toEmojiSpannable(holder.msgView.getResources(), spanned);
            holder.msgView.setText(spanner);
            MyURLSpan.replaceUrlSpans(holder.msgView, spanner);

            holder.avatarView.setTitle(DateUtils.formatRelativeTime(comment.getCreateTime()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    static class CommentViewHolder {
        WDAvatarView avatarView;
        TextView replyView;
        TextView floorView;
        TextView msgView;
    }

    public void setAvatarImgClickListener(IAvatarImgClickListener avatarListener) {
        this.avatarListener = avatarListener;
    }
}
