/*
 * Bundles two values of independent types in public mutable fields.
 */
package d.e.model;

public class Pair2<P1, P2> {
    public P1 first;
    public P2 second;

    public Pair2(P1 p1, P2 p2) {
        first = p1;
        second = p2;
    }
}
