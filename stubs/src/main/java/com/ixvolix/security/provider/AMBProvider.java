package com.ixvolix.security.provider;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidParameterException;
import java.security.Key;
import java.security.KeyStoreException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.spec.ECGenParameterSpec;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ua.DSTU4145NamedCurves;
import org.bouncycastle.jcajce.provider.keystore.pkcs12.PKCS12KeyStoreSpi;

/**
 * Stand-in for the maker's JCA provider, under the name the applet asks for. Its services are
 * Bouncy Castle's SPI classes, so it works without Bouncy Castle being registered: RSA and
 * DSTU 4145 key pairs, SHA1withRSA, SHA256withRSA and DSTU 4145 (little-endian, OID
 * 1.2.804.2.1.1.1.1.3.1.1) signatures, SHA-1, and a PKCS#12 key store (AES-256, which OpenSSL 3
 * reads by default). Unlike the JDK's, that store takes a chain whose links don't match, and
 * writes every certificate of it.
 */
public class AMBProvider extends Provider {

	private static final String BC = "org.bouncycastle.jcajce.provider.";

	/** Registers the services. */
	public AMBProvider() {
		super("AMB", "1.0", "RSA, DSTU 4145, SHA-1 and PKCS#12 through Bouncy Castle");
		put("KeyPairGenerator.RSA", BC + "asymmetric.rsa.KeyPairGeneratorSpi");
		put("KeyPairGenerator.DSTU4145", DSTU4145KeyPairGenerator.class.getName());
		put("Signature.SHA1withRSA", BC + "asymmetric.rsa.DigestSignatureSpi$SHA1");
		put("Signature.SHA256withRSA", BC + "asymmetric.rsa.DigestSignatureSpi$SHA256");
		put("Signature.DSTU4145", BC + "asymmetric.dstu.SignatureSpiLe");
		put("MessageDigest.SHA1", BC + "digest.SHA1$Digest");
		put("KeyStore.PKCS12", PKCS12KeyStore.class.getName());
	}

	/**
	 * Bouncy Castle's DSTU 4145 generator, with initialize(int) taking the curve's field size
	 * (e.g. 257) and choosing the DSTU 4145 named curve of that size.
	 */
	public static class DSTU4145KeyPairGenerator
			extends org.bouncycastle.jcajce.provider.asymmetric.dstu.KeyPairGeneratorSpi {

		@Override
		public void initialize(int fieldSize, SecureRandom random) {
			for (ASN1ObjectIdentifier oid : DSTU4145NamedCurves.getOIDs()) {
				if (DSTU4145NamedCurves.getByOID(oid).getCurve().getFieldSize() == fieldSize) {
					try {
						initialize(new ECGenParameterSpec(oid.getId()), random);
						return;
					} catch (InvalidAlgorithmParameterException e) {
						throw new InvalidParameterException(e.getMessage());
					}
				}
			}
			throw new InvalidParameterException("No DSTU 4145 curve of " + fieldSize + " bits");
		}
	}

	/**
	 * Bouncy Castle's PKCS#12 store writes with a key only the certificates that link to the key's
	 * own; this one writes the rest of the chain too, as certificate entries.
	 */
	public static class PKCS12KeyStore extends PKCS12KeyStoreSpi.BCPKCS12KeyStoreAES256 {

		@Override
		public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain)
				throws KeyStoreException {
			super.engineSetKeyEntry(alias, key, password, chain);
			for (int i = 1; chain != null && i < chain.length; i++)
				engineSetCertificateEntry(alias + "." + i, chain[i]);
		}
	}
}
