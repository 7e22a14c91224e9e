/*
 * Declares the six Android activity lifecycle callbacks as an interface, with no implementations.
 */
package com.pritevik.student.ui;

import android.os.Bundle;

public interface ActivityLifecycle {

    void onCreate(Bundle savedInstanceState);
    void onStart();
    void onResume();
    void onPause();
    void onStop();
    void onDestroy();
}
