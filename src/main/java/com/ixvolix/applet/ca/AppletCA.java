package com.ixvolix.applet.ca;

import com.ixvolix.api.tools.cert.CertViewDialog;
import com.ixvolix.pki.jcsr.csp.GenP10CryptoAPI;
import com.ixvolix.pki.jcsr.csp.JCSRJNI;
import com.ixvolix.pki.jcsr.error.JcsrErrorMessage;
import java.io.File;
import java.net.Proxy;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.JApplet;
import javax.swing.JFrame;

/**
 * Certificate request applet. Keeps its state in static fields: loaded
 * libraries, certificate chain, key settings, dialogs and the embedded
 * certificate data.
 */
public class AppletCA extends JApplet {
	/**
	 * JApplet is Serializable. A fixed ID keeps the serialized form compatible across recompiles,
	 * and changing it makes previously serialized instances fail to load.
	 */
	private static final long serialVersionUID = 7683060905536089445L;
	
	/**
	 * All state below is static, so every instance of this applet loaded by the same class loader
	 * shares one set of values. A second instance sees, and can overwrite, whatever the first left
	 * behind.
	 */
	private static String osName = null;
	private static boolean isWindows = false;
	/**
	 * This has three slots, all null until filled. Code reading the chain must allow for null
	 * entries rather than rely on the array length.
	 */
	private static X509Certificate[] chain = new X509Certificate[3];
	private static JCSRJNI dll = null;
	protected static ResourceBundle resource = null;
	private static ResourceBundle api_resource = null;
	private static Locale locale = null;
	private static JcsrErrorMessage jcsrError = null;
	private static GenP10CryptoAPI capi = null;
	private static String friendlyName = null;
	private static String providerName = null;
	
	/**
	 * This is kept as a string rather than a number, and starts as "1".
	 */
	private static String keySpec = "1";
	private static PrivateKey privateKey = null;
	private static boolean isSmartCard = false;
	private static boolean isExportable = false;
	private static JFrame frame = null;
	/**
	 * This is false until set. Because it is static, once it becomes true it stays true for every
	 * later instance in the same class loader.
	 */
	private static boolean isLoaded = false;
	/**
	 * These dialogs are static and null until created, so all instances share one of each.
	 */
	private static CertViewDialog certViewDialog = null;
	private static PasswDialog passwDialog = null;

	  private static Proxy proxy = null;
	  private static boolean installCert = true;
	  /**
	   * The embedded certificate constants below hold only the base64 body, without these armor
	   * lines. Text built from them needs this header and the trailer around it to be read as PEM.
	   */
	  private static final String begin = "-----BEGIN CERTIFICATE-----";
	  private static final String end = "-----END CERTIFICATE-----";
	  /**
	   * This starts at 1 while the chain array has three slots. The two values are independent,
	   * and nothing here keeps them equal.
	   */
	  private static int certChainCount = 1;
	  private static byte[] bp10 = null;
	  private static String certStr = "";
	  /**
	   * This is null until assigned, unlike certStr above, which starts as an empty string, so a
	   * null check on one says nothing about the other.
	   */
	  private static byte[] certByte = null;
	  private static String parentDirectory = null;
	  /**
	   * Both are null until set. Nothing in the declaration loads or creates the file.
	   */
	  private static Properties properties = null;
	  private static File propertiesFile = null;
	

