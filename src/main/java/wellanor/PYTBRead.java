/*
 * Shows a board with four tone images and a set of word-action images, and plays through them with
 * a grow-then-shrink animation and sound. A click or showThis starts a step through touchWord or
 * autotouch. aniListenerScale1 catches the end of the grow half and starts the shrink half with an
 * 800 ms hold. aniListenerScale2 catches the end of that hold and picks the next step. The
 * callbacks share m_nCurrentAct, m_nActIndex and the two flags, and every path looks views up by
 * tag, so initData must run after m_pWordInfo is set and before showThis or any click.
 */
package wellanor;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;

import cn.lanbedor.wellanor.R;

public class PYTBRead extends pyBaseLayout {

    // Tags: base+0x05..0x08 are the four tone images, base+0x09.. the word actions; gray copies sit at +1000
    private static final int PYTBREAD_TAG_BASE = 200000;

    /**
     * True from a click until the clicked tone or word group finishes; clicks that arrive
     * meanwhile are ignored. Auto-run never sets it.
     */
    private boolean m_bAction = false;
    /**
     * True from showThis until the last word action has played, a click interrupts it, or hideThis
     * runs; while true, m_nCurrentAct also counts the four tones ahead of the words.
     */
    private boolean m_bAutoRun = false;

    /**
     * Step now playing: in auto-run 0..3 are the tones and 4+i is word action i, so the word's tag
     * is base+0x05+m_nCurrentAct; after a click it is the word index i itself.
     */
    private int m_nCurrentAct;
    /**
     * Which sequence runs: 0 a tone, 1 the first word group (and every auto-run word), 2 the
     * second word group.
     */
    private int m_nActIndex;

    /**
     * Must be set before initData; supplies fourName, the two group counts and the wordAction
     * array indexed 0..count1+count2-1.
     */
    public PYWordInfo  m_pWordInfo;

    /**
     * At most one sound plays at a time, because each new step stops and releases the previous
     * player first.
     */
    private MediaPlayer wordPlayer;

    private OnClickListener buttonEventListener = new OnClickListener() {
        public void onClick(View v) {
            int id = v.getId();
            View gray;
            // Tone image clicked: it grows once and plays its sound, and no word follows because
            // m_nActIndex is 0.
            if(id>=PYTBREAD_TAG_BASE+0x05 && id<=PYTBREAD_TAG_BASE+0x08)
            {
                if(m_bAction==false)
                {
                    // A click takes over from auto-run: pending animations and sound are dropped
                    // and auto-run ends.
                    if(m_bAutoRun==true)
                    {
                        clearAllActions();
                        m_bAutoRun = false;
                    }
                    m_nActIndex = 0;
                    m_bAction = true;
                    AnimationSet animationSet = new AnimationSet(true);
                    animationSet.addAnimation(czTools.createTransAni(0,0,-8,-20,0,200));
                    animationSet.addAnimation(czTools.createScaleAni(1, 1, 1.5f, 1.5f, 0, 200));
                    animationSet.setAnimationListener(aniListenerScale1);
                    // The end of this set reaches aniListenerScale1, which starts the return half.
                    v.startAnimation(animationSet);

                    // The gray copy gets a mirrored offset and no listener, so only the colored
                    // image drives the sequence.
                    gray = getChildByTag(id+1000);
                    animationSet = new AnimationSet(true);
                    animationSet.addAnimation(czTools.createTransAni(0,0,-8,20,0,200));
                    animationSet.addAnimation(czTools.createScaleAni(1, 1, 1.5f, 1.5f, 0, 200));
                    gray.startAnimation(animationSet);

                    if(wordPlayer != null)
                    {
                        wordPlayer.stop();
                        wordPlayer.release();
                        wordPlayer = null;
                    }

                    // The tone sound resource is fourName followed by 1..4; for example, tag
                    // base+0x07 gives fourName+"3".
                    int wordsound = getContext().getResources().getIdentifier(m_pWordInfo.fourName + (id-PYTBREAD_TAG_BASE-0x04), "raw", getContext().getPackageName());
                    wordPlayer = MediaPlayer.create(getContext(), wordsound);
                    wordPlayer.start();
                }
            }
            else if(id>=PYTBREAD_TAG_BASE+0x09 && id<PYTBREAD_TAG_BASE+0x09+m_pWordInfo.wordActionCount1)
            {
                if(m_bAction==false)
                {
                    if(m_bAutoRun==true)
                    {
                        clearAllActions();
                        m_bAutoRun = false;
                    }
                    
                    m_nActIndex = 1;
                    m_nCurrentAct = 0;
                    m_bAction = true;
                    touchWord(m_nCurrentAct);
                }
            }
            else if(id>=PYTBREAD_TAG_BASE+0x09+m_pWordInfo.wordActionCount1 && id<PYTBREAD_TAG_BASE+0x09+m_pWordInfo.wordActionCount1+m_pWordInfo.wordActionCount2)
            {
                if(m_bAction==false)
                {
                    if(m_bAutoRun==true)
                    {
                        clearAllActions();
                        m_bAutoRun = false;
                    }

                    m_nActIndex = 2;
                    m_nCurrentAct = m_pWordInfo.wordActionCount1;
                    m_bAction = true;
                    touchWord(m_nCurrentAct);
                }
            }

        }
    };

