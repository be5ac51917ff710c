package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;

/**
 * The application's one full-screen Canvas. It holds the current panel and a stack of layers
 * above it (dialogs, popups and the soft-key menus), paints them, runs the tick thread that
 * updates and repaints them, and turns device keys into the internal key codes (digits 0-9, *
 * 23, # 24, 12 up, 14 left, 15 fire, 16 right, 18 down) with an action (0 press, 1 release, 2
 * repeat, 3 release after a hold). The soft keys are handled here: the left one opens the panel's
 * menu or picks a dialog's first option, the right one picks the root item or the second option.
 */
public final class AppContext extends Canvas implements Runnable, CommandListener {
    /** Marks "the whole screen" in dirty areas; compared by identity. */
    public static final Rect fullScreenRect = new Rect(0, 0, 32767, 32767);
    private static final int TICK_MS = 50;
    private static final int HOLD_MS = 500;
    private static final int REPEAT_MS = 150;
    private static final int SOFT_LEFT = -6;
    private static final int SOFT_RIGHT = -7;
    private static AppContext instance;

    private Display display;
    private MenuPanel panel;
    private final Vector layers = new Vector();
    private int nextId = 1;
    private ErrorInfo[] menuItems;
    private ErrorInfo rootItem;
    private boolean running;
    private int heldKey = Integer.MIN_VALUE;
    private long heldSince;
    private long lastRepeat;
    private boolean held;
    private int statusUpdate;
    private long statusClearAt = -1L;
    private TextBoxHandler textBoxHandler;

    /** One layer above the panel: a dialog, a popup or one level of the soft-key menu. */
    private static final class Layer {
        BaseScreen content;
        int id;
        ErrorInfo left;
        ErrorInfo right;
        boolean popup;
        int menuLevel = -1;
        int selected;
        long closeAt = -1L;
    }

    private AppContext() {
        setFullScreenMode(true);
    }

    public static synchronized AppContext getInstance() {
        if (instance == null) {
            instance = new AppContext();
        }
        return instance;
    }

    /**
     * Takes the display, makes the canvas current and starts the tick thread.
     */
    public final void start(Display display) {
        this.display = display;
        display.setCurrent(this);
        if (!this.running) {
            this.running = true;
            new Thread(this).start();
        }
    }

    public final void stop() {
        this.running = false;
    }

    /**
     * Null until start has run.
     */
    public final Display getDisplay() {
        return this.display;
    }

    /**
     * Returns from a native form to the canvas.
     */
    public final void goBack() {
        if (this.display != null) {
            this.display.setCurrent(this);
        }
        repaint();
    }

    /**
     * Opens a native text box whose commands are those of the handler; the handler gets every
     * command and closes the box through dismissTextBox.
     */
    public final void showTextBox(String title, String text, int maxSize, int constraints, TextBoxHandler handler) {
        if (this.display == null) {
            return;
        }
        TextBox box = new TextBox(title, text, maxSize, constraints);
        Command[] commands = handler.getCommands();
        for (int i = 0; commands != null && i < commands.length; i++) {
            box.addCommand(commands[i]);
        }
        this.textBoxHandler = handler;
        box.setCommandListener(this);
        this.display.setCurrent(box);
    }

    public final void dismissTextBox() {
        this.textBoxHandler = null;
        goBack();
    }

    public final void commandAction(Command command, Displayable displayable) {
        TextBoxHandler handler = this.textBoxHandler;
        if (handler != null && displayable instanceof TextBox) {
            handler.handleCommand(command, (TextBox) displayable);
        }
    }

    /**
     * Makes a panel the current screen; the layers of the previous panel are closed.
     */
    public final void setScreen(MenuPanel screen) {
        MenuPanel old = this.panel;
        synchronized (this.layers) {
            while (!this.layers.isEmpty()) {
                removeLayer((Layer) this.layers.lastElement());
            }
            this.panel = screen;
        }
        if (old != null && old != screen) {
            old.onHide();
        }
        this.menuItems = null;
        this.rootItem = null;
        if (screen != null) {
            screen.invalidate();
            screen.onShow();
        }
        refreshMenus();
        repaint();
    }

    private Layer topLayer() {
        synchronized (this.layers) {
            return this.layers.isEmpty() ? null : (Layer) this.layers.lastElement();
        }
    }

