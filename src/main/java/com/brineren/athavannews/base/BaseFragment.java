package com.brineren.athavannews.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

/**
 * Fragment backed by a view model. It is created in onCreate; observers bound to this fragment
 * get values only once it starts, which is after onCreateView.
 */
public abstract class BaseFragment extends Fragment {
    protected BaseViewModel viewModel;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateView, so createViewModel must not touch views. Its observers get
        // values only after the views exist.
        viewModel = createViewModel();
    }

    /** Obtains the fragment's view model and attaches its observers. */
    @NonNull
    protected abstract BaseViewModel createViewModel();
}
