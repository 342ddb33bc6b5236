package com.ixvolix.util;

import java.io.File;

/**
 * Stand-in for the Windows host: an open key of the Windows registry. Here a key is a folder
 * (see {@link WindowsRegistry}).
 */
public class RegistryKey {

	final File dir;

	RegistryKey(File dir) {
		this.dir = dir;
	}

	/** Whether the key's folder exists. */
	public boolean _isValidKey() {
		return dir.isDirectory();
	}
}
