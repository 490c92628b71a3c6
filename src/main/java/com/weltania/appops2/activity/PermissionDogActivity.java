/*
 * Hosts a PermissionDogFragment in the container view. After the activity is recreated it reuses
 * the fragment the fragment manager already holds, so no duplicate is added. It calls the
 * fragment's stop() when the activity is destroyed.
 */
package com.weltania.appops2.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import weltania.stopapp.PermissionDogFragment;
import weltania.stopapp.R;
import weltania.stopapp.base.BaseActivity;

public class PermissionDogActivity extends BaseActivity {

    public PermissionDogFragment fragment;

    @Override
    public int getLayoutId() {
        return R.layout.activity_permission_dog;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // After a configuration change, findFragmentById returns the restored fragment, and adding
        // a new one would put two in the same container.
        fragment = (PermissionDogFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment == null) {
            fragment = new PermissionDogFragment();

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.container, fragment);
            transaction.commit();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        fragment.stop();
    }

}
