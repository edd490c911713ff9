/*
 * Wraps bytes in a zlib stream without compressing them: a two-byte header, stored deflate blocks
 * of at most 8000 bytes, then the Adler-32 checksum written as a big-endian int.
 */
package com.cyteRa.core;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class ZlibStoredEncoder {
    public static byte[] compressStored(byte b[]) throws IOException {
        int MAX_BLOCKSIZE = 32000 / 4;

        ByteArrayOutputStream bout = new ByteArrayOutputStream(b.length + 6
                + b.length / MAX_BLOCKSIZE * 5);
        DataOutputStream out = new DataOutputStream(bout);
        out.writeByte(0x08);
        // 0x081D is 2077 = 31 * 67, which meets zlib's rule that the header value be a multiple of
        // 31.
        out.writeByte(0x1D);

        int pos = 0;
        int len;
        // Only chunks with more than 8000 bytes still to go are non-final, so 20000 bytes become
        // blocks of 8000, 8000 and a final 4000, and empty input gives one empty final block.
        for (; b.length - pos > MAX_BLOCKSIZE; pos += MAX_BLOCKSIZE) {
            len = MAX_BLOCKSIZE;
            writeStoredBlock(out, false, b, pos, (char) len);
        }

        len = b.length - pos;
        writeStoredBlock(out, true, b, pos, (char) len);
        // compute checksum
        out.writeInt(adler32(b));

        return bout.toByteArray();
    }

    private static void writeStoredBlock(DataOutputStream out, boolean last,
                                         byte b[], int pos, char len) throws IOException {
        out.writeByte(last ? (byte) 1 : (byte) 0);
        out.writeByte((byte) (len & 0xff));
        out.writeByte((byte) ((len & 0xff00) >> 8));
        // The length and its one's complement are each written low byte first, as stored blocks
        // require.
        out.writeByte((byte) (~len & 0xff));
        out.writeByte((byte) ((~len & 0xff00) >> 8));
        out.write(b, pos, len);
    }

    private static int adler32(byte[] b) {
        int s1 = 1;
        int s2 = 0;
        for (int i = 0; i < b.length; i++) {
            s1 = (s1 + (b[i] >= 0 ? b[i] : b[i] + 256)) % 65521;
            s2 = (s2 + s1) % 65521;
        }
        return (s2 << 16) + s1;
    }
}
