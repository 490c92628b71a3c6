package com.shashank.sony.fancytoastlib;

import android.content.Context;
import android.widget.Toast;

/**
 * STAND-IN for FancyToast-Android (com.shashank.sony.fancytoastlib), which no reachable registry
 * serves. Only the members TILEService calls. It shows the message as a plain Toast; the
 * library's coloured background and icon for each type are not drawn.
 */
public class FancyToast {

    public static final int SUCCESS = 1;
    public static final int ERROR = 3;

    public static Toast makeText(Context context, String message, int duration, int type,
                                 boolean androidIcon) {
        // type and androidIcon are ignored here; the library styles the toast by type.
        return Toast.makeText(context, message, duration);
    }
}
