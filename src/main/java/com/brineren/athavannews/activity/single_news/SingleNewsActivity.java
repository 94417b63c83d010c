/*
 * Shows one news post handed in through the launching intent, and runs the feedback form below it.
 * A view model built from that post publishes the post, its related posts, two loading flags and
 * two errors as LiveData; the observers here turn each emission into view changes, and showNews
 * fills in the article. A post with a video gets a video fragment, which handles back presses
 * first and reports fullscreen changes to hide or restore the rest of the screen. The ticker,
 * related posts and photos each open another screen, and the form queues its data as background
 * work whose status is observed here.
 */
package com.brineren.athavannews.activity.single_news;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.ShareCompat;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.work.WorkManager;
import androidx.work.WorkStatus;

import com.a.a.CountryPicker;
import com.a.a.CountryPickerListener;
import com.brineren.athavannews.AthavanApplication;
import com.brineren.athavannews.R;
import com.brineren.athavannews.api.ApiError;
import com.brineren.athavannews.activity.category.CategoryActivity;
import com.brineren.athavannews.activity.image.ImageActivity;
import com.brineren.athavannews.base.BaseActivity;
import com.brineren.athavannews.base.BaseViewModel;
import com.brineren.athavannews.base.NewsTickerAdapter;
import com.brineren.athavannews.fragment.video.BackPressHandler;
import com.brineren.athavannews.fragment.video.ExoVideoFragment;
import com.brineren.athavannews.fragment.video.VideoPlayerFragment;
import com.brineren.athavannews.model.ArticleSummary;
import com.brineren.athavannews.model.Category;
import com.brineren.athavannews.model.ImageItem;
import com.brineren.athavannews.model.Post;
import com.brineren.athavannews.model.VideoPost;
import com.brineren.athavannews.ui.decoration.SpacingItemDecoration;
import com.brineren.athavannews.ui.view.NewsTickerView;
import com.brineren.athavannews.util.ActivityUtil;
import com.brineren.athavannews.util.FormatUtil;
import com.brineren.athavannews.util.ImageLoader;
import com.brineren.athavannews.util.NetworkUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Shows single news item content.
 */
public class SingleNewsActivity extends BaseActivity implements ExoVideoFragment.ExoVideoFragmentListener {
    /**
     * Intent extra keys: createIntent writes all three, initViewModel reads the post, and showNews
     * reads the two transition names.
     */
    private static final String EXTRA_NEWS_ITEM = "extraNewsItem";
    private static final String EXTRA_TRANSITION_NAME_IMAGE = "extraTransitionNameImage";
    private static final String EXTRA_TRANSITION_NAME_HEADER = "extraTransitionNameHeader";

    private ImageView newsImage;
    private TextView headerText;
    private TextView timeCategoryText;
    private TextView contentText;
    private TextView commentsText;
    private TextView viewsText;
    private TextView authorText;
    private View contentProgress;
    private View relatedProgress;
    private FloatingActionButton shareButton;
    private View errorLayout;
    private View relatedErrorLayout;
    private TextInputLayout nameInputLayout;
    private TextInputLayout emailInputLayout;
    private TextInputLayout phoneInputLayout;
    private TextInputLayout countryInputLayout;
    private TextInputLayout feedbackInputLayout;
    private NewsTickerView tickerView;

    private NewsTickerAdapter tickerAdapter;
    private ImageAdapter photosAdapter;
    private RelatedNewsAdapter relatedAdapter;

    /**
     * The video fragment found or added under the tag "tagVideoFragment", or null while the post
     * shown has no video.
     */
    private BackPressHandler mediaFragment;

