package com.ixvolix.api;

import java.net.Proxy;
import java.net.URI;

/**
 * Stand-in for the maker's library: finds the proxy for a URL by asking the JVM's default
 * java.net.ProxySelector.
 */
public class ProxySelector {

	private final URI uri;

	public ProxySelector(String url) {
		uri = URI.create(url);
	}

	/** The first proxy that is not DIRECT for the URL, or null for a direct connection. */
	public Proxy getProxy() {
		for (Proxy p : java.net.ProxySelector.getDefault().select(uri))
			if (p.type() != Proxy.Type.DIRECT)
				return p;
		return null;
	}
}
