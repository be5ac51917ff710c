/*
 * Shows timed lyric lines and scrolls them in step with the audio player's position. setLyrics
 * turns a Vector of CacheEntry objects into LyricLine objects with accumulated y positions.
 * syncToClock and computeBounds move currentLine to match playback time. paintContent draws the
 * current line at a fixed focus position, with earlier lines above it and later lines below.
 * scrollOffset carries a smooth scroll: computeBounds sets it when advancing by one line, then
 * reduces it by scrollStep on each later call until it reaches zero.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * 歌词显示控件，按播放进度滚动显示歌词
 */
public final class LyricView extends Widget {
    // 组件状态
    private int currentLine = 0;  // 当前应该显示的行（主屏幕）

    // 视觉布局参数
    private int topOffset, centerY;
    /**
     * Threshold in text rows: a current line with at least this many rows is anchored by its
     * bottom at centerY, and a shorter one by its top just below topOffset.
     */
    private int focusIndex = 2;
    private int indent = 1;

    // 数据模型
    private LyricLine[] lines;

    // 字体资源
    private final TextStyle primaryStyle;
    private final TextStyle secondaryStyle;

    /**
     * Static, so it reflects the last setLyrics call on any view; it stays true until a non-empty
     * list is laid out without error.
     */
    private static boolean pending = true;
    // 动画状态
    private int scrollOffset = 0;  // 滚动偏移量，用于实现平滑滚动
    /**
     * Evaluates to 3 pixels per animation call.
     */
    private final int scrollStep = 2 + Math.max(1, 0); // 滚动步长

    // 尺寸常量 - 不变
    private final int viewWidth;
    private final int viewHeight;

    private final int spacing;

    public LyricView(int width, int height, int spacing, TextStyle primary, TextStyle secondary) {
       this.spacing = spacing;
       int blockHeight;
       if (primary == null) {
          this.primaryStyle = new TextStyle(null, ColorTheme.ROLE_4);
       } else {
          this.primaryStyle = primary;
       }

       if (secondary == null) {
          // The secondary style always uses the primary font and differs only in colours, so a
          // line has the same height in either style.
          this.secondaryStyle = new TextStyle(this.primaryStyle.font, ColorTheme.ROLE_5);
       } else {
          this.secondaryStyle = new TextStyle(this.primaryStyle.font, secondary.colors);
       }
       this.viewWidth = width;
       this.viewHeight = height;
       // 焦点区域高度，用于把当前行放在垂直居中位置
       blockHeight = this.focusIndex * (this.primaryStyle.font.getHeight() + spacing) + spacing;
       // Example: font height 16, spacing 4 and height 120 give blockHeight 2*20+4 = 44, then
       // centerY (120+44)>>1 = 82, because + binds tighter than >>, and topOffset 38.
       this.centerY = height + blockHeight >> 1;
       this.topOffset = this.centerY - blockHeight;
    }

    /**
     * 获取推荐宽度
     */
    public final int getPreferredWidth() {
        return viewHeight;
    }

    /**
     * 获取推荐高度
     */
    public final int getPreferredHeight() {
        return viewWidth;
    }

    /**
     * 设置歌词数据
     */
    public final void setLyrics(Vector lyrics) {
       // The reset comes first, so a null, empty or failing list leaves no lines to draw and
       // pending set to true.
       pending = true;
       lines = null;
       currentLine = 0;
       scrollOffset = 0;
       lines = null;

       try {
          int size;
          if (lyrics != null && (size = lyrics.size()) > 0) {
             // Each line's y starts one spacing down and grows by the height of every line before
             // it.
             int lineY = this.spacing;
             this.lines = new LyricLine[size];

             for (int index = 0; index < size; ++index) {
                Object element;
                if ((element = lyrics.elementAt(index)) != null) {
                   CacheEntry entry = (CacheEntry) element;
                   // The entry's timestamp is cast to int and becomes the line's start time, which
                   // is later compared against the player position.
                   LyricLine line = new LyricLine(this, entry.name, this.viewWidth, (int) entry.timestamp, lineY);
                   this.lines[index] = line;
                   lineY += line.getLineHeight();
                }
             }

             pending = false;
          }
       } catch (Exception e) {
          this.lines = null;
          System.out.println("歌词解析错误 " + e.toString());
       }

       markLayoutDirty();
    }

    public static boolean isPending() {
        return pending;
    }

