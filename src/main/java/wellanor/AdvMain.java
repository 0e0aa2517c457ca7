/*
 * Builds and runs the adventure main screen: a layered background, two role views in a shared
 * layer, the current role's level, experience bar and five skill icons, a gold counter, a slide-up
 * shop, three navigation buttons and a yes/no buy dialog. initData must run first, because every
 * other method looks up the views it creates by tag number (1–3 dialog, 300 level label, 410–414
 * skills, 10000–10002 buttons, 12000 level digits, 12001 gold digits). Taps and horizontal swipes
 * swap the current role through role_go_left, and the shop buttons call openShop and closeShop.
 * Three animation listeners chain the resulting shrink, hide, pop-in and settle steps. The
 * isMoving flag blocks new input until the last step of the chain clears it, and the shop reports
 * back through shophandler messages.
 */
package wellanor;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import cn.lanbedor.wellanor.R;

public class AdvMain extends pyBaseLayout {

    /**
     * True from a DOWN until either the UP or the first swipe that crosses the distance threshold,
     * so one gesture can trigger at most one swipe.
     */
    private boolean _isTouchScreen = false;
    /**
     * X of the DOWN that armed the current gesture; swipe distance is always measured from here,
     * not from the previous MOVE.
     */
    private int _lastPointX;
    /**
     * Swipe direction as -1, 0 or +1; it is reset to 0 after every check.
     */
    private int _directPerMoved;
    /**
     * Holds both role views so their drawing order can be rebuilt on each swap; only the
     * one-argument constructor creates it.
     */
    private pyBaseLayout roleLayer;

    private pyRoleRabbit m_pRoleR;
    private pyRoleDog m_pRoleD;

    /**
     * Animation lock: set by openShop, closeShop and role_go_left, and cleared only when the
     * tag-300 label's last animation ends in aniListenerScale3. While it is true, taps and swaps
     * are ignored.
     */
    private boolean isMoving = false;
    /**
     * True between openShop and closeShop; it routes touches to the shop and makes the back button
     * close the shop instead of leaving.
     */
    private boolean isShopping = false;
    private PYADMainShop shopLayer;

    /**
     * The single "not enough money" notice currently on screen, or null; addNoMoneyNotice replaces
     * it and aniListenerScale3 removes it.
     */
    private View m_pNoMoney;
    private czProgress progress;
    private PYStructInfo iniInfos;
    /**
     * Experience percentages for each role, computed once in initData and reused when a role swap
     * refreshes the progress bar.
     */
    private int percentD;
    private int percentR;

