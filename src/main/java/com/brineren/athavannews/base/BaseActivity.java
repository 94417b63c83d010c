package com.brineren.athavannews.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Screen backed by a view model. The view model is created in onCreate before the subclass builds
 * its views; its observers are tied to this activity, so they get values only once it starts.
 */
public abstract class BaseActivity extends AppCompatActivity {
    protected BaseViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, before the subclass sets its layout. createViewModel must not
        // touch views.
        viewModel = createViewModel();
    }

    /** Obtains the screen's view model and attaches its observers. */
    @NonNull
    protected abstract BaseViewModel createViewModel();

    /** The root view of the screen's layout. */
    protected abstract View getAnchorView();
}
