/*
 * Decodes the Protocol Buffers wire format from a byte array, one field at a time, inside a window
 * from position up to an exclusive limit. A caller loops on nextField, which reads a tag varint
 * into fieldNumber and wireType, then calls the read method matching that wire type or skipField.
 * The typed readers check the stored wire type first, and ensureOperation rejects reads made
 * before any tag has been read. Length-delimited payloads come back as DataView slices of the same
 * buffer, which readMessage wraps in a nested reader and countVarints or readPackedInt32s scan
 * directly.
 */
package com.dradenix.pbf.decode.reader;

import androidx.annotation.NonNull;

import com.dradenix.pbf.decode.reader.exception.EndOfBufferException;
import com.dradenix.pbf.decode.reader.exception.InvalidTagException;
import com.dradenix.pbf.decode.reader.exception.UnknownPbfWireTypeException;
import com.dradenix.pbf.decode.reader.exception.VarIntTooLongException;

import java.nio.charset.Charset;
import java.util.Arrays;

public class PbfReader {


    /**
     * Maps each wire-type code, the low three bits of a tag, to a constant; UNKNOWN's 99 cannot
     * equal any three-bit code, so it only appears as findWireType's fallback or the initial
     * state.
     */
    enum WireType {
        VAR_INT(0), FIXED_64(1), LENGTH_DELIMITED(2), FIXED_32(5), UNKNOWN(99);

        WireType(int type) {
            this.mType = type;
        }

        private final int mType;

        public int getType() {
            return this.mType;
        }
    }

    /**
     * Covers the whole array; fieldNumber 0 marks that no tag has been read, so ensureOperation
     * blocks typed reads until nextField runs.
     */
    public PbfReader(@NonNull byte[] buffer) {
        this.buffer = buffer;
        this.position = 0;
        this.limit = buffer.length;
        this.fieldNumber = 0;
        this.wireType = WireType.UNKNOWN;
    }

    /**
     * The nested reader shares the buffer, so its position and limit are absolute indices into it
     * rather than offsets from the slice.
     */
    PbfReader(@NonNull DataView messageView) {
        this(messageView.buffer, messageView.offset, messageView.length);
    }

    PbfReader(@NonNull byte[] buffer, int position, int length) {
        this.buffer = buffer;
        this.position = position;
        // limit is exclusive: position 10 with length 5 allows reads at indices 10 to 14.
        this.limit = position + length;
        this.fieldNumber = 0;
        this.wireType = WireType.UNKNOWN;
    }

    /**
     * 用于序列化和反序列化的缓冲区。 注意它的Byte是有符号的。
     */
    private final byte[] buffer;
    /**
     * 下一个要读取的字节的索引。
     */
    private int position;
    /**
     * 允许读取{@link #buffer}的第一个索引（不是字节数）。
     */
    private final int limit;
    /**
     * 此{@link PbfReader}的当前字段编号
     */
    private int fieldNumber;
    /**
     * 此{@link PbfReader}的当前线类型
     */
    private WireType wireType;

    /**
     * Takes the fast path only when the byte at position is inside the window and has its high bit
     * clear; that byte is then 0 to 127 and widens to the same long value. Multi-byte varints and
     * a position at or past limit go to readVarintSlow.
     */
    private long readVarint() {
        final int position = this.position;
        final byte[] buffer = this.buffer;
        if (position >= this.limit || (buffer[position] & 0x80L) != 0) {
            return this.readVarintSlow();
        }
        final byte value = buffer[position];
        this.position = position + 1;
        return value;
    }

