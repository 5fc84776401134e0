/*
 * Value object for a language choice identified only by its code. equals and hashCode both use
 * just the code, so two options with equal codes are interchangeable as set members or map keys.
 * The code must be non-null, because both methods call it directly.
 */
package app.settings.ui;

public final class LanguageOption {
    public final String code;

    public LanguageOption(String code) {
        this.code = code;
    }

    @Override // java.lang.Object
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof LanguageOption)) {
            return false;
        }
        LanguageOption languageOption = (LanguageOption) other;
        return this.code.equals(languageOption.code);
    }

    @Override // java.lang.Object
    public final String toString() {
        return "LanguageOption(code=" + this.code + ")";
    }

    @Override // java.lang.Object
    public final int hashCode() {
        return this.code.hashCode();
    }
}
