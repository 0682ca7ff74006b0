/*
 * Shows one product's detail screen. onCreate picks the product id, builds the views and calls
 * onRefreshStart, which dispatches a detail request. The success notice 402 comes back through
 * onDataReceived to bindProduct, which fills the price, freight and sales text and loads the HTML
 * description into a WebView. Each time a page finishes, a script is injected that routes image
 * taps to ImageJsBridge, which opens PhotoDetailActivity on the page's image list. The order
 * button opens OrderCommitActivity only when the login check passes and a product has been bound.
 */
package com.pelmetro.app.ui.product;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmetro.app.R;
import com.pelmetro.app.base.BaseActivity;
import com.pelmetro.app.core.App;
import com.pelmetro.app.entity.Product;
import com.pelmetro.app.logic.CommonLogic;
import com.pelmetro.app.ui.common.PhotoDetailActivity;
import com.pelmetro.app.utils.LayoutUtils;
import com.pelmetro.app.utils.LogUtils;
import com.pelmetro.app.utils.StringUtils;
import com.pelmetro.app.widget.ObservableScrollView;
import com.pelmetro.app.widget.WDImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 装备详情
 */
@SuppressLint("SetJavaScriptEnabled")
public class ProductDetailActivity extends BaseActivity{

    /**
     * Id sent with every detail request; set once in onCreate, and 0 when neither the saved state
     * nor the intent supplies one.
     */
    private long productId;
    private WDImageView coverImage;
    private TextView nameView;
    private TextView salePriceView;
    private TextView marketPriceView;
    private TextView freightView;
    private TextView saledCountView;
    private TextView makeOrderButton;
    private LinearLayout headerLayout;
    private WebView webView;
    /**
     * Last bound product; it stays null until a successful response arrives, and the order click
     * handler depends on that.
     */
    private Product product;
    /**
     * Pixels the cover extends below the detail header, set in initViews; for example, a 560 px
     * cover under a 150 px header gives 410.
     */
    private int coverScrollRange = 0;

    /**
     * 绑定类
     */
    public class ImageJsBridge {
        /**
         * The activity passed in by loadDescription, used both to build the photo intent and to
         * start it.
         */
        private Context context;

        public ImageJsBridge(Context context) {
            this.context = context;
        }

        /**
         * Invoked from the injected page script with the src of every img in document order and
         * the tapped image's index. It copies the array into an ArrayList because the intent extra
         * needs one, then starts the viewer at that index with isRemote set.
         */
        @JavascriptInterface
        public void openImage(String[] imgs, int currentIndex) {
            Intent intent = new Intent(context, PhotoDetailActivity.class);

            ArrayList<String> stringArrayList = new ArrayList<>();
            for (int i = 0; i < imgs.length; i++) {
                stringArrayList.add(imgs[i]);
            }
            LogUtils.logDebug("app", stringArrayList.toString());

            intent.putExtra("currentIndex", currentIndex);
            intent.putStringArrayListExtra("list", stringArrayList);
            intent.putExtra("isRemote", true);
            context.startActivity(intent);
        }
    }

    /**
     * Handles the success notice. A null parcel returns early and leaves the views blank. Every
     * binding step sits in one try, so any exception stops the remaining views and the description
     * from binding and is only printed.
     */
    private void bindProduct(Bundle data) {
        emptyLayout.setErrorType(4);
        product = (Product) data.getParcelable("data_object");
        if (product == null) {
            return;
        }

        try {
            loadImage(coverImage, product.getProductIcon());
            nameView.setText(product.getProductName());
            // With no range, the sale price is shown; otherwise the first two entries are
            // compared, so [10, 10] shows one value and [10, 25] shows both joined by a dash.
            List<Double> priceRange = product.getPriceRange();
            if (priceRange == null || priceRange.size() == 0) {
                salePriceView.setText("￥" + StringUtils.formatTwoDecimal(product.getSalePrice()));
            } else {
                if (priceRange.get(0).doubleValue() == priceRange.get(1).doubleValue()) {
                    salePriceView.setText("￥" + StringUtils.formatTwoDecimal(priceRange.get(0)));
                } else {
                    salePriceView.setText("￥" + StringUtils.formatTwoDecimal(priceRange.get(0)) + "—" +
                            StringUtils.formatTwoDecimal(priceRange.get(1)));
                }
            }
            marketPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            marketPriceView.setText("￥" + StringUtils.formatTwoDecimal(product.getMarketPrice()));
            freightView.setText("运费 ￥" + StringUtils.formatTwoDecimal(product.getFreight()));
            saledCountView.setText("已售出" + product.getSaledCount() + "份");

            // Status 5000 greys the button, replaces its label and makes it unclickable; any other
            // status keeps the layout's own button.
            if (product.getStatus() == 5000) {//已下架
                makeOrderButton.setBackgroundColor(getResources().getColor(R.color.bg_btn_gray));
                makeOrderButton.setText("此商品已下架");
                makeOrderButton.setClickable(false);
            }
            // Called last, so the description loads only when all the text binding above
            // succeeded.
            loadDescription(product);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prepends a style rule that scales images down to the view width, and loads the HTML with a
     * null base URL. The bridge is registered as "imagelistner", the exact name the injected
     * script calls.
     */
    @SuppressLint("AddJavascriptInterface")
    private void loadDescription(Product product) {
        String css = "<style>img{max-width:100%;height:auto}</style>";
        webView.loadDataWithBaseURL(null, css + product.getProductDes(), "text/html", "UTF-8", null);
        webView.addJavascriptInterface(new ImageJsBridge(this), "imagelistner");
        webView.setWebViewClient(new ProductWebViewClient());
    }

    /**
     * Re-enables JavaScript as each page starts and finishes, and injects the image-click script
     * after the finish.
     */
    private class ProductWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            view.getSettings().setJavaScriptEnabled(true);
            super.onPageFinished(view, url);
            // Injection waits for the finished page because getElementsByTagName finds only images
            // that are already in the document.
            injectImageClickScript();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            view.getSettings().setJavaScriptEnabled(true);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                String failingUrl) {
            super.onReceivedError(view, errorCode,description, failingUrl);
        }
    }

