// Stand-in for the outside cloud-certificate (HKE) SDK, which can't be had: only the members the
// app calls.
package cn.com.lorvatix.sdk.hke;

public class HKEException extends Exception {
    private final int errorCode;

    public HKEException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return "HKEException[" + errorCode + "]: " + getMessage();
    }
}
