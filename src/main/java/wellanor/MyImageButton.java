package wellanor;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.widget.ImageButton;

/**
 * Image button that shows a separate background while pressed.
 */
public class MyImageButton extends ImageButton
{

	private Drawable _d1, _d2;

	public MyImageButton(Context context, int up, int down)
	{
		super(context);

		_d1 = getResources().getDrawable(up); // 正常状态图片
		_d2 = getResources().getDrawable(down); // 按下状态图片
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		int p = event.getAction();

		if (p == MotionEvent.ACTION_DOWN)
		{
			setBackgroundDrawable(_d2);
		}
		else if (p == MotionEvent.ACTION_UP || p == MotionEvent.ACTION_CANCEL)
		{
			setBackgroundDrawable(_d1);
		}

		// The super call keeps the normal click handling.
		return super.onTouchEvent(event);
	}
}
