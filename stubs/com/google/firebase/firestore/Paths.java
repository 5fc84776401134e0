/* Part of the in-memory Firestore stand-in (see FirebaseFirestore): document and collection paths. */
package com.google.firebase.firestore;

import java.security.SecureRandom;

/**
 * Splits, joins and trims slash-separated paths, refusing empty paths and empty inner segments,
 * and draws random 20-character ids from letters and digits.
 */
final class Paths {
    private static final String ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    private Paths() {}

    static String[] segments(String path) {
        if (path == null || path.trim().isEmpty()) throw new IllegalArgumentException("Path must be a non-empty string");
        String p = normalize(path);
        if (p.isEmpty() || p.contains("//")) throw new IllegalArgumentException("Invalid path: " + path);
        return p.split("/");
    }

    static String normalize(String path) {
        String p = path;
        while (p.startsWith("/")) p = p.substring(1);
        while (p.endsWith("/")) p = p.substring(0, p.length() - 1);
        return p;
    }

    static String child(String parent, String child) {
        if (child == null || child.isEmpty()) throw new IllegalArgumentException("Path must be a non-empty string");
        return parent + "/" + normalize(child);
    }

    static String lastSegment(String path) {
        int i = path.lastIndexOf('/');
        return i < 0 ? path : path.substring(i + 1);
    }

    static String parent(String path) {
        int i = path.lastIndexOf('/');
        return i < 0 ? null : path.substring(0, i);
    }

    static String autoId() {
        StringBuilder sb = new StringBuilder(20);
        for (int i = 0; i < 20; i++) sb.append(ID_CHARS.charAt(RANDOM.nextInt(ID_CHARS.length())));
        return sb.toString();
    }
}
