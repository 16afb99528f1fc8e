// Stand-in for the outside cloud-certificate (HKE) SDK, which can't be had: only the members the
// app calls. HKEApi delivers both methods on the main thread.
package cn.com.lorvatix.sdk.hke;

public interface Callback<T> {
    void onResult(T result);

    void onError(HKEException e);
}
