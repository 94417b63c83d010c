/*
 * Runs a live search as the user types. Each text change sends the query to the view model, whose
 * results, loading flag and error LiveData are watched by three observers that toggle the list,
 * two progress bars, a no-results message and an error panel. Every cast of the inherited
 * viewModel field expects the SearchViewModel built in obtainViewModel. Tapping a result opens the
 * article with image and title shared-element transitions whose names match those set by the
 * adapter. A ticker of items held by the application opens an article without a transition, and
 * clearing the text cancels in-flight requests and empties the list.
 */
package com.brineren.athavannews.activity.search;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brineren.athavannews.AthavanApplication;
import com.brineren.athavannews.R;
import com.brineren.athavannews.api.ApiError;
import com.brineren.athavannews.activity.single_news.SingleNewsActivity;
import com.brineren.athavannews.base.BaseActivity;
import com.brineren.athavannews.base.BaseViewModel;
import com.brineren.athavannews.base.NewsTickerAdapter;
import com.brineren.athavannews.model.ArticleSummary;
import com.brineren.athavannews.model.Post;
import com.brineren.athavannews.ui.view.NewsTickerView;
import com.brineren.athavannews.util.ActivityUtil;
import com.brineren.athavannews.util.FormatUtil;

import java.util.ArrayList;

public class SearchActivity extends BaseActivity {

    private EditText searchInput;
    /**
     * Small indicator, shown whenever a request is loading.
     */
    private View searchProgress;
    /**
     * Large indicator, shown while loading only when the list is empty, so existing results stay
     * visible during a refresh.
     */
    private View resultsProgress;
    private View noResultsView;
    private View errorLayout;
    private SearchResultsAdapter resultsAdapter;
    private NewsTickerAdapter tickerAdapter;
    private NewsTickerView tickerView;

    /**
     * Shows the no-results message only for a non-empty query with zero posts, so an empty field
     * never shows it. The result progress is hidden as soon as any row is present; while the list
     * stays empty, the loading observer is what hides it.
     */
    private final Observer<ArrayList<Post>> resultsObserver = new Observer<ArrayList<Post>>() {

        @Override
        public void onChanged(@Nullable ArrayList<Post> items) {

            if (searchInput.getText().length() > 0 && items.isEmpty()) {
                noResultsView.setVisibility(View.VISIBLE);
            } else {
                noResultsView.setVisibility(View.GONE);
            }
            resultsAdapter.updateItems(items);

            if (resultsAdapter.getItemCount() > 0) {
                resultsProgress.setVisibility(View.GONE);
            }
        }
    };

    /**
     * A null value counts as not loading. Example: typing a second letter while three results are
     * shown turns on only the small indicator, because the list is not empty.
     */
    private final Observer<Boolean> loadingObserver = new Observer<Boolean>() {

        @Override
        public void onChanged(@Nullable Boolean isLoading) {

            if (isLoading != null && isLoading) {
                searchProgress.setVisibility(View.VISIBLE);
                if (resultsAdapter == null || resultsAdapter.getItemCount() <= 0) {
                    resultsProgress.setVisibility(View.VISIBLE);
                }
            } else {
                searchProgress.setVisibility(View.GONE);
                resultsProgress.setVisibility(View.GONE);
            }
        }
    };

    private final Observer<ApiError> searchErrorObserver = new Observer<ApiError>() {

        @Override
        public void onChanged(@Nullable ApiError error) {

            // The cast relies on createViewModel returning the SearchViewModel built in
            // obtainViewModel.
            SearchViewModel viewModel = (SearchViewModel) SearchActivity.this.viewModel;

            // Keep the UI clean while waiting for all API calls to finish
            if (!viewModel.hasPendingRequests() && (resultsAdapter == null || resultsAdapter.getItemCount() <= 0)) {
                if (error != null) {
                    // Code -1 is what the view model posts when no network is available; every
                    // other code, including parse and HTTP failures, shows the server error
                    // message.
                    if (error.code == -1) {
                        errorLayout.setVisibility(View.VISIBLE);
                        TextView textView = (TextView) errorLayout.findViewById(R.id.textViewError);
                        textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_offline, 0, 0);
                        textView.setText(R.string.message_no_internet);
                    } else {
                        errorLayout.setVisibility(View.VISIBLE);
                        TextView textView = (TextView) errorLayout.findViewById(R.id.textViewError);
                        textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_error, 0, 0);
                        textView.setText(R.string.message_server_error);
                    }
                } else {
                    // A null error, which the view model sets before each request, hides the
                    // panel.
                    errorLayout.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * Builds transition names from the same prefix and item as the adapter's onBindViewHolder, so
     * the tapped image and header carry exactly the names passed in the intent and the shared
     * elements link up.
     */
    private final SearchResultsAdapter.OnItemClickListener itemClickListener = new SearchResultsAdapter.OnItemClickListener() {

        @Override
        public void onItemClick(int position, ImageView imageView, TextView headerTextView) {

            Post item = resultsAdapter.getItem(position);

            if (item != null) {
                String transitionPrefix = "SearchPosts";

                Intent intent = SingleNewsActivity.createIntent(
                        SearchActivity.this,
                        item,
                        FormatUtil.buildImageTransitionName(item, transitionPrefix),
                        FormatUtil.buildTitleTransitionName(item, transitionPrefix));

                ActivityOptionsCompat compat = ActivityOptionsCompat.makeSceneTransitionAnimation(
                        SearchActivity.this,
                        Pair.create(imageView, FormatUtil.buildImageTransitionName(item, transitionPrefix)),
                        Pair.create(headerTextView, FormatUtil.buildTitleTransitionName(item, transitionPrefix)));

                Bundle options = compat.toBundle();
                ActivityUtil.startActivityCompat(SearchActivity.this, intent, options);
            }
        }
    };

    /**
     * Re-sends the text in the field at tap time as a new search, not the query that failed.
     */
    private final View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SearchViewModel viewModel = (SearchViewModel) SearchActivity.this.viewModel;
            viewModel.search(searchInput.getText().toString());
        }
    };

