/*
 * A NamedRegion subtype that passes x0, z0, x1, z1 and the label unchanged to NamedRegion.
 */
package app.render;

public final class LabelledRegion extends NamedRegion
{

	public LabelledRegion(int x0, int z0, int x1, int z1, String label)
	{
		super(x0, z0, x1, z1, label);
	}

}
