import javax.microedition.lcdui.Font;

/**
 *  A template for the styling of a <code>Category</code> that
 *  contains <code>MenuItem</code>s.
 */
public class MenuStyle{
    public int backgroundColor;
    
    public Font titleFont;
    
    public int titleColor;
    
    public Font itemFont;
    public int itemColor;
    
    public int selectedColor; // Depends on DrawFlags;
    
    /**
     * Default highlight is mid grey.
     */
    public int highlightColor = 0x7f7f7f;

    public int itemPadding = 2;
    
    public int extraSpacing;
    
    /**
     * Default 0x0A is DrawHighlight plus FillBackground.
     */
    public int drawFlags = 0x0A;

    public int marginTop = 0;
    /**
     * MainMenu draws its scroll arrows at height - marginBottom, so this reserves their room.
     */
    public int marginBottom = 16;
    public int marginLeft = 0;
    public int marginRight = 0;
//  1 = DrawBorder
//  2 = FillBackground
//  4 = DrawText
//  8 = DrawHighlight
}
