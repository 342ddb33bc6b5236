package com.ixvolix.util;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Enumeration;

/** Stand-in for the maker's JKS key store: the JDK's "JKS" KeyStore, used as a trust store. */
public class JKS {

	private final KeyStore store;

	public JKS() throws Exception {
		store = KeyStore.getInstance("JKS");
	}

	/** Reads the store from in, or makes an empty one when in is null. */
	public void engineLoad(InputStream in, char[] password) throws Exception {
		store.load(in, password);
	}

	/** Adds (or replaces) a trusted certificate under alias. */
	public void engineSetCertificateEntry(String alias, Certificate cert) throws Exception {
		store.setCertificateEntry(alias, cert);
	}

	public void engineStore(OutputStream out, char[] password) throws Exception {
		store.store(out, password);
	}

	public Enumeration<String> engineAliases() throws Exception {
		return store.aliases();
	}
}
