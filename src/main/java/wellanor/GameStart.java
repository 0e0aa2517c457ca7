/*
 * Start screen that plays a bundled video under a bottom privacy bar and gates use on a privacy
 * agreement. initData adds the video and the bar, and either privacy link pauses playback and
 * opens a dimmed, centred dialog. Agreeing stores 1 under privacy_agree, ticks checkBox, closes
 * the dialog and resumes the video. Refusing stores 0, stops the video and ends the app after 1.5
 * seconds. Two text links load policy text from assets on a worker thread and show it in the
 * dialog; when the video ends or fails it is removed and avContextHandler is notified.
 */
package wellanor;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.lanbedor.wellanor.R;

import privacy.PrivacyCenter;

public class GameStart extends pyBaseLayout {
    public GameStart(Context context) {
        super(context);
    }

    @Override
    public void initData() {
        Uri uri = Uri.parse("android.resource://" + getContext().getPackageName() + "/" + R.raw.game_video);
        addVideo(uri);
        addStartPrivacy();//default start
    }

    /**
     * Static, so every instance shares it, and the dialog listeners read it to pause, resume or
     * stop playback. It is null once playback has ended or failed.
     */
    static public CzVideoView videoView;
    void addStartPrivacy( ) {
        int width = theApp.g_nScreenWidth;
        RelativeLayout start_privacy = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.home_privacy,null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width,RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM , RelativeLayout.TRUE);
        addView(start_privacy,params);

