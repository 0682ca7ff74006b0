/*
 * Binds each Feed row in a RecyclerView: author header, follow button, HTML text with emoji and
 * link spans, a video cover, a single photo or a photo grid, an address-plus-distance line, like
 * and comment counts, and an optional share button. Taps are not handled here: they are passed to
 * whichever listener interfaces were registered, together with the row position. Any listener must
 * be set before rows are bound, because onBindViewHolder reads the listener fields when it binds.
 * The viewer's location is read once, in the constructor, and every row's distance is measured
 * from that point.
 */
package com.pelmetro.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.bumptech.glide.Glide;
import com.pelmetro.app.R;
import com.pelmetro.app.base.BaseRecyclerAdapter;
import com.pelmetro.app.core.App;
import com.pelmetro.app.entity.Feed;
import com.pelmetro.app.listener.IFeedShareClickListener;
import com.pelmetro.app.listener.IFriendItemClickListener;
import com.pelmetro.app.listener.IItemClickListener;
import com.pelmetro.app.ui.common.PhotoDetailActivity;
import com.pelmetro.app.utils.DateUtils;
import com.pelmetro.app.utils.HtmlUtils;
import com.pelmetro.app.utils.LayoutUtils;
import com.pelmetro.app.utils.LocationUtils;
import com.pelmetro.app.utils.RoundedCornersTransformation;
import com.pelmetro.app.utils.StringUtils;
import com.pelmetro.app.widget.FeedAvatarView;
import com.pelmetro.app.widget.MyURLSpan;
import com.pelmetro.app.widget.NineGridImageView.NineGridImageViewAdapter;
import com.pelmetro.app.widget.NineGridImageView.NineGridImageView;
import com.pelmetro.app.widget.emoji.EmojiUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * @description 分享动态列表Adapter
 */
public class FeedAdapter2 extends BaseRecyclerAdapter<Feed> {

    private Context context;
    /**
     * Taken from the app's last known location when the adapter is built and never refreshed;
     * stays null if no location was known at that moment.
     */
    private LatLng userLatLng;
    /**
     * Each listener field stays null until its setter is called, and while it is null the matching
     * click handler is not attached.
     */
    private IItemClickListener itemClickListener;
    private IFriendItemClickListener friendItemClickListener;
    private IFeedShareClickListener feedShareClickListener;

    /**
     * Items are not passed in here; the adapter reads them later through getItemAt from
     * BaseRecyclerAdapter.
     */
    public FeedAdapter2(Context context, int layoutResId) {
        super(context, layoutResId);
        this.context = context;
        AMapLocation aMapLocation = App.getInstance().getLastLocation();
        if (aMapLocation != null) {
            userLatLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
        }
    }

    /**
     * Holds the view references for one item_feed row so that binding does not search the view
     * tree again.
     */
    class FeedViewHolder extends RecyclerView.ViewHolder {
        FeedAvatarView avatarView;
        ImageView followButton;
        TextView contentView;
        View imagesLayout;
        NineGridImageView<String> imageGrid;
        ImageView singleImage;
        ImageView playIcon;
        TextView locationView;
        View likeCommentLayout;
        View likeCountLayout;
        TextView likeCountView;
        View commentCountLayout;
        TextView commentCountView;
        TextView shareView;

        /**
         * Each holder owns its own grid adapter, and that adapter decides how grid cells load
         * their images and what a tap on a cell does.
         */
        private NineGridImageViewAdapter<String> imageAdapter = new NineGridImageViewAdapter<String>() {

            @Override
            protected void onDisplayImage(Context context, ImageView view, String obj) {
                // Applies centre-crop and then rounded corners of radius 2, and shows the
                // placeholder until the image arrives.
                Glide.with(context).load(obj)
                        .transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new com.bumptech.glide.load.resource.bitmap.CenterCrop(context),
                                new RoundedCornersTransformation(FeedAdapter2.this.context, 2)})
                        .crossFade()
                        .placeholder(R.mipmap.bg_no_pic_1_1)
                        .into(view);
            }

