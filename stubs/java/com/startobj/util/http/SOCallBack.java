// Stand-in for the startobj utility library (not available): HTTP callback types.
package com.startobj.util.http;

public class SOCallBack {

    public interface SOCommonCallBack<T> {
        void onSuccess(T result);

        // isOnCallback: the exception came from onSuccess itself
        void onHttpError(Throwable ex, boolean isOnCallback);

        void onCodeError(CodeErrorException ex);

        void onFinished();
    }

    // HTTP 状态码不是 200
    public static class CodeErrorException extends Exception {

        public CodeErrorException(String message) {
            super(message);
        }
    }
}
