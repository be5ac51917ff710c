/*
 * Drives a stack-based browser of remote lists. openPage pushes a LyricPage and goBack pops it;
 * setCurrentPage either shows the page's built Group or opens a loading dialog and asks the page
 * to request its content, after which refreshList installs the list and sets the track icons.
 * Pages left behind are kept for reuse in recentItems or cachedPages, and fillList turns XML entry
 * strings into TrackInfo objects and widgets. onItemSelected and onSelect route selections and
 * command ids to navigation, song details, downloads or playSongs, which records tracks in a
 * 20-entry history. A fixed set of CachedRecord slots, persisted in the NETLISTRMS record store,
 * caches list data by key and type, and getInstance must run before the paths that use the static
 * instance.
 */
package unnamed;

import com.tencent.mqqmusic.MQQMusic;

import java.io.IOException;
import java.util.Vector;

public final class MainPageController extends MenuPanel implements ScreenCallback {
   /**
    * Id 2012 is mapped by onSelect to cancelLoading, so choosing this item in the loading dialog
    * drops the pending page request.
    */
   private ErrorInfo cancelLoadCommand = new ErrorInfo(Strings.get("m034"), 2012);
   /**
    * Carries the same id 2012, so dismissing the network error dialog runs the same cancelLoading
    * path as cancelling a load.
    */
   private ErrorInfo errorOkCommand = new ErrorInfo(Strings.get("m026"), 2012);
   /**
    * Id 2013 is mapped by onSelect to goBack.
    */
   public static final ErrorInfo backCommand = new ErrorInfo(Strings.get("m035"), 2013);
   /**
    * Not final, unlike its neighbours, but assigned only in the static block; buildCommands offers
    * it for items whose TrackInfo has category 0.
    */
   private static ErrorInfo openCommand;
   public static final ErrorInfo refreshCommand;
   public static final ErrorInfo collectCommand;
   public static final ErrorInfo previousCommand;
   public static final ErrorInfo nextCommand;
   /**
    * Per-instance because getPlayToggleCommand relabels it to match the selected row's playback
    * state.
    */
   private ErrorInfo playToggleCommand;
   public static final ErrorInfo downloadSongCommand;
   public static final ErrorInfo historyCommand;
   public static final ErrorInfo downloadsPageCommand;
   public static final ErrorInfo browseCommand;
   /**
    * Pages from the root to the current one. After openPage or goBack the last element is
    * currentPage, and goBack needs at least two entries because it removes the top and then reads
    * the new top.
    */
   private Vector pageStack;
   /**
    * Pages with the paged flag that were kept on leaving; this list has no size limit and is
    * searched by openPage for source types 0 and 40.
    */
   private Vector recentItems;
   /**
    * Kept pages without the paged flag; cachePage prunes it once it holds maxCachedPages or more.
    */
   private Vector cachedPages;
   private LyricPage currentPage;
   /**
    * The Group shown for currentPage; cachePage hands it back to the page so the page can store it
    * before another page takes over.
    */
   private Group currentList;
   /**
    * Title stack: openPage pushes one caption and goBack pops it, unless an overlay state is being
    * restored.
    */
   private TitleBar navigator;
   private MenuController uiManager;
   /**
    * Threshold at which cachePage starts evicting from cachedPages.
    */
   private static final int maxCachedPages;
   /**
    * Number of CachedRecord slots in netListStore, and so the number of list records that can be
    * cached at once.
    */
   private static final int cacheSlotCount;
   private static MainPageController instance;
   private PlayerListener playerListener;
   /**
    * Navigator state saved by an overlay openPage. While it is non-null, further overlay opens are
    * ignored and goBack restores this state instead of popping a title.
    */
   private Object pendingState;
   /**
    * Id of the open loading dialog, or -1 when nothing is loading; cancelLoading uses -1 as its
    * "already done" flag.
    */
   private int loadingId;
   /**
    * Flips on every shown scroll tip, so consecutive tips alternate between two strings.
    */
   private boolean tipShown;
   /**
    * Built lazily by fillList. Its order fixes the column indexes that fillList reads from the
    * parser result, e.g. index 0 is "type" and index 15 is "href4".
    */
   private Vector columnNames;
   /**
    * Set by the first fillList that finds banner images, so at most one BannerFetchThread is
    * started per controller.
    */
   private boolean fetchStarted;
   private static final ImageItem searchBg;
   private static final ImageItem iconBg;
   public static SearchField lastSearchField;
   private static final ImageItem linkBg;
   /**
    * History of played tracks, newest first, capped at 20 by playSongs and persisted after each
    * change.
    */
   private Action historyStore;
   private CachedRecord[] netListStore;
   /**
    * Highest sequence number handed out to a netListStore slot. A slot whose sequence is 0 counts
    * as free, and on load this value becomes the maximum found in the stored records.
    */
   private int sequence;

   static {
      // Command ids 2014 to 2036 set here are the ones matched by the cases in onSelect.
      openCommand = new ErrorInfo(Strings.get("m050"), 2014);
      refreshCommand = new ErrorInfo(Strings.get("m051"), 2015);
      collectCommand = new ErrorInfo(Strings.get("m052"), 2016);
      previousCommand = new ErrorInfo(Strings.get("m053"), 2017);
      nextCommand = new ErrorInfo(Strings.get("m054"), 2018);
      downloadSongCommand = new ErrorInfo(Strings.get("m091"), 2021);
      historyCommand = new ErrorInfo(Strings.get("m093"), 2024);
      downloadsPageCommand = new ErrorInfo(Strings.get("t109"), 2026);
      browseCommand = new ErrorInfo(Strings.get("m095"), 2036);
      // Both limits are 4: cachedPages is pruned once it reaches 4, and there are 4 net list
      // slots.
      maxCachedPages = 4;
      cacheSlotCount = 4;
      searchBg = IconFactory.loadIcon("list_search", true);
      iconBg = IconFactory.loadIcon("list_icon_09", true);
      linkBg = IconFactory.loadIcon("link_bg", false);
   }

   /**
    * Lazily builds the single controller under the class lock. instance is assigned before setup,
    * so any getInstance call made during setup returns this same object instead of building a
    * second one.
    */
   public static synchronized MainPageController getInstance() {
      if(instance == null) {
         MainPageController controller = new MainPageController();
         instance = controller;
         controller.uiManager = MenuController.getInstance();
         // Loads the cached net lists before any page is shown, so findNetList can serve them to
         // the first request.
         controller.initNetLists();
         controller.navigator = new TitleBar();
         controller.navigator.pushTitle(Strings.get("t049"));
         controller.setSoftKeyBar(controller.uiManager.sectionIcon);
         controller.addFooter(controller.uiManager.footerBar);
         controller.addHeader(HeaderBar.getInstance());
         controller.addHeader(controller.navigator);
         // The root page: source type 0 with page size 0. isRecentType treats type 0 as recent, so
         // it is cached in recentItems when left.
         controller.currentPage = new LyricPage(0, "101", "MAINPAGE", 0, null, "");
         controller.pageStack.addElement(controller.currentPage);
         // The new page has no built list yet, so this opens the loading dialog and starts the
         // first request.
         controller.setCurrentPage(controller.currentPage);
         controller.loadHistory();
         // Receives the result of the playlist picker opened by command 2016 and confirmed with
         // 2022.
         controller.playerListener = new MainPageListener(controller);
      }

      return instance;
   }

