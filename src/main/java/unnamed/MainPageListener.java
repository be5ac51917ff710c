package unnamed;

/**
 * Collects the song selected in the online list into the play list picked in the play-list picker.
 */
final class MainPageListener implements PlayerListener {
    private final MainPageController controller;

    MainPageListener(MainPageController controller) {
        this.controller = controller;
    }

    /**
     * The picked row carries its play list as data. A song already in that list is not added
     * twice. The picker is closed whenever a selection is handled.
     */
    public final boolean onResult(BaseScreen item, int action, int state) {
        if (action != 15 || state != 0 || item == null || !(item.getData() instanceof Action)) {
            return false;
        }
        Group list = this.controller.getCurrentPage().getCurrentPage();
        BaseScreen selected;
        if (list == null || (selected = list.getSelectedItem()) == null || !(selected.getData() instanceof TrackInfo)) {
            return false;
        }
        Action playList = (Action) item.getData();
        TrackInfo song = (TrackInfo) selected.getData();
        if (playList.indexOf(song) == -1) {
            playList.add(song);
            playList.save();
        }
        MenuController.refreshScreen();
        return true;
    }
}
