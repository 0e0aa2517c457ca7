/*
 * Plain data record for one lesson, with counts and eight status flags that all start false.
 */
package wellanor;

public class PYLessonInfo {
	public int index;
	public int wordCount;
	public int gameCount;
	public int songCount;
	public int pinyinActslength;
	public boolean isLock = false;
	public boolean hasLearn = false;
	public boolean hasBought = false;
	public boolean hasOpenAdv = false;
	public boolean hasload = false;
	public boolean isDown = false;
	public boolean isUnZip = false;
	public boolean isziping = false;
	
	/**
	 * Fixed-size slots for four songs, four games and twenty actions, all null until filled.
	 */
	public PYSongInfo[] songs = new PYSongInfo[4];
	public PYGameInfo[] games = new PYGameInfo[4];
	public PYAction[] pinyinActs = new PYAction[20];
}