   /**
    * Only collection fields are set here. uiManager, navigator and currentPage are set by
    * getInstance, and the rest of the class relies on them.
    */
   private MainPageController() {
      this.playToggleCommand = new ErrorInfo(Strings.get("m001"), 2019);
      this.pageStack = new Vector();
      this.recentItems = new Vector();
      this.cachedPages = new Vector();
      this.loadingId = -1;
      this.tipShown = false;
      this.fetchStarted = false;
      this.historyStore = new Action("nethistory");
      this.sequence = 0;
   }

   /**
    * Assumes a page was pushed on top of the root.
    */
   public final void goBack() {
      this.pageStack.removeElementAt(this.pageStack.size() - 1);
      // currentPage still refers to the popped page at this point, so cachePage stores that page's
      // list before setCurrentPage switches to the new top.
      this.cachePage(false);
      this.setCurrentPage((LyricPage)this.pageStack.elementAt(this.pageStack.size() - 1));
      // Returning from an overlay: the title stack is restored to what it was before the overlay.
      if(this.pendingState != null) {
         this.navigator.restoreState(this.pendingState);
         // An overlay open makes cachePage keep the page being left even when it does not keep
         // pages. That page is now current again, so if it does not normally keep pages it is
         // taken back out of cachedPages.
         if(!this.currentPage.keepsPage) {
            this.cachedPages.removeElement(this.currentPage);
         }

         this.pendingState = null;
      } else {
         this.navigator.popTitle();
      }

   }

   /**
    * Resets the page's content and reloads the same page index. skipSame is false, so goToPage
    * requests it even though the index is unchanged.
    */
   private void refreshPage() {
      this.currentPage.reset();
      this.goToPage(this.currentPage.getPageIndex(), false);
   }

   /**
    * With overlay true the title stack is saved and reset to level 0 so the new page starts a
    * fresh navigation. Only one overlay can be open at a time; a second overlay request returns
    * without doing anything.
    */
   public final void openPage(int sourceType, String listId, String title, int pageSize, String caption, Object data, String extra, boolean overlay) {
      if(this.pendingState != null && overlay) {
         return;
      }

      if(title == null) {
         title = "";
      }

      // Runs before currentPage is replaced so the outgoing page keeps its list. Passing overlay
      // forces that page into a cache even when it does not keep pages.
      this.cachePage(overlay);
      LyricPage page;
      // Reuse is keyed on source type, title and page size only, so two requests that differ only
      // in listId, data or extra get the same cached page.
      if(isRecentType(sourceType)) {
         page = findCachedPage(this.recentItems, sourceType, title, pageSize);
      } else {
         page = findCachedPage(this.cachedPages, sourceType, title, pageSize);
      }

      // A cached page is reused with its stored list, so setCurrentPage shows it without a new
      // request.
      if(page == null) {
         page = new LyricPage(sourceType, listId, title, pageSize, data, extra);
      }

      // The page goes on the stack before setCurrentPage, so getLastIndex already counts it while
      // the page is loading.
      this.pageStack.addElement(page);
      this.setCurrentPage(page);
      if(overlay) {
         this.pendingState = this.navigator.saveState();
         // Saved only after setCurrentPage, so the state that goBack restores is the title stack
         // as it was before this page's caption.
         this.navigator.setLevel(0);
      }

      this.navigator.pushTitle(caption);
   }

   public final int getLastIndex() {
      return this.pageStack.size() - 1;
   }

   /**
    * Stores currentList in the current page, then keeps the page if it keeps pages or an overlay
    * is opening. Paged pages go to the unbounded recentItems; others go to cachedPages.
    */
   private void cachePage(boolean overlay) {
      this.currentPage.setPageData(this.currentList, overlay);
      if(this.currentPage.keepsPage || overlay) {
         if(this.currentPage.paged) {
            if(!this.recentItems.contains(this.currentPage)) {
               this.recentItems.addElement(this.currentPage);
            }
         } else if(!this.cachedPages.contains(this.currentPage)) {
            // When full, every cached page that is neither on the stack nor locked is evicted, not
            // just one; i-- revisits the element shifted into slot i. For example, with 4 cached
            // pages of which 2 are on the stack, 2 are removed and the current page is added,
            // leaving 3. If all are on the stack or locked, nothing is removed and the list grows
            // past 4.
            if(this.cachedPages.size() >= maxCachedPages) {
               for(int i = 0; i < this.cachedPages.size(); ++i) {
                  LyricPage cached = (LyricPage)this.cachedPages.elementAt(i);
                  if(!this.pageStack.contains(cached) && !cached.locked) {
                     this.cachedPages.removeElementAt(i--);
                  }
               }
            }

            this.cachedPages.addElement(this.currentPage);
         }
      }

   }

   /**
    * Returns the first page matching all three keys, or null. openPage replaces a null title with
    * "" before calling this, so the equals call always gets a non-null argument.
    */
   private static LyricPage findCachedPage(Vector pages, int sourceType, String title, int pageSize) {
      for(int i = 0; i < pages.size(); ++i) {
         LyricPage page;
         if((page = (LyricPage)pages.elementAt(i)).sourceType == sourceType && page.title.equals(title) && page.pageSize == pageSize) {
            return page;
         }
      }

      return null;
   }

   /**
    * Page 1 is always allowed, even when the page count is 0; other indexes must lie in
    * 1..pageCount. With skipSame true the current index is not reloaded. For example, on page 3 of
    * 3, moving forward asks for 4 and nothing happens; moving back from page 1 asks for 0 and is
    * rejected too.
    */
   private void goToPage(int pageIndex, boolean skipSame) {
      if((pageIndex == 1 || pageIndex >= 1 && pageIndex <= this.currentPage.getPageCount()) && (pageIndex != this.currentPage.getPageIndex() || !skipSame)) {
         this.loadingId = this.uiManager.showInfoDialog(Strings.get("t066"), null, this.cancelLoadCommand);
         // Clears the stored scroll and selection offsets, so the newly requested page starts at
         // the top rather than at the old page's position.
         this.currentPage.resetOffsets();
         this.currentPage.requestPage(this.loadingId, pageIndex, skipSame);
      }

   }

   public final LyricPage getCurrentPage() {
      return this.currentPage;
   }

   /**
    * A page that already holds a built list is shown at once through refreshList. Otherwise the
    * body is emptied and a loading dialog, with its own text for source type 30, stays up until
    * the request completes.
    */
   private void setCurrentPage(LyricPage page) {
      this.currentPage = page;
      if(this.currentPage.getCurrentPage() != null) {
         this.refreshList();
      } else {
         this.showPageLabel();
         this.currentList = null;
         this.setBodyGroup(this.currentList);
         this.invalidate();
         this.loadingId = this.uiManager.showInfoDialog(this.currentPage.sourceType == 30?Strings.get("t067"):Strings.get("t066"), null, this.cancelLoadCommand);
         this.currentPage.requestPage(this.loadingId, this.currentPage.getPageIndex(), true);
      }
   }

   /**
    * Shown only while tipCount is below 20 and the list is taller than its view. handleKey raises
    * tipCount, so the tips stop for good after 20 counted key presses.
    */
   private void showTipIfNeeded() {
      if(Config2.getInstance().tipCount < 20 && this.currentList != null && this.currentList.getContentHeight() > this.currentList.getViewHeight()) {
         MenuController.showToastDuration(Strings.get(this.tipShown?"t163":"t162"), 2, 3000);
         this.tipShown = !this.tipShown;
      }

   }

