/*
 * Mutable status record shared by the authentication and signing flows. Code and message start as
 * -1 and an unknown-error text until a step overwrites them, either from an HKEException or with
 * an explicit code.
 */
package com.allevex.cfcacertificate;

import cn.com.lorvatix.sdk.hke.HKEException;
import cn.com.lorvatix.sdk.hke.data.AuthenticateInfo;

public class CFCAResult{
    public boolean authSuccess =false;//认证是否成功
    public boolean signSuccess =false;//签名是否成功
    public int code = -1;
    public String message="未知错误";

    public String CFCARandom = "";//云证通下发的随机数
    public AuthenticateInfo authenticateInfo = null;//身份认证回调的CFCA返回结果

    public void setResult(HKEException exception){
        this.code = exception.getErrorCode();
        this.message = exception.getMessage();
    }

    public void setResult(int code,String msg){
        this.code = code;
        this.message = msg;
    }

    @Override
    public String toString() {
        // Reports authSuccess, not signSuccess, alongside the current code and message.
        return String.format("状态：%1$s code=%2$d message=%3$s",authSuccess?"成功":"失败",code,message);
    }
}
