package weltania.stopapp;

import android.hardware.input.InputManager;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;

/**
 * Run by app_process in the shell of the shell mode ({@link AppUtils#runWithShell}); args: a key
 * code. Presses and releases that key as the shell's uid may, and prints "success" once both
 * events are in; anything else it prints means failure.
 */
public class ShellEntryPoint {

    public static void main(String[] args) {
        try {
            int keyCode = Integer.parseInt(args[0]);
            long now = SystemClock.uptimeMillis();
            if (injectKey(now, KeyEvent.ACTION_DOWN, keyCode) && injectKey(now, KeyEvent.ACTION_UP, keyCode)) {
                System.out.println("success");
            } else {
                System.out.println("failed");
            }
        } catch (Throwable t) {
            System.out.println(t);
        }
    }

    public static boolean injectKey(long time, int action, int keyCode) {
        KeyEvent event = new KeyEvent(time, time, action, keyCode, 0, 0,
                KeyCharacterMap.VIRTUAL_KEYBOARD, 0, 0, InputDevice.SOURCE_KEYBOARD);
        return InputManager.getInstance().injectInputEvent(event,
                InputManager.INJECT_INPUT_EVENT_MODE_WAIT_FOR_FINISH);
    }
}