   /**
    * Installs the page's list and restores its saved scroll offset and selection. It then sets the
    * icon of each track item to show whether it is local or currently playing, and closes any
    * loading dialog.
    */
   public final void refreshList() {
      this.showPageLabel();
      if(this.currentPage != null) {
         this.currentList = this.currentPage.getCurrentPage();
         this.setBodyGroup(this.currentList);
         if(this.currentList != null) {
            Widget background;
            // The page source may supply a background widget for the list; with null the list
            // keeps its own background.
            if((background = this.currentPage.source.createMessageView()) != null) {
               this.currentList.setBackground(background);
            }

            this.currentList.setScrollOffset(this.currentPage.getStartOffset());
            int endOffset = this.currentPage.getEndOffset();
            this.currentList.setSelectedIndex(endOffset);
            // A saved selection that no longer maps to an item leaves the index at -1. In that
            // case the first item is selected, unless the saved value was itself -1.
            if(this.currentList.getSelectedIndex() == -1 && endOffset != -1) {
               this.currentList.selectFirst();
            }

            Group list = this.currentList;
            // Looked up once before the loop; each track is compared with it to pick the playing
            // icon.
            TrackInfo playing = AudioPlayer.getInstance().getCurrentTrack();

            for(int i = 0; i < list.getItemCount(); ++i) {
               BaseScreen item;
               Object data = (item = list.getChild(i)).getData();
               // Rows always get an icon. Check items get one only when their TrackInfo has
               // category 1 or 3.
               if(item != null && (item instanceof ListRow || item instanceof CheckItem && data != null && data instanceof TrackInfo && (((TrackInfo)data).getSourceType() == 1 || ((TrackInfo)data).getSourceType() == 3))) {
                  boolean isRow;
                  ImageItem icon = (isRow = item instanceof ListRow)?MenuController.listIcon11:MenuController.listIcon11Alt;
                  if(data != null && data instanceof TrackInfo) {
                     // The local icon takes precedence, so a local track never shows the playing
                     // icon, even while it is the current track.
                     if(((TrackInfo)data).isLocal()) {
                        icon = isRow?MenuController.listIcon08:MenuController.listIcon08Alt;
                     } else if(playing != null && playing.equals(data) && MenuController.isPlayingState()) {
                        icon = MenuController.getIconFor(AudioPlayer.getInstance().getState(), isRow, true);
                     }
                  }

                  if(item instanceof ListRow) {
                     ((ListRow)item).setImage(icon);
                  } else if(item instanceof CheckItem) {
                     ((CheckItem)item).setImage(icon);
                  }
               }
            }

            this.showTipIfNeeded();
         }

         // Runs whenever a page is present, even if its list is null, so the loading dialog and
         // any pending request are dropped once refreshList is reached.
         this.cancelLoading();
      }

      this.invalidate();
   }

   /**
    * Relabels the shared toggle command: it gets the m008 text when the selected row is the track
    * the player holds and the player is not idle, and the m001 text otherwise. If the selection is
    * not a ListRow with a TrackInfo, the label from the previous call is left unchanged.
    */
   public final ErrorInfo getPlayToggleCommand() {
      BaseScreen item;
      Object data;
      if(this.currentList != null && (item = this.currentList.getSelectedItem()) != null && item instanceof ListRow && (data = item.getData()) != null && data instanceof TrackInfo) {
         TrackInfo playing;
         if((playing = AudioPlayer.getInstance().getCurrentTrack()) != null && playing.equals(data) && !AudioPlayer.getInstance().isIdle()) {
            this.playToggleCommand.setLabel(Strings.get("m008"));
         } else {
            this.playToggleCommand.setLabel(Strings.get("m001"));
         }
      }

      return this.playToggleCommand;
   }

   public final void showNetworkErrorDialog() {
      this.uiManager.showSingleItemDialog(1, Strings.get("t050"), this.errorOkCommand, null);
   }

   public final boolean handleKey(int key, int state) {
      // On a press (state 0) of keys 1, 3, 4 or 6 in a list with more than one page, tipCount is
      // raised and a WorkerThread2 is started. Both this and showTipIfNeeded stop once tipCount
      // reaches 20.
      if(Config2.getInstance().tipCount < 20 && this.currentPage != null && this.currentPage.getPageCount() > 1 && state == 0 && (key == 1 || key == 3 || key == 4 || key == 6)) {
         ++Config2.getInstance().tipCount;
         (new WorkerThread2(this)).start();
      }

      boolean handled;
      // The base menu gets the first chance. After that keys 14 and 16 are handled on press only,
      // and every other key is offered first to the page source and then mapped through
      // MenuController.findIndex.
      if(!(handled = super.handleKey(key, state))) {
         switch(key) {
            case 14:
               if(this.isKeyActivated(state)) {
                  DownloadManager2.getInstance().switchTo(2);
                  return true;
               }
               break;
            case 16:
               if(this.isKeyActivated(state)) {
                  HomeScreen.rebuild().setLevel(0);
                  DownloadManager2.getInstance().switchTo(0);
                  return true;
               }
               break;
            default:
               // While the panel is active, the page source gets the raw key first and can consume
               // it before the key is mapped.
               if(this.isActive() && this.currentPage.source.onResult(this.currentList, key, state)) {
                  return true;
               }

               int action;
               // The key is mapped to an action index; actions 8, 9, 12 and 13 drive scrolling of
               // the current list, and every other index goes to uiManager.
               switch(action = MenuController.findIndex(key)) {
                  case 8:
                     if(state == 0) {
                        // Each of these actions bumps its own usage counter slot on press before
                        // acting.
                        Counter.getInstance().keyCounts[1]++;
                     }

                     if(state == 0) {
                        this.currentList.pageScroll(false);
                        return true;
                     }
                     break;
                  case 9:
                     if(state == 0) {
                        Counter.getInstance().keyCounts[4]++;
                        this.currentList.pageScroll(true);
                        return true;
                     }
                     break;
                  case 12:
                     if(state == 0) {
                        Counter.getInstance().keyCounts[3]++;
                        if(this.currentPage != null) {
                           this.currentList.jumpToEnd(false);
                        }
                     }
                     break;
                  case 13:
                     if(state == 0) {
                        Counter.getInstance().keyCounts[6]++;
                        if(this.currentPage != null) {
                           this.currentList.jumpToEnd(true);
                        }
                     }
                     break;
                  default:
                     // uiManager receives the mapped action index, not the raw key code.
                     return this.uiManager.handleKey(action, state);
               }

               return false;
         }
      }

      return handled;
   }

