/*
 * Exposes an integer id; Language returns its VALUES slot through it.
 */
package app.render;

public interface Indexed
{
	int getId();
}
