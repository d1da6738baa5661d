// Replacement for the renamed menu-builder class of the androidx appcompat library; only its type
// is used.
package i;

/**
 * A menu being built or shown by an appcompat widget.
 */
public class m_2 {
}
