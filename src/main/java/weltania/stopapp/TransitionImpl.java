/*
 * Implements the ViewTransitionUtils operations, which take plain Objects, for android.transition
 * objects, casting each argument to Transition or TransitionSet. Changes to targets go down
 * recursively through TransitionSet children, and a leaf is only retargeted when it has no id,
 * name or type filter. The merge methods build TransitionSets from whichever inputs are non-null.
 * The listener-based methods wait until a transition starts or ends to swap targets, change
 * visibility or run a completion Runnable.
 */
package weltania.stopapp;

import android.graphics.Rect;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.transition.TransitionSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class TransitionImpl extends ViewTransitionUtils {

    public static boolean hasTargetFilters(Transition transition) {
        // True when any of the three filter lists is non-empty; replaceTargets and setTargetsList
        // skip such leaves.
        return !ViewTransitionUtils.isNullOrEmpty(transition.getTargetIds())
                || !ViewTransitionUtils.isNullOrEmpty(transition.getTargetNames())
                || !ViewTransitionUtils.isNullOrEmpty(transition.getTargetTypes());
    }

    @Override
    public boolean isTransition(Object transitionObject) {
        // Any Transition, TransitionSet included, passes; every other method here relies on this
        // cast.
        return transitionObject instanceof Transition;
    }

    @Override
    public void runTransition(Fragment inFragment, Object transitionObject,
                              TransitionHost callback, Runnable onCompleteRunnable) {
        Transition transition = (Transition) transitionObject;
        transition.addListener(new Transition.TransitionListener() {
            @Override
            public void onTransitionStart(Transition transition) {
            }

            @Override
            public void onTransitionEnd(Transition transition) {
                // The runnable runs only on end; a cancelled transition does not call it.
                onCompleteRunnable.run();
            }

            @Override
            public void onTransitionCancel(Transition transition) {
            }

            @Override
            public void onTransitionPause(Transition transition) {
            }

            @Override
            public void onTransitionResume(Transition transition) {
            }
        });
    }

    @Override
    public void addTarget(Object transitionObject, View view) {
        if (transitionObject != null) {
            ((Transition) transitionObject).removeTarget(view);
        }
    }

    @Override
    public void replaceTargets(Object transitionObject, final ArrayList<View> fromViews,
                               final ArrayList<View> toViews) {
        Transition transition = (Transition) transitionObject;
        // Recursing into each child handles nested sets at any depth.
        if (transition instanceof TransitionSet) {
            TransitionSet set = (TransitionSet) transition;
            int numTransitions = set.getTransitionCount();
            for (int i = 0; i < numTransitions; i++) {
                Transition child = set.getTransitionAt(i);
                replaceTargets(child, fromViews, toViews);
            }
        } else if (!hasTargetFilters(transition)) {
            List<View> targets = transition.getTargets();
            // Swaps only when the current targets are exactly fromViews. For example, with targets
            // {A,B}, fromViews {B,A} and toViews {C}, C is added first, then B and A are removed,
            // leaving {C}.
            if (targets != null && targets.size() == fromViews.size() &&
                    targets.containsAll(fromViews)) {
                // Targets match exactly: swap them for the new views
                int targetCount = toViews == null ? 0 : toViews.size();
                for (int i = 0; i < targetCount; i++) {
                    transition.addTarget(toViews.get(i));
                }
                for (int i = fromViews.size() - 1; i >= 0; i--) {
                    transition.removeTarget(fromViews.get(i));
                }
            }
        }
    }

    /**
     * Hides the given view when the transition ends and shows the given targets.
     */
    @Override
    public void addTargets(Object transitionObject, final View nonExistentView,
                           final ArrayList<View> nonExistentTargets) {
        Transition transition = ((Transition) transitionObject);
        transition.addListener(new Transition.TransitionListener() {
            @Override
            public void onTransitionStart(Transition transition) {
                transition.removeListener(this);
                transition.addListener(this);
            }

            @Override
            public void onTransitionEnd(Transition transition) {
                transition.removeListener(this);
                // Runs once, because the listener removes itself; the placeholder view is hidden
                // and each listed target is made visible.
                nonExistentView.setVisibility(View.GONE);
                int numTargets = nonExistentTargets.size();
                for (int i = 0; i < numTargets; i++) {
                    nonExistentTargets.get(i).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onTransitionCancel(Transition transition) {
            }

            @Override
            public void onTransitionPause(Transition transition) {
            }

            @Override
            public void onTransitionResume(Transition transition) {
            }
        });
    }

    @Override
    public void setEpicenterTarget(Object transitionObject, View view) {
        if (transitionObject != null) {
            ((Transition) transitionObject).addTarget(view);
        }
    }

    @Override
    public void beginDelayedTransition(ViewGroup sceneRoot, Object transitionObject) {
        // Captures the current state of sceneRoot and animates to whatever layout follows, using
        // this transition.
        TransitionManager.beginDelayedTransition(sceneRoot, (Transition) transitionObject);
    }

    @Override
    public Object mergeTransitionSets(Object enterTransition, Object sharedElementTransition,
                                      Object overallTransition) {
        Transition staticTransitions = null;
        // Enter and shared-element transitions play one after the other. For example, E and S with
        // overall O give a set of sequential{E,S} and O, and the outer set plays its parts
        // together. With only O the result is set{O}; with all three null it is null.
        if (enterTransition != null && sharedElementTransition != null) {
            staticTransitions = new TransitionSet()
                    .addTransition((Transition) enterTransition)
                    .addTransition((Transition) sharedElementTransition)
                    .setOrdering(TransitionSet.ORDERING_SEQUENTIAL);
        } else if (enterTransition != null) {
            staticTransitions = (Transition) enterTransition;
        } else if (sharedElementTransition != null) {
            staticTransitions = (Transition) sharedElementTransition;
        }
        if (overallTransition != null) {
            TransitionSet transitionSet = new TransitionSet();
            if (staticTransitions != null) {
                transitionSet.addTransition(staticTransitions);
            }
            // The overall transition is always wrapped in a new set, even when nothing else is
            // present.
            transitionSet.addTransition((Transition) overallTransition);
            return transitionSet;
        } else {
            return staticTransitions;
        }
    }

    @Override
    public void setTargetsList(Object transitionTarget, ArrayList<View> newTargets) {
        Transition transition = (Transition) transitionTarget;
        // A null transition is a no-op, so callers can pass optional transitions unchecked.
        if (transition == null) {
            return;
        }
        if (transition instanceof TransitionSet) {
            TransitionSet set = (TransitionSet) transition;
            int numTransitions = set.getTransitionCount();
            for (int i = 0; i < numTransitions; i++) {
                Transition child = set.getTransitionAt(i);
                setTargetsList(child, newTargets);
            }
        } else if (!hasTargetFilters(transition)
                && ViewTransitionUtils.isNullOrEmpty(transition.getTargets())) {
            // Only a leaf with no filters and no targets of its own receives the new targets, so
            // leaves that already have targets keep them.
            int numTargets = newTargets.size();
            for (int i = 0; i < numTargets; i++) {
                transition.addTarget(newTargets.get(i));
            }
        }
    }

    @Override
    public void scheduleSetTargets(Object transitionObject, View view, ArrayList<View> targets) {
        // The argument must be a TransitionSet; wrapTransition produces one.
        TransitionSet set = (TransitionSet) transitionObject;
        List<View> setTargets = set.getTargets();
        // Edits the set's own target list in place: it is cleared, then filled with each target
        // view and its child views.
        setTargets.clear();
        int count = targets.size();
        for (int i = 0; i < count; i++) {
            addViewAndChildren(setTargets, targets.get(i));
        }
        setTargets.add(view);
        // Also appends view to the caller's list, which setTargetsList then passes to each leaf
        // that has no targets.
        targets.add(view);
        setTargetsList(set, targets);
    }

    @Override
    public Object cloneTransition(Object transitionObject) {
        Transition transition = null;
        if (transitionObject != null) {
            // Null in gives null out; otherwise a clone is changed, so the caller's transition is
            // left untouched.
            transition = ((Transition) transitionObject).clone();
        }
        return transition;
    }

    @Override
    public void addTargetViews(Object transitionObject, final ArrayList<View> nonExistentViews,
                               ArrayList<View> sharedElementTargets) {
        TransitionSet set = (TransitionSet) transitionObject;
        if (set != null) {
            // The set's targets become sharedElementTargets, and replaceTargets then swaps
            // nonExistentViews for them in each matching child.
            set.getTargets().clear();
            set.getTargets().addAll(sharedElementTargets);
            replaceTargets(set, nonExistentViews, sharedElementTargets);
        }
    }

    @Override
    public Object wrapTransition(Object transitionObject) {
        if (transitionObject == null) {
            return null;
        }
        TransitionSet transitionSet = new TransitionSet();
        // scheduleSetTargets and addTargetViews cast to TransitionSet, so a single transition is
        // wrapped to fit them.
        transitionSet.addTransition((Transition) transitionObject);
        return transitionSet;
    }

    @Override
    public void setupEnterTransition(Object transitionObject, Object enterTransition,
                                     final ArrayList<View> enteringViews, Object returnTransition,
                                     final ArrayList<View> returningViews, Object overallTransition, final ArrayList<View> sharedElementTargets) {
        Transition transition = (Transition) transitionObject;
        transition.addListener(new Transition.TransitionListener() {
            @Override
            public void onTransitionStart(Transition transition) {
                // At start, each non-null transition drops its placeholder views; with toViews
                // null, replaceTargets only removes them.
                if (enterTransition != null) {
                    replaceTargets(enterTransition, enteringViews, null);
                }
                if (returnTransition != null) {
                    replaceTargets(returnTransition, returningViews, null);
                }
                if (overallTransition != null) {
                    replaceTargets(overallTransition, sharedElementTargets, null);
                }
            }

            @Override
            public void onTransitionEnd(Transition transition) {
                // The listener removes itself at the end, so its start handler does not run again
                // if the transition is reused.
                transition.removeListener(this);
            }

            @Override
            public void onTransitionCancel(Transition transition) {
            }

            @Override
            public void onTransitionPause(Transition transition) {
            }

            @Override
            public void onTransitionResume(Transition transition) {
            }
        });
    }

    @Override
    public Object mergeAll(Object first, Object second, Object third) {
        TransitionSet transitionSet = new TransitionSet();
        if (first != null) {
            transitionSet.addTransition((Transition) first);
        }
        if (second != null) {
            transitionSet.addTransition((Transition) second);
        }
        if (third != null) {
            transitionSet.addTransition((Transition) third);
        }
        // Unlike mergeTransitionSets, this always returns a set, an empty one when all three
        // inputs are null; its children play together.
        return transitionSet;
    }

    @Override
    public void setEpicenter(Object transitionObject, final Rect epicenter) {
        if (transitionObject != null) {
            ((Transition) transitionObject).setEpicenterCallback(
                    new Transition.EpicenterCallback() {
                        @Override
                        public Rect onGetEpicenter(Transition transition) {
                            // A null or empty rectangle gives a null epicenter rather than a
                            // zero-sized one.
                            if (epicenter == null || epicenter.isEmpty()) {
                                return null;
                            }
                            return epicenter;
                        }
                    }
            );
        }
    }

    @Override
    public void setEpicenterView(Object transitionObject, View epicenter) {
        // A null view leaves the transition's epicenter unchanged.
        if (epicenter != null) {
            Transition transition = (Transition) transitionObject;
            final Rect epicenterBounds = new Rect();
            // The bounds are taken once, now; if the view moves later, the epicenter does not
            // change.
            getBoundsOnScreen(epicenter, epicenterBounds);

            transition.setEpicenterCallback(new Transition.EpicenterCallback() {
                @Override
                public Rect onGetEpicenter(Transition transition) {
                    return epicenterBounds;
                }
            });
        }
    }

}
