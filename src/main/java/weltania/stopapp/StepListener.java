/*
 * Callback for a multi-step process: it is given each new step number and then told when the
 * process finishes.
 */
package weltania.stopapp;

public interface StepListener {
    void onStepChanged(int step);
    void onFinished();
}
