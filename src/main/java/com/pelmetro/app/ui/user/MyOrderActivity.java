/*
 * Shows the signed-in user's orders in a paged list filtered by a radio group, and lets each row
 * cancel, confirm receipt, delete, pay, ask for a refund or remind the seller to ship. Requests go
 * out as intents through dispatchIntent, each carrying a success and a failure notice id, and
 * results come back through onDataReceived keyed by those ids. The filter status and pageIndex
 * decide the request built in onRefreshStart. onDataLoaded replaces or appends rows and sets the
 * adapter's paging state, which onScrollStateChange reads to fetch the next page. Order actions
 * store their target order in a field before dispatch so the reply can update that row in place,
 * and badge counts are fetched again after changes.
 */
package com.pelmetro.app.ui.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pelmetro.app.R;
import com.pelmetro.app.adapter.OrderAdapter;
import com.pelmetro.app.base.BaseActivity;
import com.pelmetro.app.core.App;
import com.pelmetro.app.entity.Order;
import com.pelmetro.app.listener.IOrderBtnClickListener;
import com.pelmetro.app.logic.CommonLogic;
import com.pelmetro.app.ui.product.OrderDetailActivity;
import com.pelmetro.app.ui.product.OrderRefundActivity;
import com.pelmetro.app.ui.product.PayConfirmActivity;
import com.pelmetro.app.utils.DialogUtils;
import com.pelmetro.app.utils.LogUtils;
import com.pelmetro.app.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 我的订单
 */
public class MyOrderActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        IOrderBtnClickListener {
    private ListView orderListView;
    private RadioGroup radioGroup;
    private TextView allBadge;
    private TextView submittedBadge;
    private TextView payedBadge;
    private TextView deliveredBadge;

    private OrderAdapter adapter;

    /**
     * Current filter: 0 for all orders, or 1000, 2000 or 3000 for the tabs chosen in the radio
     * group. onRefreshStart reads it to pick the request's status and notice ids.
     */
    private int status = 0;
    /**
     * Orders stored by the confirm dialogs at the moment a request is sent; the 420, 422 and 424
     * replies use them to find the row to change. Each field holds one order, so a second request
     * of the same kind replaces the first before its reply arrives.
     */
    private Order cancelOrder;
    private Order deleteOrder;
    private Order confirmOrder;

