/*
 * Lists feed posts as a timeline where only the first post of each calendar day shows a day label,
 * and later posts of that day get compact padding. Each row shows the post's HTML content with
 * emoji and link spans. The text goes either into a text-only view or beside an image block of up
 * to four images laid out by bindImages. bindDate restores the padding captured at inflation,
 * which lets a recycled row return from the compact same-day layout. A photo count line is shown
 * for posts of type 0.
 */
package com.pelmetro.app.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmetro.app.R;
import com.pelmetro.app.base.BaseListAdapter;
import com.pelmetro.app.entity.Feed;
import com.pelmetro.app.utils.DateUtils;
import com.pelmetro.app.utils.MiscUtils;
import com.pelmetro.app.utils.HtmlUtils;
import com.pelmetro.app.widget.MyURLSpan;
import com.pelmetro.app.widget.WDImageView;
import com.pelmetro.app.widget.emoji.EmojiUtils.EmojiSpanner;

import java.util.Calendar;
import java.util.Date;

public class FeedAdapter extends BaseListAdapter<Feed> {

    private Context context;

    public FeedAdapter(Context context) {
        this.context = context;
    }

    /**
     * Picks the layout from the image count. One image fills the top row alone, two fill the top
     * row, three add a bottom row with one image, and four or more show four images and drop the
     * rest. The caller guarantees at least one URL.
     */
    private void bindImages(Feed feed, FeedHolder holder) {
        if (feed.getImgUrls().size() == 1) {
            holder.topImagesLayout.setVisibility(View.VISIBLE);
            holder.image1.setVisibility(View.VISIBLE);
            holder.image2.setVisibility(View.GONE);
            // Only the single-image layout can show the play icon, and only for content type 2;
            // the other layouts hide it.
            if (feed.getContentType() == 2) {//视频
                holder.playIconView.setVisibility(View.VISIBLE);
            } else {
                holder.playIconView.setVisibility(View.GONE);

            }
            holder.bottomImagesLayout.setVisibility(View.GONE);
            loadImage(holder.image1, feed.getImgUrls().get(0));
        } else if (feed.getImgUrls().size() == 2) {
            holder.playIconView.setVisibility(View.GONE);

            holder.topImagesLayout.setVisibility(View.VISIBLE);
            holder.image1.setVisibility(View.VISIBLE);
            holder.image2.setVisibility(View.VISIBLE);
            holder.bottomImagesLayout.setVisibility(View.GONE);
            loadImage(holder.image1, feed.getImgUrls().get(0));
            loadImage(holder.image2, feed.getImgUrls().get(1));
        } else if (feed.getImgUrls().size() == 3) {
            holder.playIconView.setVisibility(View.GONE);

            holder.topImagesLayout.setVisibility(View.VISIBLE);
            holder.image1.setVisibility(View.VISIBLE);
            holder.image2.setVisibility(View.VISIBLE);
            holder.bottomImagesLayout.setVisibility(View.VISIBLE);
            holder.image3.setVisibility(View.VISIBLE);
            holder.image4.setVisibility(View.GONE);
            loadImage(holder.image1, feed.getImgUrls().get(0));
            loadImage(holder.image2, feed.getImgUrls().get(1));
            loadImage(holder.image3, feed.getImgUrls().get(2));
        } else if (feed.getImgUrls().size() >= 4) {
            holder.playIconView.setVisibility(View.GONE);

            holder.topImagesLayout.setVisibility(View.VISIBLE);
            holder.image1.setVisibility(View.VISIBLE);
            holder.image2.setVisibility(View.VISIBLE);
            holder.bottomImagesLayout.setVisibility(View.VISIBLE);
            holder.image3.setVisibility(View.VISIBLE);
            holder.image4.setVisibility(View.VISIBLE);
            loadImage(holder.image1, feed.getImgUrls().get(0));
            loadImage(holder.image2, feed.getImgUrls().get(1));
            loadImage(holder.image3, feed.getImgUrls().get(2));
            loadImage(holder.image4, feed.getImgUrls().get(3));
        }
    }

