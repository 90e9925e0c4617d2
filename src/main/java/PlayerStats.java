public class PlayerStats {
	
	public int offsetX;
	public int offsetY;
	public int width;
	public int height;
	public int[] slots;
}
