/*
 * Binds a list of Club entities to rows showing a logo, a star-level icon, the club and city
 * names, tags and a member count. getItemView inflates a row and caches its six child views in a
 * ClubHolder the first time, then reuses that holder from the tag of recycled rows. Binding runs
 * inside a single try, so one failing getter leaves the remaining views unbound.
 */
package com.pelmetro.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmetro.app.R;
import com.pelmetro.app.base.BaseListAdapter;
import com.pelmetro.app.entity.Club;
import com.pelmetro.app.utils.MiscUtils;
import com.pelmetro.app.widget.WDImageView;

public class ClubAdapter2 extends BaseListAdapter<Club> {

    private Context context;

    public ClubAdapter2(Context context) {
        this.context = context;
    }

    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        ClubHolder holder;
        // An untagged recycled view is inflated again, which keeps the ClubHolder cast below from
        // seeing a view without a holder.
        if ((convertView == null) || (convertView.getTag() == null)) {
            convertView = getLayoutInflater(parent.getContext())
                                  .inflate(R.layout.item_destination_city_club, null);
            holder = new ClubHolder();
            holder.cover = (WDImageView) findView(convertView, R.id.iv_cover);
            holder.star = (ImageView) findView(convertView, R.id.iv_star);
            holder.clubName = (TextView) findView(convertView, R.id.tv_club_name);
            holder.cityName = (TextView) findView(convertView, R.id.tv_city_name);
            holder.tags = (TextView) findView(convertView, R.id.tv_tags);
            holder.membersCount = (TextView) findView(convertView, R.id.tv_members_count);
            convertView.setTag(holder);
        } else {
            holder = (ClubHolder) convertView.getTag();
        }
        // The setters run in order, so if one throws, every later view keeps whatever the recycled
        // row showed for its previous club.
        try {
            final Club club = getItemAt(position);
            // MiscUtils.getStarIcon maps the club's star level to a drawable resource id for the
            // star image.
            holder.star.setImageResource(MiscUtils.getStarIcon(club.getStarLevel()));
            loadImage(holder.cover, club.getLogo());
            holder.clubName.setText(club.getClubName());
            holder.cityName.setText(club.getCityName());
            holder.tags.setText(club.getTags());
            // The count is joined with the suffix "人" into text; for example, a count of 12
            // displays as "12人".
            holder.membersCount.setText(club.getMemberCount() + "人");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    static class ClubHolder {
        ImageView star;
        WDImageView cover;
        TextView   clubName;
        TextView   membersCount;
        TextView   cityName;
        TextView   tags;
    }
}
