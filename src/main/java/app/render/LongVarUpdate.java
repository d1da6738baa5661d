/*
 * handleFirst reads an int index and a long from a packet, then handleSecond stores the long under
 * that index in the table's intMap, creating the map if none exists.
 */
package app.render;

public final class LongVarUpdate extends Handler2 {
	public int varpIndex;
	public long value;

	@Override
	public final void handleFirst(PacketBuffer buffer) {
		this.varpIndex = buffer.readInt();
		this.value = buffer.readLong();
	}

	@Override
	public final void handleSecond(SymbolTable table) {
		int index = this.varpIndex;
		long newValue = this.value;
		NodeHashTable map = table.intMap;
		LinkNode node;
		if(map != null) {
			node = map.get(index);
			if(node != null) {
				if(node instanceof LongKeyNode) {
					LongKeyNode longNode = (LongKeyNode)node;
					if(longNode.key3 != newValue) {
						longNode.key3 = newValue;
					}

					return;
				}

				// A node of another type under this index is removed, so a LongKeyNode replaces
				// it.
				node.unlink();
			}
		} else {
			table.intMap = new NodeHashTable(4);
		}

		NodeHashTable target = table.intMap;
		LongKeyNode inserted = new LongKeyNode(newValue);
		target.insert(inserted, index);
	}
}
