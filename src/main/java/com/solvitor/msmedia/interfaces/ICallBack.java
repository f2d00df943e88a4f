package com.solvitor.msmedia.interfaces;

/**
 * 回调函数
 */
public interface ICallBack {
    /**
     * 数据 处理结果回调
     */
    public boolean OnCallBackDispath(boolean isOK, Object obj);

}
