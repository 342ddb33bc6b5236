package com.ixvolix.pki.jcsr.csp;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.HashMap;
import java.util.Map;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERBMPString;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.ExtensionsGenerator;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.bc.BcX509ExtensionUtils;
import org.bouncycastle.jcajce.io.OutputStreamFactory;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.DefaultSignatureAlgorithmIdentifierFinder;
import org.bouncycastle.pkcs.PKCS10CertificationRequestBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;

import com.ixvolix.util.Base64;
import com.ixvolix.util.Hex;

/**
 * Stand-in for the Windows host: the maker's JNI bridge to Windows CryptoAPI with its CSP.
 * There is no Windows here, so the certificate stores (MY, CA, ROOT) and the key pairs made for
 * requests are kept in memory for the JVM's life, shared by every instance.
 * <p>
 * Error codes in {@link #lastError}: 0 after a call that worked, -1 the operation failed (bad DN,
 * key or certificate, or the file could not be written), -2 no certificate with that thumbprint
 * in the store, -3 no private key kept for the certificate's public key.
 * {@link #lastWindowsError} stays 0: there is no Windows to report an error.
 */
public class JCSRJNI {

	/** The library's error code of the last call (see above). */
	public int lastError;
	/** The Windows error code of the last call: always 0 here. */
	public int lastWindowsError;

	/** Stores by upper-case name, each holding DER certificates by lower-case SHA-1 hex. */
	private static final Map<String, Map<String, byte[]>> stores = new HashMap<String, Map<String, byte[]>>();
	/** Private keys made by createRequest2, by the encoding of their public key. */
	private static final Map<ByteBuffer, PrivateKey> keys = new HashMap<ByteBuffer, PrivateKey>();

	public JCSRJNI() {
	}

	/** The int picked the native library's variant; here there is only one. */
	public JCSRJNI(int variant) {
	}

	/**
	 * Makes a new key pair, keeps it, and returns a PEM PKCS#10 for subjectDN signed with it.
	 * Type 807: DSTU4145 through the "AMB" provider, keyLength being the curve's field size;
	 * any other type: RSA of keyLength bits, signed SHA256withRSA for type 24, else SHA1withRSA.
	 * friendlyName, when given, goes in as the PKCS#9 friendlyName attribute. As in the applet's own
	 * requests, the extensionRequest attribute asks for the key's access rights (sign and unlock) and
	 * its SubjectKeyIdentifier. Null on failure.
	 */
	public String createRequest2(String provider, int type, int keySpec, int keyLength, String subjectDN,
			String friendlyName, String template, boolean publish, boolean code, boolean keyProtection,
			boolean exportable) {
		lastError = 0;
		try {
			boolean dstu = type == 807;
			String alg = dstu ? "DSTU4145" : type == 24 ? "SHA256withRSA" : "SHA1withRSA";
			KeyPairGenerator kpg = dstu ? KeyPairGenerator.getInstance("DSTU4145", "AMB")
					: KeyPairGenerator.getInstance("RSA");
			kpg.initialize(keyLength);
			KeyPair kp = kpg.generateKeyPair();
			Signature sig = dstu ? Signature.getInstance("DSTU4145", "AMB") : Signature.getInstance(alg);
			sig.initSign(kp.getPrivate());
			AlgorithmIdentifier algId = dstu
					? new AlgorithmIdentifier(new ASN1ObjectIdentifier("1.2.804.2.1.1.1.1.3.1.1"))
					: new DefaultSignatureAlgorithmIdentifierFinder().find(alg);
			// X500Principal knows ST, not S
			X500Principal subject = new X500Principal(subjectDN.replaceAll("(^|,)(\\s*)S=", "$1$2ST="));
			PKCS10CertificationRequestBuilder b = new JcaPKCS10CertificationRequestBuilder(subject, kp.getPublic());
			if (friendlyName != null && !friendlyName.isEmpty())
				b.addAttribute(PKCSObjectIdentifiers.pkcs_9_at_friendlyName, new DERBMPString(friendlyName));
			ExtensionsGenerator extensions = new ExtensionsGenerator();
			extensions.addExtension(new ASN1ObjectIdentifier("1.2.804.2.1.1.1.11.32206929.6.4.0"), false, new byte[] { 0x01 });
			extensions.addExtension(new ASN1ObjectIdentifier("1.2.804.2.1.1.1.11.32206929.6.4.1"), false, new byte[] { 0x01 });
			extensions.addExtension(Extension.subjectKeyIdentifier, false, new BcX509ExtensionUtils()
					.createSubjectKeyIdentifier(SubjectPublicKeyInfo.getInstance(kp.getPublic().getEncoded())));
			b.addAttribute(PKCSObjectIdentifiers.pkcs_9_at_extensionRequest, extensions.generate());
			byte[] der = b.build(new ContentSigner() {
				public AlgorithmIdentifier getAlgorithmIdentifier() {
					return algId;
				}

				public OutputStream getOutputStream() {
					return OutputStreamFactory.createStream(sig);
				}

				public byte[] getSignature() {
					try {
						return sig.sign();
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
				}
			}).getEncoded();
			keys.put(ByteBuffer.wrap(kp.getPublic().getEncoded()), kp.getPrivate());
			return "-----BEGIN CERTIFICATE REQUEST-----\n"
					+ Base64.encodeBytes(der)
					+ "\n-----END CERTIFICATE REQUEST-----\n";
		} catch (Exception e) {
			System.out.println("createRequest2: " + e);
			lastError = -1;
			return null;
		}
	}

	/** Puts the DER certificate into the store (once); false when it is not a certificate. */
	public boolean installCertificate2(byte[] cert, int flags, String store) {
		lastError = 0;
		try {
			CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(cert));
			store(store).put(thumbprint(cert), cert.clone());
			return true;
		} catch (Exception e) {
			System.out.println("installCertificate2: " + e);
			lastError = -1;
			return false;
		}
	}

