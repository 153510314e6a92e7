package ibxm;

import java.io.IOException;
import java.net.URL;

import de.quippy.javamod.multimedia.mod.loader.ModuleFactory;
import de.quippy.javamod.multimedia.mod.loader.tracker.XMMod;

/**
 * Stand-in for the IBXM module player's Module, which no registry serves: only the constructor
 * the game calls. The file is loaded by javamod.
 */
public class Module {
	static {
		// javamod's XM loader registers with ModuleFactory only once its class is initialised
		try { Class.forName(XMMod.class.getName()); }
		catch(ClassNotFoundException e) { throw new ExceptionInInitializerError(e); }
	}

	final de.quippy.javamod.multimedia.mod.loader.Module mod;

	public Module(URL url) {
		try { mod = ModuleFactory.getInstance(url); }
		catch(IOException e) { throw new IllegalArgumentException("cannot load module " + url, e); }
	}
}
