package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.util.EntityUtils;

import java.net.ProxySelector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stands in for xUtils 2's com.lidroid.xutils.HttpUtils: sends a GET or a form POST through Apache
 * httpclient (a DefaultHttpClient that follows the JVM's proxy settings and keeps its cookies) on a
 * worker thread, and reports the answer to the RequestCallBack on the main thread.
 */
public class HttpUtils {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private final DefaultHttpClient httpClient = new DefaultHttpClient();

    public HttpUtils() {
        httpClient.setRoutePlanner(new ProxySelectorRoutePlanner(
                httpClient.getConnectionManager().getSchemeRegistry(), ProxySelector.getDefault()));
    }

    public HttpClient getHttpClient() {
        return httpClient;
    }

    /** Sends the cookies of this store, and keeps the ones received in it. */
    public HttpUtils configCookieStore(CookieStore cookieStore) {
        if (cookieStore != null) {
            httpClient.setCookieStore(cookieStore);
        }
        return this;
    }

    /** A GET goes to url as given (no body); a POST sends the params' body fields as a form. */
    public void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
                     final RequestCallBack<String> callBack) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpUriRequest request;
                    if (method == HttpRequest.HttpMethod.POST) {
                        HttpPost post = new HttpPost(url);
                        post.setEntity(params.getEntity());
                        request = post;
                    } else {
                        request = new HttpGet(url);
                    }
                    HttpResponse response = httpClient.execute(request);
                    int status = response.getStatusLine().getStatusCode();
                    // params must not be null, even for a GET, because its charset decodes the
                    // body; a null one ends in onFailure here, while xUtils accepts null params.
                    String text = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), params.getCharset());
                    if (status < 300) {
                        deliver(callBack, new ResponseInfo<>(text), null, null);
                    } else {
                        deliver(callBack, null, new HttpException(status, response.getStatusLine().getReasonPhrase()), text);
                    }
                } catch (Exception e) {
                    deliver(callBack, null, new HttpException(e), e.getMessage());
                }
            }
        });
    }

    private static void deliver(final RequestCallBack<String> callBack, final ResponseInfo<String> info,
                                final HttpException error, final String msg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    callBack.onSuccess(info);
                } else {
                    callBack.onFailure(error, msg);
                }
            }
        });
    }
}
