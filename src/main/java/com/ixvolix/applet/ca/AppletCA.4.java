package com.ixvolix.applet.ca;
import com.ixvolix.asn1.ASN1ObjectIdentifier;
import com.ixvolix.asn1.ASN1OctetString;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.exceptions.ASN1Exception;
import com.ixvolix.asn1.pkcs10.CertificationRequest;
import com.ixvolix.asn1.pkcs12.FriendlyName;
import com.ixvolix.asn1.util.JCA;
import com.ixvolix.asn1.x501.Name;
import com.ixvolix.asn1.x509.AlgorithmIdentifier;
import com.ixvolix.asn1.x509.X509Extension;
import com.ixvolix.asn1.x509.extensions.SubjectKeyIdentifier;
import com.ixvolix.pki.jcsr.csp.GenP10CryptoAPI;
import com.ixvolix.pki.jcsr.csp.JCSRJNI;
import com.ixvolix.pki.jcsr.error.JcsrErrorMessage;
import com.ixvolix.util.Base64;
import java.io.File;
import java.io.IOException;
import java.security.AccessController;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PrivilegedAction;
import java.security.PublicKey;
import java.security.Signature;
import java.util.ResourceBundle;

import javax.swing.JApplet;

public class AppletCA extends JApplet {
	private static boolean isWindows;
	private static JCSRJNI dll = null;
	protected static ResourceBundle resource = null;
	private static JcsrErrorMessage jcsrError = null;
	private static GenP10CryptoAPI capi = null;
	private static String friendlyName = null;
	private static String providerName = null;
	private static String keySpec = "1";
	private static PrivateKey privateKey = null;
	private static boolean isSmartCard = false;
	private static boolean isExportable = false;

	private String jsonErr(final String json) {
		System.out.println(json);
		return "Ошибка JSON входящих данных";
	}

