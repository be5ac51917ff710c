package unnamed;

import java.util.Vector;

public final class PlaybackController {
   /**
    * Static, so it is shared across all uses. Construction and reset both set it back to 3, and
    * play in shuffle mode sets it to 1.
    */
   private static int mode;
   private long startTime = 0L;
   private long endTime = 0L;
   public ShareInfo current;
   private static PlaybackController instance = null;

   private PlaybackController() {
      mode = 3;
      this.current = new ShareInfo();
   }

   public static PlaybackController getInstance() {
      if (instance == null) {
         instance = new PlaybackController();
      }
      return instance;
   }

   public static boolean loadFile(String path) {
      PlaylistParser loader = new PlaylistParser();
      try {
         boolean result = loader.parse(path);
         if (result) {
            Vector items = loader.getItems();
            HomeScreen.rebuild().updatePlaylist(items);
         }
         return result;
      } catch (Exception e) {
         return false;
      }
   }

   /**
    * After this, current is null, so playFromStart throws until play assigns a new item.
    */
   public final void reset() {
      mode = 3;
      this.current = null;
      this.startTime = 0L;
      this.endTime = 0L;
      HomeScreen.rebuild().updatePlaylist((Vector) null);
   }

   public final void commit() {
      mode = 3;
      HomeScreen.rebuild().updatePlaylist((Vector) null);
      // Sends a type 101 message only when the end time was moved away from the start time. After
      // markStart the two match and nothing is sent.
      if (this.startTime != this.endTime && this.current != null) {
         this.current.type = 101;
         this.current.setTimestamp(this.endTime);
         this.current.setListener((Listener) null);
         MessageDispatcher.process(this.current);
      }
      this.startTime = 0L;
      this.endTime = 0L;
   }

   public final void playFromStart() {
      mode = 3;
      HomeScreen.rebuild().updatePlaylist((Vector) null);
      // Requires current to be non-null.
      this.current.type = 102;
      this.current.setListener((Listener) null);
      MessageDispatcher.process(this.current);
      this.startTime = 0L;
      this.endTime = 0L;
   }

   public final void play(ShareInfo item, int type, boolean shuffleMode) {
      this.current = item;
      this.current.type = type;
      this.current.setListener((Listener) null);
      MessageDispatcher.process(this.current);
      if (shuffleMode) {
         mode = 1;
      }
   }

   public final void markStart() {
      // Makes getDuration return 0 and commit a no-op until a seek or setEndTime changes endTime.
      this.endTime = this.startTime;
   }

   public final void seekForward() {
      // Each seek moves endTime by 500. Seeking back past startTime makes getDuration negative.
      if (!LyricView.isPending()) {
         this.endTime += 500L;
      }
   }

   public final void seekBackward() {
      if (!LyricView.isPending()) {
         this.endTime -= 500L;
      }
   }

   public final void setStartTime(long value) {
      this.startTime = value;
   }

   public final void setEndTime(long value) {
      this.endTime = value;
   }

   public final long getEndTime() {
      return this.endTime;
   }

   public final long getDuration() {
      return this.endTime - this.startTime;
   }

   public static void setMode(int newMode) {
      mode = newMode;
   }

   public static int getMode() {
      return mode;
   }

   public final void setEnabled(boolean enabled) {
      // Acts only on a change of state. When turned on while playback is not finished, the current
      // track is resubmitted as type 100 and mode switches to 1.
      if (AudioPlayer.getInstance().isRepeating() != enabled) {
         AudioPlayer.getInstance().setShuffle(enabled);
         if (enabled && !AudioPlayer.getInstance().isFinished()) {
            TrackInfo current = AudioPlayer.getInstance().getCurrentTrack();
            if (current != null) {
               ShareInfo item = new ShareInfo();
               item.setSource(current);
               play(item, 100, true);
            }
         }
      }
   }
}
