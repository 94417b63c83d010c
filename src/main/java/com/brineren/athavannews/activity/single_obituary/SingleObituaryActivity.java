/*
 * Shows one obituary with its photo, dates, places and HTML description, and below it a list of
 * other obituaries from the same set. The obituary and the related list arrive as intent extras
 * from createIntent and seed SingleObituaryViewModel. The activity observes the obituary, the
 * related list, a loading flag and the base response error, and asks the view model to fetch the
 * full obituary when the passed one has no content. Five transition names travel in the intent so
 * the shared-element animation from the previous screen lands on the matching views. Tapping a
 * related row opens another instance of this activity the same way.
 */
package com.brineren.athavannews.activity.single_obituary;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brineren.athavannews.R;
import com.brineren.athavannews.api.ApiError;
import com.brineren.athavannews.base.BaseActivity;
import com.brineren.athavannews.model.ImageItem;
import com.brineren.athavannews.model.Obituary;
import com.brineren.athavannews.util.ActivityUtil;
import com.brineren.athavannews.util.FormatUtil;
import com.brineren.athavannews.util.NetworkUtils;
import com.brineren.athavannews.util.ImageLoader;

import java.util.ArrayList;

public class SingleObituaryActivity extends BaseActivity {

    private static final String EXTRA_OBITUARY_ITEM = "extraObituaryItem";
    static final String EXTRA_TRANSITION_NAME_IMAGE = "extraTransitionNameImage";
    static final String EXTRA_TRANSITION_NAME_NAME = "extraTransitionNameName";
    static final String EXTRA_TRANSITION_NAME_TIME = "extraTransitionNameTime";
    static final String EXTRA_TRANSITION_NAME_BIRTH_PLACE = "extraTransitionNameBirthPlace";
    static final String EXTRA_TRANSITION_NAME_LIVED = "extraTransitionNameLived";
    private static final String EXTRA_OBITUARY_ITEMS = "extraObituaryItems";

    private ImageView photoView;
    private TextView nameView;
    private TextView timeView;
    private TextView birthPlaceView;
    private TextView livedView;
    private TextView descriptionView;

    private View progressBar;

    private RecyclerView recyclerView;
    private ObituaryAdapter adapter;

    private View errorLayout;

    /**
     * Packs everything the next screen needs: the Parcelable obituary, five shared-element names
     * in the order image, name, time, birth place, lived, and the full related list, which the
     * view model later serves back.
     */
    public static Intent createIntent(Context context,
                                      Obituary item,
                                      String transitionNameImage,
                                      String transitionNameName,
                                      String transitionNameTime,
                                      String transitionNameBirthPlace,
                                      String transitionNameLived,
                                      ArrayList<Obituary> relatedItems) {

        Intent intent = new Intent(context, SingleObituaryActivity.class);

        intent.putExtra(EXTRA_OBITUARY_ITEM, item);
        intent.putExtra(EXTRA_TRANSITION_NAME_IMAGE, transitionNameImage);
        intent.putExtra(EXTRA_TRANSITION_NAME_NAME, transitionNameName);
        intent.putExtra(EXTRA_TRANSITION_NAME_TIME, transitionNameTime);
        intent.putExtra(EXTRA_TRANSITION_NAME_BIRTH_PLACE, transitionNameBirthPlace);
        intent.putExtra(EXTRA_TRANSITION_NAME_LIVED, transitionNameLived);
        intent.putExtra(EXTRA_OBITUARY_ITEMS, relatedItems);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_single_obituary);