	// Получить PKCS#10 по параметрам из JSON
	public String genPkcs10Addon(final String pkcs10Json) {

		if (pkcs10Json != null && !pkcs10Json.isEmpty()) {
			String pkcs10 = "";
			try {
				String json = pkcs10Json.replaceAll("\\\\", "").replaceAll("\n", "")
						.replaceAll("\r", "").replaceAll(": ", ":");

				// +1 пропускает открывающую кавычку значения
				final String provNameTag = "\"provName\":";
				int sbegin = json.indexOf(provNameTag);
				String tmpbody2 = null;
				if (sbegin != -1) {
					tmpbody2 = json.substring(sbegin + provNameTag.length() + 1);
				} else {
					throw new IOException(jsonErr(json));
				}
				sbegin = tmpbody2.indexOf("\"");
				String provName = null;
				if (sbegin != -1) {
					provName = tmpbody2.substring(0, sbegin);
					tmpbody2 = tmpbody2.substring(sbegin);
				} else {
					throw new IOException(jsonErr(json));
				}
				System.out.println("provName: " + provName);

				final String provTypeTag = "\"provType\":";
				sbegin = json.indexOf(provTypeTag);
				if (sbegin != -1) {
					tmpbody2 = json.substring(sbegin + provTypeTag.length() + 1);
				} else {
					throw new IOException(jsonErr(json));
				}
				sbegin = tmpbody2.indexOf("\"");
				String provType = null;
				if (sbegin != -1) {
					provType = tmpbody2.substring(0, sbegin);
				} else {
					throw new IOException(jsonErr(json));
				}
				System.out.println("provType: " + provType);

				final String keySizeTag = "\"keySize\":";
				sbegin = json.indexOf(keySizeTag);
				if (sbegin != -1) {
					tmpbody2 = json.substring(sbegin + keySizeTag.length() + 1);
				} else {
					throw new IOException(jsonErr(json));
				}
				sbegin = tmpbody2.indexOf("\"");
				String keySize = null;
				if (sbegin != -1) {
					keySize = tmpbody2.substring(0, sbegin);
				} else {
					throw new IOException(jsonErr(json));
				}
				System.out.println("keySize: " + keySize);

				final String keySpecTag = "\"keySpec\":";
				sbegin = json.indexOf(keySpecTag);
				if (sbegin != -1) {
					tmpbody2 = json.substring(sbegin + keySpecTag.length() + 1);
				} else {
					throw new IOException(jsonErr(json));
				}
				sbegin = tmpbody2.indexOf("\"");
				String keySpec = null;
				if (sbegin != -1) {
					keySpec = tmpbody2.substring(0, sbegin);
				} else {
					throw new IOException(jsonErr(json));
				}
				System.out.println("keySpec: " + keySpec);

				final String subjectDNTag = "\"subjectDN\":";
				sbegin = json.indexOf(subjectDNTag);
				if (sbegin != -1) {
					tmpbody2 = json.substring(sbegin + subjectDNTag.length() + 1);
				} else {
					throw new IOException(jsonErr(json));
				}
				sbegin = tmpbody2.indexOf("\"");
				String subjectDN = null;
				if (sbegin != -1) {
					subjectDN = tmpbody2.substring(0, sbegin);
				} else {
					throw new IOException(jsonErr(json));
				}
				System.out.println("subjectDN: " + subjectDN);

				final String friendlyNameTag = "\"friendlyName\":";
				sbegin = json.indexOf(friendlyNameTag);
				if (sbegin != -1) {
					tmpbody2 = json.substring(sbegin + friendlyNameTag.length() + 1);
				} else {
					throw new IOException(jsonErr(json));
				}
				sbegin = tmpbody2.indexOf("\"");
				String friendlyName = null;
				if (sbegin != -1) {
					friendlyName = tmpbody2.substring(0, sbegin);
					tmpbody2 = tmpbody2.substring(sbegin);
				} else {
					throw new IOException(jsonErr(json));
				}

				System.out.println("friendlyName: " + friendlyName);

				final String certTemplateTag = "\"certTemplate\":";
				sbegin = json.indexOf(certTemplateTag);
				if (sbegin != -1) {
					tmpbody2 = json.substring(sbegin + certTemplateTag.length() + 1);
				} else {
					throw new IOException(jsonErr(json));
				}
				sbegin = tmpbody2.indexOf("\"");
				String certTemplate = null;
				if (sbegin != -1) {
					certTemplate = tmpbody2.substring(0, sbegin);
					tmpbody2 = tmpbody2.substring(sbegin);
				} else {
					throw new IOException(jsonErr(json));
				}
				System.out.println("certTemplate: " + certTemplate);

				final String isPublishCertTag = "\"isPublishCert\":";
				sbegin = json.indexOf(isPublishCertTag);
				if (sbegin != -1) {
					tmpbody2 = json.substring(sbegin + isPublishCertTag.length() + 1);
				} else {
					throw new IOException(jsonErr(json));
				}
				sbegin = tmpbody2.indexOf("\"");
				String isPublishCert = null;
				if (sbegin != -1) {
					isPublishCert = tmpbody2.substring(0, sbegin);
				} else {
					throw new IOException(jsonErr(json));
				}
				System.out.println("isPublishCert: " + isPublishCert);

				final String isCodeEDRPUOTag = "\"isCodeEDRPUO\":";
				sbegin = json.indexOf(isCodeEDRPUOTag);
				if (sbegin != -1) {
					tmpbody2 = json.substring(sbegin + isCodeEDRPUOTag.length() + 1);
				} else {
					throw new IOException(jsonErr(json));
				}
				sbegin = tmpbody2.indexOf("\"");
				String isCodeEDRPUO = null;
				if (sbegin != -1) {
					isCodeEDRPUO = tmpbody2.substring(0, sbegin);
				} else {
					throw new IOException(jsonErr(json));
				}
				System.out.println("isCodeEDRPUO: " + isCodeEDRPUO);

				final String isKeySecurityTag = "\"isKeySecurity\":";
				sbegin = json.indexOf(isKeySecurityTag);
				if (sbegin != -1) {
					tmpbody2 = json.substring(sbegin + isKeySecurityTag.length() + 1);
				} else {
					throw new IOException(jsonErr(json));
				}
				sbegin = tmpbody2.indexOf("\"");
				String isKeySecurity = null;
				if (sbegin != -1) {
					isKeySecurity = tmpbody2.substring(0, sbegin);
				} else {
					throw new IOException(jsonErr(json));
				}
				System.out.println("isKeySecurity: " + isKeySecurity);

				final String isExportableTag = "\"isExportable\":";
				sbegin = json.indexOf(isExportableTag);
				if (sbegin != -1) {
					tmpbody2 = json.substring(sbegin + isExportableTag.length() + 1);
				} else {
					throw new IOException(jsonErr(json));
				}
				sbegin = tmpbody2.indexOf("\"");
				String isExportable = null;
				if (sbegin != -1) {
					isExportable = tmpbody2.substring(0, sbegin);
				} else {
					throw new IOException(jsonErr(json));
				}
				System.out.println("isExportable: " + isExportable);

				pkcs10 = generatePkcs10(provName, provType, keySize, keySpec, subjectDN, friendlyName,
						certTemplate, isPublishCert, isCodeEDRPUO, isKeySecurity, isExportable);

			} catch (Exception e) {
				System.out.println("genPkcs10Addon: " + e.getMessage());
				jcsrError.showMessageError(e.getMessage());
			}
			return pkcs10;
		} else {
			return "";
		}
	}

