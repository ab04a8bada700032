// Stand-in for Picasso's memory cache policy.
package com.squareup.picasso;

public enum MemoryPolicy {
	NO_CACHE
}
