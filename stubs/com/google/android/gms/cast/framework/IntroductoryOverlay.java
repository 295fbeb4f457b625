/*
 * Shows the title as a toast every time and ignores the view and setSingleTime, unlike Cast's
 * one-time highlight drawn over the view.
 */
package com.google.android.gms.cast.framework;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

/**
 * Stand-in for the Cast framework's IntroductoryOverlay: shows its title as a toast.
 */
public class IntroductoryOverlay {

    private final Activity activity;
    private final int titleText;

    private IntroductoryOverlay(Activity activity, int titleText) {
        this.activity = activity;
        this.titleText = titleText;
    }

    public void show() {
        Toast.makeText(activity, titleText, Toast.LENGTH_LONG).show();
    }

    public static class Builder {
        private final Activity activity;
        private int titleText;

        public Builder(Activity activity, View view) {
            this.activity = activity;
        }

        public Builder setTitleText(int titleText) {
            this.titleText = titleText;
            return this;
        }

        public Builder setSingleTime() {
            return this;
        }

        public IntroductoryOverlay build() {
            return new IntroductoryOverlay(activity, titleText);
        }
    }
}
