public class PlayerStats {
	
	public int minValue;
	public int maxValue;
	public int current;
	public int level;
	public int[] slots;
}
