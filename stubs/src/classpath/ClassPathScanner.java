// Replacement for the renamed class-path scanner's shared parts: its logger and the manifest Class-Path reader.
package classpath;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.LinkedHashSet;
import java.util.jar.Attributes;
import java.util.jar.Manifest;
import java.util.logging.Logger;

public final class ClassPathScanner {
    public static final Logger logger = Logger.getLogger(ClassPathScanner.class.getName());

    private ClassPathScanner() {}

    /**
     * Returns the files named by the manifest's Class-Path attribute, in order and without
     * duplicates. Each space-separated entry is a URL relative to the jar file; entries that are
     * not valid URIs or not file URLs are logged and skipped. A null manifest gives no files.
     */
    public static LinkedHashSet<File> manifestClassPath(File jarFile, Manifest manifest) {
        LinkedHashSet<File> files = new LinkedHashSet<>();
        if (manifest == null) {
            return files;
        }
        String classPath = manifest.getMainAttributes().getValue(Attributes.Name.CLASS_PATH.toString());
        if (classPath == null) {
            return files;
        }
        for (String entry : classPath.trim().split("\\s+")) {
            if (entry.isEmpty()) {
                continue;
            }
            URI uri;
            try {
                uri = jarFile.toURI().resolve(new URI(entry));
            } catch (URISyntaxException e) {
                logger.warning("Invalid Class-Path entry: " + entry);
                continue;
            }
            if (!"file".equals(uri.getScheme())) {
                logger.warning("Skipping Class-Path entry that is not a file: " + entry);
                continue;
            }
            files.add(new File(uri));
        }
        return files;
    }
}
