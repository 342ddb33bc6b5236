/*
 * Runs a certificate enrollment applet: it builds a PKCS#10 request through a native Windows
 * library or the in-JVM "AMB" provider, installs the returned certificate with its CA and root
 * into Windows stores, and writes a password-protected PKCS#12 backup. All state sits in static
 * fields shared by every instance, so generatePkcs10 sets the key, provider and export settings
 * that installCertificate, installCert, createPfx and saveBackupPfx read later. The constructor
 * sets isWindows and loads dll, and init() must then run init_ before the public methods, which
 * use its bundles and dialogs directly. createPfx and saveBackupPfx need chain[0], which
 * installCertificate fills.
 */
package com.ixvolix.applet.ca;

import com.ixvolix.api.ProxySelector;
import com.ixvolix.api.tools.cert.CertViewDialog;
import com.ixvolix.asn1.ASN1ObjectIdentifier;
import com.ixvolix.asn1.ASN1OctetString;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1SequenceOf;
import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.asn1.exceptions.ASN1Exception;
import com.ixvolix.asn1.pkcs10.CertificationRequest;
import com.ixvolix.asn1.pkcs12.FriendlyName;
import com.ixvolix.asn1.util.JCA;
import com.ixvolix.asn1.x501.Name;
import com.ixvolix.asn1.x509.AlgorithmIdentifier;
import com.ixvolix.asn1.x509.X509CertGenerator;
import com.ixvolix.asn1.x509.X509Extension;
import com.ixvolix.asn1.x509.X509TBSCertificate;
import com.ixvolix.asn1.x509.X509Utils;
import com.ixvolix.asn1.x509.extensions.DistributionPoint;
import com.ixvolix.asn1.x509.extensions.SubjectKeyIdentifier;
import com.ixvolix.pki.PKIUtils;
import com.ixvolix.pki.jcsr.csp.GenP10CryptoAPI;
import com.ixvolix.pki.jcsr.csp.JCSRJNI;
import com.ixvolix.pki.jcsr.error.JcsrErrorMessage;
import com.ixvolix.security.provider.AMBProvider;
import com.ixvolix.util.Base64;
import com.ixvolix.util.Hex;
import com.ixvolix.util.JKS;
import com.ixvolix.util.RegistryKey;
import com.ixvolix.util.Utils;
import com.ixvolix.util.WindowsRegistry;
import java.awt.Container;
import java.awt.Desktop;
import java.awt.HeadlessException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.net.Proxy;
import java.security.AccessControlException;
import java.security.AccessController;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PrivilegedAction;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JApplet;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.filechooser.FileSystemView;

/**
 * Certificate request applet. Keeps its state in static fields: loaded
 * libraries, certificate chain, key settings, dialogs and the embedded
 * certificate data.
 */
public class AppletCA extends JApplet {
	private static final long serialVersionUID = 7683060905536089445L;
	
	/**
	 * Upper-cased os.name, set once by the constructor. The constructor searches it for "WINDOWS"
	 * and init_ for "MAC OS", so both checks work however the JVM capitalises the name.
	 */
	private static String osName = null;
	/**
	 * True when osName contains "WINDOWS". Nearly every method branches on it: true sends
	 * requests, installs and exports through dll and the Windows stores, false sends them through
	 * the in-JVM provider and a PKCS#12 file under the user's home.
	 */
	private static boolean isWindows = false;
	// 0 - user, 1 - CA, 2 - Root
	/**
	 * Slot 0 holds the user's certificate. Slots 1 and 2 are filled once, on the first non-Windows
	 * PFX export, and then reused.
	 * This has three slots, all null until filled. Code reading the chain must allow for null
	 * entries rather than rely on the array length.
	 */
	private static X509Certificate[] chain = new X509Certificate[3];
	/**
	 * Native library handle built by the constructor, first with the no-argument constructor and
	 * then with indices 1 to 5. It stays null when every attempt throws. Callers read its
	 * lastError and lastWindowsError fields after each native call to detect failure, because the
	 * calls themselves can return normally.
	 */
	private static JCSRJNI dll = null;
	/**
	 * Localized applet messages, loaded by init_ for the chosen locale with an English fallback.
	 * Nearly every dialog text comes from here, so init_ must have run before any public method.
	 */
	protected static ResourceBundle resource = null;
	/**
	 * API-level labels such as button and file chooser texts, which init_ copies into the
	 * UIManager defaults. Falls back to English when the locale bundle cannot be loaded.
	 */
	private static ResourceBundle api_resource = null;
	/**
	 * Locale taken from the language parameter or from the applet; directoryChooser also applies
	 * it to its file chooser.
	 */
	private static Locale locale = null;
	/**
	 * Shows error, warning and info dialogs and maps native error codes to text. It is created
	 * together with resource in init_ and has the same English fallback.
	 */
	private static JcsrErrorMessage jcsrError = null;
	/**
	 * CryptoAPI wrapper around dll. It is created on first use by generatePkcs10 or installCert
	 * and then reused for the rest of the JVM's life.
	 */
	private static GenP10CryptoAPI capi = null;
	/**
	 * Friendly name from the last generatePkcs10 call. installCert passes it to the MY-store
	 * install, and saveBackupPfx uses it as the PFX file-name stem, falling back to the subject CN
	 * when it is null or empty.
	 */
	private static String friendlyName = null;
	/**
	 * Provider name from the last generatePkcs10 call that passed the blank check. Its content
	 * chooses the request route and sets isSmartCard.
	 */
	private static String providerName = null;
	
	/**
	 * Key specification string; it stays "1" unless generatePkcs10 stores another. getCertificate
	 * reads it: "2" selects key usage 192, anything else selects 32 for RSA keys or 8 otherwise.
	 */
	private static String keySpec = "1";
	/**
	 * Private key of the last key pair made on the JVM route of generatePkcs10. saveBackupPfx puts
	 * it into the PKCS#12 entry, so a PFX can be written off Windows only after a request was
	 * generated in the same JVM.
	 */
	private static PrivateKey privateKey = null;
	/**
	 * Set by generatePkcs10 when the provider name contains "Smart Card". It forces the CryptoAPI
	 * request route on Windows, changes the log prefix and adds a second MY-store install in
	 * installCert.
	 */
	private static boolean isSmartCard = false;
	/**
	 * Whether the user allowed key export. When it is false, createPfx shows a warning and returns
	 * true without writing anything, so callers see success.
	 */
	private static boolean isExportable = false;
	/**
	 * Owner for the modal dialogs. init_ replaces it with the outermost enclosing JFrame when the
	 * applet sits inside one.
	 */
	private static JFrame frame = null;
	/**
	 * Set only after init_ returns true. While it is true, init() returns at once, so loading
	 * happens once per JVM.
	 */
	private static boolean isLoaded = false;
	/**
	 * Certificate viewer used by viewCert off Windows; init_ creates it only in its non-Windows
	 * branch.
	 */
	private static CertViewDialog certViewDialog = null;
	/**
	 * Modal password prompt. saveBackupPfx shows it and reads the password back once it closes.
	 */
	private static PasswDialog passwDialog = null;

	  /**
	   * Proxy found by init_ for the service address; here it is only logged.
	   */
	  private static Proxy proxy = null;
	  /**
	   * Running result of installCertificate. Root and CA steps are combined into it with &&, so
	   * once a step fails, later steps skip their install and the value stays false until a user
	   * certificate resets it.
	   */
	  private static boolean installCert = true;
	  private static final String begin = "-----BEGIN CERTIFICATE-----";
	  private static final String end = "-----END CERTIFICATE-----";
	  /**
	   * This is 1 until slots 1 and 2 of chain have been loaded, then 3. It stops the embedded
	   * certificates from being parsed again.
	   * This starts at 1 while the chain array has three slots. The two values are independent,
	   * and nothing here keeps them equal.
	   */
	  private static int certChainCount = 1;
	  /**
	   * DER request bytes decoded by getCertificate. It is reset to null at the start of each
	   * call, so a failed parse shows up as null rather than as the previous request.
	   */
	  private static byte[] bp10 = null;
	  /**
	   * PEM result of getCertificate. It is written inside the privileged action and read back
	   * after it, so the action's own return value is never used.
	   */
	  private static String certStr = "";
	  /**
	   * DER bytes of the certificate that viewCert last opened on Windows.
	   */
	  private static byte[] certByte = null;
	  /**
	   * Directory used for the last backup and as the chooser's starting point; both
	   * directoryChooser and saveBackupPfx write it.
	   */
	  private static String parentDirectory = null;
	  /**
	   * Settings held in memory. createProperties builds them on the first saveToWebConfig call,
	   * and later calls keep using them.
	   */
	  private static Properties properties = null;
	  /**
	   * File that backs properties; every store rewrites it completely.
	   */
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
     * Base64 DER certificate text in the form X509Utils.loadCertFromBase64 accepts, with a line
     * break after every 64 characters.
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

	// Корневые сертификаты
	private static final String root_new_dstu = "MIIFWzCCBNegAwIBAgIUMAR1He8seK4BAAAAAQAAAAEAAAAwDQYLKoYkAgEBAQED\nAQEwgfoxPzA9BgNVBAoMNtCc0ZbQvdGW0YHRgtC10YDRgdGC0LLQviDRjtGB0YLQ\nuNGG0ZbRlyDQo9C60YDQsNGX0L3QuDExMC8GA1UECwwo0JDQtNC80ZbQvdGW0YHR\ngtGA0LDRgtC+0YAg0IbQotChINCm0JfQnjFJMEcGA1UEAwxA0KbQtdC90YLRgNCw\n0LvRjNC90LjQuSDQt9Cw0YHQstGW0LTRh9GD0LLQsNC70YzQvdC40Lkg0L7RgNCz\n0LDQvTEZMBcGA1UEBQwQVUEtMDAwMTU2MjItMjAxMjELMAkGA1UEBhMCVUExETAP\nBgNVBAcMCNCa0LjRl9CyMB4XDTEyMDkyODE5NTMwMFoXDTIyMDkyODE5NTMwMFow\ngfoxPzA9BgNVBAoMNtCc0ZbQvdGW0YHRgtC10YDRgdGC0LLQviDRjtGB0YLQuNGG\n0ZbRlyDQo9C60YDQsNGX0L3QuDExMC8GA1UECwwo0JDQtNC80ZbQvdGW0YHRgtGA\n0LDRgtC+0YAg0IbQotChINCm0JfQnjFJMEcGA1UEAwxA0KbQtdC90YLRgNCw0LvR\njNC90LjQuSDQt9Cw0YHQstGW0LTRh9GD0LLQsNC70YzQvdC40Lkg0L7RgNCz0LDQ\nvTEZMBcGA1UEBQwQVUEtMDAwMTU2MjItMjAxMjELMAkGA1UEBhMCVUExETAPBgNV\nBAcMCNCa0LjRl9CyMIIBUTCCARIGCyqGJAIBAQEBAwEBMIIBATCBvDAPAgIBrzAJ\nAgEBAgEDAgEFAgEBBDbzykDGaaTaFzFJyhLDLa4Ya1Osa8Y2WZferq6K0tiI+b/V\nNAFpTvnEJz2M/m3Cj3BqD0kQzgMCNj//////////////////////////////////\n/7oxdUWACajApyTwL4Gqih/Lr4DZDHqVEQUEzwQ2fIV8lMVDO/2ZHhfCJoQGWFCp\noknte8JJrlpOh4aJ+HLvetUkCC7DA46a7ee6a6Ezgdl5umIaBECp1utF8TxwgoDE\nlnsjH16t9ljrpMA3KR042WvwJcpOF/jpcg3GFbQ6KJdfC8Heo2Q4tWTqLBef0BI+\nbbj6xXkEAzkABDa2G/m9S2LKqyw5UPXFHV+oDXB+AHtSW3BnZ9zlzRuvbido2tDG\nqE/CL5kFHZE0NfTrHrGa1USjggE6MIIBNjApBgNVHQ4EIgQgMAR1He8seK4VC6vv\nvv8Nq9v4LOVonutO0xCl+xM4+wowKwYDVR0jBCQwIoAgMAR1He8seK4VC6vvvv8N\nq9v4LOVonutO0xCl+xM4+wowDgYDVR0PAQH/BAQDAgEGMBkGA1UdIAEB/wQPMA0w\nCwYJKoYkAgEBAQICMBIGA1UdEwEB/wQIMAYBAf8CAQIwHgYIKwYBBQUHAQMBAf8E\nDzANMAsGCSqGJAIBAQECATA9BgNVHR8ENjA0MDKgMKAuhixodHRwOi8vY3pvLmdv\ndi51YS9kb3dubG9hZC9jcmxzL0NaTy1GdWxsLmNybDA+BgNVHS4ENzA1MDOgMaAv\nhi1odHRwOi8vY3pvLmdvdi51YS9kb3dubG9hZC9jcmxzL0NaTy1EZWx0YS5jcmww\nDQYLKoYkAgEBAQEDAQEDbwAEbPF4bx7drDxzzYABhB33Y0MQ+/N5FuPl7faVx/es\nV5n5DXg5TzZovzZeICB5JHPLcbdeCq6aGwvXsgybt34zqf7LKmfq0rFNYfXJVWFH\n4Tg5sPA+fCQ+T0O35VN873BLgTGz7bnHH9o8bnjwMA==";
	// Корневой сертификат
	private static final String root_new_2015_2022_thumb = "b5648cf7e18c6fda940c5d629627d352a3e7a72f"; 
	private static final String root_new_2015_2022 ="MIIIIzCCBgugAwIBAgIDAp9wMA0GCSqGSIb3DQEBBQUAMIGTMRkwFwYDVQQFExBV\n" +	"QS0yNTI3OTQ0MC0yMDE1MQswCQYDVQQGEwJVQTENMAsGA1UEBxMES3lpdjESMBAG\n" +	"A1UEChMJQU1CIEdyb3VwMSkwJwYDVQQLEyBDZXJ0aWZpY2F0ZSBBdXRob3JpdHkg\n" +	"RGVwYXJ0bWVudDEbMBkGA1UEAxMSQU1CIEdyb3VwLiBSb290IENBMB4XDTE1MDkw\n" +	"NjA5MDAwMFoXDTIyMDkwNTA5MDAwMFowgZMxGTAXBgNVBAUTEFVBLTI1Mjc5NDQw\n" +	"LTIwMTUxCzAJBgNVBAYTAlVBMQ0wCwYDVQQHEwRLeWl2MRIwEAYDVQQKEwlBTUIg\n" +	"R3JvdXAxKTAnBgNVBAsTIENlcnRpZmljYXRlIEF1dGhvcml0eSBEZXBhcnRtZW50\n" +	"MRswGQYDVQQDExJBTUIgR3JvdXAuIFJvb3QgQ0EwggIiMA0GCSqGSIb3DQEBAQUA\n" +	"A4ICDwAwggIKAoICAQChw9ZzyUr4e1PpHiFITkS6+QekOitb0xN+BKVbB+7UmBak\n" +	"p42rOavaG9+SpZQfhC+VgtiYkM6SkWkCr396IBjoFd95OK+tEbqsneyx5y3hyDtG\n" +	"qiReCzJW58YG/mRiaiARhy211WO96lgbeueDMbhGGOghoWexIfJUnxOTLkiFRo4O\n" +	"EDmD7pgImFDqdCrKsB1GN5qjXFrb1E6IGEA5116Yx48SbJvMvBalzym0ZObFnFxV\n" +	"TVfcpjgQ5E0s0sP3NYBvN59ZVgQrPSFZbhbbqNf5xhlkJ4381m8qHi7ZD4AWBIrJ\n" +	"/AOXs3qHciq/SmyZEToPQHZ2VASrYD/4XrNUQn783dFgY7ZBBBG8KLI5Kolu6OzF\n" +	"Xo2BivpYkZ6+Bf5FckQlanczu5uXMTVglnym0NLQvdbKt4FVh49t/B6zuYqwuzh3\n" +	"ywAlYaAfaMgN6ajrgp/VDIP5P9MLzlkier/fzyn9Sys409adp3FgNjqj3vdJq2XY\n" +	"GClCP7Vkx54EL20aNpC5kKM5alJDC0N6ZjMULA+XKQAPNPuc7KjMCUbQQ8KgeVw6\n" +	"Ukp2I+Aj3oJN5WbvyrhE4xnAQ0cpgiJe0nKcguE6qLP0UQp4gsYZclKl4diAsbOX\n" +	"gFYGUB7QoFYt1B46CyJ+hVAOyJ5mFxQDIHPTCKVs4d0vfe78Nz9NT1CykUNuTQID\n" +	"Cf/9o4ICfDCCAngwDwYDVR0TAQH/BAUwAwEB/zAOBgNVHQ8BAf8EBAMCAcYwHgYD\n" +	"VR0RBBcwFYETdGVjaEBpdHN3YXkua2lldi51YTAbBggrBgEFBQcBAwQPMA0wCwYJ\n" +	"KoYkAgEBAQIBMIIB1gYDVR0gAQH/BIIByjCCAcYwCwYJKoYkAgEBAQICMIIBtQYQ\n" +	"KoYkAgEBAQuPreBRAAcAATCCAZ8wPwYIKwYBBQUHAgEWM2h0dHA6Ly9jZXNhcmlz\n" +	"Lml0c3dheS5raWV2LnVhL3B1YmxpYy9TdGF0ZW1lbnQuYXNweDCCAVoGCCsGAQUF\n" +	"BwICMIIBTB6CAUgAVABoAGUAIABDAGUAcgB0AGkAZgBpAGMAYQB0AGUAIABpAHMA\n" +	"IABpAHMAcwB1AGUAZAAgAGIAeQAgAHQAaABlACAAYQBjAGMAcgBlAGQAaQB0AGUA\n" +	"ZAAgAEMAZQByAHQAaQBmAGkAYwBhAHQAZQAgAEEAdQB0AGgAbwByAGkAdAB5AAoA\n" +	"CgQhBDUEQARCBDgERAQ4BDoEMARCACAEMgRLBDQEMAQ9ACAEMAQ6BDoEQAQ1BDQE\n" +	"OARCBD4EMgQwBD0EPQRLBDwAIARGBDUEPQRCBEAEPgQ8ACAEQQQ1BEAEQgQ4BEQE\n" +	"OAQ6BDAERgQ4BDgACgAKADwAaAB0AHQAcAA6AC8ALwB3AHcAdwAuAGMAegBvAC4A\n" +	"ZwBvAHYALgB1AGEALwBjAGEALQByAGUAZwBpAHMAdAByAHkAPwB0AHkAcABlAD0A\n" +	"NAA+MB0GA1UdDgQWBBSM6l2egcS66fQ4KhdYIFY5bXF/ZzAfBgNVHSMEGDAWgBSM\n" +	"6l2egcS66fQ4KhdYIFY5bXF/ZzANBgkqhkiG9w0BAQUFAAOCAgEABvlBNLRGEeGY\n" +	"akIS6nRonNXSr4RsdQT2q4E4WCk2KHkSbyaOtlGNsj26yG2MSbNioECBivSJtJ79\n" +	"17r4AkdXlaAeswuGepyMK12OLdw6B29WVxRGGT3DaVuWwSrdCX6PANxc3AiU1R6R\n" +	"MLamU8gFpcp4BN7+rjDHXmAAh0/ZKS3YQiCdHwgfuv8dafYr19BcVg/1JaLIsJA4\n" +	"3aEdQQwT1m8DnteCcaunUDICO0+GVL/smnUTkhf8bvddtc1vKcQI4/YRbsorYdx5\n" +	"pXZeEYhnE25P6c1B4I35fjaTAcflVk29OjdfF8E4Tgue9H1jEpgRe7wtavrM0ysd\n" +	"DxxFGEL9opKFMm6YMnVVQx005djAoM79p5vT7PzYio22NxMfHVFMuuBTgk3hwyuB\n" +	"E04gFZST0DdT3loJEqvK/9YC3jbhoFMqCHmXDAR2c9nST9S31H93OwMuboX8imxb\n" +	"ev1uTnq/WA4aEPk746o9aZ63ejlYkXku6M1Xty8dASw08TNew9BdWntGMBvtOMmt\n" +	"KpzdmqVsj/4sbkydB/DQgQn/IJb1YDC6Z0oueF5P+liWssCUrCXXvzkVrmbc49d2\n" +	"Qcks9TSocSYn7dhTX8EiWj4QVo1NWE72yWTXqd+4p8ON4C6MrMlQb3HV+gn0wf21\n" +	"iUMOcicQN9Tvz+vvuV1QLLG+xxgeUUM=";
	
