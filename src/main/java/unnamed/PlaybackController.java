package unnamed;

import java.util.Vector;

public final class PlaybackController {
   /**
    * Static, so it is shared across all uses. Construction and reset both set it back to 3, and
    * requestLyrics with showSearching sets it to 1.
    */
   private static int lyricState;
   private long savedOffset = 0L;
   private long offset = 0L;
   public ShareInfo current;
   private static PlaybackController instance = null;

   private PlaybackController() {
      lyricState = 3;
      this.current = new ShareInfo();
   }

   public static PlaybackController getInstance() {
      if (instance == null) {
         instance = new PlaybackController();
      }
      return instance;
   }

   public static boolean loadLyrics(String lrcText) {
      PlaylistParser parser = new PlaylistParser();
      try {
         boolean result = parser.parse(lrcText);
         if (result) {
            Vector items = parser.getItems();
            HomeScreen.rebuild().setLyrics(items);
         }
         return result;
      } catch (Exception e) {
         return false;
      }
   }

   /**
    * After this, current is null, so deleteLyrics throws until requestLyrics assigns a new item.
    */
   public final void reset() {
      lyricState = 3;
      this.current = null;
      this.savedOffset = 0L;
      this.offset = 0L;
      HomeScreen.rebuild().setLyrics((Vector) null);
   }

   public final void commit() {
      lyricState = 3;
      HomeScreen.rebuild().setLyrics((Vector) null);
      // Sends a type 101 message only when the offset was moved away from the saved offset. After
      // resetOffset the two match and nothing is sent.
      if (this.savedOffset != this.offset && this.current != null) {
         this.current.type = 101;
         this.current.setLyricOffset(this.offset);
         this.current.setListener((Listener) null);
         MessageDispatcher.process(this.current);
      }
      this.savedOffset = 0L;
      this.offset = 0L;
   }

   public final void deleteLyrics() {
      lyricState = 3;
      HomeScreen.rebuild().setLyrics((Vector) null);
      // Requires current to be non-null.
      this.current.type = 102;
      this.current.setListener((Listener) null);
      MessageDispatcher.process(this.current);
      this.savedOffset = 0L;
      this.offset = 0L;
   }

   public final void requestLyrics(ShareInfo item, int type, boolean showSearching) {
      this.current = item;
      this.current.type = type;
      this.current.setListener((Listener) null);
      MessageDispatcher.process(this.current);
      if (showSearching) {
         lyricState = 1;
      }
   }

   public final void resetOffset() {
      // Makes getOffsetChange return 0 and commit a no-op until a shift or setOffset changes offset.
      this.offset = this.savedOffset;
   }

   public final void shiftLyricsEarlier() {
      // Each shift moves offset by 500. Shifting later past savedOffset makes getOffsetChange negative.
      if (!LyricView.isPending()) {
         this.offset += 500L;
      }
   }

   public final void shiftLyricsLater() {
      if (!LyricView.isPending()) {
         this.offset -= 500L;
      }
   }

   public final void setSavedOffset(long value) {
      this.savedOffset = value;
   }

   public final void setOffset(long value) {
      this.offset = value;
   }

   public final long getOffset() {
      return this.offset;
   }

   public final long getOffsetChange() {
      return this.offset - this.savedOffset;
   }

   public static void setLyricState(int newState) {
      lyricState = newState;
   }

   public static int getLyricState() {
      return lyricState;
   }

   public final void setLyricsEnabled(boolean enabled) {
      // Acts only on a change of state. When turned on while playback is not finished, the current
      // track is resubmitted as type 100 and mode switches to 1.
      if (AudioPlayer.getInstance().isLyricsEnabled() != enabled) {
         AudioPlayer.getInstance().setLyricsEnabled(enabled);
         if (enabled && !AudioPlayer.getInstance().isFinished()) {
            TrackInfo track = AudioPlayer.getInstance().getCurrentTrack();
            if (track != null) {
               ShareInfo item = new ShareInfo();
               item.setSource(track);
               requestLyrics(item, 100, true);
            }
         }
      }
   }
}
