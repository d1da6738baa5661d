/*
 * Loads a set of overlay ids once, when the class initializes. The logger comes from c_2.b; if
 * c_2.d is set, the class two stack frames above e_2 is compared with OverlayIndex and a mismatch
 * is reported through e_2.G. The ids are then read from the /runelite/index resource as big-endian
 * ints up to a -1 sentinel and kept in overlayIds, where duplicates collapse.
 */
package app.overlay;

import j2.b;
import j2.c_2;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;

import l2.d_2;
import l2.e_2;

public abstract class OverlayIndex {
    public static final b logger;
    public static final HashSet<Integer> overlayIds;

    static {
        b created = c_2.b(OverlayIndex.class.getName());
        if (c_2.d) {
            // verify that the logger name matches the calling class
            Class caller = null;
            // The stack helper is created at most once: e_2.L records that creation was tried, so
            // a SecurityException leaves e_2.K null for later calls too.
            d_2 contextManager = e_2.K;
            if (contextManager == null) {
                if (e_2.L) {
                    contextManager = null;
                } else {
                    try {
                        contextManager = new d_2();
                    } catch (SecurityException ex) {
                        contextManager = null;
                    }
                    e_2.K = contextManager;
                    e_2.L = true;
                }
            }
            if (contextManager != null) {
                Class[] classContext = contextManager.getClassContext();
                String utilName = e_2.class.getName();
                int i = 0;
                while (i < classContext.length && !utilName.equals(classContext[i].getName())) {
                    i++;
                }
                // Fails unless e_2 is on the stack with at least two frames after it.
                if (i >= classContext.length || i + 2 >= classContext.length) {
                    throw new IllegalStateException("Failed to find org.slf4j.helpers.Util or its caller in the stack; this should not happen");
                }
                caller = classContext[i + 2];
            }
            // Nothing is reported when the caller is OverlayIndex itself or one of its supertypes.
            if (caller != null && !caller.isAssignableFrom(OverlayIndex.class)) {
                e_2.G("Detected logger name mismatch. Given name: \"" + created.getName() + "\"; computed name: \""
                        + caller.getName() + "\".");
                e_2.G("See http://www.slf4j.org/codes.html#loggerNameMismatch for an explanation");
            }
        }
        logger = created;
        overlayIds = new HashSet<>();

        try (InputStream in = OverlayIndex.class.getResourceAsStream("/runelite/index");
             DataInputStream din = new DataInputStream(in))
        {
            int id;
            // An IOException, including reaching the end before -1, is logged and keeps the ids
            // read so far.
            while ((id = din.readInt()) != -1) {
                overlayIds.add(id);
            }
        } catch (IOException ex) {
            logger.j("unable to load overlay index", ex);
        }
    }
}