    /**
     * Matches by reference (==), not by id, so only the same Order instance that is still in the
     * adapter is found. After a reload has replaced the rows this returns -1 and the reply leaves
     * the list unchanged. A null order also gives -1 without scanning.
     */
    private int findPosition(Order order) {
        for (int i = 0; order != null && i < adapter.getCount(); i++) {
            if (adapter.getItemAt(i) == order) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Fills the three tab badges from the count reply (436). A missing key reads as 0 from the
     * Bundle, so that badge is hidden rather than showing "0".
     */
    private void updateBadges(Bundle args) {
        int submitedCount = args.getInt("submitedCount");
        int payedCount = args.getInt("payedCount");
        int deliveredCount = args.getInt("deliveredCount");
        if (submitedCount > 0) {
            submittedBadge.setVisibility(View.VISIBLE);
            submittedBadge.setText(String.valueOf(submitedCount));
        } else {
            submittedBadge.setVisibility(View.GONE);
        }
        if (payedCount > 0) {
            payedBadge.setVisibility(View.VISIBLE);
            payedBadge.setText(String.valueOf(payedCount));
        } else {
            payedBadge.setVisibility(View.GONE);
        }
        if (deliveredCount > 0) {
            deliveredBadge.setVisibility(View.VISIBLE);
            deliveredBadge.setText(String.valueOf(deliveredCount));
        } else {
            deliveredBadge.setVisibility(View.GONE);
        }
    }

    /**
     * Handles a page of orders for any of the four filters.
     */
    private void onDataLoaded(Bundle args) {
        LogUtils.logDebug("app", "getDataSuccess");
        emptyLayout.setErrorType(4);
        finishRefresh();

        List list = args.getParcelableArrayList("data_list");
        // Clearing on the first page, before counting, makes a refresh replace the list, so
        // totalSize counts only the new rows.
        if (pageIndex == 0) {
            adapter.clearData();
        }
        int totalSize = adapter.getCount() + list.size();

        int newState;
        if (totalSize == 0) {
            newState = 0;
        } else {
            // With a page size of 20: a reply of 20 rows gives state 1, so scrolling to the footer
            // loads another page. A reply of 7 rows, or none while rows are already shown, gives
            // state 2, which onScrollStateChange does not treat as loadable, so paging stops.
            if (list.size() == 0 || list.size() < getPageSize()) {
                newState = 2;
            } else {
                newState = 1;
            }
        }
        adapter.setState(newState);
        adapter.addData(list);
        // When the list holds exactly one item after adding, isAutoLoad chooses between error type
        // 3 on the empty layout and resetting the adapter state to 0 with a redraw.
        if (adapter.getCount() == 1) {
            if (isAutoLoad()) {
                emptyLayout.setErrorType(3);
            } else {
                adapter.setState(0);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Selecting the tab that is already active does nothing. Otherwise it resets to page 0 and
     * clears the rows, then requests again. status must be set before onRefreshStart because that
     * method reads it to build the request.
     */
    private void switchStatus(int status) {
        if (status != this.status) {
            pageIndex = 0;
            this.status = status;
            emptyLayout.setErrorType(2);
            adapter.clearData();
            onRefreshStart();
        }
    }

    private void initViews() {
        orderListView = (ListView) findViewById(R.id.listview);
        radioGroup = (RadioGroup) findViewById(R.id.rg_btn);
        allBadge = (TextView) findViewById(R.id.tv_badge_all);
        submittedBadge = (TextView) findViewById(R.id.tv_badge_submited);
        payedBadge = (TextView) findViewById(R.id.tv_badge_payed);
        deliveredBadge = (TextView) findViewById(R.id.tv_badge_delivered);

        setListView(orderListView);

        initClickView(R.id.btn_back);
        setTitleText(R.id.tv_title, "我的订单", R.color.text_header);

        initRefreshLayout(R.id.swiperefreshlayout);
        initEmptyLayout(R.id.error_layout);

        initAdapter();

        listView.setOnScrollListener(this);
        // Every tab change also refetches the badge counts. An id not matched here, including the
        // "all" button, falls back to status 0.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                requestBadges();
                if (checkedId == R.id.rb_order_submited) {
                    switchStatus(1000);
                } else if (checkedId == R.id.rb_order_payed) {
                    switchStatus(2000);
                } else if (checkedId == R.id.rb_order_delivered) {
                    switchStatus(3000);
                } else {
                    switchStatus(0);
                }
            }
        });
    }

    /**
     * On first creation it builds the adapter, makes this activity its button listener and starts
     * loading page 0 if the base class allows refreshing. An existing adapter is only reattached.
     * A recorded lastErrorState other than -1 overrides the empty-layout type set here.
     */
    private void initAdapter() {
        if (adapter != null) {
            listView.setAdapter(adapter);
            emptyLayout.setErrorType(4);
        } else {
            adapter = new OrderAdapter(context);
            listView.setAdapter(adapter);
            adapter.setBtnClickListener(this);
            if (isRefreshable()) {
                emptyLayout.setErrorType(2);
                refreshState = 0;
                reload(false);
            } else {
                emptyLayout.setErrorType(4);
            }
        }
        listView.setOnItemClickListener(this);
        if (lastErrorState != -1) {
            emptyLayout.setErrorType(lastErrorState);
        }
    }

    /**
     * Starts the next page when the footer is the last visible row. It is skipped while the list
     * is empty or while refreshState is 1 or 2.
     */
    @Override
    protected void onScrollStateChange(AbsListView view, int scrollState) {
        if (adapter == null) {
            return;
        }
        if (adapter.getCount() == 0) {
            return;
        }
        if (refreshState == 2 || refreshState == 1) {
            return;
        }
        boolean isLastItemVisible = false;
        try {
            // getPositionForView can fail when the footer is not attached. Any exception counts as
            // "not visible" so scrolling never crashes here.
            isLastItemVisible = view.getPositionForView(adapter.getFooterView()) == view.getLastVisiblePosition();
        } catch (Exception e) {
            isLastItemVisible = false;
        }
        // load the next page once the footer is visible and more data may follow
        if (refreshState == 0) {
            if (isLastItemVisible && (adapter.getState() == 1 || adapter
                    .getState() == 5)) {
                pageIndex++;
                // Setting refreshState to 2 before reload means further scroll events return early
                // until the reply, so the same page is not requested twice.
                refreshState = 2;
                reload(false);
                adapter.setFooterViewLoading();
            }
        }
    }

    /**
     * Ids come in success/failure pairs that follow the ids chosen in onRefreshStart and in each
     * order action.
     */
    @Override
    protected void onDataReceived(int what, Bundle bundle) {
        Order order;
        switch (what) {
            case 410:
            case 412:
            case 414:
            case 416:
                onDataLoaded(bundle);
                break;
            case 411:
            case 413:
            case 415:
            case 417:
                finishRefresh();
                // Undoing the increment from onScrollStateChange makes the next scroll retry the
                // same page. For example, a failure while loading page 3 sets pageIndex back to 2.
                // Page 0 is never taken below zero.
                if (pageIndex > 0) {
                    pageIndex--;
                }
                break;
            case 420:
                ToastUtils.show(context, "取消订单成功");
                // Updates the row in place instead of reloading, using the order recorded when the
                // request was sent.
                if (findPosition(cancelOrder) >= 0) {
                    adapter.setOrderStatus(findPosition(cancelOrder), 9000);
                }
                requestBadges();
                break;
            case 421:
                ToastUtils.show(context, "取消订单失败");
                break;
            case 422:
                ToastUtils.show(context, "删除订单成功");
                // The order recorded when the request was sent is removed if still in the list.
                order = deleteOrder;
                if (findPosition(order) >= 0) {
                    adapter.removeItem(order);
                }
                break;
            case 423:
                ToastUtils.show(context, "删除订单失败");
                break;
            // A successful receipt confirmation shows no toast. It only moves the row to status
            // 4000 and refreshes the badges.
            case 424:
                if (findPosition(confirmOrder) >= 0) {
                    adapter.setOrderStatus(findPosition(confirmOrder), 4000);
                }
                requestBadges();
                break;
            case 425:
                ToastUtils.show(context, "确认收货失败");
                break;
            case 426:
                ToastUtils.show(context, "已经提醒商家发货");
                break;
            case 427:
                ToastUtils.show(context, "提醒发货失败");
                break;
            case 436:
                updateBadges(bundle);
                break;
            default:
                break;
        }
    }

    /**
     * Maps the filter to its reply ids: 1000 gives 412/413, 2000 gives 414/415, 3000 gives
     * 416/417, and any other value gives 410/411.
     */
    @Override
    protected void onRefreshStart() {
        int what;
        int whatErr;
        if (status == 1000) {
            what = 412;
            whatErr = 413;
        } else if (status == 2000) {
            what = 414;
            whatErr = 415;
        } else if (status == 3000) {
            what = 416;
            whatErr = 417;
        } else {
            what = 410;
            whatErr = 411;
        }
        Intent intent = new Intent(CommonLogic.ACTION_ORDER_LIST);
        intent.putExtra("intent_status", status);
        intent.putExtra("intent_page_index", pageIndex);
        intent.putExtra("intent_page_size", getPageSize());
        intent.putExtra("intent_notice_id_success", what);
        intent.putExtra("intent_notice_id_failed", whatErr);
        dispatchIntent(intent);
    }

    /**
     * Registers every notice id that this class puts in an intent as a success or failure id, from
     * the four list pairs up to the count pair 436/437.
     */
    @Override
    protected void initView() {
        App.getInstance().registerActivityEvents(this,
                410, 411, 412, 413, 414, 415, 416, 417,
                420, 421, 422, 423, 424, 425, 426, 427,
                436, 437);
    }

    /**
     * EventBus delivers payment results under the "paysuccess" tag. A successful payment reloads
     * the list and counts, because the paid order's status and the tab counts change.
     */
    @Subscriber(tag = "paysuccess")
    public void noticePaySuccess(boolean paySuccess) {
        if (paySuccess) {
            reload(true);
            requestBadges();
        }
    }

    @Override
    protected void release() {
        App.getInstance().unregisterActivity(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * Both refund buttons open the same refund screen with the order id.
     */
    @Override
    public void onClickBtnBack(View v, int position) {
        Order order = adapter.getItemAt(position);
        if (order != null) {
            Intent intent = new Intent(context, OrderRefundActivity.class);
            intent.putExtra("intent_id", order.getId());
            startActivity(intent);
        }

    }

    @Override
    public void onClickBtnBackMoney(View v, int position) {
        Order order = adapter.getItemAt(position);
        if (order != null) {
            Intent intent = new Intent(context, OrderRefundActivity.class);
            intent.putExtra("intent_id", order.getId());
            startActivity(intent);
        }

    }

    /**
     * Nothing is sent until the dialog is confirmed. Only then is the order stored and the cancel
     * request sent, with 420 and 421 as its reply ids.
     */
    @Override
    public void onClickBtnCancel(View v, int position) {
        final Order order = adapter.getItemAt(position);
        if (order != null) {
            DialogUtils.showConfirmDialog(context, "确定取消订单吗？", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    cancelOrder = order;
                    Intent intent = new Intent(CommonLogic.ACTION_ORDER_CANCEL);
                    intent.putExtra("intent_id", order.getId());
                    intent.putExtra("intent_notice_id_success", 420);
                    intent.putExtra("intent_notice_id_failed", 421);
                    dispatchIntent(intent);
                }
            }).show();
        }
    }

    @Override
    public void onClickBtnConfirm(View v, int position) {
        final Order order = adapter.getItemAt(position);
        if (order != null) {
            DialogUtils.showConfirmDialog(context, "确认收货", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    confirmOrder = order;
                    Intent intent = new Intent(CommonLogic.ACTION_ORDER_CONFIRM);
                    intent.putExtra("intent_id", order.getId());
                    intent.putExtra("intent_notice_id_success", 424);
                    intent.putExtra("intent_notice_id_failed", 425);
                    dispatchIntent(intent);
                }
            }).show();
        }
    }