   /**
    * The MenuController gets the first chance at every command. Commands not listed here go to the page
    * source, but only while this panel is active.
    */
   public final void onSelect(int command) {
      // Selections from the song details sheet (2027), from the "already downloaded" prompt (2023)
      // and from the history list (2025) come back through this method.
      if(!this.uiManager.handleMenuAction(command)) {
         BaseScreen item;
         switch(command) {
            case 2012:
               this.cancelLoading();
               return;
            case 2013:
               this.goBack();
               return;
            case 2014:
            // The open and play commands both send key 15 to the source; they differ only in which
            // counter is bumped.
            case 2019:
               if(command == 2014) {
                  Counter.getInstance().menuCounts[101]++;
               } else {
                  // Usage counters are kept per source type: 20, 30 and 40 each bump their own
                  // slot, and other types bump none.
                  switch(this.currentPage.sourceType) {
                     case 20:
                        Counter.getInstance().menuCounts[109]++;
                        break;
                     case 30:
                        Counter.getInstance().menuCounts[102]++;
                        break;
                     case 40:
                        Counter.getInstance().menuCounts[131]++;
                  }
               }

               // Opening and playing both go through the page source as key 15 in state 0 on the
               // current list, as if the select key had been pressed.
               this.currentPage.source.onResult(this.currentList, 15, 0);
               return;
            case 2015:
               switch(this.currentPage.sourceType) {
                  case 20:
                     Counter.getInstance().menuCounts[115]++;
               }

               this.refreshPage();
               return;
            case 2016:
               switch(this.currentPage.sourceType) {
                  case 20:
                     Counter.getInstance().menuCounts[112]++;
                     break;
                  case 30:
                     Counter.getInstance().menuCounts[104]++;
                     break;
                  case 40:
                     Counter.getInstance().menuCounts[135]++;
               }

               // The confirm item carries id 2022, which returns here and forwards the picked
               // entry to playerListener.
               AppState.getInstance().showPlaylistPicker(new ErrorInfo(Strings.get("m058"), 2022), this.uiManager.cancelItem, this.playerListener);
               return;
            case 2017:
               switch(this.currentPage.sourceType) {
                  case 20:
                     Counter.getInstance().menuCounts[113]++;
                     break;
                  case 30:
                     Counter.getInstance().menuCounts[106]++;
               }

               this.goToAdjacentPage(false);
               return;
            case 2018:
               switch(this.currentPage.sourceType) {
                  case 20:
                     Counter.getInstance().menuCounts[114]++;
                     break;
                  case 30:
                     Counter.getInstance().menuCounts[107]++;
               }

               this.goToAdjacentPage(true);
               return;
            case 2021:
               switch(this.currentPage.sourceType) {
                  case 20:
                     Counter.getInstance().menuCounts[111]++;
                     break;
                  case 30:
                     Counter.getInstance().menuCounts[105]++;
               }

               // Shows the details sheet for the selected track; its confirm item carries 2027,
               // which starts or checks a download.
               if((item = this.currentList.getSelectedItem()) != null && item.getData() != null) {
                  showSongInfo((TrackInfo)item.getData());
                  return;
               }
               break;
            // This expects the current screen to be an Group whose selected item is a
            // LabeledItem, which is the playlist picker opened by 2016.
            case 2022: {
               Group list = (Group)AppContext.getInstance().getCurrentScreen();
               LabeledItem selected = (LabeledItem)list.getSelectedItem();
               // The picked entry is passed as if key 15 were pressed on it.
               this.playerListener.onResult(selected, 15, 0);
               return;
            }
            // Reached from the prompt built in case 2027 when the task for this song and storage
            // is already in state 6; it plays the task's own TrackInfo, restarting playback.
            case 2023:
               MenuController.refreshScreen();
               if((item = this.currentList.getSelectedItem()) != null && item.getData() != null) {
                  TrackInfo song = (TrackInfo)item.getData();
                  DownloadTask task;
                  if((task = DownloadManager.getInstance().findTask(song, Config2.getInstance().storageIndex)) != null && task.getState() == 6) {
                     this.playSongs(task.getInfo(), true, false);
                  }

                  return;
               }
               break;
            case 2024: {
               // Builds a side menu from historyStore, newest first: each entry is labelled
               // "title-singer", gets a local or remote icon and carries its TrackInfo. Its
               // confirm item carries 2025.
               Group historyList = this.uiManager.createSideMenu(true);
               ImageItem remoteIcon = IconFactory.loadIcon("list_icon_11", false);
               ImageItem localIcon = IconFactory.loadIcon("panel_three_icon_05", false);

               for(int i = 0; i < this.historyStore.size(); ++i) {
                  CheckItem entry;
                  (entry = MenuController.createToggleItem((new StringBuffer()).append(this.historyStore.getItem(i).getTitleText()).append("-").append(this.historyStore.getItem(i).getSinger()).toString(), this.historyStore.getItem(i).isLocal()?localIcon:remoteIcon, false)).setData(this.historyStore.getItem(i));
                  historyList.add(entry);
               }

               if(historyList.getItemCount() > 0) {
                  this.uiManager.showSideDialog(true, 2, historyList, new ErrorInfo(Strings.get("m001"), 2025), this.uiManager.cancelItem);
                  return;
               }

               // With no history, a tip is shown instead of an empty menu.
               this.uiManager.showTip(1, false, Strings.get("t157"), this.uiManager.okItem, null);
               return;
            }
            case 2025: {
               // Plays the history entry selected in the side menu with restart true and
               // addToHistory false, so playing from history does not reorder the history.
               BaseScreen screen = AppContext.getInstance().getCurrentScreen();
               MenuController.refreshScreen();
               if(screen != null && screen instanceof Group) {
                  Object data;
                  if((data = ((Group)screen).getSelectedItem().getData()) != null && data instanceof TrackInfo) {
                     this.playSongs((TrackInfo)data, true, false);
                  }

                  return;
               }
               break;
            }
            case 2026:
               Counter.getInstance().menuCounts[126]++;
               // Opens the downloads list as an overlay with source type 40, so goBack later
               // restores the title stack as it was before.
               this.openPage(40, "110", "DOWNLOAD", 0, Strings.get("t109"), null, "", true);
               return;
            case 2027: {
               BaseScreen screen;
               // The details sheet from showSongInfo has its header at index 0, so the selected
               // index minus 1 is the storage index. For example, selecting the first size line
               // (index 1) picks storage 0 and the second (index 2) picks storage 1. A change is
               // stored in Config2 and a StorageChangeThread is started.
               int storage = ((Group)(screen = AppContext.getInstance().getCurrentScreen())).getSelectedIndex() - 1;
               if(Config2.getInstance().storageIndex != storage) {
                  Config2.getInstance().storageIndex = storage;
                  (new StorageChangeThread(this)).start();
               }

               TrackInfo song = (TrackInfo)screen.getData();
               DownloadTask task;
               // Without an existing task for this song and storage, a new task is created and
               // queued.
               if((task = DownloadManager.getInstance().findTask(song, Config2.getInstance().storageIndex)) == null) {
                  // For storage 0 a copy marked as a variant is queued, so the TrackInfo shown
                  // in the list is not modified.
                  if(Config2.getInstance().storageIndex == 0) {
                     TrackInfo copy = new TrackInfo();
                     song.copyTo(copy);
                     copy.setFavorite(true);
                     DownloadSource.enqueue(DownloadManager.getInstance().createTask(copy, Config2.getInstance().storageIndex));
                  } else {
                     DownloadSource.enqueue(DownloadManager.getInstance().createTask(song, Config2.getInstance().storageIndex));
                  }

                  this.uiManager.showTip(0, false, Strings.get("t006"), null, null);
                  return;
               }

               // State 6, the same state onItemSelected requires before playing a download task,
               // leads to a yes/no prompt whose first item carries 2023. Any other state only
               // shows a tip.
               if(task.getState() == 6) {
                  this.uiManager.showTip(1, false, Strings.get("t007"), new ErrorInfo("\u662f", 2023), new ErrorInfo("\u5426", 10002));
                  return;
               }

               this.uiManager.showTip(1, false, Strings.get("t008"), this.uiManager.okItem, null);
               return;
            }
            case 2036:
               if((item = this.currentList.getSelectedItem()) != null && item.getData() != null) {
                  String url;
                  if((url = ((TrackInfo)item.getData()).getName()) != null && url.length() > 0) {
                     if(!url.startsWith("http://")) {
                        url = (new StringBuffer()).append("http://").append(url).toString();
                     }

                     MQQMusic.openBrowser(url);
                  }

                  return;
               }
               break;
            default:
               // Unknown commands go to the page source, but only while the panel is active.
               if(this.isActive()) {
                  this.currentPage.source.handleCommand(command);
               }
               break;
         }

      }
   }