    /**
     * Dispatches clicks for the dialog's yes (1) and no (2) buttons and the shop (10000), map
     * (10001) and back (10002) buttons. Every branch first sends code 1000 with zero arguments to
     * avContextHandler.
     */
    private OnClickListener buttonEventListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // The view id is compared against the tag numbers passed to createButton in initData.
            int tag = v.getId();
            if (tag == 1) {
                czTools.sendMsg(avContextHandler, 1000,
                        0, 0);
                hideBuyDlg();
                // The dialog is hidden before buyIt runs, so scrolling is already enabled again
                // when the shop handles the purchase.
                shopLayer.buyIt();
            } else if (tag == 2) {
                czTools.sendMsg(avContextHandler, 1000,
                        0, 0);
                hideBuyDlg();
            } else if (tag == 10000) {
                czTools.sendMsg(avContextHandler, 1000,
                        0, 0);
                openShop();
            } else if (tag == 10001) {
                czTools.sendMsg(avContextHandler, 1000,
                        0, 0);
                // The map button only forwards code 1 with 17 to the context handler; this view
                // does no further work for it.
                czTools.sendMsg(avContextHandler, 1,
                        17, 0);
            } else if (tag == 10002) {
                czTools.sendMsg(avContextHandler, 1000,
                        0, 0);
                // With the shop open, back slides the shop away and stays on this screen;
                // otherwise it forwards code 1 with 1 to the context handler.
                if (!isShopping)
                    czTools.sendMsg(avContextHandler, 1,
                            1, 0);
                else
                    closeShop();
            }
        }

    };

    /**
     * Receives the shop layer's callbacks, set through setShopHandler in initData: 3 redraws the
     * gold digits, 4 refreshes the current role's view, 1 opens the buy dialog, and 0 shows the
     * no-money notice at (arg1, arg2). Other codes are ignored.
     */
    final Handler shophandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3 :
                    // Reads the gold from the shared info object, so the shop must store the new
                    // amount there before sending 3.
                    czImageNumber imageNumber = (czImageNumber) getChildByTag(
                            12001);
                    imageNumber.setNumber(iniInfos.g_nCurGold);
                    break;
                case 4 :
                    // Role index 0 means the dog is current, matching the skill, experience and
                    // level choices in initData.
                    if (iniInfos.g_curRole == 0) {
                        m_pRoleD.Refresh();
                    } else {
                        m_pRoleR.Refresh();
                    }
                    break;
                case 1 :
                    showBuyDlg();
                    break;
                case 0 :
                    addNoMoneyNotice(msg.arg1, msg.arg2);
                    break;
                default :
                    break;
            }
            super.handleMessage(msg);
        }

    };

    public AdvMain(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Shares the application-wide info object rather than a copy, so role and gold changes
        // made here are visible to the rest of the app.
        iniInfos = pyApp.g_iniInfos;
    }

    public AdvMain(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniInfos = pyApp.g_iniInfos;
    }

    public AdvMain(Context context) {
        super(context);
        iniInfos = pyApp.g_iniInfos;
        // Only this constructor creates the role layer that initData fills.
        roleLayer = new pyBaseLayout(context);
    }

    /**
     * Builds every child view, and the add order sets the drawing order, back to front. Because
     * the role layer is added before the shop and the dialog is added last, the shop draws over
     * the roles and the dialog draws over everything.
     */
    @Override
    public void initData() {
        // 添加背景
        czTools.addPicF(getContext(), 1024, 384, R.drawable.pyad_main_bg3, 404,
                1.0, 1.0, this, 1.0, 0.5);
        czTools.addPicF(getContext(), 1024, 384, R.drawable.pyad_main_bg2, 403,
                1.0, 1.0, this, 1.0, 0.5);
        czTools.addPicF(getContext(), 0, 0, R.drawable.pyad_main_bg1, -1, 1.0,
                1.0, this, 0, 0);

        m_pRoleR = new pyRoleRabbit(getContext());
        m_pRoleR.initData();
        m_pRoleD = new pyRoleDog(getContext());
        m_pRoleD.initData();
        // The current role sits in the large front slot (670,348 at 0.8) and the other in the
        // small back slot (900,418 at 0.4). The back role is added first so the current one draws
        // on top.
        if (iniInfos.g_curRole == 0) {
            m_pRoleR.setPos(900, 418, 0.4f, 0.4f, getContext());
            m_pRoleD.setPos(670, 348, 0.8f, 0.8f, getContext());
            roleLayer.addView(m_pRoleR);
            roleLayer.addView(m_pRoleD);
        } else {
            m_pRoleD.setPos(900, 418, 0.4f, 0.4f, getContext());
            m_pRoleR.setPos(670, 348, 0.8f, 0.8f, getContext());
            roleLayer.addView(m_pRoleD);
            roleLayer.addView(m_pRoleR);
        }

        roleLayer.setLayoutParams(new AbsoluteLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0, 0));
        addView(roleLayer);

        // Picks the current role's skill flags; a flag of 1 shows the owned icon and anything else
        // shows the empty background version.
        int[] bHasSkill = iniInfos.g_curRole == 0
                ? iniInfos.g_bHasSkillD
                : iniInfos.g_bHasSkillR;
        for (int i = 0; i < 5; i++) {
            // Icons sit 115 apart from x=490, so index 4 lands at 950. For role 0 and index 0 the
            // image is "pyad_skill_r1s1" or "pyad_skill_r1sbg1", with tag 410.
            if (bHasSkill[i] == 1)
                czTools.addPicF(getContext(), 490 + 115 * i, 703, "pyad_skill_r"
                        + (iniInfos.g_curRole + 1) + "s" + (i + 1),
                        410 + i, 1.0, 1.0, this, 0.5f, 0.5f);
            else
                czTools.addPicF(getContext(), 490 + 115 * i, 703, "pyad_skill_r"
                        + (iniInfos.g_curRole + 1) + "sbg" + (i + 1),
                        410 + i, 1.0, 1.0, this, 0.5f, 0.5f);
        }

        // Integer percent of the level's requirement: 30 experience against a g_expList entry of
        // 120 gives 30*100/120 = 25.
        percentD = iniInfos.g_nRoleDExp * 100
                / PYStructInfo.g_expList[iniInfos.g_nRoleDLevel];
        percentR = iniInfos.g_nRoleRExp * 100
                / PYStructInfo.g_expList[iniInfos.g_nRoleRLevel];
        progress = new czProgress(getContext());
        progress.setBmps(R.drawable.pyad_progressbg, R.drawable.pyad_progress,
                R.drawable.pyad_progressrc);
        progress.setPosition(680, 88);
        // The bar starts with the current role's percent; aniListenerScale1 later switches it
        // after a swap.
        progress.m_nProgress = iniInfos.g_curRole == 0
                ? percentD
                : percentR;
        this.addView(progress);

        shopLayer = new PYADMainShop(getContext());
        // The shop starts one screen height below the top, out of view, and openShop and closeShop
        // move it between there and y=0.
        shopLayer.setLayoutParams(new AbsoluteLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, 1000, 0, theApp.g_nScreenHeight));
        // The shop gets this view's handler for the callbacks above and the context handler for
        // messages that leave this screen.
        shopLayer.setShopHandler(shophandler);
        shopLayer.setContextHandler(avContextHandler);
        addView(shopLayer);

        czTools.createButton(getContext(), 0, 668,
                R.drawable.pyad_btn_shop, R.drawable.pyad_btn_shop,
                10000, this, 0, 1.0)
                .setOnClickListener(buttonEventListener);
        czTools.createButton(getContext(), 0, 368,
                R.drawable.pyad_btn_map, R.drawable.pyad_btn_map,
                10001, this, 0, 1.0)
                .setOnClickListener(buttonEventListener);
        czTools.createButton(getContext(), 970, 48,
                R.drawable.pyad_back, R.drawable.pyad_back2,
                10002, this, 0.5, 0.5)
                .setOnClickListener(buttonEventListener);

        // 添加等级背景
        czTools.addPicF(getContext(), 0, 0, R.drawable.pyad_main_bg4, -1,
                1.0, 1.0, this, 0, 0);
        // Tag 300 is the level label. role_go_left, barOut and moveThings look it up, and its
        // animations alone drive isMoving back to false.
        czTools.addPicF(getContext(), 450, 88, R.drawable.pyad_lv,
                300, 1.0, 1.0, this, 0.5, 0.5);

        czImageNumber imageNumber = new czImageNumber(getContext());
        int nlevel = iniInfos.g_curRole == 0
                ? iniInfos.g_nRoleDLevel
                : iniInfos.g_nRoleRLevel;
        // Levels are stored from 0, so the display adds one; level 0 shows as 1.
        imageNumber.setNumber(nlevel + 1, "pyad_lv_n",
                -8);
        imageNumber.setId(12000);
        setViewPos(imageNumber, 527, 88, getContext());
        addView(imageNumber);

        czTools.addPicF(getContext(), 50, 48, R.drawable.py_gold_icon, -1,
                1.0, 1.0, this, 0.5, 0.5);
        czTools.addPicF(getContext(), 100, 58, R.drawable.py_gold1_x, -1,
                1.0, 1.0, this, 0.5, 0.5);

        imageNumber = new czImageNumber(getContext());
        // Tag 12001 is what shophandler's code 3 looks up to redraw the gold.
        imageNumber.setNumber(iniInfos.g_nCurGold, "py_gold1_n",
                -2);
        imageNumber.setId(12001);
        setViewPos(imageNumber, 130, 55, getContext(), 0, 0.5f);
        addView(imageNumber);

        setLayoutParams(new AbsoluteLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0, 0));

        // 添加选择提示按钮
        czTools.addPicF(getContext(), 512, 384, R.drawable.pyad_shop_dlg, 3,
                1.0, 1.0, this, 0.5f, 0.5f);
        // The dialog panel takes tag 3 and the yes and no buttons take 1 and 2, so the loops over
        // tags 1–3 handle the whole dialog.
        czTools.createButton(getContext(), 410, 453,
                R.drawable.py_lesson_btnyes,
                R.drawable.py_lesson_btnyes2, 1, this, 0.5f,
                0.5f).setOnClickListener(buttonEventListener);
        czTools.createButton(getContext(), 630, 453,
                R.drawable.py_lesson_btnno,
                R.drawable.py_lesson_btnno2, 2, this, 0.5f,
                0.5f).setOnClickListener(buttonEventListener);

        // 对话框隐藏
        for (int i = 0; i < 3; i++) {
            // The dialog is built hidden; showBuyDlg reveals it.
            View v = this.getChildByTag(i + 1);
            if (v != null) {
                v.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * 显示对话框
     */
    private void showBuyDlg() {
        // If the first dialog view found is already visible, the method returns at once, so a
        // second code-1 message neither restarts the pop-in nor touches the scroll flag.
        for (int i = 0; i < 3; i++) {
            View v = this.getChildByTag(i + 1);
            if (v != null) {
                if (v.getVisibility() == View.VISIBLE)
                    return;
                v.setVisibility(View.VISIBLE);
                // Each view pops from 0 to 1.2 in 100 ms; aniListenerScale4 then settles it from
                // 1.1 back to 1.0.
                Animation ani = czTools
                        .createScaleAni(0, 0, 1.2f, 1.2f, 0, 100);
                ani.setAnimationListener(aniListenerScale4);
                v.startAnimation(ani);
            }
        }
        // Scrolling stays off while the dialog is up, so the item being bought cannot scroll away;
        // hideBuyDlg turns it back on.
        shopLayer.isCanScroll = false;
    }

    /**
     * 隐藏对话框
     */
    private void hideBuyDlg() {
        for (int i = 0; i < 3; i++) {
            View v = this.getChildByTag(i + 1);
            if (v != null) {
                v.setVisibility(View.INVISIBLE);
            }
        }
        shopLayer.isCanScroll = true;
    }

    /**
     * Slides the shop and map buttons up and out, the shop layer up into view, and the level, bar
     * and skills sideways through moveThings(false). isMoving stays true until the tag-300 slide
     * ends.
     */
    public void openShop() {
        isShopping = true;
        isMoving = true;
        for (int i = 0; i < 2; i++) {
            View v = this.getChildByTag(i + 10000);
            AbsoluteLayout.LayoutParams param = (AbsoluteLayout.LayoutParams) v
                    .getLayoutParams();
            // Each button's layout is moved first and then animated from the old offset back to
            // zero, so it appears to slide from where it was to its new place one screen height
            // higher.
            setViewPos_0(v, param.x, param.y - theApp.g_nScreenHeight,
                    getContext());
            Animation ani = czTools.createTransAni(
                    0,
                    theApp.g_nScreenHeight,
                    0,
                    0,
                    0, 300);
            v.startAnimation(ani);
        }
        // The shop's layout jumps to y=0, and the animation below starts it a screen height lower
        // so it slides up over 300 ms.
        shopLayer.setLayoutParams(new AbsoluteLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, 1000, 0, 0));
        // Items are rebuilt for whichever role is current when the shop opens.
        shopLayer.createShopItem(iniInfos.g_curRole);
        Animation pAction_ = czTools.createTransAni(0,
                theApp.g_nScreenHeight,
                0, 0,
                0, 300);
        pAction_.setAnimationListener(aniListenerScale1);
        shopLayer.startAnimation(pAction_);
        moveThings(false);
    }

    /**
     * Reverses openShop: the buttons slide back down, the shop slides back below the screen, and
     * moveThings(true) brings the bars and back role back.
     */
    public void closeShop() {
        isShopping = false;
        isMoving = true;
        for (int i = 0; i < 2; i++) {
            View v = this.getChildByTag(i + 10000);
            AbsoluteLayout.LayoutParams param = (AbsoluteLayout.LayoutParams) v
                    .getLayoutParams();
            // The buttons move down by the same screen height that openShop moved them up, which
            // returns them to their initData spots only if the two calls alternate.
            setViewPos_0(v, param.x, param.y + theApp.g_nScreenHeight,
                    getContext());
            Animation pAction_ = czTools.createTransAni(
                    0,
                    -theApp.g_nScreenHeight,
                    0, 0,
                    0, 300);
            v.startAnimation(pAction_);
        }
        // The shop's layout returns to y = screen height, and the animation starts it one screen
        // height higher so it visibly slides down.
        shopLayer.setLayoutParams(new AbsoluteLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, 1000, 0, theApp.g_nScreenHeight));
        shopLayer.createShopItem(iniInfos.g_curRole);
        Animation pAction_ = czTools.createTransAni(0,
                -theApp.g_nScreenHeight,
                0, 0,
                0, 300);
        pAction_.setAnimationListener(aniListenerScale1);
        shopLayer.startAnimation(pAction_);
        moveThings(true);
    }

    /**
     * Shows the no-money picture at (x, y), taken from the shop's message. It grows in over 300 ms
     * and fades out after about 3.3 s, and aniListenerScale3 then removes it.
     */
    private void addNoMoneyNotice(int x, int y) {
        // Any earlier notice is dropped first, so a rapid second failure restarts the notice
        // instead of stacking two.
        if (m_pNoMoney != null) {
            m_pNoMoney.clearAnimation();
            removeView(m_pNoMoney);
            m_pNoMoney = null;
        }
        m_pNoMoney = czTools.addPicF_ns(getContext(), x, y,
                R.drawable.pyad_shop_nomoney, -1, 1.0, 1.0, this);

        // 向水平方向、下方拉伸
        AnimationSet pAction = new AnimationSet(true);

        // The pivot is the picture's left edge and bottom edge, so it grows rightward and upward
        // from that corner.
        ScaleAnimation animS = new ScaleAnimation(0, 1.0f, 0, 1.0f,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1.0f);
        animS.setDuration(300);
        animS.setRepeatCount(0);
        pAction.addAnimation(animS);

        Animation animA = czTools.createAlphaAni(1.0f, 0f, 0, 200);
        // The fade begins 3301 ms into the set and lasts 200 ms, so the set ends at about 3501 ms;
        // only then does aniListenerScale3 remove the view.
        animA.setStartOffset(3301);
        pAction.addAnimation(animA);

        pAction.setAnimationListener(aniListenerScale3);
        m_pNoMoney.startAnimation(pAction);
    }

    /**
     * Slides the level label, level digits, bar, skills and the back role off to the right when
     * opening (isClosing false), and back when closing. It also moves the current role between its
     * normal front slot and a larger centre slot.
     */
    public void moveThings(boolean isClosing) {
        // +1 moves views one screen width right and -1 moves them back; each translation starts at
        // the opposite offset so the view seems to leave from its old spot.
        int nSign = isClosing ? -1 : 1;
        View v = this.getChildByTag(300);
        AbsoluteLayout.LayoutParams param = (AbsoluteLayout.LayoutParams) v
                .getLayoutParams();
        v.setLayoutParams(new AbsoluteLayout.LayoutParams(
                param.width, param.height,
                param.x + nSign * theApp.g_nScreenWidth, param.y));

        Animation pAction_ = czTools.createTransAni(
                -nSign * theApp.g_nScreenWidth,
                0,
                0,
                0, 0, 300);
        // Only the label's slide gets aniListenerScale3, so the end of this one animation clears
        // isMoving for the whole move.
        pAction_.setAnimationListener(aniListenerScale3);
        v.startAnimation(pAction_);

        v = this.getChildByTag(12000);
        param = (AbsoluteLayout.LayoutParams) v.getLayoutParams();
        v.setLayoutParams(new AbsoluteLayout.LayoutParams(
                param.width, param.height,
                param.x + nSign * theApp.g_nScreenWidth, param.y));
        pAction_ = czTools.createTransAni(-nSign * theApp.g_nScreenWidth,
                0,
                0, 0,
                0, 300);
        v.startAnimation(pAction_);

        param = (AbsoluteLayout.LayoutParams) progress.getLayoutParams();
        progress.setLayoutParams(new AbsoluteLayout.LayoutParams(
                param.width, param.height,
                param.x + nSign * theApp.g_nScreenWidth, param.y));
        pAction_ = czTools.createTransAni(-nSign * theApp.g_nScreenWidth,
                0,
                0, 0,
                0, 300);
        progress.startAnimation(pAction_);

        for (int i = 0; i < 5; i++) {
            v = this.getChildByTag(i + 410);
            param = (AbsoluteLayout.LayoutParams) v.getLayoutParams();
            v.setLayoutParams(new AbsoluteLayout.LayoutParams(
                    param.width, param.height,
                    param.x + nSign * theApp.g_nScreenWidth, param.y));
            pAction_ = czTools.createTransAni(-nSign * theApp.g_nScreenWidth, 0,
                    0, 0, 0, 300);
            v.startAnimation(pAction_);
        }

        // With role 0 the rabbit is the back role that slides away, and the dog is the current
        // role that is re-placed.
        if (iniInfos.g_curRole == 0) {
            param = (LayoutParams) m_pRoleR.getLayoutParams();
            m_pRoleR.setLayoutParams(new AbsoluteLayout.LayoutParams(
                    param.width, param.height, param.x
                    + nSign * theApp.g_nScreenWidth, param.y));
            pAction_ = czTools.createTransAni(-nSign * theApp.g_nScreenWidth,
                    0, 0,
                    0,
                    0, 300);
            m_pRoleR.startAnimation(pAction_);
            if (!isClosing) {
                param = (LayoutParams) m_pRoleD.getLayoutParams();
                // The current role's old layout is saved first, then it is moved to 720,348 at
                // full scale. The centre difference becomes the starting offset: a centre that was
                // 50 px left of the new one gives nX = -50.
                m_pRoleD.setPos(720, 348, 1.0f, 1.0f, getContext());
                LayoutParams toparams = (LayoutParams) m_pRoleD.getLayoutParams();
                int nX = param.x + param.width / 2 - toparams.x
                        - toparams.width / 2;
                int nY = param.y + param.height / 2 - toparams.y
                        - toparams.height / 2;

                // The offset is divided by 0.8 to go with the 0.8-to-1.0 scale (for example, -50
                // becomes -62). Fill-after keeps the end state until aniListenerScale3 clears it.
                AnimationSet action = new AnimationSet(true);
                action.addAnimation(czTools.createTransAni(
                        (int) (nX / 0.8),
                        (int) (nY / 0.8),
                        0, 0, 0, 300));
                action.addAnimation(czTools.createScaleAni(0.8f, 0.8f, 1.0f,
                        1.0f, 0, 300));
                action.setFillEnabled(true);
                action.setFillAfter(true);

                m_pRoleD.startAnimation(action);
            } else {
                // Closing returns the role to its 0.8 front slot; the offset is multiplied by 0.8
                // and the scale runs from 1.2 down to 1.0.
                param = (LayoutParams) m_pRoleD.getLayoutParams();
                m_pRoleD.setPos(670, 348, 0.8f, 0.8f, getContext());
                LayoutParams toparams = (LayoutParams) m_pRoleD.getLayoutParams();
                int nX = param.x + param.width / 2 - toparams.x
                        - toparams.width / 2;
                int nY = param.y + param.height / 2 - toparams.y
                        - toparams.height / 2;

                AnimationSet action = new AnimationSet(true);
                action.addAnimation(czTools.createTransAni(
                        (int) (nX * 0.8),
                        (int) (nY * 0.8),
                        0, 0, 0, 300));
                action.addAnimation(czTools.createScaleAni(1.2f, 1.2f, 1.0f,
                        1.0f, 0, 300));
                action.setFillEnabled(true);
                action.setFillAfter(true);

                m_pRoleD.startAnimation(action);
            }
        } else {
            // Same steps as above with the roles exchanged: the dog is the back role and the
            // rabbit is re-placed.
            param = (LayoutParams) m_pRoleD.getLayoutParams();
            m_pRoleD.setLayoutParams(new AbsoluteLayout.LayoutParams(
                    param.width, param.height, param.x
                    + nSign * theApp.g_nScreenWidth, param.y));
            pAction_ = czTools.createTransAni(-nSign * theApp.g_nScreenWidth,
                    0,
                    0, 0,
                    0, 300);
            m_pRoleD.startAnimation(pAction_);
            if (!isClosing) {
                param = (LayoutParams) m_pRoleR.getLayoutParams();
                m_pRoleR.setPos(720, 348, 1.0f, 1.0f, getContext());
                LayoutParams toparams = (LayoutParams) m_pRoleR.getLayoutParams();
                int nX = param.x + param.width / 2 - toparams.x
                        - toparams.width / 2;
                int nY = param.y + param.height / 2 - toparams.y
                        - toparams.height / 2;
                AnimationSet action = new AnimationSet(true);
                action.addAnimation(czTools.createTransAni(
                        (int) (nX / 0.8),
                        (int) (nY / 0.8),
                        0, 0,
                        0, 300));
                action.addAnimation(czTools.createScaleAni(0.8f, 0.8f, 1.0f,
                        1.0f, 0, 300));
                action.setFillEnabled(true);
                action.setFillAfter(true);
                m_pRoleR.startAnimation(action);
            } else {
                param = (LayoutParams) m_pRoleR.getLayoutParams();
                m_pRoleR.setPos(670, 348, 0.8f, 0.8f, getContext());
                LayoutParams toparams = (LayoutParams) m_pRoleR.getLayoutParams();
                int nX = param.x + param.width / 2 - toparams.x
                        - toparams.width / 2;
                int nY = param.y + param.height / 2 - toparams.y
                        - toparams.height / 2;
                AnimationSet action = new AnimationSet(true);
                action.addAnimation(czTools.createTransAni(
                        (int) (nX * 0.8),
                        (int) (nY * 0.8),
                        0, 0,
                        0, 300));
                action.addAnimation(czTools.createScaleAni(1.2f, 1.2f, 1.0f,
                        1.0f, 0, 300));
                action.setFillEnabled(true);
                action.setFillAfter(true);
                m_pRoleR.startAnimation(action);
            }
        }
    }

    /**
     * While the shop is open, every event goes to the shop layer first. Returning true consumes the
     * whole gesture here, so later MOVE and UP events arrive.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isShopping)
            shopLayer.touche(event);

        // Coordinates are cut to whole pixels for the gesture and hit tests.
        int x = (int) event.getX();
        int y = (int) event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN : {
                ccTouchesBegan(x, y);
                break;
            }
            case MotionEvent.ACTION_MOVE : {
                ccTouchesMoved(x, y);
                break;
            }
            case MotionEvent.ACTION_UP : {
                ccTouchesEnded(x, y);
                break;
            }
        }

        return true;
    }

    /**
     * Arms a gesture only if none is armed, and records where it started.
     */
    private void ccTouchesBegan(int x, int y) {
        if (_isTouchScreen)
            return;
        _isTouchScreen = true;
        _lastPointX = x;
        _directPerMoved = 0;
    }

    /**
     * Turns a horizontal drag into a role swap once it has travelled at least 64 px from the DOWN
     * point.
     */
    private void ccTouchesMoved(int x, int y) {
        if (!_isTouchScreen)
            return;

        // Moves at or past the right edge of the scaled 1024-wide area, or at x ≤ 1, are ignored.
        // With scale 1.5 and offset 0 the cut-off is 1534.5.
        if (pyApp.g_appEqualRatio) {
            if (x >= theApp.g_nScale * 1023.0
                    + theApp.g_nWidthOffset || x <= 1)
                return;
        } else {
            if (x >= theApp.g_nScaleX * 1023.0
                    + theApp.g_nWidthOffset
                    || x <= 1)
                return;
        }
        // 判断手势
        if (Math.abs(x - _lastPointX) < 64) {
            // A short drag does not disarm the gesture, so later moves in the same gesture can
            // still reach the threshold.
            _directPerMoved = 0;
            return;
        }

        // Reduces the drag to its sign: +120 px gives 1 and -80 px gives -1.
        _directPerMoved = (x - _lastPointX) / Math.abs(x - _lastPointX);

        // Either direction calls role_go_left; with only two roles, both directions swap them.
        if (_directPerMoved > 0) {
            role_go_left();
        } else if (_directPerMoved < 0) {
            role_go_left();
        }

        // Disarming here means the rest of this drag cannot swap again. The following UP still
        // reaches ccTouchesEnded, but by then isMoving is set, so it changes nothing.
        _directPerMoved = 0;
        _isTouchScreen = false;
    }

    /**
     * Ends the gesture, then treats the UP as a tap that swaps roles if it lands inside either
     * role's layout rectangle.
     */
    private void ccTouchesEnded(int x, int y) {
        if (_isTouchScreen)
            _isTouchScreen = false;

        // No tap counts while an animation chain is running.
        if (isMoving)
            return;

        // The hit boxes come from layout position and size only; animation offsets and fill-after
        // transforms are not included.
        AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) m_pRoleD
                .getLayoutParams();
        Rect r = new Rect();
        r.left = params.x;
        r.top = params.y;
        r.right = r.left + params.width;
        r.bottom = r.top + params.height;

        params = (AbsoluteLayout.LayoutParams) m_pRoleR.getLayoutParams();
        Rect r1 = new Rect();
        r1.left = params.x;
        r1.top = params.y;
        r1.right = r1.left + params.width;
        r1.bottom = r1.top + params.height;

        if (!r.contains(x, y) && !r1.contains(x, y)) {
            return;
        }
        role_go_left();
    }

    /**
     * Swaps the current role. It shrinks the bars away and animates the outgoing role into the
     * back slot and the incoming one into the front. Everything stays locked until barOut's pop-in
     * ends.
     */
    private void role_go_left() {
        if (isMoving)
            return;
        if (isShopping)
            return;
        // Sends code 1000 with 5 to the context handler before the swap begins.
        czTools.sendMsg(avContextHandler, 1000,
                5, 0);
        isMoving = true;
        // Each bar view shrinks to 0 over 300 ms; aniListenerScale1 hides it, and the bar's ending
        // also redraws the bar and level for the new role.
        View v = getChildByTag(300);
        Animation pAction1 = czTools.createScaleAni(1.0f, 1.0f, 0.0f,
                0.0f, 0, 300);
        pAction1.setAnimationListener(aniListenerScale1);
        v.startAnimation(pAction1);

        v = getChildByTag(12000);
        pAction1 = czTools.createScaleAni(1.0f, 1.0f, 0.0f, 0.0f,
                0, 300);
        pAction1.setAnimationListener(aniListenerScale1);
        v.startAnimation(pAction1);

        pAction1 = czTools.createScaleAni(1.0f, 1.0f, 0.0f, 0.0f,
                0, 300);
        pAction1.setAnimationListener(aniListenerScale1);
        progress.startAnimation(pAction1);

        for (int i = 0; i < 5; i++) {
            v = getChildByTag(i + 410);
            pAction1 = czTools.createScaleAni(1.0f, 1.0f, 0.0f,
                    0.0f, 0, 300);
            pAction1.setAnimationListener(aniListenerScale1);
            v.startAnimation(pAction1);
        }
        // Rebuilding the layer sets the drawing order. The outgoing role is added first so the
        // incoming one draws in front, and old fill-after transforms are cleared before new ones
        // start.
        roleLayer.removeAllViews();
        m_pRoleD.clearAnimation();
        m_pRoleR.clearAnimation();
        // The role index flips before any animation ends, so the listeners already see the new
        // role.
        if (iniInfos.g_curRole == 0) {
            iniInfos.g_curRole = 1;
            // Writes the new role index under DM_CUR_ROLE.
            dm_write("DM_CUR_ROLE", "1");

            roleLayer.addView(m_pRoleD);
            roleLayer.addView(m_pRoleR);

            LayoutParams params = (LayoutParams) m_pRoleD.getLayoutParams();
            LayoutParams tarparam = (LayoutParams) m_pRoleR.getLayoutParams();
            // nX and nY are the distance from the outgoing dog's centre to the back-slot rabbit's
            // centre. For a dog centred at x=770 and a rabbit at 950, nX = 180, and the dog's
            // translation runs to 360 while it halves in size.
            int nX = tarparam.x + tarparam.width / 2 - params.x
                    - params.width / 2;
            int nY = tarparam.y + tarparam.height / 2 - params.y
                    - params.height / 2;

            AnimationSet action = new AnimationSet(true);
            action.addAnimation(czTools.createTransAni(0, 0, nX * 2, nY * 2,
                    0,
                    500));
            action.addAnimation(czTools.createScaleAni(1.0f, 1.0f, 0.5f, 0.5f,
                    0, 500));
            action.setFillEnabled(true);
            action.setFillAfter(true);
            action.setAnimationListener(aniListenerScale1);
            m_pRoleD.startAnimation(action);

            // The rabbit takes the front slot's layout at once and animates from the back-slot
            // offset, at half size, to rest.
            m_pRoleR.setPos(670, 348, 0.8f, 0.8f, getContext());
            tarparam = (LayoutParams) m_pRoleR.getLayoutParams();
            action = new AnimationSet(true);
            action.addAnimation(czTools.createTransAni(
                    nX * 2, nY * 2,
                    0, 0,
                    0, 500));
            action.addAnimation(czTools.createScaleAni(0.5f, 0.5f, 1.0f, 1.0f,
                    0, 500));
            action.setFillEnabled(true);
            action.setFillAfter(true);
            m_pRoleR.startAnimation(action);
        } else {
            // Mirror of the branch above for switching to the dog. Here the listener sits on the
            // dog's incoming animation, because aniListenerScale1 only checks the dog's animation.
            iniInfos.g_curRole = 0;
            dm_write("DM_CUR_ROLE", "0");
            roleLayer.addView(m_pRoleR);
            roleLayer.addView(m_pRoleD);

            LayoutParams params = (LayoutParams) m_pRoleR.getLayoutParams();
            LayoutParams tarparam = (LayoutParams) m_pRoleD.getLayoutParams();
            int nX = tarparam.x + tarparam.width / 2 - params.x
                    - params.width / 2;
            int nY = tarparam.y + tarparam.height / 2 - params.y
                    - params.height / 2;

            AnimationSet action = new AnimationSet(true);
            action.addAnimation(czTools.createTransAni(0, 0, nX * 2, nY * 2, 0,
                    500));
            action.addAnimation(czTools.createScaleAni(1.0f, 1.0f, 0.5f, 0.5f,
                    0, 500));
            action.setFillEnabled(true);
            action.setFillAfter(true);
            m_pRoleR.startAnimation(action);
            // The dog's layout moves to the front slot after nX and nY were measured, so the
            // offsets still describe where it came from.
            m_pRoleD.setPos(670, 348, 0.8f, 0.8f, getContext());
            action = new AnimationSet(true);
            action.addAnimation(czTools.createTransAni(nX * 2, nY * 2, 0, 0, 0,
                    500));
            action.addAnimation(czTools.createScaleAni(0.5f, 0.5f, 1.0f, 1.0f,
                    0, 500));
            action.setAnimationListener(aniListenerScale1);
            action.setFillEnabled(true);
            action.setFillAfter(true);
            m_pRoleD.startAnimation(action);
        }
    }

    /**
     * Reveals the bars for the new role: each pops from 0 to 1.1 in 200 ms and aniListenerScale2
     * then settles it. The skill icons are redrawn from the new role's flags.
     */
    private void barOut() {
        View v = getChildByTag(300);
        v.setVisibility(View.VISIBLE);
        Animation action = czTools.createScaleAni(0, 0, 1.1f, 1.1f, 0, 200);
        action.setAnimationListener(aniListenerScale2);
        v.startAnimation(action);

        v = getChildByTag(12000);
        v.setVisibility(View.VISIBLE);
        action = czTools.createScaleAni(0, 0, 1.1f, 1.1f, 0, 200);
        action.setAnimationListener(aniListenerScale2);
        v.startAnimation(action);

        progress.setVisibility(View.VISIBLE);
        action = czTools.createScaleAni(0, 0, 1.1f, 1.1f, 0, 200);
        action.setAnimationListener(aniListenerScale2);
        progress.startAnimation(action);

        for (int i = 0; i < 5; i++) {
            v = getChildByTag(i + 410);
            v.setVisibility(View.VISIBLE);
            if (iniInfos.g_curRole == 0) {
                // Role 0 uses the r1 image set with the dog's flags; role 1 uses the r2 set with
                // the rabbit's flags.
                if (iniInfos.g_bHasSkillD[i] == 1)
                    czTools.ChangePic(getContext(), (ImageView) v, "pyad_skill_r1s"
                            + (i + 1));
                else
                    czTools.ChangePic(getContext(), (ImageView) v, "pyad_skill_r1sbg"
                            + (i + 1));
            } else {
                if (iniInfos.g_bHasSkillR[i] == 1)
                    czTools.ChangePic(getContext(), (ImageView) v, "pyad_skill_r2s"
                            + (i + 1));
                else
                    czTools.ChangePic(getContext(), (ImageView) v, "pyad_skill_r2sbg"
                            + (i + 1));
            }
            action = czTools.createScaleAni(0, 0, 1.1f, 1.1f, 0, 200);
            action.setAnimationListener(aniListenerScale2);
            v.startAnimation(action);
        }
    }

    /**
     * Finishing step shared by the swap and the shop slides. The finished animation is matched
     * against each known view's current animation, and only the matching views react.
     */
    public Animation.AnimationListener aniListenerScale1 = new Animation.AnimationListener() {

        @Override
        public void onAnimationEnd(Animation pAction) {
            {
                View v = getChildByTag(300);
                // equals matches only the exact Animation object, and each view gets its own
                // instance, so one callback never hides the wrong view.
                if (pAction.equals(v.getAnimation())) {
                    v.clearAnimation();
                    v.setVisibility(View.INVISIBLE);
                }
            }
            {
                View v = getChildByTag(12000);
                if (pAction.equals(v.getAnimation())) {
                    v.clearAnimation();
                    v.setVisibility(View.INVISIBLE);
                }
            }
            // The bar's end is where the new role's percent and level number are applied, while
            // the bar is hidden.
            if (pAction.equals(progress.getAnimation())) {
                progress.clearAnimation();
                progress.setVisibility(View.INVISIBLE);
                progress.m_nProgress = iniInfos.g_curRole == 0
                        ? percentD
                        : percentR;
                czImageNumber imageNumber = (czImageNumber) getChildByTag(12000);
                imageNumber.setNumber(1 + (iniInfos.g_curRole == 0
                                ? iniInfos.g_nRoleDLevel
                                : iniInfos.g_nRoleRLevel),
                        "pyad_lv_n",
                        -8);
            }
            // Stops at the first match, because one animation instance belongs to one skill icon.
            for (int i = 0; i < 5; i++) {
                View v = getChildByTag(i + 410);
                if (v != null && pAction.equals(v.getAnimation())) {
                    v.clearAnimation();
                    v.setVisibility(View.INVISIBLE);
                    break;
                }
            }

            {
                // The shop and map buttons only drop their finished slide; their layout was
                // already moved in openShop or closeShop.
                View v = getChildByTag(10000);
                if (pAction.equals(v.getAnimation())) {
                    v.clearAnimation();
                }
            }
            {
                View v = getChildByTag(10001);
                if (pAction.equals(v.getAnimation())) {
                    v.clearAnimation();
                }
            }
            // Fires at the end of the swap animation carrying this listener. The role now in back
            // gets its real back-slot layout, fill-after transforms are dropped, and barOut starts
            // the reveal.
            if (pAction.equals(m_pRoleD.getAnimation())) {
                if (iniInfos.g_curRole == 1)
                    m_pRoleD.setPos(900, 418, 0.4f, 0.4f, getContext());
                else
                    m_pRoleR.setPos(900, 418, 0.4f, 0.4f, getContext());
                m_pRoleD.clearAnimation();
                m_pRoleR.clearAnimation();
                m_pRoleD.invalidate();
                m_pRoleR.invalidate();
                barOut();
            }
        }

        @Override
        public void onAnimationRepeat(Animation pAction) {
            System.out.println("onAnimationRepeat");
        }

        @Override
        public void onAnimationStart(Animation pAction) {
        }
    };

    /**
     * Settle step of barOut's pop-in: each view eases from 1.2 to 1.0 in 100 ms. Only the label's
     * settle is handed on to aniListenerScale3, which unlocks input.
     */
    public Animation.AnimationListener aniListenerScale2 = new Animation.AnimationListener() {

        @Override
        public void onAnimationEnd(Animation pAction) {
            {
                View v = getChildByTag(300);
                if (pAction.equals(v.getAnimation())) {
                    v.clearAnimation();
                    Animation action = czTools.createScaleAni(
                            1.2f, 1.2f,
                            1.0f, 1.0f,
                            0,
                            100);
                    action.setAnimationListener(aniListenerScale3);
                    v.startAnimation(action);
                }
            }
            {
                View v = getChildByTag(12000);
                if (pAction.equals(v.getAnimation())) {
                    v.clearAnimation();
                    Animation action = czTools.createScaleAni(
                            1.2f, 1.2f,
                            1.0f, 1.0f,
                            0,
                            100);
                    // The level digits, bar and skills settle with no listener, so they do not
                    // affect isMoving.
                    v.startAnimation(action);
                }
            }

            if (pAction.equals(progress.getAnimation())) {
                progress.clearAnimation();
                Animation action = czTools.createScaleAni(1.2f,
                        1.2f, 1.0f, 1.0f, 0,
                        100);
                progress.startAnimation(action);
            }

            for (int i = 0; i < 5; i++) {
                View v = getChildByTag(i + 410);
                if (v != null && pAction.equals(v.getAnimation())) {
                    v.clearAnimation();
                    Animation action = czTools.createScaleAni(
                            1.2f, 1.2f, 1.0f,
                            1.0f, 0,
                            100);
                    v.startAnimation(action);
                    break;
                }
            }
        }

        @Override
        public void onAnimationRepeat(Animation pAction) {
            System.out.println("onAnimationRepeat");
        }

        @Override
        public void onAnimationStart(Animation pAction) {
        }
    };
    /**
     * Final step: the label's last animation releases the role transforms and clears isMoving. It
     * also removes an expired no-money notice.
     */
    public Animation.AnimationListener aniListenerScale3 = new Animation.AnimationListener() {

        @Override
        public void onAnimationEnd(Animation pAction) {
            {
                // This is the only place isMoving becomes false, so every locking path must end
                // with a tag-300 animation that carries this listener.
                View v = getChildByTag(300);
                if (pAction.equals(v.getAnimation())) {
                    v.clearAnimation();
                    m_pRoleD.clearAnimation();
                    m_pRoleR.clearAnimation();
                    m_pRoleD.invalidate();
                    m_pRoleR.invalidate();
                    isMoving = false;
                }
            }
            // Removes the notice only if the finished set is still the one on it; a replaced
            // notice was already removed in addNoMoneyNotice.
            if (m_pNoMoney != null && pAction.equals(m_pNoMoney.getAnimation())) {
                removeView(m_pNoMoney);
                m_pNoMoney = null;
            }
        }

        @Override
        public void onAnimationRepeat(Animation pAction) {
            System.out.println("onAnimationRepeat");
        }

        @Override
        public void onAnimationStart(Animation pAction) {
        }
    };
    /**
     * Settles each dialog view from 1.1 to 1.0 in 100 ms after its pop-in from showBuyDlg.
     */
    public Animation.AnimationListener aniListenerScale4 = new Animation.AnimationListener() {

        @Override
        public void onAnimationEnd(Animation pAction) {
            for (int i = 0; i < 3; i++) {
                View v = getChildByTag(i + 1);
                if (v != null && pAction.equals(v.getAnimation())) {
                    v.clearAnimation();
                    Animation action = czTools.createScaleAni(
                            1.1f, 1.1f,
                            1.0f, 1.0f,
                            0,
                            100);
                    v.startAnimation(action);
                    break;
                }
            }
        }

        @Override
        public void onAnimationRepeat(Animation pAction) {
            System.out.println("onAnimationRepeat");
        }

        @Override
        public void onAnimationStart(Animation pAction) {
        }
    };

    /**
     * Releases both roles, the role layer and the shop before the base class cleans up.
     */
    @Override
    public void dealloc() {
        m_pRoleD.dealloc();
        m_pRoleR.dealloc();
        roleLayer.dealloc();
        shopLayer.dealloc();
        super.dealloc();
    }

}
