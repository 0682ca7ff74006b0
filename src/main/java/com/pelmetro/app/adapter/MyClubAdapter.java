/*
 * Shows a club list whose rows change with mode flags. Rank mode shows rank images for the top
 * three, edit mode shows the edit area with edit, manage and new-application targets wired to an
 * IMyCreateClubItemClickListener, and the other modes show the go icon. The flags and
 * showDescription set which parts of a row are visible only when the row is inflated, so they must
 * be set before the list draws rows. Later binds refresh only text, images and click handlers, and
 * isSelectable returns whatever setSelectable stored.
 */
package com.pelmetro.app.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmetro.app.R;
import com.pelmetro.app.base.BaseListAdapter;
import com.pelmetro.app.entity.Club;
import com.pelmetro.app.listener.IMyCreateClubItemClickListener;
import com.pelmetro.app.utils.MiscUtils;
import com.pelmetro.app.widget.WDImageView;

public class MyClubAdapter extends BaseListAdapter<Club> {
    /**
     * The mode flags are checked in the order rank, edit, manage, apply, so when several are true
     * the first one wins; all of them start false.
     */
    private boolean rankMode = false;
    private boolean editMode = false;
    private boolean manageMode = false;
    private boolean applyMode = false;
    private boolean selectable = true;
    private boolean showDescription = true; // 是否显示简介,或者显示城市品牌等
    private Context context;
    /**
     * Receives the edit-mode clicks; when none is set, edit-mode rows get no click handlers.
     */
    private IMyCreateClubItemClickListener itemClickListener;

