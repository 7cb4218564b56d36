/*
 * Implements DrawView's draw-view listener interface and takes the camera activity in its
 * constructor.
 */
package unnamed;

import com.byox.drawview.views.DrawView;
import com.syralio.homeEasy.util.TextureCamera2Activity;

public class PhotoDrawViewListener implements DrawView.OnDrawViewListener {

    public PhotoDrawViewListener(TextureCamera2Activity activity){
    }

}
