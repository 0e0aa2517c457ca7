/*
 * Parses '!'-separated text resources into fixed-size tables for lessons, songs, games, word
 * tracing, the lesson list, the adventure map, shop items and the experience list. Each loader
 * finds a raw resource by name (lesson files can also come from the download save directory),
 * splits the text into lines and skips lines starting with # or @. Lesson numbers are 1-based and
 * map to g_pyLesson[index-1]. The song and game counters are shared across lessons, so calling
 * loadTeachingData in lesson order gives songs and games ascending global numbers, and
 * loadTeachingData_re reloads one lesson without moving those counters.
 */
package wellanor;

import android.content.Context;
import android.graphics.Rect;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * All tables are public and mutable, and every loader writes into arrays sized in the constructor,
 * so a resource with more rows than a table holds overflows its array.
 */
public class PYStructInfo {
	public PYLessonInfo[] g_pyLesson;
	public PYSongInfo[] g_pySong;
	public PYGameInfo[] g_pyGame;
	public PYListInfo[] g_pyLessonListInfo;
	public PYWordInfo[] g_pyDYMWord;
	public PYWordInfo[] g_pySMWord;
	public PYWordInfo[] g_pyFYMWord;
	public PYWordInfo[] g_pyZTRDWord;
	public PYADMapInfo[] g_adMapInfo;
	public PYADshopInfo[] g_adDogSells;
	public PYADshopInfo[] g_adRabbitSells;
	/**
	 * Each count records how many leading entries of the matching table were filled by the last
	 * load.
	 */
	public int g_songCount , g_gameCount, g_nlistCount,g_DYMWordCount,
			   g_SMWordCount,g_FYMWordCount,g_ZTRDWordCount;
	
	public int g_advMapCount;  
	/**
	 * The four wear fields start at -1 in the constructor.
	 */
	public int g_shopItemCount, g_nWearD, g_nWearR,g_nWearDh , g_nWearRh;
	
	public boolean g_bPauseAdvBGM;
	
	public int[] g_bHasSkillD;
	public int[] g_bHasSkillR;
	/**
	 * Two rows of 20 ints, zero-filled by the array allocation.
	 */
	public int[][] g_nBoughtItem;
	
	
	public boolean g_bAvdMapR;
	public int g_nCurGold;
	public int g_curRole;
	
	public int g_nRoleDLevel,g_nRoleDExp,g_nRoleRLevel,g_nRoleRExp;
	/**
	 * This table is static, so it is shared by every instance and replaced whenever any instance
	 * calls loadexplist.
	 */
	public static int[] g_expList;
	
	
	private Context avContext;
	/**
	 * Table sizes are fixed here. The 50-step loop fills only the first 50 of g_pyGame's 100
	 * slots, and it leaves the four word tables with null entries, which loadWordList assigns
	 * itself.
	 */
	public PYStructInfo(Context con)
	{
		this.avContext = con;
		g_pyLesson = new PYLessonInfo[50];
		g_pySong = new PYSongInfo[50];
		g_pyGame = new PYGameInfo[100];
		g_pyLessonListInfo = new PYListInfo[50];
		g_pyDYMWord = new PYWordInfo[50];
		g_pySMWord = new PYWordInfo[50];
		g_pyFYMWord = new PYWordInfo[50];
		g_pyZTRDWord = new PYWordInfo[50];
		g_adMapInfo = new PYADMapInfo[50];
		g_adDogSells = new PYADshopInfo[20];
		g_adRabbitSells = new PYADshopInfo[20];
		for(int i= 0;i<50;i++){
			g_pyLesson[i] = new PYLessonInfo();
			g_pySong[i] = new PYSongInfo();
			g_pyGame[i] = new PYGameInfo();
			g_pyLessonListInfo[i] = new PYListInfo();
			g_adMapInfo[i] = new PYADMapInfo();
		}
		for(int i = 0; i < 20;i++){
			g_adDogSells[i] = new PYADshopInfo();
			g_adRabbitSells[i] = new PYADshopInfo();
		}
		g_nBoughtItem = new int[2][20];
        g_bHasSkillD = new int[5];
        g_bHasSkillR = new int[5];
        
		g_songCount = 0;
		g_gameCount = 0;
		g_nlistCount = 0;
		g_DYMWordCount = 0;
		g_SMWordCount = 0;
		g_FYMWordCount = 0;
		g_ZTRDWordCount = 0;
		g_advMapCount = 0;
		g_shopItemCount = 0;
		g_nWearD = -1;
		g_nWearR = -1;
		g_nWearDh = -1;
		g_nWearRh = -1;
		g_bPauseAdvBGM = false;
		g_bAvdMapR = false;
		for(int i = 0;i < 5;i++)
		{
			g_bHasSkillD[i]= 0;
			g_bHasSkillR[i]= 0;
		}
	}
	
