/*
 * Runs the title screen: it plays an intro video under a layer of sprites, asks once for privacy
 * consent before the video may start, loads or resets saved progress into the shared lesson table,
 * and shows a lesson panel whose arrow buttons step through the lessons. A timer's messages reach
 * on_proc_time through timerhandler, which reads the video position and reveals the logo, menu,
 * lesson panel and animations at set times, then pauses the video and cancels itself. Buttons and
 * touches send messages to avContextHandler or open the user center activity. initData must run
 * first, since it creates the video, the layers and every view that the timer, click and touch
 * code later look up by tag.
 */
package wellanor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.AbsoluteLayout;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.lanbedor.wellanor.R;

import java.io.File;
import java.util.Calendar;
import java.util.Timer;

import privacy.PrivacyCenter;

import usercenter.CzAppSafetyRecord;
import usercenter.InitManyThirdSDK;
import usercenter.UserAppCenter;

public class PYGameStart extends pyBaseLayout {
	/**
	 * Holds every title sprite, button and lesson-panel view; other methods find them again with
	 * getChildByTag. It and dlgLayer are created by the Context-only constructor and attached in
	 * initData.
	 */
	public pyBaseLayout self;
	public pyBaseLayout dlgLayer;

	private View m_pBg;
	private ImageView m_logo;
	private CzVideoView movieView = null;

	private View m_pDragonFrames;
	private View m_pOwlFrames;
	private View m_pPaper;

	/**
	 * Makes showAnimal run once, and tells on_proc_time whether the reveal-and-seek step has
	 * already happened.
	 */
	private boolean m_bIsShowAni = false;
	/**
	 * Set when the timer shows the lesson panel, so that panel is built only once during the
	 * intro.
	 */
	private boolean m_bIsViewOut = false;
	/**
	 * True when today's day slot was already played on the same date; showLessonStatic moves the
	 * today/tomorrow badges by one and button 21 applies the one-lesson-a-day block.
	 */
	private boolean m_bIsTodayLearn = false;
	/**
	 * Stays false until showLessonStatic has created the tag-5 hit area, because ccTouchesBegan
	 * reads that view's layout params.
	 */
	private boolean m_bcanTouch = false;
	private boolean isOpenTask;
	private boolean isNeedResetData;
	/**
	 * In-memory copy of DM_COUNT_PLAY_DAY, the index of the current day slot.
	 */
	private int countCanPlayDay = 0;

	/**
	 * Title voice for the selected lesson; the old player is stopped and released before each new
	 * one and again in dealloc.
	 */
	private MediaPlayer soundplayer;

	/**
	 * Same object as theApp.g_iniInfos, so the lists and flags loaded here are what the other
	 * screens read.
	 */
	private PYStructInfo iniInfos;

	public PYGameStart(Context context) {
		super(context);
		iniInfos = theApp.g_iniInfos;
		isOpenTask = false;
		isNeedResetData = false;
		self = new pyBaseLayout(context);
		dlgLayer = new pyBaseLayout(context);
	}

	public PYGameStart(Context context, AttributeSet attrs) {
		super(context, attrs);
		iniInfos = theApp.g_iniInfos;
		isOpenTask = false;
		isNeedResetData = false;
	}

	public PYGameStart(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		iniInfos = theApp.g_iniInfos;
		isOpenTask = false;
		isNeedResetData = false;
	}

	private ProgressDialog mDeleteDataDialog;

	/**
	 * Only looks for the folder on external storage; when it exists it sets isNeedResetData and
	 * shows a spinner the back key cannot close.
	 */
	private void deleteOldVersionData() {
		isNeedResetData = false;
		File mLessonVerDir = new File(Environment.getExternalStorageDirectory() + "/ExampleStudio/lqscq/");
		if (mLessonVerDir.exists()) {
			//发现储存卡中有数据 需要清除数据了
			isNeedResetData = true;
			Log.i("清除数据", "进入清除数据");
			mDeleteDataDialog = new ProgressDialog(getContext());
			mDeleteDataDialog.setMessage("由于越来越多安卓新设备不支持外存");
			mDeleteDataDialog.setProgressStyle(-3);
			mDeleteDataDialog.setCancelable(false);
			mDeleteDataDialog.show();
		}
	}

