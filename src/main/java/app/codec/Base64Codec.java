/*
 * Converts bytes to base 64 text using a 64-character alphabet and an optional padding character,
 * and decodes such text back. Encoding packs three bytes into 24 bits and emits four 6-bit
 * characters. Any one- or two-byte tail is handed to encodeChunk. Decoding first trims the input,
 * checks the trimmed length against the alphabet's valid lengths, then writes into the caller's
 * array and returns how many bytes it wrote.
 */
package app.codec;

import java.io.IOException;

import com.google.common.base.Preconditions;

public final class Base64Codec extends BaseNCodec {
    public Base64Codec(Alphabet alphabet, Character ch) {
        super(alphabet, ch);
        int length = alphabet.chars.length;
        Preconditions.checkArgument(length == 64);
    }

    @Override
    public final int decode(byte[] bArr, CharSequence charSequence) throws DecodingException {
        CharSequence trim = trim(charSequence);
        int length = trim.length();
        Alphabet alphabet = this.alphabet;
        // The remainder of the length modulo charsPerChunk indexes validLengths; a remainder that
        // cannot end a group is false there and the input is rejected before any byte is written.
        if (!alphabet.validLengths[length % alphabet.charsPerChunk]) {
            String valueOf = String.valueOf(trim.length());
            StringBuilder sb = new StringBuilder(valueOf.length() + 20);
            sb.append("Invalid input length ");
            sb.append(valueOf);
            throw new DecodingException(sb.toString());
        }
        int i = 0;
        int i2 = 0;
        // every four chars carry 24 bits; a shorter tail yields one or two bytes
        while (i < trim.length()) {
            // The first two chars fill bits 18 to 23 and 12 to 17, so the top byte (bits 16 to 23)
            // is complete after just these two.
            int chunk = (alphabet.decode(trim.charAt(i + 1)) << 12) | (alphabet.decode(trim.charAt(i)) << 18);
            int i3 = i2 + 1;
            bArr[i2] = (byte) (chunk >>> 16);
            // A third char completes the second byte and a fourth completes the third; with only
            // two chars left, the group yields one byte and i advances by 2.
            if (i + 2 < trim.length()) {
                int i4 = chunk | (alphabet.decode(trim.charAt(i + 2)) << 6);
                int i5 = i3 + 1;
                bArr[i3] = (byte) ((i4 >>> 8) & 255);
                if (i + 3 < trim.length()) {
                    int chunk2 = i4 | alphabet.decode(trim.charAt(i + 3));
                    i3 = i5 + 1;
                    bArr[i5] = (byte) (chunk2 & 255);
                    i5 = i3;
                }
                i += 4;
                i3 = i5;
            } else {
                i += 2;
            }
            i2 = i3;
        }
        return i2;
    }

    @Override
    public final void encode(StringBuilder sb, byte[] bArr, int i) throws IOException {
        int i2 = 0;
        int length = bArr.length;
        Preconditions.checkPositionIndexes(0, i, length);
        for (int remaining = i; remaining >= 3; remaining -= 3) {
            // Three bytes form one 24-bit value, e.g. bytes 1, 2, 3 give 0x010203, which is then
            // split into four 6-bit alphabet indexes.
            int i3 = ((bArr[i2] & 255) << 16) | ((bArr[i2 + 1] & 255) << 8) | (bArr[i2 + 2] & 255);
            Alphabet alphabet = this.alphabet;
            char[] cArr = alphabet.chars;
            char[] cArr2 = alphabet.chars;
            sb.append(cArr[i3 >>> 18]);
            sb.append(cArr2[(i3 >>> 12) & 63]);
            sb.append(cArr2[(i3 >>> 6) & 63]);
            sb.append(cArr2[i3 & 63]);
            i2 += 3;
        }
        // One or two leftover bytes go to encodeChunk, which writes the partial group.
        if (i2 < i) {
            encodeChunk(sb, bArr, i2, i - i2);
        }
    }

    /**
     * Builds an Alphabet from the two strings and always uses '=' as the padding character.
     */
    public Base64Codec(String str, String str2) {
        this(new Alphabet(str, str2.toCharArray()), '=');
    }
}
