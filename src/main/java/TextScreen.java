/*
 * Shows text in a bordered box, one page at a time, with the text split into paragraphs and small
 * images set inside the lines. setText takes text marked with <p>, <br> and
 * <img>index.frame.size</img> tags and wraps each paragraph to the box width. It marks line ends
 * with \n and page breaks with \r, and offset points into the current paragraph at the first shown
 * line. Keys page through a paragraph or move between paragraphs. With autoScrolling set, the
 * timer update moves down one line per second until the end is shown. setText must be called
 * before keys arrive, and closing hands input back to parentScreen.
 */
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TextScreen extends Layer{

    private Font font;
    public long createdTime;

    private int fontHeight;
    
    /**
     * Each is a quarter of arrow.png's width, one of its four frames.
     */
    private int arrowWidth; private int arrowHeight;

    private Image arrowImage;


    private Rect fillRect, borderRect;

    private String[] paragraphs;

    /**
     * Both stay -1 until setText, and paint does nothing while paragraphIndex is -1.
     */
    private int paragraphIndex = -1, offset = -1;

    public Layer parentScreen;

    public boolean autoScrolling;

    /** A value of <code>System.currentTimeMillis()</code> at the time when
     *  the last auto-scroll incrementation occured.
     */
    public long lastScrollTime;

    /**
     * Set when auto-scrolling reaches the end of the paragraph, so the fill by height in
     * getVisibleLines keeps going after scrolling stops.
     */
    private boolean endReached = false;

    /**
     * Image strips that the first number of each <img> tag indexes into.
     */
    private Vector images;

    /**
     * A missing arrow.png leaves arrowImage null and the arrow sizes 0, and paint then skips the
     * arrows. fillRect is filled, and borderRect is outlined and holds the text.
     */
    public TextScreen(Rect fillRect, Rect borderRect, Font font){
        try {
            arrowImage = Image.createImage("/arrow.png");
            arrowWidth = arrowImage.getWidth() / 4;
            arrowHeight = arrowImage.getHeight();
        } catch (Exception e) {
        }

        this.fillRect = fillRect;
        this.borderRect = borderRect;
        this.font = font;
        fontHeight = this.font.getHeight();

        updateInterval = 50;

        createdTime = System.currentTimeMillis();
        autoScrolling = false;
    }

    /**
     * Draws the background, the arrows reported by getArrowFlags and then the visible lines. Each
     * line is drawn run by run, with each <img> tag replaced by one square frame spec[2] pixels
     * wide. Text and images are centred vertically in the line height, and the caller's font is
     * restored at the end.
     */
    public void paint(Graphics g){
        if (paragraphIndex == -1)return;
        Font fnt = g.getFont();
        g.setFont(font);

        g.setColor(MainApp.instance.game.backgroundColor);
        g.fillRect(fillRect.x, fillRect.y, fillRect.width, fillRect.height);
        g.setColor(MainApp.instance.game.fillColor);
        g.drawRect(borderRect.x, borderRect.y, borderRect.width, borderRect.height);

        int ai = arrowImage == null ? 0 : getArrowFlags();
        int al = fillRect.x + 2;
        if ((ai & 1) != 0)
            Gfx.drawFrame(g, arrowImage, al,
                    fillRect.y + fillRect.height - arrowHeight, 2, 0,
                    arrowWidth, arrowHeight);
                    
        if ((ai & 2) != 0){
            al = fillRect.x + fillRect.width - arrowWidth;
            Gfx.drawFrame(g, arrowImage, al,
                fillRect.y + fillRect.height - arrowHeight, 3, 0, arrowWidth, arrowHeight);
        }
        
        if ((ai & 4) != 0){
            // The up and down arrows sit side by side, centred as a pair with 2 pixels between.
            // With width 100 and 8-pixel arrows, up starts at x+41 and down at x+51.
            al = fillRect.x + (fillRect.width - (arrowWidth * 2 + 2)) / 2;
            Gfx.drawFrame(g, arrowImage, al,
                fillRect.y + fillRect.height - arrowHeight, 1, 0, arrowWidth, arrowHeight);
        }
        
        if ((ai & 8) != 0){
            al = fillRect.x +
                (fillRect.width - (arrowWidth * 2 + 2)) / 2 + arrowWidth + 2;
            Gfx.drawFrame(g, arrowImage, al,
                fillRect.y + fillRect.height - arrowHeight, 0, 0, arrowWidth, arrowHeight);
        }

        g.setColor(MainApp.instance.game.textColor);
        int ay = borderRect.y;

        Vector lines = getVisibleLines();
        int lineheight;
        java.util.Enumeration e = lines.elements();
        int ax;
        String cs;
        int imgclose;
        int[] spec;
        Image img;
        int imgwid;

        while (e.hasMoreElements()){
            cs = (String) e.nextElement();
            lineheight = getLineHeight(cs);

            ax = borderRect.x + 2;
            int imgend = 0;
            int imgstart = cs.indexOf("<img>");
            while (imgstart != -1){
                if (imgend < imgstart){
                    g.drawSubstring(cs, imgend, imgstart - imgend, ax, ay + (lineheight - fontHeight) / 2, g.LEFT | g.TOP);
                    ax += font.substringWidth(cs, imgend, imgstart - imgend);
                }
                // Adding 5 skips the characters of <img>, and imgclose + 6 below skips those of
                // </img>.
                imgclose = cs.indexOf("</img>", imgstart + 5);
                spec = parseImageSpec(cs.substring(imgstart + 5, imgclose));
                img = (Image)images.elementAt(spec[0]);
                // Frames are squares spec[2] pixels wide, laid out row by row. With a 64-pixel
                // strip and size 16 there are 4 columns, so frame 6 gives ix 2 and iy 1.
                imgwid = img.getWidth() / spec[2];

                int ix = spec[1] % imgwid;
                int iy = spec[1] / imgwid;

                Gfx.drawFrame(g, img, ax, ay + (lineheight - spec[2]) / 2, ix, iy, spec[2], spec[2]);
                ax += spec[2];
                imgend = imgclose + 6;
                imgstart = cs.indexOf("<img>", imgend);
            }
            // Draws whatever text follows the last tag.
            if (imgend != cs.length())
                g.drawSubstring(cs, imgend, cs.length() - imgend, ax, ay + (lineheight - fontHeight) / 2, g.LEFT | g.TOP);
            ay += lineheight;
        }

        g.setFont(fnt);
    }

    /**
     * Only text between <p> and </p> becomes paragraphs, and text outside those pairs is dropped.
     * Each paragraph is wrapped and paged here, and the view resets to the first page of the first
     * paragraph.
     */
    public void setText(String text, Vector images){

        this.images = images;
        Vector plist = new Vector();
        int pindex = text.indexOf("<p>"); int pend;
        if (pindex != -1){
            while (pindex != -1){
                pend = text.indexOf("</p>", pindex+3);
                plist.addElement(wrapText(text.substring(pindex+3, pend)));
                pindex = text.indexOf("<p>", pend + 3);
            }
        }
        paragraphs = new String[plist.size()];
        for (int i = 0; i < plist.size(); i ++)
            paragraphs[i] = (String)plist.elementAt(i);
        paragraphIndex = 0;
        offset = 0;
    }

    /**
     *  Gets flags to be used to draw the up, down, left and/or right
     * arrows.
     *  A bitwise-OR combination of four major components:
     *  0x01: Left (previous paragraph)
     *  0x02: Right (next paragraph)
     *  0x04: Up
     *  0x08: Down
     */
    public int getArrowFlags(){
        // While auto-scrolling, no arrows show and no paging key works, since each paging key
        // tests these flags. Down is offered while a page break \r lies at or after offset.
        int ret = 0;
        if (autoScrolling) return ret;

        if (paragraphIndex > 0)
            ret |= 1;
        if (paragraphIndex < paragraphs.length - 1)
            ret |= 2;
        if (offset > 0)
            ret |= 4;
        if (paragraphs[paragraphIndex].indexOf('\r', offset) != -1)
            ret |= 8;
        return ret;
    }

    public void update(){
        // Moves offset just past the next \n, at most once a second, so the text scrolls one line
        // at a time.
        if (System.currentTimeMillis() - lastScrollTime >= 1000 &&
                autoScrolling){
            if (paragraphs[paragraphIndex].indexOf('\n', offset) != -1){
                offset = paragraphs[paragraphIndex].indexOf('\n', offset) + 1;
                lastScrollTime = System.currentTimeMillis();
            }
        }

        canvas.repaint(0, 0, width, height);
        canvas.serviceRepaints();
    }

    public void onKeyPressed(int key){
        switch (key){
        case GameScreen.UP:
            if ((getArrowFlags() & 4) != 0){
                // offset sits just after a \r, so searching back from offset - 2 passes over that
                // break and finds the one before the previous page. If there is none, -1 becomes
                // 0, the first page.
                offset = paragraphs[paragraphIndex].lastIndexOf('\r', offset - 2) + 1;
            }
            break;
        case GameScreen.LEFT:
            if ((getArrowFlags() & 1) != 0){
                offset = 0;
                paragraphIndex --;
            }
            break;
        case GameScreen.RIGHT:
            if ((getArrowFlags() & 2) != 0){
                offset = 0;
                paragraphIndex ++;
            }
            break;
        case GameScreen.DOWN:
            if ((getArrowFlags() & 8) != 0){
                // Moves to just after the next page break.
                offset = paragraphs[paragraphIndex].indexOf('\r', offset) + 1;
            }
            break;
        // Key 0 and FIRE close this screen and return input and timer updates to parentScreen.
        // Mode 5 then starts the game.
        case 0:
        case GameScreen.FIRE:
            active = false;
            autoUpdate = false;
            MainApp.instance.currentScreen = parentScreen;
            parentScreen.active = true;
            parentScreen.autoUpdate = true;
            if (MainApp.instance.game.mode == 5)
                MainApp.instance.game.startGame();
            break;
        }

        // Repaints only the text box.
        canvas.repaint(borderRect.x, borderRect.y, borderRect.width, borderRect.height);
        canvas.serviceRepaints();
    }

    public void onKeyReleased(int key){

    }

    /** Word wraps the passed text.
     *  Returns a String containing \n (newline) characters to mark line
     *  breaks and \r (carriage return) characters to mark page breaks.
     */
    private String wrapText(String text){
        // Wrapping leaves a 2-pixel inset on each side of the border.
        int maxwidth = borderRect.width - 4;
        int remwid = maxwidth;

        StringBuffer out = new StringBuffer();
        int pos = 0;
        int word; int wordlen;
        while (pos < text.length()){
            // <br> forces a line break and resets the remaining width.
            if (text.startsWith("<br>", pos)){
                out.append('\n');
                remwid = maxwidth;
                pos += 4;
                continue;
            }

            if (text.startsWith("<img>", pos)){
                word = text.indexOf("</img>", pos + 5);
                int width = parseImageSpec(text.substring(pos + 5, word))[2];
                // An image that is too wide moves to a new line only if the current line already
                // holds something, so one wider than the whole line stays on a line of its own.
                if (width > remwid && remwid < maxwidth){
                    out.append('\n');
                    remwid = maxwidth;
                }
                remwid -= width;
                out.append(text.substring(pos, word + 6));
                pos = word + 6;
                continue;
            }

            word = pos;
            char lastchar = 0x0000;
            // Scans to the next space or '<', so a tag right after a word starts a new token, and
            // pos ends on that character.
            do {
                pos ++;
                if (pos < text.length())
                    lastchar = text.charAt(pos);
            }
            while (pos < text.length() &&
                    lastchar != ' ' && lastchar != '<');
            wordlen = font.substringWidth(text, word, pos - word);
            if (wordlen > remwid && remwid < maxwidth){
                out.append('\n');
                remwid = maxwidth;
            }
            remwid -= wordlen;
            out.append(text.substring(word, pos));
            // The space after a word is charged to the line, but it never causes a wrap by itself.
            if (lastchar == ' '){
                pos ++;
                out.append(' ');
                remwid -= font.charWidth(' ');
            }
        }

        // A second pass groups the wrapped lines into pages by height and puts \r before a line
        // that would not fit. With a 60-pixel area and 16-pixel lines, three lines fit and the
        // fourth starts a new page.
        int heiwid = borderRect.height - 4;
        int remhei = heiwid;
        int lineheight;
        Vector lines = splitLines(out.toString());
        out.delete(0, out.length());
        Enumeration e = lines.elements();
        String s;
        while (e.hasMoreElements()){
            s = (String)e.nextElement();
            lineheight = getLineHeight(s);
            if (remhei < lineheight){
                out.append('\r');
                remhei = heiwid;
            }

            out.append(s);
            out.append('\n');
            remhei -= lineheight;
        }

        return out.toString();
    }

    /**
     * Returns the tallest of the font height and each image on the line. An image counts its frame
     * size when that is below the strip height, and the full strip height otherwise.
     */
    public int getLineHeight(String s){
        int height = fontHeight;

        int[] spec;
        int start = s.indexOf("<img>");
        int end;
        Image img;
        int imgheight;
        while (start != -1){
            end = s.indexOf("</img>", start + 5);
            spec = parseImageSpec(s.substring(start + 5, end));
            img = (Image) images.elementAt(spec[0]);
            imgheight = img.getHeight(); // The whole image
            if (spec[2] < imgheight){
                if (spec[2] > height) height = spec[2];
            } else if (imgheight > height){
                height = imgheight;
            }
            start = s.indexOf("<img>", end + 6);
        }
        return height;
    }

    /**
     * Normally shows the text from offset to the next page break. While auto-scrolling, or once
     * the end has been reached, it instead fills the box by line height starting at offset, and
     * page breaks are not used.
     */
    private Vector getVisibleLines(){
        String text = paragraphs[paragraphIndex];
        int end;
        if (autoScrolling || endReached){
            int remhei = borderRect.height - 4;
            int start = offset;

            int lh;
            while (remhei > 0){
                end = text.indexOf('\n', start + 1);
                if (end == -1) { break; }
                lh = getLineHeight(text.substring(start, end));
                if (remhei < lh) {  remhei = 0; continue; }
                start = end;
                remhei -= lh;
            }
            end = start;
        } else {
            end = text.indexOf('\r', offset);
        }

        // Auto-scrolling stops when the fill reaches the paragraph's final newline.
        if (end + 1 == text.length() && autoScrolling){
            autoScrolling = false;
            endReached = true;
        }

        // When no later page break exists, the rest of the paragraph is shown.
        if (end == -1 || end > text.length())
            end = text.length();
        return splitLines(text.substring(offset, end));
    }

    /**
     * Splits on \n. A trailing newline adds no empty last line, and an empty string gives no
     * lines.
     */
    private Vector splitLines(String text){
        Vector ret = new Vector();
        int start = 0;
        int end;
        end = text.indexOf('\n', start);
        while (end != -1){
            ret.addElement(text.substring(start, end));
            start = end + 1;
            end = text.indexOf('\n', start);
        }
        if (start != text.length()){
            ret.addElement(text.substring(start, text.length()));
        }

        return ret;
    }

    /**
     * Parses index.frame.size; "2.5.16" gives image 2, frame 5 and 16-pixel frames. A spec without
     * two dots throws.
     */
    private int[] parseImageSpec(String spec){
        int dot2 = spec.indexOf(".");
        int dot3 = spec.indexOf(".", dot2 + 1);
        int index = Integer.parseInt(spec.substring(0, dot2));
        int frame = Integer.parseInt(spec.substring(dot2 + 1, dot3));
        int size = Integer.parseInt(spec.substring(dot3 + 1, spec.length()));
        return new int[] { index, frame, size };
    }
}