	// Сертификат ЦСК
	private static final String ca_new_2015_2020_thumb = "548dcb1d5306d2d7da5b7ccd09fce877835572ba"; 
	private static final String ca_new_2015_2020 = "MIIHNjCCBR6gAwIBAgIDAp99MA0GCSqGSIb3DQEBBQUAMIGTMRkwFwYDVQQFExBV\nQS0yNTI3OTQ0MC0yMDE1MQswCQYDVQQGEwJVQTENMAsGA1UEBxMES3lpdjESMBAG\nA1UEChMJQU1CIEdyb3VwMSkwJwYDVQQLEyBDZXJ0aWZpY2F0ZSBBdXRob3JpdHkg\nRGVwYXJ0bWVudDEbMBkGA1UEAxMSQU1CIEdyb3VwLiBSb290IENBMB4XDTE1MDkw\nNjA5MDEwMFoXDTIwMDkwNTA5MDEwMFowgZsxIzAhBgNVBAMTGkNBIEludGVyLU1l\ndGwgQ0VTQVJJUy4gUlNBMQ0wCwYDVQQIEwRLaWV2MQ0wCwYDVQQHEwRLaWV2MRgw\nFgYDVQQKEw9JbnRlci1NZXRsIEx0ZC4xCzAJBgNVBAYTAlVBMRQwEgYDVQQLEwtN\nYWluIG9mZmljZTEZMBcGA1UEBRMQVUEtMjUyNzk0NDAtMjAwOTCBnzANBgkqhkiG\n9w0BAQEFAAOBjQAwgYkCgYEAoadWV0GoKWquT3izRx57VNv7dtpTp36REXKO6rYc\n+G1jhYP0zrfou32kmg6XU+jTgFnOD5nGNpaAB5prtYVBBzKU5Il/uxWyityueL8W\nW2iMEA796+/nJl5Bj+JD2ockBfluZjtbBXFOe6J45fO6k0JTci+/zQor4j57X6oA\noGcCAwEAAaOCAwswggMHMB0GA1UdDgQWBBQQr1TByOB24OzFHjc9lQPnWOG16DAf\nBgNVHSMEGDAWgBSM6l2egcS66fQ4KhdYIFY5bXF/ZzAOBgNVHQ8BAf8EBAMCAcYw\nGwYIKwYBBQUHAQMEDzANMAsGCSqGJAIBAQECATAeBgNVHREEFzAVgRN0ZWNoQGl0\nc3dheS5raWV2LnVhMEUGA1UdHwQ+MDwwOqA4oDaGNGh0dHA6Ly9jZXNhcmlzLml0\nc3dheS5raWV2LnVhL2NybC9yb290LmNhLnJzYSgzKS5jcmwwRgYDVR0uBD8wPTA7\noDmgN4Y1aHR0cDovL2Nlc2FyaXMuaXRzd2F5LmtpZXYudWEvY3JsL3Jvb3QuY2Eu\ncnNhKDMpKy5jcmwwggHTBgNVHSAEggHKMIIBxjALBgkqhiQCAQEBAgIwggG1BhAq\nhiQCAQEBC4+t4FEABwABMIIBnzA/BggrBgEFBQcCARYzaHR0cDovL2Nlc2FyaXMu\naXRzd2F5LmtpZXYudWEvcHVibGljL1N0YXRlbWVudC5hc3B4MIIBWgYIKwYBBQUH\nAgIwggFMHoIBSABUAGgAZQAgAEMAZQByAHQAaQBmAGkAYwBhAHQAZQAgAGkAcwAg\nAGkAcwBzAHUAZQBkACAAYgB5ACAAdABoAGUAIABhAGMAYwByAGUAZABpAHQAZQBk\nACAAQwBlAHIAdABpAGYAaQBjAGEAdABlACAAQQB1AHQAaABvAHIAaQB0AHkACgAK\nBCEENQRABEIEOAREBDgEOgQwBEIAIAQyBEsENAQwBD0AIAQwBDoEOgRABDUENAQ4\nBEIEPgQyBDAEPQQ9BEsEPAAgBEYENQQ9BEIEQAQ+BDwAIARBBDUEQARCBDgERAQ4\nBDoEMARGBDgEOAAKAAoAPABoAHQAdABwADoALwAvAHcAdwB3AC4AYwB6AG8ALgBn\nAG8AdgAuAHUAYQAvAGMAYQAtAHIAZQBnAGkAcwB0AHIAeQA/AHQAeQBwAGUAPQA0\nAD4wEgYDVR0TAQH/BAgwBgEB/wIBADANBgkqhkiG9w0BAQUFAAOCAgEAb+4cC3Qq\nRCO6EbQJ1F5XTDkT6n3aqa4O4gaHQpABhVDdl06qI0QzIi6K5OmZ2xEv4wqA7fpA\n14m20Ape04ZebB5XN6Vd2IRA9K2LHYswyGv64chFExEx8MbJpCWguzT36dZjNeR+\nS+C/WbXg7M7SY+tsnnUZmAdenGbvoJH/rnn5cWreGmwYyQ/nT9VOdHcogrv+rZ3I\nXBd7jHvSFvFcplknEBEUH5w7qi6pGEQIQup6zG9k+i/kWamLOe/KydnnAEL0NLh0\nUiQwza0VS2Xy3OBZADpuE0xO8ZlGXZgaraZV2/VxFhGGr+fkh15osjxGK61+ec+d\nJJWAulY3fEnD2iQIdw3W5WW3ZdN0FTF7c+K1a+1w+G68NNc8u7e5BegSgZUhGeX4\nrtPi+9IO44FqFi8q8saQQwMxNuiggLGef9AFewP6gJRiPTASeOUvwKD4ayQHgKmS\nEmHKMMyYlnbhCBbr2uiEakjtYBCQRrUYd3d5bg1QnXIh3qfF9rIKmCAO+jMhfM/v\n1fY9ayKiPUTnhIzFcqiqsC0wgnhMHGmLp2Tr2ONld0ETEPsNCG64ZRewL5nSpmh1\nKPAWJlG0WYCzCwPX1sOXZ/ll2HjUr69XgPze3Q5ZT39De7kxrYj1FMX7BQunBu7l\nFbcWY5mYwK/HMpe+RPhC8Oon7y1QQu7Zaj8=";

	/**
	 * Applet whose state is all static: the OS flags, the native handle, the dialogs and isLoaded are
	 * shared by every instance in the same JVM. The constructor prepares the environment and init()
	 * does the one-time loading.
	 *
	 * Create the applet.
	 *
	 * @throws HeadlessException
	 */
	public AppletCA() throws HeadlessException {
	    
	    // Runs the setup inside doPrivileged, so redirecting stdout, setting system properties and
	    // loading the native library use the applet's own permissions rather than those of the
	    // page calling it.
	    AccessController.doPrivileged(new PrivilegedAction<Object>() {
		@Override
		public synchronized Object run() {
		    
		    // From here on every System.out line in the class goes to cryptoext-jvm.log in the
		    // temp directory. If the file cannot be opened, the exception is dropped and output
		    // stays on the console.
		    try { System.setOut(new PrintStream(System.getProperty("java.io.tmpdir") + File.separator + "cryptoext-jvm.log")); } catch (Exception e) {}
		    try {
			
			// These properties are set before any connection is made, so the ProxySelector used in
			// init_ sees the system proxy settings.
			System.setProperty("java.net.useSystemProxies", "true");
			System.setProperty("http.proxySet", "true");
			System.setProperty("https.proxySet", "true");
	    
        		// Upper-casing once lets later code use contains("WINDOWS") and indexOf("MAC OS")
        		// however the JVM spells the name.
        		osName = System.getProperty("os.name").toUpperCase();
        		isWindows = osName.contains("WINDOWS");
	        	
	        		if (isWindows) {
        				try {
        				    
        					// Tries the default library load first. If it throws, JCSRJNI(1) to
        					// JCSRJNI(5) are tried in turn, stopping at the first that constructs.
        					// For example, if 1 and 2 throw and 3 succeeds, dll is the index-3
        					// instance; if all throw, dll stays null and init_ reports it.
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
    					
    					// Mac-only Swing settings. init_ later sets fileDialogForDirectories back
    					// to false.
    					System.setProperty("apple.laf.useScreenMenuBar", "true");
    					System.setProperty("apple.awt.fileDialogForDirectories", "true");
    				}
			        	
				try {
				    
        				// Tries the system look and feel first, then the cross-platform one. If
        				// both fail, the current look and feel is kept.
        				UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        			
        		} catch (Exception e) {
        			
        		    try { UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName()); } catch (Exception e2) {}
        		}
        		
        		// Initializes whichever look and feel ended up installed. An exception here
        		// reaches the outer catch and is only logged.
        		UIManager.getLookAndFeel().initialize();
		    
        	} catch (Exception e) { System.out.println("AppletCA: " + e); }
		    
		    return null;
		}});
	}

	/**
	 * Disposes the static dialogs and lets the base class clean up. Any Throwable is swallowed, so
	 * the browser's teardown never sees an error.
	 */
	@Override
	public void destroy() { try {
	    	if (passwDialog != null) passwDialog.dispose();
	    	if (certViewDialog != null) certViewDialog.closeWindow();
	    	
	    	super.destroy();
	    } catch (Throwable e) {} }
	
	@Override
	public void init() {
		
                // The flag is static, so a second applet instance in the same JVM skips loading
                // entirely.
                if (isLoaded) return;
                
                System.out.println("\nApplet init...");
                
                try {
		    
		    // invokeAndWait runs the loading on the Swing event thread and blocks until it ends.
		    // The dialogs are therefore built on that thread, and isLoaded is settled before
		    // init() returns.
		    SwingUtilities.invokeAndWait(new Runnable() {
		       
		       @Override
		       public void run() { AccessController.doPrivileged(new PrivilegedAction<Object>() {
		           @Override
		           public Object run() {

		    		    try {
		    		    	
		    		    	// addToLibPath() runs before init_(). An exception from either is
		    		    	// rethrown as a RuntimeException, which invokeAndWait wraps in an
		    		    	// InvocationTargetException. The outer catch then logs its cause, and
		    		    	// init() returns.
		    		    	addToLibPath();
		    		    	// isLoaded stays false when init_ returns false, so a later init()
		    		    	// call tries again.
		    		    	if (init_()) isLoaded = true;
		    		    	
		    		    } catch (Exception e) { throw new RuntimeException("Error applet init: " + e.toString()); }
		    		    
		    		    return null;
		    		}});
		        }});
                    
                } catch (Exception e) { System.out.println("Applet init: " + (e.getCause() != null ? e.getCause() : e)); }
	}