    /**
     * Accumulates 7 bits per byte, lowest group first, until a byte with its high bit clear ends
     * the varint; for example bytes 0xAC 0x02 give 0x2C | (0x02 << 7) = 300. Near the limit a
     * bounds-checked loop is used, otherwise an unrolled sequence reads without checks.
     */
    private long readVarintSlow() {
        int shift = 0;
        long result = 0;
        int position = this.position;
        // 剩余字节不足以容纳最长的varint时，逐字节检查边界
        if ((limit - 1) - position < 10) {
            // The loop stops at the last readable index limit - 1, so the byte there is taken as
            // the terminator.
            while (position != (limit - 1)) {
                if (this.buffer[position] < 0) {
                    result |= (long) (this.buffer[position] & 127) << shift;
                    shift += 7;
                    position++;
                } else {
                    break;
                }
            }
            if (position <= limit - 1) {
                result |= (long) this.buffer[position] << shift;
                position++;
            } else {
                throw new EndOfBufferException();
            }
        } else {
            // Here limit - position is at least 11, so the ten reads below cannot pass the limit.
            int b = this.buffer[position++];
            result = b & 0x7f;
            if (b >= 0) {
                this.position = position;
                return result;
            }

            b = this.buffer[position++];
            result |= (long) (b & 0x7f) << 7;
            if (b >= 0) {
                this.position = position;
                return result;
            }

            b = this.buffer[position++];
            result |= (long) (b & 0x7f) << 14;
            if (b >= 0) {
                this.position = position;
                return result;
            }

            b = this.buffer[position++];
            result |= (long) (b & 0x7f) << 21;
            if (b >= 0) {
                this.position = position;
                return result;
            }

            b = this.buffer[position++];
            result |= (long) (b & 0x7f) << 28;
            if (b >= 0) {
                this.position = position;
                return result;
            }

            b = this.buffer[position++];
            result |= (long) (b & 0x7f) << 35;
            if (b >= 0) {
                this.position = position;
                return result;
            }

            b = this.buffer[position++];
            result |= (long) (b & 0x7f) << 42;
            if (b >= 0) {
                this.position = position;
                return result;
            }

            b = this.buffer[position++];
            result |= (long) (b & 0x7f) << 49;
            if (b >= 0) {
                this.position = position;
                return result;
            }

            b = this.buffer[position++];
            result |= (long) (b & 0x7f) << 56;
            if (b >= 0) {
                this.position = position;
                return result;
            }

            b = this.buffer[position++];
            // Only the lowest bit of the tenth byte survives the shift by 63; its other bits fall
            // off the long.
            result |= (long) (b & 0x7f) << 63;
            if (b >= 0) {
                this.position = position;
                return result;
            }

            // A tenth byte with its high bit still set means the encoding is longer than any
            // 64-bit varint.
            throw new VarIntTooLongException();
        }
        this.position = position;
        return result;
    }

    /**
     * Reads the length varint, then moves position past that many payload bytes, so callers
     * rebuild the payload start as position - len. skipBytes throws if the length is negative or
     * runs past limit.
     */
    private long readLengthPrefix() {
        final long len = readVarintLength();
        skipBytes(len);
        return len;
    }

    /**
     * This and readRawVarint only forward to readVarint.
     */
    private long readVarintLength() {
        return readRawVarint();
    }

    private long readRawVarint() {
        return this.readVarint();
    }

    /**
     * Linear search over the constants; codes with no match, such as 3 or 4 (the group wire
     * types), yield UNKNOWN, which nextField then rejects.
     */
    private WireType findWireType(int type) {
        for (WireType wt : WireType.values()) {
            if (wt.getType() == type) {
                return wt;
            }
        }
        return WireType.UNKNOWN;
    }

    /**
     * 返回此{@link PbfReader}的当前字段编号。 只有在调用{@link #nextField()}之后才有效。
     *
     * @return the field number.
     */
    public int getFieldNumber() {
        return this.fieldNumber;
    }

    /**
     * 返回此{@link PbfReader}的当前线类型。
     * 只有在调用{@link #nextField()}之后才有效。
     *
     * @return the wire type.
     */
    public WireType getWireType() {
        return this.wireType;
    }

