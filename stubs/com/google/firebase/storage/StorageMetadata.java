/* Stand-in for Cloud Storage's StorageMetadata (see FirebaseStorage). */
package com.google.firebase.storage;

/**
 * Only the content type is kept; Cloud Storage's also has name and size.
 */
public class StorageMetadata {
    private final String contentType;

    private StorageMetadata(String contentType) {
        this.contentType = contentType;
    }

    public String getContentType() {
        return contentType;
    }

    public static class Builder {
        private String contentType;

        public Builder setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public StorageMetadata build() {
            return new StorageMetadata(contentType);
        }
    }
}
