/*
 * Converts bytes to hexadecimal text and back using a 16-character alphabet, with no padding. The
 * constructor precomputes a 512-entry table, so encoding each byte takes two array lookups.
 * Decoding reads characters in pairs and relies on the alphabet to turn each one into its 4-bit
 * value.
 */
package app.codec;

import java.io.IOException;

import com.google.common.base.Preconditions;

public final class Base16Codec extends BaseNCodec {
    public final char[] hexChars;

    public Base16Codec(Alphabet alphabet) {
        super(alphabet, (Character) null);
        char[] cArr = new char[512];
        this.hexChars = cArr;
        char[] cArr2 = alphabet.chars;
        int length = cArr2.length;
        Preconditions.checkArgument(length == 16);
        // first half holds the high-nibble char, second half the low-nibble char of each byte
        for (int i = 0; i < 256; i++) {
            // For i = 0xAB, entry 171 holds chars[10] and entry 427 (171 | 256) holds chars[11].
            cArr[i] = cArr2[i >>> 4];
            cArr[i | 256] = cArr2[i & 15];
        }
    }

    @Override
    public final int decode(byte[] bArr, CharSequence charSequence) throws DecodingException {
        // Odd-length input can't form whole bytes and is rejected before bArr is written; callers
        // must size bArr to at least half the input length.
        if (charSequence.length() % 2 == 1) {
            String valueOf = String.valueOf(charSequence.length());
            StringBuilder sb = new StringBuilder(valueOf.length() + 32);
            sb.append("Invalid input length ");
            sb.append(valueOf);
            throw new DecodingException(sb.toString());
        }
        int i = 0;
        int i2 = 0;
        while (i < charSequence.length()) {
            Alphabet alphabet = this.alphabet;
            bArr[i2] = (byte) ((alphabet.decode(charSequence.charAt(i)) << 4) | alphabet.decode(charSequence.charAt(i + 1)));
            i += 2;
            i2++;
        }
        return i2;
    }

    @Override
    public final void encode(StringBuilder sb, byte[] bArr, int i) throws IOException {
        int length = bArr.length;
        Preconditions.checkPositionIndexes(0, i, length);
        for (int i2 = 0; i2 < i; i2++) {
            // Masking with 255 turns a negative byte such as -1 into table index 255, so the
            // lookup never goes below zero.
            int i3 = bArr[i2] & 255;
            char[] cArr = this.hexChars;
            sb.append(cArr[i3]);
            sb.append(cArr[i3 | 256]);
        }
    }
}