	//new root and CA certs
    private static final String root_new =
        "MIIIAjCCBeqgAwIBAgIDAp9rMA0GCSqGSIb3DQEBBQUAMIGTMRkwFwYDVQQFExBV\n" +
        "QS0yNTI3OTQ0MC0yMDEzMQswCQYDVQQGEwJVQTENMAsGA1UEBxMES3lpdjESMBAG\n" +
        "A1UEChMJQU1CIEdyb3VwMSkwJwYDVQQLEyBDZXJ0aWZpY2F0ZSBBdXRob3JpdHkg\n" +
        "RGVwYXJ0bWVudDEbMBkGA1UEAxMSQU1CIEdyb3VwLiBSb290IENBMB4XDTEwMDky\n" +
        "NDExMzAwMFoXDTE3MDkyMzExMzAwMFowgZMxGTAXBgNVBAUTEFVBLTI1Mjc5NDQw\n" +
        "LTIwMTMxCzAJBgNVBAYTAlVBMQ0wCwYDVQQHEwRLeWl2MRIwEAYDVQQKEwlBTUIg\n" +
        "R3JvdXAxKTAnBgNVBAsTIENlcnRpZmljYXRlIEF1dGhvcml0eSBEZXBhcnRtZW50\n" +
        "MRswGQYDVQQDExJBTUIgR3JvdXAuIFJvb3QgQ0EwggIiMA0GCSqGSIb3DQEBAQUA\n" +
        "A4ICDwAwggIKAoICAQCaQm0PeSSlByMiBUaKn+Ph5U/IUpvORnUdEzWc70DJ5apZ\n" +
        "Qnp7P3xybjsUm6LERqcWw2IdmAe8emnUZug9QZwe5gDFd0882RuZZ3nDMIGsN2lC\n" +
        "ki5DLEsSItBnNRqhqDoQkzW7FgN/BIyCj5wzF6vyyKq52nLJ6TGgKMHcCVr9Gw7d\n" +
        "bnGNQ6MPUT5eWOHvjZb+wfxgdvJiK9huPM4SBnsonNWrCytzj2fPYdAQItc6tPK0\n" +
        "z7hJr6vrLAifTsSnx9hx4n0M42IN/auLKuD9noB1ox0gfu6Ze10t1OPKh9/fqqwp\n" +
        "o5ggN+G6WTE6VzirYUcfUWZvk6ok44/4W7xJ5B5Ye1XV7gqCLUvifcs4tAq3eAQS\n" +
        "wI1r6V2pEkIowfXcL22Or1Mqbd5nwAPqNZzMJaveQ19RVAfwSi/upgwL54VoyAjL\n" +
        "x/beVYIO6TXN9/eiZYmYBTfJfDckf7lkN/oTxYDu6qOcZuw2Nvnk5d6tsAD9Veun\n" +
        "hdKcYsxdn26xTTKTCEst2SxwvoIDJDwuqyuxo1HljDuWVh9lPL/Qgyk6T5t0QtBD\n" +
        "34PcTE69lt7bxerYvp93d8zWDc8dUa4qGtK/ag7EmALtwuhht+TjlKxY0xWvHFAB\n" +
        "WoQIuVp2vGus9J1w3EO2UrgFfARnuA3Av+sEDxUZ9KMnIj8EO7VoAyfm8gj7CwID\n" +
        "Cf/9o4ICWzCCAlcwDwYDVR0TAQH/BAUwAwEB/zAOBgNVHQ8BAf8EBAMCAcYwHQYD\n" +
        "VR0OBBYEFASyRoao/hZH3Vz3F++t3Rc3KvU9MB4GA1UdEQQXMBWBE3RlY2hAaXRz\n" +
        "d2F5LmtpZXYudWEwGwYIKwYBBQUHAQMEDzANMAsGCSqGJAIBAQECATCCAdYGA1Ud\n" +
        "IAEB/wSCAcowggHGMAsGCSqGJAIBAQECAjCCAbUGECqGJAIBAQELj63gUQAHAAEw\n" +
        "ggGfMD8GCCsGAQUFBwIBFjNodHRwOi8vY2VzYXJpcy5pdHN3YXkua2lldi51YS9w\n" +
        "dWJsaWMvU3RhdGVtZW50LmFzcHgwggFaBggrBgEFBQcCAjCCAUweggFIAFQAaABl\n" +
        "ACAAQwBlAHIAdABpAGYAaQBjAGEAdABlACAAaQBzACAAaQBzAHMAdQBlAGQAIABi\n" +
        "AHkAIAB0AGgAZQAgAGEAYwBjAHIAZQBkAGkAdABlAGQAIABDAGUAcgB0AGkAZgBp\n" +
        "AGMAYQB0AGUAIABBAHUAdABoAG8AcgBpAHQAeQAKAAoEIQQ1BEAEQgQ4BEQEOAQ6\n" +
        "BDAEQgAgBDIESwQ0BDAEPQAgBDAEOgQ6BEAENQQ0BDgEQgQ+BDIEMAQ9BD0ESwQ8\n" +
        "ACAERgQ1BD0EQgRABD4EPAAgBEEENQRABEIEOAREBDgEOgQwBEYEOAQ4AAoACgA8\n" +
        "AGgAdAB0AHAAOgAvAC8AdwB3AHcALgBjAHoAbwAuAGcAbwB2AC4AdQBhAC8AYwBh\n" +
        "AC0AcgBlAGcAaQBzAHQAcgB5AD8AdAB5AHAAZQA9ADQAPjANBgkqhkiG9w0BAQUF\n" +
        "AAOCAgEAWysNJVpN1qVB/dheflkrM7QzI+zbGc6u0RBWHEP37bqyxCU7RgFqBs20\n" +
        "7ERQj1ecxsFFkz8p3igGCuwv6USrrmxy0xBGkxkkwsiEwUJ6HdgIH7vuwgODidWF\n" +
        "uFgx+gciiTWqUX4+ita2Q0PKOe7gpfsniqUbpJxtLADYFlPSzZsoffOgqSRq3Xg5\n" +
        "/GXbsq+lAcsqjyd5soZGdhqAfboWOEHB/xIy8AFh5tWYfdyf4YLyw34z1686jx89\n" +
        "7K32TUTJrZaYvYKuPqmzT9NBlhHuZsMH4yFszPAVrtvrW2/z3QwEBwkx4nAYc95E\n" +
        "D+yNi4adCRenD+tNAJwYex9bc2nqfAJyK9T9AA3D51JYqhCRQLd0C1Ms085X7zvc\n" +
        "MYeOy6dWMpgrr6IZBWiqcjY9X/GFd7IXrqbXSSWCFnoGSpAJJVqU6ZH3oAW6QZWX\n" +
        "V/JeEFgHf05ccM4WC6GBZbwDoWvSIgMYnuaK4pnFgDDSwcV1wd2tSGL22Gs/I5QM\n" +
        "c0jMir2zezdZEh8sSpbNZ9xCnHjY1JLtx6wzbOrtMjhnI8lBbPG6XkflKajg0w50\n" +
        "XZdWUiBF+Kw7t9QlKZ2nZP3s6/RfzWbzEUjuUtEXtl8oE255beRWaUdFG2cymBnw\n" +
        "g28c6kwMeOO54+e58NDA0pvacSQMkZlqb5gRLuDuo98h0t8d+58=";

