// Stand-in for the push service's message: the message content and its extras.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class MiPushMessage implements Serializable {
	private static final long serialVersionUID = 1L;

	private String content;
	private HashMap<String, String> extra = new HashMap<String, String>();

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Map<String, String> getExtra() {
		return extra;
	}
}
