/*
 * Lists the certificates from the authentication result kept in appEnv, using
 * CertificateListAdapter, and opens CertificateDetail for a tapped row. It reads the same "params"
 * bundle of mobile and card accounts as the grant screen. It forwards both accounts, plus the row
 * position, to the detail screen.
 */
package com.allevex.busimobile;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import cn.com.lorvatix.sdk.hke.data.CFCACertificate;

import com.raldetec.asch.universalkit.utils.Logger;
import com.allevex.adapters.CertificateListAdapter;
import com.allevex.customcontrols.AppToolBar;
import com.allevex.sysdata.CardAccount;
import com.allevex.sysdata.MobileAccount;

public class CertificateList extends BaseAppCompatActivity {

    private MobileAccount mobileAccount=null;
    private CardAccount cardAccount = null;

    private ListView listViewCert;
    private CertificateListAdapter certificateListAdapter;

    private void instanceControls() {
        listViewCert=(ListView)findViewById(R.id.listViewCert);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_certificate_list);

        //改变状态栏背景色、字体色
        setStatusBarColor(Color.parseColor("#ffffff"));

        initAppToolBar("云证书");

        init();
    }

    private void initAppToolBar(String title) {

        AppToolBar appToolBar=findViewById(R.id.appToolBar);
        setSupportActionBar(appToolBar);

        //设置主标题
        appToolBar.setMainTitle(title);

        //左标题点击事件
        appToolBar.setLeftTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    /**
     * A missing bundle or key leaves that account null; here both accounts are only forwarded to
     * the detail screen, never read.
     */
    private void getExtraParams() {

        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("params");
        if (bundle == null) {
            return;
        }

        if (bundle.containsKey("mobileAccount")) {
            mobileAccount = bundle.getParcelable("mobileAccount");
        }

        if (bundle.containsKey("cardAccount")) {
            cardAccount = bundle.getParcelable("cardAccount");
        }

    }

    private void init() {
        instanceControls();

        getExtraParams();

        certificateListAdapter = new CertificateListAdapter(this);
        // The listener is set before the adapter is attached to the list, so detail taps on any
        // row go to loadCertificateDetailActivity with that row's index.
        certificateListAdapter.setSubClickListener(new CertificateListAdapter.OnSubClickListener() {
            @Override
            public void onDetialClick(View subView, CFCACertificate cfcaCertificate, int position) {

                Logger.e(String.format("Adapter outside点击了第%d证书", position));
                loadCertificateDetailActivity(position);
            }
        });

        listViewCert.setAdapter(certificateListAdapter);

        // appEnv.getInstance().authenticateInfo must already be set by the authentication step; if
        // it is null, this line throws and the screen fails to open.
        certificateListAdapter.setList(appEnv.getInstance().authenticateInfo.getCertificates());
        certificateListAdapter.notifyDataSetChanged();
    }


    private void loadCertificateDetailActivity(int position) {
        Intent intent = new Intent(CertificateList.this, CertificateDetail.class);
        Bundle bundle=new Bundle();
        bundle.putParcelable("mobileAccount",mobileAccount);
        bundle.putParcelable("cardAccount",cardAccount);

        // position is the index of the tapped row in the certificate list set on the adapter.
        bundle.putInt("position",position);

        intent.putExtra("params",bundle);

        startActivityForResult(intent, Request_Code_Certificate_Detail);
    }

    /**
     * Request code for the detail screen, passed to startActivityForResult.
     */
    private final int Request_Code_Certificate_Detail = 1;
}
