/*
 * Shows Talent users as list rows from item_talent. Each row has an avatar header with name,
 * gender, home city and distance, a grid of up to five photos taken from the user's feeds, and a
 * follow button. The device position is taken once from App's last location when the adapter is
 * built, and every row's distance uses it. Follow button taps go to the IFriendItemClickListener
 * from setListener, and setFollowed updates the model and redraws the whole list.
 */
package com.pelmetro.app.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.pelmetro.app.R;
import com.pelmetro.app.base.BaseListAdapter;
import com.pelmetro.app.core.App;
import com.pelmetro.app.entity.City;
import com.pelmetro.app.entity.Feed;
import com.pelmetro.app.entity.FeedPhoto;
import com.pelmetro.app.entity.Talent;
import com.pelmetro.app.listener.IFriendItemClickListener;
import com.pelmetro.app.logic.CityLogic;
import com.pelmetro.app.utils.LocationUtils;
import com.pelmetro.app.utils.LogUtils;
import com.pelmetro.app.utils.StringUtils;
import com.pelmetro.app.widget.WDAvatarView;

import java.util.ArrayList;
import java.util.List;

public class TalentAdapter2 extends BaseListAdapter<Talent> {

    private Context             context;
    private IFriendItemClickListener listener;
    /**
     * Null when App had no last location at construction; it is never refreshed and is passed as
     * is to LocationUtils.formatDistance.
     */
    private LatLng              location;

    public TalentAdapter2(Context context)
    {
        this.context = context;
        AMapLocation lastLocation = App.getInstance().getLastLocation();
        if (lastLocation != null)
        {
            location = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
        }
    }

    /**
     * Walks the feeds in order, skipping null feeds and blank URLs, and keeps at most five photos.
     * For example, feeds with 3 and 4 URLs give 3 from the first and 2 from the second. The result
     * is never null and is empty for null or empty input.
     */
    private List<FeedPhoto> extractPhotos(List<Feed> originFeeds)
    {
        List<FeedPhoto> feedPhotos = new ArrayList<>();
        if (originFeeds != null && originFeeds.size() > 0)
        {
            for (int i = 0; i < originFeeds.size(); i++)
            {
                Feed feed = originFeeds.get(i);
                if (feed == null)
                {
                    continue;
                }
                List<String> imgUrls = feed.getImgUrls();
                if (imgUrls != null && imgUrls.size() > 0)
                {
                    for (int j = 0; j < imgUrls.size(); j++)
                    {
                        if (StringUtils.isBlank(imgUrls.get(j)))
                        {
                            continue;
                        }
                        // After five photos the inner loop breaks, but the outer loop still visits
                        // the remaining feeds and adds nothing.
                        if (feedPhotos.size() < 5)
                        {
                            FeedPhoto feedPhoto = new FeedPhoto();
                            feedPhoto.setUrl(imgUrls.get(j));
                            feedPhotos.add(feedPhoto);
                        }
                        else
                        {
                            break;
                        }
                    }
                }
            }
        }

        return feedPhotos;
    }

    /**
     * Text and background are both set in each case, so a recycled button always matches the
     * followed flag.
     */
    private void updateFollowButton(final boolean followed, TextView followButton)
    {
        followButton.setText(followed ? "已关注" : "+关注");
        if (followed)
        {
            followButton.setBackgroundResource(R.drawable.selector_btn_bg_gray);
        }
        else
        {
            followButton.setBackgroundResource(R.drawable.selector_btn_bg_green);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected View getItemView(final int position, View convertView, ViewGroup parent)
    {
        TalentViewHolder holder = null;
        if (convertView == null || convertView.getTag() == null)
        {
            convertView = getLayoutInflater(parent.getContext()).inflate(R.layout.item_talent, null);
            holder = new TalentViewHolder();
            holder.avatarView = (WDAvatarView) findView(convertView, R.id.avatar_view);
            holder.avatarView.setFeedAvatar();
            holder.imagesLayout = findView(convertView, R.id.rl_images);
            holder.imagesGrid = (GridView) findView(convertView, R.id.gv_images);
            holder.applyButton = (TextView) findView(convertView, R.id.tv_btn_apply);
            // Each row gets its own FeedPhotoAdapter in layout mode 5, created once per inflated
            // view and reused on rebinding.
            holder.photoAdapter = new FeedPhotoAdapter(parent.getContext());
            holder.photoAdapter.setLayoutMode(5);

            holder.imagesGrid.setAdapter(holder.photoAdapter);
            // The grid is made non-clickable and disabled, so it does not respond to presses
            // itself.
            holder.imagesGrid.setClickable(false);
            holder.imagesGrid.setPressed(false);
            holder.imagesGrid.setEnabled(false);

            convertView.setTag(holder);
        }
        else
        {
            holder = (TalentViewHolder) convertView.getTag();
        }
        try
        {
            Talent item = getItemAt(position);
            holder.avatarView.setUserName(item.getNickName(), R.color.text_title);
            holder.avatarView.setGender(item.getGender());
            holder.avatarView.setAvatarUrl(item.getAvatarImg());
            holder.avatarView.bindUserSpaceClick(item.getId());

            // A blank city string is parsed as ""; the result is looked up with
            // CityLogic.findCityById, and an unknown id clears the title.
            long cityId = StringUtils.parseLong(StringUtils.isBlank(item.getUserCity()) ? "" : item
                    .getUserCity());
            City city = CityLogic.findCityById(cityId);
            if (city != null)
            {
                holder.avatarView.setTitle(city.getName(), R.color.text_btn_disabled,
                        R.mipmap.ic_location_feed);
            }
            else
            {
                holder.avatarView.setTitle("");
            }

            String distance = LocationUtils.formatDistance(location, item.getLocationBaiduLat(),
                    item.getLocationBaiduLng());
            holder.avatarView.setSubTitle(distance);

            // Photos are extracted again on every bind; the adapter is cleared before new data is
            // added, so a recycled row never mixes two users' photos.
            List<FeedPhoto> feedPhotos = extractPhotos(item.getFeed());
            LogUtils.logInfo("app","feedPhotos="+feedPhotos.toString());
            holder.photoAdapter.clearData();

            // With no photos, only the grid is hidden, not imagesLayout.
            if (feedPhotos != null && feedPhotos.size() > 0)
            {
                holder.imagesGrid.setVisibility(View.VISIBLE);
                holder.photoAdapter.addData(feedPhotos);
            }
            else
            {
                holder.imagesGrid.setVisibility(View.GONE);
            }
            updateFollowButton(item.isFollowed(), holder.applyButton);
            // The handler reports the bound position and is attached only while a listener is set.
            if (listener != null)
            {
                holder.applyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        listener.onFriendItemApplyClick(v, position);
                    }
                });
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Null items are ignored; otherwise notifyDataSetChanged redraws every row, so the follow
     * button reflects the new state.
     */
    public void setFollowed(int position, boolean followed)
    {
        Talent item = getItemAt(position);
        if (item != null)
        {
            item.setFollowed(followed);
            notifyDataSetChanged();
        }
    }

    public void setListener(IFriendItemClickListener listener)
    {
        this.listener = listener;
    }

    static class TalentViewHolder {
        WDAvatarView avatarView;
        TextView applyButton;
        FeedPhotoAdapter photoAdapter;
        GridView imagesGrid;
        View imagesLayout;
    }
}