    /**
     * 计算一个{@link DataView}对象以获取其中的varint数。 通过查看一个字节的1赋值来实现这一点。
     *
     * @param view DataView to operate on.
     * @return Number of varints in this {@link DataView}.
     */
    public int countVarints(DataView view) {
        // Counts terminator bytes, those with the high bit clear, because each varint ends with
        // exactly one; for example 0x96 0x01 0x05 counts as 2. It reads the view directly and
        // never moves this reader's position, and it yields the number of entries readPackedInt32s
        // writes for the same view.
        int position = view.offset;
        int limit = view.offset + view.length;
        int nElements = 0;
        while (position < limit) {
            while (position != limit) {
                if (view.buffer[position] >= 0) {
                    break;
                }
                position++;
            }
            if (position <= limit) {
                nElements++;
                position++;
            } else {
                throw new EndOfBufferException();
            }
        }
        return nElements;
    }

    /**
     * Accepts only one-byte varints: the high-bit check rejects longer encodings, any nonzero byte
     * reads as true, and skipVarint then advances past it.
     */
    public boolean readBool() {
        this.ensureOperation();
        if (this.isWireTypeMismatch(WireType.VAR_INT)) {
            throw new IllegalStateException("not a varint");
        }

        if ((this.buffer[this.position] & 0x80L) != 0L) {
            throw new IllegalStateException("not a 1 byte varint");
        }

        boolean val = (this.buffer[this.position] != 0);
        skipVarint();
        return val;
    }

    /**
     * 请注意，此函数假定默认字节顺序为little endian，读取一个double。
     */
    public double readDouble() {
        this.ensureOperation();
        if (this.isWireTypeMismatch(WireType.FIXED_64)) {
            throw new IllegalStateException("not a 64-bit fixed");
        }

        byte[] buffer = this.readFixedBytes(WireType.FIXED_64);
        long bits;
        // Assembles the eight bytes little-endian, byte 0 lowest; masking with 0xff keeps negative
        // signed bytes from spreading ones into higher bits.
        bits = buffer[0] & 0xffL;
        bits |= (buffer[1] & 0xffL) << 8;
        bits |= (buffer[2] & 0xffL) << 16;
        bits |= (buffer[3] & 0xffL) << 24;
        bits |= (buffer[4] & 0xffL) << 32;
        bits |= (buffer[5] & 0xffL) << 40;
        bits |= (buffer[6] & 0xffL) << 48;
        bits |= (buffer[7] & 0xffL) << 56;
        return Double.longBitsToDouble(bits);
    }

    /**
     * 将varint的值读为int32。 注意，不会进行进一步的符号扩展
     */
    public int readInt32() {
        // The cast keeps the low 32 bits; a negative int32 is written as a ten-byte varint whose
        // low 32 bits equal the value, so the cast restores it.
        this.ensureOperation();
        if (this.isWireTypeMismatch(WireType.VAR_INT)) {
            throw new IllegalStateException("not a varint");
        }
        return (int) this.readRawVarint();
    }

    /**
     * Returns a new copy of the next 4 or 8 bytes and advances past them; it does not check the
     * stored wire type, which readDouble and readFloat check before calling it.
     */
    public byte[] readFixedBytes(@NonNull WireType wt) {
        final int nBytes;
        switch (wt) {
            case FIXED_32:
                nBytes = 4;
                break;
            case FIXED_64:
                nBytes = 8;
                break;
            default:
                throw new IllegalStateException("not of type fixed32 or fixed64");
        }
        final byte[] bytes = Arrays.copyOfRange(this.buffer, this.position, this.position + nBytes);
        this.skipBytes(nBytes);
        return bytes;
    }

    /**
     * 请注意，此函数假定默认字节顺序为little endian，读取一个float。
     */
    public float readFloat() {
        this.ensureOperation();

        if (this.isWireTypeMismatch(WireType.FIXED_32)) {
            throw new IllegalStateException("not a 32-bit fixed");
        }

        final byte[] bytes = this.readFixedBytes(WireType.FIXED_32);

        // Same little-endian assembly as readDouble, into an int whose bits Float.intBitsToFloat
        // reinterprets.
        int fl = bytes[0] & 0xff;
        fl |= (bytes[1] & 0xff) << 8;
        fl |= (bytes[2] & 0xff) << 16;
        fl |= (bytes[3] & 0xff) << 24;

        return Float.intBitsToFloat(fl);
    }

