/*
 * Four shared descriptors, each pairing an id, a size, a Java class and a codec.
 */
package app.render;

public final class VarType implements Indexed
{
    public static final VarType INT = new VarType(0, 0, Integer.class, new DataType(10));
    public static final VarType LONG = new VarType(3, 1, Long.class, new DataType(8));
    public static final VarType STRING = new VarType(1, 2, String.class, new DataType(9));
    public static final VarType OBJECT = new VarType(2, 5, TypedArray2.class, new DataType(7));
    public final int id;
    public final int size;
    public final Class type;
    public final Codec codec;

    public VarType(final int id, final int size, final Class type, final Codec codec)
    {
        this.id = id;
        this.size = size;
        this.type = type;
        this.codec = codec;
    }

    /**
     * Reports the size field, so the values seen through Indexed are INT 0, LONG 1, STRING 2 and
     * OBJECT 5.
     */
    @Override
    public final int getId()
    {
        return this.size;
    }

    public final String toString()
    {
        // OBJECT and any other instance print as unknown.
        return INT == this ? "int" : (LONG == this ? "long" : (STRING == this ? "string" : "unknown"));
    }
}
