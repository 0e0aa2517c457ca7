/*
 * Plain data record for one frame: a type, a float time range and three jump values.
 */
package wellanor;

public class PYGameFrameInfo {
	public int type;
	public float timeStart;
	public float timeEnd;
	public int rightJump;
	public int wrongJump;
	public int wrongJump2;
	public int rightIndex;  //所在区域
}
