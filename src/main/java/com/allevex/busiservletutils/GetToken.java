/*
 * Holds a request ID string and a callback interface for network results.
 */
package com.allevex.busiservletutils;

public class GetToken {
    private String RequestId = "GetToken";

    public interface GetTokenCallBack {
        void NetCallBack(int netCode, int serverCode, String serverMessage);
    }

}