   /**
    * Moves one page forward or back. goToPage is called with skipSame true and rejects indexes
    * outside 1..pageCount, so the first and last pages stay put.
    */
   private void goToAdjacentPage(boolean forward) {
      int pageIndex = this.currentPage == null?1:this.currentPage.getPageIndex();
      this.goToPage(pageIndex + (forward?1:-1), true);
   }

   /**
    * The page source builds the menu from the current selection and page position; null is
    * returned when there is no page.
    */
   public final ErrorInfo[] createMenuItems() {
      if(this.currentPage == null) {
         return null;
      } else {
         int pageIndex = this.currentPage.getPageIndex();
         int pageCount = this.currentPage.getPageCount();
         BaseScreen selected = this.currentList == null?null:this.currentList.getSelectedItem();
         return this.currentPage.source.buildCommands(selected, pageIndex, pageCount);
      }
   }

   public final ErrorInfo createRootItem() {
      return this.currentPage.source.getDefaultCommand();
   }

   /**
    * Does nothing unless a loading dialog is open, so repeated calls are harmless. Otherwise it
    * clears the id, cancels the page request and refreshes the screen.
    */
   private void cancelLoading() {
      if(this.loadingId != -1) {
         this.loadingId = -1;
         this.currentPage.cancelRequest();
         MenuController.refreshScreen();
      }

   }

   /**
    * Marks footer entry 5 as selected and refreshes the page label and scroll tip each time the
    * panel is shown.
    */
   public final void onShow() {
      this.uiManager.footerBar.setSelected(5);
      this.showPageLabel();
      this.showTipIfNeeded();
   }

   private void showPageLabel() {
      if(this.currentPage != null) {
         this.getSharedMenu().setPlaceholder(this.currentPage.getPageLabel());
      }

   }

   /**
    * Types 0 (the root page) and 40 (downloads) are cached in recentItems; every other type uses
    * cachedPages.
    */
   public static boolean isRecentType(int sourceType) {
      switch(sourceType) {
         case 0:
         case 40:
            return true;
         default:
            return false;
      }
   }

   /**
    * Every type not listed, including 20 used for sub pages, falls back to the default delegate.
    */
   public static ScreenItemSource getSourceForType(int sourceType) {
      switch(sourceType) {
         case 0:
            return ScreenManager.getInstance();
         case 30:
            return ErrorReporter.getInstance();
         case 40:
            return DownloadSource.getInstance();
         default:
            return DefaultDelegate.getInstance();
      }
   }

   public final Group createEmptyList() {
      return MenuController.createList();
   }

   /**
    * When withRefresh is set, a refresh entry is added first, with a marker string as data that
    * onItemSelected checks. At most the first 1000 entries are added.
    */
   public final Group createResultList(Vector entries, boolean withRefresh, String tag) {
      Group list;
      (list = MenuController.createList()).focusable = true;
      if(withRefresh) {
         CheckItem refreshItem;
         (refreshItem = MenuController.createToggleItem(Strings.get("t175"), IconFactory.loadIcon("panel_one_icon", false), false)).setData("REFULSH");
         list.add(refreshItem);
      }

      this.fillList(list, 0, 1000, entries, tag);
      return list;
   }

   public final Group createListRange(int from, int to, Vector entries, String tag) {
      Group list;
      (list = MenuController.createList()).focusable = true;
      this.fillList(list, from, to, entries, tag);
      return list;
   }