    /**
     * Like the root constant above, every line but the last ends with "\n", giving 64-character
     * base64 lines. The basic java.util.Base64 decoder rejects the line breaks, so the MIME
     * decoder, or stripping the breaks first, is needed to get the encoded bytes.
     */
    private static final String ca_new =
        "MIIHUDCCBTqgAwIBAgIDAp99MAsGCSqGSIb3DQEBBTCBkzEZMBcGA1UEBRMQVUEt\n" +
        "MjUyNzk0NDAtMjAxMzELMAkGA1UEBhMCVUExDTALBgNVBAcTBEt5aXYxEjAQBgNV\n" +
        "BAoTCUFNQiBHcm91cDEpMCcGA1UECxMgQ2VydGlmaWNhdGUgQXV0aG9yaXR5IERl\n" +
        "cGFydG1lbnQxGzAZBgNVBAMTEkFNQiBHcm91cC4gUm9vdCBDQTAeFw0xMjA5MjQw\n" +
        "OTAwMDBaFw0xNzA5MjMwOTAwMDBaMIGbMSMwIQYDVQQDExpDQSBJbnRlci1NZXRs\n" +
        "IENFU0FSSVMuIFJTQTENMAsGA1UECBMES2lldjENMAsGA1UEBxMES2lldjEYMBYG\n" +
        "A1UEChMPSW50ZXItTWV0bCBMdGQuMQswCQYDVQQGEwJVQTEUMBIGA1UECxMLTWFp\n" +
        "biBvZmZpY2UxGTAXBgNVBAUTEFVBLTI1Mjc5NDQwLTIwMDkwgZ8wDQYJKoZIhvcN\n" +
        "AQEBBQADgY0AMIGJAoGBAKGnVldBqClqrk94s0cee1Tb+3baU6d+kRFyjuq2HPht\n" +
        "Y4WD9M636Lt9pJoOl1Po04BZzg+ZxjaWgAeaa7WFQQcylOSJf7sVsorcrni/Flto\n" +
        "jBAO/evv5yZeQY/iQ9qHJAX5bmY7WwVxTnuieOXzupNCU3Ivv80KK+I+e1+qAKBn\n" +
        "AgMBAAGjggMpMIIDJTAdBgNVHQ4EFgQUEK9UwcjgduDsxR43PZUD51jhtegwHwYD\n" +
        "VR0jBBgwFoAUBLJGhqj+FkfdXPcX763dFzcq9T0wDgYDVR0PAQH/BAQDAgHGMB4G\n" +
        "A1UdEQQXMBWBE3RlY2hAaXRzd2F5LmtpZXYudWEwRQYDVR0fBD4wPDA6oDigNoY0\n" +
        "aHR0cDovL2Nlc2FyaXMuaXRzd2F5LmtpZXYudWEvY3JsL3Jvb3QuY2EucnNhKDIp\n" +
        "LmNybDBGBgNVHS4EPzA9MDugOaA3hjVodHRwOi8vY2VzYXJpcy5pdHN3YXkua2ll\n" +
        "di51YS9jcmwvcm9vdC5jYS5yc2EoMikrLmNybDASBgNVHRMBAf8ECDAGAQH/AgEA\n" +
        "MIIB3QYDVR0gBIIB1DCCAdAwCwYJKoYkAgEBAQICMIIBtQYQKoYkAgEBAQuPreBR\n" +
        "AAcAATCCAZ8wPwYIKwYBBQUHAgEWM2h0dHA6Ly9jZXNhcmlzLml0c3dheS5raWV2\n" +
        "LnVhL3B1YmxpYy9TdGF0ZW1lbnQuYXNweDCCAVoGCCsGAQUFBwICMIIBTB6CAUgA\n" +
        "VABoAGUAIABDAGUAcgB0AGkAZgBpAGMAYQB0AGUAIABpAHMAIABpAHMAcwB1AGUA\n" +
        "ZAAgAGIAeQAgAHQAaABlACAAYQBjAGMAcgBlAGQAaQB0AGUAZAAgAEMAZQByAHQA\n" +
        "aQBmAGkAYwBhAHQAZQAgAEEAdQB0AGgAbwByAGkAdAB5AAoACgQhBDUEQARCBDgE\n" +
        "RAQ4BDoEMARCACAEMgRLBDQEMAQ9ACAEMAQ6BDoEQAQ1BDQEOARCBD4EMgQwBD0E\n" +
        "PQRLBDwAIARGBDUEPQRCBEAEPgQ8ACAEQQQ1BEAEQgQ4BEQEOAQ6BDAERgQ4BDgA\n" +
        "CgAKADwAaAB0AHQAcAA6AC8ALwB3AHcAdwAuAGMAegBvAC4AZwBvAHYALgB1AGEA\n" +
        "LwBjAGEALQByAGUAZwBpAHMAdAByAHkAPwB0AHkAcABlAD0ANAA+MAgGBgQAizAB\n" +
        "ATAvBggrBgEFBQcBAwQjMCEwCwYJKoYkAgEBAQIBMAgGBgQAjkYBBDAIBgYEAI5G\n" +
        "AQEwCwYJKoZIhvcNAQEFA4ICAQA875aLbpVbq7bf0812GcC2JHWFeHuamcEG/3YK\n" +
        "DJ5+JlI+Pzqq0qY49zoo5OD86PiA2qGW3eOVSsGy4MWLqA3lPWTJtvHl9WoAwGOw\n" +
        "o4juGK4yvXZPxSITzdlk4QNV0pEezto+Mis68/leNIYnsApTSiYXBnA/Uzav5WiM\n" +
        "8S19HHpIczFsly7i9aNU26gs03Mb2obuCY364s+OZTw00uWXSxQN3RTaKnFc11XV\n" +
        "d+lQ95mtGE/Cs8n276b1NikjaZyFtAznAEPd9Hp/leIcU9BWQzktQQf5Rc/9d1jx\n" +
        "/PWhEC4l2z4sAcXer80Qvq4urUbojHx6t4dROUv1aGoHu6GOYnMddwanJtYZgjmN\n" +
        "lZVaLa5xx497QKD7Rmx6cH+Y5+tdYmWBlhKe6eR09H+1YHrBJVhL50IRiEFQumdN\n" +
        "tKT0enP044TYCMfSUuWhQklzQZrI46wJgaO9FFQ8hG5n7c3t2r//PuNS5jpEnNA5\n" +
        "qAa2d8cAbCeBg+UUVuGWBo+Fzhc+P93mQcgXVc9MkQEjTLVQjk5tQifpsXnNIxvh\n" +
        "4zcD56UKkRmiYCZQnyVET0TnPwliTFJzqz3VSMK1miaQn0C5M+AIlhPrOn7l9UtH\n" +
        "iSwVGpBkrkQaGr2kt2wngKFLsCTEq28D/f4XwaLtbiNpwabhkIeUnvAkMoV8aq+s\n" +
        "Fqv99Q==";


