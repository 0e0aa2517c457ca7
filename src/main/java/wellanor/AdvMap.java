/*
 * Builds a paged map screen in which initData lays out the background, a page layer, three
 * navigation buttons, the current role's level bar and skill icons, and the gold count, then shows
 * page 0. setPage empties pageLayer of the previous page and fills it with the map picture and one
 * button per node, chosen by whether the node's lesson has hasOpenAdv set. One click listener
 * routes every button by view id: page stepping, a back message, or a node that either sends a
 * message with its gameIndex or pops a timed notice with a sound. nNeedJumpPage must be set before
 * initData, and initData must run before any setPage call, because setPage reads the buttons
 * initData adds.
 */
package wellanor;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.AbsoluteLayout;

import cn.lanbedor.wellanor.R;

public class AdvMap extends pyBaseLayout {
    /**
     * Taken from pyApp.g_iniInfos, so every read and the g_bAvdMapR reset in setPage act on that
     * shared object.
     */
    private PYStructInfo iniInfos;
    private pyBaseLayout pageLayer;
    private MediaPlayer soundPlayer;
    /**
     * Index into g_adMapInfo; only setPage changes it, and the click listener uses it to bound
     * which ids count as node buttons.
     */
    private int m_curMapIndex = 0;
    /**
     * The notice currently on screen, or null; addNoMoneyNotice, setPage and the animation end
     * listener each remove it and set it back to null.
     */
    private View m_pNoMoney;
    private pyRoleDog m_pRoleD;
    private pyRoleRabbit m_pRoleR;
    private czProgress progress;
    /**
     * Copied into jumpGameIndex by initData, so a value set after initData has no effect on the
     * first page built.
     */
    public int nNeedJumpPage = 0;
    /**
     * Compared with each unlocked node's gameIndex in setPage to decide where the one-time marker
     * picture goes.
     */
    private int jumpGameIndex;
    private View.OnClickListener buttonEventListener;
    /**
     * Attached to each notice's AnimationSet so the notice removes itself when the set ends.
     */
    public Animation.AnimationListener aniListenerScale3;

