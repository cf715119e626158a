// Stand-in for the Firebase Realtime Database (not served here): a reference holding its path; no data is ever read or written.
package com.google.firebase.database;

public class DatabaseReference {
    private final String path;

    DatabaseReference(String path) {
        this.path = trim(path);
    }

    public DatabaseReference child(String pathString) {
        String child = trim(pathString);
        if (path.isEmpty()) {
            return new DatabaseReference(child);
        }
        return new DatabaseReference(child.isEmpty() ? path : path + "/" + child);
    }

    private static String trim(String p) {
        if (p == null) {
            return "";
        }
        String s = p;
        while (s.startsWith("/")) {
            s = s.substring(1);
        }
        while (s.endsWith("/")) {
            s = s.substring(0, s.length() - 1);
        }
        return s;
    }
}
