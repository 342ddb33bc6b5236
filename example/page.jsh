// Stand-in for the certificate authority's web page and the browser's Java plug-in that hosted
// the applet: it does their part and no more. It makes the applet and calls init(), as the
// plug-in did; then type the page's calls at the jshell prompt, for example
//   applet.genPkcs10Addon("{\"provName\":\"...\", ...}")
//   applet.installCertificate(pem)
// The applet writes its log to cryptoext-jvm.log in java.io.tmpdir (System.out goes there).
import com.ixvolix.applet.ca.AppletCA;

AppletCA applet = new AppletCA();
applet.init();
System.err.println("applet is initialised: type the page's calls, e.g. applet.genPkcs10Addon(json); /exit ends");
