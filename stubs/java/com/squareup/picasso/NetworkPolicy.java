// Stand-in for Picasso's network (disk cache) policy.
package com.squareup.picasso;

public enum NetworkPolicy {
	NO_CACHE
}
