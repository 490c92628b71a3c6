/*
 * Failure causes set on an ErrorResult, for example by AppToggleTask's checks.
 */
package weltania.stopapp;

public enum FailReason {

    NOT_INSTALL_SERVICE,
    NOT_GRANT_PERMISSION,
    UNKNOWN_REASON,
    APP_DOESNOT_HAVE_ACTIVITY,
    SERVICE_NOT_AVALIABLE,
    NOT_SET_WORK_MODE

}