        initViews();
    }

    @Override
    protected View getAnchorView() {
        return findViewById(R.id.activity_single_obituary);
    }

    @NonNull
    @Override
    protected SingleObituaryViewModel createViewModel() {
        // The factory is used only the first time; after a configuration change ViewModelProviders
        // returns the existing view model, so the intent extras do not overwrite state that was
        // already fetched.
        SingleObituaryViewModel viewModel = ViewModelProviders.of(this,
                new SingleObituaryViewModel.ObituaryViewModelFactory(getApplication(),
                        getIntent().getParcelableExtra(EXTRA_OBITUARY_ITEM),
                        getIntent().<Obituary>getParcelableArrayListExtra(EXTRA_OBITUARY_ITEMS)))
                .get(SingleObituaryViewModel.class);

        // LiveData delivers to these observers only while the activity is started and replays the
        // current value at start, so the obituary and related list from the intent are bound
        // without any fetch.
        viewModel.getObituary().observe(this, obituaryObserver);
        viewModel.getRelatedObituaries().observe(this, relatedObserver);
        viewModel.getLoading().observe(this, loadingObserver);
        viewModel.getResponseLiveData().observe(this, errorObserver);

        // Starts a fetch only when the passed obituary has no content; otherwise the intent data
        // is all that is shown.
        viewModel.loadIfNeeded();

        return viewModel;
    }

    private Observer<Obituary> obituaryObserver = new Observer<Obituary>() {
        @Override
        public void onChanged(@Nullable Obituary obituary) {
            handleObituary(obituary);
        }

        public void handleObituary(@Nullable Obituary obituary) {
            // A null obituary leaves the views as they are.
            if (obituary != null) {
                bindObituary(obituary);
            }
        }
    };

    private Observer<ArrayList<Obituary>> relatedObserver = new Observer<ArrayList<Obituary>>() {
        @Override
        public void onChanged(@Nullable ArrayList<Obituary> obituaries) {
            handleRelated(obituaries);
        }

        public void handleRelated(@Nullable ArrayList<Obituary> obituaries) {

            // The obituary on this screen, read from the view model, gives the postId to drop. The
            // list is copied next so the one held by the view model stays whole, because the item
            // click passes that full list on.
            Obituary obituary = ((SingleObituaryViewModel) viewModel).getObituary().getValue();

            // The currently shown obituary is left out of the list
            ArrayList<Obituary> newList = new ArrayList<>(obituaries);
            // Stops at the first match, so only one row with the same postId is removed; for
            // example, ids [4, 7, 9] while showing 7 give [4, 9].
            for (int i = 0; i < newList.size(); i++) {
                if (newList.get(i).postId == obituary.postId) {
                    newList.remove(i);
                    break;
                }
            }

            // Each change replaces the adapter, so neither rows nor scroll position from the
            // previous list are kept.
            adapter = new ObituaryAdapter(SingleObituaryActivity.this, newList, itemClickListener);
            recyclerView.setAdapter(adapter);
            recyclerView.scrollToPosition(0);
        }
    };

    private Observer<Boolean> loadingObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(@Nullable Boolean isLoading) {
            handleLoading(isLoading);
        }

        public void handleLoading(@Nullable Boolean isLoading) {
            // A null value counts as not loading, so the bar stays hidden until a fetch sets true.
            if (isLoading != null && isLoading) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        }
    };

    private Observer<ApiError> errorObserver = new Observer<ApiError>() {
        @Override
        public void onChanged(@Nullable ApiError apiError) {
            handleError(apiError);
        }

        public void handleError(@Nullable ApiError apiError) {
            if (apiError != null) {
                // Code -1 is what the view model sets when no network is available, and it gets
                // the offline icon and message; every other code shows the generic server error.
                if (apiError.code == -1) {
                    errorLayout.setVisibility(View.VISIBLE);
                    TextView textViewError = (TextView) errorLayout.findViewById(R.id.textViewError);
                    textViewError.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_offline, 0, 0);
                    textViewError.setText(R.string.message_no_internet);
                } else {
                    errorLayout.setVisibility(View.VISIBLE);
                    TextView textViewError = (TextView) errorLayout.findViewById(R.id.textViewError);
                    textViewError.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_error, 0, 0);
                    textViewError.setText(R.string.message_server_error);
                }
            } else {
                // A null error, set when a fetch starts, hides the error layout again.
                errorLayout.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Retry goes through the same check as the first load, so it does nothing while a request is
     * running or once content has arrived.
     */
    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ((SingleObituaryViewModel) viewModel).loadIfNeeded();
        }
    };

    private void initViews() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // getSupportActionBar() is non-null here only because the toolbar was set as the action
        // bar on the line above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        photoView = (ImageView) findViewById(R.id.imageViewPhoto);
        nameView = (TextView) findViewById(R.id.textViewName);
        timeView = (TextView) findViewById(R.id.textViewTime);
        birthPlaceView = (TextView) findViewById(R.id.textViewBirthPlace);
        livedView = (TextView) findViewById(R.id.textViewLived);
        descriptionView = (TextView) findViewById(R.id.textViewDescription);

        progressBar = findViewById(R.id.progressBar);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerViewObituary);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);

        errorLayout = findViewById(R.id.layoutError);
        // The retry button sits inside the error layout, so it can be reached only while an error
        // is shown.
        errorLayout.findViewById(R.id.buttonRetry).setOnClickListener(retryClickListener);
    }

    private void bindObituary(Obituary item) {
        // Without images the photo view is left untouched.
        if (item.images != null && !item.images.isEmpty()) {
            // 2dp converted to pixels for the screen's density, for example 6px at density 3.0,
            // then passed to loadCircleImage together with the parsed colour.
            float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f,
                    getResources().getDisplayMetrics());

            ImageItem image = ImageLoader.selectClosestVariant(item.images, NetworkUtils.getImageSize(this));

            ImageLoader.loadCircleImage(photoView, image.url, photoView, Color.parseColor("#b8b8b8"), px, 20, 23);
        }

        // Names come from the intent rather than from the item, so they match the Pairs the
        // opening screen used for the shared-element transition.
        ViewCompat.setTransitionName(photoView, getIntent().getStringExtra(EXTRA_TRANSITION_NAME_IMAGE));
        ViewCompat.setTransitionName(nameView, getIntent().getStringExtra(EXTRA_TRANSITION_NAME_NAME));
        ViewCompat.setTransitionName(timeView, getIntent().getStringExtra(EXTRA_TRANSITION_NAME_TIME));
        ViewCompat.setTransitionName(birthPlaceView, getIntent().getStringExtra(EXTRA_TRANSITION_NAME_BIRTH_PLACE));
        ViewCompat.setTransitionName(livedView, getIntent().getStringExtra(EXTRA_TRANSITION_NAME_LIVED));

        nameView.setText(item.title);
        timeView.setText(getString(R.string.obituary_time_format, item.birthDate, item.deathDate));
        birthPlaceView.setText(getString(R.string.birth_place_s, item.bornPlace));
        livedView.setText(getString(R.string.lived_s, item.livePlace));
        // content is HTML, so it is rendered as styled text instead of being shown raw.
        descriptionView.setText(Html.fromHtml(item.content));
    }

    private final ObituaryAdapter.ObituaryClickListener itemClickListener = new ObituaryAdapter.ObituaryClickListener() {
        @Override
        public void onItemClick(int position, ImageView imageView, TextView nameView, TextView timeView, TextView birthPlaceView, TextView livedView) {
            // The position indexes the filtered list in the adapter, not the view model's list,
            // because the current obituary was removed from it.
            Obituary item = adapter.getItem(position);

            // The same FormatUtil names go into both the extras and the transition Pairs below;
            // the new screen reads them back from the extras, so the two must stay identical. The
            // whole related list is passed on, and the new screen drops its own obituary from it.
            Intent intent = createIntent(SingleObituaryActivity.this, item,
                    FormatUtil.buildPersonImageName(item),
                    FormatUtil.buildPersonNameElement(item),
                    FormatUtil.buildPersonTimeElement(item),
                    FormatUtil.buildBirthPlaceElement(item),
                    FormatUtil.buildLivedElement(item),
                    ((SingleObituaryViewModel) viewModel).getRelatedObituaries().getValue());

            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                    SingleObituaryActivity.this,
                    new Pair<View, String>(imageView, FormatUtil.buildPersonImageName(item)),
                    new Pair<View, String>(nameView, FormatUtil.buildPersonNameElement(item)),
                    new Pair<View, String>(timeView, FormatUtil.buildPersonTimeElement(item)),
                    new Pair<View, String>(birthPlaceView, FormatUtil.buildBirthPlaceElement(item)),
                    new Pair<View, String>(livedView, FormatUtil.buildLivedElement(item)));

            ActivityUtil.startActivityCompat(SingleObituaryActivity.this, intent, options.toBundle());
        }
    };
}