    /**
     * Returns the SearchViewModel that the casts of the inherited viewModel field in this class
     * expect.
     */
    @NonNull
    @Override
    protected BaseViewModel createViewModel() {
        return obtainViewModel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search);
        setupViews();
    }

    @Override
    protected View getAnchorView() {
        return findViewById(R.id.activity_search);
    }

    /**
     * ViewModelProviders returns the same instance for this activity across configuration changes,
     * so the observers attach to existing LiveData and receive their last values again. The empty
     * query observer is still needed: the mediator listens to its source, and so runs
     * performSearch, only while it has an active observer. getQueryLiveData also creates the
     * source that search posts to, so it must be called before any search.
     */
    @NonNull
    protected SearchViewModel obtainViewModel() {
        SearchViewModel viewModel = ViewModelProviders.of(this).get(SearchViewModel.class);
        viewModel.getQueryLiveData().observe(this, new Observer<String>() {

            @Override
            public void onChanged(@Nullable String search) {

            }
        });
        // Observing with the activity as owner removes these observers when the activity is
        // destroyed.
        viewModel.getSearchResults().observe(this, resultsObserver);
        viewModel.getLoadingState().observe(this, loadingObserver);
        viewModel.getResponseLiveData().observe(this, searchErrorObserver);
        return viewModel;
    }

    private void setupViews() {

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar is non-null here only because a toolbar was just set as the action
        // bar.
        actionBar.setDisplayHomeAsUpEnabled(true);

        actionBar.setDisplayShowTitleEnabled(true);

        searchInput = (EditText)findViewById(R.id.editTextSearch);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Runs for every edit, so each keystroke that leaves text queues one more request.
            // Example: typing "abc" sends "a", "ab" and "abc", and the loading flag clears only
            // when all of them have answered.
            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    SearchViewModel viewModel = (SearchViewModel) SearchActivity.this.viewModel;
                    viewModel.search(s.toString());
                } else {
                    SearchViewModel viewModel = (SearchViewModel) SearchActivity.this.viewModel;
                    // Cancelling first means pending callbacks are no longer listed and return
                    // early, so stale responses cannot refill the list after it is cleared.
                    viewModel.cancelRequests();
                    resultsAdapter.clearItems();
                    noResultsView.setVisibility(View.GONE);
                }
            }
        });

        RecyclerView recyclerView = (RecyclerView)findViewById(R.id.recyclerViewSearch);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Starts with an empty list so getItemCount and clearItems work before any result arrives.
        resultsAdapter = new SearchResultsAdapter(this, new ArrayList<Post>(), itemClickListener);
        recyclerView.setAdapter(resultsAdapter);

        resultsProgress = findViewById(R.id.progressBarSearchResult);

        searchProgress = findViewById(R.id.progressBarSearch);

        noResultsView = findViewById(R.id.textViewNoResults);

        // Ticker items come from the application object, not from the search view model.
        tickerAdapter = new NewsTickerAdapter(((AthavanApplication)getApplication()).getItems());
        tickerView = (NewsTickerView) findViewById(R.id.newsTickerView);
        tickerView.setAdapter(tickerAdapter);
        tickerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (tickerAdapter != null) {
                    ArticleSummary summary = tickerAdapter.getItem(tickerView.getCurrentPosition());
                    // Only the post id and title are known from the summary, so the article screen
                    // gets a Post carrying just those two fields.
                    Post summaryPost = new Post(summary.postId, summary.title);
                    String transitionPrefix = "SearchPosts";

                    Intent intent = SingleNewsActivity.createIntent(
                            SearchActivity.this,
                            summaryPost,
                            FormatUtil.buildImageTransitionName(summaryPost, transitionPrefix),
                            FormatUtil.buildTitleTransitionName(summaryPost, transitionPrefix));

                    // Started without transition options, so the transition names in the intent
                    // have no matching shared elements on this screen.
                    startActivity(intent);
                }
            }
        });

        // The error panel holds its own retry button, which reruns the current query.
        errorLayout = findViewById(R.id.layoutError);
        View buttonRetry = errorLayout.findViewById(R.id.buttonRetry);
        buttonRetry.setOnClickListener(retryClickListener);
    }
}
