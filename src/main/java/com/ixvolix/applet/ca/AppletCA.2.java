package com.ixvolix.applet.ca;
import com.ixvolix.api.tools.cert.CertViewDialog;
import com.ixvolix.pki.jcsr.csp.JCSRJNI;
import java.awt.HeadlessException;
import java.io.File;
import java.io.PrintStream;
import java.security.AccessController;
import java.security.PrivilegedAction;

import javax.swing.JApplet;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Applet whose state is all static: the OS flags, the native handle, the dialogs and isLoaded are
 * shared by every instance in the same JVM. The constructor prepares the environment and init()
 * does the one-time loading.
 */
public class AppletCA extends JApplet {

	//Определение ОС
	private static String osName;
	private static boolean isWindows;

	// Подключение dll (so)
	private static JCSRJNI dll = null;
	private static boolean isLoaded = false;

	private static CertViewDialog certViewDialog = null;

	private static PasswDialog passwDialog = null;

	// Корневые сертификаты
	private static final String root_new_dstu = "MIIFWzCCBNegAwIBAgIUMAR1He8seK4BAAAAAQAAAAEAAAAwDQYLKoYkAgEBAQED\nAQEwgfoxPzA9BgNVBAoMNtCc0ZbQvdGW0YHRgtC10YDRgdGC0LLQviDRjtGB0YLQ\nuNGG0ZbRlyDQo9C60YDQsNGX0L3QuDExMC8GA1UECwwo0JDQtNC80ZbQvdGW0YHR\ngtGA0LDRgtC+0YAg0IbQotChINCm0JfQnjFJMEcGA1UEAwxA0KbQtdC90YLRgNCw\n0LvRjNC90LjQuSDQt9Cw0YHQstGW0LTRh9GD0LLQsNC70YzQvdC40Lkg0L7RgNCz\n0LDQvTEZMBcGA1UEBQwQVUEtMDAwMTU2MjItMjAxMjELMAkGA1UEBhMCVUExETAP\nBgNVBAcMCNCa0LjRl9CyMB4XDTEyMDkyODE5NTMwMFoXDTIyMDkyODE5NTMwMFow\ngfoxPzA9BgNVBAoMNtCc0ZbQvdGW0YHRgtC10YDRgdGC0LLQviDRjtGB0YLQuNGG\n0ZbRlyDQo9C60YDQsNGX0L3QuDExMC8GA1UECwwo0JDQtNC80ZbQvdGW0YHRgtGA\n0LDRgtC+0YAg0IbQotChINCm0JfQnjFJMEcGA1UEAwxA0KbQtdC90YLRgNCw0LvR\njNC90LjQuSDQt9Cw0YHQstGW0LTRh9GD0LLQsNC70YzQvdC40Lkg0L7RgNCz0LDQ\nvTEZMBcGA1UEBQwQVUEtMDAwMTU2MjItMjAxMjELMAkGA1UEBhMCVUExETAPBgNV\nBAcMCNCa0LjRl9CyMIIBUTCCARIGCyqGJAIBAQEBAwEBMIIBATCBvDAPAgIBrzAJ\nAgEBAgEDAgEFAgEBBDbzykDGaaTaFzFJyhLDLa4Ya1Osa8Y2WZferq6K0tiI+b/V\nNAFpTvnEJz2M/m3Cj3BqD0kQzgMCNj//////////////////////////////////\n/7oxdUWACajApyTwL4Gqih/Lr4DZDHqVEQUEzwQ2fIV8lMVDO/2ZHhfCJoQGWFCp\noknte8JJrlpOh4aJ+HLvetUkCC7DA46a7ee6a6Ezgdl5umIaBECp1utF8TxwgoDE\nlnsjH16t9ljrpMA3KR042WvwJcpOF/jpcg3GFbQ6KJdfC8Heo2Q4tWTqLBef0BI+\nbbj6xXkEAzkABDa2G/m9S2LKqyw5UPXFHV+oDXB+AHtSW3BnZ9zlzRuvbido2tDG\nqE/CL5kFHZE0NfTrHrGa1USjggE6MIIBNjApBgNVHQ4EIgQgMAR1He8seK4VC6vv\nvv8Nq9v4LOVonutO0xCl+xM4+wowKwYDVR0jBCQwIoAgMAR1He8seK4VC6vvvv8N\nq9v4LOVonutO0xCl+xM4+wowDgYDVR0PAQH/BAQDAgEGMBkGA1UdIAEB/wQPMA0w\nCwYJKoYkAgEBAQICMBIGA1UdEwEB/wQIMAYBAf8CAQIwHgYIKwYBBQUHAQMBAf8E\nDzANMAsGCSqGJAIBAQECATA9BgNVHR8ENjA0MDKgMKAuhixodHRwOi8vY3pvLmdv\ndi51YS9kb3dubG9hZC9jcmxzL0NaTy1GdWxsLmNybDA+BgNVHS4ENzA1MDOgMaAv\nhi1odHRwOi8vY3pvLmdvdi51YS9kb3dubG9hZC9jcmxzL0NaTy1EZWx0YS5jcmww\nDQYLKoYkAgEBAQEDAQEDbwAEbPF4bx7drDxzzYABhB33Y0MQ+/N5FuPl7faVx/es\nV5n5DXg5TzZovzZeICB5JHPLcbdeCq6aGwvXsgybt34zqf7LKmfq0rFNYfXJVWFH\n4Tg5sPA+fCQ+T0O35VN873BLgTGz7bnHH9o8bnjwMA==";
	// Корневой сертификат
	private static final String root_new_2015_2022_thumb = "b5648cf7e18c6fda940c5d629627d352a3e7a72f"; 
	private static final String root_new_2015_2022 ="MIIIIzCCBgugAwIBAgIDAp9wMA0GCSqGSIb3DQEBBQUAMIGTMRkwFwYDVQQFExBV\n" +	"QS0yNTI3OTQ0MC0yMDE1MQswCQYDVQQGEwJVQTENMAsGA1UEBxMES3lpdjESMBAG\n" +	"A1UEChMJQU1CIEdyb3VwMSkwJwYDVQQLEyBDZXJ0aWZpY2F0ZSBBdXRob3JpdHkg\n" +	"RGVwYXJ0bWVudDEbMBkGA1UEAxMSQU1CIEdyb3VwLiBSb290IENBMB4XDTE1MDkw\n" +	"NjA5MDAwMFoXDTIyMDkwNTA5MDAwMFowgZMxGTAXBgNVBAUTEFVBLTI1Mjc5NDQw\n" +	"LTIwMTUxCzAJBgNVBAYTAlVBMQ0wCwYDVQQHEwRLeWl2MRIwEAYDVQQKEwlBTUIg\n" +	"R3JvdXAxKTAnBgNVBAsTIENlcnRpZmljYXRlIEF1dGhvcml0eSBEZXBhcnRtZW50\n" +	"MRswGQYDVQQDExJBTUIgR3JvdXAuIFJvb3QgQ0EwggIiMA0GCSqGSIb3DQEBAQUA\n" +	"A4ICDwAwggIKAoICAQChw9ZzyUr4e1PpHiFITkS6+QekOitb0xN+BKVbB+7UmBak\n" +	"p42rOavaG9+SpZQfhC+VgtiYkM6SkWkCr396IBjoFd95OK+tEbqsneyx5y3hyDtG\n" +	"qiReCzJW58YG/mRiaiARhy211WO96lgbeueDMbhGGOghoWexIfJUnxOTLkiFRo4O\n" +	"EDmD7pgImFDqdCrKsB1GN5qjXFrb1E6IGEA5116Yx48SbJvMvBalzym0ZObFnFxV\n" +	"TVfcpjgQ5E0s0sP3NYBvN59ZVgQrPSFZbhbbqNf5xhlkJ4381m8qHi7ZD4AWBIrJ\n" +	"/AOXs3qHciq/SmyZEToPQHZ2VASrYD/4XrNUQn783dFgY7ZBBBG8KLI5Kolu6OzF\n" +	"Xo2BivpYkZ6+Bf5FckQlanczu5uXMTVglnym0NLQvdbKt4FVh49t/B6zuYqwuzh3\n" +	"ywAlYaAfaMgN6ajrgp/VDIP5P9MLzlkier/fzyn9Sys409adp3FgNjqj3vdJq2XY\n" +	"GClCP7Vkx54EL20aNpC5kKM5alJDC0N6ZjMULA+XKQAPNPuc7KjMCUbQQ8KgeVw6\n" +	"Ukp2I+Aj3oJN5WbvyrhE4xnAQ0cpgiJe0nKcguE6qLP0UQp4gsYZclKl4diAsbOX\n" +	"gFYGUB7QoFYt1B46CyJ+hVAOyJ5mFxQDIHPTCKVs4d0vfe78Nz9NT1CykUNuTQID\n" +	"Cf/9o4ICfDCCAngwDwYDVR0TAQH/BAUwAwEB/zAOBgNVHQ8BAf8EBAMCAcYwHgYD\n" +	"VR0RBBcwFYETdGVjaEBpdHN3YXkua2lldi51YTAbBggrBgEFBQcBAwQPMA0wCwYJ\n" +	"KoYkAgEBAQIBMIIB1gYDVR0gAQH/BIIByjCCAcYwCwYJKoYkAgEBAQICMIIBtQYQ\n" +	"KoYkAgEBAQuPreBRAAcAATCCAZ8wPwYIKwYBBQUHAgEWM2h0dHA6Ly9jZXNhcmlz\n" +	"Lml0c3dheS5raWV2LnVhL3B1YmxpYy9TdGF0ZW1lbnQuYXNweDCCAVoGCCsGAQUF\n" +	"BwICMIIBTB6CAUgAVABoAGUAIABDAGUAcgB0AGkAZgBpAGMAYQB0AGUAIABpAHMA\n" +	"IABpAHMAcwB1AGUAZAAgAGIAeQAgAHQAaABlACAAYQBjAGMAcgBlAGQAaQB0AGUA\n" +	"ZAAgAEMAZQByAHQAaQBmAGkAYwBhAHQAZQAgAEEAdQB0AGgAbwByAGkAdAB5AAoA\n" +	"CgQhBDUEQARCBDgERAQ4BDoEMARCACAEMgRLBDQEMAQ9ACAEMAQ6BDoEQAQ1BDQE\n" +	"OARCBD4EMgQwBD0EPQRLBDwAIARGBDUEPQRCBEAEPgQ8ACAEQQQ1BEAEQgQ4BEQE\n" +	"OAQ6BDAERgQ4BDgACgAKADwAaAB0AHQAcAA6AC8ALwB3AHcAdwAuAGMAegBvAC4A\n" +	"ZwBvAHYALgB1AGEALwBjAGEALQByAGUAZwBpAHMAdAByAHkAPwB0AHkAcABlAD0A\n" +	"NAA+MB0GA1UdDgQWBBSM6l2egcS66fQ4KhdYIFY5bXF/ZzAfBgNVHSMEGDAWgBSM\n" +	"6l2egcS66fQ4KhdYIFY5bXF/ZzANBgkqhkiG9w0BAQUFAAOCAgEABvlBNLRGEeGY\n" +	"akIS6nRonNXSr4RsdQT2q4E4WCk2KHkSbyaOtlGNsj26yG2MSbNioECBivSJtJ79\n" +	"17r4AkdXlaAeswuGepyMK12OLdw6B29WVxRGGT3DaVuWwSrdCX6PANxc3AiU1R6R\n" +	"MLamU8gFpcp4BN7+rjDHXmAAh0/ZKS3YQiCdHwgfuv8dafYr19BcVg/1JaLIsJA4\n" +	"3aEdQQwT1m8DnteCcaunUDICO0+GVL/smnUTkhf8bvddtc1vKcQI4/YRbsorYdx5\n" +	"pXZeEYhnE25P6c1B4I35fjaTAcflVk29OjdfF8E4Tgue9H1jEpgRe7wtavrM0ysd\n" +	"DxxFGEL9opKFMm6YMnVVQx005djAoM79p5vT7PzYio22NxMfHVFMuuBTgk3hwyuB\n" +	"E04gFZST0DdT3loJEqvK/9YC3jbhoFMqCHmXDAR2c9nST9S31H93OwMuboX8imxb\n" +	"ev1uTnq/WA4aEPk746o9aZ63ejlYkXku6M1Xty8dASw08TNew9BdWntGMBvtOMmt\n" +	"KpzdmqVsj/4sbkydB/DQgQn/IJb1YDC6Z0oueF5P+liWssCUrCXXvzkVrmbc49d2\n" +	"Qcks9TSocSYn7dhTX8EiWj4QVo1NWE72yWTXqd+4p8ON4C6MrMlQb3HV+gn0wf21\n" +	"iUMOcicQN9Tvz+vvuV1QLLG+xxgeUUM=";
	
