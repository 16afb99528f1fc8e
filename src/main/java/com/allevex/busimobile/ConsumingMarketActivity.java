/*
 * Shows the consumption outlets screen with two filter tabs, district and consumption type, whose
 * highlight changes when tapped. selectedTab holds the active tab, and updateTabs restyles both
 * tabs from it. The result list starts in the empty state, and the accounts are read from the
 * intent bundle under "params".
 */
package com.allevex.busimobile;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allevex.adapter.MarketConditionsAdapter;
import com.allevex.customcontrols.AppToolBar;
import com.allevex.customcontrols.CoPullRefreshListView;
import com.allevex.model.CardInfo;
import com.allevex.model.OrderInfo;

/**
 * 消费网点界面
 */
public class ConsumingMarketActivity extends BaseAppCompatActivity {
    private CardInfo mobileAccount = null;
    private OrderInfo cardAccount = null;

    /**
     * 0 selects the district tab and 1 the type tab; updateTabs leaves the colors unchanged for
     * any other value.
     */
    private int selectedTab = 0; //区域和消费类型

    private LinearLayout districtLayout; //区域
    private TextView districtNameText;
    private ImageView districtArrowIcon;
    private LinearLayout typeLayout; //消费类型
    private TextView typeNameText;
    private ImageView typeArrowIcon;

    private MarketConditionsAdapter marketAdapter;
    private LinearLayout emptyLayout; //无数据布局
    private CoPullRefreshListView marketListView; //搜索结果
    private CoPullRefreshListView selectionListView; //（区域|类型）选择列表

    /**
     * 设置控制导航条并绑定事件(ToolBar)
     */
    private void setupToolBar(String title){
        // The left title closes the screen.
        AppToolBar toolBar = (AppToolBar)findViewById(R.id.appToolBar);
        initToolBar(toolBar);

        toolBar.setMainTitle(title);
        toolBar.setLeftTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 绑定控件
     */
    private void bindViews(){
        //绑定控件
        this.districtLayout = (LinearLayout)findViewById(R.id.linearLayoutDistrict);
        this.districtNameText = (TextView)findViewById(R.id.textViewDistrictName);
        this.districtArrowIcon = (ImageView)findViewById(R.id.imageViewDistrictName);

        this.typeLayout = (LinearLayout)findViewById(R.id.linearLayoutConsumptionType);
        this.typeNameText = (TextView)findViewById(R.id.textViewTypeName);
        this.typeArrowIcon = (ImageView)findViewById(R.id.imageViewTypeName);

        this.emptyLayout = (LinearLayout)findViewById(R.id.linearLayoutNone);
        this.marketListView = (CoPullRefreshListView)findViewById(R.id.pullRefreshListViewConsumimgMarket);
        this.selectionListView = (CoPullRefreshListView)findViewById(R.id.pullRefreshListViewSelection);

        //构造列表
        this.marketAdapter = new MarketConditionsAdapter(this);
    }

    /**
     * 初始化所有控件
     */
    private void initViews() {
        //绑定控件
        bindViews();
        //读取参数
        readIntentParams();
        //无数据状态
        showEmptyState();

        // readIntentParams and showEmptyState have run just above, so the outlet list is hidden
        // from the start. The district tab is highlighted first, and each tab click sets
        // selectedTab and then reruns updateTabs.
        selectedTab = 0;
        updateTabs();

        //绑定事件
        districtLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedTab = 0;
                updateTabs();
            }
        });
        typeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedTab = 1;
                updateTabs();
            }
        });
    }

    /**
     * 读取界面参数
     */
    private void readIntentParams() {
        // Reads the same keys as CardTradingRecordQueryActivity: "params" holding "mobileAccount"
        // and "cardAccount". Without a bundle, both stay null.
        Bundle bundle = getIntent().getBundleExtra("params");
        if (bundle == null){
            return;
        }
        if (bundle.containsKey("mobileAccount")){
            mobileAccount = bundle.getParcelable("mobileAccount");
        }
        if (bundle.containsKey("cardAccount")){
            cardAccount = bundle.getParcelable("cardAccount");
        }
    }

    /**
     * 更新（区域, 消费类型）按钮
     */
    private void updateTabs(){
        // The active tab gets blue text and a blue triangle, and the other tab grey ones. Both
        // tabs are restyled together, so only one looks active for a value of 0 or 1.
        if (selectedTab == 0){
            districtNameText.setTextColor(Color.parseColor("#0291D5"));
            districtArrowIcon.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.triangle_blue));
            typeNameText.setTextColor(Color.parseColor("#666666"));
            typeArrowIcon.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.triangle_gray));
        } else if (selectedTab == 1){
            districtNameText.setTextColor(Color.parseColor("#666666"));
            districtArrowIcon.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.triangle_gray));
            typeNameText.setTextColor(Color.parseColor("#0291D5"));
            typeArrowIcon.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.triangle_blue));
        }
    }

    /**
     * 显示无数据状态
     */
    private void showEmptyState(){
        // Shows the no-data layout and hides the outlet list.
        emptyLayout.setVisibility(View.VISIBLE);
        marketListView.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only forwards to super; no request code is handled here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView comes before setupToolBar and initViews, because both look up views in
        // this layout.
        setContentView(R.layout.activity_consuming_market);
        setStatusBarColor(Color.parseColor("#ffffff"));
        setupToolBar("消费网点");
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the mobile account is handed to the base class. cardAccount is read but not
        // passed on.
        setMobileAccount(mobileAccount);
    }
}