   /**
    * Parses each XML entry in [from, to) into a TrackInfo and adds a widget chosen by its type.
    * The range is clamped to the vector, and a null vector adds nothing.
    */
   private void fillList(Group list, int from, int to, Vector entries, String tag) {
      try {
         int start = Math.max(0, from);
         // Clamps the range to the vector: from -2, to 50 and 10 entries give indexes 0 to 9. A
         // null vector makes end 0, so the loop never runs.
         int end = Math.min(entries == null?0:entries.size(), to);
         if(entries != null) {
            Vector bannerNames = new Vector();

            for(int i = start; i < end; ++i) {
               TrackInfo item = new TrackInfo();
               if(this.columnNames == null) {
                  this.columnNames = new Vector();
                  this.columnNames.addElement("type");
                  this.columnNames.addElement("act");
                  this.columnNames.addElement("cid");
                  this.columnNames.addElement("gt");
                  this.columnNames.addElement("gl");
                  this.columnNames.addElement("href1");
                  this.columnNames.addElement("href2");
                  this.columnNames.addElement("href3");
                  this.columnNames.addElement("info1");
                  this.columnNames.addElement("info2");
                  this.columnNames.addElement("info3");
                  this.columnNames.addElement("txt");
                  this.columnNames.addElement("size1");
                  this.columnNames.addElement("size2");
                  this.columnNames.addElement("path");
                  this.columnNames.addElement("href4");
               }

               try {
                  // The parser returns one vector per column name, in columnNames order. Columns 7
                  // and 11 are never read below.
                  Vector[] columns = XmlReader.getInstance().parse((String)entries.elementAt(i), this.columnNames);
                  // A missing or non-numeric type throws to the per-entry catch below, so that
                  // entry gets no widget and the loop moves on.
                  int type = Integer.parseInt((String)columns[0].elementAt(0));
                  item.setIndex(type);

                  // Each optional column has its own try, so a missing column or a bad value
                  // leaves only that one field unset.
                  try {
                     Object value;
                     if((value = columns[1].elementAt(0)) != null) {
                        item.setSourceType((String)value);
                     }
                  } catch (Exception e) {
                     ;
                  }

                  try {
                     Object value;
                     if((value = columns[2].elementAt(0)) != null) {
                        item.setMediaId((String)value);
                     }
                  } catch (Exception e) {
                     ;
                  }

                  try {
                     Object value;
                     if((value = columns[3].elementAt(0)) != null) {
                        item.setQuality((String)value);
                     }
                  } catch (Exception e) {
                     ;
                  }

                  try {
                     Object value;
                     if((value = columns[4].elementAt(0)) != null) {
                        // Types 6 and 9 pass true to this setter and to the three text setters
                        // below.
                        item.setPathOrKey((String)value, type == 6 || type == 9);
                     }
                  } catch (Exception e) {
                     ;
                  }

                  try {
                     Object value;
                     if((value = columns[8].elementAt(0)) != null) {
                        // These text columns are decoded with Codec and then read as UTF-8; a
                        // decode failure leaves the field unset.
                        item.setArtist(new String(Codec.decode((String)value), "UTF-8"), type == 6 || type == 9);
                     }
                  } catch (Exception e) {
                     ;
                  }

                  try {
                     Object value;
                     if((value = columns[9].elementAt(0)) != null) {
                        item.setTitle(new String(Codec.decode((String)value), "UTF-8"), type == 6 || type == 9);
                     }
                  } catch (Exception e) {
                     ;
                  }

                  try {
                     Object value;
                     if((value = columns[10].elementAt(0)) != null) {
                        item.setSubtitle(new String(Codec.decode((String)value), "UTF-8"), type == 6 || type == 9);
                     }
                  } catch (Exception e) {
                     ;
                  }

                  try {
                     Object value;
                     if((value = columns[12].elementAt(0)) != null) {
                        // Sizes must parse as a long; a non-numeric value leaves the size unset.
                        item.setFileSize(Long.parseLong((String)value));
                     }
                  } catch (Exception e) {
                     ;
                  }

                  try {
                     Object value;
                     if((value = columns[13].elementAt(0)) != null) {
                        item.setAltFileSize(Long.parseLong((String)value));
                     }
                  } catch (Exception e) {
                     ;
                  }

                  // Both links default to "" so setUrls always gets non-null strings even when the
                  // columns are missing.
                  String firstLink = "";
                  String secondLink = "";

                  try {
                     Object value;
                     if((value = columns[5].elementAt(0)) != null) {
                        firstLink = (String)value;
                     }
                  } catch (Exception e) {
                     ;
                  }

                  try {
                     Object value;
                     if((value = columns[6].elementAt(0)) != null) {
                        secondLink = (String)value;
                     }
                  } catch (Exception e) {
                     ;
                  }

                  item.setUrls(firstLink, secondLink);
                  String fourthLink = "";

                  try {
                     Object value;
                     if((value = columns[15].elementAt(0)) != null) {
                        fourthLink = (String)value;
                     }
                  } catch (Exception e) {
                     ;
                  }

                  // This name is what onSelect case 2036 and buildCommands later treat as the
                  // item's URL.
                  item.setName(fourthLink);

                  try {
                     Object value;
                     if((value = columns[14].elementAt(0)) != null) {
                        item.setDefaultName(new String(Codec.decode((String)value), "UTF-8"));
                     }
                  } catch (Exception e) {
                     ;
                  }

                  // The widget kind depends on the type column; types not listed below add no
                  // widget, but the item is still tagged.
                  switch(type) {
                     case 1: {
                        SearchField searchField = new SearchField((ImageItem)null, 0, 30, new SearchFieldHandler());
                        int[] margins = new int[]{0, 0, 0, 0};
                        int[] padding = new int[]{5, 0, 35, 0};
                        LayoutItem normalLayout = new LayoutItem(margins, padding, linkBg);
                        LayoutItem focusedLayout = new LayoutItem(margins, padding, MenuController.list_focus02);
                        normalLayout.trailing = searchBg;
                        normalLayout.paddings = new int[]{5, 0, 25, 0};
                        focusedLayout.trailing = searchBg;
                        focusedLayout.paddings = new int[]{5, 0, 25, 0};
                        searchField.setHeight(MenuController.list_focus02.getHeight());
                        searchField.setLayouts(new LayoutItem[]{normalLayout, null, focusedLayout});
                        // iconBg is a single static image, so these alignment and size changes are
                        // applied to the same object for every search field built.
                        iconBg.alignRight(2);
                        iconBg.setWidth(iconBg.getPreferredHeight() + 5);
                        iconBg.setHeight(MenuController.list_focus02.getHeight());
                        searchField.addImage(iconBg, 0, true, 5);
                        searchField.setLines(1);
                        searchField.setText(Strings.get("t108"));
                        searchField.getInput().setHint(Strings.get("t167"));
                        searchField.getInput().editable = false;
                        searchField.expandable = true;
                        // The last type 1 entry built is kept in the static lastSearchField.
                        lastSearchField = searchField;
                        searchField.setData(item);
                        list.add(searchField);
                        break;
                     }
                     case 2: {
                        BaseScreen textItem;
                        (textItem = MenuController.createTextItem(item.getArtist(), false, true)).setFocusable(false);
                        textItem.setData(item);
                        list.add(textItem);
                        break;
                     }
                     case 3:
                     case 5: {
                        LinkItem link;
                        (link = MenuController.createTextItem(item.getDisplayName(), true, false)).setData(item);
                        list.add(link);
                        break;
                     }
                     case 4:
                     case 6:
                     case 7:
                     case 8: {
                        ImageItem icon;
                        // The icon depends on the type first, then on the quality value: 2 and 1
                        // each have their own icon, and anything else gets list_icon06.
                        if(type == 6) {
                           icon = MenuController.listIcon11Alt;
                        } else if(item.getQuality() == 2) {
                           icon = MenuController.panelThreeIcon02;
                        } else if(item.getQuality() == 1) {
                           icon = MenuController.panelThreeIcon01;
                        } else {
                           icon = MenuController.list_icon06;
                        }

                        CheckItem checkItem;
                        (checkItem = MenuController.createToggleItem(item.getDisplayName(), icon, false)).setData(item);
                        list.add(checkItem);
                        break;
                     }
                     case 9:
                        list.add(this.uiManager.buildSongRow(item, item.isLocal()?MenuController.listIcon08:MenuController.listIcon11, true));
                        break;
                     case 10: {
                        // Collects the file name after the last '/', e.g. "a/b/c.png" gives
                        // "c.png"; empty paths and paths ending in '/' add no name.
                        String imagePath = item.getDefaultName();
                        BannerImageItem banner = new BannerImageItem(imagePath);
                        if(imagePath != null && imagePath.length() > 0 && !imagePath.endsWith("/")) {
                           bannerNames.addElement(imagePath.substring(imagePath.lastIndexOf('/') + 1));
                        }

                        banner.setData(item);
                        list.add(banner);
                        break;
                     }
                     default:
                        break;
                  }

                  // The tag is stored as the category, which onItemSelected later passes as extra
                  // when it opens a sub page.
                  item.setCategory(tag);
               } catch (Exception e) {
                  ;
               }
            }

            // Only the first list that contains banners starts a fetch; banners in lists built
            // later do not start another.
            if(!this.fetchStarted && bannerNames.size() > 0) {
               this.fetchStarted = true;
               (new BannerFetchThread(this, bannerNames)).start();
            }
         }
      } catch (Exception e) {
         ;
      }

   }

   /**
    * Check, link and banner items are routed by their TrackInfo index. Other items are routed by
    * their widget type. Non-TrackInfo data on the first group must be a String.
    */
   public final boolean onItemSelected(Group list) {
      BaseScreen selected;
      if((selected = list.getSelectedItem()) != null) {
         // Check, link and banner items skip this branch and go to the TrackInfo routing in the
         // else part.
         if(!(selected instanceof CheckItem) && !(selected instanceof LinkItem) && !(selected instanceof BannerImageItem)) {
            if(selected instanceof SearchField) {
               ((SearchField)selected).open();
            } else if(selected instanceof ListRow) {
               Object data;
               if((data = selected.getData()) != null && data instanceof TrackInfo) {
                  TrackInfo song;
                  // Local tracks open the details sheet instead of playing.
                  if((song = (TrackInfo)data).isLocal()) {
                     return showSongInfo(song);
                  }

                  return this.playSongs(song, false, true);
               }
            } else if(selected instanceof DownloadTaskItem) {
               DownloadTaskItem taskItem;
               Object data;
               // A download task item plays only when its task is in state 6 and it carries a
               // TrackInfo.
               if((taskItem = (DownloadTaskItem)selected).task.getState() == 6 && (data = taskItem.getData()) != null && data instanceof TrackInfo) {
                  return this.playSongs((TrackInfo)data, true, false);
               }
            } else if(selected instanceof HomeRequest) {
               this.refreshPage();
            }
         } else {
            Object data;
            if((data = selected.getData()) != null) {
               if(data instanceof TrackInfo) {
                  TrackInfo content;
                  // Indexes 3, 4, 5, 7 and 8 open a type 20 sub page built from the item's media
                  // id, path, quality, display text and category.
                  switch((content = (TrackInfo)data).getIndex()) {
                     case 3:
                     case 4:
                     case 5:
                     case 7:
                     case 8:
                        instance.openPage(20, content.getMediaId(), content.getPath(), content.getQuality(), content.getDisplayText(), null, content.getCategory(), false);
                        break;
                     case 6:
                        if(content.isLocal()) {
                           return showSongInfo(content);
                        }

                        return this.playSongs(content, false, true);
                     case 10:
                        // Banners whose source type is 0 open a sub page; any other banner plays
                        // its track.
                        if(content.getSourceType() == 0) {
                           instance.openPage(20, content.getMediaId(), content.getPath(), content.getQuality(), content.getDisplayText(), null, content.getCategory(), false);
                           break;
                        }

                        return this.playSongs(content, false, true);
                     default:
                        break;
                  }

                  // Any TrackInfo item counts as handled, including indexes with no action.
                  return true;
               }

               if(((String)data).equals("REFULSH")) {
                  this.refreshPage();
               }
            }
         }
      }

      return false;
   }

