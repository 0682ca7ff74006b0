/*
 * Binds Feed items into RecyclerView rows built from item_feed_topic. Each row shows an author
 * header, an optional location, a like and comment bar, text content with topic tags and emoji,
 * media, and up to three comment previews. The media is one large image, an image grid or a video
 * cover. FeedViewHolder looks up the row's views once and sizes the single image and the video
 * cover from App's short side; onBindViewHolder then fills them from the Feed at each position.
 * Taps on the like and comment areas go to the IItemClickListener from setListener, and only rows
 * bound after it is set get handlers. Image taps open PhotoDetailActivity, and addComment edits a
 * Feed in place and rebinds only its row.
 */
package com.pelmetro.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelmetro.app.R;
import com.pelmetro.app.base.BaseRecyclerAdapter;
import com.pelmetro.app.core.App;
import com.pelmetro.app.entity.Feed;
import com.pelmetro.app.entity.FeedComment;
import com.pelmetro.app.entity.FeedTopic;
import com.pelmetro.app.listener.IItemClickListener;
import com.pelmetro.app.ui.common.PhotoDetailActivity;
import com.pelmetro.app.utils.DateUtils;
import com.pelmetro.app.utils.HtmlUtils;
import com.pelmetro.app.utils.StringUtils;
import com.pelmetro.app.widget.FeedAvatarView;
import com.pelmetro.app.widget.MyURLSpan;
import com.pelmetro.app.widget.NineGridImageView.NineGridImageViewAdapter;
import com.pelmetro.app.widget.NineGridImageView.NineGridImageView;
import com.pelmetro.app.widget.emoji.EmojiUtils;

import java.util.ArrayList;
import java.util.List;

public class FeedAdapter3 extends BaseRecyclerAdapter<Feed> {

