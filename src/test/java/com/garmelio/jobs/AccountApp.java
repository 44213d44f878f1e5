package com.garmelio.jobs;

import com.garmelio.App;
import com.garmelio.activity.MainActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The account and order job tests: each starts the app afresh on a reset stand-in. */
@RunWith(RobolectricTestRunner.class)
abstract class AccountApp {

    MainActivity activity;
    AccountSteps s;

    @BeforeClass
    public static void backend() {
        App.backend();
    }

    @Before
    public void start() {
        App.backend().reset();
        activity = AccountSteps.start();
        s = new AccountSteps(activity);
    }
}
