/*
 * Plays a tutorial video in a YouTube player fragment that a zoom transition opens from a given
 * image view. showVideo stores the source and starts the zoom. The zoom-in callback loads the
 * stored id after half a second, and zoom-out pauses playback. The player is only usable after the
 * fragment's asynchronous initialization succeeds; before that, zooming in loads nothing.
 */
package unnamed;

import com.solsavex.addtext.R;

import android.os.Handler;
import android.widget.ImageView;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerFragment;
import com.solsavex.addtext.ui.editor.EditorActivity;

public class VideoPlayer implements YouTubePlayer.OnInitializedListener {

    /**
     * Bound to the constructing thread's looper, so the delayed load runs on that thread.
     */
    private Handler handler = new Handler();

    /**
     * Null until initialization succeeds and never reset afterwards. The delayed runnable is
     * posted only once it is set.
     */
    private YouTubePlayer youTubePlayer;
    private VideoSource videoSource;

    private final ZoomTransition playerZoom;

    public VideoPlayer(EditorActivity editorActivity) {

        YouTubePlayerFragment playerFragment = YouTubePlayerFragment.newInstance();
        this.playerZoom = new ZoomTransition(editorActivity, R.dimen.player_fragment, playerFragment);
        // The video starts on zoom-in and stops on zoom-out.
        this.playerZoom.setListener(new ZoomTransition.ZoomCallback() {
            @Override
            public void onZoomIn() {
                loadCurrentVideo();
            }

            @Override
            public void onZoomOut() {
                if (youTubePlayer != null) {
                    youTubePlayer.pause();
                }
            }
        });

        playerFragment.initialize("YOUR_YOUTUBE_API_KEY", this);
    }

    public void showVideo(ImageView label, VideoSource videoSource) {

        this.videoSource = videoSource;

        this.playerZoom.zoomIn(label, false);
    }

    private void loadCurrentVideo() {

        // A request made before initialization is dropped rather than queued, so the video plays
        // only on a later zoom-in. videoSource is set by showVideo before the zoom starts.
        if (youTubePlayer == null || StringUtils.isEmpty(videoSource.videoId)) {
            return;
        }

        // The id is read when the 500 ms delay ends, so a showVideo call made in between wins.
        handler.postDelayed(new Runnable () {
            @Override
            public void run () {
                youTubePlayer.loadVideo(videoSource.videoId);
            }
        }, 500);
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {

        if (player == null) {
            return;
        }

        youTubePlayer = player;
        youTubePlayer.setShowFullscreenButton(false);
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult error) {
    }

    public static class VideoSource {
        String videoId;

        public VideoSource(String videoId) {
            this.videoId = videoId;
        }
    }

    /**
     * Returns whether the zoom transition consumed the back press.
     */
    public boolean handleBackPress() {
        return playerZoom.handleBackPress();
    }

}
