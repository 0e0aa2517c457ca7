/*
 * Holds one song's base lesson, play time range, lock flag and index.
 */
package wellanor;

public class PYSongInfo
{
	public int baseLesson; 
	public float timeStart; //歌曲播放的时间
	public float timeEnd;//歌曲播放的时间
	public boolean islock;
	public int index;
	public PYSongInfo(){
		baseLesson=0;
		timeStart=0;
		timeEnd=0;
		islock=false;
		index=0;		
	}
}
