/*
 * Helpers for shared-element and view transitions, in three groups: static list and map utilities,
 * abstract operations that subclasses implement over transitions typed as Object, and concrete
 * methods that walk view hierarchies. Transition names are cleared or swapped on views at once and
 * put back later by Runnables queued through PreDrawTask.schedule on a given view.
 * getTransitionNames, restoreTransitionNames, restoreTransitionNamesFor and swapSharedElements
 * work on the same views and names in this way, using maps supplied by the caller.
 */
package weltania.stopapp;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressLint("UnknownNullness")
public abstract class ViewTransitionUtils {

    public static boolean isNullOrEmpty(List list) {
        return list == null || list.isEmpty();
    }

    /**
     * Duplicate checks look only at entries that were in the list before this call. If view is
     * already there, nothing is added and its children are not walked.
     */
    public static void addViewAndChildren(List<View> views, View view) {
        int initialSize = views.size();
        if (containsView(views, view, initialSize)) {
            return;
        }

        views.add(view);

        // The list itself serves as a breadth-first queue, and its growing size extends the loop.
        // For example, with [A] given and B holding children C and D, the list becomes [A, B, C,
        // D], and C and D are then visited in turn.
        for (int i = initialSize; i < views.size(); i++) {
            view = views.get(i);
            if (view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;
                int count = viewGroup.getChildCount();
                for (int j = 0; j < count; j++) {
                    View child = viewGroup.getChildAt(j);
                    if (!containsView(views, child, initialSize)) {
                        views.add(child);
                    }
                }
            }
        }
    }

