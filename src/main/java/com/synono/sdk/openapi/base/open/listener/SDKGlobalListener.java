/*
 * Fallback channel that sends several SDK results through one onResult call, told apart by an
 * integer code, with an optional Error carrying failure details built through the nested Builder.
 */
package com.synono.sdk.openapi.base.open.listener;

/**
 * SDK全局回调（游戏未设置对应监听时使用）
 */
public interface SDKGlobalListener {

    /**
     * @param code  结果码：-1000 用户信息通知，2000/2001/2002 登录成功/失败/取消，3000/3001 注销成功/失败
     * @param data  结果数据（UserInfo、用户信息JSON或null）
     * @param error 错误信息
     */
    void onResult(int code, Object data, Error error);

    /**
     * 错误信息
     */
    class Error {
        public int errorCode;
        public String errorMsg = "";

        public int getErrorCode() {
            return errorCode;
        }

        public String getErrorMsg() {
            return errorMsg;
        }

        /**
         * 错误信息构建器
         */
        public static class Builder {
            /**
             * Each Builder owns one Error and changes it in place; build returns that same
             * instance, so setters called after build still change the returned object, and
             * setErrorMsg(null) replaces the default "".
             */
            private final Error error = new Error();

            public static Builder create() {
                return new Builder();
            }

            public Builder setErrorCode(int errorCode) {
                error.errorCode = errorCode;
                return this;
            }

            public Builder setErrorMsg(String errorMsg) {
                error.errorMsg = errorMsg;
                return this;
            }

            public Error build() {
                return error;
            }
        }
    }
}
