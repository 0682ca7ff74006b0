/*
 * Lazy-loading, paged list of comments for one event. initView reads the event id from the
 * arguments and requests data, and onNoRequest dispatches a request for the current page.
 * handleArguments routes the reply, 154 for success and 155 for failure. Loaded pages go into the
 * adapter, which also carries a footer state (empty, more, no more), and tapping an avatar opens
 * the commenter's user space.
 */
package com.pelmetro.app.ui.event;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import com.pelmetro.app.R;
import com.pelmetro.app.adapter.EventCommentAdapter;
import com.pelmetro.app.base.BaseListAdapter;
import com.pelmetro.app.base.BaseListFragment;
import com.pelmetro.app.entity.EventComment;
import com.pelmetro.app.listener.IAvatarImgClickListener;
import com.pelmetro.app.logic.EventLogic;
import com.pelmetro.app.ui.user.UserSpaceActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class EventDetailCommentsFragment extends BaseListFragment<EventComment> implements
        IAvatarImgClickListener {

	private long eventId;

	/**
	 * Page 0 replaces the list and later pages append. With a page size of 10, a first page of 4
	 * gives state 2, a full page of 10 gives state 1, and an empty first page with no existing
	 * rows gives state 0.
	 */
	private void onCommentsLoaded(Bundle bundle) {
		List<EventComment> list = bundle.getParcelableArrayList(EventLogic.keyEventComments);

        emptyLayout.setErrorType(4);
        onRefreshComplete();
        if (pageIndex == 0) {
            adapter.clearData();
        }
		// 列表状态：0 空，1 可加载更多，2 没有更多
		if (adapter.getCount() + list.size() == 0) {
			adapter.setState(0);
		} else if (list.size() == 0 || list.size() < getPageSize()) {
            adapter.notifyDataSetChanged();
			adapter.setState(2);
		} else {
			adapter.setState(1);
        }
		adapter.addData(list);
        if (adapter.getCount() == 1) {
            adapter.setState(0);
            adapter.notifyDataSetChanged();
        }
	}

	private View.OnTouchListener cancelLoading() {
		return new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		};
	}

    @Override
	protected void handleArguments(int protocol, Bundle bundle) {
		switch (protocol) {
		case 154:
			onCommentsLoaded(bundle);
			break;
		case 155:
			onRefreshComplete();
            emptyLayout.setErrorType(4);
			// A failed page is taken back off the count so the next load asks for the same page
			// again; page 0 stays at 0.
			if (pageIndex > 0) {
				pageIndex--;
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		// A missing key gives 0, which is sent with the request unchanged.
		eventId = getArguments().getLong("intent_event_id", 0);

		isLazy = true;
        super.initView(savedInstanceState);

		((EventCommentAdapter) adapter).setAvatarImgClickListener(this);
		requestData(false);

        findView(android.R.id.list).setOnTouchListener(cancelLoading());
        emptyLayout.setOnTouchListener(cancelLoading());
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_event_detail_comments;
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("EventDetailComments");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("EventDetailComments");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:

			break;
		}
	}

	@Override
	protected void onNoRequest() {
		// Sends the event id with the current pageIndex and page size; the result comes back
		// through handleArguments.
		Intent intent = new Intent(EventLogic.actionEventCommentList);
		intent.putExtra("intent_event_id", eventId);
		intent.putExtra("intent_page_index", pageIndex);
		intent.putExtra("intent_page_size", getPageSize());
		dispatchIntent(intent);
	}

	@Override
	public BaseListAdapter<EventComment> createAdapter() {
		return new EventCommentAdapter(activity);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		EventComment entity = adapter.getItemAt(position);
		if (entity == null) {
			return;
		}
	}

	@Override
    public void onAvatarImgClick(View view, int position) {
        // Ignores positions without an item and comments whose creator id is not positive, then
        // opens that creator's user space.
        EventComment entity = adapter.getItemAt(position);
        if (entity == null)
            return;
        if (entity.getCreatorId() <= 0)
            return;
        // 向用户空间页面跳转
        Intent intent = new Intent(activity, UserSpaceActivity.class);
        intent.putExtra("intent_target_user_id", entity.getCreatorId());

        startActivity(intent);
    }

}
