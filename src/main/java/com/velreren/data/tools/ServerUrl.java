package com.velreren.data.tools;

import com.squareup.okhttp.HttpUrl;

/**
 * The one setting that points every request of this package at another server: the Java system
 * property "beautyshop.server" (e.g. http://127.0.0.1:8080). When it is set, the scheme, host and
 * port of each request URL are replaced by it, the path and query stay. Unset, the URL stands.
 */
final class ServerUrl {
	static final String PROPERTY = "beautyshop.server";

	private ServerUrl() {
	}

	static HttpUrl of(String url) {
		HttpUrl httpUrl = HttpUrl.parse(url);
		if (httpUrl == null)
			throw new IllegalArgumentException("unexpected url: " + url);
		String server = System.getProperty(PROPERTY);
		if (server == null || server.trim().length() == 0)
			return httpUrl;
		HttpUrl to = HttpUrl.parse(server.trim());
		if (to == null)
			throw new IllegalArgumentException("unexpected " + PROPERTY + ": " + server);
		return httpUrl.newBuilder().scheme(to.scheme()).host(to.host()).port(to.port()).build();
	}
}
