package com.renrirel.milokit.utils;

import java.io.File;

public class MLDeleteFile
{
	/**
	 * True when the file was there and is gone.
	 */
	public static boolean deleteFile(String path)
	{
		// False also when nothing was at path, when the path is a non-empty directory, or when the
		// file could not be removed.
		return new File(path).delete();
	}
}
