/*
 * Decodes a list of typed lookup tables, each a HashMap from a key read with the table's VarType
 * codec to a list of varint Integers; lookup fetches one list by table index and key.
 */
package app.render;

import app.map.region.ComponentLookup;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MultiMapDecoder extends LinkedNode2 {

	public ArrayList lists;
	public VarType[] tables;

    public final void decode(PacketBuffer buf) {
        int count = buf.readVarint32();
        this.tables = new VarType[count];
        this.lists = new ArrayList(count);
        for (int i = 0; i < count; i++) {
            // The type byte selects among INT, LONG, STRING and OBJECT through
            // ComponentLookup.findById.
            this.tables[i] = (VarType) ComponentLookup.findById(new VarType[]{VarType.INT, VarType.LONG, VarType.STRING, VarType.OBJECT}, buf.readUnsignedByte());
            int size = buf.readVarint32();
            HashMap map = new HashMap(size);
            while (size-- > 0) {
                Object key = this.tables[i].codec.read(buf);
                int valueCount = buf.readVarint32();
                ArrayList values = new ArrayList();
                while (valueCount-- > 0) {
                    values.add(Integer.valueOf(buf.readVarint32()));
                }
                map.put(key, values);
            }
            this.lists.add(i, map);
        }
    }

    public final List lookup(int index, Object key) {
        // A negative index falls back to table 0. An absent key yields null from the map, and keys
        // must compare equal to the objects the table's codec produced.
        if (index < 0) {
            index = 0;
        }
        Map map = (Map) this.lists.get(index);
        return (List) map.get(key);
    }
}
