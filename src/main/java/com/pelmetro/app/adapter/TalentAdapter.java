/*
 * Feeds a RecyclerView with recommended users. Each row shows an avatar, nickname, a colored line
 * counting posts and likes, and up to three photos taken from the user's feeds. onCreateViewHolder
 * inflates item_selection_recommend_user into a UserPhotosHolder, and onBindViewHolder passes it
 * to bindTalent. bindTalent wires the row click to the optional OnItemClickListener and loads
 * every image through loadImage. loadImage uses Fresco with progressive rendering, and resizes the
 * request to the view's size once the view has been measured.
 */
package com.pelmetro.app.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.pelmetro.app.R;
import com.pelmetro.app.entity.Feed;
import com.pelmetro.app.entity.FeedPhoto;
import com.pelmetro.app.entity.Talent;
import com.pelmetro.app.utils.HtmlUtils;
import com.pelmetro.app.utils.LogUtils;
import com.pelmetro.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class TalentAdapter extends RecyclerView.Adapter {
    /**
     * Read directly by getItemCount and bindTalent, and never copied, so the caller must notify
     * the adapter after changing it.
     */
    private List<Talent> talents;

    private OnItemClickListener listener;

    private Context context;

    public TalentAdapter(List<Talent> talents, Context context) {
        this.talents = talents;
        this.context = context;
    }

    /**
     * Walks the feeds in order and skips null feeds, feeds with no image list and blank URLs. Each
     * remaining URL is wrapped in a new FeedPhoto until five are collected, and a null or empty
     * input gives an empty list. The inner break ends only the current feed, so later feeds are
     * still visited but add nothing once the cap is reached.
     */
    private List<FeedPhoto> extractPhotos(List<Feed> feeds) {

        List<FeedPhoto> extractedPhotos = new ArrayList<FeedPhoto>();

        if (null != feeds && feeds.size() > 0) {

            for (int i = 0; i < feeds.size(); i++) {

                Feed item = feeds.get(i);

                if (null == item) {
                    continue;
                }

                List<String> imageList = item.getImgUrls();

                if (null == imageList || imageList.size() <= 0) {
                    continue;
                }

                for (int s = 0; s < imageList.size(); s++) {

                    if (StringUtils.isBlank(imageList.get(s))) {
                        continue;
                    }

                    // at most five photos are collected
                    if (extractedPhotos.size() >= 5) {
                        break;
                    }

                    FeedPhoto photo = new FeedPhoto();

                    photo.setUrl(imageList.get(s));

                    extractedPhotos.add(photo);

                }

            }

        }

        return extractedPhotos;
    }

    @Override
    public int getItemCount() {
        return talents.size();
    }

    public UserPhotosHolder createTalentViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the layout params of the row's root are not applied from the
        // RecyclerView.
        View view = View.inflate(context, R.layout.item_selection_recommend_user, null);

        UserPhotosHolder vh = new UserPhotosHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        UserPhotosHolder userPhotosHolder = (UserPhotosHolder) holder;
        bindTalent(userPhotosHolder, position);
    }

    public void loadImage(SimpleDraweeView draw, String url) {

        // Both sizes stay 0 until the view has been laid out; the request then carries no resize
        // options.
        int w = 0;
        int h = 0;

        if (null != draw) {
            w = draw.getWidth();

            h = draw.getHeight();
        }

        ImageRequestBuilder imageRequestBuilder = ImageRequestBuilder.newBuilderWithSource(Uri
                .parse(url));

        imageRequestBuilder.setProgressiveRenderingEnabled(true);

        if (w > 0 && h > 0) {
            imageRequestBuilder.setResizeOptions(new ResizeOptions(w, h));
        }

        ImageRequest imageRequest = imageRequestBuilder.build();

        PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder();

        // Passing the view's current controller lets Fresco reuse it when the row is rebound.
        draw.setController(controllerBuilder
                .setOldController(draw.getController()).setImageRequest(imageRequest).build());

    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void bindTalent(final UserPhotosHolder holder, final int position) {

        // The click reports the position captured at bind time and does nothing while no listener
        // is set.
        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (listener != null) {
                    listener.onItemClick(holder.itemView, position);
                }

            }
        });

        // The last row hides its divider and every other row shows it, which resets rows recycled
        // from the end of the list.
        if (position == talents.size() - 1) {
            holder.dividerLine.setVisibility(View.GONE);
        } else {
            holder.dividerLine.setVisibility(View.VISIBLE);
        }

        Talent talent = talents.get(position);

        LogUtils.logInfo("user", talent.toString());

        loadImage(holder.avatarView, talent.getAvatarImg());
        holder.nicknameView.setText(talent.getNickName());
        // Both counts are wrapped in a colored font tag and joined with fixed text, then rendered
        // as spans by HtmlUtils.
        Spanned des = HtmlUtils.fromHtml("<font color=\"#1f998e\">" + talent.getFeedNum()
                + "</font>条动态，" + "<font color=\"#1f998e\">" + talent.getFollowedNum()
                + "</font>人喜欢");

        holder.countTextView.setText(des);

        List<Feed> feeds = talent.getFeed();
        if (null != feeds) {

            List<FeedPhoto> photos = extractPhotos(feeds);

            LogUtils.logInfo("FeedPhoto", photos.toString());

            // Only the first three extracted photos are shown. Slots with no photo become
            // INVISIBLE rather than GONE, so they keep their space in the row.
            if (photos.size() > 0) {

                holder.photo1View.setVisibility(View.VISIBLE);

                loadImage(holder.photo1View, photos.get(0).getUrl());

            } else {
                holder.photo1View.setVisibility(View.INVISIBLE);
            }

            if (photos.size() > 1) {

                holder.photo2View.setVisibility(View.VISIBLE);

                loadImage(holder.photo2View, photos.get(1).getUrl());

            } else {
                holder.photo2View.setVisibility(View.INVISIBLE);
            }

            if (photos.size() > 2) {

                holder.photo3View.setVisibility(View.VISIBLE);

                loadImage(holder.photo3View, photos.get(2).getUrl());

            } else {
                holder.photo3View.setVisibility(View.INVISIBLE);
            }

        } else {

            // A talent with no feed list hides all three photo slots.
            holder.photo1View.setVisibility(View.INVISIBLE);
            holder.photo2View.setVisibility(View.INVISIBLE);
            holder.photo3View.setVisibility(View.INVISIBLE);

        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTalentViewHolder(parent, viewType);
    }

}
