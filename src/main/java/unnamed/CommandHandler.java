/*
 * Carries out playback commands. process accepts only ItemState messages and chooses an action by
 * the message type code. Each action is a call on the shared AudioPlayer singleton that plays,
 * pauses, seeks, steps or changes track. Every path returns null, and the player's active flag
 * ends false after each message, even when an action throws.
 */
package unnamed;

public final class CommandHandler extends BaseHandler {
   private static CommandHandler instance = null;

   /**
    * Creates the instance on the first call and returns that same object on every later call.
    */
   public static CommandHandler getInstance() {
      if (instance == null) {
         instance = new CommandHandler();
      }
      return instance;
   }

   @Override
   public final Message process(Message message) {
      if (message == null) {
         return null;
      }
      // Messages of any other class, like null ones, are ignored and produce null.
      if (!(message instanceof ItemState)) {
         return null;
      }
      AudioPlayer player = AudioPlayer.getInstance();
      try {
         ItemState cmd = (ItemState) message;
         // The switch reads the type from message, and cmd is the same object after the cast. For
         // types 109 and 112, cmd supplies the playlist or track, listen mode, list name and start
         // index. Type codes not listed here do nothing.
         switch (message.type) {
            case 100:
               // play, pause or resume depending on the current player state
               // Other player states not listed here leave playback untouched.
               switch (player.getState()) {
                  case 100:
                     player.playNode(player.getCurrentTrack(), player.getPlayInfo().listenMode, player.getPlayInfo().listName);
                     break;
                  case 101:
                  case 102:
                  case 104:
                     player.pauseMusic();
                     break;
                  case 103:
                     player.resumeMusic();
                     break;
               }
               break;
            case 101:
               player.stopMusic2();
               break;
            case 102:
               // Skips move by 10000000, five times the 2000000 used for stepping in types 114 and
               // 115.
               player.skipForward(10000000L);
               break;
            case 103:
               player.skipBack(10000000L);
               break;
            case 104:
               player.playNode(player.findPreviousTrack(), player.getPlayInfo().listenMode, player.getPlayInfo().listName);
               break;
            case 105:
               player.playNode(player.nextTrack, player.getPlayInfo().listenMode, player.getPlayInfo().listName);
               break;
            case 109:
               player.playPlayList(cmd.getPlayList(), cmd.listenMode, cmd.listName, cmd.startIndex);
               break;
            case 112:
               player.playNode(cmd.getTrack(), cmd.listenMode, cmd.listName);
               break;
            case 114:
               player.stepBack(2000000L);
               break;
            case 115:
               player.stepForward(2000000L);
               break;
            case 116:
               player.endStepping();
               break;
         }
         // The flag is also cleared in finally, so it ends false on every exit. An exception still
         // ends in a null return.
         player.active = false;
      } catch (Exception ex) {
         return null;
      } finally {
         player.active = false;
      }
      return null;
   }
}
