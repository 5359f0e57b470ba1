package PriviRel;

class VarIntCodec extends ByteBufferBase {
    /*
        Variable length integers are stored in 1, 2, 4 or 8 bytes. The top two bits
        of the first byte hold the log2 of the encoded length; the remaining bits
        hold the value, most significant byte first.
    */

    public VarIntCodec() {
    }
    public VarIntCodec(byte[] data) {
        super(data);
    }

    /**
     * Returns the byte count writeVarInt uses: 1 up to 63, 2 up to 16383, 4 up to 2^30-1 and 8 up
     * to 2^62-1. Negative values throw, and larger values return -1.
     */
    public static int encodedLength(long value) {
        if (value < 0) {
            throw new CodecException(-1, "Failed to write variable length integer: " + value);
        } else if (value <= 63L) {
            return 1;
        } else if (value <= 16383L) {
            return 2;
        } else if (value <= 1073741823L) {
            return 4;
        } else if (value <= 4611686018427387903L) {
            return 8;
        }
        return -1;
    }

    // Writes the value using the shortest of the 1, 2, 4 or 8 byte encodings.
    public void writeVarInt(long i) {
        if(i >= 0 && i <= 63L) {
            // Encode the value into 1 byte.
            putByte((byte) i);
        } else if(i >= 0 && i <= 16383L) {
            // Encode the value into 2 bytes.
            putUnsignedByte((int)(((i >> 8) & 0xff) | (0x01 << 6)));
            // For example, 300 (0x012C) is written as 0x41 0x2C: tag 01 in the top two bits, then
            // the value bits.
            putUnsignedByte((int)(i & 0xff));
        } else if(i >= 0 && i <= 1073741823L) {
            // Encode the value into 4 bytes.
            putUnsignedByte((int)(((i >> 24) & 0xff) | (0x02 << 6)));
            putUnsignedByte((int)((i >> 16) & 0xff));
            putUnsignedByte((int)((i >> 8) & 0xff));
            putUnsignedByte((int) (i & 0xff));
        } else if(i >= 0 && i <= 4611686018427387903L) {
            // Encode the value into 8 bytes.
            putUnsignedByte((int)(((i >> 56) & 0xff) | (0x03 << 6)));
            putUnsignedByte((int)((i >> 48) & 0xff));
            putUnsignedByte((int)((i >> 40) & 0xff));
            putUnsignedByte((int)((i >> 32) & 0xff));
            putUnsignedByte((int)((i >> 24)) & 0xff);
            putUnsignedByte((int)((i >> 16) & 0xff));
            putUnsignedByte((int)((i >> 8) & 0xff));
            putUnsignedByte((int)(i & 0xff));
        } else {
            throw new CodecException(-1, "Failed to write variable length integer.");
        }
    }

    /**
     * The byte count is written first as its own one-byte varint, so 300 becomes 0x02 0x41 0x2C.
     */
    public void writeVarIntWithLength(long i) {
        int length = 0;
        if(i >= 0 && i <= 63L) {
            // Encode the value into 1 byte.
            length = 1;
        } else if(i >= 0 && i <= 16383L) {
            // Encode the value into 2 bytes.
            length = 2;
        } else if(i >= 0 && i <= 1073741823L) {
            // Encode the value into 4 bytes.
            length = 4;
        } else if(i >= 0 && i <= 4611686018427387903L) {
            // Encode the value into 8 bytes.
            length = 8;
        } else {
            throw new CodecException(-1, "Invalid variable length integer.");
        }
        // Write the encoded length as a varInt,
        // then the value itself.
        writeVarInt(length);
        writeVarInt(i);
    }

    // Reads a variable length integer; if lengthRead is given, its first
    // element receives the number of bytes the value occupied.
    public long readVarInt(int[] lengthRead) {
        long buildValue = 0;
        long firstByte = this.getByte() & 0xff;
        // Top bits 00, 01, 10 and 11 give 1, 2, 4 and 8 bytes; the low six bits are the high part
        // of the value.
        int byteCount = 1 << (((int) firstByte & 0xc0) >> 6);
        buildValue = firstByte & 0x3f;

        // lengthRead is optional; a null or empty array is ignored.
        if (lengthRead != null && lengthRead.length > 0) {
            lengthRead[0] = byteCount;
        }
        if (byteCount == 1) {
            return buildValue;
        } else if (byteCount == 2) {
            buildValue <<= 8;
            buildValue |= this.getByte() & 0xff; // second
        } else if (byteCount == 4) {
            buildValue <<= 24;
            buildValue |= this.getLong(3); // next three
        } else if (byteCount == 8) {
            buildValue <<= 56;
            buildValue |= this.getLong(7); // next seven
        } else {
            throw new CodecException(-1, "Failed to decode variable length integer.");
        }
        return buildValue;
    }

    public long readVarIntValue() {
        return this.readVarInt(null);
    }

    /**
     * Reads the form written by writeVarIntWithLength, and throws when the stored length differs
     * from the bytes the value actually used.
     */
    public long readLengthPrefixedVarInt() {
        int[] byteCount = new int[]{0};
        int lengthValue = (int) readVarIntValue();
        long value = readVarInt(byteCount);
        // Sanity check after reading.
        if (lengthValue != byteCount[0]) {
            throw new CodecException(-1, "Failed to decode length and variable length integer.");
        }

        return value;
    }

    /**
     * Only count carries its own length prefix.
     */
    public void writePair(long length, long count) {
        writeVarInt(length);
        writeVarIntWithLength(count);
    }

    /**
     * An empty array is written as the single byte 0x00.
     */
    public void writeBytes(byte[] data) {
        writeVarInt(data.length);
        if (data.length > 0) {
            this.putBytes(data);
        }
    }


    // Resets the reader to it's initial state.
    @Override
    public void reset() {
        // Only position and limit are reset here.
        position = 0;
        limit = 0;
    }
}
