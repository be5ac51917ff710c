/*
 * Wraps a TextList built from a list type and gives it back through getList.
 */
package unnamed;

public class ItemList2 extends DelegatingItem {
	public ItemList2(int listType) {
		this(new TextList(listType));
	}

	private ItemList2(TextList content) {
		super(content);
	}

	public final TextList getList() {
		Widget w;
		if ((w = getContent()) != null) {
			return (TextList) w;
		} else {
			return null;
		}
	}
}
