// Replacement for a renamed crypto-library type: a parsed DER sequence.
package asn1;

import java.util.List;

/**
 * The elements of a DER sequence, in order.
 */
public final class Asn1Sequence {
    public final List<Object> elements;

    public Asn1Sequence(List<Object> elements) {
        this.elements = elements;
    }

    public Object get(int index) {
        return elements.get(index);
    }
}
