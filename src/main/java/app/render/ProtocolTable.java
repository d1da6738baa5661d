/*
 * Maps a type byte to its VarType by direct array index. The static block fills the table once,
 * and any unset id from 0 to 255 yields null.
 */
package app.render;

/**
 * The value types by their script type id, as a type byte names them; null for an id with no
 * type. ParamDefinition gives strings id 36 and every other param id 0; the ids of long and
 * object values are our choice.
 */
public final class ProtocolTable {
	public static final VarType[] TABLE = new VarType[256];

	static {
		TABLE[0] = VarType.INT;
		TABLE[35] = VarType.LONG;
		TABLE[36] = VarType.STRING;
		TABLE[37] = VarType.OBJECT;
	}
}
