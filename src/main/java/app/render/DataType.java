/*
 * Pairs a kind code with a Codec that reads and writes one value through a PacketBuffer. read and
 * write switch on kind the same way: 8 is a long, 9 a string, 7 a length-prefixed typed array, and
 * every other kind a single int. The named constants all use kinds 0 to 4, so each of them reads
 * and writes as an int. Other kinds come only from the public constructor.
 */
package app.render;

public final class DataType implements Codec {

	public static final DataType CODE0_01 = new DataType(0);
	public static final DataType CODE0_02 = new DataType(0);
	public static final DataType CODE0_03 = new DataType(0);
	public static final DataType CODE0_04 = new DataType(0);
	public static final DataType CODE0_05 = new DataType(0);
	public static final DataType CODE0_06 = new DataType(0);
	public static final DataType CODE0_07 = new DataType(0);
	public static final DataType CODE0_08 = new DataType(0);
	public static final DataType CODE0_09 = new DataType(0);
	public static final DataType CODE0_10 = new DataType(0);
	public static final DataType CODE0_11 = new DataType(0);
	public static final DataType CODE0_12 = new DataType(0);
	public static final DataType CODE0_13 = new DataType(0);
	public static final DataType CODE0_14 = new DataType(0);
	public static final DataType CODE0_15 = new DataType(0);
	public static final DataType CODE0_16 = new DataType(0);
	public static final DataType CODE0_17 = new DataType(0);
	public static final DataType CODE0_18 = new DataType(0);
	public static final DataType CODE0_19 = new DataType(0);
	public static final DataType CODE0_20 = new DataType(0);
	public static final DataType CODE1_01 = new DataType(1);
	public static final DataType CODE1_02 = new DataType(1);
	public static final DataType CODE1_03 = new DataType(1);
	public static final DataType CODE1_04 = new DataType(1);
	public static final DataType CODE1_05 = new DataType(1);
	public static final DataType CODE1_06 = new DataType(1);
	public static final DataType CODE1_07 = new DataType(1);
	public static final DataType CODE1_08 = new DataType(1);
	public static final DataType CODE1_09 = new DataType(1);
	public static final DataType CODE1_10 = new DataType(1);
	public static final DataType CODE1_11 = new DataType(1);
	public static final DataType CODE1_12 = new DataType(1);
	public static final DataType CODE1_13 = new DataType(1);
	public static final DataType CODE1_14 = new DataType(1);
	public static final DataType CODE1_15 = new DataType(1);
	public static final DataType CODE1_16 = new DataType(1);
	public static final DataType CODE1_17 = new DataType(1);
	public static final DataType CODE1_18 = new DataType(1);
	public static final DataType CODE1_19 = new DataType(1);
	public static final DataType CODE1_20 = new DataType(1);
	public static final DataType CODE1_21 = new DataType(1);
	public static final DataType CODE1_22 = new DataType(1);
	public static final DataType CODE1_23 = new DataType(1);
	public static final DataType CODE1_24 = new DataType(1);
	public static final DataType CODE1_25 = new DataType(1);
	public static final DataType CODE2_01 = new DataType(2);
	public static final DataType CODE2_02 = new DataType(2);
	public static final DataType CODE3_01 = new DataType(3);
	public static final DataType CODE3_02 = new DataType(3);
	public static final DataType CODE3_03 = new DataType(3);
	public static final DataType CODE3_04 = new DataType(3);
	public static final DataType CODE3_05 = new DataType(3);
	public static final DataType CODE3_06 = new DataType(3);
	public static final DataType CODE3_07 = new DataType(3);
	public static final DataType CODE3_08 = new DataType(3);
	public static final DataType CODE3_09 = new DataType(3);
	public static final DataType CODE3_10 = new DataType(3);
	public static final DataType CODE3_11 = new DataType(3);
	public static final DataType CODE3_12 = new DataType(3);
	public static final DataType CODE3_13 = new DataType(3);
	public static final DataType CODE4_01 = new DataType(4);
	public static final DataType CODE4_02 = new DataType(4);
	public static final DataType CODE4_03 = new DataType(4);
	/** Loading ended with everything in place; the progress views hide. */
	public static final DataType FINISHED = new DataType(0);
	/** Loading gave up; the progress views hide and an error shows. */
	public static final DataType FAILED = new DataType(0);
	/** Not checked yet; a lazy check moves it to YES or NO. */
	public static final DataType PENDING = new DataType(0);
	/**
	 * These share kind 0 with the other states, so YES, NO and the rest are told apart only by
	 * reference.
	 */
	public static final DataType YES = new DataType(0);
	public static final DataType NO = new DataType(0);

