/*
 * Serialises a Pixmap to PNG bytes: the signature, then IHDR, one IDAT and IEND, each framed by
 * chunk with its length and CRC. Pixels are written as 8-bit RGBA rows, each row led by filter
 * byte 0, and the raw rows are passed through ZlibStoredEncoder.compressStored to form the IDAT
 * body. The CRC table is a static array built on the first updateCrc call and then reused by every
 * later encode.
 */
package com.cyteRa.core;

import com.badlogic.gdx.graphics.Pixmap;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class PngEncoder {
    static int crcTable[] = null;

    public static byte[] encode(Pixmap pixmap) throws IOException {
        // PNG header constant
        byte[] header = new byte[]{(byte) 137, (byte) 80, (byte) 78, (byte) 71, (byte) 13, (byte) 10, (byte) 26, (byte) 10};

        byte[] ihdr = ihdrChunk(pixmap.getWidth(), pixmap.getHeight());
        byte[] idat = idatChunk(pixmap);
        byte[] iend = iendChunk();

        ByteArrayOutputStream bytes = new ByteArrayOutputStream(header.length + ihdr.length + idat.length + iend.length);
        bytes.write(header);
        bytes.write(ihdr);
        bytes.write(idat);
        bytes.write(iend);

        return bytes.toByteArray();
    }

    public static byte[] ihdrChunk(int width, int height) throws IOException {
        // Two 4-byte ints plus five single bytes make the 13-byte IHDR body.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream(4 + 4 + 5);
        DataOutputStream out = new DataOutputStream(bytes);

        out.writeInt(width);
        out.writeInt(height);
        out.writeByte(8); // Bit depth: 8 bits/sample
        out.writeByte(6); // Color type: RGBA
        out.writeByte(0); // Compression method: deflate
        out.writeByte(0); // Filter method: standard
        out.writeByte(0); // Interlace method: no interlace

        return chunk("IHDR", bytes.toByteArray());
    }

    public static byte[] idatChunk(Pixmap pix) throws IOException {
        int width = pix.getWidth();
        int height = pix.getHeight();

        // One filter byte per row plus 4 bytes per pixel; a 2x3 pixmap needs 2*3*4 + 3 = 27 bytes.
        byte[] pixelData = new byte[width * height * 4 + height];

        int x, y;
        int p = 0;
        int r, g, b, a;
        int pixel;

        // get rgb bytes
        for (y = height - 1; y >= 0; y--) {
            pixelData[p++] = 0; // filter type 0
            for (x = 0; x < width; x++) {
                // getPixel returns RGBA8888, so the top byte is red and the lowest byte is alpha.
                pixel = pix.getPixel(x, y);
                r = (pixel >> 24) & 0xff;
                g = (pixel >> 16) & 0xff;
                b = (pixel >> 8) & 0xff;
                a = pixel & 0xff;
                pixelData[p++] = (byte) r;
                pixelData[p++] = (byte) g;
                pixelData[p++] = (byte) b;
                pixelData[p++] = (byte) a;
            }
        }

        return chunk("IDAT", deflate(pixelData));
    }

    public static byte[] iendChunk() throws IOException {
        return chunk("IEND", new byte[0]);
    }

    public static byte[] chunk(String type, byte[] data) throws IOException {
        // The length and the type take 4 bytes each and the CRC takes 4 more, hence data plus 12;
        // the empty IEND body gives a 12-byte chunk.
        ByteArrayOutputStream arrayStream = new ByteArrayOutputStream(data.length + 12);
        DataOutputStream output = new DataOutputStream(arrayStream);

        output.writeInt(data.length);
        byte[] typeBytes = new byte[4];
        // Only the first four characters of type are used, and a shorter string throws
        // StringIndexOutOfBoundsException.
        for (int i = 0; i < typeBytes.length; i++) {
            typeBytes[i] = (byte) type.charAt(i);
        }
        output.write(typeBytes);
        output.write(data);

        // The CRC starts with all bits set, covers the type and then the data but not the length,
        // and is inverted when written.
        int crc = 0xFFFFFFFF;
        crc = updateCrc(crc, typeBytes);
        crc = updateCrc(crc, data);

        output.writeInt(~crc);

        return arrayStream.toByteArray();
    }

    public static void buildCrcTable() {
        crcTable = new int[256];

        for (int n = 0; n < 256; n++) {
            int c = n;
            for (int k = 0; k < 8; k++) {
                if ((c & 1) > 0)
                    c = 0xedb88320 ^ (c >>> 1);
                else
                    c = c >>> 1;
            }
            crcTable[n] = c;
        }
    }

    public static int updateCrc(int crc, byte[] buf) {
        if (crcTable == null) {
            buildCrcTable();
        }

        int c = crc;
        for (int n = 0; n < buf.length; n++) {
            // Masking with 0xff removes the byte's sign extension, so the table index stays within
            // 0..255.
            c = crcTable[(c ^ buf[n]) & 0xff] ^ (c >>> 8);
        }

        return c;
    }

    public static byte[] deflate(byte[] data) throws IOException {
        return ZlibStoredEncoder.compressStored(data);
    }
}
