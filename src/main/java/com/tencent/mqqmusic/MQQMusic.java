package com.tencent.mqqmusic;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.AlbumArtLoader;
import unnamed.AppContext;
import unnamed.AppState;
import unnamed.AudioPlayer;
import unnamed.CommandHandler;
import unnamed.Config2;
import unnamed.DeviceInfoReporter;
import unnamed.DialogUtil;
import unnamed.DownloadManager;
import unnamed.DownloadManager2;
import unnamed.FilePathManager;
import unnamed.HomeScreen;
import unnamed.LyricLoadHandler;
import unnamed.LyricStore;
import unnamed.MessageDispatcher;
import unnamed.SaveTask;
import unnamed.StartupCheck;

/**
 * The MIDlet: starts the application (checks, configuration, screen, stored data, message
 * handlers, home screen), saves the state when it quits, and hands web links to the platform.
 */
public final class MQQMusic extends MIDlet {
    private static MQQMusic instance;
    private boolean started;
    private boolean quitting;

    public MQQMusic() {
        instance = this;
    }

    protected final void startApp() throws MIDletStateChangeException {
        if (this.started) {
            AppContext.getInstance().goBack();
            return;
        }
        this.started = true;
        String server = getAppProperty(ResourceKeys.SERVER_PROPERTY);
        if (server != null) {
            ResourceKeys.setServerUrl(server);
        }
        StartupCheck.verify();
        Config2.getInstance();
        FilePathManager.locateStorage();
        AppContext.getInstance().start(Display.getDisplay(this));

        LyricStore.getInstance().load();
        DownloadManager.getInstance().loadTasks();
        AppState.getInstance();

        MessageDispatcher.register(CommandHandler.getInstance());
        MessageDispatcher.register(new LyricLoadHandler());
        MessageDispatcher.register(new AlbumArtLoader());
        MessageDispatcher.register(new DeviceInfoReporter());
        MessageDispatcher.register(DialogUtil.getInstance());
        MessageDispatcher.start();

        DownloadManager2.getInstance().switchTo(0);
        AudioPlayer.getInstance().restore();
        // The intro dialog comes up until it has been accepted once.
        if (StartupCheck.licenseInvalid || !Config2.getInstance().exiting) {
            HomeScreen.rebuild().showOptionsDialog();
        }
    }

    protected final void pauseApp() {
    }

    protected final void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        saveState();
    }

    /**
     * Stops the music scan and playback, then saves the configuration, play info, playing list,
     * download list and the album-art index. Runs once, whichever path ends the application first.
     */
    private synchronized void saveState() {
        if (this.quitting) {
            return;
        }
        this.quitting = true;
        try {
            DialogUtil.cancel();
            AudioPlayer.getInstance().stopMusic2();
            Thread saver = AppState.getInstance().saveAll();
            DownloadManager.getInstance().saveTasks();
            Thread index = new SaveTask(LyricStore.getInstance(), (byte) 2);
            index.start();
            saver.join();
            index.join();
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppContext.getInstance().stop();
    }

    /**
     * Saves the state and ends the application; any thread may call it.
     */
    public static void quitApp() {
        MQQMusic midlet = instance;
        if (midlet != null) {
            midlet.saveState();
            midlet.notifyDestroyed();
        }
    }

    /**
     * Opens the address in the phone's browser; when the platform can only do that after the
     * application has ended, the application quits.
     */
    public static void openBrowser(String url) {
        MQQMusic midlet = instance;
        if (midlet == null) {
            return;
        }
        try {
            if (midlet.platformRequest(url)) {
                quitApp();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the download page of the latest version.
     */
    public static void doUpdate() {
        openBrowser(ResourceKeys.serverUrl + "/update");
    }
}
