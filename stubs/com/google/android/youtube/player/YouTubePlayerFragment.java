// Stand-in for the YouTube Android Player API's fragment (com.google.android.youtube.player.YouTubePlayerFragment),
// which no reachable registry serves and which needs the YouTube app: a plain black frame whose player
// starts at once and, asked for a video, shows its id instead of playing it (until paused).
package com.google.android.youtube.player;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class YouTubePlayerFragment extends Fragment implements YouTubePlayer.Provider {

    private TextView screen;
    private String videoId;

    public static YouTubePlayerFragment newInstance() {
        return new YouTubePlayerFragment();
    }

    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        listener.onInitializationSuccess(this, new YouTubePlayer() {
            @Override
            public void loadVideo(String id) {
                Log.i("YouTubePlayer", "loadVideo " + id);
                videoId = id;
                if (screen != null) {
                    screen.setText(id);
                }
            }

            @Override
            public void setShowFullscreenButton(boolean show) {
            }

            @Override
            public void pause() {
                loadVideo(null);
            }
        }, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        screen = new TextView(inflater.getContext());
        screen.setBackgroundColor(Color.BLACK);
        screen.setTextColor(Color.WHITE);
        screen.setGravity(Gravity.CENTER);
        screen.setText(videoId);
        return screen;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        screen = null;
    }
}
