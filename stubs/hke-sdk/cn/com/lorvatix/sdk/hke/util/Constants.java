// Stand-in for the outside cloud-certificate (HKE) SDK, which can't be had: only the members the
// app calls.
package cn.com.lorvatix.sdk.hke.util;

public final class Constants {
    private Constants() {
    }

    /** The key algorithm of a certificate. */
    public enum CERT { SM2, RSA }
}
