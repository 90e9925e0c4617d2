/**
 * Mutable pair of horizontal and vertical integer deltas with public fields.
 */
public class Offset {
    public int dx;
    public int dy;

    public Offset(int dx, int dy) {
        this.dx = dx;
        this.dy = dy;
    }
}
