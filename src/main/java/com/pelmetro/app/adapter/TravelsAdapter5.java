/*
 * Binds Travels entries to rows showing a cover, a title, the author's avatar, name and gender,
 * and a like counter. The counter's colour and icon switch on whether the entry is collected by
 * the user. Taps on the counter are forwarded with the row position to an
 * ICollectionClickListener, but only if one was set through setCollectionClickListener before the
 * row is bound. The loadMore flag from the constructor is returned by isLoadMoreEnabled, so the
 * base adapter receives paging as a per-instance setting.
 */
package com.pelmetro.app.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelmetro.app.R;
import com.pelmetro.app.base.BaseListAdapter;
import com.pelmetro.app.entity.Travels;
import com.pelmetro.app.listener.ICollectionClickListener;
import com.pelmetro.app.widget.WDAvatarView;
import com.pelmetro.app.widget.WDImageView;

public class TravelsAdapter5 extends BaseListAdapter<Travels> {

    /**
     * Optional; while it is null, getItemView attaches no click handler to the like counter.
     */
    private ICollectionClickListener listener;
    private Context       context;
    /**
     * Returned as-is by isLoadMoreEnabled.
     */
    private boolean       loadMore;

    public TravelsAdapter5(Context context, boolean loadMore) {
        this.context = context;
        this.loadMore = loadMore;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    protected View getItemView(final int position, View convertView, ViewGroup parent) {
        TravelsHolder holder;
        if ((convertView == null) || (convertView.getTag() == null)) {
            convertView = getLayoutInflater(parent.getContext())
                                  .inflate(R.layout.item_club_travels, null);
            holder = new TravelsHolder();
            holder.cover = (WDImageView) findView(convertView, R.id.iv_cover);
            holder.name = (TextView) findView(convertView, R.id.tv_name);
            holder.avatar = (WDAvatarView) findView(convertView, R.id.avatar_view);
            holder.bottomLine = findView(convertView, R.id.bottom_line);
            holder.likes = (TextView) findView(convertView, R.id.tv_likes);
            convertView.setTag(holder);
        } else {
            holder = (TravelsHolder) convertView.getTag();
        }
        try {
            final Travels travels = getItemAt(position);
            holder.name.setText(travels.getTitle());
            // The avatar view receives the nickname with a text colour, the avatar URL and the
            // gender, and bindUserSpaceClick links it to the creator id.
            holder.avatar.setUserName(travels.getNickName(), R.color.text_title);
            holder.avatar.setAvatarUrl(travels.getAvatarImg());
            holder.avatar.setGender(travels.getGender());
            holder.avatar.bindUserSpaceClick(travels.getCreatorId());
            loadImage(holder.cover, travels.getLogo());
            // Concatenating with an empty string turns the count into text; a bare int passed to
            // setText would be read as a string resource id.
            holder.likes.setText("" + travels.getLikeCount());
            // An entry counts as collected when getUserCollected is above zero. Both branches set
            // the colour and the drawable, so a recycled row never keeps the previous item's like
            // state.
            if (travels.getUserCollected() > 0L) {
                holder.likes.setTextColor(context.getResources().getColor(R.color.text_like_selected));
                holder.likes.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.mipmap.ic_like_pressed),null,null,null);
            } else {
                holder.likes.setTextColor(context.getResources().getColor(R.color.text_header));
                holder.likes.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.mipmap.ic_like),null,null,null);

            }
            if (listener != null) {
                holder.likes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener gets the position captured at bind time rather than the
                        // Travels object, so the receiver looks the item up by index.
                        listener.onCollectionClick(v, position);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    public void setCollectionClickListener(ICollectionClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected boolean isLoadMoreEnabled() {
        return loadMore;
    }

    static class TravelsHolder {
        WDImageView  cover;
        TextView     name;
        WDAvatarView avatar;
        View         bottomLine;
        TextView     likes;
    }
}
