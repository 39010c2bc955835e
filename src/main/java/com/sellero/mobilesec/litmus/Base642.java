/*
 * Standard Base64 codec over byte arrays, using the A-Z, a-z, 0-9, '+' and '/' alphabet with '='
 * padding. The static block fills a 64-entry encode table and a 255-entry decode table in which -1
 * marks bytes outside the alphabet. PackageScanner checks downloaded text with isValid and then
 * decodes it. encode emits four characters per three input bytes and pads the last group; decode
 * reverses this, sizing its output from the count of non-padding characters.
 */
package com.sellero.mobilesec.litmus;

public final class Base642
{
    private static final byte[] encodeTable;
    private static final byte[] decodeTable;
    
    /**
     * Accepts the empty array and any array whose bytes are all '=' or alphabet characters; bytes
     * are signed, so any value of 128 or above is negative and fails the range check.
     */
    public static boolean isValid(final byte[] array) {
        boolean b = true;
        final int length = array.length;
        if (length == 0) {
            return b;
        }
        int i = 0;
        while (i < length) {
            final int n = array[i];
            if (n < 255 && n >= 0 && (n == 61 || Base642.decodeTable[n] != -1)) {
                ++i;
            }
            else {
                b = false;
                return b;
            }
        }
        return b;
    }
    
    public static byte[] encode(final byte[] array) {
        // Bit length modulo 24 gives the leftover group: 0, 8 or 16 bits, meaning 0, 1 or 2
        // trailing bytes. For 5 bytes, 40 % 24 = 16 and 40 / 24 = 1, so the output holds (1 + 1) *
        // 4 = 8 characters.
        final int n = (array.length << 3) % 24;
        final int n2 = (array.length << 3) / 24;
        byte[] array2;
        if (n != 0) {
            array2 = new byte[n2 + 1 << 2];
        }
        else {
            array2 = new byte[n2 << 2];
        }
        int n3;
        for (n3 = 0; n3 < n2; ++n3) {
            final byte b = array[n3 * 3];
            final byte b2 = array[n3 * 3 + 1];
            final byte b3 = array[n3 * 3 + 2];
            final byte b4 = (byte)(b2 & 0xF);
            final byte b5 = (byte)(b & 0x3);
            final int n4 = n3 << 2;
            int n5;
            // Java's >> sign-extends, so for a negative byte the XOR clears the copied-in high
            // bits and leaves the top six bits of b as 0..63. For example, -1 >> 2 ^ 0xC0 cast to
            // byte gives 63. The shifts by 4 and 6 below work the same way.
            if ((b & 0xFFFFFF80) == 0x0) {
                n5 = (byte)(b >> 2);
            }
            else {
                n5 = (byte)(b >> 2 ^ 0xC0);
            }
            int n6;
            if ((b2 & 0xFFFFFF80) == 0x0) {
                n6 = (byte)(b2 >> 4);
            }
            else {
                n6 = (byte)(b2 >> 4 ^ 0xF0);
            }
            int n7;
            if ((b3 & 0xFFFFFF80) == 0x0) {
                n7 = (byte)(b3 >> 6);
            }
            else {
                n7 = (byte)(b3 >> 6 ^ 0xFC);
            }
            // Four 6-bit indices: the top six bits of b; the low two bits of b above the top four
            // of b2; the low four of b2 above the top two of b3; and the low six of b3. For "Man"
            // (77, 97, 110) these are 19, 22, 5 and 46, giving "TWFu".
            array2[n4] = Base642.encodeTable[n5];
            array2[n4 + 1] = Base642.encodeTable[n6 | b5 << 4];
            array2[n4 + 2] = Base642.encodeTable[b4 << 2 | n7];
            array2[n4 + 3] = Base642.encodeTable[b3 & 0x3F];
        }
        final int n8 = n3 * 3;
        final int n9 = n3 << 2;
        // One leftover byte yields two characters plus two '=' pads; two leftover bytes, handled
        // below, yield three characters plus one pad.
        if (n == 8) {
            final byte b6 = array[n8];
            final byte b7 = (byte)(b6 & 0x3);
            int n10;
            if ((b6 & 0xFFFFFF80) == 0x0) {
                n10 = (byte)(b6 >> 2);
            }
            else {
                n10 = (byte)(b6 >> 2 ^ 0xC0);
            }
            array2[n9] = Base642.encodeTable[n10];
            array2[n9 + 1] = Base642.encodeTable[b7 << 4];
            array2[n9 + 2] = 61;
            array2[n9 + 3] = 61;
        }
        else if (n == 16) {
            final byte b8 = array[n8];
            final byte b9 = array[n8 + 1];
            final byte b10 = (byte)(b9 & 0xF);
            final byte b11 = (byte)(b8 & 0x3);
            int n11;
            if ((b8 & 0xFFFFFF80) == 0x0) {
                n11 = (byte)(b8 >> 2);
            }
            else {
                n11 = (byte)(b8 >> 2 ^ 0xC0);
            }
            int n12;
            if ((b9 & 0xFFFFFF80) == 0x0) {
                n12 = (byte)(b9 >> 4);
            }
            else {
                n12 = (byte)(b9 >> 4 ^ 0xF0);
            }
            array2[n9] = Base642.encodeTable[n11];
            array2[n9 + 1] = Base642.encodeTable[n12 | b11 << 4];
            array2[n9 + 2] = Base642.encodeTable[b10 << 2];
            array2[n9 + 3] = 61;
        }
        return array2;
    }
    
