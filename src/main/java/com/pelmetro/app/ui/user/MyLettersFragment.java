/*
 * Lists the logged-in user's conversation contacts from the local database, on a background
 * thread, and lets the user open a chat or delete a contact. Each database job (load, delete, mark
 * read) runs on its own thread and posts a message with what 1, 20 or 30 to the handler, so the
 * adapter is only changed on the handler's thread. clickedLinkman and longPressedLinkman are set
 * by the click handlers and read later by those threads and the handler. A long press opens the
 * popup menu built once in initView, and its delete button removes the pressed contact.
 */
package com.pelmetro.app.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.pelmetro.app.R;
import com.pelmetro.app.adapter.LinkmanAdapter;
import com.pelmetro.app.base.BaseListAdapter;
import com.pelmetro.app.base.BaseListFragment;
import com.pelmetro.app.core.App;
import com.pelmetro.app.entity.Linkman;
import com.pelmetro.app.utils.LogUtils;
import com.pelmetro.app.utils.MiscUtils;
import com.pelmetro.app.utils.ToastUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MyLettersFragment extends BaseListFragment<Linkman> implements AdapterView.OnItemLongClickListener {
	private LinkmanAdapter lettersAdapter;
	private DbUtils dbUtils;

	private PopupWindow menuPopup;
	private View menuView;
	private RelativeLayout anchorLayout;

	private Linkman clickedLinkman;
	private Linkman longPressedLinkman;

	/**
	 * The handler is created with the fragment, so on the main thread it runs messages there. It
	 * dispatches 1 to load the list, 20 to remove a deleted row and 30 to open a chat after
	 * marking it read.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				List<Linkman> linkmen = (List<Linkman>) msg.obj;
				handleLetters(linkmen);
				break;
			case 20:
				// Removes the contact that the delete thread has just removed from the database.
				adapter.removeItem((Linkman) msg.obj);
				ToastUtils.show(activity, "删除成功");
				break;
			// The chat target comes from the clickedLinkman field at the time the message is
			// handled, not from the message itself.
			case 30:
				adapter.notifyDataSetChanged();
				Intent intent = new Intent(getActivity(),PrivateMessageActivity.class);
				intent.putExtra("intent_target_user_id",clickedLinkman.getUserId());
				intent.putExtra("intent_target_user_name",clickedLinkman.getNickName());
				intent.putExtra("intent_target_user_avatar",clickedLinkman.getAvatarImg());
				startActivity(intent);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	// 处理返回的联系人列表
	private void handleLetters(List<Linkman> data) {
		// Uses the same state rules as a paged list. The whole contact list arrives in one query,
		// so with a page size of 20, 5 contacts give state 2, and no contacts on an empty list
		// give state 0.
		int state;
		emptyLayout.setErrorType(4);
		onRefreshComplete();// 刷新完成
		if (pageIndex == 0)
			adapter.clearData();// 清除数据
		if (adapter.getCount() + data.size() == 0) {
			state = 0;
		} else if (data.size() == 0 || data.size() < getPageSize()) {
			state = 2;
			adapter.notifyDataSetChanged();
		} else {
			state = 1;
		}
		adapter.setState(state);
		adapter.addData(data);
		// An empty list after appending either shows empty-layout type 3 when needCache is true,
		// or resets the adapter to state 0.
		if (adapter.getCount() == 0) {
			if (needCache()) {
				emptyLayout.setErrorType(3);
			} else {
				adapter.setState(0);
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * sectionNumber is not used; each call returns a new fragment.
	 */
	public static Fragment newInstance(int sectionNumber) {
		return new MyLettersFragment();
	}

	private void cancelLoading() {
		// Builds the long-press menu once as a full-screen focusable popup, so key events reach
		// menuView and Back can dismiss it. toggleMenu needs this to have run first.
		menuView = LayoutInflater.from(activity).inflate(R.layout.menu_letters_manage, null);
		menuPopup = new PopupWindow(menuView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		menuPopup.setFocusable(true);
		menuPopup.setTouchable(true);
		menuPopup.setOutsideTouchable(true);
		menuView.findViewById(R.id.rl_menu_main).setOnClickListener(this);
		menuView.findViewById(R.id.tv_btn_delete).setOnClickListener(this);
		menuView.findViewById(R.id.tv_btn_cancel).setOnClickListener(this);

		menuView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					menuPopup.dismiss();
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * Shows the menu centred over the page content, or hides it if it is already showing.
	 */
	private void toggleMenu() {
		if (!menuPopup.isShowing()) {
			MiscUtils.dpToPx(activity, 41.0F);
			menuPopup.showAtLocation(anchorLayout, Gravity.CENTER, 0, 0);
		} else {
			menuPopup.dismiss();
		}
	}

	private void deleteLinkman() {
		// The pressed contact is copied into a final local, so a later long press cannot change
		// which contact this thread deletes. A database error returns before any message is sent,
		// and the row stays in the list.
		final Linkman linkman = longPressedLinkman;
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					dbUtils.deleteById(Linkman.class, linkman.getId());
				} catch (DbException e) {
					e.printStackTrace();
					return;
				}
				Message message = new Message();
				message.what = 20;
				message.obj = linkman;
				handler.sendMessage(message);
			}
		});
		thread.start();
	}

	/**
	 * Clears the unread count in memory and in the database. Message 30 is sent even if the update
	 * fails, so the chat still opens.
	 */
	private void markLetterRead() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					clickedLinkman.setLetterCount(0);
					dbUtils.update(clickedLinkman);
				} catch (DbException e) {
					e.printStackTrace();
				}
				Message message = new Message();
				message.what = 30;
				handler.sendMessage(message);
			}
		});
		thread.start();
	}

	@Override
	protected void handleArguments(int id, Bundle bundle) {
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		// super runs first so that listView exists before the long-click listener is set on it.
		super.initView(savedInstanceState);
		anchorLayout = (RelativeLayout) findView(R.id.rl_page_content);
		cancelLoading();
		listView.setOnItemLongClickListener(this);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_my_letters;
	}

	@Override
	protected void onNoRequest() {
		// Loads contacts owned by the logged-in user, ordered by update_time. A failed or null
		// query becomes an empty list, so handleLetters always receives a list.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				List<Linkman> linkmen = null;
				try {
					linkmen = dbUtils.findAll(Selector.from(Linkman.class).where("owner_id", "=", App.getInstance().getLoginUid()).orderBy("update_time", true));
				} catch (DbException e) {
					e.printStackTrace();
				}
				if (linkmen == null) {
					linkmen = new ArrayList<Linkman>();
				}
				LogUtils.logInfo("app", "list=" + linkmen.toString());
				Message message = new Message();
				message.what = 1;
				message.obj = linkmen;
				handler.sendMessage(message);
			}
		});
		thread.start();
	}

	@Override
	public BaseListAdapter<Linkman> createAdapter() {
		lettersAdapter = new LinkmanAdapter(activity);
		return lettersAdapter;
	}

	@Override
	public void onClick(View v) {
		// All three buttons close the menu, and only delete then removes longPressedLinkman.
		switch (v.getId()) {
		case R.id.rl_menu_main:
			if (menuPopup != null && menuPopup.isShowing()) {
				menuPopup.dismiss();// 关闭
			}
			break;
		case R.id.tv_btn_delete: // 删除
			if (menuPopup != null && menuPopup.isShowing()) {
				menuPopup.dismiss();// 关闭
			}
			deleteLinkman();
			break;
		case R.id.tv_btn_cancel: // 隐藏
			if (menuPopup != null && menuPopup.isShowing()) {
				menuPopup.dismiss();// 关闭
			}
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The database handle is shared by the load, delete and mark-read threads.
		dbUtils = App.getInstance().getDbUtils();// 从数据库初始化
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		clickedLinkman = adapter.getItemAt(position);
		if (clickedLinkman != null) {
			// Unread letters are cleared first, and the handler then opens the chat through
			// message 30. With no unread letters, the chat opens at once.
			if (clickedLinkman.getLetterCount() > 0) {
				markLetterRead();
			} else {
				Intent intent = new Intent(getActivity(),PrivateMessageActivity.class);
				intent.putExtra("intent_target_user_id",clickedLinkman.getUserId());
				intent.putExtra("intent_target_user_name",clickedLinkman.getNickName());
				intent.putExtra("intent_target_user_avatar",clickedLinkman.getAvatarImg());
				startActivity(intent);
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		longPressedLinkman = adapter.getItemAt(position);
		if (longPressedLinkman != null) {
			toggleMenu();
		}
		// Returning true consumes the long press, so onItemClick does not also fire for it.
		return true;
	}

    @Override
    public void onPause() {
        super.onPause();
        // The page end and start are reported in pairs under one page name.
        MobclickAgent.onPageEnd("MyLinkMans");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("MyLinkMans");
    }
}
