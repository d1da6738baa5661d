/*
 * Steps a song's progress value up towards its delay or down to zero, a little on each isDone
 * call, and passes it to the song's player with setTempo. The first constructor takes the song at
 * index from MusicQueue.loadQueue when fadeIn is set, otherwise from MusicQueue.activeSongs, and
 * raises progress. The parent constructor takes the first active song and lowers it. isDone
 * returns false after each step and true once the bound is reached, the song or its player is
 * missing, or a step throws.
 */
package app.render;

import java.util.ArrayList;
import java.util.LinkedList;

public final class FadeTask extends TaskNode {
	public FadeTask(int index, int speed, boolean fadeIn) {
		super(null);
		this.channel = null;
		this.direction = 0;
		this.speed = 0;
		this.name = "FadeInTask";
		// A negative or out-of-range index leaves channel null, so isDone finishes on its first
		// call; speed is kept only for a non-negative index.
		if (index >= 0) {
			if (fadeIn && index < MusicQueue.loadQueue.size()) {
				this.channel = (SequenceState) MusicQueue.loadQueue.get(index);
			} else if (!fadeIn && index < MusicQueue.activeSongs.size()) {
				this.channel = (SequenceState) MusicQueue.activeSongs.get(index);
			}
			this.speed = speed;
		}
	}

	public FadeTask(QueuedTask p_parent, int speed) {
		super(p_parent);
		this.channel = null;
		this.direction = 1;
		this.speed = 0;
		this.name = "FadeOutTask";
		if (MusicQueue.activeSongs.size() > 0) {
			this.channel = (SequenceState) MusicQueue.activeSongs.get(0);
		}
		this.speed = speed;
	}

	@Override
	public boolean isDone() {
		switch (direction) {
			case 0: {
				if (this.channel == null || this.channel.frame == null) {
					return true;
				}
				// paused stays true while steps are being taken and is cleared only when the fade
				// ends without an exception.
				this.channel.paused = true;
				try {
					if (this.channel.progress 
						< (float) this.channel.delay 
						&& this.channel.frame.isPlaying()) {
						// The step is delay / speed, and speed 0 makes the step the whole delay.
						// Example: delay 100 and speed 4 give a step of 25, so progress reaches
						// 100 in four calls.
						float adv = (this.speed == 0) 
							? (float) this.speed 
							: (float) this.channel.delay / (float) this.speed;
						this.channel.progress += ((adv == 0f) ? (float) this.channel.delay : adv);
						if (this.channel.progress > 
							(float) this.channel.delay) {
							this.channel.progress = 
								this.channel.delay;
						}
						this.channel.frame.setTempo((int) this.channel.progress);
						return false;
					}
				} catch (Exception e) {
					this.setError(e.getMessage());
					return true;
				}
				this.channel.paused = false;
				return true;
			}
			default: {
				if (this.channel == null || this.channel.frame == null) {
					return true;
				}
				this.channel.paused = true;
				try {
					if (this.channel.progress 
						> 0.0f && this.channel.frame.isPlaying()) {
						float adv = (this.speed == 0) 
							? (float) this.speed 
							: (float) this.channel.delay / (float) this.speed;
						this.channel.progress -= ((adv == 0f) ? (float) this.channel.delay : adv);
						if (this.channel.progress 
							< 0.0f) {
							this.channel.progress = 0.0f;
						}
						this.channel.frame.setTempo((int) this.channel.progress);
						return false;
					}
				} catch (Exception e) {
					this.setError(e.getMessage());
					return true;
				}
				this.channel.paused = false;
				return true;
			}
		}
	}

	public SequenceState channel;
	public final int direction;
	public int speed;
}
