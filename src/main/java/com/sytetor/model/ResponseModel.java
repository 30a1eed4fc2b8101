package com.sytetor.model;

import android.content.Context;

import com.sytetor.utils.T;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * @explain 网络请求返回数据 公共实体类
 * 
 */
public class ResponseModel implements Serializable {

	/**
	 * Fixed version id so serialized instances stay compatible while the fields keep their types.
	 */
	private static final long serialVersionUID = 1L;
	//成功
	public static final String CODE_SUCCESE = "0";
	//失败
	public static final String CODE_FAIL = "-1";
	/**
	 * 接口返回的数据格式定
	 * {"resultCode":"0","resultMsg":"XX成功","resultData":""}
	 */
	//获取返回的码
	public static final String CODE = "resultCode";
	//获取返回的说明
	public static final String MESSAGE = "resultMsg";
	//获取返回的真正的数据
	public static final String RESPONSE = "resultData";
	//数据结果编码 0 成功 -1失败
    private String code;
    private String message;
    private Object response;
	//需要用此类，将传回的数据封装存放。
    private JSONObject jo;
	/**
	 * A null jo means the request or parse failed; code becomes "500", which is neither success
	 * nor "-1".
	 */
	public ResponseModel(JSONObject jo) {
		super();
		this.jo = jo;
		if (this.jo!=null) {
			code = this.jo.optString(this.CODE);
			message = this.jo.optString(this.MESSAGE);
			// Tries the payload as an array, then an object, then a string, and keeps the first
			// non-null.
			response = this.jo.optJSONArray(this.RESPONSE);
			if (response == null) {
				response = this.jo.optJSONObject(this.RESPONSE);
				if (response==null) {
					// optString returns a string, never null, so the optInt branch below never
					// runs and a missing payload becomes a string.
					response = this.jo.optString(this.RESPONSE);
					 if (response==null) {
	                        response = this.jo.optInt(this.RESPONSE);
	                        if (response!=null) {
	                        }
	                }
				}
			}
		}else {
			message="网络异常";
			code="500";
		}
	}
	
	/**
	 * Leaves code null, so isOk() and isOk(context, toast) both return false.
	 */
	public ResponseModel() {
		super();
	}

	public ResponseModel(String code,String message) {
		super();
		this.code=code;
		this.message=message;
	}
	/**
	 * -1失败
	 * @param isToast
	 */
	public boolean isOk(Context mContext,boolean isToast) {
		// Shows a toast only for code "-1"; any other failure code shows none.
		if (isToast) {
			if (CODE_FAIL.equals(code)) {
				T.showShort(mContext, message);
			}
		}
		// Counts every code except "-1" as success, but not a failed request (null or "500"); this
		// differs from isOk().
		return code != null && !"500".equals(code) && !CODE_FAIL.equals(code);
	}
	/**
	 * 0成功
	 */
	public boolean isOk() {
		// Strict check: only "0" counts as success.
		return CODE_SUCCESE.equals(code);
	}
	public JSONObject getJo() {
		return jo;
	}
	public void setJo(JSONObject jo) {
		this.jo = jo;
	}
	public Object getResponse() {
		return response;
	}
	public void setResponse(Object response) {
		this.response = response;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}

}
