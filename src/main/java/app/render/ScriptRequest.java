/*
 * Describes a queued script request keyed by a salted name hash. init fills its fields and resets
 * both states to pending. isLoaded and isReady each resolve their state once, by looking up the
 * name hash in the shared loader's secondary or primary queue. After that they answer from the
 * stored result.
 */
package app.render;

import osrs.Client;

public final class ScriptRequest extends LinkedNode2 {

	public int sequence;

	public int kind;

	public NameKey nameHash;

	public String path;

	public String suffix;

	public String param;

	public int frame;

	// Creation time in seconds
	public int timestamp2;

	public DataType state;

	public DataType loadState;

	public boolean isLoaded() {
		if (DataType.PENDING == this.loadState) {
			this.loadState = ((ResourceCache) LocType.sharedLoader.secondaryQueue).contains(this.nameHash) ? DataType.YES : DataType.NO;
		}

		return DataType.YES == this.loadState;
	}

	public boolean isReady() {
		if (DataType.PENDING == this.state) {
			this.state = ((ObjectPool) LocType.sharedLoader.primaryQueue).contains(this.nameHash) ? DataType.YES : DataType.NO;
		}

		return DataType.YES == this.state;
	}

	public void init(int kind, String path, String suffix, String param) {
		// Sequence numbers come from a global counter, so each init takes the next one.
		this.sequence = DefinitionRegistry.count++;
		this.frame = Client.cycle;
		this.kind = kind;
		this.path = path;
		if (path != null) {
			this.nameHash = new NameKey(Client.toKeyName(path), Game.nameSalt);
		} else {
			this.nameHash = null;
		}

		this.suffix = suffix;
		this.param = param;
		this.loadState = this.state = DataType.PENDING;
		this.timestamp2 = (int) (System.currentTimeMillis() / 1000L);
		if (path != null) {
			// Use only the part after the last '>'
			int separator = path.lastIndexOf(62);
			if (separator != -1) {
				// The part after '>' is hashed as it stands, without toKeyName: "a>b" hashes "b".
				this.nameHash = new NameKey(path.substring(separator + 1), Game.nameSalt);
			}
		}
	}

}
