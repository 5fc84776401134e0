/*
 * Immutable value holding one flag, profileMirrored, from which equality, hashing and the text
 * form are all derived.
 */
package app.repository;

public final class SettingsSaveResult {
    public final boolean profileMirrored;

    public SettingsSaveResult(boolean profileMirrored) {
        this.profileMirrored = profileMirrored;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SettingsSaveResult)) {
            return false;
        }
        SettingsSaveResult settingsSaveResult = (SettingsSaveResult) other;
        // Two results are equal exactly when their flags match; for example, new
        // SettingsSaveResult(true) equals any other result built with true.
        return this.profileMirrored == settingsSaveResult.profileMirrored;
    }

    public int hashCode() {
        // Boolean.hashCode gives 1231 for true and 1237 for false, so equal results share a hash.
        return Boolean.hashCode(this.profileMirrored);
    }

    public String toString() {
        return "SettingsSaveResult(profileMirrored=" + this.profileMirrored + ")";
    }
}
