/*
 * Value describing an update by version name and code, plus two boolean flags fixed at
 * construction.
 */
package app.update;

import app.text.StringUtils;

public final class BetaUpdateInfo {
    public final String versionName;
    public final long versionCode;
    public final boolean hasHostedManifestUrl;
    public final boolean hasUpdateUrl;


    public BetaUpdateInfo(String versionName, long versionCode) {
        this.versionName = versionName;
        this.versionCode = versionCode;
        this.hasHostedManifestUrl = !StringUtils.isEmpty("");
        this.hasUpdateUrl = !StringUtils.isEmpty("");
    }

    /** The channel of this build is Production (see toString), so it is never a beta build. */
    public final boolean isBeta() {
        return false;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BetaUpdateInfo)) {
            return false;
        }
        BetaUpdateInfo betaUpdateInfo = (BetaUpdateInfo) o;
        // Equality looks only at versionName and versionCode, so the two flags never affect it.
        boolean same = this.versionName.equals(betaUpdateInfo.versionName) && this.versionCode == betaUpdateInfo.versionCode;
        if (!same) {
            return false;
        }

        return true;
    }

    @Override
    public final int hashCode() {
        int hashCode = this.versionName.hashCode() * 31;
        long code = this.versionCode;
        // Mixes the versionName and versionCode hashes with fixed constants, so equal objects
        // always hash alike.
        return (((Long.hashCode(code) + hashCode) * 31 - 548483879) * 31 + 1273902267) * 961;
    }

    @Override
    public final String toString() {


        // Apart from the version name and code, every part of this text is fixed.
        return "BetaUpdateInfo(versionName=" + this.versionName + ", versionCode=" + this.versionCode + ", channel=Production, provider=Google Play, updateUrl=, hostedManifestUrl=)";
    }

}
