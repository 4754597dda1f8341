package javax.microedition.lcdui;

import com.nokia.mmedia.control.SVideoControl;
import com.nokia.mmedia.control.SVideoMgmtProxy;
import com.nokia.phone.sdk.concept.ui.Device;
import com.nokia.phone.sdk.concept.ui.InterceptorManager;
import com.nokia.phone.sdk.concept.ui.UIInterceptor;
import com.nokia.phone.sdk.concept.ui.gdi.GDIGraphics;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * Bridges a native video control onto an LCDUI Item or Displayable: draws the frame image on the
 * screen graphics, and a background thread redraws it about every 25 ms while the player is
 * started and the video is visible.
 */
final class LCDUIVideoInterceptor implements UIInterceptor, PlayerListener, Runnable{
    private Item targetItem;          //if player added in VideoItem
    private Displayable targetDisplayable; //if player added in VideoCanvas
    private boolean visible;
    private boolean fullScreen;
    private boolean isItem; 

    private VideoFrameImage frameImage;
    private int paintX;// X and Y relative to the Item that manages this interceptor instance
    private int paintY;

    private SVideoControl currentControl;

    //Hight refresh rate 
    private boolean running;
    private boolean closed;
    private Thread icthread;

    //Should clear the background
    private boolean requestErase = false;
    //Width of the item that requested the erase
    private int eraseWidth;

    //Current on display width and height of the displayed movie
    private int cdWidth = 0;
    private int cdHeight = 0;

    //Old position to erase 
    private int oldX = 0;
    private int oldY = 0;
    private int oldW = 0;
    private int oldH = 0;
    
    /**
     * Serializes paint() from the UI side with the refresh thread's paintNativePlayer(false),
     * because both read and update the oldX/oldY/oldW/oldH erase state.
     */
    private Object videoPlayerLock = new Object();

    private boolean isS90 = false;

    /**
     * The proxy is only null-checked, never stored. The refresh thread starts here, but it waits
     * until a STARTED event sets running and setVisible(true) is called.
     */
    public LCDUIVideoInterceptor(VideoFrameImage frameImage, SVideoControl control, SVideoMgmtProxy proxy){
        if(proxy == null) throw new NullPointerException();
        //Setup the frame image
        this.frameImage = frameImage;
        this.currentControl = control;
        this.running = false;
        icthread = new Thread(this);
        icthread.start();
    }

    void setS90( boolean isS90 ) {
        this.isS90 = isS90;
    }
    
    /**
     * Only one target is registered at a time. The previous Item or Displayable is unregistered
     * first, and a target that is neither is ignored after that unregistering.
     */
    public void notifyTargetChange(Object targetUI){
        if(targetItem != null || targetDisplayable != null)
            InterceptorManager.getInstance().unregisterInterceptor(targetItem != null ? (Object)targetItem : (Object)targetDisplayable);
        if(targetUI instanceof Item){
            targetItem = (Item)targetUI;
            isItem = true;
            InterceptorManager.getInstance().registerInterceptor(targetItem,this);
        } else if(targetUI instanceof Displayable){
            isItem = false;
            targetItem = null;
            targetDisplayable = (Displayable)targetUI;
            InterceptorManager.getInstance().registerInterceptor(targetDisplayable,this);
        }
    }

    //ONLY relevant while drawing on the Screen graphics
    public void paint(javax.microedition.lcdui.Graphics g){
        synchronized (videoPlayerLock) {
            try {
                if(targetDisplayable != null){
                    targetDisplayable.callPaint(g,null);
                    //Reset the graphics 
                    g.reset();
                }
                paintNativePlayer(true);
            } catch(Exception e){
                e.printStackTrace(); 
            }
        }
    }

    /**
     * Clears the rectangle drawn last time and then, if visible, draws the frame at its new place.
     * With draw false, which is the refresh thread path, it also pushes the screen through
     * GDIGraphics.refresh.
     */
    private void paintNativePlayer(boolean draw){
        javax.microedition.lcdui.Graphics g = Display.screenGraphics;
        //Get the x,y coordinates
        int destX = 0;
        int destY = 0;
        // Starts from the last drawn size. For an Item the clear width becomes the full layout
        // width, so a shrinking video leaves no stale columns.
        int w = oldW;
        int h = oldH;
        if(targetItem == null)
        {
            destX = currentControl.getDisplayX();
            destY = currentControl.getDisplayY();
        }
        else
        {
	    // Only on S90 is the Item's bounds origin, made relative to the graphics translation,
	    // added. Otherwise an Item's frame is drawn at 0,0.
	    if(isS90) {	
		destX += targetItem.bounds[ 0 ] - g.getX();
		destY += targetItem.bounds[ 1 ] - g.getY();
	    }
            w = getFullScreenCoords()[2];
        }
        
        //If the native media player has moved, added (or it has changed width ), clear the old position
        boolean eraseStamp = ( oldX != destX 
                               || oldY != destY
                               || oldW != cdWidth
                               || oldH != cdHeight );
        
        if(!eraseStamp){
            eraseStamp = requestErase;
        }
        
        //Clear the previously drawn area
        g.setColor(Device.BG_COLOR);
        g.fillRect(oldX,oldY,w,h);
        if(!isVisible()){
	    return;
        }
        boolean clip = false;
        int clipx = g.getClipX();
        int clipy = g.getClipY();
        int clipw = g.getClipWidth();
        int cliph = g.getClipHeight();
            
        // A Displayable target gets the clip reset to the whole layout and then narrowed to the
        // video rectangle, so the image cannot spill outside its displayed size. The caller's clip
        // is restored below.
        if(targetDisplayable!=null){
            g.setClip(0,0,Device.getCurrLayoutWidth(),Device.getCurrLayoutHeight());
            g.clipRect(destX,destY,cdWidth,cdHeight);
            clip = true;
	}
            
        //Remeber the old destination position
        oldX = destX;
        oldY = destY;
        oldW = cdWidth;
        oldH = cdHeight;
        
        g.drawImage(frameImage,destX,destY,Graphics.TOP|Graphics.LEFT);

        if(clip){
            //Reset back the clip
            g.setClip(clipx,clipy,clipw,cliph);
        }
	
        if(!draw){
            g.getImpl();
            GDIGraphics.refresh(0,0,0,0);
        }
    }

