/*
 * Static drawing helpers for reading a length-prefixed string, drawing one cell of a sprite sheet,
 * and sliding a text banner across the screen. startBanner must run first, because it sets the
 * shared static state that each later updateBanner call moves and draws.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Gfx {
private static long lastTime=0;
private static long frameDelay=10;
private static Rect bannerRect;
private static int maxX;
private static int maxY;
private static String bannerText;
private static int mode;
public static String readString(DataInputStream is) throws IOException{
	byte bytes[]= new byte[is.readByte()];
	int offset=0;
	do{
		offset+=is.read(bytes,offset,bytes.length-offset);
	}while(offset<bytes.length);
	
	return new String(bytes);
}
/**
 * Draws cell (col,row) of a sheet of equal cells at (x,y): the clip narrows to that box and the
 * image shifts by whole cells, so width 16 and col 2 draw it at x-32; the old clip is then
 * restored.
 */
public static void drawFrame(Graphics g, Image frameSrc, int x, int y, int col, int row, int width, int height) {
	int cx= g.getClipX();
	int cy= g.getClipY();
	int cw= g.getClipWidth();
	int ch= g.getClipHeight();
	if( !intersects(cx, cy, cx+cw, cy+ch ,x,y,x+width,y+height)) {
		return;
	}
	g.setClip(x, y, width, height);
	g.drawImage(frameSrc, x-col*width, y-row*height, Graphics.TOP | Graphics.LEFT);
	g.setClip(cx, cy, cw,ch);
}
// true when the rectangles (x,y)-(x2,y2) and (xx,yy)-(xx2,yy2) overlap
public static boolean intersects(int x,int y,int x2,int y2,int xx,int yy,int xx2,int yy2){
	if(x2>=x && x2<=xx)
		return false;
	if(y2>=y && y2<=yy)
		return false;
	if(xx2>=xx && xx2<=x)
		return false;
	if(yy2>=yy && yy2<=y)
		return false;
	return true;
}

public static void startBanner(Graphics g, int mode, String text, int maxX, int maxY)
{
	Gfx.maxX=maxX;
	Gfx.maxY=maxY;
	Gfx.bannerText=text;
	Gfx.mode=mode;
	Font font= g.getFont();
	// Ten pixels of padding match the 5-pixel text inset used below; mode 0 starts the box just
	// off the left edge, centred vertically.
	int width= font.stringWidth(bannerText)+10;
	int height= font.getHeight()+10;
	int x=-width;
	int y=(Gfx.maxY-height)/2;
	switch(Gfx.mode)
	{
	case 0:
		x=-width;
		y=(Gfx.maxY-height)/2;
		break;
	}
	bannerRect= new Rect(x,y,width,height);
	lastTime= System.currentTimeMillis();
}
public static boolean updateBanner(Graphics g)
{
	if(System.currentTimeMillis()-lastTime>= frameDelay)
	{
		switch(Gfx.mode)
		{
		case 0:
			// With maxX 240 and width 100, each step moves the banner 2 pixels while x is between
			// 20 and 145 and 10 pixels elsewhere, so it slows near the centre.
			if((bannerRect.x>(maxX/2-bannerRect.width)) && (bannerRect.x<(((maxX/2)+bannerRect.width/4)))){
				frameDelay=10;
				bannerRect.x+=2; 
			}
			else
			{
				frameDelay=1;
				bannerRect.x+=10;
			}
			break;
		}
		
	}
	g.setColor(MainApp.instance.game.backgroundColor);
	g.fillRect(bannerRect.x,bannerRect.y,bannerRect.width,bannerRect.height);
	g.setColor(MainApp.instance.game.fillColor);
	g.fillRect(bannerRect.x+2,bannerRect.y+2,bannerRect.width-4,bannerRect.height-4);
	g.setColor(MainApp.instance.game.textColor);
	g.drawString(bannerText, bannerRect.x+5,bannerRect.y+5, Graphics.TOP | Graphics.LEFT);
	return bannerRect.x>maxX || bannerRect.y>maxY;
}
}
