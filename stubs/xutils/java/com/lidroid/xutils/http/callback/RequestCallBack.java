package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/** Stands in for xUtils 2's RequestCallBack: the outcome of a request, called on the main thread. */
public abstract class RequestCallBack<T> {
    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    /** No answer, or an HTTP error status (msg is then the body). */
    public abstract void onFailure(HttpException error, String msg);
}