    /**
     * The top dialog or popup, or the panel when none is open.
     */
    public final BaseScreen getCurrentScreen() {
        Layer top = topLayer();
        return top != null ? top.content : this.panel;
    }

    /**
     * The number of the top layer as returned by openDialog or showPopup, 0 for the panel.
     */
    public final int getTopIndex() {
        Layer top = topLayer();
        return top != null ? top.id : 0;
    }

    /**
     * The content of the popup on top, or null.
     */
    public final Object getPopup() {
        Layer top = topLayer();
        return top != null && top.popup ? top.content : null;
    }

    private int pushLayer(Layer layer) {
        synchronized (this.layers) {
            layer.id = this.nextId++;
            this.layers.addElement(layer);
        }
        updateSoftKeys();
        repaint();
        return layer.id;
    }

    private void removeLayer(Layer layer) {
        synchronized (this.layers) {
            if (!this.layers.removeElement(layer)) {
                return;
            }
        }
        layer.content.setClosed(true);
        repaint();
    }

    private Layer findLayer(int id) {
        synchronized (this.layers) {
            for (int i = this.layers.size() - 1; i >= 0; i--) {
                Layer layer = (Layer) this.layers.elementAt(i);
                if (layer.id == id) {
                    return layer;
                }
            }
        }
        return null;
    }

    /**
     * Shows a screen at x, y in its own size, above everything else. The two flags and the two
     * alignments are not needed here, since the caller gives the position.
     */
    public final int showPopup(boolean flag, boolean flag2, BaseScreen content, int hAlign, int vAlign, int x, int y, ErrorInfo left, ErrorInfo right) {
        return openLayer(content, true, x, y, content.getTotalWidth(), content.getTotalHeight(), left, right);
    }

    /**
     * Opens a dialog of the given size, aligned in the area above the soft-key bar (0 start, 1
     * centre, 2 end), with left and right soft-key options. Returns the dialog's number. The two
     * flags change nothing here.
     */
    public final int openDialog(boolean flag, boolean flag2, int height, int width, Group content, int hAlign, int vAlign, ErrorInfo left, ErrorInfo right) {
        int areaHeight = getHeight() - MenuPanel.getSharedMenu().getHeight();
        return openLayer(content, false, align(hAlign, getWidth(), width), align(vAlign, areaHeight, height), width, height, left, right);
    }

    private int openLayer(BaseScreen content, boolean popup, int x, int y, int width, int height, ErrorInfo left, ErrorInfo right) {
        Layer layer = new Layer();
        layer.content = content;
        layer.popup = popup;
        layer.left = left;
        layer.right = right;
        content.setClosed(false);
        content.setBounds(x, y, width, height);
        return pushLayer(layer);
    }

    private static int align(int alignment, int area, int size) {
        if (alignment == 1) {
            return (area - size) / 2;
        }
        return alignment == 2 ? area - size : 0;
    }

    /**
     * Closes that dialog after delayMs when autoClose is set; otherwise cancels a pending close.
     */
    public final void scheduleClose(boolean autoClose, int id, int delayMs) {
        Layer layer = findLayer(id);
        if (layer != null) {
            layer.closeAt = autoClose ? System.currentTimeMillis() + delayMs : -1L;
        }
    }

    /**
     * Closes the top dialog or popup.
     */
    public final void closeTopLayer() {
        Layer top = topLayer();
        if (top != null) {
            removeLayer(top);
        }
    }

    /**
     * Asks the panel for its menus again; they are taken only while no layer is open.
     */
    public final void refreshMenus() {
        if (topLayer() == null && this.panel != null) {
            this.panel.refreshMenu();
        }
        updateSoftKeys();
    }

    public final void setMenuItems(ErrorInfo[] items) {
        this.menuItems = items;
        updateSoftKeys();
    }

    public final void setRootItem(ErrorInfo item) {
        this.rootItem = item;
        updateSoftKeys();
    }

    /**
     * After timeoutMs the shared bar's status text is cleared, unless it changed meanwhile; -1
     * keeps it.
     */
    public final void scheduleStatusClear(int updateCount, int timeoutMs) {
        if (timeoutMs < 0) {
            return;
        }
        this.statusUpdate = updateCount;
        this.statusClearAt = System.currentTimeMillis() + timeoutMs;
    }

