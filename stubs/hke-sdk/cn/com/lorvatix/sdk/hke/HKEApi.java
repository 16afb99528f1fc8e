// Stand-in for the outside cloud-certificate (HKE) SDK, which can't be had: only the members the
// app calls (CFCAAuthUtils, CFCASignUtils, CertificateGrant), written from those callers. It plays
// the SDK and its cloud inside the app's process: Bouncy Castle issues each person an SM2 key and
// an SM3withSM2 certificate, checks the app server's SM3withSM2 signatures with the public key that
// the setting hke.orgPublicKey names (Base64 X.509 form), and signs with the person's key. The work
// runs on a worker thread; every callback comes on the main thread. Certificates live in memory.
package cn.com.lorvatix.sdk.hke;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import cn.com.lorvatix.sdk.hke.data.AuthenticateInfo;
import cn.com.lorvatix.sdk.hke.data.CFCACertificate;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class HKEApi {
    public static final int BAD_ARGUMENT = 1001, NO_RANDOM = 1002, BAD_SIGNATURE = 1003,
            NOT_AUTHENTICATED = 1004, NO_CERTIFICATE = 1005, FAILED = 1099;
    private static final Provider BC = new BouncyCastleProvider();
    private static final X500Name CA_NAME = new X500Name("C=CN,O=HKE stand-in,CN=HKE stand-in CA");
    private static HKEApi instance;

    private final SecureRandom random = new SecureRandom();
    private final Executor worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "hke-stand-in");
            t.setDaemon(true);
            return t;
        }
    });
    /** idType|idNo|phone -> that person's certificates, oldest first (used on the worker only). */
    private final Map<String, List<Issued>> issued = new HashMap<String, List<Issued>>();
    private String pendingPerson, pendingName, pendingRandom, person, name;
    private KeyPair caKey;

    private static final class Issued {
        final CFCACertificate certificate;
        final PrivateKey key;

        Issued(CFCACertificate certificate, PrivateKey key) {
            this.certificate = certificate;
            this.key = key;
        }
    }

    private interface Work<T> {
        T call() throws Exception;
    }

    private HKEApi() {
    }

    public static synchronized HKEApi getInstance() {
        if (instance == null) instance = new HKEApi();
        return instance;
    }

    /** A fresh one-time random for this person; a new request ends any earlier authentication. */
    public void requestHKEServerRandom(final String name, final String idType, final String idNo, final String phone,
                                       String extra, Callback<String> callback) {
        run(callback, new Work<String>() {
            public String call() throws HKEException {
                if (blank(name) || blank(idNo) || blank(phone)) throw new HKEException(BAD_ARGUMENT, "身份信息不完整");
                byte[] bytes = new byte[32];
                random.nextBytes(bytes);
                pendingPerson = idType + "|" + idNo + "|" + phone;
                pendingName = name;
                pendingRandom = Base64.encodeToString(bytes, Base64.NO_WRAP);
                person = null;
                return pendingRandom;
            }
        });
    }

    /** The app server's signature of the random authenticates the person it was issued for. */
    public void authenticateWithServerSignature(final String serverSignValue, Callback<AuthenticateInfo> callback) {
        run(callback, new Work<AuthenticateInfo>() {
            public AuthenticateInfo call() throws Exception {
                String r = pendingRandom;
                pendingRandom = null;
                if (r == null) throw new HKEException(NO_RANDOM, "请先获取服务器随机数");
                if (!verify(r, serverSignValue)) throw new HKEException(BAD_SIGNATURE, "机构签名验证失败");
                person = pendingPerson;
                name = pendingName;
                List<CFCACertificate> certificates = new ArrayList<CFCACertificate>();
                for (Issued i : mine()) certificates.add(i.certificate);
                return new AuthenticateInfo(certificates);
            }
        });
    }

    /** Issues the authenticated person a new SM2 certificate, valid from now for two years. */
    public void downloadCertificate(Callback<CFCACertificate> callback) {
        run(callback, new Work<CFCACertificate>() {
            public CFCACertificate call() throws Exception {
                if (person == null) throw new HKEException(NOT_AUTHENTICATED, "请先进行身份认证");
                if (caKey == null) caKey = newKeyPair();
                KeyPair key = newKeyPair();
                Date from = new Date(System.currentTimeMillis() / 1000 * 1000);
                Calendar to = Calendar.getInstance();
                to.setTime(from);
                to.add(Calendar.YEAR, 2);
                X500Name subject = new X500NameBuilder(BCStyle.INSTANCE).addRDN(BCStyle.C, "CN")
                        .addRDN(BCStyle.O, "HKE stand-in").addRDN(BCStyle.CN, name).build();
                CFCACertificate c = new CFCACertificate(new JcaX509v3CertificateBuilder(CA_NAME,
                        new BigInteger(120, random).setBit(119), from, to.getTime(), subject, key.getPublic())
                        .build(new JcaContentSignerBuilder("SM3withSM2").setProvider(BC).build(caKey.getPrivate())));
                mine().add(new Issued(c, key.getPrivate()));
                return c;
            }
        });
    }

    /** Signs the business message with the person's newest key once the app server's P1 signature of it checks out. */
    public void signMessageWithBusinessMessage(final String businessMessage, final String p1Signature, Callback<String> callback) {
        run(callback, new Work<String>() {
            public String call() throws Exception {
                if (person == null) throw new HKEException(NOT_AUTHENTICATED, "请先进行身份认证");
                if (mine().isEmpty()) throw new HKEException(NO_CERTIFICATE, "没有可用的云证书");
                if (!verify(businessMessage, p1Signature)) throw new HKEException(BAD_SIGNATURE, "机构签名验证失败");
                Signature s = Signature.getInstance("SM3withSM2", BC);
                s.initSign(mine().get(mine().size() - 1).key);
                s.update(businessMessage.getBytes(StandardCharsets.UTF_8));
                return Base64.encodeToString(s.sign(), Base64.NO_WRAP);
            }
        });
    }

    private List<Issued> mine() {
        List<Issued> list = issued.get(person);
        if (list == null) issued.put(person, list = new ArrayList<Issued>());
        return list;
    }

    private static KeyPair newKeyPair() throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("EC", BC);
        g.initialize(new ECGenParameterSpec("sm2p256v1"));
        return g.generateKeyPair();
    }

    /** The app server's SM3withSM2 signature (Base64) of the text, checked with its public key. */
    private static boolean verify(String text, String signature) throws HKEException {
        String orgKey = System.getProperty("hke.orgPublicKey");
        if (orgKey == null) throw new HKEException(BAD_SIGNATURE, "未配置机构公钥");
        try {
            PublicKey key = KeyFactory.getInstance("EC", BC).generatePublic(new X509EncodedKeySpec(Base64.decode(orgKey, Base64.DEFAULT)));
            Signature s = Signature.getInstance("SM3withSM2", BC);
            s.initVerify(key);
            s.update(text.getBytes(StandardCharsets.UTF_8));
            return s.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static <T> void run(final Callback<T> callback, final Work<T> work) {
        getInstance().worker.execute(new Runnable() {
            public void run() {
                T result = null;
                HKEException error = null;
                try {
                    result = work.call();
                } catch (HKEException e) {
                    error = e;
                } catch (Exception e) {
                    error = new HKEException(FAILED, e.toString());
                }
                final T r = result;
                final HKEException err = error;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        if (err != null) callback.onError(err);
                        else callback.onResult(r);
                    }
                });
            }
        });
    }
}
