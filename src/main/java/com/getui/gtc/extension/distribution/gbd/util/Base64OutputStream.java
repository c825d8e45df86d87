/*
 * Encodes bytes written to it as Base64 text on a wrapped stream. write packs bytes into a 24-bit
 * buffer, encodeBuffer turns each full or partial group into four characters, and close must be
 * called to flush one or two leftover bytes with '=' padding.
 */
package com.getui.gtc.extension.distribution.gbd.util;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Base64 输出流
 */
public final class Base64OutputStream extends OutputStream {

	private OutputStream out = null;
	private int bitBuffer = 0;
	private int bufferCount = 0;
	private int lineCount = 0;
	private int lineLimit = 0;

	private Base64OutputStream(OutputStream out) {
		this(out, 76);
	}

	public Base64OutputStream(OutputStream out, int lineLimit) {
		this.out = out;
		this.lineLimit = lineLimit;
	}

	protected final void encodeBuffer() throws IOException {
		if (bufferCount > 0) {
			// A CRLF is written before a group only when lineCount equals lineLimit exactly; a
			// limit of zero or less disables wrapping.
			if (this.lineLimit > 0 && this.lineCount == this.lineLimit) {
				this.out.write("\r\n".getBytes());
				this.lineCount = 0;
			}
			// Each shift pair picks one 6-bit slice: bytes 0x4D 0x61 0x6E give 0x4D616E and the
			// slices 19, 22, 5, 46, which encode as TWFu.
			final char data1 = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".charAt(this.bitBuffer << 8 >>> 26);
			final char data2 = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".charAt(this.bitBuffer << 14 >>> 26);
			final char data3 = this.bufferCount < 2 ? '=' : "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".charAt(this.bitBuffer << 20 >>> 26);
			final char data4 = this.bufferCount >= 3 ? "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".charAt(this.bitBuffer << 26 >>> 26) : '=';
			this.out.write(data1);
			this.out.write(data2);
			this.out.write(data3);
			this.out.write(data4);
			this.lineCount += 4;
			this.bitBuffer = bufferCount = 0;
		}
	}

	@Override
	public final void close() throws IOException {
		this.encodeBuffer();
		this.out.close();
	}

	@Override
	public final void write(int data) throws IOException {
		this.bitBuffer |= (data & 0xFF) << (16 - this.bufferCount * 8);
		if (++this.bufferCount == 3) {
			this.encodeBuffer();
		}
	}

}
