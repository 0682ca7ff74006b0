/*
 * Binds FeedComment items into rows with a FeedAvatarView header, a reply button and a body
 * rendered from HTML with emoji and link spans, caching the views in a FeedCommentViewHolder kept
 * as the row's tag. Reply taps go to an optional IItemClickListener along with the row position.
 * The context passed to the constructor supplies resources for emoji rendering. containsComment is
 * a separate helper that checks a list for a comment with the same id.
 */
package com.pelmetro.app.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.text.Spannable;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelmetro.app.R;
import com.pelmetro.app.base.BaseListAdapter;
import com.pelmetro.app.entity.FeedComment;
import com.pelmetro.app.listener.IItemClickListener;
import com.pelmetro.app.utils.DateUtils;
import com.pelmetro.app.utils.HtmlUtils;
import com.pelmetro.app.utils.StringUtils;
import com.pelmetro.app.widget.FeedAvatarView;
import com.pelmetro.app.widget.MyURLSpan;
import com.pelmetro.app.widget.emoji.EmojiUtils;

import java.util.List;

public class FeedCommentAdapter extends BaseListAdapter<FeedComment> {
    private IItemClickListener itemClickListener;

    public FeedCommentAdapter(Context context) {
        // The context supplies getResources during emoji rendering. If it is null, that call
        // throws into the catch, so the body text and the reply handler are not set for the row.
        this.context = context;
    }

    private Context context;

    @Override
    @TargetApi(16)
    protected View getItemView(final int position, View convertView, ViewGroup parent) {
        FeedCommentViewHolder holder;
        if (convertView == null || convertView.getTag() == null) {
            LayoutInflater inflater = getLayoutInflater(parent.getContext());
            convertView = inflater.inflate(R.layout.item_feed_comment, null);
            holder = new FeedCommentViewHolder();
            holder.avatarView = (FeedAvatarView) findView(convertView, R.id.avatar_view);
            holder.replyView = (TextView) findView(convertView, R.id.tv_reply);
            holder.contentView = (TextView) findView(convertView, R.id.tv_content);
            convertView.setTag(holder);
        } else {
            holder = (FeedCommentViewHolder) convertView.getTag();
        }
        try {
            FeedComment comment = getItemAt(position);
            holder.avatarView.setUserName(comment.getNickName());
            holder.avatarView.setGender(comment.getGender());
            holder.avatarView.setAvatarUrl(comment.getAvatarImg());
            holder.avatarView.setTargetUserId(comment.getCreatorId());
            holder.avatarView.setTime(DateUtils.formatRelativeTime(comment.getCreateTime()));    // 日期

            // The reply view is made visible on every bind, whatever state the recycled row was
            // in.
            holder.replyView.setVisibility(View.VISIBLE);
            String ct = comment.getContent();
            // A reply prefix is added only for a positive reply-to user id together with a
            // non-blank reply-to name; any other comment renders its content unchanged.
            if (comment.getReplyToUserId() > 0 && !StringUtils.isBlank(comment.getReplyToName())) {
                ct = "回复@" + comment.getReplyToName() + " " + ct;
            }
            // HTML is parsed first, then emoji spans are added. URL spans are replaced only after
            // the text has been set on the view.
            final Spanned spanned = HtmlUtils.fromHtml(ct);
            Spannable spanner = EmojiUtils.EmojiSpanner.toEmojiSpannable(context.getResources(), spanned);
            holder.contentView.setText(spanner);
            MyURLSpan.replaceUrlSpans(holder.contentView, spanner);

            // No handler is attached here when no listener is set. For reply taps to be forwarded,
            // call setItemClickListener before the rows are bound.
            if (itemClickListener != null) {
                holder.replyView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        itemClickListener.onAdapterItemClick(v, position);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    static class FeedCommentViewHolder {
        FeedAvatarView avatarView;
        TextView replyView;
        TextView contentView;
    }

    public void setItemClickListener(IItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Scans the list in order, comparing ids with ==, and returns true at the first match; for
     * example, a list with ids 3 and 7 and a comment with id 7 matches at index 1. The list must
     * be non-null, because size() is called first. A null comment returns false without reading
     * any elements.
     */
    public boolean containsComment(List<FeedComment> list, FeedComment comment) {
        int len = list.size();
        if (comment != null) {
            for (int i = 0; i < len; i++) {
                FeedComment c = list.get(i);
                if (comment.getId() == c.getId()) {
                    return true;
                }
            }
        }
        return false;
    }
}
