/*
 * Wraps the app's network calls behind a lazily created singleton that keeps the Context from its
 * first getInstance call. Form GET and POST requests go through xUtils HttpUtils. JSON POSTs go
 * through a new OkHttpClient per call that is given a two-way SSL socket factory. Multipart
 * uploads of PNG files and form fields go through the shared static OkHttpClient. Each request
 * runs asynchronously and reports back through HttpCallback.over with a ResponseModel, built
 * either from the response JSON or with a failure code. Cookies kept after a successful doPost are
 * stored in MyCookieStore.cookieStore, so later doPost calls send them again.
 */
package com.sytetor.utils;

import android.content.Context;
import android.util.Log;
import android.widget.ImageView;

import com.sytetor.SSL.TwoWaysAuthenticationSSLSocketFactory;
import com.sytetor.model.HttpModel;
import com.sytetor.model.MyCookieStore;
import com.sytetor.model.ResponseModel;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 封装网络操作
 */

public class MyHttpUtils {

	/**
	 * Set only once, by the first getInstance call. It is used by BitmapUtils, T.showShort,
	 * ResponseModel.isOk and the SSL socket factory, so it must stay usable for as long as the
	 * singleton does.
	 */
	private Context mContext;

	private static MyHttpUtils instance;

	/**
	 * 饱汉模式：在第一次使用的时候才初始化 懒加载
	 */
	public static MyHttpUtils getInstance(Context context) {

		// Only the first call creates the instance; the context passed on any later call is
		// ignored.
		if (instance == null) {
			instance = new MyHttpUtils(context);
		}
		return instance;
	}

	/**
	 * 私有化类的构造函数
	 */
	private MyHttpUtils(Context context) {
		this.mContext = context;

	}

	/**
	 * Content type of every body sent by doOkHttpPost and doJsonHttpPost.
	 */
	public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
	/**
	 * A single client shared by the run, uploadimg, upimgs, upxinde and upshouhou uploads. No SSL
	 * socket factory is set on it here, unlike the per-call clients in the JSON posts.
	 */
	public static final OkHttpClient client = new OkHttpClient();
	/**
	 * Every file part is labelled image/png, whatever the file at the given path actually
	 * contains.
	 */
	private static final MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");

	// 网络请求的回调接口
	public interface HttpCallback {

		/**
		 * Receives the single ResponseModel for a request. In the OkHttp-based methods it is
		 * called on OkHttp's background thread, not the UI thread.
		 */
		void over(ResponseModel rm);

	}

	/**
	 * 通过bitmapUtils工具异步加载网络图片
	 * 
	 * */
	public void showImage(String url, ImageView iv, Integer failImgId) {
		// A new BitmapUtils is built on each call. failImgId is unboxed to a resource id, so it
		// must not be null.
		BitmapUtils bitmapUtils = new BitmapUtils(mContext);
		// 加载失败显示的默认图片
		bitmapUtils.configDefaultLoadFailedImage(failImgId);
		// 显示网络图片
		bitmapUtils.display(iv, url);
	}
	
	/**
	 * 通过bitmapUtils工具异步加载网络图片
	 * 
	 * */
	public void showOriginalImage(String url, ImageView iv, Integer failImgId,BitmapDisplayConfig displayConfig) {
		// Same as showImage, except that displayConfig is handed to display to control how the
		// image is loaded and shown.
		BitmapUtils bitmapUtils = new BitmapUtils(mContext);
		// 加载失败显示的默认图片
		bitmapUtils.configDefaultLoadFailedImage(failImgId);
		// 显示网络图片
		bitmapUtils.display(iv, url, displayConfig);
	}
	
	

	/**
	 * 网络请求的get方式
	 * */
	public void doGet(String url, HttpCallback call) {
		// A null map leaves the URL unchanged and adds no parameters.
		doGet(url, null, call);
	}

