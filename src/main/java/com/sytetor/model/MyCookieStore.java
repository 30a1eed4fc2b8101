/*
 * Holds one shared, publicly assignable Apache CookieStore, null until something assigns it.
 */
package com.sytetor.model;

import org.apache.http.client.CookieStore;

public class MyCookieStore {
	// 全局共享的 cookie 存储
	public static CookieStore cookieStore = null;
}
