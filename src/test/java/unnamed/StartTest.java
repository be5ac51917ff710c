/*
 * Boots the emulated MIDlet once for the class, then checks that this start counts as a first run
 * with a dialog above the home screen and a new record, that a repeated check does not, and that
 * the screen is 240 by 320.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The MIDlet starts in its host with the home screen, and the first-run intro shows once. */
public class StartTest {
    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
    }

    @Test
    public void homeScreenIsShownAndFirstRunFlagIsSetOnce() throws Exception {
        assertTrue("first run", StartupCheck.licenseInvalid);
        assertTrue("the intro dialog is over the home screen", AppContext.getInstance().getTopIndex() > 0);
        assertTrue("the record now exists", RecordStoreHelper.exists("qqmusic2.5"));
        // Calling verify again stands for a second start, after the first start has created the
        // record.
        StartupCheck.verify();
        assertFalse("second start is not a first run", StartupCheck.licenseInvalid);
        assertEquals(240, AppContext.getInstance().getWidth());
        assertEquals(320, AppContext.getInstance().getHeight());
    }
}
