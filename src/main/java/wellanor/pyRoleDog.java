/*
 * Builds a dog character from three tagged layers: head picture (tag 1), body picture (tag 2) and
 * an animated eye (tag 3). initData must run first, because it creates the layers and records the
 * sizes that setPos scales. Refresh compares cached wear indexes with the shared settings and
 * swaps only pictures whose index changed. An index of -1 selects the built-in drawable; any other
 * index selects a shop entry's wearpicName.
 */
package wellanor;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import cn.lanbedor.wellanor.R;

public class pyRoleDog extends pyBaseLayout {
	private int roleWear;
	private int roleWearh;

	/**
	 * Unscaled sizes set by initData: the eye layer's size and the head layer's size. setPos
	 * multiplies them, so they stay 0 before initData and setPos would then produce zero-sized
	 * layers.
	 */
	public int m_nAnimWidth;
	public int m_nAnimHeight;
	public int m_nWidth;
	public int m_nHeight;

	private AnimationDrawable anieye;
	private PYStructInfo iniInfos;

	public pyRoleDog(Context context) {
		super(context);

		iniInfos = theApp.g_iniInfos;
	}

	public pyRoleDog(Context context, AttributeSet attrs) {
		super(context, attrs);
		iniInfos = theApp.g_iniInfos;
	}

	public pyRoleDog(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		iniInfos = theApp.g_iniInfos;
	}

	@Override
	public void initData() {

		// A head index of -1 means no item is worn, so the default head drawable is shown. Any
		// other value indexes g_adDogSells.
		if (iniInfos.g_nWearDh == -1) {
			czTools.addPicF_ns(getContext(), 0, 0,
					R.drawable.pyad_role_doghead, 1, 1.0, 1.0, this);
		} else {
			czTools.addPicF_ns(getContext(), 0, 0,
					iniInfos.g_adDogSells[iniInfos.g_nWearDh].wearpicName, 1,
					1.0, 1.0, this);
		}
		if (iniInfos.g_nWearD == -1) {
			czTools.addPicF_ns(getContext(), 0, 0,
					R.drawable.pyad_role_dogbody, 2, 1.0, 1.0, this);
		} else {
			czTools.addPicF_ns(getContext(), 0, 0,
					iniInfos.g_adDogSells[iniInfos.g_nWearD].wearpicName, 2, 1.0,
					1.0, this);
		}

		// Cached so Refresh can tell which pictures have changed since this build.
		roleWear = iniInfos.g_nWearD;
		roleWearh = iniInfos.g_nWearDh;

		{
			// Must follow adding tag 1, since the head picture supplies the layer size. The view
			// is placed at x 600, y 0, and m_nHeight must be set before the eye placement below
			// uses it.
			AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) this
					.getChildByTag(1).getLayoutParams();
			AbsoluteLayout.LayoutParams newparams = new AbsoluteLayout.LayoutParams(
					layoutParams.width, layoutParams.height, 600, 0);
			m_nWidth = layoutParams.width;
			m_nHeight = layoutParams.height;
			setLayoutParams(newparams);
		}

		// The eye anchor is 285 across and 315 up from the bottom, scaled uniformly or per axis.
		// With scale 1 and m_nHeight 600, the y argument is 285.
		if (pyApp.g_appEqualRatio) {
			anieye = czTools.addAnimateF_ns(getContext(), "pyad_dogeye_", 20,
					60, false, 3, this, (int) (theApp.g_nScale * 285.0),
					(int) (m_nHeight - theApp.g_nScale * 315.0));
		} else {
			anieye = czTools.addAnimateF_ns(getContext(), "pyad_dogeye_", 20,
					60, false, 3, this, (int) (theApp.g_nScaleX * 285.0),
					(int) (m_nHeight - theApp.g_nScaleY * 315.0));
		}