    /**
     * End of the grow half: it finds the image the animation belonged to and starts that image's
     * shrink plus an 800 ms still phase, handled by aniListenerScale2. The gray copy shrinks back
     * without a listener.
     */
    public Animation.AnimationListener aniListenerScale1 =  new Animation.AnimationListener(){
        public void onAnimationEnd(Animation animation) {
            int index1;
            int grayTag = 0;
            View v;
            // Matching on the animation object tells which of the four tones finished; for a word
            // step none matches and grayTag stays 0.
            for(index1=0; index1<4; index1++)
            {
                v = getChildByTag(PYTBREAD_TAG_BASE+0x05+index1);
                if(v != null && animation.equals(v.getAnimation()))
                {
                    v.clearAnimation();
                    AnimationSet animationSet = new AnimationSet(true);
                    animationSet.addAnimation(czTools.createTransAni(-8,-20,0,0,0,200));
                    animationSet.addAnimation(czTools.createScaleAni(1.5f, 1.5f, 1, 1, 0, 200));
                    animationSet.addAnimation(czTools.createTransAni(0,0,0,0,0,800));
                    animationSet.setAnimationListener(aniListenerScale2);
                    v.startAnimation(animationSet);

                    grayTag = index1+PYTBREAD_TAG_BASE+0x05+1000;
                    break;
                }
            }
            v = getChildByTag(grayTag);
            if(v != null)
            {
                v.clearAnimation();
                AnimationSet animationSet = new AnimationSet(true);
                animationSet.addAnimation(czTools.createTransAni(-8,20,0,0,0,200));
                animationSet.addAnimation(czTools.createScaleAni(1.5f, 1.5f, 1, 1, 0, 200));
                v.startAnimation(animationSet);
            }

            // Word step: in auto-run m_nCurrentAct includes the four tones, so 4 is subtracted.
            // For example, auto-run value 6 means word 2, tag base+0x0B.
            if(m_nActIndex>0)
            {
                index1 = m_nCurrentAct;
                if(m_bAutoRun==true)
                    index1 -= 0x04;

                v = PYTBRead.this.getChildByTag(index1+PYTBREAD_TAG_BASE+0x09);
                if(v != null)
                {
                    v.clearAnimation();
                    AnimationSet animationSet = new AnimationSet(true);
                    animationSet.addAnimation(czTools.createTransAni(-8,-20,0,0,0,200));
                    animationSet.addAnimation(czTools.createScaleAni(1.5f, 1.5f, 1, 1, 0, 200));
                    animationSet.addAnimation(czTools.createTransAni(0,0,0,0,0,800));
                    animationSet.setAnimationListener(aniListenerScale2);
                    v.startAnimation(animationSet);
                }

                v = getChildByTag(index1+PYTBREAD_TAG_BASE+0x09+1000);
                if(v != null)
                {
                    v.clearAnimation();
                    AnimationSet animationSet = new AnimationSet(true);
                    animationSet.addAnimation(czTools.createTransAni(-8,20,0,0,0,200));
                    animationSet.addAnimation(czTools.createScaleAni(1.5f, 1.5f, 1, 1, 0, 200));
                    v.startAnimation(animationSet);
                }
            }
        }
        
        public void onAnimationRepeat(Animation animation) {
            System. out.println("onAnimationRepeat");
        }

        public void onAnimationStart(Animation animation) {
        }
    };

