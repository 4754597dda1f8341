/*
 * A CustomItem that draws one image at its top-left corner and takes its content size from the
 * UIInterceptor registered for it, falling back to the image's own size when none is registered.
 */
package javax.microedition.lcdui;

import com.nokia.mmedia.control.SVideoMgmtProxy;
import com.nokia.phone.sdk.concept.ui.InterceptorManager;
import com.nokia.phone.sdk.concept.ui.UIInterceptor;

//Item in which the interceptors need to compute the size of the content.
final class VideoFrameItem extends CustomItem{

    private Image vimg;
    
    public VideoFrameItem(Image img, SVideoMgmtProxy control){
        super("");
        vimg = img;
    }

    protected void paint( Graphics g, int w, int h ){
	//Just draw the image
	g.drawImage(vimg,0,0,Graphics.TOP|Graphics.LEFT);
    }
    
    /**
     * Preferred size ignores the offered width and equals the minimum, so the item never grows
     * past its content size.
     */
    protected int getPrefContentHeight(int width){
        return getMinContentHeight();
    }

    protected int getPrefContentWidth(int height){
        return getMinContentWidth();
    }
    
    /**
     * The lookup runs on every layout query, so a newly registered interceptor's size applies at
     * the next layout.
     */
    protected int getMinContentWidth(){
        UIInterceptor inter = InterceptorManager.getInstance().getUIInterceptor(this);
        if(inter == null){
            return vimg.getWidth();
        }
        else{
            return inter.getWidth();
        }
    }

    protected int getMinContentHeight(){
        UIInterceptor inter = InterceptorManager.getInstance().getUIInterceptor(this);
        if(inter == null){
            return vimg.getHeight();
        }else{
            return inter.getHeight();
        }
    }
}
