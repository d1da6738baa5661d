package classpath;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Objects;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import util.FixedMath;

import scan.ValueType;

/**
 * A class path root: a jar file or a directory, together with the class loader for it.
 */
public final class ClassPathRoot {
    public final File root;
    public final ClassLoader loader;

    /**
     * @param root can be a Jar file or a directory
     */
    public ClassPathRoot(File root, ClassLoader loader) {
        // Both are required because equals and hashCode dereference them.
        this.root = Objects.requireNonNull(root);
        this.loader = Objects.requireNonNull(loader);
    }

    /**
     * Scans a directory, or a jar file together with the files in its manifest Class-Path.
     *
     * @param file   can be a single Jar file or a directory
     * @param loaded canonical files already scanned
     * @param result receives the resources found
     */
    public final void scanFile(File file, HashSet loaded, ValueType result) throws IOException {
        // If a security manager refuses the existence check, the file is logged and skipped.
        boolean exists;
        try {
            exists = file.exists();
        } catch (SecurityException e) {
            ClassPathScanner.logger.warning("Cannot access " + file + ": " + e);
            return;
        }
        if (exists) {
            if (file.isDirectory()) {
                // The walk gets a fresh set holding only this root's canonical file, separate from
                // loaded, which is used only to stop symlink cycles.
                scanDirectory(file, "", new HashSet<>(Arrays.asList(file.getCanonicalFile())), result);
            } else {
                JarFile jarFile;
                try {
                    // Anything that cannot be opened as a jar is skipped silently.
                    jarFile = new JarFile(file);
                } catch (IOException e) {
                    // Not a jar file; skip it.
                    return;
                }
                try {
                    // Files listed in the manifest Class-Path; missing ones are skipped by the exists check
                    for (File f : ClassPathScanner.manifestClassPath(file, jarFile.getManifest())) {
                        // Canonical files keep a jar from being scanned twice, and they also stop
                        // manifests that list each other in a cycle.
                        if (loaded.add(f.getCanonicalFile())) {
                            scanFile(f, loaded, result);
                        }
                    }
                    // Manifest Class-Path entries are added to result before this jar's own
                    // entries.
                    scanJar(jarFile, result);
                } finally {
                    try {
                        // Close failures are ignored because the entries have already been
                        // collected.
                        jarFile.close();
                    } catch (IOException e) {
                        // ignore
                    }
                }
            }
        }
    }

    /**
     * @param dir      the current directory being scanned
     * @param packagePrefix if current directory is {@code a/b/}, then the prefix is {@code a/b/};
     *                 or {@code ""} if current is root.
     */
    public final void scanDirectory(File dir, String packagePrefix, HashSet loaded, ValueType result) throws IOException {
        File[] files = dir.listFiles();
        if (files == null) {
            ClassPathScanner.logger.warning("Cannot read directory " + dir);
            return;
        }
        // Directory.listFiles() can return null due to error or security managers, so we check for that anyway
        for (File f : files) {
            String name = f.getName();
            if (f.isDirectory()) {
                File canonical = f.getCanonicalFile(); // in case there is recursive symbolic link
                // Only directories on the current path stay in loaded, so a symlink loop is cut. A
                // directory reached by two different routes is still scanned each time.
                if (loaded.add(canonical)) {
                    scanDirectory(canonical, packagePrefix + name + "/", loaded, result);
                    loaded.remove(canonical);
                }
            } else {
                String resourceName = FixedMath.join(packagePrefix, name);
                if (!resourceName.equals("META-INF/MANIFEST.MF")) { // Skip meta-inf file
                    // Files ending in .class become ClassFileEntry, and every other file becomes a
                    // plain ResourceEntry.
                    result.add(resourceName.endsWith(".class") ? new ClassFileEntry(f, resourceName, loader) : new ResourceEntry(f, resourceName, loader));
                }
            }
        }
    }

    public final void scanJar(JarFile file, ValueType result) {
        Enumeration<JarEntry> entries = file.entries();
        while (entries.hasMoreElements()) {
            JarEntry entry = entries.nextElement();
            // Directory entries and the manifest itself are not reported as resources.
            if (entry.isDirectory() || entry.getName().equals("META-INF/MANIFEST.MF")) {
                continue;
            }
            // Every entry records the jar file itself as its location.
            final File jar = new File(file.getName());
            String resourceName = entry.getName();
            result.add(
                    resourceName.endsWith(".class") ? new ClassFileEntry(jar, resourceName, loader) : new ResourceEntry(jar, resourceName, loader)
            );
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ClassPathRoot) {
            ClassPathRoot that = (ClassPathRoot) obj;
            return this.root.equals(that.root) && this.loader.equals(that.loader);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Uses only the root, which matches equals. The same root under two loaders shares a hash
        // but stays unequal.
        return root.hashCode();
    }

    @Override
    public String toString() {
        return root.toString();
    }
}
