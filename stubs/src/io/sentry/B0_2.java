// Replacement for the crash-reporting SDK's JSON-serializable interface under its renamed name:
// an object that writes itself through the program's JSON writer (TaggedDelegate, tag 26).
package io.sentry;

import io.sentry.internal.debugmeta.TaggedDelegate;

/**
 * Writes this object as JSON.
 */
public interface B0_2 {
    void serialize(TaggedDelegate writer, ILogger logger);
}
