package app.render;

import osrs.Client;
import app.holder.Location;
import app.map.region.FontDefaults;
import sound.Voice;

/**
 * Base for positioned entities that own up to two sound voices. Subclasses supply size, layer,
 * tier and the per-tick update.
 */
public abstract class SceneEntity extends LinkNode {
	public static final IntrusiveList pendingQueue = new IntrusiveList();
	/** Entities whose voices are fading out after they left a map. */
	public static final EntityPool pool = new EntityPool();
	public static final Easing defaultState = Easing.NONE;
	public TextRange frame;
	public int baseY;
	public int baseX;
	public Voice primaryModel;
	public Voice secondaryModel;
	public Location location;
	public boolean started = false;
	public final int id;
	public int randomOffset;

	public SceneEntity(final int id, final Location location, TextRange range) {
	  this.id = id;
	  setLocation(location, range);
		// The offset is only drawn when setLocation stored a frame that has a source. It falls in
		// [start, end), so start 10 and end 20 gives 10..19.
		if (this.frame != null && this.frame.source != null) {
	int start = range.start;
	int end = range.end;
	this.randomOffset = start + (int)((double)(end - start) * Math.random());
		}

  }

	/**
	 * The archive file count picks the decoder. One file renders with the sound setting, two files
	 * render directly or decode Vorbis depending on mixState, and any other count returns null.
	 * The voice is added to the mixer only when it has a stream.
	 */
	public static Voice loadModel(int soundId, int loops, int volume) {
		int type = Game.soundArchive.getFileCount(soundId) - 1;
		SoundEffect effect = SoundEffect.decode(Game.soundArchive, soundId, type);
		if(effect != null) {
			SoundSource source;
			if(type == 0) {
				source = effect.render(Client.clientSettings.soundOption);
			} else {
				if(type != 1) {
					return null;
				}

				if(effect.mixState == 0) {
					source = effect.render(false);
				} else {
					source = ((VorbisDecoder)effect.buffer).decode();
				}
			}

			Voice voice = new Voice(source, loops, volume);
			if(voice.stream != null) {
				Game.mixer.enqueue(voice.stream);
				return voice;
			}
		}

		return null;
	}

	/**
	 * A null argument leaves the current location or frame unchanged.
	 */
	public final void setLocation(Location newLocation, TextRange range) {
		if(newLocation != null) {
			this.location = newLocation;
			// Tiles are 128 units wide, so tile 3 gives 384.
			this.baseX = newLocation.baseY << 7;
			this.baseY = newLocation.baseZ << 7;
		}

		if(range != null) {
			this.frame = range;
		}

	}

	public abstract void update();

	/**
	 * One tick of the area sound against the listener at (x, y) on level, in scene units (128 a
	 * tile). While the listener is on the entity's level within its distance (baseX) of the
	 * footprint, its sound (location.baseX) loops at full volume and, each time randomOffset ticks
	 * have passed, one of its random sounds (frame.source) plays once, the gap then drawn again from
	 * frame.start to frame.end; voices that were fading out come back over the fade-in settings.
	 * Elsewhere, or once the sound has changed (started), the voices fade out and leave the mixer.
	 */
	public final void tick(int level, int x, int y, int elapsed) {
		this.update();
		// The footprint runs from getTier to getLayer across and from getSizeX to getSizeY up, as
		// MapView.releaseMatching reads a BoxLayout's bounds.
		boolean near = level == this.id && x >= this.getTier() - this.baseX && x <= this.getLayer() + this.baseX
				&& y >= this.getSizeX() - this.baseX && y <= this.getSizeY() + this.baseX;
		if(!near || this.started) {
			// A changed sound starts once the old voices are gone.
			if(this.tryRelease()) {
				this.started = false;
			}
			return;
		}

		if(this.location != null) {
			FontDefaults defaults = (FontDefaults)this.location.fonts;
			for(Voice voice : new Voice[] {this.primaryModel, this.secondaryModel}) {
				if(voice != null) {
					voice.fade(255, voice.getVolume(), defaults.primaryWidth, defaults.primaryFont);
					voice.update();
				}
			}

			if(this.primaryModel == null && this.location.baseX != -1) {
				this.primaryModel = loadModel(this.location.baseX, 255, -1);
			}
		}

		if(this.frame != null && this.frame.source != null && (this.randomOffset -= elapsed) <= 0) {
			int[] sounds = (int[])this.frame.source;
			this.secondaryModel = loadModel(sounds[(int)(Math.random() * (double)sounds.length)], 255, 0);
			this.randomOffset = this.frame.start + (int)((double)(this.frame.end - this.frame.start) * Math.random());
		}
	}

	/**
	 * One tick of the area sounds of entities against the listener (see tick), then of the entities
	 * taken off a map whose voices still fade out.
	 */
	public static void tickAll(IntrusiveList entities, int level, int x, int y, int elapsed) {
		LinkNode next;
		for(LinkNode node = entities.sentinel.next; node != entities.sentinel; node = next) {
			next = node.next;
			((SceneEntity)node).tick(level, x, y, elapsed);
		}

		pool.update();
	}

	/**
	 * Applies the location's FontDefaults to each voice at its current level, and does nothing
	 * without a location.
	 */
	public final void updateModels() {
		if(this.location != null) {
	FontDefaults defaults = (FontDefaults)this.location.fonts;
	if(this.primaryModel != null) {
		this.primaryModel.fade(0, this.primaryModel.getVolume(), defaults.secondaryWidth, defaults.secondaryFont);
		this.primaryModel.update();
	}

	if(this.secondaryModel != null) {
		this.secondaryModel.fade(0, this.secondaryModel.getVolume(), defaults.secondaryWidth, defaults.secondaryFont);
		this.secondaryModel.update();
	}

		}
	}

	public abstract int getTier();

	public abstract int getSizeX();

	public abstract int getSizeY();

	public abstract int getLayer();

	/**
	 * Drops each voice whose level is 0, unlinking its stream while holding the mixer's monitor.
	 * Returns true once both voices are gone.
	 */
	public final boolean tryRelease() {
		this.updateModels();
		if(this.primaryModel != null && this.primaryModel.getVolume() == 0) {
	if(this.primaryModel != null) {
		LinkNode primaryStream = this.primaryModel.stream;
		if(primaryStream != null) {
			synchronized(Game.mixer) {
		primaryStream.unlink();
			}
		}
	}

	this.primaryModel = null;
		}

		if(this.secondaryModel != null && this.secondaryModel.getVolume() == 0) {
	if(this.secondaryModel != null) {
		LinkNode secondaryStream = this.secondaryModel.stream;
		if(secondaryStream != null) {
			synchronized(Game.mixer) {
		secondaryStream.unlink();
			}
		}
	}

	this.secondaryModel = null;
		}

		return this.primaryModel == null && this.secondaryModel == null;
	}
}
