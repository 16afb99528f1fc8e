// Stand-in for the app's server, which can't be had: the cloud-certificate services that
// CFCAAuthUtils and CFCASignUtils send. The server signs with its own SM2 key (SM3withSM2, Base64);
// the certificate SDK stand-in checks these signatures with the public key from the setting
// hke.orgPublicKey (AppServer.certPublicKey()).
package com.allevex.stub;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.util.Base64;

/** Inner codes: 1001 a field missing, 1004 the phone number is no account. */
public final class CertServices {
    private static final Provider BC = new BouncyCastleProvider();

    private CertServices() {
    }

    static void register(AppServer s) {
        // the random the SDK issued for this person, signed for the SDK's authentication
        s.services.put("YztApplyCertBefore", new Service() {
            public JSONObject handle(Request r) throws Exception {
                if (r.get("random").isEmpty() || r.get("idNo").isEmpty()) return Request.fail(1001, "参数不完整");
                if (r.store().account(r.get("phoneNo")) == null) return Request.fail(1004, "账户不存在");
                return Request.fields("signvalue", sign(r.server.certKey().getPrivate(), r.get("random")));
            }
        });
        // the text the user signs for a business, and the server's P1 signature of it
        s.services.put("YztApplyCertSign", new Service() {
            public JSONObject handle(Request r) throws Exception {
                if (r.get("businessRunningNo").isEmpty() || r.get("businessText").isEmpty()) return Request.fail(1001, "参数不完整");
                String source = "businessRunningNo=" + r.get("businessRunningNo") + "&businessText=" + r.get("businessText");
                return Request.fields("signSourceStr", source, "signvalue", sign(r.server.certKey().getPrivate(), source));
            }
        });
    }

    static KeyPair newKeyPair() {
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance("EC", BC);
            g.initialize(new ECGenParameterSpec("sm2p256v1"));
            return g.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String sign(PrivateKey key, String text) throws Exception {
        Signature s = Signature.getInstance("SM3withSM2", BC);
        s.initSign(key);
        s.update(text.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(s.sign());
    }
}