	// Получение PKCS#10
	public String generatePkcs10(final String providerName, final String cspType,
			final String keyLen, final String keySpec, final String subjectDN,
			final String friendlyName, final String certTemplate, final String isPublishCert,
			final String isCodeEDRPUO, final String isKeySecurity, final String isExportable,
			final String test) {

		return generatePkcs10(providerName, cspType, keyLen, keySpec, subjectDN, friendlyName,
				certTemplate, isPublishCert, isCodeEDRPUO, isKeySecurity, isExportable);
	}

	// Получение PKCS#10
	public synchronized String generatePkcs10(final String providerName, final String cspType,
			final String keyLen, final String keySpec, final String subjectDN,
			final String friendlyName, final String certTemplate, final String isPublishCert,
			final String isCodeEDRPUO, final String isKeySecurity, final String isExportable) {

		AppletCA.keySpec = keySpec;
		AppletCA.friendlyName = friendlyName;
		if (providerName == null || providerName.trim().equals("")) {
			jcsrError.showMessageError("Incorrect provider name: " + providerName);
			return "";
		} else {
			AppletCA.providerName = providerName;
			if (isWindows) {
				System.out.println("Provider: " + AppletCA.providerName);
			}
		}
		if (subjectDN == null || subjectDN.trim().equals("")) {
			jcsrError.showMessageError("Incorrect subjectDN: " + subjectDN);
			return "";
		}
		String pkcs10 = AccessController.doPrivileged(new PrivilegedAction<String>() {
			@Override
			public synchronized String run() {
				if (!isWindows) {
					String user_home = System.getProperty("user.home");
					String storage_path = user_home + File.separator + "Keystore";
					File f = new File(storage_path);
					if (!f.exists()) {
						if (!f.mkdir()) {
							System.out.println("Make directory: false [" + storage_path + "]");
							jcsrError.showMessageError(resource
									.getString("error.keystore.created1")
									+ "\n"
									+ resource.getString("error.keystore.created2")
									+ "\n"
									+ resource.getString("error.keystore.created3"));
							return "";
						}
					}
				}
				String pkcs10 = "";
				String SubjectDN = subjectDN.trim();
				if (SubjectDN.indexOf("C=") == -1)
					SubjectDN += ", C=UA";

				int localityPos = SubjectDN.lastIndexOf("L=");
				// для городов Киев и Севастополь убираем область (S=)
				if (localityPos != -1) {
					String locality = SubjectDN.substring(localityPos + 2);
					if (locality.indexOf(",") != -1) {
						locality = locality.substring(0, locality.indexOf(","));
					}

					if (locality.equalsIgnoreCase("Київ") || locality.equalsIgnoreCase("Киев")
							|| locality.equalsIgnoreCase("Севастополь")
							|| locality.equalsIgnoreCase("Севастопіль")) {
						int statePos = SubjectDN.indexOf("S=");
						if (statePos != -1) {
							String out = SubjectDN.substring(statePos);
							SubjectDN = SubjectDN.substring(0, statePos);
							if (out.indexOf(",") != -1)
								SubjectDN += out.substring(out.indexOf(",") + 1);
							if (SubjectDN.lastIndexOf(",") == SubjectDN.trim().length() - 1) {
								SubjectDN = SubjectDN.substring(0, SubjectDN.lastIndexOf(","));
							}
						}
					}
				}

				boolean keyProtection = false;
				if (isKeySecurity != null)
					if (isKeySecurity.equals("true"))
						keyProtection = true;

				int type = 0;
				if (cspType != null && !cspType.trim().equals(""))
					try {
						type = Integer.valueOf(cspType.trim()).intValue();
					} catch (Exception e) {
						System.out.println("cspType error: " + cspType.trim() + " "
								+ e.getMessage());
						type = 0;
					}
				boolean code = true;
				if (isCodeEDRPUO != null)
					if (isCodeEDRPUO.equals("false"))
						code = false;

				String certTemplate1 = "";
				if (certTemplate != null)
					certTemplate1 = certTemplate;

				boolean keyExport = false;
				if (isExportable != null)
					if (isExportable.equals("true"))
						keyExport = true;
				AppletCA.isExportable = keyExport;

				boolean publicIsTable = false;
				if (isPublishCert != null)
					if (isPublishCert.equals("true"))
						publicIsTable = true;

				int keySpc = 2;
				if (keySpec != null)
					if (keySpec.equals("1"))
						keySpc = 1;
				// bitLen
				int keyLength = 0;
				try {
					keyLength = Integer.valueOf(keyLen).intValue();
				} catch (Exception e) {
					jcsrError.showMessageError(jcsrError.getErrorString("error.error")
							+ "\n" + resource.getString("error.keyLen") + "\n" + keyLen + "\n"
							+ e.getMessage());
				}
				if (AppletCA.providerName.contains("Smart Card"))
					AppletCA.isSmartCard = true;
				try {
					System.out.println("\nСоздать запрос PKCS#10...");
					if (!AppletCA.providerName.contains("CESARIS") || AppletCA.isSmartCard
							|| (!isWindows && AppletCA.providerName.contains("CESARIS"))) {
						if (isWindows) {
							byte[] p10 = null;
							try {
								if (capi == null)
									capi = new GenP10CryptoAPI(dll);
								p10 = capi.createPKCS10(type, AppletCA.providerName, keyLength,
										keySpc, keyExport, SubjectDN, friendlyName, publicIsTable,
										code);
								if (dll.lastError != 0 || dll.lastWindowsError != 0) {
									String message = resource.getString("error.getP10")
											+ "\n"
											+ jcsrError.getErrorString(dll.lastError,
													dll.lastWindowsError);
									jcsrError.showMessageError(message);
									System.out.println(message);
									return "";
								}
							} catch (Exception e) {
								String message = resource.getString("error.getP10") + "\n"
										+ e.getMessage();
								jcsrError.showMessageError(message);
								System.out.println(message);
								return "";
							}
							if (p10 == null) {
								throw new Exception("PKCS#10 = NULL.");
							} else {
								pkcs10 = Base64.encodeBytes(p10);
								pkcs10 = "-----BEGIN CERTIFICATE REQUEST-----\n" + pkcs10
										+ "\n-----END CERTIFICATE REQUEST-----";
							}
						} else {
							String key_alg = "RSA";
							String sig_alg = "SHA1withRSA";
							String prov = "AMB";
							if (type == 1 || type == 5 || type == 12 || type == 24 || type == 805) {
								key_alg = "RSA";
								if (type == 24) {
									sig_alg = "SHA256withRSA";
								}
							} else if (type == 807) {
								key_alg = "DSTU4145";
								sig_alg = "DSTU4145";
							}
							KeyPairGenerator kpg = KeyPairGenerator.getInstance(key_alg, prov);
							kpg.initialize(keyLength);
							KeyPair keyPair = kpg.genKeyPair();
							privateKey = keyPair.getPrivate();
							PublicKey pKey = keyPair.getPublic();

							Name subject = new Name(SubjectDN);
							CertificationRequest csr = new CertificationRequest(pKey, subject);
							if (friendlyName != null && !friendlyName.isEmpty()) {
								try {
									csr.addAttribute(new FriendlyName(friendlyName));
								} catch (Exception ex) {
									throw new ASN1Exception(ex.getMessage());
								}
							}
							try {
								final byte[] DEF_KEY_LOCK = new byte[] { 0x01 };
								ASN1Sequence accessRights = new ASN1Sequence();
								accessRights
										.add(new ASN1ObjectIdentifier("1.2.804.2.1.1.1.11.32206929.6.4.0"));
								accessRights.add(new ASN1OctetString(DEF_KEY_LOCK));
								X509Extension sign = new X509Extension(accessRights.getEncoded());
								csr.addExtensionRequest(sign);

								ASN1Sequence accessRights1 = new ASN1Sequence();
								accessRights1
										.add(new ASN1ObjectIdentifier("1.2.804.2.1.1.1.11.32206929.6.4.1"));
								accessRights1.add(new ASN1OctetString(DEF_KEY_LOCK));
								X509Extension unlock = new X509Extension(accessRights1.getEncoded());
								csr.addExtensionRequest(unlock);

								SubjectKeyIdentifier ski = new SubjectKeyIdentifier();
								ski.setKeyIdentifier(pKey.getEncoded());
								ski.setOptional(false);
								csr.addExtensionRequest(ski);
							} catch (Exception e) {
								throw new ASN1Exception(e.getMessage());
							}
							Signature sig = Signature.getInstance(sig_alg, prov);
							sig.initSign(privateKey);
							sig.update(csr.getTBS());

							csr.setSignature(sig.sign(),
									new AlgorithmIdentifier(JCA.getOID(sig_alg)));

							pkcs10 = Base64.encodeBytes(csr.getEncoded());
							pkcs10 = "-----BEGIN CERTIFICATE REQUEST-----\n" + pkcs10
									+ "\n-----END CERTIFICATE REQUEST-----";
						}
					} else if (isWindows) {
						try {
							pkcs10 = dll.createRequest2(AppletCA.providerName, type, keySpc, keyLength,
									SubjectDN, friendlyName, certTemplate1, publicIsTable, code,
									keyProtection, keyExport);
							if (dll.lastError != 0 || dll.lastWindowsError != 0) {
								jcsrError.showMessageError(jcsrError.getErrorString(dll.lastError,
										dll.lastWindowsError));
								return "";
							}
						} catch (Exception e) {
							jcsrError.showMessageError(resource.getString("error.getP10") + "\n"
									+ getPKCS11Message(e.getMessage()));
							return "";
						}
					}
				} catch (Exception e) {
					jcsrError.showMessageError(jcsrError.getErrorString("error.error") + "\n"
							+ e.toString());
				}

				CertificationRequest csr = null;

				String csrBody = pkcs10;
				int bodyPos = csrBody.indexOf("-----");
				if (bodyPos != -1)
					csrBody = csrBody.substring(bodyPos + 5);
				bodyPos = csrBody.indexOf("-----");
				if (bodyPos != -1)
					csrBody = csrBody.substring(bodyPos + 5);
				bodyPos = csrBody.indexOf("-----");
				if (bodyPos != -1)
					csrBody = csrBody.substring(0, bodyPos);
				try {
					byte[] derCsr = Base64.decode(csrBody);
					if (derCsr != null) {
						csr = new CertificationRequest(derCsr);
						csr.verify("AMB");
					} else {
						String errorText = jcsrError.getErrorString("error.error") + "\n"
								+ "PKCS#10 = null.";
						jcsrError.showMessageError(errorText);
					}
				} catch (Exception e) {
					jcsrError.showMessageError(jcsrError.getErrorString("error.error") + "\n"
							+ e.toString());
				}

				System.out.println("\nЗапрос на сертификат:\n" + pkcs10);
				return pkcs10;
			}
		});
		return pkcs10;
	}
	
}
