import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;

// does a browser plug-in's part for the game: a frame holding the applet, with code base and
// document base set to a folder that holds the art and sounds, then init() and start()
// usage: appletHost [folder], the folder being src/main/resources when none is given
class appletHost implements AppletStub, AppletContext
{
	Applet applet;
	URL base;

	appletHost(Applet a, URL folder)
	{
		applet = a;
		base = folder;
		a.setStub(this);
	}

	public boolean isActive() { return(true); }
	public URL getDocumentBase() { return(base); }
	public URL getCodeBase() { return(base); }
	public String getParameter(String name) { return(null); }
	public AppletContext getAppletContext() { return(this); }
	public void appletResize(int w, int h) { applet.setSize(w,h); }

	public AudioClip getAudioClip(URL url) { return(Applet.newAudioClip(url)); }
	public Image getImage(URL url) { return(Toolkit.getDefaultToolkit().getImage(url)); }
	public Applet getApplet(String name) { return(null); }
	public Enumeration<Applet> getApplets() { return(Collections.enumeration(Collections.singletonList(applet))); }
	public void showDocument(URL url) { }
	public void showDocument(URL url, String target) { }
	public void showStatus(String status) { System.out.println(status); }
	public void setStream(String key, InputStream stream) { }
	public InputStream getStream(String key) { return(null); }
	public Iterator<String> getStreamKeys() { return(Collections.emptyIterator()); }

	public static void main(String[] args) throws Exception
	{
		fbx2k13 game = new fbx2k13();
		new appletHost(game,new File(args.length > 0 ? args[0] : "src/main/resources").toURI().toURL());
		Frame f = new Frame(fbx2k13.versionString);
		f.add(game,"Center");
		f.setSize(fbx2k13.APP_W+10,fbx2k13.APP_H+30);
		f.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) { game.stop(); game.destroy(); System.exit(0); }
		});
		f.setVisible(true);
		game.init();
		game.start();
	}
}
