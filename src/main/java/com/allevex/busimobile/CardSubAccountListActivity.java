/*
 * Shows the sub-accounts of a card account in a list. setupViews binds the ListView and attaches
 * an empty SubAccountAdapter. loadParams then reads the accounts from the Intent's "params" bundle
 * and fills the adapter with the card account's items. onResume passes both accounts to the base
 * class.
 */
package com.allevex.busimobile;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ListView;

import com.allevex.adapter.SubAccountAdapter;
import com.allevex.customcontrols.AppToolBar;
import com.allevex.model.CardInfo;
import com.allevex.model.OrderInfo;

public class CardSubAccountListActivity extends BaseAppCompatActivity {
    private CardInfo mobileAccount = null;
    private OrderInfo cardAccount = null;
    private ListView accountList;
    private SubAccountAdapter adapter;

    private void initToolBar(String title) {
        AppToolBar appToolBar = (AppToolBar) findViewById(R.id.appToolBar);
        initToolBar(appToolBar);
        appToolBar.setMainTitle(title);
        appToolBar.setLeftTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void bindViews() {
        this.accountList = (ListView) findViewById(R.id.listViewSubAccount);
    }

    private void setupViews() {
        this.bindViews();

        // The adapter is created and attached before loadParams runs, because loadParams fills it.
        adapter = new SubAccountAdapter(this);
        accountList.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        this.loadParams();
    }

    private void loadParams() {
        Bundle params = getIntent().getBundleExtra("params");
        // Without a "params" bundle, the list stays empty and both accounts stay null.
        if (params == null) return;

        if (params.containsKey("mobileAccount"))
            this.mobileAccount = params.getParcelable("mobileAccount");
        if (params.containsKey("cardAccount")) {
            // The list is filled only when a card account entry is present. It shows that
            // account's items and is then refreshed.
            this.cardAccount = params.getParcelable("cardAccount");
            this.adapter.setItems(this.cardAccount.getItems());
            this.adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_sub_account_list);
        setStatusBarColor(Color.parseColor("#ffffff"));
        initToolBar("子账户");
        setupViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, passing the loaded accounts, or nulls, to the base class.
        setAccounts(this.mobileAccount, this.cardAccount);
    }
}
