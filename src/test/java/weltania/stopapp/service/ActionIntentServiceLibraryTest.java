/*
 * Building and creating ActionIntentService must throw UnsatisfiedLinkError, the error Java raises
 * when a native library cannot be found or linked.
 */
package weltania.stopapp.service;

import static org.junit.Assert.assertThrows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Without its native library "freeze", which can't be had, the action service does not load.
 */
@RunWith(RobolectricTestRunner.class)
public class ActionIntentServiceLibraryTest {

    @Test
    public void theServiceStopsWhereItLoadsItsNativeLibrary() {
        // The error must come out of create(), so no service instance is left to use.
        assertThrows(UnsatisfiedLinkError.class,
                () -> Robolectric.buildService(ActionIntentService.class).create());
    }
}
