/*
 * File helpers based on external storage and app assets. makeNewDir normalizes a folder name into
 * an absolute directory under external storage, creates it and returns it with a trailing slash,
 * which the recorder and asset copies use as a prefix. moveFile tries a rename and falls back to
 * copyFile plus a delete. getAssetsFilePath copies an asset into the cache directory once and
 * reuses that copy afterwards.
 */
package com.brametro.Utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileLib {

	/**
	 * Never overwrites, because an existing dest returns false. Tries rename first, then copy plus
	 * delete. True only if both of those succeed.
	 */
	public static boolean moveFile(File src, File dest) {
		if (dest.exists())
			return false;

		if (src.renameTo(dest)) {
			return true; 
		} else {
			// When the rename fails, for example across storage volumes, the data is copied and
			// the source deleted.
			boolean suc = copyFile(src, dest);
			if (suc)
				suc &= src.delete();

			return suc;
		}
	}

	public static boolean copyFile(File oldFile, File newFile) {
		try (FileInputStream fis = new FileInputStream(oldFile);
				FileOutputStream fos = new FileOutputStream(newFile)) {

			// Copies in 512 KB chunks; on an IOException false is returned and a partly written
			// newFile is left in place.
			byte[] buffer = new byte[512 * 1024];
			int length;

			while ((length = fis.read(buffer)) != -1) {
				fos.write(buffer, 0, length);
			}

			return true;
		} catch (IOException e) {
		}
		return false;
	}

	public void copyAssetsAllToSdcard(Context context, String file_path) {
		AssetManager assetManager = context.getAssets();
		String[] files = null;
		try {
			files = assetManager.list("");
		} catch (IOException e) {
			e.printStackTrace();
		}
		for (String src : files) {
			copyAssetsToSdcard(context, src, file_path);
		}
	}

	public String copyAssetsToSdcard(Context context, String src, String path) {
		AssetManager assetManager = context.getAssets();
		// The target keeps the asset's name inside the created directory.
		path = FileLib.makeNewDir(path) + src;
		try {
			
			InputStream in = assetManager.open(src);
			OutputStream out = new FileOutputStream(path);
			copyStream(in, out);
			in.close();
			out.flush();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The path is returned even when the copy failed, so it may name a missing or partial
		// file.
		return path;
	}

	/**
	 * Neither stream is closed here; the caller owns both.
	 */
	public void copyStream(InputStream in, OutputStream out) throws IOException {
		byte[] transferBytes = new byte[1024];
		int readBytes = 0;
		while (true) {
			readBytes = in.read(transferBytes);
			if (readBytes == -1)
				break;
			out.write(transferBytes, 0, readBytes);
		}
	}

	public static String makeNewDir(String strFolder) {
		String root = Environment.getExternalStorageDirectory() + "/";

		if(strFolder == null)
			return root;
		String newFolder = strFolder + "/";
		newFolder = newFolder.replace("\n", "");
		newFolder = newFolder.replace("file://", "");
		newFolder = newFolder.replace("/sdcard/", "");
		if (newFolder.equals("") || newFolder.equals(" ") || newFolder.equals("/"))
			return root;

		newFolder = root + newFolder;
		// Collapses double slashes left by joining, such as "/" from the root plus a folder
		// starting with "/".
		newFolder = newFolder.replace("//", "/");

		File fl = new File(newFolder);

		if (!fl.exists()) {
			fl.mkdirs();
		}

		return newFolder;
	}

	public static String getAssetsFilePath(Context context, String strAsset) {
		File file = new File(context.getCacheDir() + "/" + strAsset);

		// An existing cache file is reused without comparing it to the asset.
		if (!file.exists()) {
			InputStream is;
			try {
				is = context.getAssets().open(strAsset);
				// The buffer is sized from available() and filled with a single read.
				byte[] buffer = new byte[is.available()];
				is.read(buffer);
				is.close();
				
				FileOutputStream fos = new FileOutputStream(file);
				fos.write(buffer);
				fos.close();
			} catch (Exception e) {
				// Failures are rethrown unchecked, so a missing asset crashes the caller unless it
				// catches.
				throw new RuntimeException(e);
			}
		}

		return file.getPath();
	}
}
