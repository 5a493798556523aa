package callaTro;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A splash screen that makes itself current on creation. A key press, a pointer press or a
 * 5-second timer switches to next.
 */
public class SplashCanvas extends Canvas {
    
    private String title;
    private Display display;
    private Displayable next;
    /**
     * There is one timer per canvas. After hideSplash cancels it, nothing more can be scheduled on
     * it.
     */
    private Timer timer = new Timer();
    
    /** Creates a new instance of SplashCanvas */
    public SplashCanvas(String title, Display display, Displayable next) {
        this.title = title;
        this.display = display;
        this.next = next;
        
        // show the splash
        display.setCurrent(this);
    }
    
    /**
     * Called when the keyboard is used.  Any key press is enough to exit.
     */
    protected void keyPressed(int keyCode) {
        hideSplash();
    }

    /**
     * Called by the implementation when this canvas needs repainting. 
     */
    protected void paint(Graphics g) {
        // Same icon choice as AboutBox: the color or grayscale icon when more than two colors,
        // otherwise the one-bit icon.
        String name;
        if (display.numColors() > 2)
            name = display.isColor() ? "/icons/notepad-8.png" : "/icons/notepad-2.png";
        else
            name = "/icons/notepad-1.png";
        
        // Any failure, such as a missing icon, silently ends painting and leaves what was already
        // drawn.
        try {
            
            // The background is filled white first so the icon and text draw onto a blank screen.
            g.setColor(255, 255, 255);
            g.fillRect(0, 0, getWidth(), getHeight());
            Image icon = Image.createImage(name);
            
            // draw the icon flush with the right edge
            g.drawImage(icon, getWidth() - icon.getWidth(), 10, Graphics.TOP | Graphics.LEFT);
            
            Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
            g.setFont(font);
            
            String line1 = this.title;
            String line2 = "callaTro v1.0";
            String line3 = "(c) Acme Apps 2003";
            
            g.setColor(0, 0, 0);
            // Lines are spaced by the bold font's height. With a height of 12 they sit at y 10, 22
            // and 34.
            int lineHeight = font.getHeight();
            g.drawString(line1, 2, 10, Graphics.TOP | Graphics.LEFT);
            g.drawString(line2, 2, 10 + lineHeight, Graphics.TOP | Graphics.LEFT);

            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            g.drawString(line3, 2, 10 + lineHeight + lineHeight, Graphics.TOP | Graphics.LEFT);
            


        } catch (Exception e) { }
    }

    /**
     * Called when the pointer is pressed.  Any pointer press is enough to exit.
     */
    protected void pointerPressed(int x, int y) {
        hideSplash();
    }
    
    /**
     * Runs every time the canvas becomes visible, and each showing schedules one more task on the
     * same timer.
     */
    protected void showNotify() {
        // hide the splash screen after 5 seconds
        timer.schedule(new SplashTask(this), 5000);
    }
    
    /**
     * The timer is cancelled first so that a pending task cannot switch screens again after a key
     * or pointer press.
     */
    private void hideSplash() {
        timer.cancel();
        display.setCurrent(next);
    }
    
    // access to hideSplash from TimerTask without exposing
    static void hideSplash(SplashCanvas canvas) {
        canvas.hideSplash();
    }
}