    /**
     * Only sets fields here; no child views exist until initData runs.
     */
    public AdvMap(Context context) {
        super(context);
        this.iniInfos = pyApp.g_iniInfos;
        this.buttonEventListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ids 10000 to 10002 are tested before the node range, so they never fall through
                // to it; with nodesCount 4, ids 10 to 13 select nodes and any other id does
                // nothing.
                int tag = view.getId();
                if (tag == 10000) {
                    czTools.sendMsg(AdvMap.this.avContextHandler, 1000, 0, 0);
                    AdvMap.this.setPage(AdvMap.this.m_curMapIndex - 1);
                } else if (tag == 10001) {
                    czTools.sendMsg(AdvMap.this.avContextHandler, 1000, 0, 0);
                    AdvMap.this.setPage(AdvMap.this.m_curMapIndex + 1);
                } else if (tag == 10002) {
                    czTools.sendMsg(AdvMap.this.avContextHandler, 1000, 0, 0);
                    czTools.sendMsg(AdvMap.this.avContextHandler, 1, 16, 0);
                } else if (tag >= 10 && tag < AdvMap.this.iniInfos.g_adMapInfo[AdvMap.this.m_curMapIndex].nodesCount + 10) {
                    PYADMapNodeInfo node = AdvMap.this.iniInfos.g_adMapInfo[AdvMap.this.m_curMapIndex].nodes[tag - 10];
                    // An unlocked lesson sends message 1 with code 18 and the node's gameIndex,
                    // then returns so no notice is shown.
                    if (AdvMap.this.iniInfos.g_pyLesson[node.gameIndex].hasOpenAdv) {
                        czTools.sendMsg(AdvMap.this.avContextHandler, 1000, 0, 0);
                        czTools.sendMsg(AdvMap.this.avContextHandler, 1, 18, node.gameIndex);
                        return;
                    }
                    AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) view.getLayoutParams();
                    czTools.sendMsg(AdvMap.this.avContextHandler, 1000, 0, 0);
                    // The notice is anchored at the button's horizontal center and half its height
                    // above its y; for x 200, width 80, y 300, height 60 that gives (240, 270).
                    AdvMap.this.addNoMoneyNotice(params.x + (params.width / 2), params.y - (params.height / 2));
                }
            }
        };
        this.aniListenerScale3 = new Animation.AnimationListener() {
            @Override
            public void onAnimationRepeat(Animation animation) {
                System.out.println("onAnimationRepeat");
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Comparing with the current notice's own animation keeps an end event from an
                // older, replaced notice from removing the newer one.
                if (AdvMap.this.m_pNoMoney != null && animation.equals(AdvMap.this.m_pNoMoney.getAnimation())) {
                    AdvMap.this.removeView(AdvMap.this.m_pNoMoney);
                    AdvMap.this.m_pNoMoney = null;
                }
            }
        };
        // Created here but only added as a child in initData, after the background.
        this.pageLayer = new pyBaseLayout(context);
    }

    /**
     * Same setup as the one-argument constructor, for inflation from layout attributes.
     */
    public AdvMap(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.iniInfos = pyApp.g_iniInfos;
        this.buttonEventListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int tag = view.getId();
                if (tag == 10000) {
                    czTools.sendMsg(AdvMap.this.avContextHandler, 1000, 0, 0);
                    AdvMap.this.setPage(AdvMap.this.m_curMapIndex - 1);
                } else if (tag == 10001) {
                    czTools.sendMsg(AdvMap.this.avContextHandler, 1000, 0, 0);
                    AdvMap.this.setPage(AdvMap.this.m_curMapIndex + 1);
                } else if (tag == 10002) {
                    czTools.sendMsg(AdvMap.this.avContextHandler, 1000, 0, 0);
                    czTools.sendMsg(AdvMap.this.avContextHandler, 1, 16, 0);
                } else if (tag >= 10 && tag < AdvMap.this.iniInfos.g_adMapInfo[AdvMap.this.m_curMapIndex].nodesCount + 10) {
                    PYADMapNodeInfo node = AdvMap.this.iniInfos.g_adMapInfo[AdvMap.this.m_curMapIndex].nodes[tag - 10];
                    if (AdvMap.this.iniInfos.g_pyLesson[node.gameIndex].hasOpenAdv) {
                        czTools.sendMsg(AdvMap.this.avContextHandler, 1000, 0, 0);
                        czTools.sendMsg(AdvMap.this.avContextHandler, 1, 18, node.gameIndex);
                        return;
                    }
                    AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) view.getLayoutParams();
                    czTools.sendMsg(AdvMap.this.avContextHandler, 1000, 0, 0);
                    AdvMap.this.addNoMoneyNotice(params.x + (params.width / 2), params.y - (params.height / 2));
                }
            }
        };
        this.aniListenerScale3 = new Animation.AnimationListener() {
            @Override
            public void onAnimationRepeat(Animation animation) {
                System.out.println("onAnimationRepeat");
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (AdvMap.this.m_pNoMoney != null && animation.equals(AdvMap.this.m_pNoMoney.getAnimation())) {
                    AdvMap.this.removeView(AdvMap.this.m_pNoMoney);
                    AdvMap.this.m_pNoMoney = null;
                }
            }
        };
        this.pageLayer = new pyBaseLayout(context);
    }

    /**
     * Same setup again, also taking a default style.
     */
    public AdvMap(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.iniInfos = pyApp.g_iniInfos;
        this.buttonEventListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int tag = view.getId();
                if (tag == 10000) {
                    czTools.sendMsg(AdvMap.this.avContextHandler, 1000, 0, 0);
                    AdvMap.this.setPage(AdvMap.this.m_curMapIndex - 1);
                } else if (tag == 10001) {
                    czTools.sendMsg(AdvMap.this.avContextHandler, 1000, 0, 0);
                    AdvMap.this.setPage(AdvMap.this.m_curMapIndex + 1);
                } else if (tag == 10002) {
                    czTools.sendMsg(AdvMap.this.avContextHandler, 1000, 0, 0);
                    czTools.sendMsg(AdvMap.this.avContextHandler, 1, 16, 0);
                } else if (tag >= 10 && tag < AdvMap.this.iniInfos.g_adMapInfo[AdvMap.this.m_curMapIndex].nodesCount + 10) {
                    PYADMapNodeInfo node = AdvMap.this.iniInfos.g_adMapInfo[AdvMap.this.m_curMapIndex].nodes[tag - 10];
                    if (AdvMap.this.iniInfos.g_pyLesson[node.gameIndex].hasOpenAdv) {
                        czTools.sendMsg(AdvMap.this.avContextHandler, 1000, 0, 0);
                        czTools.sendMsg(AdvMap.this.avContextHandler, 1, 18, node.gameIndex);
                        return;
                    }
                    AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) view.getLayoutParams();
                    czTools.sendMsg(AdvMap.this.avContextHandler, 1000, 0, 0);
                    AdvMap.this.addNoMoneyNotice(params.x + (params.width / 2), params.y - (params.height / 2));
                }
            }
        };
        this.aniListenerScale3 = new Animation.AnimationListener() {
            @Override
            public void onAnimationRepeat(Animation animation) {
                System.out.println("onAnimationRepeat");
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (AdvMap.this.m_pNoMoney != null && animation.equals(AdvMap.this.m_pNoMoney.getAnimation())) {
                    AdvMap.this.removeView(AdvMap.this.m_pNoMoney);
                    AdvMap.this.m_pNoMoney = null;
                }
            }
        };
        this.pageLayer = new pyBaseLayout(context);
    }

    @Override
    public void initData() {
        Context context = getContext();
        // Added first so it is drawn beneath everything; pageLayer follows so each map page sits
        // over the background but under the buttons and numbers added after it.
        czTools.addPicF(getContext(), 0, 0, R.drawable.pyad_map_bg, -1, 1.0d, 1.0d, this, 0.0d, 0.0d);
        addView(this.pageLayer);
        czTools.addPicF(context, 230, 648, R.drawable.pyad_lv, 300, 1.0d, 1.0d, this, 0.5d, 0.5d);
        // These ids are the ones the click listener dispatches on, and setPage toggles 10000 and
        // 10001, so they must exist before setPage(0).
        czTools.createButton(context, 65, 343, R.drawable.pyad_map_btnl, R.drawable.pyad_map_btnl2, 10000, this, 0.5d, 0.5d).setOnClickListener(this.buttonEventListener);
        czTools.createButton(context, 959, 343, R.drawable.pyad_map_btnr, R.drawable.pyad_map_btnr2, 10001, this, 0.5d, 0.5d).setOnClickListener(this.buttonEventListener);
        czTools.createButton(context, 970, 48, R.drawable.pyad_back, R.drawable.pyad_back2, 10002, this, 0.5d, 0.5d).setOnClickListener(this.buttonEventListener);
        // Multiplying before dividing keeps integer precision; exp 45 with a g_expList entry of
        // 150 gives 4500 / 150 = 30 percent.
        int percent1 = (this.iniInfos.g_nRoleDExp * 100) / PYStructInfo.g_expList[this.iniInfos.g_nRoleDLevel];
        int percent2 = (this.iniInfos.g_nRoleRExp * 100) / PYStructInfo.g_expList[this.iniInfos.g_nRoleRLevel];
        this.progress = new czProgress(context);
        this.progress.setBmps(R.drawable.pyad_progressbg, R.drawable.pyad_progress, R.drawable.pyad_progressrc);
        this.progress.setPosition(290, 698);
        // Role 0 uses the first role's percentage, any other value the second's.
        this.progress.m_nProgress = this.iniInfos.g_curRole == 0 ? percent1 : percent2;
        addView(this.progress);
        czImageNumber num1 = new czImageNumber(context);
        int level;
        if (this.iniInfos.g_curRole == 0) {
            level = this.iniInfos.g_nRoleDLevel;
        } else {
            level = this.iniInfos.g_nRoleRLevel;
        }
        // The stored level counts from zero, so level 0 is shown as 1.
        num1.setNumber(level + 1, "pyad_lv_n", -8);
        num1.setId(12000);
        setViewPos(num1, 307, 646, context);
        addView(num1);
        if (this.iniInfos.g_curRole == 0) {
            this.m_pRoleD = new pyRoleDog(context);
            this.m_pRoleD.initData();
            this.m_pRoleD.setPos(100, 678, 0.25f, 0.25f, context);
            addView(this.m_pRoleD);
            // Five skill slots spaced 125 apart, at x 450, 575, 700, 825 and 950; a value of 1
            // picks the owned image, anything else the background image, with ids 410 to 414.
            if (!(this.iniInfos == null || this.iniInfos.g_bHasSkillD == null)) {
                for (int i = 0; i < 5; i++) {
                    if (this.iniInfos.g_bHasSkillD[i] == 1) {
                        czTools.addPicF(context, (i * 125) + 450, 703, "pyad_skill_r1s" + (i + 1), i + 410, 1.0d, 1.0d, this, 0.5d, 0.5d);
                    } else {
                        czTools.addPicF(context, (i * 125) + 450, 703, "pyad_skill_r1sbg" + (i + 1), i + 410, 1.0d, 1.0d, this, 0.5d, 0.5d);
                    }
                }
            }
        } else {
            this.m_pRoleR = new pyRoleRabbit(context);
            this.m_pRoleR.initData();
            this.m_pRoleR.setPos(100, 678, 0.25f, 0.25f, context);
            addView(this.m_pRoleR);
            if (!(this.iniInfos == null || this.iniInfos.g_bHasSkillR == null)) {
                for (int i = 0; i < 5; i++) {
                    if (this.iniInfos.g_bHasSkillR[i] == 1) {
                        czTools.addPicF(context, (i * 125) + 450, 703, "pyad_skill_r2s" + (i + 1), i + 410, 1.0d, 1.0d, this, 0.5d, 0.5d);
                    } else {
                        czTools.addPicF(context, (i * 125) + 450, 703, "pyad_skill_r2sbg" + (i + 1), i + 410, 1.0d, 1.0d, this, 0.5d, 0.5d);
                    }
                }
            }
        }
        // Must be copied before setPage(0), which reads jumpGameIndex while building the first
        // page.
        this.jumpGameIndex = this.nNeedJumpPage;
        // Runs after the navigation buttons exist, since setPage changes their visibility.
        setPage(0);
        czTools.addPicF(context, 50, 48, R.drawable.py_gold_icon, -1, 1.0d, 1.0d, this, 0.5d, 0.5d);
        czTools.addPicF(context, 100, 58, R.drawable.py_gold1_x, -1, 1.0d, 1.0d, this, 0.5d, 0.5d);
        czImageNumber num = new czImageNumber(context);
        // Gold is read once here; the number does not follow later changes to g_nCurGold.
        num.setNumber(this.iniInfos.g_nCurGold, "py_gold1_n", -2);
        num.setId(12001);
        setViewPos(num, 130, 55, context, 0.0f, 0.5f);
        addView(num);
    }

    /**
     * Shows one notice at a time: any earlier notice and its animation are dropped first, so
     * repeated clicks restart both picture and sound.
     */
    private void addNoMoneyNotice(int x, int y) {
        if (this.m_pNoMoney != null) {
            this.m_pNoMoney.clearAnimation();
            removeView(this.m_pNoMoney);
            this.m_pNoMoney = null;
        }
        // The old player is stopped and released before the next one is made.
        if (this.soundPlayer != null) {
            this.soundPlayer.stop();
            this.soundPlayer.release();
            this.soundPlayer = null;
        }
        // A fresh player per notice, freed on the next notice or in dealloc.
        this.soundPlayer = MediaPlayer.create(getContext(), R.raw.py_gamelock);
        this.soundPlayer.start();
        this.m_pNoMoney = czTools.addPicF_ns(getContext(), x, y, R.drawable.gamenotice7, -1, 1.0d, 1.0d, this);
        // The scale part grows the notice from nothing to full size in 300 ms, pivoting on its
        // left edge and bottom; the fade is held back by a 3301 ms offset, and when the whole set
        // ends aniListenerScale3 removes the notice.
        AnimationSet set = new AnimationSet(true);
        ScaleAnimation ani1 = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
        ani1.setDuration(300);
        ani1.setRepeatCount(0);
        set.addAnimation(ani1);
        Animation ani2 = czTools.createAlphaAni(1.0f, 0.0f, 0, 200);
        ani2.setStartOffset(3301);
        set.addAnimation(ani2);
        set.setAnimationListener(this.aniListenerScale3);
        this.m_pNoMoney.startAnimation(set);
    }

    /**
     * An index outside 0 to g_advMapCount - 1 is ignored, leaving the current page and
     * m_curMapIndex unchanged.
     */
    public void setPage(int idx) {
        if (idx >= 0 && idx < this.iniInfos.g_advMapCount) {
            int i;
            // Node buttons use tags starting at 10
            if (this.pageLayer.getChildByTag(1) != null) {
                for (i = 0; i < this.iniInfos.g_adMapInfo[this.m_curMapIndex].nodesCount; i++) {
                    if (this.pageLayer.getChildByTag(i + 10) != null) {
                        this.pageLayer.removeChildByTag(i + 10);
                    }
                }
                this.pageLayer.removeChildByTag(1);
                this.pageLayer.removeChildByTag(2);
            }
            if (this.pageLayer.getChildByTag(200) != null) {
                this.pageLayer.removeChildByTag(200);
            }
            // Set only after the old page's children are gone, since their count came from the
            // previous index.
            this.m_curMapIndex = idx;
            // The left button is hidden on the first page and the
            // right button on the last. Page 0 is checked first.
            if (idx == 0) {
                getChildByTag(10000).setVisibility(View.INVISIBLE);
                getChildByTag(10001).setVisibility(View.VISIBLE);
            } else if (idx == this.iniInfos.g_advMapCount - 1) {
                getChildByTag(10000).setVisibility(View.VISIBLE);
                getChildByTag(10001).setVisibility(View.INVISIBLE);
            } else {
                getChildByTag(10000).setVisibility(View.VISIBLE);
                getChildByTag(10001).setVisibility(View.VISIBLE);
            }
            // Tag 1 marks this picture so the next setPage call knows a page exists to clear.
            czTools.addPicF(getContext(), 512, 348, this.iniInfos.g_adMapInfo[this.m_curMapIndex].picName, 1, 1.0d, 1.0d, this.pageLayer, 0.5d, 0.5d);
            for (i = 0; i < this.iniInfos.g_adMapInfo[this.m_curMapIndex].nodesCount; i++) {
                // Node y values are flipped against a height of 768, so posY is measured upward
                // from the bottom; posY 300 puts the button at y 468.
                PYADMapNodeInfo info = this.iniInfos.g_adMapInfo[this.m_curMapIndex].nodes[i];
                if (this.iniInfos.g_pyLesson[info.gameIndex].hasOpenAdv) {
                    int picId = getContext().getResources().getIdentifier(info.picNameA, "drawable", getContext().getPackageName());
                    int pressedId = getContext().getResources().getIdentifier(info.picNameAC, "drawable", getContext().getPackageName());
                    // The bitmap is loaded only to read its height for the marker offset and is
                    // recycled right after.
                    Bitmap bmp = czTools.streamLoadBmp(getContext(), picId);
                    // For posY 300 and a 100 pixel high image the marker goes at y 468 + 50 - 20 =
                    // 498; clearing g_bAvdMapR makes it appear only on the first page build that
                    // meets this condition.
                    if (info.gameIndex == this.jumpGameIndex && this.iniInfos.g_bAvdMapR) {
                        czTools.addPicF(getContext(), (int) info.posX, (int) ((768.0f - info.posY) + ((float) (bmp.getHeight() / 2)) - 20.0f), R.drawable.pyad_map_magic1, 2, 1.0d, 1.0d, this.pageLayer, 0.5d, 0.5d);
                        this.iniInfos.g_bAvdMapR = false;
                    }
                    bmp.recycle();
                    // Ids i + 10 line up with the node range the click listener accepts.
                    czTools.createButton(getContext(), (int) info.posX, (int) (768.0f - info.posY), picId, pressedId, i + 10, this.pageLayer, 0.5d, 0.5d).setOnClickListener(this.buttonEventListener);
                } else {
                    // Locked nodes use the same image for normal and pressed states, yet still get
                    // the listener, which shows the notice for them.
                    int picId = getContext().getResources().getIdentifier(info.picNameUA, "drawable", getContext().getPackageName());
                    czTools.createButton(getContext(), (int) info.posX, (int) (768.0f - info.posY), picId, picId, i + 10, this.pageLayer, 0.5d, 0.5d).setOnClickListener(this.buttonEventListener);
                }
            }
            // A notice from the previous page would otherwise stay floating over the new map.
            if (this.m_pNoMoney != null) {
                this.m_pNoMoney.clearAnimation();
                removeView(this.m_pNoMoney);
                this.m_pNoMoney = null;
            }
        }
    }

    @Override
    public void dealloc() {
        // pageLayer is released before the base layout, and the sound player last.
        this.pageLayer.dealloc();
        super.dealloc();
        if (this.soundPlayer != null) {
            this.soundPlayer.stop();
            this.soundPlayer.release();
            this.soundPlayer = null;
        }
    }
}
