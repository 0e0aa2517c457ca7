/*
 * Plain data record holding six rectangle slots and fifty frame slots, all null until assigned.
 */
package wellanor;

import android.graphics.Rect;

public class PYGame {
	public int areaCount;
	public int week;
	public int day;
	public Rect[] rects = new Rect[6];
	public int gameIndex;
	public int frameCount;
	public PYGameFrameInfo[] frames = new PYGameFrameInfo[50];
}
