/*
 * Keeps downloaded images as files in one directory, on external storage when it is mounted and
 * otherwise in the app's internal cache directory. Building the cache creates that directory and
 * then runs clear(), which deletes its files only once it holds more than 200, so a fresh start
 * keeps what is already there.
 */
package com.it.taxi40.lazyloading;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileCache {

    private File cacheDir;

    public FileCache(Context context) {
	try {
	    // Find the dir to save cached images
	    if (android.os.Environment.getExternalStorageState().equals(
		    android.os.Environment.MEDIA_MOUNTED)) {
		cacheDir = new File(
			android.os.Environment.getExternalStorageDirectory(),
			"ImageCache");
	    } else {
		cacheDir = context.getCacheDir();
	    }

	    if (!cacheDir.exists()) {
		cacheDir.mkdirs();
	    }
	    clear();
	} catch (Exception e) {
	    e.printStackTrace();
	} catch (Error e) {
	    e.printStackTrace();
	}
    }

    public File getFile(String url) {
	File f = null;
	try {
	    // Identify images by hashCode
	    String filename = String.valueOf(url.hashCode());
	    f = new File(cacheDir, filename);
	} catch (Exception e) {
	    e.printStackTrace();
	} catch (Error e) {
	    e.printStackTrace();
	}
	return f;
    }

    public void clear() {
	try {
	    File[] files = cacheDir.listFiles();
	    // Only wipe the cache once it holds more than 200 files
	    if (files == null || files.length <= 200)
		return;
	    for (File f : files) {
		f.delete();
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	} catch (Error e) {
	    e.printStackTrace();
	}
    }

}