    /**
     * Returns all 64 decoded bits; negative values come from ten-byte encodings that
     * readVarintSlow assembles up to bit 63.
     */
    public long readInt64() {
        this.ensureOperation();
        if (this.isWireTypeMismatch(WireType.VAR_INT)) {
            throw new IllegalStateException("not a varint");
        }
        return this.readRawVarint();
    }

    /**
     * 将长度前缀二进制消息读取为新的{@link PbfReader}。
     *
     * @see #readBytes() 有关异常和安全的信息。
     */
    public PbfReader readMessage() {
        // The new reader shares this buffer, covers only the message bytes and starts with
        // fieldNumber 0, while this reader has already moved past those bytes.
        return new PbfReader(this.readBytes());
    }

    /**
     * Reads a packed set of int32s into an existing array.
     * <ul>
     * <li>
     * Assumes that there is enough space allocated in the given {@code dst}int[].
     * </li>
     * </ul>
     *
     * @param view A {@link DataView} that cannot extend the {@link PbfReader}'s current limit.
     * @param dst  Into which the int32s will be packed.
     */
    public void readPackedInt32s(DataView view, int[] dst) {
        // Decodes each varint in the view in order into dst from index 0, one entry per terminator
        // byte, without moving this reader's position and without zigzag decoding; for example
        // 0xAC 0x02 0x05 writes 300 and 5.
        int limit = view.offset + view.length;
        int dstIndex = 0;
        for (int i = view.offset; i < limit; dstIndex++) {
            int shift = 0;
            int result = 0;
            while (i != limit) {
                if (view.buffer[i] >= 0) {
                    break;
                }
                // Bits past 31 are dropped because result is an int.
                if (shift < 32) result |= (view.buffer[i] & 0x7f) << shift;
                shift += 7;
                i++;
            }
            if (i <= limit) {
                // The terminator's high bit is clear, so it is added without masking.
                if (shift < 32) result |= view.buffer[i] << shift;
                dst[dstIndex] = result;
            } else {
                throw new EndOfBufferException();
            }
            i++;
        }
    }

    /**
     * Returns the length-delimited payload as a view into this buffer and advances past it; the
     * start is position - len because readLengthPrefix has already skipped the payload.
     */
    public DataView readSubView() {
        this.ensureOperation();

        if (this.isWireTypeMismatch(WireType.LENGTH_DELIMITED)) {
            throw new IllegalStateException("not a varint");
        }

        int len = (int) this.readLengthPrefix();
        return new DataView(this.buffer, this.position - len, len);
    }

    /**
     * Same decoding as readInt64 and readUint64.
     */
    public long readVarint64() {
        this.ensureOperation();
        if (this.isWireTypeMismatch(WireType.VAR_INT)) {
            throw new IllegalStateException("not a varint");
        }
        return this.readRawVarint();
    }

    /**
     * Decodes the payload bytes as UTF-8 into a new String; the tag and wire-type checks happen in
     * readBytes.
     */
    public String readString() {
        DataView data = this.readBytes();
        return new String(data.buffer, data.offset, data.length, Charset.forName("UTF-8"));
    }

    /**
     * Keeps the low 32 bits, so values above Integer.MAX_VALUE come back negative; 4294967295
     * reads as -1.
     */
    public int readUint32() {
        this.ensureOperation();
        if (this.isWireTypeMismatch(WireType.VAR_INT)) {
            throw new IllegalStateException("not a varint");
        }
        return (int) this.readRawVarint();
    }

    /**
     * Values of 2^63 or more come back as negative longs and must be read as unsigned bits.
     */
    public long readUint64() {
        this.ensureOperation();
        if (this.isWireTypeMismatch(WireType.VAR_INT)) {
            throw new IllegalStateException("not a varint");
        }
        return this.readRawVarint();
    }

