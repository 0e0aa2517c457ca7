/*
 * Runs at most one download per pack index and reacts to each download's progress messages.
 * newTask starts a CzDownLoadManager whose messages carry the task id in arg1. downHandler finds
 * the manager by that id, updates the pack's flags in iniInfos, drives the progress widget for the
 * page shown, and forwards completion to progressHandler. iniInfos must be set before any message
 * arrives.
 */
package wellanor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

public class pyDownloadManager
{
	public  PYStructInfo iniInfos;
	public  czProgress progressBar;
	public int pageIndex;
	public  pyApp theApp;
	private ArrayList<CzDownLoadManager> m_managers;
	private Handler progressHandler;
	
	public pyDownloadManager()
	{
		m_managers = new ArrayList<CzDownLoadManager>();
	}
	
	public void setProgressHandler(Handler handler)
	{
		progressHandler = handler;
	}
	
	/**
	 * context must be an Activity. Pack index 0 downloads "lqsl1".
	 */
	public void newTask(Context context, int taskId, int packIndex)
	{
		// A pack already in the list is not started twice.
		if (!checkPack(packIndex))
			return;
		CzDownLoadManager dlM = new CzDownLoadManager((Activity)context);
		dlM.taskId = taskId;
		dlM.packIndex = packIndex;
		dlM.setDownLoadMsgHandle(downHandler);
		dlM.downFileByName("lqsl" + (packIndex + 1));
		m_managers.add(dlM);
	}
	
	private boolean checkPack(int packIndex)
	{
		boolean res = true;
		for (int i = 0; i < m_managers.size(); i++)
		{
			CzDownLoadManager dlM = m_managers.get(i);
			if (dlM == null)
				continue;
			if (dlM.packIndex == packIndex)
			{
				res = false;
				break;
			}
		}
		return res;
	}
	
	private CzDownLoadManager getDMById(int taskId)
	{
		CzDownLoadManager d = null;
		for (int i = 0; i < m_managers.size(); i++)
		{
			CzDownLoadManager dlM = m_managers.get(i);
			if (dlM == null)
				continue;
			if (dlM.taskId == taskId)
			{
				d = dlM;
				break;
			}
		}
		return d;
	}
	
	@SuppressLint("HandlerLeak")
	private Handler downHandler = new Handler()
    {
    	@Override
		public void handleMessage(Message msg)
		{
    		if (Thread.currentThread().isInterrupted())
				return;
			CzDownLoadManager dlM = getDMById(msg.arg1);
			if (dlM == null)
				return;
			
			switch (msg.what)
    		{
    		case 0://下载完成
    			iniInfos.g_pyLesson[dlM.packIndex].isDown = true;
    			sendMsg(0, dlM.packIndex, 0);
    			break;
    		case 1:
    			// Multiplying as a long keeps large sizes from overflowing int. For example,
    			// 5,000,000 of 20,000,000 bytes gives 25.
    			int percent = (int)(dlM.curDownFileSize * 100L / dlM.curDownTotalSize);
    			// Only the pack shown on the current page moves the bar.
    			if (progressBar != null && pageIndex == dlM.packIndex)
    			{
	    			progressBar.m_nProgress = percent;
	    			progressBar.invalidate();
    			}
    			
    			break;
    		case 2://开始解压
    			iniInfos.g_pyLesson[dlM.packIndex].isziping =true;
    			break;
    		case 3://完全完成
    			iniInfos.g_pyLesson[dlM.packIndex].isUnZip = true;
    			sendMsg(3, dlM.packIndex, 0);
    			
    			// Finished and failed tasks leave the list, so checkPack lets the same pack be
    			// started again.
    			m_managers.remove(dlM);
    			
    			break;
    		case -1://文件下载失败
    			m_managers.remove(dlM);
    			break;
    		}
		}
    };
    
    /**
     * what 0 means downloaded and what 3 means fully unpacked; arg1 is the pack index. Nothing is
     * sent until setProgressHandler is called.
     */
    private void sendMsg(int what, int arg1, int arg2)
    {
    	if (progressHandler == null)
    		return;
    	Message msg = new Message();
    	msg.what = what;
    	msg.arg1 = arg1;
    	msg.arg2 = arg2;
    	progressHandler.sendMessage(msg);
    }
}