        // findViewById searches this whole layout, so it finds both links inside the inflated bar.
        // Each link pauses a playing video before opening the dialog.
        findViewById(R.id.show_privacy).setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                if(videoView!=null&&videoView.isPlaying()){
                    videoView.pause();
                }
                addPrivacy();
            }
        });
        findViewById(R.id.show_privacy2).setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                if(videoView!=null&&videoView.isPlaying()){
                    videoView.pause();
                }
                addPrivacy();
            }
        });
    }

    void addPrivacy( ){
        // A clickable, half-transparent black layer over the whole screen keeps touches from
        // reaching the views beneath it.
        final RelativeLayout privacy_gray = new RelativeLayout(getContext());
        privacy_gray.setClickable(true);
        privacy_gray.setBackgroundColor(Color.parseColor("#000000"));
        privacy_gray.setAlpha(0.5f);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(theApp.g_nScreenWidth , theApp.g_nScreenHeight);
        addView(privacy_gray , params);

        final pyBaseLayout privacy_root = new pyBaseLayout(getContext());
        // The dialog is 720 scaled units wide in landscape, 480 in portrait, and 600 units high.
        // E.g. a 1280x720 screen with scaleX 1.25 and scaleY 1.0 gives 900x600, placed at offset
        // (190, 60).
        int width = (int) ((theApp.g_nScreenWidth > theApp.g_nScreenHeight ? (720.0 * theApp.g_nScaleX) : (480.0 * theApp.g_nScaleX)));
        int height = (int) (600.0 * theApp.g_nScaleY);
        privacy_root.setLayoutParams(new ViewGroup.LayoutParams(width,height));
        int offsetX = (int) ((theApp.g_nScreenWidth - width) * 0.5f);
        int offsetY = (int) ((theApp.g_nScreenHeight - 600.0f * theApp.g_nScaleY) * 0.5);
        privacy_root.setX(offsetX);
        privacy_root.setY(offsetY);

        LinearLayout privacy = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.layout_privacy_pro,null);
        privacy_root.addView(privacy);
        addView(privacy_root);
        privacy_root.bringToFront();

        findViewById(R.id.btn_agree).setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                // Posted so the checkbox update and the view removal run after this click has
                // finished dispatching.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        ((CheckBox) findViewById(R.id.checkBox)).setChecked(true);
                        removeView(privacy_gray);
                        removeView(privacy_root);
                    }
                });

                // commit writes the flag synchronously, so the stored choice is saved before
                // playback resumes.
                SharedPreferences.Editor editor = getContext().getSharedPreferences("privacy_agree", Context.MODE_PRIVATE).edit();
                editor.putInt("privacy_agree", 1);
                editor.commit();
                if(videoView!=null && !videoView.isPlaying()) videoView.start();
            }
        });

        findViewById(R.id.btn_disagree).setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = getContext().getSharedPreferences("privacy_agree", Context.MODE_PRIVATE).edit();
                editor.putInt("privacy_agree", 0);
                editor.commit();
                // The choice is stored first. The removal, toast and stop are then posted to run
                // after this click returns.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        removeView(privacy_gray);
                        removeView(privacy_root);
                        Toast toast = Toast.makeText(getContext(),"请您同意隐私政策，否则无法处理网络请求",Toast.LENGTH_SHORT);
                        toast.show( );
                        if(videoView!=null) videoView.stopPlayback();
                        // The 1500 ms delay leaves the toast on screen before the Activity
                        // finishes and System.exit ends the process. The context must be an
                        // Activity.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ((Activity) getContext()).finish();
                                System.exit(0);
                            }
                        },1500);
                    }
                });
            }
        });


        final TextView yszc = (TextView) privacy.findViewById(R.id.yszc);
        yszc.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asset text is read on a worker thread, and the result is handed back to the UI
                // thread because views may only be changed there.
                new Thread(){
                    @Override
                    public void run() {
                        super.run();
                        PrivacyCenter mPc = new PrivacyCenter(getContext());
                        final String txt = mPc.initAssets("yszc.txt");
                        ((Activity)getContext()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                final TextView tv = (TextView) findViewById(R.id.xq_content);
                                tv.setText(txt);
                                tv.setVisibility(VISIBLE);
                                // Waits 300 ms so the newly shown text is laid out and its top is
                                // known before scrolling. The target stops 50 px above it, e.g. a
                                // top of 800 scrolls to 750.
                                postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        ScrollView sv = (ScrollView) findViewById(R.id.scrollView);
                                        sv.smoothScrollTo(sv.getScrollX(),tv.getTop()-50);
                                    }
                                },300);
                            }
                        });

                    }
                }.start();
            }
        });

        // Same flow as the link above but with yhxy.txt, using the same xq_content view, so either
        // text replaces the other.
        final TextView yhxy = (TextView) privacy.findViewById(R.id.yhxy);
        yhxy.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                new Thread(){
                    @Override
                    public void run() {
                        super.run();
                        PrivacyCenter mPc = new PrivacyCenter(getContext());
                        final String txt = mPc.initAssets("yhxy.txt");
                        ((Activity)getContext()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                final TextView tv = (TextView) findViewById(R.id.xq_content);
                                tv.setText(txt);
                                tv.setVisibility(VISIBLE);
                                postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        ScrollView sv = (ScrollView) findViewById(R.id.scrollView);
                                        sv.smoothScrollTo(sv.getScrollX(),tv.getTop()-50);
                                    }
                                },300);
                            }
                        });
                    }
                }.start();
            }
        });
    }

    private void addVideo(Uri uri) {

        videoView = new CzVideoView(getContext());
        videoView.setVideoURI(uri);

        // Lays the video out on a 1024x768 base. With g_appEqualRatio one scale keeps the ratio,
        // e.g. g_nScale 1.5 gives 1536x1152; otherwise width and height scale separately. Both
        // cases are placed at the app's width and height offsets.
        AbsoluteLayout.LayoutParams lp = pyApp.g_appEqualRatio ?
                new AbsoluteLayout.LayoutParams((int) (1024 * theApp.g_nScale), (int) (768 * theApp.g_nScale), theApp.g_nWidthOffset, theApp.g_nHeightOffset) :
                new AbsoluteLayout.LayoutParams((int)(1024 * theApp.g_nScaleX), (int)(768 * theApp.g_nScaleY), theApp.g_nWidthOffset, theApp.g_nHeightOffset);

        addView(videoView,lp);
        // Playback starts right away, before the listeners below are set.
        videoView.start();

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                mediaPlayer.stop();
                // Removal is posted rather than done inside the completion callback. The field is
                // cleared so the dialog listeners and pause/resume skip the video.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        removeView(videoView);
                        videoView = null;
                        czTools.sendMsg(avContextHandler,1,1,0);
                    }
                });
            }
        });
        // Returning true marks the error handled, so VideoView shows no error dialog of its own.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                removeView(videoView);
                videoView = null;
                czTools.sendMsg(avContextHandler,1,1,0);
                return true;
            }
        });
    }

    @Override
    public void pause() {
        super.pause();
        if(videoView==null)return;
        videoView.pause();
        // videoPt, an inherited field, holds the position resume seeks back to.
        videoPt = videoView.getCurrentPosition();
    }

    @Override
    public void resume() {
        // Only when the inherited m_bIsStop flag is set and the video still exists is the source
        // set again, playback restarted and the saved position restored. super.resume runs
        // afterwards in every case.
        if(m_bIsStop&&videoView!=null){
            Uri uri = Uri.parse("android.resource://" + getContext().getPackageName() + "/" + R.raw.game_video);
            videoView.setVideoURI(uri);
            videoView.start();
            videoView.seekTo(videoPt);
        }
        super.resume();
    }
}
