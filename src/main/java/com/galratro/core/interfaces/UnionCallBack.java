/*
 * Result interface shared by SDK requests, login flows and the protocol dialog.
 */
package com.galratro.core.interfaces;

/**
 * SDK 的通用回调。网络请求的结果在后台线程上回调。
 */
public interface UnionCallBack<T> {

    void onSuccess(T t);

    void onFailure(String msg);
}
