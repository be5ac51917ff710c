package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Sides are indexed 0 to 3, with width from sides 0 and 2 and height from sides 1 and 3. Both
 * offsets and sizes are read by side index, so each needs at least four entries before a span is
 * asked for. A null array is replaced by IntArrays.of(0).
 */
public final class LayoutItem {
	private int[] offsets;
	public final int[] sizes;
	public final DrawableItem extent;
	public final Overlay overlay;
	public Widget leading;
	public Widget trailing;
	public final Border border;
	public int[] paddings;
	
	public LayoutItem(Widget content) {
		this(null, null, content);
	}
	
	public LayoutItem(int[] offsets, int[] sizes, Widget content) {
		this(offsets, sizes, content, null, null);
	}
	
	public LayoutItem(LayoutItem item, DrawableItem extent) {
		this(extent, item.offsets, item.sizes, item.leading, item.paddings,
		     item.trailing, item.overlay, item.border);
	}
	
	public LayoutItem(LayoutItem item, Border border) {
		this(item.extent, item.offsets, item.sizes, item.leading, item.paddings,
		     item.trailing, item.overlay, border);
	}
	
	private LayoutItem(int[] offsets, int[] sizes, Widget leading,
	                   int[] paddings, Widget trailing) {
		this(null, offsets, sizes, leading, null, null, null, null);
	}
	
	private LayoutItem(DrawableItem extent, int[] offsets, int[] sizes,
			Widget leading, int[] paddings, Widget trailing, Overlay overlay,
			Border border) {
		if (offsets == null)
			this.offsets = IntArrays.of(0);
		else
			this.offsets = offsets;
		if (sizes == null)
			this.sizes = IntArrays.of(0);
		else
			this.sizes = sizes;
		this.border = border;
		this.overlay = overlay;
		this.extent = extent;
		this.leading = leading;
		this.paddings = paddings;
		this.trailing = trailing;
	}

	/**
	 * Span of one side is its inset plus its border size. For example, offset 2 and size 5 give 7.
	 */
	public final int getSpan(int side) {
		int offset = getInset(side);
		int size = getBorderSize(side);
		int i = offset + size;
		return i;
	}

	public final int getWidth() {
		int w1 = getSpan(0);
		int w2 = getSpan(2);
		int width = w1 + w2;
		return width;
	}

	public final int getHeight() {
		int h1 = getSpan(1);
		int h2 = getSpan(3);
		int height = h1 + h2;
		return height;
	}
	
