/**
 * A shell: two direction values and a step counter; reset places it, marks it alive and stamps the
 * start time for delay timing.
 */
public class TimedState extends GameBase {
	public TimedState(GameBase parent)
	{
		size=2;
		values= new int[size];
		this.parent=parent;
		
	}
	public int step;
	public GameBase parent;
	public void reset(int x, int y, int delay)
	{
		step=0;
		this.x=x;
		this.y=y;
		alive=true;
		this.delay=delay;
		elapsed= System.currentTimeMillis();
	}
}