    /**
     * The time as HH:MM, in GMT+8 like the other times the application shows.
     */
    public final String getClockText() {
        long minutes = (System.currentTimeMillis() + 8L * 3600000L) / 60000L;
        return FooterPanel.formatTime((int) (minutes % (24L * 60L)));
    }

    /**
     * Keeps the backlight on (true) or lets it go back to normal (false).
     */
    public final void setBacklight(boolean on) {
        if (this.display != null) {
            this.display.flashBacklight(on ? Integer.MAX_VALUE : 0);
        }
    }

    /** The layer that owns the soft keys: the top one with options, or null for the panel. */
    private Layer softKeyOwner() {
        synchronized (this.layers) {
            for (int i = this.layers.size() - 1; i >= 0; i--) {
                Layer layer = (Layer) this.layers.elementAt(i);
                if (layer.left != null || layer.right != null || !passesKeys(layer)) {
                    return layer;
                }
            }
        }
        return null;
    }

    /** A layer that neither takes keys nor closes on them lets keys reach what lies below. */
    private static boolean passesKeys(Layer layer) {
        if (layer.menuLevel >= 0 || layer.content.interactive) {
            return false;
        }
        return !(layer.content instanceof Group) || !((Group) layer.content).dismissible;
    }

    private void updateSoftKeys() {
        SoftKeyBar bar = MenuPanel.getSharedMenu();
        Layer owner = softKeyOwner();
        String left;
        String right;
        if (owner == null) {
            left = this.menuItems != null && this.menuItems.length > 0 ? Strings.get("m019") : "";
            right = this.rootItem != null ? this.rootItem.getTitle() : "";
        } else if (owner.menuLevel >= 0) {
            left = Strings.get("m026");
            right = Strings.get("m035");
        } else {
            left = owner.left != null ? owner.left.getTitle() : "";
            right = owner.right != null ? owner.right.getTitle() : "";
        }
        bar.setLeftText(left == null ? "" : left);
        bar.setRightText(right == null ? "" : right);
    }

    /**
     * Runs a dialog option on the panel while the dialog is still on top, then closes the dialog
     * unless the panel already did.
     */
    private void chooseOption(Layer layer, ErrorInfo option) {
        if (option != null) {
            if (this.panel != null) {
                this.panel.onSelect(option.getId());
            }
            removeLayer(layer);
            refreshMenus();
        }
    }

    /**
     * Opens the panel's menu, as the left soft key does, when nothing else is open.
     */
    public final void openMenu() {
        if (topLayer() == null && this.menuItems != null && this.menuItems.length > 0) {
            openMenu(this.menuItems, 0);
        }
    }

    private void openMenu(ErrorInfo[] items, int level) {
        Group menu = MenuController.getInstance().createSideMenu(false);
        ThumbnailItem[] rows = new ThumbnailItem[items.length];
        int rowsHeight = 0;
        int rowsWidth = 0;
        for (int i = 0; i < items.length; i++) {
            rows[i] = new ThumbnailItem(items[i], 0, items[i].getIcon(), null);
            rowsHeight += rows[i].getTotalHeight();
            rowsWidth = Math.max(rowsWidth, rows[i].getTotalWidth());
        }
        int areaHeight = getHeight() - MenuPanel.getSharedMenu().getHeight();
        int width = Math.min(getWidth() - 16, Math.max(getWidth() / 2, rowsWidth + menu.getLayout().getWidth()));
        int height = Math.min(areaHeight - 8, rowsHeight + menu.getLayout().getHeight());
        int x = Math.min(level * 16, getWidth() - width);
        menu.setBounds(x, areaHeight - height, width, height);
        for (int i = 0; i < rows.length; i++) {
            menu.add(rows[i]);
        }
        Layer layer = new Layer();
        layer.content = menu;
        layer.menuLevel = level;
        selectMenuRow(layer, 0);
        pushLayer(layer);
    }

    /**
     * Menu rows refuse the Group focus, so the menu keeps its own selection and scrolls it into
     * view.
     */
    private void selectMenuRow(Layer layer, int index) {
        Group menu = (Group) layer.content;
        int count = menu.getItemCount();
        if (count == 0) {
            return;
        }
        index = (index % count + count) % count;
        BaseScreen old = menu.getChild(layer.selected);
        if (old != null) {
            old.setFocused(false);
        }
        layer.selected = index;
        BaseScreen row = menu.getChild(index);
        row.setFocused(true);
        int top = row.getOffsetInParent();
        int scroll = menu.getScrollOffset();
        if (top < scroll) {
            menu.setScrollOffset(top);
        } else if (top + row.getTotalHeight() > scroll + menu.getViewHeight()) {
            menu.setScrollOffset(top + row.getTotalHeight() - menu.getViewHeight());
        }
        menu.invalidate();
    }

