package com.ixvolix.asn1.pkcs10;

import java.io.IOException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.pkcs.Attribute;
import org.bouncycastle.asn1.pkcs.CertificationRequestInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.ExtensionsGenerator;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.jcajce.util.BCJcaJceHelper;

import com.ixvolix.asn1.pkcs12.FriendlyName;
import com.ixvolix.asn1.util.JCA;
import com.ixvolix.asn1.x501.Name;
import com.ixvolix.asn1.x509.AlgorithmIdentifier;
import com.ixvolix.asn1.x509.X509Extension;

/**
 * Stand-in for the maker's ASN.1 library: a PKCS#10 certificate request, built from a key and a
 * name or read from DER. Attributes and requested extensions (all in one PKCS#9
 * extensionRequest attribute) go into the CertificationRequestInfo that getTBS() gives to sign.
 */
public class CertificationRequest {

	private Name subject;
	private SubjectPublicKeyInfo key;
	private final List<Attribute> attributes = new ArrayList<Attribute>();
	private final ExtensionsGenerator extensions = new ExtensionsGenerator();
	private CertificationRequestInfo info;
	private org.bouncycastle.asn1.x509.AlgorithmIdentifier signatureAlgorithm;
	private byte[] signature;

	/** A new request for key and subject. */
	public CertificationRequest(PublicKey key, Name subject) {
		this.key = SubjectPublicKeyInfo.getInstance(key.getEncoded());
		this.subject = subject;
	}

	/** A request read from its DER. */
	public CertificationRequest(byte[] der) {
		org.bouncycastle.asn1.pkcs.CertificationRequest request = org.bouncycastle.asn1.pkcs.CertificationRequest.getInstance(der);
		info = request.getCertificationRequestInfo();
		signatureAlgorithm = request.getSignatureAlgorithm();
		signature = request.getSignature().getOctets();
	}

	public void addAttribute(FriendlyName attribute) {
		attributes.add(attribute);
	}

	public void addExtensionRequest(X509Extension extension) {
		extensions.addExtension(Extension.getInstance(extension));
	}

	/** The DER of the CertificationRequestInfo: the bytes to sign. */
	public byte[] getTBS() throws IOException {
		return info().getEncoded(ASN1Encoding.DER);
	}

	public void setSignature(byte[] signature, AlgorithmIdentifier algorithm) {
		this.signature = signature;
		this.signatureAlgorithm = algorithm;
	}

	/** The DER of the signed request. */
	public byte[] getEncoded() throws IOException {
		return new org.bouncycastle.asn1.pkcs.CertificationRequest(info(), signatureAlgorithm, new DERBitString(signature))
				.getEncoded(ASN1Encoding.DER);
	}

	/** Checks the signature with the request's own key; throws when it is not valid. */
	public void verify() throws Exception {
		check(Signature.getInstance(JCA.getName(signatureAlgorithm.getAlgorithm().getId())));
	}

	/** As verify(), with the signature algorithm taken from the given provider. */
	public void verify(String provider) throws Exception {
		check(Signature.getInstance(JCA.getName(signatureAlgorithm.getAlgorithm().getId()), provider));
	}

	/** The subject's key, made by a Bouncy Castle key factory (a DSTU 4145 key's algorithm is "DSTU4145"). */
	public PublicKey getPublicKey() throws Exception {
		SubjectPublicKeyInfo spki = info().getSubjectPublicKeyInfo();
		return new BCJcaJceHelper().createKeyFactory(spki.getAlgorithm().getAlgorithm().getId())
				.generatePublic(new X509EncodedKeySpec(spki.getEncoded()));
	}

	public X500Principal getSubjectDN() throws IOException {
		return new X500Principal(info().getSubject().getEncoded());
	}

	private void check(Signature verifier) throws Exception {
		verifier.initVerify(getPublicKey());
		verifier.update(getTBS());
		if (!verifier.verify(signature)) {
			throw new SignatureException("The PKCS#10 request's signature is not valid");
		}
	}

	/** The request info as read, or built from the key, the name, the attributes and extensions. */
	private CertificationRequestInfo info() {
		if (subject == null) {
			return info;
		}
		ASN1EncodableVector all = new ASN1EncodableVector();
		for (Attribute attribute : attributes) {
			all.add(attribute);
		}
		if (!extensions.isEmpty()) {
			all.add(new Attribute(PKCSObjectIdentifiers.pkcs_9_at_extensionRequest, new DERSet(extensions.generate())));
		}
		return new CertificationRequestInfo(subject, key, new DERSet(all));
	}
}
