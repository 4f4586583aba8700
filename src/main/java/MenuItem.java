/*
 * Menu entry with an action code and a selected index among count choices, each with its own label
 * and row of phase images.
 */
import javax.microedition.lcdui.Image;

public class MenuItem {
	public MenuItem(int action,String label, int count, int phases)
	{
		this.action=action;
		this.label=label;
		this.count=count;
		this.frames=new Image[this.count][phases];
		this.labels=new String[this.count];
		index=0;
	}
	public int action;
	public String label;
	public boolean enabled= true;
	public Image[][]frames;
	public String labels[];
	public int count;
	public int index;
}
