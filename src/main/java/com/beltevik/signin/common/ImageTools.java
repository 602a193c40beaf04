/*
 * Writes, reads and deletes PNG files named by the given name plus .png; for example, name f3_417
 * becomes f3_417.png in the folder.
 */
package com.beltevik.signin.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Keeps pictures taken offline as files, one PNG file a name, in the given folder.
 */
public class ImageTools {

	private static File file(String path, String name) {
		return new File(path, name + ".png");
	}

	public static void savePhotoToSDCard(Bitmap bitmap, String path, String name) {
		File dir = new File(path);
		// Creates the folder on first use. A failed write is only printed, not thrown.
		dir.mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file(path, name));
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static Bitmap getPhotoFromSDCard(String path, String name) {
		// BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded.
		return BitmapFactory.decodeFile(file(path, name).getPath());
	}

	public static void deletePhotoAtPathAndName(String path, String name) {
		file(path, name).delete();
	}
}
