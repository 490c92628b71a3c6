/*
 * Wraps RecyclerViewAccessibilityDelegate so that each item view first gets the standard
 * RecyclerView accessibility node setup and then lets its Preference add its own info. The base
 * item delegate is saved when the object is built. A replacement delegate calls that saved
 * delegate first, then maps the item view to its adapter position and asks the
 * PreferenceGroupAdapter for the matching Preference.
 */
package moe.shizuku.preference;

import android.os.Bundle;
import android.support.annotation.RestrictTo;
import android.support.v4.view.AccessibilityDelegateCompat;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerViewAccessibilityDelegate;
import android.view.View;

/**
 * RecyclerViewAccessibilityDelegate that lets each {@link Preference} initialize
 * the accessibility node info of its item view.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class PreferenceRecyclerViewAccessibilityDelegate
        extends RecyclerViewAccessibilityDelegate {
    final RecyclerView recyclerView;

    /**
     * Field initializers run after the super constructor, so the base class's own item delegate
     * already exists when it is saved here.
     */
    final AccessibilityDelegateCompat superItemDelegate = super.getItemDelegate();
    final AccessibilityDelegateCompat itemDelegate = new AccessibilityDelegateCompat() {
        @Override
        public void onInitializeAccessibilityNodeInfo(View host,
                                                      AccessibilityNodeInfoCompat info) {
            // Let the super delegate do its initialization
            superItemDelegate.onInitializeAccessibilityNodeInfo(host, info);

            final int position = recyclerView.getChildAdapterPosition(host);
            final RecyclerView.Adapter adapter = recyclerView.getAdapter();
            // With any other adapter, the node keeps only the base initialization.
            if (!(adapter instanceof PreferenceGroupAdapter)) {
                return;
            }

            final Preference preference = ((PreferenceGroupAdapter) adapter).getItem(position);
            if (preference == null) {
                return;
            }

            preference.onInitializeAccessibilityNodeInfo(info);
        }

        @Override
        public boolean performAccessibilityAction(View host, int action, Bundle args) {
            // Actions are forwarded unchanged, so only node initialization differs from the base
            // behavior.
            return superItemDelegate.performAccessibilityAction(host, action, args);
        }
    };

    public PreferenceRecyclerViewAccessibilityDelegate(RecyclerView recyclerView) {
        super(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public AccessibilityDelegateCompat getItemDelegate() {
        return itemDelegate;
    }
}
