package com.solnero.kit.network;

import androidx.annotation.Keep;

/***
 * 请求结果回调接口
 */
@Keep
public interface HdResponseCallBack <T> {

    /**
     * Receives local failures from SolneRoKit (code 2 or 5) as well as request results.
     */
    void onResponse(HdResponse<T> response);
}
