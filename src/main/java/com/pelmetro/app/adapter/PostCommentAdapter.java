/*
 * Binds post comments into rows with avatar, nickname, relative time, a floor label of position
 * plus one, HTML content with emoji and URL spans, an optional image grid, and a quoted block for
 * the comment being replied to. The reply target is found by searching earlier positions for the
 * parent id. A parent that sits later in the list, or is not loaded, therefore produces no quote.
 * Image URLs are split from a comma-separated string once per comment and cached on the comment
 * through its parsed flag. Three settable fields drive the rest: the current user id controls the
 * title marker, the item listener handles the reply button, and the photo listener handles the
 * grid.
 */
package com.pelmetro.app.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.pelmetro.app.R;
import com.pelmetro.app.base.BaseListAdapter;
import com.pelmetro.app.entity.CommonPhoto;
import com.pelmetro.app.entity.PostComment;
import com.pelmetro.app.listener.IItemClickListener;
import com.pelmetro.app.listener.IPhotoClickListener;
import com.pelmetro.app.ui.user.UserSpaceActivity;
import com.pelmetro.app.utils.DateUtils;
import com.pelmetro.app.utils.HtmlUtils;
import com.pelmetro.app.utils.StringUtils;
import com.pelmetro.app.widget.MyURLSpan;
import com.pelmetro.app.widget.WDImageView;
import com.pelmetro.app.widget.emoji.EmojiUtils.EmojiSpanner;

import java.util.ArrayList;
import java.util.List;

public class PostCommentAdapter extends BaseListAdapter<PostComment> {

    private Context context;

    public PostCommentAdapter(Context context) {
        this.context = context;
    }

    // 根据id查找在list的位置索引
    private int findPositionById(long commentId, int before) {
        // A parent id of 0 returns -1 immediately, so such a comment shows no quote.
        if (commentId != 0) {
            // Only rows before the current one are scanned: a comment at position 5 with parent id
            // 42 can match only rows 0 to 4. A lookup failure ends the scan and yields -1.
            for (int i = 0; i < before; i++) {
                try {
                    PostComment comment = getItemAt(i);
                    if (comment.getId() == commentId) {
                        return i;
                    }
                } catch (Exception e) {
                    break;
                }
            }
        }
        return -1;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected View getItemView(final int position, View convertView,
                               ViewGroup parent) {
        CommentViewHolder viewHolder;
        if (convertView != null && convertView.getTag() != null) {
            viewHolder = (CommentViewHolder) convertView.getTag();

        } else {
            convertView = getLayoutInflater(parent.getContext()).inflate(R.layout.item_post_comment, null);

            viewHolder = new CommentViewHolder();
            viewHolder.avatar = (WDImageView) findView(convertView, R.id.civ_avatar);
            viewHolder.username = (TextView) findView(convertView, R.id.tv_username);
            viewHolder.images = (GridView) findView(convertView, R.id.gv_images);
            viewHolder.imagesContainer = findView(convertView, R.id.rl_images);
            viewHolder.title = (TextView) findView(convertView, R.id.tv_title);
            viewHolder.reply = (TextView) findView(convertView, R.id.tv_reply);
            viewHolder.time = (TextView) findView(convertView, R.id.tv_time);
            viewHolder.floor = (TextView) findView(convertView, R.id.tv_floor);
            viewHolder.replyContainer = findView(convertView, R.id.rl_reply);
            viewHolder.replyUser = (TextView) findView(convertView, R.id.tv_reply_user);
            viewHolder.replyContent = (TextView) findView(convertView, R.id.tv_reply_content);
            viewHolder.replyFloor = (TextView) findView(convertView, R.id.tv_reply_floor);
            viewHolder.content = (TextView) findView(convertView, R.id.tv_content);
            // Each newly inflated row gets its own PhotoAdapter wired to its grid once; on reuse
            // that adapter is kept and only its data is replaced below.
            viewHolder.photoAdapter = new PhotoAdapter(parent.getContext());
            viewHolder.images.setAdapter(viewHolder.photoAdapter);

            convertView.setTag(viewHolder);

        }

        try {
            final PostComment comment = getItemAt(position);
            viewHolder.username.setText(comment.getNickName());
            viewHolder.time.setText(DateUtils.formatRelativeTime(comment.getCreateTime()));
            // Floors count from 1, so position 0 is labelled with 1.
            viewHolder.floor.setText(position + 1 + "楼");

            viewHolder.reply.setVisibility(View.VISIBLE);
            // The title marker appears only when the creator matches the id set through
            // setCurrentUserId; see isCurrentUser for the unset case.
            if (isCurrentUser(comment.getCreatorId())) {
                viewHolder.title.setVisibility(View.VISIBLE);
            } else {
                viewHolder.title.setVisibility(View.GONE);
            }

            int replyPosition = findPositionById(comment.getParentId(), position);
            if (replyPosition != -1) {
                PostComment replyComment = getItemAt(replyPosition);
                viewHolder.replyUser.setText("@" + replyComment.getNickName());

                Spanned spanned = HtmlUtils.fromHtml(replyComment.getContent());
                Spannable spannedEmoji = EmojiSpanner.toEmojiSpannable(viewHolder.replyContent.getResources(), spanned);
                viewHolder.replyContent.setText(spannedEmoji);
                // The quoted floor uses the parent's list position plus one, matching the label
                // that parent row shows itself.
                viewHolder.replyFloor.setText(replyPosition + 1 + "楼");
                viewHolder.replyContainer.setVisibility(View.VISIBLE);

            } else {
                viewHolder.replyContainer.setVisibility(View.GONE);
            }

            viewHolder.content.setMovementMethod(LinkMovementMethod.getInstance());
            // Links in the content stay clickable through LinkMovementMethod, and clearing
            // focusability keeps the text view from holding focus inside the list row.
            viewHolder.content.setFocusable(false);

            Spanned spanned = HtmlUtils.fromHtml(comment.getContent());
            Spannable spannedEmoji = EmojiSpanner.toEmojiSpannable(context.getResources(), spanned);
            viewHolder.content.setText(spannedEmoji);
            MyURLSpan.replaceUrlSpans((TextView) viewHolder.content, spannedEmoji);

            // The flag is set even when the URL string is blank, so the string is split at most
            // once per comment and later binds reuse imgUrls.
            if (!comment.isParseImgUrl()) {
                if (!StringUtils.isBlank(comment.getImgUrl())) {
                    comment.setImgUrls(StringUtils.split2(comment.getImgUrl(), ","));
                }

                comment.setParseImgUrl(true);
            }

            List<CommonPhoto> imageUrls = toPhotoList(comment.getImgUrls());

            // Clearing first drops the previous comment's images from a recycled row before the
            // new ones are added.
            viewHolder.photoAdapter.clearData();
            if ((imageUrls != null) && (imageUrls.size() > 0)) {
                viewHolder.imagesContainer.setVisibility(View.VISIBLE);
                viewHolder.photoAdapter.addData(imageUrls);
            } else {
                viewHolder.imagesContainer.setVisibility(View.GONE);
            }

            // Built from the same array as the grid's data, so a tapped grid index points at the
            // same URL in this list.
            final List<String> urls = toStringList(comment.getImgUrls());
            if (photoClickListener != null) {
                viewHolder.images.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // The inner position here is the index within the image grid, not the
                        // comment's row position.
                        photoClickListener.onPhotoItemClick((ArrayList) urls, view, position);
                    }
                });
            }

