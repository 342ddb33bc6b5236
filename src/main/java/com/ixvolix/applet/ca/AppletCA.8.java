package com.ixvolix.applet.ca;
import com.ixvolix.asn1.x509.X509Utils;
import com.ixvolix.pki.jcsr.csp.JCSRJNI;
import com.ixvolix.pki.jcsr.error.JcsrErrorMessage;
import com.ixvolix.util.Hex;
import com.ixvolix.util.RegistryKey;
import com.ixvolix.util.WindowsRegistry;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.UUID;

import javax.swing.JApplet;
import javax.swing.JOptionPane;

public class AppletCA extends JApplet {
    private static boolean isWindows;

    /**
     * Slot 0 holds the user's certificate. Slots 1 and 2 are filled once, on the first non-Windows
     * PFX export, and then reused.
     */
    private static X509Certificate[] chain = new X509Certificate[3]; // Сертификат + 2 корневых

    private static JCSRJNI dll = null;

    protected static ResourceBundle resource = null;

    private static JcsrErrorMessage jcsrError = null;

    private static String friendlyName = null;

    private static PrivateKey privateKey = null;

    private static PasswDialog passwDialog = null;

    /**
     * This is 1 until slots 1 and 2 of chain have been loaded, then 3. It stops the embedded
     * certificates from being parsed again.
     */
    private static int certChainCount = 1;

    private static Properties properties = null;

    private static File propertiesFile = null;

