/*
 * Shows a web page of recommendations inside a scaled WebView, with a background image and a
 * return button drawn over it. initData sets up the WebView with JavaScript on, a bridge object
 * whose method does nothing, and no scrollbars or zoom controls. It sizes the WebView from the
 * app's scale factors, then installs a client that turns links carrying a package name into store
 * intents. Downloads are handed to whatever app handles ACTION_VIEW for the URL. The only button,
 * id 13, posts message 1000 and then message 1 with argument 11.
 */
package wellanor;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;

import cn.lanbedor.wellanor.R;

public class ParentsRecommendPage extends pyBaseLayout {

	 private View.OnClickListener buttonEventListener = new View.OnClickListener() {
	        
		        /**
		         * 按钮回调
		         * */
		        public void onClick(View v) {
		        
		    	if(v.getId() == 13)
		    	{
		    		// 返回
		    		czTools.sendMsg(avContextHandler, 1000,
							0, 0);
					czTools.sendMsg(avContextHandler, 1,
							11, 0);
				}
		           
			}
			};
			
    public ParentsRecommendPage(Context context) {
        super(context);
    }

    public ParentsRecommendPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ParentsRecommendPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public void initData()
	{
    	WebView wbVcPlayer = new WebView(this.getContext());

        WebSettings settings = wbVcPlayer.getSettings();
    	settings.setJavaScriptEnabled(true);
    	// Exposes JSInterface to page scripts under the name register_js; its makeatoast method
    	// has an empty body, so calls from the page have no effect.
    	wbVcPlayer.addJavascriptInterface(new JSInterface(), "register_js"); 
	   	wbVcPlayer.setHorizontalScrollBarEnabled(false);
	   	wbVcPlayer.setHorizontalScrollbarOverlay(false);
	   	wbVcPlayer.setVerticalScrollBarEnabled(false);
	   	wbVcPlayer.setVerticalScrollbarOverlay(false);
	   	wbVcPlayer.setScrollbarFadingEnabled(false);
        settings.setBuiltInZoomControls(false);
	    // Instead of downloading inside the WebView, the download URL is passed to startActivity
	    // as an ACTION_VIEW intent for another app to open.
	    wbVcPlayer.setDownloadListener(new DownloadListener() {  
  
            @Override  
            public void onDownloadStart(String url, String userAgent,  
                    String contentDisposition, String mimetype,  
                    long contentLength) {  
                Uri uri = Uri.parse(url);  
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
                ParentsRecommendPage.this.getContext().startActivity(intent);  
            }  
        }); 
	    AbsoluteLayout.LayoutParams vcLayoutParams;
		// With g_appEqualRatio set, both sides use g_nScale, so the 924×662 box keeps its shape;
		// otherwise width and height are stretched separately by g_nScaleX and g_nScaleY. For
		// example, g_nScale 1.5 gives 1386×993. The position comes from getTransPosX/Y using
		// design coordinates 50 and 60 together with the scaled size.
		if(pyApp.g_appEqualRatio)
	    vcLayoutParams = new AbsoluteLayout.LayoutParams(
	    		(int) (924 * theApp.g_nScale), (int) (662 * theApp.g_nScale), 
	    		czTools.getTransPosX(this.getContext() , (int)50 , (int) (924 * theApp.g_nScale) , 0), 
	    		czTools.getTransPosY(this.getContext() , (int)60 , (int) (662 * theApp.g_nScale) , 0));
		else
			vcLayoutParams = new AbsoluteLayout.LayoutParams(
		    		(int) (924 * theApp.g_nScaleX), (int) (662 * theApp.g_nScaleY), 
		    		czTools.getTransPosX(this.getContext() , (int)50 , (int) (924 * theApp.g_nScaleX) , 0), 
		    		czTools.getTransPosY(this.getContext() , (int)60 , (int) (662 * theApp.g_nScaleY) , 0));
		wbVcPlayer.loadUrl("http://ipdl.app.example/recommend/android/andmi.htm");
		wbVcPlayer.setWebViewClient(new WebViewClient() {  
	        @Override  
	        public boolean shouldOverrideUrlLoading(WebView view, String url) {  
	        	System.out.println("go to url:" + url );
	        	// A URL containing ?pkgname= is not loaded; everything after that marker becomes
	        	// the package name. For page.htm?pkgname=a.b.c, packname is a.b.c. Any later
	        	// parameters stay attached, so ?pkgname=a.b&x=1 gives a.b&x=1.
	        	if (url.indexOf("?pkgname=") != -1) {
					String param = "?pkgname=";
					int len = param.length();
					String packname = url.substring(url.indexOf("?pkgname=")+len);
					System.out.println("get packname:" + packname );

					Intent i = new Intent(Intent.ACTION_VIEW); // view表示显示数据
					i.setData(Uri.parse("market://details?id=" + packname));
					// Without a store app there is nothing to open the link.
					try {
						getContext().startActivity(i);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
	        		// Returning true tells the WebView the URL was handled, so it does not
	        		// navigate to the pkgname link itself.
	        		return true;
				}
	            // Any other link loads in this same WebView rather than in an external browser.
	            view.loadUrl(url);  
	            return true;  
	        }  
		});  
        // Later children of this layout draw above earlier ones, so the background picture added
        // next is layered over the WebView, and the return button over both.
        this.addView(wbVcPlayer,vcLayoutParams);
        //设置背景图片
        czTools.addPicF(this.getContext(), 512, 384, R.drawable.pare_bgweibo, -1, 1.00, 1.00, this, 0.5 ,0.5);
        //返回
 		czTools.createButton(this.getContext(), 930, 58, R.drawable.btnhome, R.drawable.btnhome2, 13, this, 0.5, 0.5).setOnClickListener(buttonEventListener);
	}
    public void dealloc()
    {
    	super.dealloc();
    }


	private final class JSInterface {

        //对象方法
        @JavascriptInterface
        public void makeatoast(String text) {
	    }
    }

    
}