    /**
     * Applet front end. All state is held in static fields, so every instance in the same JVM shares
     * it, and a later init_ run replaces the frame, dialogs, locale and bundles.
     *
     * Sets up locale, bundles, security provider, Swing labels, dialogs and, on Windows, the
     * deployment key store file. Returns false only when adding the provider throws. The other
     * steps catch their own failures and carry on, so a true result does not mean every step
     * succeeded.
     */
    private boolean init_() {
        // Any exception from getParameter is dropped, and the applet's own locale is used instead.
        String language = null;
        try {
            language = this.getParameter("language");
        } catch (Exception e) {
        }
        // A language code such as "uk" becomes new Locale("uk") and is applied to the applet.
        // Without the parameter, the applet's current locale is kept.
        if(language != null) {
            locale = new Locale(language);
            setLocale(locale);
        } else {
            locale = getLocale();
        }

        // Both the applet bundle and the error helper are tried for the locale and then for
        // English. If English also fails, they keep their earlier values, which are null on a
        // first run, and later uses of them would throw.
        try {
            resource = ResourceBundle.getBundle("com/ixvolix/applet/ca/resources/AppletResource", locale);
            jcsrError = new JcsrErrorMessage(locale);
        } catch(Exception e) {
            try {
                resource = ResourceBundle.getBundle("com/ixvolix/applet/ca/resources/AppletResource", new Locale("en"));
                jcsrError = new JcsrErrorMessage(new Locale("en"));
            } catch(Exception ee) {
                System.out.println("Init: " + ee.toString());
            }
        }
        // Same fallback for the API bundle. If both loads fail silently, the label block below
        // stops at its first API label.
        try {
            api_resource = ResourceBundle.getBundle("com/ixvolix/api/resources/ApiResources", locale);
        } catch(Exception e) {
            try {
                api_resource = ResourceBundle.getBundle("com/ixvolix/api/resources/ApiResources", new Locale("en"));
            } catch(Exception ee) {
            }
        }

        // Check the OS type and version
        final String osVersion = System.getProperty("os.version");
        // Logs the OS, its version and the JVM data model; "?" is printed when sun.arch.data.model
        // is not set.
        System.out.println(osName + " (" + osVersion + ")");
        System.out.println("JVM " + System.getProperty("sun.arch.data.model", "?") + " bit");

        // Ask the user to update Mac OS X 10.6, 10.7.1 and 10.7.2
        if (osName.indexOf("MAC OS") != -1) {
            // Substring test on os.version: "10.6.8" and "10.7.2" match and show the update
            // notice, while "10.7.3" does not. The notice does not stop loading.
            if ((osVersion.indexOf("10.6") != -1) || (osVersion.indexOf("10.7.1") != -1) || (osVersion.indexOf("10.7.2") != -1)) {
                jcsrError.showMessageError(jcsrError.getErrorString("error.error") + "\n" + resource.getString("os.update"));
            }
        }

        try {
            // Values for the ProxySelector to search
            proxy = (new ProxySelector("http://ca-service.example/")).getProxy();
            System.out.print("Client's Proxy: ");
            if (proxy != null) {
                System.out.println(proxy.toString());
            } else {
                System.out.println("DIRECT");
            }
        } catch (Throwable e) {
            System.out.println("ERROR: ProxySelector - " + e.getMessage());
        }
        
        // Logs the total heap and the free memory, both in bytes.
        Runtime runtime = Runtime.getRuntime();
        System.out.println("JVM Heap Size = " + runtime.totalMemory() + "; Free memory = " + runtime.freeMemory());

        // Reverses the constructor's Mac setting, so AWT file dialogs opened later select files
        // instead of directories.
        if (osName.indexOf("MAC OS") != -1) {
            System.setProperty("apple.awt.fileDialogForDirectories", "false");
        }

        // Starts with a fresh frame, then walks up the parents of the content pane. Each JFrame
        // found replaces the previous one, so the outermost JFrame becomes the dialog owner. With
        // no JFrame ancestor, the fresh frame stays.
        frame = new JFrame();
        try {
            Container c = getContentPane();
            c.enableInputMethods(true);
            c.setIgnoreRepaint(false);
            while (c != null) {
                if (c instanceof JFrame) {
                    // Use the enclosing frame as the owner of the dialogs
                    frame = (JFrame) c;
                    JFrame.setDefaultLookAndFeelDecorated(true);
                }
                c = c.getParent();
            }
        } catch (Exception e) {
            // do nothing
        }

        // Registers the provider under the name "AMB" once per JVM. This is the only step whose
        // failure makes init_ return false; key generation, digests, signature checks and PKCS#12
        // stores elsewhere ask for that provider by name.
        try {
            if(Security.getProvider("AMB") == null) {
                Security.addProvider(new AMBProvider());
                System.out.println("AMB provider loaded OK.");
            }
        } catch (Exception e) {
            jcsrError.showMessageError(jcsrError.getErrorString("error.noAmbProv") + "\n"+e.toString());
            return false;
        }

        // A missing native library is reported, but loading continues; the Windows calls that use
        // dll come later.
        if (isWindows) {
            if(dll == null) {
                jcsrError.showMessageError(jcsrError.getErrorString("error.cesaris"));
                System.out.println("JNI Library is not loaded.");
            } else {
                System.out.println("JNI Library loaded OK.");
            }
        }

        // Localized labels for the Swing option panes and file choosers
        UIDefaults uiDefaults = UIManager.getDefaults();
        // One try covers all the labels, so the first missing key or null bundle stops the rest.
        // Labels set before that point stay in place.
        try {
            uiDefaults.put("OptionPane.yesButtonText", resource.getString("button.yes"));
            uiDefaults.put("OptionPane.noButtonText", resource.getString("button.no"));

            uiDefaults.put("OptionPane.cancelButtonText", api_resource.getString("button.cancel"));

            uiDefaults.put("ProgressMonitor.progressText", api_resource.getString("ProgressMonitor.progressText"));
            uiDefaults.put("FileChooser.acceptAllFileFilterText", api_resource.getString("FileChooser.acceptAllFileFilterText"));

            uiDefaults.put("FileChooser.cancelButtonToolTipText", api_resource.getString("FileChooser.cancelButtonToolTipText"));
            uiDefaults.put("FileChooser.directoryDescriptionText", api_resource.getString("FileChooser.directoryDescriptionText"));
            uiDefaults.put("FileChooser.directoryOpenButtonText", api_resource.getString("FileChooser.directoryOpenButtonText"));
            uiDefaults.put("FileChooser.directoryOpenButtonToolTipText", api_resource.getString("FileChooser.directoryOpenButtonToolTipText"));
            uiDefaults.put("FileChooser.openButtonText", api_resource.getString("FileChooser.directoryOpenButtonText"));
            uiDefaults.put("FileChooser.openButtonToolTipText", api_resource.getString("FileChooser.openButtonToolTipText"));
            uiDefaults.put("FileChooser.openDialogTitleText", api_resource.getString("FileChooser.directoryOpenButtonText"));
            uiDefaults.put("FileChooser.other.newFolder", api_resource.getString("FileChooser.other.newFolder"));
            uiDefaults.put("FileChooser.saveButtonText", api_resource.getString("button.save"));
            uiDefaults.put("FileChooser.saveButtonToolTipText", api_resource.getString("button.save_t"));
            uiDefaults.put("FileChooser.saveDialogTitleText", api_resource.getString("button.save"));

            uiDefaults.put("FileChooser.win32.newFolder", api_resource.getString("FileChooser.other.newFolder"));
            uiDefaults.put("InternalFrame.closeButtonToolTip", api_resource.getString("button.close"));
            uiDefaults.put("FileChooser.cancelButtonText", api_resource.getString("button.cancel"));
            uiDefaults.put("FileChooser.cancelButtonToolTipText", api_resource.getString("FileChooser.cancelButtonToolTipText"));
            uiDefaults.put("FileChooser.fileNameLabelText", api_resource.getString("FileChooser.fileNameLabelText"));
            uiDefaults.put("FileChooser.lookInLabelText", api_resource.getString("FileChooser.lookInLabelText"));
            uiDefaults.put("FileChooser.newFolderToolTipText", api_resource.getString("FileChooser.newFolderToolTipText"));
            uiDefaults.put("FileChooser.homeFolderAccessibleName", api_resource.getString("FileChooser.homeFolderAccessibleName"));
            uiDefaults.put("FileChooser.filesOfTypeLabelText", api_resource.getString("FileChooser.filesOfTypeLabelText"));
            uiDefaults.put("FileChooser.upFolderAccessibleName", api_resource.getString("FileChooser.upFolderAccessibleName"));
            uiDefaults.put("FileChooser.upFolderToolTipText", api_resource.getString("FileChooser.upFolderToolTipText"));
            uiDefaults.put("FileChooser.viewMenuButtonAccessibleName", api_resource.getString("FileChooser.viewMenuButtonAccessibleName"));
            uiDefaults.put("FileChooser.viewMenuButtonToolTipText", api_resource.getString("FileChooser.viewMenuButtonToolTipText"));
            uiDefaults.put("FileChooser.viewMenuLabelText", api_resource.getString("FileChooser.viewMenuLabelText"));
        } catch (Exception e) {
            // do nothing
        }

        // On Windows, makes sure the Java deployment trust store file exists and holds entries
        // under the aliases "jcecodesignca" and "ambrootca". Off Windows, it builds the
        // certificate viewer instead.
        if (isWindows) {
            try {
                String path = System.getenv("APPDATA");
                if(path.endsWith("Roaming"))
                    path = path.substring(0, path.indexOf("Roaming")) + "LocalLow" + File.separator;
                String jksFileName = path + File.separator + "Sun" + File.separator + "Java" + File.separator + "Deployment" + File.separator + "security" + File.separator + "trusted.cacerts";
                File file = new File(jksFileName); // System-Level JKS
                String cacertPasswd = ""; // empty password of the JKS trust store
                JKS jks = new JKS();
                // A missing store is built in memory with both entries and written only if
                // createNewFile succeeds. If the file appeared in the meantime, nothing is
                // written.
                if(!file.exists()) {
                    // Create the simple JKS trust store
                    jks.engineLoad(null, cacertPasswd.toCharArray());
                    // JCE code signing CA certificate
                    jks.engineSetCertificateEntry("jcecodesignca", X509Utils.loadCertFromBase64(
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
                        "M/38SQ=="));
                    // AMB Root Certificate
                    jks.engineSetCertificateEntry("ambrootca", X509Utils.loadCertFromBase64(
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
                        "iUMOcicQN9Tvz+vvuV1QLLG+xxgeUUM="));
                    if(file.createNewFile()) {
                        FileOutputStream out = new FileOutputStream(file);
                        jks.engineStore(out, cacertPasswd.toCharArray());
                        out.close();
                    }
                } else {
                    // An existing store is loaded and its aliases are scanned. Only the absent
                    // entries are added, and the file is then rewritten even when both were
                    // already present.
                    jks.engineLoad(new FileInputStream(file), cacertPasswd.toCharArray());
                    boolean bJCODECA = false;
                    boolean bAMBRootCA = false;
                    Enumeration<String> e = jks.engineAliases();
                    while(e.hasMoreElements()) {
                        String nextKey = e.nextElement();
                        if(nextKey.equals("jcecodesignca")) {
                            bJCODECA = true; 
                        } else if(nextKey.equals("ambrootca")) {
                            bAMBRootCA = true;
                        }
                    }
                    if(!bAMBRootCA) { // Update the existing storage
                        // AMB Root Certificate
                        jks.engineSetCertificateEntry("ambrootca", X509Utils.loadCertFromBase64(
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
                            "iUMOcicQN9Tvz+vvuV1QLLG+xxgeUUM="));
                    }
                     if(!bJCODECA) { // Update the existing storage
                        // JCE code signing CA certificate
                        jks.engineSetCertificateEntry("jcecodesignca", X509Utils.loadCertFromBase64(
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
                            "M/38SQ=="));
                    }
                    FileOutputStream out = new FileOutputStream(file);
                    jks.engineStore(out, cacertPasswd.toCharArray());
                    out.close();
                }
            } catch (Exception e) {
                // Any failure in the trust store step is logged, and init_ carries on.
                System.out.println("System-Level JKS: " + e.toString());
            }
        } else {
            // The viewer dialog exists only off Windows. On Windows, viewCert opens the
            // certificate with the desktop handler instead.
            certViewDialog = new CertViewDialog(frame, true);
            certViewDialog.setLocationRelativeTo(null);
            certViewDialog.setAlwaysOnTop(true);
        }
        try {
            // The password dialog is modal over frame, so setVisible(true) in saveBackupPfx blocks
            // until the user closes it.
            passwDialog = new PasswDialog(frame, true, resource);
            passwDialog.setLocationRelativeTo(null);
            passwDialog.setAlwaysOnTop(true);
        } catch (Exception e) {
            System.out.println("PasswDialog: " + e.toString());
        }
        // Reached even when the trust store, dialogs or labels failed above.
        return true;
    }

	/**
	 * Logs the offending JSON and returns the fixed message that genPkcs10Addon puts into its
	 * IOException and later shows to the user.
	 */
	private String jsonErr(final String json) {
		System.out.println(json);
		return "Ошибка JSON входящих данных";
	}

