/*
 * Plain holder of two ids, a start time, three GroundItem points and a tick range; it has no
 * logic.
 */
package app.render;

import app.util.Sortable;

public final class ParticleState implements Sortable
{
	public int sourceId;

	public int targetId;

	public long startTime;

	public GroundItem startPoint;

	public GroundItem endPoint;

	public GroundItem currentPoint;

	public int tickStart;

	public int tickEnd;

	public ParticleState()
	{
	}
}
