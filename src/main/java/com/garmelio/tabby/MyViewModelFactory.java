/*
 * Passes one session request body to SessionViewModel's constructor, because ViewModelProvider's
 * default factory can call only a no-argument constructor.
 */
package com.garmelio.tabby;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

/**
 * Builds the SessionViewModel for one session request body.
 */
public class MyViewModelFactory implements ViewModelProvider.Factory {

    private final String body;

    public MyViewModelFactory(String body) {
        this.body = body;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        return modelClass.cast(new SessionViewModel(body));
    }
}