    private void closeMenus() {
        Layer top;
        while ((top = topLayer()) != null && top.menuLevel >= 0) {
            removeLayer(top);
        }
        updateSoftKeys();
    }

    private void handleMenuKey(Layer layer, int key, int action) {
        if (key == SOFT_RIGHT || key == 14 && layer.menuLevel > 0) {
            if (action == 0) {
                removeLayer(layer);
                updateSoftKeys();
            }
            return;
        }
        if ((key == 12 || key == 18) && (action == 0 || action == 2)) {
            selectMenuRow(layer, layer.selected + (key == 12 ? -1 : 1));
            return;
        }
        if (key == SOFT_LEFT || key == 15 || key == 16) {
            BaseScreen row = ((Group) layer.content).getChild(layer.selected);
            if (action != 0 || !(row instanceof ThumbnailItem)) {
                return;
            }
            ErrorInfo item = ((ThumbnailItem) row).getModel();
            ErrorInfo[] children = item.getChildren();
            if (children != null && children.length > 0) {
                openMenu(children, layer.menuLevel + 1);
            } else if (key != 16) {
                closeMenus();
                if (this.panel != null) {
                    this.panel.onSelect(item.getId());
                }
                refreshMenus();
            }
            return;
        }
    }

    private void handleSoftKey(int key, int action) {
        Layer owner = softKeyOwner();
        if (owner == null) {
            if (action != 0) {
                return;
            }
            if (key == SOFT_LEFT) {
                // The panel's menu follows its selected row, so it is built again as it opens.
                if (this.panel != null) {
                    this.panel.refreshMenu();
                }
                if (this.menuItems != null && this.menuItems.length > 0) {
                    openMenu(this.menuItems, 0);
                }
            } else if (this.rootItem != null && this.panel != null) {
                this.panel.onSelect(this.rootItem.getId());
                refreshMenus();
            }
        } else if (owner.menuLevel >= 0) {
            handleMenuKey(owner, key, action);
        } else if (action == 0) {
            ErrorInfo option = key == SOFT_LEFT ? owner.left : owner.right;
            if (option != null) {
                chooseOption(owner, option);
            } else if (owner.content instanceof Group && ((Group) owner.content).dismissible) {
                removeLayer(owner);
                refreshMenus();
            }
        }
    }

    /**
     * Offers a key to the layers from the top down, then to the panel. A layer that does not use
     * the key stops it; a dismissible one also closes on a press.
     */
    private void dispatchKey(int key, int action) {
        if (key == SOFT_LEFT || key == SOFT_RIGHT) {
            handleSoftKey(key, action);
            return;
        }
        Layer[] stack;
        synchronized (this.layers) {
            stack = new Layer[this.layers.size()];
            this.layers.copyInto(stack);
        }
        for (int i = stack.length - 1; i >= 0; i--) {
            Layer layer = stack[i];
            if (layer.menuLevel >= 0) {
                handleMenuKey(layer, key, action);
                return;
            }
            if (layer.content.interactive && layer.content.handleKey(key, action)) {
                return;
            }
            if (layer.content instanceof Group && ((Group) layer.content).dismissible) {
                if (action == 0) {
                    removeLayer(layer);
                    refreshMenus();
                }
                return;
            }
            if (layer.content.interactive) {
                return;
            }
        }
        if (this.panel != null) {
            this.panel.handleKey(key, action);
        }
    }

