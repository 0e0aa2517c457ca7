package wellanor;

/**
 * Settings for one frame animation and its voice.
 */
public class PYADAni {
    String frameName;             //插帧帧名字
    int frameCount;        	      //插帧帧数量
    String cacheName;             //插帧帧内存缓存名字
    int posX;
    int posY;

    float interval;               //帧间隔
    float jumpInterval;           //开始间隔

    String voiceName;             //配音资源名字
}