    /**
     * The two transition names are set on the image and header in showNews, so a shared-element
     * animation started with the same names finds its targets. The post goes in as a parcelable
     * and is read back with getParcelableExtra.
     */
    public static Intent createIntent(final Context context, @NonNull final Post item, final String imageTransitionName,
                                      final String titleTransitionName) {
        final Intent intent = new Intent(context, SingleNewsActivity.class);
        intent.putExtra(EXTRA_NEWS_ITEM, item);
        intent.putExtra(EXTRA_TRANSITION_NAME_IMAGE, imageTransitionName);
        intent.putExtra(EXTRA_TRANSITION_NAME_HEADER, titleTransitionName);
        return intent;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // setContentView must come before initViews, because every findViewById there needs the
        // inflated layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_news);
        initViews();
    }

    @Override
    protected View getAnchorView() {
        return findViewById(R.id.activity_single_news);
    }

    @NonNull
    @Override
    protected BaseViewModel createViewModel() {
        // The base class gets the same instance that initViewModel has wired to this activity's
        // observers.
        return initViewModel();
    }

    @NonNull
    protected SingleNewsViewModel initViewModel() {
        // ViewModelProviders returns the existing instance when the activity is recreated, so the
        // factory, and the post it carries, are used only when no view model exists yet.
        final SingleNewsViewModel vm = ViewModelProviders.of
                (this,
                        new SingleNewsViewModel.NewsViewModelFactory(getApplication(),
                                getIntent().getParcelableExtra(EXTRA_NEWS_ITEM))
                        )
                        .get(SingleNewsViewModel.class);
        // Each observer is bound to this activity's lifecycle, so it gets values only while the
        // activity is started and is removed when it is destroyed.
        vm.getNews().observe(this, newsItemObserver);
        vm.getRelatedNews().observe(this, relatedObserver);
        vm.getNewsLoading().observe(this, contentProgressObserver);
        vm.getRelatedLoading().observe(this, relatedProgressObserver);
        vm.getNewsError().observe(this, errorObserver);
        vm.getRelatedError().observe(this, relatedErrorObserver);
        // The Handler posts to the looper of the thread that calls this method, and
        // loadRelatedIfNeeded runs one second later. Each call to initViewModel posts one more
        // such task.
        Handler handler=new Handler();
        handler.postDelayed(new Runnable(){
            @Override
            public void run() {
                vm.loadRelatedIfNeeded();
            }
        }, 1000);

        return vm;
    }

    @Override
    public void onBackPressed()
    {
        // The video fragment gets the back press first. The activity handles it only when there is
        // no fragment or the fragment returns false.
        if(mediaFragment==null || !mediaFragment.onBackPressed())
        {
            super.onBackPressed();
        }

    }

