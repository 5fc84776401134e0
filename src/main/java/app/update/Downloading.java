/*
 * Download progress state holding the bytes received so far and the total, compared and hashed by
 * both values.
 */
package app.update;

public final class Downloading extends UpdateState {
    public final long bytesDownloaded;
    public final long totalBytes;

    public Downloading(long bytesDownloaded, long totalBytes) {
        this.bytesDownloaded = bytesDownloaded;
        this.totalBytes = totalBytes;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Downloading)) return false;
        Downloading downloading = (Downloading) o;
        return this.bytesDownloaded == downloading.bytesDownloaded && this.totalBytes == downloading.totalBytes;
    }

    @Override
    public final int hashCode() {
        long downloaded = this.bytesDownloaded;
        // Folds each long into an int the way Long.hashCode does; for 1 byte downloaded of 2
        // total, the hash is 1*31 + 2 = 33.
        int hash = ((int) (downloaded ^ (downloaded >>> 32))) * 31;
        long total = this.totalBytes;
        return ((int) (total ^ (total >>> 32))) + hash;
    }

    @Override
    public final String toString() {
        // The output reads like Downloading(bytesDownloaded=1, totalBytes=2).
        var sb = new StringBuilder("Downloading(bytesDownloaded=");
        sb.append(this.bytesDownloaded);
        sb.append(", totalBytes=");
        sb.append(this.totalBytes);
        sb.append(")");
        return sb.toString();
    }
}
