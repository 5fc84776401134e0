/*
 * Value holder for a version, a date label and a features list, with equality, hash and text form
 * all built from those three fields.
 */
package app.remote;

import java.util.ArrayList;

import app.billing.HashHelper;

public final class ReleaseNotesConfig {
    public final String version;
    public final String dateLabel;
    public final ArrayList features;

    public ReleaseNotesConfig(String version, String dateLabel, ArrayList features) {
        this.version = version;
        this.dateLabel = dateLabel;
        // The list is stored as passed, so later changes to it also change this object's equality
        // and hash.
        this.features = features;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof ReleaseNotesConfig) {
            ReleaseNotesConfig releaseNotesConfig = (ReleaseNotesConfig) obj;
            // Fields are compared with equals, so a null version or dateLabel on this side throws
            // NullPointerException; features match element by element, in order.
            if (this.version.equals(releaseNotesConfig.version) && this.dateLabel.equals(releaseNotesConfig.dateLabel) && this.features.equals(releaseNotesConfig.features)) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * hashCode also dereferences all three fields, so none of them may be null.
     */
    @Override
    public final int hashCode() {
        int hashCode = 31 * this.version.hashCode();
        int combined = HashHelper.combine(hashCode, 31, this.dateLabel);
        return this.features.hashCode() + combined;
    }

    @Override
    public final String toString() {
        StringBuilder builder = HashHelper.describe("ReleaseNotesConfig(version=", this.version, ", dateLabel=", this.dateLabel, ", features=");
        builder.append(this.features);
        builder.append(")");
        return builder.toString();
    }
}
