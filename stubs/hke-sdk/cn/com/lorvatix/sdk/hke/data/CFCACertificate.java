// Stand-in for the outside cloud-certificate (HKE) SDK, which can't be had: only the members the
// app calls, read from a real X.509 certificate.
package cn.com.lorvatix.sdk.hke.data;

import android.util.Base64;

import cn.com.lorvatix.sdk.hke.util.Constants;

import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.bouncycastle.cert.X509CertificateHolder;

import java.io.IOException;
import java.util.Date;

public class CFCACertificate {
    private final X509CertificateHolder holder;

    public CFCACertificate(X509CertificateHolder holder) {
        this.holder = holder;
    }

    /** Upper-case hex. */
    public String getSerialNumber() {
        return holder.getSerialNumber().toString(16).toUpperCase();
    }

    public String getIssuerDN() {
        return holder.getIssuer().toString();
    }

    public String getSubjectDN() {
        return holder.getSubject().toString();
    }

    public String getSubjectCN() {
        RDN[] cn = holder.getSubject().getRDNs(BCStyle.CN);
        return cn.length == 0 ? "" : IETFUtils.valueToString(cn[0].getFirst().getValue());
    }

    public Date getNotBefore() {
        return holder.getNotBefore();
    }

    public Date getNotAfter() {
        return holder.getNotAfter();
    }

    /** The DER form, Base64 on one line. */
    public String getContentBase64() {
        try {
            return Base64.encodeToString(holder.getEncoded(), Base64.NO_WRAP);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public Constants.CERT getCert() {
        return Constants.CERT.SM2;
    }

    @Override
    public String toString() {
        return "CFCACertificate{" + getSerialNumber() + ", " + getSubjectDN() + "}";
    }
}
