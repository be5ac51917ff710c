/*
 * Singleton source of the command set, request text and result handling for a paged list screen.
 * buildCommands sizes its array in a counting pass and then fills it in the same order.
 * buildReport remembers the submitted text so that the search command, handled later, can resubmit
 * it to the last search field. Results are passed on to the main page controller only for action
 * 15 with status 0.
 */
package unnamed;

public final class ErrorReporter implements ScreenItemSource {
   private static ErrorReporter instance;
   /**
    * Command id 3238 is the only one handleCommand acts on.
    */
   private ErrorInfo searchCommand = new ErrorInfo(Strings.get("m042"), 3238);
   private String lastText;

   /**
    * Created lazily on the first call, and synchronized so that concurrent first calls share one
    * instance.
    */
   public static synchronized ErrorReporter getInstance() {
      if(instance == null) {
         instance = new ErrorReporter();
      }

      return instance;
   }

   private ErrorReporter() {
   }

   public final Group getRecord() {
      return null;
   }

   /**
    * Example: a screen whose track is not local and has a name, on page 2 of 3, gives 2+1+1+1+1+2
    * = 8 commands: play toggle, collect, download song, browse, previous, next, downloads page and
    * exit. With no screen on page 1 of 1, only the search command is returned.
    */
   public final ErrorInfo[] buildCommands(BaseScreen screen, int page, int pageCount) {
      // First pass counts the commands, second pass fills them in the same order.
      int commandCount = 0;
      int slot;
      int index;
      String name;
      if(screen != null) {
         // Both passes must test the same conditions, or the array would be too short or would
         // leave null slots.
         if(!((TrackInfo)screen.getData()).isLocal()) {
            commandCount += 2;
         }

         ++commandCount;
         if((name = ((TrackInfo)screen.getData()).getName()) != null && name.length() > 0) {
            ++commandCount;
         }
      } else {
         ++commandCount;
      }

      if(page > 1) {
         ++commandCount;
      }

      if(page < pageCount) {
         ++commandCount;
      }

      if(screen != null) {
         commandCount += 2;
      }

      ErrorInfo[] commands = new ErrorInfo[commandCount];
      slot = 0;
      index = slot;
      if(screen != null) {
         if(!((TrackInfo)screen.getData()).isLocal()) {
            index = slot + 1;
            commands[slot] = MainPageController.getInstance().getPlayToggleCommand();
            slot = index;
            index = slot + 1;
            commands[slot] = MainPageController.collectCommand;
         }

         commands[index++] = MainPageController.downloadSongCommand;
         if((name = ((TrackInfo)screen.getData()).getName()) != null && name.length() > 0) {
            commands[index++] = MainPageController.browseCommand;
         }
      } else {
         // Without a screen, the search command always takes slot 0.
         index = index + 1;
         commands[0] = this.searchCommand;
      }

      if(page > 1) {
         commands[index++] = MainPageController.previousCommand;
      }

      if(page < pageCount) {
         commands[index++] = MainPageController.nextCommand;
      }

      if(screen != null) {
         commands[index++] = MainPageController.downloadsPageCommand;
         // The exit item takes the last slot, so index is not advanced.
         commands[index] = MenuController.getInstance().exitItem;
      }

      return commands;
   }

   public final ErrorInfo getDefaultCommand() {
      return MainPageController.backCommand;
   }

   public final void handleCommand(int command) {
      switch(command) {
      case 3238:
         // Without a search field the command is ignored, and the counter slot is bumped only when
         // text is actually resubmitted.
         if(MainPageController.lastSearchField != null) {
            Counter.getInstance().menuCounts[108]++;
            MainPageController.lastSearchField.submitText(this.lastText);
         }
      default:
      }
   }

   public final boolean onResult(Group group, int action, int status) {
      return action == 15 && status == 0?MainPageController.getInstance().onItemSelected(group):false;
   }

   public final String buildReport(int code, int subCode, LyricPage page, Object payload) {
      StringBuffer buffer = new StringBuffer();
      if(payload != null) {
         // Kept so that handleCommand can resubmit the same text. A payload that is not a String
         // throws ClassCastException here.
         this.lastText = (String)payload;
         buffer.append(Strings.get("d005"));

         String encoded;
         // The text is turned into UTF-8 bytes before Codec.encode. If that charset is refused,
         // the platform default is used for both steps.
         try {
            byte[] bytes = this.lastText.getBytes("UTF-8");
            encoded = new String(Codec.encode(bytes), "UTF-8");
         } catch (Exception e) {
            byte[] bytes = this.lastText.getBytes();
            encoded = new String(Codec.encode(bytes));
         }

         buffer.append(encoded);
         buffer.append(Strings.get("d006"));
      }

      buffer.append(Strings.get("d007"));
      buffer.append(code);
      buffer.append(Strings.get("d008"));
      buffer.append(Strings.get("d009"));
      buffer.append(subCode);
      buffer.append(Strings.get("d010"));
      // Without a payload, only the code and sub-code parts are appended.
      return MenuController.getInstance().buildRequestXml("110", buffer);
   }

   public final int getPageStep() {
      return 1;
   }

   public final int getPageLength() {
      return 30;
   }

   public final boolean keepsPage() {
      return false;
   }

   public final boolean cachesFirstBlock() {
      return false;
   }

   public final Widget createMessageView() {
      ItemOwner label;
      (label = new ItemOwner(Strings.get("t111"))).setAlignment(1);
      return label;
   }
}
