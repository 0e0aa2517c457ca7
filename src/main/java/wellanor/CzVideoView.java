/*
 * A VideoView that takes the size its parent offers instead of fitting the video's aspect ratio.
 */
package wellanor;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class CzVideoView extends VideoView {
    public CzVideoView(Context context) {
        super(context);
    }

    public CzVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CzVideoView(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With a default of 0, getDefaultSize yields the spec size for exact or at-most specs and
        // 0 for unspecified ones.
        setMeasuredDimension(
                getDefaultSize(0, widthMeasureSpec),
                getDefaultSize(0, heightMeasureSpec));
    }
}
