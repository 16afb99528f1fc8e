// Stand-in for the outside cloud-certificate (HKE) SDK, which can't be had: only the members the
// app calls.
package cn.com.lorvatix.sdk.hke.data;

import java.util.ArrayList;
import java.util.List;

/** The outcome of an authentication: the certificates the authenticated person holds. */
public class AuthenticateInfo {
    private final List<CFCACertificate> certificates;

    public AuthenticateInfo(List<CFCACertificate> certificates) {
        this.certificates = new ArrayList<CFCACertificate>(certificates);
    }

    public List<CFCACertificate> getCertificates() {
        return certificates;
    }

    @Override
    public String toString() {
        return "AuthenticateInfo{certificates=" + certificates + "}";
    }
}