    /**
     * Backs up the user's key material into strDir and returns the written path, or null on
     * failure or cancel. A non-RSA certificate means the token file is copied instead of building
     * a PFX. That only happens on Windows; elsewhere it returns null.
     */
    private String saveBackupPfx(String strDir){
		try {			
			String strResultFile = null;
			X509Certificate cert = chain[0];
			// Both the public key algorithm and the signature algorithm must contain "RSA". A
			// certificate with only one of them counts as non-RSA.
			boolean isRsa = cert.getPublicKey().getAlgorithm().indexOf("RSA") != -1 
					&& cert.getSigAlgName().indexOf("RSA") != -1 ? true : false;
			strResultFile = strDir + File.separator;
					
			//- непригодный сертификат -//
			if (!isRsa) {
				//- файл контейнера -//
				if(isWindows) {
					strResultFile += "token1.dat";
					//- Расчет расположения токена -//
					String strTk1 = "token1.dat";
					String path1 = "Software\\AMB Software\\CESARIS CSP\\PKCS11\\Providers";
					WindowsRegistry reg = new WindowsRegistry();
					Integer mask = new Integer(131097);
					RegistryKey rk1 = reg.openKey(WindowsRegistry.HKEY_CURRENT_USER, path1, mask);
				    byte bResult[] = null;
					if (rk1!=null) {
						if (rk1._isValidKey()) {
							bResult = reg.readValue(rk1, "StoreDir");
							if (bResult!=null) {
								String strPath = new String(bResult).trim();
								// Adds a backslash only when the registry path doesn't already end
								// with one.
								if(strPath.lastIndexOf("\\") < strPath.length() - 1)
									strPath = strPath + "\\";
								strPath += strTk1;
								File file2 = new File(strPath);
								if (file2.exists()) {
									//- копирование -//
									java.io.FileInputStream FI = new java.io.FileInputStream(file2);
									byte[] b = new byte[FI.available()];
									FI.read(b);
									FI.close();
									
									java.io.FileOutputStream fos = new java.io.FileOutputStream(strResultFile);
									fos.write(b);
									fos.close();
								
									JOptionPane.showMessageDialog(null, resource.getString("button.saveAs.OK") + "\n"
											, resource.getString("message.info"), JOptionPane.INFORMATION_MESSAGE);
								} else {
									JOptionPane.showMessageDialog(null, resource.getString("store.notoken") 
											+ "\n" + strPath + "\n", resource.getString("error"), JOptionPane.ERROR_MESSAGE);
								}
							}
							reg.closeKey(rk1);
						}
					}
					// On Windows this path is returned whether or not the registry key, StoreDir
					// value or token file was found. The dialogs above are the only sign of which
					// case occurred.
					return strResultFile;
				}
				return null;
			} 

			String strThumb = null;
			try{
				byte[] cr = cert.getEncoded();
				// The SHA-1 thumbprint is what exportToPFX uses to pick the certificate on
				// Windows. If hashing fails, the save is abandoned before any dialog asks for a
				// PIN.
				MessageDigest md = MessageDigest.getInstance("SHA1", "AMB");
				strThumb = Hex.encode(md.digest(cr));
			} catch (Exception e) {
				if(isWindows)
					jcsrError.showMessageError(resource.getString("button.saveAs.err") + "\n" + e.toString() + "\n\n");
				else
					jcsrError.showMessageError(resource.getString("button.saveAs.err.pfx")  + "\n" + e.toString() + "\n\n");
				return null;
			}
			
			// The file name is the friendly name, or the subject CN when there is none, followed
			// by "_" and the serial number. toByteArray is two's complement, so serial 255 yields
			// the bytes 0x00 0xFF, not just 0xFF.
			if(friendlyName == null || friendlyName.isEmpty())
				strResultFile += X509Utils.getSubjectDNField(cert, "CN");
			else
				strResultFile += friendlyName;
			strResultFile += "_" + Hex.encode(cert.getSerialNumber().toByteArray()).toUpperCase() + ".pfx";
			System.out.println("Файл PFX: " + strResultFile);
			PINDialog pinDialog = null;

			passwDialog.setVisible(true);
			// A null password means no PIN was given. The export stops before any file is created.
			String password = passwDialog.getPassword();
			passwDialog.setVisible(false);			
			if(password == null){
				System.out.println("ПИН не задан.");
				return null;
			}
			try {
				//-Convert CER->PFX +CP-//
				if(isWindows){
					dll.exportToPFX("MY", 0x10000, strThumb, strResultFile, password);
					// Success needs both the library error and the Windows error to be
					// non-negative. Either negative value is shown through jcsrError.
					if(dll.lastError >= 0 && dll.lastWindowsError >= 0)
						return strResultFile;
					
					JOptionPane.showMessageDialog(null, jcsrError.getErrorString(dll.lastError, dll.lastWindowsError) + "\n"
					   								  , resource.getString("error"), JOptionPane.ERROR_MESSAGE);
					return null;
				} else {
					KeyStore keyStore;
					keyStore = KeyStore.getInstance("PKCS12", "AMB");
					// Loading from null creates an empty PKCS12 store from the "AMB" provider.
					keyStore.load(null, password.toCharArray());
					// A fresh random alias is used on every export, so the alias doesn't depend on
					// the certificate.
					String alias = UUID.randomUUID().toString();
					//- Дополнение цепочки промежуточным и корневым сертификатами (один раз) -//
					if (certChainCount == 1){
						chain[1] = X509Utils.loadCertFromBase64(
								"MIIHNjCCBR6gAwIBAgIDAp99MA0GCSqGSIb3DQEBBQUAMIGTMRkwFwYDVQQFExBV\n" + 
								"QS0yNTI3OTQ0MC0yMDE1MQswCQYDVQQGEwJVQTENMAsGA1UEBxMES3lpdjESMBAG\n" + 
								"A1UEChMJQU1CIEdyb3VwMSkwJwYDVQQLEyBDZXJ0aWZpY2F0ZSBBdXRob3JpdHkg\n" + 
								"RGVwYXJ0bWVudDEbMBkGA1UEAxMSQU1CIEdyb3VwLiBSb290IENBMB4XDTE1MDkw\n" + 
								"NjA5MDEwMFoXDTIwMDkwNTA5MDEwMFowgZsxIzAhBgNVBAMTGkNBIEludGVyLU1l\n" + 
								"dGwgQ0VTQVJJUy4gUlNBMQ0wCwYDVQQIEwRLaWV2MQ0wCwYDVQQHEwRLaWV2MRgw\n" + 
								"FgYDVQQKEw9JbnRlci1NZXRsIEx0ZC4xCzAJBgNVBAYTAlVBMRQwEgYDVQQLEwtN\n" + 
								"YWluIG9mZmljZTEZMBcGA1UEBRMQVUEtMjUyNzk0NDAtMjAwOTCBnzANBgkqhkiG\n" + 
								"9w0BAQEFAAOBjQAwgYkCgYEAoadWV0GoKWquT3izRx57VNv7dtpTp36REXKO6rYc\n" + 
								"+G1jhYP0zrfou32kmg6XU+jTgFnOD5nGNpaAB5prtYVBBzKU5Il/uxWyityueL8W\n" + 
								"W2iMEA796+/nJl5Bj+JD2ockBfluZjtbBXFOe6J45fO6k0JTci+/zQor4j57X6oA\n" + 
								"oGcCAwEAAaOCAwswggMHMB0GA1UdDgQWBBQQr1TByOB24OzFHjc9lQPnWOG16DAf\n" + 
								"BgNVHSMEGDAWgBSM6l2egcS66fQ4KhdYIFY5bXF/ZzAOBgNVHQ8BAf8EBAMCAcYw\n" + 
								"GwYIKwYBBQUHAQMEDzANMAsGCSqGJAIBAQECATAeBgNVHREEFzAVgRN0ZWNoQGl0\n" + 
								"c3dheS5raWV2LnVhMEUGA1UdHwQ+MDwwOqA4oDaGNGh0dHA6Ly9jZXNhcmlzLml0\n" + 
								"c3dheS5raWV2LnVhL2NybC9yb290LmNhLnJzYSgzKS5jcmwwRgYDVR0uBD8wPTA7\n" + 
								"oDmgN4Y1aHR0cDovL2Nlc2FyaXMuaXRzd2F5LmtpZXYudWEvY3JsL3Jvb3QuY2Eu\n" + 
								"cnNhKDMpKy5jcmwwggHTBgNVHSAEggHKMIIBxjALBgkqhiQCAQEBAgIwggG1BhAq\n" + 
								"hiQCAQEBC4+t4FEABwABMIIBnzA/BggrBgEFBQcCARYzaHR0cDovL2Nlc2FyaXMu\n" + 
								"aXRzd2F5LmtpZXYudWEvcHVibGljL1N0YXRlbWVudC5hc3B4MIIBWgYIKwYBBQUH\n" + 
								"AgIwggFMHoIBSABUAGgAZQAgAEMAZQByAHQAaQBmAGkAYwBhAHQAZQAgAGkAcwAg\n" + 
								"AGkAcwBzAHUAZQBkACAAYgB5ACAAdABoAGUAIABhAGMAYwByAGUAZABpAHQAZQBk\n" + 
								"ACAAQwBlAHIAdABpAGYAaQBjAGEAdABlACAAQQB1AHQAaABvAHIAaQB0AHkACgAK\n" + 
								"BCEENQRABEIEOAREBDgEOgQwBEIAIAQyBEsENAQwBD0AIAQwBDoEOgRABDUENAQ4\n" + 
								"BEIEPgQyBDAEPQQ9BEsEPAAgBEYENQQ9BEIEQAQ+BDwAIARBBDUEQARCBDgERAQ4\n" + 
								"BDoEMARGBDgEOAAKAAoAPABoAHQAdABwADoALwAvAHcAdwB3AC4AYwB6AG8ALgBn\n" + 
								"AG8AdgAuAHUAYQAvAGMAYQAtAHIAZQBnAGkAcwB0AHIAeQA/AHQAeQBwAGUAPQA0\n" + 
								"AD4wEgYDVR0TAQH/BAgwBgEB/wIBADANBgkqhkiG9w0BAQUFAAOCAgEAb+4cC3Qq\n" + 
								"RCO6EbQJ1F5XTDkT6n3aqa4O4gaHQpABhVDdl06qI0QzIi6K5OmZ2xEv4wqA7fpA\n" + 
								"14m20Ape04ZebB5XN6Vd2IRA9K2LHYswyGv64chFExEx8MbJpCWguzT36dZjNeR+\n" + 
								"S+C/WbXg7M7SY+tsnnUZmAdenGbvoJH/rnn5cWreGmwYyQ/nT9VOdHcogrv+rZ3I\n" + 
								"XBd7jHvSFvFcplknEBEUH5w7qi6pGEQIQup6zG9k+i/kWamLOe/KydnnAEL0NLh0\n" + 
								"UiQwza0VS2Xy3OBZADpuE0xO8ZlGXZgaraZV2/VxFhGGr+fkh15osjxGK61+ec+d\n" + 
								"JJWAulY3fEnD2iQIdw3W5WW3ZdN0FTF7c+K1a+1w+G68NNc8u7e5BegSgZUhGeX4\n" + 
								"rtPi+9IO44FqFi8q8saQQwMxNuiggLGef9AFewP6gJRiPTASeOUvwKD4ayQHgKmS\n" + 
								"EmHKMMyYlnbhCBbr2uiEakjtYBCQRrUYd3d5bg1QnXIh3qfF9rIKmCAO+jMhfM/v\n" + 
								"1fY9ayKiPUTnhIzFcqiqsC0wgnhMHGmLp2Tr2ONld0ETEPsNCG64ZRewL5nSpmh1\n" + 
								"KPAWJlG0WYCzCwPX1sOXZ/ll2HjUr69XgPze3Q5ZT39De7kxrYj1FMX7BQunBu7l\n" + 
								"FbcWY5mYwK/HMpe+RPhC8Oon7y1QQu7Zaj8=");
						chain[2] = X509Utils.loadCertFromBase64(
								"MIIIIzCCBgugAwIBAgIDAp9wMA0GCSqGSIb3DQEBBQUAMIGTMRkwFwYDVQQFExBV\n" + 
								"QS0yNTI3OTQ0MC0yMDE1MQswCQYDVQQGEwJVQTENMAsGA1UEBxMES3lpdjESMBAG\n" + 
								"A1UEChMJQU1CIEdyb3VwMSkwJwYDVQQLEyBDZXJ0aWZpY2F0ZSBBdXRob3JpdHkg\n" + 
								"RGVwYXJ0bWVudDEbMBkGA1UEAxMSQU1CIEdyb3VwLiBSb290IENBMB4XDTE1MDkw\n" + 
								"NjA5MDAwMFoXDTIyMDkwNTA5MDAwMFowgZMxGTAXBgNVBAUTEFVBLTI1Mjc5NDQw\n" + 
								"LTIwMTUxCzAJBgNVBAYTAlVBMQ0wCwYDVQQHEwRLeWl2MRIwEAYDVQQKEwlBTUIg\n" + 
								"R3JvdXAxKTAnBgNVBAsTIENlcnRpZmljYXRlIEF1dGhvcml0eSBEZXBhcnRtZW50\n" + 
								"MRswGQYDVQQDExJBTUIgR3JvdXAuIFJvb3QgQ0EwggIiMA0GCSqGSIb3DQEBAQUA\n" + 
								"A4ICDwAwggIKAoICAQChw9ZzyUr4e1PpHiFITkS6+QekOitb0xN+BKVbB+7UmBak\n" + 
								"p42rOavaG9+SpZQfhC+VgtiYkM6SkWkCr396IBjoFd95OK+tEbqsneyx5y3hyDtG\n" + 
								"qiReCzJW58YG/mRiaiARhy211WO96lgbeueDMbhGGOghoWexIfJUnxOTLkiFRo4O\n" + 
								"EDmD7pgImFDqdCrKsB1GN5qjXFrb1E6IGEA5116Yx48SbJvMvBalzym0ZObFnFxV\n" + 
								"TVfcpjgQ5E0s0sP3NYBvN59ZVgQrPSFZbhbbqNf5xhlkJ4381m8qHi7ZD4AWBIrJ\n" + 
								"/AOXs3qHciq/SmyZEToPQHZ2VASrYD/4XrNUQn783dFgY7ZBBBG8KLI5Kolu6OzF\n" + 
								"Xo2BivpYkZ6+Bf5FckQlanczu5uXMTVglnym0NLQvdbKt4FVh49t/B6zuYqwuzh3\n" + 
								"ywAlYaAfaMgN6ajrgp/VDIP5P9MLzlkier/fzyn9Sys409adp3FgNjqj3vdJq2XY\n" + 
								"GClCP7Vkx54EL20aNpC5kKM5alJDC0N6ZjMULA+XKQAPNPuc7KjMCUbQQ8KgeVw6\n" + 
								"Ukp2I+Aj3oJN5WbvyrhE4xnAQ0cpgiJe0nKcguE6qLP0UQp4gsYZclKl4diAsbOX\n" + 
								"gFYGUB7QoFYt1B46CyJ+hVAOyJ5mFxQDIHPTCKVs4d0vfe78Nz9NT1CykUNuTQID\n" + 
								"Cf/9o4ICfDCCAngwDwYDVR0TAQH/BAUwAwEB/zAOBgNVHQ8BAf8EBAMCAcYwHgYD\n" + 
								"VR0RBBcwFYETdGVjaEBpdHN3YXkua2lldi51YTAbBggrBgEFBQcBAwQPMA0wCwYJ\n" + 
								"KoYkAgEBAQIBMIIB1gYDVR0gAQH/BIIByjCCAcYwCwYJKoYkAgEBAQICMIIBtQYQ\n" + 
								"KoYkAgEBAQuPreBRAAcAATCCAZ8wPwYIKwYBBQUHAgEWM2h0dHA6Ly9jZXNhcmlz\n" + 
								"Lml0c3dheS5raWV2LnVhL3B1YmxpYy9TdGF0ZW1lbnQuYXNweDCCAVoGCCsGAQUF\n" + 
								"BwICMIIBTB6CAUgAVABoAGUAIABDAGUAcgB0AGkAZgBpAGMAYQB0AGUAIABpAHMA\n" + 
								"IABpAHMAcwB1AGUAZAAgAGIAeQAgAHQAaABlACAAYQBjAGMAcgBlAGQAaQB0AGUA\n" + 
								"ZAAgAEMAZQByAHQAaQBmAGkAYwBhAHQAZQAgAEEAdQB0AGgAbwByAGkAdAB5AAoA\n" + 
								"CgQhBDUEQARCBDgERAQ4BDoEMARCACAEMgRLBDQEMAQ9ACAEMAQ6BDoEQAQ1BDQE\n" + 
								"OARCBD4EMgQwBD0EPQRLBDwAIARGBDUEPQRCBEAEPgQ8ACAEQQQ1BEAEQgQ4BEQE\n" + 
								"OAQ6BDAERgQ4BDgACgAKADwAaAB0AHQAcAA6AC8ALwB3AHcAdwAuAGMAegBvAC4A\n" + 
								"ZwBvAHYALgB1AGEALwBjAGEALQByAGUAZwBpAHMAdAByAHkAPwB0AHkAcABlAD0A\n" + 
								"NAA+MB0GA1UdDgQWBBSM6l2egcS66fQ4KhdYIFY5bXF/ZzAfBgNVHSMEGDAWgBSM\n" + 
								"6l2egcS66fQ4KhdYIFY5bXF/ZzANBgkqhkiG9w0BAQUFAAOCAgEABvlBNLRGEeGY\n" + 
								"akIS6nRonNXSr4RsdQT2q4E4WCk2KHkSbyaOtlGNsj26yG2MSbNioECBivSJtJ79\n" + 
								"17r4AkdXlaAeswuGepyMK12OLdw6B29WVxRGGT3DaVuWwSrdCX6PANxc3AiU1R6R\n" + 
								"MLamU8gFpcp4BN7+rjDHXmAAh0/ZKS3YQiCdHwgfuv8dafYr19BcVg/1JaLIsJA4\n" + 
								"3aEdQQwT1m8DnteCcaunUDICO0+GVL/smnUTkhf8bvddtc1vKcQI4/YRbsorYdx5\n" + 
								"pXZeEYhnE25P6c1B4I35fjaTAcflVk29OjdfF8E4Tgue9H1jEpgRe7wtavrM0ysd\n" + 
								"DxxFGEL9opKFMm6YMnVVQx005djAoM79p5vT7PzYio22NxMfHVFMuuBTgk3hwyuB\n" + 
								"E04gFZST0DdT3loJEqvK/9YC3jbhoFMqCHmXDAR2c9nST9S31H93OwMuboX8imxb\n" + 
								"ev1uTnq/WA4aEPk746o9aZ63ejlYkXku6M1Xty8dASw08TNew9BdWntGMBvtOMmt\n" + 
								"KpzdmqVsj/4sbkydB/DQgQn/IJb1YDC6Z0oueF5P+liWssCUrCXXvzkVrmbc49d2\n" + 
								"Qcks9TSocSYn7dhTX8EiWj4QVo1NWE72yWTXqd+4p8ON4C6MrMlQb3HV+gn0wf21\n" + 
								"iUMOcicQN9Tvz+vvuV1QLLG+xxgeUUM="
								);
						certChainCount = 3;
					}
					// privateKey must belong to chain[0]. The same password protects both the key
					// entry and the file.
					keyStore.setKeyEntry(alias, privateKey, password.toCharArray(), chain);
					FileOutputStream fos = new FileOutputStream(strResultFile);
					keyStore.store(fos, password.toCharArray());
					fos.close();
					// web.config is updated only when the PFX file exists after writing.
					if(new File(strResultFile).exists()) { 
						System.out.println("PFX создан успешно.");
						saveToWebConfig(strResultFile, chain[0]); //Обновление web.config
					} else {
						System.out.println("PFX НЕ создан.");
						return null;
					}
					return strResultFile;
				}
			} catch (Exception e) {
				String strError = e.getMessage();
				// A chain validation failure is replaced by the localized chain.bad text. Any
				// other message is shown as it stands.
				if(strError.indexOf("Certificate chain is not valid") != -1)
					strError = resource.getString("chain.bad");
				
				if(isWindows)
					jcsrError.showMessageError(resource.getString("button.saveAs.err") + "\n" + strError);
				else
					jcsrError.showMessageError(resource.getString("button.saveAs.err.pfx") + "\n" + strError);
				return null;
			}
		} catch(Throwable e){
			String strError = resource.getString("error") + "\n" + e.getMessage();
			if(strError.indexOf("Certificate chain is not valid") != -1)
				strError = resource.getString("button.saveAs.err.pfx") + "\n" + resource.getString("chain.bad") + "\n";
			System.out.println(strError);
			jcsrError.showMessageError(strError);
			return null;
		}
	}

