/*
 * A serializable id and amount pair, both strings, set once in the constructor and read through
 * getters.
 */
package com.sytetor.model;

import java.io.Serializable;

/**
 * 数组对象请求中的一项：id 与数量（MyHttpUtils.doJsonHttpPost 放进 "list"）
 */
public class HttpModel implements Serializable {
	private String id;
	private String amount;

	public HttpModel(String id, String amount) {
		this.id = id;
		this.amount = amount;
	}

	public String getId() {
		return id;
	}

	public String getAmount() {
		return amount;
	}
}
