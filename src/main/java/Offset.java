/**
 * Mutable coordinate pair with public fields.
 */
public class Offset {
    public int x;
    public int y;

    public Offset(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
