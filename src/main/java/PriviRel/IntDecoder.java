/*
 * Decodes a four-byte int, first letting the cursor move the read position.
 */
package PriviRel;

class IntDecoder extends BaseDecoder {
    ByteCursor cursor = new ByteCursor();

    public IntDecoder() {
        width = 4;
    }

    @Override
    protected int decodeValue(byte[] data, int pos) {
        pos = cursor.advance(data, pos);
        return readInt(data, pos);
    }
}
