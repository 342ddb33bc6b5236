package com.ixvolix.asn1.util;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the maker's ASN.1 library: JCA signature names and their OIDs. */
public class JCA {

	private static final Map<String, String> OIDS = new HashMap<String, String>();
	static {
		OIDS.put("SHA1withRSA", "1.2.840.113549.1.1.5");
		OIDS.put("SHA256withRSA", "1.2.840.113549.1.1.11");
		OIDS.put("DSTU4145", "1.2.804.2.1.1.1.1.3.1.1");
	}

	/** The OID of a JCA signature name, null for another name. */
	public static String getOID(String name) {
		return OIDS.get(name);
	}

	/**
	 * The JCA signature name of an OID, null for another OID. Used by the stand-ins'
	 * X509TBSCertificate.getSigAlgName and CertificationRequest.verify.
	 */
	public static String getName(String oid) {
		for (Map.Entry<String, String> e : OIDS.entrySet()) {
			if (e.getValue().equals(oid)) {
				return e.getKey();
			}
		}
		return null;
	}
}
