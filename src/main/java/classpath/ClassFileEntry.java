package classpath;

import java.io.File;
import java.util.logging.Logger;

/**
 * Resource entry for a class file.
 */
public final class ClassFileEntry extends ResourceEntry {

    /**
     * Dotted class name: "a/b/C.class" becomes "a.b.C".
     */
    public final String className;

    /**
     * Expects a name ending in ".class", because the last six characters are cut without a check.
     */
    public ClassFileEntry(File file, String resourceName, ClassLoader classLoader) {
        super(file, resourceName, classLoader);
        final Logger logger = ClassPathScanner.logger;
        // Drops the ".class" suffix and turns the path into a dotted name.
        className = resourceName.substring(0, resourceName.length() - 6).replace('/', '.');
    }

    /**
     * Returns the class name with dot-separated package name.
     */
    @Override
    public String toString() {
        return className;
    }
}
