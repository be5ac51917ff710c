package unnamed;

/**
 * Page source of the download page (source type 40, "DOWNLOAD"): one DownloadTaskItem row per
 * task that DownloadManager knows. The list is built here, so no request is sent. The page keeps
 * its list while away, and enqueue adds the rows of new tasks to it. The commands pause, start,
 * retry, remove or delete the selected download; a finished one plays when selected.
 */
public final class DownloadSource implements ScreenItemSource {
    private static DownloadSource instance;
    private final ErrorInfo pauseCommand = new ErrorInfo(Strings.get("m101"), 3240);
    private final ErrorInfo startCommand = new ErrorInfo(Strings.get("m102"), 3241);
    private final ErrorInfo retryCommand = new ErrorInfo(Strings.get("m103"), 3242);
    private final ErrorInfo removeCommand = new ErrorInfo(Strings.get("m104"), 3243);
    private final ErrorInfo deleteCommand = new ErrorInfo(Strings.get("m105"), 3244);
    /**
     * The list last handed to the page, or null before the page was first opened.
     */
    private Group list;

    public static synchronized DownloadSource getInstance() {
        if (instance == null) {
            instance = new DownloadSource();
        }
        return instance;
    }

    private DownloadSource() {
    }

    /**
     * Adds the row of a task just created, once the page's list exists; before that the task is
     * picked up when the list is built.
     */
    public static void enqueue(DownloadTask task) {
        Group shown = getInstance().list;
        if (task != null && shown != null) {
            shown.add(new DownloadTaskItem(task));
            shown.refreshLayout();
        }
    }

    public final Group getRecord() {
        this.list = MainPageController.getInstance().createEmptyList();
        this.fill();
        return this.list;
    }

    private void fill() {
        TaskQueue tasks = DownloadManager.getInstance().getTaskList();
        for (int i = 0; i < tasks.size(); i++) {
            this.list.add(new DownloadTaskItem((DownloadTask) tasks.get(i)));
        }
    }

    /**
     * The commands follow the selected task's state: 1 to 3 waiting or running, 4 and 5 paused or
     * stopped, 6 finished, 7 failed. Without a selected task there is no menu.
     */
    public final ErrorInfo[] buildCommands(BaseScreen screen, int page, int pageCount) {
        if (!(screen instanceof DownloadTaskItem)) {
            return null;
        }
        ErrorInfo first;
        switch (((DownloadTaskItem) screen).task.getState()) {
            case 4:
            case 5:
                first = this.startCommand;
                break;
            case 6:
                first = MainPageController.getInstance().getPlayToggleCommand();
                break;
            case 7:
                first = this.retryCommand;
                break;
            default:
                first = this.pauseCommand;
                break;
        }
        return new ErrorInfo[]{first, this.removeCommand, this.deleteCommand};
    }

    public final ErrorInfo getDefaultCommand() {
        return MainPageController.backCommand;
    }

    public final void handleCommand(int command) {
        BaseScreen selected = this.list == null ? null : this.list.getSelectedItem();
        if (!(selected instanceof DownloadTaskItem)) {
            return;
        }
        DownloadTask task = ((DownloadTaskItem) selected).task;
        DownloadManager manager = DownloadManager.getInstance();
        switch (command) {
            case 3240:
                manager.detachTask(task, true);
                break;
            case 3241:
                manager.startTask(task, false);
                manager.saveTasksAsync(false);
                break;
            case 3242:
                manager.retryTask(task);
                break;
            case 3243:
            case 3244:
                if (command == 3243) {
                    manager.cancelTask(task);
                } else {
                    manager.restartTask(task);
                }
                // The rows are rebuilt without the task; the selection stays on the same place.
                int index = this.list.getSelectedIndex();
                this.list.removeAllChildren();
                this.fill();
                this.list.setSelectedIndex(index < this.list.getItemCount() ? index : this.list.getItemCount() - 1);
                this.list.refreshLayout();
                break;
            default:
                return;
        }
        MainPageController.getInstance().refreshMenu();
    }

    public final boolean onResult(Group group, int action, int status) {
        return action == 15 && status == 0 ? MainPageController.getInstance().onItemSelected(group) : false;
    }

    /**
     * The page is built locally, so nothing is requested.
     */
    public final String buildReport(int code, int subCode, LyricPage page, Object payload) {
        return null;
    }

    public final int getPageStep() {
        return 1;
    }

    public final int getPageLength() {
        return 30;
    }

    public final boolean keepsPage() {
        return true;
    }

    public final boolean cachesFirstBlock() {
        return false;
    }

    public final Widget createMessageView() {
        return null;
    }
}
