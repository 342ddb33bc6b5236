package com.ixvolix.applet.ca;

import com.ixvolix.asn1.x509.X509Utils;
import com.ixvolix.pki.PKIUtils;
import com.ixvolix.pki.jcsr.error.JcsrErrorMessage;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.cert.X509Certificate;
import java.util.ResourceBundle;

import javax.swing.JApplet;

@SuppressWarnings("serial")
public class AppletCA extends JApplet {
	private static boolean isWindows;
	private static boolean installCert = true;
	// 0 - user, 1 - CA, 2 - Root
	private static X509Certificate[] chain = new X509Certificate[3];
	protected static ResourceBundle resource = null;
	private static JcsrErrorMessage jcsrError = null;
	private static  int certChainCount = 1;

	public synchronized boolean installCertificate(final String certB64) {
		if (certB64 != null && !certB64.isEmpty()) {
		installCert = (Boolean) AccessController.doPrivileged(new PrivilegedAction<Object>() {
			@Override
			public Object run() {
				boolean result = true;
				try {
					String certStr = certB64;
					if (certStr.contains("CERTIFICATE REQUEST")) {
						certStr = AppletCA.this.getCertificate(certB64);
					}

					System.out.println("\nЛичный сертификат:\n" + certStr);

					X509Certificate userCert = PKIUtils.loadCertFromBase64(certStr);
	
					if (userCert != null) {
						String issuer = userCert.getIssuerDN().getName();
						String subject = userCert.getSubjectDN().getName();
						
						if (issuer.equals(subject)) {
							chain[2] = userCert;
							if (isWindows) {
								installCert = installCert && installCert(certStr, "");
								result = installCert;
							} else
								try {
								result = AppletCA.this.createPfx();
								} catch (Exception e) {
									System.out.println("Create PFX: " + e.toString());
									return false;
								}
						} else if (userCert.getKeyUsage() != null && userCert.getKeyUsage()[5]) {
							chain[1] = userCert;
							if (isWindows) {
								installCert = installCert && installCert(certStr, "");
								result = installCert;
							} else
								result = true;
						} else {
							chain[0] = userCert;
							System.out.println("\nУстановить личный сертификат...");
							if (isWindows) {
								installCert = installCert(certStr, "");
							}

							if (installCert) {
								if (certChainCount == 1) {
									String algKey = userCert.getPublicKey().getAlgorithm();
									if (algKey.equals("RSA"))
									{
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
												"FbcWY5mYwK/HMpe+RPhC8Oon7y1QQu7Zaj8="
												);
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
										if (isWindows) {
											System.out.println("Установить подчиненный сертификат...");
											installCert = installCert && installCert(
													"" +
													"" +
													"" +
													"" +
													"" +
													"" +
													"" +
													"" +
													"" +
													"" +
													"" +
													"" +
													"" +
													"" +
													"" +
													"" +
													"" +
													"" +
													"" +
													"" +
													"" +
													"" +
													"" +
													"" +
													"" +
													"" +
													"" +
													"" +
													"" +
													"" +
													"" +
													"" +
													"" +
													"" +
													"" +
													"" +
													"" +
													"" +
													"", 
													"");
											System.out.println("Установить корневой сертификат...");
											installCert = installCert && installCert(
													"" +
													"" +
													"" +
													"" +
													"" +
													"" +
													"" +
													"" +
													"" +
													"" +
													"" +
													"" +
													"" +
													"" +
													"" +
													"" +
													"" +
													"" +
													"" +
													"" +
													"" +
													"" +
													"" +
													"" +
													"" +
													"" +
													"" +
													"" +
													"" +
													"" +
													"" +
													"" +
													"" +
													"" +
													"" +
													"" +
													"" +
													"" +
													"" +
													"" +
													"" +
													"" +
													"" +
													"", 
													"");
										}
									} else if (algKey.startsWith("DSTU4145")) {
										chain[1] = X509Utils.loadCertFromBase64(
													"MIIEtDCCBDCgAwIBAgIUMAR1He8seK4BAAAAAQAAABMAAAAwDQYLKoYkAgEBAQED\n" +
													"AQEwgfoxPzA9BgNVBAoMNtCc0ZbQvdGW0YHRgtC10YDRgdGC0LLQviDRjtGB0YLQ\n" +
													"uNGG0ZbRlyDQo9C60YDQsNGX0L3QuDExMC8GA1UECwwo0JDQtNC80ZbQvdGW0YHR\n" +
													"gtGA0LDRgtC+0YAg0IbQotChINCm0JfQnjFJMEcGA1UEAwxA0KbQtdC90YLRgNCw\n" +
													"0LvRjNC90LjQuSDQt9Cw0YHQstGW0LTRh9GD0LLQsNC70YzQvdC40Lkg0L7RgNCz\n" +
													"0LDQvTEZMBcGA1UEBQwQVUEtMDAwMTU2MjItMjAxMjELMAkGA1UEBhMCVUExETAP\n" +
													"BgNVBAcMCNCa0LjRl9CyMB4XDTEyMTIxMzE3MDAwMFoXDTE2MDYwNTA1MTE1Mlow\n" +
													"geIxCzAJBgNVBAYTAlVBMREwDwYDVQQHDAjQmtC40ZfQsjElMCMGA1UECgwc0KLQ\n" +
													"ntCSICfQhtC90YLQtdGALdCc0LXRgtC7JzE1MDMGA1UECwws0JLRltC00LTRltC7\n" +
													"INC10LrRgdC/0LvRg9Cw0YLQsNGG0ZbRlyDQptCh0JoxRzBFBgNVBAMMPtCm0KHQ\n" +
													"miBUT0IgJ9CG0L3RgtC10YAt0JzQtdGC0LsnINCm0JXQl9CQ0KDQhtChLiDQlNCh\n" +
													"0KLQoyDQn9CRMRkwFwYDVQQFExBVQS0yNTI3OTQ0MC0yMDEyMIGFMGAGCyqGJAIB\n" +
													"AQEBAwEBMFEGDSqGJAIBAQEBAwEBAgUEQKnW60XxPHCCgMSWeyMfXq32WOukwDcp\n" +
													"HTjZa/Alyk4X+OlyDcYVtDool18Lwd6jZDi1ZOosF5/QEj5tuPrFeQQDIQAEHhpQ\n" +
													"sITKBvZhKO3MzJh1fZ/A/tm0pxGgKiSFa8nZAaOCAXgwggF0MA4GA1UdDwEB/wQE\n" +
													"AwIBBjApBgNVHQ4EIgQg9A3Yn29BrHmpsa6TbEke3o9Y/ybFf+XLjzVI+CH8a4gw\n" +
													"KwYDVR0jBCQwIoAgMAR1He8seK4VC6vvvv8Nq9v4LOVonutO0xCl+xM4+wowEgYD\n" +
													"VR0TAQH/BAgwBgEB/wIBADAZBgNVHSABAf8EDzANMAsGCSqGJAIBAQECAjAeBggr\n" +
													"BgEFBQcBAwEB/wQPMA0wCwYJKoYkAgEBAQIBMD0GA1UdHwQ2MDQwMqAwoC6GLGh0\n" +
													"dHA6Ly9jem8uZ292LnVhL2Rvd25sb2FkL2NybHMvQ1pPLUZ1bGwuY3JsMD4GA1Ud\n" +
													"LgQ3MDUwM6AxoC+GLWh0dHA6Ly9jem8uZ292LnVhL2Rvd25sb2FkL2NybHMvQ1pP\n" +
													"LURlbHRhLmNybDA8BggrBgEFBQcBAQQwMC4wLAYIKwYBBQUHMAGGIGh0dHA6Ly9j\n" +
													"em8uZ292LnVhL3NlcnZpY2VzL29jc3AvMA0GCyqGJAIBAQEBAwEBA28ABGxpIwKq\n" +
													"u5U4xC0JqCy9Xiczu2Rd2t4lbP1i4yJI5IGJDMI07nEZp05PTEfNwTDAjef+jqO8\n" +
													"9hovpWRYuh6vpKTCzZq8LQ/1y5Gslz6TI61eVL52MuOu58SdOEUJZue4n0GzViA9\n" +
													"SfjY5C8G8AI="
										);
										chain[2] = X509Utils.loadCertFromBase64(
													"MIIFWzCCBNegAwIBAgIUMAR1He8seK4BAAAAAQAAAAEAAAAwDQYLKoYkAgEBAQED\n" +
													"AQEwgfoxPzA9BgNVBAoMNtCc0ZbQvdGW0YHRgtC10YDRgdGC0LLQviDRjtGB0YLQ\n" +
													"uNGG0ZbRlyDQo9C60YDQsNGX0L3QuDExMC8GA1UECwwo0JDQtNC80ZbQvdGW0YHR\n" +
													"gtGA0LDRgtC+0YAg0IbQotChINCm0JfQnjFJMEcGA1UEAwxA0KbQtdC90YLRgNCw\n" +
													"0LvRjNC90LjQuSDQt9Cw0YHQstGW0LTRh9GD0LLQsNC70YzQvdC40Lkg0L7RgNCz\n" +
													"0LDQvTEZMBcGA1UEBQwQVUEtMDAwMTU2MjItMjAxMjELMAkGA1UEBhMCVUExETAP\n" +
													"BgNVBAcMCNCa0LjRl9CyMB4XDTEyMDkyODE5NTMwMFoXDTIyMDkyODE5NTMwMFow\n" +
													"gfoxPzA9BgNVBAoMNtCc0ZbQvdGW0YHRgtC10YDRgdGC0LLQviDRjtGB0YLQuNGG\n" +
													"0ZbRlyDQo9C60YDQsNGX0L3QuDExMC8GA1UECwwo0JDQtNC80ZbQvdGW0YHRgtGA\n" +
													"0LDRgtC+0YAg0IbQotChINCm0JfQnjFJMEcGA1UEAwxA0KbQtdC90YLRgNCw0LvR\n" +
													"jNC90LjQuSDQt9Cw0YHQstGW0LTRh9GD0LLQsNC70YzQvdC40Lkg0L7RgNCz0LDQ\n" +
													"vTEZMBcGA1UEBQwQVUEtMDAwMTU2MjItMjAxMjELMAkGA1UEBhMCVUExETAPBgNV\n" +
													"BAcMCNCa0LjRl9CyMIIBUTCCARIGCyqGJAIBAQEBAwEBMIIBATCBvDAPAgIBrzAJ\n" +
													"AgEBAgEDAgEFAgEBBDbzykDGaaTaFzFJyhLDLa4Ya1Osa8Y2WZferq6K0tiI+b/V\n" +
													"NAFpTvnEJz2M/m3Cj3BqD0kQzgMCNj//////////////////////////////////\n" +
													"/7oxdUWACajApyTwL4Gqih/Lr4DZDHqVEQUEzwQ2fIV8lMVDO/2ZHhfCJoQGWFCp\n" +
													"oknte8JJrlpOh4aJ+HLvetUkCC7DA46a7ee6a6Ezgdl5umIaBECp1utF8TxwgoDE\n" +
													"lnsjH16t9ljrpMA3KR042WvwJcpOF/jpcg3GFbQ6KJdfC8Heo2Q4tWTqLBef0BI+\n" +
													"bbj6xXkEAzkABDa2G/m9S2LKqyw5UPXFHV+oDXB+AHtSW3BnZ9zlzRuvbido2tDG\n" +
													"qE/CL5kFHZE0NfTrHrGa1USjggE6MIIBNjApBgNVHQ4EIgQgMAR1He8seK4VC6vv\n" +
													"vv8Nq9v4LOVonutO0xCl+xM4+wowKwYDVR0jBCQwIoAgMAR1He8seK4VC6vvvv8N\n" +
													"q9v4LOVonutO0xCl+xM4+wowDgYDVR0PAQH/BAQDAgEGMBkGA1UdIAEB/wQPMA0w\n" +
													"CwYJKoYkAgEBAQICMBIGA1UdEwEB/wQIMAYBAf8CAQIwHgYIKwYBBQUHAQMBAf8E\n" +
													"DzANMAsGCSqGJAIBAQECATA9BgNVHR8ENjA0MDKgMKAuhixodHRwOi8vY3pvLmdv\n" +
													"di51YS9kb3dubG9hZC9jcmxzL0NaTy1GdWxsLmNybDA+BgNVHS4ENzA1MDOgMaAv\n" +
													"hi1odHRwOi8vY3pvLmdvdi51YS9kb3dubG9hZC9jcmxzL0NaTy1EZWx0YS5jcmww\n" +
													"DQYLKoYkAgEBAQEDAQEDbwAEbPF4bx7drDxzzYABhB33Y0MQ+/N5FuPl7faVx/es\n" +
													"V5n5DXg5TzZovzZeICB5JHPLcbdeCq6aGwvXsgybt34zqf7LKmfq0rFNYfXJVWFH\n" +
													"4Tg5sPA+fCQ+T0O35VN873BLgTGz7bnHH9o8bnjwMA=="
											);
										if (isWindows) {
											System.out.println("Установить подчиненный сертификат...");
											installCert = installCert && installCert(
													"" +
													"" +
													"" +
													"" +
													"" +
													"" +
													"" +
													"" +
													"" +
													"" +
													"" +
													"" +
													"" +
													"" +
													"" +
													"" +
													"" +
													"" +
													"" +
													"" +
													"" +
													"" +
													"" +
													"" +
													"" +
													"",
													"");
											System.out.println("Установить корневой сертификат...");
											installCert = installCert && installCert(
													"" +
													"" +
													"" +
													"" +
													"" +
													"" +
													"" +
													"" +
													"" +
													"" +
													"" +
													"" +
													"" +
													"" +
													"" +
													"" +
													"" +
													"" +
													"" +
													"" +
													"" +
													"" +
													"" +
													"" +
													"" +
													"" +
													"" +
													"" +
													"", 
													"");
										}
									}
									certChainCount = 3;
									AppletCA.this.createPfx();
									return true;
								}
							}
							result = installCert;
						}
					} else {
						return false;
					}
				} catch (Exception e) {
					jcsrError.showMessageError(jcsrError.getErrorString("error.error") + "\n" + "Install User certificate:\n" + e.toString());
					return false;
				}
				return result;
			}
		});
		} else {
			System.out.println("\nСертификат не предоставлен сервером...");
			jcsrError.showMessageError(jcsrError.getErrorString("error.error") + "\n" + resource.getString("error.certsP7Null") + "\n");
			return false;
		}
		return installCert;
	}
	
}
