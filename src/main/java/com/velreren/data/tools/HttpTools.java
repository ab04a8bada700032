package com.velreren.data.tools;

import java.io.IOException;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 网络请求工具 (the older entry, handed on to OkHttpTools)
 */
public class HttpTools {

	public static String toString(String url, List<BasicNameValuePair> params, int mode) throws IOException {
		return OkHttpTools.toString(url, params, mode);
	}
}
