/*
 * Static helpers that build Android views, bitmaps and animations for screens laid out in a fixed
 * design coordinate space, then place the results in absolute layouts. Most placing methods cast
 * the application context to pyApp and read its scale and offset fields. The static flag
 * pyApp.g_appEqualRatio selects one uniform scale, g_nScale, or separate per-axis scales,
 * g_nScaleX and g_nScaleY. A design point maps to the screen as offset + coordinate * scale, and
 * an anchor fraction (cx, cy) times the view size is then subtracted, so 0.5 centres the view on
 * the point. Bitmaps are decoded through streamLoadBmp and streamLoadDrawable, which honour the
 * shared lowMemory flag; the file also has animation factories, Handler message helpers and
 * file-system helpers.
 */
package wellanor;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class czTools {
    /**
     * Read by every streamLoad* decoder on each call. When true, decoded bitmaps request
     * ARGB_4444, which uses two bytes per pixel instead of four; bitmaps already decoded keep
     * their format.
     */
    public static boolean lowMemory = false;

    /**
     * Returns the seq-th piece of word split by sep, counting from 1. sep is a regular expression,
     * as in String.split, and trailing empty pieces are dropped. Example: ("a,b,c", 2, ",") gives
     * "b", and ("a,b,c", 4, ",") gives "".
     */
    public static String splitWord(String word, int seq, String sep) {
        String[] ss = word.split(sep);
        // Asking past the last piece gives an empty string rather than an exception.
        if (seq - 1 >= ss.length) return "";

        // When sep does not occur, split returns word itself as its only piece, so the whole word
        // comes back for seq 1. Higher seq values have already returned "" above.
        if (ss.length > 0 && !ss[0].equals(word))
            return ss[seq - 1];
        else
            return word;
    }

    /**
     * Builds a press-state background from two resource ids; -1 for either id leaves that state
     * without a drawable. The normal image is decoded three separate times, so the normal, focus
     * and last state entries each get their own drawable instance.
     */
    public static StateListDrawable newSelector(Context cont, int idNormal, int idPressed) {

        StateListDrawable bg = new StateListDrawable();
        Drawable normal = idNormal == -1 ? null : streamLoadDrawable(cont, idNormal);
        Drawable pressed = idPressed == -1 ? null : streamLoadDrawable(cont, idPressed);
        Drawable focus = idNormal == -1 ? null : streamLoadDrawable(cont, idNormal);

        Drawable unable = idNormal == -1 ? null : streamLoadDrawable(cont, idNormal);
        // A StateListDrawable uses the first entry whose states all match. The pressed entry
        // therefore has to come first, or a pressed and enabled button would match the plain
        // enabled entry instead.
        bg.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, pressed);
        bg.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_focused}, focus);
        bg.addState(new int[]{android.R.attr.state_enabled}, normal);
        bg.addState(new int[]{android.R.attr.state_focused}, focus);
        bg.addState(new int[]{android.R.attr.state_window_focused}, unable);
        // The empty state set matches everything, so it acts as the fallback and must stay last.
        bg.addState(new int[]{}, normal);
        return bg;
    }

    /**
     * Deletes a file, or a folder tree depth-first, children before parents. With deleteThisPath
     * false the folder at filePath is emptied but kept; every nested path is deleted because the
     * recursion passes true. A null or empty path does nothing.
     */
    public static void deleteFolderFile(String filePath, boolean deleteThisPath) throws IOException {
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            // Children are deleted first, so the directory can be empty by the time it is checked
            // below.
            if (file.isDirectory()) {
                File files[] = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    deleteFolderFile(files[i].getAbsolutePath(), true);
                }
            }
            if (deleteThisPath) {
                if (!file.isDirectory()) {
                    file.delete();
                } else {
                    // File.delete cannot remove a non-empty directory, so one is deleted only
                    // after the recursion has emptied it. Results of delete are ignored.
                    if (file.listFiles().length == 0) {
                        file.delete();
                    }
                }
            }
        }
    }

    /**
     * Decodes a bitmap from a file path at full colour, without the streamLoad options. It returns
     * null when the file is missing, when decoding fails, or when any exception occurs, because
     * exceptions are caught and discarded.
     */
    public static Bitmap getDiskBitmap(String pathString) {
        Bitmap bitmap = null;
        try {
            File file = new File(pathString);
            if (file.exists()) {
                bitmap = BitmapFactory.decodeFile(pathString);
            }
        } catch (Exception e) {
        }
        return bitmap;
    }

    /**
     * Tries idNormal and idPressed as file paths first. If either file is missing, it treats them
     * as drawable resource names in the app package and resolves them with getIdentifier.
     */
    public static StateListDrawable newSelector(Context cont, String idNormal, String idPressed) {
        StateListDrawable rtn = newSelector(idNormal, idPressed);
        if (rtn == null) {
            Resources res = cont.getResources();
            // getIdentifier returns 0 for a name it cannot find, and 0 is not the -1 that the id
            // overload treats as absent.
            rtn = newSelector(cont, res.getIdentifier(idNormal, "drawable", cont.getPackageName()), res.getIdentifier(idPressed, "drawable", cont.getPackageName()));
        }
        return rtn;
    }

    /**
     * File-path version of the selector. It returns null unless both files exist, and that null is
     * the signal the Context overload uses to fall back to resources.
     */
    public static StateListDrawable newSelector(String idNormal, String idPressed) {
        File f = new File(idNormal);
        if (!f.exists()) return null;

        f = new File(idPressed);
        if (!f.exists()) return null;

        // b0 is decoded once and shared by the normal, focus and last drawables. Recycling it
        // would affect all three.
        Bitmap b0 = getDiskBitmap(idNormal);
        Bitmap b1 = getDiskBitmap(idPressed);

        StateListDrawable bg = new StateListDrawable();
        // The BitmapDrawable(Bitmap) constructor does not take the Resources density, unlike the
        // one in streamLoadDrawable.
        @SuppressWarnings("deprecation")
        Drawable normal = new BitmapDrawable(b0);
        @SuppressWarnings("deprecation")
        Drawable pressed = new BitmapDrawable(b1);
        @SuppressWarnings("deprecation")
        Drawable focus = new BitmapDrawable(b0);
        @SuppressWarnings("deprecation")
        Drawable unable = new BitmapDrawable(b0);
        bg.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, pressed);
        bg.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_focused}, focus);
        bg.addState(new int[]{android.R.attr.state_enabled}, normal);
        bg.addState(new int[]{android.R.attr.state_focused}, focus);
        bg.addState(new int[]{android.R.attr.state_window_focused}, unable);
        bg.addState(new int[]{}, normal);
        return bg;
    }

    /**
     * Returns a new bitmap scaled by sx and sy and then rotated by rotate degrees. postScale runs
     * before postRotate, so a non-uniform scale is applied along the image's own axes before
     * turning. createBitmap fits the output to the transformed bounds and filters when sampling;
     * the source bitmap is not recycled here.
     */
    public static Bitmap getScaleAndRotateBitmap(Bitmap bm, float sx, float sy, float rotate) {
        int width = bm.getWidth();
        int height = bm.getHeight();

        Matrix matrix = new Matrix();
        matrix.postScale(sx, sy);
        matrix.postRotate(rotate);
        return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
    }

    /**
     * Converts density-independent pixels to pixels. Adding 0.5 before the int cast rounds
     * positive results to the nearest pixel: 3 dp at density 1.5 gives 4.5 + 0.5 = 5.0, which
     * becomes 5.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Adds a press-state Button to parent. (xr, yr) is a design-space point and (cx, cy) is the
     * anchor fraction of the button's size. Example with g_nScale 2, g_nWidthOffset 10, xr 100,
     * image width 50 and cx 0.5: bw = 100 and sx = 10 + 200 - 50 = 160.
     */
    public static Button createButton(Context cont, int xr, int yr, int idl, int idr, int btn, AbsoluteLayout parent, double cx, double cy) {
        pyApp app = (pyApp) cont.getApplicationContext();
        Button btnTmp = new Button(cont);
        btnTmp.setId(btn);
        // b1 is decoded only to read the image size. newSelector decodes its own drawables, so
        // recycling b1 at the end leaves the background intact.
        Bitmap b1 = streamLoadBmp(cont, idl);
        int bw = 0, bh = 0, sx = 0, sy = 0;
        btnTmp.setBackgroundDrawable(newSelector(cont, idl, idr));

        // The uniform-scale branch keeps the image's aspect ratio. The else branch stretches each
        // axis on its own.
        if (pyApp.g_appEqualRatio) {
            bw = (int) (b1.getWidth() * app.g_nScale);
            bh = (int) (b1.getHeight() * app.g_nScale);
            sx = (int) (app.g_nWidthOffset + xr * app.g_nScale - bw * cx);
            sy = (int) (app.g_nHeightOffset + yr * app.g_nScale - bh * cy);
        } else {
            bw = (int) (b1.getWidth() * app.g_nScaleX);
            bh = (int) (b1.getHeight() * app.g_nScaleY);
            sx = (int) (app.g_nWidthOffset + xr * app.g_nScaleX - bw * cx);
            sy = (int) (app.g_nHeightOffset + yr * app.g_nScaleY - bh * cy);
        }
        AbsoluteLayout.LayoutParams p1 = new AbsoluteLayout.LayoutParams(bw, bh, sx, sy);
        parent.addView(btnTmp, p1);
        b1.recycle();
        return btnTmp;
    }

    /**
     * Same placement as the id overload. Both images are first looked up as file paths and then as
     * drawable names, in the same order newSelector(Context, String, String) uses.
     */
    public static Button createButton(Context cont, int xr, int yr, String idl, String idr, int btn, AbsoluteLayout parent, double cx, double cy) {
        pyApp app = (pyApp) cont.getApplicationContext();
        Button btnTmp = new Button(cont);
        btnTmp.setId(btn);
        // A path that does not decode returns null, which triggers the resource-name lookup below.
        Bitmap b1 = streamLoadBmp(idl);
        if (b1 == null) {
            b1 = streamLoadBmp(cont, cont.getResources().getIdentifier(idl, "drawable", cont.getPackageName()));
        }
        int bw = 0, bh = 0, sx = 0, sy = 0;
        btnTmp.setBackgroundDrawable(newSelector(cont, idl, idr));

        if (pyApp.g_appEqualRatio) {
            bw = (int) (b1.getWidth() * app.g_nScale);
            bh = (int) (b1.getHeight() * app.g_nScale);
            sx = (int) (app.g_nWidthOffset + xr * app.g_nScale - bw * cx);
            sy = (int) (app.g_nHeightOffset + yr * app.g_nScale - bh * cy);
        } else {
            bw = (int) (b1.getWidth() * app.g_nScaleX);
            bh = (int) (b1.getHeight() * app.g_nScaleY);
            sx = (int) (app.g_nWidthOffset + xr * app.g_nScaleX - bw * cx);
            sy = (int) (app.g_nHeightOffset + yr * app.g_nScaleY - bh * cy);
        }
        AbsoluteLayout.LayoutParams p1 = new AbsoluteLayout.LayoutParams(bw, bh, sx, sy);
        parent.addView(btnTmp, p1);
        b1.recycle();
        return btnTmp;
    }

    /**
     * Decodes a drawable resource with inScaled false, so the bitmap keeps its stored pixel size.
     * The placement code applies the screen scale itself. inPurgeable and inInputShareable are the
     * older Android hints that let the system reclaim decoded pixel data.
     */
    public static Bitmap streamLoadBmp(Context cont, int idl) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        opt.inScaled = false;
        if (lowMemory)
            opt.inPreferredConfig = Bitmap.Config.ARGB_4444;
        // decodeResource returns null when the resource cannot be decoded, and callers that read
        // the width straight away rely on a valid id.
        return BitmapFactory.decodeResource(cont.getResources(), idl, opt);
    }

    /**
     * File-path counterpart of the resource decoder, with the same options. It returns null for a
     * missing or undecodable file.
     */
    public static Bitmap streamLoadBmp(String path) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        opt.inScaled = false;
        if (lowMemory)
            opt.inPreferredConfig = Bitmap.Config.ARGB_4444;
        return BitmapFactory.decodeFile(path, opt);
    }

    /**
     * Same decode options as streamLoadBmp. Wrapping with Resources lets the drawable take the
     * display's density.
     */
    public static Drawable streamLoadDrawable(Context cont, int idl) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        opt.inScaled = false;
        if (lowMemory)
            opt.inPreferredConfig = Bitmap.Config.ARGB_4444;

        Bitmap bm = BitmapFactory.decodeResource(cont.getResources(), idl, opt);
        return new BitmapDrawable(cont.getResources(), bm);
    }

    /**
     * Adds a non-clickable image at a design-space point. cpw and cph multiply the scaled width
     * and height, so 0.5 and 0.5 give a half-size image anchored by (cx, cy). Unlike createButton,
     * the bitmap stays in use by the view and is not recycled.
     */
    public static ImageView addPicF(Context cont, int xr, int yr, int idl, int btn, double cpw, double cph, pyBaseLayout parent, double cx, double cy) {
        pyApp app = (pyApp) cont.getApplicationContext();
        ImageView btnTmp = new ImageView(cont);
        btnTmp.setId(btn);
        Bitmap b1 = streamLoadBmp(cont, idl);
        int bw = 0, bh = 0, sx = 0, sy = 0;

        btnTmp.setImageBitmap(b1);
        // FIT_XY stretches the bitmap to exactly bw by bh, so the scaled or uneven sizes computed
        // below never crop the image.
        btnTmp.setScaleType(ScaleType.FIT_XY);

        if (pyApp.g_appEqualRatio) {
            bw = (int) (b1.getWidth() * app.g_nScale * cpw);
            bh = (int) (b1.getHeight() * app.g_nScale * cph);
            sx = (int) (app.g_nWidthOffset + xr * app.g_nScale - bw * cx);
            sy = (int) (app.g_nHeightOffset + yr * app.g_nScale - bh * cy);
        } else {
            bw = (int) (b1.getWidth() * app.g_nScaleX * cpw);
            bh = (int) (b1.getHeight() * app.g_nScaleY * cph);
            sx = (int) (app.g_nWidthOffset + xr * app.g_nScaleX - bw * cx);
            sy = (int) (app.g_nHeightOffset + yr * app.g_nScaleY - bh * cy);
        }
        AbsoluteLayout.LayoutParams p1 = new AbsoluteLayout.LayoutParams(bw, bh, sx, sy);
        parent.addView(btnTmp, p1);
        return btnTmp;
    }

    /**
     * Name-based overload. It resolves idf as a drawable in the app package, and an unknown name
     * returns the view without an image and without adding it to parent.
     */
    public static ImageView addPicF(Context cont, int xr, int yr, String idf, int btn, double cpw, double cph, pyBaseLayout parent, double cx, double cy) {
        pyApp app = (pyApp) cont.getApplicationContext();
        ImageView btnTmp = new ImageView(cont);
        btnTmp.setId(btn);
        int idl = cont.getResources().getIdentifier(idf, "drawable", cont.getPackageName());
        if (idl == 0) return btnTmp;

        Bitmap b1 = streamLoadBmp(cont, idl);
        int bw = 0, bh = 0, sx = 0, sy = 0;

        btnTmp.setImageBitmap(b1);
        btnTmp.setScaleType(ScaleType.FIT_XY);

        if (pyApp.g_appEqualRatio) {
            bw = (int) (b1.getWidth() * app.g_nScale * cpw);
            bh = (int) (b1.getHeight() * app.g_nScale * cph);
            sx = (int) (app.g_nWidthOffset + xr * app.g_nScale - bw * cx);
            sy = (int) (app.g_nHeightOffset + yr * app.g_nScale - bh * cy);
        } else {
            bw = (int) (b1.getWidth() * app.g_nScaleX * cpw);
            bh = (int) (b1.getHeight() * app.g_nScaleY * cph);
            sx = (int) (app.g_nWidthOffset + xr * app.g_nScaleX - bw * cx);
            sy = (int) (app.g_nHeightOffset + yr * app.g_nScaleY - bh * cy);
        }
        AbsoluteLayout.LayoutParams p1 = new AbsoluteLayout.LayoutParams(bw, bh, sx, sy);
        parent.addView(btnTmp, p1);
        return btnTmp;
    }

    /**
     * Same as the name-based addPicF, except the image is shown with its colour saturation
     * removed.
     */
    public static ImageView addPicF_gray(Context cont, int xr, int yr, String idf, int btn, double cpw, double cph, pyBaseLayout parent, double cx, double cy) {
        pyApp app = (pyApp) cont.getApplicationContext();
        ImageView btnTmp = new ImageView(cont);

        btnTmp.setId(btn);
        int idl = cont.getResources().getIdentifier(idf, "drawable", cont.getPackageName());
        // As in addPicF, an unknown name gives the view back unattached and without an image.
        if (idl == 0) return btnTmp;
        Bitmap b1 = streamLoadBmp(cont, idl);
        int bw = 0, bh = 0, sx = 0, sy = 0;
        // bitmap2Gray draws a new ARGB_8888 copy; the view shows the copy and the size is read
        // from it, which matches the source.
        b1 = bitmap2Gray(b1);
        btnTmp.setImageBitmap(b1);
        btnTmp.setScaleType(ScaleType.FIT_XY);

        if (pyApp.g_appEqualRatio) {
            bw = (int) (b1.getWidth() * app.g_nScale * cpw);
            bh = (int) (b1.getHeight() * app.g_nScale * cph);
            sx = (int) (app.g_nWidthOffset + xr * app.g_nScale - bw * cx);
            sy = (int) (app.g_nHeightOffset + yr * app.g_nScale - bh * cy);
        } else {
            bw = (int) (b1.getWidth() * app.g_nScaleX * cpw);
            bh = (int) (b1.getHeight() * app.g_nScaleY * cph);
            sx = (int) (app.g_nWidthOffset + xr * app.g_nScaleX - bw * cx);
            sy = (int) (app.g_nHeightOffset + yr * app.g_nScaleY - bh * cy);
        }
        AbsoluteLayout.LayoutParams p1 = new AbsoluteLayout.LayoutParams(bw, bh, sx, sy);
        parent.addView(btnTmp, p1);
        return btnTmp;
    }

    /**
     * With fs equal to 1 the name is resolved here and the id overload is used. Any other value
     * uses the name overload, which returns the unattached view for an unknown name.
     */
    public static ImageView addPicF(Context cont, int xr, int yr, String idf, int btn, double cpw, double cph, pyBaseLayout parent, double cx, double cy, int fs) {
        if (fs == 1) {
            int idl = cont.getResources().getIdentifier(idf, "drawable", cont.getPackageName());
            return addPicF(cont, xr, yr, idl, btn, cpw, cph, parent, cx, cy);
        }
        return addPicF(cont, xr, yr, idf, btn, cpw, cph, parent, cx, cy);
    }

    /**
     * Product-image variant of addPicF that caps the image's longer side at 200 source pixels
     * before the screen scale and the cpw and cph factors are applied.
     */
    public static ImageView addPicF_buy(Context cont, int xr, int yr, int idl, int btn, double cpw, double cph, pyBaseLayout parent, double cx, double cy) {
        pyApp app = (pyApp) cont.getApplicationContext();
        ImageView btnTmp = new ImageView(cont);
        btnTmp.setId(btn);
        Bitmap b1 = streamLoadBmp(cont, idl);
        int bw = 0, bh = 0, sx = 0, sy = 0;
        float f1 = 1;
        // Only images with a side over 200 px are shrunk; smaller ones keep f1 = 1. The longer
        // side sets f1, and equal sides use the width; the screen scale is applied once, in bw and
        // bh. Example: a 400 x 300 image gives f1 = 0.5 and bw = 200 * scale * cpw.
        if (b1.getWidth() > 200 || b1.getHeight() > 200) {
            if (pyApp.g_appEqualRatio) {
                if (b1.getHeight() > b1.getWidth()) {
                    f1 = (float) (200.0 / b1.getHeight());
                } else {
                    f1 = (float) (200.0 / b1.getWidth());
                }
            } else {
                if (b1.getHeight() > b1.getWidth()) {
                    f1 = (float) (200.0 / b1.getHeight());
                } else {
                    f1 = (float) (200.0 / b1.getWidth());
                }
            }
        }
        btnTmp.setImageBitmap(b1);
        btnTmp.setScaleType(ScaleType.FIT_XY);

        if (pyApp.g_appEqualRatio) {
            bw = (int) (b1.getWidth() * app.g_nScale * cpw * f1);
            bh = (int) (b1.getHeight() * app.g_nScale * cph * f1);
            sx = (int) (app.g_nWidthOffset + xr * app.g_nScale - bw * cx);
            sy = (int) (app.g_nHeightOffset + yr * app.g_nScale - bh * cy);
        } else {
            bw = (int) (b1.getWidth() * app.g_nScaleX * cpw * f1);
            bh = (int) (b1.getHeight() * app.g_nScaleY * cph * f1);
            sx = (int) (app.g_nWidthOffset + xr * app.g_nScaleX - bw * cx);
            sy = (int) (app.g_nHeightOffset + yr * app.g_nScaleY - bh * cy);
        }
        AbsoluteLayout.LayoutParams p1 = new AbsoluteLayout.LayoutParams(bw, bh, sx, sy);
        parent.addView(btnTmp, p1);
        return btnTmp;
    }

    /**
     * Places an image with xr and yr used directly as its top-left in layout pixels, with no
     * design-space offset, scaling or anchor. Only the size is scaled.
     */
    public static ImageView addPicF_ns(Context cont, int xr, int yr, int idl, int btn, double cpw, double cph, pyBaseLayout parent) {
        pyApp app = (pyApp) cont.getApplicationContext();
        ImageView btnTmp = new ImageView(cont);
        btnTmp.setId(btn);
        Bitmap b1 = streamLoadBmp(cont, idl);
        int bw = 0, bh = 0, sx = 0, sy = 0;

        btnTmp.setImageBitmap(b1);
        btnTmp.setScaleType(ScaleType.FIT_XY);

        if (pyApp.g_appEqualRatio) {
            sx = xr;
            sy = yr;
            bw = (int) (b1.getWidth() * app.g_nScale);
            bh = (int) (b1.getHeight() * app.g_nScale);
        } else {
            sx = xr;
            sy = yr;
            bw = (int) (b1.getWidth() * app.g_nScaleX);
            bh = (int) (b1.getHeight() * app.g_nScaleY);
        }
        AbsoluteLayout.LayoutParams p1 = new AbsoluteLayout.LayoutParams(bw, bh, sx, sy);
        parent.addView(btnTmp, p1);
        return btnTmp;
    }

    /**
     * Name-based version of addPicF_ns. An unknown drawable name returns the view unattached and
     * without an image.
     */
    public static ImageView addPicF_ns(Context cont, int xr, int yr, String idf, int btn, double cpw, double cph, pyBaseLayout parent) {
        pyApp app = (pyApp) cont.getApplicationContext();
        ImageView btnTmp = new ImageView(cont);
        btnTmp.setId(btn);
        int idl = cont.getResources().getIdentifier(idf, "drawable", cont.getPackageName());
        if (idl == 0) return btnTmp;

        Bitmap b1 = streamLoadBmp(cont, idl);
        int bw = 0, bh = 0, sx = 0, sy = 0;

        btnTmp.setImageBitmap(b1);
        btnTmp.setScaleType(ScaleType.FIT_XY);

        if (pyApp.g_appEqualRatio) {
            sx = xr;
            sy = yr;
            bw = (int) (b1.getWidth() * app.g_nScale);
            bh = (int) (b1.getHeight() * app.g_nScale);
        } else {
            sx = xr;
            sy = yr;
            bw = (int) (b1.getWidth() * app.g_nScaleX);
            bh = (int) (b1.getHeight() * app.g_nScaleY);
        }
        AbsoluteLayout.LayoutParams p1 = new AbsoluteLayout.LayoutParams(bw, bh, sx, sy);
        parent.addView(btnTmp, p1);
        return btnTmp;
    }

    /**
     * Replaces the image in a placed view and resizes it to the new bitmap's scaled size. The
     * view's layout params must be AbsoluteLayout.LayoutParams, or the cast fails.
     */
    public static void ChangePic(Context cont, ImageView btn, int idl) {
        pyApp app = (pyApp) cont.getApplicationContext();
        Bitmap b1 = streamLoadBmp(cont, idl);
        int bw = 0, bh = 0, sx = 0, sy = 0;
        AbsoluteLayout.LayoutParams p = (AbsoluteLayout.LayoutParams) btn.getLayoutParams();
        if (pyApp.g_appEqualRatio) {
            bw = (int) (b1.getWidth() * app.g_nScale);
            bh = (int) (b1.getHeight() * app.g_nScale);
        } else {
            bw = (int) (b1.getWidth() * app.g_nScaleX);
            bh = (int) (b1.getHeight() * app.g_nScaleY);
        }
        // The position shifts back by half the change in size, so the centre stays. Example: x 100
        // and width 80 becoming width 120 gives x 80.
        sx = p.x - (bw - p.width) / 2;
        sy = p.y - (bh - p.height) / 2;
        btn.setImageBitmap(b1);
        btn.setScaleType(ScaleType.FIT_XY);
        btn.setLayoutParams(new AbsoluteLayout.LayoutParams(bw, bh, sx, sy));
    }

    /**
     * Name-based version of ChangePic. The name is resolved in the app package and passed straight
     * to the decoder, with no check for an unknown name.
     */
    public static void ChangePic(Context cont, ImageView btn, String idf) {
        pyApp app = (pyApp) cont.getApplicationContext();
        int idl = cont.getResources().getIdentifier(idf, "drawable", cont.getPackageName());
        Bitmap b1 = streamLoadBmp(cont, idl);
        int bw = 0, bh = 0, sx = 0, sy = 0;
        AbsoluteLayout.LayoutParams p = (AbsoluteLayout.LayoutParams) btn.getLayoutParams();
        if (pyApp.g_appEqualRatio) {
            bw = (int) (b1.getWidth() * app.g_nScale);
            bh = (int) (b1.getHeight() * app.g_nScale);
        } else {
            bw = (int) (b1.getWidth() * app.g_nScaleX);
            bh = (int) (b1.getHeight() * app.g_nScaleY);
        }
        sx = p.x - (bw - p.width) / 2;
        sy = p.y - (bh - p.height) / 2;
        btn.setImageBitmap(b1);
        btn.setScaleType(ScaleType.FIT_XY);
        btn.setLayoutParams(new AbsoluteLayout.LayoutParams(bw, bh, sx, sy));
    }

    /**
     * Adds a GifView whose layout box is a fixed 698 by 496 design units centred on (xr, yr). The
     * source is a raw resource named idf, and it is set only when app.g_curPackage is 1; otherwise
     * the view is still sized and added, but without a source.
     */
    public static GifView addgif(Context cont, String idf, int xr, int yr, int gif, pyBaseLayout parent) {
        pyApp app = (pyApp) cont.getApplicationContext();
        GifView btnTmp = new GifView(cont);
        btnTmp.setId(gif);
        if (app.g_curPackage == 1) {
            btnTmp.setSrc(cont.getResources().getIdentifier(idf, "raw", cont.getPackageName()));
        }
        int wp = 0, hp = 0, sx = 0, sy = 0;
        if (pyApp.g_appEqualRatio) {
            wp = (int) (698 * app.g_nScale);
            hp = (int) (496 * app.g_nScale);
            sx = (int) (app.g_nWidthOffset + xr * app.g_nScale - wp * 0.5);
            sy = (int) (app.g_nHeightOffset + yr * app.g_nScale - hp * 0.5);
        } else {
            wp = (int) (698 * app.g_nScaleX);
            hp = (int) (496 * app.g_nScaleY);
            sx = (int) (app.g_nWidthOffset + xr * app.g_nScaleX - wp * 0.5);
            sy = (int) (app.g_nHeightOffset + yr * app.g_nScaleY - hp * 0.5);
        }
        AbsoluteLayout.LayoutParams p1 = new AbsoluteLayout.LayoutParams(wp, hp, sx, sy);
        parent.addView(btnTmp, p1);
        return btnTmp;
    }

    /**
     * Adds a text label whose font size grows with the screen scale and whose position is anchored
     * by the measured text bounds.
     */
    public static TextView addLabel(Context cont, String text, int xr, int yr, int lb, pyBaseLayout parent, double cx, double cy, int color) {
        pyApp app = (pyApp) cont.getApplicationContext();
        double fTextSize = (pyApp.g_appEqualRatio ? app.g_nScale : app.g_nScaleX) * 10.0;
        int fontPic = (int) (fTextSize);
        // Maps the scale to a size in steps. For example, scale 1.0 gives fontPic 10 and 18 + 4 *
        // 2.5 = 28, and scale 0.6 gives fontPic 6 and 18.
        int textsize = (int) (18 + (fontPic - 6) * 2.5);
        TextView btnTmp = new TextView(cont);
        // The int is passed to setTextSize(float), which treats it as scaled pixels (sp).
        btnTmp.setTextSize(textsize);
        btnTmp.setText(text);
        btnTmp.setId(lb);
        btnTmp.setTextColor(color);
        // The view is added with default params first. The paint already has the size set, so it
        // can measure the text before the final position is known.
        parent.addView(btnTmp);
        TextPaint pt = btnTmp.getPaint();
        Rect r = new Rect();
        // getTextBounds gives the ink box of the glyphs, which is usually smaller than the view's
        // line height. The anchor uses this tight box, so the label can sit a little off a pure
        // view-size centre.
        pt.getTextBounds(text, 0, text.length(), r);

        int w = 0, h = 0, sx = 0, sy = 0;
        if (pyApp.g_appEqualRatio) {
            // w and h are already screen pixels from the paint, so only the anchor point is scaled
            // here.
            w = r.width();
            h = r.height();
            sx = (int) (app.g_nWidthOffset + xr * app.g_nScale - w * cx);
            sy = (int) (app.g_nHeightOffset + yr * app.g_nScale - h * cy);
        } else {
            w = r.width();
            h = r.height();
            sx = (int) (app.g_nWidthOffset + xr * app.g_nScaleX - w * cx);
            sy = (int) (app.g_nHeightOffset + yr * app.g_nScaleY - h * cy);
        }
        // WRAP_CONTENT lets the TextView size itself. Only x and y come from the calculation
        // above.
        btnTmp.setLayoutParams(new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, sx, sy));

        return btnTmp;
    }

    /**
     * Design-to-screen mapping for x used by the placement code. w is in screen pixels, and cx is
     * its anchor fraction.
     */
    public static int getTransPosX(Context cont, int xr, int w, double cx) {
        int sx = 0;
        pyApp app = (pyApp) cont.getApplicationContext();
        if (pyApp.g_appEqualRatio) {
            sx = (int) (app.g_nWidthOffset + xr * app.g_nScale - w * cx);
        } else {
            sx = (int) (app.g_nWidthOffset + xr * app.g_nScaleX - w * cx);
        }
        return sx;
    }

    /**
     * Y counterpart of getTransPosX, using g_nHeightOffset and the y scale.
     */
    public static int getTransPosY(Context cont, int yr, int h, double cy) {
        int sy = 0;
        pyApp app = (pyApp) cont.getApplicationContext();
        if (pyApp.g_appEqualRatio) {
            sy = (int) (app.g_nHeightOffset + yr * app.g_nScale - h * cy);
        } else {
            sy = (int) (app.g_nHeightOffset + yr * app.g_nScaleY - h * cy);
        }
        return sy;
    }

    /**
     * Inverse of getTransPosX: it turns a screen left edge xr and a screen width ws back into the
     * design-space x of the anchor. Example with offset 10, scale 2, xr 160, ws 100 and cx 0.5:
     * (160 + 50 - 10) / 2 = 100, which matches the createButton example.
     */
    public static int get1024X(Context cont, int xr, int ws, double cx) {
        pyApp app = (pyApp) cont.getApplicationContext();
        int rtn = 0;
        if (pyApp.g_appEqualRatio) {
            rtn = (int) ((xr + ws * cx - app.g_nWidthOffset) / app.g_nScale);
        } else {
            rtn = (int) ((xr + ws * cx - app.g_nWidthOffset) / app.g_nScaleX);
        }
        return rtn;
    }

    /**
     * Y counterpart of get1024X. The int cast truncates toward zero, so a round trip can lose a
     * fraction of a design unit.
     */
    public static int get1024Y(Context cont, int yr, int hs, double cy) {
        pyApp app = (pyApp) cont.getApplicationContext();
        int rtn = 0;
        if (pyApp.g_appEqualRatio) {
            rtn = (int) ((yr + hs * cy - app.g_nHeightOffset) / app.g_nScale);
        } else {
            rtn = (int) ((yr + hs * cy - app.g_nHeightOffset) / app.g_nScaleY);
        }
        return rtn;
    }

    /**
     * Builds a Message from what, arg1 and arg2 and delivers it to han. A null handler makes this
     * a no-op.
     */
    public static void sendMsg(Handler han, int id, int a1, int a2) {
        if (han == null) return;
        Message message = new Message();
        message.what = id;
        message.arg1 = a1;
        message.arg2 = a2;
        // dispatchMessage handles the message at once on the calling thread instead of queueing
        // it. Callers on another thread run the handler code there.
        han.dispatchMessage(message);
    }

    /**
     * Translation from (x1, y1) to (x2, y2) in pixels relative to the view's laid-out position.
     */
    public static Animation createTransAni(float x1, float y1, float x2, float y2, int rc, long d) {
        // TranslateAnimation takes fromX, toX, fromY, toY, so the arguments are reordered from
        // this method's x, y pairs.
        Animation rtn = new TranslateAnimation(x1, x2, y1, y2);
        rtn.setFillEnabled(true);
        // Fill-after keeps the end offset drawn after the animation finishes. The layout position
        // itself does not change.
        rtn.setFillAfter(true);
        rtn.setDuration(d);
        rtn.setRepeatCount(rc);
        return rtn;
    }

    /**
     * Moves v1 so it is centred on the design-space point (x2, y2) and shows it sliding there from
     * its old place. The view must use AbsoluteLayout params.
     */
    public static Animation createTransAni_1024(View v1, float x2, float y2, long start, long d, AnimationListener al) {
        AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) v1.getLayoutParams();
        int x3 = getTransPosX(v1.getContext(), (int) x2, lp.width, 0.5);
        int y3 = getTransPosY(v1.getContext(), (int) y2, lp.height, 0.5);
        // The layout jumps at once to the target, so the animation starts at the old offset and
        // ends at 0. Example: lp.x 100 and target x3 300 give fromX -200.
        TranslateAnimation ta = new TranslateAnimation(lp.x - x3, 0, lp.y - y3, 0);
        ta.setStartOffset(start);
        ta.setFillEnabled(true);
        ta.setFillAfter(true);
        ta.setDuration(d);
        ta.setRepeatCount(0);
        // The new params are set before the animation starts, so the zero end offset lands on the
        // target position.
        lp = new AbsoluteLayout.LayoutParams(lp.width, lp.height, x3, y3);
        v1.setLayoutParams(lp);
        if (al != null) {
            ta.setAnimationListener(al);
        }
        v1.startAnimation(ta);
        return ta;
    }

    /**
     * Alpha fade from sa to ea, where 0 is transparent and 1 is opaque. The end alpha is kept
     * after finishing.
     */
    public static Animation createAlphaAni(float sa, float ea, int rc, long d) {
        Animation rtn = new AlphaAnimation(sa, ea);
        rtn.setFillEnabled(true);
        rtn.setFillAfter(true);
        rtn.setDuration(d);
        rtn.setRepeatCount(rc);
        return rtn;
    }

    /**
     * Rotation from from to end degrees about the view's own centre (0.5, 0.5 relative to self).
     */
    public static Animation createRotateAni(float from, float end, int rc, long d) {
        Animation rtn = new RotateAnimation(from, end, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rtn.setDuration(d);
        rtn.setRepeatCount(rc);
        // The linear interpolator keeps the speed constant, so repeated turns join without easing
        // at each cycle.
        rtn.setInterpolator(new LinearInterpolator());
        return rtn;
    }

    /**
     * Scales about the view's centre. ScaleAnimation takes fromX, toX, fromY, toY, so the
     * arguments are reordered here. A scale of 1 is the view's laid-out size.
     */
    public static Animation createScaleAni(float xFromScale, float yFromScale, float xToScale, float yToScale, int rc, long d) {
        Animation ani = new ScaleAnimation(xFromScale, xToScale, yFromScale, yToScale, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        ani.setDuration(d);
        ani.setRepeatCount(rc);
        return ani;
    }

    /**
     * Builds a frame animation from numbered drawables; one true makes it play once and stop on
     * the last frame.
     */
    public static AnimationDrawable addAnimate(Context cont, String resName, int countFrames, int interval, boolean one) {
        AnimationDrawable div = new AnimationDrawable();
        // Frames are named resName1 to resName + countFrames, counting from 1. A countFrames of 0 or
        // less gives an animation with no frames. interval is each frame's duration in milliseconds.
        for (int i = 1; i <= countFrames; ++i) {
            int idl = cont.getResources().getIdentifier(resName + i, "drawable", cont.getPackageName());
            Drawable des = streamLoadDrawable(cont, idl);
            div.addFrame(des, interval);
        }
        div.setOneShot(one);
        return div;
    }

    /**
     * Creates a czFrameAnimation from numbered frames and adds it to parent centred on the
     * design-space point (x, y). The size comes from the view's own getPxWidth and getPxHeight,
     * scaled like the other placed views.
     */
    public static czFrameAnimation addAnimate_ex(Context cont, String resName, int countFrames, float interval, boolean one, int id, pyBaseLayout parent, int x, int y) {
        pyApp app = (pyApp) cont.getApplicationContext();
        czFrameAnimation fa = new czFrameAnimation(cont);
        fa.setId(id);
        fa.setFrames(resName, countFrames, interval, one);
        int w = 0, h = 0, sx = 0, sy = 0;
        if (pyApp.g_appEqualRatio) {
            w = (int) (fa.getPxWidth() * app.g_nScale);
            h = (int) (fa.getPxHeight() * app.g_nScale);
            sx = (int) (app.g_nWidthOffset + x * app.g_nScale - w * 0.5);
            sy = (int) (app.g_nHeightOffset + y * app.g_nScale - h * 0.5);
        } else {
            w = (int) (fa.getPxWidth() * app.g_nScaleX);
            h = (int) (fa.getPxHeight() * app.g_nScaleY);
            sx = (int) (app.g_nWidthOffset + x * app.g_nScaleX - w * 0.5);
            sy = (int) (app.g_nHeightOffset + y * app.g_nScaleY - h * 0.5);
        }
        AbsoluteLayout.LayoutParams p1 = new AbsoluteLayout.LayoutParams(w, h, sx, sy);
        parent.addView(fa, p1);
        return fa;
    }

    /**
     * Adds a czFakeParticle effect centred on (x, y), which are used as layout pixels with no
     * design offset, and starts it at once. Nothing is returned, so the caller keeps no reference
     * to the effect.
     */
    public static void addParticleOut(Context cont, String resName, int countFrames, float interval, int id, pyBaseLayout parent, int x, int y) {
        pyApp app = (pyApp) cont.getApplicationContext();
        czFakeParticle fa = new czFakeParticle(cont, parent);
        fa.setId(id);
        fa.setFrames(resName, countFrames, interval);
        int w = 0, h = 0, sx = 0, sy = 0;
        w = fa.getPxWidth();
        h = fa.getPxHeight();
        if (pyApp.g_appEqualRatio) {
            // The position uses the unscaled w and h times the scale, and the sizes are
            // overwritten only afterwards. Reordering these lines would scale the size twice in
            // the centring.
            sx = (int) (x - w * app.g_nScale / 2.0);
            sy = (int) (y - h * app.g_nScale / 2.0);
            // The particle draws scaled, so its view takes the scaled size.
            w = (int) (w * app.g_nScale);
            h = (int) (h * app.g_nScale);
        } else {
            sx = (int) (x - w * app.g_nScaleX / 2.0);
            sy = (int) (y - h * app.g_nScaleY / 2.0);
            w = (int) (w * app.g_nScaleX);
            h = (int) (h * app.g_nScaleY);
        }

        AbsoluteLayout.LayoutParams p1 = new AbsoluteLayout.LayoutParams(w, h, sx, sy);
        parent.addView(fa, p1);
        fa.start();
    }

    /**
     * Adds an ImageView showing a frame animation, centred on the design-space point (x, y). The
     * drawable is returned and is not started here.
     */
    public static AnimationDrawable addAnimateF(Context cont, String resName, int countFrames, int interval, boolean one, int id, pyBaseLayout parent, int x, int y) {
        pyApp app = (pyApp) cont.getApplicationContext();
        // The view is sized from the last frame, resName + countFrames. The frames shown are decoded
        // separately by addAnimate, so b is recycled once measured.
        int idl2 = cont.getResources().getIdentifier(resName + countFrames, "drawable", cont.getPackageName());
        Bitmap b = streamLoadBmp(cont, idl2);
        AnimationDrawable div = addAnimate(cont, resName, countFrames, interval, one);
        ImageView btnTmp = new ImageView(cont);
        btnTmp.setId(id);
        btnTmp.setImageDrawable(div);
        int w = 0, h = 0, sx = 0, sy = 0;
        if (pyApp.g_appEqualRatio) {
            w = (int) (b.getWidth() * app.g_nScale);
            h = (int) (b.getHeight() * app.g_nScale);
            sx = (int) (app.g_nWidthOffset + x * app.g_nScale - w * 0.5);
            sy = (int) (app.g_nHeightOffset + y * app.g_nScale - h * 0.5);
        } else {
            w = (int) (b.getWidth() * app.g_nScaleX);
            h = (int) (b.getHeight() * app.g_nScaleY);
            sx = (int) (app.g_nWidthOffset + x * app.g_nScaleX - w * 0.5);
            sy = (int) (app.g_nHeightOffset + y * app.g_nScaleY - h * 0.5);
        }
        AbsoluteLayout.LayoutParams p1 = new AbsoluteLayout.LayoutParams(w, h, sx, sy);
        parent.addView(btnTmp, p1);
        b.recycle();
        return div;
    }

    /**
     * Like addAnimateF, but x and y are used as layout pixels with no design offset. The view is
     * centred on that point with integer halving.
     */
    public static AnimationDrawable addAnimateF_ns(Context cont, String resName, int countFrames, int interval, boolean one, int id, pyBaseLayout parent, int x, int y) {
        pyApp app = (pyApp) cont.getApplicationContext();
        int idl2 = cont.getResources().getIdentifier(resName + countFrames, "drawable", cont.getPackageName());
        Bitmap b = streamLoadBmp(cont, idl2);
        AnimationDrawable div = addAnimate(cont, resName, countFrames, interval, one);
        ImageView btnTmp = new ImageView(cont);
        btnTmp.setId(id);
        btnTmp.setImageDrawable(div);
        int w = 0, h = 0, sx = 0, sy = 0;
        if (pyApp.g_appEqualRatio) {
            sx = x;
            sy = y;
            w = (int) (b.getWidth() * app.g_nScale);
            h = (int) (b.getHeight() * app.g_nScale);
        } else {
            sx = x;
            sy = y;
            w = (int) (b.getWidth() * app.g_nScaleX);
            h = (int) (b.getHeight() * app.g_nScaleY);
        }
        sx -= w / 2;
        sy -= h / 2;
        AbsoluteLayout.LayoutParams p1 = new AbsoluteLayout.LayoutParams(w, h, sx, sy);
        parent.addView(btnTmp, p1);
        b.recycle();
        return div;
    }

    /**
     * Returns a new ARGB_8888 grayscale copy of the same size, or null for null input. The source
     * bitmap is neither changed nor recycled.
     */
    public static Bitmap bitmap2Gray(Bitmap bmSrc) {
        if (null == bmSrc) {
            return null;
        }
        int h = bmSrc.getHeight();
        Bitmap bmpGray = Bitmap.createBitmap(bmSrc.getWidth(), h, Config.ARGB_8888);
        Canvas c = new Canvas(bmpGray);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        // Saturation 0 collapses each colour to its luminance-weighted gray while keeping alpha.
        cm.setSaturation(0);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        c.drawBitmap(bmSrc, 0, 0, paint);
        return bmpGray;
    }

    /**
     * Starts a repeating timer that posts a message with what set to msgId to han, first after 10
     * ms and then every interval ms. The caller must cancel the returned Timer to stop it.
     */
    public static Timer scheduleTimer(final Handler han, final int msgId, int interval) {
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = msgId;
                // The task runs on the timer's own thread, so sendMessage queues the message for
                // the handler's looper thread. This differs from sendMsg, which dispatches on the
                // current thread.
                han.sendMessage(message);
            }
        };
        // true makes the timer thread a daemon, so it does not keep the process alive.
        Timer t = new Timer(true);
        // schedule uses fixed-delay timing, so a late run shifts the later runs instead of
        // catching up.
        t.schedule(task, 10, interval);
        return t;
    }

    /**
     * Pop-in effect: the view grows from 0.5 to 1.2 of its size over 200 ms, then a second scale
     * from 1.2 to 1.0 runs for 100 ms. The true argument makes both children share the set's
     * interpolator.
     */
    public static AnimationSet createScaleAni() {
        AnimationSet aniset = new AnimationSet(true);
        aniset.addAnimation(createScaleAni(0.5f, 0.5f, 1.2f, 1.2f, 0, 200L));
        Animation second = createScaleAni(1.2f, 1.2f, 1.0f, 1.0f, 0, 100L);
        // The second scale begins at 301 ms, about 100 ms after the first one ends at 200 ms.
        second.setStartOffset(301L);
        aniset.addAnimation(second);
        return aniset;
    }

    /**
     * Milder pop-in for dialogs: 0.5 to 1.1 over 200 ms, then 1.1 to 1.0 over 100 ms.
     */
    public static AnimationSet createScaleAniDlg() {
        AnimationSet aniset = new AnimationSet(true);
        aniset.addAnimation(createScaleAni(0.5f, 0.5f, 1.1f, 1.1f, 0, 200L));
        Animation second = createScaleAni(1.1f, 1.1f, 1.0f, 1.0f, 0, 100L);
        // Here the second scale starts at 201 ms, right after the first, with no pause between
        // them.
        second.setStartOffset(201L);
        aniset.addAnimation(second);
        return aniset;
    }
}