  //code signing CA
    private static final String ca_codesign =
        "MIIDwDCCA36gAwIBAgIBEDALBgcqhkjOOAQDBQAwgZAxCzAJBgNVBAYTAlVTMQsw\n" +
        "CQYDVQQIEwJDQTESMBAGA1UEBxMJUGFsbyBBbHRvMR0wGwYDVQQKExRTdW4gTWlj\n" +
        "cm9zeXN0ZW1zIEluYzEjMCEGA1UECxMaSmF2YSBTb2Z0d2FyZSBDb2RlIFNpZ25p\n" +
        "bmcxHDAaBgNVBAMTE0pDRSBDb2RlIFNpZ25pbmcgQ0EwHhcNMDEwNDI1MDcwMDAw\n" +
        "WhcNMjAwNDI1MDcwMDAwWjCBkDELMAkGA1UEBhMCVVMxCzAJBgNVBAgTAkNBMRIw\n" +
        "EAYDVQQHEwlQYWxvIEFsdG8xHTAbBgNVBAoTFFN1biBNaWNyb3N5c3RlbXMgSW5j\n" +
        "MSMwIQYDVQQLExpKYXZhIFNvZnR3YXJlIENvZGUgU2lnbmluZzEcMBoGA1UEAxMT\n" +
        "SkNFIENvZGUgU2lnbmluZyBDQTCCAbcwggEsBgcqhkjOOAQBMIIBHwKBgQDrrzcE\n" +
        "HspRHmldsPKP9rVJH8akmQXXKb90t2r1Gdge5Bv4CgGamP9wq+JKVoZsU7P84ciB\n" +
        "jDHwxPOwi+ZwBuz3aWjbg0xyKYkpNhdcO0oHoCACKkaXUR1wyAgYC84Mbpt29wXj\n" +
        "5/vTYXnhYJokjQaVgzxRIOEwzzhXgqYacg3O0wIVAIQlReG6ualiq3noWzC4iWsb\n" +
        "/3t1AoGBAKvJdHt07+5CtWpTTTvdkAZyaJEPC6Qpdi5VO9WuTWVcfio6BKZnptBx\n" +
        "qqXXt+LBcg2k0aoeklRMIAAJorAJQRkzALLDXK5C+LGLynyW2BB/N0Rbqsx4yNdy\n" +
        "djdrQJmoVWb6qAMei0oRAmnLTLglBhygd9LJrNI96QoQ+nZwt/vcA4GEAAKBgC0J\n" +
        "mFysuJzHmX7uIBkqNJD516urrt1rcpUNZvjvJ49Esu0oRMf+r7CmJ28AZ0WCWweo\n" +
        "VlY70ilRYV5pOdcudHcSzxlK9S3Iy3JhxE5v+kdDPxS7+rwYZijC2WaLei0vwmCS\n" +
        "SxT+WD4hf2hivmxISfmgS16FnRkQ+RVFURtx1PcLo2YwZDARBglghkgBhvhCAQEE\n" +
        "BAMCAAcwDwYDVR0TAQH/BAUwAwEB/zAfBgNVHSMEGDAWgBRl4vSGydNO8JFOWKJq\n" +
        "9dh4WprBpjAdBgNVHQ4EFgQUZeL0hsnTTvCRTliiavXYeFqawaYwCwYHKoZIzjgE\n" +
        "AwUAAy8AMCwCFCr3zzyXXfl4tgjXQbTZDUVM5LScAhRFzXVpDiH6HdazKbLp9zMd\n" +
        "M/38SQ==";

//new DSTU ca
    private static final String ca_new_dstu =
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
        "SfjY5C8G8AI=";

}
