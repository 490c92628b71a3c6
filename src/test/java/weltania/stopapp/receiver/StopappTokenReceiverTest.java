/*
 * Sends the receiver explicit broadcasts with a token, an id and a first flag, then reads what
 * landed in preferences and what toast appeared. The token action stores both values, and it shows
 * a toast only when first is false; the request action stores nothing.
 */
package weltania.stopapp.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import weltania.stopapp.PrefUtils;

/**
 * The root token and id sent to the app are stored; a token request is not an answer.
 */
@RunWith(RobolectricTestRunner.class)
public class StopappTokenReceiverTest {

    public final Application app = RuntimeEnvironment.getApplication();

    public void send(String action, boolean first) {
        // setClass makes the broadcast explicit so it reaches the receiver directly. All three
        // extras are set, even for the request action.
        app.sendBroadcast(new Intent(action).setClass(app, StopappTokenReceiver.class)
                .putExtra(StopappTokenReceiver.tokenExtra, "t0ken")
                .putExtra(StopappTokenReceiver.imeiExtra, "4711")
                .putExtra(StopappTokenReceiver.firstExtra, first));
        // Delivery happens on the main looper, and idling it runs onReceive before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theTokenAndIdAreStoredAndALaterTokenShown() {
        send("weltania.stopapp.token_action", false);
        // The null default lets a missing value read as null, which the request test relies on.
        assertEquals("t0ken", PrefUtils.get(app, "sp_root_authstr", null));
        assertEquals("4711", PrefUtils.get(app, "sp_root_imei", null));
        // The toast shows the formatted resource with the token filled in.
        assertEquals(app.getString(weltania.stopapp.R.string.working_mode_root_token_received, "t0ken"),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRequestIsIgnoredAndTheFirstTokenIsStoredSilently() {
        // Even with a token extra attached, a request leaves sp_root_authstr unset.
        send(StopappTokenReceiver.requestTokenAction, false);
        assertNull(PrefUtils.get(app, "sp_root_authstr", null));
        send("weltania.stopapp.token_action", true);
        assertEquals("t0ken", PrefUtils.get(app, "sp_root_authstr", null));
        // Neither the request nor the first token showed any toast.
        assertNull(ShadowToast.getLatestToast());
    }
}
