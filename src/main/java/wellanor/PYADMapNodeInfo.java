/*
 * Plain data record of a map node's positions, picture names and game index.
 */
package wellanor;

public class PYADMapNodeInfo {
	float posX,posY;
	float starPosX,starPosY;
	
	String picNameA, picNameUA, picNameAC;
	
	int gameIndex;
}
