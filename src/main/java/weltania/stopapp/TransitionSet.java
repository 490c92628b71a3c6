/*
 * Composite transition: setters and the capture, pause, resume and endView calls fan out to every
 * child, while propagationFlags remember which settings were made so that addTransition, and clone
 * through it, can hand them to children added later. start() gives all children one shared
 * counting listener so the set reports its own start once and its end once, and in sequential mode
 * it also links each child's end to the next child's start. createAnimators folds the set's start
 * delay into the children before each builds its animators.
 */
package weltania.stopapp;

import android.animation.TimeInterpolator;
import android.util.AndroidRuntimeException;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Holds an ordered list of child transitions. Settings and lifecycle calls are passed on to every
 * child, and the children play either together or one after another.
 */
public class TransitionSet extends Transition {
    /**
     * Children in the order added, which is also the play order when the set is sequential. The
     * field is public, so code changing it directly bypasses the propagation done in
     * addTransition.
     */
    public ArrayList<Transition> transitions = new ArrayList<>();
    /**
     * True by default; setOrdering(1) makes it false, and start then runs the children one after
     * another.
     */
    public boolean playTogether = true;
    /**
     * Children still running in the current play; set to the child count by attachCountingListener
     * and counted down by SetStartListener, which reports the end at zero.
     */
    public int unfinishedCount;
    /**
     * True from the first child's start until the last child's end; keeps the set's start from
     * being reported once per child.
     */
    public boolean started = false;
    /**
     * Each bit records a setting made on the set, so that addTransition can give it to children
     * added later.
     */
    private static final int FLAG_PROPAGATE_INTERPOLATOR = 1;
    private static final int FLAG_PROPAGATED_TO_CHILDREN = 2;
    private static final int FLAG_PROPAGATE_PROPAGATION = 4;
    private static final int FLAG_PROPAGATE_EPICENTER = 8;
    /**
     * The only values setOrdering accepts; they are private, so callers pass the numbers 0 and 1.
     */
    private static final int ORDERING_TOGETHER = 0;
    private static final int ORDERING_SEQUENTIAL = 1;

    /**
     * Bitmask of the FLAG_ constants above; the code here only ever sets bits, so a setting once
     * made keeps being passed to new children.
     */
    public int propagationFlags = 0;

    /**
     * One of these is added to every child when the set starts. It reports the set's start once,
     * on the first child start, and the set's end when the last child ends.
     */
    public static class SetStartListener extends TransitionCallback {

        /**
         * The set whose counter and started flag this listener updates.
         */
        public TransitionSet transitionSet;

        public SetStartListener(TransitionSet transitionSet) {
            this.transitionSet = transitionSet;
        }

        @Override
        public void onTransitionStart(Transition transition) {
            // Every child fires a start, but the set's listeners must hear start only once.
            if (!transitionSet.started) {
                transitionSet.notifyStart();
                transitionSet.started = true;
            }
        }

        @Override
        public void onTransitionEnd(Transition transition) {
            // The end is reported only when the count reaches exactly zero. attachCountingListener
            // sets the count to the number of children.
            --transitionSet.unfinishedCount;
            // Example: with three children the count goes 3, 2, 1, 0, and only the third end
            // notifies; resetting started lets the next play report its start again.
            if (transitionSet.unfinishedCount == 0) {
                // All child trans have ended. Notify the listeners
                transitionSet.started = false;
                transitionSet.notifyEnd();
            }

            // The listener is one-shot per child, so a later start, which adds a fresh listener,
            // does not count this child twice.
            transition.removeListener(this);
        }
    }

    /**
     * Add child transition to this set.
     */
    public TransitionSet addTransition(Transition transition) {
        // A child added after settings were made still gets them: the duration when it is not
        // negative, and each setting whose flag is set.
        transitions.add(transition);
        // The child's parent becomes this set; a child added to a second set keeps its place in
        // the first set's list but names only the later set as parent.
        transition.parent = this;
        if (duration >= 0) {
            transition.setDuration(duration);
        }
        if ((propagationFlags & FLAG_PROPAGATE_INTERPOLATOR) != 0) {
            transition.setInterpolator(getInterpolator());
        }
        if ((propagationFlags & FLAG_PROPAGATED_TO_CHILDREN) != 0) {
            transition.captureStartValues(getStartValues());
        }
        if ((propagationFlags & FLAG_PROPAGATE_PROPAGATION) != 0) {
            transition.setPropagation(getPropagation());
        }
        if ((propagationFlags & FLAG_PROPAGATE_EPICENTER) != 0) {
            transition.setEpicenterCallback(getEpicenterCallback());
        }
        return this;
    }

    /**
     * Gets the child transition at index. If index is not within the
     * bounds of the list, this method returns <code>null</code>.
     */
    public Transition getTransitionAt(int index) {
        if (index < 0 || index >= transitions.size()) {
            return null;
        }
        return transitions.get(index);
    }

