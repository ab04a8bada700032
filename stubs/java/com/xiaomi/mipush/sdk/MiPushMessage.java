// Stand-in for the push service's message: its extras.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class MiPushMessage implements Serializable {
	private static final long serialVersionUID = 1L;

	private HashMap<String, String> extra = new HashMap<String, String>();

	public Map<String, String> getExtra() {
		return extra;
	}
}
