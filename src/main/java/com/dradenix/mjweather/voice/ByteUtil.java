package com.dradenix.mjweather.voice;

import java.util.List;

class ByteUtil {
	/**
	 * 链接多个<code>byte[]</code>
	 *
	 * @param pByteArrays the <code>byte[]</code> List to concat
	 * @return the concated <code>byte[]</code>
	 */
	static byte[] concatByteArrays(List<byte[]> pByteArrays) {
		// Null or empty input gives a new zero-length array.
		if (pByteArrays == null || pByteArrays.size() == 0)
			return new byte[0];

		//计算大小
		int byteSize = 0;
		for (byte[] byteArray : pByteArrays) {
			// Elements must be non-null. For example, lengths 3 and 5 give an 8-byte result, and
			// the second array is copied at offset 3.
			byteSize += byteArray.length;
		}

		//累加
		byte[] result = new byte[byteSize];
		int currentPosition = 0;
		for (byte[] byteArray : pByteArrays) {
			System.arraycopy(byteArray, 0, result, currentPosition, byteArray.length);
			currentPosition += byteArray.length;
		}
		return result;
	}

}
