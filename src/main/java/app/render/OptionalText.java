/*
 * Keeps the string, or null when it is empty; a null argument throws.
 */
package app.render;

public class OptionalText
{
	public OptionalText(String string)
	{
		if (!string.isEmpty())
		{
			text = string;
		}
		else
		{
			text = null;
		}
	}

	public String text = null;
}
