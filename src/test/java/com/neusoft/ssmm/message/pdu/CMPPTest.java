/*
 * Shows by printing how ByteBuffer.appendInt lays out an int. The four bytes are reassembled by
 * hand with the most significant byte first. The same bytes are then read again through
 * DataInputStream.readInt, which also reads the most significant byte first.
 */
package com.neusoft.ssmm.message.pdu;

import com.neusoft.ssmm.message.util.ByteBuffer;
import com.neusoft.ssmm.message.util.ByteData;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import junit.framework.TestCase;

public class CMPPTest extends TestCase {

    public void test() {
        int i = 242941234;
        ByteBuffer bb = new ByteBuffer();
        bb.appendInt(i);
        byte[] b = bb.getBuffer();
        int b0 = decodeUnsigned(b[0]);
        int b1 = decodeUnsigned(b[1]);
        int b2 = decodeUnsigned(b[2]);
        int b3 = decodeUnsigned(b[3]);
        int a = b0 << 24;
        a += b1 << 16;
        a += b2 << 8;
        a += b3 << 0;
        System.out.println(a);

        ByteArrayInputStream bin = new ByteArrayInputStream(b);
        DataInputStream in = new DataInputStream(bin);

        try {
            i = 0;
            i = in.readInt();
        } catch (Exception e) {

        }
        ByteData.decodeUnsigned(b, 4);
    }

    /**
     * Maps a signed byte to the range 0 to 255. Non-negative values pass through unchanged, and
     * negative values get 256 added, so -1 becomes 255 and -128 becomes 128.
     */
    public static short decodeUnsigned(byte signed) {
        if (signed >= 0) {
            return (short) signed;
        }
        return (short) (256 + (short) signed);
    }

}