   /**
    * Builds the details sheet: a header with "title-singer" (the singer is appended only when it
    * is not blank), one or two size lines, and a footer. Its confirm item is 2027, which turns the
    * selected line into a storage index.
    */
   private static boolean showSongInfo(TrackInfo song) {
      SelectableList details;
      (details = new SelectableList()).autoAdvance = true;
      details.cyclic = true;
      details.setLayout(MenuController.getInstance().panelThreeBorder);
      StringBuffer name = new StringBuffer(song.getTitleText());
      if(song.getSinger() != null && !song.getSinger().trim().equals("")) {
         name.append("-").append(song.getSinger());
      }

      ListLayer header;
      (header = new ListLayer((new StringBuffer()).append(name.toString()).append("\n").toString())).setFocusable(false);
      details.add(header);
      StringBuffer sizeLine = (new StringBuffer()).append(Strings.get("t170")).append(" ");
      MenuController.getInstance();
      // Sizes are shifted right by 10, dividing by 1024, e.g. 5,242,880 bytes gives 5120.
      details.add(new DotIcon(sizeLine.append((Object)MenuController.formatSize(song.getAltFileSize() >> 10)).toString()));
      // The second size line exists only for non-local songs, so a local song's sheet has a single
      // size line at index 1.
      if(!song.isLocal()) {
         StringBuffer altSizeLine = (new StringBuffer()).append(Strings.get("t171")).append(" ");
         MenuController.getInstance();
         details.add(new DotIcon(altSizeLine.append((Object)MenuController.formatSize(song.getEffectiveFileSize() >> 10)).toString()));
      }

      ListLayer footer;
      (footer = new ListLayer(Strings.get("t169"))).setFocusable(false);
      details.add(footer);
      // The initial selection matches the storage choice: index 1 (storage 0) for local songs or
      // when storage 0 is set, index 2 (storage 1) otherwise.
      if(song.isLocal()) {
         details.setSelectedIndex(1);
      } else if(Config2.getInstance().storageIndex == 0) {
         details.setSelectedIndex(1);
      } else {
         details.setSelectedIndex(2);
      }

      details.setData(song);
      MenuController.getInstance().showSideDialog(true, 2, details, new ErrorInfo(Strings.get("m057"), 2027), MenuController.getInstance().cancelItem);
      return true;
   }

   /**
    * Starts playback of a song on the online playlist. restart forces a stop first, and
    * addToHistory moves the song to the front of the history. Returns false only when the player
    * is already marked active, and true otherwise, even when an exception was logged.
    */
   public final boolean playSongs(TrackInfo song, boolean restart, boolean addToHistory) {
      try {
         AudioPlayer player;
         // The active flag guards against overlapping starts: a second call made while it is set
         // returns at once.
         if((player = AudioPlayer.getInstance()).active) {
            return false;
         }

         player.active = true;
         // Playback is stopped when restarting or when the player is on a list other than the
         // online one. The 200 ms pause only follows a list change.
         boolean listChanged = AudioPlayer.getInstance().getPlayList() != AppState.getInstance().getOnlinePlayList();
         if(restart || listChanged) {
            AudioPlayer.getInstance().stopMusic2();
         }

         if(listChanged) {
            try {
               Thread.sleep(200L);
            } catch (Exception e) {
               ;
            }
         }

         ItemState message = new ItemState();
         TrackInfo registered;
         // An already registered TrackInfo with the same playback key is reused unless it is in
         // mode five; otherwise this song is registered.
         if((registered = ObjectRegistry.find(song.getPlaybackKey(false))) != null && !registered.isModeFive()) {
            song = registered;
         } else {
            ObjectRegistry.register(song);
         }

         message.setTrack(song);
         if(addToHistory) {
            if(song != null) {
               // Keeps at most 20 entries, with no duplicates and the newest first. For example,
               // with 20 entries and the song at index 5: index 19 is removed, then index 5, and
               // the song is inserted at 0, giving 19 entries.
               if(instance.historyStore.size() >= 20) {
                  instance.historyStore.remove(19);
               }

               int index;
               if((index = instance.historyStore.indexOf(song)) != -1) {
                  instance.historyStore.remove(index);
               }

               instance.historyStore.insert(0, song);
               instance.historyStore.save();
            }
         }

         message.listenMode = 1;
         message.listName = AppState.onlineList;
         // Sends code 100 when the same track is already current on the online list and code 112
         // otherwise.
         if(AudioPlayer.getInstance().getPlayList() == AppState.getInstance().getOnlinePlayList() && song.equals(AudioPlayer.getInstance().getCurrentTrack())) {
            dispatch(message, 100, null);
         } else {
            dispatch(message, 112, null);
         }

         // Registers the controller as the player's view.
         AudioPlayer.getInstance().setView(instance);
      } catch (Exception e) {
         Log.error((new StringBuffer()).append("playForSongs:").append(e.toString()).toString());
      }

      return true;
   }

   private static void dispatch(Message message, int code, Listener handler) {
      message.type = code;
      message.setListener(handler);
      MessageDispatcher.process(message);
   }

   public final void onClose() {
   }

   /**
    * Updates the icon of the first item in the current page's list that holds this track, using
    * the same row/check-item rules as refreshList. While the player is in a playing state the icon
    * follows the player state; otherwise it follows the track's listen mode.
    */
   public final void onCommand(Action source, TrackInfo track) {
      Group list;
      if((list = this.currentPage.getCurrentPage()) != null) {
         for(int i = 0; i < list.getItemCount(); ++i) {
            BaseScreen item;
            Object data;
            if((item = list.getChild(i)) != null && (data = item.getData()) != null && data instanceof TrackInfo && data.equals(track) && (item instanceof ListRow || item instanceof CheckItem && (track.getSourceType() == 1 || track.getSourceType() == 3))) {
               boolean isRow = item instanceof ListRow;
               ImageItem icon;
               if(MenuController.isPlayingState()) {
                  icon = MenuController.getIconFor(AudioPlayer.getInstance().getState(), isRow, true);
               } else {
                  icon = MenuController.getIconForMode(track.getListenMode(), isRow, true);
               }

               if(item instanceof ListRow) {
                  ((ListRow)item).setImage(icon);
               } else if(item instanceof CheckItem) {
                  ((CheckItem)item).setImage(icon);
               }
               break;
            }
         }
      }

   }

