/*
 * Runs the main news screen: a drawer, a tabbed pager of categories, a scrolling headline ticker,
 * an exclusive-article card, a loading indicator, an error panel with retry, and a popup dialog.
 * onCreate inflates the layout and calls setupViews, which finds the views, gets MainViewModel and
 * subscribes one observer per LiveData. Data flows from the view model into those observers, which
 * rebuild adapters or toggle visibility. The exclusive card is fed by the view model, by
 * ExclusivePostFetcher and by AppGlobals.exclusivePost, which tab selection, state saving and card
 * clicks also read.
 */
package com.brineren.athavannews.activity.main;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brineren.athavannews.AppGlobals;
import com.brineren.athavannews.AthavanApplication;
import com.brineren.athavannews.R;
import com.brineren.athavannews.api.ApiError;
import com.brineren.athavannews.activity.contact.ContactActivity;
import com.brineren.athavannews.activity.radio.RadioActivity;
import com.brineren.athavannews.activity.search.SearchActivity;
import com.brineren.athavannews.activity.single_news.SingleNewsActivity;
import com.brineren.athavannews.activity.tv.TvActivity;
import com.brineren.athavannews.base.NewsTickerAdapter;
import com.brineren.athavannews.dialog.DrawDialogFragment;
import com.brineren.athavannews.dialog.MessageDialogFragment;
import com.brineren.athavannews.fragment.home.HomeFragment;
import com.brineren.athavannews.model.Article;
import com.brineren.athavannews.model.ArticleSummary;
import com.brineren.athavannews.model.NamedItem;
import com.brineren.athavannews.model.PopupConfig;
import com.brineren.athavannews.model.Post;
import com.brineren.athavannews.ui.view.NewsTickerView;
import com.brineren.athavannews.util.ActivityUtil;
import com.brineren.athavannews.util.ExclusivePostFetcher;
import com.brineren.athavannews.util.FormatUtil;
import com.brineren.athavannews.util.ImageLoader;
import com.brineren.athavannews.util.NetworkUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;

