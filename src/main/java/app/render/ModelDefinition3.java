/*
 * A plain holder of one ambient sound set's data with no behaviour; its fields are read directly.
 */
package app.render;

import app.map.region.FontDefaults;

/**
 * An ambient sound set as SampleMixer plays it: the sounds that loop the whole time, the fade-in
 * and fade-out settings, and the sounds of which one plays at random now and then, with the
 * least and most ticks between two of them (shape.start, shape.end; shape.source is an int[]).
 */
public final class ModelDefinition3 {
	/** The looping sounds; at most 8. */
	public int[] indices;
	public FontDefaults transform;
	public TextRange shape;
}
