/*
 * Builds a lesson map: a background, a map picture, three fixed buttons and one button per listed
 * lesson go into the inner layout self, with a PYLessonListMenu overlay added above it. One
 * listener handles every button, either forwarding messages to avContextHandler or, for a lesson
 * button, pointing the overlay at that lesson and showing it. Both read the shared
 * theApp.g_iniInfos data.
 */
package wellanor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import cn.lanbedor.wellanor.R;

public class PYLessonList extends pyBaseLayout {

	private PYStructInfo iniInfos = theApp.g_iniInfos;
	
	public pyBaseLayout self;
	private PYLessonListMenu plm;
	
	public PYLessonList(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public PYLessonList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Only this constructor creates self and plm, which initData and dealloc both use.
	 */
	public PYLessonList(Context context) {
		super(context);
		self = new pyBaseLayout(context);
		plm  = new PYLessonListMenu(context);
	}

	private View.OnClickListener buttonEventListener  = new OnClickListener()
	{
		public void onClick(View v)
		{
			int id = v.getId();
			
			// ignore the map while the lesson menu is shown
			if(plm.getVisibility() == VISIBLE){
				return;
			}
			
			
			if(id == 	11 )	{ czTools.sendMsg(avContextHandler,1000,0,0); }
			if(id == 	12 )	{ czTools.sendMsg(avContextHandler,1000,0,0);
																  czTools.sendMsg(avContextHandler,1,4,0);
							  }
			else if(id == 13  ){ czTools.sendMsg(avContextHandler,1000,0,0);czTools.sendMsg(avContextHandler,1,1,0); }
			else if(id >= 100 && id <(100+iniInfos.g_nlistCount)){
		
				// Lesson buttons carry id 100 plus their list position, so id 103 opens the menu
				// at lesson 3; the loop finds that position by checking each i.
				for(int i= 0;i< iniInfos.g_nlistCount;i++){
					if(id == i+100){
						czTools.sendMsg(avContextHandler,1000,0,0);
						plm.setLessonIndex(i);
						plm.setVisibility(VISIBLE);
					}
				}
		
			}
		};
	};
	
	
	@Override
	public void initData() {
		
		// The menu gets the same handler this screen sends to before its own views are built by
		// initData, and it stays hidden until a lesson button is clicked.
		plm.setContextHandler(avContextHandler);
		plm.initData();
		plm.setVisibility(INVISIBLE);
		
		
		// plm is added after self, so it is drawn over the map when shown.
		addView(self);
		addView(plm);
		
		czTools.addPicF(getContext(), 0, 0, R.drawable.background, -1, 1,1,self, 0,0);
		// Every y coordinate is passed as 768 minus its value, so y=344 here becomes 424.
		czTools.addPicF(getContext(), 512, 768-344, R.drawable.classmap, -1, 1,1,self, 0.5f,0.5f);
		
		czTools.createButton(getContext(), 94, 768-699, R.drawable.btnclass, R.drawable.btnclass2, 11, self, 0.5f, 0.5f).setOnClickListener(buttonEventListener);
		czTools.createButton(getContext(), 230, 768-699, R.drawable.btnsong, R.drawable.btnsong2, 12, self, 0.5f, 0.5f).setOnClickListener(buttonEventListener);
		czTools.createButton(getContext(), 930, 768-710, R.drawable.btnhome, R.drawable.btnhome2, 13, self, 0.5f, 0.5f).setOnClickListener(buttonEventListener);		
		
		for(int i= 0;i< iniInfos.g_nlistCount;i++){
			
			
			// Lessons with hasLearn set use the btnLock/btnLock2 drawable names, and the others
			// use btnState1/btnState2; getIdentifier looks each name up at run time and yields 0
			// when no drawable has it.
			if(iniInfos.g_pyLesson[i].hasLearn){
				int piclock  = getContext().getResources().getIdentifier(iniInfos.g_pyLessonListInfo[i].btnLock, "drawable", getContext().getPackageName());
				int piclock2 = getContext().getResources().getIdentifier(iniInfos.g_pyLessonListInfo[i].btnLock2, "drawable",getContext().getPackageName());
				
				czTools.createButton(getContext(), iniInfos.g_pyLessonListInfo[i].x, 768-iniInfos.g_pyLessonListInfo[i].y, piclock, piclock2, 100+i, self, 0.5f, 0.5f).setOnClickListener(buttonEventListener);
			}
			else{
				int picstate1  = getContext().getResources().getIdentifier(iniInfos.g_pyLessonListInfo[i].btnState1, "drawable", getContext().getPackageName());
				int picstate2 = getContext().getResources().getIdentifier(iniInfos.g_pyLessonListInfo[i].btnState2, "drawable",getContext().getPackageName());
				czTools.createButton(getContext(), iniInfos.g_pyLessonListInfo[i].x, 768-iniInfos.g_pyLessonListInfo[i].y, picstate1, picstate2, 100+i, self, 0.5f, 0.5f).setOnClickListener(buttonEventListener);
			}
		}
		
	}
	
	@Override
	public void dealloc() {
		// Both child layouts are released before the base layout's own dealloc.
		self.dealloc();
		plm.dealloc();
		super.dealloc();
	}

	
}
