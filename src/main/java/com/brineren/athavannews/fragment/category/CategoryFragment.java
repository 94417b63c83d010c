/*
 * Shows the posts of one category in a list fed by CategoryViewModel. createViewModel runs from
 * BaseFragment.onCreate: it builds the view model with the category id from the arguments and
 * attaches observers for posts, loading and errors. These observers fire only once the fragment
 * starts, after onCreateView has set the views they touch. Each posts update replaces the adapter,
 * the loading flag drives the progress bar and refresh spinner, and an error shows the retry
 * layout. The retry button and pull-to-refresh both call refresh, and tapping a post opens
 * SingleNewsActivity with shared-element transitions for its image and title.
 */
package com.brineren.athavannews.fragment.category;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brineren.athavannews.R;
import com.brineren.athavannews.activity.search.SearchResultsAdapter;
import com.brineren.athavannews.activity.single_news.SingleNewsActivity;
import com.brineren.athavannews.api.ApiError;
import com.brineren.athavannews.base.BaseFragment;
import com.brineren.athavannews.base.BaseViewModel;
import com.brineren.athavannews.model.NamedItem;
import com.brineren.athavannews.model.Post;
import com.brineren.athavannews.util.ActivityUtil;
import com.brineren.athavannews.util.FormatUtil;

import java.util.ArrayList;

/**
 * Lists the posts of one category, with pull-to-refresh, a progress bar for the first load and a
 * retry layout when loading fails.
 */
public class CategoryFragment extends BaseFragment {

    /**
     * Key of the NamedItem argument that newInstance sets and createViewModel reads.
     */
    private static final String ARG_CATEGORY = "category";
    // SearchResultsAdapter names its views with this prefix, so the click must use it too.
    private static final String TRANSITION_PREFIX = "SearchPosts";

    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;
    private SearchResultsAdapter adapter;
    private View progressBar, errorLayout;

    public static CategoryFragment newInstance(NamedItem category) {
        CategoryFragment fragment = new CategoryFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_CATEGORY, category);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_category, container, false);

        recyclerView = view.findViewById(R.id.recyclerViewCategory);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        swipeRefresh = view.findViewById(R.id.swipeRefreshLayoutCategory);
        // Pull-to-refresh stays off during the first load; postsObserver turns it on once posts
        // arrive.
        swipeRefresh.setEnabled(false);
        swipeRefresh.setOnRefreshListener(refreshListener);

        progressBar = view.findViewById(R.id.progressBar);

        errorLayout = view.findViewById(R.id.layoutError);
        errorLayout.findViewById(R.id.buttonRetry).setOnClickListener(retryListener);
        return view;
    }

    @NonNull
    @Override
    protected BaseViewModel createViewModel() {
        NamedItem category = getArguments().getParcelable(ARG_CATEGORY);
        // The factory passes the category id to the constructor. ViewModelProviders gives back the
        // same instance for this fragment across a configuration change, so getPosts does not
        // fetch again.
        CategoryViewModel model = ViewModelProviders.of(this,
                new CategoryViewModel.CategoryViewModelFactory(getActivity().getApplication(), category.id))
                .get(CategoryViewModel.class);

        // The first call to getPosts is what starts the fetch in the view model.
        model.getPosts().observe(this, postsObserver);
        model.getLoading().observe(this, loadingObserver);
        model.getResponseLiveData().observe(this, errorObserver);
        return model;
    }

    private final Observer<ArrayList<Post>> postsObserver = new Observer<ArrayList<Post>>() {
        @Override
        public void onChanged(@Nullable ArrayList<Post> list) {
            // A posts update means a load has finished, so pull-to-refresh is allowed from now on
            // and its spinner is stopped.
            swipeRefresh.setEnabled(true);
            swipeRefresh.setRefreshing(false);

            // Each update builds a new adapter instead of changing the old one; the field is kept
            // so itemClickListener can look up the tapped post.
            adapter = new SearchResultsAdapter(getActivity(), list, itemClickListener);
            recyclerView.setAdapter(adapter);
        }
    };

    private final Observer<Boolean> loadingObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(@Nullable Boolean loading) {
            // Pull-to-refresh shows its own spinner, so the bar is for the first load only.
            if (loading != null && loading && !swipeRefresh.isRefreshing()) {
                // Reached when loading starts without a pull gesture, as on the first load or
                // after a retry tap.
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
                // The else branch also runs while a pull is in progress and loading is true; only
                // a finished load, false or null, stops the spinner.
                if (loading == null || !loading) {
                    swipeRefresh.setRefreshing(false);
                }
            }
        }
    };

    private final Observer<ApiError> errorObserver = new Observer<ApiError>() {
        @Override
        public void onChanged(@Nullable ApiError error) {
            // fetchPosts posts a null error when each request starts, which hides this layout
            // again.
            if (error != null) {
                errorLayout.setVisibility(View.VISIBLE);
                TextView textViewError = errorLayout.findViewById(R.id.textViewError);
                // refresh posts code -1 when no network is available; every other code shows the
                // generic server message.
                if (error.code == -1) {
                    // No Internet Connection
                    textViewError.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_offline, 0, 0);
                    textViewError.setText(R.string.message_no_internet);
                } else {
                    textViewError.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_error, 0, 0);
                    textViewError.setText(R.string.message_server_error);
                }
            } else {
                errorLayout.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Retry and pull-to-refresh both go to CategoryViewModel.refresh, which checks the network
     * before fetching.
     */
    private final View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ((CategoryViewModel) viewModel).refresh();
        }
    };

    private final SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            ((CategoryViewModel) viewModel).refresh();
        }
    };

    private final SearchResultsAdapter.OnItemClickListener itemClickListener = new SearchResultsAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(int position, ImageView imageView, TextView headerTextView) {
            // position indexes the list of the adapter that postsObserver set last.
            Post item = adapter.getItem(position);
            // The same names go into the intent and into the transition pairs, so the next screen
            // can give its views matching names and the animation can link them.
            Intent intent = SingleNewsActivity.createIntent(getActivity(), item,
                    FormatUtil.buildImageTransitionName(item, TRANSITION_PREFIX),
                    FormatUtil.buildTitleTransitionName(item, TRANSITION_PREFIX));
            ActivityUtil.startActivityCompat(getActivity(), intent,
                    ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(),
                            Pair.create(imageView, FormatUtil.buildImageTransitionName(item, TRANSITION_PREFIX)),
                            Pair.create(headerTextView, FormatUtil.buildTitleTransitionName(item, TRANSITION_PREFIX))
                    ).toBundle());
        }
    };
}
