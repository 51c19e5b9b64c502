package com.sabkuchfresh.feed.ui.api;

/**
 * What a caller of ApiCommon is told. onError, onException and onNotConnected return true when
 * they handled the case themselves; otherwise ApiCommon shows its own message.
 */
public abstract class APICommonCallback<T> {

    public abstract void onSuccess(T t, String message, int flag);

    public abstract boolean onError(T t, String message, int flag);

    public boolean onException(Exception e) {
        return false;
    }

    public boolean onNotConnected() {
        return false;
    }

    public void onFinish() {
    }
}
