/*
 * Renders club members for management, grouped under a header that appears on the first row and
 * again where the level drops from above zero to zero. sort() orders the items by the level field,
 * highest first, and the header placement depends on that order. Each row shows a level badge, an
 * operation button whose text and colour follow the level, and a delete icon that appears only
 * while setDeletable(true) is in effect and the member is not the logged-in user. Clicks go to the
 * listener from setClickListener: the operation button through onAdapterItemClick and the delete
 * icon through onAdapterItemClickTwo.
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
import com.pelmetro.app.core.App;
import com.pelmetro.app.entity.ClubMember;
import com.pelmetro.app.listener.IItemClickListener;
import com.pelmetro.app.utils.ListSorter;
import com.pelmetro.app.widget.WDImageView;

public class ClubMemberManageAdapter extends BaseListAdapter<ClubMember> {
	/**
	 * showHeader and headerText are rewritten on every bind and carry nothing from one row to the
	 * next.
	 */
	boolean showHeader = false;
	String headerText = "";
	private IItemClickListener clickListener;
	/**
	 * When true, rows for other members show the delete icon and forward its clicks. It is toggled
	 * through setDeletable.
	 */
	private boolean deletable = false;

	public ClubMemberManageAdapter(Context cxt) {
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	protected View getItemView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView != null && convertView.getTag() != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = getLayoutInflater(parent.getContext()).inflate(
					R.layout.item_club_member_manage, null);
			holder = new ViewHolder();

			holder.bottomLine = findView(convertView, R.id.bottom_line);
			holder.groupLayout = findView(convertView, R.id.rl_group);
			holder.groupTitle = (TextView) findView(convertView, R.id.tv_group_title);
			holder.avatar = (WDImageView) findView(convertView, R.id.civ_avatar);
			holder.username = (TextView) findView(convertView, R.id.tv_member_username);
			holder.levelName = (TextView) findView(convertView, R.id.tv_level_name);
			holder.masterTag = (TextView) findView(convertView, R.id.tv_master);
			holder.operation = (TextView) findView(convertView, R.id.tv_operation);
			holder.deleteIcon = (ImageView) findView(convertView, R.id.iv_delete);

			convertView.setTag(holder);
		}
		try {
			ClubMember item = getItemAt(position);
			holder.username.setText(item.getNickName());

			// Header choice for levels [2, 1, 0, 0]: position 0 always gets the first header text.
			// Position 2 gets the second, because its level is 0 and the previous row's level is
			// 1. Positions 1 and 3 get no header. This works only when the items are sorted by
			// level, highest first.
			if (position == 0) {
				showHeader = true;
				headerText = "管理员";
			} else if (item.getLevel() == 0 && getItemAt(position - 1).getLevel() > 0) {
				showHeader = true;
				headerText = "会员";
			} else {
				showHeader = false;
				headerText = "";
			}

			holder.groupTitle.setText(headerText);
			if (showHeader) {
				holder.groupLayout.setVisibility(View.VISIBLE);
			} else {
				holder.groupLayout.setVisibility(View.GONE);
			}

			// Level 2 gets the green badge, no operation button, and a tag showing either the self
			// text or the nickname. Any other positive level gets the orange badge and the gray
			// operation button. Level 0 hides the badge and the tag and gets the green operation
			// button.
			if (item.getLevel() > 0) {
				holder.levelName.setText(com.pelmetro.app.entity.ClubMember.getMemberTitle(item.getLevel()));
				holder.levelName.setVisibility(View.VISIBLE);
				if(item.getLevel() == 2){
					holder.levelName.setBackgroundResource(R.drawable.shape_circle_member_title_green);
					holder.operation.setVisibility(View.GONE);
					// The member id is compared with the logged-in uid to decide whether the tag
					// shows the self text or the member's nickname.
					if(item.getMemberId() == App.getInstance().getLoginUid()){
						holder.masterTag.setText("我");
					}else{
						holder.masterTag.setText(item.getNickName());
					}
					holder.masterTag.setVisibility(View.VISIBLE);
				}else{
					holder.levelName.setBackgroundResource(R.drawable.shape_circle_member_title_orange);
					holder.masterTag.setVisibility(View.GONE);
					holder.operation.setBackgroundResource(R.drawable.selector_btn_bg_gray);
					holder.operation.setText("取消管理员");
					holder.operation.setVisibility(View.VISIBLE);
				}
			} else {
				holder.levelName.setText("");
				holder.levelName.setVisibility(View.GONE);
				holder.masterTag.setVisibility(View.GONE);
				holder.operation.setBackgroundResource(R.drawable.selector_btn_bg_green);
				holder.operation.setText("设为管理员");
				holder.operation.setVisibility(View.VISIBLE);
			}

			// The logged-in user never gets a delete icon, even while deletable is true.
			if(deletable && item.getMemberId() != App.getInstance().getLoginUid()){
				holder.deleteIcon.setVisibility(View.VISIBLE);
			}else{
				holder.deleteIcon.setVisibility(View.GONE);
			}

			if (clickListener != null) {
				holder.operation.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						clickListener.onAdapterItemClick(v, position);
					}
				});
				holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The handler is attached on every bind whatever the flag says, so
						// deletable is checked again at click time to follow its current value.
						if(deletable){
							clickListener.onAdapterItemClickTwo(v, position);
						}
					}
				});
			}

			loadImage(holder.avatar, item.getAvatarImg());
		} catch (Exception e) {
		}
		return convertView;
	}

	public void setClickListener(IItemClickListener clickListener) {
		this.clickListener = clickListener;
	}

	/**
	 * Redraws the list so every visible row re-evaluates its delete icon against the new flag.
	 */
	public void setDeletable(boolean deletable) {
		this.deletable = deletable;
		notifyDataSetChanged();
	}

	static class ViewHolder {
		View bottomLine;
		View groupLayout;
		TextView groupTitle;
		WDImageView avatar;
		TextView username;
		TextView levelName;
		TextView masterTag;
		TextView operation;
		ImageView deleteIcon;
	}

	@Override
	public void sort() {
		// Sorts the shared items list by level, highest first, which the header logic in
		// getItemView relies on, and then redraws.
		ListSorter.sortByField(items, "level", "desc");
		notifyDataSetChanged();
	}

}