    private int mapKey(int keyCode) {
        if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
            return keyCode - Canvas.KEY_NUM0;
        }
        if (keyCode == Canvas.KEY_STAR) {
            return 23;
        }
        if (keyCode == Canvas.KEY_POUND) {
            return 24;
        }
        if (keyCode == SOFT_LEFT || keyCode == SOFT_RIGHT) {
            return keyCode;
        }
        int gameAction = 0;
        try {
            gameAction = getGameAction(keyCode);
        } catch (Exception e) {
        }
        switch (gameAction) {
            case Canvas.UP:
                return 12;
            case Canvas.DOWN:
                return 18;
            case Canvas.LEFT:
                return 14;
            case Canvas.RIGHT:
                return 16;
            case Canvas.FIRE:
                return 15;
            default:
                return Integer.MIN_VALUE;
        }
    }

    protected final void keyPressed(int keyCode) {
        int key = mapKey(keyCode);
        if (key == Integer.MIN_VALUE) {
            return;
        }
        this.heldKey = key;
        this.heldSince = System.currentTimeMillis();
        this.held = false;
        dispatchKey(key, 0);
    }

    protected final void keyReleased(int keyCode) {
        int key = mapKey(keyCode);
        if (key == Integer.MIN_VALUE) {
            return;
        }
        boolean wasHeld = this.held && key == this.heldKey;
        this.heldKey = Integer.MIN_VALUE;
        this.held = false;
        dispatchKey(key, wasHeld ? 3 : 1);
    }

    protected final void showNotify() {
        repaint();
    }

    protected final void paint(Graphics g) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        Rect clip = new Rect(clipX, clipY, clipW, clipH);
        g.setColor(Config2.getInstance().getLayoutMode() == 1 ? 0xFFFFFF : 0x000000);
        g.fillRect(clipX, clipY, clipW, clipH);
        MenuPanel base = this.panel;
        if (base != null) {
            base.paint(g, clip);
            g.setClip(clipX, clipY, clipW, clipH);
        }
        SoftKeyBar bar = MenuPanel.getSharedMenu();
        if (drawsBar()) {
            bar.paint(g, clip);
            g.setClip(clipX, clipY, clipW, clipH);
        }
        Layer[] stack;
        synchronized (this.layers) {
            stack = new Layer[this.layers.size()];
            this.layers.copyInto(stack);
        }
        for (int i = 0; i < stack.length; i++) {
            stack[i].content.paint(g, clip);
            g.setClip(clipX, clipY, clipW, clipH);
        }
        bar.paintBars(g);
    }

    /**
     * True when the panel has no bar row of its own, so the shared bar is drawn over the bottom
     * of the screen.
     */
    private boolean drawsBar() {
        return this.panel == null || this.panel.getSoftKeyBarHeight() == 0;
    }

    public final void run() {
        MenuPanel barOwner = null;
        while (this.running) {
            try {
                long now = System.currentTimeMillis();
                if (this.heldKey != Integer.MIN_VALUE && now - this.heldSince >= HOLD_MS && now - this.lastRepeat >= REPEAT_MS) {
                    this.held = true;
                    this.lastRepeat = now;
                    dispatchKey(this.heldKey, 2);
                }
                if (this.statusClearAt >= 0L && now >= this.statusClearAt) {
                    this.statusClearAt = -1L;
                    MenuPanel.getSharedMenu().clearIfUpdate(this.statusUpdate);
                }
                Layer[] stack;
                synchronized (this.layers) {
                    stack = new Layer[this.layers.size()];
                    this.layers.copyInto(stack);
                }
                boolean closed = false;
                for (int i = 0; i < stack.length; i++) {
                    if (stack[i].closeAt >= 0L && now >= stack[i].closeAt) {
                        removeLayer(stack[i]);
                        closed = true;
                    }
                }
                if (closed) {
                    refreshMenus();
                }
                Rect dirty = null;
                MenuPanel base = this.panel;
                if (base != null) {
                    dirty = Rect.union(dirty, base.update());
                }
                if (drawsBar()) {
                    SoftKeyBar bar = MenuPanel.getSharedMenu();
                    if (barOwner != base) {
                        barOwner = base;
                        int barHeight = bar.getHeight();
                        bar.setBounds(0, getHeight() - barHeight, getWidth(), barHeight);
                    }
                    dirty = Rect.union(dirty, bar.update());
                } else {
                    barOwner = null;
                }
                for (int i = 0; i < stack.length; i++) {
                    dirty = Rect.union(dirty, stack[i].content.update());
                }
                if (dirty != null) {
                    if (dirty == fullScreenRect) {
                        repaint();
                    } else {
                        repaint(dirty.x, dirty.y, dirty.width, dirty.height);
                    }
                }
                Thread.sleep(TICK_MS);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
