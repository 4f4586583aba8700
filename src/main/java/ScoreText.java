/**
 * A score floating over the map at (x, y), in eighths of a tile, for framesLeft more frames.
 */
public class ScoreText {
	public String text;
	public int x;
	public int y;
	public int framesLeft;
	/**
	 * Position is in eighths of a tile, so tile (2, 1) is (16, 8).
	 */
	public ScoreText(String text, int x, int y, int framesLeft)
	{
		this.text=text;
		this.x=x;
		this.y=y;
		this.framesLeft=framesLeft;
	}
}