            @Override
            protected ImageView generateImageView(Context context) {
                ImageView imageView = super.generateImageView(context);
                return imageView;
            }

            // Opens the photo viewer with the whole grid's URL list and the tapped cell's index,
            // so the viewer can page through every image and start on the one that was tapped.
            @Override
            protected void onItemImageClick(Context context, ImageView imageView, int index, List<String> list) {
                Intent intent = new Intent(context, PhotoDetailActivity.class);
                intent.putStringArrayListExtra("list", (ArrayList<String>) list);
                intent.putExtra("isRemote", true);
                intent.putExtra("currentIndex", index);
                context.startActivity(intent);
            }
        };

        public FeedViewHolder(View root) {
            super(root);
            avatarView = (FeedAvatarView) root.findViewById(R.id.avatar_view);
            followButton = (ImageView) root.findViewById(R.id.iv_follow);
            contentView = (TextView) root.findViewById(R.id.tv_content);
            imagesLayout = root.findViewById(R.id.rl_images);
            imageGrid = (NineGridImageView<String>) root.findViewById(R.id.ngl_images);
            // The grid adapter is attached once here; after that, each bind only supplies new data
            // through setImagesData.
            imageGrid.setAdapter(imageAdapter);
            singleImage = (ImageView) root.findViewById(R.id.iv_image);
            playIcon = (ImageView) root.findViewById(R.id.iv_play);
            locationView = (TextView) root.findViewById(R.id.tv_location);
            likeCommentLayout = root.findViewById(R.id.ll_like_comment);
            likeCountLayout = root.findViewById(R.id.rl_like_count);
            likeCountView = (TextView) root.findViewById(R.id.tv_like_count);
            commentCountLayout = root.findViewById(R.id.rl_comment_count);
            commentCountView = (TextView) root.findViewById(R.id.tv_comment_count);
            shareView = (TextView) root.findViewById(R.id.tv_feed_share);
        }
    }

    /**
     * Treats rate as height divided by width (h = w * rate). The width is capped at two thirds of
     * the single-column width, and if the height then exceeds the same cap, the height is clamped
     * and the width is recomputed to keep the ratio. Example: cap 600, w 800, rate 1.5 gives w 600
     * and h 900, which is clamped to h 600 and w 400.
     */
    private void resizeImage(ImageView iv, String rectUrl) {
        int itemWidth = LayoutUtils.calcItemWidth(90, 1);
        final int MAX_WIDTH = itemWidth * 2 / 3;
        final int MAX_HEIGHT = itemWidth * 2 / 3;
        Map<String, Double> res = StringUtils.parseSizeRate(rectUrl);
        double w = res.get("w");
        double h = res.get("h");
        double rate = res.get("rate");
        // Width is clamped first, so a wide image never needs the height branch unless its ratio
        // is tall.
        if (w > MAX_WIDTH) {
            w = MAX_WIDTH;
        } else {
            w = (int) w;
        }
        // 尺寸按整数像素计算
        h = (int) (w * rate);
        // Only in this branch does the width shrink again, so that tall images keep their aspect
        // ratio.
        if (h > MAX_HEIGHT) {
            h = MAX_HEIGHT;
            w = h / rate;
            LayoutUtils.setLayoutSize(iv, (int) w, (int) h);
        } else {
            LayoutUtils.setLayoutSize(iv, (int) w, (int) h);
        }
    }

    /**
     * 将动态是否关注的信息进行更新
     *
     * @param position
     * @param isFollowed
     */
    public void updateFollowState(int position, boolean isFollowed) {
        // Changes the cached Feed in place. A position with no item is ignored.
        Feed item = getItemAt(position);
        if (item != null) {
            item.setFollowed(isFollowed);
            // Redraws every visible row, not just this one, so the follow icon picks up the new
            // value.
            notifyDataSetChanged();
        }
    }

    private void setFollowIcon(boolean followed, ImageView followButton) {

        if (followed) {
            followButton.setImageResource(R.mipmap.ic_friend_less);
        } else {
            followButton.setImageResource(R.mipmap.ic_friend_add);
        }

    }

    @Override
    protected RecyclerView.ViewHolder onCreateDefaultViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attach=false lets the row's layout params come from the RecyclerView
        // while leaving the attaching to it.
        RecyclerView.ViewHolder holder = new FeedViewHolder(inflater.inflate(R.layout.item_feed,parent,false));
        return holder;

    }

    @Override
    protected void onBindViewHolder(RecyclerView.ViewHolder holder, Feed data, int position) {
        final FeedViewHolder viewHolder = (FeedViewHolder) holder;
        // The row data is read again through getItemAt(position); the data argument is not used.
        final Feed item = getItemAt(position);

        // bind UserId
        viewHolder.avatarView.setUserName(item.getNickName());
        viewHolder.avatarView.setGender(item.getGender());
        viewHolder.avatarView.setAvatarUrl(item.getAvatarImg());
        viewHolder.avatarView.setTargetUserId(item.getUserId());
        String timeStr = DateUtils.formatRelativeTime(item.getCreateTime());
        viewHolder.avatarView.setTime(timeStr);


        // bind followButton 如果自己发的贴,不显示follow按钮
        if (App.getInstance().isLoggedIn()) {
            // The follow button is hidden only when a logged-in viewer is the author. Logged-out
            // viewers always see it.
            long userId = App.getInstance().getLoginUid();
            if (item.getUserId() == userId) {
                viewHolder.followButton.setVisibility(View.GONE);
            } else {
                viewHolder.followButton.setVisibility(View.VISIBLE);
            }
        } else {
            viewHolder.followButton.setVisibility(View.VISIBLE);
        }
        // The position captured here is the one at bind time, and it is what the listener
        // receives.
        if (friendItemClickListener != null) {
            viewHolder.followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    friendItemClickListener.onFriendItemApplyClick(view, position);
                }
            });
        }
        // Runs on every bind, so a recycled row never keeps the previous item's follow icon.
        setFollowIcon(item.isFollowed(), viewHolder.followButton);

        // bind content
        if (StringUtils.isBlank(item.getContent())) {
            viewHolder.contentView.setVisibility(View.GONE);
        } else {
            viewHolder.contentView.setVisibility(View.VISIBLE);

            // The content is treated as HTML. Emoji spans are applied on top of the parsed result,
            // and then URL spans are swapped for MyURLSpan on the text that is already set.
            Spanned spanned = HtmlUtils.fromHtml(item.getContent());
            Spannable spannable = EmojiUtils.EmojiSpanner.toEmojiSpannable(viewHolder.contentView.getResources(), spanned);
            viewHolder.contentView.setText(spannable);
            // 链接
            MyURLSpan.replaceUrlSpans(viewHolder.contentView, spannable);
        }

        // bind images
        viewHolder.singleImage.setVisibility(View.GONE);
        // All three image views are hidden first, so a recycled row does not keep a previous
        // item's image layout. Each branch below then shows only what it needs.
        viewHolder.playIcon.setVisibility(View.GONE);
        viewHolder.imageGrid.setVisibility(View.GONE);

        final List<String> imgUrls = item.getImgUrls();


        // A video shows its first URL as a cover with a play icon overlaid. An empty or null list
        // leaves every image view hidden.
        if (item.getContentType() == 2) {
            // 视频
            if (imgUrls != null && imgUrls.size() > 0) {
                viewHolder.singleImage.setVisibility(View.VISIBLE);
                viewHolder.playIcon.setVisibility(View.VISIBLE);
                // The cover is made non-clickable, and any handler left over from a recycled photo
                // row is cleared.
                viewHolder.singleImage.setOnClickListener(null);
                viewHolder.singleImage.setClickable(false);
                // 如果有位置尺寸，尝试放缩上传时的图片
                resizeImage(viewHolder.singleImage, imgUrls.get(0));

                // The video cover uses plain centre-crop, without the rounded corners used for
                // photos.
                Glide.with(context).load(imgUrls.get(0))
                        .centerCrop()
                        .crossFade()
                        .placeholder(R.mipmap.bg_no_pic_1_1)
                        .into(viewHolder.singleImage);
            }
        } else {
            if (imgUrls != null) {
                // Two or more URLs go to the grid. Exactly one uses singleImage. An empty list
                // shows nothing.
                if (imgUrls.size() > 1) {
                    viewHolder.imageGrid.setVisibility(View.VISIBLE);
                    viewHolder.imageGrid.setImagesData(imgUrls);
                } else if (imgUrls.size() == 1) {
                    viewHolder.singleImage.setVisibility(View.VISIBLE);
                    // 如果有位置尺寸，尝试放缩上传时的图片
                    resizeImage(viewHolder.singleImage, imgUrls.get(0));

                    // Loads with the same centre-crop and rounded-corner treatment as the grid
                    // cells, so a lone photo matches the grid style.
                    Glide.with(context).load(imgUrls.get(0))
                            .transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new com.bumptech.glide.load.resource.bitmap.CenterCrop(context),
                                    new RoundedCornersTransformation(context, 2)})
                            .crossFade()
                            .placeholder(R.mipmap.bg_no_pic_1_1)
                            .into(viewHolder.singleImage);

                    // Opens the photo viewer with a one-element list and no currentIndex extra.
                    viewHolder.singleImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            List<String> list = new ArrayList<>();
                            list.add(imgUrls.get(0));
                            Intent intent = new Intent(context, PhotoDetailActivity.class);
                            intent.putStringArrayListExtra("list", (ArrayList<String>) list);
                            intent.putExtra("isRemote", true);
                            context.startActivity(intent);
                        }
                    });
                }
            }
        }

        // bind location
        String distance = LocationUtils.formatDistance(userLatLng, item.getLocationBaiduLat(),
                item.getLocationBaiduLng());
        // The address comes first, then two spaces, then the formatted distance. Address "Park"
        // with distance "2km" gives "Park  2km"; if the address is blank, only the distance shows;
        // if both are blank, the line is hidden.
        String distanceStr = "";
        if (!StringUtils.isBlank(item.getAddress())) {
            distanceStr = item.getAddress() + "  ";
        }
        if (!StringUtils.isBlank(distance)) {
            distanceStr += distance;
        }
        if (!StringUtils.isBlank(distanceStr)) {
            viewHolder.locationView.setText(distanceStr);
            viewHolder.locationView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.locationView.setVisibility(View.GONE);
        }

        // bind like comment
        viewHolder.likeCountView.setText("" + item.getLikeCount());
        // The counts are turned into strings by concatenation, because a bare int passed to
        // setText would be read as a string resource id.
        viewHolder.commentCountView.setText("" + item.getCommentCount());
        // The heart icon to the left of the like count shows whether the viewer has liked the
        // item.
        if (item.isLiked()) {
            viewHolder.likeCountView.setCompoundDrawablesWithIntrinsicBounds(context.getResources()
                    .getDrawable(R.mipmap.ic_selection_feed_like_pressed), null, null, null);
        } else {
            viewHolder.likeCountView.setCompoundDrawablesWithIntrinsicBounds(context.getResources()
                    .getDrawable(R.mipmap.ic_selection_feed_like), null, null, null);
        }
        // The like area and the comment area report to different callbacks on the same listener.
        if (itemClickListener != null) {
            viewHolder.likeCountLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onAdapterItemClick(v, position);
                }
            });
            viewHolder.commentCountLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onAdapterItemClickTwo(v, position);
                }
            });
        }
        // The share button is made visible here only when a share listener is registered;
        // otherwise its visibility is left as the layout or a previous bind set it.
        if (feedShareClickListener != null) {
            viewHolder.shareView.setVisibility(View.VISIBLE);
            viewHolder.shareView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    feedShareClickListener.onFeedShareItemClick(v, position);
                }
            });
        }
    }

    public void setFeedShareClickListener(IFeedShareClickListener feedShareClickListener) {
        this.feedShareClickListener = feedShareClickListener;
    }

    public void setFriendItemClickListener(final IFriendItemClickListener friendItemClickListener) {
        this.friendItemClickListener = friendItemClickListener;
    }

    public void setItemClickListener(IItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