    private void initViews() {
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar must be the support action bar before getSupportActionBar is used, here and
        // in showNews.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        newsImage = findViewById(R.id.imageViewImage);
        headerText = findViewById(R.id.textViewHeader);
        timeCategoryText = findViewById(R.id.textViewTimeCategory);
        commentsText = findViewById(R.id.textViewComments);
        viewsText = findViewById(R.id.textViewViews);
        authorText = findViewById(R.id.textViewAuthor);
        contentText = findViewById(R.id.textViewContent);
        contentProgress = findViewById(R.id.progressBarContent);
        relatedProgress = findViewById(R.id.progressBarRelated);
        shareButton = findViewById(R.id.buttonShare);
        nameInputLayout = findViewById(R.id.inputLayoutName);
        emailInputLayout = findViewById(R.id.inputLayoutEmail);
        phoneInputLayout = findViewById(R.id.inputLayoutPhone);
        countryInputLayout = findViewById(R.id.inputLayoutCountry);
        feedbackInputLayout = findViewById(R.id.inputLayoutFeedback);
        final View submitButton = findViewById(R.id.buttonSubmit);

        // The ticker shows the item list held by the application object rather than data from this
        // post.
        tickerAdapter = new NewsTickerAdapter(((AthavanApplication) getApplication()).getItems());
        tickerView = findViewById(R.id.newsTickerView);
        tickerView.setAdapter(tickerAdapter);
        // A ticker click builds a Post from only the id and title of the summary at the ticker's
        // current position and opens a new screen of this type for it. No transition options are
        // passed, so the transition names only travel in the intent.
        tickerView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                if(tickerAdapter!=null)
                {
                    ArticleSummary summ=tickerAdapter.getItem(tickerView.getCurrentPosition());
                    Post item=new Post(summ.postId,summ.title);
                    final Intent intent = SingleNewsActivity.createIntent
                            (SingleNewsActivity.this, item, FormatUtil.buildImageTransitionName(item, "SingleNews"),
                                    FormatUtil.buildTitleTransitionName(item, "SingleNews"));
                    startActivity(intent);

                }
            }
        });


        // A click opens the full image only when the checks in imageClickListener pass.
        newsImage.setOnClickListener(imageClickListener);

        errorLayout = findViewById(R.id.layoutError);
        relatedErrorLayout = findViewById(R.id.layoutRelatedError);
        // Both retry buttons, in the main and related error layouts, share one listener.
        errorLayout.findViewById(R.id.buttonRetry).setOnClickListener(retryClickListener);
        relatedErrorLayout.findViewById(R.id.buttonRetry).setOnClickListener(retryClickListener);

        // A new banner ad request is made each time the views are set up.
        final AdView adView = findViewById(R.id.adView);
        final AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        shareButton.setOnClickListener(shareClickListener);
        // A click on the country field opens a picker, which writes the chosen name into the
        // field.
        countryInputLayout.getEditText().setOnClickListener(countryClickListener);
        submitButton.setOnClickListener(submitClickListener);
    }

    /**
     * Only the header is set while the post's summary is empty. Everything else waits for an
     * emission whose summary has text. The first category's name becomes the toolbar title, so
     * such a post needs at least one category.
     */
    private void showNews(final Post news) {
        headerText.setText(news.title);
        if (!news.summary.isEmpty()) {
            getSupportActionBar().setTitle(news.categories[0].name);
            if (news.images != null && !news.images.isEmpty()) {
                // Of the post's image variants, it picks the one closest to the width NetworkUtils
                // prefers for this device.
                final ImageItem image = ImageLoader
                        .selectClosestVariant(news.images, NetworkUtils.getPreferredImageWidth(this));
                ImageLoader.loadImage(this, image.url, newsImage);
            }
            // The names come from the launching intent, so a shared-element animation from the
            // previous screen lands on these views.
            ViewCompat.setTransitionName(newsImage, getIntent().getStringExtra(EXTRA_TRANSITION_NAME_IMAGE));
            ViewCompat.setTransitionName(headerText, getIntent().getStringExtra(EXTRA_TRANSITION_NAME_HEADER));
            // The tag line holds clickable category spans. LinkMovementMethod is what passes their
            // clicks on to categoryClickListener.
            timeCategoryText.setText(FormatUtil.buildTagLine(this, news, categoryClickListener));
            timeCategoryText.setMovementMethod(LinkMovementMethod.getInstance());
            // The comment count picks the plural form and is also the number shown in it.
            commentsText.setText(getResources()
                    .getQuantityString(R.plurals.comment_count, news.comments, news.comments));
            // Adding an empty string turns the count into text, so setText never treats a number
            // as a string resource id.
            viewsText.setText(news.views + "");
            authorText.setText(news.author);
            // The content is HTML, rendered to styled text rather than shown as raw tags.
            contentText.setText(Html.fromHtml(news.content));

            // Posts with attachments get a horizontal photo strip. Its section is made visible,
            // and a new adapter and spacing decoration are set on each call.
            if (!news.attachments.isEmpty()) {
                findViewById(R.id.layoutPhotos).setVisibility(View.VISIBLE);
                photosAdapter = new ImageAdapter(this, news.attachments, photoClickListener);
                final RecyclerView recyclerView = findViewById(R.id.recyclerViewPhotos);
                recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
                recyclerView.setAdapter(photosAdapter);
                recyclerView.addItemDecoration(
                        new SpacingItemDecoration(getResources().getDimensionPixelSize(R.dimen.padding_medium)));
            }

            // A YouTube id takes precedence over a direct video URL. The id gets
            // VideoPlayerFragment and the URL gets ExoVideoFragment. Either way, the header image
            // is hidden.
            if(news.ytId!=null && !news.ytId.isEmpty())
            {
                // Looking the fragment up by tag first reuses one the FragmentManager restored
                // after recreation, instead of adding a second player.
                mediaFragment= (BackPressHandler) getSupportFragmentManager()
                        .findFragmentByTag("tagVideoFragment");

                if (mediaFragment == null)
                {
                    // Only the YouTube id is set here, and the direct video field is null. The
                    // ExoVideoFragment branch below does the reverse.
                    VideoPost vp=new VideoPost(news.id,news.title,
                            news.url,null,news.ytId,news.images,news.publishedAt,
                            news.modifiedAt,news.views,news.comments);


                    VideoPlayerFragment videoFragment=VideoPlayerFragment.newInstance(vp);
                    mediaFragment=videoFragment;
                    // commit is asynchronous, so the fragment is attached after this method
                    // returns.
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.layoutVideoContent, videoFragment, "tagVideoFragment")
                            .commit();
                }

                newsImage.setVisibility(View.GONE);
            }
            else if(news.video!=null && !news.video.isEmpty())
            {
                // Both branches use the same tag, so whichever fragment was restored is reused and
                // cast to BackPressHandler.
                mediaFragment=(BackPressHandler) getSupportFragmentManager()
                        .findFragmentByTag("tagVideoFragment");

                if (mediaFragment == null)
                {
                    VideoPost vp=new VideoPost(news.id,news.title,
                            news.url,news.video,null,news.images,news.publishedAt,
                            news.modifiedAt,news.views,news.comments);


                    ExoVideoFragment videoFragment=ExoVideoFragment.newInstance(vp);
                    mediaFragment=videoFragment;
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.layoutVideoContent, videoFragment, "tagVideoFragment")
                            .commit();
                }

                newsImage.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Called by ExoVideoFragment. Entering fullscreen hides the app bar and ticker, detaches the
     * content from the app bar's scrolling behavior, and hides every direct child of the scroll
     * view's first child except frameLayout2. Leaving fullscreen puts back the behavior and makes
     * those children visible again.
     */
    @Override
    public void onFullscreenChanged(boolean isFullscreen) {
        // In fullscreen only the video container stays visible.
        if(isFullscreen)
        {
            findViewById(R.id.appBarLayout).setVisibility(View.GONE);
            View v=findViewById(R.id.layoutContent);
            CoordinatorLayout.LayoutParams lp=(CoordinatorLayout.LayoutParams)v.getLayoutParams();
            // Without the behavior, the content is no longer offset below the hidden app bar.
            // setLayoutParams applies the change and requests a new layout.
            lp.setBehavior(null);
            v.setLayoutParams(lp);
            tickerView.setVisibility(View.GONE);

            ViewGroup fs = (ViewGroup) findViewById(R.id.singelnewsScrollView);
            ViewGroup frag=(ViewGroup)fs.getChildAt(0);
            for(int i=0;i<frag.getChildCount();i++)
            {
                View child = frag.getChildAt(i);
                if(child.getId()!= R.id.frameLayout2)
                {
                    child.setVisibility(View.GONE);
                }

            }
        }
        else
        {
            findViewById(R.id.appBarLayout).setVisibility(View.VISIBLE);
            View v=findViewById(R.id.layoutContent);
            CoordinatorLayout.LayoutParams lp=(CoordinatorLayout.LayoutParams)v.getLayoutParams();
            // A new ScrollingViewBehavior places the content under the app bar again and makes it
            // scroll with it.
            lp.setBehavior(new AppBarLayout.ScrollingViewBehavior());
            v.setLayoutParams(lp);
            tickerView.setVisibility(View.VISIBLE);

            ViewGroup fs = (ViewGroup) findViewById(R.id.singelnewsScrollView);
            ViewGroup frag=(ViewGroup)fs.getChildAt(0);
            for(int i=0;i<frag.getChildCount();i++)
            {
                View child = frag.getChildAt(i);
                if(child.getId()!= R.id.frameLayout2)
                {
                    child.setVisibility(View.VISIBLE);
                }

            }
        }
    }


    /**
     * Null emissions are ignored, so the views keep whatever post was last shown.
     */
    private final Observer<Post> newsItemObserver = new Observer<Post>() {
        @Override
        public void onChanged(@Nullable final Post newsItem) {
            if (newsItem != null) {
                showNews(newsItem);
            }
        }
    };

    /**
     * Null is ignored. An empty list hides the related section and its label. A non-empty list
     * gets a new adapter and makes the list visible.
     */
    private final Observer<ArrayList<Post>> relatedObserver = new Observer<ArrayList<Post>>() {
        @Override
        public void onChanged(@Nullable final ArrayList<Post> newsItems) {
            if (newsItems != null) {
                if (!newsItems.isEmpty()) {
                    relatedAdapter = new RelatedNewsAdapter(SingleNewsActivity.this, newsItems, relatedItemListener);
                    final RecyclerView recyclerView = findViewById(R.id.recyclerViewRelated);
                    recyclerView.setLayoutManager(new LinearLayoutManager(SingleNewsActivity.this));
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setAdapter(relatedAdapter);
                    recyclerView.setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.layoutRelatedNews).setVisibility(View.GONE);
                    findViewById(R.id.textViewRelatedPostsLabel).setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * A null flag counts as false, so the spinner is hidden.
     */
    private final Observer<Boolean> contentProgressObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(@Nullable final Boolean state) {
            if (state != null && state) {
                contentProgress.setVisibility(View.VISIBLE);
            } else {
                contentProgress.setVisibility(View.GONE);
            }
        }
    };

    /**
     * The same rule as the content spinner, applied to the related-posts spinner.
     */
    private final Observer<Boolean> relatedProgressObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(@Nullable final Boolean state) {
            if (state != null && state) {
                relatedProgress.setVisibility(View.VISIBLE);
            } else {
                relatedProgress.setVisibility(View.GONE);
            }
        }
    };

    /**
     * A null error hides the error layout. Code -1 shows the offline icon with the no-internet
     * message, and any other code shows the server error.
     */
    private final Observer<ApiError> errorObserver = new Observer<ApiError>() {
        @Override
        public void onChanged(@Nullable final ApiError error) {
            if (error != null) {
                if (error.code == -1) {
                    errorLayout.setVisibility(View.VISIBLE);
                    final TextView errorText = errorLayout.findViewById(R.id.textViewError);
                    errorText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_offline, 0, 0);
                    errorText.setText(R.string.message_no_internet);
                } else {
                    errorLayout.setVisibility(View.VISIBLE);
                    final TextView errorText = errorLayout.findViewById(R.id.textViewError);
                    errorText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_error, 0, 0);
                    errorText.setText(R.string.message_server_error);
                }
            } else {
                errorLayout.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Works like errorObserver, but on the related-posts error layout.
     */
    private final Observer<ApiError> relatedErrorObserver = new Observer<ApiError>() {
        @Override
        public void onChanged(@Nullable final ApiError error) {
            if (error != null) {
                if (error.code == -1) {
                    relatedErrorLayout.setVisibility(View.VISIBLE);
                    final TextView errorText = relatedErrorLayout.findViewById(R.id.textViewError);
                    errorText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_offline, 0, 0);
                    errorText.setText(R.string.message_no_internet);
                } else {
                    relatedErrorLayout.setVisibility(View.VISIBLE);
                    final TextView errorText = relatedErrorLayout.findViewById(R.id.textViewError);
                    errorText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_error, 0, 0);
                    errorText.setText(R.string.message_server_error);
                }
            } else {
                relatedErrorLayout.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Reads the view model's current post. The full image opens only when there are images and
     * videoType is empty, using the same width-based variant choice as showNews.
     */
    private final View.OnClickListener imageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            if (((SingleNewsViewModel) viewModel).getNews().getValue().images != null
                    && !((SingleNewsViewModel) viewModel).getNews().getValue().images.isEmpty()
                    && ((SingleNewsViewModel) viewModel).getNews().getValue().videoType.isEmpty()) {
                final ImageItem imageItem = ImageLoader.
                        selectClosestVariant(((SingleNewsViewModel) viewModel).getNews().getValue().images, NetworkUtils
                                .getPreferredImageWidth(SingleNewsActivity.this));
                final Intent intent = ImageActivity.newIntent(SingleNewsActivity.this, imageItem);
                startActivity(intent);
            }
        }
    };

    /**
     * Both retry buttons, main and related, share this listener: it requests the full post again,
     * whose answer brings the related posts too.
     */
    private final View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            ((SingleNewsViewModel) viewModel).loadRelatedIfNeeded();
        }
    };

    /**
     * Sends the post's URL as plain text through the system share chooser.
     */
    private final View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            ShareCompat.IntentBuilder.from(SingleNewsActivity.this).setType("text/plain")
                    .setText(((SingleNewsViewModel) viewModel).getNews().getValue().url).startChooser();
        }
    };

    private final View.OnClickListener countryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {

            // The picker passes back name, code, dial code and flag. Only the name is kept, and
            // the dialog is closed after a choice.
            final CountryPicker dialog = CountryPicker.newInstance(getString(R.string.select_country));

            dialog.setListener(new CountryPickerListener() {
                @Override public void onSelectCountry(String countryName, String countryCode, String dialCode, int flagResId) {
                    countryInputLayout.getEditText().setText(countryName);
                        dialog.dismiss();
                }
            });

            dialog.show(getSupportFragmentManager(), "Select Country");
        }
    };

    /**
     * Old errors are cleared first, then each empty field gets its own error. The fields are
     * checked from bottom to top, so invalidView ends on the topmost empty one. For example, with
     * email and feedback both empty, both show errors and focus goes to email. Only emptiness is
     * checked.
     */
    private final View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            View invalidView = null;
            boolean error = false;
            nameInputLayout.setError(null);
            emailInputLayout.setError(null);
            phoneInputLayout.setError(null);
            countryInputLayout.setError(null);
            feedbackInputLayout.setError(null);
            String name = nameInputLayout.getEditText().getText().toString();
            String email = emailInputLayout.getEditText().getText().toString();
            String phoneNumber = phoneInputLayout.getEditText().getText().toString();
            String country = countryInputLayout.getEditText().getText().toString();
            String feedback = feedbackInputLayout.getEditText().getText().toString();
            if (feedback.isEmpty()) {
                feedbackInputLayout.setError(getString(R.string.error_feedback_cannot_be_empty));
                invalidView = feedbackInputLayout;
                error = true;
            }
            if (country.isEmpty()) {
                countryInputLayout.setError(getString(R.string.error_country_cannot_be_empty));
                invalidView = countryInputLayout;
                error = true;
            }
            if (phoneNumber.isEmpty()) {
                phoneInputLayout.setError(getString(R.string.error_mobile_cannot_be_empty));
                invalidView = phoneInputLayout;
                error = true;
            }
            if (email.isEmpty()) {
                emailInputLayout.setError(getString(R.string.error_email_cannot_be_empty));
                invalidView = emailInputLayout;
                error = true;
            }
            if (name.isEmpty()) {
                nameInputLayout.setError(getString(R.string.error_name_cannot_be_empty));
                invalidView = nameInputLayout;
                error = true;
            }
            if (!error) {
                Toast.makeText(SingleNewsActivity.this, R.string.message_sending_feedback, Toast.LENGTH_SHORT).show();
                // The view model returns the id of the queued work. Its status LiveData is
                // observed here until the work reaches a finished state.
                UUID workId = ((SingleNewsViewModel) viewModel).enqueueFeedback(name, email, phoneNumber, country, feedback);
                WorkManager workManager = WorkManager.getInstance();
                workManager.getStatusById(workId).observe(SingleNewsActivity.this, new Observer<WorkStatus>() {
                    @Override public void onChanged(@Nullable WorkStatus info) {
                        // A finished state covers success, failure and cancellation. The observer
                        // then removes itself, and only a true "resultSuccess" output shows the
                        // success toast. A missing key reads as false and shows the error toast.
                        if (info != null && info.getState().isFinished()) {
                            workManager.getStatusById(workId).removeObserver(this);
                            if (info.getOutputData().getBoolean("resultSuccess", false)) {
                                Toast.makeText(SingleNewsActivity.this, R.string.success_feedback, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(SingleNewsActivity.this, R.string.error_feedback, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
                // The fields are cleared right after queuing, before the outcome is known. Their
                // values have already been passed to enqueueFeedback.
                nameInputLayout.getEditText().setText("");
                emailInputLayout.getEditText().setText("");
                phoneInputLayout.getEditText().setText("");
                countryInputLayout.getEditText().setText("");
                feedbackInputLayout.getEditText().setText("");
                NetworkUtils.hideKeyboard(SingleNewsActivity.this, feedbackInputLayout.getEditText());
            } else {
                // invalidView is never null here, because each branch that sets error also sets
                // invalidView.
                invalidView.requestFocus();
            }
        }
    };

    /**
     * Opens the tapped related post on a new screen of this type. The same two FormatUtil names go
     * into both the intent and the shared-element pairs, so showNews on the new screen assigns
     * matching names. A null item is ignored.
     */
    private final RelatedNewsAdapter.RelatedNewsClickListener relatedItemListener
            = new RelatedNewsAdapter.RelatedNewsClickListener() {
        @Override
        public void onRelatedNewsClick(final int position, final ImageView imageView, final TextView textView) {
            final Post item = relatedAdapter.getItem(position);
            if (item != null) {
                final Intent intent = SingleNewsActivity.createIntent(SingleNewsActivity.this, item,
                        FormatUtil.buildImageTransitionName(item, "SingleNews"),
                        FormatUtil.buildTitleTransitionName(item, "SingleNews"));
                final Pair p1 = new Pair<View, String>(imageView,
                        FormatUtil.buildImageTransitionName(item, "SingleNews"));
                final Pair p2 = new Pair<View, String>(textView,
                        FormatUtil.buildTitleTransitionName(item, "SingleNews"));
                final Bundle options = ActivityOptionsCompat
                        .makeSceneTransitionAnimation(SingleNewsActivity.this, p1, p2)
                        .toBundle();
                ActivityUtil.startActivityCompat(SingleNewsActivity.this, intent, options);
            }
        }
    };

    /**
     * The shared-element name for the tapped photo is its image URL, passed to ImageActivity
     * together with the selected ImageItem.
     */
    private final ImageAdapter.ImageClickListener photoClickListener = new ImageAdapter.ImageClickListener() {
        @Override
        public void onImageClick(final int position, final ImageView imageView) {
            final ImageItem item = photosAdapter.getImage(position);
            final Intent intent = ImageActivity.newIntent(SingleNewsActivity.this, item);
            final Bundle options = ActivityOptionsCompat
                    .makeSceneTransitionAnimation(SingleNewsActivity.this, imageView, FormatUtil.getImageUrl(item))
                    .toBundle();
            ActivityUtil.startActivityCompat(SingleNewsActivity.this, intent, options);
        }
    };

    /**
     * A click on a category span in the tag line opens that category's list.
     */
    private final FormatUtil.OnTagClickListener categoryClickListener = new FormatUtil.OnTagClickListener() {
        @Override
        public void onTagClick(final Category category) {
            startActivity(CategoryActivity.newIntent(SingleNewsActivity.this, category));
        }
    };
}
