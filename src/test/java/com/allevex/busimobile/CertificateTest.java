/*
 * Drives one app run through Host under Robolectric: the app is launched and entered until the
 * session key is ready, then CertificateGrant is opened with a mobile and a card account. The test
 * then follows the app through the agreement check, the certificate download, and the list and
 * detail screens. Each displayed value is checked against the certificate the app keeps in appEnv,
 * parsed with Bouncy Castle.
 */
package com.allevex.busimobile;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.allevex.helper.KeyInitializer;
import com.allevex.sysdata.CardAccount;
import com.allevex.sysdata.MobileAccount;

import org.bouncycastle.cert.X509CertificateHolder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Base64;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The cloud certificate from CertificateGrant, with the stand-in server and the certificate SDK stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CertificateTest {
    static final String PHONE = "13900000027", NAME = "李云证";

    @Test
    public void grantDownloadsACertificateThenListsAndShowsIt() throws Exception {
        Host host = Host.withServer();
        try {
            // The account must exist in the server's store before launch so the app's requests for
            // this phone get answers.
            host.server.store().addAccount(PHONE, "112233");
            // the security start gives the session key the services are sent with
            host.launch();
            host.runFor(Duration.ofMillis(10));
            host.current.findViewById(R.id.buttonEnter).performClick();
            host.runFor(Duration.ofMillis(10));
            EditText mobile = (EditText) host.current.findViewById(R.id.editTextAccountMobile);
            // The grant flow needs the session key, and an enabled mobile field shows the entry
            // check has finished as well.
            host.until(() -> KeyInitializer.aesKeyReady && mobile.isEnabled(), "app check passed");

            MobileAccount m = new MobileAccount();
            m.setMobile(PHONE);
            CardAccount c = new CardAccount();
            c.setName(NAME);
            c.setPidCode("310101199001011234");
            Bundle params = new Bundle();
            params.putParcelable("mobileAccount", m);
            params.putParcelable("cardAccount", c);
            // Both accounts travel inside one Bundle under the "params" extra.
            host.start(new Intent(RuntimeEnvironment.getApplication(), CertificateGrant.class).putExtra("params", params));

            // without the agreement ticked the button only asks for it
            host.current.findViewById(R.id.linearLayoutChoose).performClick();
            host.current.findViewById(R.id.buttonOk).performClick();
            host.runFor(Duration.ofMillis(10));
            assertTrue(host.dialogTexts().toString(), host.dialogTexts().contains("请先阅读并同意《数字证书服务协议》"));
            // The stale prompt is closed so later clicks and dialogTexts calls don't reach it.
            ShadowDialog.getLatestDialog().dismiss();
            // A second click on the row toggles the agreement back on, so the same button now goes
            // ahead.
            host.current.findViewById(R.id.linearLayoutChoose).performClick();
            host.current.findViewById(R.id.buttonOk).performClick();

            // no certificate yet: authenticated, one downloaded, authenticated again, then the list
            host.until(() -> host.current instanceof CertificateList, "certificate list");
            // Counting over server.answered requires exactly two authentications, neither fewer
            // nor more.
            assertEquals(2, Collections.frequency(host.server.answered, "YztApplyCertBefore"));
            ListView list = (ListView) host.current.findViewById(R.id.listViewCert);
            assertEquals(1, list.getAdapter().getCount());
            X509CertificateHolder cert = new X509CertificateHolder(Base64.getDecoder().decode(
                    appEnv.getInstance().authenticateInfo.getCertificates().get(0).getContentBase64()));
            // The serial is rendered as upper-case hex without leading zeros, so a serial of 255
            // gives "FF".
            String serial = cert.getSerialNumber().toString(16).toUpperCase();
            assertTrue(host.texts().contains(serial));

            // Row 0 is built from the adapter and its item layout clicked, which should open the
            // detail screen.
            list.getAdapter().getView(0, null, list).findViewById(R.id.linearLayoutItem).performClick();
            host.until(() -> host.current instanceof CertificateDetail, "certificate detail");
            assertEquals(serial, text(host, R.id.textViewXuLieHao));
            assertEquals(NAME, text(host, R.id.textViewZhuTiCN));
            assertEquals(cert.getSubject().toString(), text(host, R.id.textViewZhuTiDn));
            assertTrue(text(host, R.id.textViewZhuTiDn).contains("CN=" + NAME));
            assertEquals("SM2", text(host, R.id.textViewZhengShuLeiXing));
        } finally {
            // The server is stopped even when an assertion fails, so the next run's withServer
            // starts clean.
            host.server.stop();
        }
    }

    private static String text(Host host, int id) {
        return ((TextView) host.current.findViewById(id)).getText().toString();
    }
}
