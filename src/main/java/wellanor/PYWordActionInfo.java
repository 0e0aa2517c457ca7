/*
 * One animation step: its type, an x,y position, and a resource and a voice name.
 */
package wellanor;

//--------------------------------------动画解析(单个动画)--------------------------------------------

public class PYWordActionInfo {
    public int type;
    public int x,y;
    public String resName;
    public String voiceName;
}
