/*
 * Renders a thread's posts with avatar, author, relative time, HTML content with emoji and link
 * spans, like and comment counts, and a photo grid. Each row view owns a nested PostPhotoAdapter,
 * created with the view and kept in its ViewHolder, which is cleared and refilled on every bind.
 * Photo taps pass all of the post's photo URLs and the tapped index to the listener from
 * setPhotoClickListener. If binding fails, the error is logged and the row's text and photos are
 * cleared.
 */
package com.pelmetro.app.adapter;

import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmetro.app.R;
import com.pelmetro.app.base.BaseListAdapter;
import com.pelmetro.app.core.App;
import com.pelmetro.app.entity.Post;
import com.pelmetro.app.entity.PostDetailPhoto;
import com.pelmetro.app.listener.IPhotoClickListener;
import com.pelmetro.app.utils.DateUtils;
import com.pelmetro.app.widget.MyURLSpan;
import com.pelmetro.app.widget.emoji.EmojiUtils;

import java.util.ArrayList;
import java.util.List;

public class PostTopicAdapter extends BaseListAdapter<Post> {

	private Context context;
	private IPhotoClickListener photoClickListener;

	public PostTopicAdapter(Context cxt) {
		this.context = cxt;
	}

	/**
	 * Returns an empty list for null or empty input, so the listener always receives a non-null
	 * list. The URLs keep the order of the photo list.
	 */
	private ArrayList<String> extractPhotoUrls(List<PostDetailPhoto> photos) {
		ArrayList<String> urlList = new ArrayList<>();
		if (photos != null && photos.size() > 0) {
			for (int i = 0; i < photos.size(); i++) {
				urlList.add(photos.get(i).getFullUrl());
			}
		}
		return urlList;
	}

	@Override
	protected View getItemView(final int position, View convertView, ViewGroup parent) {
		final Post post;
		ViewHolder holder;

		if (convertView != null && convertView.getTag() != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = getLayoutInflater(parent.getContext()).inflate(
					R.layout.item_post_topic, null);
			holder = new ViewHolder();

			holder.avatar = (ImageView) findView(convertView, R.id.civ_avatar);
			holder.username = (TextView) findView(convertView, R.id.tv_username);
			holder.title = (TextView) findView(convertView, R.id.tv_title);
			// The title is hidden once at inflation and is not shown again when binding.
			holder.title.setVisibility(View.GONE);
			holder.time = (TextView) findView(convertView, R.id.tv_time);
			holder.content = (TextView) findView(convertView, R.id.tv_content);
			holder.imagesLayout = findView(convertView, R.id.rl_images);
			holder.imagesGrid = (GridView) findView(convertView, R.id.gv_images);
			holder.likeCount = (TextView) findView(convertView, R.id.tv_like_count);
			holder.commentCount = (TextView) findView(convertView, R.id.tv_comment_count);

			// One nested adapter per row view, reused each time that view is bound.
			holder.photoAdapter = new PostPhotoAdapter(parent.getContext());
			holder.imagesGrid.setAdapter(holder.photoAdapter);

			convertView.setTag(holder);
		}
		try {
			post = getItemAt(position);

			holder.username.setText(post.getNickName());
			// The avatar goes through the app's image loader with its shared display options, not
			// through the base adapter's loadImage.
			App.getInstance().getImageLoader().displayImage(post.getAvatarImg(), holder.avatar, App.getInstance().getDisplayOptions());
			String time = DateUtils.formatRelativeTime(post.getCreateTime());
			holder.time.setText(time);
			holder.likeCount.setText("" + post.getLikeCount());
			holder.commentCount.setText("" + post.getCommentCount());

			// Content is parsed as HTML and then given emoji spans. After setText, replaceUrlSpans
			// runs on the same spannable the view now shows.
			Spanned tmpSpanned = Html.fromHtml(post.getContent());
			Spannable content = EmojiUtils.EmojiSpanner.toEmojiSpannable(holder.content.getResources(), tmpSpanned);
			holder.content.setText(content);
			MyURLSpan.replaceUrlSpans(holder.content, content);

			List<PostDetailPhoto> pList = post.getPostPhotos();
			// Cleared before refilling so a recycled row never shows the photos of its previous
			// post.
			holder.photoAdapter.clearData();
			if (pList != null && pList.size() > 0) {
				holder.imagesGrid.setVisibility(View.VISIBLE);
				holder.photoAdapter.addData(pList);
			} else {
				holder.imagesGrid.setVisibility(View.GONE);
			}

			if (photoClickListener != null) {
				// The handler captures this bind's post and reads its photos at tap time. Its
				// position parameter is the tapped cell index, which shadows the row position.
				holder.imagesGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
						ArrayList<String> photoUrls = extractPhotoUrls(post.getPostPhotos());
						photoClickListener.onPhotoItemClick(photoUrls, v, position);
					}
				});
			}
		} catch (Exception e) {
			// The fallback blanks the bound text and the photos so a recycled row shows no stale
			// data. The avatar and title are left as they were.
			Log.e("PostTopicAdapter", "Failed to bind post at position " + position, e);
			holder.username.setText("");
			holder.time.setText("");
			holder.content.setText("");
			holder.likeCount.setText("");
			holder.commentCount.setText("");
			holder.photoAdapter.clearData();
			holder.imagesGrid.setVisibility(View.GONE);
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView avatar;
		TextView username;
		TextView title;
		TextView time;
		TextView content;
		View imagesLayout;
		GridView imagesGrid;
		PostPhotoAdapter photoAdapter;
		TextView likeCount;
		TextView commentCount;
	}

	public void setPhotoClickListener(IPhotoClickListener photoClickListener) {
		this.photoClickListener = photoClickListener;
	}

}
