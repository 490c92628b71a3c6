/*
 * Shows one preference fragment, named by class in the intent, as this activity's content.
 * createStartIntent builds that intent, and onCreate falls back to MainSettingsFragment when the
 * extra is missing.
 */
package com.weltania.stopapp.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import weltania.stopapp.MainSettingsFragment;
import weltania.stopapp.base.BaseApplication;

/**
 * The settings hub: shows the preference screen it is started for.
 */
public class SettingsActivity extends AppCompatActivity {

    public static final String EXTRA_FRAGMENT = "extra_fragment";

    /**
     * With null, the hub's own first screen, MainSettingsFragment.
     */
    public static Intent createStartIntent(Class<? extends Fragment> fragment) {
        Intent intent = new Intent(BaseApplication.getContext(), SettingsActivity.class);
        // The intent is built on the application context, not an activity, and starting an
        // activity from such a context needs a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (fragment != null) intent.putExtra(EXTRA_FRAGMENT, fragment.getName());
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String name = getIntent().getStringExtra(EXTRA_FRAGMENT);
        if (name == null) name = MainSettingsFragment.class.getName();
        // On recreation the fragment manager restores the shown fragment itself; replacing it
        // again would create a second copy.
        if (savedInstanceState == null) {
            // The factory builds the class by its name, so it needs a public no-argument
            // constructor, and an unknown name throws here.
            Fragment fragment = getSupportFragmentManager().getFragmentFactory()
                    .instantiate(getClassLoader(), name);
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, fragment).commit();
        }
    }
}
