/*
 * Exposes an Item's id and click flag as final fields.
 */
package unnamed;

public final class ClickableItem extends FieldBinding<Item> {
    public final int itemId;
    public final boolean clicked;

    public ClickableItem(Item clickable) {
        super(clickable);
        // When parseEnabled is set, the values come from the inherited attributes map, which is
        // then released; otherwise they come from the Item's own accessors.
        if (AnnotationMapper.parseEnabled) {
            itemId = (int) attributes.get("id");
            clicked = (boolean) attributes.get("click");
            attributes = null;
        } else {
            itemId = clickable.id();
            clicked = clickable.click();
        }
    }
}
