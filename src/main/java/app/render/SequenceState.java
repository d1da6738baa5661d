/*
 * Holds state for one sequence: ids, flags, a progress value, a delay and the archive it reads
 * from.
 */
package app.render;

import app.core.CompositeScope;

public final class SequenceState
{
	public boolean active;

	public int sequenceId;

	public int frameIndex;

	public MidiPlayer frame;

	public MidiEncoder sound;

	public CompositeScope animation;

	public float progress;

	public boolean paused;

	public boolean looping;

	public boolean finished;

	public Archive loader;

	public int delay;

	/**
	 * Leaves every field at its Java default, so sequenceId and frameIndex start at 0 here, not
	 * -1.
	 */
	public SequenceState()
	{
	}

	public SequenceState(CacheGroup configCache, int frameId, int delay)
	{
		this.sequenceId = -1;
		this.frameIndex = -1;
		this.delay = 0;
		this.progress = 0.0F;
		this.paused = false;
		this.finished = false;

		int frameCount = configCache.count;

		this.loader = configCache;
		this.sequenceId = frameId;
		this.frameIndex = 0;
		this.delay = delay;
	}
}
