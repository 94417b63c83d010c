package com.brineren.athavannews.base;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.NonNull;

import com.brineren.athavannews.api.ApiError;

/**
 * Base of the view models: holds the error of the last request, null when it succeeded.
 */
public abstract class BaseViewModel extends AndroidViewModel {
    private MutableLiveData<ApiError> responseLiveData;

    public BaseViewModel(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<ApiError> getResponseLiveData() {
        // Created lazily and starts with no value, so observers get nothing until a request sets
        // one.
        if (responseLiveData == null) {
            responseLiveData = new MutableLiveData<>();
        }
        return responseLiveData;
    }
}
