/*
 * Renders a mixed feed in a RecyclerView. Each FeedSelection carries a type that getViewType
 * returns, onCreateDefaultViewHolder turns that type into a feed, banner or recommended-users
 * holder, and onBindViewHolder fills whichever holder it receives. Feed rows show the author, a
 * follow button, HTML text with emoji and links, images, location, up to three comments and like,
 * comment and share controls. The setters store click listeners in fields that are attached during
 * binding, so a listener only reaches rows bound after it is set. Banner and talent taps open
 * detail screens directly through the stored context.
 */
package com.pelmetro.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.bumptech.glide.Glide;
import com.pelmetro.app.R;
import com.pelmetro.app.base.BaseRecyclerAdapter;
import com.pelmetro.app.core.App;
import com.pelmetro.app.entity.Banner;
import com.pelmetro.app.entity.Feed;
import com.pelmetro.app.entity.FeedComment;
import com.pelmetro.app.entity.FeedSelection;
import com.pelmetro.app.entity.Talent;
import com.pelmetro.app.listener.IFeedShareClickListener;
import com.pelmetro.app.listener.IFriendItemClickListener;
import com.pelmetro.app.listener.IItemClickListener;
import com.pelmetro.app.ui.common.PhotoDetailActivity;
import com.pelmetro.app.ui.common.WebViewActivity;
import com.pelmetro.app.ui.destination.CityGuideDetailActivity;
import com.pelmetro.app.ui.destination.DestinationDetailActivity;
import com.pelmetro.app.ui.destination.SubjectDetailActivity;
import com.pelmetro.app.ui.drivingclub.DrivingClubDetailActivity;
import com.pelmetro.app.ui.event.EventDetailActivity;
import com.pelmetro.app.ui.travels.TravelsDetailActivity;
import com.pelmetro.app.ui.user.UserSpaceActivity;
import com.pelmetro.app.utils.DateUtils;
import com.pelmetro.app.utils.HtmlUtils;
import com.pelmetro.app.utils.LayoutUtils;
import com.pelmetro.app.utils.RoundedCornersTransformation;
import com.pelmetro.app.utils.StringUtils;
import com.pelmetro.app.widget.FeedAvatarView;
import com.pelmetro.app.widget.MyURLSpan;
import com.pelmetro.app.widget.NineGridImageView.NineGridImageViewAdapter;
import com.pelmetro.app.widget.NineGridImageView.NineGridImageView;
import com.pelmetro.app.widget.WDImageView;
import com.pelmetro.app.widget.emoji.EmojiUtils.EmojiSpanner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FeedSelectionAdapter extends BaseRecyclerAdapter<FeedSelection> {
		
	/**
	 * Receives follow-button taps together with the row position.
	 */
	private IFriendItemClickListener friendItemListener;
	/**
	 * The share control is only made visible and clickable while this is set.
	 */
	private IFeedShareClickListener shareClickListener;
	
	/**
	 * Receives like-area taps through onAdapterItemClick and comment-area taps through
	 * onAdapterItemClickTwo.
	 */
	private IItemClickListener itemClickListener;
	
	/**
	 * Used to start activities, load images through Glide and resolve drawables.
	 */
	private Context context;
	
	private LatLng userLatLng;
	
	public FeedSelectionAdapter(Context context, int resourceId) {
		super(context, resourceId);
		this.context = context;
		// The last known location is read once, at construction; userLatLng stays null when no
		// location is available yet.
		AMapLocation location = App.getInstance().getLastLocation();
		if (location != null) {
			userLatLng = new LatLng(location.getLatitude(), location.getLongitude());
		}
	}
	
	/**
	 * Sizes an ImageView from the dimensions that StringUtils parses out of the URL, capped at two
	 * thirds of the item width in both directions. The width is the smaller of w and the cap, and
	 * the height is that width times rate. If the height exceeds the cap, the height becomes the
	 * cap and the width becomes cap / rate. Example: cap 600, w 800, rate 1.5 gives width 600 and
	 * height 900, so the view ends up 400 by 600. The parsed map must hold w, h and rate, because
	 * unboxing a missing key throws NullPointerException.
	 */
	private void resizeImage(ImageView iv, String imageUrl) {

		int itemWidth = LayoutUtils.calcItemWidth(90, 1);
		int maxWidth = itemWidth * 2 / 3;
		int maxHeight = itemWidth * 2 / 3;

		Map<String, Double> sizeMap = StringUtils.parseSizeRate(imageUrl);
		double w = sizeMap.get("w");
		sizeMap.get("h").doubleValue();
		double rate = sizeMap.get("rate");

		int width = maxWidth;
		if (!(w > maxWidth)) {
			width = (int) w;
		}

		int height = (int) (width * rate);
		if (height > maxHeight) {
			LayoutUtils.setLayoutSize(iv, (int) (maxHeight / rate), maxHeight);
		} else {
			LayoutUtils.setLayoutSize(iv, width, height);
		}
	}
	
	/**
	 * Opens the screen a banner points to, chosen by its href type: 0 event, 1 travel notes, 2 web
	 * page, 3 driving club, 4 subject, 5 destination, 6 city guide. Type 2 passes the target as
	 * the URL along with the banner title. A blank target or any other type does nothing. For the
	 * id-based types, a screen opens only when StringUtils.toInt turns the target into a value
	 * above zero. Each screen reads its id under its own extra key, so each key must match what
	 * the target activity expects.
	 */
	private void openBanner(Banner banner) {

		String target = banner.getHrefTarget();
		if (!StringUtils.isBlank(target)) {

			if (banner.getHrefType() == 0) {

				// 活动详情
				long itemId = StringUtils.toInt(target);
				if (itemId > 0) {
					Intent intent = new Intent(context, EventDetailActivity.class);
					intent.putExtra("intent_event_id", itemId);

					context.startActivity(intent);
				}

			} else if (banner.getHrefType() == 1) {

				// 游记详情
				long itemId = StringUtils.toInt(target);
				if (itemId > 0) {
					Intent intent = new Intent(context, TravelsDetailActivity.class);
					intent.putExtra("intent_travels_id", itemId);

					context.startActivity(intent);
				}

			} else if (banner.getHrefType() == 2) {

				// Web
				Intent intent = new Intent(context, WebViewActivity.class);
				intent.putExtra("intent_url", target);
				intent.putExtra("intent_title", banner.getTitle());

				context.startActivity(intent);

			} else if (banner.getHrefType() == 3) {

				// 车友会详情
				long itemId = StringUtils.toInt(target);
				if (itemId > 0) {
					Intent intent = new Intent(context, DrivingClubDetailActivity.class);
					intent.putExtra("intent_id", itemId);

					context.startActivity(intent);
				}

			} else if (banner.getHrefType() == 4) {

		         // 专题
                long itemId = StringUtils.toInt(target);
                if (itemId > 0) {
                    Intent intent = new Intent(context, SubjectDetailActivity.class);
                    intent.putExtra("intent_id", itemId);
                    intent.putExtra("intent_title", banner.getTitle());

                    context.startActivity(intent);
                }

            } else if (banner.getHrefType() == 5) {

                // 目的地
                long itemId = StringUtils.toInt(target);
                if (itemId > 0) {
                    Intent intent = new Intent(context, DestinationDetailActivity.class);
                    intent.putExtra("intent_desination_id", itemId);

                    context.startActivity(intent);
                }

            } else if (banner.getHrefType() == 6) {

                // 城市指南
                long itemId = StringUtils.toInt(target);
                if (itemId > 0) {
                    Intent intent = new Intent(context, CityGuideDetailActivity.class);
                    intent.putExtra("intent_id", itemId);
                    
                    context.startActivity(intent);
                }

            }
		}
	}
	
	/**
	 * Escapes user names before they are spliced into the comment markup, so characters such as <
	 * or & show as text; null becomes an empty string.
	 */
	private static String htmlText(String text) {
		return text == null ? "" : TextUtils.htmlEncode(text);
	}
	
	/**
	 * Shows ic_friend_less when the user is already followed and ic_friend_add otherwise.
	 */
	private void setFollowIcon(boolean isFollowed , ImageView ivFriend) {

        if (isFollowed) {
            // 显示已关注
            ivFriend.setImageResource(R.mipmap.ic_friend_less);
        } else {
            // 显示未关注
            ivFriend.setImageResource(R.mipmap.ic_friend_add);
        }
    }
	
	@Override
	protected ViewHolder onCreateDefaultViewHolder(ViewGroup parent, int viewType) {

		// 1: feed, 3: banner, any other type: recommended users
		if (viewType == 1) {
			return new FeedViewHolder(inflater.inflate(
					R.layout.item_feed_square, parent, false));
		} else if (viewType == 3) {
			return new BannerViewHolder(inflater.inflate(R.layout.item_banner,
					parent, false));
		} else {
			return new RecommendViewHolder(inflater.inflate(
					R.layout.item_selection_listview, parent, false));
		}
	}
	
	/**
	 * Updates the followed flag on the feed at index, then rebinds the whole list so the follow
	 * icon changes. An item with no feed, such as a banner, is left alone and triggers no refresh.
	 */
	public void setFollowed(int index, boolean isFollowed) {
		FeedSelection selection = getItemAt(index);
		Feed feed = selection.getFeed();
		if (feed != null) {
			feed.setFollowed(isFollowed);
			notifyDataSetChanged();
		}
	}
	
	@Override
	protected void onBindViewHolder(ViewHolder holder, FeedSelection entity, final int position) {

		if (holder instanceof FeedViewHolder) {
			FeedViewHolder feedHolder = (FeedViewHolder) holder;
			
			// Reads the feed through getItemAt(position) rather than entity, so a type-1 item must
			// carry a non-null feed.
			final Feed feed = getItemAt(position).getFeed();

			feedHolder.avatarView.setUserName(feed.getNickName());
			feedHolder.avatarView.setGender(feed.getGender());
			feedHolder.avatarView.setAvatarUrl(feed.getAvatarImg());
			feedHolder.avatarView.setTargetUserId(feed.getUserId());

			String time = DateUtils.formatRelativeTime(feed.getCreateTime());
			feedHolder.avatarView.setTime(time);

			// The follow button is hidden only on the logged-in user's own posts.
			if (App.getInstance().isLoggedIn() && feed.getUserId()==App.getInstance().getLoginUid()) {
                feedHolder.followButton.setVisibility(View.GONE);
            } else {
                feedHolder.followButton.setVisibility(View.VISIBLE);
            }
			// The click reports the position captured at this bind, which is why the listener is
			// attached again on every bind.
			if (friendItemListener != null) {
                feedHolder.followButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // 关注
                        friendItemListener.onFriendItemApplyClick(v, position);
                    }
                });
            }
			setFollowIcon(feed.isFollowed(), feedHolder.followButton);

			// 文章
			if (StringUtils.isBlank(feed.getContent())) {
				feedHolder.contentText.setVisibility(View.GONE);
			} else {
				feedHolder.contentText.setVisibility(View.VISIBLE);
				// The HTML is parsed first, so both the emoji pass and the URL-span replacement
				// work on the parsed spans.
				Spanned span = HtmlUtils.fromHtml(feed.getContent());
				Spannable spannable = EmojiSpanner.toEmojiSpannable(
						feedHolder.contentText.getResources(), span);
				feedHolder.contentText.setText(spannable);
				MyURLSpan.replaceUrlSpans(feedHolder.contentText, spannable);
			}

			// 图片
			feedHolder.imageView.setVisibility(View.GONE);
			feedHolder.imageView.setOnClickListener(null);
			feedHolder.imageView.setClickable(false);
			feedHolder.playIcon.setVisibility(View.GONE);
			feedHolder.imageGrid.setVisibility(View.GONE);

			final List<String> imgUrls = feed.getImgUrls();
			// content type 2 shows the first image with a play icon
			if (feed.getContentType() == 2) {
				// This preview is sized like a single image but gets no click handler, so tapping
				// it does nothing.
				if (imgUrls != null && imgUrls.size() > 0) {
					feedHolder.imageView.setVisibility(View.VISIBLE);
					feedHolder.playIcon.setVisibility(View.VISIBLE);

					resizeImage(feedHolder.imageView, imgUrls.get(0));

					Glide.with(context).load(imgUrls.get(0)).centerCrop()
							.crossFade().placeholder(R.mipmap.bg_no_pic_1_1)
							.into(feedHolder.imageView);
				}
			} else {
				if (imgUrls != null) {
					// Two or more images go to the nine-grid, whose adapter in FeedViewHolder
					// handles display and taps. A single image is shown with rounded corners and
					// opens by itself in PhotoDetailActivity. An empty list shows nothing.
					if (imgUrls.size() > 1) {
						feedHolder.imageGrid.setVisibility(View.VISIBLE);
						
						feedHolder.imageGrid.setImagesData(imgUrls);
					}

					else if (imgUrls.size() == 1) {

						feedHolder.imageView.setVisibility(View.VISIBLE);

						resizeImage(feedHolder.imageView, imgUrls.get(0));

						Glide.with(context)
								.load(imgUrls.get(0))
								.transform(
										new com.bumptech.glide.load.resource.bitmap.CenterCrop(context),
										new RoundedCornersTransformation(
												context, 2))
								.crossFade()
								.placeholder(R.mipmap.bg_no_pic_1_1)
								.into(feedHolder.imageView);

						feedHolder.imageView
								.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										// The viewer gets a one-element list holding just this
										// image, marked as remote.
										ArrayList<String> urls = new ArrayList<String>();
										urls.add(imgUrls.get(0));

										Intent intent = new Intent(context,
												PhotoDetailActivity.class);
										intent.putStringArrayListExtra("list",
												urls);
										intent.putExtra("isRemote", true);
										context.startActivity(intent);
									}
								});
					}
				}
			}

			String location = "";
			if (!StringUtils.isBlank(feed.getAddress())) {
				location = feed.getAddress();
			}
			// The location line appears only when the address is non-blank.
			if (!StringUtils.isBlank(location)) {
				feedHolder.locationText.setText(location);
				feedHolder.locationText.setVisibility(View.VISIBLE);
			} else {
				feedHolder.locationText.setVisibility(View.GONE);
			}

			// The comment views are reset for the same recycling reason as the images.
			feedHolder.commentText.setVisibility(View.GONE);
			feedHolder.commentLayout.setVisibility(View.GONE);
			feedHolder.firstCommentText.setVisibility(View.GONE);
			feedHolder.secondCommentText.setVisibility(View.GONE);
			feedHolder.thirdCommentText.setVisibility(View.GONE);

			// 评论
			List<FeedComment> comments = feed.getComments();
			if (comments != null && comments.size() > 0) {

				feedHolder.commentText.setVisibility(View.VISIBLE);
				feedHolder.commentLayout.setVisibility(View.VISIBLE);
				feedHolder.firstCommentText.setVisibility(View.VISIBLE);

				FeedComment firstComment = comments.get(0);
				Spanned span;
				// Each comment line is built as markup: the coloured nickname, then "回复" and the
				// coloured reply-to name when the comment replies to a user id above zero with a
				// non-blank name, then a colon and the content. Names go through htmlText, while
				// the content is inserted as it is.
				if (firstComment.getReplyToUserId() > 0 && !StringUtils.isBlank(firstComment.getReplyToName())) {
					span = HtmlUtils.fromHtml("<font color='#4cb6ac'>"
							+ htmlText(firstComment.getNickName()) + "</font>"
							+ "<font color='#333333'>" + "回复" + "</font>"
							+ "<font color='#4cb6ac'>"
							+ htmlText(firstComment.getReplyToName()) + "</font>"
							+ "<font color='#333333'>：" + firstComment.getContent()
							+ "</font>");
				} else {
					span = HtmlUtils.fromHtml("<font color='#4cb6ac'>"
							+ htmlText(firstComment.getNickName()) + "</font>"
							+ "<font color='#333333'>：" + firstComment.getContent()
							+ "</font>");
				}
				Spannable spannable = EmojiSpanner.toEmojiSpannable(context.getResources(),
						span);
				feedHolder.firstCommentText.setText(spannable);
				MyURLSpan.replaceUrlSpans(feedHolder.firstCommentText, spannable);

				// The second and third lines repeat the first line's format for the comments at
				// index 1 and 2 when the list is long enough.
				if (comments.size() > 1) {

					feedHolder.secondCommentText.setVisibility(View.VISIBLE);

					FeedComment secondComment = comments.get(1);

					if (secondComment.getReplyToUserId() > 0 && !StringUtils.isBlank(secondComment.getReplyToName())) {
						span = HtmlUtils.fromHtml("<font color='#4cb6ac'>"+htmlText(secondComment.getNickName()) + "</font>"+ "<font color='#333333'>"+ "回复" + "</font>"
								+ "<font color='#4cb6ac'>"
								+htmlText(secondComment.getReplyToName()) + "</font>"+ "<font color='#333333'>："
								+ secondComment.getContent() + "</font>");
					} else {
						span = HtmlUtils.fromHtml("<font color='#4cb6ac'>"
								+ htmlText(secondComment.getNickName()) + "</font>"
								+ "<font color='#333333'>："
								+ secondComment.getContent() + "</font>");
					}
					
					spannable = EmojiSpanner.toEmojiSpannable(
							context.getResources(), span);
					feedHolder.secondCommentText.setText(spannable);
					MyURLSpan.replaceUrlSpans(feedHolder.secondCommentText, spannable);
				}

				if (comments.size() > 2) {
					
					feedHolder.thirdCommentText.setVisibility(View.VISIBLE);

					FeedComment thirdComment = comments.get(2);

					if (thirdComment.getReplyToUserId() > 0 && !StringUtils.isBlank(thirdComment.getReplyToName())) {
						span = HtmlUtils.fromHtml("<font color='#4cb6ac'>"
								+ htmlText(thirdComment.getNickName()) + "</font>"
								+ "<font color='#333333'>" + "回复" + "</font>"
								+ "<font color='#4cb6ac'>"
								+ htmlText(thirdComment.getReplyToName()) + "</font>"
								+ "<font color='#333333'>："
								+ thirdComment.getContent()
								+ "</font><font color='#666666'>");
					} else {
						span = HtmlUtils.fromHtml("<font color='#4cb6ac'>"
								+ htmlText(thirdComment.getNickName()) + "</font>"
								+ "<font color='#333333'>："
								+ thirdComment.getContent()
								+ "</font><font color='#666666'>");
					}
					spannable = EmojiSpanner.toEmojiSpannable(
							context.getResources(), span);
					feedHolder.thirdCommentText.setText(spannable);
					MyURLSpan.replaceUrlSpans(feedHolder.thirdCommentText, spannable);
				}

				// The summary line appears only when the total exceeds three, e.g. 5 gives
				// "查看5条评论".
				if (feed.getCommentCount() > 3) {
					feedHolder.commentNumText.setVisibility(View.VISIBLE);
					span = HtmlUtils
							.fromHtml("<font color='#333333'>查看</font><font color='#4cb6ac'>"
									+ feed.getCommentCount()
									+ "</font><font color='#333333'>条评论</font>");
					feedHolder.commentNumText.setText(span);
				} else {
					feedHolder.commentNumText.setVisibility(View.GONE);
				}
			}

			// 点赞
			feedHolder.likeCountText.setText("" + feed.getLikeCount());
			feedHolder.commentCountText.setText("" + feed.getCommentCount());

			// The drawable left of the like count reflects isLiked: the pressed icon when liked
			// and the normal one otherwise.
			if (feed.isLiked()) {
				feedHolder.likeCountText
						.setCompoundDrawablesWithIntrinsicBounds(
								context.getResources().getDrawable(
										R.mipmap.ic_selection_feed_like_pressed),
								null, null, null);
			} else {
				feedHolder.likeCountText
						.setCompoundDrawablesWithIntrinsicBounds(
								context.getResources().getDrawable(
										R.mipmap.ic_selection_feed_like), null,
								null, null);
			}
			// Like and comment-count taps both go to itemClickListener, told apart by which of its
			// two methods is called.
			if(itemClickListener != null){
				feedHolder.likeCountLayout.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View view) {
						itemClickListener.onAdapterItemClick(view, position);
					}
				});
				feedHolder.commentCountLayout.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View view) {
						itemClickListener.onAdapterItemClickTwo(view, position);
					}
				});
			}
			if (shareClickListener != null) {
				feedHolder.shareText.setVisibility(View.VISIBLE);
				feedHolder.shareText.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						shareClickListener.onFeedShareItemClick(view, position);
					}
				});
			}
		} 
		else if (holder instanceof BannerViewHolder) {
			BannerViewHolder bannerHolder = (BannerViewHolder) holder;
			// A banner row takes its banner from the bound entity, and without a banner the holder
			// is left untouched. Otherwise the image is set from the banner URL and a tap goes
			// through openBanner.
			final Banner banner = entity.getBanner();
			if (banner != null) {
				bannerHolder.bannerImage.setImageURI(android.net.Uri.parse(banner.getImgUrl()));

				bannerHolder.bannerImage
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View view) {
								openBanner(banner);
							}
						});
			}
		} else if (holder instanceof RecommendViewHolder) {
			RecommendViewHolder recommendHolder = (RecommendViewHolder) holder;
			// Each bind builds a new TalentAdapter and a horizontal LinearLayoutManager for the
			// nested list, so the row shows the current entity's users.
			final List<Talent> userList = entity.getUserList();
			if (userList != null) {
				if (userList != null && userList.size() > 0) {
					recommendHolder.recyclerView.setVisibility(View.VISIBLE);
					recommendHolder.recommendAdapter = new TalentAdapter(userList,context);
					recommendHolder.recyclerView.setAdapter(recommendHolder.recommendAdapter);
					LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
					recommendHolder.recyclerView.setLayoutManager(layoutManager);
				} else {
					recommendHolder.recyclerView.setVisibility(View.GONE);
				}
				if (recommendHolder.recommendAdapter != null) {
					// A talent tap opens that user's space, looking the talent up by the tapped
					// position in userList.
					recommendHolder.recommendAdapter.setOnItemClickListener(new TalentAdapter.OnItemClickListener() {
						@Override
						public void onItemClick(View view, int position) {
							Talent talent = userList.get(position);
							if (talent != null) {
								Intent intent = new Intent(context, UserSpaceActivity.class);
								intent.putExtra("intent_target_user_id", talent.getId());
								context.startActivity(intent);
							}
						}
				    });
				}
			}
		}
	}
	
	public void setShareClickListener(IFeedShareClickListener listener) {
        shareClickListener = listener;
    }
	
	public void setFriendItemClickListener(IFriendItemClickListener listener) {
        friendItemListener = listener;
    }
	
	public void setItemClickListener(IItemClickListener listener) {
		itemClickListener = listener;
	}

	@Override
	protected int getViewType(int position) {

		FeedSelection item = getItemAt(position);
		// The value returned here is the viewType that onCreateDefaultViewHolder receives.
		return item.getType();
	}

	/**
	 * Holds the banner image, sized once at construction and center-cropped.
	 */
	public static class BannerViewHolder extends ViewHolder{

		WDImageView bannerImage;

		public BannerViewHolder(View view) {
			super(view);
			
			bannerImage = (WDImageView) view.findViewById(R.id.iv_banner);

			// 调整banner大小
			ViewGroup.LayoutParams params = bannerImage.getLayoutParams();
			// The width is the screen's short side, and the height comes from
			// LayoutUtils.scaleValue with a factor of 0.27.
			int width = App.getInstance().getShortSide();
			int height = LayoutUtils.scaleValue(width, 0.27);
			params.width = width;
			params.height = height;

			bannerImage.setLayoutParams(params);
			bannerImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
	}

	/**
	 * Holds every view of a feed row, and each holder owns its own nine-grid adapter.
	 */
	public static class FeedViewHolder extends ViewHolder {
		/**
		 * A grid tap opens PhotoDetailActivity with the whole URL list and the tapped index, and
		 * the cast needs that list to be an ArrayList at run time. Grid images load like the
		 * single image: center crop, rounded corners and the same placeholder.
		 */
		private NineGridImageViewAdapter<String> imageAdapter = new NineGridImageViewAdapter<String>() {
			@Override
			protected ImageView generateImageView(Context context) {
				return super.generateImageView(context);
			}
			@Override
			protected void onItemImageClick(Context context, ImageView imageView, int index, List<String> list) {

				Intent intent = new Intent(context,
						PhotoDetailActivity.class);
				intent.putStringArrayListExtra("list",
						(ArrayList) list);
				intent.putExtra("isRemote", true);
				intent.putExtra("currentIndex", index);
				context.startActivity(intent);
			}
			@Override
			protected void onDisplayImage(Context context, ImageView imageView, String item) {
				Glide.with(context).load(item).transform(new com.bumptech.glide.load.resource.bitmap.CenterCrop(context),
						new RoundedCornersTransformation(context, 2)).crossFade().placeholder(R.mipmap.bg_no_pic_1_1).into(imageView);
			}
		};
		
		// 用户信息
		FeedAvatarView avatarView;
        ImageView followButton;
		
		// 图文
		TextView contentText;
		View imagesLayout;
		NineGridImageView<String> imageGrid;
		ImageView imageView;
		ImageView playIcon;
		
		TextView locationText;

		// 评论
		View commentLayout;
		TextView commentText;
		TextView firstCommentText;
		TextView secondCommentText;
		TextView thirdCommentText;
		TextView commentNumText;

		// 点赞和评论
		View likeCommentLayout;
		View likeCountLayout;
		TextView likeCountText;
		
		View commentCountLayout;
		TextView commentCountText;
		TextView shareText;
		
		public FeedViewHolder(View view) {
			super(view);
			avatarView = (FeedAvatarView) view.findViewById(R.id.avatar_view);
			followButton = (ImageView) view.findViewById(R.id.iv_follow);
			
			contentText = (TextView) view.findViewById(R.id.tv_content);
			
			imagesLayout = (View) view.findViewById(R.id.rl_images);

			imageGrid = (NineGridImageView<String>) view.findViewById(R.id.ngl_images);
			// The grid adapter is attached once here; binding only supplies the image URLs.
			imageGrid.setAdapter(imageAdapter);
			
			imageView = (ImageView) view.findViewById(R.id.iv_image);
			playIcon = (ImageView) view.findViewById(R.id.iv_play);
			
			locationText = (TextView) view.findViewById(R.id.tv_location);
			
			commentLayout = (View) view.findViewById(R.id.ll_comment);
			commentText = (TextView) view.findViewById(R.id.tv_comment);
			firstCommentText = (TextView) view.findViewById(R.id.tv_comment1);
			secondCommentText = (TextView) view.findViewById(R.id.tv_comment2);
			thirdCommentText = (TextView) view.findViewById(R.id.tv_comment3);
			commentNumText = (TextView) view.findViewById(R.id.tv_comment_num);
			
			likeCommentLayout = (View) view.findViewById(R.id.ll_like_comment);
			likeCountLayout = (View) view.findViewById(R.id.rl_like_count);
			likeCountText = (TextView) view.findViewById(R.id.tv_like_count);
			commentCountLayout = (View) view.findViewById(R.id.rl_comment_count);
			commentCountText = (TextView) view.findViewById(R.id.tv_comment_count);
			shareText = (TextView) view.findViewById(R.id.tv_feed_share);

		}
	}

	/**
	 * Holds the nested RecyclerView of recommended users and the adapter that the last bind set on
	 * it.
	 */
	public static class RecommendViewHolder extends ViewHolder {

		RecyclerView recyclerView;
		TalentAdapter recommendAdapter;
		
		public RecommendViewHolder(View view) {
			super(view);
			recyclerView = (RecyclerView) view.findViewById(R.id.recommend_listview);
		}
	}

}
