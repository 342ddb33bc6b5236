package com.ixvolix.asn1.x509;

import java.io.IOException;
import java.math.BigInteger;
import java.security.PublicKey;
import java.util.Date;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.ExtensionsGenerator;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.V3TBSCertificateGenerator;
import org.bouncycastle.cert.bc.BcX509ExtensionUtils;

import com.ixvolix.asn1.util.JCA;
import com.ixvolix.asn1.x501.Name;

/**
 * Stand-in for the maker's ASN.1 library: the to-be-signed part of an X.509 certificate, built
 * with Bouncy Castle's V3TBSCertificateGenerator and signed by X509CertGenerator.
 */
public class X509TBSCertificate {

	final V3TBSCertificateGenerator tbs = new V3TBSCertificateGenerator();
	final ExtensionsGenerator extensions = new ExtensionsGenerator();
	AlgorithmIdentifier signatureAlgorithm;

	/**
	 * The certificate is always X.509 v3 (version field 2), whatever is asked: v1 and v2 carry no
	 * extensions, and this one has them, so the JDK reads it back only as v3.
	 */
	public void setVersion(int version) {
	}

	public void setSerialNumber(BigInteger serial) {
		tbs.setSerialNumber(new ASN1Integer(serial));
	}

	public void setIssuerDN(Name issuer) {
		tbs.setIssuer(issuer);
	}

	public void setSubjectDN(Name subject) {
		tbs.setSubject(subject);
	}

	public void setSubjectPublicKey(PublicKey key) {
		tbs.setSubjectPublicKeyInfo(SubjectPublicKeyInfo.getInstance(key.getEncoded()));
	}

	public void setNotBefore(Date date) {
		tbs.setStartDate(new Time(date));
	}

	public void setNotAfter(Date date) {
		tbs.setEndDate(new Time(date));
	}

	public void setSignatureAlgorithm(AlgorithmIdentifier algorithm) {
		signatureAlgorithm = algorithm;
		tbs.setSignature(algorithm);
	}

	/** The JCA name of the signature algorithm, e.g. "SHA256withRSA". */
	public String getSigAlgName() {
		return JCA.getName(signatureAlgorithm.getAlgorithm().getId());
	}

	/** AuthorityKeyIdentifier with the SHA-1 key identifier of the issuer's key. */
	public void setAuthorityKeyIdentifier(PublicKey issuerKey) throws IOException {
		extensions.addExtension(Extension.authorityKeyIdentifier, false, new BcX509ExtensionUtils()
				.createAuthorityKeyIdentifier(SubjectPublicKeyInfo.getInstance(issuerKey.getEncoded())));
	}

	/** An rfc822Name (e-mail) in the alternative name extension of OID extensionOid. */
	public void setAltName_RFC822Name(String email, String extensionOid) throws IOException {
		extensions.addExtension(new org.bouncycastle.asn1.ASN1ObjectIdentifier(extensionOid), false,
				new GeneralNames(new GeneralName(GeneralName.rfc822Name, email)));
	}

	/** Critical KeyUsage; usage holds Bouncy Castle's KeyUsage bits (e.g. 192, 32, 8). */
	public void setKeyUsage(int usage) throws IOException {
		extensions.addExtension(Extension.keyUsage, true, new KeyUsage(usage));
	}

	/** CRLDistributionPoints: one point whose full name holds the URIs. */
	public void setCRLDistributionPointsURIList(String[] uris) throws IOException {
		extensions.addExtension(Extension.cRLDistributionPoints, false, distributionPoints(uris));
	}

	/** FreshestCRL (delta CRLs): one point whose full name holds the URIs. */
	public void setDeltaCRLDistributionPointsURIList(String[] uris) throws IOException {
		extensions.addExtension(Extension.freshestCRL, false, distributionPoints(uris));
	}

	private static CRLDistPoint distributionPoints(String[] uris) {
		GeneralName[] names = new GeneralName[uris.length];
		for (int i = 0; i < uris.length; i++) {
			names[i] = new GeneralName(GeneralName.uniformResourceIdentifier, uris[i]);
		}
		return new CRLDistPoint(new org.bouncycastle.asn1.x509.DistributionPoint[] {
				new org.bouncycastle.asn1.x509.DistributionPoint(
						new DistributionPointName(new GeneralNames(names)), null, null) });
	}
}
