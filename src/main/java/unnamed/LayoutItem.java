/*
 * Works out the room a widget takes on each side from offsets, sizes, an optional border and an
 * optional scrollbar, and paints the layers that occupy that room. getInset and getBorderSize make
 * up each side's span, and getWidth and getHeight add opposite spans. paint places each layer
 * against the screen's available and current sizes.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Sides are indexed 0 to 3, with width from sides 0 and 2 and height from sides 1 and 3. Both
 * offsets and sizes are read by side index, so each needs at least four entries before a span is
 * asked for. A null array is replaced by IntArrays.of(0).
 */
public final class LayoutItem {
	/**
	 * Outer part of each side's span, before the border and scrollbar.
	 */
	private int[] offsets;
	public final int[] sizes;
	public final DrawableItem scrollbar;
	public final Overlay overlay;
	public Widget background;
	public Widget trailing;
	public final Border border;
	public int[] paddings;
	
	public LayoutItem(Widget background) {
		this(null, null, background);
	}
	
	public LayoutItem(int[] offsets, int[] sizes, Widget background) {
		this(offsets, sizes, background, null, null);
	}
	
	public LayoutItem(LayoutItem item, DrawableItem scrollbar) {
		this(scrollbar, item.offsets, item.sizes, item.background, item.paddings,
		     item.trailing, item.overlay, item.border);
	}
	
	public LayoutItem(LayoutItem item, Border border) {
		this(item.scrollbar, item.offsets, item.sizes, item.background, item.paddings,
		     item.trailing, item.overlay, border);
	}
	
	private LayoutItem(int[] offsets, int[] sizes, Widget background,
	                   int[] paddings, Widget trailing) {
		this(null, offsets, sizes, background, null, null, null, null);
	}
	
	private LayoutItem(DrawableItem scrollbar, int[] offsets, int[] sizes,
			Widget background, int[] paddings, Widget trailing, Overlay overlay,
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
		this.scrollbar = scrollbar;
		this.background = background;
		this.paddings = paddings;
		this.trailing = trailing;
	}

	/**
	 * A span is the inset plus the border size. With offsets {2,0,2,0}, sizes {5,5,1,5} and no
	 * border or scrollbar, side 0 is 7 and side 2 is 3, so getWidth gives 10.
	 */
	public final int getSpan(int side) {
		int offset = getInset(side);
		int size = getBorderSize(side);
		return offset + size;
	}

	public final int getWidth() {
		int w1 = getSpan(0);
		int w2 = getSpan(2);
		return w1 + w2;
	}

	public final int getHeight() {
		int h1 = getSpan(1);
		int h2 = getSpan(3);
		return h1 + h2;
	}
	