    /**
     * End of the shrink-and-hold half: starts the next step or ends the sequence.
     */
    public Animation.AnimationListener aniListenerScale2 =  new Animation.AnimationListener(){
        public void onAnimationEnd(Animation animation) {
            View v;
            if(m_bAutoRun==true)
            {
                // Auto-run tones: after tone 3 the increment gives 4, and autotouch(4) hands over
                // to word 0.
                if(m_nCurrentAct<0x04)
                {
                    v = PYTBRead.this.getChildByTag(m_nCurrentAct+PYTBREAD_TAG_BASE+0x05);
                    if(v != null && animation.equals(v.getAnimation()))
                    {
                        // Moved on before clearAnimation: clearing a set whose end is being
                        // reported ends it again, and that nested call must not match.
                        m_nCurrentAct++;
                        v.clearAnimation();
                        autotouch(m_nCurrentAct);
                    }
                }
                else
                {
                    // Auto-run word: tag base+0x05+m_nCurrentAct equals base+0x09 plus the word
                    // index.
                    v = PYTBRead.this.getChildByTag(m_nCurrentAct+PYTBREAD_TAG_BASE+0x05);
                    if(v != null && animation.equals(v.getAnimation()))
                    {
                        m_nCurrentAct++;
                        v.clearAnimation();
                    
                        // Type 2 entries are shown but never animated, so they are stepped over,
                        // up to the end.
                        while(m_nCurrentAct-0x04 < m_pWordInfo.wordActionCount1+m_pWordInfo.wordActionCount2
                                && m_pWordInfo.wordAction[m_nCurrentAct-0x04].type==2)
                            m_nCurrentAct++;
    
                        // All words are done, so auto-run ends; m_nActIndex stays 1 and m_bAction
                        // was never set.
                        if(m_nCurrentAct-0x04 == m_pWordInfo.wordActionCount1+m_pWordInfo.wordActionCount2)
                        {
                            m_bAutoRun = false;
                            return;
                        }
    
                        autotouch(m_nCurrentAct);
                    }
                }
            }
            else
            {
                // A tone clicked by hand ends here, which releases m_bAction.
                for(int index1=0; index1<4; index1++)
                {
                    v = getChildByTag(index1+PYTBREAD_TAG_BASE+0x05);
                    if(v != null && animation.equals(v.getAnimation()))
                    {
                        v.clearAnimation();
                    
                        m_bAction = false;
                        break;
                    }
                }
                
                // A word step of a clicked group moves on to the next entry of the same group.
                v = getChildByTag(m_nCurrentAct+PYTBREAD_TAG_BASE+0x09);
                if(v != null && animation.equals(v.getAnimation()))
                {
                    m_nCurrentAct++;
                    v.clearAnimation();
                    
                    // Type 2 entries are stepped over, up to the end of the group.
                    while(m_nCurrentAct < (m_nActIndex==1 ? m_pWordInfo.wordActionCount1 : m_pWordInfo.wordActionCount1+m_pWordInfo.wordActionCount2)
                            && m_pWordInfo.wordAction[m_nCurrentAct].type==2)
                        m_nCurrentAct++;
                    
                    // When the group's end is reached, m_bAction is released so clicks work again.
                    if(m_nActIndex==1)
                    {
                        if(m_nCurrentAct==m_pWordInfo.wordActionCount1)
                        {
                            m_bAction = false;
                            return;
                        }
                    }
                    else if(m_nActIndex==2)
                    {
                        if(m_nCurrentAct==m_pWordInfo.wordActionCount1+m_pWordInfo.wordActionCount2)
                        {
                            m_bAction = false;
                            return;
                        }
                    }
                    
                    // Starts the next word; its grow and shrink halves bring control back to this
                    // listener.
                    touchWord(m_nCurrentAct);
                }
                
            }
        }
        
        public void onAnimationRepeat(Animation animation) {
            System. out.println("onAnimationRepeat");
        }

        public void onAnimationStart(Animation animation) {
        }
    };
    /**
     * Builds the board, the four tone images and every word image, each as an addPicF_gray copy
     * placed under a colored one at the same spot, and then makes the colored ones clickable.
     */
    public void initData()
    {
        czTools.addPicF(getContext(), 513, 298, R.drawable.sishengboard2, -1, 1.0, 1.0, this, 0.5, 0.5);

        // Gray copies are added before their colored twins, so the colored image is drawn on top.
        czTools.addPicF_gray(getContext(), 380, 166, m_pWordInfo.fourName + "1", PYTBREAD_TAG_BASE+1000+0x05, 1, 1.0, this, 0.5, 0.5);
        czTools.addPicF_gray(getContext(), 635, 166, m_pWordInfo.fourName + "2", PYTBREAD_TAG_BASE+1000+0x06, 1, 1.0, this, 0.5, 0.5);
        czTools.addPicF_gray(getContext(), 380, 427, m_pWordInfo.fourName + "3", PYTBREAD_TAG_BASE+1000+0x07, 1, 1.0, this, 0.5, 0.5);
        czTools.addPicF_gray(getContext(), 635, 427, m_pWordInfo.fourName + "4", PYTBREAD_TAG_BASE+1000+0x08, 1, 1.0, this, 0.5, 0.5);
        czTools.addPicF(getContext(), 380, 166, m_pWordInfo.fourName + "1", PYTBREAD_TAG_BASE+0x05, 1, 1.0, this, 0.5, 0.5);
        czTools.addPicF(getContext(), 635, 166, m_pWordInfo.fourName + "2", PYTBREAD_TAG_BASE+0x06, 1, 1.0, this, 0.5, 0.5);
        czTools.addPicF(getContext(), 380, 427, m_pWordInfo.fourName + "3", PYTBREAD_TAG_BASE+0x07, 1, 1.0, this, 0.5, 0.5);
        czTools.addPicF(getContext(), 635, 427, m_pWordInfo.fourName + "4", PYTBREAD_TAG_BASE+0x08, 1, 1.0, this, 0.5, 0.5);

        for(int index=0; index<m_pWordInfo.wordActionCount1+m_pWordInfo.wordActionCount2; index++)
        {
            PYWordActionInfo  pa = m_pWordInfo.wordAction[index];

            // The word's y is taken as 768-pa.y, so a larger pa.y places the image higher.
            czTools.addPicF_gray(getContext(), pa.x, 768-pa.y, pa.resName, PYTBREAD_TAG_BASE+0x09+1000+index, 1.0, 1.0, this, 0.5, 0.5);

            czTools.addPicF(getContext(), pa.x, 768-pa.y, pa.resName, PYTBREAD_TAG_BASE+0x09+index, 1.0, 1.0, this, 0.5, 0.5);
        }
        
        // Tags base+0x05 .. base+0x08+count cover the tones and all words in one run, because
        // words begin at base+0x09; gray copies get no listener.
        for(int index1=0; index1<4+m_pWordInfo.wordActionCount1+m_pWordInfo.wordActionCount2; index1++)
        {
            View v = getChildByTag(PYTBREAD_TAG_BASE+0x05+index1);
            v.setFocusable(true);
            v.setClickable(true);
            v.setOnClickListener(buttonEventListener);
        }
    }
    /**
     * Both flags are cleared first, so the auto-run branch of aniListenerScale2 stops advancing
     * and a later click starts fresh; then sound and animations stop.
     */
    public void hideThis()
    {
        m_bAutoRun = false;
        m_bAction = false;
        clearAllActions();
        setVisibility(View.INVISIBLE);
    }
    /**
     * Starts auto-run from tone 0: the four tones, then the words of both groups in order,
     * skipping type 2. m_bAction is left as it is.
     */
    public void showThis()
    {
        m_nCurrentAct = 0;
        m_bAutoRun = true;
        
        autotouch(m_nCurrentAct);
        setVisibility(View.VISIBLE);
    }
    /**
     * Runs auto-run step index. Steps 0..3 grow a tone and play fourName+(index+1), so index 2
     * plays fourName+"3". Steps 4 and up play word index-4 through touchWord.
     */
    private void autotouch(int index)
    {
        if(index<0x04)
        {
            int id = PYTBREAD_TAG_BASE + 0x05 + index;
            View v = PYTBRead.this.getChildByTag(id);
            m_nActIndex = 0;
            AnimationSet animationSet = new AnimationSet(true);
            animationSet.addAnimation(czTools.createTransAni(0,0,-8,-20,0,200));
            animationSet.addAnimation(czTools.createScaleAni(1, 1, 1.5f, 1.5f, 0, 200));
            animationSet.setAnimationListener(aniListenerScale1);
            v.startAnimation(animationSet);

            View gray = getChildByTag(id+1000);
            animationSet = new AnimationSet(true);
            animationSet.addAnimation(czTools.createTransAni(0,0,-8,20,0,200));
            animationSet.addAnimation(czTools.createScaleAni(1, 1, 1.5f, 1.5f, 0, 200));
            gray.startAnimation(animationSet);

            if(wordPlayer != null)
            {
                wordPlayer.stop();
                wordPlayer.release();
                wordPlayer = null;
            }

            int wordsound = getContext().getResources().getIdentifier(m_pWordInfo.fourName + (index+1), "raw", getContext().getPackageName());
            wordPlayer = MediaPlayer.create(getContext(), wordsound);
            wordPlayer.start();
        }
        else
        {
            m_nActIndex = 1;
            touchWord(index-0x04);
        }
    }
    /**
     * Starts word nIndex. Type 2 entries are stepped over first and m_nCurrentAct moves with them,
     * so the callbacks match the word actually animated; the gray copy mirrors the grow.
     */
    private void touchWord(int nIndex)
    {
        int index = nIndex;
        while(m_pWordInfo.wordAction[index].type==2)
        {
            index++;
            m_nCurrentAct++;
        }

        int id = PYTBREAD_TAG_BASE + 0x09 + index;
        View v = PYTBRead.this.getChildByTag(id);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(czTools.createTransAni(0,0,-8,-20,0,200));
        animationSet.addAnimation(czTools.createScaleAni(1, 1, 1.5f, 1.5f, 0, 200));
        animationSet.setAnimationListener(aniListenerScale1);
        v.startAnimation(animationSet);

        View gray = getChildByTag(id+1000);
        animationSet = new AnimationSet(true);
        animationSet.addAnimation(czTools.createTransAni(0,0,-8,20,0,200));
        animationSet.addAnimation(czTools.createScaleAni(1, 1, 1.5f, 1.5f, 0, 200));
        gray.startAnimation(animationSet);

        // Only type 1 words have a sound; other types that are not 2 animate silently.
        if(m_pWordInfo.wordAction[index].type==1)
        {
            if(wordPlayer != null)
            {
                wordPlayer.stop();
                wordPlayer.release();
                wordPlayer = null;
            }

            int wordsound = getContext().getResources().getIdentifier(m_pWordInfo.wordAction[index].voiceName, "raw", getContext().getPackageName());
            wordPlayer = MediaPlayer.create(getContext(), wordsound);
            wordPlayer.start();
        }
    }
    /**
     * Stops the sound and drops the animations on every colored and gray tone and word view; each
     * tag is dereferenced, so initData must have run.
     */
    public void clearAllActions()
    {
        if(wordPlayer != null)
        {
            wordPlayer.stop();
            wordPlayer.release();
            wordPlayer = null;
        }
        for(int index=0; index<4+m_pWordInfo.wordActionCount1+m_pWordInfo.wordActionCount2; index++)
        {
            int id = PYTBREAD_TAG_BASE+0x05+index;
            getChildByTag(id).clearAnimation();
            getChildByTag(id+1000).clearAnimation();
        }
    }
    public PYTBRead(Context context) {
        super(context);
    }

    public PYTBRead(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PYTBRead(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    /**
     * Releases any player still held once the base teardown is done.
     */
    @Override
    public void dealloc()
    {
        super.dealloc();
        if(wordPlayer != null)
        {
            wordPlayer.stop();
            wordPlayer.release();
            wordPlayer = null;
        }
    }
}
