/*
 * Maps JSON text onto objects of a given class with fastjson, after first checking with org.json
 * that the text really is a JSON object or a JSON array.
 */
package com.sytetor.utils;

import com.alibaba.fastjson.JSON;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyJsonUtils {
	/*
	 * 将JsoN格式数据；解析成实体类对像
	 */
	public static Object JsonO(String jsonString,Class<?> cls){
		Object obj = null;
		
		L.i("json object string-->"+ jsonString);
		
		// Returns null for null input or for text that is not a JSON object; otherwise fastjson
		// maps the text onto cls.
		if (null != jsonString) {
			JSONObject jsonO = null;
			try {
				jsonO = new JSONObject(jsonString);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (null == jsonO) {
				L.i("json object-->is null");
			} else {
				L.i("json object-->" + jsonO.toString());
				obj = JSON.parseObject(jsonString, cls);
			}
		}	
			return obj;
	}

	/*
	 * 
	 * 将JsoN格式数据；解析成实体类列表
	 */
	public static List JsonA(String jsonString,Class<?> cls){
		
	         List<?>    list = null;
		L.i("json array string-->"+ jsonString);
	         
		if (null != jsonString) {
			JSONArray jsonArray = null;
			try {
				// Parsed here only to check that the text is an array; the mapping below parses
				// the same string a second time.
				jsonArray = new JSONArray(jsonString);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (null == jsonArray) {
				L.i(" json array-->is null");
			} else {
				L.i("json array"+ jsonArray.toString());

				list = JSON.parseArray(jsonString, cls);
			}	
		}	
			// null here means the input was null or was not a JSON array.
			return list;
	}
}
