package com.ixvolix.applet.ca;

import com.ixvolix.api.ProxySelector;
import com.ixvolix.api.tools.cert.CertViewDialog;
import com.ixvolix.asn1.x509.X509Utils;
import com.ixvolix.pki.jcsr.csp.JCSRJNI;
import com.ixvolix.pki.jcsr.error.JcsrErrorMessage;
import com.ixvolix.security.provider.AMBProvider;
import com.ixvolix.util.JKS;

import java.awt.Container;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.Proxy;
import java.security.Security;
import java.util.Enumeration;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JApplet;
import javax.swing.JFrame;
import javax.swing.UIDefaults;
import javax.swing.UIManager;

/**
 * Applet front end. All state is held in static fields, so every instance in the same JVM shares
 * it, and a later init_ run replaces the frame, dialogs, locale and bundles.
 */
public class AppletCA extends JApplet  {

    private static String osName;
    private static boolean isWindows;

    private static JCSRJNI dll = null;
    protected static ResourceBundle resource = null;
    private static ResourceBundle api_resource = null;
    private static Locale locale = null;
    private static JcsrErrorMessage jcsrError = null;
    private static JFrame frame = null;
    private static CertViewDialog certViewDialog = null;
    private static PasswDialog passwDialog = null;
    /**
     * Null either when the selector finds no proxy or when its lookup throws. Both cases are only
     * logged.
     */
    private static Proxy proxy = null;