	/**
	 * Layers are painted in order: background, trailing, border, then scrollbar. Each later layer draws
	 * over the earlier ones.
	 */
	public final void paint(Graphics g, int x, int y, int state, Rect clip,
			BaseScreen screen) {
		if (background != null) {
			int adjW = screen.getAvailableWidth();
			int adjH = screen.getAvailableHeight();
			background.setWidth(adjW);
			background.setHeight(adjH);
			// The background is sized to the screen's available area and starts inside the insets.
			int px = x + getInset(0);
			int py = y + getInset(1);
			background.paint(g, px, py, state, clip);
		}
		
		int innerX = x + getSpan(0);
		int innerY = y + getSpan(1);
		if (trailing != null && paddings != null) {
			int scrWidth = screen.getAvailableWidth();
			int scrHeight = screen.getAvailableHeight();
			// The trailing widget starts one padding up and left of the inner corner and is sized
			// to the available area less both border sizes plus both paddings. With an available
			// width of 100, border sizes 5 and 1 and paddings 2 and 3, its width is 94 + 5 = 99.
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
			trailing.paint(g, minX, minY, state, clip);
		}
		if (overlay != null) {
			// the overlay draws nothing; only its position is worked out
			int pLeft = x + getSpan(0);
			int pTop = y + getSpan(1) + screen.getCurrentHeight();
			screen.getCurrentWidth();
		}
		if (border != null) {
			int offsetX = 0, offsetY = 0;
			// Sides 0 and 2 place the border along x, and sides 1 and 3 along y. An outside border
			// on the far side starts at the available width or height, and an inside one is placed
			// inside the insets, moved to the far edge on side 2 or 3. The border's offset is then
			// added on the same axis.
			if (border.side == 0 || border.side == 2) {
				if (border.inside) {
					int shift = border.side == 2 ? 
						                     screen.getAvailableWidth() - getBorderSize(2)
							                     + border.offset : 0;
					int inset = getInset(0);
					offsetX = inset + shift;
				} else {
					offsetX = border.side == 2 ? 
							               screen.getAvailableWidth() : 0;
				}

				offsetY = getSpan(1);
			} else {
				offsetX = getSpan(0);
				if (border.inside) {
					int offsetAdj = border.side == 3 ? 
							                screen.getAvailableHeight() - getBorderSize(3)
								                + border.offset : 0;
					int insetTop = getInset(1);
					offsetY = insetTop + offsetAdj;
				} else {
					offsetY = border.side == 3 ? 
							                  screen.getAvailableHeight() : 0;
				}
			}

			int startX = x + offsetX;
			int startY = y + offsetY;
			border.content.paint(g,
			                     startX
				                     + (border.side != 0 && border.side != 2 ?
				                     0 : border.offset),
			                     startY
				                     + (border.side != 1 && border.side != 3 ?
				                     0 : border.offset), state,
			                     clip);
		}
		
		// The scrollbar is painted only on a Group, and only when its content height is above the
		// view height (getCurrentHeight).
		if (scrollbar != null && screen instanceof Group) {
			int viewHeight = screen.getCurrentHeight();
			int contentHeight = ((Group) screen).getContentHeight();
			// The scrollbar sits just right of the current width, from the inner top.
			int scrollbarX = innerX + screen.getCurrentWidth();
			if (contentHeight > viewHeight) {
				int position = 0;
				int scrollOffset = 0;
				if (scrollbar.tracksScrollOffset()) {
					scrollOffset = ((Group) screen).getScrollOffset();
					int total = contentHeight;
					if (contentHeight < viewHeight) {
						total = viewHeight;
					}
					// The position is scaled to 0 to 10000. With a view of 200 and content of 800,
					// it is 2500.
					position = viewHeight * 10000 / total;
				} else {
					BaseScreen selected;
					if ((selected = ((Group) screen).getSelectedItem()) != null) {
						int s2 = ((Group) screen).getItemCount() - 1;
						s2 = ((Group) screen).getChild(s2).getTotalHeight();
						// A zero or negative remainder leaves the position 0, so it is never divided
						// by.
						if ((s2 = contentHeight - s2) > 0) {
							// With content 800 and a last child of 50, the remainder is 750, so an
							// item at offset 375 gives 5000.
							position = selected.getOffsetInParent() * 10000 / s2;
						}
					}
				}

				scrollbar.paintItem(g, scrollbarX, innerY, state, clip, viewHeight,
				                 scrollOffset, position);
				return;
			}
		}
		
	}

	/**
	 * Only the four spans are compared. A null other counts as different.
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
	 * An outside border adds its extent to the inset of its own side, and an inside one to the
	 * border size, so it counts once either way.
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
		return inset + base;
	}
	
	public final int getBorderSize(int side) {
		int sz = 0;
		if (side == 2) {
			// A negative preferred height of the scrollbar counts as 0.
			int h = scrollbar != null ? scrollbar.getPreferredHeight() : 0;
			// The scrollbar's room is added on side 2 only, so it widens the right span. A
			// preferred height of 4 with a size of 1 gives 5.
			sz += Math.max(0, h);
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
		return sz + base;
	}
}