    private void bindDate(String dateStr, FeedHolder holder) {
        // Resets the padding to the values captured at inflation, undoing the compact padding a
        // recycled same-day row may have set.
        holder.itemLayout.setPadding(holder.defaultPadding[0], holder.defaultPadding[1],
                holder.defaultPadding[2], holder.defaultPadding[3]);
        Date date = DateUtils.parseDate(dateStr);
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Today and yesterday get word labels with the month hidden. Other days show the day of
        // month padded to two digits over the month, so day 7 of the third month gives "07" and
        // "3月".
        if (DateUtils.isToday(dateStr)) {
            holder.dateView.setText("今天");
            holder.dateView.setVisibility(View.VISIBLE);
            holder.monthView.setVisibility(View.GONE);
        } else if (DateUtils.isYesterday(dateStr)) {
            holder.dateView.setText("昨天");
            holder.dateView.setVisibility(View.VISIBLE);
            holder.monthView.setVisibility(View.GONE);
        } else {
            // Calendar.MONTH counts from 0, hence the +1.
            int month = cal.get(Calendar.MONTH) + 1;
            int day = cal.get(Calendar.DAY_OF_MONTH);
            holder.dateView.setText(day < 10 ? "0" + day : day + "");
            holder.monthView.setText(month + "月");
            holder.dateView.setVisibility(View.VISIBLE);
            holder.monthView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        FeedHolder holder;
        if (convertView == null || convertView.getTag() == null) {
            convertView = getLayoutInflater(context).inflate(R.layout.item_my_feed, null);
            holder = new FeedHolder();

            holder.itemLayout = (RelativeLayout) findView(convertView, R.id.rl_item);
            // Captured once from the inflated layout so bindDate can restore it on every later
            // bind.
            holder.defaultPadding = new int[]{holder.itemLayout.getPaddingLeft(), holder.itemLayout.getPaddingTop(),
                    holder.itemLayout.getPaddingRight(), holder.itemLayout.getPaddingBottom()};
            holder.dateView = (TextView) findView(convertView, R.id.tv_date);
            holder.monthView = (TextView) findView(convertView, R.id.tv_month);
            holder.plainContentView = (TextView) findView(convertView, R.id.content_without_img);
            holder.imageContentLayout = (RelativeLayout) findView(convertView, R.id.img_and_content);
            holder.topImagesLayout = (LinearLayout) findView(convertView, R.id.ll_top_img);
            holder.bottomImagesLayout = (LinearLayout) findView(convertView, R.id.ll_bottom_img);
            holder.image1 = (WDImageView) findView(convertView, R.id.img_1);
            holder.image2 = (WDImageView) findView(convertView, R.id.img_2);
            holder.image3 = (WDImageView) findView(convertView, R.id.img_3);
            holder.image4 = (WDImageView) findView(convertView, R.id.img_4);
            holder.imageContentView = (TextView) findView(convertView, R.id.content_with_img);
            holder.imageCountView = (TextView) findView(convertView, R.id.img_count);
            holder.playIconView = (ImageView) findView(convertView, R.id.iv_icon_play);
            convertView.setTag(holder);
        } else {
            holder = (FeedHolder) convertView.getTag();
        }
        try {
            // 绑定数据
            Feed feed = (Feed) getItemAt(position);
            Date date = DateUtils.parseDate(feed.getCreateTime());
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            // Each row compares its creation day with the row before it, so the first row shows
            // its date and a new label appears at each change of day.
            if (position > 0) {
                Date prodate = DateUtils.parseDate(((Feed) getItemAt(position - 1)).getCreateTime());
                Calendar procal = Calendar.getInstance();
                procal.setTime(prodate);
                if (DateUtils.isSameDay(date, prodate)) {
                    holder.dateView.setVisibility(View.GONE);
                    holder.monthView.setVisibility(View.GONE);
                    // Same-day rows hide both labels and use 5dp top and 10dp right padding, with
                    // none on the left or bottom.
                    holder.itemLayout.setPadding(0, MiscUtils.dpToPx(context, 5.0F), MiscUtils.dpToPx(context, 10.0F), 0);
                } else {
                    bindDate(feed.getCreateTime(), holder);
                }
            } else {
                bindDate(feed.getCreateTime(), holder);
            }

            // The image layout is used only when the post has at least one image URL; a null or
            // empty list falls through to the text-only view.
            if (feed.getImgUrls() != null && feed.getImgUrls().size() > 0) {
                holder.plainContentView.setVisibility(View.GONE);
                holder.imageContentLayout.setVisibility(View.VISIBLE);

                // The content goes from HTML to Spanned to emoji spans, and then MyURLSpan swaps
                // the link spans on the view that displays it.
                Spanned spanned = HtmlUtils.fromHtml(feed.getContent());
                Spannable spannable = EmojiSpanner.toEmojiSpannable(holder.imageContentView.getResources(), spanned);
                holder.imageContentView.setText(spannable);
                MyURLSpan.replaceUrlSpans(holder.imageContentView, spannable);

                bindImages(feed, holder);
            } else {
                holder.plainContentView.setVisibility(View.VISIBLE);
                holder.imageContentLayout.setVisibility(View.GONE);

                Spanned spanned = HtmlUtils.fromHtml(feed.getContent());
                Spannable spannable = EmojiSpanner.toEmojiSpannable(holder.plainContentView.getResources(), spanned);
                holder.plainContentView.setText(spannable);
                MyURLSpan.replaceUrlSpans(holder.plainContentView, spannable);
            }

            // Type 0 posts show "共N张", where N is the number of image URLs. For example, 5 URLs
            // give 共5张 even though only four images are displayed.
            if (feed.getType() == 0) {
                holder.imageCountView.setText("共" + feed.getImgUrls().size() + "张");
                holder.imageCountView.setVisibility(View.VISIBLE);
            } else {
                holder.imageCountView.setText("");
                holder.imageCountView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // Parse or binding failures are logged, and the row is returned as bound so far.
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Holds the row's child views plus the item layout's original padding, in left, top, right,
     * bottom order.
     */
    static class FeedHolder {
        RelativeLayout itemLayout;
        int[] defaultPadding;
        TextView dateView;
        TextView monthView;
        TextView plainContentView;
        RelativeLayout imageContentLayout;

        LinearLayout topImagesLayout;
        LinearLayout bottomImagesLayout;
        WDImageView image1;
        WDImageView image2;
        WDImageView image3;
        WDImageView image4;
        TextView imageContentView;
        TextView imageCountView;
        ImageView playIconView;
    }
}
