/*
 * Builds per-item state from an ItemDefinition, copying its recolor and texture arrays and model
 * id; the four index fields start at -1.
 */
package app.render;

public final class ShapeState {
	public Model handle;
	public int startIndex = -1;
	public int endIndex = -1;
	public int markIndex = -1;
	public int lastIndex = -1;
	public short[] primaryData;
	public short[] secondaryData;
	public int mode;

	public ShapeState(int itemId) {
		ItemDefinition def = ItemDefinition.getDefinition(itemId);
		short[] temp;
		
		temp = def.recolorTo;
		// A null array in the definition leaves the field null.
		if (temp != null) {
			primaryData = new short[temp.length];
			System.arraycopy(temp, 0, primaryData, 0, primaryData.length);
		}
		
		temp = def.textureTo;
		if (temp != null) {
			secondaryData = new short[temp.length];
			System.arraycopy(temp, 0, secondaryData, 0, secondaryData.length);
		}
		
		mode = def.modelId;
	}
}
