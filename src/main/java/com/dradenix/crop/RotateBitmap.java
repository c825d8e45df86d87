/*
 * Pairs a Bitmap with a rotation angle in degrees and derives the rotated size and a Matrix that
 * turns the image about its centre. Callers read the Matrix and sizes together; recycle releases
 * the pixels and leaves the size getters returning 0.
 */
package com.dradenix.crop;

import android.graphics.Bitmap;
import android.graphics.Matrix;

class RotateBitmap {
	
	private Bitmap bitmap;
	private int rotation;

	public RotateBitmap(Bitmap bitmap, int rotation) {
		this.bitmap = bitmap;
		// Reduced modulo 360, so 450 becomes 90 and -90 stays -90.
		this.rotation = rotation % 360;
	}

	/**
	 * 获取Bitmap，已回收时返回null
	 * 
	 * @return bitmap
	 */
	public Bitmap getBitmap() {
		if(this.bitmap == null || this.bitmap.isRecycled()){
			return null;
		}
		return this.bitmap;
	}

	public int getRotatedWidth() {
		if (bitmap == null) {
			return 0;
		}
		if (isQuarterTurned()) {
			return bitmap.getWidth();
		}
		return bitmap.getHeight();
	}

	/**
	 * 获取用于旋转图片的Matrix类
	 * 
	 * @return 用于旋转图片的Matrix类
	 */
	public Matrix getRotateMatrix() {
		Matrix matrix = new Matrix();
		if (bitmap == null) {
			return matrix;
		}
		if (rotation != 0) {
			// Moves the bitmap centre to the origin, rotates about it, then moves it by half the
			// rotated dimensions so the result lands in positive coordinates.
			matrix.preTranslate(-(bitmap.getWidth() / 2),
					-(bitmap.getHeight() / 2));
			matrix.postRotate(rotation);
			matrix.postTranslate(getRotatedHeight() / 2, getRotatedWidth() / 2);
		}
		return matrix;
	}

	/**
	 * 获取角度
	 * 
	 * @return rotation
	 */
	public int getRotation() {
		return rotation;
	}

	public int getRotatedHeight() {
		if (bitmap == null) {
			return 0;
		}
		if (isQuarterTurned()) {
			return bitmap.getHeight();
		}
		return bitmap.getWidth();
	}

	/**
	 * 是否旋转了90度的奇数倍
	 */
	public boolean isQuarterTurned() {
		// For 270, quads is 3 and the result is true; for 180, quads is 2 and it is false. A
		// negative angle such as -90 gives -1, which is also odd.
		int quads = (rotation / 90) % 4;
		return (quads % 2) != 0;
	}

	/**
	 * 回收Bitmap
	 */
	public void recycle() {
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/**
	 * 设置角度
	 * 
	 * @param rotation
	 */
	public void setRotation(int rotation) {
		this.rotation = rotation;
	}
}
