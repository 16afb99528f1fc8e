/*
 * Shows the details of one certificate chosen by position from the certificate list held in
 * appEnv.getInstance().authenticateInfo. onCreate sets the layout and a toolbar whose left title
 * closes the screen, then init binds the text views, reads the optional "params" bundle and fills
 * the views from a CertificateInfo wrapper. If there is no bundle, no certificate list or a
 * position out of range, the views keep their layout defaults.
 */
package com.allevex.busimobile;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.com.lorvatix.sdk.hke.data.CFCACertificate;
import cn.com.lorvatix.sdk.hke.util.Constants;

import com.allevex.cfcacertificate.CertificateInfo;
import com.allevex.customcontrols.AppToolBar;
import com.allevex.sysdata.CardAccount;
import com.allevex.sysdata.MobileAccount;

public class CertificateDetail extends BaseAppCompatActivity {

    private TextView textViewGuoQiRq, textViewBanFaDN, textViewZhuTiDn, textViewShengXiaoRq, textViewZhengShuLeiXing, textViewZhuTiCN, textViewPINZhuangTai, textViewXuLieHao;

    private MobileAccount mobileAccount = null;
    private CardAccount cardAccount = null;
    /**
     * Stays -1 when the extra is absent, and init treats -1 as out of range.
     */
    private int position = -1;   //证书索引

    private void instanceControls() {
        textViewGuoQiRq = findViewById(R.id.textViewGuoQiRq);
        textViewBanFaDN = findViewById(R.id.textViewBanFaDN);
        textViewZhuTiDn = findViewById(R.id.textViewZhuTiDn);
        textViewShengXiaoRq = findViewById(R.id.textViewShengXiaoRq);
        textViewZhengShuLeiXing = findViewById(R.id.textViewZhengShuLeiXing);
        textViewZhuTiCN = findViewById(R.id.textViewZhuTiCN);
        textViewPINZhuangTai = findViewById(R.id.textViewPINZhuangTai);
        textViewXuLieHao = findViewById(R.id.textViewXuLieHao);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initAppToolBar and init, which look up views in this layout.
        setContentView(R.layout.activity_certificate_detail);
        setStatusBarColor(Color.parseColor("#ffffff"));
        initAppToolBar("我的云证书");//设置头部
        init();
    }

    private void initAppToolBar(String title) {
        AppToolBar appToolBar = (AppToolBar) findViewById(R.id.appToolBar);
        // Makes the custom toolbar the activity's action bar before its title and back handler are
        // set.
        setSupportActionBar(appToolBar);
        appToolBar.setMainTitle(title);
        appToolBar.setLeftTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void getExtraParams() {
        // Every extra is nested in one bundle under "params", and each key inside it is optional.
        Bundle bundle = getIntent().getBundleExtra("params");
        if (bundle == null) return;
        if (bundle.containsKey("mobileAccount")) {
            mobileAccount = bundle.getParcelable("mobileAccount");
        }
        if (bundle.containsKey("cardAccount")) {
            cardAccount = bundle.getParcelable("cardAccount");
        }
        if (bundle.containsKey("position")) {
            position = bundle.getInt("position");
        }
    }

    private void init() {
        instanceControls();
        getExtraParams();

        // The null check runs first because the size check on the right calls into
        // authenticateInfo.
        if (appEnv.getInstance().authenticateInfo == null || appEnv.getInstance().authenticateInfo.getCertificates().size() <= 0) {
            return;
        }
        // Bounds check. Example: with 2 certificates, position 2 or -1 returns early.
        if (position < 0 || position >= appEnv.getInstance().authenticateInfo.getCertificates().size()) {
            return;
        }

        CFCACertificate cert = appEnv.getInstance().authenticateInfo.getCertificates().get(position);

        showCertificateInfo(cert);
    }

    private void showCertificateInfo(CFCACertificate cert) {
        // CertificateInfo turns the raw certificate into the display strings used below.
        CertificateInfo mCert = new CertificateInfo(cert);

        textViewGuoQiRq.setText(mCert.getNotAfter());
        textViewBanFaDN.setText(mCert.getIssuerDN());
        textViewZhuTiDn.setText(mCert.getSubjectDN());
        textViewShengXiaoRq.setText(mCert.getNotBefore());
        textViewZhengShuLeiXing.setText(mCert.getCertType());
        textViewZhuTiCN.setText(mCert.getSubjectCN());
        textViewXuLieHao.setText(mCert.getSerialNumber());
    }

    /**
     * Maps the SM2 and RSA enum values to their labels; any other type gives "UNKNOWN".
     */
    private String getCert(Constants.CERT type){
        if(type.equals(Constants.CERT.SM2)){
            return "SM2";
        }else if(type.equals(Constants.CERT.RSA)){
            return "RSA";
        }

        return "UNKNOWN";
    }
}
