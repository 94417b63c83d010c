/*
 * Shows a YouTube video for a VideoPost passed in the intent, with its title and a back button
 * that navigates up to MainActivity. onCreate sets up the views and starts player initialization.
 * The library then calls back either onInitializationSuccess, which loads the post's ytId, or
 * onInitializationFailure, which reports the error.
 */
package com.brineren.athavannews.activity.video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.brineren.athavannews.R;
import com.brineren.athavannews.activity.main.MainActivity;
import com.brineren.athavannews.model.VideoPost;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

public class YouTubeVideoActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {

    /**
     * Set in initPlayerView before initialize is called, so the success callback can read it.
     */
    private VideoPost videoItem;

    public static Intent createIntent(Context context, VideoPost videoItem) {
        Intent intent = new Intent(context, YouTubeVideoActivity.class);
        // The key must match the one initPlayerView reads.
        intent.putExtra("extraVideoItem", videoItem);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_you_tube_video);
        initPlayerView();
    }

    private void initPlayerView() {
        videoItem = getIntent().getParcelableExtra("extraVideoItem");
        ((TextView) findViewById(R.id.textViewTitle)).setText(videoItem.title);
        findViewById(R.id.buttonBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes up to an explicit MainActivity intent rather than relying on the back
                // stack.
                NavUtils.navigateUpTo(YouTubeVideoActivity.this, new Intent(YouTubeVideoActivity.this, MainActivity.class));
            }
        });
        YouTubePlayerView playerView = (YouTubePlayerView) findViewById(R.id.playerView);
        // Registers this activity for the result. Loading waits for one of the two callbacks
        // below.
        playerView.initialize("YOUR_YOUTUBE_API_KEY", this);
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean wasRestored) {
        // When the player was restored from saved state, it already holds its video and position,
        // so loading again would restart it.
        if (!wasRestored) {
            youTubePlayer.loadVideo(videoItem.ytId);
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
        // Results for which result.isUserRecoverableError() is true show the dialog it returns.
        // Every other failure shows a long toast with the result text formatted into error_player.
        if (result.isUserRecoverableError()) {
            result.getErrorDialog(this, 2232).show();
        } else {
            // Handle other errors.
            String errorMessage = String.format(getString(R.string.error_player), result.toString());
            Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
        }
    }
}
