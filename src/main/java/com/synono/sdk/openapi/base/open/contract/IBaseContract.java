package com.synono.sdk.openapi.base.open.contract;

/**
 * MVP基础契约
 */
public interface IBaseContract {

    /**
     * 主持者（Presenter）标记
     */
    interface IPresenter {
    }
}
