/*
 * Holds one character entry: fifty tracing animation slots, display and button drawable names, a
 * base lesson id and a lock flag.
 */
package wellanor;

//---------------------------------------文本解析(单个汉字)-------------------------------------------

public class PYWordInfo{
    PYWordActionInfo[] wordAction;                      //临摹动画

    int index;
    int type;
    String traceNotice;                                 //临摹字提示名称
    String fourName;                                    //点阵状态名称
    String traceFour;                                   //临摹字名称
    String traceName;
    String btnState1;                                   //按钮状态
    String btnState2;
    int baseLesson;                                      //基础课id
    String btnLock;                                     //锁定状态按钮
    boolean islock;                                     //解锁标志
    int wordActionCount1;
    int wordActionCount2;

    public PYWordInfo(){
        // All 50 slots are filled up front, so wordAction entries can be written without null
        // checks; a step index of 50 or more throws.
        wordAction=new PYWordActionInfo[50];
        for(int i=0;i<50;++i) {
            wordAction[i] = new PYWordActionInfo();
        }
    }
}
