package app.render;

public final class DataEntry extends Handler2 {

	public long timestamp;
	public String label;
	public int count;

	@Override
	public final void handleFirst(PacketBuffer b) {
		// A leading 255 means no timestamp is sent, so the previous value is kept.
		if (b.readUnsignedByte() != 255) {
			// no 255 marker: the byte just read belongs to the timestamp
			b.position -= 228932457;
			timestamp = b.readLong();
		}

		label = b.readNullableString();
		count = b.readUnsignedShort();
	}

	@Override
	public final void handleSecond(SymbolTable l) {
		l.add(timestamp, label, count);
	}
}
