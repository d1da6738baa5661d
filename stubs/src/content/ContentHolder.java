// Replacement for a renamed support-library class: received content, read through its details.
package content;

/**
 * Received content; its parts are read from the details it wraps.
 */
public final class ContentHolder {
    public final ContentDetails details;

    public ContentHolder(ContentDetails details) {
        this.details = details;
    }
}
