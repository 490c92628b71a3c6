package com.weltania.maxwell.util;

import android.content.pm.IOnAppsChangedListener;
import android.content.pm.ParceledListSlice;
import android.os.Bundle;
import android.os.UserHandle;

import androidx.annotation.Keep;

import weltania.stopapp.AppChangeObserver;

public interface OnMaxwellAppChangedListener {

    void onAppChanged();

    void onAppRemoved();

    class ListenerWrapper extends IOnAppsChangedListener.Stub {
        public final AppChangeObserver thirdAppMaxwell;
        public final String appPackageName;
        public final OnMaxwellAppChangedListener listener;

        public ListenerWrapper(String appPackageName, AppChangeObserver thirdAppMaxwell,
                               OnMaxwellAppChangedListener listener) {
            this.thirdAppMaxwell = thirdAppMaxwell;
            this.appPackageName = appPackageName;
            this.listener = listener;
        }

        @Override
        public void onPackageAdded(UserHandle user, String packageName) {
            if (thirdAppMaxwell != null && thirdAppMaxwell.getCallback() != null) {
                thirdAppMaxwell.getCallback().onAdded(user, packageName);
            }
        }

        @Override
        public void onPackageChanged(UserHandle user, String packageName) {
            if (packageName.equals(appPackageName)) {
                if (thirdAppMaxwell != null && thirdAppMaxwell.getCallback() != null) {
                    thirdAppMaxwell.getCallback().onTargetChanged();
                }
                listener.onAppChanged();
            }

            if (thirdAppMaxwell != null && thirdAppMaxwell.getCallback() != null) {
                thirdAppMaxwell.getCallback().notifyChanged(user, packageName);
            }
        }

        @Override
        public void onPackageRemoved(UserHandle user, String packageName) {
            if (packageName.equals(appPackageName)) {
                if (thirdAppMaxwell != null && thirdAppMaxwell.getCallback() != null) {
                    thirdAppMaxwell.getCallback().onTargetRemoved();
                }
                listener.onAppRemoved();
            }

            if (thirdAppMaxwell != null && thirdAppMaxwell.getCallback() != null) {
                thirdAppMaxwell.getCallback().notifyRemoved(user, packageName);
            }
        }

        @Override
        public void onPackagesAvailable(UserHandle user, String[] packageNames, boolean replacing) {
            if (thirdAppMaxwell != null && thirdAppMaxwell.getCallback() != null) {
                thirdAppMaxwell.getCallback().onAvailable(user, packageNames, replacing);
            }
        }

        @Override
        public void onPackagesSuspended(UserHandle user, String[] packageNames, Bundle launcherExtras) {
            if (thirdAppMaxwell != null && thirdAppMaxwell.getCallback() != null) {
                thirdAppMaxwell.getCallback().onSuspended(user, packageNames);
            }
        }

        @Keep
        public void onPackagesSuspended(UserHandle user, String[] packageNames) {
            if (thirdAppMaxwell != null && thirdAppMaxwell.getCallback() != null) {
                thirdAppMaxwell.getCallback().onSuspended(user, packageNames);
            }
        }

        @Override
        public void onPackagesUnavailable(UserHandle user, String[] packageNames, boolean replacing) {
            if (thirdAppMaxwell != null && thirdAppMaxwell.getCallback() != null) {
                thirdAppMaxwell.getCallback().onUnavailable(user, packageNames, replacing);
            }
        }

        @Override
        public void onPackagesUnsuspended(UserHandle user, String[] packageNames) {
            if (thirdAppMaxwell != null && thirdAppMaxwell.getCallback() != null) {
                thirdAppMaxwell.getCallback().onUnsuspended(user, packageNames);
            }
        }

        @Override
        public void onShortcutChanged(UserHandle user, String packageName, ParceledListSlice data) {
            if (thirdAppMaxwell != null && thirdAppMaxwell.getCallback() != null) {
                thirdAppMaxwell.getCallback().onShortcutChanged(user, packageName, data);
            }
        }

        @Override
        public void onPackageLoadingProgressChanged(UserHandle user, String packageName, float progress) {
        }
    }

}
