/*
 * A keyed node list, built by passing 400 to its parent, whose nodes and arrays are PriorityEntry
 * instances. Its head store starts with a sentinel request that links to itself through status and
 * result, sequence starts at 1, and owner is kept.
 */
package app.render;

public final class ObjectPool extends KeyedNodeList {
	public ObjectPool(TransitionType owner) {
		super(400);
		MultiStore store = new MultiStore(1);
		RestRequest request = new RestRequest();
		store.sentinel = request;
		request.status = request;
		request.result = request;
		this.head = store;
		this.sequence = 1;
		this.owner = owner;
	}

	@Override
	public final NamedNode[] createArray(int size) {
		return new PriorityEntry[size];
	}

	@Override
	public final NamedNode createNode() {
		return new PriorityEntry();
	}

	public final MultiStore head;

	public int sequence;

	public final TransitionType owner;

}
