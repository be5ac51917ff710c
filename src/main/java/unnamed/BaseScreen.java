package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base of every screen part (pages, dialogs, rows, bars). It keeps its position and size on the
 * screen, its LayoutItem (or one LayoutItem per paint state), focus look, data tag and a dirty
 * flag. The host calls update() each tick and paints the returned area with paint(g, clip).
 */
public abstract class BaseScreen {
    private static final LayoutItem NO_LAYOUT = new LayoutItem(null);
    /** False keeps the screen from taking focus and key input. */
    public boolean interactive = true;
    private int x;
    private int y;
    private int outerWidth;
    private int outerHeight;
    private int currentWidth;
    private int currentHeight;
    /** Size asked for by setWidth/setHeight, including the layout; -1 uses the preferred size. */
    private int fixedWidth = -1;
    private int fixedHeight = -1;
    /** Top of this screen inside its parent's content, without scrolling. */
    private int offsetInParent;
    private LayoutItem rawLayout = NO_LAYOUT;
    private LayoutItem[] rawLayouts;
    private LayoutItem layout = NO_LAYOUT;
    private LayoutItem[] layouts;
    private Border border;
    private DrawableItem scrollbar;
    private boolean focused;
    private boolean focusLook = true;
    private boolean dirty = true;
    private boolean closed;
    private Object data;

    /** Preferred width of the content box, without the layout. */
    public abstract int getWidth();

    /** Preferred height of the content box, without the layout. */
    public abstract int getHeight();

    /** Per-tick update; returns the area to repaint, or null. */
    protected abstract Rect buildView();

    /** Paints the content with its top left corner at x, y. */
    protected abstract void paintContent(Graphics g, int x, int y, Rect clip);

    /**
     * Focus hook: 0 offers the focus, any other value tells that it is lost. Returning false for 0
     * refuses the focus.
     */
    protected abstract boolean canSelect(int change);

    /** Key hook; action 0 press, 1 release, 2 repeat, 3 release after a long press. */
    public abstract boolean handleKey(int key, int action);

    /** True for a press or a repeat. */
    protected final boolean isKeyActivated(int action) {
        return action == 0 || action == 2;
    }

    public void onShow() {
    }

    public void onHide() {
    }

    /**
     * Outer position and size, used by the host for whole screens and dialogs; the size is kept
     * as the fixed size.
     */
    public final void setBounds(int x, int y, int width, int height) {
        this.fixedWidth = width;
        this.fixedHeight = height;
        this.place(x, y, width, height);
    }

    /** Fixed outer width, layout included. */
    public final void setWidth(int width) {
        this.fixedWidth = width;
    }

    /** Fixed outer height, layout included. */
    public final void setHeight(int height) {
        this.fixedHeight = height;
    }

    final int getFixedWidth() {
        return this.fixedWidth;
    }

    final int getFixedHeight() {
        return this.fixedHeight;
    }

    /** Outer width this screen asks for: the fixed width, or the preferred width plus layout. */
    public final int getTotalWidth() {
        if (this.fixedWidth >= 0) return this.fixedWidth;
        return Math.max(0, this.getWidth()) + this.getLayout().getWidth();
    }

    /** Outer height this screen asks for: the fixed height, or the preferred height plus layout. */
    public final int getTotalHeight() {
        if (this.fixedHeight >= 0) return this.fixedHeight;
        return Math.max(0, this.getHeight()) + this.getLayout().getHeight();
    }

    /** Places the screen at an outer rectangle and lays it out. */
    final void place(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.outerWidth = width;
        this.outerHeight = height;
        this.layout();
        this.dirty = true;
    }

    final void setOffsetInParent(int offset) {
        this.offsetInParent = offset;
    }

    /** Outer height the parent gave this screen at the last layout. */
    final int getOuterHeight() {
        return this.outerHeight;
    }

    /** Top of this screen inside its parent's content. */
    public final int getOffsetInParent() {
        return this.offsetInParent;
    }

    public final int getX() {
        return this.x;
    }

    public final int getY() {
        return this.y;
    }

    /** Recomputes the content box from the outer size and the layout. */
    public void layout() {
        LayoutItem l = this.getLayout();
        int w = this.outerWidth - l.getWidth();
        int h = this.outerHeight - l.getHeight();
        if (w != this.currentWidth) {
            this.currentWidth = w;
            this.updateWidth();
        }
        if (h != this.currentHeight) {
            this.currentHeight = h;
            this.updateHeight();
        }
    }

    /** Runs when the content width has been recomputed. */
    protected void updateWidth() {
    }

    /** Runs when the content height has been recomputed. */
    protected void updateHeight() {
    }

    /** Lays the screen out again and repaints it, for content whose size changed. */
    public final void refreshLayout() {
        this.layout();
        this.invalidate();
    }

    public final int getCurrentWidth() {
        return this.currentWidth;
    }

    public final int getCurrentHeight() {
        return this.currentHeight;
    }

    /** Outer width minus the layout's outer insets: the area of the layout's background. */
    public final int getAvailableWidth() {
        LayoutItem l = this.getLayout();
        return this.outerWidth - l.getInset(0) - l.getInset(2);
    }

    public final int getAvailableHeight() {
        LayoutItem l = this.getLayout();
        return this.outerHeight - l.getInset(1) - l.getInset(3);
    }