	/**
	 * Chooses the encoding in read and write; it is fixed at construction and many constants share
	 * each value, so instances differ by identity rather than by kind.
	 */
	public final int kind;

	public DataType(int id) {
		kind = id;
	}

	/**
	 * Builds a fresh array on each call holding the 13 kind-3 constants in declaration order, so a
	 * caller may change it without affecting later calls.
	 */
	public static DataType[] getNumericTypes() {
		return new DataType[] {

				CODE3_01, CODE3_02, CODE3_03, CODE3_04, CODE3_05, CODE3_06, CODE3_07, CODE3_08, CODE3_09, CODE3_10, CODE3_11, CODE3_12, CODE3_13,

		};
	}

	@Override
	public Object read(PacketBuffer b) {
		switch (kind) {
		default:
			return b.readInt();
		case 8:
			return b.readLong();
		case 9:
			return b.readString();
		case 7:
			// The count is read as an unsigned short, and anything above 5000 throws before any
			// array is allocated, so the stream cannot request up to 65535 elements.
			int size = b.readUnsignedShort();
			if (size < 0 || size > 5000)
				throw new RuntimeException();
			// One tag byte picks the element type: 0 for ints, 1 for longs, 2 for strings; any
			// other tag throws. For example count 2, tag 0 and two ints yield an int-typed array
			// of size 2.
			int type = b.readUnsignedByte();
			if (type == 0) {
				int[] values = new int[size];
				for (int index = 0; index < size; index++)
					values[index] = b.readInt();

				// Int arrays go through TypedArray2.wrap; the long and string branches fill the
				// array by hand, with size and capacity both equal to the count.
				return TypedArray2.wrap(values);
			} else if (type == 1) {
				long[] values = new long[size];
				for (int index = 0; index < size; index++)
					values[index] = b.readLong();

				TypedArray2 array = new TypedArray2(VarType.LONG, false);
				array.longs = values;
				array.size = values.length;
				array.capacity = values.length;
				return array;
			} else if (type == 2) {
				String[] values = new String[size];
				for (int index = 0; index < size; index++)
					values[index] = b.readString();

				TypedArray2 array = new TypedArray2(VarType.STRING, false);
				array.objects = values;
				array.size = values.length;
				array.capacity = values.length;
				return array;
			} else {
				throw new RuntimeException();
			}
		}
	}

	@Override
	public void write(Object value, PacketBuffer b) {
		// value is cast to the type matching kind, so a value of another type fails with
		// ClassCastException. Kind 7 writes the layout read expects: the count as a short, the tag
		// byte, then the elements.
		switch (kind) {
		default:
			b.writeIntBE((Integer) value);
			break;
		case 8:
			b.writeLong((Long) value);
			break;
		case 9:
			b.writeStringNullTerminated((String) value);
			break;
		case 7:
			TypedArray2 array = (TypedArray2) value;
			// Only array.size elements follow, not the capacity, matching the count written here.
			b.writeShort(array.size);
			VarType type = array.type;
			if (VarType.INT == type) {
				b.writeByte(0);
				for (int index = 0; index < array.size; index++)
					b.writeIntBE(array.ints[index]);

			} else if (VarType.LONG == type) {
				b.writeByte(1);
				for (int index = 0; index < array.size; index++)
					b.writeLong(array.longs[index]);

			} else if (VarType.STRING == type) {
				b.writeByte(2);
				for (int index = 0; index < array.size; index++)
					b.writeStringNullTerminated((String) array.objects[index]);

			}
			break;
		}
	}

}
