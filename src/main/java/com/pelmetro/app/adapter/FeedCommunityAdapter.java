/*
 * Binds each Feed to a recycled community row: author avatar and relative time, address plus
 * distance from the device, HTML content with emoji and link spans, either a three-column photo
 * grid or one sized image (with a play icon for video content), and like/comment counts for type 0
 * feeds. The device position is read once in the constructor and reused for every row. Taps on
 * like, comment, follow, share and grid photos go with the row position to listeners set through
 * the setters. Taps on a single image or on empty grid space start detail screens directly, chosen
 * by the feed's type and content type. Callers change follow state through setFollowed, which
 * edits the model and redraws.
 */
package com.pelmetro.app.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.Spannable;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.pelmetro.app.R;
import com.pelmetro.app.base.BaseListAdapter;
import com.pelmetro.app.core.App;
import com.pelmetro.app.entity.Feed;
import com.pelmetro.app.entity.FeedPhoto;
import com.pelmetro.app.listener.IFeedShareClickListener;
import com.pelmetro.app.listener.IFriendItemClickListener;
import com.pelmetro.app.listener.IItemClickListener;
import com.pelmetro.app.listener.IPhotoClickListener;
import com.pelmetro.app.ui.common.PhotoDetailActivity;
import com.pelmetro.app.ui.event.EventDetailActivity;
import com.pelmetro.app.ui.feed.FeedDetailActivity;
import com.pelmetro.app.ui.travels.TravelsDetailActivity;
import com.pelmetro.app.ui.video.VideoDetailActivity;
import com.pelmetro.app.utils.DateUtils;
import com.pelmetro.app.utils.HtmlUtils;
import com.pelmetro.app.utils.LayoutUtils;
import com.pelmetro.app.utils.LocationUtils;
import com.pelmetro.app.utils.StringUtils;
import com.pelmetro.app.widget.InvalidPositionGridview;
import com.pelmetro.app.widget.MyURLSpan;
import com.pelmetro.app.widget.WDAvatarView;
import com.pelmetro.app.widget.WDImageView;
import com.pelmetro.app.widget.emoji.EmojiUtils.EmojiSpanner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Feed 社区Adapter
 */
public class FeedCommunityAdapter extends BaseListAdapter<Feed> {

    private Context context;

    /**
     * Snapshot of the last known position taken once in the constructor; it stays null when App
     * had no last location and is never refreshed, so distances use where the device was when the
     * adapter was built.
     */
    private LatLng location;//当前位置

    private IPhotoClickListener photoClickListener;

    private IItemClickListener itemClickListener;

    private IFriendItemClickListener friendItemClickListener;

    private IFeedShareClickListener feedShareClickListener;

    public FeedCommunityAdapter(Context ctx) {
        context = ctx;
        AMapLocation lastLocation = App.getInstance().getLastLocation();
        if (lastLocation != null) {
            location = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
        }
    }

    /**
     * Wraps each URL in a FeedPhoto with only its url set, keeping the order; null or empty input
     * gives an empty list rather than null, so photos.get(0) below is only reached on the
     * one-image branch.
     */
    private List<FeedPhoto> toFeedPhotos(List<String> imgs) {
        List<FeedPhoto> feedPhotos = new ArrayList<>();
        if (imgs != null && imgs.size() > 0) {
            for (int i = 0; i < imgs.size(); i++) {
                FeedPhoto p = new FeedPhoto();
                p.setUrl(imgs.get(i));
                feedPhotos.add(p);
            }
        }
        return feedPhotos;
    }