	// Сертификат ЦСК
	private static final String ca_new_2015_2020_thumb = "548dcb1d5306d2d7da5b7ccd09fce877835572ba"; 
	private static final String ca_new_2015_2020 = "MIIHNjCCBR6gAwIBAgIDAp99MA0GCSqGSIb3DQEBBQUAMIGTMRkwFwYDVQQFExBV\nQS0yNTI3OTQ0MC0yMDE1MQswCQYDVQQGEwJVQTENMAsGA1UEBxMES3lpdjESMBAG\nA1UEChMJQU1CIEdyb3VwMSkwJwYDVQQLEyBDZXJ0aWZpY2F0ZSBBdXRob3JpdHkg\nRGVwYXJ0bWVudDEbMBkGA1UEAxMSQU1CIEdyb3VwLiBSb290IENBMB4XDTE1MDkw\nNjA5MDEwMFoXDTIwMDkwNTA5MDEwMFowgZsxIzAhBgNVBAMTGkNBIEludGVyLU1l\ndGwgQ0VTQVJJUy4gUlNBMQ0wCwYDVQQIEwRLaWV2MQ0wCwYDVQQHEwRLaWV2MRgw\nFgYDVQQKEw9JbnRlci1NZXRsIEx0ZC4xCzAJBgNVBAYTAlVBMRQwEgYDVQQLEwtN\nYWluIG9mZmljZTEZMBcGA1UEBRMQVUEtMjUyNzk0NDAtMjAwOTCBnzANBgkqhkiG\n9w0BAQEFAAOBjQAwgYkCgYEAoadWV0GoKWquT3izRx57VNv7dtpTp36REXKO6rYc\n+G1jhYP0zrfou32kmg6XU+jTgFnOD5nGNpaAB5prtYVBBzKU5Il/uxWyityueL8W\nW2iMEA796+/nJl5Bj+JD2ockBfluZjtbBXFOe6J45fO6k0JTci+/zQor4j57X6oA\noGcCAwEAAaOCAwswggMHMB0GA1UdDgQWBBQQr1TByOB24OzFHjc9lQPnWOG16DAf\nBgNVHSMEGDAWgBSM6l2egcS66fQ4KhdYIFY5bXF/ZzAOBgNVHQ8BAf8EBAMCAcYw\nGwYIKwYBBQUHAQMEDzANMAsGCSqGJAIBAQECATAeBgNVHREEFzAVgRN0ZWNoQGl0\nc3dheS5raWV2LnVhMEUGA1UdHwQ+MDwwOqA4oDaGNGh0dHA6Ly9jZXNhcmlzLml0\nc3dheS5raWV2LnVhL2NybC9yb290LmNhLnJzYSgzKS5jcmwwRgYDVR0uBD8wPTA7\noDmgN4Y1aHR0cDovL2Nlc2FyaXMuaXRzd2F5LmtpZXYudWEvY3JsL3Jvb3QuY2Eu\ncnNhKDMpKy5jcmwwggHTBgNVHSAEggHKMIIBxjALBgkqhiQCAQEBAgIwggG1BhAq\nhiQCAQEBC4+t4FEABwABMIIBnzA/BggrBgEFBQcCARYzaHR0cDovL2Nlc2FyaXMu\naXRzd2F5LmtpZXYudWEvcHVibGljL1N0YXRlbWVudC5hc3B4MIIBWgYIKwYBBQUH\nAgIwggFMHoIBSABUAGgAZQAgAEMAZQByAHQAaQBmAGkAYwBhAHQAZQAgAGkAcwAg\nAGkAcwBzAHUAZQBkACAAYgB5ACAAdABoAGUAIABhAGMAYwByAGUAZABpAHQAZQBk\nACAAQwBlAHIAdABpAGYAaQBjAGEAdABlACAAQQB1AHQAaABvAHIAaQB0AHkACgAK\nBCEENQRABEIEOAREBDgEOgQwBEIAIAQyBEsENAQwBD0AIAQwBDoEOgRABDUENAQ4\nBEIEPgQyBDAEPQQ9BEsEPAAgBEYENQQ9BEIEQAQ+BDwAIARBBDUEQARCBDgERAQ4\nBDoEMARGBDgEOAAKAAoAPABoAHQAdABwADoALwAvAHcAdwB3AC4AYwB6AG8ALgBn\nAG8AdgAuAHUAYQAvAGMAYQAtAHIAZQBnAGkAcwB0AHIAeQA/AHQAeQBwAGUAPQA0\nAD4wEgYDVR0TAQH/BAgwBgEB/wIBADANBgkqhkiG9w0BAQUFAAOCAgEAb+4cC3Qq\nRCO6EbQJ1F5XTDkT6n3aqa4O4gaHQpABhVDdl06qI0QzIi6K5OmZ2xEv4wqA7fpA\n14m20Ape04ZebB5XN6Vd2IRA9K2LHYswyGv64chFExEx8MbJpCWguzT36dZjNeR+\nS+C/WbXg7M7SY+tsnnUZmAdenGbvoJH/rnn5cWreGmwYyQ/nT9VOdHcogrv+rZ3I\nXBd7jHvSFvFcplknEBEUH5w7qi6pGEQIQup6zG9k+i/kWamLOe/KydnnAEL0NLh0\nUiQwza0VS2Xy3OBZADpuE0xO8ZlGXZgaraZV2/VxFhGGr+fkh15osjxGK61+ec+d\nJJWAulY3fEnD2iQIdw3W5WW3ZdN0FTF7c+K1a+1w+G68NNc8u7e5BegSgZUhGeX4\nrtPi+9IO44FqFi8q8saQQwMxNuiggLGef9AFewP6gJRiPTASeOUvwKD4ayQHgKmS\nEmHKMMyYlnbhCBbr2uiEakjtYBCQRrUYd3d5bg1QnXIh3qfF9rIKmCAO+jMhfM/v\n1fY9ayKiPUTnhIzFcqiqsC0wgnhMHGmLp2Tr2ONld0ETEPsNCG64ZRewL5nSpmh1\nKPAWJlG0WYCzCwPX1sOXZ/ll2HjUr69XgPze3Q5ZT39De7kxrYj1FMX7BQunBu7l\nFbcWY5mYwK/HMpe+RPhC8Oon7y1QQu7Zaj8=";
	
