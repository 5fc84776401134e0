/*
 * Tags a value as text (kind 0, with the string kept in text) or as a non-null byte array (kind 1,
 * with text null).
 */
package app.content;

import java.util.Objects;

public final class TextOrBytes {
    public final String text;
    public final int kind;

    public TextOrBytes(String str) {
        this.text = str;
        this.kind = 0;
    }

    public TextOrBytes(byte[] bArr) {
        Objects.requireNonNull(bArr);
        this.text = null;
        this.kind = 1;
    }
}
