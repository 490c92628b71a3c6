package me.drakeet.support.about;

import android.view.View;

/** STAND-IN (about-page library): takes a tap on a contributor; true when it handled the tap. */
public interface OnContributorClickedListener {

    boolean onContributorClicked(View itemView, Contributor contributor);
}