	/** The DER certificate in the store with that SHA-1 (lower-case hex), or null (not an error). */
	public byte[] getCertByThumbprint(String store, String sha1Hex) {
		lastError = 0;
		return store(store).get(sha1Hex);
	}

	/** Takes the DER certificate out of the store. */
	public void deleteCert(byte[] cert, String store, int flags) {
		try {
			lastError = store(store).remove(thumbprint(cert)) == null ? -2 : 0;
		} catch (Exception e) {
			lastError = -1;
		}
	}

	/**
	 * Writes a PKCS#12 file holding the certificate with that thumbprint and the private key kept
	 * for its public key, protected by password.
	 */
	public void exportToPFX(String store, int flags, String sha1Hex, String file, String password) {
		byte[] der = store(store).get(sha1Hex);
		if (der == null) {
			lastError = -2;
			return;
		}
		try {
			Certificate cert = CertificateFactory.getInstance("X.509")
					.generateCertificate(new ByteArrayInputStream(der));
			PrivateKey key = keys.get(ByteBuffer.wrap(cert.getPublicKey().getEncoded()));
			if (key == null) {
				lastError = -3;
				return;
			}
			// the JDK's own PKCS#12 store, whatever providers are registered before it
			KeyStore ks = KeyStore.getInstance("PKCS12", "SUN");
			ks.load(null, null);
			ks.setKeyEntry(sha1Hex, key, password.toCharArray(), new Certificate[] { cert });
			FileOutputStream out = new FileOutputStream(file);
			try {
				ks.store(out, password.toCharArray());
			} finally {
				out.close();
			}
			lastError = 0;
		} catch (Exception e) {
			System.out.println("exportToPFX: " + e);
			lastError = -1;
		}
	}

	private static Map<String, byte[]> store(String name) {
		Map<String, byte[]> store = stores.get(name.toUpperCase());
		if (store == null) {
			store = new HashMap<String, byte[]>();
			stores.put(name.toUpperCase(), store);
		}
		return store;
	}

	private static String thumbprint(byte[] der) throws Exception {
		return Hex.encode(MessageDigest.getInstance("SHA-1").digest(der));
	}
}
