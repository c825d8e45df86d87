/*
 * Shrinks an image file so its shorter side is about 1080 pixels and writes it as JPEG at quality
 * 90. A bounds-only decode measures the image, and a density-scaled full decode does the
 * shrinking. Only if that full decode throws does the code retry with inSampleSize and resize
 * explicitly with createScaledBitmap. Any exception on the main path returns false.
 */
package com.dradenix.newliveview.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dradenix.tool.BitmapTool;
import com.dradenix.tool.log.MJLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class CompressUtils {
	private static final String TAG = CompressUtils.class.getSimpleName();

	/**
	 * 将原图按短边1080缩放并以JPEG格式写入目标路径
	 *
	 * @param origFilePath
	 *            原图路径
	 * @param finalImagePath
	 *            压缩后图片的保存路径
	 * @return 是否压缩成功
	 */
	public static boolean compressImage(String origFilePath, String finalImagePath) {
		final int imageViewSize = 1080;
		final int quality = 90;

		File finalImageFile = new File(finalImagePath);
		if (!finalImageFile.getParentFile().exists()) {
			finalImageFile.getParentFile().mkdirs();
		}
		if(!finalImageFile.exists()) {
			try {
	            finalImageFile.createNewFile();
            } catch (IOException e) {
            	MJLogger.e(TAG, e);
            }
		}

		// 先只解码图片边界
		BitmapFactory.Options optPreDecode = new BitmapFactory.Options();
		optPreDecode.inJustDecodeBounds = true;
		optPreDecode.inScaled = true;

		// Pre-decode
		FileInputStream fisPreDecode = null;
		FileOutputStream finalImageFOS = null;
		try {
			finalImageFOS = new FileOutputStream(finalImageFile);
			fisPreDecode = new FileInputStream(origFilePath);
			BitmapFactory.decodeStream(fisPreDecode, null, optPreDecode);

			// 图片压缩根据宽度和高度缩放比例
			int scaleX = (int) Math.ceil(optPreDecode.outWidth / (float) imageViewSize);
			int scaleY = (int) Math.ceil(optPreDecode.outHeight / (float) imageViewSize);
			int scale = scaleX <= scaleY ? scaleY : scaleX;

			// The short side divided by 1080, times 160, becomes the source density; decoding to
			// target density 160 then scales by 160/dpi. Example: 3000×4000 gives dpi 444 and a
			// decoded short side of about 1081.
			int dpi = 0;
			if (optPreDecode.outHeight > optPreDecode.outWidth) {
				dpi = (int) ((float) optPreDecode.outWidth / imageViewSize * 160);
			} else {
				dpi = (int) ((float) optPreDecode.outHeight / imageViewSize * 160);
			}
			optPreDecode.inDensity = dpi;
			optPreDecode.inTargetDensity = 160;
			optPreDecode.inJustDecodeBounds = false;

			// Decode image file, compressing on first pass if opts parameter is
			// specified
			Bitmap preDecodedBitmap = null;
			FileInputStream fisConfirmedDecode = null;
			try {
				fisConfirmedDecode = new FileInputStream(origFilePath);
				preDecodedBitmap = BitmapFactory.decodeStream(fisConfirmedDecode, null, optPreDecode);

			} catch (Exception | OutOfMemoryError e) {
				// Retry sampling: a scale of 1 or less leaves inSampleSize unset, and scales above
				// 4 get one added, so 5 becomes 6; the density settings still apply.
				scale = scale <= 1 ? 0 : scale;
				if (scale != 0) {
					// 解码失败时按比例降采样后重试
					optPreDecode.inSampleSize = scale;
					if (scale > 4) {
						optPreDecode.inSampleSize += 1;
					}
				}
				FileInputStream fisRetryDecode = null;
				try {
					fisRetryDecode = new FileInputStream(origFilePath);
					preDecodedBitmap = BitmapFactory.decodeStream(fisRetryDecode, null, optPreDecode);
				} catch (Exception decodeError) {
					MJLogger.e(TAG, decodeError);
				} finally {
					if (fisRetryDecode != null) {
						try {
							fisRetryDecode.close();
						} catch (IOException closeError) {
							MJLogger.e(TAG, closeError);
						}
					}
				}
				// If both decodes fail this returns false, and the finally blocks still close
				// every opened stream.
				if (preDecodedBitmap == null) {
					return false;
				}
				int width = preDecodedBitmap.getWidth();
				int height = preDecodedBitmap.getHeight();

				// 按短边缩放到1080
				Bitmap confirmedBitmap = null;
				// Portrait images get width 1080 and a proportional height, others get height
				// 1080; e.g. a 1000×1333 bitmap becomes 1080×1439.
				if (optPreDecode.outHeight > optPreDecode.outWidth) {
					confirmedBitmap = Bitmap.createScaledBitmap(preDecodedBitmap, imageViewSize, (int) (((float) height / width) * imageViewSize), true);
				} else {
					confirmedBitmap = Bitmap.createScaledBitmap(preDecodedBitmap, (int) (((float) width / height) * imageViewSize), imageViewSize, true);
				}
				// createScaledBitmap can return the source itself when the size already matches,
				// so the source is recycled only when a new bitmap was made.
				if (preDecodedBitmap != confirmedBitmap) {
					BitmapTool.recycleBitmap(preDecodedBitmap);
				}
				preDecodedBitmap = confirmedBitmap;
			} finally {
				if (fisConfirmedDecode != null) {
					try {
						fisConfirmedDecode.close();
					} catch (IOException e) {
						MJLogger.e(TAG, e);
					}
				}
			}

			// A null bitmap from the first decode throws here, and the outer catch turns that into
			// false.
			preDecodedBitmap.compress(Bitmap.CompressFormat.JPEG, quality, finalImageFOS);
			finalImageFOS.flush();
			BitmapTool.recycleBitmap(preDecodedBitmap);

		} catch (Exception e) {
			MJLogger.e(TAG, e);
			return false;
		} finally {
			if (fisPreDecode != null) {
				try {
					fisPreDecode.close();
				} catch (IOException e) {
					MJLogger.e(TAG, e);
				}
			}
			if (finalImageFOS != null) {
				try {
					finalImageFOS.close();
				} catch (IOException e) {
					MJLogger.e(TAG, e);
				}
			}
		}
		return true;
	}

}
