/**
 * Plain holder of five public fields, with no methods or initialization.
 */
public class PlayerStats {
	
	public int dx;
	public int dy;
	public int width;
	public int height;
	public int[] slots;
}
