package com.ixvolix.asn1.x509;

import java.io.IOException;
import java.security.PublicKey;
import java.security.Signature;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.TBSCertificate;
import org.bouncycastle.cert.bc.BcX509ExtensionUtils;

/** Stand-in for the maker's ASN.1 library: signs an X509TBSCertificate into a certificate. */
public class X509CertGenerator {

	private final X509TBSCertificate tbs;
	private Certificate certificate;

	public X509CertGenerator(X509TBSCertificate tbs) {
		this.tbs = tbs;
	}

	/**
	 * Adds the SubjectKeyIdentifier of subjectKey (the certified key) and signs the DER of the
	 * TBSCertificate with signature, already initialised with the issuer's private key.
	 */
	public void sign(Signature signature, PublicKey subjectKey) throws Exception {
		tbs.extensions.addExtension(Extension.subjectKeyIdentifier, false, new BcX509ExtensionUtils()
				.createSubjectKeyIdentifier(SubjectPublicKeyInfo.getInstance(subjectKey.getEncoded())));
		tbs.tbs.setExtensions(tbs.extensions.generate());
		TBSCertificate info = tbs.tbs.generateTBSCertificate();
		signature.update(info.getEncoded(ASN1Encoding.DER));
		certificate = new Certificate(info, tbs.signatureAlgorithm, new DERBitString(signature.sign()));
	}

	/** The DER of the signed certificate. */
	public byte[] getEncoded() throws IOException {
		return certificate.getEncoded(ASN1Encoding.DER);
	}
}