	/**
	 * 网络请求的get方式 参数直接传进入
	 * */
	public void doGet(String url, Map<String, String> m, final HttpCallback call) {

		com.lidroid.xutils.HttpUtils httpUtils = new com.lidroid.xutils.HttpUtils();

		// The map pairs end up both in this utf-8 params object and in the query string built in
		// s.
		RequestParams params = new RequestParams("utf-8");
		StringBuffer s = new StringBuffer(url);
		// map.entrySet()是map的查询视图。你可以通过它进行查询操作。
		if (m != null) {
			s.append('?');
			for (Map.Entry<String, String> entry : m.entrySet()) {

				String key = entry.getKey();
				String value = entry.getValue();

				params.addBodyParameter(key, value);

				// Checking the last character puts '&' before every pair except the first, which
				// follows the '?' directly.
				if (s.charAt(s.length() - 1) != '?') {
					s.append('&');
				}
				s.append(key).append('=').append(value);
			}

		}

		// The GET goes to the URL with the query string. No cookie store is configured here,
		// unlike doPost.
		httpUtils.send(HttpRequest.HttpMethod.GET, s.toString(), params, new RequestCallBack<String>() {
			// Each request gets its own anonymous callback, so rm is never shared between
			// requests.
			ResponseModel rm = null;

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					// A body that is not a JSON object throws JSONException and falls through to
					// the catch below.
					rm = new ResponseModel(new JSONObject(responseInfo.result));
					if (rm == null) {
						rm = new ResponseModel();
						rm.setCode("-1111");
						rm.setMessage("no Response");
						call.over(rm);
					}

					// On success rm is passed on as parsed, with no isOk check and no code
					// rewrite.
					if (call != null) {
						call.over(rm);
					}
				} catch (JSONException e) {
					 // A parse failure is reported as code "-1111" with message "JsonException".
					 rm = new ResponseModel();
					rm.setCode("-1111");
					rm.setMessage("JsonException");
					call.over(rm);
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				error.printStackTrace();
				// A network failure is reported as code "-1111" with no message, and only when a
				// callback was given.
				if (call != null) {
					 rm = new ResponseModel();
					 rm.setCode("-1111");
					call.over(rm);
				}
			}
		});

	}

	/**
	 * 网络请求的post方式
	 * 
	 * @param url
	 *            请求链接路径
	 * @param m
	 *            请求map参数
	 * @param call
	 *            请求响应的回调
	 * @param isToast
	 *            普通服务器错误是否需要Toast
	 *
	 *
	 * */
	public void doPost(String url, Map<String, String> m, final HttpCallback call, final boolean isToast) {
		// A null url calls T.showShort with the message and returns; no request is sent and the
		// callback is never invoked.
		if (url == null) {
			T.showShort(mContext, "路径错误");
		} else {

			com.lidroid.xutils.HttpUtils httpUtils = new com.lidroid.xutils.HttpUtils();

			// The map pairs are sent as utf-8 form fields in the POST body.
			RequestParams params = new RequestParams("utf-8");
			StringBuffer s = new StringBuffer(url);
			// map.entrySet()是map的查询视图。你可以通过它进行查询操作。

			if (m != null) {
				s.append('?');
				for (Map.Entry<String, String> entry : m.entrySet()) {

					String key = entry.getKey();
					String value = entry.getValue();

					params.addBodyParameter(key, value);

					if (s.charAt(s.length() - 1) != '?') {
						s.append('&');
					}
					s.append(key).append('=').append(value);
				}

			}

			// Must come before send so that cookies kept from an earlier POST go out with this
			// request.
			httpUtils.configCookieStore(MyCookieStore.cookieStore);

			// The POST goes to the url as given, with params as the form body.
			httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
				ResponseModel rm = null;

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {

						// 拿到cookie
						DefaultHttpClient httpClient = (DefaultHttpClient) httpUtils.getHttpClient();
						// The shared store is replaced only when this client holds at least one
						// cookie. An empty store leaves the previously saved cookies in place for
						// the next doPost.
						if (httpClient.getCookieStore() != null && httpClient.getCookieStore().getCookies().size() > 0) {
							MyCookieStore.cookieStore = httpClient.getCookieStore();
							CookieStore cs = httpClient.getCookieStore();
							// 获取sessionId
							List<Cookie> cookies = cs.getCookies();
							String sessionId = null;
							// Looks for the PHPSESSID cookie. Only whether it was found is logged
							// under tag "jack", never its value.
							for (int i = 0; i < cookies.size(); i++) {
								if ("PHPSESSID".equals(cookies.get(i).getName())) {
									sessionId = cookies.get(i).getValue();
									break;
								}
							}

							Log.d("jack", "比较sessionid" + (sessionId != null ? "found" : "null"));
						}

						rm = new ResponseModel(new JSONObject(responseInfo.result));

						if (rm == null) {
							rm = new ResponseModel();
							rm.setCode("406");
							call.over(rm);
						}

						// isOk gets mContext and this call's isToast. A passing response has its
						// code overwritten with "0". Any other response gets code "-1" and message
						// "fail CallBack code", so the server's own code is replaced in both
						// cases.
						if (rm.isOk(mContext, isToast)) {
							if (call != null) {
								rm.setCode("0");
								call.over(rm);
							}
						} else {
							if (call != null) {
								rm.setCode("-1");
								rm.setMessage("fail CallBack code");
								call.over(rm);
							}
						}

					} catch (JSONException e) {
						// A body that is not a JSON object is reported as code "417" with the
						// message shown.
						rm = new ResponseModel();
						rm.setCode("417");
						rm.setMessage("收到的json格式异常");
						call.over(rm);
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					error.printStackTrace();
					if (call != null) {
						// A network failure is reported as code "408" with the message shown.
						rm = new ResponseModel();
						rm.setCode("408");
						rm.setMessage("网络异常!");
						call.over(rm);
					}
				}
			});
		}

	}

	/**
	 * 网络请求的post方式
	 * 
	 * @param url
	 *            请求链接路径
	 * @param m
	 *            请求map参数
	 * @param call
	 *            请求响应的回调
	 * @param isToast
	 *            普通服务器错误是否需要Toast
	 *
	 *
	 * */
	public void doOkHttpPost(String url, Map<String, String> m, final HttpCallback call, final boolean isToast) {
		if (url == null) {
			T.showShort(mContext, "路径错误");
		} else {
			
			// A fresh client is built per call instead of using the shared static client, so the
			// SSL setup below applies only to this request.
			OkHttpClient client = new OkHttpClient();
			
			try {
				client.setHostnameVerifier(new HostnameVerifier() {

					@Override
					public boolean verify(String hostname, SSLSession session) {
						return true;
					}
				});
				
				
				// If building the socket factory throws NoSuchAlgorithmException or
				// KeyManagementException, the error is printed and the request still goes out
				// without this factory.
				client.setSslSocketFactory(TwoWaysAuthenticationSSLSocketFactory.getSSLSocketFactory(mContext));
			} catch (NoSuchAlgorithmException e1) {
				e1.printStackTrace();
			} catch (KeyManagementException e1) {
				e1.printStackTrace();
			}
					
					

			
			// Each map pair becomes a top-level string field. For example, {a=1, b=2} gives
			// {"a":"1","b":"2"}, and a null or empty map sends "{}".
			JSONObject jsonObject = new JSONObject();

			StringBuffer s = new StringBuffer(url);
			// map.entrySet()是map的查询视图。你可以通过它进行查询操作。

			if (m != null) {
				for (Map.Entry<String, String> entry : m.entrySet()) {

					String key = entry.getKey();
					String value = entry.getValue();

					try {
						jsonObject.put(key, value);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

				s.append(jsonObject.toString());

			}

			// The JSON object is sent as the utf-8 request body.
			RequestBody body = RequestBody.create(JSON, jsonObject.toString());
			Request request = new Request.Builder().url(url).post(body).build();
			// enqueue returns at once; the result arrives later in one of the two methods below.
			client.newCall(request).enqueue(new Callback() {
				ResponseModel rm = null;

				@Override
				public void onFailure(Request request, IOException e) {
					// A connection-level failure is reported as code "-1111", and only when a
					// callback was given.
					if (call != null) {
						rm = new ResponseModel();
						rm.setCode("-1111");
						call.over(rm);
					}
				}

				@Override
				public void onResponse(Response response) throws IOException {
					// The whole body is read into a string. The HTTP status is never checked, so
					// an error page is parsed like any other body.
					String rpStr = response.body().string();
					try {
						rm = new ResponseModel(new JSONObject(rpStr));

						if (rm == null) {
							rm = new ResponseModel();
							call.over(rm);
						}

						// isOk always gets false here, whatever isToast was passed. Both branches
						// hand rm over unchanged, so the caller must read the server's code
						// itself.
						if (rm.isOk(mContext, false)) {
							if (call != null) {
								call.over(rm);
							}
						} else {
							if (call != null) {
								call.over(rm);
							}
						}

					} catch (JSONException e) {
						// A body that is not a JSON object is reported as code "-1100".
						rm = new ResponseModel();
						rm.setCode("-1100");
						call.over(rm);
						e.printStackTrace();
					}
				}
			});

		}

	}

	/**
	 * 网络请求的post方式 数组对象请求方式
	 * 
	 * @param url
	 *            请求链接路径
	 * @param m
	 *            请求map参数
	 * @param call
	 *            请求响应的回调
	 * @param models
	 *            list数组对象
	 *
	 *
	 * */
	public void doJsonHttpPost(String url, Map<String, String> m, List<HttpModel> models, final HttpCallback call)
			throws JSONException {
		// A null url calls T.showShort with the message and returns; no request is sent and the
		// callback is never invoked.
		if (url == null) {
			T.showShort(mContext, "路径错误");
		} else {

			// Same per-call client and SSL setup as doOkHttpPost. A failure to build the socket
			// factory is printed and does not stop the request.
			OkHttpClient client = new OkHttpClient();
			try {
				client.setHostnameVerifier(new HostnameVerifier() {

					@Override
					public boolean verify(String hostname, SSLSession session) {
						return true;
					}
				});
				client.setSslSocketFactory(TwoWaysAuthenticationSSLSocketFactory.getSSLSocketFactory(mContext));
			} catch (NoSuchAlgorithmException e1) {
				e1.printStackTrace();
			} catch (KeyManagementException e1) {
				e1.printStackTrace();
			}

			// Each HttpModel becomes an object with id and amount. For example, two models give
			// [{"id":…,"amount":…},{"id":…,"amount":…}]. A null list leaves the array empty.
			JSONArray jsonArray = new JSONArray();

			StringBuffer s = new StringBuffer(url);

			JSONObject bodyJson = new JSONObject();

			if (models != null) {

				for (int i = 0; i < models.size(); i++) {
					JSONObject jsonObject = new JSONObject();
					HttpModel httpModel = models.get(i);

					try {
						jsonObject.put("id", httpModel.getId());
						jsonObject.put("amount", httpModel.getAmount());
						jsonArray.put(jsonObject);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}

				}

			}

			// Map pairs become top-level string fields next to the "list" field added below.
			if (m != null) {
				for (Map.Entry<String, String> entry : m.entrySet()) {

					String key = entry.getKey();
					String value = entry.getValue();

					try {
						bodyJson.put(key, value);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}

				}

				s.append(bodyJson.toString());

			}

			// Added after the map pairs, so a map key named "list" is replaced by this array. This
			// put is the source of the JSONException the method declares.
			bodyJson.put("list", jsonArray);

			// Example body: {"k":"v","list":[{"id":…,"amount":…}]}.
			RequestBody body = RequestBody.create(JSON, bodyJson.toString());
			Request request = new Request.Builder().url(url).post(body).build();
			client.newCall(request).enqueue(new Callback() {
				ResponseModel rm = null;

				@Override
				public void onFailure(Request request, IOException e) {
					if (call != null) {
						rm = new ResponseModel();
						rm.setCode("-1111");
						call.over(rm);
					}
				}

				@Override
				public void onResponse(Response response) throws IOException {
					// The body is read as a string whatever the HTTP status. An IOException while
					// reading propagates out of onResponse.
					String rpStr = response.body().string();
					try {
						rm = new ResponseModel(new JSONObject(rpStr));

						if (rm == null) {
							rm = new ResponseModel();
							rm.setCode("-1110");
							call.over(rm);
						}

						// isOk is called with false. rm reaches the caller unchanged on both
						// branches.
						if (rm.isOk(mContext, false)) {
							if (call != null) {
								call.over(rm);
							}
						} else {
							if (call != null) {
								call.over(rm);
							}
						}

					} catch (JSONException e) {
						// A body that is not a JSON object is reported as code "-1100".
						rm = new ResponseModel();
						rm.setCode("-1100");
						call.over(rm);
						e.printStackTrace();
					}
				}
			});

		}

	}

	/**
	 * 上传图片
	 */
	public void run(String token, String url, String filePath, final HttpCallback call, final boolean isToast) {
		// 拿到文件路径

		File file = new File(filePath);

		/**
		 * 按照HTTP协议，文件上传需要把文件先以Multipart/form-data的Body形式(Part)提交给服务器，服务器那边远程接收API提供一个输入流，
		 * 一般以vfs或upload等关键字开头的，通过该输入流，我们可以读取到本地文件的byte数据，然后再用传统的文件写入技术，把byte写入一个具体的文件即可。简而言之就是文件上传流程
		 * = multipart/form-data数据Part形式发给服务器 + 服务器来用流来真正的保存
		 */

		RequestBody requestBody = new MultipartBuilder().type(MultipartBuilder.FORM)
				.addPart(Headers.of("Content-Disposition", "form-data; name=\"tokenName\""), RequestBody.create(null, token))
				.addPart(Headers.of("Content-Disposition", "form-data; name=\"file\";filename=" + "\"avatar" + ".png" + "\""),
						RequestBody.create(MEDIA_TYPE_PNG, file))
				.build();
		// The body holds two form parts: tokenName, carrying the token, and file, carrying the
		// file at filePath. The file part is always named avatar.png.
		Request request = new Request.Builder().url(url).post(requestBody).build();
		// Uses the shared static client, so this upload does not get the two-way SSL setup of the
		// JSON posts.
		client.newCall(request).enqueue(new Callback() {

			ResponseModel rm = null;

			@Override
			public void onFailure(Request request, IOException e) {
				// A network failure is reported as code "-1111".
				if (call != null) {
					rm = new ResponseModel();
					rm.setCode("-1111");
					call.over(rm);
				}
				
				// isToast affects only this failure path; T.showShort is called after the callback
				// has run.
				if(isToast){
					T.showShort(mContext, "网络异常");
				}
			}

			@Override
			public void onResponse(Response response) throws IOException {
				// The whole body is read as a string; the HTTP status is not checked.
				String rpStr = response.body().string();

				try {
					rm = new ResponseModel(new JSONObject(rpStr));

					if (rm == null) {
						rm = new ResponseModel();
						rm.setCode("-1110");
						call.over(rm);
					}

					// isOk always gets false here. The caller receives rm unchanged on either
					// branch.
					if (rm.isOk(mContext, false)) {
						if (call != null) {
							call.over(rm);
						}
					} else {
						if (call != null) {
							call.over(rm);
						}
					}

				} catch (JSONException e) {
					// A body that is not a JSON object is reported as code "-1100".
					rm = new ResponseModel();
					rm.setCode("-1100");
					call.over(rm);
					e.printStackTrace();
				}
			}
		});

	}

	
	/**
	 * 上传图片
	 */
	public void run(String url, String filePath, final HttpCallback call, final boolean isToast) {
		// 拿到文件路径

		File file = new File(filePath);

		/**
		 * 按照HTTP协议，文件上传需要把文件先以Multipart/form-data的Body形式(Part)提交给服务器，服务器那边远程接收API提供一个输入流，
		 * 一般以vfs或upload等关键字开头的，通过该输入流，我们可以读取到本地文件的byte数据，然后再用传统的文件写入技术，把byte写入一个具体的文件即可。简而言之就是文件上传流程
		 * = multipart/form-data数据Part形式发给服务器 + 服务器来用流来真正的保存
		 */

		RequestBody requestBody = new MultipartBuilder().type(MultipartBuilder.FORM)
				.addPart(Headers.of("Content-Disposition", "form-data; name=\"file\";filename=" + "\"avatar" + ".png" + "\""),
						RequestBody.create(MEDIA_TYPE_PNG, file))
				.build();
		
		// Same upload as the token version, but the body carries only the file part, named
		// avatar.png.
		Request request = new Request.Builder().url(url).post(requestBody).build();
		// Uses the shared static client; the response handling below matches the token version.
		client.newCall(request).enqueue(new Callback() {

			ResponseModel rm = null;

			@Override
			public void onFailure(Request request, IOException e) {
				if (call != null) {
					rm = new ResponseModel();
					rm.setCode("-1111");
					call.over(rm);
				}
				
				// isToast only adds a T.showShort call after a network failure.
				if(isToast){
					T.showShort(mContext, "网络异常");
				}
			}

			@Override
			public void onResponse(Response response) throws IOException {
				String rpStr = response.body().string();

				try {
					// The parsed rm is handed back unchanged below, whatever isOk returns.
					rm = new ResponseModel(new JSONObject(rpStr));

					if (rm == null) {
						rm = new ResponseModel();
						rm.setCode("-1110");
						call.over(rm);
					}

					if (rm.isOk(mContext, false)) {
						if (call != null) {
							call.over(rm);
						}
					} else {
						if (call != null) {
							call.over(rm);
						}
					}

				} catch (JSONException e) {
					// A body that is not a JSON object is reported as code "-1100".
					rm = new ResponseModel();
					rm.setCode("-1100");
					call.over(rm);
					e.printStackTrace();
				}
			}
		});

	}
	
	
	/**
	 * 上传图片
	 */
	public void uploadimg(String id, String type, String url, ArrayList<String> imagepaths, final HttpCallback call, final boolean isToast) {
		// 创建一个上传图片请求的实体类
		MultipartBuilder builder = new MultipartBuilder().type(MultipartBuilder.FORM);
		
		// Image parts are added only for one, two or three paths, named img1 to img3 with file
		// names upload1.png to upload3.png. An empty list, or one with more than three paths,
		// sends no images at all. imagepaths must not be null, because size() is called on it.
		if(imagepaths.size()==1){
			// 单传一张图片
			builder.addPart(Headers.of("Content-Disposition", "form-data;name=\"img1\";filename=" + "\"upload1" + ".png" + "\""),
					RequestBody.create(MEDIA_TYPE_PNG, new File(imagepaths.get(0))));
		}else if(imagepaths.size()==2){
			// 单传二张图片
			builder.addPart(Headers.of("Content-Disposition", "form-data;name=\"img1\";filename=" + "\"upload1" + ".png" + "\""),
					RequestBody.create(MEDIA_TYPE_PNG, new File(imagepaths.get(0))));
			builder.addPart(Headers.of("Content-Disposition", "form-data;name=\"img2\";filename=" + "\"upload2" + ".png" + "\""),
					RequestBody.create(MEDIA_TYPE_PNG, new File(imagepaths.get(1))));
		}else if(imagepaths.size()==3){
			// 单传三张图片
			builder.addPart(Headers.of("Content-Disposition", "form-data;name=\"img1\";filename=" + "\"upload1" + ".png" + "\""),
					RequestBody.create(MEDIA_TYPE_PNG, new File(imagepaths.get(0))));
			builder.addPart(Headers.of("Content-Disposition", "form-data;name=\"img2\";filename=" + "\"upload2" + ".png" + "\""),
					RequestBody.create(MEDIA_TYPE_PNG, new File(imagepaths.get(1))));
			builder.addPart(Headers.of("Content-Disposition", "form-data;name=\"img3\";filename=" + "\"upload3" + ".png" + "\""),
					RequestBody.create(MEDIA_TYPE_PNG, new File(imagepaths.get(2))));
		}
		
		// 添加id和type参数
		builder.addPart(Headers.of("Content-Disposition", "form-data; name=\"id\""), RequestBody.create(null, id));
		// The id and type form fields are added after any image parts. RequestBody.create with a
		// null media type sends them without a Content-Type.
		builder.addPart(Headers.of("Content-Disposition", "form-data; name=\"type\""), RequestBody.create(null, type));
		
		RequestBody requestBody = builder.build();
		// The multipart body is posted to url through the shared static client.
		Request request = new Request.Builder().url(url).post(requestBody).build();
		client.newCall(request).enqueue(new Callback() {

			ResponseModel rm = null;

			@Override
			public void onFailure(Request request, IOException e) {
				// A network failure is reported as code "-1111", followed by T.showShort when
				// isToast is set.
				if (call != null) {
					rm = new ResponseModel();
					rm.setCode("-1111");
					call.over(rm);
				}
				
				if(isToast){
					T.showShort(mContext, "网络异常");
				}
			}

			@Override
			public void onResponse(Response response) throws IOException {
				// The body is read whatever the HTTP status, and rm reaches the caller unchanged
				// whether isOk passes or not.
				String rpStr = response.body().string();

				try {
					rm = new ResponseModel(new JSONObject(rpStr));

					if (rm == null) {
						rm = new ResponseModel();
						rm.setCode("-1110");
						call.over(rm);
					}

					if (rm.isOk(mContext, false)) {
						if (call != null) {
							call.over(rm);
						}
					} else {
						if (call != null) {
							call.over(rm);
						}
					}

				} catch (JSONException e) {
					// A body that is not a JSON object is reported as code "-1100".
					rm = new ResponseModel();
					rm.setCode("-1100");
					call.over(rm);
					e.printStackTrace();
				}
			}
		});

	}
	
	
	/**
	 * 上传图片和其他类型参数
	 */
	public void upimgs(String url, Map<String,String> m, ArrayList<String> imagepaths, final HttpCallback call, final boolean isToast) {
		// 创建一个上传图片请求的实体类
		MultipartBuilder builder = new MultipartBuilder().type(MultipartBuilder.FORM);
		
		// Same one-to-three image rule as uploadimg: zero paths, or more than three, add no image
		// parts. imagepaths must not be null.
		if(imagepaths.size()==1){
			// 单传一张图片
			builder.addPart(Headers.of("Content-Disposition", "form-data;name=\"img1\";filename=" + "\"upload1" + ".png" + "\""),
					RequestBody.create(MEDIA_TYPE_PNG, new File(imagepaths.get(0))));
		}else if(imagepaths.size()==2){
			// 单传二张图片
			builder.addPart(Headers.of("Content-Disposition", "form-data;name=\"img1\";filename=" + "\"upload1" + ".png" + "\""),
					RequestBody.create(MEDIA_TYPE_PNG, new File(imagepaths.get(0))));
			builder.addPart(Headers.of("Content-Disposition", "form-data;name=\"img2\";filename=" + "\"upload2" + ".png" + "\""),
					RequestBody.create(MEDIA_TYPE_PNG, new File(imagepaths.get(1))));
		}else if(imagepaths.size()==3){
			// 单传三张图片
			builder.addPart(Headers.of("Content-Disposition", "form-data;name=\"img1\";filename=" + "\"upload1" + ".png" + "\""),
					RequestBody.create(MEDIA_TYPE_PNG, new File(imagepaths.get(0))));
			builder.addPart(Headers.of("Content-Disposition", "form-data;name=\"img2\";filename=" + "\"upload2" + ".png" + "\""),
					RequestBody.create(MEDIA_TYPE_PNG, new File(imagepaths.get(1))));
			builder.addPart(Headers.of("Content-Disposition", "form-data;name=\"img3\";filename=" + "\"upload3" + ".png" + "\""),
					RequestBody.create(MEDIA_TYPE_PNG, new File(imagepaths.get(2))));
		}
		
		// 添加一些其他参数
		if (m != null) {
			// Each map pair becomes its own text form part, named by the key, after the images. A
			// null map adds none.
			for (Map.Entry<String, String> entry : m.entrySet()) {

				String key = entry.getKey();
				String value = entry.getValue();
				
				 builder.addPart(Headers.of("Content-Disposition",
				 "form-data; name=\"" + key + "\""),
				 RequestBody.create(null, value)); 
				
			}
		}
		
		// With no images and a null map the builder has no parts; the outcome of build() then
		// depends on MultipartBuilder.
		RequestBody requestBody = builder.build();
		Request request = new Request.Builder().url(url).post(requestBody).build();
		// Failure and response handling match uploadimg: code "-1111" on network failure, "-1100"
		// on unparseable JSON, and rm unchanged otherwise.
		client.newCall(request).enqueue(new Callback() {

			ResponseModel rm = null;

			@Override
			public void onFailure(Request request, IOException e) {
				if (call != null) {
					rm = new ResponseModel();
					rm.setCode("-1111");
					call.over(rm);
				}
				
				if(isToast){
					T.showShort(mContext, "网络异常");
				}
			}

			// rm is parsed from whatever body arrives and is not rewritten, so the caller must
			// inspect the server's code itself.
			@Override
			public void onResponse(Response response) throws IOException {
				String rpStr = response.body().string();

				try {
					rm = new ResponseModel(new JSONObject(rpStr));

					if (rm == null) {
						rm = new ResponseModel();
						rm.setCode("-1110");
						call.over(rm);
					}

					if (rm.isOk(mContext, false)) {
						if (call != null) {
							call.over(rm);
						}
					} else {
						if (call != null) {
							call.over(rm);
						}
					}

				} catch (JSONException e) {
					rm = new ResponseModel();
					rm.setCode("-1100");
					call.over(rm);
					e.printStackTrace();
				}
			}
		});

	}
	
	
	
	/**
	 * 上传图片和其他类型参数
	 *
	 */
	public void upxinde(String url, Map<String,String> m, ArrayList<String> imagepaths,String name, final HttpCallback call, final boolean isToast) {
		// 创建一个上传图片请求的实体类
		MultipartBuilder builder = new MultipartBuilder().type(MultipartBuilder.FORM);
		
		// Unlike upimgs, any number of paths is accepted. Every image goes in a part named "file"
		// with the same file name, upload.png, and a null list adds no images.
		if(imagepaths != null){
			for(String path : imagepaths){
				// 单传图片
				builder.addPart(Headers.of("Content-Disposition", "form-data;name=\"file\";filename=" + "\"upload" + ".png" + "\""),
						RequestBody.create(MEDIA_TYPE_PNG, new File(path)));
			}
		}
		
		// 添加一些其他参数
		if (m != null) {
			// Map pairs follow the images as text form parts named by their keys.
			for (Map.Entry<String, String> entry : m.entrySet()) {

				String key = entry.getKey();
				String value = entry.getValue();
				
				 builder.addPart(Headers.of("Content-Disposition",
				 "form-data; name=\"" + key + "\""),
				 RequestBody.create(null, value)); 
				
			}
		}
		
		RequestBody requestBody = builder.build();
		Request request = new Request.Builder().url(url).post(requestBody).build();
		// Posted through the shared static client. Callbacks follow the same code scheme as the
		// other uploads.
		client.newCall(request).enqueue(new Callback() {

			ResponseModel rm = null;

			@Override
			public void onFailure(Request request, IOException e) {
				if (call != null) {
					rm = new ResponseModel();
					rm.setCode("-1111");
					call.over(rm);
				}
				
				// isToast only triggers a T.showShort call after a network failure.
				if(isToast){
					T.showShort(mContext, "网络异常");
				}
			}

			@Override
			public void onResponse(Response response) throws IOException {
				String rpStr = response.body().string();

				try {
					// A body that is not a JSON object goes to the catch and is reported as code
					// "-1100".
					rm = new ResponseModel(new JSONObject(rpStr));

					if (rm == null) {
						rm = new ResponseModel();
						rm.setCode("-1110");
						call.over(rm);
					}

					if (rm.isOk(mContext, false)) {
						if (call != null) {
							call.over(rm);
						}
					} else {
						if (call != null) {
							call.over(rm);
						}
					}

				} catch (JSONException e) {
					rm = new ResponseModel();
					rm.setCode("-1100");
					call.over(rm);
					e.printStackTrace();
				}
			}
		});

	}
	

	
	/**
	 * 上传图片和其他类型参数
	 *
	 */
	public void upshouhou(String url, Map<String,String> m, ArrayList<String> imagepaths,String name, final HttpCallback call, final boolean isToast) {
		// 创建一个上传图片请求的实体类
		MultipartBuilder builder = new MultipartBuilder().type(MultipartBuilder.FORM);
		
		// Same as upxinde, except that each image part is named "image". Any number of paths is
		// accepted, and a null list adds no images.
		if(imagepaths != null){
			for(String path : imagepaths){
				// 单传图片
				builder.addPart(Headers.of("Content-Disposition", "form-data;name=\"image\";filename=" + "\"upload" + ".png" + "\""),
						RequestBody.create(MEDIA_TYPE_PNG, new File(path)));
			}
		}
		
		// 添加一些其他参数
		if (m != null) {
			// Each map pair becomes a text form part named by its key.
			for (Map.Entry<String, String> entry : m.entrySet()) {

				String key = entry.getKey();
				String value = entry.getValue();
				
				 builder.addPart(Headers.of("Content-Disposition",
				 "form-data; name=\"" + key + "\""),
				 RequestBody.create(null, value)); 
				
			}
		}
		
		RequestBody requestBody = builder.build();
		Request request = new Request.Builder().url(url).post(requestBody).build();
		// Posted through the shared static client. The result is reported as in the other uploads.
		client.newCall(request).enqueue(new Callback() {

			ResponseModel rm = null;

			@Override
			public void onFailure(Request request, IOException e) {
				if (call != null) {
					rm = new ResponseModel();
					rm.setCode("-1111");
					call.over(rm);
				}
				
				// isToast only triggers a T.showShort call after a network failure.
				if(isToast){
					T.showShort(mContext, "网络异常");
				}
			}

			@Override
			public void onResponse(Response response) throws IOException {
				String rpStr = response.body().string();

				try {
					rm = new ResponseModel(new JSONObject(rpStr));

					if (rm == null) {
						rm = new ResponseModel();
						rm.setCode("-1110");
						call.over(rm);
					}

					// isOk always gets false. rm reaches the caller unchanged on both branches.
					if (rm.isOk(mContext, false)) {
						if (call != null) {
							call.over(rm);
						}
					} else {
						if (call != null) {
							call.over(rm);
						}
					}

				} catch (JSONException e) {
					// A body that is not a JSON object is reported as code "-1100".
					rm = new ResponseModel();
					rm.setCode("-1100");
					call.over(rm);
					e.printStackTrace();
				}
			}
		});

	}
	
}
