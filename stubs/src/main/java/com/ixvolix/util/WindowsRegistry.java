package com.ixvolix.util;

import java.io.File;
import java.nio.file.Files;

/**
 * Stand-in for the Windows host: the maker's reader of the Windows registry. There is no registry
 * here, so it is kept in folders that a run can make by hand: a key is the folder
 * ${user.home}/.registry/HKEY_CURRENT_USER/&lt;path with \ turned into /&gt;, a value is the file of
 * that name in it, holding the value's bytes.
 */
public class WindowsRegistry {

	/** The root key, named as its folder. */
	public static final String HKEY_CURRENT_USER = "HKEY_CURRENT_USER";

	/** The key under hkey at path, or null when its folder does not exist; the access mask is not needed. */
	public RegistryKey openKey(String hkey, String path, Integer mask) {
		File dir = new File(System.getProperty("user.home"), ".registry/" + hkey + "/" + path.replace('\\', '/'));
		return dir.isDirectory() ? new RegistryKey(dir) : null;
	}

	/** The bytes of the value, or null when there is no such value. */
	public byte[] readValue(RegistryKey key, String name) {
		try {
			return Files.readAllBytes(new File(key.dir, name).toPath());
		} catch (Exception e) {
			return null;
		}
	}

	/** Nothing is held open. */
	public void closeKey(RegistryKey key) {
	}
}