    /**
     * Stays null until setListener is called; while it is null, bound rows get no like or comment
     * click handlers.
     */
    private IItemClickListener listener;
    /**
     * Used for resources, Glide loads and starting PhotoDetailActivity from click handlers.
     */
    private Context context;
    public FeedAdapter3(Context context, int layoutId)
    {
        super(context, layoutId);
        this.context = context;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateDefaultViewHolder(ViewGroup parent, int viewType)
    {
        // viewType is ignored, so every row inflates the same layout.
        View view = inflater.inflate(R.layout.item_feed_topic, parent, false);
        return new FeedViewHolder(view);
    }

    /**
     * Prepends a locally built comment, named with the logged-in user's nick name from
     * App.loadUser, raises the count by one and rebinds the row. For example, count 3 with
     * comments [a,b,c] becomes count 4 with [new,a,b,c]; the row then previews new, a and b and
     * shows the "view 4" line because 4 > 3.
     */
    public void addComment(int position, String content)
    {
        Feed item = getItemAt(position);
        List<FeedComment> comments = item.getComments();
        // When the feed has no list yet, a new one is created; setComments below stores it back on
        // the feed.
        if (comments == null) comments = new ArrayList<FeedComment>();
        FeedComment comment = new FeedComment();
        comment.setNickName(App.getInstance().loadUser().getNickName());
        comment.setContent(content);
        comments.add(0, comment);
        item.setCommentCount(item.getCommentCount() + 1);
        item.setComments(comments);
        notifyItemChanged(position);
    }

    @Override
    protected void onBindViewHolder(RecyclerView.ViewHolder viewHolder, Feed data, final int position)
    {
        FeedViewHolder holder = (FeedViewHolder) viewHolder;
        // position is final so the click handlers below capture the position this row was bound
        // at.
        final Feed item = getItemAt(position);
        holder.avatarView.setUserName(item.getNickName());
        holder.avatarView.setGender(item.getGender());
        holder.avatarView.setAvatarUrl(item.getAvatarImg());
        holder.avatarView.setTargetUserId(item.getUserId());

        String createTime = DateUtils.formatRelativeTime(item.getCreateTime());
        holder.avatarView.setTime(createTime);

        // The location line shows only for a non-blank address; the else branch hides it so a
        // recycled row does not keep the previous address.
        String addressName = "";
        if (!StringUtils.isBlank(item.getAddress()))
        {
            addressName = item.getAddress();
        }
        if (!StringUtils.isBlank(addressName))
        {
            holder.locationView.setText(addressName);
            holder.locationView.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.locationView.setVisibility(View.GONE);
        }

        // 点赞，评论
        if (item.getType() == 0)
        {
            // Only type 0 feeds show the like and comment bar; every other type hides it in the
            // else branch.
            holder.likeCommentLayout.setVisibility(View.VISIBLE);
            holder.likeCountView.setText(item.getLikeCount() + "");
            // Both branches set the icon and the text color, so a recycled row never keeps the
            // previous liked state.
            if (item.isLiked())
            {
                holder.likeCountView.setCompoundDrawablesWithIntrinsicBounds(context.getResources()
                        .getDrawable(R.mipmap.icon_liked),null,
                        null,
                        null);
                holder.likeCountView.setTextColor(context.getResources().getColor(R.color.text_color_green));
            }
            else
            {
                holder.likeCountView.setCompoundDrawablesWithIntrinsicBounds(context.getResources()
                        .getDrawable(R.mipmap.icon_like),null,
                        null,
                        null);
                holder.likeCountView.setTextColor(context.getResources().getColor(R.color.text_btn_disabled));
            }

            // The like area reports through onAdapterItemClick and the comment area through
            // onAdapterItemClickTwo, each with the bound position.
            if (listener != null)
            {
                holder.likeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        listener.onAdapterItemClick(v, position);
                    }
                });
                holder.commentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        listener.onAdapterItemClickTwo(v, position);
                    }
                });
            }
        }
        else
        {
            holder.likeCommentLayout.setVisibility(View.GONE);
        }
        // The comment count is set for every type, even when its bar is hidden.
        holder.commentCountView.setText(item.getCommentCount() + "");

        // 主要内容
        if (StringUtils.isBlank(item.getContent()))
        {
            holder.contentView.setVisibility(View.GONE);
        }
        else
        {
            holder.contentView.setVisibility(View.VISIBLE);

            // Topic names are concatenated, each wrapped in '#', so topics "a" and "b" give
            // "#a##b#"; the result is put in a colored font tag in front of the content.
            String topicName="";
            List<FeedTopic> feedTopic =item.getFeedTopic();
            if(feedTopic!=null && feedTopic.size()>0)
            {
                for(int i=0;i<feedTopic.size();i++)
                {
                    topicName+="#"+feedTopic.get(i).getName()+"#";
                }
            }

            Spanned spanned = HtmlUtils.fromHtml("<font color='#27b7b9'>"+topicName+"</font>"+item.getContent() + "");

            // Emoji spans are applied to the parsed HTML, then MyURLSpan.replaceUrlSpans swaps the
            // URL spans on the view.
            Spannable spannable = EmojiUtils.EmojiSpanner.toEmojiSpannable(holder.contentView.getResources(), spanned);
            holder.contentView.setText(spannable);
            MyURLSpan.replaceUrlSpans(holder.contentView, spannable);
        }

        // 辅助内容, 图片,视频
        final List<String> imgUrls = item.getImgUrls();
        // Content type 2 shows the video cover and hides both image views; the first URL is loaded
        // as the cover only when the list is non-empty.
        if (item.getContentType() == 2)
        {
            holder.videoCoverLayout.setVisibility(View.VISIBLE);
            holder.onePicView.setVisibility(View.GONE);
            holder.imagesGrid.setVisibility(View.GONE);
            if (imgUrls != null && imgUrls.size() > 0)
            {
                Glide.with(context).load(imgUrls.get(0)).centerCrop().crossFade()
                        .placeholder(R.mipmap.bg_no_pic_1_1).into(holder.coverView);
            }
        }
        else
        {
            holder.videoCoverLayout.setVisibility(View.GONE);
            // Exactly one URL gives the large single image; any other count, including a null or
            // empty list, goes to the grid through setImagesData.
            if (imgUrls != null && imgUrls.size() == 1)
            {
                holder.onePicView.setVisibility(View.VISIBLE);
                holder.imagesGrid.setVisibility(View.GONE);
                Glide.with(context).load(imgUrls.get(0)).centerCrop().crossFade()
                        .placeholder(R.mipmap.bg_no_pic_h).into(holder.onePicView);
                holder.onePicView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        Intent intent = new Intent(context, PhotoDetailActivity.class);
                        // The cast needs getImgUrls to return an ArrayList; any other List type
                        // throws ClassCastException when the image is tapped.
                        intent.putStringArrayListExtra("list", (ArrayList<String>) imgUrls);
                        intent.putExtra("isRemote", true);
                        intent.putExtra("currentIndex", 0);
                        context.startActivity(intent);
                    }
                });
            }
            else
            {
                holder.imagesGrid.setVisibility(View.VISIBLE);
                holder.onePicView.setVisibility(View.GONE);
                holder.imagesGrid.setImagesData(imgUrls);
            }
        }

        // 评论
        holder.comment1View.setVisibility(View.GONE);
        // All three preview lines are hidden first, then shown for the first one, two or three
        // comments in list order.
        holder.comment2View.setVisibility(View.GONE);
        holder.comment3View.setVisibility(View.GONE);
        List<FeedComment> comments = item.getComments();
        if (comments != null && comments.size() > 0)
        {
            holder.commentsLayout.setVisibility(View.VISIBLE);
            holder.comment1View.setVisibility(View.VISIBLE);
            FeedComment comment = comments.get(0);

            Spanned spanned;
            // A comment with a positive reply-to id and a non-blank reply-to name renders as "nick
            // 回复 target：content"; otherwise it renders as "nick：content". All three values go
            // through htmlText, so markup in them shows as text.
            if (comment.getReplyToUserId() > 0 && !StringUtils.isBlank(comment.getReplyToName()))
            {
                spanned = HtmlUtils
                        .fromHtml("<font color='#999999'>" + htmlText(comment.getNickName())
                                + "</font><font color='#f2f2f2'>回复</font><font color='#999999'>"
                                + htmlText(comment.getReplyToName())
                                + "</font><font color='#f2f2f2'>：" + htmlText(comment.getContent()) +
                                "</font>");
            }
            else
            {
                spanned = HtmlUtils
                        .fromHtml("<font color='#999999'>" + htmlText(comment.getNickName())
                                + "</font><font color='#f2f2f2'>：" + htmlText(comment.getContent()) +
                                "</font>");
            }
            Spannable spannable = EmojiUtils.EmojiSpanner.toEmojiSpannable(context.getResources(), spanned);
            holder.comment1View.setText(spannable);
            MyURLSpan.replaceUrlSpans(holder.comment1View, spannable);
            if (comments.size() > 1)
            {
                holder.comment2View.setVisibility(View.VISIBLE);
                FeedComment comment2 = comments.get(1);
                if (comment2.getReplyToUserId() > 0 && !StringUtils
                        .isBlank(comment2.getReplyToName()))
                {
                    spanned = HtmlUtils
                            .fromHtml("<font color='#999999'>" + htmlText(comment2.getNickName())
                                    + "</font><font color='#f2f2f2'>回复</font><font color='#999999'>"
                                    + htmlText(comment2.getReplyToName())
                                    + "</font><font color='#f2f2f2'>：" + htmlText(comment2.getContent()) +
                                    "</font>");
                }
                else
                {
                    spanned = HtmlUtils
                            .fromHtml("<font color='#999999'>" + htmlText(comment2.getNickName())
                                    + "</font><font color='#f2f2f2'>：" + htmlText(comment2.getContent()) +
                                    "</font>");
                }
                Spannable spannable2 = EmojiUtils.EmojiSpanner.toEmojiSpannable(context.getResources(), spanned);
                holder.comment2View.setText(spannable2);
                MyURLSpan.replaceUrlSpans(holder.comment2View, spannable2);
            }
            if (comments.size() > 2)
            {
                holder.comment3View.setVisibility(View.VISIBLE);
                FeedComment comment3 = comments.get(2);
                if (comment3.getReplyToUserId() > 0 && !StringUtils
                        .isBlank(comment3.getReplyToName()))
                {
                    spanned = HtmlUtils
                            .fromHtml("<font color='#999999'>" + htmlText(comment3.getNickName())
                                    + "</font><font color='#f2f2f2'>回复</font><font color='#999999'>"
                                    + htmlText(comment3.getReplyToName())
                                    + "</font><font color='#f2f2f2'>：" + htmlText(comment3.getContent()) +
                                    "</font><font color='#999999'>");
                }
                else
                {
                    spanned = HtmlUtils
                            .fromHtml("<font color='#999999'>" + htmlText(comment3.getNickName())
                                    + "</font><font color='#f2f2f2'>：" + htmlText(comment3.getContent()) +
                                    "</font><font color='#999999'>");
                }
                Spannable spannable3 = EmojiUtils.EmojiSpanner.toEmojiSpannable(context.getResources(), spanned);
                holder.comment3View.setText(spannable3);
                MyURLSpan.replaceUrlSpans(holder.comment3View, spannable3);
            }
            // The "view N comments" line depends on getCommentCount(), not the list size. For
            // example, count 5 with three loaded comments shows it, while count 3 does not.
            if (item.getCommentCount() > 3)
            {
                holder.commentNumView.setVisibility(View.VISIBLE);
                spanned = HtmlUtils
                        .fromHtml("<font color='#f2f2f2'>查看</font><font color='#f69420'>" + item
                                .getCommentCount()
                                + "</font><font color='#f2f2f2'>条评论</font>");
                holder.commentNumView.setText(spanned);
            }
            else
            {
                holder.commentNumView.setVisibility(View.GONE);
            }
        }
        else
        {
            holder.commentsLayout.setVisibility(View.GONE);
        }
    }

    public void setListener(IItemClickListener listener)
    {
        this.listener = listener;
    }

    /**
     * null becomes an empty string; other text has its HTML special characters escaped by
     * TextUtils.htmlEncode.
     */
    private static String htmlText(String text)
    {
        return text == null ? "" : TextUtils.htmlEncode(text);
    }


    /**
     * Holds one row's views, looked up once when the row is inflated and reused on every bind.
     */
    static class FeedViewHolder extends RecyclerView.ViewHolder {
        private FeedAvatarView avatarView;
        private TextView       contentView;
        private TextView       locationView;
        private View           likeCommentLayout;
        private View           likeLayout;
        private TextView       likeCountView;
        private View           commentLayout;
        private TextView       commentCountView;
        private NineGridImageView<String> imagesGrid;
        private FrameLayout  videoCoverLayout;
        private ImageView coverView;
        private TextView comment1View;
        private TextView comment2View;
        private TextView comment3View;
        private TextView commentNumView;
        private LinearLayout    commentsLayout;
        private ImageView onePicView;

        public FeedViewHolder(View itemView)
        {
            super(itemView);
            avatarView = (FeedAvatarView) itemView.findViewById(R.id.avatar_view);
            contentView = (TextView) itemView.findViewById(R.id.tv_content);
            locationView = (TextView) itemView.findViewById(R.id.tv_location_name);
            likeLayout = itemView.findViewById(R.id.rl_like_count);
            likeCountView = (TextView) itemView.findViewById(R.id.tv_like_count);
            commentLayout = itemView.findViewById(R.id.rl_comment_count);
            likeCommentLayout = itemView.findViewById(R.id.ll_like_comment);
            commentCountView = (TextView) itemView.findViewById(R.id.tv_comment_count);
            imagesGrid = (NineGridImageView) itemView.findViewById(R.id.ngl_images);
            // imageAdapter is a field initializer, which runs after super(itemView) and before
            // this body, so it is already non-null here.
            imagesGrid.setAdapter(imageAdapter);

            videoCoverLayout = (FrameLayout)itemView.findViewById(R.id.fl_video_cover);
            coverView = (ImageView)itemView.findViewById(R.id.iv_cover);
            // The video cover becomes a square with sides of App's short side.
            ViewGroup.LayoutParams coverParams = videoCoverLayout.getLayoutParams();
            coverParams.width = App.getInstance().getShortSide();
            coverParams.height = App.getInstance().getShortSide();
            videoCoverLayout.setLayoutParams(coverParams);

            comment1View = (TextView) itemView.findViewById(R.id.tv_comment1);
            comment2View = (TextView) itemView.findViewById(R.id.tv_comment2);
            comment3View = (TextView) itemView.findViewById(R.id.tv_comment3);
            commentNumView = (TextView)itemView.findViewById(R.id.tv_comment_num);
            commentsLayout = (LinearLayout)itemView.findViewById(R.id.ll_comment);

            onePicView = (ImageView)itemView.findViewById(R.id.iv_one_pic);
            // The single image is as wide as the short side and two thirds as tall; for example,
            // 1080 gives 1080 by 720.
            ViewGroup.LayoutParams onePicParams = onePicView.getLayoutParams();
            onePicParams.width = App.getInstance().getShortSide();
            onePicParams.height = App.getInstance().getShortSide()*2/3;
            onePicView.setLayoutParams(onePicParams);
        }
        /**
         * Grid adapter: a tap opens PhotoDetailActivity on the whole list at the tapped index, and
         * each cell loads its URL with Glide, center-cropped over a square placeholder.
         */
        private NineGridImageViewAdapter<String> imageAdapter=  new NineGridImageViewAdapter<String>()
        {
            @Override
            protected ImageView generateImageView(Context context)
            {
                ImageView imageView=super.generateImageView(context);
                return imageView;
            }


            @Override
            protected void onItemImageClick(Context context, ImageView imageView, int index, List<String> list)
            {
                Intent intent=new Intent(context,PhotoDetailActivity.class);
                intent.putStringArrayListExtra("list",(ArrayList<String>)list);
                intent.putExtra("isRemote",true);
                intent.putExtra("currentIndex",index);
                context.startActivity(intent);
            }


            @Override
            protected void onDisplayImage(Context context, ImageView imageView, String s)
            {

                Glide
                        .with(context)
                        .load(s)
                        .centerCrop().crossFade()
                        .placeholder(R.mipmap.bg_no_pic_1_1)
                        .into(imageView);

            }
        };
    }


}
