package com.pelnotec.xinstall.callback;

import com.pelnotec.xinstall.core.Models.InstallData;

/**
 * 数据回调接口
 */
public interface ResultCallback {

    /**
     * 获取数据返回结果
     */
    void onResult(InstallData installData);
}