    /**
     * Sets both the label and the background on every call, because a recycled button may still
     * show the previous feed's state: followed gets gray, not followed gets green.
     */
    private void setFollowButton(boolean isFollowed, TextView button) {
        button.setText(isFollowed ? "已关注" : "+关注");
        if (isFollowed) {
            button.setBackgroundResource(R.drawable.selector_btn_bg_gray);
        } else {
            button.setBackgroundResource(R.drawable.selector_btn_bg_green);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected View getItemView(final int position, View convertView, ViewGroup parent) {

        final FeedCommunityViewHolder holder;
        // A recycled view without a holder tag is treated like no view at all and a fresh row is
        // inflated, so the cast in the else branch only runs on views built here.
        if (convertView == null || convertView.getTag() == null) {
            convertView = getLayoutInflater(parent.getContext()).inflate(R.layout.item_feed_community, null);
            holder = new FeedCommunityViewHolder();
            holder.image = (WDImageView) findView(convertView, R.id.iv_image);//单张图片
            holder.shareText = (TextView) findView(convertView, R.id.tv_feed_share);//分享
            holder.avatar = (WDAvatarView) findView(convertView, R.id.avatar_view);
            holder.avatar.setFeedAvatar();
            holder.contentText = (TextView) findView(convertView, R.id.tv_content);
            holder.imagesLayout = findView(convertView, R.id.rl_images);//整个图片布局layout
            holder.imageGrid = (InvalidPositionGridview) findView(convertView, R.id.gv_images);
            holder.locationText = (TextView) findView(convertView, R.id.tv_location_name);
            holder.likeLayout = findView(convertView, R.id.rl_like_count);
            holder.likeCountText = (TextView) findView(convertView, R.id.tv_like_count);
            holder.applyButton = (TextView) findView(convertView, R.id.tv_btn_apply);
            holder.commentLayout = findView(convertView, R.id.rl_comment_count);
            holder.commentCountText = (TextView) findView(convertView, R.id.tv_comment_count);
            holder.likeCommentLayout = findView(convertView, R.id.ll_like_comment);
            holder.bottomLine = findView(convertView, R.id.bottom_line);
            holder.playIcon = (ImageView) findView(convertView, R.id.iv_icon_play);
            // Each inflated row owns one photo adapter for its grid, created once here and
            // refilled on every bind.
            holder.photoAdapter = new FeedPhotoAdapter2();
            holder.imageGrid.setAdapter(holder.photoAdapter);
            convertView.setTag(holder);
        } else {
            holder = (FeedCommunityViewHolder) convertView.getTag();
        }

        // Any exception while binding is printed and swallowed, so the row is returned partly
        // bound, still holding whatever the recycled view showed, instead of the list crashing.
        try {
            final Feed feed = getItemAt(position);

            // When nobody is logged in the follow button is always shown, even on a feed whose
            // user id happens to match.
            if (App.getInstance().isLoggedIn() && feed.getUserId() == App.getInstance().getLoginUid()) {
                // 自己的feed，不显示关注
                holder.applyButton.setVisibility(View.GONE);
            } else {
                holder.applyButton.setVisibility(View.VISIBLE);
            }

            holder.avatar.setUserName(feed.getNickName(), R.color.text_title);
            holder.avatar.setGender(feed.getGender());
            holder.avatar.setAvatarUrl(feed.getAvatarImg());
            holder.avatar.bindUserSpaceClick(feed.getUserId());

            // 距离
            String distance = LocationUtils.formatDistance(location, feed.getLocationBaiduLat(), feed.getLocationBaiduLng());
            // 标题
            String title = DateUtils.formatRelativeTime(feed.getCreateTime());

            holder.avatar.setTitle(title, R.color.text_btn_disabled, 0, 11);

            // Built from whichever parts are non-blank, separated by two spaces: address "X" and
            // distance "1.2km" give "X  1.2km"; a distance alone gives "  1.2km" with the leading
            // spaces; both blank hides the view.
            String locationAndDistance = "";
            if (!StringUtils.isBlank(feed.getAddress())) {
                locationAndDistance = feed.getAddress();
            }
            if (!StringUtils.isBlank(distance)) {
                locationAndDistance += "  " + distance;
            }
            if (!StringUtils.isBlank(locationAndDistance)) {
                holder.locationText.setText(locationAndDistance);
                holder.locationText.setVisibility(View.VISIBLE);
            } else {
                holder.locationText.setVisibility(View.GONE);
            }

            // Only type 0 feeds show the like/comment bar and bottom line; every other type hides
            // both, and types 1, 2 and 3 are routed to target screens by the tap handlers below.
            if (feed.getType() == 0) {
                // 显示点赞 评论
                holder.likeCommentLayout.setVisibility(View.VISIBLE);
                holder.bottomLine.setVisibility(View.VISIBLE);
                holder.likeCountText.setText(feed.getLikeCount() + "");
                // Both branches set the icon and the colour, because holders are reused and would
                // otherwise keep the previous feed's liked look.
                if (feed.isLiked()) {
                    holder.likeCountText.setCompoundDrawablesWithIntrinsicBounds(context.getResources()
                            .getDrawable(R.mipmap.ic_selection_feed_like_pressed), null, null, null);
                    holder.likeCountText.setTextColor(context.getResources().getColor(R.color.text_color_green));
                } else {
                    holder.likeCountText.setCompoundDrawablesWithIntrinsicBounds(context.getResources()
                            .getDrawable(R.mipmap.ic_selection_feed_like), null, null, null);
                    holder.likeCountText.setTextColor(context.getResources().getColor(R.color.text_btn_disabled));
                }
                // Like taps go to onAdapterItemClick and comment taps to onAdapterItemClickTwo,
                // both with the row position, which the caller maps back to a Feed through
                // getItemAt.
                if (itemClickListener != null) {
                    holder.likeLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            itemClickListener.onAdapterItemClick(v, position);
                        }
                    });
                    holder.commentLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            itemClickListener.onAdapterItemClickTwo(v, position);
                        }
                    });
                }
            } else {
                // 不显示点赞 评论
                holder.likeCommentLayout.setVisibility(View.GONE);
                holder.bottomLine.setVisibility(View.GONE);
            }

            setFollowButton(feed.isFollowed(), holder.applyButton);
            holder.commentCountText.setText(feed.getCommentCount() + "");
            if (StringUtils.isBlank(feed.getContent())) {
                holder.contentText.setVisibility(View.GONE);
            } else {
                holder.contentText.setVisibility(View.VISIBLE);
                // HTML is parsed first, emoji spans are then built over that Spanned, and
                // MyURLSpan.replaceUrlSpans then works on the text view and the same span; each
                // step takes the previous step's output.
                Spanned spanned = HtmlUtils.fromHtml(feed.getContent());
                Spannable span = EmojiSpanner.toEmojiSpannable(holder.contentText.getResources(), spanned);
                holder.contentText.setText(span);
                MyURLSpan.replaceUrlSpans(holder.contentText, span);
            }
            // 图片列表
            final List<String> imgs = feed.getImgUrls();
            final List<FeedPhoto> photos = toFeedPhotos(imgs);
            // len counts raw URLs and picks the layout: more than 1 uses the grid, exactly 1 the
            // single image, 0 hides grid, image and play icon.
            int len = imgs != null ? imgs.size() : 0;
            if (len > 1) {
                holder.imageGrid.setVisibility(View.VISIBLE);
                holder.image.setVisibility(View.GONE);
                holder.playIcon.setVisibility(View.GONE);//这里也隐藏视频播放图标
                holder.imageGrid.setNumColumns(3);
                holder.photoAdapter.setSpanCount(3);
                // Clearing before adding keeps a recycled holder from showing the previous feed's
                // photos alongside this one's.
                holder.photoAdapter.clearData();
                holder.photoAdapter.addData(photos);
            } else if (len == 1) {
                holder.imageGrid.setVisibility(View.GONE);
                holder.image.setVisibility(View.VISIBLE);
                if (feed.getContentType() == 2) {
                    holder.playIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.playIcon.setVisibility(View.GONE);
                }
                // The box is square, two thirds of the computed item width; for example an item
                // width of 600 gives a 400 by 400 box.
                int itemWidth = LayoutUtils.calcItemWidth(90, 1);
                int width = itemWidth * 2 / 3;
                int height = itemWidth * 2 / 3;
                // rate is used as a height-to-width ratio: h is derived as w * rate and, when
                // capped, w as h / rate.
                Map<String, Double> size = StringUtils.parseSizeRate(photos.get(0).getUrl());
                double pw = size.get("w");
                double ph = size.get("h");
                double rate = size.get("rate");
                // Width is the photo's own width, capped at the box width; with a 400 box, pw 800
                // and rate 0.5 give w 400 and h 200, which fits as is.
                int w = pw > width ? width : (int) pw;
                int h = (int) (w * rate);
                // When the height overflows, height is capped and width is recomputed from the
                // ratio: pw 300 and rate 2 give w 300 and h 600, which becomes h 400 and w 200;
                // the play icon gets the same size so it covers the image.
                if (h > height) {
                    h = height;
                    w = (int) (h / rate);
                    LayoutUtils.setLayoutSize(holder.image, w, h);
                    LayoutUtils.setLayoutSize(holder.playIcon, w, h);
                } else {
                    LayoutUtils.setLayoutSize(holder.image, w, h);
                    LayoutUtils.setLayoutSize(holder.playIcon, w, h);
                }
                loadImage(holder.image, photos.get(0).getUrl());
                // Play icon visibility was already set above; here video content also gets the
                // centre-play image, and any other content type is hidden again.
                if (feed.getContentType() == 2) {
                    holder.playIcon.setImageResource(R.drawable.simple_player_center_play);
                } else {
                    holder.playIcon.setVisibility(View.GONE);
                }

                holder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Content type 2 opens the video screen by feed id; anything else opens
                        // the photo viewer with this one URL as a one-element list.
                        if (feed.getContentType() == 2) {
                            VideoDetailActivity.start(context, feed.getId());
                        } else {
                            ArrayList<String> list = new ArrayList<>();
                            list.add(photos.get(0).getUrl());
                            Intent intent = new Intent(context, PhotoDetailActivity.class);
                            intent.putStringArrayListExtra("list", list);
                            intent.putExtra("isRemote", true);
                            context.startActivity(intent);
                        }
                    }
                });
            } else {
                holder.imageGrid.setVisibility(View.GONE);
                holder.image.setVisibility(View.GONE);
                holder.playIcon.setVisibility(View.GONE);
            }

            // The grid item listener is installed only when a photo listener is set. Inside it,
            // position is the tapped photo's index in the grid, not the row position.
            if (photoClickListener != null) {
                holder.imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        switch (feed.getType()) {
                            case 1://活动feed
                                long activityId = feed.getTargetId();
                                Intent intent = new Intent(context, EventDetailActivity.class);
                                intent.putExtra("intent_event_id", activityId);
                                context.startActivity(intent);
                                break;

                            case 2://行程feed
                                long tripId = feed.getTargetId();
                                Intent intentTrip = new Intent(context, TravelsDetailActivity.class);
                                intentTrip.putExtra("intent_travels_id", tripId);
                                context.startActivity(intentTrip);
                                break;

                            // Type 3 opens the same travels screen as type 2, passing the target
                            // id under the same extra key.
                            case 3:
                                long rideFansId = feed.getTargetId();
                                Intent intentRideFans = new Intent(context, TravelsDetailActivity.class);
                                intentRideFans.putExtra("intent_travels_id", rideFansId);
                                context.startActivity(intentRideFans);
                                break;

                            default:
                                // Feeds of any other type hand the full URL list and the tapped
                                // photo index to the photo listener.
                                photoClickListener.onPhotoItemClick((ArrayList<String>) imgs, view, position);
                                break;
                        }
                    }
                });
            }

            // 关注按钮
            if (friendItemClickListener != null) {
                holder.applyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        friendItemClickListener.onFriendItemApplyClick(v, position);
                    }
                });
            }

            if (feedShareClickListener != null) {
                holder.shareText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        feedShareClickListener.onFeedShareItemClick(view, position);
                    }
                });
            }

            // 点击图片区域空白处跳转详情
            holder.imageGrid.setOnTouchInvalidPositionListener(new InvalidPositionGridview.OnInvalidPositionTouchListener() {

                @Override
                public boolean onTouchInvalidPosition(int into) {
                    // Routes the same way as the grid item listener for types 1 to 3, but any
                    // other type opens FeedDetailActivity with the feed id; this listener is
                    // installed on every bind whatever listeners are set.
                    switch (feed.getType()) {
                        case 1://活动feed
                            long activityId = feed.getTargetId();
                            Intent intent = new Intent(context, EventDetailActivity.class);
                            intent.putExtra("intent_event_id", activityId);
                            context.startActivity(intent);
                            break;
                        case 2://行程feed
                            long tripId = feed.getTargetId();
                            Intent intentTrip = new Intent(context, TravelsDetailActivity.class);
                            intentTrip.putExtra("intent_travels_id", tripId);
                            context.startActivity(intentTrip);
                            break;
                        case 3:
                            long rideFansId = feed.getTargetId();
                            Intent intentRideFans = new Intent(context, TravelsDetailActivity.class);
                            intentRideFans.putExtra("intent_travels_id", rideFansId);
                            context.startActivity(intentRideFans);
                            break;
                        default:
                            Intent intentFeedDetail = new Intent(context, FeedDetailActivity.class);
                            intentFeedDetail.putExtra("intent_id", feed.getId());
                            context.startActivity(intentFeedDetail);
                            break;
                    }
                    return false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Writes the new follow flag into the model and redraws the whole list, so setFollowButton
     * shows it on the next bind; an item that getItemAt returns as null is ignored.
     */
    public void setFollowed(int position, boolean isFollowed) {
        Feed feed = getItemAt(position);
        if (feed != null) {
            feed.setFollowed(isFollowed);
            notifyDataSetChanged();
        }
    }

    // 点击图片
    public void setPhotoClickListener(IPhotoClickListener photoClickListener) {
        this.photoClickListener = photoClickListener;
    }

    // 点击 评论或点赞
    public void setItemClickListener(IItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    // 关注
    public void setFriendItemClickListener(IFriendItemClickListener friendItemClickListener) {
        this.friendItemClickListener = friendItemClickListener;
    }

    // 分享
    public void setFeedShareClickListener(IFeedShareClickListener feedShareClickListener) {
        this.feedShareClickListener = feedShareClickListener;
    }

    /**
     * Caches the row's child views so a recycled row skips the findView lookups; it is attached to
     * the row as its tag.
     */
    static class FeedCommunityViewHolder {
        WDImageView image;
        TextView shareText;
        WDAvatarView avatar;
        TextView contentText;
        View imagesLayout;
        InvalidPositionGridview imageGrid;
        FeedPhotoAdapter2 photoAdapter;
        TextView locationText;
        View likeLayout;
        TextView likeCountText;
        TextView applyButton;
        View commentLayout;
        TextView commentCountText;
        View likeCommentLayout;
        View bottomLine;
        ImageView playIcon;
    }

}