    /**
     * 内容绘制
     */
    protected final void paintContent(Graphics g, int x, int y, int state, Rect clip) {
       if (this.lines != null) {
          try {
             int offset;
             // Example with centerY 82, a two-row current line of height 40 and scrollOffset 0:
             // offset is 42, so the line's bottom lands on 82.
             if (this.lines[this.currentLine].lineCount >= this.focusIndex) {
                offset = this.centerY - this.lines[this.currentLine].getLineHeight() + this.scrollOffset;
             } else {
                offset = this.topOffset + this.spacing + this.scrollOffset;
             }

             this.lines[this.currentLine].draw(g, x, y + offset, state, true);

             // 向上绘制当前行之前的歌词
             int aboveY = offset;
             // Draws earlier lines upward until one reaches the top edge; the last one drawn may
             // start partly above 0.
             for (int index = this.currentLine - 1; index >= 0 && aboveY > 0; --index) {
                aboveY -= this.lines[index].getLineHeight();
                this.lines[index].draw(g, x, y + aboveY, state, false);
             }

             // 向下绘制当前行之后的歌词
             int belowY = offset + this.lines[this.currentLine].getLineHeight();
             // Draws later lines until the next one would start at or below viewHeight.
             for (int index = this.currentLine + 1; index < this.lines.length && belowY < this.viewHeight; ++index) {
                this.lines[index].draw(g, x, y + belowY, state, false);
                belowY += this.lines[index].getLineHeight();
             }
          } catch (Exception e) {
             System.out.println("歌词绘制错误 " + e.toString());
          }
       }
    }

    public final boolean syncToClock() {
       if (this.lines != null) {
          long position = AudioPlayer.getInstance().getPlayPosition() / 1000L;
          // The player position is divided by 1000, and the controller offset, truncated to int,
          // is added before any line is compared.
          return this.advanceLine(position + (long)((int)PlaybackController.getInstance().getOffset()));
       } else {
          return false;
       }
    }

    private boolean advanceLine(long time) {
       try {
          if (this.lines == null) {
             return false;
          }
          // After a seek backwards, currentLine steps down until its start time is no later than
          // the given time.
          if (this.currentLine > 0 && time < this.lines[this.currentLine].startTime) {
             while (this.currentLine > 0 && time < this.lines[this.currentLine].startTime) {
                --this.currentLine;
                this.scrollOffset = 0;
             }
             this.markLayoutDirty();
             return true;
          }
          // Returns false, with no repaint, when already on the last line or when the next line
          // has not started yet.
          if (this.currentLine >= this.lines.length - 1 || time < this.lines[this.currentLine + 1].startTime) {
             return false;
          }
          while (this.currentLine < this.lines.length - 1 && time >= this.lines[this.currentLine + 1].startTime) {
             ++this.currentLine;
             this.scrollOffset = 0;
          }
          this.markLayoutDirty();
          return true;
       } catch (Exception e) {
          e.printStackTrace();
          return false;
       }
    }

    /**
     * 动画更新
     */
    protected final Rect computeBounds() {
       if (this.lines != null) {
          try {
             long position = AudioPlayer.getInstance().getPlayPosition() / 1000L;
             position += (long)((int)PlaybackController.getInstance().getOffset());
             // The checks run in a fixed order: rewind, catch up four lines at a time, finish a
             // running scroll, then start a new one-line scroll; only one of them applies per
             // call.
             if (this.currentLine > 0 && position < this.lines[this.currentLine].startTime) {
                while (this.currentLine > 0 && position < this.lines[this.currentLine].startTime) {
                   --this.currentLine;
                   this.scrollOffset = 0;
                }
                this.markLayoutDirty();
             } else if (this.currentLine < this.lines.length - 4 && position >= this.lines[this.currentLine + 4].startTime) {
                // 落后较多时每次跳过4行
                while (this.currentLine < this.lines.length - 4 && position >= this.lines[this.currentLine + 4].startTime) {
                   this.currentLine += 4;
                   this.scrollOffset = 0;
                }
                this.markLayoutDirty();
             } else if (this.scrollOffset > 0) {
                // For example, an offset of 40 takes 14 calls to reach 0, with the last step
                // clamped from -2 to 0.
                this.scrollOffset -= this.scrollStep;
                if (this.scrollOffset < 0) {
                   this.scrollOffset = 0;
                }
                this.markLayoutDirty();
             } else if (this.currentLine < this.lines.length - 1 && position >= this.lines[this.currentLine + 1].startTime) {
                int newDepth;
                int oldDepth;
                oldDepth = Math.max(this.lines[this.currentLine].lineCount, this.focusIndex);
                newDepth = Math.max(this.lines[this.currentLine + 1].lineCount, this.focusIndex);
                // The next line starts displaced by the old line's height plus any change in
                // anchored depth; e.g. old lineCount 1 and new lineCount 3, with font 16 and
                // spacing 4, give (3-2)*20 plus the old line's height.
                this.scrollOffset = (newDepth - oldDepth) * (this.primaryStyle.font.getHeight() + this.spacing) + this.lines[this.currentLine].getLineHeight();
                ++this.currentLine;
             }
          } catch (Exception e) {
             System.out.println("歌词动画错误 " + e.toString());
          }
       }

       return null;
    }

    public final boolean refresh() {
        return true;
    }

    /**
     * Package-level accessors that take the view explicitly, giving other classes read access to
     * its private layout fields.
     */
    static int getIndent(LyricView view) {
       return view.indent;
    }

    static TextStyle getPrimaryStyle(LyricView view) {
       return view.primaryStyle;
    }

    static TextStyle getSecondaryStyle(LyricView view) {
       return view.secondaryStyle;
    }

    static int getLineSpacing(LyricView view) {
       return view.spacing;
    }
}
