package com.ixvolix.applet.ca;
import com.ixvolix.asn1.pkcs10.CertificationRequest;
import com.ixvolix.asn1.util.JCA;
import com.ixvolix.asn1.x501.Name;
import com.ixvolix.asn1.x509.AlgorithmIdentifier;
import com.ixvolix.asn1.x509.X509CertGenerator;
import com.ixvolix.asn1.x509.X509Extension;
import com.ixvolix.asn1.x509.X509TBSCertificate;
import com.ixvolix.pki.PKIUtils;
import com.ixvolix.pki.jcsr.error.JcsrErrorMessage;
import com.ixvolix.util.Base64;
import com.ixvolix.util.Utils;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.security.AccessController;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivilegedAction;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JApplet;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

public class AppletCA extends JApplet {
	// OS Windows/Other
	private static boolean isWindows;

	protected static ResourceBundle resource = null;
	private static Locale locale=null;
	private static JcsrErrorMessage jcsrError = null;

	private static String keySpec = "1";
	
	private static byte[] bp10=null;
	private static String certStr="";
	
	private static String parentDirectory = null;
	private static Properties properties = null;
	private static File propertiesFile = null;
	
	private String getLocalDateTime(Date date){
		if (date == null) return null;
		DateFormat localDateTime = DateFormat.getDateTimeInstance();
		localDateTime.setCalendar(Calendar.getInstance(resource.getLocale()));
		return localDateTime.format(date);
	}
	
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
			properties.setProperty("user.cert.issuer", "");
			
			Date dateFrom = cert.getNotBefore();
			String dateFromStr;
			if (null!=dateFrom) dateFromStr=getLocalDateTime(dateFrom); else dateFromStr=" ";
			properties.setProperty("user.cert.dateFrom", dateFromStr);
			
			Date dateTo = cert.getNotAfter();
			String dateToStr;
			if (null!=dateTo) dateToStr=getLocalDateTime(dateTo); else dateToStr=" ";
			properties.setProperty("user.cert.dateTo", dateToStr);

			FileOutputStream propFile = new FileOutputStream(propertiesFile);
			properties.store(propFile,"---Signer Applet properties---");
			propFile.close();
		}catch(Exception e2){
			jcsrError.showMessageError("\n"+resource.getString("error")+"\n"+e2.toString()+"\n\n");
		}
	}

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
	
	private void addToLibPath() throws NoSuchFieldException, SecurityException, IllegalArgumentException, IllegalAccessException{
		String java_library_path = null;
		if(isWindows){
			String userDir = (String)System.getProperty("user.home")+File.separator;
			String osName = (String)System.getProperty("os.name");
			if (osName.toUpperCase().indexOf("WINDOWS") != -1){
				String appData = System.getenv("APPDATA") + File.separator + "AMB" + File.separator + "lib";
				java_library_path = appData;
			}else if(osName.toUpperCase().indexOf("MAC OS") != -1){
				String macApplicationSupport = userDir+"Library"+File.separator+"Application Support"+File.separator+"AMB"+File.separator+"lib";
				java_library_path = macApplicationSupport;
			}else{
				java_library_path = userDir+"."+"AMB"+File.separator+"lib";
			}

			File libDir = new File(java_library_path);
			if(!libDir.exists()) libDir.mkdirs();

			if(System.getProperty("java.library.path")!=null){
				java_library_path = java_library_path + (String)System.getProperty("path.separator") + System.getProperty("java.library.path");
				System.setProperty("java.library.path",java_library_path);
			}else System.setProperty("java.library.path",java_library_path);
		}

		String jreLib = System.getProperty("java.home") + File.separator + "lib";
		if(System.getProperty("java.library.path")!=null){
			java_library_path = jreLib + (String)System.getProperty("path.separator") + System.getProperty("java.library.path");
			System.setProperty("java.library.path",java_library_path);
		}else System.setProperty("java.library.path",jreLib);

		// reset the cached paths so the class loader re-reads java.library.path
		Field field = ClassLoader.class.getDeclaredField("sys_paths");
		field.setAccessible(true);
		field.set(null, null);
	}

    // narrows every char to its low byte and rebuilds the string
    static String getPKCS11Message(String errorMessage) {
		char[] chars = errorMessage.toCharArray();
		byte[] bytes = new byte[chars.length];

 		for (int i=0; i < chars.length; i++) {
 			bytes[i] = (byte) chars[i];
 		}

 		return new String(bytes);
	}
	
	public String getCertificate(final String pkcs10){
		certStr = "";
		AccessController.doPrivileged(
		new PrivilegedAction<String>(){
			synchronized public String run() {
				String pem = pkcs10;				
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
					KeyPairGenerator keyPairGen = KeyPairGenerator.getInstance(subjectKeyAlgo);
					int keySize = 257;
					if (subjectKeyAlgo.indexOf("RSA") != -1){
						keySize = 2048;
					}
					keyPairGen.initialize(keySize);
					KeyPair subjectKeyPair = keyPairGen.genKeyPair();
						
					X509TBSCertificate cert = new X509TBSCertificate();
					cert.setVersion(1);
					cert.setSerialNumber(new BigInteger((new Date().getTime())+""));
					Name subjectDN = new Name(certRequest.getSubjectDN().getName());
					Name issuerDN = new Name("SERIALNUMBER=UA-12345, C=UA, CN=Test Sample Org CA, L=Київ, O=Sample Org");
					cert.setIssuerDN(issuerDN);
					cert.setSubjectDN(subjectDN);
					cert.setSubjectPublicKey(certRequest.getPublicKey());
					Date dateFrom = new Date();
					cert.setNotBefore(dateFrom);
					cert.setNotAfter(Utils.daysFrom(dateFrom,365));
					
					if (subjectKeyAlgo.indexOf("RSA") != -1){
						cert.setSignatureAlgorithm(new AlgorithmIdentifier("1.2.840.113549.1.1.11"));
					}else{
						cert.setSignatureAlgorithm(new AlgorithmIdentifier(JCA.getOID(subjectKeyAlgo)));
					}
					
					try{
						cert.setAuthorityKeyIdentifier(subjectKeyPair.getPublic());
					}catch(Exception e){
						throw new InvalidKeyException(e.getMessage());
					}
					
					cert.setAltName_RFC822Name("user@mail.example", X509Extension.id_ce_SubjectAlternativeName);
					
					if (keySpec.equals("2")){
						cert.setKeyUsage(192);
					}else{
				    	if (subjectKeyAlgo.indexOf("RSA") != -1){
				    		cert.setKeyUsage(32);
				    	}else{
				    		cert.setKeyUsage(8);
				    	}
				    }
					
					String[] crlList = {"http://ca.example/crl/ca.example-rsa(1).crl"};
					cert.setCRLDistributionPointsURIList(crlList);
					String[] freshestcrlList = {"http://ca.example/crl/ca.example-rsa(1)+.crl"};
					cert.setDeltaCRLDistributionPointsURIList(freshestcrlList);
					
					X509CertGenerator signedCert = new X509CertGenerator(cert);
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
		return certStr;
	}

}
