/*
 * Shows five notice categories, each with a badge that marks unread notices for the logged-in
 * user. Badge visibility is loaded from per-user boolean preferences when the views are bound, and
 * tagged EventBus events can show a badge while the fragment is registered, from getLayoutId until
 * onDestroyView. Tapping a category hides its badge, stores false for it and opens
 * MyNoticeDetailActivity with a title and a type from 1 to 5 that selects that screen's query.
 */
package com.pelmetro.app.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import com.pelmetro.app.R;
import com.pelmetro.app.base.BaseFragment;
import com.pelmetro.app.core.App;
import com.pelmetro.app.utils.PreferencesUtils;
import com.umeng.analytics.MobclickAgent;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class MyNoticesFragment extends BaseFragment {

    public static Fragment newInstance(int index) {
        return new MyNoticesFragment();
    }

    /**
     * Each badge pairs with one preference key prefix and one EventBus tag of the same name, such
     * as "tag_like" for likeBadge.
     */
    private ImageView systemBadge;
    private ImageView likeBadge;
    private ImageView commentBadge;
    private ImageView postBadge;
    private ImageView applyBadge;

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * 加载sp的数据
     */
    private void cancelLoad() {
        // Sets each badge from the "notice" preferences, keyed by tag name plus user id, so one
        // account's badges do not show for another. For user 42 the like badge reads "tag_like42",
        // and a missing key counts as false. The badge fields must already be assigned, which
        // initData does just before calling this.
        final long userId = App.getInstance().getLoginUid();
        if (PreferencesUtils.getBooleanPref(activity, "notice", "tag_system" + userId, false)) {
            systemBadge.setVisibility(View.VISIBLE);
        } else {
            systemBadge.setVisibility(View.GONE);
        }
        if (PreferencesUtils.getBooleanPref(activity, "notice", "tag_like" + userId, false)) {
            likeBadge.setVisibility(View.VISIBLE);
        } else {
            likeBadge.setVisibility(View.GONE);
        }
        if (PreferencesUtils.getBooleanPref(activity, "notice", "tag_comment" + userId, false)) {
            commentBadge.setVisibility(View.VISIBLE);
        } else {
            commentBadge.setVisibility(View.GONE);
        }
        if (PreferencesUtils.getBooleanPref(activity, "notice", "tag_post" + userId, false)) {
            postBadge.setVisibility(View.VISIBLE);
        } else {
            postBadge.setVisibility(View.GONE);
        }
        if (PreferencesUtils.getBooleanPref(activity, "notice", "tag_apply" + userId, false)) {
            applyBadge.setVisibility(View.VISIBLE);
        } else {
            applyBadge.setVisibility(View.GONE);
        }
    }

    /**
     * EventBus 通知显示徽章
     */
    @Subscriber(tag = "tag_apply")
    private void setApplyBadgeview(int num) {
        // Each subscriber only ever shows its badge, and only for a count above zero; hiding
        // happens in onClick, so a later zero leaves the badge as it is.
        if (num > 0) {
            applyBadge.setVisibility(View.VISIBLE);
        }
    }

    @Subscriber(tag = "tag_comment")
    private void setCommentBadgeview(int num) {
        if (num > 0) {
            commentBadge.setVisibility(View.VISIBLE);
        }
    }

    @Subscriber(tag = "tag_like")
    private void setLikeBadgeview(int num) {
        if (num > 0) {
            likeBadge.setVisibility(View.VISIBLE);
        }
    }

    @Subscriber(tag = "tag_post")
    private void setPostBadgeview(int num) {
        if (num > 0) {
            postBadge.setVisibility(View.VISIBLE);
        }
    }

    @Subscriber(tag = "tag_system")
    private void setSystemtBadgeview(int num) {
        if (num > 0) {
            systemBadge.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // The intent is built once and given the extras of the tapped row; the type values 1 to 5
        // must match the cases in MyNoticeDetailActivity.onRefreshStart.
        Intent intent = new Intent(activity, MyNoticeDetailActivity.class);
        final long userId = App.getInstance().getLoginUid();
        switch (v.getId()) {
            case R.id.ll_system:
                systemBadge.setVisibility(View.GONE);
                // Storing false keeps the badge hidden the next time cancelLoad runs for this
                // user.
                PreferencesUtils.putBooleanPref(activity, "notice", "tag_system" + userId, false);
                intent.putExtra("intent_title", "系统消息");
                intent.putExtra("intent_type", 1);
                startActivity(intent);
                break;

            case R.id.ll_like:
                likeBadge.setVisibility(View.GONE);
                PreferencesUtils.putBooleanPref(activity, "notice", "tag_like" + userId, false);
                intent.putExtra("intent_title", "赞过");
                intent.putExtra("intent_type", 2);
                startActivity(intent);
                break;

            case R.id.ll_comment:
                commentBadge.setVisibility(View.GONE);
                PreferencesUtils.putBooleanPref(activity, "notice", "tag_comment" + userId, false);
                intent.putExtra("intent_title", "评论");
                intent.putExtra("intent_type", 3);
                startActivity(intent);
                break;

            case R.id.ll_post:
                postBadge.setVisibility(View.GONE);
                PreferencesUtils.putBooleanPref(activity, "notice", "tag_post" + userId, false);
                intent.putExtra("intent_title", "帖子");
                intent.putExtra("intent_type", 4);
                startActivity(intent);
                break;

            case R.id.ll_apply:
                applyBadge.setVisibility(View.GONE);
                PreferencesUtils.putBooleanPref(activity, "notice", "tag_apply" + userId, false);
                intent.putExtra("intent_title", "关注");
                intent.putExtra("intent_type", 5);
                startActivity(intent);
                break;

            default:
                break;
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Clicks from all five rows go to onClick, and the badges are looked up before cancelLoad
        // sets their visibility.
        findView(R.id.ll_system).setOnClickListener(this);
        findView(R.id.ll_like).setOnClickListener(this);
        findView(R.id.ll_comment).setOnClickListener(this);
        findView(R.id.ll_post).setOnClickListener(this);
        findView(R.id.ll_apply).setOnClickListener(this);

        systemBadge = (ImageView) findView(R.id.iv_system);
        likeBadge = (ImageView) findView(R.id.iv_like);
        commentBadge = (ImageView) findView(R.id.iv_comment);
        postBadge = (ImageView) findView(R.id.iv_post);
        applyBadge = (ImageView) findView(R.id.iv_apply);

        cancelLoad();
    }

    @Override
    protected int getLayoutId() {
        // Registration happens here, when the base class asks for the layout, and pairs with the
        // unregister call in onDestroyView.
        EventBus.getDefault().register(this);
        return R.layout.fragment_my_notices;
    }

    @Override
    protected void onResult(int actionType, Bundle args) {

    }

    @Override
    public void onPause() {
        super.onPause();
        // onPageEnd pairs with the onPageStart in onResume under the same page name.
        MobclickAgent.onPageEnd("MyNotices");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("MyNotices"); // 统计页面
    }

}