	// Получить PKCS#10 по параметрам из JSON
	public String genPkcs10Addon(final String pkcs10Json) {

		// Reads eleven fields from a flat JSON object by string search rather than a JSON parser,
		// then calls generatePkcs10. Null or empty input returns "" with no message.
		if (pkcs10Json != null && !pkcs10Json.isEmpty()) {
			String pkcs10 = "";
			try {
				// Normalizes the text before searching: backslashes, CR and LF are removed and ":
				// " becomes ":". For example, {"provName": "X"} becomes {"provName":"X"}, which
				// the tag then matches. A backslash-escaped quote inside a value loses its
				// backslash, and the value ends at that quote.
				String json = pkcs10Json.replaceAll("\\\\", "").replaceAll("\n", "")
						.replaceAll("\r", "").replaceAll(": ", ":");

				// +1 пропускает открывающую кавычку значения
				final String provNameTag = "\"provName\":";
				// Each tag is searched from the start of the whole text, so fields can come in any
				// order, and with a duplicate key the first occurrence wins. The quotes and colon
				// in the tag keep it from matching inside a longer key name.
				int sbegin = json.indexOf(provNameTag);
				String tmpbody2 = null;
				if (sbegin != -1) {
					// Skips the tag plus one more character, the opening quote of the value. Every
					// value must therefore be quoted, numbers and booleans included, for example
					// "keySize":"2048".
					tmpbody2 = json.substring(sbegin + provNameTag.length() + 1);
				} else {
					throw new IOException(jsonErr(json));
				}
				// The value runs up to the next quote. For {"provName":"Prov A","provType":"1"},
				// the text after the tag is Prov A","provType":"1"}, so the value is Prov A.
				sbegin = tmpbody2.indexOf("\"");
				String provName = null;
				if (sbegin != -1) {
					provName = tmpbody2.substring(0, sbegin);
					tmpbody2 = tmpbody2.substring(sbegin);
				} else {
					throw new IOException(jsonErr(json));
				}
				System.out.println("provName: " + provName);

				// The remaining fields follow the same pattern. A missing tag or closing quote
				// throws an IOException whose message comes from jsonErr.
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

				// These three flags are kept as strings. generatePkcs10 later treats only the
				// exact text "true" as set, or for isCodeEDRPUO only the exact text "false" as
				// cleared.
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

				// All eleven fields were found. The 11-argument overload does the work, and its
				// result is returned even when empty.
				pkcs10 = generatePkcs10(provName, provType, keySize, keySpec, subjectDN, friendlyName,
						certTemplate, isPublishCert, isCodeEDRPUO, isKeySecurity, isExportable);

			} catch (Exception e) {
				// Parsing and generation errors land here. The message is logged and shown, and
				// the initial empty pkcs10 is returned.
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

		// This overload takes a twelfth argument that is ignored and delegates to the 11-argument
		// version, so both give the same result.
		return generatePkcs10(providerName, cspType, keyLen, keySpec, subjectDN, friendlyName,
				certTemplate, isPublishCert, isCodeEDRPUO, isKeySecurity, isExportable);
	}

	// Получение PKCS#10
	public synchronized String generatePkcs10(final String providerName, final String cspType,
			final String keyLen, final String keySpec, final String subjectDN,
			final String friendlyName, final String certTemplate, final String isPublishCert,
			final String isCodeEDRPUO, final String isKeySecurity, final String isExportable) {

		// Builds a PEM certificate request and returns it, or returns "" after showing an error.
		// The method is synchronized on the instance, so two requests through the same applet
		// cannot interleave their use of the static fields. keySpec and friendlyName are stored
		// before any check, so even a rejected call changes what getCertificate and saveBackupPfx
		// read later.
		AppletCA.keySpec = keySpec;
		AppletCA.friendlyName = friendlyName;
		// Null or blank provider names are refused before any key is made, and the previous
		// providerName stays in place.
		if (providerName == null || providerName.trim().equals("")) {
			jcsrError.showMessageError("Incorrect provider name: " + providerName);
			return "";
		} else {
			AppletCA.providerName = providerName;
			if (isWindows) {
				System.out.println("Provider: " + AppletCA.providerName);
			}
		}
		// A blank subject is also refused, but by this point providerName has already been
		// replaced.
		if (subjectDN == null || subjectDN.trim().equals("")) {
			jcsrError.showMessageError("Incorrect subjectDN: " + subjectDN);
			return "";
		}
		// The rest runs privileged because it creates directories, calls native code and reads
		// system properties.
		String pkcs10 = AccessController.doPrivileged(new PrivilegedAction<String>() {
			@Override
			public synchronized String run() {
				// Off Windows, makes sure ~/Keystore exists, because the backup PFX is written
				// there later. mkdir creates only the last level, so if the parent is missing this
				// fails and the request is abandoned.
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
				// Adds the country when no "C=" appears, so "CN=Test, L=Lviv" becomes "CN=Test,
				// L=Lviv, C=UA".
				String SubjectDN = subjectDN.trim();
				if (SubjectDN.indexOf("C=") == -1)
					SubjectDN += ", C=UA";

				// Traced example for the S= removal: "CN=Test, L=Київ, S=Region" gives locality
				// "Київ". The S= part has no comma after it, which leaves "CN=Test, L=Київ, ", and
				// the trailing-comma check trims that to "CN=Test, L=Київ". When S= sits in the
				// middle, the text after its comma is re-attached instead.
				int localityPos = SubjectDN.lastIndexOf("L=");
				// для городов Киев и Севастополь убираем область (S=)
				if (localityPos != -1) {
					// The locality is the text after the last "L=", up to the next comma. The
					// comparison ignores case, so "КИЇВ" matches too.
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

				// The flag strings are compared exactly and case-sensitively. Only "true" turns on
				// key protection, export and publishing, so "TRUE" or "1" leave them off.
				boolean keyProtection = false;
				if (isKeySecurity != null)
					if (isKeySecurity.equals("true"))
						keyProtection = true;

				// The provider type is parsed as an integer. A blank, null or non-numeric value
				// gives 0, which the JVM route treats as RSA with SHA1withRSA.
				int type = 0;
				if (cspType != null && !cspType.trim().equals(""))
					try {
						type = Integer.parseInt(cspType.trim());
					} catch (Exception e) {
						System.out.println("cspType error: " + cspType.trim() + " "
								+ e.getMessage());
						type = 0;
					}
				// The code flag defaults to true, and only the exact text "false" turns it off,
				// the reverse of the other flags.
				boolean code = true;
				if (isCodeEDRPUO != null)
					if (isCodeEDRPUO.equals("false"))
						code = false;

				// The template reaches only the native createRequest2 route; the other routes do
				// not take it.
				String template = "";
				if (certTemplate != null)
					template = certTemplate;

				boolean keyExport = false;
				if (isExportable != null)
					if (isExportable.equals("true"))
						keyExport = true;
				// Saved for createPfx, which skips the backup when export is not allowed.
				AppletCA.isExportable = keyExport;

				boolean publishCert = false;
				if (isPublishCert != null)
					if (isPublishCert.equals("true"))
						publishCert = true;

				// Only "1" gives key spec 1; null or any other value gives 2.
				int keySpc = 2;
				if (keySpec != null)
					if (keySpec.equals("1"))
						keySpc = 1;
				// bitLen
				int keyLength = 0;
				// A non-numeric length shows a message but does not stop the request, which
				// continues with length 0.
				try {
					keyLength = Integer.parseInt(keyLen);
				} catch (Exception e) {
					jcsrError.showMessageError(jcsrError.getErrorString("error.error")
							+ "\n" + resource.getString("error.keyLen") + "\n" + keyLen + "\n"
							+ e.getMessage());
				}
				// Recomputed on every call from the current provider name.
				AppletCA.isSmartCard = AppletCA.providerName.contains("Smart Card");
				try {
					System.out.println("\nСоздать запрос PKCS#10...");
					// Chooses one of three routes. If the provider name lacks the CSP name tested
					// here, names a smart card, or the OS is not Windows, the request comes from
					// CryptoAPI on Windows or from the JVM elsewhere. Otherwise, on Windows,
					// dll.createRequest2 builds it. A Windows provider name with both the CSP name
					// and "Smart Card" therefore takes the CryptoAPI route.
					if (!AppletCA.providerName.contains("CESARIS") || AppletCA.isSmartCard
							|| (!isWindows && AppletCA.providerName.contains("CESARIS"))) {
						if (isWindows) {
							byte[] p10 = null;
							try {
								// Created once and reused by later requests and installs.
								if (capi == null)
									capi = new GenP10CryptoAPI(dll);
								p10 = capi.createPKCS10(type, AppletCA.providerName, keyLength,
										keySpc, keyExport, SubjectDN, friendlyName, publishCert,
										code);
								// The native code reports failure through the error fields of dll
								// rather than by throwing, so both fields are checked even when
								// p10 came back.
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
							// A null result with no native error reaches the outer catch, which
							// shows the message; pkcs10 then stays empty.
							if (p10 == null) {
								throw new Exception("PKCS#10 = NULL.");
							} else {
								pkcs10 = Base64.encodeBytes(p10);
								pkcs10 = "-----BEGIN CERTIFICATE REQUEST-----\n" + pkcs10
										+ "\n-----END CERTIFICATE REQUEST-----";
							}
						} else {
							// Maps the provider type to algorithms. Types 1, 5, 12, 24 and 805
							// give RSA, signed with SHA256withRSA for type 24 and SHA1withRSA for
							// the rest. Type 807 gives DSTU4145 for both key and signature. Any
							// other value, including 0, keeps the RSA and SHA1withRSA defaults.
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
							// Both the key pair generator and the signature below come from the
							// "AMB" provider registered in init_. The key size is the keyLength
							// parsed above.
							KeyPairGenerator kpg = KeyPairGenerator.getInstance(key_alg, prov);
							kpg.initialize(keyLength);
							KeyPair keyPair = kpg.genKeyPair();
							// Kept in the static field so that saveBackupPfx can later put it into
							// the PKCS#12 file; this method does not write the key anywhere else.
							privateKey = keyPair.getPrivate();
							PublicKey pKey = keyPair.getPublic();

							Name subject = new Name(SubjectDN);
							CertificationRequest csr = new CertificationRequest(pKey, subject);
							// The friendly-name attribute is added only when a non-empty name was
							// given. A failure is rethrown as ASN1Exception to the outer catch.
							if (friendlyName != null && !friendlyName.isEmpty()) {
								try {
									csr.addAttribute(new FriendlyName(friendlyName));
								} catch (Exception ex) {
									throw new ASN1Exception(ex.getMessage());
								}
							}
							try {
								// Adds two extension requests, each a sequence of an object
								// identifier and the one-byte octet string 0x01. It then adds a
								// subject key identifier set from the encoded public key and
								// marked non-optional. Any failure becomes an ASN1Exception
								// handled by the outer catch.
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
							// Signs the request's to-be-signed bytes with the new private key. The
							// signature is stored with the algorithm identifier that JCA.getOID
							// gives for sig_alg.
							Signature sig = Signature.getInstance(sig_alg, prov);
							sig.initSign(privateKey);
							sig.update(csr.getTBS());

							csr.setSignature(sig.sign(),
									new AlgorithmIdentifier(JCA.getOID(sig_alg)));

							// Wraps the DER request as PEM with request markers, the same way the
							// CryptoAPI branch does.
							pkcs10 = Base64.encodeBytes(csr.getEncoded());
							pkcs10 = "-----BEGIN CERTIFICATE REQUEST-----\n" + pkcs10
									+ "\n-----END CERTIFICATE REQUEST-----";
						}
					} else if (isWindows) {
						try {
							// The native route returns PEM text directly, and it is the only route
							// that receives the template and key-protection settings.
							pkcs10 = dll.createRequest2(AppletCA.providerName, type, keySpc, keyLength,
									SubjectDN, friendlyName, template, publishCert, code,
									keyProtection, keyExport);
							if (dll.lastError != 0 || dll.lastWindowsError != 0) {
								jcsrError.showMessageError(jcsrError.getErrorString(dll.lastError,
										dll.lastWindowsError));
								return "";
							}
						} catch (Exception e) {
							// The exception text passes through getPKCS11Message, which narrows
							// each char to one byte before it is shown.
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

				// Extracts the Base64 body by skipping past the first two "-----" markers and
				// cutting at the third. For "-----BEGIN CERTIFICATE
				// REQUEST-----\nMIIB...\n-----END CERTIFICATE REQUEST-----", the first skip leaves
				// "BEGIN ... REQUEST-----\nMIIB...", the second leaves "\nMIIB...\n-----END...",
				// and the cut leaves "\nMIIB...\n".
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
				// Parses the request back and checks its signature with the "AMB" provider. A
				// failed check or a null decode only shows a message; the request text is still
				// returned.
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

				// Returns the PEM request, or an empty result when an earlier step returned early
				// or failed.
				System.out.println("\nЗапрос на сертификат:\n" + pkcs10);
				return pkcs10;
			}
		});
		return pkcs10;
	}

	/**
	 * Installs one PEM certificate from the server and files it in chain by kind. A self-issued
	 * certificate goes to slot 2, one whose key usage allows certificate signing goes to slot 1,
	 * and any other goes to slot 0 as the user's certificate. Text holding a request instead of a
	 * certificate is first turned into a locally made certificate by getCertificate. The result is
	 * also stored in installCert, which later calls and installCert itself read.
	 */
	public synchronized boolean installCertificate(final String certB64) {
		if (certB64 != null && !certB64.isEmpty()) {
		installCert = AccessController.doPrivileged(new PrivilegedAction<Boolean>() {
			@Override
			public Boolean run() {
				boolean result = true;
				try {
					String certStr = certB64;
					// A request in place of a certificate is answered locally: getCertificate
					// builds a test certificate for the request's key, and that certificate is
					// installed instead.
					if (certStr.contains("CERTIFICATE REQUEST")) {
						certStr = AppletCA.this.getCertificate(certB64);
					}

					System.out.println("\nЛичный сертификат:\n" + certStr);

					// Text that does not load as a certificate gives false without a message.
					X509Certificate userCert = PKIUtils.loadCertFromBase64(certStr);
	
					if (userCert != null) {
						String issuer = userCert.getIssuerDN().getName();
						String subject = userCert.getSubjectDN().getName();
						
						// Detects a self-issued certificate by comparing the issuer and subject DN
						// strings exactly.
						if (issuer.equals(subject)) {
							chain[2] = userCert;
							if (isWindows) {
								// Because of &&, an earlier failure skips this install entirely
								// and keeps the value false.
								installCert = installCert && installCert(certStr, "");
								result = installCert;
							} else
								try {
								// Off Windows, a root certificate triggers the PFX backup right
								// away. When export is allowed, createPfx reads chain[0], which an
								// earlier user certificate must have set.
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
								// For the user certificate the flag is assigned rather than
								// combined, so a failure on an earlier CA or root install does not
								// block this one.
								installCert = installCert(certStr, "");
							} else
								// no store to install into here, so an earlier failed install does not hold this one up
								installCert = true;

							if (installCert) {
								// Runs only while the chain is not yet filled. Slots 1 and 2 get
								// the built-in intermediate and root that match the user key's
								// algorithm, RSA or a name starting with "DSTU4145". A key of any
								// other algorithm leaves both slots as they were.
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
										// On Windows the two installs are chained with &&, so a
										// failure of the first skips the second and leaves
										// installCert false.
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
										// Same pattern for DSTU4145 keys, using the other built-in
										// pair of certificates.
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
									// Marks the chain as filled even if neither algorithm branch
									// ran. createPfx is evaluated before && installCert, so the
									// backup is attempted even when an install failed, but the
									// result needs both to succeed.
									certChainCount = 3;
									return AppletCA.this.createPfx() && installCert;
								}
							}
							// When the chain was already filled, no backup is made here, and the
							// result is the install result alone.
							result = installCert;
						}
					} else {
						// Reached when the text loaded as null; no message is shown.
						return false;
					}
				} catch (Exception e) {
					// Any exception, including one from getCertificate or from loading a chain
					// literal, shows a message and gives false.
					jcsrError.showMessageError(jcsrError.getErrorString("error.error") + "\n" + "Install User certificate:\n" + e.toString());
					return false;
				}
				return result;
			}
		});
		} else {
			// Empty or missing input shows the no-certificate message and leaves installCert
			// unchanged.
			System.out.println("\nСертификат не предоставлен сервером...");
			jcsrError.showMessageError(jcsrError.getErrorString("error.error") + "\n" + resource.getString("error.certsP7Null") + "\n");
			return false;
		}
		// Returns the value stored by the privileged action.
		return installCert;
	}

	/**
	 * Installs one certificate into the named Windows store ("MY", "ROOT", "CA") or, off Windows,
	 * writes the PFX backup instead. Bad text, a missing store name or a failed load give false
	 * after a message. For "MY" it also fills and checks the root and intermediate in the ROOT and
	 * CA stores and then makes a backup. For other stores it skips certificates already present by
	 * SHA-1 thumbprint. Every exception ends in a message and false.
	 */
	private boolean installCert(String certBase64, String store) {
		
		String info = "";
		try
		{
		// Text that does not contain "MII" anywhere is refused before any parsing.
		if (certBase64 == null || certBase64.isEmpty() || !certBase64.contains("MII")) {
			info = store + ": " + resource.getString("error.cert.isNull") + " (" + certBase64 + ")";
			System.out.println(info);
			jcsrError.showMessageError(info);
			return false;
		}
		// A null or empty store name is refused with a message before the certificate is parsed.
		if (store == null || store.isEmpty()) {
			info = resource.getString("error") + " - хранилище: " + store + "\n";
			System.out.println(info);
			jcsrError.showMessageError(info);
			return false;
		}
		// ret stays true when neither the MY branch nor the Windows branch runs. Off Windows, a
		// store other than "MY" therefore returns true without installing anything.
		boolean ret = true;
		
			X509Certificate cert = PKIUtils.loadCertFromBase64(certBase64);
			if (cert == null) {
				jcsrError.showMessageError(store + ": " + resource.getString("error.cert.base64") + "\n\n" + certBase64);
				return false;
			}
			// Counts whether any CRL distribution point URL contains "pki.example". The extension
			// value is an OCTET STRING wrapping a sequence of DistributionPoint, decoded in two
			// steps. The search stops at the first match, and decode errors are ignored.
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
	    		byte[] certEncoded = cert.getEncoded();
	    		boolean installed = true;
	    		// Off Windows there is no store to install into. Slots 1 and 2 are set to built-in
	    		// certificates, and the result is whatever createPfx returns.
	    		if(!isWindows) {
					String chainCertBase64 = "MIIHNjCCBR6gAwIBAgIDAp99MA0GCSqGSIb3DQEBBQUAMIGTMRkwFwYDVQQFExBV\nQS0yNTI3OTQ0MC0yMDE1MQswCQYDVQQGEwJVQTENMAsGA1UEBxMES3lpdjESMBAG\nA1UEChMJQU1CIEdyb3VwMSkwJwYDVQQLEyBDZXJ0aWZpY2F0ZSBBdXRob3JpdHkg\nRGVwYXJ0bWVudDEbMBkGA1UEAxMSQU1CIEdyb3VwLiBSb290IENBMB4XDTE1MDkw\nNjA5MDEwMFoXDTIwMDkwNTA5MDEwMFowgZsxIzAhBgNVBAMTGkNBIEludGVyLU1l\ndGwgQ0VTQVJJUy4gUlNBMQ0wCwYDVQQIEwRLaWV2MQ0wCwYDVQQHEwRLaWV2MRgw\nFgYDVQQKEw9JbnRlci1NZXRsIEx0ZC4xCzAJBgNVBAYTAlVBMRQwEgYDVQQLEwtN\nYWluIG9mZmljZTEZMBcGA1UEBRMQVUEtMjUyNzk0NDAtMjAwOTCBnzANBgkqhkiG\n9w0BAQEFAAOBjQAwgYkCgYEAoadWV0GoKWquT3izRx57VNv7dtpTp36REXKO6rYc\n+G1jhYP0zrfou32kmg6XU+jTgFnOD5nGNpaAB5prtYVBBzKU5Il/uxWyityueL8W\nW2iMEA796+/nJl5Bj+JD2ockBfluZjtbBXFOe6J45fO6k0JTci+/zQor4j57X6oA\noGcCAwEAAaOCAwswggMHMB0GA1UdDgQWBBQQr1TByOB24OzFHjc9lQPnWOG16DAf\nBgNVHSMEGDAWgBSM6l2egcS66fQ4KhdYIFY5bXF/ZzAOBgNVHQ8BAf8EBAMCAcYw\nGwYIKwYBBQUHAQMEDzANMAsGCSqGJAIBAQECATAeBgNVHREEFzAVgRN0ZWNoQGl0\nc3dheS5raWV2LnVhMEUGA1UdHwQ+MDwwOqA4oDaGNGh0dHA6Ly9jZXNhcmlzLml0\nc3dheS5raWV2LnVhL2NybC9yb290LmNhLnJzYSgzKS5jcmwwRgYDVR0uBD8wPTA7\noDmgN4Y1aHR0cDovL2Nlc2FyaXMuaXRzd2F5LmtpZXYudWEvY3JsL3Jvb3QuY2Eu\ncnNhKDMpKy5jcmwwggHTBgNVHSAEggHKMIIBxjALBgkqhiQCAQEBAgIwggG1BhAq\nhiQCAQEBC4+t4FEABwABMIIBnzA/BggrBgEFBQcCARYzaHR0cDovL2Nlc2FyaXMu\naXRzd2F5LmtpZXYudWEvcHVibGljL1N0YXRlbWVudC5hc3B4MIIBWgYIKwYBBQUH\nAgIwggFMHoIBSABUAGgAZQAgAEMAZQByAHQAaQBmAGkAYwBhAHQAZQAgAGkAcwAg\nAGkAcwBzAHUAZQBkACAAYgB5ACAAdABoAGUAIABhAGMAYwByAGUAZABpAHQAZQBk\nACAAQwBlAHIAdABpAGYAaQBjAGEAdABlACAAQQB1AHQAaABvAHIAaQB0AHkACgAK\nBCEENQRABEIEOAREBDgEOgQwBEIAIAQyBEsENAQwBD0AIAQwBDoEOgRABDUENAQ4\nBEIEPgQyBDAEPQQ9BEsEPAAgBEYENQQ9BEIEQAQ+BDwAIARBBDUEQARCBDgERAQ4\nBDoEMARGBDgEOAAKAAoAPABoAHQAdABwADoALwAvAHcAdwB3AC4AYwB6AG8ALgBn\nAG8AdgAuAHUAYQAvAGMAYQAtAHIAZQBnAGkAcwB0AHIAeQA/AHQAeQBwAGUAPQA0\nAD4wEgYDVR0TAQH/BAgwBgEB/wIBADANBgkqhkiG9w0BAQUFAAOCAgEAb+4cC3Qq\nRCO6EbQJ1F5XTDkT6n3aqa4O4gaHQpABhVDdl06qI0QzIi6K5OmZ2xEv4wqA7fpA\n14m20Ape04ZebB5XN6Vd2IRA9K2LHYswyGv64chFExEx8MbJpCWguzT36dZjNeR+\nS+C/WbXg7M7SY+tsnnUZmAdenGbvoJH/rnn5cWreGmwYyQ/nT9VOdHcogrv+rZ3I\nXBd7jHvSFvFcplknEBEUH5w7qi6pGEQIQup6zG9k+i/kWamLOe/KydnnAEL0NLh0\nUiQwza0VS2Xy3OBZADpuE0xO8ZlGXZgaraZV2/VxFhGGr+fkh15osjxGK61+ec+d\nJJWAulY3fEnD2iQIdw3W5WW3ZdN0FTF7c+K1a+1w+G68NNc8u7e5BegSgZUhGeX4\nrtPi+9IO44FqFi8q8saQQwMxNuiggLGef9AFewP6gJRiPTASeOUvwKD4ayQHgKmS\nEmHKMMyYlnbhCBbr2uiEakjtYBCQRrUYd3d5bg1QnXIh3qfF9rIKmCAO+jMhfM/v\n1fY9ayKiPUTnhIzFcqiqsC0wgnhMHGmLp2Tr2ONld0ETEPsNCG64ZRewL5nSpmh1\nKPAWJlG0WYCzCwPX1sOXZ/ll2HjUr69XgPze3Q5ZT39De7kxrYj1FMX7BQunBu7l\nFbcWY5mYwK/HMpe+RPhC8Oon7y1QQu7Zaj8=";
					chain[1] = X509Utils.loadCertFromBase64(chainCertBase64);
					chainCertBase64 = "MIIIIzCCBgugAwIBAgIDAp9wMA0GCSqGSIb3DQEBBQUAMIGTMRkwFwYDVQQFExBV\nQS0yNTI3OTQ0MC0yMDE1MQswCQYDVQQGEwJVQTENMAsGA1UEBxMES3lpdjESMBAG\nA1UEChMJQU1CIEdyb3VwMSkwJwYDVQQLEyBDZXJ0aWZpY2F0ZSBBdXRob3JpdHkg\nRGVwYXJ0bWVudDEbMBkGA1UEAxMSQU1CIEdyb3VwLiBSb290IENBMB4XDTE1MDkw\nNjA5MDAwMFoXDTIyMDkwNTA5MDAwMFowgZMxGTAXBgNVBAUTEFVBLTI1Mjc5NDQw\nLTIwMTUxCzAJBgNVBAYTAlVBMQ0wCwYDVQQHEwRLeWl2MRIwEAYDVQQKEwlBTUIg\nR3JvdXAxKTAnBgNVBAsTIENlcnRpZmljYXRlIEF1dGhvcml0eSBEZXBhcnRtZW50\nMRswGQYDVQQDExJBTUIgR3JvdXAuIFJvb3QgQ0EwggIiMA0GCSqGSIb3DQEBAQUA\nA4ICDwAwggIKAoICAQChw9ZzyUr4e1PpHiFITkS6+QekOitb0xN+BKVbB+7UmBak\np42rOavaG9+SpZQfhC+VgtiYkM6SkWkCr396IBjoFd95OK+tEbqsneyx5y3hyDtG\nqiReCzJW58YG/mRiaiARhy211WO96lgbeueDMbhGGOghoWexIfJUnxOTLkiFRo4O\nEDmD7pgImFDqdCrKsB1GN5qjXFrb1E6IGEA5116Yx48SbJvMvBalzym0ZObFnFxV\nTVfcpjgQ5E0s0sP3NYBvN59ZVgQrPSFZbhbbqNf5xhlkJ4381m8qHi7ZD4AWBIrJ\n/AOXs3qHciq/SmyZEToPQHZ2VASrYD/4XrNUQn783dFgY7ZBBBG8KLI5Kolu6OzF\nXo2BivpYkZ6+Bf5FckQlanczu5uXMTVglnym0NLQvdbKt4FVh49t/B6zuYqwuzh3\nywAlYaAfaMgN6ajrgp/VDIP5P9MLzlkier/fzyn9Sys409adp3FgNjqj3vdJq2XY\nGClCP7Vkx54EL20aNpC5kKM5alJDC0N6ZjMULA+XKQAPNPuc7KjMCUbQQ8KgeVw6\nUkp2I+Aj3oJN5WbvyrhE4xnAQ0cpgiJe0nKcguE6qLP0UQp4gsYZclKl4diAsbOX\ngFYGUB7QoFYt1B46CyJ+hVAOyJ5mFxQDIHPTCKVs4d0vfe78Nz9NT1CykUNuTQID\nCf/9o4ICfDCCAngwDwYDVR0TAQH/BAUwAwEB/zAOBgNVHQ8BAf8EBAMCAcYwHgYD\nVR0RBBcwFYETdGVjaEBpdHN3YXkua2lldi51YTAbBggrBgEFBQcBAwQPMA0wCwYJ\nKoYkAgEBAQIBMIIB1gYDVR0gAQH/BIIByjCCAcYwCwYJKoYkAgEBAQICMIIBtQYQ\nKoYkAgEBAQuPreBRAAcAATCCAZ8wPwYIKwYBBQUHAgEWM2h0dHA6Ly9jZXNhcmlz\nLml0c3dheS5raWV2LnVhL3B1YmxpYy9TdGF0ZW1lbnQuYXNweDCCAVoGCCsGAQUF\nBwICMIIBTB6CAUgAVABoAGUAIABDAGUAcgB0AGkAZgBpAGMAYQB0AGUAIABpAHMA\nIABpAHMAcwB1AGUAZAAgAGIAeQAgAHQAaABlACAAYQBjAGMAcgBlAGQAaQB0AGUA\nZAAgAEMAZQByAHQAaQBmAGkAYwBhAHQAZQAgAEEAdQB0AGgAbwByAGkAdAB5AAoA\nCgQhBDUEQARCBDgERAQ4BDoEMARCACAEMgRLBDQEMAQ9ACAEMAQ6BDoEQAQ1BDQE\nOARCBD4EMgQwBD0EPQRLBDwAIARGBDUEPQRCBEAEPgQ8ACAEQQQ1BEAEQgQ4BEQE\nOAQ6BDAERgQ4BDgACgAKADwAaAB0AHQAcAA6AC8ALwB3AHcAdwAuAGMAegBvAC4A\nZwBvAHYALgB1AGEALwBjAGEALQByAGUAZwBpAHMAdAByAHkAPwB0AHkAcABlAD0A\nNAA+MB0GA1UdDgQWBBSM6l2egcS66fQ4KhdYIFY5bXF/ZzAfBgNVHSMEGDAWgBSM\n6l2egcS66fQ4KhdYIFY5bXF/ZzANBgkqhkiG9w0BAQUFAAOCAgEABvlBNLRGEeGY\nakIS6nRonNXSr4RsdQT2q4E4WCk2KHkSbyaOtlGNsj26yG2MSbNioECBivSJtJ79\n17r4AkdXlaAeswuGepyMK12OLdw6B29WVxRGGT3DaVuWwSrdCX6PANxc3AiU1R6R\nMLamU8gFpcp4BN7+rjDHXmAAh0/ZKS3YQiCdHwgfuv8dafYr19BcVg/1JaLIsJA4\n3aEdQQwT1m8DnteCcaunUDICO0+GVL/smnUTkhf8bvddtc1vKcQI4/YRbsorYdx5\npXZeEYhnE25P6c1B4I35fjaTAcflVk29OjdfF8E4Tgue9H1jEpgRe7wtavrM0ysd\nDxxFGEL9opKFMm6YMnVVQx005djAoM79p5vT7PzYio22NxMfHVFMuuBTgk3hwyuB\nE04gFZST0DdT3loJEqvK/9YC3jbhoFMqCHmXDAR2c9nST9S31H93OwMuboX8imxb\nev1uTnq/WA4aEPk746o9aZ63ejlYkXku6M1Xty8dASw08TNew9BdWntGMBvtOMmt\nKpzdmqVsj/4sbkydB/DQgQn/IJb1YDC6Z0oueF5P+liWssCUrCXXvzkVrmbc49d2\nQcks9TSocSYn7dhTX8EiWj4QVo1NWE72yWTXqd+4p8ON4C6MrMlQb3HV+gn0wf21\niUMOcicQN9Tvz+vvuV1QLLG+xxgeUUM=";
					chain[2] = X509Utils.loadCertFromBase64(chainCertBase64);
					return createPfx();
				}
				String prefix = " ...";
				if(isSmartCard)
	            	prefix = " SmartCard" + prefix;
	            else
	            	prefix = " Windows" + prefix;
	            System.out.println(prefix);
				boolean preSuccess = true;
	        	// Installs into MY through CryptoAPI with the friendly name. If that throws, the
	        	// error is shown and dll.installCertificate2 is tried with flag 65536, the same
	        	// value written elsewhere as 0x00010000.
	        	try{
					if(capi == null)
						capi = new GenP10CryptoAPI(dll);
					try{
						capi.installCertificate(certEncoded, friendlyName);
						System.out.println("Cертификат MY установлен успешно.");
					} 
					catch (Exception e){
						System.out.println("MY: " + resource.getString("error.certInstall") + "\n" + e.getMessage());
						jcsrError.showMessageError(resource.getString("error.certInstall") + "\n" + e.getMessage());
						preSuccess = dll.installCertificate2(certEncoded, 65536, "MY");
					}
					// preSuccess is false only when the fallback install returned false.
					if (!preSuccess) {
            			System.out.println("MY: "+resource.getString("error.certInstall"));
            			jcsrError.showMessageError(resource.getString("error.certInstall"));
            			return false;
            		}
					System.out.println("Cертификат MY установлен успешно.");
					
					//Проверяем цепочку в MY
					BigInteger sn = cert.getSerialNumber();
		            // Runs certutil -repairstore MY with the serial number in decimal, as
		            // BigInteger.toString gives it, and waits for it to finish. A non-zero exit
		            // code or a failure to start is only logged.
		            try {
		                String exec = "certutil -repairstore MY " + sn;
		                Process p = Runtime.getRuntime().exec(exec);
		                int rv = p.waitFor();
		                if (rv != 0)
		                    System.out.println("certutil -repairstore returned: " + rv);
		            } catch (Exception e) {
		                System.out.println("certutil -repairstore: " + e.toString());
		            }
		            // When the chain is not yet filled, picks the built-in pair by the user
		            // certificate's signature algorithm name: "RSA", or "DSTU" or the listed OID
		            // prefix. Only the RSA branch then removes certificates with the listed SHA-1
		            // thumbprints from the CA and MY stores.
		            if(certChainCount == 1){
		            	if(cert.getSigAlgName().contains("RSA")){
							String chainCertBase64 = "MIIHNjCCBR6gAwIBAgIDAp99MA0GCSqGSIb3DQEBBQUAMIGTMRkwFwYDVQQFExBV\nQS0yNTI3OTQ0MC0yMDE1MQswCQYDVQQGEwJVQTENMAsGA1UEBxMES3lpdjESMBAG\nA1UEChMJQU1CIEdyb3VwMSkwJwYDVQQLEyBDZXJ0aWZpY2F0ZSBBdXRob3JpdHkg\nRGVwYXJ0bWVudDEbMBkGA1UEAxMSQU1CIEdyb3VwLiBSb290IENBMB4XDTE1MDkw\nNjA5MDEwMFoXDTIwMDkwNTA5MDEwMFowgZsxIzAhBgNVBAMTGkNBIEludGVyLU1l\ndGwgQ0VTQVJJUy4gUlNBMQ0wCwYDVQQIEwRLaWV2MQ0wCwYDVQQHEwRLaWV2MRgw\nFgYDVQQKEw9JbnRlci1NZXRsIEx0ZC4xCzAJBgNVBAYTAlVBMRQwEgYDVQQLEwtN\nYWluIG9mZmljZTEZMBcGA1UEBRMQVUEtMjUyNzk0NDAtMjAwOTCBnzANBgkqhkiG\n9w0BAQEFAAOBjQAwgYkCgYEAoadWV0GoKWquT3izRx57VNv7dtpTp36REXKO6rYc\n+G1jhYP0zrfou32kmg6XU+jTgFnOD5nGNpaAB5prtYVBBzKU5Il/uxWyityueL8W\nW2iMEA796+/nJl5Bj+JD2ockBfluZjtbBXFOe6J45fO6k0JTci+/zQor4j57X6oA\noGcCAwEAAaOCAwswggMHMB0GA1UdDgQWBBQQr1TByOB24OzFHjc9lQPnWOG16DAf\nBgNVHSMEGDAWgBSM6l2egcS66fQ4KhdYIFY5bXF/ZzAOBgNVHQ8BAf8EBAMCAcYw\nGwYIKwYBBQUHAQMEDzANMAsGCSqGJAIBAQECATAeBgNVHREEFzAVgRN0ZWNoQGl0\nc3dheS5raWV2LnVhMEUGA1UdHwQ+MDwwOqA4oDaGNGh0dHA6Ly9jZXNhcmlzLml0\nc3dheS5raWV2LnVhL2NybC9yb290LmNhLnJzYSgzKS5jcmwwRgYDVR0uBD8wPTA7\noDmgN4Y1aHR0cDovL2Nlc2FyaXMuaXRzd2F5LmtpZXYudWEvY3JsL3Jvb3QuY2Eu\ncnNhKDMpKy5jcmwwggHTBgNVHSAEggHKMIIBxjALBgkqhiQCAQEBAgIwggG1BhAq\nhiQCAQEBC4+t4FEABwABMIIBnzA/BggrBgEFBQcCARYzaHR0cDovL2Nlc2FyaXMu\naXRzd2F5LmtpZXYudWEvcHVibGljL1N0YXRlbWVudC5hc3B4MIIBWgYIKwYBBQUH\nAgIwggFMHoIBSABUAGgAZQAgAEMAZQByAHQAaQBmAGkAYwBhAHQAZQAgAGkAcwAg\nAGkAcwBzAHUAZQBkACAAYgB5ACAAdABoAGUAIABhAGMAYwByAGUAZABpAHQAZQBk\nACAAQwBlAHIAdABpAGYAaQBjAGEAdABlACAAQQB1AHQAaABvAHIAaQB0AHkACgAK\nBCEENQRABEIEOAREBDgEOgQwBEIAIAQyBEsENAQwBD0AIAQwBDoEOgRABDUENAQ4\nBEIEPgQyBDAEPQQ9BEsEPAAgBEYENQQ9BEIEQAQ+BDwAIARBBDUEQARCBDgERAQ4\nBDoEMARGBDgEOAAKAAoAPABoAHQAdABwADoALwAvAHcAdwB3AC4AYwB6AG8ALgBn\nAG8AdgAuAHUAYQAvAGMAYQAtAHIAZQBnAGkAcwB0AHIAeQA/AHQAeQBwAGUAPQA0\nAD4wEgYDVR0TAQH/BAgwBgEB/wIBADANBgkqhkiG9w0BAQUFAAOCAgEAb+4cC3Qq\nRCO6EbQJ1F5XTDkT6n3aqa4O4gaHQpABhVDdl06qI0QzIi6K5OmZ2xEv4wqA7fpA\n14m20Ape04ZebB5XN6Vd2IRA9K2LHYswyGv64chFExEx8MbJpCWguzT36dZjNeR+\nS+C/WbXg7M7SY+tsnnUZmAdenGbvoJH/rnn5cWreGmwYyQ/nT9VOdHcogrv+rZ3I\nXBd7jHvSFvFcplknEBEUH5w7qi6pGEQIQup6zG9k+i/kWamLOe/KydnnAEL0NLh0\nUiQwza0VS2Xy3OBZADpuE0xO8ZlGXZgaraZV2/VxFhGGr+fkh15osjxGK61+ec+d\nJJWAulY3fEnD2iQIdw3W5WW3ZdN0FTF7c+K1a+1w+G68NNc8u7e5BegSgZUhGeX4\nrtPi+9IO44FqFi8q8saQQwMxNuiggLGef9AFewP6gJRiPTASeOUvwKD4ayQHgKmS\nEmHKMMyYlnbhCBbr2uiEakjtYBCQRrUYd3d5bg1QnXIh3qfF9rIKmCAO+jMhfM/v\n1fY9ayKiPUTnhIzFcqiqsC0wgnhMHGmLp2Tr2ONld0ETEPsNCG64ZRewL5nSpmh1\nKPAWJlG0WYCzCwPX1sOXZ/ll2HjUr69XgPze3Q5ZT39De7kxrYj1FMX7BQunBu7l\nFbcWY5mYwK/HMpe+RPhC8Oon7y1QQu7Zaj8=";
							chain[1] = X509Utils.loadCertFromBase64(chainCertBase64);
							chainCertBase64 = "MIIIIzCCBgugAwIBAgIDAp9wMA0GCSqGSIb3DQEBBQUAMIGTMRkwFwYDVQQFExBV\nQS0yNTI3OTQ0MC0yMDE1MQswCQYDVQQGEwJVQTENMAsGA1UEBxMES3lpdjESMBAG\nA1UEChMJQU1CIEdyb3VwMSkwJwYDVQQLEyBDZXJ0aWZpY2F0ZSBBdXRob3JpdHkg\nRGVwYXJ0bWVudDEbMBkGA1UEAxMSQU1CIEdyb3VwLiBSb290IENBMB4XDTE1MDkw\nNjA5MDAwMFoXDTIyMDkwNTA5MDAwMFowgZMxGTAXBgNVBAUTEFVBLTI1Mjc5NDQw\nLTIwMTUxCzAJBgNVBAYTAlVBMQ0wCwYDVQQHEwRLeWl2MRIwEAYDVQQKEwlBTUIg\nR3JvdXAxKTAnBgNVBAsTIENlcnRpZmljYXRlIEF1dGhvcml0eSBEZXBhcnRtZW50\nMRswGQYDVQQDExJBTUIgR3JvdXAuIFJvb3QgQ0EwggIiMA0GCSqGSIb3DQEBAQUA\nA4ICDwAwggIKAoICAQChw9ZzyUr4e1PpHiFITkS6+QekOitb0xN+BKVbB+7UmBak\np42rOavaG9+SpZQfhC+VgtiYkM6SkWkCr396IBjoFd95OK+tEbqsneyx5y3hyDtG\nqiReCzJW58YG/mRiaiARhy211WO96lgbeueDMbhGGOghoWexIfJUnxOTLkiFRo4O\nEDmD7pgImFDqdCrKsB1GN5qjXFrb1E6IGEA5116Yx48SbJvMvBalzym0ZObFnFxV\nTVfcpjgQ5E0s0sP3NYBvN59ZVgQrPSFZbhbbqNf5xhlkJ4381m8qHi7ZD4AWBIrJ\n/AOXs3qHciq/SmyZEToPQHZ2VASrYD/4XrNUQn783dFgY7ZBBBG8KLI5Kolu6OzF\nXo2BivpYkZ6+Bf5FckQlanczu5uXMTVglnym0NLQvdbKt4FVh49t/B6zuYqwuzh3\nywAlYaAfaMgN6ajrgp/VDIP5P9MLzlkier/fzyn9Sys409adp3FgNjqj3vdJq2XY\nGClCP7Vkx54EL20aNpC5kKM5alJDC0N6ZjMULA+XKQAPNPuc7KjMCUbQQ8KgeVw6\nUkp2I+Aj3oJN5WbvyrhE4xnAQ0cpgiJe0nKcguE6qLP0UQp4gsYZclKl4diAsbOX\ngFYGUB7QoFYt1B46CyJ+hVAOyJ5mFxQDIHPTCKVs4d0vfe78Nz9NT1CykUNuTQID\nCf/9o4ICfDCCAngwDwYDVR0TAQH/BAUwAwEB/zAOBgNVHQ8BAf8EBAMCAcYwHgYD\nVR0RBBcwFYETdGVjaEBpdHN3YXkua2lldi51YTAbBggrBgEFBQcBAwQPMA0wCwYJ\nKoYkAgEBAQIBMIIB1gYDVR0gAQH/BIIByjCCAcYwCwYJKoYkAgEBAQICMIIBtQYQ\nKoYkAgEBAQuPreBRAAcAATCCAZ8wPwYIKwYBBQUHAgEWM2h0dHA6Ly9jZXNhcmlz\nLml0c3dheS5raWV2LnVhL3B1YmxpYy9TdGF0ZW1lbnQuYXNweDCCAVoGCCsGAQUF\nBwICMIIBTB6CAUgAVABoAGUAIABDAGUAcgB0AGkAZgBpAGMAYQB0AGUAIABpAHMA\nIABpAHMAcwB1AGUAZAAgAGIAeQAgAHQAaABlACAAYQBjAGMAcgBlAGQAaQB0AGUA\nZAAgAEMAZQByAHQAaQBmAGkAYwBhAHQAZQAgAEEAdQB0AGgAbwByAGkAdAB5AAoA\nCgQhBDUEQARCBDgERAQ4BDoEMARCACAEMgRLBDQEMAQ9ACAEMAQ6BDoEQAQ1BDQE\nOARCBD4EMgQwBD0EPQRLBDwAIARGBDUEPQRCBEAEPgQ8ACAEQQQ1BEAEQgQ4BEQE\nOAQ6BDAERgQ4BDgACgAKADwAaAB0AHQAcAA6AC8ALwB3AHcAdwAuAGMAegBvAC4A\nZwBvAHYALgB1AGEALwBjAGEALQByAGUAZwBpAHMAdAByAHkAPwB0AHkAcABlAD0A\nNAA+MB0GA1UdDgQWBBSM6l2egcS66fQ4KhdYIFY5bXF/ZzAfBgNVHSMEGDAWgBSM\n6l2egcS66fQ4KhdYIFY5bXF/ZzANBgkqhkiG9w0BAQUFAAOCAgEABvlBNLRGEeGY\nakIS6nRonNXSr4RsdQT2q4E4WCk2KHkSbyaOtlGNsj26yG2MSbNioECBivSJtJ79\n17r4AkdXlaAeswuGepyMK12OLdw6B29WVxRGGT3DaVuWwSrdCX6PANxc3AiU1R6R\nMLamU8gFpcp4BN7+rjDHXmAAh0/ZKS3YQiCdHwgfuv8dafYr19BcVg/1JaLIsJA4\n3aEdQQwT1m8DnteCcaunUDICO0+GVL/smnUTkhf8bvddtc1vKcQI4/YRbsorYdx5\npXZeEYhnE25P6c1B4I35fjaTAcflVk29OjdfF8E4Tgue9H1jEpgRe7wtavrM0ysd\nDxxFGEL9opKFMm6YMnVVQx005djAoM79p5vT7PzYio22NxMfHVFMuuBTgk3hwyuB\nE04gFZST0DdT3loJEqvK/9YC3jbhoFMqCHmXDAR2c9nST9S31H93OwMuboX8imxb\nev1uTnq/WA4aEPk746o9aZ63ejlYkXku6M1Xty8dASw08TNew9BdWntGMBvtOMmt\nKpzdmqVsj/4sbkydB/DQgQn/IJb1YDC6Z0oueF5P+liWssCUrCXXvzkVrmbc49d2\nQcks9TSocSYn7dhTX8EiWj4QVo1NWE72yWTXqd+4p8ON4C6MrMlQb3HV+gn0wf21\niUMOcicQN9Tvz+vvuV1QLLG+xxgeUUM=";
							chain[2] = X509Utils.loadCertFromBase64(chainCertBase64);
							certChainCount = 3;
							try {
				            	// Each lookup is by thumbprint, and a match is deleted with both
				            	// flag values, 0x00020000 and 0x00010000. The CA lookups share one
				            	// try, so an exception in one skips the rest, while each MY lookup
				            	// has its own try.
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
		            		String chainCertBase64 = "MIIEtDCCBDCgAwIBAgIUMAR1He8seK4BAAAAAQAAABMAAAAwDQYLKoYkAgEBAQED\nAQEwgfoxPzA9BgNVBAoMNtCc0ZbQvdGW0YHRgtC10YDRgdGC0LLQviDRjtGB0YLQ\nuNGG0ZbRlyDQo9C60YDQsNGX0L3QuDExMC8GA1UECwwo0JDQtNC80ZbQvdGW0YHR\ngtGA0LDRgtC+0YAg0IbQotChINCm0JfQnjFJMEcGA1UEAwxA0KbQtdC90YLRgNCw\n0LvRjNC90LjQuSDQt9Cw0YHQstGW0LTRh9GD0LLQsNC70YzQvdC40Lkg0L7RgNCz\n0LDQvTEZMBcGA1UEBQwQVUEtMDAwMTU2MjItMjAxMjELMAkGA1UEBhMCVUExETAP\nBgNVBAcMCNCa0LjRl9CyMB4XDTEyMTIxMzE3MDAwMFoXDTE2MDYwNTA1MTE1Mlow\ngeIxCzAJBgNVBAYTAlVBMREwDwYDVQQHDAjQmtC40ZfQsjElMCMGA1UECgwc0KLQ\nntCSICfQhtC90YLQtdGALdCc0LXRgtC7JzE1MDMGA1UECwws0JLRltC00LTRltC7\nINC10LrRgdC/0LvRg9Cw0YLQsNGG0ZbRlyDQptCh0JoxRzBFBgNVBAMMPtCm0KHQ\nmiBUT0IgJ9CG0L3RgtC10YAt0JzQtdGC0LsnINCm0JXQl9CQ0KDQhtChLiDQlNCh\n0KLQoyDQn9CRMRkwFwYDVQQFExBVQS0yNTI3OTQ0MC0yMDEyMIGFMGAGCyqGJAIB\nAQEBAwEBMFEGDSqGJAIBAQEBAwEBAgUEQKnW60XxPHCCgMSWeyMfXq32WOukwDcp\nHTjZa/Alyk4X+OlyDcYVtDool18Lwd6jZDi1ZOosF5/QEj5tuPrFeQQDIQAEHhpQ\nsITKBvZhKO3MzJh1fZ/A/tm0pxGgKiSFa8nZAaOCAXgwggF0MA4GA1UdDwEB/wQE\nAwIBBjApBgNVHQ4EIgQg9A3Yn29BrHmpsa6TbEke3o9Y/ybFf+XLjzVI+CH8a4gw\nKwYDVR0jBCQwIoAgMAR1He8seK4VC6vvvv8Nq9v4LOVonutO0xCl+xM4+wowEgYD\nVR0TAQH/BAgwBgEB/wIBADAZBgNVHSABAf8EDzANMAsGCSqGJAIBAQECAjAeBggr\nBgEFBQcBAwEB/wQPMA0wCwYJKoYkAgEBAQIBMD0GA1UdHwQ2MDQwMqAwoC6GLGh0\ndHA6Ly9jem8uZ292LnVhL2Rvd25sb2FkL2NybHMvQ1pPLUZ1bGwuY3JsMD4GA1Ud\nLgQ3MDUwM6AxoC+GLWh0dHA6Ly9jem8uZ292LnVhL2Rvd25sb2FkL2NybHMvQ1pP\nLURlbHRhLmNybDA8BggrBgEFBQcBAQQwMC4wLAYIKwYBBQUHMAGGIGh0dHA6Ly9j\nem8uZ292LnVhL3NlcnZpY2VzL29jc3AvMA0GCyqGJAIBAQEBAwEBA28ABGxpIwKq\nu5U4xC0JqCy9Xiczu2Rd2t4lbP1i4yJI5IGJDMI07nEZp05PTEfNwTDAjef+jqO8\n9hovpWRYuh6vpKTCzZq8LQ/1y5Gslz6TI61eVL52MuOu58SdOEUJZue4n0GzViA9\nSfjY5C8G8AI=";
		            		chain[1] = X509Utils.loadCertFromBase64(chainCertBase64);
							chainCertBase64 = "MIIFWzCCBNegAwIBAgIUMAR1He8seK4BAAAAAQAAAAEAAAAwDQYLKoYkAgEBAQED\nAQEwgfoxPzA9BgNVBAoMNtCc0ZbQvdGW0YHRgtC10YDRgdGC0LLQviDRjtGB0YLQ\nuNGG0ZbRlyDQo9C60YDQsNGX0L3QuDExMC8GA1UECwwo0JDQtNC80ZbQvdGW0YHR\ngtGA0LDRgtC+0YAg0IbQotChINCm0JfQnjFJMEcGA1UEAwxA0KbQtdC90YLRgNCw\n0LvRjNC90LjQuSDQt9Cw0YHQstGW0LTRh9GD0LLQsNC70YzQvdC40Lkg0L7RgNCz\n0LDQvTEZMBcGA1UEBQwQVUEtMDAwMTU2MjItMjAxMjELMAkGA1UEBhMCVUExETAP\nBgNVBAcMCNCa0LjRl9CyMB4XDTEyMDkyODE5NTMwMFoXDTIyMDkyODE5NTMwMFow\ngfoxPzA9BgNVBAoMNtCc0ZbQvdGW0YHRgtC10YDRgdGC0LLQviDRjtGB0YLQuNGG\n0ZbRlyDQo9C60YDQsNGX0L3QuDExMC8GA1UECwwo0JDQtNC80ZbQvdGW0YHRgtGA\n0LDRgtC+0YAg0IbQotChINCm0JfQnjFJMEcGA1UEAwxA0KbQtdC90YLRgNCw0LvR\njNC90LjQuSDQt9Cw0YHQstGW0LTRh9GD0LLQsNC70YzQvdC40Lkg0L7RgNCz0LDQ\nvTEZMBcGA1UEBQwQVUEtMDAwMTU2MjItMjAxMjELMAkGA1UEBhMCVUExETAPBgNV\nBAcMCNCa0LjRl9CyMIIBUTCCARIGCyqGJAIBAQEBAwEBMIIBATCBvDAPAgIBrzAJ\nAgEBAgEDAgEFAgEBBDbzykDGaaTaFzFJyhLDLa4Ya1Osa8Y2WZferq6K0tiI+b/V\nNAFpTvnEJz2M/m3Cj3BqD0kQzgMCNj//////////////////////////////////\n/7oxdUWACajApyTwL4Gqih/Lr4DZDHqVEQUEzwQ2fIV8lMVDO/2ZHhfCJoQGWFCp\noknte8JJrlpOh4aJ+HLvetUkCC7DA46a7ee6a6Ezgdl5umIaBECp1utF8TxwgoDE\nlnsjH16t9ljrpMA3KR042WvwJcpOF/jpcg3GFbQ6KJdfC8Heo2Q4tWTqLBef0BI+\nbbj6xXkEAzkABDa2G/m9S2LKqyw5UPXFHV+oDXB+AHtSW3BnZ9zlzRuvbido2tDG\nqE/CL5kFHZE0NfTrHrGa1USjggE6MIIBNjApBgNVHQ4EIgQgMAR1He8seK4VC6vv\nvv8Nq9v4LOVonutO0xCl+xM4+wowKwYDVR0jBCQwIoAgMAR1He8seK4VC6vvvv8N\nq9v4LOVonutO0xCl+xM4+wowDgYDVR0PAQH/BAQDAgEGMBkGA1UdIAEB/wQPMA0w\nCwYJKoYkAgEBAQICMBIGA1UdEwEB/wQIMAYBAf8CAQIwHgYIKwYBBQUHAQMBAf8E\nDzANMAsGCSqGJAIBAQECATA9BgNVHR8ENjA0MDKgMKAuhixodHRwOi8vY3pvLmdv\ndi51YS9kb3dubG9hZC9jcmxzL0NaTy1GdWxsLmNybDA+BgNVHS4ENzA1MDOgMaAv\nhi1odHRwOi8vY3pvLmdvdi51YS9kb3dubG9hZC9jcmxzL0NaTy1EZWx0YS5jcmww\nDQYLKoYkAgEBAQEDAQEDbwAEbPF4bx7drDxzzYABhB33Y0MQ+/N5FuPl7faVx/es\nV5n5DXg5TzZovzZeICB5JHPLcbdeCq6aGwvXsgybt34zqf7LKmfq0rFNYfXJVWFH\n4Tg5sPA+fCQ+T0O35VN873BLgTGz7bnHH9o8bnjwMA==";
							chain[2] = X509Utils.loadCertFromBase64(chainCertBase64);
							certChainCount = 3;
		            	}
		            }
		            // Checks the root before the intermediate. The root's SHA-1 thumbprint is
		            // looked up in ROOT. If absent, the root is installed with flag 0x00010000,
		            // then 0x00020000 on failure. If present, its self-signature is checked; when
		            // that fails, the stored copy is deleted and the root is reinstalled once it
		            // is gone. ca ends up as the stored copy or chain[2].
		            if(certChainCount == 3){
		            	X509Certificate ca = chain[2];
		            	// The digest comes from the "AMB" provider. The same instance hashes the
		            	// intermediate below, since digest() resets it.
		            	MessageDigest md = MessageDigest.getInstance("SHA1", "AMB");
		                String thumbHex = Hex.encode(md.digest(chain[2].getEncoded()));
		                byte[] storedCA = dll.getCertByThumbprint("ROOT", thumbHex);
		                if(storedCA == null || storedCA.length == 0){
		                	installed = dll.installCertificate2(chain[2].getEncoded(), 0x00010000, "ROOT");
							if(!installed)
								installed = dll.installCertificate2(chain[2].getEncoded(), 0x00020000, "ROOT");
			            	System.out.println("Инсталляция сертификата ROOT = " + installed);
		            	}
		            	else{
		            		ca = PKIUtils.loadCertFromBytes(storedCA);
		                	try{
		                		ca.verify(ca.getPublicKey());
			                	System.out.println("Структура и подпись сертификата ROOT проверены успешно.");
			                }
			                catch (Exception e){
			                	System.out.println("Структура и подпись сертификата ROOT: " + e.toString());
			                	// the stored ROOT is broken: remove it and reinstall if it is really gone
			                	dll.deleteCert(storedCA, "ROOT", 0x00010000);
				            	byte[] stillStored = dll.getCertByThumbprint("ROOT", thumbHex);
				            	if(stillStored == null || stillStored.length == 0)
				            		installed = dll.installCertificate2(chain[2].getEncoded(), 0x00010000, "ROOT");
			                }
		                	if(installed)
			            		System.out.println("ROOT сертификат уже был установлен ранее.");
		            	}
		                if(!installed)
		                	System.out.println("ROOT сертификат имеет проблемы, требуется установить через mmc-консоль.");
		                // The intermediate is handled only when the root step ended installed. It
		                // follows the same scheme in the CA store, but its stored copy is verified
		                // against the root's public key.
		                if(installed){
		                	thumbHex = Hex.encode(md.digest(chain[1].getEncoded()));
		                	byte[] storedSubCA = dll.getCertByThumbprint("CA", thumbHex);
		                	if(storedSubCA == null || storedSubCA.length == 0){
		                		installed = dll.installCertificate2(chain[1].getEncoded(), 0x00010000, "CA");
								if(!installed)
									installed = dll.installCertificate2(chain[1].getEncoded(), 0x00020000, "CA");
								System.out.println("Инсталляция сертификата CA = " + installed);
		                	}
		                	else{
		                		X509Certificate subCa = PKIUtils.loadCertFromBytes(storedSubCA);
			                	try{
			                		subCa.verify(ca.getPublicKey());
				                	System.out.println("Структура и подпись сертификата CA проверены успешно.");
				                }
				                catch (Exception e){
				                	dll.deleteCert(storedSubCA, "CA", 0x00010000);
					            	byte[] stillStored = dll.getCertByThumbprint("CA", thumbHex);
					            	if(stillStored == null || stillStored.length == 0)
					            		installed = dll.installCertificate2(chain[1].getEncoded(), 0x00010000, "CA");
				                }
			                	if(installed)
			            			System.out.println("CA сертификат уже был установлен ранее.");
			            		else
		                			System.out.println("CA сертификат имеет проблемы, требуется установить через mmc-консоль.");
		                	}
		            	}
		                else
		                	System.out.println("CA сертификат не установлен иза-за ошибки кoрневого сертификата.");
	            	}
	            // Warns when either step failed, then writes the PFX backup in any case. The
	            // return value of createPfx does not affect ret.
	            if (!installed || !preSuccess) {
	    			jcsrError.showMessageWarning("С установкой сертификатов в системе Windows были проблемы.\nВозможно у Вас нет прав в системе, обратитесь к специалистам.\n\nСейчас будет создана резервная копия (pfx-файл), с которой можно работать,\nвыбрав этот pfx-файл ключа при выполнении операции подписания документов.\n");
	    		}
	        	
	    		createPfx();
		        }
	    		catch (Exception e){
	    			installed = false;
	    			jcsrError.showMessageError(resource.getString("error.certInstall") + "\n" + e.getMessage());
	    			System.out.println(resource.getString("error.certInstall") + "\n" + e.getMessage());
	    		}
	    		// For smart-card providers, a successful MY install is followed by a second
	    		// install through dll with flag 0x00010000. Any native error code marks it failed.
	    		if (preSuccess && isSmartCard) {
	    			try{
	    				installed = dll.installCertificate2(certEncoded, 0x00010000, "MY");
	    				if (!installed || dll.lastError != 0 || dll.lastWindowsError != 0){
	    					jcsrError.showMessageError(resource.getString("error.certInstall") + "\n" + jcsrError.getErrorString(dll.lastError, dll.lastWindowsError));
	    					System.out.println("MY in Windows store ERROR: " + jcsrError.getErrorString(dll.lastError, dll.lastWindowsError));
	    					installed = false;
	    				}
	    			}
	    			catch (Exception e){
	    				System.out.println("MY in Windows store ERROR: " + e.toString());
	    				installed = false;
	    			}
	    		}
	    		// The MY result requires both the first install and the later chain and smart-card
	    		// steps to succeed.
	    		ret = installed && preSuccess;
	        }
	        else if(isWindows){
				//install certificates to Windows storage
	        	String thumbHex = Hex.encode(MessageDigest.getInstance("SHA1", "AMB").digest(cert.getEncoded()));
	        	if("ROOT".equalsIgnoreCase(store)){
	        		byte[] storedCA = dll.getCertByThumbprint("ROOT", thumbHex);
		        	if(storedCA != null && storedCA.length > 0){
		        		System.out.println("ROOT certificate already installed.");
		        		return createPfx();
		        	}
	        	}
	        	else if("CA".equalsIgnoreCase(store)){
	        		byte[] storedCA = dll.getCertByThumbprint("CA", thumbHex);
		        	if(storedCA != null && storedCA.length > 0){
		        		System.out.println("CA certificate already installed.");
		        		return true;
		        	}
	        	}
	    		// Tries flag 0x00020000 first and 0x00010000 second, the reverse of the order used
	    		// for ROOT and CA in the MY branch.
	    		ret = dll.installCertificate2(cert.getEncoded(), 0x00020000, store);
	            if (!ret){
	            	ret = dll.installCertificate2(cert.getEncoded(), 0x00010000, store);
	            }
	            if (!ret){
	            	String errorText = resource.getString("error.certInstall") + "\n" + store + ": ";
	            	// Native error -1400 gets the no-permission message; other non-zero codes are
	            	// mapped to text.
	            	if(dll.lastError == -1400){
	            		jcsrError.showMessageError(errorText + resource.getString("error.noCertPerm"));
	            	}
	            	else if (dll.lastError != 0 || dll.lastWindowsError != 0){
	            		jcsrError.showMessageError(errorText + jcsrError.getErrorString(dll.lastError, dll.lastWindowsError));
	    	        }
	            }
	            // After a successful RSA install, removes the three CA-store certificates with the
	            // listed thumbprints, each with both flag values.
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
				// Reached for a Windows ROOT install when the running flag, the result, chain[0]
				// or privateKey is missing. The values are logged and false is returned.
				System.out.println("Нельзя создать резервную копию " + installCert + " " + ret + " " + chain);
				return false;
			}
		}
		catch(Exception e){
			// Any exception, such as a parse or native failure, is shown together with the store
			// name and gives false.
			jcsrError.showMessageError(jcsrError.getErrorString("error.error") + "\n" + store + " certificate: " + e.toString());
			return false;
		}
	}

	// ---------------------------------------------- //
	// 			createPfx()							--------------- //
	// ---------------------------------------------- //
	private synchronized boolean createPfx() {
		// Writes the PFX backup for chain[0] through saveBackupPfx when export is allowed and the
		// certificate is not DSTU; both skipped cases count as success. When export is allowed,
		// chain[0] is read without a check, so it must be set. Without export permission a warning
		// is shown and true returned, so callers cannot tell a skipped backup from a written one.
		if (!isExportable) {		// Разрешен или нет экспорт ключа
			jcsrError.showMessageWarning(resource.getString("message.noExportable"));
			return true;
		}
		// A signature algorithm name containing "DSTU" or the listed OID prefix returns true
		// without writing a file.
		if(chain[0].getSigAlgName().indexOf("DSTU") == -1 && chain[0].getSigAlgName().indexOf("1.2.804.2.1.1") == -1){
			System.out.println("\nСоздать PFX файл...");
			
			try {
				// The public saveBackupPfx returns a file name or "", never null, so success means
				// a non-empty name.
				String		fileName = saveBackupPfx();
				if (fileName != null) {
					return !fileName.isEmpty();
				}
				else
					System.out.println("Резервная копия не создана.");
			}
			catch (Exception e) {
				System.out.println("ERROR: " + e.toString());
			}
			return false;
		} else {
			return true;
		}
	}	// createPfx()
	
	// ---------------------------------------------- //
	// 			installCertificate()				--------------- //
	// ---------------------------------------------- //
	public boolean installCertificate(final String certBase64, final String storeName) {        
	    // Public entry that runs installCert with the applet's own permissions for a named store
	    // such as "ROOT" or "CA".
	    return AccessController.doPrivileged(
				    new PrivilegedAction<Boolean>() {
				        public synchronized Boolean run() {
					    return installCert(certBase64, storeName);
				        }
				    });
	}
	
	/**
	 * Installs a PEM bundle one certificate at a time, in the order given, and stops at the first
	 * failure.
	 */
	public boolean installCertChain(String certsP7) {
		if (certsP7 != null && !certsP7.isEmpty()) {
			// Splitting on the BEGIN marker drops anything before the first certificate. For
			// "-----BEGIN CERTIFICATE-----\nA\n-----END CERTIFICATE-----\n-----BEGIN
			// CERTIFICATE-----\nB\n-----END CERTIFICATE-----", the pieces are "", "\nA\n-----END
			// CERTIFICATE-----\n" and "\nB...", giving two certificates. Text with no marker gives
			// none, and the method then returns true.
			String[] certsArray = certsP7.split("-----BEGIN CERTIFICATE-----");
			String[] certChain = new String[certsArray.length-1];
			for(int i = 0; i < certChain.length; i++){
                                certChain[i] = "-----BEGIN CERTIFICATE-----\n" + certsArray[i+1];
                                // Rebuilds each piece as PEM, adding a line break before the END
                                // marker.
                                certChain[i] = certChain[i].replaceAll("-----END CERTIFICATE-----", "\n-----END CERTIFICATE-----");
                                System.out.println(certChain[i]);
			}
			boolean		result = true;
			// certChainCount takes the number of certificates, and that value steers the other
			// methods. With two certificates it is neither 1 nor 3, so installCertificate does not
			// fill the built-in chain and installCert does not run the root and intermediate
			// checks.
			certChainCount = certChain.length;
			System.out.println("Install certificates: " + certChainCount);
			for (int i = 0; i < certChainCount; i++) {
				// Все цепочка сертификатов
				if (result)
					result = installCertificate(certChain[i]);
				else
					break;
			}

			return result;
		}	// if

		else {
			System.out.println("Certificate not present.");
			jcsrError.showMessageError(
					jcsrError.getErrorString("error.error") + "\n" + resource.getString("error.certsP7Null") + "\n");
		}

		return false;
	}	// installCertChain

	/**
	 * Shows a certificate. On Windows it writes the DER bytes to cert.cer in the temp directory
	 * and opens it with the desktop handler. Elsewhere it fills the viewer dialog with the
	 * certificate and the current chain. Text without "MII" gets the no-certificate message.
	 */
	public void viewCert(final String certBase64) {
		// ---------------------------------------
		// 			Проверка строки
		// ---------------------------------------
		if (certBase64 != null && !certBase64.equals("") && certBase64.indexOf("MII") != -1) {
			
			// ---------------------------------------
			// 		Для Windows : открыть сертификат системой
			// ---------------------------------------
			if (isWindows) {
				AccessController.doPrivileged(
						new PrivilegedAction<Object>() {
							public synchronized Object run() {
								// Получить сертификат
								try {
									certByte = PKIUtils.loadCertFromBase64(certBase64).getEncoded();
								} catch (Exception e) {
									jcsrError.showMessageError(jcsrError.getErrorString("error.error") + "\n" + e.getMessage());
									return null;
								}

								try {
									// The file is marked for removal at JVM exit and is
									// overwritten on each call.
									String certPath = System.getProperty("java.io.tmpdir") + "cert.cer";
									File file = new File(certPath);
									file.deleteOnExit();
									FileOutputStream out = new FileOutputStream(file);
									try {
										out.write(certByte);
										out.flush();
									} finally {
										out.close();
									}
									
									// Opening needs Desktop support and the OPEN action, and each
									// missing one gets its own message.
									Desktop desktop = null;
									
									// Открыть файл сертификата системным приложением
									if (Desktop.isDesktopSupported()) {				    	
										desktop = Desktop.getDesktop();
											if (desktop.isSupported(Desktop.Action.OPEN))
											{
												try	{
													desktop.open(new File(certPath));
												} catch (Exception e) {
													jcsrError.showMessageError(resource.getString("error.error") + "\n" + e.toString());
												}
											}								
											else
												jcsrError.showMessageError(resource.getString("error.error") + "\n" + "Desktop OPEN action not supported...");	
										} else
											jcsrError.showMessageError(resource.getString("error.error") + "\n" + "Desktop not supported...");
								}
								catch (AccessControlException e) {
									jcsrError.showMessageError(resource.getString("error.error") +
											"\n" + e.getMessage());
								}
								catch (Exception e) {
									jcsrError.showMessageError(resource.getString("error.error") +
											"\n" + e.getMessage());
								}
								return null;
							}
						});			
			}
 			else {
 				// The viewer's second argument says whether a private key is held in this JVM. The
 				// chain passed may contain null slots.
 				try{
					if(chain != null && chain.length > 0){
						certViewDialog.setCertificate(PKIUtils.loadCertFromBase64(certBase64), privateKey != null,true);
						certViewDialog.setCertChain(chain);
						certViewDialog.setVisible(true);
					}
				} catch(Throwable e){
					jcsrError.showMessageError(jcsrError.getErrorString("error.error") + "\n" + e.getMessage());
				}
 			   
			}
		}
		 else {
		    jcsrError.showMessageError(jcsrError.getErrorString("error.error") +
		    					"\n" + resource.getString("error.certsP7Null"));
		}
	}
	
	// ---------------------------------------------- //
	// 			saveBackupPfx()						--------------- //
	// ---------------------------------------------- //
	public String saveBackupPfx() {
		int 		result = 0;
		String		message = null;

		try {
			// Работаем с системным диалогом на Windows
			if (isWindows) {
				// получаем путь
				parentDirectory = FileSystemView.getFileSystemView().getHomeDirectory().getAbsolutePath();
				passwDialog.setTitle(resource.getString("passw.title.win"));
				String fileName = saveBackupPfx(parentDirectory);
				if (fileName != null) {
					message = resource.getString("button.saveAs.OK") + "\n" + fileName +
							  "\n\n" +	resource.getString("pfx.recom") + "\n" + resource.getString("pfx.recom1") +
							  "\n\n";
					jcsrError.showMessageInfo(message);
					// Резервная копия сохранена, Завершить...
					result = 1;
				} else {
					fileName = "";
				}
				// fileName is the inner call's result, or "" when that result was null.
				return fileName;
			} else {
				// Ситуация: нет системного браузера/диалога...
				// 1. Нет директории KeyStore : создать
				// 2. Не можем создать KeyStore
				// 3. Нет никакого диалога для работы....
				String fileName = "";
				// 1.
				parentDirectory = System.getProperty("user.home") + File.separator + "Keystore";
				File file = new File(parentDirectory);
				
				// нет директории keystore
				if (!file.exists()) {
					// If ~/Keystore cannot be created, the user is asked for a directory, at most
					// twice. directoryChooser sets parentDirectory to the parent of the pick, and
					// the assignment here then replaces it with the pick itself, so /home/u/keys
					// is kept rather than /home/u.
					if (!file.mkdir()) {
						// Не можем сделать эту директорию....
						System.out.println("Make directory: false [" + parentDirectory + "]");				
						message = resource.getString("error.keystore.created1") + "\n" +
								  resource.getString("error.keystore.created2") + "\n" +
								  resource.getString("error.keystore.created3");
						jcsrError.showMessageError(message);
						parentDirectory = directoryChooser();
						// Диалог не возвратил путь
						if (parentDirectory == null) {
							message = resource.getString("error.keystore.noselected") + "\n\n" +
									  resource.getString("error.keystore.key.nosaved");
							jcsrError.showMessageError(message);
							parentDirectory = directoryChooser();
							if (parentDirectory ==  null) {
								message = resource.getString("error.keystore.noselected") + "\n\n" +
										  resource.getString("error.keystore.key.nosaved");
								jcsrError.showMessageError(message);
								return "";
							}
						}	// if (parentDirectory == null)
						// : получен путь
						else {
							// When the first pick succeeds, a backup is written here and again by
							// step 2 below into the same directory. Both writes use the same file
							// name, so the second replaces the first.
							fileName = saveBackupPfx(parentDirectory);
							if (fileName != null) {
								result = 1;
							}
						}
					}	// if (!file.mkdir())
					else {
						System.out.println("Make Directory: true [" + parentDirectory + "]");
					}
				}	// if (!file.exists())
				// 2.: не NULL... существует директория...
				if (parentDirectory != null) {
					// Step 2 runs for an existing or newly created ~/Keystore and for a picked
					// directory. A non-empty name marks success.
					passwDialog.setTitle(resource.getString("passw.title.nowin"));
					fileName = saveBackupPfx(parentDirectory);
					if (fileName != null && !fileName.isEmpty()) {
						result = 1;
					}
				}
				else {
					message = resource.getString("error.keystore.created1") + "\n" +
							  resource.getString("error.keystore.created2") + "\n" +
							  resource.getString("error.keystore.created3");
					jcsrError.showMessageError(message);
				}

				// Резервная копия НЕ сохранена, Завершить...
				if (result == 0)
					return "";
				
				// 3. Резервная копии получена, попросить еще раз такую же, но в другое место
				String homeDirectory = FileSystemView.getFileSystemView().getHomeDirectory().getAbsolutePath();
				// Step 3 writes a second copy to the home directory. A failure there shows a
				// message and gives "" even though step 2 succeeded.
				passwDialog.setTitle(resource.getString("passw.title.win"));
				fileName = saveBackupPfx(homeDirectory);
				if (fileName != null) {
					message = resource.getString("button.saveAs.OK.pfx") + "\n" + fileName +
							  "\n\n" +	resource.getString("pfx.recom") + "\n" + resource.getString("pfx.recom1") +
							  "\n\n";
					jcsrError.showMessageInfo(message);
				}
				else {
					message = resource.getString("button.saveAs.err");
					jcsrError.showMessageError(message);
					fileName = "";
				}
				return fileName;
			}	// else
		} catch (Throwable e) {
			message = resource.getString("error") + "\n" + e.toString();
			System.out.println(message);
			jcsrError.showMessageError(message);
		}

		return "";
	}	// saveBackupPfx()

    /**
     * Writes one backup into strDir and returns its path, or returns null after showing an error.
     * RSA certificates, whose key and signature are both RSA, become a password-protected PKCS#12
     * file. Other certificates have their container file copied on Windows and give null
     * elsewhere.
     */
    private String saveBackupPfx(String strDir){
		try {			
			String strResultFile = null;
			X509Certificate cert = chain[0];
			boolean isRsa = cert.getPublicKey().getAlgorithm().indexOf("RSA") != -1 
					&& cert.getSigAlgName().indexOf("RSA") != -1;
			strResultFile = strDir + File.separator;
					
			//- непригодный сертификат -//
			if (!isRsa) {
				//- файл контейнера -//
				if(isWindows) {
					// For non-RSA keys on Windows, token1.dat is copied into strDir from the
					// directory named by the StoreDir registry value. The target path is returned
					// whether or not the copy happened.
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
								// The registry bytes are read as text in the default charset and
								// trimmed, and a trailing backslash is added when missing, so
								// "C:\Store" becomes "C:\Store\token1.dat".
								String strPath = new String(bResult).trim();
								if(strPath.lastIndexOf("\\") < strPath.length() - 1)
									strPath = strPath + "\\";
								strPath += strTk1;
								File file2 = new File(strPath);
								if (file2.exists()) {
									//- копирование -//
									FileInputStream in = new FileInputStream(file2);
									// available() is taken as the whole file size, and one read
									// fills the buffer.
									byte[] b = new byte[in.available()];
									in.read(b);
									in.close();
									
									FileOutputStream fos = new FileOutputStream(strResultFile);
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
					return strResultFile;
				}
				return null;
			} 

			// The SHA-1 thumbprint in hex identifies the certificate for the Windows export. A
			// digest failure shows a message and gives null.
			String strThumb = null;
			try{
				byte[] cr = cert.getEncoded();
				MessageDigest md = MessageDigest.getInstance("SHA1", "AMB");
				strThumb = Hex.encode(md.digest(cr));
			} catch (Exception e) {
				if(isWindows)
					jcsrError.showMessageError(resource.getString("button.saveAs.err") + "\n" + e.toString() + "\n\n");
				else
					jcsrError.showMessageError(resource.getString("button.saveAs.err.pfx")  + "\n" + e.toString() + "\n\n");
				return null;
			}
			
			// The file name is the friendly name, or the subject CN when that is empty, then "_",
			// the serial's bytes in upper-case hex, and ".pfx". Serial 0x01A2 gives bytes 01 A2
			// and "Key1_01A2.pfx". Serial 0x80 gives bytes 00 80, because toByteArray adds a sign
			// byte, so the name is "Key1_0080.pfx".
			if(friendlyName == null || friendlyName.isEmpty())
				strResultFile += X509Utils.getSubjectDNField(cert, "CN");
			else
				strResultFile += friendlyName;
			strResultFile += "_" + Hex.encode(cert.getSerialNumber().toByteArray()).toUpperCase() + ".pfx";
			System.out.println("Файл PFX: " + strResultFile);

			// The modal dialog blocks here until it is closed. A null password means the user
			// cancelled, and nothing is written.
			passwDialog.setVisible(true);
			String password = passwDialog.getPassword();
			passwDialog.setVisible(false);			
			if(password == null){
				System.out.println("ПИН не задан.");
				return null;
			}
			try {
				//-Convert CER->PFX +CP-//
				if(isWindows){
					// Exports the MY-store certificate with that thumbprint, with its key, into
					// the file. Success is read from the error fields, which must both be
					// non-negative.
					dll.exportToPFX("MY", 0x10000, strThumb, strResultFile, password);
					if(dll.lastError >= 0 && dll.lastWindowsError >= 0)
						return strResultFile;
					
					JOptionPane.showMessageDialog(null, jcsrError.getErrorString(dll.lastError, dll.lastWindowsError) + "\n"
					   								  , resource.getString("error"), JOptionPane.ERROR_MESSAGE);
					return null;
				} else {
					// Off Windows, builds a PKCS#12 store with the "AMB" provider under a random
					// UUID alias. It holds privateKey and the chain, and the same password
					// protects both the key and the file.
					KeyStore keyStore = KeyStore.getInstance("PKCS12", "AMB");
					keyStore.load(null, password.toCharArray());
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
					// privateKey must have been created by generatePkcs10 in this JVM. The whole
					// three-slot array is passed as the chain.
					keyStore.setKeyEntry(alias, privateKey, password.toCharArray(), chain);
					FileOutputStream fos = new FileOutputStream(strResultFile);
					keyStore.store(fos, password.toCharArray());
					fos.close();
					// The file's existence is the success test. On success, the path and
					// certificate details are recorded in the properties file.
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
				// The library's chain-validity message is replaced with the localized text.
				String strError = e.getMessage();
				if(strError.indexOf("Certificate chain is not valid") != -1)
					strError = resource.getString("chain.bad");
				
				if(isWindows)
					jcsrError.showMessageError(resource.getString("button.saveAs.err") + "\n" + strError);
				else
					jcsrError.showMessageError(resource.getString("button.saveAs.err.pfx") + "\n" + strError);
				return null;
			}
		} catch(Throwable e){
			// Outer catch for everything else, including errors from the non-RSA copy; it maps the
			// chain message the same way.
			String strError = resource.getString("error") + "\n" + e.getMessage();
			if(strError.indexOf("Certificate chain is not valid") != -1)
				strError = resource.getString("button.saveAs.err.pfx") + "\n" + resource.getString("chain.bad") + "\n";
			System.out.println(strError);
			jcsrError.showMessageError(strError);
			return null;
		}
	}

	/**
	 * Loads or creates Signer.properties in a per-OS settings folder: %APPDATA%\AMB\SignerApplet
	 * on Windows, ~/Library/Application Support/AMB/SignerApplet on Mac OS, ~/.AMB/SignerApplet
	 * elsewhere. A new file gets owner read and write flags and empty defaults, while an existing
	 * one is loaded. Either way the file is written back at the end.
	 */
	private void createProperties(){
		String appName = "SignerApplet";
		String companyName = "AMB";
		String strPath = System.getProperty("user.home")
   			                                  + File.separator;
		String strOS = System.getProperty("os.name").toUpperCase();
		// Choose the settings directory by OS
		if (strOS.indexOf("WINDOWS") != -1) {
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
		if (!f.exists())
			f.mkdirs();
		properties = new Properties();
		propertiesFile = new File(f.getAbsolutePath(), "Signer.properties");
		if (!propertiesFile.exists()){
			try{
				propertiesFile.createNewFile();
				propertiesFile.setWritable(true, true);
				propertiesFile.setReadable(true, true);
				
				properties.setProperty("temp.directory", System.getProperty("user.home") + File.separator); 
				properties.setProperty("user.pfx", ""); //Путь к PFX, который запомнился в прошлый раз
				properties.setProperty("user.cert", "");
				properties.setProperty("user.cert.issuer", "");
				properties.setProperty("user.cert.dateFrom", "");
				properties.setProperty("user.cert.dateTo", "");
				// Store current values
				FileOutputStream outputStream = new FileOutputStream(propertiesFile);
				try {
					// Set comment
					properties.store(outputStream, "---Signer Applet properties---");
				} finally {
					// Close file output stream
					outputStream.close();
				}
			} catch (IOException e){
				System.out.println("Create properties file: " + e.toString());
			}
		} else {
			try {
				// Open input stream
				FileInputStream inputStream = new FileInputStream(propertiesFile);
				try {
					// Load properties
					properties.load(inputStream);
				} finally {
					// Close input stream
					inputStream.close();
				}
			} catch (IOException e) {
				// Off Windows a permission error is shown with a hint. All load errors are logged,
				// and the defaults below fill the gaps.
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
			try {
				// Set comment
				properties.store(outputStream, "---Signer Applet properties---");
			} finally {
				// Close file output stream
				outputStream.close();
			}
		} catch (IOException e) {
			System.out.println("Save properties file: " + e.toString());
		}
	}

	/**
	 * Formats with the default date-time style but with a calendar for the bundle's locale. A null
	 * date gives null.
	 */
	private String getLocalDateTime(Date date){
		if (date == null) return null;
		DateFormat localDateTime = DateFormat.getDateTimeInstance();
		localDateTime.setCalendar(Calendar.getInstance(resource.getLocale()));
		return localDateTime.format(date);
	}
	
	/**
	 * Records the backup path, the certificate's subject CN, issuer CN and validity dates in the
	 * properties, then rewrites the file. A missing CN falls back to the whole DN string, and a
	 * missing date becomes a single space. Errors are shown rather than thrown.
	 */
	private void saveToWebConfig(String pfxPath, X509Certificate cert){
		try{
			if (null == properties) createProperties();
			
			properties.setProperty("user.pfx", pfxPath);
			String subjectCN = PKIUtils.getPrincipalField(cert.getSubjectDN(), "CN");
			if (null==subjectCN || subjectCN.equals("")) subjectCN = cert.getSubjectDN().toString();
			properties.setProperty("user.cert", subjectCN);
			String issuerCN = PKIUtils.getPrincipalField(cert.getIssuerDN(), "CN");
			if (null==issuerCN || issuerCN.equals("")) issuerCN = cert.getIssuerDN().toString();
			properties.setProperty("user.cert.issuer", issuerCN);
			
			Date dateFrom = cert.getNotBefore();
			String dateFromStr;
			if (null!=dateFrom) dateFromStr=getLocalDateTime(dateFrom); else dateFromStr=" ";
			properties.setProperty("user.cert.dateFrom", dateFromStr);
			
			Date dateTo = cert.getNotAfter();
			String dateToStr;
			if (null!=dateTo) dateToStr=getLocalDateTime(dateTo); else dateToStr=" ";
			properties.setProperty("user.cert.dateTo", dateToStr);

			FileOutputStream propFile = new FileOutputStream(propertiesFile);
			try {
				properties.store(propFile,"---Signer Applet properties---");
			} finally {
				propFile.close();
			}
		}catch(Exception e2){
			jcsrError.showMessageError("\n"+resource.getString("error")+"\n"+e2.toString()+"\n\n");
		}
	}

	/**
	 * Asks the user for a directory. On approval it returns the absolute path and stores the
	 * directory's parent in parentDirectory as the next starting point. Cancel returns null and
	 * leaves the field unchanged.
	 */
	public String directoryChooser(){
		String result = null;
		JFileChooser filechooser = new JFileChooser();
    	filechooser.setLocale(locale);
        SwingUtilities.updateComponentTreeUI(filechooser);
    	filechooser.setDialogTitle(resource.getString("button.select.directory_t"));
    	filechooser.setApproveButtonText(resource.getString("button.select.directory"));
    	filechooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    	if (parentDirectory != null) filechooser.setCurrentDirectory(new File(parentDirectory));
		int returnVal = filechooser.showOpenDialog(null);
		if (JFileChooser.APPROVE_OPTION == returnVal) {
    		File directory = filechooser.getSelectedFile();
    		result = directory.getAbsolutePath();
    		parentDirectory = directory.getParent();
	    }
		return result;
	}
	
	/**
	 * Puts library folders in front of java.library.path and clears the class loader's cached
	 * copy, so later loads see them. On Windows, %APPDATA%\AMB\lib is created if needed and
	 * prepended; on every OS the JRE's lib folder is then prepended. Starting from "X", Windows
	 * ends with "J;A;X", where J is the JRE lib and A the AMB folder.
	 */
	private void addToLibPath() throws NoSuchFieldException, SecurityException, IllegalArgumentException, IllegalAccessException{
		String java_library_path = null;
		if(isWindows){
			String userDir = System.getProperty("user.home")+File.separator;
			String osName = System.getProperty("os.name");
			if (osName.toUpperCase().indexOf("WINDOWS") != -1){
				java_library_path = System.getenv("APPDATA") + File.separator + "AMB" + File.separator + "lib";
			}else if(osName.toUpperCase().indexOf("MAC OS") != -1){
				java_library_path = userDir+"Library"+File.separator+"Application Support"+File.separator+"AMB"+File.separator+"lib";
			}else{
				java_library_path = userDir+"."+"AMB"+File.separator+"lib";
			}

			File libDir = new File(java_library_path);
			if(!libDir.exists()) libDir.mkdirs();

			if(System.getProperty("java.library.path")!=null){
				java_library_path = java_library_path + System.getProperty("path.separator") + System.getProperty("java.library.path");
				System.setProperty("java.library.path",java_library_path);
			}else System.setProperty("java.library.path",java_library_path);
		}

		// The JRE lib folder is prepended last, so it is searched first.
		String jreLib = System.getProperty("java.home") + File.separator + "lib";
		if(System.getProperty("java.library.path")!=null){
			java_library_path = jreLib + System.getProperty("path.separator") + System.getProperty("java.library.path");
			System.setProperty("java.library.path",java_library_path);
		}else System.setProperty("java.library.path",jreLib);

		// reset the cached paths so the class loader re-reads java.library.path; newer JVMs (JDK 17)
		// have no sys_paths field, read the path once at start-up, and loading goes on without it
		try {
			Field field = ClassLoader.class.getDeclaredField("sys_paths");
			field.setAccessible(true);
			field.set(null, null);
		} catch (NoSuchFieldException e) {
			System.out.println("addToLibPath: " + e.toString());
		}
	}

    // narrows every char to its low byte and rebuilds the string
    static String getPKCS11Message(String errorMessage) {
		// new String(bytes) decodes with the platform default charset. A null message throws
		// before any conversion.
		char[] chars = errorMessage.toCharArray();
		byte[] bytes = new byte[chars.length];

 		for (int i=0; i < chars.length; i++) {
 			bytes[i] = (byte) chars[i];
 		}

 		return new String(bytes);
	}
	
	/**
	 * Makes a local test certificate for a PEM request and returns it as PEM, or returns "" on any
	 * failure. The request's signature is checked first. A certificate is then built for the
	 * request's key with a fixed issuer name, one-year validity and a key usage chosen from
	 * keySpec, and signed with a throwaway key pair of the same algorithm.
	 */
	public String getCertificate(final String pkcs10){
		// Both results are reset first, so a failed parse cannot return the previous call's
		// certificate.
		certStr = "";
		bp10 = null;
		AccessController.doPrivileged(
		new PrivilegedAction<String>(){
			synchronized public String run() {
				String pem = pkcs10;				
				// Takes the text from the first "MII" up to the first "----", strips LF and CR,
				// and decodes it. Without either marker, bp10 stays null and the result is empty.
				int startBase64=pem.indexOf("MII");
				if (startBase64!=-1){
					pem=pem.substring(startBase64);
					int lastBase64=pem.indexOf("----");
					if (lastBase64!=-1){
						pem=pem.substring(0,lastBase64);
						Pattern p = Pattern.compile("(\\n)");
						Matcher m = p.matcher(pem);
						if (m.find()) pem = m.replaceAll("");
						Pattern pp = Pattern.compile("(\\r)");
						Matcher mm = pp.matcher(pem);
						if (mm.find()) pem = mm.replaceAll("");
						bp10 = Base64.decode(pem);
					}
				}
				if (bp10==null) return "";

				try { 
					CertificationRequest certRequest = new CertificationRequest(bp10);
					certRequest.verify();
					String subjectKeyAlgo = certRequest.getPublicKey().getAlgorithm();
					// The throwaway key size is 2048 for RSA and 257 for other algorithms. The
					// generator comes from the default providers, not from "AMB" by name.
					KeyPairGenerator keyPairGen = KeyPairGenerator.getInstance(subjectKeyAlgo);
					int keySize = 257;
					if (subjectKeyAlgo.indexOf("RSA") != -1){
						keySize = 2048;
					}
					keyPairGen.initialize(keySize);
					KeyPair subjectKeyPair = keyPairGen.genKeyPair();
						
					X509TBSCertificate cert = new X509TBSCertificate();
					cert.setVersion(1);
					// The serial is the current time in milliseconds, so two certificates made in
					// the same millisecond share a serial.
					cert.setSerialNumber(BigInteger.valueOf(new Date().getTime()));
					Name subjectDN = new Name(certRequest.getSubjectDN().getName());
					Name issuerDN = new Name("SERIALNUMBER=UA-12345, C=UA, CN=Test Sample Org CA, L=Київ, O=Sample Org");
					cert.setIssuerDN(issuerDN);
					cert.setSubjectDN(subjectDN);
					cert.setSubjectPublicKey(certRequest.getPublicKey());
					Date dateFrom = new Date();
					cert.setNotBefore(dateFrom);
					// Valid from now for 365 days, computed by Utils.daysFrom.
					cert.setNotAfter(Utils.daysFrom(dateFrom,365));
					
					// RSA uses 1.2.840.113549.1.1.11, the sha256WithRSAEncryption identifier.
					// Other algorithms take the OID that JCA.getOID gives for the key algorithm
					// name.
					if (subjectKeyAlgo.indexOf("RSA") != -1){
						cert.setSignatureAlgorithm(new AlgorithmIdentifier("1.2.840.113549.1.1.11"));
					}else{
						cert.setSignatureAlgorithm(new AlgorithmIdentifier(JCA.getOID(subjectKeyAlgo)));
					}
					
					try{
						// The authority key identifier comes from the throwaway public key, so it
						// names the key that signs below.
						cert.setAuthorityKeyIdentifier(subjectKeyPair.getPublic());
					}catch(Exception e){
						throw new InvalidKeyException(e.getMessage());
					}
					
					cert.setAltName_RFC822Name("user@mail.example", X509Extension.id_ce_SubjectAlternativeName);
					
					// keySpec here is the static field from the last generatePkcs10 call, or "1"
					// if none has run.
					if (keySpec.equals("2")){
						cert.setKeyUsage(192);
					}else{
				    	if (subjectKeyAlgo.indexOf("RSA") != -1){
				    		cert.setKeyUsage(32);
				    	}else{
				    		cert.setKeyUsage(8);
				    	}
				    }
					
					// Fixed CRL and delta CRL addresses are written into the certificate.
					String[] crlList = {"http://ca.example/crl/ca.example-rsa(1).crl"};
					cert.setCRLDistributionPointsURIList(crlList);
					String[] freshestcrlList = {"http://ca.example/crl/ca.example-rsa(1)+.crl"};
					cert.setDeltaCRLDistributionPointsURIList(freshestcrlList);
					
					X509CertGenerator signedCert = new X509CertGenerator(cert);
					// Signs with the throwaway private key, using the signature algorithm the TBS
					// certificate now names. Signature.getInstance uses the default providers.
					Signature signature = Signature.getInstance(cert.getSigAlgName());
					signature.initSign(subjectKeyPair.getPrivate());
					signedCert.sign(signature,certRequest.getPublicKey());
					byte[] certBytes = signedCert.getEncoded();
					certStr = "-----BEGIN CERTIFICATE-----\n" + Base64.encodeBytes(certBytes)+ "\n-----END CERTIFICATE-----";
					return certStr;
				}catch(Exception e){
					System.out.println("getCertificate ERROR: " + e.toString());
					certStr = "";
				}
				return certStr;
			}
		}
		);
		// Returns the field set inside the action: the PEM certificate, or "" after a failure.
		return certStr;
	}

}
