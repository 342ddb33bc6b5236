package com.ixvolix.pki.jcsr.csp;

import com.ixvolix.util.Base64;

/**
 * Stand-in for the Windows host: the maker's CryptoAPI request maker for providers other than its
 * own CSP. It hands on to {@link JCSRJNI}, which keeps the keys and the stores in memory.
 */
public class GenP10CryptoAPI {

	private final JCSRJNI dll;

	public GenP10CryptoAPI(JCSRJNI dll) {
		this.dll = dll;
	}

	/**
	 * The DER PKCS#10 for subjectDN from a new key pair kept by the JCSRJNI; null on failure, with
	 * the JCSRJNI's lastError set.
	 */
	public byte[] createPKCS10(int type, String provider, int keyLength, int keySpec, boolean exportable,
			String subjectDN, String friendlyName, boolean publish, boolean code) {
		String pem = dll.createRequest2(provider, type, keySpec, keyLength, subjectDN, friendlyName, null,
				publish, code, false, exportable);
		return pem == null ? null : Base64.decode(pem.replaceAll("-----[^-]+-----", ""));
	}

	/** Puts the DER certificate into the store "MY"; the friendly name is not kept here. */
	public void installCertificate(byte[] cert, String friendlyName) throws Exception {
		if (!dll.installCertificate2(cert, 0x10000, "MY"))
			throw new Exception("Certificate not installed into MY, error " + dll.lastError);
	}
}
