package com.ixvolix.asn1.x509.extensions;

import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;

/** Stand-in for the maker's ASN.1 library: one DistributionPoint of a CRLDistributionPoints list. */
public class DistributionPoint extends org.bouncycastle.asn1.x509.DistributionPoint {

	/** Made by ASN1Tools.derDecode for each element of the sequence. */
	public DistributionPoint(ASN1Sequence seq) {
		super(seq);
	}

	/** The URIs of the point's full name, null when it has no full name. */
	public String[] getDPURLs() {
		DistributionPointName name = getDistributionPoint();
		if (name == null || name.getType() != DistributionPointName.FULL_NAME) {
			return null;
		}
		List<String> urls = new ArrayList<String>();
		for (GeneralName g : GeneralNames.getInstance(name.getName()).getNames()) {
			if (g.getTagNo() == GeneralName.uniformResourceIdentifier) {
				urls.add(g.getName().toString());
			}
		}
		return urls.toArray(new String[urls.size()]);
	}
}
