package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * At the sleep timer's deadline the watchdog quits the application, saving its state. A
 * class of its own, as quitting ends the MIDlet.
 */
public class SleepQuitTest {
    @Test
    public void theDeadlineQuitsTheMidletAfterSavingTheState() throws Exception {
        Emulator.start();
        Emulator.watchHost();
        assertFalse(RecordStoreHelper.exists("dlTask"));
        // The deadline as confirming the sleep-timer dialog sets it, here a second away.
        MenuController.getInstance().setSleepDeadline(System.currentTimeMillis() + 1000L);
        assertFalse("not before the deadline", Emulator.hostCalls.contains("notifyDestroyed"));
        Emulator.waitFor("the end of the MIDlet", new Emulator.Check() {
            public boolean ok() {
                return Emulator.hostCalls.contains("notifyDestroyed");
            }
        });
        assertTrue("the download list was saved", RecordStoreHelper.exists("dlTask"));
    }
}