    @Override
    public void onClickBtnDelete(View v, int position) {
        final Order order = adapter.getItemAt(position);
        if (order != null) {
            DialogUtils.showConfirmDialog(context, "确定删除该单吗？", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    deleteOrder = order;
                    Intent intent = new Intent(CommonLogic.ACTION_ORDER_DELETE);
                    intent.putExtra("intent_id", order.getId());
                    intent.putExtra("intent_notice_id_success", 422);
                    intent.putExtra("intent_notice_id_failed", 423);
                    dispatchIntent(intent);
                }
            }).show();
        }
    }

    @Override
    public void onClickBtnPayment(View v, int position) {
        Order order = adapter.getItemAt(position);
        if (order != null) {
            Intent intent = new Intent(context, PayConfirmActivity.class);
            intent.putExtra("intent_id", order.getId());
            startActivity(intent);
        }
    }

    /**
     * The shipping reminder is sent at once, with no confirmation dialog and no stored order,
     * because its replies (426/427) only show a toast.
     */
    @Override
    public void onClickBtnProvided(View v, int position) {
        Order order = adapter.getItemAt(position);
        if (order != null) {
            Intent intent = new Intent(CommonLogic.ACTION_ORDER_REMIND);
            intent.putExtra("intent_id", order.getId());
            intent.putExtra("intent_notice_id_success", 426);
            intent.putExtra("intent_notice_id_failed", 427);
            dispatchIntent(intent);
        }
    }

    /**
     * Registering with EventBus comes before the login check so that onDestroy, which always
     * unregisters, stays balanced even when the activity finishes at once. A failed check returns
     * before setContentView, so no views or requests are set up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        if (!checkLogin(true)) {
            finish();
            return;
        }
        setContentView(R.layout.activity_my_order);
        initViews();
        requestBadges();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Opens the detail screen for the tapped order. A null item from getItemAt is ignored.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Order order = adapter.getItemAt(position);
        if (order != null) {
            Intent intent = new Intent(context, OrderDetailActivity.class);
            intent.putExtra("intent_id", order.getId());
            startActivity(intent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /**
     * Asks for the per-status counts. The reply 436 carries them to updateBadges.
     */
    public void requestBadges() {
        Intent intent = new Intent(CommonLogic.ACTION_ORDER_COUNT);
        intent.putExtra("intent_notice_id_success", 436);
        intent.putExtra("intent_notice_id_failed", 437);
        dispatchIntent(intent);
    }
}