	/**
	 * Layers are painted in order: leading, trailing, border, then extent. Each later layer draws
	 * over the earlier ones.
	 */
	public final void paint(Graphics g, int x, int y, int w, Rect cr,
			BaseScreen scr) {
		if (leading != null) {
			int adjW = scr.getAvailableWidth();
			int adjH = scr.getAvailableHeight();
			leading.setWidth(adjW);
			leading.setHeight(adjH);
			int px = x + getInset(0);
			int py = y + getInset(1);
			leading.paint(g, px, py, w, cr);
		}
		
		int innerX = x + getSpan(0);
		int innerY = y + getSpan(1);
		// The trailing widget needs paddings with at least four entries, indexed by side like the
		// offsets.
		if (trailing != null && paddings != null) {
			int scrWidth = scr.getAvailableWidth();
			int scrHeight = scr.getAvailableHeight();
			// Trailing grows past the inner area by its paddings. With an available width of 100,
			// sizes 5 and 5 on sides 0 and 2, and paddings 3 and 3, it starts 3 left of innerX and
			// is 96 wide.
			int minX = innerX - paddings[0];
			int minY = innerY - paddings[1];
			int availW = scrWidth - getBorderSize(0);
			int maxW = availW - getBorderSize(2);
			int extraW = paddings[0] + paddings[2];
			int targetW = maxW + extraW;
			int availH = scrHeight - getBorderSize(1);
			int maxH = availH - getBorderSize(3);
			int extraH = paddings[1] + paddings[3];
			int targetH = maxH + extraH;
			trailing.setWidth(targetW);
			trailing.setHeight(targetH);
			trailing.paint(g, minX, minY, w, cr);
		}
		if (overlay != null) {
			// the overlay draws nothing; only its position is worked out
			int pLeft = x + getSpan(0);
			int pTop = y + getSpan(1) + scr.getCurrentHeight();
			scr.getCurrentWidth();
		}
		if (border != null) {
			int offsetX = 0, offsetY = 0;
			// Sides 0 and 2 move the border along x, and sides 1 and 3 along y. An outside border
			// on side 2 or 3 sits at the far edge of the available area.
			if (border.side == 0 || border.side == 2) {
				if (border.inside) {
					int shift = border.side == 2 ? 
						                     scr.getAvailableWidth() - getBorderSize(2)
							                     + border.offset : 0;
					int inset = getInset(0);
					int combined = inset + shift;
					offsetX = combined;
				} else {
					int fallback = border.side == 2 ? 
							               scr.getAvailableWidth() : 0;
					offsetX = fallback;
				}

				offsetY = getSpan(1);
			} else {
				offsetX = getSpan(0);
				if (border.inside) {
					int offsetAdj = border.side == 3 ? 
							                scr.getAvailableHeight() - getBorderSize(3)
								                + border.offset : 0;
					int insetTop = getInset(1);
					int total = insetTop + offsetAdj;
					offsetY = total;
				} else {
					int cutOff = border.side == 3 ? 
							                  scr.getAvailableHeight() : 0;
					offsetY = cutOff;
				}
			}

			int startX = x + offsetX;
			int startY = y + offsetY;
			int areaW = w;
			Rect clipZone = cr;
			// border.offset is added again only along the axis of the border's own side.
			border.content.paint(g,
			                     startX
				                     + (border.side != 0 && border.side != 2 ?
				                     0 : border.offset),
			                     startY
				                     + (border.side != 1 && border.side != 3 ?
				                     0 : border.offset), areaW,
			                     clipZone);
		}
		
		// The extent is painted only on a Group, and only when its content height is above the
		// view height (getCurrentHeight).
		if (extent != null && scr instanceof Group) {
			int pxMinX = scr.getCurrentHeight();
			int itemCount = ((Group) scr).getContentHeight();
			int extentX = innerX + scr.getCurrentWidth();
			int targetExtent = innerY;
			if (itemCount > pxMinX) {
				int highlightHeight = 0;
				int scrollOffset = 0;
				if (extent.getBounds()) {
					scrollOffset = ((Group) scr).getScrollOffset();
					int totalItems = itemCount;
					if (itemCount < pxMinX) {
						totalItems = pxMinX;
					}
					// Expressed in ten-thousandths. For example, 5 of 20 items gives 2500.
					highlightHeight = pxMinX * 10000 / totalItems;
				} else {
					BaseScreen scrollBar;
					if ((scrollBar = ((Group) scr).getSelectedItem()) != null) {
						int s2 = ((Group) scr).getItemCount() - 1;
						s2 = ((Group) scr).getChild(s2).getTotalHeight();
						// A zero or negative remainder leaves the height 0, so it is never divided
						// by.
						if ((s2 = itemCount - s2) > 0) {
							highlightHeight = scrollBar.getExtent() * 10000 / s2;
						}
					}
				}

				extent.paintItem(g, extentX, targetExtent, w, cr, pxMinX,
				                 scrollOffset, highlightHeight);
				return;
			}
		}
		
	}

	/**
	 * Only the four spans are compared. Items with equal spans but different widgets count as
	 * equal, and null always differs.
	 */
	public final boolean differsFrom(LayoutItem other) {
		if (other == null)
			return true;
		for (int i = 0; i <= 3; i++) {
			int thisSpan = getSpan(i);
			int otherSpan = other.getSpan(i);
			if (thisSpan != otherSpan)
				return true;
		}
		return false;
	}

	/**
	 * An outside border adds to the inset of its own side. An inside border is counted in
	 * getBorderSize instead, so a span includes each border once.
	 */
	public final int getInset(int side) {
		int inset = 0;
		if (border != null && !border.inside && side == border.side) {
			if (side == 0 || side == 2)
				inset += border.getHorizontalExtent();
			else
				inset += border.getVerticalExtent();
		}
		int base = offsets[side];
		int total = inset + base;
		return total;
	}
	
	public final int getBorderSize(int side) {
		int sz = 0;
		if (side == 2) {
			// A negative preferred height of the extent counts as 0.
			int h = extent != null ? extent.getPreferredHeight() : 0;
			int adjusted = Math.max(0, h);
			sz += adjusted;
		} else if (side == 3) {
			// the overlay takes no room at the bottom
			int o = 0;
			int adjusted = Math.max(0, o);
			sz += adjusted;
		}
		if (border != null && border.inside && side == border.side) {
			if (side == 0 || side == 2)
				sz += border.getHorizontalExtent();
			else
				sz += border.getVerticalExtent();
		}
		int base = sizes[side];
		int total = sz + base;
		return total;
	}
}
