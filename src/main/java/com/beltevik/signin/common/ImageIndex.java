package com.beltevik.signin.common;

/**
 * Remembers the form row whose photo is being taken, while the camera or the picker is open.
 */
public class ImageIndex {
	private static ImageIndex imageIndex = null;
	private int index;

	private ImageIndex() {
	}

	public static ImageIndex currentIndex() {
		if (imageIndex == null) {
			imageIndex = new ImageIndex();
		}
		return imageIndex;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
}
