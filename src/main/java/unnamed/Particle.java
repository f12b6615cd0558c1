/*
 * Plain mutable fields with no logic of their own; every field starts at zero.
 */
package unnamed;

/** A dot of MundoButton's particle field. */
public final class Particle {
    public float x;
    public float y;
    public float velocityX;
    public float velocityY;
    public float radius;
    public int alpha;
    public float linkScale;
}
