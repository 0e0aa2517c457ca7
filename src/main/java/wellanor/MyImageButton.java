/*
 * An ImageButton that swaps its background between two drawable resources, showing the pressed one
 * on touch down and the normal one on touch up or cancel. Default touch handling still runs
 * afterwards, so click listeners fire as usual.
 */
package wellanor;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.widget.ImageButton;

public class MyImageButton extends ImageButton
{

	private Drawable _normal, _pressed;

	public MyImageButton(Context context, int up, int down)
	{
		super(context);

		_normal = getResources().getDrawable(up); // 正常状态图片
		_pressed = getResources().getDrawable(down); // 按下状态图片
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		int action = event.getAction();

		if (action == MotionEvent.ACTION_DOWN)
		{
			setBackgroundDrawable(_pressed);
		}
		else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
		{
			setBackgroundDrawable(_normal);
		}

		return super.onTouchEvent(event);
	}
}
