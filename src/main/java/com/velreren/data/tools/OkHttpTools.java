/*
 * Runs HTTP calls synchronously on one shared OkHttpClient, so callers must stay off Android's
 * main thread. toString has buildRequest turn the mode and pairs into a GET or a POST, executes
 * it, and returns the body text. postMultipart builds a multipart form and hands back the raw
 * Response without checking it. Both pass the url through ServerUrl.of first.
 */
package com.velreren.data.tools;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.http.message.BasicNameValuePair;

/**
 * 网络请求工具
 * mode 1: GET, the pairs are added to the URL's query (after any ?aim=... it already has);
 * mode 2: POST, the pairs are sent as a form.
 */
public class OkHttpTools {
	private static final int GET = 1;
	private static final int POST = 2;

	private static final MediaType FORM = MediaType.parse("application/x-www-form-urlencoded");
	/**
	 * Every call shares this client, so its connections are reused; the static block sets its
	 * timeouts once, before any call can run.
	 */
	private static final OkHttpClient client = new OkHttpClient();

	static {
		client.setConnectTimeout(15, TimeUnit.SECONDS);
		client.setReadTimeout(30, TimeUnit.SECONDS);
		client.setWriteTimeout(30, TimeUnit.SECONDS);
	}

	/**
	 * @return the response body; a failed connection or an answer other than 2xx throws IOException
	 */
	public static String toString(String url, List<BasicNameValuePair> params, int mode) throws IOException {
		Response response = client.newCall(buildRequest(url, params, mode)).execute();
		if (!response.isSuccessful()) {
			// Closes the body before throwing so the connection is released, since the caller
			// never receives this response.
			response.body().close();
			throw new IOException("HTTP " + response.code() + " " + response.message() + ": " + url);
		}
		return response.body().string();
	}

	/**
	 * POST multipart: the pairs as form fields, each path that names a file as a file part.
	 */
	public static Response postMultipart(String url, List<BasicNameValuePair> paths, List<BasicNameValuePair> params)
			throws IOException {
		MultipartBuilder builder = new MultipartBuilder().type(MultipartBuilder.FORM);
		if (params != null)
			for (BasicNameValuePair p : params)
				builder.addFormDataPart(p.getName(), value(p));
		if (paths != null)
			for (BasicNameValuePair p : paths) {
				// Empty paths, and paths that do not name an existing regular file, are left out
				// without an error.
				if (p.getValue() == null || p.getValue().length() == 0)
					continue;
				File file = new File(p.getValue());
				if (!file.isFile())
					continue;
				// Guesses the type from the file name's extension; an unknown extension falls back
				// to application/octet-stream.
				String type = URLConnection.guessContentTypeFromName(file.getName());
				builder.addFormDataPart(p.getName(), file.getName(),
						RequestBody.create(MediaType.parse(type != null ? type : "application/octet-stream"), file));
			}
		Request request = new Request.Builder().url(ServerUrl.of(url)).post(builder.build()).build();
		// Unlike toString, this does not check the status or close the body; the caller reads the
		// code and must close the body.
		return client.newCall(request).execute();
	}

	private static Request buildRequest(String url, List<BasicNameValuePair> params, int mode) {
		HttpUrl httpUrl = ServerUrl.of(url);
		// Only mode 2 posts; mode 1 and any other value take the GET branch below.
		if (mode == POST) {
			RequestBody body;
			if (params == null || params.isEmpty()) {
				// With no pairs, an empty form-typed body is still sent, because OkHttp will not
				// build a POST without a body.
				body = RequestBody.create(FORM, new byte[0]);
			} else {
				FormEncodingBuilder form = new FormEncodingBuilder();
				for (BasicNameValuePair p : params)
					form.add(p.getName(), value(p));
				body = form.build();
			}
			return new Request.Builder().url(httpUrl).post(body).build();
		}
		HttpUrl.Builder builder = httpUrl.newBuilder();
		if (params != null)
			for (BasicNameValuePair p : params)
				builder.addQueryParameter(p.getName(), value(p));
		return new Request.Builder().url(builder.build()).get().build();
	}

	private static String value(BasicNameValuePair p) {
		// Turns a null value into "" so the form, query and multipart builders never receive null.
		return p.getValue() == null ? "" : p.getValue();
	}
}
