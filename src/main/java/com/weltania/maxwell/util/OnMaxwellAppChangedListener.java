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
        public final AppChangeObserver observer;
        public final String appPackageName;
        public final OnMaxwellAppChangedListener listener;

        public ListenerWrapper(String appPackageName, AppChangeObserver observer,
                               OnMaxwellAppChangedListener listener) {
            this.observer = observer;
            this.appPackageName = appPackageName;
            this.listener = listener;
        }

        @Override
        public void onPackageAdded(UserHandle user, String packageName) {
            if (observer != null && observer.getCallback() != null) {
                observer.getCallback().onAdded(user, packageName);
            }
        }

        @Override
        public void onPackageChanged(UserHandle user, String packageName) {
            if (packageName.equals(appPackageName)) {
                if (observer != null && observer.getCallback() != null) {
                    observer.getCallback().onTargetChanged();
                }
                listener.onAppChanged();
            }

            if (observer != null && observer.getCallback() != null) {
                observer.getCallback().notifyChanged(user, packageName);
            }
        }

        @Override
        public void onPackageRemoved(UserHandle user, String packageName) {
            if (packageName.equals(appPackageName)) {
                if (observer != null && observer.getCallback() != null) {
                    observer.getCallback().onTargetRemoved();
                }
                listener.onAppRemoved();
            }

            if (observer != null && observer.getCallback() != null) {
                observer.getCallback().notifyRemoved(user, packageName);
            }
        }

        @Override
        public void onPackagesAvailable(UserHandle user, String[] packageNames, boolean replacing) {
            if (observer != null && observer.getCallback() != null) {
                observer.getCallback().onAvailable(user, packageNames, replacing);
            }
        }

        @Override
        public void onPackagesSuspended(UserHandle user, String[] packageNames, Bundle launcherExtras) {
            if (observer != null && observer.getCallback() != null) {
                observer.getCallback().onSuspended(user, packageNames);
            }
        }

        @Keep
        public void onPackagesSuspended(UserHandle user, String[] packageNames) {
            if (observer != null && observer.getCallback() != null) {
                observer.getCallback().onSuspended(user, packageNames);
            }
        }

        @Override
        public void onPackagesUnavailable(UserHandle user, String[] packageNames, boolean replacing) {
            if (observer != null && observer.getCallback() != null) {
                observer.getCallback().onUnavailable(user, packageNames, replacing);
            }
        }

        @Override
        public void onPackagesUnsuspended(UserHandle user, String[] packageNames) {
            if (observer != null && observer.getCallback() != null) {
                observer.getCallback().onUnsuspended(user, packageNames);
            }
        }

        @Override
        public void onShortcutChanged(UserHandle user, String packageName, ParceledListSlice data) {
            if (observer != null && observer.getCallback() != null) {
                observer.getCallback().onShortcutChanged(user, packageName, data);
            }
        }

        @Override
        public void onPackageLoadingProgressChanged(UserHandle user, String packageName, float progress) {
        }
    }

}