    /**
     * Reads the length, skips the payload, then returns a view spanning position - len up to
     * position; no bytes are copied.
     */
    public DataView readBytes() {
        this.ensureOperation();
        if (this.isWireTypeMismatch(WireType.LENGTH_DELIMITED)) {
            throw new IllegalStateException("not of type string, bytes or message");
        }
        long len = this.readLengthPrefix();
        return new DataView(this.buffer, (int) (this.position - len), (int) len);
    }

    /**
     * Returns false once position reaches limit; otherwise it reads a tag whose high bits are the
     * field number and low three bits the wire type, e.g. tag 0x1A gives field 3 with wire type 2.
     * Position is left at the payload, so the caller must read or skip the field before calling
     * nextField again.
     */
    public boolean nextField() {
        if (this.position >= this.limit) {
            return false;
        }
        final long varint = this.readRawVarint();
        this.fieldNumber = (int) (varint >> 3);
        // Accepts field numbers 1 to 18999 and 20000 to 536870911 (2^29 - 1); 0, negatives and
        // 19000 to 19999, the range protobuf reserves, throw.
        if ((!(fieldNumber > 0) || !(fieldNumber < 19000))
                && !(fieldNumber > 19999 && fieldNumber <= (1 << 29) - 1))
            throw new InvalidTagException();

        this.wireType = this.findWireType((int) (varint & 0x07));
        // Only codes 0, 1, 2 and 5 pass; 3, 4, 6 and 7 map to UNKNOWN and throw.
        switch (this.wireType) {
            case VAR_INT:
            case FIXED_32:
            case FIXED_64:
            case LENGTH_DELIMITED:
                return true;
            default:
                throw new UnknownPbfWireTypeException();
        }
    }

    public boolean isWireTypeMismatch(@NonNull WireType wireType) {
        return (this.getWireType() != wireType);
    }

    /**
     * Advances past the current payload by the wire type nextField stored: 4 or 8 bytes for the
     * fixed types, one varint, or a length prefix plus that many bytes.
     */
    public void skipField() {
        this.ensureOperation();

        switch (this.getWireType()) {
            case FIXED_32:
                this.skipBytes(4);
                break;
            case FIXED_64:
                this.skipBytes(8);
                break;
            case VAR_INT:
                this.skipVarint();
                break;
            case LENGTH_DELIMITED:
                long varintLength = this.readVarintLength();
                this.skipBytes(varintLength);

                break;
            default:
                break;
        }
    }

    /**
     * Scans past bytes with the high bit set to the terminator and puts position just after it; a
     * varint 0x96 0x01 starting at index 5 leaves position at 7. The local limit is the last
     * readable index, so the scan never reads past the window.
     */
    private void skipVarint() {
        final int position = this.position;
        final int limit = this.limit - 1;
        int index = position;

        while (index != limit && this.buffer[index] < 0) {
            ++index;
        }

        final int len = index - position;
        // len counts continuation bytes only, so 10 or more means an encoding of at least eleven
        // bytes.
        if (len >= 10) throw new VarIntTooLongException();

        if (index <= limit) this.position = index + 1;
        else throw new EndOfBufferException();
    }

    /**
     * Shared by readFixedBytes, readLengthPrefix and skipField for advancing past fixed-size and
     * length-delimited data.
     */
    public void skipBytes(long bytesToSkip) {
        // A negative length or one past the limit is rejected.
        if (bytesToSkip < 0 || (this.limit - this.position) < bytesToSkip) {
            throw new EndOfBufferException();
        }

        this.position += bytesToSkip;
    }

    /**
     * nextField never accepts field 0, so a fieldNumber of 0 means no tag has been read yet.
     */
    private void ensureOperation() {
        if (this.fieldNumber == 0) {
            throw new IllegalStateException("call next() before calling skip()");
        }
    }

    /**
     * Turns a zigzag-encoded value back into a signed one by combining a one-bit right shift with
     * a mask of all ones for odd n; e.g. 0→0, 1→-1, 2→1, 3→-2 (3 gives 1 ^ -1 = -2).
     */
    public static int decodeZigZag(int n) {
        return (n >> 1) ^ (-(n & 1));
    }
}