    /**
     * Only the change to visible does any work. It re-reads the native display size, resizes the
     * frame image to match, wakes the refresh thread and repaints. Hiding only flips the flag, and
     * the next paint clears.
     */
    public synchronized void setVisible(boolean visible){
        if(visible == this.visible){
	    return;
        }
        this.visible = visible;
	
        if(this.visible){
            // check the size of the native image
            cdWidth = currentControl.getDisplayWidth();
            cdHeight = currentControl.getDisplayHeight();
            requestErase = true;
            if(frameImage != null) {
                frameImage.setSize(cdWidth,cdHeight);
            }
            this.notify();
            repaint();
        }
    }

    public synchronized boolean isVisible(){
        return visible;
    }

    public void setFullScreen(boolean fullScreen){
	this.fullScreen = fullScreen;
    }

    /**
     * Always the whole current layout as {x, y, width, height}; callers use index 2 for the width.
     */
    public int[] getFullScreenCoords(){
        int fShellWidth = Device.getCurrLayoutWidth();//getWidth
        int fShellHeight = Device.getCurrLayoutHeight();//getHeight
	//Takes all the screen size
	
        //TODO: Check what to do with size change (FULL SCREEN MODE)
        return new int[]{0,0,fShellWidth,fShellHeight};
    }        
    
    public synchronized void  repaint(){
        if(isItem){
	    if(targetItem != null){
		targetItem.repaint();
	    }
        } else{
	    if(targetDisplayable != null){
		targetDisplayable.callRepaint();
	    }
        }
    }

    public void setUIPosition(int x, int y){
        paintX = x;
        paintY = y;
    }

    /**
     * Ignores the requested width and returns the display height.
     */
    public int setWidth(int width){
        //UNUSED
        //should consider the scale
        return getHeight();
    }

    public int getWidth(){
        return currentControl.getDisplayWidth();
    }

    public int getHeight(){
        return currentControl.getDisplayHeight();
    }

    /****************************************
     *  implementation of PlayerListener    *
     ****************************************/
    public void playerUpdate(Player player, String event, Object eventData){
	
        // Events are compared by string. For STARTED and SIZE_CHANGED, an Item target that is
        // appended to a Form, so that its owner is not null, gets its frame image resized and
        // callSizeChanged so the layout reflows.
        if(event.equals("prefetched")){
            // now we know the width of displayed video(getDisplayWidth)
            cdWidth = currentControl.getDisplayWidth();
            cdHeight = currentControl.getDisplayHeight();
		
            if(isVisible()){
		repaint();
            }
        } else if(event.equals(PlayerListener.STARTED)){
            // ask the current layout size for the max width
	    
            cdWidth = currentControl.getDisplayWidth();
            cdHeight = currentControl.getDisplayHeight();
		
            if(isItem && targetItem != null && targetItem.getOwner() != null){
	    	requestErase = true;                
                eraseWidth = getFullScreenCoords()[2];
           
                int newWidth = cdWidth;
                int newHeight = cdHeight;
                frameImage.setSize(newWidth,newHeight);
                //Notify the change 
		targetItem.callSizeChanged(newWidth,newHeight);
	        targetItem.repaint();
            }
		
            // The notify wakes run() so the refresh loop starts once STARTED arrives.
            synchronized(this){
	        running = true;
                this.notify();
            }
        } else if(event.equals(PlayerListener.STOPPED)
                  || event.equals(PlayerListener.STOPPED_AT_TIME)
                  || event.equals(PlayerListener.END_OF_MEDIA)){
	    
            synchronized(this){
		running = false;
                this.notify();
            }
        } else if(event.equals(PlayerListener.CLOSED)){
            synchronized(this){
                running = false;
                closed = true;
                this.notify();
            }
        } else if(event.equals(PlayerListener.SIZE_CHANGED)){
            cdWidth = currentControl.getDisplayWidth();
            cdHeight = currentControl.getDisplayHeight();
	    
            if(isItem && targetItem != null && targetItem.getOwner() != null) {
                requestErase = true;
                eraseWidth = frameImage.getWidth(); 

                int newWidth = cdWidth;
                int newHeight = cdHeight;
                frameImage.setSize(newWidth,newHeight);
                //Notify the change 
		targetItem.callSizeChanged(newWidth,newHeight);                
		repaint();
	    } else {
                requestErase = true;
                if(targetDisplayable != null)
		    ((Canvas)targetDisplayable).repaint();
            }
        }
    }

    /**
     * Exits when the player is closed or the thread is interrupted. It waits while stopped or hidden, then redraws at most every 25 ms outside this
     * monitor and under videoPlayerLock, so event handlers are not blocked during painting.
     */
    public void run(){
        while(true){
            synchronized(this){
                while(!closed && (!running  || !isVisible())) {
                    try{
                        this.wait();
                    }catch(InterruptedException e){
                        return;
                    }catch(Exception e){
                    }
                }
                if(closed){
                    return;
                }
            }
            

            try {
                Thread.sleep(25);
            }catch(InterruptedException e) {
                return;
            }catch(Exception e) {
                ;
            }

            synchronized(videoPlayerLock) {
                paintNativePlayer(false);
            }
        }
    }
}