    /**
     * Must run after setContentView, since every lookup here reads the inflated layout.
     */
    @SuppressLint("AddJavascriptInterface")
    private void initViews() {
        initEmptyLayout(R.id.error_layout);
        initClickView(R.id.btn_back);
        setTitleText(R.id.tv_title, "商品详情", R.color.text_header);

        ObservableScrollView scrollView = (ObservableScrollView) findViewById(R.id.scrollview);
        coverImage = (WDImageView) findViewById(R.id.iv_cover);
        nameView = (TextView) findViewById(R.id.tv_name);
        salePriceView = (TextView) findViewById(R.id.tv_salePrice);
        marketPriceView = (TextView) findViewById(R.id.tv_marketPrice);
        freightView = (TextView) findViewById(R.id.tv_freight);
        saledCountView = (TextView) findViewById(R.id.tv_saledCount);
        makeOrderButton = (TextView) findViewById(R.id.btn_make_order);
        headerLayout = (LinearLayout) findViewById(R.id.header_layout);
        // An alpha of 255 starts the header background fully opaque.
        headerLayout.getBackground().setAlpha(255);
        int coverHeight = LayoutUtils.calcItemHeight(0,1, 0.56);
        ViewGroup.LayoutParams coverParams = coverImage.getLayoutParams();
        coverParams.height = coverHeight;
        // The header height is subtracted so the range covers only the part of the cover below the
        // header.
        coverScrollRange = coverHeight - getResources().
                getDimensionPixelSize(R.dimen.header_height_detail);
        coverImage.setLayoutParams(coverParams);

        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setJavaScriptEnabled(true);    //支持js
    }

    /**
     * First gathers every img src into one array, then gives each img its index and an onclick
     * handler. The handler passes the whole array plus that index, so the viewer opens at the
     * tapped image with the others available.
     */
    private void injectImageClickScript() {
        webView.loadUrl("javascript:(function(){"
                + "var objs = document.getElementsByTagName(\"img\"); "
                + "var imgCount = objs.length; "
                + "var imgs = new Array();"
                + "for(var j=0; j<imgCount; j++){"
                + "imgs[j]=objs[j].src;"
                + "}"
                + "for(var i=0;i<imgCount;i++)  {"
                + "        objs[i].index=i;      "
                + "objs[i].onclick=function()      {"
                + "          window.imagelistner.openImage(imgs,this.index);"
                + "      }"
                + "  }"
                + "})()");
    }

    private void initListeners() {
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_make_order).setOnClickListener(this);
    }

    /**
     * 402 binds the product; 403 only ends the refresh and leaves the current content in place.
     */
    @Override
    protected void onDataReceived(int noticeId, Bundle data) {
        switch (noticeId) {
            case 402:
                bindProduct(data);
                break;
            case 403:
                finishRefresh();
                break;
            default:
                break;
        }
    }

    /**
     * The success and failure ids tell the logic layer which notices to send back; they match the
     * pair registered in initView.
     */
    @Override
    protected void onRefreshStart() {
        Intent intent = new Intent(CommonLogic.ACTION_GET_PRODUCT_DETAIL);
        intent.putExtra("intent_product_id", productId);
        intent.putExtra("intent_notice_id_success", 402);
        intent.putExtra("intent_notice_id_failed", 403);
        dispatchIntent(intent);
    }

    /**
     * Registers for 402 and 403 so they reach onDataReceived; release undoes the registration.
     */
    @Override
    protected void initView() {
        App.getInstance().registerActivityEvents(this, 402, 403);
    }

    @Override
    protected void release() {
        App.getInstance().unregisterActivity(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_make_order:
                // checkLogin(true) is evaluated first; the product null check covers taps made
                // before the response arrives.
                if (checkLogin(true) && product != null) {
                    Intent intent = new Intent(context, OrderCommitActivity.class);
                    intent.putExtra("intent_id", product.getId());
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins only when it holds a non-zero id; otherwise the intent extra is used,
        // defaulting to 0.
        if (savedInstanceState != null
                && savedInstanceState.getLong("intent_product_id", 0) != 0){
            productId = savedInstanceState.getLong("intent_product_id");
        } else {
            productId = getIntent().getLongExtra("intent_product_id", 0);
        }
        // Order matters: the layout must exist before initViews, and the views must exist before
        // the request's response can bind into them.
        setContentView(R.layout.activity_equipment_detail);
        initViews();
        initListeners();
        onRefreshStart();
    }

    @Override
    protected void onPause() {
        // Pause and resume are paired so the analytics agent records this screen's session.
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
