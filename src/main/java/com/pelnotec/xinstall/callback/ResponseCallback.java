package com.pelnotec.xinstall.callback;

import com.pelnotec.xinstall.core.Models.ApiResult;

/**
 * 请求结果回调
 */
public interface ResponseCallback {

    /**
     * 回调结果
     */
    void onResponse(ApiResult result);
}
