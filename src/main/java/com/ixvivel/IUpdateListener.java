package com.ixvivel;

/**
 * 更新检查回调:0 有新版本,1 无新版本
 */
public interface IUpdateListener {
    void onUpdateReturned(int returnCode);
}
