/*
 * Holds one lesson button's position and its four drawable names.
 */
package wellanor;

public class PYListInfo {
	
	public int x;
	public int y;
	
	public String btnState1;
	public String btnState2;
	public String btnLock;
	public String btnLock2;
	
}
