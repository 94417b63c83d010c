/*
 * Hosts a YouTube player for one post. onViewCreated reads the post from the arguments, adds a
 * child YouTubePlayerSupportFragment under a tag if none is there, and starts initialisation with
 * this fragment as the callback. On success a fresh player loads the post's ytId. A failure shows
 * the library's error dialog when the user can resolve it, and otherwise a toast.
 */
package com.brineren.athavannews.fragment.video;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.brineren.athavannews.R;
import com.brineren.athavannews.model.VideoPost;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;

/**
 * Plays the post's YouTube video (ytId) in a child YouTube player fragment.
 */
public class VideoPlayerFragment extends Fragment implements BackPressHandler, YouTubePlayer.OnInitializedListener {

    private VideoPost videoItem;

    public static VideoPlayerFragment newInstance(VideoPost videoItem) {
        VideoPlayerFragment fragment = new VideoPlayerFragment();
        Bundle args = new Bundle();
        args.putParcelable("argVideoItem", videoItem);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_player, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        videoItem = getArguments().getParcelable("argVideoItem");
        // A player restored with this fragment is reused; it still needs initialising again.
        YouTubePlayerSupportFragment playerFragment = (YouTubePlayerSupportFragment) getChildFragmentManager()
                .findFragmentByTag("tagYouTubePlayer");
        // The player is only added when absent, so recreation doesn't stack a second player over
        // the restored one.
        if (playerFragment == null) {
            playerFragment = YouTubePlayerSupportFragment.newInstance();
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.layoutYouTubePlayer, playerFragment, "tagYouTubePlayer")
                    .commit();
        }
        playerFragment.initialize("YOUR_YOUTUBE_API_KEY", this);
    }

    @Override
    public boolean onBackPressed() {
        // Never consumes Back: this fragment keeps no fullscreen state of its own to leave.
        return false;
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean wasRestored) {
        // A restored player already has its video from saved state, so loading again is skipped.
        if (!wasRestored) {
            youTubePlayer.loadVideo(videoItem.ytId);
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
        if (result.isUserRecoverableError()) {
            result.getErrorDialog(getActivity(), 2232).show();
        } else {
            // error_player is a format string that takes the result's text as its one argument.
            String errorMessage = String.format(getString(R.string.error_player), result.toString());
            Toast.makeText(getContext(), errorMessage, Toast.LENGTH_LONG).show();
        }
    }
}
