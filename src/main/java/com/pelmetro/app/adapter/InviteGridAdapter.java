/*
 * Backs the invite grid, where position 0 is the logged-in user from App, positions 1 to n are
 * friends[position - 1], and position n + 1 is an "add" tile. Each cell is inflated once and its
 * children are looked up through ViewUtils.findViewCached on every bind. Avatars load through
 * Fresco with progressive rendering. A tap on a friend's delete icon reports the friend's list
 * index to the listener, and the adapter keeps the caller's list, not a copy.
 */
package com.pelmetro.app.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.pelmetro.app.R;
import com.pelmetro.app.core.App;
import com.pelmetro.app.entity.Friend;
import com.pelmetro.app.entity.User;
import com.pelmetro.app.listener.ITravelsCreateItemClickListener;
import com.pelmetro.app.utils.ViewUtils;
import com.pelmetro.app.widget.WDImageView;

import java.util.List;

public class InviteGridAdapter extends BaseAdapter {

	private List<Friend> friends;
	private Context context;
	private ITravelsCreateItemClickListener itemClickListener;

	public InviteGridAdapter(List<Friend> friends, Context context, ITravelsCreateItemClickListener itemClickListener) {
		this.friends = friends;
		this.context = context;
		this.itemClickListener = itemClickListener;
	}

	/**
	 * Builds a progressive image request from the URL and gives the view a new controller; a
	 * failure here lands in getView's catch.
	 */
	public void loadImage(SimpleDraweeView simpleDraweeView, String url) {
		ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url)).setProgressiveRenderingEnabled(true).build();
		DraweeController controller = Fresco.newDraweeControllerBuilder().setImageRequest(imageRequest).build();
		simpleDraweeView.setController(controller);

	}

	@Override
	public int getCount() {
		// Adds two cells around the friends: with 3 friends there are 5 cells, where 0 is the
		// user, 1 to 3 are friends and 4 is the add tile.
		return friends.size() + 2;
	}

	@Override
	public Object getItem(int position) {
		// getItem and getItemId return fixed values for every position, so callers work from the
		// position alone.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			View view = View.inflate(context, R.layout.item_invite_gridview, null);
			convertView = view;
		}

		WDImageView simpleDraweeView = (WDImageView) ViewUtils.findViewCached(convertView, R.id.iv_icon);
		TextView tv_nickname = (TextView) ViewUtils.findViewCached(convertView, R.id.tv_nickname);
		ImageView iv_delete = (ImageView) ViewUtils.findViewCached(convertView, R.id.iv_delete);

		try {
			if (position == 0) {
				// Each branch sets the delete icon's visibility itself because cells are reused
				// across the three kinds.
				iv_delete.setVisibility(View.GONE);
				User user = App.getInstance().loadUser();
				tv_nickname.setText(user.getNickName());
				loadImage(simpleDraweeView, user.getAvatarImg());
			} else if (position == friends.size() + 1) {
				// The add tile clears the nickname so that a reused friend cell shows no leftover
				// name.
				simpleDraweeView.setImageResource(R.mipmap.ic_user_add);
				tv_nickname.setText("");
				iv_delete.setVisibility(View.GONE);
			} else {
				if (friends != null) {
					Friend friend = friends.get(position - 1);
					iv_delete.setVisibility(View.VISIBLE);
					tv_nickname.setText(friend.getNickName());

					iv_delete.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// The listener gets the friend index, not the grid position: position
							// 2 reports 1.
							itemClickListener.onFriendItemDeleteClick(view, position - 1);
						}
					});
					loadImage(simpleDraweeView, friend.getAvatarImg());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}
}
