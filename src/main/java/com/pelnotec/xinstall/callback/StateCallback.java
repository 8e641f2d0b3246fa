/*
 * Callback that receives a state value and whether it succeeded.
 */
package com.pelnotec.xinstall.callback;

/**
 * 状态回调接口
 */
public interface StateCallback {

    void onState(int st, boolean success);
}
