package com.pelnotec.xinstall.http;

/**
 * 响应状态码定义
 */
public enum ResponseStatus {
    /**
     * 成功
     */
    SUCCESS,
    /**
     * 失败
     */
    FAIL,
    RESP200,

    /**
     * 账号已永久封禁
     */
    RESP588,

    /**
     * 用户断网
     */
    RESPUNCONNECT,
    /**
     * 服务不可用
     */
    SERVICEDOWN,
}
