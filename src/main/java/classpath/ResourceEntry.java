package classpath;

import java.io.File;
import java.util.Objects;

/**
 * Immutable representation of a classpath resource.
 */
public class ResourceEntry {
    public final String resourceName;
    public final ClassLoader classLoader;

    /**
     * @param file         The jar file or the file where the resource is found.
     * @param resourceName The fully qualified resource name. For example, {@code foo/bar/Baz.xml}.
     */
    public ResourceEntry(File file, String resourceName, ClassLoader classLoader) {
        // The file is not stored, so only the name and the loader identify an entry.
        this.resourceName = Objects.requireNonNull(resourceName);
        this.classLoader = Objects.requireNonNull(classLoader);
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof ResourceEntry) {
            ResourceEntry that = (ResourceEntry) obj;
            // Loaders are compared by identity, so one name under two loaders gives two entries.
            // The hash uses only the name.
            return resourceName.equals(that.resourceName)
                    && classLoader == that.classLoader;
        } else {
            return false;
        }
    }

    @Override
    public final int hashCode() {
        return resourceName.hashCode();
    }

    @Override
    public String toString() {
        return resourceName;
    }
}
