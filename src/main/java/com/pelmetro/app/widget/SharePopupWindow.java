/*
 * Popup that offers share targets and sends the chosen one through the Umeng social SDK. Callers
 * first call setShareContent, which fills title, text, image and target link, with defaults where
 * blank, and enables sharing; until then taps on the target buttons are ignored. A tap goes to a
 * registered OnShareClickListener if one exists, otherwise shareTo builds a ShareAction for the
 * tapped platform. setChannels parses a comma-separated code string into the channels list and
 * adjusts which target rows are shown. A successful or failed share shows a toast and closes the
 * popup.
 */
package com.pelmetro.app.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pelmetro.app.R;
import com.pelmetro.app.utils.StringUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SharePopupWindow extends PopupWindow implements View.OnClickListener {
    private Activity activity;
    private OnShareClickListener shareListener;

    /**
     * Set only by the setShareContent overloads; onClick ignores every tap while this is false.
     */
    private boolean shareEnabled = false;  // 是否启用分享，默认没启用

    // 分享内容和地址
    private String title;
    private String text;
    private UMImage media;
    private String targetUrl;

    private RelativeLayout wechatLayout;
    private RelativeLayout wechatCircleLayout;
    private RelativeLayout qqLayout;
    private RelativeLayout sinaLayout;
    private boolean hasShareChannels = false;
    private String channelsConfig = "";
    /**
     * The constructor seeds codes 1 to 4 without touching any row visibility, so rows start as the
     * inflated layout declares them until setChannels replaces this list.
     */
    private List<Integer> channels = new ArrayList<>();

    /**
     * Shared by every platform: success and error both toast and dismiss through showResultToast,
     * while a cancel leaves the popup open with no message.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA share_media) {
            showResultToast("分享成功！");
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            showResultToast("分享失败！");
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
        }
    };

    public SharePopupWindow(Activity activity) {
        super(activity);

        this.activity = activity;
        channels.clear();
        channels.add(1);
        channels.add(2);
        channels.add(3);
        channels.add(4);

        initView(activity);
    }

    /**
     * Each code only pushes a row toward one state and nothing is restored, so a code missing from
     * a later setChannels call does not undo an earlier change. Code 1 hides the Sina row, 2 shows
     * both WeChat rows, 3 shows the QQ row, and 4 or any other code changes nothing.
     */
    private void updateChannelVisibility() {
        if (channels != null && channels.size() > 0) {
            for (int i = 0; i < channels.size(); i++) {
                if (channels.get(i) == 1) {
                    sinaLayout.setVisibility(View.GONE);
                } else if (channels.get(i) == 2) {
                    wechatLayout.setVisibility(View.VISIBLE);
                    wechatCircleLayout.setVisibility(View.VISIBLE);
                } else if (channels.get(i) == 3) {
                    qqLayout.setVisibility(View.VISIBLE);
                } else if (channels.get(i) == 4) {
                }
            }
        }
    }

    /**
     * Keeps the four row containers for updateChannelVisibility and routes clicks on the four
     * inner buttons to this window's onClick; the row fields must be set here before any
     * setChannels call dereferences them.
     */
    private void initView(Context context) {

        View share_view = LayoutInflater.from(context).inflate(R.layout.custom_board, null);

        wechatLayout = (RelativeLayout) share_view.findViewById(R.id.rl_wechat);
        wechatCircleLayout = (RelativeLayout) share_view.findViewById(R.id.rl_wechat_circle);
        qqLayout = (RelativeLayout) share_view.findViewById(R.id.rl_qq);
        sinaLayout = (RelativeLayout) share_view.findViewById(R.id.rl_sina);

        share_view.findViewById(R.id.wechat).setOnClickListener(this);
        share_view.findViewById(R.id.wechat_circle).setOnClickListener(this);
        share_view.findViewById(R.id.qq).setOnClickListener(this);
        share_view.findViewById(R.id.sina).setOnClickListener(this);

        setContentView(share_view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new BitmapDrawable());
        setTouchable(true);
    }

    /**
     * Empties the list first, so a blank config leaves no channels; each comma-separated piece
     * goes through StringUtils.toInt and is added as is, duplicates included.
     */
    private void parseChannels() {
        channels.clear();
        if (!StringUtils.isBlank(channelsConfig)) {
            String[] channelCodes = StringUtils.split2(channelsConfig, ",");
            if (channelCodes != null && channelCodes.length > 0) {
                for (int i = 0; i < channelCodes.length; i++) {
                    int channel = StringUtils.toInt(channelCodes[i]);
                    channels.add(channel);
                }
            }
        }
    }

    /**
     * Uses the activity as the toast context, then closes the popup; called by both the success
     * and the error callback.
     */
    private void showResultToast(String result) {
        Toast.makeText(activity, result, Toast.LENGTH_SHORT).show();
        dismiss();
    }

    /**
     * Maps a button id to a platform; ids other than the four share buttons match no case and
     * nothing is shared. Each branch attaches the image only when media is non-null, because
     * setShareContent stores null when no image was given. Called before setShareContent, title,
     * text and targetUrl are still null.
     */
    public void shareTo(int id) {
        switch (id) {
            case R.id.wechat:
                // 分享到微信
                ShareAction action = new ShareAction(activity)
                        .setPlatform(SHARE_MEDIA.WEIXIN)
                        .setCallback(umShareListener)
                        .withTitle(title)
                        .withText(text)
                        .withTargetUrl(targetUrl);
                if (media != null) {
                    action.withMedia(media);
                }
                action.share();
                break;
            case R.id.wechat_circle:
                // 分享到微信朋友圈
                ShareAction action_circle = new ShareAction(activity)
                        .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                        .setCallback(umShareListener)
                        .withTitle(title)
                        .withText(text)
                        .withTargetUrl(targetUrl);
                if (media != null) {
                    action_circle.withMedia(media);
                }
                action_circle.share();
                break;
            case R.id.qq:
                // 分享到QQ
                ShareAction action_qq = new ShareAction(activity)
                        .setPlatform(SHARE_MEDIA.QQ)
                        .setCallback(umShareListener)
                        .withTitle(title)
                        .withText(text)
                        .withTargetUrl(targetUrl);
                if (media != null) {
                    action_qq.withMedia(media);
                }
                action_qq.share();
                break;
            case R.id.sina:
                // 分享到新浪微博，标题和正文合并
                ShareAction action_sina = new ShareAction(activity)
                        .setPlatform(SHARE_MEDIA.SINA)
                        .setCallback(umShareListener)
                        .withText(title + "\n" + text)
                        .withTargetUrl(targetUrl);
                if (media != null) {
                    action_sina.withMedia(media);
                }
                action_sina.share();
                break;
        }
    }

    public void setOnShareClickListener(OnShareClickListener listener) {
        this.shareListener = listener;
    }

    public void setMedia(UMImage media) {
        this.media = media;
    }

    public void setTargetUrl(String url) {
        this.targetUrl = url;
    }

    /**
     * Blank title and blank targetUrl fall back to built-in defaults, while text is stored as
     * given. A null file clears any earlier image.
     */
    public void setShareContent(String title, String text, File bmp, String targetUrl) {
        this.title = StringUtils.isBlank(title) ? "行者社区－自驾结伴旅行好伴侣" : title;
        this.text = text;
        this.media = bmp != null ? new UMImage(activity, bmp) : null;
        this.targetUrl = StringUtils.isBlank(targetUrl) ? "http://www.roadtrip.example/" : targetUrl;
        shareEnabled = true;
    }

    /**
     * Same as the File overload, but the image comes from a URL string; a blank URL clears any
     * earlier image.
     */
    public void setShareContent(String title, String text, String url, String targetUrl) {
        this.title = StringUtils.isBlank(title) ? "行者社区－自驾结伴旅行好伴侣" : title;
        this.text = text;
        this.media = !StringUtils.isBlank(url) ? new UMImage(activity, url) : null;
        this.targetUrl = StringUtils.isBlank(targetUrl) ? "http://www.roadtrip.example/" : targetUrl;
        shareEnabled = true;
    }

    /**
     * The config is parsed into channels before visibility is updated from it. For example "1,3"
     * hides the Sina row, shows the QQ row and sets hasShareChannels, while "4" alone changes no
     * row and leaves the flag as it was.
     */
    public void setChannels(String channels) {
        this.channelsConfig = channels;
        parseChannels();
        updateChannelVisibility();
        if (this.channels.contains(1) || this.channels.contains(2) || this.channels.contains(3)) {
            hasShareChannels = true;
        }
    }

    /**
     * Once sharing is enabled, a registered listener takes over entirely and shareTo is not
     * called, so that listener must do the sharing itself.
     */
    @Override
    public void onClick(View v) {
        if (shareEnabled) {
            if (shareListener != null) {
                shareListener.onShareItemClick(v);
            } else {
                shareTo(v.getId());
            }
        }
    }

    /**
     * Replaces the built-in sharing; it receives the tapped button, whose id is one of those
     * shareTo switches on.
     */
    public interface OnShareClickListener {
        void onShareItemClick(View v);
    }
}
