/*
 * handleFirst reads an int key and a string from a packet, then handleSecond stores the string in
 * the table's intMap under that key, creating the map if none exists.
 */
package app.render;

public final class StringVarUpdate extends Handler2 {
	public int index;
	public String text;

	@Override
	public final void handleFirst(PacketBuffer buffer) {
		this.index = buffer.readInt();
		this.text = buffer.readString();
	}

	@Override
	public final void handleSecond(SymbolTable table) {
		int key = this.index;
		String value = this.text;
		// A null string is stored as empty, and one longer than 80 chars keeps only its first 80.
		if(value == null) {
			value = "";
		} else if(value.length() > 80) {
			value = value.substring(0, 80);
		}

		LinkNode node;
		NodeHashTable target;
		if(table.intMap != null) {
			node = table.intMap.get(key);
			if(node != null) {
				if(node instanceof ObjectNode) {
					ObjectNode objectNode = (ObjectNode)node;
					Object current = objectNode.value;
					if(current instanceof String) {
						// An equal string already stored leaves the map untouched; a different one
						// replaces the node under that node's own key.
						if(value.equals(current)) {
							return;
						}

						objectNode.unlink();

						NodeHashTable map = table.intMap;
						ObjectNode replacement = new ObjectNode(value);
						map.insert(replacement, objectNode.key);
						return;
					}
				}

				node.unlink();
			}
		} else {
			table.intMap = new NodeHashTable(4);
		}

		target = table.intMap;
		ObjectNode inserted = new ObjectNode(value);
		target.insert(inserted, key);
	}
}
