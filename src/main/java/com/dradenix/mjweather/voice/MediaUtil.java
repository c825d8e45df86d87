/*
 * Reads an MP3 file and returns its bytes with a leading ID3v2 tag and a trailing ID3v1 tag
 * removed, or an empty array after logging an error. loadMp3 opens the file and hands the stream
 * to stripMp3Tags, which reads the header, the body and the last 128 bytes in order and joins the
 * kept pieces with ByteUtil.concatByteArrays.
 */
package com.dradenix.mjweather.voice;

import com.dradenix.tool.log.MJLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

class MediaUtil {
	private static final byte[] emptyBytes = new byte[0];

	public static byte[] loadMp3(File mp3File) {
		if (mp3File != null && mp3File.exists()) {
			try {
				InputStream in = new FileInputStream(mp3File);
				return stripMp3Tags(in);
			} catch (FileNotFoundException e) {
				MJLogger.error("MediaUtil", "mp3 file not found!");
				return emptyBytes;
			}
		}
		MJLogger.error("MediaUtil", "mp3 file not found!");
		return emptyBytes;
	}
	
	private static byte[] stripMp3Tags(InputStream in) {
		try {
			if (in == null) {
				MJLogger.error("MediaUtil", "InputStream is null!");
				return emptyBytes;
			}
			Vector<byte[]> vBytes = new Vector<byte[]>(3);
			// The available byte count stands in for the file length, and every later size check
			// is measured against it.
			int size = in.available();
			byte[] headerData = new byte[10];
			int read = in.read(headerData);
			if (read < 10) {
				in.close();
				MJLogger.error("MediaUtil", "Invalid mp3 file !");
				return emptyBytes;
			}
			
			// 得到ID3v2Tag size大小
			if (headerData[0] == 73 && headerData[1] == 68 && headerData[2] == 51) {
				int totalSize = 0;
				// Each size byte carries only 7 bits; for example, bytes 0,0,2,1 give (2<<7)|1 =
				// 257, and adding the 10-byte header makes 267.
				totalSize |= ((headerData[6] & 0x7f) << 21);
				totalSize |= ((headerData[7] & 0x7f) << 14);
				totalSize |= ((headerData[8] & 0x7f) << 7);
				totalSize |= (headerData[9] & 0x7f);
				totalSize += 10;
				if (totalSize >= size) {
					in.close();
					MJLogger.error("MediaUtil", "Invalid mp3 file !");
					return emptyBytes;
				}
				size -= totalSize;
				// The 10 header bytes were already consumed, so only the tag body is skipped.
				byte[] skip = new byte[totalSize - 10];
				read = in.read(skip);
				if (read < skip.length) {
					in.close();
					MJLogger.error("MediaUtil", "Invalid mp3 file !");
					return emptyBytes;
				}
			} else {
				// Without an ID3v2 marker, these 10 bytes are audio and are kept.
				vBytes.add(headerData);
				size -= headerData.length;
			}
			// The last 128 bytes are held back for the ID3v1 check below.
			size -= 128;
			if (size <= 0) {
				in.close();
				MJLogger.error("MediaUtil", "Invalid mp3 file !");
				return emptyBytes;
			}
			byte[] data = new byte[size];
			read = in.read(data);
			vBytes.add(data);
			if (read < size) {
				in.close();
				MJLogger.error("MediaUtil", "Invalid mp3 file !");
				return ByteUtil.concatByteArrays(vBytes);
			}
			
			// 末尾128字节不是ID3v1标签(TAG)时保留
			byte[] tailing = new byte[128];
			read = in.read(tailing);
			if (read < tailing.length 
					|| tailing[0] != 84 || tailing[1] != 65 || tailing[2] != 71) {
				// A short read of the tail is also kept.
				vBytes.add(tailing);
			}
			in.close();
			return ByteUtil.concatByteArrays(vBytes);
		} catch (FileNotFoundException e) {
			MJLogger.error("MediaUtil", "mp3 file noy found!");
			return emptyBytes;
		} catch (IOException e) {
			MJLogger.error("MediaUtil", "mp3 file IO Exception!");
			return emptyBytes;
		} 
	}
}
