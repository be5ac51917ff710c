/*
 * Sleeps in 200 ms steps and compares the clock with the MenuController deadline only on every
 * sixteenth step, roughly every 3.2 seconds.
 */
package unnamed;

import com.tencent.mqqmusic.MQQMusic;

/**
 * Quits the app once the MenuController deadline has passed; a negative value stops the thread.
 */
final class IdleWatchdog
extends Thread {
    private int idleCounter;
    private final MenuController owner;

    IdleWatchdog(MenuController owner) {
        this.owner = owner;
        this.idleCounter = 0;
    }

    public final void run() {
        while (MenuController.readSleepDeadline(this.owner) >= 0L) {
            try {
                // An interrupt only cuts one sleep short; it is swallowed and the loop keeps
                // going.
                Thread.sleep(200L);
            }
            catch (InterruptedException interruptedException) {
            }
            ++this.idleCounter;
            if (this.idleCounter <= 15) continue;
            this.idleCounter = 0;
            // Checked again because the deadline may have gone negative during the sleep.
            if (MenuController.readSleepDeadline(this.owner) < 0L) continue;
            if (System.currentTimeMillis() < MenuController.readSleepDeadline(this.owner)) continue;
            MQQMusic.quitApp();
        }
    }
}