/**
 * Besides its own buttons, it receives popup results through DrawDialogListener and category picks
 * from HomeFragment through OnCategorySelectedListener.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener,
        DrawDialogFragment.DrawDialogListener, HomeFragment.OnCategorySelectedListener {
    /**
     * The views held here are assigned in onCreate and setupViews each time the
     * activity is created; the exclusive card is updated through its observer.
     */
    private MainViewModel viewModel;
    private LinearLayout exclusiveNewsView;
    private TextView exclusiveNewsType;
    private ImageView exclusiveNewsImage;
    private TextView exclusiveNewsHeadline;
    private TextView exclusiveNewsDescription;
    private MainPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private View errorLayout;
    private View progressBar;
    private NewsTickerView newsTicker;
    private TabLayout tabLayout;
    private ListView navigationList;
    private NewsTickerAdapter tickerAdapter;
    private ArrayAdapter<NamedItem> navigationAdapter;
    private DrawerLayout drawerLayout;
    /**
     * Subscribed to both the view model's exclusive LiveData and ExclusivePostFetcher's, so
     * whichever source emits last decides what the card shows.
     */
    private Observer<Article> exclusiveNewsObserver = new Observer<Article>() {
        @Override
        public void onChanged(@Nullable Article o) {
            showExclusive(o);
        }

        // A null article hides the card and returns before any text or image is touched.
        public void showExclusive(@Nullable Article exclusive) {

            if (exclusive != null) {
                exclusiveNewsView.setVisibility(View.VISIBLE);
            } else {
                exclusiveNewsView.setVisibility(View.GONE);
                return;
            }
            exclusiveNewsType.setText(exclusive.newsType);
            exclusiveNewsHeadline.setText(exclusive.title);
            // An article without images loads none, which clears the image the view last showed.
            ImageLoader.loadImage(MainActivity.this, exclusive.images.isEmpty() ? null
                    : exclusive.images.get(0).url, exclusiveNewsImage);
            Log.i("MainActivity", "onChanged: >>>>>>>>>>> Exclusivne" + exclusive.title);
        }
    };
    /**
     * Each non-null list rebuilds the pager and refills the drawer list in the same order, so a
     * drawer position equals a pager page index.
     */
    private final Observer<ArrayList<NamedItem>> categoriesObserver = new Observer<ArrayList<NamedItem>>() {
        @Override
        public void onChanged(@Nullable ArrayList<NamedItem> categories) {
            showCategories(categories);
        }

        // A null list leaves the pager, drawer and tab strip exactly as they were.
        public void showCategories(@Nullable ArrayList<NamedItem> categories) {
            if (categories != null) {
                // A new adapter is built on every emission, so the tabs are recreated from the
                // latest category list.
                pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), categories);
                viewPager.setAdapter(pagerAdapter);
                // The drawer adapter is created once and afterwards cleared and refilled, so the
                // list view keeps the same adapter.
                if (navigationAdapter == null) {
                    navigationAdapter = new ArrayAdapter<>(MainActivity.this, R.layout
                            .list_navigation_item);
                    navigationAdapter.addAll(categories);
                    // The contact entry is always appended after the categories, which the drawer
                    // click handler uses to recognise it as the last row.
                    navigationAdapter.add(new NamedItem(0, getString(R.string.contact_us)));
                    navigationList.setAdapter(navigationAdapter);
                } else {
                    navigationAdapter.clear();
                    navigationAdapter.addAll(categories);
                    navigationAdapter.add(new NamedItem(0, getString(R.string.contact_us)));
                }
                tabLayout.setVisibility(View.VISIBLE);

            }

        }
    };
    /**
     * Maps the response error to the shared error panel: code -1 shows the no-internet message,
     * any other code, such as 500, shows the server-error message, and null hides the panel.
     */
    private final Observer<ApiError> errorObserver = new Observer<ApiError>() {
        @Override
        public void onChanged(@Nullable ApiError apiError) {
            showError(apiError);
        }

        public void showError(@Nullable ApiError apiError) {
            if (apiError != null) {
                if (apiError.code == -1) {
                    errorLayout.setVisibility(View.VISIBLE);
                    ((TextView) errorLayout.findViewById(R.id.textViewError)).setText(R
                            .string.message_no_internet);
                } else {
                    errorLayout.setVisibility(View.VISIBLE);
                    ((TextView) errorLayout.findViewById(R.id.textViewError)).setText(R
                            .string.message_server_error);
                }
            } else {
                errorLayout.setVisibility(View.GONE);
            }
        }
    };
    /**
     * A null value is treated like false and hides the indicator.
     */
    private final Observer<Boolean> progressObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(@Nullable Boolean show) {
            showProgress(show);
        }

        public void showProgress(@Nullable Boolean show) {
            if (show != null && show) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        }
    };
    private Observer<ArrayList<ArticleSummary>> tickerObserver = new Observer<ArrayList<ArticleSummary>>() {
        @Override
        public void onChanged(@Nullable ArrayList<ArticleSummary> items) {
            showTicker(items);
        }

        // A fresh adapter is made for each list, and the same list is also handed to the
        // application object, null included.
        public void showTicker(@Nullable ArrayList<ArticleSummary> items) {
            tickerAdapter = new NewsTickerAdapter(items);
            newsTicker.setAdapter(tickerAdapter);
            ((AthavanApplication) getApplication()).setItems(items);
        }
    };

    private Observer<PopupConfig> popupObserver = new Observer<PopupConfig>() {
        @Override
        public void onChanged(@Nullable PopupConfig item) {
            showPopup(item);
        }

        // Nothing happens unless a config arrives with popupState set.
        public void showPopup(@Nullable final PopupConfig popup) {
            if (popup != null && popup.popupState) {
                // The popup is recorded as shown as soon as it is enabled, before its image loads,
                // so this happens even if the dialog never appears.
                viewModel.recordPopupShown();

                // Show the dialog only once the popup image has been loaded
                Glide.with(MainActivity.this)
                        .load(popup.androidImage)
                        .into(new SimpleTarget<Drawable>() {
                            @Override
                            public void onResourceReady(@NonNull Drawable drawable, @Nullable Transition<? super Drawable> transition) {
                                // The dialog is created only from the load callback; if the image
                                // fails to load, no dialog is shown.
                                DrawDialogFragment.newInstance(popup).show(getSupportFragmentManager(), "Draw Dialog");
                            }
                        });
            }
        }
    };
    /**
     * Uses the same code -1 versus other mapping as the response-error observer and writes the
     * same panel, so the latest emission from either LiveData decides what the panel shows.
     */
    private Observer<ApiError> connectionErrorObserver = new Observer<ApiError>() {
        @Override
        public void onChanged(@Nullable ApiError error) {
            showConnectionError(error);
        }

        public void showConnectionError(@Nullable ApiError error) {
            if (error != null) {
                if (error.code == -1) {
                    errorLayout.setVisibility(View.VISIBLE);
                    ((TextView) errorLayout.findViewById(R.id.textViewError)).setText(R
                            .string.message_no_internet);
                } else {
                    errorLayout.setVisibility(View.VISIBLE);
                    ((TextView) errorLayout.findViewById(R.id.textViewError)).setText(R
                            .string.message_server_error);
                }
            } else {
                errorLayout.setVisibility(View.GONE);
            }
        }
    };
    private final View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Retry starts all three loads again; the panel itself is hidden only when an error
            // observer later receives null.
            viewModel.loadCategories();
            viewModel.loadPosts();
            viewModel.maybeLoadPopup();
        }
    };

    private AdapterView.OnItemClickListener navigationItemClickListener = new AdapterView
            .OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The last entry is the "contact us" item appended after the categories
            if (position == navigationAdapter.getCount() - 1) {
                ActivityUtil.startActivityCompat(MainActivity.this, new Intent(MainActivity.this,
                        ContactActivity.class), null);
            } else {
                // Any other row maps straight to the pager page with the same index, since both
                // lists are built from one category list.
                viewPager.setCurrentItem(position);
            }
            // The drawer closes after either kind of row is tapped.
            drawerLayout.closeDrawers();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Later lookups such as exclusiveNewsView need this layout to be set first.
        setContentView(R.layout.activity_main);
        exclusiveNewsView = findViewById(R.id.exclusive_news_view);
        // The card starts hidden so it appears only once an exclusive article arrives or a saved
        // state is restored.
        exclusiveNewsView.setVisibility(View.GONE);
        setupViews(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.actionSearch) {
            // The search screen is opened, and the item still goes on to the superclass, whose
            // result is returned for every item.
            startActivity(new Intent(this, SearchActivity.class));
        }
        return super.onOptionsItemSelected(item);
    }

    private void setupViews(Bundle savedInstanceState) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar has just installed the toolbar, so the action bar is present here.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this,
                drawerLayout, toolbar, R.string.navigation_drawer_open, R.string
                .navigation_drawer_close);
        drawerLayout.addDrawerListener(toggle);
        // syncState makes the toolbar icon match whether the drawer is currently open.
        toggle.syncState();
        findViewById(R.id.buttonTV).setOnClickListener(this);
        findViewById(R.id.buttonRadio).setOnClickListener(this);
        navigationList = (ListView) findViewById(R.id.listViewNavigation);
        navigationList.setOnItemClickListener(navigationItemClickListener);
        errorLayout = findViewById(R.id.layoutError);
        errorLayout.findViewById(R.id.buttonRetry).setOnClickListener(retryClickListener);
        progressBar = findViewById(R.id.progressBarMain);
        // The provider returns the same view model across configuration changes, so loaded data
        // survives recreation and is redelivered to the new observers.
        viewModel = ViewModelProviders.of(this).get(MainViewModel.class);

        // LiveData delivers values only once the activity is started, so views assigned further
        // down this method, such as viewPager and newsTicker, are set before any observer runs.
        viewModel.getCategories().observe(this, categoriesObserver);
        viewModel.getResponseLiveData().observe(this, errorObserver);
        viewModel.getLoading().observe(this, progressObserver);
        viewModel.getPosts().observe(this, tickerObserver);
        viewModel.getPopup().observe(this, popupObserver);
        viewModel.getErrors().observe(this, connectionErrorObserver);
        viewModel.getExclusive().observe(this, exclusiveNewsObserver);
        // A second source for the same card, filled by the fetches that tab selection starts.
        ExclusivePostFetcher.getExclusive().observe(this, exclusiveNewsObserver);

        viewPager = (ViewPager) findViewById(R.id.viewPagerCategories);
        tabLayout = (TabLayout) findViewById(R.id.tabLayoutCategories);
        // Tabs are rebuilt from the pager adapter whenever categoriesObserver sets a new one.
        tabLayout.setupWithViewPager(viewPager);

        newsTicker = (NewsTickerView) findViewById(R.id.newsTickerView);
        newsTicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks before the first ticker list arrives do nothing; afterwards the headline
                // at the ticker's current position is opened.
                if (tickerAdapter != null) {
                    ArticleSummary summary = tickerAdapter.getItem(newsTicker.getCurrentPosition
                            ());
                    // Only the post id and title are passed on, with transition names built from
                    // them and the "MainActivity" tag.
                    Post post = new Post(summary.postId, summary.title);
                    startActivity(SingleNewsActivity.createIntent(MainActivity.this, post,
                            FormatUtil.buildImageTransitionName(post, "MainActivity"), FormatUtil
                                    .buildTitleTransitionName(post, "MainActivity")));
                }
            }
        });

        MobileAds.initialize(this, getString(R.string.ad_mob_key));

        // Hide the splash screen after a delay on first launch, immediately when recreated
        if (savedInstanceState == null) {
            // On a fresh launch the splash stays up for 3000 ms before being hidden.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    findViewById(R.id.layoutSplash).setVisibility(View.GONE);
                }
            }, 3000);
        } else {
            findViewById(R.id.layoutSplash).setVisibility(View.GONE);
        }


        // EXCLUSIVE NEWS SECTION
        exclusiveNewsType = findViewById(R.id.newsTypeExclusive);
        exclusiveNewsImage = findViewById(R.id.imageviewExclusive);
        exclusiveNewsHeadline = findViewById(R.id.headlineExclusive);
        exclusiveNewsDescription = findViewById(R.id.descriptionExclusive);
        // Both listeners rely on tabLayout and exclusiveNewsView having been found above.
        setupTabListener();
        setupExclusiveNewsClick();
    }

    public void setupTabListener() {
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int tabIndex = tab.getPosition();
                // AppGlobals.selectedTabIndex is overwritten on every selection, and
                // onRestoreInstanceState depends on it holding the last selected tab.
                AppGlobals.selectedTabIndex = tabIndex;

                // A new fetcher is made on every selection; its result comes back through the
                // static exclusive LiveData observed in setupViews.
                ExclusivePostFetcher exclusivePostFetcher = new ExclusivePostFetcher();
                // The exclusive post is fetched only when the device is connected and the first
                // tab is selected. The card's visibility below does not depend on the fetch and
                // only checks whether AppGlobals.exclusivePost is already set.
                if (NetworkUtils.isNetworkAvailable(MainActivity.this)) {
                    if (tabIndex == 0) {
                        exclusivePostFetcher.fetchExclusivePost();
                    }
                }
                // For example, selecting tab 2 stores 2, starts no fetch and hides the card, while
                // tab 0 shows it only if an exclusive post is already known.
                if (tabIndex == 0 && AppGlobals.exclusivePost != null) {
                    exclusiveNewsView.setVisibility(View.VISIBLE);
                } else {
                    exclusiveNewsView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
        });
    }

    // EXCLUSIVE NEWS SECTION
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The keys written here must match the ones read back in onRestoreInstanceState. Nothing
        // is saved when exclusivePost is null, and restore checks it again before reading.
        if (AppGlobals.exclusivePost != null) {
            outState.putString("news_type", AppGlobals.exclusivePost.newsType);
            outState.putString("name", AppGlobals.exclusivePost.title);
            // An article without images saves no URL, as the observer loads none for it.
            if (!AppGlobals.exclusivePost.images.isEmpty())
                outState.putString("image_url", AppGlobals.exclusivePost.images.get(0).url);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Restores the exclusive card only while the first tab was the last one selected. The image
        // URL is read back from the bundle rather than from AppGlobals.exclusivePost.
        if (AppGlobals.exclusivePost != null && AppGlobals.selectedTabIndex == 0) {
            exclusiveNewsView.setVisibility(View.VISIBLE);
            exclusiveNewsType.setText(savedInstanceState.getString("news_type"));
            exclusiveNewsHeadline.setText(savedInstanceState.getString("name"));
            String url = savedInstanceState.getString("image_url");
            // When no image URL was saved, the bundle returns null and no image is loaded.
            ImageLoader.loadImage(this, url, exclusiveNewsImage);
        }
    }

    public void showExclusiveNews(boolean isExclusive) {
        // Passing true reads AppGlobals.exclusivePost without checks, so callers must ensure it is
        // set; an article without images loads none.
        if (isExclusive) {
            exclusiveNewsView.setVisibility(View.VISIBLE);
            exclusiveNewsType.setText(AppGlobals.exclusivePost.newsType);
            exclusiveNewsHeadline.setText(AppGlobals.exclusivePost.title);
            ImageLoader.loadImage(this, AppGlobals.exclusivePost.images.isEmpty() ? null
                    : AppGlobals.exclusivePost.images.get(0).url, exclusiveNewsImage);
        } else {
            exclusiveNewsView.setVisibility(View.GONE);
        }
    }

    public void setupExclusiveNewsClick() {
        exclusiveNewsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads AppGlobals.exclusivePost on click. The card is only made visible when it is
                // non-null.
                Post post = new Post(AppGlobals.exclusivePost.postId, AppGlobals.exclusivePost.title);
                // Opens the article with the same transition-name scheme as a ticker click.
                startActivity(SingleNewsActivity.createIntent(MainActivity.this, post,
                        FormatUtil.buildImageTransitionName(post, "MainActivity"), FormatUtil
                                .buildTitleTransitionName(post, "MainActivity")));
            }
        });
    }

    @Override
    public void onCategorySelected(long categoryId) {
        // findPosition turns the category id into a pager index, using the adapter built by
        // categoriesObserver.
        viewPager.setCurrentItem(pagerAdapter.findPosition(categoryId));
    }

    @Override
    public void onSuccess(String message) {
        // A success message is shown without a title, and the popup is then disabled through the
        // view model; a failure leaves it enabled.
        MessageDialogFragment.newInstance(null, message).show(getSupportFragmentManager(), "Success");
        viewModel.disablePopup();
    }

    @Override
    public void onFailure(String message) {
        MessageDialogFragment.newInstance("Error", message).show(getSupportFragmentManager(),
                "Failed");
    }

    @Override
    public void onClick(View v) {
        // Only the radio and TV buttons are registered with this listener; any other id falls
        // through and does nothing.
        switch (v.getId()) {
            case R.id.buttonRadio:
                startActivity(new Intent(this, RadioActivity.class));
                break;
            case R.id.buttonTV:
                startActivity(new Intent(this, TvActivity.class));
                break;
        }
    }
}
