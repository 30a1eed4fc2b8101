/*
 * Runs one JSON POST request as an AsyncTask and hands the outcome to a CallBack as a
 * ResponseModel. onPreExecute can show a progress dialog whose dismissal cancels the task.
 * doInBackground checks connectivity, then getString turns the parameter map into a JSON body and
 * posts it with the shared OkHttpClient. onPostExecute dismisses the dialog, parses the reply and
 * calls the callback. isRequestFinish, isBreak and retCode carry state between these steps, and as
 * with any AsyncTask each instance can be executed only once.
 */
package com.sytetor.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.sytetor.SSL.TwoWaysAuthenticationSSLSocketFactory;
import com.sytetor.model.ResponseModel;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.Map;

import okio.Buffer;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtils extends AsyncTask {
    private Map<String, String> map;
    private CallBack callback;
    private Context context;
    private String url;

    private boolean isTips;
    private String tipsMsg;
    private ProgressDialog progressDlg;
    /**
     * Milliseconds to sleep before the request; only read in doInBackground, so with its initial 0
     * no sleep happens.
     */
    private long delay = 0;

    private boolean isBreak;

    /**
     * Set in onPostExecute before the dialog is dismissed, so the dismiss listener does not treat
     * that dismissal as a user cancel.
     */
    private boolean isRequestFinish;
    private boolean isBreakAble = true;
    /**
     * -1000 means no connectivity result has been recorded; doInBackground sets -1 when no network
     * is found, and onPostExecute tests only for -1.
     */
    private int retCode = -1000;

    public HttpUtils(Context context, Map<String, String> map, String url, boolean isTips, CallBack callback) {
        super();
        this.context = context;
        this.map = map;
        this.url = url;
        this.isTips = isTips;
        this.callback = callback;
    }

    public HttpUtils(Context context, Map<String, String> map, String url, boolean isTips, CallBack callback, String tipsMsg) {
        this(context, map, url, isTips, callback);
        this.tipsMsg = tipsMsg;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (isTips) {
            if (progressDlg == null) {
                progressDlg = new ProgressDialog(context);
                if (tipsMsg != null) {
                    progressDlg.setMessage(tipsMsg);
                } else {
                    progressDlg.setMessage("正在请求，请稍等...");
                }
                progressDlg.setCancelable(isBreakAble);
                progressDlg.setCanceledOnTouchOutside(false);

                // With isBreakAble set, closing the dialog before the result arrives marks the
                // task broken and cancels it, so onPostExecute does not deliver the callback.
                if (isBreakAble) {
                    progressDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (!isRequestFinish) {
                                isBreak = true;
                                try {
                                    cancel(true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                }
                progressDlg.show();
            }
        }
    }

    @Override
    protected Object doInBackground(Object[] objs) {
        String result = null;
        // With no connected network no request is made, and a null result reaches onPostExecute
        // with retCode -1.
        if (!ZyjUts.hasConnectedNetwork(context)) {
            retCode = -1;
        } else {
            try {
                if (delay > 0) {
                    Thread.sleep(delay);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Runs the blocking POST on the background thread; null means an IO failure or an
            // empty body.
            result = getString();
        }
        return result;
    }

    @Override
    protected void onPostExecute(Object result) {
        isRequestFinish = true;
        try {
            if (progressDlg != null)
                if (progressDlg.isShowing()) {
                    progressDlg.dismiss();
                    // Returns early only when the dialog was still showing and isBreak is true,
                    // for example after setBreak(true).
                    if (isBreak) {
                        return;
                    }
                }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (result != null) {
            JSONObject jo = null;
            try {
                // If the body is not valid JSON, jo stays null and ResponseModel reports code
                // "500".
                jo = new JSONObject(result.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ResponseModel rm = new ResponseModel(jo);
            if (callback != null) {
                callback.returnObj(rm);
            }
        } else {
            if (callback != null) {
                // Example: when offline, doInBackground returned null with retCode -1, so the
                // callback gets an empty model and T.showShort gets the no-network text; any other
                // null result gets the network-error text instead. The callback always runs before
                // T.showShort, and with a null callback neither call happens.
                if (retCode == -1) {
                    // Empty model: code is null, so isOk() and isOk(context, toast) are false.
                    ResponseModel rm = new ResponseModel();
                    callback.returnObj(rm);
                    T.showShort(context, "没有可用网络!");
                } else {
                    ResponseModel rm = new ResponseModel();
                    callback.returnObj(rm);
                    T.showShort(context, "网络异常!");
                }

            }
        }
    }

    /**
     * Turns map into a flat JSON object of string values and POSTs it as the body to url, blocking
     * until the whole response is read. With a null map the body is {}. Example: a map {user=a}
     * posts {"user":"a"}.
     */
    public String getString() {
		JSONObject jsonObject = new JSONObject();
		StringBuffer s = new StringBuffer(url);
		if(map!=null) {
			//通过迭代器遍历map
			Iterator<Map.Entry<String, String>> iter = map.entrySet().iterator();
			while(iter.hasNext()) {
				Map.Entry<String, String> entry = iter.next();
				String key = entry.getKey();
				String value = entry.getValue();
				//将map转换为JSON
				try {
					jsonObject.put(key, value);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			//请求路径后跟上拼接JSOn参数
			s.append(jsonObject.toString());
		}
		//请求的媒体类型为json格式
		RequestBody body = RequestBody.create(JSON, jsonObject.toString());
		//请求
		Request request = new Request.Builder()
			      .url(url)
			      .post(body)
			      .build();

		    String result = null;
			try {
				// execute() blocks the calling thread, so getString has to run off the main
				// thread, as it does from doInBackground.
				result = client.newCall(request).execute().body().string();
				// An empty body is reported as null, the same as a failed call.
				if(result!=null && !"".equals(result)) {
					return result;
				}else {
					return null;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
    	return null;
    }

    /**
     * Reads a request's body back as UTF-8 text by writing a rebuilt copy into an okio Buffer; if
     * writing fails it returns a fixed marker string instead.
     */
    private String bodyToString(final Request request) {
        try {
            final Request copy = request.newBuilder().build();
            final Buffer buffer = new Buffer();
            copy.body().writeTo(buffer);
            return buffer.readUtf8();
        } catch (final IOException e) {
            return "did not work";
        }
    }

    public void setBreak(boolean isBreak) {
        this.isBreak = isBreak;
    }

    /**
     * onPreExecute reads this flag, so it has to be set before execute() to take effect.
     */
    public void setBreakAble(boolean isBreakAble) {
        this.isBreakAble = isBreakAble;
    }

    /**
     * Installs a two-way-auth socket factory on the shared static client, so it applies to every
     * later request from any HttpUtils instance; call it before the first request that needs it.
     * If either exception is thrown, the client keeps its previous factory.
     */
    public static void useSSL(Context context) {
        try {
            client.setSslSocketFactory(TwoWaysAuthenticationSSLSocketFactory.getSSLSocketFactory(context));//双向验证
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
    }

    /**
     * 可通过接口模拟闭包功能,这样就可以将匿名子类对象当作参数传递
     */
    public interface CallBack {
        /**
         * Called from onPostExecute on the UI thread; rm is never null, but its code can be null.
         */
        public void returnObj(ResponseModel rm);
    }


    public static final String CODE = "code";
    public static final String RESULTCODE = "resultCode";
    public static final String msg = "message";
    public static final String RESPONSE = "response";
    /**
     * Media type of the JSON bodies posted by getString.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    public static final OkHttpClient client = new OkHttpClient();

}
