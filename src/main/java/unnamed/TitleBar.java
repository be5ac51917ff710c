package unnamed;

import java.util.Vector;

/**
 * Caption bar of the online pages, under the status bar. It keeps a stack of page captions and
 * shows the one on top: openPage pushes, goBack pops, and a page opened as an overlay saves the
 * stack, starts a new one and has it restored on return.
 */
public final class TitleBar extends TextContent {
    private final Vector titles = new Vector();

    public TitleBar() {
        super("");
        ImageItem background = IconFactory.loadIcon("navigation_01", false);
        this.setBackground(background);
        // The preferred width of an ImageItem is its image height.
        this.setHeight(background.getPreferredWidth());
        this.getLabel().setAlignment(1);
        // One line; a caption wider than the bar scrolls sideways.
        this.setLines(1);
        this.getLabel().setScrolling(true);
    }

    public final void pushTitle(String title) {
        this.titles.addElement(title == null ? "" : title);
        this.showTop();
    }

    public final void popTitle() {
        this.titles.removeElementAt(this.titles.size() - 1);
        this.showTop();
    }

    /** A copy of the stack, which later pushes and pops leave as it is. */
    public final Object saveState() {
        Vector copy = new Vector();
        for (int i = 0; i < this.titles.size(); i++) {
            copy.addElement(this.titles.elementAt(i));
        }
        return copy;
    }

    public final void restoreState(Object state) {
        Vector saved = (Vector) state;
        this.titles.removeAllElements();
        for (int i = 0; i < saved.size(); i++) {
            this.titles.addElement(saved.elementAt(i));
        }
        this.showTop();
    }

    /** Keeps only the first level captions; 0 empties the stack. */
    public final void setLevel(int level) {
        while (this.titles.size() > level) {
            this.titles.removeElementAt(this.titles.size() - 1);
        }
        this.showTop();
    }

    private void showTop() {
        this.getLabel().setText(this.titles.isEmpty() ? "" : (String) this.titles.lastElement());
        this.invalidate();
    }
}
