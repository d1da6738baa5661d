package app.map.region;

import app.render.BitBuffer;

public final class SoundSegment {

	public static final Channel[] CHANNEL_ORDER = new Channel[]{
			Channel.ON,
			Channel.OFF
	};

	public static final Shape[] SHAPES = new Shape[]{
			Shape.FOURTH,
			Shape.FIRST,
			Shape.THIRD,
			Shape.SECOND
	};

	public static final Category[] CURVES = new Category[]{
			Category.PRIMARY,
			Category.NONE,
			Category.TERTIARY,
			Category.SECONDARY
	};

	public Channel channel = Channel.OFF;

	public Shape shape = Shape.FOURTH;

	public Category curve = Category.NONE;

	public int startFrame;

	public int endTime = -1;

	public int startTime = -1;

	public boolean reverse;

	public int volume;

	public int position;

	public int duration;

	public int panning;

	public SoundSegment() {

	}

	/**
	 * Sets the position from two 16-bit halves; 0xFFFFFF means no position.
	 *
	 * @param low  The lower 16 bits of the position.
	 * @param middle The bits above the lower 16 bits of the position.
	 */
	public final void setPosition(int low, int middle) {
		// For example, middle 1 and low 5 give 65541. That is at least 65536, so it becomes
		// SECONDARY with position 5.
		int position = (middle << 16) + low;
		// 0xFFFFFF is the "no position" marker and is stored as -1.
		if (position == (1 << 24) - 1) {
			position = -1;
		}

		// Shape is always FIRST here, the value-1 shape whose fields are curve, position and
		// duration.
		shape = Shape.FIRST;
		if (position == -1) {
			curve = Category.NONE;
			this.position = -1;
		} else if (position < 65536) {
			curve = Category.PRIMARY;
			this.position = position;
		} else {
			curve = Category.SECONDARY;
			this.position = position - 65536;
		}

		duration = -1;
	}

	/**
	 * Unpacks the channel (bits 0-2), shape (bits 3-5) and reverse flag (bit 6)
	 * and then reads the fields that belong to the shape.
	 *
	 * @param flags The packed channel, shape and reverse flag.
	 * @param buffer The buffer to read the fields from.
	 */
	public final void readSegment(int flags, BitBuffer buffer) {
		channel = (Channel) ComponentLookup.findById(CHANNEL_ORDER, flags & 0x7);
		shape = (Shape) ComponentLookup.findById(SHAPES, flags >> 3 & 0x7);
		reverse = (flags >> 6 & 0x1) == 1;
		// Each case reads a different number of bytes, so the shape decides how far the buffer
		// advances. Value 0 and unknown values read nothing.
		switch (shape.value) {
			case 1:
				curve = (Category) ComponentLookup.findById(CURVES, buffer.readUnsignedByte());
				position = buffer.readUnsignedShort();
				duration = buffer.readUnsignedByte();
				return;
			case 2:
				endTime = buffer.readUnsignedByte();
				return;
			case 3:
				startTime = buffer.readUnsignedByte();
				startFrame = buffer.readUnsignedByte();
				int volumeAndPan = buffer.readUnsignedByte();
				// The low nibble is volume and the high nibble is panning. For example, 0x3A gives
				// volume 10 and panning 3.
				volume = volumeAndPan & 0x0F;
				panning = volumeAndPan >> 4 & 0x0F;
				return;
			case 0:
				return;
			default:
		}
	}
}
