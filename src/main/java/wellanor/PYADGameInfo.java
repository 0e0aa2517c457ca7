package wellanor;

//游戏题目信息
public class PYADGameInfo {
	String notice;          //游戏规则提示语
	String answersRight;   //答案对的时候声音
	String ask;             //注题需要读的声音
	String voice;           //注题需要读的声音
	/**
	 * Always holds exactly four answer slots.
	 */
	String []answers = new String[4];         //答案的声音

	float subjPosX = 0;				//题目的位置
	float subjPosY = 0;				
	/**
	 * Defaults to 0, so it must be set to draw at normal size.
	 */
	float subjScale = 0;			//题目的放缩率 1.0是正常

	float askPosX = 0;				//读注音题/阅读题的位置（顶部的文字提示）
	float askPosY = 0;              

	String notice2;				//游戏规则2
	float  notice2X = 0;
	float  notice2Y = 0;

	float noticeX = 0;
	float noticeY = 0;

	String ask2;				//色块上面的文字提示
	
	float flyX = 0;				//宝箱飞起来的坐标
    float	flyY = 0;
    
    String ansVoice;             //答案播放的语音
}