    /**
     * Treats the input as whole four-character groups and writes three bytes per group, or fewer
     * for a padded group; empty input returns an empty array.
     */
    public static byte[] decode(final byte[] array) {
        byte[] array2 = null;
        if (array.length == 0) {
            array2 = new byte[0];
        }
        else {
            final int n = array.length / 4;
            int i;
            // Skip trailing '=' padding; input made only of padding decodes to nothing
            for (i = array.length; array[i - 1] == 61; ) {
                if (--i == 0) {
                    array2 = new byte[0];
                    return array2;
                }
            }
            // Output size is the count of non-padding characters minus one per group: "TWE=" gives
            // i = 3 and n = 1, so two bytes.
            array2 = new byte[i - n];
            int n2 = 0;
            for (int j = 0; j < n; ++j) {
                // Only the third and fourth characters of a group are tested for '='; '=' in the
                // third slot yields one byte, and '=' only in the fourth yields two.
                final byte b = array[j * 4 + 2];
                final byte b2 = array[j * 4 + 3];
                final byte b3 = Base642.decodeTable[array[j * 4]];
                final byte b4 = Base642.decodeTable[array[j * 4 + 1]];
                if (b == 61 || b2 == 61) {
                    if (b == 61) {
                        array2[n2] = (byte)(b4 >> 4 | b3 << 2);
                    }
                    else if (b2 == 61) {
                        final byte b5 = Base642.decodeTable[b];
                        array2[n2] = (byte)(b3 << 2 | b4 >> 4);
                        // b5 >> 2 takes the top four bits of the third 6-bit value as the low
                        // nibble of the second byte.
                        array2[n2 + 1] = (byte)((b4 & 0xF) << 4 | (b5 >> 2 & 0xF));
                    }
                }
                else {
                    final byte b6 = Base642.decodeTable[b];
                    final byte b7 = Base642.decodeTable[b2];
                    array2[n2] = (byte)(b3 << 2 | b4 >> 4);
                    array2[n2 + 1] = (byte)((b4 & 0xF) << 4 | (b6 >> 2 & 0xF));
                    // b6 << 6 puts the low two bits of the third value on top; the cast drops any
                    // bits shifted past the byte.
                    array2[n2 + 2] = (byte)(b6 << 6 | b7);
                }
                n2 += 3;
            }
        }
        return array2;
    }
    
    static {
        // The 255 entries cover indices 0..254, matching the n < 255 bound in isValid.
        decodeTable = new byte[255];
        encodeTable = new byte[64];
        for (int i = 0; i < 255; ++i) {
            Base642.decodeTable[i] = -1;
        }
        // 'A'..'Z' map to 0..25, 'a'..'z' to 26..51, '0'..'9' to 52..61, '+' to 62 and '/' to 63;
        // the encode table filled below is the inverse.
        for (int j = 90; j >= 65; --j) {
            Base642.decodeTable[j] = (byte)(j - 65);
        }
        for (int k = 122; k >= 97; --k) {
            Base642.decodeTable[k] = (byte)(k - 97 + 26);
        }
        for (int l = 57; l >= 48; --l) {
            Base642.decodeTable[l] = (byte)(l - 48 + 52);
        }
        Base642.decodeTable[43] = 62;
        Base642.decodeTable[47] = 63;
        for (int n = 0; n <= 25; ++n) {
            Base642.encodeTable[n] = (byte)(65 + n);
        }
        int n2 = 0;
        for (int n3 = 26; n3 <= 51; ++n3, ++n2) {
            Base642.encodeTable[n3] = (byte)(97 + n2);
        }
        int n4 = 0;
        for (int n5 = 52; n5 <= 61; ++n5, ++n4) {
            Base642.encodeTable[n5] = (byte)(48 + n4);
        }
        Base642.encodeTable[62] = 43;
        Base642.encodeTable[63] = 47;
    }
}
