/*
 * Drives a private-message chat ListView: the constructor attaches a PrivateMessageAdapter and
 * asks the listener for the newest page, and the listener's results come back through
 * onMessagesLoaded, onMessageSent and their failure callbacks. Each arrival is merged into a copy
 * of the shown list, deduplicated by id, sorted by ascending id and set on the adapter. getSinceId
 * reads the two ends of that sorted list to build the next fetch.
 */
package com.pelmetro.app.component;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelmetro.app.adapter.PrivateMessageAdapter;
import com.pelmetro.app.entity.PrivateMessage;
import com.pelmetro.app.entity.User;
import com.pelmetro.app.logic.UserLogic;
import com.pelmetro.app.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 私信聊天列表：按 id 升序显示（旧的在上），sinceType 1 取 sinceId 之前的旧消息，0 取之后的新消息
 */
public class MessageListHelper {

	public static final int PAGE_SIZE = 20;

	public interface MessageListListener {
		void fetchMessages(long sinceId, int sinceType);

		void onDeleteMessage(long messageId, PrivateMessage message);
	}

	private final MessageListListener listener;
	private final ListView listView;
	private final PrivateMessageAdapter adapter;

	public MessageListHelper(MessageListListener listener, long targetUid, String avatar, ListView listView) {
		this.listener = listener;
		this.listView = listView;
		adapter = new PrivateMessageAdapter(listView.getContext());
		adapter.setOtherAvatarUrl(avatar);
		listView.setAdapter(adapter);
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// getItemAt gives null for a position outside the items, and confirmDelete then
				// does nothing.
				confirmDelete(adapter.getItemAt(position));
				return true;
			}
		});
		// 首次取最新一页
		listener.fetchMessages(0, 0);
	}

	private void confirmDelete(final PrivateMessage message) {
		if (message == null) {
			return;
		}
		new AlertDialog.Builder(listView.getContext()).setMessage("删除这条私信?")
				.setPositiveButton("删除", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onDeleteMessage(message.getId(), message);
					}
				}).setNegativeButton("取消", null).show();
	}

	/** 1：最旧一条的 id（取更早的消息）；否则最新一条的 id；没有消息时为 0 */
	public long getSinceId(int sinceType) {
		List<PrivateMessage> items = adapter.getItems();
		if (items.isEmpty()) {
			return 0;
		}
		// The list is kept sorted ascending, so index 0 is the oldest message and the last index
		// the newest.
		return sinceType == 1 ? items.get(0).getId() : items.get(items.size() - 1).getId();
	}

	public void onMessagesLoaded(Bundle bundle) {
		User targetUser = bundle.getParcelable(UserLogic.keyTargetUser);
		if (adapter.getOtherAvatarUrl() == null && targetUser != null) {
			adapter.setOtherAvatarUrl(targetUser.getAvatarImg());
		}
		List<PrivateMessage> loaded = bundle.getParcelableArrayList(UserLogic.keyUserMessages);
		boolean older = bundle.getInt("intent_since_type", 0) == 1;
		// An empty result for newer messages also ends here, but only an older fetch tells the
		// user there is nothing more.
		if (loaded == null || loaded.isEmpty()) {
			if (older) {
				ToastUtils.show(listView.getContext(), "没有更早的消息了");
			}
			return;
		}
		int before = adapter.getItems().size();
		List<PrivateMessage> items = new ArrayList<>(adapter.getItems());
		for (PrivateMessage message : loaded) {
			// Ids already shown are skipped, so a page that overlaps the current list adds only
			// the new messages.
			if (indexOf(message.getId()) < 0) {
				items.add(message);
			}
		}
		sort(items);
		adapter.setData(items);
		// Older messages sort in front of the shown ones; for example 20 shown plus 15 older gives
		// 35 items, and selecting 15 keeps the message that was first at the top.
		if (older && before > 0) {
			// 保持原来的第一条在原处
			listView.setSelection(items.size() - before);
		} else {
			scrollToBottom();
		}
	}

	public void onMessagesLoadFailed() {
		if (adapter.getItems().isEmpty()) {
			ToastUtils.show(listView.getContext(), "私信加载失败，下拉重试");
		}
	}

	public void onMessageSent(PrivateMessage message) {
		// Fetching with the newest id and type 0 asks only for messages after the last one shown.
		if (message == null) {
			// 回复里没有消息体：取一次新消息
			listener.fetchMessages(getSinceId(0), 0);
			return;
		}
		message.setIsSend(1);
		message.setSendState(1);
		if (indexOf(message.getId()) < 0) {
			List<PrivateMessage> items = new ArrayList<>(adapter.getItems());
			items.add(message);
			sort(items);
			adapter.setData(items);
		}
		scrollToBottom();
	}

	public void onMessageSendFailed() {
		ToastUtils.show(listView.getContext(), "发送失败");
	}

	private int indexOf(long id) {
		List<PrivateMessage> items = adapter.getItems();
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getId() == id) {
				return i;
			}
		}
		return -1;
	}

	private static void sort(List<PrivateMessage> items) {
		Collections.sort(items, new Comparator<PrivateMessage>() {
			@Override
			public int compare(PrivateMessage a, PrivateMessage b) {
				// Compares rather than subtracting, since the difference of two long ids could
				// overflow the int result.
				return a.getId() < b.getId() ? -1 : (a.getId() == b.getId() ? 0 : 1);
			}
		});
	}

	private void scrollToBottom() {
		// Posting runs the selection on a later pass of the UI thread, after the adapter update,
		// so getCount includes the added rows.
		listView.post(new Runnable() {
			@Override
			public void run() {
				listView.setSelection(adapter.getCount() - 1);
			}
		});
	}
}
