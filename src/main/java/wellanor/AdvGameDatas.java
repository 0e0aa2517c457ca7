/*
 * Loads level and role-skill settings from raw text resources into public fields and preallocated
 * arrays. loadMapData resolves "pyad_game_i<n+1>", splits it into lines, skips blank lines and
 * lines starting with # or @, and splits each remaining line on "!". The first four data lines
 * fill the header fields and each later line fills the next m_aGameInfo slot, whose count ends up
 * in m_nTotalSubjs. loadSkillData reads "skillrole<n+1>", where each skill line is followed by
 * three animation lines. Both loaders rely on the constructor having filled the arrays and on the
 * 1-based getInt, getFloat and getStr helpers.
 */
package wellanor;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class AdvGameDatas {

	/**
	 * Used to resolve and open raw resources, so it must be non-null before either loader runs.
	 */
	private Context avContext;
	
	public int m_nSkillIndex;				//角色对应的技能编号，直接对应资源文件中的名字
	int 	m_nBtnOffsetX;					//按钮坐标偏移
	int 	m_nBtnOffsetY;
	
	String 	m_sBg;							//加载地图数据
	String 	m_sBoard;
	String 	m_sMonster;
	String 	m_sMonsterHpBar;
	int m_nFramesMonsterDie;
	int m_nFramesMonsterHurt;
	int m_nFrameMonsterNormal;
	int m_nFrameMonsterAttack;
	float m_nIntervalMonsterDie;
	float m_nIntervalMonsterHurt;
	float m_nIntervalMonsterNormal;
	float m_nIntervalMonsterAttack;
	float m_nInterValMonsterAtJump;
	String m_sMonsterDie;
	String m_sMonsterHurt;
	String m_sMonsterNormal;
	String m_sMonsterAttack;
	/**
	 * Four answer-board positions, filled as x,y pairs from the fourth header line.
	 */
	float[] m_aAnsBoardX = new float[4];
	float[] m_aAnsBoardY = new float[4];
	/**
	 * At most 200 question lines may follow the four header lines, because line k after the header
	 * is written to slot k.
	 */
	PYADGameInfo[] m_aGameInfo = new PYADGameInfo[200];
	/**
	 * loadSkillData fills one slot per skill line, so a skill file holds at most six skills.
	 */
	PYADSkillInfo[] m_aRoleSkillInfo = new PYADSkillInfo[6];
	public int m_nGold;
	public int m_nExp;
	
	public int m_nSubjCount;
	public float m_nRoleX;
	public float m_nRoleY;
	public float m_nMonsterX;
	public float m_nMonsterY;
	public float m_nBoardX;
	public float m_nBoardY;
	
	int[] m_nSubjArray = new int[200];
	int[] m_nAnsArray = new int[4];
	public int m_nTotalSubjs;

	/**
	 * Every array slot is created up front, so the loaders can write fields without null checks.
	 */
	public AdvGameDatas(Context context)
	{
		avContext = context;
		for (int i=0; i<m_aGameInfo.length; i++)
		{
			m_aGameInfo[i] = new PYADGameInfo();
		}
		for (int i=0; i<m_aRoleSkillInfo.length; i++)
		{
			m_aRoleSkillInfo[i] = new PYADSkillInfo();
		}
	}
	
	/**
	 * The buffer is sized from available() and filled by one read; on IOException the trace is
	 * printed and the buffer is returned as it stands, null if available() failed.
	 */
	public byte[] loadini(int id)
	{
		byte[] buffer = null;
		InputStream istr = avContext.getResources().openRawResource(id);
		try{
			int size = istr.available();
			buffer = new byte[size];
			istr.read(buffer);
			istr.close();
		}catch(IOException e){e.printStackTrace();}
		
		return buffer;
	}
	
	/**
	 * Returns null when no file exists at the path; otherwise it reads the file the same way as
	 * the resource overload.
	 */
	public byte[] loadini(String path)
	{
		byte[] buffer = null;
		File f = new File(path);
		if (!f.exists())
			return buffer;
		
		InputStream istr;
		try{
			istr = new FileInputStream(f);
			int size = istr.available();
			buffer = new byte[size];
			istr.read(buffer);
			istr.close();
		}catch(IOException e){e.printStackTrace();}
		
		return buffer;
	}
	
	public void loadMapData(int nGameIndex)
	{
		// nGameIndex is 0-based, so index 0 loads raw resource "pyad_game_i1"; getIdentifier
		// returns 0 when no such resource exists, and openRawResource then throws
		// Resources.NotFoundException.
		byte[] buffer = loadini(avContext.getResources().getIdentifier("pyad_game_i"+(nGameIndex+1), "raw", avContext.getPackageName()));
		if (buffer==null)
			return;
		
		String str = new String(buffer);
		// The text must contain at least one line break, otherwise lines stays null.
		String[] lines = null;
		// "\r" is tested first so both CR and CRLF files split per line, a CRLF pair as one break.
		// Blank lines come out as "", which the loop skips.
		if (str.contains("\r"))
		{
			lines = str.split("\r\n?");
		}
		else if (str.contains("\n"))
		{
			lines = str.split("\n");
		}
		
		int index = 0;
		for (int i=0; i<lines.length; i++)
		{
			if (lines[i].equals("\n")||lines[i].equals(""))
				continue;
			// Lines starting with # or @ are comments and are not counted in index.
			String s = lines[i].substring(0, 1);
			if (s.equals("#")||s.equals("@"))
				continue;
			
			// Fields are separated by "!" and the helpers take 1-based positions, so field 1 is
			// ss[0].
			String[] ss = lines[i].split("!");
			// index counts only data lines: 0 to 3 are header lines and 4 onward are questions.
			if (index==0)
			{
				m_nSubjCount = getInt(ss, 1);		//总题数
				m_nBoardX = getFloat(ss, 2);		//题板相对背景的坐标
				m_nBoardY = getFloat(ss, 3);
				m_nRoleX = getFloat(ss, 4);			//人相对背景的坐标
				m_nRoleY = getFloat(ss, 5);
				m_nMonsterX = getFloat(ss, 6);		//怪物相对背景的坐标
				m_nMonsterY = getFloat(ss, 7);
				m_nExp = getInt(ss, 8);				//答对一题多少经验
				m_nGold = getInt(ss, 9);			//答对一题多少钱
				m_nSkillIndex = getInt(ss, 10);		//人的动作技能
			}
			else if (index==1)
			{
				m_sBg = getStr(ss, 1);				//资源名称前缀
				m_sBoard = getStr(ss, 2);
				m_sMonster = getStr(ss, 3);
				m_sMonsterHpBar = getStr(ss, 4);
				m_nBtnOffsetX = getInt(ss, 5);		//题目按钮相对于说明板的位置偏移
				m_nBtnOffsetY = getInt(ss, 6);
			}
			else if (index==2)
			{
				m_sMonsterDie = getStr(ss, 1);
				m_sMonsterHurt = getStr(ss, 2);
				m_sMonsterNormal = getStr(ss, 3);
				m_sMonsterAttack = getStr(ss, 4);
				m_nFramesMonsterDie = getInt(ss, 5);
				m_nFramesMonsterHurt = getInt(ss, 6);
				m_nFrameMonsterNormal = getInt(ss, 7);
				m_nFrameMonsterAttack = getInt(ss, 8);
				m_nIntervalMonsterDie = getFloat(ss, 9);
				m_nIntervalMonsterHurt = getFloat(ss, 10);
				m_nIntervalMonsterNormal = getFloat(ss, 11);
				m_nIntervalMonsterAttack = getFloat(ss, 12);
				m_nInterValMonsterAtJump = getFloat(ss, 13);
			}
			else if (index==3)
			{
				for (int j=0; j<4; j++)
				{
					// The eight numbers form x,y pairs; for j=1, fields 3 and 4 (ss[2], ss[3]) are
					// read.
					m_aAnsBoardX[j] = getFloat(ss, j*2+1);
					m_aAnsBoardY[j] = getFloat(ss, j*2+2);
				}
			}
			else
			{
				// Field 1 may be "prefix&right": "A&B" gives answers[0]="A" and answersRight="B",
				// while "A" gives "A" and "". The direct branch is taken only when the field is
				// empty or starts with "&".
				if (getStr(ss[0].split("&"), 1).equals(""))
					m_aGameInfo[index-4].answers[0] = ss[0];
				else
					m_aGameInfo[index-4].answers[0] = getStr(ss[0].split("&"), 1);		//正确答案前缀
				m_aGameInfo[index-4].answersRight = getStr(ss[0].split("&"), 2);	//读取正确答案
				m_aGameInfo[index-4].answers[1] = getStr(ss, 2);					//读取答案
				m_aGameInfo[index-4].answers[2] = getStr(ss, 3);
				m_aGameInfo[index-4].answers[3] = getStr(ss, 4);
				m_aGameInfo[index-4].voice = getStr(ss, 5);							//读取声音
				// ss[5], ss[8], ss[9] and ss[10] are indexed directly, so each question line needs
				// at least 11 fields. The ask text comes from field 6, while voice is field 5.
				if (getStr(ss[5].split("&"), 1).equals(""))
					m_aGameInfo[index-4].ask = ss[5];
				else
					m_aGameInfo[index-4].ask = getStr(ss[5].split("&"), 1);			//读取问题
				m_aGameInfo[index-4].ask2 = getStr(ss[5].split("&"), 2);			//读取第二个问题
				m_aGameInfo[index-4].askPosX = getFloat(ss, 7);						//读取问题相对于说明板的坐标
				m_aGameInfo[index-4].askPosY = getFloat(ss, 8);
				// The notice field splits on ",": "Hi,There" gives notice "Hi" and notice2
				// "There".
				if (getStr(ss[8].split(","), 1).equals(""))
					m_aGameInfo[index-4].notice = ss[8];
				else
					m_aGameInfo[index-4].notice = getStr(ss[8].split(","), 1);			//读取提示
				m_aGameInfo[index-4].notice2 = getStr(ss[8].split(","), 2);
				// atof turns an empty piece into 0, so "12" gives noticeX 12 and notice2X 0, while
				// "12,30" gives 12 and 30.
				if (getStr(ss[9].split(","), 1).equals(""))
					m_aGameInfo[index-4].noticeX = atof(ss[9]);
				else
					m_aGameInfo[index-4].noticeX = atof(getStr(ss[9].split(","), 1));		//读取提示第一行的偏移坐标X
				m_aGameInfo[index-4].notice2X = atof(getStr(ss[9].split(","), 2));	
				if (getStr(ss[10].split(","), 1).equals(""))
					m_aGameInfo[index-4].noticeY = atof(ss[10]);
				else
					m_aGameInfo[index-4].noticeY = atof(getStr(ss[10].split(","), 1));	
				m_aGameInfo[index-4].notice2Y = atof(getStr(ss[10].split(","), 2));
				m_aGameInfo[index-4].subjPosX = getFloat(ss, 12);					//读取题目动画的坐标
				m_aGameInfo[index-4].subjPosY = getFloat(ss, 13);
				m_aGameInfo[index-4].subjScale = getFloat(ss, 14);					//读取缩放比例
				m_aGameInfo[index-4].ansVoice = getStr(ss, 15);						//读取答对声音
				m_aGameInfo[index-4].flyX = getFloat(ss, 16);						//读进攻动画的坐标
				m_aGameInfo[index-4].flyY = getFloat(ss, 17);
			}
			index++;
		}
		// With 14 data lines this gives 10 questions; fewer than four data lines makes the count
		// negative.
		m_nTotalSubjs = index-4;
		
	}
	
	public void loadSkillData(int nRoleIndex)
	{
		// The role index is 0-based, so role 0 reads raw resource "skillrole1".
		byte[] buffer = loadini(avContext.getResources().getIdentifier("skillrole"+(nRoleIndex+1), "raw", avContext.getPackageName()));
		if (buffer==null)
			return;
		
		String str = new String(buffer);
		String[] lines = null;
		if (str.contains("\r"))
		{
			lines = str.split("\r\n?");
		}
		else if (str.contains("\n"))
		{
			lines = str.split("\n");
		}
		
		int index = 0;
		for (int i=0; i<lines.length; i++)
		{
			if (lines[i].equals("\n")||lines[i].equals(""))
				continue;
			String s = lines[i].substring(0, 1);
			if (s.equals("#")||s.equals("@"))
				continue;
			
			String[] ss = lines[i].split("!");
			// The type is read from field 2: type 1 sets isRoleAt false and any other value sets
			// it true.
			m_aRoleSkillInfo[index].type = getInt(ss, 2);				//读技能类型
			if (m_aRoleSkillInfo[index].type==1)
				m_aRoleSkillInfo[index].isRoleAt = false;
			else
				m_aRoleSkillInfo[index].isRoleAt = true;
			// 每个技能后面跟三行动画数据
			for (int j=0; j<3; j++)
			{
				// Moving the outer i forward keeps the three animation lines from being read again
				// as skills. A blank line still uses up one of the three slots and leaves that
				// anis entry unchanged, and # lines are not skipped here.
				i++;
				if (lines[i].equals("\n")||lines[i].equals("")) continue;
				ss = lines[i].split("!");
				{
					m_aRoleSkillInfo[index].anis[j].posX = getInt(ss, 1);
					m_aRoleSkillInfo[index].anis[j].posY = getInt(ss, 2);
					m_aRoleSkillInfo[index].anis[j].frameName = getStr(ss, 3);
					m_aRoleSkillInfo[index].anis[j].cacheName = getStr(ss, 4);
					m_aRoleSkillInfo[index].anis[j].frameCount = getInt(ss, 5);
					m_aRoleSkillInfo[index].anis[j].interval = getFloat(ss, 6);
					m_aRoleSkillInfo[index].anis[j].jumpInterval = getFloat(ss, 7);
					m_aRoleSkillInfo[index].anis[j].voiceName = getStr(ss, 8);
				}
			}
			index++;
		}
	}
	
	/**
	 * idx is 1-based; an idx past the end returns 0, and a present but empty token makes parseInt
	 * throw NumberFormatException.
	 */
	public int getInt(String[] tokens, int idx)
	{
		if (tokens==null||idx-1>=tokens.length)
			return 0;
		return Integer.parseInt(tokens[idx-1]);
	}
	public float getFloat(String[] tokens, int idx)
	{
		if (tokens==null||idx-1>=tokens.length)
			return 0;
		return Float.parseFloat(tokens[idx-1]);
	}
	public String getStr(String[] tokens, int idx)
	{
		if (tokens==null||idx-1>=tokens.length)
			return "";
		return tokens[idx-1];
	}
	
	/**
	 * atoi and atof map "" to 0, where parseInt or parseFloat would throw.
	 */
	public static int atoi(String str){if(str.equals("")) return 0;
		return Integer.parseInt(str);}
	public static float atof(String str){if(str.equals("")) return 0;
		return Float.parseFloat(str);}
}
