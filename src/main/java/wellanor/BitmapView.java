/*
 * Keeps a list of bitmaps handed to addBitmapContainer so that clearBitmaps can recycle each one
 * and empty the list, letting the view gather a new set afterwards.
 */
package wellanor;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;

public class BitmapView extends View {
    ArrayList<Bitmap> bitmaps = new ArrayList<>();

    public BitmapView(Context context) {
        super(context);
    }

    public void addBitmapContainer(Bitmap bmp) {
        if (this.bitmaps != null) {
            this.bitmaps.add(bmp);
        }
    }

    public void clearBitmaps() {
        if (this.bitmaps != null) {
            Iterator<Bitmap> it = this.bitmaps.iterator();
            while (it.hasNext()) {
                it.next().recycle();
            }
            this.bitmaps.clear();
        }
    }
}
