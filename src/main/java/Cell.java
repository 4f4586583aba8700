/**
 * Holds a grid position and a type byte, set once by the constructor.
 */
public class Cell {
public Cell(int x,int y,byte type)
{
	this.x=x;
	this.y=y;
	this.type=type;
}
   public int x;
   public int y;
   public byte type;
}
