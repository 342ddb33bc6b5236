package com.ixvolix.applet.ca;
import com.ixvolix.asn1.ASN1OctetString;
import com.ixvolix.asn1.ASN1SequenceOf;
import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.asn1.x509.X509Utils;
import com.ixvolix.asn1.x509.extensions.DistributionPoint;
import com.ixvolix.pki.PKIUtils;
import com.ixvolix.pki.jcsr.csp.GenP10CryptoAPI;
import com.ixvolix.pki.jcsr.csp.JCSRJNI;
import com.ixvolix.pki.jcsr.error.JcsrErrorMessage;
import com.ixvolix.util.Hex;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Iterator;
import java.util.ResourceBundle;

import javax.swing.JApplet;

public class AppletCA extends JApplet {

	private static X509Certificate[] chain = new X509Certificate[3];

	private boolean installCert(String certBase64, String store) {
		
		String info = "";
		try
		{
		if (certBase64 == null || certBase64.isEmpty() || !certBase64.contains("MII")) {
			info = store + ": " + resource.getString("error.cert.isNull") + " (" + certBase64 + ")";
			System.out.println(info);
			jcsrError.showMessageError(info);
			return false;
		}
		if (store == null || store.isEmpty()) {
			info = resource.getString("error") + " - хранилище: " + store + "\n";
			System.out.println(info);
			jcsrError.showMessageError(info);
			return false;
		}
		boolean ret = true;
		
			X509Certificate cert = PKIUtils.loadCertFromBase64(certBase64);
			if (cert == null) {
				jcsrError.showMessageError(store + ": " + resource.getString("error.cert.base64") + "\n\n" + certBase64);
				return false;
			}
			int postExtCount = 0;
	        byte[] crlDistrib = cert.getExtensionValue("2.5.29.31"); 
	        if (crlDistrib != null) {
	            try {
	                ASN1OctetString crlDistribPoint = new ASN1OctetString();
	                ASN1SequenceOf distribPoints = new ASN1SequenceOf(DistributionPoint.class);
	                ASN1Tools.derDecode(crlDistrib, crlDistribPoint);
	                ASN1Tools.derDecode(crlDistribPoint.getByteArray(), distribPoints);
	                Iterator iterator = distribPoints.iterator();
	                while(iterator.hasNext()) {
	                    DistributionPoint distribPoint = (DistributionPoint)iterator.next();
	                    String[] urls = distribPoint.getDPURLs();
	                    if(urls != null){
	                        for(String url : urls){
	                            if(url.indexOf("pki.example")!= -1){
	                            	postExtCount++;
	                                break;
	                            }
	                        }
	                    }
	                    if(postExtCount != 0)
	                    	break;
	                }
	            } 
	            catch (Exception e){ 
	            }
	        }
	        if("MY".equalsIgnoreCase(store)){
	        	System.out.print("\nУстановка сертификатов в ");
	    		byte[] tmp = cert.getEncoded();
	    		boolean regret = true;
	    		if(!isWindows) {
					String certBase6427 = "MIIHNjCCBR6gAwIBAgIDAp99MA0GCSqGSIb3DQEBBQUAMIGTMRkwFwYDVQQFExBV\nQS0yNTI3OTQ0MC0yMDE1MQswCQYDVQQGEwJVQTENMAsGA1UEBxMES3lpdjESMBAG\nA1UEChMJQU1CIEdyb3VwMSkwJwYDVQQLEyBDZXJ0aWZpY2F0ZSBBdXRob3JpdHkg\nRGVwYXJ0bWVudDEbMBkGA1UEAxMSQU1CIEdyb3VwLiBSb290IENBMB4XDTE1MDkw\nNjA5MDEwMFoXDTIwMDkwNTA5MDEwMFowgZsxIzAhBgNVBAMTGkNBIEludGVyLU1l\ndGwgQ0VTQVJJUy4gUlNBMQ0wCwYDVQQIEwRLaWV2MQ0wCwYDVQQHEwRLaWV2MRgw\nFgYDVQQKEw9JbnRlci1NZXRsIEx0ZC4xCzAJBgNVBAYTAlVBMRQwEgYDVQQLEwtN\nYWluIG9mZmljZTEZMBcGA1UEBRMQVUEtMjUyNzk0NDAtMjAwOTCBnzANBgkqhkiG\n9w0BAQEFAAOBjQAwgYkCgYEAoadWV0GoKWquT3izRx57VNv7dtpTp36REXKO6rYc\n+G1jhYP0zrfou32kmg6XU+jTgFnOD5nGNpaAB5prtYVBBzKU5Il/uxWyityueL8W\nW2iMEA796+/nJl5Bj+JD2ockBfluZjtbBXFOe6J45fO6k0JTci+/zQor4j57X6oA\noGcCAwEAAaOCAwswggMHMB0GA1UdDgQWBBQQr1TByOB24OzFHjc9lQPnWOG16DAf\nBgNVHSMEGDAWgBSM6l2egcS66fQ4KhdYIFY5bXF/ZzAOBgNVHQ8BAf8EBAMCAcYw\nGwYIKwYBBQUHAQMEDzANMAsGCSqGJAIBAQECATAeBgNVHREEFzAVgRN0ZWNoQGl0\nc3dheS5raWV2LnVhMEUGA1UdHwQ+MDwwOqA4oDaGNGh0dHA6Ly9jZXNhcmlzLml0\nc3dheS5raWV2LnVhL2NybC9yb290LmNhLnJzYSgzKS5jcmwwRgYDVR0uBD8wPTA7\noDmgN4Y1aHR0cDovL2Nlc2FyaXMuaXRzd2F5LmtpZXYudWEvY3JsL3Jvb3QuY2Eu\ncnNhKDMpKy5jcmwwggHTBgNVHSAEggHKMIIBxjALBgkqhiQCAQEBAgIwggG1BhAq\nhiQCAQEBC4+t4FEABwABMIIBnzA/BggrBgEFBQcCARYzaHR0cDovL2Nlc2FyaXMu\naXRzd2F5LmtpZXYudWEvcHVibGljL1N0YXRlbWVudC5hc3B4MIIBWgYIKwYBBQUH\nAgIwggFMHoIBSABUAGgAZQAgAEMAZQByAHQAaQBmAGkAYwBhAHQAZQAgAGkAcwAg\nAGkAcwBzAHUAZQBkACAAYgB5ACAAdABoAGUAIABhAGMAYwByAGUAZABpAHQAZQBk\nACAAQwBlAHIAdABpAGYAaQBjAGEAdABlACAAQQB1AHQAaABvAHIAaQB0AHkACgAK\nBCEENQRABEIEOAREBDgEOgQwBEIAIAQyBEsENAQwBD0AIAQwBDoEOgRABDUENAQ4\nBEIEPgQyBDAEPQQ9BEsEPAAgBEYENQQ9BEIEQAQ+BDwAIARBBDUEQARCBDgERAQ4\nBDoEMARGBDgEOAAKAAoAPABoAHQAdABwADoALwAvAHcAdwB3AC4AYwB6AG8ALgBn\nAG8AdgAuAHUAYQAvAGMAYQAtAHIAZQBnAGkAcwB0AHIAeQA/AHQAeQBwAGUAPQA0\nAD4wEgYDVR0TAQH/BAgwBgEB/wIBADANBgkqhkiG9w0BAQUFAAOCAgEAb+4cC3Qq\nRCO6EbQJ1F5XTDkT6n3aqa4O4gaHQpABhVDdl06qI0QzIi6K5OmZ2xEv4wqA7fpA\n14m20Ape04ZebB5XN6Vd2IRA9K2LHYswyGv64chFExEx8MbJpCWguzT36dZjNeR+\nS+C/WbXg7M7SY+tsnnUZmAdenGbvoJH/rnn5cWreGmwYyQ/nT9VOdHcogrv+rZ3I\nXBd7jHvSFvFcplknEBEUH5w7qi6pGEQIQup6zG9k+i/kWamLOe/KydnnAEL0NLh0\nUiQwza0VS2Xy3OBZADpuE0xO8ZlGXZgaraZV2/VxFhGGr+fkh15osjxGK61+ec+d\nJJWAulY3fEnD2iQIdw3W5WW3ZdN0FTF7c+K1a+1w+G68NNc8u7e5BegSgZUhGeX4\nrtPi+9IO44FqFi8q8saQQwMxNuiggLGef9AFewP6gJRiPTASeOUvwKD4ayQHgKmS\nEmHKMMyYlnbhCBbr2uiEakjtYBCQRrUYd3d5bg1QnXIh3qfF9rIKmCAO+jMhfM/v\n1fY9ayKiPUTnhIzFcqiqsC0wgnhMHGmLp2Tr2ONld0ETEPsNCG64ZRewL5nSpmh1\nKPAWJlG0WYCzCwPX1sOXZ/ll2HjUr69XgPze3Q5ZT39De7kxrYj1FMX7BQunBu7l\nFbcWY5mYwK/HMpe+RPhC8Oon7y1QQu7Zaj8=";
					chain[1] = X509Utils.loadCertFromBase64(certBase6427);
					certBase6427 = "MIIIIzCCBgugAwIBAgIDAp9wMA0GCSqGSIb3DQEBBQUAMIGTMRkwFwYDVQQFExBV\nQS0yNTI3OTQ0MC0yMDE1MQswCQYDVQQGEwJVQTENMAsGA1UEBxMES3lpdjESMBAG\nA1UEChMJQU1CIEdyb3VwMSkwJwYDVQQLEyBDZXJ0aWZpY2F0ZSBBdXRob3JpdHkg\nRGVwYXJ0bWVudDEbMBkGA1UEAxMSQU1CIEdyb3VwLiBSb290IENBMB4XDTE1MDkw\nNjA5MDAwMFoXDTIyMDkwNTA5MDAwMFowgZMxGTAXBgNVBAUTEFVBLTI1Mjc5NDQw\nLTIwMTUxCzAJBgNVBAYTAlVBMQ0wCwYDVQQHEwRLeWl2MRIwEAYDVQQKEwlBTUIg\nR3JvdXAxKTAnBgNVBAsTIENlcnRpZmljYXRlIEF1dGhvcml0eSBEZXBhcnRtZW50\nMRswGQYDVQQDExJBTUIgR3JvdXAuIFJvb3QgQ0EwggIiMA0GCSqGSIb3DQEBAQUA\nA4ICDwAwggIKAoICAQChw9ZzyUr4e1PpHiFITkS6+QekOitb0xN+BKVbB+7UmBak\np42rOavaG9+SpZQfhC+VgtiYkM6SkWkCr396IBjoFd95OK+tEbqsneyx5y3hyDtG\nqiReCzJW58YG/mRiaiARhy211WO96lgbeueDMbhGGOghoWexIfJUnxOTLkiFRo4O\nEDmD7pgImFDqdCrKsB1GN5qjXFrb1E6IGEA5116Yx48SbJvMvBalzym0ZObFnFxV\nTVfcpjgQ5E0s0sP3NYBvN59ZVgQrPSFZbhbbqNf5xhlkJ4381m8qHi7ZD4AWBIrJ\n/AOXs3qHciq/SmyZEToPQHZ2VASrYD/4XrNUQn783dFgY7ZBBBG8KLI5Kolu6OzF\nXo2BivpYkZ6+Bf5FckQlanczu5uXMTVglnym0NLQvdbKt4FVh49t/B6zuYqwuzh3\nywAlYaAfaMgN6ajrgp/VDIP5P9MLzlkier/fzyn9Sys409adp3FgNjqj3vdJq2XY\nGClCP7Vkx54EL20aNpC5kKM5alJDC0N6ZjMULA+XKQAPNPuc7KjMCUbQQ8KgeVw6\nUkp2I+Aj3oJN5WbvyrhE4xnAQ0cpgiJe0nKcguE6qLP0UQp4gsYZclKl4diAsbOX\ngFYGUB7QoFYt1B46CyJ+hVAOyJ5mFxQDIHPTCKVs4d0vfe78Nz9NT1CykUNuTQID\nCf/9o4ICfDCCAngwDwYDVR0TAQH/BAUwAwEB/zAOBgNVHQ8BAf8EBAMCAcYwHgYD\nVR0RBBcwFYETdGVjaEBpdHN3YXkua2lldi51YTAbBggrBgEFBQcBAwQPMA0wCwYJ\nKoYkAgEBAQIBMIIB1gYDVR0gAQH/BIIByjCCAcYwCwYJKoYkAgEBAQICMIIBtQYQ\nKoYkAgEBAQuPreBRAAcAATCCAZ8wPwYIKwYBBQUHAgEWM2h0dHA6Ly9jZXNhcmlz\nLml0c3dheS5raWV2LnVhL3B1YmxpYy9TdGF0ZW1lbnQuYXNweDCCAVoGCCsGAQUF\nBwICMIIBTB6CAUgAVABoAGUAIABDAGUAcgB0AGkAZgBpAGMAYQB0AGUAIABpAHMA\nIABpAHMAcwB1AGUAZAAgAGIAeQAgAHQAaABlACAAYQBjAGMAcgBlAGQAaQB0AGUA\nZAAgAEMAZQByAHQAaQBmAGkAYwBhAHQAZQAgAEEAdQB0AGgAbwByAGkAdAB5AAoA\nCgQhBDUEQARCBDgERAQ4BDoEMARCACAEMgRLBDQEMAQ9ACAEMAQ6BDoEQAQ1BDQE\nOARCBD4EMgQwBD0EPQRLBDwAIARGBDUEPQRCBEAEPgQ8ACAEQQQ1BEAEQgQ4BEQE\nOAQ6BDAERgQ4BDgACgAKADwAaAB0AHQAcAA6AC8ALwB3AHcAdwAuAGMAegBvAC4A\nZwBvAHYALgB1AGEALwBjAGEALQByAGUAZwBpAHMAdAByAHkAPwB0AHkAcABlAD0A\nNAA+MB0GA1UdDgQWBBSM6l2egcS66fQ4KhdYIFY5bXF/ZzAfBgNVHSMEGDAWgBSM\n6l2egcS66fQ4KhdYIFY5bXF/ZzANBgkqhkiG9w0BAQUFAAOCAgEABvlBNLRGEeGY\nakIS6nRonNXSr4RsdQT2q4E4WCk2KHkSbyaOtlGNsj26yG2MSbNioECBivSJtJ79\n17r4AkdXlaAeswuGepyMK12OLdw6B29WVxRGGT3DaVuWwSrdCX6PANxc3AiU1R6R\nMLamU8gFpcp4BN7+rjDHXmAAh0/ZKS3YQiCdHwgfuv8dafYr19BcVg/1JaLIsJA4\n3aEdQQwT1m8DnteCcaunUDICO0+GVL/smnUTkhf8bvddtc1vKcQI4/YRbsorYdx5\npXZeEYhnE25P6c1B4I35fjaTAcflVk29OjdfF8E4Tgue9H1jEpgRe7wtavrM0ysd\nDxxFGEL9opKFMm6YMnVVQx005djAoM79p5vT7PzYio22NxMfHVFMuuBTgk3hwyuB\nE04gFZST0DdT3loJEqvK/9YC3jbhoFMqCHmXDAR2c9nST9S31H93OwMuboX8imxb\nev1uTnq/WA4aEPk746o9aZ63ejlYkXku6M1Xty8dASw08TNew9BdWntGMBvtOMmt\nKpzdmqVsj/4sbkydB/DQgQn/IJb1YDC6Z0oueF5P+liWssCUrCXXvzkVrmbc49d2\nQcks9TSocSYn7dhTX8EiWj4QVo1NWE72yWTXqd+4p8ON4C6MrMlQb3HV+gn0wf21\niUMOcicQN9Tvz+vvuV1QLLG+xxgeUUM=";
					chain[2] = X509Utils.loadCertFromBase64(certBase6427);
					return createPfx();
				}
				String prefix = " ...";
				if(isSmartCard)
	            	prefix = " SmartCard" + prefix;
	            else
	            	prefix = " Windows" + prefix;
	            System.out.println(prefix);
				boolean preSuccess = true;
	        	try{
					if(capi == null)
						capi = new GenP10CryptoAPI(dll);
					try{
						capi.installCertificate(tmp, friendlyName);
						System.out.println("Cертификат MY установлен успешно.");
					} 
					catch (Exception e){
						System.out.println("MY: " + resource.getString("error.certInstall") + "\n" + e.getMessage());
						jcsrError.showMessageError(resource.getString("error.certInstall") + "\n" + e.getMessage());
						preSuccess = dll.installCertificate2(tmp, 65536, "MY");
					}
					if (!preSuccess) {
            			System.out.println("MY: "+resource.getString("error.certInstall"));
            			jcsrError.showMessageError(resource.getString("error.certInstall"));
            			return false;
            		}
					System.out.println("Cертификат MY установлен успешно.");
					
					//Проверяем цепочку в MY
					BigInteger sn = cert.getSerialNumber();
		            try {
		                String exec = "certutil -repairstore MY " + sn;
		                Process p = Runtime.getRuntime().exec(exec);
		                int rv = p.waitFor();
		                if (rv != 0)
		                    System.out.println("certutil -repairstore returned: " + rv);
		            } catch (Exception e) {
		                System.out.println("certutil -repairstore: " + e.toString());
		            }
		            if(certChainCount == 1){
		            	if(cert.getSigAlgName().contains("RSA")){
							String crt1801 = "MIIHNjCCBR6gAwIBAgIDAp99MA0GCSqGSIb3DQEBBQUAMIGTMRkwFwYDVQQFExBV\nQS0yNTI3OTQ0MC0yMDE1MQswCQYDVQQGEwJVQTENMAsGA1UEBxMES3lpdjESMBAG\nA1UEChMJQU1CIEdyb3VwMSkwJwYDVQQLEyBDZXJ0aWZpY2F0ZSBBdXRob3JpdHkg\nRGVwYXJ0bWVudDEbMBkGA1UEAxMSQU1CIEdyb3VwLiBSb290IENBMB4XDTE1MDkw\nNjA5MDEwMFoXDTIwMDkwNTA5MDEwMFowgZsxIzAhBgNVBAMTGkNBIEludGVyLU1l\ndGwgQ0VTQVJJUy4gUlNBMQ0wCwYDVQQIEwRLaWV2MQ0wCwYDVQQHEwRLaWV2MRgw\nFgYDVQQKEw9JbnRlci1NZXRsIEx0ZC4xCzAJBgNVBAYTAlVBMRQwEgYDVQQLEwtN\nYWluIG9mZmljZTEZMBcGA1UEBRMQVUEtMjUyNzk0NDAtMjAwOTCBnzANBgkqhkiG\n9w0BAQEFAAOBjQAwgYkCgYEAoadWV0GoKWquT3izRx57VNv7dtpTp36REXKO6rYc\n+G1jhYP0zrfou32kmg6XU+jTgFnOD5nGNpaAB5prtYVBBzKU5Il/uxWyityueL8W\nW2iMEA796+/nJl5Bj+JD2ockBfluZjtbBXFOe6J45fO6k0JTci+/zQor4j57X6oA\noGcCAwEAAaOCAwswggMHMB0GA1UdDgQWBBQQr1TByOB24OzFHjc9lQPnWOG16DAf\nBgNVHSMEGDAWgBSM6l2egcS66fQ4KhdYIFY5bXF/ZzAOBgNVHQ8BAf8EBAMCAcYw\nGwYIKwYBBQUHAQMEDzANMAsGCSqGJAIBAQECATAeBgNVHREEFzAVgRN0ZWNoQGl0\nc3dheS5raWV2LnVhMEUGA1UdHwQ+MDwwOqA4oDaGNGh0dHA6Ly9jZXNhcmlzLml0\nc3dheS5raWV2LnVhL2NybC9yb290LmNhLnJzYSgzKS5jcmwwRgYDVR0uBD8wPTA7\noDmgN4Y1aHR0cDovL2Nlc2FyaXMuaXRzd2F5LmtpZXYudWEvY3JsL3Jvb3QuY2Eu\ncnNhKDMpKy5jcmwwggHTBgNVHSAEggHKMIIBxjALBgkqhiQCAQEBAgIwggG1BhAq\nhiQCAQEBC4+t4FEABwABMIIBnzA/BggrBgEFBQcCARYzaHR0cDovL2Nlc2FyaXMu\naXRzd2F5LmtpZXYudWEvcHVibGljL1N0YXRlbWVudC5hc3B4MIIBWgYIKwYBBQUH\nAgIwggFMHoIBSABUAGgAZQAgAEMAZQByAHQAaQBmAGkAYwBhAHQAZQAgAGkAcwAg\nAGkAcwBzAHUAZQBkACAAYgB5ACAAdABoAGUAIABhAGMAYwByAGUAZABpAHQAZQBk\nACAAQwBlAHIAdABpAGYAaQBjAGEAdABlACAAQQB1AHQAaABvAHIAaQB0AHkACgAK\nBCEENQRABEIEOAREBDgEOgQwBEIAIAQyBEsENAQwBD0AIAQwBDoEOgRABDUENAQ4\nBEIEPgQyBDAEPQQ9BEsEPAAgBEYENQQ9BEIEQAQ+BDwAIARBBDUEQARCBDgERAQ4\nBDoEMARGBDgEOAAKAAoAPABoAHQAdABwADoALwAvAHcAdwB3AC4AYwB6AG8ALgBn\nAG8AdgAuAHUAYQAvAGMAYQAtAHIAZQBnAGkAcwB0AHIAeQA/AHQAeQBwAGUAPQA0\nAD4wEgYDVR0TAQH/BAgwBgEB/wIBADANBgkqhkiG9w0BAQUFAAOCAgEAb+4cC3Qq\nRCO6EbQJ1F5XTDkT6n3aqa4O4gaHQpABhVDdl06qI0QzIi6K5OmZ2xEv4wqA7fpA\n14m20Ape04ZebB5XN6Vd2IRA9K2LHYswyGv64chFExEx8MbJpCWguzT36dZjNeR+\nS+C/WbXg7M7SY+tsnnUZmAdenGbvoJH/rnn5cWreGmwYyQ/nT9VOdHcogrv+rZ3I\nXBd7jHvSFvFcplknEBEUH5w7qi6pGEQIQup6zG9k+i/kWamLOe/KydnnAEL0NLh0\nUiQwza0VS2Xy3OBZADpuE0xO8ZlGXZgaraZV2/VxFhGGr+fkh15osjxGK61+ec+d\nJJWAulY3fEnD2iQIdw3W5WW3ZdN0FTF7c+K1a+1w+G68NNc8u7e5BegSgZUhGeX4\nrtPi+9IO44FqFi8q8saQQwMxNuiggLGef9AFewP6gJRiPTASeOUvwKD4ayQHgKmS\nEmHKMMyYlnbhCBbr2uiEakjtYBCQRrUYd3d5bg1QnXIh3qfF9rIKmCAO+jMhfM/v\n1fY9ayKiPUTnhIzFcqiqsC0wgnhMHGmLp2Tr2ONld0ETEPsNCG64ZRewL5nSpmh1\nKPAWJlG0WYCzCwPX1sOXZ/ll2HjUr69XgPze3Q5ZT39De7kxrYj1FMX7BQunBu7l\nFbcWY5mYwK/HMpe+RPhC8Oon7y1QQu7Zaj8=";
							chain[1] = X509Utils.loadCertFromBase64(crt1801);
							crt1801 = "MIIIIzCCBgugAwIBAgIDAp9wMA0GCSqGSIb3DQEBBQUAMIGTMRkwFwYDVQQFExBV\nQS0yNTI3OTQ0MC0yMDE1MQswCQYDVQQGEwJVQTENMAsGA1UEBxMES3lpdjESMBAG\nA1UEChMJQU1CIEdyb3VwMSkwJwYDVQQLEyBDZXJ0aWZpY2F0ZSBBdXRob3JpdHkg\nRGVwYXJ0bWVudDEbMBkGA1UEAxMSQU1CIEdyb3VwLiBSb290IENBMB4XDTE1MDkw\nNjA5MDAwMFoXDTIyMDkwNTA5MDAwMFowgZMxGTAXBgNVBAUTEFVBLTI1Mjc5NDQw\nLTIwMTUxCzAJBgNVBAYTAlVBMQ0wCwYDVQQHEwRLeWl2MRIwEAYDVQQKEwlBTUIg\nR3JvdXAxKTAnBgNVBAsTIENlcnRpZmljYXRlIEF1dGhvcml0eSBEZXBhcnRtZW50\nMRswGQYDVQQDExJBTUIgR3JvdXAuIFJvb3QgQ0EwggIiMA0GCSqGSIb3DQEBAQUA\nA4ICDwAwggIKAoICAQChw9ZzyUr4e1PpHiFITkS6+QekOitb0xN+BKVbB+7UmBak\np42rOavaG9+SpZQfhC+VgtiYkM6SkWkCr396IBjoFd95OK+tEbqsneyx5y3hyDtG\nqiReCzJW58YG/mRiaiARhy211WO96lgbeueDMbhGGOghoWexIfJUnxOTLkiFRo4O\nEDmD7pgImFDqdCrKsB1GN5qjXFrb1E6IGEA5116Yx48SbJvMvBalzym0ZObFnFxV\nTVfcpjgQ5E0s0sP3NYBvN59ZVgQrPSFZbhbbqNf5xhlkJ4381m8qHi7ZD4AWBIrJ\n/AOXs3qHciq/SmyZEToPQHZ2VASrYD/4XrNUQn783dFgY7ZBBBG8KLI5Kolu6OzF\nXo2BivpYkZ6+Bf5FckQlanczu5uXMTVglnym0NLQvdbKt4FVh49t/B6zuYqwuzh3\nywAlYaAfaMgN6ajrgp/VDIP5P9MLzlkier/fzyn9Sys409adp3FgNjqj3vdJq2XY\nGClCP7Vkx54EL20aNpC5kKM5alJDC0N6ZjMULA+XKQAPNPuc7KjMCUbQQ8KgeVw6\nUkp2I+Aj3oJN5WbvyrhE4xnAQ0cpgiJe0nKcguE6qLP0UQp4gsYZclKl4diAsbOX\ngFYGUB7QoFYt1B46CyJ+hVAOyJ5mFxQDIHPTCKVs4d0vfe78Nz9NT1CykUNuTQID\nCf/9o4ICfDCCAngwDwYDVR0TAQH/BAUwAwEB/zAOBgNVHQ8BAf8EBAMCAcYwHgYD\nVR0RBBcwFYETdGVjaEBpdHN3YXkua2lldi51YTAbBggrBgEFBQcBAwQPMA0wCwYJ\nKoYkAgEBAQIBMIIB1gYDVR0gAQH/BIIByjCCAcYwCwYJKoYkAgEBAQICMIIBtQYQ\nKoYkAgEBAQuPreBRAAcAATCCAZ8wPwYIKwYBBQUHAgEWM2h0dHA6Ly9jZXNhcmlz\nLml0c3dheS5raWV2LnVhL3B1YmxpYy9TdGF0ZW1lbnQuYXNweDCCAVoGCCsGAQUF\nBwICMIIBTB6CAUgAVABoAGUAIABDAGUAcgB0AGkAZgBpAGMAYQB0AGUAIABpAHMA\nIABpAHMAcwB1AGUAZAAgAGIAeQAgAHQAaABlACAAYQBjAGMAcgBlAGQAaQB0AGUA\nZAAgAEMAZQByAHQAaQBmAGkAYwBhAHQAZQAgAEEAdQB0AGgAbwByAGkAdAB5AAoA\nCgQhBDUEQARCBDgERAQ4BDoEMARCACAEMgRLBDQEMAQ9ACAEMAQ6BDoEQAQ1BDQE\nOARCBD4EMgQwBD0EPQRLBDwAIARGBDUEPQRCBEAEPgQ8ACAEQQQ1BEAEQgQ4BEQE\nOAQ6BDAERgQ4BDgACgAKADwAaAB0AHQAcAA6AC8ALwB3AHcAdwAuAGMAegBvAC4A\nZwBvAHYALgB1AGEALwBjAGEALQByAGUAZwBpAHMAdAByAHkAPwB0AHkAcABlAD0A\nNAA+MB0GA1UdDgQWBBSM6l2egcS66fQ4KhdYIFY5bXF/ZzAfBgNVHSMEGDAWgBSM\n6l2egcS66fQ4KhdYIFY5bXF/ZzANBgkqhkiG9w0BAQUFAAOCAgEABvlBNLRGEeGY\nakIS6nRonNXSr4RsdQT2q4E4WCk2KHkSbyaOtlGNsj26yG2MSbNioECBivSJtJ79\n17r4AkdXlaAeswuGepyMK12OLdw6B29WVxRGGT3DaVuWwSrdCX6PANxc3AiU1R6R\nMLamU8gFpcp4BN7+rjDHXmAAh0/ZKS3YQiCdHwgfuv8dafYr19BcVg/1JaLIsJA4\n3aEdQQwT1m8DnteCcaunUDICO0+GVL/smnUTkhf8bvddtc1vKcQI4/YRbsorYdx5\npXZeEYhnE25P6c1B4I35fjaTAcflVk29OjdfF8E4Tgue9H1jEpgRe7wtavrM0ysd\nDxxFGEL9opKFMm6YMnVVQx005djAoM79p5vT7PzYio22NxMfHVFMuuBTgk3hwyuB\nE04gFZST0DdT3loJEqvK/9YC3jbhoFMqCHmXDAR2c9nST9S31H93OwMuboX8imxb\nev1uTnq/WA4aEPk746o9aZ63ejlYkXku6M1Xty8dASw08TNew9BdWntGMBvtOMmt\nKpzdmqVsj/4sbkydB/DQgQn/IJb1YDC6Z0oueF5P+liWssCUrCXXvzkVrmbc49d2\nQcks9TSocSYn7dhTX8EiWj4QVo1NWE72yWTXqd+4p8ON4C6MrMlQb3HV+gn0wf21\niUMOcicQN9Tvz+vvuV1QLLG+xxgeUUM=";
							chain[2] = X509Utils.loadCertFromBase64(crt1801);
							certChainCount = 3;
							try {
				            	byte[] p12del = dll.getCertByThumbprint("CA", "083327f72796ec7ce9a2dfc59737257a096ce3f6");
				            	if(p12del != null && p12del.length > 0){
				            		System.out.println("Delete subCA sha256");
				            		dll.deleteCert(p12del, "CA", 0x00020000);
				            		dll.deleteCert(p12del, "CA", 0x00010000);
				    			}
				            	p12del = dll.getCertByThumbprint("CA", "8482518afd323dc77f5ba9ddf6005e84a4995488");
				            	if(p12del != null && p12del.length > 0){
				            		System.out.println("Delete old RSA subCA");
				            		dll.deleteCert(p12del, "CA", 0x00020000);
				            		dll.deleteCert(p12del, "CA", 0x00010000);
				    			}
				            	p12del = dll.getCertByThumbprint("CA", "6bd5c57c5043f2da2c6f83b2b766f2b2e2163505");
				            	if(p12del != null && p12del.length > 0){
				            		System.out.println("Delete RSA subCA");
				            		dll.deleteCert(p12del, "CA", 0x00020000);
				            		dll.deleteCert(p12del, "CA", 0x00010000);
				    			}
				            	try{
					    			p12del = dll.getCertByThumbprint("MY", "c423b4808363efbfe10cabcc6d9895083a48e0bf");
					    			if(p12del != null){
					    				dll.deleteCert(p12del, "MY", 0x00010000);
					    				dll.deleteCert(p12del, "MY", 0x00020000);
					    			}
				    			}
				    			catch(Exception e){
				    			}
				            	try{
					    			p12del = dll.getCertByThumbprint("MY", "fc256d7d5b13b6278a70fab672e9d102a31c498f");
					    			if(p12del != null){
					    				dll.deleteCert(p12del, "MY", 0x00010000);
					    				dll.deleteCert(p12del, "MY", 0x00020000);
					    			}
				    			}
				    			catch(Exception e){
				    			}
				            } 
				            catch (Exception e) {
				                System.out.println("Ошибка удаления строй цепочки: " + e.toString());
				            } 
		            	}
		            	else if(cert.getSigAlgName().contains("DSTU") || cert.getSigAlgName().contains("1.2.804.2.1.1.1.1.3")){
		            		String test = "MIIEtDCCBDCgAwIBAgIUMAR1He8seK4BAAAAAQAAABMAAAAwDQYLKoYkAgEBAQED\nAQEwgfoxPzA9BgNVBAoMNtCc0ZbQvdGW0YHRgtC10YDRgdGC0LLQviDRjtGB0YLQ\nuNGG0ZbRlyDQo9C60YDQsNGX0L3QuDExMC8GA1UECwwo0JDQtNC80ZbQvdGW0YHR\ngtGA0LDRgtC+0YAg0IbQotChINCm0JfQnjFJMEcGA1UEAwxA0KbQtdC90YLRgNCw\n0LvRjNC90LjQuSDQt9Cw0YHQstGW0LTRh9GD0LLQsNC70YzQvdC40Lkg0L7RgNCz\n0LDQvTEZMBcGA1UEBQwQVUEtMDAwMTU2MjItMjAxMjELMAkGA1UEBhMCVUExETAP\nBgNVBAcMCNCa0LjRl9CyMB4XDTEyMTIxMzE3MDAwMFoXDTE2MDYwNTA1MTE1Mlow\ngeIxCzAJBgNVBAYTAlVBMREwDwYDVQQHDAjQmtC40ZfQsjElMCMGA1UECgwc0KLQ\nntCSICfQhtC90YLQtdGALdCc0LXRgtC7JzE1MDMGA1UECwws0JLRltC00LTRltC7\nINC10LrRgdC/0LvRg9Cw0YLQsNGG0ZbRlyDQptCh0JoxRzBFBgNVBAMMPtCm0KHQ\nmiBUT0IgJ9CG0L3RgtC10YAt0JzQtdGC0LsnINCm0JXQl9CQ0KDQhtChLiDQlNCh\n0KLQoyDQn9CRMRkwFwYDVQQFExBVQS0yNTI3OTQ0MC0yMDEyMIGFMGAGCyqGJAIB\nAQEBAwEBMFEGDSqGJAIBAQEBAwEBAgUEQKnW60XxPHCCgMSWeyMfXq32WOukwDcp\nHTjZa/Alyk4X+OlyDcYVtDool18Lwd6jZDi1ZOosF5/QEj5tuPrFeQQDIQAEHhpQ\nsITKBvZhKO3MzJh1fZ/A/tm0pxGgKiSFa8nZAaOCAXgwggF0MA4GA1UdDwEB/wQE\nAwIBBjApBgNVHQ4EIgQg9A3Yn29BrHmpsa6TbEke3o9Y/ybFf+XLjzVI+CH8a4gw\nKwYDVR0jBCQwIoAgMAR1He8seK4VC6vvvv8Nq9v4LOVonutO0xCl+xM4+wowEgYD\nVR0TAQH/BAgwBgEB/wIBADAZBgNVHSABAf8EDzANMAsGCSqGJAIBAQECAjAeBggr\nBgEFBQcBAwEB/wQPMA0wCwYJKoYkAgEBAQIBMD0GA1UdHwQ2MDQwMqAwoC6GLGh0\ndHA6Ly9jem8uZ292LnVhL2Rvd25sb2FkL2NybHMvQ1pPLUZ1bGwuY3JsMD4GA1Ud\nLgQ3MDUwM6AxoC+GLWh0dHA6Ly9jem8uZ292LnVhL2Rvd25sb2FkL2NybHMvQ1pP\nLURlbHRhLmNybDA8BggrBgEFBQcBAQQwMC4wLAYIKwYBBQUHMAGGIGh0dHA6Ly9j\nem8uZ292LnVhL3NlcnZpY2VzL29jc3AvMA0GCyqGJAIBAQEBAwEBA28ABGxpIwKq\nu5U4xC0JqCy9Xiczu2Rd2t4lbP1i4yJI5IGJDMI07nEZp05PTEfNwTDAjef+jqO8\n9hovpWRYuh6vpKTCzZq8LQ/1y5Gslz6TI61eVL52MuOu58SdOEUJZue4n0GzViA9\nSfjY5C8G8AI=";
		            		chain[1] = X509Utils.loadCertFromBase64(test);
							test = "MIIFWzCCBNegAwIBAgIUMAR1He8seK4BAAAAAQAAAAEAAAAwDQYLKoYkAgEBAQED\nAQEwgfoxPzA9BgNVBAoMNtCc0ZbQvdGW0YHRgtC10YDRgdGC0LLQviDRjtGB0YLQ\nuNGG0ZbRlyDQo9C60YDQsNGX0L3QuDExMC8GA1UECwwo0JDQtNC80ZbQvdGW0YHR\ngtGA0LDRgtC+0YAg0IbQotChINCm0JfQnjFJMEcGA1UEAwxA0KbQtdC90YLRgNCw\n0LvRjNC90LjQuSDQt9Cw0YHQstGW0LTRh9GD0LLQsNC70YzQvdC40Lkg0L7RgNCz\n0LDQvTEZMBcGA1UEBQwQVUEtMDAwMTU2MjItMjAxMjELMAkGA1UEBhMCVUExETAP\nBgNVBAcMCNCa0LjRl9CyMB4XDTEyMDkyODE5NTMwMFoXDTIyMDkyODE5NTMwMFow\ngfoxPzA9BgNVBAoMNtCc0ZbQvdGW0YHRgtC10YDRgdGC0LLQviDRjtGB0YLQuNGG\n0ZbRlyDQo9C60YDQsNGX0L3QuDExMC8GA1UECwwo0JDQtNC80ZbQvdGW0YHRgtGA\n0LDRgtC+0YAg0IbQotChINCm0JfQnjFJMEcGA1UEAwxA0KbQtdC90YLRgNCw0LvR\njNC90LjQuSDQt9Cw0YHQstGW0LTRh9GD0LLQsNC70YzQvdC40Lkg0L7RgNCz0LDQ\nvTEZMBcGA1UEBQwQVUEtMDAwMTU2MjItMjAxMjELMAkGA1UEBhMCVUExETAPBgNV\nBAcMCNCa0LjRl9CyMIIBUTCCARIGCyqGJAIBAQEBAwEBMIIBATCBvDAPAgIBrzAJ\nAgEBAgEDAgEFAgEBBDbzykDGaaTaFzFJyhLDLa4Ya1Osa8Y2WZferq6K0tiI+b/V\nNAFpTvnEJz2M/m3Cj3BqD0kQzgMCNj//////////////////////////////////\n/7oxdUWACajApyTwL4Gqih/Lr4DZDHqVEQUEzwQ2fIV8lMVDO/2ZHhfCJoQGWFCp\noknte8JJrlpOh4aJ+HLvetUkCC7DA46a7ee6a6Ezgdl5umIaBECp1utF8TxwgoDE\nlnsjH16t9ljrpMA3KR042WvwJcpOF/jpcg3GFbQ6KJdfC8Heo2Q4tWTqLBef0BI+\nbbj6xXkEAzkABDa2G/m9S2LKqyw5UPXFHV+oDXB+AHtSW3BnZ9zlzRuvbido2tDG\nqE/CL5kFHZE0NfTrHrGa1USjggE6MIIBNjApBgNVHQ4EIgQgMAR1He8seK4VC6vv\nvv8Nq9v4LOVonutO0xCl+xM4+wowKwYDVR0jBCQwIoAgMAR1He8seK4VC6vvvv8N\nq9v4LOVonutO0xCl+xM4+wowDgYDVR0PAQH/BAQDAgEGMBkGA1UdIAEB/wQPMA0w\nCwYJKoYkAgEBAQICMBIGA1UdEwEB/wQIMAYBAf8CAQIwHgYIKwYBBQUHAQMBAf8E\nDzANMAsGCSqGJAIBAQECATA9BgNVHR8ENjA0MDKgMKAuhixodHRwOi8vY3pvLmdv\ndi51YS9kb3dubG9hZC9jcmxzL0NaTy1GdWxsLmNybDA+BgNVHS4ENzA1MDOgMaAv\nhi1odHRwOi8vY3pvLmdvdi51YS9kb3dubG9hZC9jcmxzL0NaTy1EZWx0YS5jcmww\nDQYLKoYkAgEBAQEDAQEDbwAEbPF4bx7drDxzzYABhB33Y0MQ+/N5FuPl7faVx/es\nV5n5DXg5TzZovzZeICB5JHPLcbdeCq6aGwvXsgybt34zqf7LKmfq0rFNYfXJVWFH\n4Tg5sPA+fCQ+T0O35VN873BLgTGz7bnHH9o8bnjwMA==";
							chain[2] = X509Utils.loadCertFromBase64(test);
							certChainCount = 3;
		            	}
		            }
		            if(certChainCount == 3){
		            	X509Certificate ca = chain[2];
		            	MessageDigest md = MessageDigest.getInstance("SHA1", "AMB");
		                String thumbHex = Hex.encode(md.digest(chain[2].getEncoded()));
		                byte[] fixedCA = dll.getCertByThumbprint("ROOT", thumbHex);
		                if(fixedCA == null || fixedCA.length == 0){
		                	regret = dll.installCertificate2(chain[2].getEncoded(), 0x00010000, "ROOT");
							if(!regret)
								regret = dll.installCertificate2(chain[2].getEncoded(), 0x00020000, "ROOT");
			            	System.out.println("Инсталляция сертификата ROOT = " + regret);
		            	}
		            	else{
		            		ca = PKIUtils.loadCertFromBytes(fixedCA);
		                	try{
		                		ca.verify(ca.getPublicKey());
			                	System.out.println("Структура и подпись сертификата ROOT проверены успешно.");
			                }
			                catch (Exception e){
			                	System.out.println("Структура и подпись сертификата ROOT: " + e.toString());
			                	// the stored ROOT is broken: remove it and reinstall if it is really gone
			                	dll.deleteCert(fixedCA, "ROOT", 0x00010000);
				            	byte[] ppp = dll.getCertByThumbprint("ROOT", thumbHex);
				            	if(ppp == null || ppp.length == 0)
				            		regret = dll.installCertificate2(chain[2].getEncoded(), 0x00010000, "ROOT");
			                }
		                	if(regret)
			            		System.out.println("ROOT сертификат уже был установлен ранее.");
		            	}
		                if(!regret)
		                	System.out.println("ROOT сертификат имеет проблемы, требуется установить через mmc-консоль.");
		                if(regret){
		                	thumbHex = Hex.encode(md.digest(chain[1].getEncoded()));
		                	byte[] fixedSubCA = dll.getCertByThumbprint("CA", thumbHex);
		                	if(fixedSubCA == null || fixedSubCA.length == 0){
		                		regret = dll.installCertificate2(chain[1].getEncoded(), 0x00010000, "CA");
								if(!regret)
									regret = dll.installCertificate2(chain[1].getEncoded(), 0x00020000, "CA");
								System.out.println("Инсталляция сертификата CA = " + regret);
		                	}
		                	else{
		                		X509Certificate subCa = PKIUtils.loadCertFromBytes(fixedSubCA);
			                	try{
			                		subCa.verify(ca.getPublicKey());
				                	System.out.println("Структура и подпись сертификата CA проверены успешно.");
				                }
				                catch (Exception e){
				                	dll.deleteCert(fixedSubCA, "CA", 0x00010000);
					            	byte[] ppp = dll.getCertByThumbprint("CA", thumbHex);
					            	if(ppp == null || ppp.length == 0)
					            		regret = dll.installCertificate2(chain[1].getEncoded(), 0x00010000, "CA");
				                }
			                	if(regret)
			            			System.out.println("CA сертификат уже был установлен ранее.");
			            		else
		                			System.out.println("CA сертификат имеет проблемы, требуется установить через mmc-консоль.");
		                	}
		            	}
		                else
		                	System.out.println("CA сертификат не установлен иза-за ошибки кoрневого сертификата.");
	            	}
	            if (!regret || !preSuccess) {
	    			jcsrError.showMessageWarning("С установкой сертификатов в системе Windows были проблемы.\nВозможно у Вас нет прав в системе, обратитесь к специалистам.\n\nСейчас будет создана резервная копия (pfx-файл), с которой можно работать,\nвыбрав этот pfx-файл ключа при выполнении операции подписания документов.\n");
	    		}
	        	
	    		createPfx();
		        }
	    		catch (Exception e){
	    			regret = false;
	    			jcsrError.showMessageError(resource.getString("error.certInstall") + "\n" + e.getMessage());
	    			System.out.println(resource.getString("error.certInstall") + "\n" + e.getMessage());
	    		}
	    		if (preSuccess && isSmartCard) {
	    			try{
	    				regret = dll.installCertificate2(tmp, 0x00010000, "MY");
	    				if (!regret || dll.lastError != 0 || dll.lastWindowsError != 0){
	    					jcsrError.showMessageError(resource.getString("error.certInstall") + "\n" + jcsrError.getErrorString(dll.lastError, dll.lastWindowsError));
	    					System.out.println("MY in Windows store ERROR: " + jcsrError.getErrorString(dll.lastError, dll.lastWindowsError));
	    					regret = false;
	    				}
	    			}
	    			catch (Exception e){
	    				System.out.println("MY in Windows store ERROR: " + e.toString());
	    				regret = false;
	    			}
	    		}
	    		ret = regret && preSuccess;
	        }
	        else if(isWindows){
				//install certificates to Windows storage
	        	String thumbHex = Hex.encode(MessageDigest.getInstance("SHA1", "AMB").digest(cert.getEncoded()));
	        	if("ROOT".equalsIgnoreCase(store)){
	        		byte[] fixedCA = dll.getCertByThumbprint("ROOT", thumbHex);
		        	if(fixedCA != null && fixedCA.length > 0){
		        		System.out.println("ROOT certificate already installed.");
		        		return createPfx();
		        	}
	        	}
	        	else if("CA".equalsIgnoreCase(store)){
	        		byte[] fixedCA = dll.getCertByThumbprint("CA", thumbHex);
		        	if(fixedCA != null && fixedCA.length > 0){
		        		System.out.println("CA certificate already installed.");
		        		return true;
		        	}
	        	}
	    		ret = dll.installCertificate2(cert.getEncoded(), 0x00020000, store);
	            if (!ret){
	            	ret = dll.installCertificate2(cert.getEncoded(), 0x00010000, store);
	            }
	            if (!ret){
	            	String errorText = resource.getString("error.certInstall") + "\n" + store + ": ";
	            	if(dll.lastError == -1400){
	            		jcsrError.showMessageError(errorText + resource.getString("error.noCertPerm"));
	            	}
	            	else if (dll.lastError != 0 || dll.lastWindowsError != 0){
	            		jcsrError.showMessageError(errorText + jcsrError.getErrorString(dll.lastError, dll.lastWindowsError));
	    	        }
	            }
	            if(ret && cert.getSigAlgName().indexOf("RSA") != -1){
	            	byte[] p12del = dll.getCertByThumbprint("CA", "083327f72796ec7ce9a2dfc59737257a096ce3f6");
	            	if(p12del != null && p12del.length > 0){
	            		dll.deleteCert(p12del, "CA", 0x00020000);
	            		dll.deleteCert(p12del, "CA", 0x00010000);
	            	}
	            	p12del = dll.getCertByThumbprint("CA", "8482518afd323dc77f5ba9ddf6005e84a4995488");
	            	if(p12del != null && p12del.length > 0){
	            		dll.deleteCert(p12del, "CA", 0x00020000);
	            		dll.deleteCert(p12del, "CA", 0x00010000);
	            	}
	            	p12del = dll.getCertByThumbprint("CA", "6bd5c57c5043f2da2c6f83b2b766f2b2e2163505");
	            	if(p12del != null && p12del.length > 0){
	            		dll.deleteCert(p12del, "CA", 0x00020000);
	            		dll.deleteCert(p12del, "CA", 0x00010000);
	            	}
	            }	    	
	        }	
	    	
	        //make a back-up PFX file in Windows storage
			if(!isWindows || !"ROOT".equals(store.toUpperCase()))
				return ret;
			else if(installCert && ret && chain != null && chain.length != 0 && chain[0] != null && privateKey != null)
				return createPfx();
			else{
				System.out.println("Нельзя создать резервную копию " + installCert + " " + ret + " " + chain);
				return false;
			}
		}
		catch(Exception e){
			jcsrError.showMessageError(jcsrError.getErrorString("error.error") + "\n" + store + " certificate: " + e.toString());
			return false;
		}
	}
	
	private static boolean isWindows;
	private static JCSRJNI dll = null;
	protected static ResourceBundle resource = null;
	private static JcsrErrorMessage jcsrError = null;
	private static GenP10CryptoAPI capi = null;
	private static String friendlyName = null;
	private static PrivateKey privateKey = null;
    private static boolean isSmartCard = false;
    private static boolean installCert = true;
    private static int certChainCount = 1;
    
}
