/*
 * Loads menu styles, items and categories from /menu.bin and shows one category at a time as a
 * scrolling list of enabled items. Keys move the selection or cycle the selected item's value, and
 * the game's onMenuItem is told of each choice or change. loadMenus must run before paint or key
 * handling, since both use currentMenu. In the file, styles come first, then items, then
 * categories. Categories refer to items by id and to styles by position. Each key press, and each
 * timed update, repaints the whole layer at once.
 */
import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MainMenu extends Layer{   
     
    public MenuStyle style;
    
    public Category currentMenu, backMenu, rootMenu;
    
    public Vector menus;
    
    public int leftMargin = 0;
    
    public Vector menuItems = new Vector();
    
    /**
     * Cleared in onKeyReleased when the released key matches it.
     */
    private int pendingKey = 0;
    
    /**
     * Index of the first drawn item, kept between paints so the list scrolls only when the
     * selection leaves the window.
     */
    private int scrollOffset = 0;
    
    public Image arrowImage;
    
    public boolean wrapAround = true;
    
    /**
     * Recomputed on each paint from the free height and the row height.
     */
    public int visibleCount;
    
    public Stack menuStack;

    public long createdTime;
    
    /**
     * Starts inactive with timed updates off. A missing arrow.png leaves arrowImage null, and
     * paint then draws no scroll arrows.
     */
    public MainMenu(){
        style = new MenuStyle();
        menus = new Vector();
        menuStack = new Stack();
        currentMenu = backMenu = rootMenu = null;

        try {
            arrowImage = Image.createImage("/arrow.png");
        } catch (Exception e) {
        }

        active = false;
        autoUpdate = false;
        updateInterval = 50;
        createdTime = System.currentTimeMillis();
    }
    
    /** Loads the menu info from '/menu.bin'. */
    public void loadMenus(){
        Vector styles = new Vector();
        Hashtable items = new Hashtable();
        Vector orderedMenus = new Vector();
        try {
            DataInputStream din = new DataInputStream(getClass().getResourceAsStream("/menu.bin"));
            // The leading name is read only to move the stream past it.
            String mmname = Gfx.readString(din);
            // Three counts give how many style, item and category records follow, in that order.
            int stylecount = din.readInt();
            int menuitemcount = din.readInt();
            int menucount = din.readInt();
            
            int tMarginTop, tMarginBottom, tMarginLeft, tMarginRight,
        		tBackgroundColor, tTitleFontType, tTitleFontFace,
        		tTitleFontSize, tTitleColor, tItemFontType,
        		tItemFontFace, tItemFontSize, tItemColor,
        		tSelectedColor, tHighlightColor, tItemPadding,
        		tExtraSpacing, tDrawFlags;
            MenuStyle temp;
            // Each style record is 19 ints: a discarded id, four margins, the background colour,
            // title font type, face, size and colour, item font type, face, size and colour, then
            // the selected and highlight colours, padding, spacing and draw flags.
            for (int i = 0; i < stylecount; i ++){
            	din.readInt(); //styleid
                tMarginTop = din.readInt();
                tMarginBottom = din.readInt();
                tMarginLeft = din.readInt();
                tMarginRight = din.readInt();
                tBackgroundColor = din.readInt();
                
                tTitleFontType = din.readInt();
                tTitleFontFace = din.readInt();
                tTitleFontSize = din.readInt();
                tTitleColor = din.readInt();
                
                tItemFontType = din.readInt();
                tItemFontFace = din.readInt();
                tItemFontSize = din.readInt();
                tItemColor = din.readInt();

                tSelectedColor = din.readInt();
                tHighlightColor = din.readInt();
                tItemPadding = din.readInt();
                tExtraSpacing = din.readInt();
                tDrawFlags = din.readInt();

                temp = new MenuStyle();
                temp.marginTop = tMarginTop;
                temp.marginBottom = tMarginBottom;
                temp.marginLeft = tMarginLeft;
                temp.marginRight = tMarginRight;
                temp.backgroundColor = tBackgroundColor;
                temp.titleFont = Font.getFont(tTitleFontType, tTitleFontFace, tTitleFontSize);
                temp.titleColor = tTitleColor;
                
                temp.itemFont = Font.getFont(tItemFontType, tItemFontFace, tItemFontSize);
                temp.itemColor = tItemColor;
                temp.selectedColor = tSelectedColor;
                temp.highlightColor = tHighlightColor;
                temp.itemPadding = tItemPadding;
                temp.extraSpacing = tExtraSpacing;
                temp.drawFlags = tDrawFlags;
                styles.addElement(temp);
            }
            
            int menuitemid, stringcount;
            int labelsize, j;
            MenuItem tItem;
            String tLabel;
            // Each item record holds an id, a label, the number of value strings and the frames
            // per string. Then, for each string, come its text and its frames as length-prefixed
            // image data.
            for (int i = 0; i < menuitemcount; i ++){
                menuitemid = din.readInt();
                tLabel = Gfx.readString(din);
                stringcount = din.readInt();
                labelsize = din.readInt();
                
                // labels is indexed by value string, and frames by value string and then frame.
                tItem = new MenuItem(menuitemid, tLabel, stringcount, labelsize);
                
                for (j = 0; j < stringcount; j ++){
                    tItem.labels[j] = Gfx.readString(din);

                    byte[] imgdta;
                    int imglen;
                    for (int k = 0; k < labelsize; k ++){
                        imglen = din.readInt();
                        imgdta = new byte[imglen];
                        // read may stop short of imglen bytes, so it is called until the whole
                        // image is in.
                        for (int l = 0; l != imglen; ){
                            l += din.read(imgdta, l, imglen - l);
                        }

                        tItem.frames[j][k] = Image.createImage(imgdta, 0, imglen);
                    }
                    
                }
                
                MainApp.instance.game.registerItem(tItem);
                // Items are keyed by id so that the category records below can refer to them.
                items.put(new Integer(menuitemid), tItem);
            }
            
            int categorytext;
            Category temp2;
            // A category record holds a text id, a name, the icon width, the row height, a style
            // position in the list read above, and then a count of item ids, each of which must be
            // an id read above.
            for (int i = 0; i < menucount; i ++){
                categorytext = din.readInt();
                temp2 = new Category(categorytext, Gfx.readString(din));
                temp2.iconWidth = din.readInt();
                temp2.rowHeight = din.readInt();
                // The style position must be below stylecount; otherwise elementAt throws and the
                // rest of the load is abandoned.
                temp2.style = (MenuStyle)styles.elementAt(din.readInt());
                
                j = din.readInt();
                
                for (int k = 0; k < j; k ++){
                    temp2.addItem((MenuItem)
                        items.get(new Integer(din.readInt())));
                }
                orderedMenus.addElement(temp2);
            }
            din.close();
            
            // The first category read becomes the root and the current menu. The first style
            // becomes the default and sets the game's background, text and fill colours.
            rootMenu = (Category)orderedMenus.elementAt(0);
            currentMenu = rootMenu;
            style = (MenuStyle)styles.elementAt(0);
            MainApp.instance.game.backgroundColor = style.backgroundColor;
            MainApp.instance.game.textColor = style.titleColor;
            MainApp.instance.game.fillColor = style.selectedColor;
        } catch (Exception e){
            e.printStackTrace();
        }
    }
    
    /**
     * Fills the background and draws the title, with a rule under it unless the title is empty. It
     * then draws up to visibleCount enabled items from scrollOffset, wrapping past the end of the
     * list, and finally the scroll arrows.
     */
    public void paint(Graphics gfx){
        int tempx = 5;
        int tempy = 0;
        
        Category temp = currentMenu;
        if (temp == null)
            return;
		
        // A category's own style wins, and the menu default is used when it has none.
        MenuStyle styleto = temp.style == null ? style : temp.style;
        
        gfx.setColor(styleto.backgroundColor);
        
        gfx.fillRect(0, 0, width, height);
        
        Font fnt = styleto.titleFont;
        gfx.setFont(fnt);
        gfx.setColor(styleto.titleColor);
        int twidth = fnt.stringWidth(temp.name);
        
        gfx.drawString(temp.name, tempx, tempy, gfx.TOP | gfx.LEFT);
        tempy += fnt.getHeight() + 2;
        if (!temp.name.equals("")){
            gfx.drawLine(0, tempy, width, tempy);
            tempy += 2;
        }
        
        int i = 0;
        int length = temp.items.size();
        int topitem = length;
        
        // topitem becomes the first enabled item; if no item is enabled, it stays at the item
        // count.
        for (i = 0; i != length; i ++){
            if (((MenuItem)temp.items.elementAt(i)).enabled) { topitem = i; break; }
        }

        MenuItem tItem;
        i = 0;
        int drawncount = 0;   

        fnt = styleto.itemFont;
        gfx.setFont(fnt);
        int fh = fnt.getHeight();
        // The total space available for the items:
        int vacantHeight = height - tempy - styleto.marginBottom; 

        // Row height is the padded font height or temp.rowHeight, whichever is larger.
        int fontheight = Math.max(fh + styleto.itemPadding * 2, temp.rowHeight);
        // With 200 free pixels and 24-pixel rows, visibleCount is 8, and the integer division
        // drops the partial row.
        visibleCount = vacantHeight / fontheight;
        
        length = temp.items.size();
        int startingIndex = scrollOffset;
        // Scrolls only when the selected item leaves the window, placing it on the last row. With
        // selectedIndex 7 and visibleCount 5, the list starts at 3.
        if (temp.selectedIndex + 1 > startingIndex + visibleCount || temp.selectedIndex < startingIndex){
        	startingIndex = temp.selectedIndex + 1 - visibleCount;
        	// Never scrolls above the first enabled item, which also keeps the start from going
        	// below zero.
        	if (startingIndex < topitem) startingIndex = topitem;
        }
        scrollOffset = startingIndex;

        Image img;
        i = startingIndex;
        int imgyoffset = 0;
    	
        // The do-while draws at least one row and takes indices modulo the item count, so drawing
        // wraps. It stops after visibleCount rows or on coming back to startingIndex. A disabled
        // item is skipped by continue, which still tests the loop condition.
        do {
        	tItem = (MenuItem)temp.items.elementAt(i % temp.items.size());
            if (!tItem.enabled) { i++; continue; }
            drawncount ++;
            
            // The shown text is the fixed label followed by the currently chosen value string.
            String text = tItem.label + tItem.labels[tItem.index];
            
            // Falls back to the first string's icon when the value index is past the frames array.
            if (tItem.index < tItem.frames.length){
                img = tItem.frames[tItem.index][0];
            } else img = tItem.frames[0][0];
            
            // Centres the font inside the row; with 24-pixel rows and a 16-pixel font, the text
            // sits 4 pixels down.
            imgyoffset = (fontheight - fh)/2;
            int fnwid = fnt.stringWidth(tItem.label);
            
            // Bits of drawFlags style the selected row. Bit 8 adds a highlightColor pass, where
            // bit 4 draws the text again one pixel down and right and bit 1 draws an outer border.
            // Then bit 1 draws a border and bit 2 a filled bar in selectedColor, and after the bar
            // the text uses itemColor. Without bit 2, the text keeps selectedColor.
            if (temp.selectedIndex == i){
                gfx.setColor(styleto.selectedColor);
                if ((styleto.drawFlags & 8) != 0){
                    gfx.setColor(styleto.highlightColor);
                    if ((styleto.drawFlags & 4) != 0)
                        gfx.drawString(text, tempx + 1 + temp.iconWidth, tempy + imgyoffset + 1,
                        gfx.TOP | gfx.LEFT);

                    if ((styleto.drawFlags & 1) != 0){
                        gfx.drawRect(0, tempy - 1, width - 1, fontheight - 1);
                    }
                    
                    gfx.setColor(styleto.selectedColor);
                }
                if ((styleto.drawFlags & 1) != 0){
                    gfx.drawRect(0, tempy - 1, width - 2, fontheight - 2);
                }
                if ((styleto.drawFlags & 2) != 0){
                    gfx.fillRect(0, tempy - 1, width - 2, fontheight - 2);
                    gfx.setColor(styleto.itemColor);
                }
            } else {
                gfx.setColor(styleto.itemColor);
            }
            if (img != null){
                // The icon is centred in a column temp.iconWidth pixels wide, and the text starts after
                // it.
                int imgxoffset = (temp.iconWidth - img.getWidth()) / 2;
                // With iconWidth 20 and a 16-pixel icon, imgxoffset is 2, and this line centres
                // the icon vertically in the row in the same way.
                int imgy = (fontheight - img.getHeight()) / 2;
                gfx.drawImage(img, imgxoffset, tempy + imgy, gfx.TOP | gfx.LEFT);
            }
            gfx.drawString(text, tempx + temp.iconWidth, tempy +
                imgyoffset, gfx.TOP | gfx.LEFT);
            
            tempy += fontheight;
            
            i ++;
        } while (drawncount < visibleCount && i % temp.items.size() != startingIndex);
        
        // The arrow strip is cut into four frames of equal width. One arrow is drawn at the bottom
        // margin unless the selection is the first enabled item, and another one image height
        // lower unless the selection is the last item.
        int imgwidth = arrowImage == null ? 0 : arrowImage.getWidth() / 4;
        int imgheight = arrowImage == null ? 0 : arrowImage.getHeight();
        if (arrowImage != null && temp.selectedIndex != topitem){
            int arx = (width - imgwidth) / 2;
            Gfx.drawFrame(gfx, arrowImage, arx, height -
                styleto.marginBottom, 1, 0, imgwidth, imgheight);
        }
        if (arrowImage != null && temp.selectedIndex != length-1){
            int arx = (width - imgwidth) / 2;
            Gfx.drawFrame(gfx, arrowImage, arx, height -
                styleto.marginBottom + imgheight, 0, 0, imgwidth, imgheight);
        }
    }
	
    /**
     * Forces a full repaint now; serviceRepaints waits until paint has run.
     */
    public void update(){
        canvas.repaint(0, 0, width, height);
        canvas.serviceRepaints();           
    }
	
    /**
     * UP and DOWN move to the next enabled item in that direction and wrap at either end. LEFT and
     * RIGHT keep the selected item's value index within 0 to count minus 1.
     */
    public void onKeyPressed(int key){
        Category temp;
        
        // FIRE activates the selected item (true). LEFT and RIGHT below report a value change
        // (false).
        if (key == GameScreen.FIRE){
            MainApp.instance.game.onMenuItem((MenuItem)currentMenu.items.elementAt(currentMenu.selectedIndex), true);
        } else {
            temp = currentMenu;
            int itemCount = temp.itemCount;
            int sv = temp.selectedIndex;
            
            boolean done = false;
            switch (key){
                case GameScreen.DOWN:
                    do {
                        sv ++;
                        // With 5 items and the selection on 4, DOWN wraps to 0, or further on to
                        // the next enabled item.
                        sv %= temp.items.size();
                        if (((MenuItem)temp.items.elementAt(sv)).enabled){
                            temp.selectedIndex = sv;
                            done = true;
                        }
                    } while (done == false);
                    break;
                case GameScreen.UP:
                    do {
                        sv --;
                        // Going up from the first item wraps to the last.
                        if (sv < 0)
                            sv = temp.items.size() - 1;
                        if (((MenuItem)temp.items.elementAt(sv)).enabled){
                            temp.selectedIndex = sv;
                            done = true;
                        }
                    } while (done == false);
                    break;
                    // The cases below cycle the selected item's label
                    // backwards or forwards.
                case GameScreen.LEFT:
                    MenuItem itm = (MenuItem)currentMenu.items.elementAt(currentMenu.selectedIndex);
                    itm.index --;
                    // With count 3, LEFT from index 0 gives 2.
                    if (itm.index < 0)
                        itm.index = itm.count - 1;
                    MainApp.instance.game.onMenuItem((MenuItem)currentMenu.items.elementAt(currentMenu.selectedIndex),
                        false);
                    break;
                case GameScreen.RIGHT:
                    itm = (MenuItem)currentMenu.items.elementAt(currentMenu.selectedIndex);
                    itm.index ++;
                    // With count 3, RIGHT from index 2 gives 0.
                    itm.index %= itm.count;
                    MainApp.instance.game.onMenuItem((MenuItem)currentMenu.items.elementAt(currentMenu.selectedIndex),
                        false);
                    break;
            }
        }
        
        // Repaints after every key, including keys that changed nothing.
        canvas.repaint(0, 0, width, height);
        canvas.serviceRepaints();
    }
    
    public void onKeyReleased(int key){
        if (key == pendingKey) pendingKey = 0;
    }

    /**
     * Clears the same two flags the constructor starts with cleared, so the timer stops updating
     * this layer.
     */
    public void pause(){
        active = false;
        autoUpdate = false;
    }
}