            // 点击评论回复
            if (itemClickListener != null) {
                viewHolder.reply.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        itemClickListener.onAdapterItemClick(v, position);
                    }
                });
            }

            // 点击进入评论发布者个人中心
            loadImage(viewHolder.avatar, comment.getAvatarImg());

            viewHolder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Creator ids of 0 or below do nothing, so comments without a valid creator
                    // open no user page.
                    if (comment.getCreatorId() > 0) {
                        Intent intent = new Intent(context,
                                UserSpaceActivity.class);
                        intent.putExtra("intent_target_user_id", comment.getCreatorId());
                        context.startActivity(intent);
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * A null or empty array yields an empty list, never null, which the grid branch above relies
     * on.
     */
    private List<CommonPhoto> toPhotoList(String urls[]) {
        List<CommonPhoto> list = new ArrayList<CommonPhoto>();
        if ((urls != null) && (urls.length > 0)) {
            for (int i = 0; i < urls.length; i++) {
                CommonPhoto photo = new CommonPhoto();
                photo.setUrl(urls[i]);
                list.add(photo);
            }
        }
        return list;
    }

    private List<String> toStringList(String urls[]) {
        List<String> list = new ArrayList<String>();
        if ((urls != null) && (urls.length > 0)) {
            for (int i = 0; i < urls.length; i++) {
                list.add(urls[i]);
            }
        }
        return list;
    }

    /**
     * A currentUserId of 0 means it was never set, so no comment is marked even when its creator
     * id is also 0.
     */
    private boolean isCurrentUser(long targetUserId) {
        if ((currentUserId != 0) && (currentUserId == targetUserId)) {
            return true;
        }
        return false;
    }

    /**
     * Read at bind time; set it before rows are drawn or call notifyDataSetChanged afterwards.
     */
    private long currentUserId;

    public void setCurrentUserId(long userId) {
        this.currentUserId = userId;
    }


    private IItemClickListener itemClickListener;

    public void setItemClickListener(IItemClickListener listener) {
        this.itemClickListener = listener;
    }

    private IPhotoClickListener photoClickListener;

    public void setPhotoClickListener(IPhotoClickListener listener) {
        this.photoClickListener = listener;
    }

    static class CommentViewHolder {
        WDImageView avatar;
        TextView username;
        GridView images;
        View imagesContainer;
        TextView title;
        TextView reply;
        TextView time;
        TextView floor;
        View replyContainer;
        TextView replyUser;
        TextView replyContent;
        TextView content;
        TextView replyFloor;
        PhotoAdapter photoAdapter;
    }
}
