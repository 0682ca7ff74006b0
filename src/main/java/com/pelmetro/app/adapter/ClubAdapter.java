/*
 * Binds club entries into list rows. getItemView reuses or inflates an item_home_club row and
 * caches its four child views in a ViewHolder stored as the row's tag. It then fills the name,
 * description, cover image and star icon from the Club at that position. isLoadMoreEnabled reports
 * that this list is not paged.
 */
package com.pelmetro.app.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmetro.app.R;
import com.pelmetro.app.base.BaseListAdapter;
import com.pelmetro.app.entity.Club;
import com.pelmetro.app.utils.MiscUtils;
import com.pelmetro.app.widget.WDImageView;

public class ClubAdapter extends BaseListAdapter<Club> {

    /**
     * Holds a row's child views so a recycled row can be bound without looking them up again; each
     * inflated row keeps one instance in its tag.
     */
    static class ViewHolder {
        WDImageView cover;

        TextView nameText;

        ImageView starIcon;

        TextView desText;
    }

    private Context context;

    public ClubAdapter(Context context) {
        this.context = context;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        // A recycled row is reused only when it carries a holder tag; otherwise a new row is
        // inflated and tagged, so the cast on the reuse path only sees holders set by the else
        // branch.
        if ((convertView != null) && (convertView.getTag() != null)) {

            viewHolder = (ViewHolder) convertView.getTag();

        } else {

            convertView = getLayoutInflater(parent.getContext()).inflate(R.layout.item_home_club, null);

            viewHolder = new ViewHolder();

            viewHolder.cover = (WDImageView) findView(convertView, R.id.iv_cover);
            viewHolder.nameText = (TextView) findView(convertView, R.id.tv_club_name);
            viewHolder.starIcon = (ImageView) findView(convertView, R.id.iv_star);
            viewHolder.desText = (TextView) findView(convertView, R.id.tv_des);

            convertView.setTag(viewHolder);
        }

        // An exception here, such as from a null Club at this position, stops binding part way, so
        // a recycled row can keep text or an image from the item it showed before.
        try {
            Club f = getItemAt(position);

            viewHolder.nameText.setText(f.getClubName());

            viewHolder.desText.setText(f.getDes());

            loadImage(viewHolder.cover, f.getCover());

            // MiscUtils.getStarIcon maps the star level to an icon drawable.
            viewHolder.starIcon.setImageResource(MiscUtils.getStarIcon(f.getStarLevel()));

        } catch (Exception e) {
            // errors while filling a single item are ignored
        }
        return convertView;
    }

    /**
     * Club无分页
     */
    @Override
    protected boolean isLoadMoreEnabled() {
        return false;
    }
}
