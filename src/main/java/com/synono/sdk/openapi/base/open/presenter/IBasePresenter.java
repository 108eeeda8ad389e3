/*
 * Generic presenter base that holds one view of type T; mView stays null until attachView is
 * called, and a later call replaces it.
 */
package com.synono.sdk.openapi.base.open.presenter;

import com.synono.sdk.openapi.base.open.contract.IBaseContract;

/**
 * Presenter基类，持有绑定的视图
 */
public class IBasePresenter<T> implements IBaseContract.IPresenter {

    public T mView;  //绑定的视图

    /**
     * 绑定视图
     */
    public void attachView(T view) {
        this.mView = view;
    }
}