    /** Marks the whole screen for repaint on the next update. */
    public final void invalidate() {
        this.dirty = true;
    }

    /**
     * Called by the host each tick: runs the update hook and returns the area to repaint, the
     * whole screen when it was invalidated.
     */
    public final Rect update() {
        Rect r = this.buildView();
        if (!this.dirty) return r;
        this.dirty = false;
        if (this.outerWidth <= 0 || this.outerHeight <= 0) return r;
        return Rect.union(r, new Rect(this.x, this.y, this.outerWidth, this.outerHeight));
    }

    /** Paints the layout and the content where they meet the clip. */
    public final void paint(Graphics g, Rect clip) {
        if (this.outerWidth <= 0 || this.outerHeight <= 0) return;
        Rect area = Rect.intersect(clip, new Rect(this.x, this.y, this.outerWidth, this.outerHeight));
        if (area == null) return;
        LayoutItem l = this.getLayout();
        g.setClip(area.x, area.y, area.width, area.height);
        l.paint(g, this.x, this.y, this.getPaintMode(), area, this);
        g.setClip(area.x, area.y, area.width, area.height);
        this.paintContent(g, this.x + l.getSpan(0), this.y + l.getSpan(1), area);
    }

    /** Paint state: 2 while focused with the focus look on, otherwise 0. */
    public final int getPaintMode() {
        return this.focused && this.focusLook ? 2 : 0;
    }

    /** Set by the parent Group; the look follows unless hideFocus was called. */
    final void setFocused(boolean focused) {
        if (this.focused == focused) return;
        this.focused = focused;
        this.relayoutForState();
    }

    /** Draws the focused look while this screen has the focus. */
    public final void showFocus() {
        this.focusLook = true;
        this.relayoutForState();
    }

    /** Draws the normal look even while focused. */
    public final void hideFocus() {
        this.focusLook = false;
        this.relayoutForState();
    }

    private void relayoutForState() {
        this.layout();
        this.invalidate();
    }

    public final void setFocusable(boolean focusable) {
        this.interactive = focusable;
    }

    /** Offers the focus: only an interactive screen whose hook accepts it takes it. */
    final boolean takeFocus() {
        if (!this.interactive) return false;
        this.focused = true;
        if (this.canSelect(0)) {
            this.relayoutForState();
            return true;
        }
        this.focused = false;
        return false;
    }

    final void dropFocus() {
        if (!this.focused) return;
        this.focused = false;
        this.canSelect(1);
        this.relayoutForState();
    }

    /** The LayoutItem for the current paint state; never null. */
    public final LayoutItem getLayout() {
        if (this.layouts != null) {
            int state = this.getPaintMode();
            LayoutItem l = state < this.layouts.length ? this.layouts[state] : null;
            if (l == null) l = this.layouts[0];
            if (l != null) return l;
        }
        return this.layout;
    }

    public final void setLayout(LayoutItem layout) {
        this.rawLayout = layout == null ? NO_LAYOUT : layout;
        this.rawLayouts = null;
        this.decorate();
    }

    /** One LayoutItem per paint state: {normal, unused, focused}; null entries use entry 0. */
    public final void setLayouts(LayoutItem[] layouts) {
        this.rawLayouts = layouts;
        this.decorate();
    }

    /** Puts the widget beside the content on a side 0..3, inside or outside the insets. */
    public final void addImage(Widget content, int side, boolean inside, int offset) {
        this.border = new Border(content, side, inside, offset);
        this.decorate();
    }

    /** The scrollbar drawn in the right inset. */
    final void attachScrollbar(DrawableItem scrollbar) {
        this.scrollbar = scrollbar;
        this.decorate();
    }

    /** Widget drawn as the background of the layout. */
    public void setBackground(Widget background) {
        this.rawLayout = new LayoutItem(this.rawLayout, this.rawLayout.scrollbar);
        this.rawLayout.background = background;
        if (this.rawLayouts != null) {
            LayoutItem[] copy = new LayoutItem[this.rawLayouts.length];
            for (int i = 0; i < copy.length; i++) {
                if (this.rawLayouts[i] == null) continue;
                copy[i] = new LayoutItem(this.rawLayouts[i], this.rawLayouts[i].scrollbar);
                copy[i].background = background;
            }
            this.rawLayouts = copy;
        }
        this.decorate();
    }

    private void decorate() {
        this.layout = this.decorate(this.rawLayout);
        this.layouts = null;
        if (this.rawLayouts != null) {
            this.layouts = new LayoutItem[this.rawLayouts.length];
            for (int i = 0; i < this.layouts.length; i++) {
                this.layouts[i] = this.decorate(this.rawLayouts[i]);
            }
        }
        this.relayoutForState();
    }

    private LayoutItem decorate(LayoutItem l) {
        if (l == null) return null;
        if (this.border != null) l = new LayoutItem(l, this.border);
        if (this.scrollbar != null) l = new LayoutItem(l, this.scrollbar);
        return l;
    }

    public final void setData(Object data) {
        this.data = data;
    }

    public final Object getData() {
        return this.data;
    }

    /** True once the host has taken this screen off the stack. */
    public final boolean isClosed() {
        return this.closed;
    }

    public final void setClosed(boolean closed) {
        this.closed = closed;
    }
}
