/*
 * Shows club topics as rows with a title, a description parsed from HTML and then emoji-spanned,
 * and a cover image loaded through the base adapter's loadImage. When showRank is set, the first
 * three positions get rank badges 1 to 3. Rows reuse a tagged holder or inflate a new one. The
 * constructor ignores its context argument.
 */
package com.pelmetro.app.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.text.Spannable;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmetro.app.R;
import com.pelmetro.app.base.BaseListAdapter;
import com.pelmetro.app.entity.Topic;
import com.pelmetro.app.utils.HtmlUtils;
import com.pelmetro.app.widget.WDImageView;
import com.pelmetro.app.widget.emoji.EmojiUtils;

/** 
 * 文件描述：圈子话题
 * 
 */
public class TopicListAdapter extends BaseListAdapter<Topic> {

	/**
	 * Off by default; setShowRank changes it, and rows already bound keep their badge until they
	 * are bound again.
	 */
	private boolean showRank = false;

	public TopicListAdapter(Context context) {
	}

	static class TopicViewHolder {

		WDImageView coverView;
		TextView titleView;
		TextView descView;
		ImageView rankView;
	}

	@Override
	@TargetApi(16)
	protected View getItemView(int position, View convertView, ViewGroup parent) {
		TopicViewHolder holder;
		if (convertView != null && convertView.getTag() != null) {
			holder = (TopicViewHolder) convertView.getTag();
		} else {
			convertView = getLayoutInflater(parent.getContext()).inflate(R.layout.item_club_topic, null);
			holder = new TopicViewHolder();
			holder.coverView = (WDImageView) findView(convertView, R.id.iv_cover);
			holder.rankView = (ImageView) findView(convertView, R.id.iv_rank_number);
			holder.titleView = (TextView) findView(convertView, R.id.tv_name);
			holder.descView = (TextView) findView(convertView, R.id.tv_desc);
			convertView.setTag(holder);
		}

		try {
			Topic topic = getItemAt(position);
			holder.titleView.setText(topic.getTitle());
			//html解析
			Spanned span = HtmlUtils.fromHtml(topic.getContent());
			//emoji解析
			Spannable emojiSpan = EmojiUtils.EmojiSpanner.toEmojiSpannable(parent.getContext().getResources(), span);

			holder.descView.setText(emojiSpan);

			// Positions 0, 1 and 2 get badges 1, 2 and 3, and position 3 and beyond hide the
			// badge. The else branches reset reused rows that last showed a badge.
			if (showRank) {
				if (position == 0) {
					holder.rankView.setImageResource(R.mipmap.ic_topic_rank_1);
					holder.rankView.setVisibility(View.VISIBLE);
				} else if (position == 1) {
					holder.rankView.setImageResource(R.mipmap.ic_topic_rank_2);
					holder.rankView.setVisibility(View.VISIBLE);
				} else if (position == 2) {
					holder.rankView.setImageResource(R.mipmap.ic_topic_rank_3);
					holder.rankView.setVisibility(View.VISIBLE);
				} else {
					holder.rankView.setImageResource(R.color.transparent);
					holder.rankView.setVisibility(View.GONE);
				}
			} else {
				holder.rankView.setImageResource(R.color.transparent);
				holder.rankView.setVisibility(View.GONE);
			}

			// The cover loads last, so an exception earlier in the binding leaves the cover as it
			// was.
			loadImage(holder.coverView, topic.getLogo());
		} catch (Exception e) {
		}
		// Exceptions are swallowed without logging, and the row is returned partly bound.
		return convertView;
	}

	public void setShowRank(boolean showRank) {
		this.showRank = showRank;
	}
}
