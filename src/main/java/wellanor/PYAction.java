/*
 * Plain data record of a rectangle, a type, a time window and loop and touch flags.
 */
package wellanor;

public class PYAction {
	public int left,top,width,height,type;
	public float timeStart,timeEnd;
	public boolean loop,canTouch;
	
	public PYAction(){
		
	}
}
