// Replacement for a renamed lifecycle-library factory: makes, on first use, the saved-state values
// of an owner.
package androidx.lifecycle;

import android.os.Bundle;

import java.util.LinkedHashMap;

import kotlin.jvm.functions.Function0;

/**
 * Makes the map of saved-state values, by key, for its owner.
 */
public final class E_2 implements Function0<Object> {
    public final int kind;
    public final Object owner;

    public E_2(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public Object invoke() {
        return new LinkedHashMap<String, Bundle>();
    }
}
