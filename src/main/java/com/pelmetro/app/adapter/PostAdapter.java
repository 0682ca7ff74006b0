/*
 * Lists posts in two row layouts: stuck posts use item_post_top and all others use
 * item_post_normal. getItemViewType and getViewTypeCount tell the list which recycled views fit
 * which rows. sort orders the items by isStick and then createTime, both descending, so stuck
 * posts lead the list. Stuck rows get extra padding at the edges of their block, while normal rows
 * add author, relative time, comment count and an image marker on the title.
 */
package com.pelmetro.app.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelmetro.app.R;
import com.pelmetro.app.base.BaseListAdapter;
import com.pelmetro.app.entity.Post;
import com.pelmetro.app.utils.DateUtils;
import com.pelmetro.app.utils.ListSorter;
import com.pelmetro.app.utils.MiscUtils;

public class PostAdapter extends BaseListAdapter<Post> {

	public PostAdapter(Context cxt) {
	}

	@Override
	protected View getItemView(final int position, View convertView, ViewGroup parent) {
		final Post post = getItemAt(position);
		View view;
		ViewHolder holder;

		// Reusing convertView depends on the view type keeping stuck and normal layouts apart,
		// since each holder only has the views of its own layout.
		if (convertView != null && convertView.getTag() != null) {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		} else {
			holder = new ViewHolder();
			// The stuck layout has no username, time or comment-count views, so those holder
			// fields stay null and are later touched only for normal posts.
			if (post.isStick()) {
				view = View.inflate(parent.getContext(),
						R.layout.item_post_top, null);
				holder.type = (TextView) findView(view, R.id.tv_type);
				holder.title = (TextView) findView(view, R.id.tv_title);
				holder.topIcon = (TextView) findView(view, R.id.tv_icon_top);
				holder.bestIcon = (TextView) findView(view, R.id.tv_icon_best);
			} else {
				view = View.inflate(parent.getContext(),
						R.layout.item_post_normal, null);
				holder.type = (TextView) findView(view, R.id.tv_type);
				holder.title = (TextView) findView(view, R.id.tv_title);
				holder.bestIcon = (TextView) findView(view, R.id.tv_icon_best);
				holder.username = (TextView) findView(view, R.id.tv_username);
				holder.time = (TextView) findView(view, R.id.tv_time);
				holder.commentCount = (TextView) findView(view, R.id.tv_comment_count);
			}
			view.setTag(holder);
		}
		try {
			if (post.isStick()) {
				// Worked padding: every stuck row defaults to 2dp top and bottom. The first row
				// gets 12dp on top, and a row that is last or followed by a non-stuck post gets
				// 12dp at the bottom. The result is 12dp around the stuck block and 2dp gaps
				// inside it, with left and right padding kept from the layout.
				int bottom = MiscUtils.dpToPx(parent.getContext(), 2.0F);
				int top = bottom;

				int left = view.getPaddingLeft();
				int right = view.getPaddingRight();

				if (position == 0) {
					top = MiscUtils.dpToPx(parent.getContext(), 12.0F);
				}
				// The count check comes first, so on the last row getItemAt is never asked for the
				// position one past the end.
				if (position == getCount() - 1 || (getItemAt(position + 1) == null
						|| !getItemAt(position + 1).isStick())) {
					bottom = MiscUtils.dpToPx(parent.getContext(), 12.0F);
				}
				view.setPadding(left, top, right, bottom);
			}

			// A type of 0 or below hides the label, and a positive type shows its name in
			// brackets.
			if (post.getType() > 0) {
				holder.type.setText("[" + Post.getTypeName(post.getType()) + "]");
				holder.type.setVisibility(View.VISIBLE);
			} else {
				holder.type.setText("");
				holder.type.setVisibility(View.GONE);
			}

			holder.title.setText(post.getTitle());

			if (post.isEssence()) {
				holder.bestIcon.setVisibility(View.VISIBLE);
			} else {
				holder.bestIcon.setVisibility(View.GONE);
			}

			if (!post.isStick()) {
				holder.username.setText(post.getNickName());
				String time = DateUtils.formatRelativeTime(post.getCreateTime());
				holder.time.setText(time);
				holder.commentCount.setText("" + post.getCommentCount());
				// The marker is drawn at its minimum size to the right of the title with 10px
				// padding. Rows without images clear it, because a recycled view may still carry
				// it.
				if (post.getHasImage()) {
					Drawable drawable = parent.getContext().getResources().getDrawable(R.mipmap.ic_post_item_img);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					holder.title.setCompoundDrawables(null, null, drawable, null);
					holder.title.setCompoundDrawablePadding(10);
				} else {
					holder.title.setCompoundDrawables(null, null, null, null);
				}
			}
		} catch (Exception e) {
		}
		return view;
	}

	static class ViewHolder {
		TextView type;
		TextView title;
		TextView username;
		TextView time;
		TextView commentCount;
		//only for stick;
		TextView topIcon;
		TextView bestIcon;
	}

	@Override
	public int getItemViewType(int position) {
		// Returns 1 for stuck posts and 0 for all others, including a null item. The value must
		// stay below getViewTypeCount.
		return (getItemAt(position) != null && getItemAt(position).isStick()) ? 1 : 0;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public void sort() {
		ListSorter.sortByFields(items, new String[]{"isStick", "createTime"}, new String[]{"desc", "desc"});
		notifyDataSetChanged();
	}
}