	/**
	 * The buffer is sized from available() and filled by one read call. An IOException is printed,
	 * and whatever buffer exists at that point, null if allocation had not happened, is returned.
	 */
	public byte[] loadini(int resID)
	{
		InputStream in = avContext.getResources().openRawResource(resID);
		byte[] buffer = null;
		try {
			buffer = new byte[in.available()];
			in.read(buffer);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return buffer;
	}
	
	public byte[] loadini(String str)
	{
		InputStream in = null;
		byte[] buffer = null;
		File file = new File(str);
		// A missing path returns null, which callers use as their signal to try the next location
		// or give up.
		if(!file.exists())
		{
			return buffer;
		}
		try {
			in = new FileInputStream(file);
			buffer = new byte[in.available()];
			in.read(buffer);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return buffer;
	}
	

	//读取轨迹数据
	public void loadClassData(Context context,int index)
	{
		byte[] buffer = null;
		int resid;
		
		resid = context.getResources().getIdentifier("classinfo"+index, "raw",context.getPackageName()); 
		if(resid!=0)
            buffer = loadini(resid);
		
		if(buffer == null)
		{
			buffer = loadini(CzDownLoadManager.getSaveDir()+"lqsl"+index+"/"+"classinfo"+index+".ini");
			if(buffer == null)
			{
				buffer = loadini(CzDownLoadManager.getSaveDir()+"lqsl"+index+"/"+"classInfo"+index+".ini");
			}
			
			if(buffer == null)
			{
				return;
			}
		}
		int lineCount = 0;
		String line="";
		String[] lines = null;
		String[] subLines =null;
		String firstchar = "";
        String str = new String(buffer);
        // CRLF text is split on \r, so every line after the first keeps a leading \n. When the
        // text has no line break at all, lines stays null.
        if(str.contains("\r"))
        {
        	lines = str.split("\r");
        }
        else if(str.contains("\n"))
        {
        	lines = str.split("\n");
        }
		lineCount = lines.length;
		
		int actionCounter  = 0;
		for (int i = 0; i < lineCount; i++) 
		{
			if(lineCount > i )
			{
				line = lines[i];
			}
			// Blank lines, "\n" in a CRLF file, are skipped like lines starting with # or @.
			if(line.trim().equals(""))
			{
				continue;
			}
			// The first character is taken after trimming, so the leading \n from \r splitting
			// does not hide a # or @.
			firstchar = line.trim().substring(0, 1);
			if (firstchar.equals("#") || firstchar.equals("@")) 
			{
				continue;
			}
			subLines = line.split("!");

			PYAction act = new PYAction();
			act.type = atoi(subLines[0]);
			act.timeStart = Float.parseFloat(subLines[1]);
			act.timeEnd =  Float.parseFloat(subLines[2]);    				
			// Only types below 3 read a loop flag and a touch area. For example, "1!2.5!4.0!0"
			// gives type 1 from 2.5 to 4.0, loop true, and the default 1024x768 area at 0,0. A
			// type of 3 or more keeps only type and times.
			if (act.type < 3) 
			{
				if(subLines[3].equals("0"))
					act.loop = true;
				else
					act.loop = false;
				act.canTouch = true;
				// When a line carries more than four fields, all eight must be present, or
				// indexing throws.
				if (subLines.length > 4) 
				{
					act.left = Integer.parseInt(subLines[4]);
					act.top = Integer.parseInt(subLines[5]);
					act.width = Integer.parseInt(subLines[6]);
					act.height = Integer.parseInt(subLines[7]);
				}
				else
				{
					act.top = 0;
					act.left = 0;
					act.width = 1024;
					act.height = 768;
				}
			}
			g_pyLesson[index -1].pinyinActs[actionCounter] = act;
			actionCounter++;
		}
		// The count is set only after the loop, so pinyinActs entries past actionCounter may still
		// hold actions from an earlier, longer load.
		g_pyLesson[index - 1].pinyinActslength = actionCounter;
	}
	//读取teaching总配置
	public void loadTeachingData(Context context,int index)
	{
		byte[] buffer = null;
		int resid;
		
		resid = context.getResources().getIdentifier("lesson"+index, "raw",context.getPackageName()); 
		if(resid!=0)
            buffer = loadini(resid);
		else
		{
			buffer = loadini(CzDownLoadManager.getSaveDir()+"lqsl"+index+"/"+"lesson"+index+".ini");
			if(buffer == null)
			{
				return;
			}
		}
		
		int lineCount = 0;
		String line="";
		String[] lines = null;
		String[] subLines =null;
		String firstchar = "";
		g_pyLesson[index-1].index= index;
        String str = new String(buffer);
        if(str.contains("\r"))
        {
        	lines = str.split("\r");
        }
        else if(str.contains("\n"))
        {
        	lines = str.split("\n");
        }
		lineCount = lines.length;
		
		// section counts the blocks: each # or @ line and each count block adds one. The song
		// block is read while it is 0 and the game block while it is 1, so any header line placed
		// earlier shifts which block is which.
		int section  = 0;
		for (int i = 0; i < lineCount; i++) 
		{
			if(lineCount > i )
			{
				line = lines[i];
			}
			// With \r splitting, a blank line arrives as just "\n".
			if(line.equals("\n"))
			{
				continue;
			}
			
			firstchar = line.substring(0, 1);
			if (firstchar.equals("#") || firstchar.equals("@")) 
			{
				section++;
				continue;
			}
			subLines = line.split("!");
			// The count line is followed by that many "start!end" song lines. Each song gets a
			// 1-based global index and its own slot in g_pySong. For example, if lesson 1 added 3
			// songs, lesson 2's first song gets index 4 and lands in g_pySong[3].
			if(section ==0)
			{
				g_pyLesson[index -1].songCount = atoi(subLines[0]);
				for(int j = 0;j< g_pyLesson[index -1].songCount;j++)
				{
					// Pre-incrementing i consumes the block's lines, so the outer loop resumes
					// after the last song.
					line = lines[++i];
					subLines = line.split("!");
					g_pyLesson[index -1].songs[j]= new PYSongInfo();
					g_pyLesson[index -1].songs[j].baseLesson = index;
					g_pyLesson[index -1].songs[j].index = g_songCount+1;
					g_pyLesson[index -1].songs[j].timeStart = Float.parseFloat(subLines[0]);
					g_pyLesson[index -1].songs[j].timeEnd = Float.parseFloat(subLines[1]);
					g_pySong[g_songCount] = g_pyLesson[index -1].songs[j];
					g_songCount++;
				}
			}
			else if (section ==1)
			{
				g_pyLesson[index -1].gameCount = atoi(subLines[0]);
				// Each game line is "start!file!bgm". The file name in field 1 is parsed by
				// loadPYGameData before the other fields are set on the returned object.
				for(int k = 0;k< g_pyLesson[index -1].gameCount;k++)
				{
					line = lines[++i];
					subLines = line.split("!");
					g_pyLesson[index -1].games[k]= loadPYGameData(context,subLines[1],index);
					g_pyLesson[index -1].games[k].baseLesson = index;
					g_pyLesson[index -1].games[k].index = g_gameCount+1;
					g_pyLesson[index -1].games[k].timeStart = Float.parseFloat(subLines[0]);														
					g_pyLesson[index -1].games[k].bgmName = subLines[2];
					g_pyGame[g_gameCount] = g_pyLesson[index -1].games[k];
					g_gameCount++;
				}
			}
			// Reaching here also counts the block just read, so the count lines for songs and
			// games must come in that order.
			section++;
		}
	}
	
	/**
	 * Mirrors loadTeachingData but uses the stored context and leaves g_songCount and g_gameCount
	 * unchanged. Songs are rebuilt in the lesson only and are not re-registered in g_pySong, which
	 * still holds the objects from the first load.
	 */
	public void loadTeachingData_re(int index)
	{
		byte[] buffer = null;
		int resid;
		
		resid = avContext.getResources().getIdentifier("lesson"+index, "raw",avContext.getPackageName()); 
		if(resid!=0)
            buffer = loadini(resid);
		else
		{
			buffer = loadini(CzDownLoadManager.getSaveDir()+"lqsl"+index+"/"+"lesson"+index+".ini");
			if(buffer == null)
			{
				return;
			}
		}
		
		int lineCount = 0;
		String line="";
		String[] lines = null;
		String[] subLines =null;
		String firstchar = "";
		g_pyLesson[index-1].index = index;
        String str = new String(buffer);
        if(str.contains("\r"))
        {
        	lines = str.split("\r");
        }
        else if(str.contains("\n"))
        {
        	lines = str.split("\n");
        }
		lineCount = lines.length;
		
		int section  = 0;
		for (int i = 0; i < lineCount; i++) 
		{
			if(lineCount > i )
			{
				line = lines[i];
			}
			if(line.equals("\n"))
			{
				continue;
			}
			
			firstchar = line.substring(0, 1);
			if (firstchar.equals("#") || firstchar.equals("@")) 
			{
				section++;
				continue;
			}
			subLines = line.split("!");
			if(section ==0)
			{
				g_pyLesson[index -1].songCount = atoi(subLines[0]);
				for(int j = 0;j< g_pyLesson[index -1].songCount;j++)
				{
					line = lines[++i];
					subLines = line.split("!");
					g_pyLesson[index -1].songs[j]= new PYSongInfo();
					g_pyLesson[index -1].songs[j].baseLesson = index;
					g_pyLesson[index -1].songs[j].index = g_songCount+1;
					g_pyLesson[index -1].songs[j].timeStart = Float.parseFloat(subLines[0]);
					g_pyLesson[index -1].songs[j].timeEnd = Float.parseFloat(subLines[1]);
				}
			}
			else if (section ==1)
			{
				g_pyLesson[index -1].gameCount = atoi(subLines[0]);
				for(int k = 0;k< g_pyLesson[index -1].gameCount;k++)
				{
					line = lines[++i];
					subLines = line.split("!");
					// A game loaded before keeps its slot in g_pyGame; one that was not gets a slot after the loaded games.
					int slot = g_pyLesson[index -1].games[k]!=null ? g_pyLesson[index -1].games[k].index : g_gameCount+1+k;
					g_pyLesson[index -1].games[k]= loadPYGameData(avContext,subLines[1],index);
					g_pyLesson[index -1].games[k].baseLesson = index;
					g_pyLesson[index -1].games[k].index = slot;
					g_pyLesson[index -1].games[k].timeStart = Float.parseFloat(subLines[0]);														
					g_pyLesson[index -1].games[k].bgmName = subLines[2];
					g_pyGame[slot-1] = g_pyLesson[index -1].games[k];
				}
			}
			section++;
		}
	}
	
	/**
	 * The first data line is a header whose field 0 is the game index and field 3 the number of
	 * touch areas. That many area lines follow, then every remaining line is a frame. When no data
	 * is found, an empty PYGameInfo is returned rather than null.
	 */
	private PYGameInfo loadPYGameData(Context context,String fileName,int index)
	{
		pyApp app = (pyApp)context.getApplicationContext(); 
		PYGameInfo pgi = new PYGameInfo();
		byte[] buffer = null;
		int resid;
		resid = context.getResources().getIdentifier(fileName, "raw",context.getPackageName()); 
		if(resid!=0)
            buffer = loadini(resid);
		if(buffer == null)
		{
			buffer = loadini(CzDownLoadManager.getSaveDir()+"lqsl"+index+"/"+fileName+".ini");
			if(buffer == null)
			{
				return pgi;
			}
		}
		int lineCount = 0;
		String line="";
		String[] lines = null;
		String[] subLines =null;
		String firstchar = "";
        String str = new String(buffer);
        if(str.contains("\r"))
        {
        	lines = str.split("\r");
        }
        else if(str.contains("\n"))
        {
        	lines = str.split("\n");
        }
		lineCount = lines.length;
		int frameIndex = 0;
		int controlnum = 0;
		for (int i = 0; i < lineCount; i++) 
		{
			if(!lines[i].equals("\n") &&  !lines[i].equals("")   )
			{
				line = lines[i];
			}
			else
			{
				continue;
			}
			firstchar = line.substring(0, 1);
			if (firstchar.equals("#") || firstchar.equals("@")) 
			{
				continue;
			}
			subLines = line.split("!");
			
			if (controlnum == 0) 
			{
				pgi.index = Integer.parseInt(subLines[0]);
				// Fields 1 and 2 of the header are not read.
				pgi.areaCount = Integer.parseInt(subLines[3]);
				for (int j = 0; j < pgi.areaCount; j++) 
				{
					i++;
					// A blank line inside the area block is stepped over but still uses up one of
					// areaCount, leaving that rects slot unset.
					if(!lines[i].equals("\n") &&  !lines[i].equals("")  )
					{
						line = lines[i];
					}
					else
					{
						continue;
					}
					subLines = line.split("!");
					pgi.rects[j] = new Rect();
					// Area lines are x!y!w!h, with y counted from the bottom of a 768-high layout,
					// hence 768-y. For example, y=100 and h=50 pass 668 to getTransPosY. Right and
					// bottom add the scaled size to the translated left and top, using g_nScale
					// for both axes here or separate X and Y scales below.
					if(pyApp.g_appEqualRatio)
					{
						// Translation uses the stored context, while the resource lookup above
						// used the context passed in.
						pgi.rects[j].left = czTools.getTransPosX(avContext,atoi(subLines[0]), (int)(atoi(subLines[2])*app.g_nScale), 0.0);
						pgi.rects[j].top = czTools.getTransPosY(avContext,768-atoi(subLines[1]), (int)(atoi(subLines[3])*app.g_nScale), 1.0);
						pgi.rects[j].right = (int)(pgi.rects[j].left+atoi(subLines[2])*app.g_nScale);
						pgi.rects[j].bottom = (int)(pgi.rects[j].top+atoi(subLines[3])*app.g_nScale);
					}
					else
					{
						pgi.rects[j].left = czTools.getTransPosX(avContext,atoi(subLines[0]), (int)(atoi(subLines[2])*app.g_nScaleX), 0.0);
						pgi.rects[j].top = czTools.getTransPosY(avContext,768-atoi(subLines[1]), (int)(atoi(subLines[3])*app.g_nScaleY), 1.0);
						pgi.rects[j].right = (int)(pgi.rects[j].left+atoi(subLines[2])*app.g_nScaleX);
						pgi.rects[j].bottom = (int)(pgi.rects[j].top+atoi(subLines[3])*app.g_nScaleY);
					}
				}
				controlnum++;
			}
			else 
			{
				// Frame lines are type!start!end!rightIndex!rightJump!wrongJump with an optional
				// seventh wrongJump2. Frames are numbered in file order.
				pgi.frames[frameIndex] = new PYGameFrameInfo();
				pgi.frames[frameIndex].type = atoi(subLines[0]); 
				pgi.frames[frameIndex].timeStart = atof(subLines[1]); 
				pgi.frames[frameIndex].timeEnd = atof(subLines[2]); 
				pgi.frames[frameIndex].rightIndex = atoi(subLines[3]); 
				pgi.frames[frameIndex].rightJump = atoi(subLines[4]); 
				pgi.frames[frameIndex].wrongJump = atoi(subLines[5]); 
				if(subLines.length>6)
					pgi.frames[frameIndex].wrongJump2 = atoi(subLines[6]);
				frameIndex++;
				// frameCount is updated after every frame, so it always equals the frames read so
				// far.
				pgi.frameCount = frameIndex;//保存每个小节的步数
			}
		}
		return pgi;
	}
	//读取写字知识点
	public int loadWordList(String filename,PYWordInfo[] pyWord)
	{
		byte[] buffer = null;
		int resid = avContext.getResources().getIdentifier(filename, "raw",avContext.getPackageName()); 
        // The id is used without a zero check, unlike the other lesson loaders.
        buffer = loadini(resid);
		if(buffer == null)
		{
			return 0;
		}
		int counter = 0;
		String line ="";
		String[] lines = null;
		String[] subLines = null;
		
		String str = new String(buffer);
		if(str.contains("\r"))
		{
			lines = str.split("\r");
		}
		else if(str.contains("\n"))
		{
			lines = str.split("\n");
			
		}
		int count = lines.length;
		int controlCount = 0;
		String firstchar = "";
		for (int i = 0; i < count; i++) 
		{
			if(!lines[i].equals("\n") &&  !lines[i].equals("")  )
			{
				line = lines[i];
			}
			else
			{
				continue;
			}
			
			firstchar = line.substring(0, 1);
			if (firstchar.equals("#") || firstchar.equals("@")) 
			{
				continue;
			}
			subLines = line.split("!");
			{
				pyWord[controlCount] = loadWordActionData(subLines[7]);
				pyWord[controlCount].type = atoi(subLines[0]);
				pyWord[controlCount].baseLesson = atoi(subLines[1]);
		        pyWord[controlCount].btnState1 = subLines[2];
		        pyWord[controlCount].btnState2 = subLines[3];
		        pyWord[controlCount].btnLock = subLines[4];
				pyWord[controlCount].traceName = subLines[5];
				pyWord[controlCount].traceNotice = subLines[6];
				pyWord[controlCount].traceFour= subLines[7];
		    	controlCount++;
			}
		}
		counter = controlCount;
		return counter;
	}
	//读取四叶体知识点轨迹动作
	private PYWordInfo  loadWordActionData(String filename)
	{
		PYWordInfo pyWord= new PYWordInfo();
		byte[] buffer = null;
		
		int resid = avContext.getResources().getIdentifier(filename, "raw",avContext.getPackageName()); 
		if(resid!=0)
            buffer = loadini(resid);
		else 
			return pyWord;
		if(buffer == null)
		{
			return pyWord;
		}
		
		String line ="";
		String[] lines = null;
		String[] subLines = null;
		
		String str = new String(buffer);
		if(str.contains("\r"))
		{
			lines = str.split("\r");
		}
		else if(str.contains("\n"))
		{
			lines = str.split("\n");
			
		}
		int count = lines.length;
		int controlCount = 0;
		String firstchar = "";
		for (int i = 0; i < count; i++) 
		{
			if(!lines[i].equals("\n") &&  !lines[i].equals("")  )
			{
				line = lines[i];
			}
			else
			{
				continue;
			}
			
			firstchar = line.substring(0, 1);
			if (firstchar.equals("#") || firstchar.equals("@")) 
			{
				continue;
			}
			subLines = line.split("!");
			if(controlCount == 0) {
				pyWord.wordActionCount1 = atoi(subLines[1]);
				pyWord.fourName = subLines[2];
				for(int j = 0;j< pyWord.wordActionCount1;j++)
				{
					// The blank and comment checks below skip a line but still advance j, so that
					// wordAction slot keeps its previous values.
					line = lines[++i];
					if(!lines[i].equals("\n") &&  !lines[i].equals("")  )
					{
						line = lines[i];
					}
					else
					{
						continue;
					}
					
					firstchar = line.substring(0, 1);
					if (firstchar.equals("#") || firstchar.equals("@")) 
					{
						continue;
					}
					subLines = line.split("!");
					pyWord.wordAction[j].x = atoi(subLines[0]);
					pyWord.wordAction[j].y = atoi(subLines[1]);
					pyWord.wordAction[j].type = atoi(subLines[2]);
					pyWord.wordAction[j].resName = subLines[3];
					if(subLines.length >4)
						pyWord.wordAction[j].voiceName= subLines[4];
				}
			}
			else if (controlCount == 1) {
				pyWord.wordActionCount2= atoi(subLines[1]);
				for(int j = pyWord.wordActionCount1;j < pyWord.wordActionCount2+pyWord.wordActionCount1;j++)
				{
					line = lines[++i];
					if(!lines[i].equals("\n") &&  !lines[i].equals("")  )
					{
						line = lines[i];
					}
					else
					{
						continue;
					}
					
					firstchar = line.substring(0, 1);
					if (firstchar.equals("#") || firstchar.equals("@")) 
					{
						continue;
					}
					subLines = line.split("!");
					pyWord.wordAction[j].x = atoi(subLines[0]);
					pyWord.wordAction[j].y = atoi(subLines[1]);
					pyWord.wordAction[j].type = atoi(subLines[2]);
					pyWord.wordAction[j].resName = subLines[3];
					
					if(subLines.length >4)
						pyWord.wordAction[j].voiceName= subLines[4];
				}
			}
			// Data lines after the second are counted but not used.
			controlCount++;
		}
		
		return pyWord;
		
 	}
	
	/**
	 * Each data line is x!y!state1!state2!lock!lock2, stored in file order, and g_nlistCount
	 * follows the row count.
	 */
	public void loadLessonList(Context context)
	{
		byte[] buffer = null;
		
		int resid = context.getResources().getIdentifier("lessonlist", "raw",context.getPackageName()); 
        buffer = loadini(resid);
		if(buffer == null)
		{
			return;
		}
		
		int lineCount = 0;
		String line="";
		String[] lines = null;
		String[] subLines =null;
		String firstchar = "";
		
        String str = new String(buffer);
        if(str.contains("\r"))
        {
        	lines = str.split("\r");
        }
        else if(str.contains("\n"))
        {
        	lines = str.split("\n");
        }
        
		lineCount = lines.length;
		
		int rowCount  = 0;
		for (int i = 0; i < lineCount; i++) 
		{
			if(!lines[i].equals("\n") &&  !lines[i].equals("")  )
			{
				line = lines[i];
			}
			else
			{
				continue;
			}
			firstchar = line.substring(0, 1);
			if (firstchar.equals("#") || firstchar.equals("@")) 
			{
				continue;
			}
			subLines = line.split("!");
			g_pyLessonListInfo[rowCount].x = atoi(subLines[0]);
			g_pyLessonListInfo[rowCount].y = atoi(subLines[1]);
			g_pyLessonListInfo[rowCount].btnState1 = subLines[2];
			g_pyLessonListInfo[rowCount].btnState2 = subLines[3];
			g_pyLessonListInfo[rowCount].btnLock = subLines[4];
			g_pyLessonListInfo[rowCount].btnLock2 = subLines[5];
			rowCount++;
			g_nlistCount = rowCount;
		}
	}
	/**
	 * Each map line is nodeCount!picture, followed by that many node lines
	 * posX!posY!picA!picAC!picUA!starX!starY.
	 */
	public void loadMapData()
	{
		byte[] buffer = null;
		int resid;
		
		resid = avContext.getResources().getIdentifier("advmap", "raw",avContext.getPackageName()); 
        buffer = loadini(resid);
		
		if(buffer == null)
		{
			
			return;
		}
		
		int lineCount = 0;
		String line="";
		String[] lines = null;
		String[] subLines =null;
		String firstchar = "";
		
        String str = new String(buffer);
        if(str.contains("\r"))
        {
        	lines = str.split("\r");
        }
        else if(str.contains("\n"))
        {
        	lines = str.split("\n");
        }
		lineCount = lines.length;
		
		int mapCount  = 0;
		int gameIndex = 0;
		for (int i = 0; i < lineCount; i++) 
		{
			if(!lines[i].equals("\n") &&  !lines[i].equals("")  )
			{
				line = lines[i];
			}
			else
			{
				continue;
			}
			
			firstchar = line.substring(0, 1);
			if (firstchar.equals("#") || firstchar.equals("@")) 
			{
				continue;
			}
			subLines = line.split("!");
			g_adMapInfo[mapCount].nodesCount = atoi(subLines[0]);
			g_adMapInfo[mapCount].picName = subLines[1];
			for(int j = 0;j< g_adMapInfo[mapCount].nodesCount;j++)
			{
				line = lines[++i];
				if(line.equals("\n") || line.equals(""))
				{
					continue;
				}
				
				firstchar = line.substring(0, 1);
				if (firstchar.equals("#") || firstchar.equals("@")) 
				{
					continue;
				}
				subLines = line.split("!");
				// gameIndex is not reset per map, so nodes are numbered across the whole file. If
				// map 0 has 4 nodes, map 1's first node gets 4.
				g_adMapInfo[mapCount].nodes[j].gameIndex = gameIndex;
				gameIndex++;
				g_adMapInfo[mapCount].nodes[j].posX = atof(subLines[0]);
				g_adMapInfo[mapCount].nodes[j].posY = atof(subLines[1]);
				g_adMapInfo[mapCount].nodes[j].picNameA = subLines[2];
				g_adMapInfo[mapCount].nodes[j].picNameAC = subLines[3];
				g_adMapInfo[mapCount].nodes[j].picNameUA = subLines[4];
				g_adMapInfo[mapCount].nodes[j].starPosX = atof(subLines[5]);
				g_adMapInfo[mapCount].nodes[j].starPosY = atof(subLines[6]);
			}
			mapCount++;
		}
		
		g_advMapCount = mapCount;
	}
	/**
	 * The resource is sellitemlist<index+1>, so index 0 reads sellitemlist1. Field 0 of each line
	 * is not read. g_shopItemCount is shared, so it reflects whichever list was loaded last.
	 */
	public void loadItemList(PYADshopInfo[] pyAD,int index)
	{
		byte[] buffer = null;
		int resid;
		
		resid = avContext.getResources().getIdentifier("sellitemlist"+(index+1), "raw",avContext.getPackageName()); 
        buffer = loadini(resid);
		
		if(buffer == null)
		{
			
			return;
		}
		
		int lineCount = 0;
		String line="";
		String[] lines = null;
		String[] subLines =null;
		String firstchar = "";
		
        String str = new String(buffer);
        if(str.contains("\r"))
        {
        	lines = str.split("\r");
        }
        else if(str.contains("\n"))
        {
        	lines = str.split("\n");
        }
		lineCount = lines.length;
		
		int propCount  = 0;
		for (int i = 0; i < lineCount; i++) 
		{
			if(!lines[i].equals("\n") &&  !lines[i].equals("")  )
			{
				line = lines[i];
			}
			else
			{
				continue;
			}
			
			firstchar = line.substring(0, 1);
			if (firstchar.equals("#") || firstchar.equals("@")) 
			{
				// A header line reports the items read so far, which are all of them when the
				// header comes last.
				g_shopItemCount = propCount;
				continue;
			}
			subLines = line.split("!");
			pyAD[propCount].picName= subLines[1];
			pyAD[propCount].price = atoi(subLines[2]);
			pyAD[propCount].priceName= subLines[3];
			pyAD[propCount].wearpicName= subLines[4];
			pyAD[propCount].type= atoi(subLines[5]);
			propCount++;
			g_shopItemCount = propCount;
		}
	}
	/**
	 * One integer per line, so the table's length equals the number of split lines and a blank
	 * line becomes 0. When the text contains no line break, lines stays null and any earlier table
	 * is kept.
	 */
	public void loadexplist()
	{
		byte[] buffer = null;
		int resid;
		
		resid = avContext.getResources().getIdentifier("explist", "raw",avContext.getPackageName()); 
        buffer = loadini(resid);
		
		if(buffer == null)
		{
			
			return;
		}
		
		String[] lines = null;
		
		String str = new String(buffer);
		if(str.contains("\r"))
		{
			lines = str.split("\r");
		}
		else if(str.contains("\n"))
		{
			lines = str.split("\n");
		}
		if(lines != null)
	    {
	   	    g_expList = new int[lines.length];
	   	    for(int i= 0;i<lines.length;i++)
	   	    {
	   		  g_expList[i] = atoi(lines[i]);
	   	    }
	    }
	}
		
	/**
	 * Blank text and "0" return 0 directly. Any other value is trimmed first, so a leading \n left by \r
	 * splitting is accepted, and non-numeric text throws NumberFormatException.
	 */
	public  static int atoi(String s)
	{
		//将截取出固定的文字变回数字
		if(s.trim().equals("")||s.equals("0"))
			return 0;
		return Integer.parseInt(s.trim());
	}
	/**
	 * Blank text returns 0, and other values are trimmed before parsing.
	 */
	public  static float  atof(String s)
	{
		//将截取出固定的文字变回数字
		if(s.trim().equals(""))
			return 0;
		return Float.parseFloat(s.trim());
	}
	/**
	 * Class data is reparsed first, then lesson data through the variant that keeps the global
	 * song and game counters fixed.
	 */
	public void reloadDayByIndex(int dayID)
	{
		loadClassData(avContext,dayID);
		loadTeachingData_re(dayID);  //读取的数据 存在这方法体内的pystruct实例中
	}
	
	/**
	 * A lesson needs reloading when its hasload flag is false or when any of its first gameCount
	 * games is missing or has no frames, for example a game whose file was not found and returned
	 * empty.
	 */
	public boolean checkdayneedReload(int dayID)
	{
		if(g_pyLesson[dayID-1].hasload == false)
		{
			return true;
		}
		
		for(int i = 0;i<g_pyLesson[dayID-1].gameCount;i++)
		{
			if(g_pyLesson[dayID-1].games[i] == null ||g_pyLesson[dayID-1].games[i].frameCount ==0)
				return true;
		}
		
		return false;
	}
}
