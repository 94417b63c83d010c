/*
 * Runs the home screen: a featured banner pager, a horizontal video strip, a vertical list that
 * mixes news, category headers and ads, and loading and error states. The HomeViewModel is scoped
 * to the hosting activity, and six LiveData observers registered in createHomeViewModel drive
 * every UI change. The news list is built in two steps: each local-news emission creates a new
 * HomeAdapter, then each categories emission resets that adapter to the local news and appends the
 * category entries. Taps either hand a category id back to the host activity through
 * OnCategorySelectedListener or open a detail, video or YouTube screen.
 */
package com.brineren.athavannews.fragment.home;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brineren.athavannews.R;
import com.brineren.athavannews.api.ApiError;
import com.brineren.athavannews.activity.single_news.SingleNewsActivity;
import com.brineren.athavannews.activity.video.VideoNewsActivity;
import com.brineren.athavannews.activity.video.YouTubeVideoActivity;
import com.brineren.athavannews.model.Identifiable;
import com.brineren.athavannews.model.Post;
import com.brineren.athavannews.model.VideoPost;
import com.brineren.athavannews.base.BaseFragment;
import com.brineren.athavannews.base.BaseViewModel;
import com.brineren.athavannews.ui.view.BannerIndicatorView;
import com.brineren.athavannews.ui.decoration.SpacingItemDecoration;
import com.brineren.athavannews.util.ActivityUtil;
import com.brineren.athavannews.util.FormatUtil;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class HomeFragment extends BaseFragment {

    /**
     * Null until the first local-news emission and rebuilt on every later one; newsUpdateObserver
     * and loadingObserver both check for null before using it.
     */
    private HomeAdapter newsAdapter;
    /**
     * Created on the first video emission and updated in place after that.
     */
    private VideoAdapter videoAdapter;

    /**
     * Created on the first banner emission and given new lists after that.
     */
    private FeaturedPagerAdapter bannerAdapter;

    private RecyclerView videosRecyclerView;
    private RecyclerView newsRecyclerView;

    private AdView adView;

    private BannerIndicatorView bannerIndicator;
    private View progressBar;
    private SwipeRefreshLayout swipeRefreshLayout;
    private View errorLayout;

    /**
     * Set from the host context in onAttach and cleared in onDetach, so a category tap after
     * detach is dropped.
     */
    private OnCategorySelectedListener categoryListener;

    /**
     * Called by BaseFragment to obtain the view model that the listeners below reach through the
     * viewModel field, cast to HomeViewModel.
     */
    @Override
    protected @NonNull
    BaseViewModel createViewModel() {
        return createHomeViewModel();
    }

    public HomeFragment() {

    }

    public static HomeFragment newInstance() {
        Bundle args = new Bundle();
        HomeFragment fragment = new HomeFragment();
        // The argument Bundle is empty; the fragment takes no options.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host must implement OnCategorySelectedListener; otherwise this cast throws
        // ClassCastException when the fragment attaches.
        this.categoryListener = (OnCategorySelectedListener)context;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        this.categoryListener = null;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        initViews(view);

        return view;
    }

    protected @NonNull
    HomeViewModel createHomeViewModel() {
        // Scoping to the activity means the same HomeViewModel, with its loaded data, is returned
        // again when the fragment's view is recreated.
        HomeViewModel homeViewModel = ViewModelProviders.of(getActivity()).get(HomeViewModel.class);
        // Each observer uses the fragment as its lifecycle owner, so LiveData only delivers once
        // the fragment is started, after onCreateView has run initViews and filled the view fields
        // the observers touch.
        homeViewModel.getSpecialNews().observe(this, bannerObserver);
        homeViewModel.getLocalNews().observe(this, newsListObserver);
        // Category data goes to newsUpdateObserver, which appends it after the local news in the
        // same list instead of showing it separately.
        homeViewModel.getCategories().observe(this, newsUpdateObserver);
        homeViewModel.getVideoNews().observe(this, videosObserver);
        homeViewModel.getLoading().observe(this, loadingObserver);
        homeViewModel.getResponseLiveData().observe(this, errorObserver);
        return homeViewModel;
    }

    private void initViews(View view) {
        // Views are looked up only while attached to an activity; when it is absent the view
        // fields stay null.
        if (getActivity() != null) {
            progressBar = view.findViewById(R.id.progressBar);
            errorLayout = view.findViewById(R.id.layoutError);

            view.findViewById(R.id.buttonRetry).setOnClickListener(retryClickListener);
            swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayoutHome);
            swipeRefreshLayout.setOnRefreshListener(refreshListener);
            // Pull-to-refresh stays off until the first video list arrives, because updateVideos
            // is what turns it on.
            swipeRefreshLayout.setEnabled(false);
            // The pull distance is given in pixels and must be reached before refreshListener
            // fires.
            swipeRefreshLayout.setDistanceToTriggerSync(300);
            adView = view.findViewById(R.id.adView2);

            newsRecyclerView = view.findViewById(R.id.recyclerViewHome);
            bannerIndicator = view.findViewById(R.id.viewPagerBanners);
            videosRecyclerView = view.findViewById(R.id.recyclerViewVideos);
        }
    }

    /**
     * The same "Home" transition names are used for the intent extras and for the shared-element
     * pairs, so the detail screen can match the incoming image and title.
     */
    private final FeaturedPagerAdapter.ItemClickListener bannerClickListener = new FeaturedPagerAdapter.ItemClickListener() {
        @Override
        public void onItemClick(Post post, ImageView imageView, TextView titleView) {
            if (post != null) {
                Intent intent = SingleNewsActivity.createIntent(getActivity(), post, FormatUtil.buildImageTransitionName(post, "Home"), FormatUtil.buildTitleTransitionName(post, "Home"));
                ActivityUtil.startActivityCompat(getActivity(), intent, ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(),
                        Pair.create(imageView, FormatUtil.buildImageTransitionName(post, "Home")),
                        Pair.create(titleView, FormatUtil.buildTitleTransitionName(post, "Home"))).toBundle());
            }
        }
    };

    private final SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        // A pull reloads only headlines, while the retry button on the error layout calls
        // loadData.
        @Override
        public void onRefresh() {
            ((HomeViewModel) viewModel).loadHeadlines();
        }
    };

    private final HomeAdapter.HomeAdapterListener newsClickListener = new HomeAdapter.HomeAdapterListener() {
        @Override
        public void onItemClick(int position, ImageView imageView, TextView titleView) {
            if (getActivity() != null) {
                // The position is resolved against the current adapter, and header or ad rows
                // yield null, so those taps do nothing.
                Post post = newsAdapter.getNewsItem(position);
                if (post != null) {
                    Log.i("HomeActivity", "onItemClick============: " + position);
                    Intent intent = SingleNewsActivity.createIntent(getActivity(), post, FormatUtil.buildImageTransitionName(post, "Home"), FormatUtil.buildTitleTransitionName(post, "Home"));
                    ActivityUtil.startActivityCompat(getActivity(), intent, ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(),
                            Pair.create(imageView, FormatUtil.buildImageTransitionName(post, "Home")),
                            Pair.create(titleView, FormatUtil.buildTitleTransitionName(post, "Home"))).toBundle());
                }
            }
        }

        @Override
        public void onCategoryClick(int position) {
            Log.i("HomeActivity", "onCategoryClick============: " + position);
            if (categoryListener != null) {
                // Passes the header's id to the host activity, which handles switching to that
                // category.
                categoryListener.onCategorySelected(newsAdapter.getCategoryItem(position).id);
            }
        }
    };

    private final VideoAdapter.OnVideoClickListener videoClickListener = new VideoAdapter.OnVideoClickListener() {
        @Override
        public void onVideoClick(int position) {
            VideoPost videoPost = videoAdapter.getVideo(position);
            // A URL containing "youtube" anywhere, or "://youtu.be", opens the YouTube player;
            // every other URL opens the generic video screen.
            if (videoPost.video.contains("youtube") || videoPost.video.contains("://youtu.be")) {
                startActivity(YouTubeVideoActivity.createIntent(getActivity(), videoPost));
            } else {
                startActivity(VideoNewsActivity.createIntent(getActivity(), videoPost));

            }
        }
    };

    private final View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ((HomeViewModel) viewModel).loadData();
        }
    };

    private Observer<ArrayList<Post>> bannerObserver = new Observer<ArrayList<Post>>() {
        @Override
        public void onChanged(@Nullable ArrayList<Post> data) {
            updateBanners(data);
        }

        public void updateBanners(@Nullable ArrayList<Post> data) {
            // The first emission builds the pager adapter and attaches it to the indicator view,
            // and later emissions pass the new list to that same adapter.
            if (bannerAdapter == null) {
                bannerAdapter = new FeaturedPagerAdapter(getActivity(), HomeFragment.this, data, bannerClickListener);
                bannerIndicator.setAdapter(bannerAdapter);
            } else {
                bannerAdapter.setItems(data);
            }
        }
    };

    private Observer<ArrayList<Identifiable>> newsListObserver = new Observer<ArrayList<Identifiable>>() {
        @Override
        public void onChanged(@Nullable ArrayList<Identifiable> data) {
            updateNewsList(data);
        }

        // Every emission replaces the adapter and the layout manager, which resets the scroll
        // position and drops any category entries until categories emit again.
        public void updateNewsList(@Nullable ArrayList<Identifiable> data) {
            newsAdapter = new HomeAdapter(getActivity(), HomeFragment.this, data, newsClickListener);
            newsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            newsRecyclerView.setAdapter(newsAdapter);
        }
    };

    private Observer<ArrayList<Identifiable>> newsUpdateObserver = new Observer<ArrayList<Identifiable>>() {
        @Override
        public void onChanged(@Nullable ArrayList<Identifiable> data) {
            updateNews(data);
        }

        // The rows become local news followed by categories: setItems first restores the current
        // local news and removes earlier appended entries, then addItems appends data, so 8 posts
        // and 4 category entries give 12 rows with categories at positions 8 to 11. Nothing
        // happens until newsListObserver has created the adapter.
        public void updateNews(@Nullable ArrayList<Identifiable> data) {
            if (newsAdapter != null) {
                newsAdapter.setItems(((HomeViewModel)viewModel).getLocalNews().getValue());
                newsAdapter.addItems(data);
                // After the list is rebuilt the view jumps back to the top.
                newsRecyclerView.scrollToPosition(0);
            }
        }
    };

    private final Observer<ArrayList<VideoPost>> videosObserver = new Observer<ArrayList<VideoPost>>() {
        @Override
        public void onChanged(@Nullable ArrayList<VideoPost> data) {
            updateVideos(data);
        }

        public void updateVideos(@Nullable ArrayList<VideoPost> data) {
            // The arrival of videos marks the screen as ready: every emission turns on
            // pull-to-refresh and requests the bottom banner ad again.
            swipeRefreshLayout.setEnabled(true);
            adView.loadAd(new AdRequest.Builder().build());
            if (videoAdapter == null) {
                // The label is found through the activity's view hierarchy and shown once, when
                // the strip is first created.
                getActivity().findViewById(R.id.textViewVideosLabel).setVisibility(View.VISIBLE);
                videoAdapter = new VideoAdapter(getActivity(), HomeFragment.this, data, videoClickListener);
                videosRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
                videosRecyclerView.setAdapter(videoAdapter);
                // The spacing decoration is added only in this first-time branch; adding it on
                // every emission would stack extra spacing between cells.
                videosRecyclerView.addItemDecoration(new SpacingItemDecoration(getResources().getDimensionPixelSize(R.dimen.padding_medium)));
            } else {
                // Later emissions diff into the existing adapter, which keeps the strip's scroll
                // position.
                videoAdapter.setVideos(data);
            }
        }
    };

    private final Observer<Boolean> loadingObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(@Nullable Boolean data) {
            updateLoading(data);
        }

        public void updateLoading(@Nullable Boolean data) {
            if (data != null && data) {
                // When a load starts with rows already shown, the swipe spinner appears over the
                // content; with no adapter or an empty list, the full-screen progress bar appears
                // instead.
                if (newsAdapter != null && newsAdapter.getItemCount() != 0) {
                    swipeRefreshLayout.setRefreshing(true);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }
            } else {
                // A false or null value hides both indicators.
                progressBar.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    };

    /**
     * Implemented by the host activity, which receives the id of the tapped category header.
     */
    public interface OnCategorySelectedListener {
        void onCategorySelected(long categoryId);
    }

    private final Observer<ApiError> errorObserver = new Observer<ApiError>() {
        @Override
        public void onChanged(@Nullable ApiError data) {

            updateError(data);
        }

        public void updateError(@Nullable ApiError data) {
            // Any non-null error shows the error layout with an icon and a message chosen by code,
            // while a null value hides it, so posting null clears the error.
            if (data != null) {
                // -1 means there is no network connection
                if (data.code == -1) {
                    errorLayout.setVisibility(View.VISIBLE);
                    TextView textViewError = errorLayout.findViewById(R.id.textViewError);
                    textViewError.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_offline, 0, 0, 0);
                    textViewError.setText(R.string.message_no_internet_short);
                } else {
                    errorLayout.setVisibility(View.VISIBLE);
                    TextView textViewError = errorLayout.findViewById(R.id.textViewError);
                    textViewError.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_error, 0, 0, 0);
                    textViewError.setText(R.string.message_server_error_short);

                }
            } else errorLayout.setVisibility(View.GONE);
        }
    };
}