    /**
     * Sets the play order of this set's child transitions: 0 plays them together,
     * 1 plays them one after another.
     */
    public TransitionSet setOrdering(int ordering) {
        // Only 0 and 1 are accepted; any other value throws.
        switch (ordering) {
            case ORDERING_SEQUENTIAL:
                playTogether = false;
                break;
            case ORDERING_TOGETHER:
                playTogether = true;
                break;
            default:
                throw new AndroidRuntimeException("Invalid parameter for TransitionSet " +
                        "ordering: " + ordering);
        }
        return this;
    }

    /**
     * Gets the number of transitions in this transition set.
     *
     * @see #getTransitionAt(int)
     */
    public int getTransitionCount() {
        return transitions.size();
    }

    /**
     * Sets the duration of this transition. When the resulting duration is not
     * negative, it is also set on all child transitions.
     *
     * @param duration The length of the animation, in milliseconds.
     * @return This Transition object.
     */
    @Override
    public Transition setDuration(long duration) {
        return setDurationInternal(duration);
    }

    /**
     * Example: setDuration(300) stores 300 ms on the set and on every current child. If the stored
     * duration is negative, the children keep their own.
     */
    public TransitionSet setDurationInternal(long duration) {
        // The base setter runs first, so the check below sees the duration as the base class
        // stored it.
        super.setDuration(duration);
        if (this.duration >= 0) {
            int numTransitions = transitions.size();
            for (int i = 0; i < numTransitions; ++i) {
                transitions.get(i).setDuration(duration);
            }
        }
        return this;
    }

    @Override
    public String describe(String prefix) {
        // Example: with prefix P, children are described with P plus two spaces and their own
        // children with P plus four, giving an indented tree.
        String result = super.describe(prefix);
        for (int i = 0; i < transitions.size(); ++i) {
            result += "\n" + transitions.get(i).describe(prefix + "  ");
        }

        return result;
    }

    @Override
    public TransitionSet setStartDelay(long startDelay) {
        // Only narrows the return type so calls chain as TransitionSet; the delay reaches the
        // children later, in createAnimators.
        return (TransitionSet) super.setStartDelay(startDelay);
    }

    /**
     * The flag makes children added later inherit this interpolator too.
     */
    @Override
    public TransitionSet setInterpolator(TimeInterpolator interpolator) {
        // The flag is set before the loop so addTransition passes this interpolator to children
        // added later.
        propagationFlags |= FLAG_PROPAGATE_INTERPOLATOR;
        if (transitions != null) {
            int numTransitions = transitions.size();
            for (int i = 0; i < numTransitions; ++i) {
                transitions.get(i).setInterpolator(interpolator);
            }
        }
        return (TransitionSet) super.setInterpolator(interpolator);
    }

    @Override
    public TransitionSet addListener(TransitionListener listener) {
        // Overridden only to return TransitionSet for chaining; listeners go on the set, not the
        // children.
        return (TransitionSet) super.addListener(listener);
    }

    @Override
    public TransitionSet removeListener(TransitionListener listener) {
        return (TransitionSet) super.removeListener(listener);
    }

    /**
     * The target is removed from every child first, then from the set itself.
     */
    @Override
    public TransitionSet removeTarget(View target) {
        for (int i = 0; i < transitions.size(); ++i) {
            transitions.get(i).removeTarget(target);
        }
        return (TransitionSet) super.removeTarget(target);
    }

    @Override
    public void setEpicenterCallback(Transition.EpicenterCallback epicenterCallback) {
        super.setEpicenterCallback(epicenterCallback);
        // Marks the epicenter callback for children added later, then passes it to each current
        // child.
        propagationFlags |= FLAG_PROPAGATE_EPICENTER;
        int numTransitions = transitions.size();
        for (int i = 0; i < numTransitions; ++i) {
            transitions.get(i).setEpicenterCallback(epicenterCallback);
        }
    }

    @Override
    public void captureStartValues(TransitionValues transitionValues) {
        super.captureStartValues(transitionValues);
        // Once start values have been captured, children added later are given the same values in
        // addTransition.
        propagationFlags |= FLAG_PROPAGATED_TO_CHILDREN;
        int numTransitions = transitions.size();
        for (int i = 0; i < numTransitions; ++i) {
            transitions.get(i).captureStartValues(transitionValues);
        }
    }

    @Override
    public void captureEndValues(TransitionContext transitionContext) {
        // End values set no flag, so a child added later gets none from the set.
        super.captureEndValues(transitionContext);
        int numTransitions = transitions.size();
        for (int i = 0; i < numTransitions; ++i) {
            transitions.get(i).captureEndValues(transitionContext);
        }
    }

    @Override
    public void setPropagation(TransitionPropagation propagation) {
        super.setPropagation(propagation);
        // Marks the propagation for children added later, then passes it to each current child.
        propagationFlags |= FLAG_PROPAGATE_PROPAGATION;
        int numTransitions = transitions.size();
        for (int i = 0; i < numTransitions; ++i) {
            transitions.get(i).setPropagation(propagation);
        }
    }

