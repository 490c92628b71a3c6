/*
 * Plain holder passed from failing tasks to the modes' handleError. Handlers call
 * getReason().equals, so reason must be set first, while className may stay null.
 */
package weltania.stopapp;

/**
 * Why a freezing task failed, and the class of the component it concerns where there is one.
 */
public class ErrorResult {

    public FailReason reason;
    public String className;

    public FailReason getReason() {
        return reason;
    }

    public void setReason(FailReason reason) {
        this.reason = reason;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }
}
