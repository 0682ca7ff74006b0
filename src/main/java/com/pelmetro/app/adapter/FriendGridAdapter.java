/*
 * Fills a grid of friends with avatar and nickname cells directly on BaseAdapter, caching views
 * through ViewUtils.findViewCached instead of a holder class. getCount, getItem and getView all
 * read the list passed to the constructor, and loadImage turns an avatar address into a Fresco
 * controller on the cell's drawee view.
 */
package com.pelmetro.app.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.pelmetro.app.R;
import com.pelmetro.app.entity.Friend;
import com.pelmetro.app.utils.ViewUtils;
import com.pelmetro.app.widget.WDImageView;

import java.util.List;

public class FriendGridAdapter extends BaseAdapter {
    private List<Friend> friends;
    private Context context;

    public FriendGridAdapter(List<Friend> friends, Context context) {
        this.friends = friends;
        this.context = context;
    }

    public Friend getFriend(int position) {
        return friends.get(position);
    }

    /**
     * Builds an image request with progressive rendering enabled, so a progressive JPEG can show
     * at low quality while it loads, then replaces the view's controller with one for that
     * request.
     */
    public void loadImage(SimpleDraweeView draweeView, String imgUrl) {
        Uri uri = Uri.parse(imgUrl);
        ImageRequest request = ImageRequestBuilder
                .newBuilderWithSource(uri)
                .setProgressiveRenderingEnabled(true)
                .build();
        DraweeController draweeController = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .build();
        draweeView.setController(draweeController);
    }

    @Override
    public int getCount() {
        // A null list reports zero cells instead of throwing.
        return friends == null ? 0 : friends.size();
    }

    @Override
    public Object getItem(int position) {
        return getFriend(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an id does not stay with a friend when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_invite_gridview, null);
        }
        WDImageView iconView = (WDImageView) ViewUtils.findViewCached(convertView, R.id.iv_icon);
        TextView nicknameView = (TextView) ViewUtils.findViewCached(convertView, R.id.tv_nickname);

        try {
            Friend friend = friends.get(position);
            if (friends != null) {
                nicknameView.setText(friend.getNickName());
                if (friend.getAvatarImg() != null) {
                    loadImage(iconView, friend.getAvatarImg());
                } else {
                    // A friend without an avatar clears the controller, so a recycled cell does
                    // not show the previous friend's image.
                    iconView.setController(null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }
}