   private void loadHistory() {
      try {
         // keeps the IOException handler valid for the compiler
         if(false) {
            throw (IOException)null;
         }

         // A load failure is printed and leaves the history in whatever state load left it.
         this.historyStore.load();
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   /**
    * Linear search over the slots for a matching key and type; it returns null when the store is
    * not loaded or the key is null.
    */
   public final CachedRecord findNetList(String key, int type) {
      if(this.netListStore != null && key != null) {
         for(int i = 0; i < this.netListStore.length; ++i) {
            if(this.netListStore[i].key.equals(key) && this.netListStore[i].type == type) {
               return this.netListStore[i];
            }
         }
      }

      return null;
   }

   /**
    * Allocates the slots once, then fills slot i from stored record i. Records beyond the slot
    * count are ignored, and a missing store leaves the slots empty. sequence ends as the largest
    * stored sequence, so new records get higher numbers.
    */
   private void initNetLists() {
      if(this.netListStore == null) {
         this.netListStore = new CachedRecord[cacheSlotCount];

         for(int i = 0; i < this.netListStore.length; ++i) {
            this.netListStore[i] = new CachedRecord();
         }
      }

      RecordStoreHelper store = new RecordStoreHelper();

      try {
         // Opened with false, so a store that does not exist yet is not created here.
         if(store.open("NETLISTRMS", false)) {
            Vector records = store.readAll();

            for(int i = 0; i < this.netListStore.length; ++i) {
               if(i < records.size() && records.elementAt(i) != null) {
                  this.netListStore[i].load((byte[])records.elementAt(i));
                  this.sequence = Math.max(this.netListStore[i].sequence, this.sequence);
               }
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         store.close();
      }

   }

   /**
    * Stores data under key and type, then writes all slots back to the record store. Null key or
    * data does nothing.
    */
   public final void saveNetList(String key, int type, byte[] data, boolean pinned) {
      if(key != null && data != null) {
         if(this.netListStore == null) {
            this.initNetLists();
         }

         try {
            int i;
            // An existing record is updated in place. Its sequence is not changed, so updating a
            // record does not make it newer for eviction.
            for(i = 0; i < this.netListStore.length; ++i) {
               if(this.netListStore[i].key.equals(key) && this.netListStore[i].type == type) {
                  this.netListStore[i].pinned = pinned;
                  this.netListStore[i].content = new String(data);
                  this.netListStore[i].savedAt = Preferences.now();
                  break;
               }
            }

            // No match was found: the first free slot (sequence 0) is taken. While scanning, the
            // unpinned slot with the lowest sequence is also tracked as a fallback.
            if(i == this.netListStore.length) {
               int oldest = -1;
               int oldestSequence = Integer.MAX_VALUE;

               for(int slot = 0; slot < this.netListStore.length; ++slot) {
                  if(this.netListStore[slot].sequence == 0) {
                     ++this.sequence;
                     this.netListStore[slot].sequence = this.sequence;
                     this.netListStore[slot].pinned = pinned;
                     this.netListStore[slot].key = key;
                     this.netListStore[slot].type = type;
                     this.netListStore[slot].content = new String(data);
                     this.netListStore[slot].savedAt = Preferences.now();
                     // A free slot was used, so the fallback replacement below must not run.
                     oldest = -1;
                     break;
                  }

                  if(!this.netListStore[slot].pinned && oldestSequence > this.netListStore[slot].sequence) {
                     oldestSequence = this.netListStore[slot].sequence;
                     oldest = slot;
                  }
               }

               // every slot is taken: replace the oldest unpinned one
               if(oldest >= 0) {
                  ++this.sequence;
                  this.netListStore[oldest].sequence = this.sequence;
                  this.netListStore[oldest].pinned = pinned;
                  this.netListStore[oldest].key = key;
                  this.netListStore[oldest].type = type;
                  this.netListStore[oldest].content = new String(data);
                  this.netListStore[oldest].savedAt = Preferences.now();
               }
            }
         } catch (Throwable t) {
            // On failure the slots are still written back before the error is rethrown.
            RecordStoreHelper store = new RecordStoreHelper();

            try {
               store.open("NETLISTRMS", true);
               store.writeAll(this.netListStore);
            } catch (Exception e) {
               e.printStackTrace();
            } finally {
               store.close();
            }

            throw t;
         }

         // The whole slot array is rewritten, opening the store with true, after every save.
         RecordStoreHelper store = new RecordStoreHelper();

         try {
            store.open("NETLISTRMS", true);
            store.writeAll(this.netListStore);
         } catch (Exception e) {
            e.printStackTrace();
         } finally {
            store.close();
         }

      }
   }

   /**
    * Builds the command array in two passes: the first counts the slots and the second fills them,
    * so both passes must test exactly the same conditions. For example, a category 1 item with a
    * URL on page 2 of 3, with a selection and withHistory, gives 4 + 1 + 1 + 1 + 1 + 2 = 10 slots:
    * toggle, collect, download song, browse, previous, next, refresh, history, downloads page and share.
    */
   public static ErrorInfo[] buildCommands(BaseScreen selected, int pageIndex, int pageCount, boolean withHistory) {
      int count = 0;
      Object data;
      String url;
      if(selected != null && (data = selected.getData()) != null && data instanceof TrackInfo) {
         int category;
         // Category 0 gets one slot; category 2 gets one plus one for a URL; any other category
         // gets three plus one for a URL.
         if((category = ((TrackInfo)data).getSourceType()) == 0) {
            ++count;
         } else if(category == 2) {
            ++count;
            if((url = ((TrackInfo)selected.getData()).getName()) != null && url.length() > 0) {
               ++count;
            }
         } else {
            count += 3;
            if((url = ((TrackInfo)selected.getData()).getName()) != null && url.length() > 0) {
               ++count;
            }
         }
      }

      if(pageIndex > 1) {
         ++count;
      }

      if(pageIndex < pageCount) {
         ++count;
      }

      // Refresh is always offered, so with no selection on page 1 of 1 the array holds only the
      // refresh command.
      ++count;
      // Download and share are counted for any non-null selection, even one whose data is not a
      // TrackInfo, and the fill pass below does the same.
      if(selected != null) {
         if(withHistory) {
            ++count;
         }

         count += 2;
      }

      ErrorInfo[] commands = new ErrorInfo[count];
      int index = 0;
      Object selectedData;
      // The fill pass repeats the counting tests above in the same order, so index ends at the
      // slot reserved for the last command.
      if(selected != null && (selectedData = selected.getData()) != null && selectedData instanceof TrackInfo) {
         int category;
         if((category = ((TrackInfo)selectedData).getSourceType()) == 0) {
            ++index;
            commands[0] = openCommand;
         } else if(category == 2) {
            ++index;
            commands[0] = downloadSongCommand;
            if((url = ((TrackInfo)selected.getData()).getName()) != null && url.length() > 0) {
               ++index;
               commands[1] = browseCommand;
            }
         } else {
            ++index;
            // getInstance is used so the toggle label reflects the controller's current selection
            // and player state.
            commands[0] = getInstance().getPlayToggleCommand();
            ++index;
            commands[1] = collectCommand;
            ++index;
            commands[2] = downloadSongCommand;
            if((url = ((TrackInfo)selected.getData()).getName()) != null && url.length() > 0) {
               ++index;
               commands[3] = browseCommand;
            }
         }
      }

      if(pageIndex > 1) {
         commands[index++] = previousCommand;
      }

      if(pageIndex < pageCount) {
         commands[index++] = nextCommand;
      }

      commands[index++] = refreshCommand;
      if(selected != null) {
         if(withHistory) {
            commands[index++] = historyCommand;
         }

         commands[index++] = downloadsPageCommand;
         // The exit item takes the final slot, so index is not advanced after it.
         commands[index] = MenuController.getInstance().exitItem;
      }

      return commands;
   }

}