    /**
     * Identity comparison over indices 0 to last-1 only. When last is 0, the result is false.
     */
    public static boolean containsView(List<View> views, View view, int last) {
        for (int i = 0; i < last; i++) {
            if (views.get(i) == view) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the key of the first entry, in the map's iteration order, whose value equals value,
     * or null when none matches. The value argument must not be null.
     */
    public static String findKeyByValue(final Map<String, String> map, final String value) {
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (value.equals(entry.getValue())) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * These abstract operations take and return transitions as plain Object, so the signatures tie
     * them to no transition class.
     */
    public abstract boolean canHandle(Object transition);

    public abstract Object cloneTransition(Object transition);

    public abstract Object wrapTransition(Object transition);

    public abstract void setupEnterTransition(Object transitionObject, Object mergedTransition, ArrayList<View> sharedElementViews, Object enterTransition, ArrayList<View> enteringViews, Object exitTransition, ArrayList<View> exitingViews);

    public abstract Object mergeSharedElementAndEnterTransitions(Object enterTransition, Object sharedTransition, Object backTransition);

    public abstract void addTarget(Object transition, View sharedElement);

    public abstract void setTargetsList(Object sharedTransition, ArrayList<View> sharedElementsTargets);

    public abstract void setEpicenterTarget(Object sharedTransition, View inView);

    public abstract void addTargetViews(Object transition, ArrayList<View> sharedElementsTargets, ArrayList<View> enterViews);

    public abstract void beginDelayedTransition(ViewGroup sceneRoot, Object transition);

    public abstract void scheduleSetTargets(
            Object transition, View mEnv, ArrayList<View> sharedElementTargets);

    public abstract void mergeTransitions(Object transition,
            ArrayList<View> exitingViews,
            ArrayList<View> sharedElementTargets);

    public abstract void addTargets(Object transition, View nonExistentView, ArrayList<View> sharedElementsTargets);

    public abstract void setEpicenterView(Object transition, View view);

    public abstract void setEpicenter(Object info, Rect bounds);

    public abstract Object mergeTransitionSets(Object transition, Object finalTransition, Object transition1);

    /**
     * The base version ignores the fragment, the transition and the host, and runs completion at
     * once on the calling thread. Subclasses may override it.
     */
    public void runTransition(Fragment inFragment, Object t,
            TransitionHost host, Runnable completion) {
        completion.run();
    }

    /**
     * The names come back in the order of sharedElements, with null for unnamed views. Each view's
     * name is then set to null, so the returned list is the only record of the names until they
     * are restored.
     */
    public ArrayList<String> getTransitionNames(ArrayList<View> sharedElements) {
        ArrayList<String> names = new ArrayList<>();
        int numSharedElements = sharedElements.size();
        for (int i = 0; i < numSharedElements; i++) {
            View view = sharedElements.get(i);
            names.add(ViewAnimatorCompat.getTransitionName(view));
            ViewAnimatorCompat.setTransitionName(view, null);
        }
        return names;
    }

    // Maps view names in the hierarchy to the given map.
    public void mapNamedViews(Map<String, View> namedViews, View view) {
        // An invisible or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }

        String transitionName = ViewAnimatorCompat.getTransitionName(view);
        if (transitionName != null) {
            // Visiting is depth-first pre-order, so a later view with the same name replaces an
            // earlier one in the map.
            namedViews.put(transitionName, view);
        }

        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            int count = viewGroup.getChildCount();
            for (int i = 0; i < count; i++) {
                mapNamedViews(namedViews, viewGroup.getChildAt(i));
            }
        }
    }

    /**
     * The rectangle spans the view's screen position plus its size. For example, location (10, 20)
     * with width 100 and height 50 gives (10, 20, 110, 70).
     */
    public void getBoundsOnScreen(View epicenterView, Rect epicenter) {
        int[] loc = new int[2];
        epicenterView.getLocationOnScreen(loc);
        epicenter.set(loc[0], loc[1], loc[0] + epicenterView.getWidth(),
                loc[1] + epicenterView.getHeight());
    }

    public void restoreTransitionNames(final ViewGroup sceneRoot,
            final ArrayList<View> views,
            Map<String, String> namedViews) {
        // Renaming is deferred to the scheduled task. When it runs, each view's current name is
        // used as a key into namedViews, and a name with no entry becomes null.
        PreDrawTask.schedule(sceneRoot, new Runnable() {
            @Override
            public void run() {
                int numSharedElements = views.size();
                for (int i = 0; i < numSharedElements; i++) {
                    View view = views.get(i);
                    String name = ViewAnimatorCompat.getTransitionName(view);
                    ViewAnimatorCompat.setTransitionName(view, namedViews.get(name));
                }
            }
        });
    }

    public void restoreTransitionNamesFor(View transitioningView,
            final ArrayList<View> views,
            final Map<String, String> namedViews) {
        // This is the reverse lookup of restoreTransitionNames. A view's current name is matched
        // against the map's values, and the matching key becomes the new name.
        PreDrawTask.schedule(transitioningView, new Runnable() {
            @Override
            public void run() {
                int numSharedElements = views.size();
                for (int i = 0; i < numSharedElements; i++) {
                    View view = views.get(i);
                    String name = ViewAnimatorCompat.getTransitionName(view);
                    // Unnamed views keep no name. A name found among no values is replaced by null
                    // through findKeyByValue.
                    if (name != null) {
                        ViewAnimatorCompat.setTransitionName(view, findKeyByValue(namedViews, name));
                    }
                }
            }
        });
    }


    /**
     * Invisible views and their subtrees are left out. A group that ViewGroupUtils marks as a
     * transition group is added whole, without descending into it. Other groups are walked
     * recursively, and non-group views are added one by one.
     */
    public void addTransitioningViews(ArrayList<View> transitioningViews, View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            if (ViewGroupUtils.isTransitionGroup(viewGroup)) {
                transitioningViews.add(viewGroup);
            } else {
                int count = viewGroup.getChildCount();
                for (int i = 0; i < count; i++) {
                    addTransitioningViews(transitioningViews, viewGroup.getChildAt(i));
                }
            }
        } else {
            transitioningViews.add(view);
        }
    }

    public void swapSharedElements(View mEnv, ArrayList<View> fromSharedElements,
            ArrayList<View> toSharedElements,
            final ArrayList<String> names,
            Map<String, String> renamedViews) {
        // The loop is bounded by the size of toSharedElements, so fromSharedElements and names
        // must hold at least that many entries.
        final int count = toSharedElements.size();
        final ArrayList<String> inNames = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            View fromSharedElement = fromSharedElements.get(i);
            String inName = ViewAnimatorCompat.getTransitionName(fromSharedElement);
            inNames.add(inName);
            if (inName != null) {
                ViewAnimatorCompat.setTransitionName(fromSharedElement, null);
                // renamedViews maps each from-name to the name a to-element carries in names. The
                // to-element whose index holds that name takes over the from-name. For example, if
                // from[0] is named "a", renamedViews holds "a" to "b" and names is ["b"], then
                // to[0] is named "a" and from[0] has no name until the task runs.
                String outName = renamedViews.get(inName);
                for (int j = 0; j < count; j++) {
                    if (outName.equals(names.get(j))) {
                        View toSharedElement = toSharedElements.get(j);
                        ViewAnimatorCompat.setTransitionName(toSharedElement, inName);
                        break;
                    }
                }
            }
        }
        final ArrayList<View> finalFromSharedElements = fromSharedElements;
        final ArrayList<View> finalToSharedElements = toSharedElements;
        // The scheduled task undoes the swap: each to-element gets back names[i] and each
        // from-element gets back its saved inName. In the example, to[0] returns to "b" and
        // from[0] to "a".
        PreDrawTask.schedule(mEnv,
                new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < count; i++) {
                            ViewAnimatorCompat.setTransitionName(finalToSharedElements.get(i), names.get(i));
                            ViewAnimatorCompat.setTransitionName(finalFromSharedElements.get(i), inNames.get(i));
                        }
                    }
                });
    }

}