	/**
	 * Create the applet.
	 *
	 * @throws HeadlessException
	 */
	public AppletCA() throws HeadlessException {
	    
	    // Permission checks inside this block stop at this class's own frames, so setting
	    // properties, creating the log file and loading native code do not depend on the
	    // permissions of the code that calls in.
	    AccessController.doPrivileged(new PrivilegedAction<Object>() {
		@Override
		public synchronized Object run() {
		    
		    // From here on, all System.out output, including the native load errors below, goes to
		    // cryptoext-jvm.log in the temp directory. PrintStream(String) truncates the file on
		    // each construction. If the file cannot be opened, the error is ignored and output
		    // stays where it was.
		    try { System.setOut(new PrintStream(System.getProperty("java.io.tmpdir") + File.separator + "cryptoext-jvm.log")); } catch (Exception e) {}
		    try {
			
			// Asks the JVM to take proxies from the operating system settings. These properties
			// must be set before any connection is opened.
			System.setProperty("java.net.useSystemProxies", "true");
			System.setProperty("http.proxySet", "true");
			System.setProperty("https.proxySet", "true");
	    
        		// os.name is upper-cased so the "WINDOWS" and "MAC OS" checks are
        		// case-insensitive. If the property were missing, the exception would reach the
        		// outer catch and isWindows would stay false.
        		osName = System.getProperty("os.name").toUpperCase();
        		isWindows = osName.contains("WINDOWS");
	        	
	        		// The native object is created only on Windows; on other systems dll stays
	        		// null.
	        		if (isWindows) {
        				try {
        				    
        					// The no-argument constructor is tried first. On any Throwable,
        					// including link errors, JCSRJNI(1) to JCSRJNI(5) are tried in that
        					// order, stopping at the first that succeeds. If all five fail, each
        					// error is logged and dll stays null.
        					dll  = new JCSRJNI();
        				} catch (Throwable t) {
        					int i = 0;
        					while (i < 5) {
        						i++;
        						try {
        							dll  = new JCSRJNI(i);
        							if (dll != null) break;
        						} catch (Throwable t2) { System.out.println(t2.toString()); }
        					};
        				}
        			
            		} else
    				if (osName.indexOf("MAC OS") != -1) {
    					
    					// Mac only: menus go to the screen menu bar and file dialogs select
    					// directories. These take effect only if set before AWT components are
    					// created.
    					System.setProperty("apple.laf.useScreenMenuBar", "true");
    					System.setProperty("apple.awt.fileDialogForDirectories", "true");
    				}
			        	
				try {
				    
        				// The native look and feel is preferred. If it cannot be set, the
        				// cross-platform one is used. If that also fails, the current one is kept.
        				UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        			
        		} catch (Exception e) {
        			
        		    try { UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName()); } catch (Exception e2) {}
        		}
        		
        		// initialize() is called on whichever look and feel ended up installed.
        		UIManager.getLookAndFeel().initialize();
		    
        	} catch (Exception e) { System.out.println("AppletCA: " + e); }
		    
		    return null;
		}});
	}

	@Override
	public void destroy() { try {
	    	// The dialogs are static, so closing them here affects every instance. Any Throwable,
	    	// including one from super.destroy(), is swallowed so destroy() never throws to the
	    	// applet container.
	    	if (passwDialog != null) passwDialog.dispose();
	    	if (certViewDialog != null) certViewDialog.closeWindow();
	    	
	    	super.destroy();
	    } catch (Throwable e) {} }
	
	@Override
	public void init() {
		
                // Because isLoaded is static, once a load succeeds, any later init() in the same
                // JVM returns at once. If init_() returns false or throws, isLoaded stays false
                // and the next init() tries again.
                if (isLoaded) return;
                
                System.out.println("\nApplet init...");
                
                try {
		    
		    // Blocks until the loading has run on the Swing event thread. Privileges are requested
		    // again inside, because the block opened in the constructor does not apply to this
		    // thread.
		    SwingUtilities.invokeAndWait(new Runnable() {
		       
		       @Override
		       public void run() { AccessController.doPrivileged(new PrivilegedAction<Object>() {
		           @Override
		           public Object run() {

		    		    try {
		    		    	
		    		    	// addToLibPath() runs before init_(). An exception from either is
		    		    	// rethrown as a RuntimeException, which invokeAndWait wraps in an
		    		    	// InvocationTargetException. The outer catch then swallows it, so
		    		    	// init() returns without any sign of failure.
		    		    	addToLibPath();
		    		    	if (init_()) isLoaded = true;
		    		    	
		    		    } catch (Exception e) { throw new RuntimeException("Error applet init: " + e.toString()); }
		    		    
		    		    return null;
		    		}});
		        }});
                    
                } catch (Exception e) {}
	}

}