	@Override
	public void initData() {
		// Kept hidden until the timer reaches the reveal step, or until the privacy prompt needs
		// it behind the dialog.
		this.m_pBg = czTools.addPicF(getContext(),512,384,R.drawable.titlebg, -1, 1.0F, 1.0F, this.self, 0.5D, 0.5D);

		this.m_pBg.setVisibility(View.INVISIBLE);

		String url = "android.resource://" + getContext().getPackageName() + "/" + R.raw.py_titlevideo;
		this.addVideo(url);
		this.addView(this.self);
		this.addView(this.dlgLayer);
		pyMaskLayer mask = new pyMaskLayer(getContext());
		mask.initData();
		this.dlgLayer.addView(mask);
		this.initAnimal();
		int i;

		// theApp.isfirstgo stays true until on_proc_time clears it past six seconds of video, so
		// the logo and the large data load run only on the first entry.
		if (theApp.isfirstgo) {
			czTools.sendMsg(this.avContextHandler, 3, 1, 0);

			this.m_logo = czTools.addPicF(getContext(),120,68,R.drawable.py_titlecheerz, -1, 1.0F, 1.0F, this.self, 0.5D, 0.5D);


			// The loaders number lessons from 1, so array index i loads lesson i + 1.
			for(i = 0; i < theApp.g_serverLessonCount; ++i) {
				this.iniInfos.loadClassData(getContext(), i + 1);
				this.iniInfos.loadTeachingData(getContext(), i + 1);
			}

			this.iniInfos.loadLessonList(getContext());

			// Each loadWordList call fills the given array and returns the entry count, which is
			// kept in the matching count field.
			this.iniInfos.g_DYMWordCount = this.iniInfos.loadWordList("dymlist", this.iniInfos.g_pyDYMWord);
			this.iniInfos.g_SMWordCount = this.iniInfos.loadWordList("smlist", this.iniInfos.g_pySMWord);
			this.iniInfos.g_FYMWordCount = this.iniInfos.loadWordList("fymlist", this.iniInfos.g_pyFYMWord);
			this.iniInfos.g_ZTRDWordCount = this.iniInfos.loadWordList("ztrdlist", this.iniInfos.g_pyZTRDWord);
			this.iniInfos.loadItemList(this.iniInfos.g_adDogSells, 0);
			this.iniInfos.loadItemList(this.iniInfos.g_adRabbitSells, 1);
			this.iniInfos.loadexplist();
			this.iniInfos.loadMapData();
		}

		// Any value other than 1 is treated as a fresh install: defaults are saved, today's date
		// is stored under both the _P keys and the plain keys, day slot 0 is made playable and
		// lesson packs 0 to 2 are granted.
		if (1 != this.dm_readasint("DM_FIRST_PLAY")) {
			this.dm_write("DM_FIRST_PLAY", "1");
			this.dm_write("DM_FIRST_MAIN", "1");
			this.dm_write("DM_FIRST_ADV", "1");
			this.dm_write("DM_IS_NEED_PJ", "1");
			this.dm_write("DM_ONE_DAY", "1");
			this.dm_write("DM_YEAR_P", "" + this.getYear());
			this.dm_write("DM_MONTH_P", "" + this.getMonth());
			this.dm_write("DM_DAY_P", "" + this.getDay());
			this.dm_write("DM_YEAR", "" + this.getYear());
			this.dm_write("DM_MONTH", "" + this.getMonth());
			this.dm_write("DM_DAY", "" + this.getDay());
			this.dm_write("DM_COUNT_PLAY_DAY", "0");
			this.dm_write("DM_IS_CAN_PLAY_2_WEEK_DAY" + 0, "1");

			this.dm_write("DM_KEEPNOTICE", "1");
			this.dm_write("DM_ONEDAYONELESSON", "1");
			this.dm_write("DM_GOLD_COUNT", "0");
			this.dm_write("DM_CUR_ROLE", "0");
			this.dm_write("DM_ROLE_WEAR0", "-1");
			this.dm_write("DM_ROLE_WEAR1", "-1");
			this.dm_write("DM_ROLE_WEARH0", "-1");
			this.dm_write("DM_ROLE_WEARH1", "-1");
			this.dm_write("BUY_PACK0", "1");
			this.dm_write("BUY_PACK1", "1");
			this.dm_write("BUY_PACK2", "1");
			this.iniInfos.g_pyLesson[0].hasBought = true;
			this.iniInfos.g_pyLesson[1].hasBought = true;
			this.iniInfos.g_pyLesson[2].hasBought = true;
		} else {
			// Saves written before packs 1 and 2 were free get them granted here.
			if (this.dm_readasint("BUY_PACK1") == 0) {
				this.dm_write("BUY_PACK1", "1");
				this.dm_write("BUY_PACK2", "1");
				this.iniInfos.g_pyLesson[1].hasBought = true;
				this.iniInfos.g_pyLesson[2].hasBought = true;
			}

			if (this.dm_readasint("DM_IS_CAN_PLAY_2_WEEK_DAY" + 0) == 0) {
				this.dm_write("DM_IS_CAN_PLAY_2_WEEK_DAY" + 0, "1");
			}

			this.countCanPlayDay = this.dm_readasint("DM_COUNT_PLAY_DAY");
			// A new day is detected when any one of the stored year, month or day is lower than
			// today's. The day counter moves on only if the current slot was played; for example a
			// counter of 3 with DM_IS_PLAYED_2_WEEK_DAY3 = 1 becomes 4, and curIndexDay is 4.
			if (this.dm_readasint("DM_YEAR") < this.getYear() || this.dm_readasint("DM_MONTH") < this.getMonth() || this.dm_readasint("DM_DAY") < this.getDay()) {
				this.dm_write("DM_YEAR", "" + this.getYear());
				this.dm_write("DM_MONTH", "" + this.getMonth());
				this.dm_write("DM_DAY", "" + this.getDay());
				if (this.dm_readasint("DM_IS_PLAYED_2_WEEK_DAY" + this.dm_readasint("DM_COUNT_PLAY_DAY")) == 1) {
					++this.countCanPlayDay;
					this.dm_write("DM_COUNT_PLAY_DAY", "" + this.countCanPlayDay);
					theApp.curIndexDay = this.countCanPlayDay;
				} else {
					theApp.curIndexDay = this.dm_readasint("DM_COUNT_PLAY_DAY");
				}
			} else if (this.dm_readasint("DM_IS_PLAYED_2_WEEK_DAY" + this.dm_readasint("DM_COUNT_PLAY_DAY")) == 1) {
				this.m_bIsTodayLearn = true;
				theApp.curIndexDay = this.countCanPlayDay + 1;
			} else {
				theApp.curIndexDay = this.countCanPlayDay;
			}

			// Copies the played flags of the first 30 day slots, so g_pyLesson needs at least 30
			// entries.
			for(i = 0; i < 30; ++i) {
				if (1 == this.dm_readasint("DM_IS_PLAYED_2_WEEK_DAY" + i)) {
					this.iniInfos.g_pyLesson[i].hasLearn = true;
				}
			}
		}

		// Runs after the first-run defaults are written, so initVars reads those saved values.
		this.initVars();
		// -1 means no lesson has been browsed to yet in this process; later entries keep the
		// lesson the user last stepped to with the arrows.
		if (theApp.g_nCurIndexDay == -1) {
			theApp.g_nCurIndexDay = theApp.curIndexDay;
		}

		// Later entries skip the intro: the video jumps to 15 s and the whole screen is built at
		// once. On its first tick the timer then sees 15 s with the animations already shown, so
		// it pauses the video and cancels itself.
		if (!theApp.isfirstgo) {
			if (movieView!=null) {
				movieView.seekTo(15000);
			}
			this.showTitleStatic();
			this.showLessonStatic();
			this.showAnimal();
			this.m_pBg.setVisibility(View.VISIBLE);
			// btnActionOut never runs on these entries, so the settings button is created here.
			czTools.createButton(getContext(),950,180,R.drawable.ys_btn_set, R.drawable.ys_btn_set0, 2020,self,0.5D, 0.5D).setOnClickListener(buttonEventListener);
		}

		this.logicTimer = czTools.scheduleTimer(timerhandler, 888, 100);
	}

