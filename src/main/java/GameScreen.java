/*
 * Full-screen canvas that paints each active layer in array order, later ones over earlier ones,
 * and turns key events into action codes that are sent to the current screen and latched in
 * bitmasks.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public class GameScreen extends GameCanvas {
public boolean started=false;
private int keyStates;
private int releasedStates;
public GameScreen(){
	super(false);
	this.setFullScreenMode(true);
}
public void paint(Graphics g)
{   for(int i=0;i<MainApp.instance.layers.length;i++){
	Layer layer=MainApp.instance.layers[i];
	if(layer.active){
	g.setClip(0,0,layer.width,layer.height);
	// Each layer is clipped to its own size and painted into the Graphics the host hands in.
	layer.paint(g);
	}
}
}
public void keyPressed(int key)
{
	int action=getGameAction(key);
	if(action==0 || key==0)
		action=key;
	keyStates|=1<<action;
	releasedStates&=~(1<<action);
	MainApp.instance.currentScreen.onKeyPressed(action);
}
public void keyReleased(int key)
{
	int action=getGameAction(key);
	if(action==0 || key==0)
		action=key;
	releasedStates|=1<<action;
	MainApp.instance.currentScreen.onKeyReleased(action);
}
/**
 * Reports keys pressed since the last call even if already released, then drops released keys from
 * the held set.
 */
public int getKeyStates() {
  int result = keyStates;
  keyStates &= ~releasedStates;
  releasedStates = 0;
  
  return result;
}


}
