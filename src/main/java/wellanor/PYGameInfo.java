/*
 * Plain data record for one game: index, music name, start time, six rectangle slots and fifty
 * frame slots, all starting null.
 */
package wellanor;

import android.graphics.Rect;

public class PYGameInfo {
	public int index;
	public int baseLesson;
	public String bgmName;
	public float timeStart;
	public int areaCount;
	public int frameCount;
	public Rect[] rects = new Rect[6];
	public boolean islock;
	public PYGameFrameInfo[] frames = new PYGameFrameInfo[50];
}
