package core;

import cipher.Resolution;

import holder.Context;

import crypto.FlaggedKey;

import java.util.LinkedHashMap;

public abstract class AbstractRegistry {
    public Object entries;

    public AbstractRegistry() {
        // Insertion-ordered, so iterating entries follows the order they were added.
        this.entries = new LinkedHashMap<>();
    }

    public abstract Resolution resolve(Context ctx, FlaggedKey key);

    public abstract boolean accepts(FlaggedKey key);

    // Leaves the entries unset.
    public AbstractRegistry(int skipInit) {}
}
