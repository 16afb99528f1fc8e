/*
 * Shows the description and item details that MobileChargePrestoreActivity passes in when the
 * unpaid query returns a nonzero inner code. onCreate reads the cardBusiInfo parcel from "params",
 * sets the toolbar title, loads the accounts through the base class and fills three text views
 * from the parcel. The only action is the toolbar's back click, which finishes the activity.
 */
package com.allevex.busiactivity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.allevex.busimobile.BaseAppCompatActivity;
import com.allevex.busimobile.R;
import com.allevex.customcontrols.AppToolBar;
import com.allevex.keyboard.config.PayKeyListener;
import com.allevex.keyboard.userpay.PayPasswordInfo;
import com.allevex.model.BusiInfo;
import com.allevex.model.CardInfo;
import com.allevex.model.OrderInfo;

/**
 * 无欠费信息页面
 *
 */
public class NoChargeInfoActivity extends BaseAppCompatActivity {

    //手机账户信息
    private CardInfo mobileAccount = null;
    //卡账户信息
    private OrderInfo cardAccount = null;
    //用户支付密码输入控件相关数据（对象）
    private PayPasswordInfo userPayInfo = null;
    //key输入控件相关数据（对象）
    private PayKeyListener keyboardInfo = null;
    //业务信息
    private BusiInfo cardBusiInfo = null;

    private ImageView baseImage;
    private TextView baseText;
    private TextView unitNameText;
    private TextView unitHeadText;
    private TextView numberText;
    private TextView numberHeadText;

    /**
     * 设置toolbar，与本流程处理无关
     */
    private void initToolBar(String mainTitle) {
        // The inner initToolBar call goes to the base-class overload that takes the AppToolBar,
        // not back to this method.
        AppToolBar appToolBar = (AppToolBar) findViewById(R.id.appToolBar);
        initToolBar(appToolBar);
        appToolBar.setMainTitle(mainTitle);
        appToolBar.setLeftTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 初始化UI组件
     */
    private void bindViews() {

        baseImage = (ImageView)findViewById(R.id.imageViewBase);

        baseText = (TextView)findViewById(R.id.textViewBase);
        unitHeadText = (TextView)findViewById(R.id.textViewUnitHead);
        unitNameText = (TextView)findViewById(R.id.textViewUnitName);
        numberHeadText = (TextView)findViewById(R.id.textViewNumberHead);
        numberText = (TextView)findViewById(R.id.textViewNumber);
    }

    /**
     * 初始化各种界面元素
     */
    private void initViews() {
        bindViews();

        // The nickname slot of extra holds the reply description that the caller stored there
        // before opening this page.
        baseText.setText(cardBusiInfo.extra.getNickname());
        unitNameText.setText(cardBusiInfo.getItemName(cardBusiInfo.getCurrentKind()));
        numberText.setText(cardBusiInfo.getCurrentDesc());
    }

    /**
     * 读取传递的参数
     */
    private void readIntentParams() {
        //获取传送的参数
        Intent startIntent = getIntent();
        Bundle params = startIntent.getBundleExtra("params");
        // Without a params bundle, cardBusiInfo stays null; without the cardBusiInfo key, the
        // activity finishes, but onCreate still runs to the end.
        if (params == null) {return;}

        //获取传递的参数
        if (params.containsKey("cardBusiInfo")) {
            cardBusiInfo = params.getParcelable("cardBusiInfo");
        } else {
            finish();
            return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_charge_info);

        //读取传递的参数
        readIntentParams();
        //设置状态栏为白色
        setStatusBarColor(Color.parseColor("#ffffff"));
        initToolBar(cardBusiInfo == null ? "公众通" : cardBusiInfo.getCurrentName());

        // Read here and handed back through setAccounts in onResume, the same pattern the caller
        // uses.
        this.mobileAccount = readMobileAccount();
        this.cardAccount = readCardAccount();
        //初始化各个界面元素
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setAccounts(this.mobileAccount, this.cardAccount);
    }
}
