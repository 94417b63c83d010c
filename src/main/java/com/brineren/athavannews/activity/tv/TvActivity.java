/*
 * Runs the TV screen: a horizontal strip of channels, a player for the chosen channel's live
 * stream, a date button, and a list of on-demand videos for that channel and date. State lives in
 * TvViewModel; the activity observes its LiveData and forwards taps and date picks back to it.
 * Loading cascades: the channel list auto-selects its first entry, and the selected channel starts
 * the player and fetches videos for the current date. A new date refetches for the same channel.
 * Tapping a video shows a progress dialog until the view model either publishes its stream
 * address, which opens VideoNewsActivity, or reports an error dialog.
 */
package com.brineren.athavannews.activity.tv;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.brineren.athavannews.R;
import com.brineren.athavannews.api.ApiError;
import com.brineren.athavannews.activity.main.MainActivity;
import com.brineren.athavannews.activity.radio.RadioActivity;
import com.brineren.athavannews.activity.video.VideoNewsActivity;
import com.brineren.athavannews.base.BaseActivity;
import com.brineren.athavannews.base.BaseViewModel;
import com.brineren.athavannews.dialog.DatePickerFragment;
import com.brineren.athavannews.fragment.video.ExoVideoFragment;
import com.brineren.athavannews.model.Channel;
import com.brineren.athavannews.model.VideoOnDemand;
import com.brineren.athavannews.model.VideoPost;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class TvActivity extends BaseActivity implements View.OnClickListener, DatePickerFragment.DateSelectListener,
        ExoVideoFragment.ExoVideoFragmentListener {

    /**
     * The player for the current live stream; it stays null until a channel with a streaming URL
     * is shown.
     */
    private ExoVideoFragment videoFragment;
    /**
     * Kept in a field so that either the video observer or the error dialog observer can dismiss
     * it.
     */
    private ProgressDialog progressDialog;
    private RecyclerView channelsView;
    private RecyclerView vodView;
    private TextView channelNameView;
    private Button dateButton;
    private View errorLayout;
    private View channelsProgress;
    private View vodProgress;

    private VodAdapter vodAdapter;
    private TvChannelAdapter channelAdapter;

    /**
     * Day-month-year is used only for the button label; the view model formats its request dates
     * separately as year-month-day.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());

    @NonNull
    @Override
    protected BaseViewModel createViewModel() {
        // Building the view model and attaching every observer happen together in initViewModel.
        return initViewModel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tv);
        // initViews must run after setContentView, because it looks up views in the inflated
        // layout.
        initViews();
    }

    @Override
    protected View getAnchorView() {
        return findViewById(R.id.activity_tv);
    }

    @NonNull
    protected TvViewModel initViewModel() {
        // ViewModelProviders returns the same TvViewModel across configuration changes. So after
        // recreation each observer at once receives the values already held, and the channels are
        // not requested again.
        TvViewModel tvViewModel = ViewModelProviders.of(this).get(TvViewModel.class);
        // getChannels starts the channel request only on its first call for this view model.
        tvViewModel.getChannels().observe(this, channelsObserver);
        // The date already holds a value, so dateObserver fires as soon as the activity starts.
        // With no channel selected yet, its loadVod call does nothing.
        tvViewModel.getDate().observe(this, dateObserver);
        tvViewModel.getSelectedChannel().observe(this, selectedChannelObserver);
        tvViewModel.getLoading().observe(this, loadingObserver);
        tvViewModel.getVodList().observe(this, vodObserver);
        // Failures of the channel and video-list requests arrive here and fill the inline error
        // layout. getErrors carries failures of the stream address lookup, which are shown as
        // dialogs.
        tvViewModel.getResponseLiveData().observe(this, errorObserver);
        tvViewModel.getSelectedVod().observe(this, videoObserver);
        tvViewModel.getErrors().observe(this, errorDialogObserver);
        return tvViewModel;
    }

    @Override
    public void onBackPressed() {
        // The player gets the first chance at Back. Only when it reports the press unhandled, or
        // no player exists, does the activity handle it.
        if (videoFragment == null || !videoFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    private void initViews() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar is non-null here because a toolbar was just set as the action bar.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);

        channelNameView = findViewById(R.id.textViewChannelName);
        errorLayout = findViewById(R.id.layoutError);
        channelsProgress = findViewById(R.id.progressBarChannels);
        vodProgress = findViewById(R.id.progressBarVod);

        channelsView = findViewById(R.id.recyclerViewTvChannels);
        // Channels scroll sideways, while the video list below uses the default vertical layout.
        channelsView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        channelsView.setHasFixedSize(true);

        vodView = findViewById(R.id.recyclerViewVod);
        vodView.setLayoutManager(new LinearLayoutManager(this));
        vodView.setHasFixedSize(true);

        dateButton = findViewById(R.id.buttonDate);
        dateButton.setOnClickListener(dateClickListener);

        findViewById(R.id.buttonNews).setOnClickListener(this);
        findViewById(R.id.buttonRadio).setOnClickListener(this);
    }

    private void updateDateButton() {
        // getDate gives the LiveData an initial value, and onDateSelected only ever sets a
        // primitive long, so this unboxing does not meet null.
        Date date = new Date(((TvViewModel) viewModel).getDate().getValue());
        dateButton.setText(dateFormat.format(date));
    }

    private void showSelectedChannel(Channel channel) {
        // The name is shown for every channel. When a channel has no live stream, the current
        // player is left in place.
        channelNameView.setText(channel.name);
        if (channel.liveStreamingUrl != null) {
            // Each chosen channel gets a player for its own stream; replace drops the previous one,
            // also one restored after recreation.
            videoFragment = ExoVideoFragment.newInstance(
                    new VideoPost(channel.channelId, channel.name, null, channel.liveStreamingUrl,
                            null, null, 0, 0, 0, 0));
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.layoutVideoContent, videoFragment, "tagVideoFragment").commit();
        }
    }

    @Override
    public void onFullscreenChanged(boolean isFullscreen) {
        // Fullscreen hides the app bar and every child of the content layout except the video
        // container. It also drops the scrolling behavior that positions the content below the app
        // bar, so the video can take the whole screen.
        if (isFullscreen) {
            findViewById(R.id.appBarLayout).setVisibility(View.GONE);

            ViewGroup viewGroup = findViewById(R.id.layoutContent);
            CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) viewGroup.getLayoutParams();
            layoutParams.setBehavior(null);
            viewGroup.setLayoutParams(layoutParams);
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                if (viewGroup.getChildAt(i).getId() != R.id.layoutVideoContent) {
                    viewGroup.getChildAt(i).setVisibility(View.GONE);
                }
            }
        } else {
            // Leaving fullscreen reverses each step: the app bar is shown, ScrollingViewBehavior
            // is reattached, and every non-video child is set visible.
            findViewById(R.id.appBarLayout).setVisibility(View.VISIBLE);

            ViewGroup viewGroup = findViewById(R.id.layoutContent);
            CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) viewGroup.getLayoutParams();
            layoutParams.setBehavior(new AppBarLayout.ScrollingViewBehavior());
            viewGroup.setLayoutParams(layoutParams);

            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                if (viewGroup.getChildAt(i).getId() != R.id.layoutVideoContent) {
                    viewGroup.getChildAt(i).setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onDateSelected(long timeInMillis) {
        ((TvViewModel) viewModel).getDate().setValue(timeInMillis);
    }

    private final Observer<ArrayList<Channel>> channelsObserver = new Observer<ArrayList<Channel>>() {
        @Override
        public void onChanged(@Nullable ArrayList<Channel> channels) {
            handleChannels(channels);
        }

        // A null list means nothing has loaded yet; a non-empty list auto-selects the first
        // channel.
        void handleChannels(@Nullable ArrayList<Channel> channels) {
            if (channels != null) {
                channelsProgress.setVisibility(View.GONE);
                // Each delivered list gets a fresh adapter, whose first row starts out marked
                // selected; this matches the first channel chosen just below.
                channelAdapter = new TvChannelAdapter(TvActivity.this, channels, channelClickListener);
                channelsView.setAdapter(channelAdapter);
                if (!channels.isEmpty())
                    ((TvViewModel) viewModel).selectChannel(channels.get(0));
            }
        }
    };

    private final Observer<Long> dateObserver = new Observer<Long>() {
        @Override
        public void onChanged(@Nullable Long aLong) {
            handleDate(aLong);
        }

        // The delivered value is ignored; both steps read the date back from the view model.
        void handleDate(@Nullable Long aLong) {
            updateDateButton();
            ((TvViewModel) viewModel).loadVod();
        }
    };

    private final Observer<Channel> selectedChannelObserver = new Observer<Channel>() {
        @Override
        public void onChanged(@Nullable Channel channel) {
            handleSelectedChannel(channel);
        }

        void handleSelectedChannel(@Nullable Channel channel) {
            if (channel != null) {
                showSelectedChannel(channel);
            }
        }
    };

    private Observer<Boolean> loadingObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(Boolean aBoolean) {
            handleLoading(aBoolean);
        }

        // The progress bar and the video list are always in opposite states, switched on each
        // change of the loading flag.
        void handleLoading(Boolean isLoading) {
            if (isLoading) {
                vodProgress.setVisibility(View.VISIBLE);
                vodView.setVisibility(View.GONE);
            } else {
                vodProgress.setVisibility(View.GONE);
                vodView.setVisibility(View.VISIBLE);
            }
        }
    };

    private Observer<ArrayList<VideoOnDemand>> vodObserver = new Observer<ArrayList<VideoOnDemand>>() {
        @Override
        public void onChanged(@Nullable ArrayList<VideoOnDemand> vodArrayList) {
            handleVods(vodArrayList);
        }

        void handleVods(@Nullable ArrayList<VideoOnDemand> vodArrayList) {
            // Each delivered list gets a new adapter instead of an in-place update of the old one.
            vodAdapter = new VodAdapter(TvActivity.this, vodArrayList, vodClickListener);
            vodView.setAdapter(vodAdapter);
        }
    };

    private final View.OnClickListener dateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            new DatePickerFragment().show(getSupportFragmentManager(), "Select Date");
        }
    };

    private final TvChannelAdapter.ChannelClickListener channelClickListener =
            new TvChannelAdapter.ChannelClickListener() {
                @Override
                public void onChannelClick(int position) {
                    // The highlight moves first, then the view model is told. selectChannel
                    // ignores a channel equal to the current one, so tapping the selected channel
                    // again fetches nothing.
                    channelAdapter.setSelectedPosition(position);
                    ((TvViewModel) viewModel).selectChannel(channelAdapter.getItem(position));
                }
            };

    private final VodAdapter.OnVodItemClickListener vodClickListener = new VodAdapter.OnVodItemClickListener() {
        @Override
        public void onItemClick(int position) {
            VideoOnDemand vod = vodAdapter.getItem(position);
            // The dialog stays until a stream address or an error arrives, because each of those
            // observers dismisses it. Without a network, the error arrives during selectVod
            // itself.
            progressDialog = ProgressDialog.show(TvActivity.this, getString(R.string.loading),
                    getString(R.string.please_wait));
            ((TvViewModel) viewModel).selectVod(vod);
        }
    };

    private final Observer<VideoOnDemand> videoObserver = new Observer<VideoOnDemand>() {
        @Override
        public void onChanged(@Nullable VideoOnDemand videoOnDemand) {
            handleVodReady(videoOnDemand);
        }

        // selectedVod is cleared once handled, so a recreated activity observing it again does not
        // start playback a second time.
        void handleVodReady(@Nullable VideoOnDemand videoOnDemand) {
            if (videoOnDemand != null) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // The stream address, which the view model stored in the video's tag field, is
                // passed in the same argument slot where a live channel passes its streaming URL.
                startActivity(VideoNewsActivity.createIntent(TvActivity.this,
                        new VideoPost(videoOnDemand.vodId, videoOnDemand.title, null, videoOnDemand.tag,
                                null, null, 0L, 0L, 0, 0)));
                ((TvViewModel) viewModel).getSelectedVod().setValue(null);
            }
        }
    };
    private final Observer<ApiError> errorObserver = new Observer<ApiError>() {
        @Override
        public void onChanged(@Nullable ApiError apiError) {
            handleError(apiError);
        }

        void handleError(@Nullable ApiError apiError) {
            if (apiError != null) {
                // Code -1 is what the view model sets when no network is available; every other
                // code shows the server error text.
                if (apiError.code == -1) {
                    errorLayout.setVisibility(View.VISIBLE);
                    ((TextView) errorLayout.findViewById(R.id.textViewError))
                            .setText(R.string.message_no_internet);
                } else {
                    errorLayout.setVisibility(View.VISIBLE);
                    ((TextView) errorLayout.findViewById(R.id.textViewError))
                            .setText(R.string.message_server_error);
                }
            } else {
                // A null error, set at the start of each channel or video-list request, hides the
                // layout again.
                errorLayout.setVisibility(View.GONE);
            }
        }
    };

    private final Observer<ApiError> errorDialogObserver = new Observer<ApiError>() {
        @Override
        public void onChanged(@Nullable ApiError apiError) {
            handleError(apiError);
        }

        void handleError(@Nullable ApiError apiError) {
            if (apiError != null) {
                // Only failures of the stream lookup arrive here, so the dialog opened on a video
                // tap is closed before the alert appears.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (apiError.code == -1) {
                    new AlertDialog.Builder(TvActivity.this)
                            .setMessage(getString(R.string.message_no_internet))
                            .setPositiveButton("Ok", null).show();
                } else {
                    new AlertDialog.Builder(TvActivity.this)
                            .setMessage(getString(R.string.message_server_error))
                            .setPositiveButton("Ok", null).show();
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Only the news and radio buttons are registered with this listener; any other id falls
        // through and does nothing.
        switch (v.getId()) {
            case R.id.buttonNews:
                startActivity(new Intent(TvActivity.this, MainActivity.class));
                break;
            case R.id.buttonRadio:
                startActivity(new Intent(TvActivity.this, RadioActivity.class));
                break;
        }
    }
}