	/**
	 * Copies the saved flags and counters into iniInfos: 30 lessons, 20 owned items for each of
	 * two roles, and 5 skills for each role.
	 */
	private void initVars() {
		this.iniInfos.g_nWearD = this.dm_readasint("DM_ROLE_WEAR0");
		this.iniInfos.g_nWearR = this.dm_readasint("DM_ROLE_WEAR1");
		this.iniInfos.g_nWearDh = this.dm_readasint("DM_ROLE_WEARH0");
		this.iniInfos.g_nWearRh = this.dm_readasint("DM_ROLE_WEARH1");

		int i;
		for(i = 0; i < 30; ++i) {
			int j = this.dm_readasint("DM_OPEN_ADV" + i);
			if (j == 1) {
				this.iniInfos.g_pyLesson[i].hasOpenAdv = true;
			}

			j = this.dm_readasint("BUY_PACK" + i);
			if (j == 1) {
				this.iniInfos.g_pyLesson[i].hasBought = true;
			}

			if (1 == this.dm_readasint("DOWN_PACK" + i)) {
				this.iniInfos.g_pyLesson[i].isDown = true;
				this.iniInfos.g_pyLesson[i].isUnZip = true;
			}
		}

		for(i = 0; i < 20; ++i) {
			// The index is appended to the key, so role 0, item 12 reads "DM_BROUGHT_ITEM012" and
			// role 1, item 0 reads "DM_BROUGHT_ITEM10".
			this.iniInfos.g_nBoughtItem[0][i] = this.dm_readasint("DM_BROUGHT_ITEM0" + i);
			this.iniInfos.g_nBoughtItem[1][i] = this.dm_readasint("DM_BROUGHT_ITEM1" + i);
		}
		this.iniInfos.g_curRole = this.dm_readasint("DM_CUR_ROLE");
		this.iniInfos.g_nCurGold = this.dm_readasint("DM_GOLD_COUNT");
		this.iniInfos.g_nRoleDExp = this.dm_readasint("DM_ROLE_EXP0");
		this.iniInfos.g_nRoleRExp = this.dm_readasint("DM_ROLE_EXP1");
		this.iniInfos.g_nRoleDLevel = this.dm_readasint("DM_ROLE_LEVEL0");
		this.iniInfos.g_nRoleRLevel = this.dm_readasint("DM_ROLE_LEVEL1");

		for(i = 0; i < 5; ++i) {
			this.iniInfos.g_bHasSkillD[i] = this.dm_readasint("DM_ROLE_SKILL0" + i);
			this.iniInfos.g_bHasSkillR[i] = this.dm_readasint("DM_ROLE_SKILL1" + i);
		}

	}

	/**
	 * Cleared once the intro video is paused at its end, so the pause and timer cancel happen only
	 * once.
	 */
	private boolean isPlaying = true;
	/**
	 * Drives the intro timeline from the video position. At 5 s or later the logo is removed;
	 * between 6 and 10 s on the first entry the menu is built; between 10 and 11.5 s the lesson
	 * panel is shown once; from 11.6 s the animations and background appear and the video seeks to
	 * 15 s, and the next tick pauses it. The branch order matters: at 7 s the menu branch wins,
	 * and the logo goes on the next tick once isfirstgo is false.
	 */
	private void on_proc_time() {
		// The position is in milliseconds, so 10250 becomes 10.25 seconds.
		float tick = (float)(this.movieView.getCurrentPosition() / 1000.0D);
		if (tick >= 10.0F && tick < 11.5D && !this.m_bIsViewOut) {
			this.m_bIsViewOut = true;
			this.showLessonStatic();
		} else if (tick >= 11.6D) {
			if (!this.m_bIsShowAni) {
				this.showAnimal();
				this.m_pBg.setVisibility(View.VISIBLE);
				this.movieView.seekTo(15000);
			} else if (isPlaying) {
				this.movieView.pause();
				isPlaying = false;
				// Cancelled and nulled here so dealloc skips it; nothing in this class starts it
				// again.
				logicTimer.cancel();
				logicTimer = null;
			}
		} else if (tick >= 12.0F) {
			this.movieView.pause();
		} else if (tick > 6.0F && tick < 10.0F && theApp.isfirstgo) {
			theApp.isfirstgo = false;
			this.btnActionOut();
		}else if(tick >= 5.0F){
			if(m_logo!=null){
				self.removeView(m_logo);
				m_logo = null;
			}
		}

	}