    /**
     * Sets up locale, bundles, security provider, Swing labels, dialogs and, on Windows, the
     * deployment key store file. Returns false only when adding the provider throws. The other
     * steps catch their own failures and carry on, so a true result does not mean every step
     * succeeded.
     */
    private boolean init_() {
        String language = null;
        try {
            // getParameter can throw when no applet stub is attached, for example outside a
            // browser. The exception is swallowed and the component's locale is used instead.
            language = this.getParameter("language");
        } catch (Exception e) {
        }
        if(language != null) {
            // The parameter is taken as a bare language code with no country part. Setting it on
            // the applet makes child components inherit it.
            locale = new Locale(language);
            setLocale(locale);
        } else {
            locale = getLocale();
        }

        // If the requested locale fails, both the applet texts and the error messages are reloaded
        // for English together, so they never end up in different languages.
        try {
            resource = ResourceBundle.getBundle("com/ixvolix/applet/ca/resources/AppletResource", locale);
            jcsrError = new JcsrErrorMessage(locale);
        } catch(Exception e) {
            try {
                resource = ResourceBundle.getBundle("com/ixvolix/applet/ca/resources/AppletResource", new Locale("en"));
                jcsrError = new JcsrErrorMessage(new Locale("en"));
            } catch(Exception ee) {
                // Only logged. resource and jcsrError then keep their previous values, which are
                // null on a first run. The steps below use both without checks, so at least the
                // English bundle is expected to load.
                System.out.println("Init: " + ee.toString());
            }
        }
        try {
            // This bundle has its own English fallback. If both attempts fail, api_resource keeps
            // its old value and the label block below stops at its first lookup.
            api_resource = ResourceBundle.getBundle("com/ixvolix/api/resources/ApiResources", locale);
        } catch(Exception e) {
            try {
                api_resource = ResourceBundle.getBundle("com/ixvolix/api/resources/ApiResources", new Locale("en"));
            } catch(Exception ee) {
            }
        }

        // Check the OS type and version
        final String osVersion = System.getProperty("os.version");
        // osName is printed here and matched against upper-case "MAC OS" below, so it is expected
        // to be non-null and upper-case.
        System.out.println(osName + " (" + osVersion + ")");
        // "?" is printed when the JVM does not set this property.
        System.out.println("JVM " + System.getProperty("sun.arch.data.model", "?") + " bit");

        // Ask the user to update Mac OS X 10.6, 10.7.1 and 10.7.2
        if (osName.indexOf("MAC OS") != -1) {
            // This is a substring match, not a version comparison. "10.6" also matches "10.6.8",
            // and "10.7.1" also matches "10.7.10". The message is only a warning and init
            // continues.
            if ((osVersion.indexOf("10.6") != -1) || (osVersion.indexOf("10.7.1") != -1) || (osVersion.indexOf("10.7.2") != -1)) {
                jcsrError.showMessageError(jcsrError.getErrorString("error.error") + "\n" + resource.getString("os.update"));
            }
        }

        // Throwable is caught so that linkage or other errors in proxy detection cannot abort
        // init.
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
        
        Runtime runtime = Runtime.getRuntime();
        System.out.println("JVM Heap Size = " + runtime.totalMemory() + "; Free memory = " + runtime.freeMemory());

        if (osName.indexOf("MAC OS") != -1) {
            // False keeps file dialogs choosing files rather than directories. It is set before
            // any dialog below is created.
            System.setProperty("apple.awt.fileDialogForDirectories", "false");
        }

        // This is the fallback dialog owner when the applet has no JFrame ancestor, as in a
        // browser plug-in.
        frame = new JFrame();
        try {
            Container c = getContentPane();
            c.enableInputMethods(true);
            c.setIgnoreRepaint(false);
            // The loop runs all the way to the top, so with nested frames the outermost JFrame
            // becomes the owner.
            while (c != null) {
                if (c instanceof JFrame) {
                    // Use the enclosing frame as the owner of the dialogs
                    frame = (JFrame) c;
                    // Affects only frames created after this call, and runs only when a JFrame
                    // ancestor exists.
                    JFrame.setDefaultLookAndFeelDecorated(true);
                }
                c = c.getParent();
            }
        } catch (Exception e) {
            // do nothing
        }

        try {
            // Skipped when a provider of that name is already registered, so repeated inits in one
            // JVM do not add it twice. addProvider appends it at the lowest priority.
            if(Security.getProvider("AMB") == null) {
                Security.addProvider(new AMBProvider());
                System.out.println("AMB provider loaded OK.");
            }
        } catch (Exception e) {
            jcsrError.showMessageError(jcsrError.getErrorString("error.noAmbProv") + "\n"+e.toString());
            // This is the only failure that aborts init. The dialogs below are then not created.
            return false;
        }

        if (isWindows) {
            // A missing JNI library is reported to the user but does not stop init.
            if(dll == null) {
                jcsrError.showMessageError(jcsrError.getErrorString("error.cesaris"));
                System.out.println("JNI Library is not loaded.");
            } else {
                System.out.println("JNI Library loaded OK.");
            }
        }

        // Localized labels for the Swing option panes and file choosers
        UIDefaults uiDefaults = UIManager.getDefaults();
        // UIManager defaults are JVM-wide, and option panes and file choosers read them when they
        // build their UI, so this must run before the dialogs are created. Everything is in one
        // try: the first missing key or null bundle skips all later entries, which keep their
        // look-and-feel defaults.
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
            // The open button text and the open dialog title reuse the directoryOpenButtonText
            // key.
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
            // This sets the same key and value again.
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

        // Windows only. Keeps a JKS file in the user's Java deployment security folder holding
        // entries under the aliases "jcecodesignca" and "ambrootca".
        if (isWindows) {
            try {
                // A null APPDATA throws in endsWith. The catch below logs it and this whole step
                // is skipped.
                String path = System.getenv("APPDATA");
                if(path.endsWith("Roaming"))
                    path = path.substring(0, path.indexOf("Roaming")) + "LocalLow" + File.separator;
                String jksFileName = path + File.separator + "Sun" + File.separator + "Java" + File.separator + "Deployment" + File.separator + "security" + File.separator + "trusted.cacerts";
                File file = new File(jksFileName); // System-Level JKS
                String cacertPasswd = ""; // empty password of the JKS trust store
                JKS jks = new JKS();
                // A new store gets both entries. For an existing store only missing aliases are
                // added; an entry already under one of the aliases is never replaced.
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
                    // The folder is not created here. If it is missing, createNewFile throws and
                    // the catch below logs it. If the file appeared in the meantime, createNewFile
                    // returns false and nothing is written.
                    if(file.createNewFile()) {
                        FileOutputStream out = new FileOutputStream(file);
                        jks.engineStore(out, cacertPasswd.toCharArray());
                        out.close();
                    }
                } else {
                    jks.engineLoad(new FileInputStream(file), cacertPasswd.toCharArray());
                    boolean bJCODECA = false;
                    boolean bAMBRootCA = false;
                    // Aliases are compared exactly and case-sensitively. Any other aliases in the
                    // store are left untouched.
                    Enumeration e = jks.engineAliases();
                    while(e.hasMoreElements()) {
                        String nextKey = (String)e.nextElement();
                        if(nextKey.equals("jcecodesignca")) {
                            bJCODECA = true; 
                        } else if(nextKey.equals("ambrootca")) {
                            bAMBRootCA = true;
                        }
                    }
                    // Only the absent alias is added. The two checks are independent, so one, both
                    // or neither may run.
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
                    // The existing file is rewritten on every run, even when no entry was added.
                    // FileOutputStream truncates it before the store is written.
                    FileOutputStream out = new FileOutputStream(file);
                    jks.engineStore(out, cacertPasswd.toCharArray());
                    out.close();
                }
            } catch (Exception e) {
                // Any failure in the key store step is only logged, and init still returns true.
                System.out.println("System-Level JKS: " + e.toString());
            }
        } else {
            // The certificate view dialog is created only on non-Windows systems, so on Windows
            // certViewDialog keeps its previous value, which is null on a first run. A null
            // location centres the dialog on screen.
            certViewDialog = new CertViewDialog(frame, true);
            certViewDialog.setLocationRelativeTo(null);
            certViewDialog.setAlwaysOnTop(true);
        }
        try {
            // The password dialog is created on every platform and owned by the frame chosen
            // above. If construction fails, passwDialog keeps its previous value.
            passwDialog = new PasswDialog(frame, true, resource);
            passwDialog.setLocationRelativeTo(null);
            passwDialog.setAlwaysOnTop(true);
        } catch (Exception e) {
            System.out.println("PasswDialog: " + e.toString());
        }
        return true;
    }

}
