/*
 * Final FieldBinding subclass typed to ItemEntry whose constructor only hands the entry to super.
 */
package unnamed;

public final class EntryListWrapper  extends FieldBinding<ItemEntry> {
    public EntryListWrapper(ItemEntry entry) {
        super(entry);
    }
}
