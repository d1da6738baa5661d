/*
 * Base for registries whose entries start as an empty insertion-ordered map, or stay null with the
 * int constructor.
 */
package core;

import cipher.Resolution;

import holder.Context;

import crypto.FlaggedKey;

import java.util.LinkedHashMap;

public abstract class AbstractRegistry {
    public Object entries;

    public AbstractRegistry() {
        this.entries = new LinkedHashMap<>();
    }

    // Leaves the entries unset.
    public AbstractRegistry(int skipInit) {}
}
