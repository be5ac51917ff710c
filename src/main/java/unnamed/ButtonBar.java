/*
 * Draws a bar of six image buttons and tracks which one is selected, hovered or held. Images come
 * from a 7-by-4 grid loaded once in the constructor: rows are icon sets and columns are visual
 * states (0 normal, 1 selected, 2 hover, 3 held). Callers change state through the setters, and
 * paintContent picks one image per button from that state on each repaint. setHover, pressLeft,
 * pressCenter and releaseAll may request a repaint through invalidate. buildView polls the audio
 * player on each refresh so the second button can swap between its two icon sets when the player's
 * idle flag changes.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 按钮栏
 */
public final class ButtonBar extends BaseScreen {
    // 各按钮的横向偏移
	private final int[] stepX = { 4, 42, 80, 124, 162, 200};
    // 图标资源
    private final ImageItem baseButton;
    /**
     * Seven rows serve six buttons: row 0 is button 0, rows 1 and 2 are the two icon sets of
     * button 1, and rows 3 to 6 belong to buttons 2 to 5.
     */
    private final ImageItem[][] buttonImages;

    // 按钮状态
    private int selected = 1;
    /**
     * Held flags override hover and selection, but only on their own button: leftHeld affects
     * button 0 and centerHeld affects button 2.
     */
    private boolean leftHeld = false;
    private boolean centerHeld = false;
    /**
     * -1 means no button is hovered; any value other than 0, 1 or 2 draws no hover image, since
     * only those three buttons have a hover branch.
     */
    private int hoverIndex = -1;

    /**
     * Cached result of AudioPlayer.isIdle, refreshed by buildView; true selects row 1 for the
     * second button, false selects row 2.
     */
    private boolean playerIdle;

    /**
     * 构造函数
     */
    public ButtonBar() {

        // 加载基础按钮图标
        this.baseButton = IconFactory.loadIcon("main_button", true);

        // 将基础按钮添加为控件项
        setBackground(baseButton);

        // 加载按钮状态图标
        this.buttonImages = new ImageItem[7][4];
        for (int i = 0; i < buttonImages.length; i++) {
            for (int state = 0; state < buttonImages[i].length; state++) {
                // Names are one-based, so row 6 state 3 loads main_button_07_04; the fixed "_0"
                // prefix gives two digits only while both numbers stay below 10.
                String resName = "main_button_0" + (i + 1) + "_0" + (state + 1);
                buttonImages[i][state] = IconFactory.loadIcon(resName, true);
            }
        }
    }

    /**
     * 获取宽度
     */
    public final int getWidth() {
        // The bar's size is that of the base background image, not of the buttons drawn over it.
        return baseButton.getWidth();
    }

    /**
     * 获取高度
     */
    public final int getHeight() {
        return baseButton.getHeight();
    }

    /**
     * 不需要处理菜单项事件
     */
    protected final boolean canSelect(int index) {
        return false; // 不使用子控件项机制
    }

    /**
     * 设置选中按钮
     */
    public final void setSelected(int index) {
        // Only 0 to 5 are accepted, matching the six drawn buttons; other values are ignored
        // silently, and unlike the other setters this one calls no invalidate.
        if (index >= 0 && index < 6) {
            this.selected = index;
        }
    }

    /**
     * 获取选中按钮
     */
    public final int getSelected() {
        return selected;
    }

    /**
     * 设置悬停按钮
     */
    public final void setHover(int index) {
        // Repaints only when the value changes, so repeated hover reports with the same index cost
        // nothing.
        if (hoverIndex != index) {
            hoverIndex = index;
            invalidate();
        }
    }

    /**
     * 按下左按钮
     */
    public final void pressLeft() {
        // The guard stops a repeated press event, while the button is already held, from
        // triggering another repaint.
        if (!leftHeld) {
            leftHeld = true;
            invalidate();
        }
    }

    /**
     * 按下中按钮
     */
    public final void pressCenter() {
        if (!centerHeld) {
            centerHeld = true;
            invalidate();
        }
    }

    /**
     * 释放所有按钮
     */
    public final void releaseAll() {
        // Clears both flags and repaints unconditionally, even when nothing was held.
        leftHeld = false;
        centerHeld = false;
        invalidate();
    }

    /**
     * 重写按钮绘制方法
     */
    protected final void paintContent(Graphics g, int x, int y, Rect clipRegion) {
        int i = 0;

        // 绘制6个按钮
        for (i = 0; i < 6; i++) {
            // Priority per button is held, then hover, then selected, then normal; buttons 3 to 5
            // have only the selected and normal states.
            switch (i) {
                case 0:
                    // 左侧按钮
                    if (leftHeld) {
                        buttonImages[i][3].paint(g, x + stepX[i], y + 7, 0, clipRegion);
                    } else if (hoverIndex == 0) {
                    	buttonImages[i][2].paint(g, x + stepX[i], y + 7, 0, clipRegion);
                    } else if (i == selected) {
                    	// The selected image is drawn 2 pixels left of and 1 pixel above the other
                    	// states, e.g. button 0 at x+2, y+6 instead of x+4, y+7.
                    	buttonImages[i][1].paint(g, x + stepX[i]-2, y + 6, 0, clipRegion);
                    } else {
                    	buttonImages[i][0].paint(g, x + stepX[i], y + 7, 0, clipRegion);
                    }
                    break;
                case 1:
                    // 第二个按钮按播放器状态切换图标
                    if (hoverIndex == 1) {
                        // The row is 1 when the player is idle and 2 otherwise; this button has no
                        // held state.
                        buttonImages[playerIdle ? i : i+1][2].paint(g, x + stepX[i], y + 7, 0, clipRegion);
                    } else if (i == selected) {
                        buttonImages[playerIdle ? i : i+1][1].paint(g, x + stepX[i]-2, y + 6, 0, clipRegion);
                    } else {
                        buttonImages[playerIdle ? i : i+1][0].paint(g, x + stepX[i], y + 7, 0, clipRegion);
                    }
                    break;
                case 2:
                    // 中间按钮
                    if (centerHeld) {
                        // Buttons from index 2 on read one row further down because button 1 uses
                        // two rows, so button 2 reads row 3.
                        buttonImages[i+1][3].paint(g, x + stepX[i], y + 7, 0, clipRegion);
                    } else if (hoverIndex == 2) {
                        buttonImages[i+1][2].paint(g, x + stepX[i], y + 7, 0, clipRegion);
                    } else if (i == selected) {
                        buttonImages[i+1][1].paint(g, x + stepX[i]-2, y + 6, 0, clipRegion);
                    } else {
                        buttonImages[i+1][0].paint(g, x + stepX[i], y + 7, 0, clipRegion);
                    }
                    break;
                default:
                    // 其他按钮
                    if (i == selected) {
                        buttonImages[i+1][1].paint(g,x + stepX[i]-2, y + 6, 0, clipRegion);
                    } else {
                        buttonImages[i+1][0].paint(g, x + stepX[i], y + 7, 0, clipRegion);
                    }
                    break;
            }
        }
    }

    /**
     * 重写回调刷新方法，同步服务状态
     */
    protected final Rect buildView() {
    	 boolean idle;
         // Repaints only when the idle flag has changed since the last call, and always returns
         // null.
         if ((idle = AudioPlayer.getInstance().isIdle()) != playerIdle) {
             playerIdle = idle;
             invalidate();
         }
        return null;
    }

    public final boolean handleKey(int key, int action) {
        // Key input is never consumed here.
        return false;
    }
}
