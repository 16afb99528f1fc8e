package com.allevex.keyboard.utils;

import com.allevex.keyboard.userpay.BeanPaymentKBParams;

/**
 * Receives the outcome code of a business step together with the parameter bean it ended with.
 */
public interface ExecBusiCallBack {
    /**
     * 执行业务回调方法
     * @param result 执行结果
     * @param bodyData 执行完成数据包
     */
    void busiCallBack(int result, BeanPaymentKBParams bodyData);
}