	/**
	 * Shown only while the stored privacy_agree value is 0. It adds a half-transparent full-screen
	 * cover and a centered dialog built from layout_privacy_pro, then wires the agree, disagree,
	 * scroll-to-top and two document links.
	 */
	void addPrivacy() {
		SharedPreferences sharedPreferences = getContext().getSharedPreferences(
				"privacy_agree", Context.MODE_PRIVATE);
		final int value = sharedPreferences.getInt("privacy_agree", 0);
		if (value == 0) {
			// 添加灰色遮罩
			int screenW = theApp.g_nScreenWidth;
			int screenH = theApp.g_nScreenHeight;
			final RelativeLayout privacy_gray = new RelativeLayout(getContext());
			// A clickable cover takes the touches, so the title view underneath does not receive
			// them while the dialog is open.
			privacy_gray.setClickable(true);
			privacy_gray.setBackgroundColor(Color.parseColor("#000000"));
			privacy_gray.setAlpha(0.5f);
			addView(privacy_gray, new RelativeLayout.LayoutParams(screenW, screenH));

			// 设置背景
			final RelativeLayout privacy_root = new RelativeLayout(getContext());
			double orgLayoutW;
			// The base width is 720 in landscape and 480 in portrait. For example, a 1280 x 720
			// screen with g_nScaleX 1.25 gives a width of 900 and an x offset of (1280 - 900) / 2
			// = 190.
			if (screenW > screenH) {
				orgLayoutW = 720.0 * theApp.g_nScaleX;
			} else {
				orgLayoutW = 480.0 * theApp.g_nScaleX;
			}
			int layoutW = (int) (orgLayoutW);
			int layoutH = (int) (600.0 * theApp.g_nScaleY);
			privacy_root.setLayoutParams(new ViewGroup.LayoutParams(layoutW, layoutH));
			privacy_root.setX((int) ((screenW - layoutW) * 0.5f));
			privacy_root.setY((int) ((screenH - theApp.g_nScaleY * 600.0) * 0.5));

			// 为窗口添加内容
			LinearLayout ll = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.layout_privacy_pro, null);
			privacy_root.addView(ll);
			addView(privacy_root);
			privacy_root.bringToFront();

			// 为按钮添加响应代码
			findViewById(R.id.btn_agree).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// 设置隐私协议已读标记
					SharedPreferences sharedPreferences = getContext().getSharedPreferences(
							"privacy_agree", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putInt("privacy_agree", 1);
					// commit writes the flag at once, so on the next launch addVideo starts the
					// video without the prompt.
					editor.commit();

					CzAppSafetyRecord sf = new CzAppSafetyRecord();
					sf.sendOpenAppLog(getContext());

					// 初始化第三方SDK
					InitManyThirdSDK init = new InitManyThirdSDK();
					init.init(getContext(), pyApp.MI_APP_ID, pyApp.MI_APP_KEY);

					// 窗口移除
					Handler h = new Handler();
					// The cleanup is posted, so the views are removed and the video starts on a
					// later main-loop pass, after this click has been handled.
					h.post(new Runnable() {
						@Override
						public void run() {
							CheckBox checkBox = (CheckBox)findViewById(R.id.checkBox);
							checkBox.setChecked(true);
							// The background is hidden again so the now-playing video is visible.
							m_pBg.setVisibility(View.INVISIBLE);
							removeView(privacy_gray);
							removeView(privacy_root);
							movieView.start();
							movieView.requestFocus();
						}
					});
				}
			});
			findViewById(R.id.btn_disagree).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// 显示退出提示
					SharedPreferences sharedPreferences = getContext().getSharedPreferences(
							"privacy_agree", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPreferences.edit();
					// Stores 0, so the prompt appears again on every launch until the user agrees.
					editor.putInt("privacy_agree", 0);
					editor.commit();

					Handler h = new Handler();
					h.post(new Runnable() {
						@Override
						public void run() {
							removeView(privacy_gray);
							removeView(privacy_root);
							Toast.makeText(getContext(), "请您同意隐私政策，否则无法处理网络请求", Toast.LENGTH_SHORT).show();
							// Waits 1.5 s so the toast can be read, then finishes the activity and
							// ends the process.
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									((Activity)getContext()).finish();
									System.exit(0);
								}
							}, 1500);
						}
					});
				}
			});
			findViewById(R.id.btn_zhiding).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Scrolls the dialog back to its top, keeping the current horizontal scroll.
					post(new Runnable() {
						@Override
						public void run() {
							ScrollView sv = (ScrollView)findViewById(R.id.scrollView);
							sv.smoothScrollTo(sv.getScrollX(), 0);
						}
					});
				}
			});
			TextView tv;
			tv = (TextView)ll.findViewById(R.id.yszc);
			tv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reads the asset text on a worker thread and switches back to the UI thread
					// to show it. The 300 ms delay lets a layout pass place the new text before
					// scrolling to 50 px above its top.
					Thread thread = new Thread() {
						@Override
						public void run() {
							super.run();
							PrivacyCenter pc = new PrivacyCenter(getContext());
							final String content = pc.initAssets("yszc.txt");
							((Activity)getContext()).runOnUiThread(new Runnable() {
								@Override
								public void run() {
									findViewById(R.id.xq_content).setVisibility(VISIBLE);
									findViewById(R.id.btn_zhiding).setVisibility(VISIBLE);
									final TextView tv = (TextView)findViewById(R.id.xq_content);
									tv.setText(content);
									postDelayed(new Runnable() {
										@Override
										public void run() {
											ScrollView sv = (ScrollView)findViewById(R.id.scrollView);
											sv.smoothScrollTo(sv.getScrollX(), tv.getTop() - 50);
										}
									}, 300);
								}
							});
						}
					};
					thread.start();
				}
			});
			tv = (TextView)ll.findViewById(R.id.yhxy);
			tv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Same flow as the other document link, but it loads a different asset file
					// into the same text view.
					Thread thread = new Thread() {
						@Override
						public void run() {
							super.run();
							PrivacyCenter pc = new PrivacyCenter(getContext());
							final String content = pc.initAssets("yhxy.txt");
							((Activity)getContext()).runOnUiThread(new Runnable() {
								@Override
								public void run() {
									findViewById(R.id.xq_content).setVisibility(VISIBLE);
									findViewById(R.id.btn_zhiding).setVisibility(VISIBLE);
									final TextView tv = (TextView)findViewById(R.id.xq_content);
									tv.setText(content);
									postDelayed(new Runnable() {
										@Override
										public void run() {
											ScrollView sv = (ScrollView)findViewById(R.id.scrollView);
											sv.smoothScrollTo(sv.getScrollX(), tv.getTop() - 50);
										}
									}, 300);
								}
							});
						}
					};
					thread.start();
				}
			});
		}
	}

	/**
	 * Sizes the video to the 1024 x 768 design area, with one scale factor when
	 * pyApp.g_appEqualRatio is set and separate x and y factors otherwise; g_nScale 1.25 gives
	 * 1280 x 960 at the stored offsets.
	 */
	private void addVideo(String url) {
		Uri uri = Uri.parse(url);
		movieView = new CzVideoView(getContext());
		movieView.setVideoURI(uri);
		movieView.setId(0);

		AbsoluteLayout.LayoutParams lp = null;
		if(pyApp.g_appEqualRatio){//如果是等比例拉伸的话 就的重新调用背景尺寸
			lp = new AbsoluteLayout.LayoutParams((int)(1024.0 * theApp.g_nScale), (int)(768.0 * theApp.g_nScale),
					theApp.g_nWidthOffset, theApp.g_nHeightOffset);
		}else{
			lp = new AbsoluteLayout.LayoutParams((int) (1024.0 * theApp.g_nScaleX),
					(int) (768.0 * theApp.g_nScaleY),
					theApp.g_nWidthOffset, theApp.g_nHeightOffset);
		}
		addView(movieView, lp);

		SharedPreferences sharedPreferences = getContext().getSharedPreferences(
				"privacy_agree", Context.MODE_PRIVATE);
		// 取得相应的值，如果没有该值，说明还未写入，用0作为默认值
		final int value = sharedPreferences.getInt("privacy_agree", 0);
		Handler h = new Handler();
		// Posted, so it runs after initData has returned; by then self and dlgLayer are attached,
		// and any privacy views added by addPrivacy lie above them.
		h.post(new Runnable() {
			@Override
			public void run() {
				if (value == 0) {
					m_pBg.setVisibility(View.VISIBLE);
					addPrivacy();
				} else {
					m_pBg.setVisibility(View.INVISIBLE);
					// Playback starts only after consent has been stored; without consent the
					// video waits for the agree button.
					movieView.start();
					movieView.setFocusable(false);
				}
			}
		});

	}

	final Handler timerhandler = new Handler() {

		// Only message 888, the timer tick, is handled; other messages go straight to the default
		// handling.
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 888:
					on_proc_time();
					break;
			}
			super.handleMessage(msg);
		}

	};

	int disagree_count = 0;

	/**
	 * When a menu button's pop-in ends, this finds which of the views tagged 10 to 14 ran that
	 * animation and starts a second scale animation on it, stopping at the first match.
	 */
	public Animation.AnimationListener aniListenerScale1 = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
			System.out.println("onAnimationRepeat");
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			for (int i = 0; i < 5; i++) {
				View menuItem = self.getChildByTag(10 + i);
				if (menuItem != null && animation.equals(menuItem.getAnimation())) {
					menuItem.clearAnimation();
					menuItem.startAnimation(czTools.createScaleAni(1.2f, 1.2f, 1f, 1f, 0, 200));
					break;
				}
			}
		}
	};

	/**
	 * Clicks do nothing while the video plays. Buttons are told apart by getId(), which is
	 * compared with the numbers this class passes to czTools.createButton. Most branches first
	 * send message 1000 and then a second message to avContextHandler.
	 */
	private OnClickListener buttonEventListener = new OnClickListener() {
		public void onClick(View view) {

			int menu_id = view.getId();
			if(movieView.isPlaying()){
                return;
            }

			if (menu_id==2020) {
				Intent intent = new Intent(getContext(), UserAppCenter.class);
				getContext().startActivity(intent);
				return;
			}

			if (menu_id==14) {
				czTools.sendMsg(avContextHandler, 1000, 0, 0);
				isOpenTask = true;

			} else if(menu_id==10) {
                czTools.sendMsg(avContextHandler, 1000, 0, 0);
                czTools.sendMsg(avContextHandler, 1, 16, 0);
			}
			else if(menu_id==11){ //查看课程
                czTools.sendMsg(avContextHandler, 1000, 0, 0);
                czTools.sendMsg(avContextHandler, 1, 3, 0);
			}
			else if(menu_id==12){
                czTools.sendMsg(avContextHandler, 1000, 0, 0);
				czTools.sendMsg(avContextHandler, 1, 6, 0);
			}
			else if(menu_id==13){ //查看设置
                czTools.sendMsg(avContextHandler, 1000, 0, 0);
				czTools.sendMsg(avContextHandler, 1, 11, 0);
			}
			else if (menu_id==17) {
                czTools.sendMsg(avContextHandler, 1000, 0, 0);
				// Steps back one lesson and rebuilds the panel; button 17 exists only when the
				// index is above 0, so the index cannot go below 0.
				--theApp.g_nCurIndexDay;
				showLessonStatic();//重刷课程
				if (soundplayer!=null) {
					soundplayer.stop();
					soundplayer.release();
					soundplayer = null;
				}
				int sound_id;
				// The slot equal to g_serverLessonCount is the waiting slot and plays py_wait; any
				// other index i plays py_title_l(i + 1), so index 2 plays py_title_l3.
				if (theApp.g_nCurIndexDay==theApp.g_serverLessonCount) {
					sound_id = getContext().getResources().getIdentifier("py_wait", "raw", getContext().getPackageName());
				} else {
					sound_id = getContext().getResources().getIdentifier("py_title_l"+(theApp.g_nCurIndexDay+1), "raw", getContext().getPackageName());
				}
				soundplayer = MediaPlayer.create(getContext(), sound_id);
				soundplayer.start();
			}
			else if (menu_id==18) {
                czTools.sendMsg(avContextHandler, 1000, 0, 0);
				// Button 18 exists only below g_serverLessonCount, so the index reaches at most
				// the waiting slot.
				++theApp.g_nCurIndexDay;
				showLessonStatic();//重刷课程
				if (soundplayer!=null) {
					soundplayer.stop();
					soundplayer.release();
					soundplayer = null;
				}
				int sound_id;
				if (theApp.g_nCurIndexDay==theApp.g_serverLessonCount) {
					sound_id = getContext().getResources().getIdentifier("py_wait", "raw", getContext().getPackageName());
				} else {
					sound_id = getContext().getResources().getIdentifier("py_title_l"+(theApp.g_nCurIndexDay+1), "raw", getContext().getPackageName());
				}
				soundplayer = MediaPlayer.create(getContext(), sound_id);
				soundplayer.start();
			}
			else if (menu_id==21) {
                czTools.sendMsg(avContextHandler, 1000, 0, 0);

				// Blocks lessons beyond today's once today's lesson is done and DM_ONEDAYONELESSON
				// is 1. For example, with curIndexDay 5 after a played day, any index above 4 is
				// refused with message 1000, argument 16.
				if (m_bIsTodayLearn && 1==dm_readasint("DM_ONEDAYONELESSON") && theApp.g_curLessonIndex>(theApp.curIndexDay-1)) { //今日学习
					czTools.sendMsg(avContextHandler, 1000, 16, 0);
				}
				else{
					czTools.sendMsg(avContextHandler, 1000, 0, 0);
					//这里是点击课程以后
					czTools.sendMsg(avContextHandler, 3, 2, 0);
					theApp.g_playVideoIndex = theApp.g_curLessonIndex;
					// Lesson numbers are 1-based here, like the loaders in initData.
					if (iniInfos.checkdayneedReload(theApp.g_curLessonIndex + 1)) {
						iniInfos.reloadDayByIndex(theApp.g_curLessonIndex + 1);
					}
					czTools.sendMsg(avContextHandler, 1, 2, 0);
				}
			}
		}
	};

	private void ccTouchesMoved(int x, int y) {
	}

	private void ccTouchesEnded(int x, int y) {
	}

	/**
	 * Hit-tests the invisible tag-5 view from the lesson panel through its AbsoluteLayout position
	 * and size. An unbought lesson opens the user center, and a bought lesson that is not unzipped
	 * sends message 1 with argument 12.
	 */
	private void ccTouchesBegan(int x, int y) {
		if (!m_bcanTouch) {
			return;
		}
		Rect area = new Rect();
		View itemDis = self.getChildByTag(5);
		AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams)itemDis.getLayoutParams();
		area.left = lp.x;
		area.top = lp.y;
		area.bottom = lp.y+lp.height;
		area.right = lp.x+lp.width;
		// The slot after the last lesson only waits for new lessons.
		if (area.contains(x, y) && theApp.g_nCurIndexDay<theApp.g_serverLessonCount) {
			if (!iniInfos.g_pyLesson[theApp.g_nCurIndexDay].hasBought) {//没买直接弹出
				Intent intent = new Intent(getContext(), UserAppCenter.class);
				getContext().startActivity(intent);
				return;
			}
			if (!(iniInfos.g_pyLesson[theApp.g_nCurIndexDay].hasBought&&iniInfos.g_pyLesson[theApp.g_nCurIndexDay].isUnZip)) {
				czTools.sendMsg(avContextHandler, 1, 12, 0);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int x, y;
		int action = event.getAction();
		x = (int)event.getX();
		y = (int)event.getY();
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				ccTouchesBegan(x, y);
				break;
			case MotionEvent.ACTION_MOVE:
				ccTouchesMoved(x, y);
				break;
			case MotionEvent.ACTION_UP:
				ccTouchesEnded(x, y);
				break;
		}
		return true;
	}

	/**
	 * Builds the first-entry menu: four buttons, the gold icon and a gold counter, each popping
	 * in. The loop checks tags 10 to 14 and skips any that are missing.
	 */
	private void btnActionOut() {
		czTools.createButton(getContext(),55,168,R.drawable.title_fightbtn,R.drawable.title_fightbtn2,10,this.self,0.5D, 0.5D).setOnClickListener(buttonEventListener);

		czTools.createButton(getContext(),730,68,R.drawable.title_lessonbtn, R.drawable.title_lessonbtn2, 11,this.self,0.5D, 0.5D).setOnClickListener(buttonEventListener);

		czTools.createButton(getContext(),840,68,R.drawable.title_wordbtn, R.drawable.title_wordbtn2, 12,this.self,0.5D, 0.5D).setOnClickListener(buttonEventListener);

		czTools.createButton(getContext(),950,68,R.drawable.title_settingbtn, R.drawable.title_settingbtn2, 13,this.self,0.5D, 0.5D).setOnClickListener(buttonEventListener);

		czTools.addPicF(getContext(),50,48,R.drawable.py_gold_icon, -1, 1.0, 1.0, this.self, 0.5, 0.5).startAnimation(createScaleAni());
		czTools.addPicF(getContext(),100,58,R.drawable.py_gold1_x, -1, 1.0, 1.0, this.self, 0.5, 0.5).startAnimation(createScaleAni());
		czImageNumber goldnumber = new czImageNumber(this.getContext());
		goldnumber.setNumber(this.iniInfos.g_nCurGold, "py_gold1_n", -2);
		goldnumber.setId(12000);
		setViewPos(goldnumber, 130, 55, this.getContext(), 0, 0.5F);
		this.self.addView(goldnumber);
		goldnumber.startAnimation(createScaleAni());
		int i;
		for(i = 0; i < 5; ++i) {
			View item = self.getChildByTag(10+i);
			if(item!=null){
				Animation animationTransformation = czTools.createScaleAni(0.0F, 0.0F, 1.2F, 1.2F, 0, 500);
				animationTransformation.setAnimationListener(aniListenerScale1);
				if (i == 5) {
					animationTransformation.setStartOffset(800);
				}
				item.startAnimation(animationTransformation);
			}
		}
		czTools.createButton(getContext(),950,180,R.drawable.ys_btn_set,R.drawable.ys_btn_set0,2020,this.self,0.5D, 0.5D).setOnClickListener(buttonEventListener);
	}

	/**
	 * Two scale steps are played together: a grow step, then a settle step offset by 301 ms so it
	 * starts after the first has begun.
	 */
	public AnimationSet createScaleAni() {
		AnimationSet animationSet = new AnimationSet(true);

		Animation animationTransformation = czTools.createScaleAni(0.5F, 0.5F, 1.2F, 1.2F, 0, 500);
		animationSet.addAnimation(animationTransformation);
		animationTransformation = czTools.createScaleAni(1.2F, 1.2F, 1.0F, 1.0F, 0, 200);
		animationTransformation.setStartOffset(301L);
		animationSet.addAnimation(animationTransformation);
		return animationSet;
	}

	private Timer logicTimer;

	/**
	 * Builds the same menu and gold display as btnActionOut, but without animations; it is used
	 * when the intro is skipped.
	 */
	private void showTitleStatic() {
		czTools.createButton(getContext(),55,168,R.drawable.title_fightbtn,R.drawable.title_fightbtn2,10,this.self,0.5D, 0.5D).setOnClickListener(buttonEventListener);

		czTools.createButton(getContext(),730,68,R.drawable.title_lessonbtn, R.drawable.title_lessonbtn2, 11,this.self,0.5D, 0.5D).setOnClickListener(buttonEventListener);

		czTools.createButton(getContext(),840,68,R.drawable.title_wordbtn, R.drawable.title_wordbtn2, 12,this.self,0.5D, 0.5D).setOnClickListener(buttonEventListener);

		czTools.createButton(getContext(),950,68,R.drawable.title_settingbtn, R.drawable.title_settingbtn2, 13,this.self,0.5D, 0.5D).setOnClickListener(buttonEventListener);


		czTools.addPicF(getContext(),50,48,R.drawable.py_gold_icon, -1, 1.0, 1.0, this.self, 0.5, 0.5);
		czTools.addPicF(getContext(),100,58,R.drawable.py_gold1_x, -1, 1.0, 1.0, this.self, 0.5, 0.5);

		czImageNumber goldnumber = new czImageNumber(this.getContext());
		goldnumber.setNumber(this.iniInfos.g_nCurGold, "py_gold1_n", -2);
		goldnumber.setId(12000);
		setViewPos(goldnumber, 130, 55, this.getContext(), 0, 0.5F);
		this.self.addView(goldnumber);

	}

	/**
	 * Rebuilds the lesson panel for g_nCurIndexDay, first removing the tagged views from any
	 * earlier call so that arrow clicks do not stack copies. Indexes run from 0 to
	 * g_serverLessonCount, and the last value is the waiting slot.
	 */
	public void showLessonStatic() {

		this.self.removeChildByTag(5);
		this.self.removeChildByTag(6);
		this.self.removeChildByTag(19);
		this.self.removeChildByTag(20);
		this.self.removeChildByTag(21);
		this.self.removeChildByTag(17);
		this.self.removeChildByTag(18);

		this.m_bcanTouch = true;

		this.m_pPaper = czTools.addPicF(getContext(),726,514,R.drawable.py_title_paper, 19, 1.0F, 1.0F, this.self, 0.5D, 0.5D);
		this.m_pPaper.setVisibility(View.VISIBLE);

		// Invisible, but its layout params are the touch area ccTouchesBegan tests against.
		czTools.addPicF(getContext(),720,523,R.drawable.title_unloadbg, 5, 1.0f, 1.0F, this.self, 0.5D, 0.5D).setVisibility(View.INVISIBLE);

		theApp.g_curLessonIndex = theApp.g_nCurIndexDay;
		if (theApp.g_nCurIndexDay<theApp.g_serverLessonCount) { //课程预览
			czTools.addPicF(getContext(),720,503,"py_titlepreview"+(theApp.g_curLessonIndex+1), 20, 1.0f, 1.0F, this.self, 0.5D, 0.5D);
		}
		else{
			czTools.addPicF(getContext(),720,503,"title_waitnew", 20, 1.0f, 1.0F, this.self, 0.5D, 0.5D);
		}
		// If today is not yet played and curIndexDay is 4, index 4 shows the today badge and index
		// 5 the tomorrow badge. If today is played, curIndexDay already points one ahead, so both
		// badges shift back by one.
		if (!m_bIsTodayLearn) {
			if (theApp.curIndexDay==theApp.g_nCurIndexDay) {
				czTools.addPicF(getContext(),870,333,R.drawable.titletoday, 6, 1.0f, 1.0f, this.self, 0.5D,0.5D);
			}
			else if (theApp.curIndexDay+1==theApp.g_nCurIndexDay && theApp.g_nCurIndexDay<theApp.g_serverLessonCount) {
				czTools.addPicF(getContext(),870,333,R.drawable.titletomorrow, 6, 1.0f, 1.0f, this.self, 0.5D, 0.5D);
			}
		}
		else{
			if (theApp.curIndexDay-1==theApp.g_nCurIndexDay) {
				czTools.addPicF(getContext(),870,333,R.drawable.titletoday, 6, 1.0f, 1.0f, this.self, 0.5D, 0.5D);
			}
			else if (theApp.curIndexDay==theApp.g_nCurIndexDay && theApp.g_nCurIndexDay<theApp.g_serverLessonCount) {
				czTools.addPicF(getContext(),870,333,R.drawable.titletomorrow, 6, 1.0f, 1.0f, this.self, 0.5D, 0.5D);
			}
		}
		if (theApp.g_nCurIndexDay>0) {
			czTools.createButton(getContext(),540,513,R.drawable.title_btnl, R.drawable.title_btnl2, 17, this.self, 0.5D, 0.5D).setOnClickListener(buttonEventListener);
		}

		if (theApp.g_nCurIndexDay<theApp.g_serverLessonCount) {
			czTools.createButton(getContext(),905,513,R.drawable.title_btnr, R.drawable.title_btnr2, 18, this.self, 0.5D, 0.5D).setOnClickListener(buttonEventListener);
		}



		// Three states: not bought shows a lock image, which the touch handler turns into opening
		// the user center; bought and unzipped shows start button 21; bought but not unzipped
		// shows a loading icon.
		if (theApp.g_nCurIndexDay<theApp.g_serverLessonCount) {
			if (!iniInfos.g_pyLesson[theApp.g_nCurIndexDay].hasBought) {
				czTools.addPicF(getContext(),720,523,R.drawable.pylessonlock, 21, 1.0F, 1.0F, this.self, 0.5D, 0.5D);
			}
			else if (iniInfos.g_pyLesson[theApp.g_nCurIndexDay].hasBought&&iniInfos.g_pyLesson[theApp.g_nCurIndexDay].isUnZip) {
				czTools.createButton(getContext(),720,523,R.drawable.starticon, R.drawable.starticon2, 21,this.self,0.5D, 0.5D).setOnClickListener(buttonEventListener);
			}
			else{
				czTools.addPicF(getContext(),720,523,R.drawable.py_loadicon1, 21, 1.0F, 1.0F, this.self, 0.5D, 0.5D);
			}
		}
	}

	private AnimationDrawable owlAni;
	private AnimationDrawable dragonAni;

	/**
	 * Both frame animations are created hidden and found again by tags 551 and 552; showAnimal
	 * starts them.
	 */
	private void initAnimal() {
		this.dragonAni = czTools.addAnimateF(getContext(), "py_title_dragon", 15, 40, false, 551, self, 83, 505);
		this.owlAni = czTools.addAnimateF(getContext(), "py_title_owl", 19, 39, false, 552, self, 729, 271);

		this.m_pDragonFrames = self.getChildByTag(551);
		this.m_pOwlFrames = self.getChildByTag(552);

		this.m_pDragonFrames.setId(-1);
		this.m_pOwlFrames.setId(-1);

		this.m_pDragonFrames.setVisibility(View.INVISIBLE);
		this.m_pOwlFrames.setVisibility(View.INVISIBLE);
	}

	/**
	 * Needs m_pPaper from showLessonStatic, which both the timer and initData run before this is
	 * called.
	 */
	private void showAnimal() {
		if (m_bIsShowAni) {
			return;
		}
		m_bIsShowAni = true;
		dragonAni.start();
		owlAni.start();
		this.m_pDragonFrames.setVisibility(View.VISIBLE);
		this.m_pOwlFrames.setVisibility(View.VISIBLE);
		this.m_pPaper.setVisibility(View.VISIBLE);

	}

	private int getYear() {
		return Calendar.getInstance().get(Calendar.YEAR);
	}

	private int getMonth() {
		// Calendar.MONTH counts from 0, so adding 1 makes January 1, which matches the stored
		// DM_MONTH values.
		return Calendar.getInstance().get(Calendar.MONTH) + 1;
	}

	private int getDay() {
		return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
	}

	@Override
	public void pause() {
		super.pause();
		movieView.pause();
		videoPt = movieView.getCurrentPosition();
	}

	@Override
	public void resume() {
		// When pyApp.isWantFinishMainAct is set, the screen ends the activity and the process
		// instead of resuming.
		if (pyApp.isWantFinishMainAct) {
			((Activity) getContext()).finish();
			System.exit(0);
			return;
		}
		if (movieView != null) {
			movieView.seekTo(videoPt);
		}
		isOpenTask = false;
		super.resume();
	}

	@Override
	public void dealloc() {
		this.self.dealloc();
		this.dlgLayer.dealloc();
		super.dealloc();
		if (this.logicTimer!=null) {
			this.logicTimer.cancel();
			this.logicTimer = null;
		}
		if (soundplayer!=null) {
			soundplayer.stop();
			soundplayer.release();
			soundplayer = null;
		}
	}

}
