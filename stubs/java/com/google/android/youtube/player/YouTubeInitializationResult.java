// Stand-in for the YouTube Android Player API (not served here): why initialization failed; here the service is always missing.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    SERVICE_MISSING
}
