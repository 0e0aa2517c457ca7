/*
 * Builds the parents' home screen and turns its button taps into messages for avContextHandler.
 * initData lays out a background, an image that Glide then reloads from the network, a foreground
 * picture, and five buttons. Each button gets an id (1–4 and 13) that becomes its view id. The
 * shared buttonEventListener branches on v.getId(), so a button's behaviour is set by the id
 * passed to createButton, not by its image. Each branch first posts message 1000 with zero
 * arguments, and most then post message 1 with a branch-specific first argument.
 */
package wellanor;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import cn.lanbedor.wellanor.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class ParentsHomePage extends pyBaseLayout {

	 /**
	  * Id 1 posts only message 1000. Ids 2, 3, 4 and 5 follow it with message 1 carrying 12, 14,
	  * 13 and 15. Id 13 follows it with message 1 carrying 1. Id 6 opens a fixed web address
	  * through an ACTION_VIEW intent started on the stored context.
	  */
	 private View.OnClickListener buttonEventListener = new View.OnClickListener() {
			
			/**
			 * 按钮回调
			 * */
			public void onClick(View v) {
			if(v.getId() == 1){
				czTools.sendMsg(avContextHandler, 1000,
						0, 0);
				// 评估
				
			} else if (v.getId() == 2) {
				czTools.sendMsg(avContextHandler, 1000,
						0, 0);
				
				czTools.sendMsg(avContextHandler, 1,
						12, 0);
				
			}
			else if (v.getId() == 3) {
				czTools.sendMsg(avContextHandler, 1000,
						0, 0);
				
				czTools.sendMsg(avContextHandler, 1,
						14, 0);
				// 商品列表
				
			}
			else if (v.getId() == 4) {
				czTools.sendMsg(avContextHandler, 1000,
						0, 0);
				
				czTools.sendMsg(avContextHandler, 1,
						13, 0);
				// 学习记录
				
			}
			else if (v.getId() == 5) {
				czTools.sendMsg(avContextHandler, 1000,
						0, 0);
				
				czTools.sendMsg(avContextHandler, 1,
						15, 0);
				
			}
			else if (v.getId() == 6) {
				czTools.sendMsg(avContextHandler, 1000,
						0, 0);
				{
					Uri uri = Uri.parse("http://www.baidu.com");  
					Intent i = new Intent(Intent.ACTION_VIEW, uri);  
					context.startActivity(i);  
				}
				
			}
			else if(v.getId() == 13)
			{
				// 返回
				czTools.sendMsg(avContextHandler, 1000,
						0, 0);
				czTools.sendMsg(avContextHandler, 1,
						1, 0);
			}
	           
		}
		};

	/**
	 * Kept so initData and the listener can reach the context passed to the constructor; the id 6
	 * branch calls startActivity on it.
	 */
	Context context;
    public ParentsHomePage(Context context) {
		super(context);
		this.context = context;
	}

	
	//======================================
	////初始化函数
	//======================================
	public void initData()
	{
		czTools.addPicF(context, 512, 384, R.drawable.pare_home_bg2, -1, 1.00, 1.00, this, 0.5, 0.5);
		// The returned ImageView is kept as the target for the Glide load below.
		ImageView icocell = czTools.addPicF(context, 512, 384, R.drawable.hdandroid, -1, 1.10, 1.10, this, 0.5, 0.5);

		// DiskCacheStrategy.NONE stores nothing on disk, so each build of this page fetches the
		// image from the network again instead of reading a cached copy.
		Glide.with(context).load("http://ipdl.app.example/android/hdandroid.jpg").diskCacheStrategy(DiskCacheStrategy.NONE).into(icocell);

		czTools.addPicF(context, 99, 156, R.drawable.pare_pic_foreground2, -1, 1.00, 1.00, this, 0.0, 0.0);

		//评估
		czTools.createButton(context, 85, 688, R.drawable.pare_btn8_1, R.drawable.pare_btn8_2, 1, this, 0.5, 0.5).setOnClickListener(buttonEventListener);
		//开口说
		czTools.createButton(context, 310, 691, R.drawable.pare_btn2_1, R.drawable.pare_btn2_2, 2, this, 0.5, 0.5).setOnClickListener(buttonEventListener);
		//商品列表
		czTools.createButton(context, 520, 698, R.drawable.pare_btn7_1, R.drawable.pare_btn7_2, 3, this, 0.5, 0.5).setOnClickListener(buttonEventListener);
		//学习计划
		czTools.createButton(context, 720, 698, R.drawable.pare_btn4_1, R.drawable.pare_btn4_2, 4, this, 0.5, 0.5).setOnClickListener(buttonEventListener);

		//返回
		czTools.createButton(context, 930, 58, R.drawable.btnhome, R.drawable.btnhome2, 13, this, 0.5, 0.5).setOnClickListener(buttonEventListener);


	}
	public void dealloc()
	{
		super.dealloc();
	}

	/**
	 * Keeps link navigation inside the WebView: it loads the requested URL itself and returns
	 * true, so no other app is asked to handle it.
	 */
	class MyWebViewClient extends WebViewClient {
		 
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }
	
}
