/*
 * Carries one int for a slot. handleFirst reads the slot and then the value from the buffer, and
 * handleSecond must follow to store it in the symbol table's intMap.
 */
package app.render;

public final class SlotValue extends Handler2 {
    public int value;
    public int slot;

    @Override
    public final void handleFirst(PacketBuffer buffer) {
        this.slot = buffer.readInt();
        this.value = buffer.readInt();
    }

    @Override
    public final void handleSecond(SymbolTable symbolTable) {
        int key = this.slot;
        int newValue = this.value;

        // An IntHolder already at the key is updated in place; any other node there is unlinked
        // and replaced, and a missing map is created with four buckets.
        NodeHashTable map = symbolTable.intMap;
        if (map != null) {
            LinkNode node = map.get(key);
            if (node != null) {
                if (node instanceof IntHolder) {
                    IntHolder existing = (IntHolder) node;
                    if (existing.value == newValue) {
                        return;
                    }
                    existing.value = newValue;
                    return;
                }
                node.unlink();
            }
        } else {
            symbolTable.intMap = new NodeHashTable(4);
        }

        symbolTable.intMap.insert(new IntHolder(newValue), key);
    }
}