    /**
     * All children share one counting listener, and the count starts at the number of children.
     */
    public final void attachCountingListener() {
        // One listener object is shared, so unfinishedCount and started are counted across all
        // children.
        SetStartListener countListener = new SetStartListener(this);
        for (Transition t : transitions) {
            t.addListener(countListener);
        }
        // start() calls this before starting any child, so the count is in place before the first
        // end can arrive.
        unfinishedCount = transitions.size();
    }

    @Override
    public void start() {
        // An empty set still reports start and then end, so listeners waiting for the end are
        // called.
        if (transitions.isEmpty()) {
            notifyStart();
            notifyEnd();
            return;
        }
        // Runs on every start, so a replayed set gets fresh listeners and a reset count.
        attachCountingListener();
        // Each child gets a one-shot listener that starts the next child when it ends, and only
        // the first child is started here. The links are attached before the first child starts,
        // so a child that ends at once still starts the next.
        if (!playTogether) {
            // Setup sequence with listeners
            for (int index = 1; index < transitions.size(); ++index) {
                // Example: for children A, B and C, A's end starts B and B's end starts C; C has
                // no link and its end only counts down.
                Transition current = transitions.get(index - 1);
                final Transition next = transitions.get(index);
                current.addListener(new TransitionCallback() {
                    @Override
                    public void onTransitionEnd(Transition transition) {
                        next.start();
                        // Removed after firing so a later play, which adds new links, does not
                        // start the next child twice.
                        transition.removeListener(this);
                    }
                });
            }
            Transition first = transitions.get(0);
            if (first != null) {
                first.start();
            }
        } else {
            // All children start in list order on this thread; none waits for another.
            for (Transition child : transitions) {
                child.start();
            }
        }
    }

    @Override
    public void createAnimators(ViewGroup sceneRoot, TransitionValuesMaps startValues,
                                TransitionValuesMaps endValues,
                                ArrayList<TransitionContext> startValuesList,
                                ArrayList<TransitionContext> endValuesList) {
        // Example: with a set delay of 100, a child delay of 50 becomes 150 and a child delay of 0
        // becomes 100. The child's stored delay is overwritten in place.
        long startDelay = getStartDelay();
        int numTransitions = transitions.size();
        for (int i = 0; i < numTransitions; ++i) {
            Transition childTransition = transitions.get(i);
            // If this is a sequential set, with startDelay set, apply the delay to
            // the first transition only; we don't want all transitions to delay.
            // If this is a playTogether set, apply the delay to all transitions.
            // A child's own delay is kept and the set's delay is added to it.
            if (startDelay > 0 && (playTogether || i == 0)) {
                long childDelay = childTransition.getStartDelay();
                if (childDelay > 0) {
                    childTransition.setStartDelay(childDelay + startDelay);
                } else {
                    childTransition.setStartDelay(startDelay);
                }
            }
            // Every child builds its animators from the same start and end value maps and adds to
            // the same lists.
            childTransition.createAnimators(sceneRoot, startValues, endValues,
                    startValuesList, endValuesList);
        }
    }

    @Override
    public void collectMatchingStart(TransitionContext transitionContext) {
        // Children are asked only when the set itself accepts the view. Every child that also
        // accepts it collects its values and is added to matches.
        if (isValidTarget(transitionContext.view)) {
            for (Transition child : transitions) {
                if (child.isValidTarget(transitionContext.view)) {
                    child.collectMatchingStart(transitionContext);
                    transitionContext.matches.add(child);
                }
            }
        }
    }

    @Override
    public void collectMatchingEnd(TransitionContext transitionContext) {
        // Same matching rule as collectMatchingStart, applied to end values.
        if (isValidTarget(transitionContext.view)) {
            for (Transition child : transitions) {
                if (child.isValidTarget(transitionContext.view)) {
                    child.collectMatchingEnd(transitionContext);
                    transitionContext.matches.add(child);
                }
            }
        }
    }

    @Override
    public void endView(View view) {
        // The set handles the view first, then each child.
        super.endView(view);
        int numTransitions = transitions.size();
        for (int i = 0; i < numTransitions; ++i) {
            transitions.get(i).endView(view);
        }
    }

    @Override
    public void pause(View sceneRoot) {
        // The set pauses first and then each child.
        super.pause(sceneRoot);
        int numTransitions = transitions.size();
        for (int i = 0; i < numTransitions; ++i) {
            transitions.get(i).pause(sceneRoot);
        }
    }

    @Override
    public TransitionSet resume(View sceneRoot) {
        // Children resume before the set, which is the reverse of pause.
        int numTransitions = transitions.size();
        for (int i = 0; i < numTransitions; ++i) {
            transitions.get(i).resume(sceneRoot);
        }
        return (TransitionSet) super.resume(sceneRoot);
    }

    @Override
    public Transition clone() {
        TransitionSet newSet = (TransitionSet) super.clone();
        // The clone gets its own list, so it shares no children with the original. addTransition
        // makes the clone the parent of each cloned child and reapplies the flagged settings.
        newSet.transitions = new ArrayList<>();
        int numTransitions = transitions.size();
        for (int i = 0; i < numTransitions; ++i) {
            newSet.addTransition(transitions.get(i).clone());
        }
        return newSet;
    }

}