	/**
	 * Loads Signer.properties from a per-user directory, creating it with defaults the first time.
	 * The file is rewritten on every call. Windows uses %APPDATA%\AMB\SignerApplet, Mac OS uses
	 * ~/Library/Application Support/AMB/SignerApplet, and other systems use ~/.AMB/SignerApplet.
	 */
	private void createProperties(){
		String appName = "SignerApplet";
		String companyName = "AMB";
		String strPath = System.getProperty("user.home")
   			                                  + File.separator;
		String strOS = System.getProperty("os.name").toUpperCase();
		// Choose the settings directory by OS
		if (strOS.indexOf("WINDOWS") != -1) {
			// If APPDATA is unset, the concatenation yields a path starting with "null".
			strPath = System.getenv("APPDATA") + File.separator
				+ companyName + File.separator + appName + File.separator;
		} else if (strOS.indexOf("MAC OS") != -1) {
			strPath += "Library" + File.separator +
				"Application Support" + File.separator +
				companyName + File.separator +
				appName + File.separator;
		} else {
			strPath += "." + companyName + File.separator + appName + File.separator;
		}
		File f = new File(strPath);
		// The mkdirs result is not checked. A failure shows up later as an IOException when the
		// file is created or written.
		if (!f.exists())
			f.mkdirs();
		properties = new Properties();
		propertiesFile = new File(f.getAbsolutePath(), "Signer.properties");
		if (!propertiesFile.exists()){
			try{
				propertiesFile.createNewFile();
				// With ownerOnly set to true, read and write permission is granted to the owner
				// only.
				propertiesFile.setWritable(true, true);
				propertiesFile.setReadable(true, true);
				
				// temp.directory is set only when the file is first created. The backfill below
				// never adds it.
				properties.setProperty("temp.directory", System.getProperty("user.home") + File.separator); 
				properties.setProperty("user.pfx", ""); //Путь к PFX, который запомнился в прошлый раз
				properties.setProperty("user.cert", "");
				properties.setProperty("user.cert.issuer", "");
				properties.setProperty("user.cert.dateFrom", "");
				properties.setProperty("user.cert.dateTo", "");
				// Store current values
				FileOutputStream outputStream = new FileOutputStream(propertiesFile);
				// Set comment
				properties.store(outputStream, "---Signer Applet properties---");
				// Close file output stream
				outputStream.close();
			} catch (IOException e){
				System.out.println("Create properties file: " + e.toString());
			}
		} else {
			try {
				// Open input stream
				FileInputStream inputStream = new FileInputStream(propertiesFile);
				// Load properties
				properties.load(inputStream);
				// Close input stream
				inputStream.close();
			} catch (IOException e) {
				// On non-Windows systems, "Operation not permitted" gets the safari.not.permitted
				// notice. Properties then stay empty and are backfilled below.
				if(e.toString().contains("Operation not permitted") && !isWindows)
					jcsrError.showMessageError("\n" + resource.getString("safari.not.permitted") + "\n");
				System.out.println("Load properties file: " + e.toString());
			}
		}
		//--- Заполнение отсутствующих свойств ---
		if(properties.getProperty("user.pfx") == null) {
			properties.setProperty("user.pfx", ""); //Путь к PFX, который запомнился в прошлый раз
			properties.setProperty("user.cert", "");
			properties.setProperty("user.cert.issuer", "");
			properties.setProperty("user.cert.dateFrom", "");
			properties.setProperty("user.cert.dateTo", "");
		}
		//--- Сохранение свойств ---
		try {
			// Store current values
			FileOutputStream outputStream = new FileOutputStream(propertiesFile);
			// Set comment
			properties.store(outputStream, "---Signer Applet properties---");
			// Close file output stream
			outputStream.close();
		} catch (IOException e) {
			// A failed save is only logged. The in-memory properties stay in use for this session.
			System.out.println("Save properties file: " + e.toString());
		}
	}
}
