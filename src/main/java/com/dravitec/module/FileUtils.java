package com.dravitec.module;

import java.io.File;

/**
 * File helpers for the image cache.
 */
public class FileUtils {
	/**
	 * Deletes the files in the folder at path; the folder itself stays.
	 */
	public void delAllFile(String path) {
		File[] files = new File(path).listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isFile()) {
				file.delete();
			}
		}
	}
}
