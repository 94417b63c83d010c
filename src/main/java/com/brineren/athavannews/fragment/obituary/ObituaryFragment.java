/*
 * Shows the obituary list screen: a RecyclerView inside a pull-to-refresh layout, a progress bar,
 * and an error panel with a retry button. createViewModel gets an ObituaryViewModel and subscribes
 * three observers, one each for the list, the loading flag and the last error; each observer only
 * updates views. Pull-to-refresh and retry both call the view model's refresh. A tapped row opens
 * SingleObituaryActivity with a shared-element transition. LiveData calls these observers only
 * while the fragment is started, which is after onCreateView has bound the views they touch.
 */
package com.brineren.athavannews.fragment.obituary;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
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
import com.brineren.athavannews.api.ApiError;
import com.brineren.athavannews.activity.single_obituary.SingleObituaryActivity;
import com.brineren.athavannews.base.BaseFragment;
import com.brineren.athavannews.base.BaseViewModel;
import com.brineren.athavannews.model.Obituary;
import com.brineren.athavannews.util.ActivityUtil;
import com.brineren.athavannews.util.FormatUtil;

import java.util.ArrayList;

public class ObituaryFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;
    private ObituaryAdapter adapter;
    private View progressBar, errorLayout;

    public static ObituaryFragment newInstance() {
        return new ObituaryFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_obituary, container, false);
        setupViews(view);
        return view;
    }

    /**
     * Setup Views
     */
    private void setupViews(View view) {

        // RecyclerView
        recyclerView = view.findViewById(R.id.recyclerViewObituary);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Tells RecyclerView that item changes never resize the RecyclerView itself.
        recyclerView.setHasFixedSize(true);

        // Swipe Refresh
        swipeRefresh = view.findViewById(R.id.swipeRefreshLayoutObituary);
        // Pull-to-refresh stays off until showObituaries receives the first list.
        swipeRefresh.setEnabled(false);
        swipeRefresh.setOnRefreshListener(refreshListener);
        // Distance, in pixels, the user must pull before a refresh fires.
        swipeRefresh.setDistanceToTriggerSync(300);

        // Progress Bar
        progressBar = view.findViewById(R.id.progressBar);

        // Error Layout (Initial Loading Error)
        errorLayout = view.findViewById(R.id.layoutError);
        // Retry runs the same refresh as a pull-down.
        errorLayout.findViewById(R.id.buttonRetry).setOnClickListener(retryListener);
    }

    @NonNull
    protected ObituaryViewModel obtainViewModel() {

        // The model is scoped to this fragment, so it and its fetched list survive configuration
        // changes.
        ObituaryViewModel model = ViewModelProviders.of(this).get(ObituaryViewModel.class);

        // Reading getObituaries also starts the first fetch, because the view model creates that
        // LiveData lazily and refreshes on first access.
        model.getObituaries().observe(this, obituariesObserver);
        model.getLoading().observe(this, loadingObserver);
        model.getResponseLiveData().observe(this, errorObserver);

        return model;
    }

    // Observer
    private Observer<ArrayList<Obituary>> obituariesObserver = new Observer<ArrayList<Obituary>>() {
        @Override
        public void onChanged(@Nullable ArrayList<Obituary> list) {
            showObituaries(list);
        }

        // Each new list builds a fresh adapter rather than updating the old one. It also turns
        // pull-to-refresh on and stops its spinner.
        void showObituaries(@Nullable ArrayList<Obituary> list) {
            swipeRefresh.setEnabled(true);
            swipeRefresh.setRefreshing(false);

            adapter = new ObituaryAdapter(getActivity(), list, itemClickListener);
            recyclerView.setAdapter(adapter);
        }
    };

    // Observer
    private final Observer<Boolean> loadingObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(@Nullable Boolean loading) {
            showLoading(loading);
        }

        public void showLoading(@Nullable Boolean loading) {
            // A null value counts as not loading.
            if (loading != null && loading) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        }
    };

    // Observer
    private final Observer<ApiError> errorObserver = new Observer<ApiError>() {
        @Override
        public void onChanged(@Nullable ApiError error) {
            showError(error);
        }

        // Code -1 means no connection; every other code gets the generic server message. A null
        // error hides the layout, which happens whenever a new fetch begins. A shown error also
        // ends the pull-to-refresh spinner.
        void showError(@Nullable ApiError error) {
            if (error != null) {
                swipeRefresh.setRefreshing(false);
                if (error.code == -1) {
                    // No Internet Connection
                    errorLayout.setVisibility(View.VISIBLE);
                    TextView textViewError = errorLayout.findViewById(R.id.textViewError);
                    textViewError.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_offline, 0, 0);
                    textViewError.setText(R.string.message_no_internet);
                } else {
                    // Any Other Error
                    errorLayout.setVisibility(View.VISIBLE);
                    TextView textViewError = errorLayout.findViewById(R.id.textViewError);
                    textViewError.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_error, 0, 0);
                    textViewError.setText(R.string.message_server_error);
                }
            } else {
                errorLayout.setVisibility(View.GONE);
            }
        }
    };

    /**
     * The cast assumes viewModel holds the ObituaryViewModel returned by createViewModel; the
     * refresh and item-click listeners below rely on the same cast.
     */
    private View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ((ObituaryViewModel) viewModel).refresh();
        }
    };

    // Obituary Refresh Listener
    private final SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            ((ObituaryViewModel) viewModel).refresh();
        }
    };

    // Item Click Listener
    private final ObituaryAdapter.OnItemClickListener itemClickListener = new ObituaryAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(int position, ImageView photo, TextView name, TextView time, TextView birthPlace, TextView lived) {
            // The position is the holder's current adapter position, so it indexes the same list
            // the adapter is showing.
            Obituary obituary = adapter.getItem(position);

            // Each transition name is built from the obituary and used twice: once in the intent
            // and once in the matching Pair. This lets the started activity pair each of its views
            // with the tapped row's view. The whole current list is also passed in the intent.
            ActivityUtil.startActivityCompat(getActivity(),
                    SingleObituaryActivity.createIntent(getActivity(), obituary, FormatUtil.buildPersonImageName(obituary), FormatUtil.buildPersonNameElement(obituary), FormatUtil.buildPersonTimeElement(obituary), FormatUtil.buildBirthPlaceElement(obituary), FormatUtil.buildLivedElement(obituary), ((ObituaryViewModel) viewModel).getObituaries().getValue()),
                    ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(),
                            new Pair<View, String>(photo, FormatUtil.buildPersonImageName(obituary)),
                            new Pair<View, String>(name, FormatUtil.buildPersonNameElement(obituary)),
                            new Pair<View, String>(time, FormatUtil.buildPersonTimeElement(obituary)),
                            new Pair<View, String>(birthPlace, FormatUtil.buildBirthPlaceElement(obituary)),
                            new Pair<View, String>(lived, FormatUtil.buildLivedElement(obituary))
                    ).toBundle()
            );
        }
    };

    @NonNull
    @Override
    protected BaseViewModel createViewModel() {
        // Goes through obtainViewModel so the observers are attached when the model is created.
        return obtainViewModel();
    }
}
