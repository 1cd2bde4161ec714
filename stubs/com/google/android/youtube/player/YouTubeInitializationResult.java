// Stand-in for the YouTube Android Player API's start-up result
// (com.google.android.youtube.player.YouTubeInitializationResult), which no reachable registry serves.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    SUCCESS
}