    public MyClubAdapter(Context context) {
        this.context = context;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected View getItemView(final int position, View convertView, ViewGroup parent) {
        MyClubViewHolder holder;
        if (convertView == null || convertView.getTag() == null) {
            convertView = getLayoutInflater(parent.getContext()).inflate(R.layout.item_club_rank, null);
            holder = new MyClubViewHolder();
            holder.cover = (WDImageView) findView(convertView, R.id.iv_cover);
            holder.star = (ImageView) findView(convertView, R.id.iv_star);
            holder.name = (TextView) findView(convertView, R.id.tv_name);
            holder.desc = (TextView) findView(convertView, R.id.tv_desc);
            holder.rankNumber = (ImageView) findView(convertView, R.id.iv_rank_number);
            holder.goIcon = (ImageView) findView(convertView, R.id.iv_go);
            holder.managerLayout = findView(convertView, R.id.rl_manager);
            holder.editButton = (TextView) findView(convertView, R.id.tv_edit);
            holder.manageButton = (TextView) findView(convertView, R.id.tv_manage);
            holder.applications = (TextView) findView(convertView, R.id.tv_applications);
            holder.cityName = (TextView) findView(convertView, R.id.tv_city_name);
            holder.carModel = (TextView) findView(convertView, R.id.tv_car_model);
            holder.membersCount = (TextView) findView(convertView, R.id.tv_members_count);
            holder.clubInfo = (LinearLayout) findView(convertView, R.id.ll_club_info);
            holder.editLayout = (LinearLayout) findView(convertView, R.id.ll_edit);
            holder.newApplyLayout = (RelativeLayout) findView(convertView, R.id.rl_new_apply);
            holder.manageLayout = (RelativeLayout) findView(convertView, R.id.rl_manage);

            // The manage, apply and default branches set identical visibility: go icon shown; rank
            // number, manager area and edit area hidden.
            if (rankMode) {
                holder.rankNumber.setVisibility(View.VISIBLE);
                holder.goIcon.setVisibility(View.GONE);
                holder.managerLayout.setVisibility(View.GONE);
                holder.editLayout.setVisibility(View.GONE);
            } else if (editMode) {
                holder.rankNumber.setVisibility(View.GONE);
                holder.goIcon.setVisibility(View.GONE);
                holder.managerLayout.setVisibility(View.GONE);
                holder.editLayout.setVisibility(View.VISIBLE);
            } else if (manageMode) {
                holder.rankNumber.setVisibility(View.GONE);
                holder.goIcon.setVisibility(View.VISIBLE);
                holder.managerLayout.setVisibility(View.GONE);
                holder.editLayout.setVisibility(View.GONE);
            } else if (applyMode) {
                holder.rankNumber.setVisibility(View.GONE);
                holder.goIcon.setVisibility(View.VISIBLE);
                holder.managerLayout.setVisibility(View.GONE);
                holder.editLayout.setVisibility(View.GONE);
            } else {
                holder.rankNumber.setVisibility(View.GONE);
                holder.goIcon.setVisibility(View.VISIBLE);
                holder.managerLayout.setVisibility(View.GONE);
                holder.editLayout.setVisibility(View.GONE);
            }

            // Description mode shows the club's description text; otherwise the info line with
            // city, car model and member count is shown instead.
            if (showDescription) {
                holder.desc.setVisibility(View.VISIBLE);
                holder.clubInfo.setVisibility(View.GONE);
            } else {
                holder.desc.setVisibility(View.GONE);
                holder.clubInfo.setVisibility(View.VISIBLE);
            }

            convertView.setTag(holder);
        } else {
            holder = (MyClubViewHolder) convertView.getTag();
        }
        try {
            Club club = getItemAt(position);
            holder.name.setText(club.getClubName());
            // Picks which text views to fill from the same flag that chose their visibility at
            // inflation.
            if (showDescription) {
                holder.desc.setText(club.getDes());
            } else {
                holder.cityName.setText(club.getCityName());
                holder.carModel.setText(club.getClubCarModel());
                // For example, 12 members display as "12人".
                holder.membersCount.setText(club.getMemberCount() + "人");
            }
            holder.star.setImageResource(MiscUtils.getStarIcon(club.getStarLevel()));
            loadImage(holder.cover, club.getLogo());

            if (rankMode) {
                // Positions 0, 1 and 2 get the first, second and third rank images; any later row
                // gets the transparent colour, which also clears a rank image left on a recycled
                // row.
                if (position == 0) {
                    holder.rankNumber.setImageResource(R.mipmap.ic_rank_circle_1);
                } else if (position == 1) {
                    holder.rankNumber.setImageResource(R.mipmap.ic_rank_circle_2);
                } else if (position == 2) {
                    holder.rankNumber.setImageResource(R.mipmap.ic_rank_circle_3);
                } else {
                    holder.rankNumber.setImageResource(R.color.transparent);
                }
            } else if (editMode && itemClickListener != null) {
                holder.editButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        itemClickListener.onEditBtnClick(v, position);
                    }
                });

                // The manage and new-application targets are whole layouts, while edit uses the
                // button view alone.
                holder.manageLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        itemClickListener.onManageBtnClick(v, position);
                    }
                });

                holder.newApplyLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        itemClickListener.onApplyBtnBtnClick(v, position);
                    }
                });
            }
        } catch (Exception e) {
        }

        return convertView;
    }

    /**
     * Takes effect on the next bind of each row, since handlers are attached only while binding.
     */
    public void setItemClickListener(IMyCreateClubItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Like the other mode setters, this only stores the flag and does not redraw; rows already
     * inflated keep their earlier visibility.
     */
    public void setRankMode(boolean rankMode) {
        this.rankMode = rankMode;
    }

    /**
     * Returns the value from setSelectable, which is true until it is changed.
     */
    @Override
    protected boolean isSelectable() {
        return selectable;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public void setManageMode(boolean manageMode) {
        this.manageMode = manageMode;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public void setShowDescription(boolean showDescription) {
        this.showDescription = showDescription;
    }

    public void setApplyMode(boolean applyMode) {
        this.applyMode = applyMode;
    }

    /**
     * Holds all seventeen views a row can show, so recycled rows skip every lookup; which of them
     * are visible depends on the mode at inflation.
     */
    static class MyClubViewHolder {
        WDImageView cover;
        ImageView star;
        TextView name;
        TextView desc;
        ImageView rankNumber;
        ImageView goIcon;
        View managerLayout;
        TextView editButton;
        TextView manageButton;
        TextView applications;
        TextView cityName;
        TextView carModel;
        TextView membersCount;
        LinearLayout clubInfo;
        LinearLayout editLayout;
        RelativeLayout newApplyLayout;
        RelativeLayout manageLayout;
    }
}
