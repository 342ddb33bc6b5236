package com.ixvolix.applet.ca;
import com.ixvolix.api.tools.cert.CertViewDialog;
import com.ixvolix.pki.PKIUtils;
import com.ixvolix.pki.jcsr.error.JcsrErrorMessage;
import java.awt.Desktop;
import java.io.File;
import java.io.FileOutputStream;
import java.security.AccessControlException;
import java.security.AccessController;
import java.security.PrivateKey;
import java.security.PrivilegedAction;
import java.security.cert.X509Certificate;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JApplet;
import javax.swing.filechooser.FileSystemView;

public class AppletCA extends JApplet {
	static private boolean	isWindows;

	static private X509Certificate[]	chain = new X509Certificate[3];		// Цепочка сертификатов
	
	// Resouce
	static protected	ResourceBundle		resource = null;
	static private		JcsrErrorMessage	jcsrError = null;
	private static PrivateKey 		privateKey = null;
	
	// Экпортируемый или нет
	static private boolean 	isExportable = false;

	// 	JFrame [JApplet]
	static private CertViewDialog certViewDialog = null;
	static private PasswDialog	 passwDialog = null;

	// ---------------------------------------
	// 		As Member
	// ---------------------------------------
	static private boolean 	installCert = true;	// установка сертификата

	static private int 		certChainCount = 1;
	static private byte[] 	certByte = null;

	private static String 	parentDirectory = null;	

	// ---------------------------------------------- //
	// 			createPfx()							--------------- //
	// ---------------------------------------------- //
	private synchronized boolean createPfx() {
		if (!isExportable) {		// Разрешен или нет экспорт ключа
			jcsrError.showMessageWarning(resource.getString("message.noExportable"));
			return true;
		}
		if(chain[0].getSigAlgName().indexOf("DSTU") == -1 && chain[0].getSigAlgName().indexOf("1.2.804.2.1.1") == -1){
			System.out.println("\nСоздать PFX файл...");
			
			try {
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
	    return (Boolean)AccessController.doPrivileged(
				    new PrivilegedAction<Object>() {
				        public synchronized Object run() {
					    return installCert(certBase64, storeName);
				        }
				    });
	}
	
	public boolean installCertChain(String certsP7) {
		if (certsP7 != null && !certsP7.isEmpty()) {
			String[] certsArray = certsP7.split("-----BEGIN CERTIFICATE-----");
			String[] certChain = new String[certsArray.length-1];
			for(int i = 0; i < certChain.length; i++){
                                certChain[i] = "-----BEGIN CERTIFICATE-----\n" + certsArray[i+1];
                                certChain[i] = certChain[i].replaceAll("-----END CERTIFICATE-----", "\n-----END CERTIFICATE-----");
                                System.out.println(certChain[i]);
			}
			boolean		result = true;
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
									String strDir = System.getProperty("java.io.tmpdir") + "cert.cer";
									Matcher m = Pattern.compile( "( )" ).matcher( strDir );								    
									if (m.find()) {
										strDir = m.replaceAll("%20");
									}							
									File file = new File(strDir);
									file.deleteOnExit();
									FileOutputStream out = new FileOutputStream(file);
									out.write(certByte);
									out.flush();
									out.close();
									
									Desktop desktop = null;
									
									// Открыть файл сертификата системным приложением
									if (Desktop.isDesktopSupported()) {				    	
										desktop = Desktop.getDesktop();
											if (desktop.isSupported(Desktop.Action.OPEN))
											{
												try	{
													desktop.open(new File(strDir));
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
 				try{
					if(chain != null && chain.length > 0){
						certViewDialog.setCertificate(chain[0], privateKey != null,true);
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
}