		{
			AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) this
					.getChildByTag(3).getLayoutParams();
			m_nAnimWidth = layoutParams.width;
			m_nAnimHeight = layoutParams.height;
		}

		// The no-argument Handler posts to the current thread's looper. The eye starts 200 ms
		// later, and the null check covers a missing drawable.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (anieye != null) {
					anieye.start();
				}
			}
		}, 200);
	}

	public void setPos(int x, int y, float scaleX, float scaleY, Context context) {
		{
			// Head and body are stretched to this same scaled size at the view's origin.
			AbsoluteLayout.LayoutParams newparams = new AbsoluteLayout.LayoutParams(
					(int) (m_nWidth * scaleX), (int) (m_nHeight * scaleY),
					czTools.getTransPosX(context, x,
							(int) (m_nWidth * scaleX), 0.5),
					czTools.getTransPosY(context, y,
							(int) (m_nHeight * scaleY), 0.5));
			setLayoutParams(newparams);
		}

		{
			AbsoluteLayout.LayoutParams newparams = new AbsoluteLayout.LayoutParams(
					(int) (m_nWidth * scaleX), (int) (m_nHeight * scaleY), 0, 0);
			getChildByTag(1).setLayoutParams(newparams);
		}
		
		{
			AbsoluteLayout.LayoutParams newparams = new AbsoluteLayout.LayoutParams(
					(int) (m_nWidth * scaleX), (int) (m_nHeight * scaleY), 0, 0);
			getChildByTag(2).setLayoutParams(newparams);
		}

		// Centres the eye on the scaled anchor. With scales of 1, eye size 40x30 and m_nHeight
		// 600: x = 285 - 20 = 265 and y = 600 - 315 - 15 = 270.
		if (pyApp.g_appEqualRatio) {
			AbsoluteLayout.LayoutParams newparams = new AbsoluteLayout.LayoutParams(
					(int) (m_nAnimWidth * scaleX),
					(int) (m_nAnimHeight * scaleY),
					(int) (theApp.g_nScale * 285.0 * scaleX - m_nAnimWidth
							* scaleX / 2),
					(int) ((int) (m_nHeight * scaleY) - theApp.g_nScale * 315.0
							* scaleY - m_nAnimHeight * scaleY / 2));
			getChildByTag(3).setLayoutParams(newparams);

		} else {
			AbsoluteLayout.LayoutParams newparams = new AbsoluteLayout.LayoutParams(
					(int) (m_nAnimWidth * scaleX),
					(int) (m_nAnimHeight * scaleY),
					(int) (theApp.g_nScaleX * 285.0 * scaleX - m_nAnimWidth
							* scaleX / 2),
					(int) ((int) (m_nHeight * scaleY) - theApp.g_nScaleY * 315.0
							* scaleY - m_nAnimHeight * scaleY / 2));
			getChildByTag(3).setLayoutParams(newparams);
		}
	}

	/**
	 * Swaps a picture only when its index differs from the cached one. It then re-caches both
	 * indexes, so repeated calls do nothing until the settings change.
	 */
	public void Refresh() {
		if (roleWearh != iniInfos.g_nWearDh) {
			if (iniInfos.g_nWearDh == -1) {
				czTools.ChangePic(getContext(),
						(ImageView) getChildByTag(1),
						R.drawable.pyad_role_doghead);

			} else {
				czTools.ChangePic(
						getContext(),
						(ImageView) getChildByTag(1),
						iniInfos.g_adDogSells[iniInfos.g_nWearDh].wearpicName);

			}
		}

		if (roleWear != iniInfos.g_nWearD) {
			if (iniInfos.g_nWearD == -1) {
				czTools.ChangePic(getContext(),
						(ImageView) getChildByTag(2),
						R.drawable.pyad_role_dogbody);

			} else {
				czTools.ChangePic(
						getContext(),
						(ImageView) getChildByTag(2),
						iniInfos.g_adDogSells[iniInfos.g_nWearD].wearpicName);

			}
		}
		roleWear = iniInfos.g_nWearD;
		roleWearh = iniInfos.g_nWearDh;
	}

	@Override
	public void dealloc() {
		super.dealloc();
	}

}
