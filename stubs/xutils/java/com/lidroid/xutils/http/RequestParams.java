package com.lidroid.xutils.http;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/** Stands in for xUtils 2's RequestParams: the body fields of a form request and their charset. */
public class RequestParams {
    private final String charset;
    private final List<NameValuePair> bodyParams = new ArrayList<>();

    public RequestParams(String charset) {
        this.charset = charset;
    }

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new BasicNameValuePair(name, value));
    }

    public String getCharset() {
        return charset;
    }

    /** The fields as an application/x-www-form-urlencoded body. */
    public HttpEntity getEntity() throws UnsupportedEncodingException {
        return new UrlEncodedFormEntity(bodyParams, charset);
    }
}
