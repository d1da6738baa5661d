/*
 * Abstract subclass of CommonBase that declares no members of its own.
 */
package app.text;

import app.common.CommonBase;

public abstract class ContentBase extends CommonBase {
}
