/*
 * Builds and runs a vertically scrolling shop list for one role, reading and writing the shared
 * pyApp.g_iniInfos object. createShopItem picks the item array and wear indices for role 0 or the
 * other role and lays out the sell items. Touch events passed to touche are handled as follows: a
 * vertical swipe of 64 pixels or more slides the list one step, and a tap buys an item or toggles
 * whether it is worn. Buying and wearing update gold, bought flags and wear indices, persist them
 * with dm_write and send messages to shopHandler. The isMoving flag blocks new slides until the
 * animation listener calls actionEnd, which rebuilds the visible window.
 */
package wellanor;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AbsoluteLayout;

import cn.lanbedor.wellanor.R;

public class PYADMainShop extends pyBaseLayout{
	
	/**
	 * Holds the same object as pyApp.g_iniInfos, so gold, bought flags and wear indices changed
	 * here land in that shared object.
	 */
	private PYStructInfo iniInfos;
	
	private Handler shopHandler;
	
	private boolean _isTouchScreen = false;
	private boolean isMoving = false;
	private boolean isDirectUp = false;
	private boolean isHasMoved = false;
	
	/**
	 * _lastPointY is the y where the current touch began; _directPerMoved2 holds the swipe sign,
	 * +1, -1 or 0.
	 */
	private int _lastPointY,_directPerMoved2;
	
	/**
	 * Index into roleArr of the item drawn at design y 255; the window handled everywhere spans
	 * this index minus one to plus three.
	 */
	private int m_curTopShop = 0;
	private int m_curRole;
	private int m_nBuyItemId;
	
	/**
	 * Indices of the worn item for type 1 items and for all other types; -1 means none is worn.
	 */
	private int roleWear = -1;
	private int roleWearh  = -1;
	
	private PYADshopInfo[] roleArr;
	
	private View m_pNoMoney;

	public PYADMainShop(Context context) {
		super(context);
		iniInfos = pyApp.g_iniInfos;
	}
	
	public PYADMainShop(Context context, AttributeSet attrs) {
		super(context, attrs);
		iniInfos = pyApp.g_iniInfos;
	}
	
	public PYADMainShop(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		iniInfos = pyApp.g_iniInfos;
	}
	
	public void setShopHandler(Handler sH){
		shopHandler = sH;
	}

	/**
	 * Resets the list to the top. Role 0 takes g_adDogSells and the wear indices ending in D, and
	 * any other role takes those ending in R. The first four entries go at design y 255, 555, 855
	 * and 1155, so roleArr needs at least four entries.
	 */
	public void createShopItem(int curRole){
		removeAllViews();
		m_curRole = curRole;
		m_curTopShop = 0;
		if(m_curRole == 0){
			roleArr = iniInfos.g_adDogSells;
			roleWear = iniInfos.g_nWearD;
			roleWearh = iniInfos.g_nWearDh;
		}
		else{
			roleArr = iniInfos.g_adRabbitSells;
			roleWear = iniInfos.g_nWearR;
			roleWearh = iniInfos.g_nWearRh;
		}
		for(int i = 0;i<4;i++){
			PYADSellItem sItem = new PYADSellItem(getContext());
			// Ids are index plus one, matching the getChildByTag(i+1) lookups used throughout.
			sItem.setId(i+1);
			sItem.setItem(roleArr[i].picName, roleArr[i].price);

			addView(sItem);
			sItem.m_n1024Posy = 255+i*300;
			sItem.m_nType = roleArr[i].type;
			if(iniInfos.g_nBoughtItem[m_curRole][i] == 1)
				sItem.hasBought = true;
			setViewPos(sItem, 0, 255+i*300, getContext(), 0.0f, 0.5f);
			// Type 1 items compare against roleWear and all other types against roleWearh, so one
			// item of each kind can be worn at once.
			if(roleArr[i].type == 1){
				if(roleWear == i)
					sItem.hasWear = true;
			}
			else{
				if(roleWearh == i)
					sItem.hasWear = true;
			}
		}
		// Added hidden; aniListenertrans1 hides it again when its animation ends.
		m_pNoMoney = czTools.addPicF(getContext(), 0, 0, R.drawable.pyad_shop_nomoney, -1, 1.0, 1.0, this, 0.5, 0.5);
		m_pNoMoney.setVisibility(INVISIBLE);
	}

	/**
	 * Routes down, move and up to the three handlers; any other action is ignored.
	 */
	public void touche(MotionEvent event) {
		int act = event.getAction();
		int x = (int)(event.getX());
		int y = (int)(event.getY());
		switch(act){
			case MotionEvent.ACTION_DOWN://ad down
				ccTouchesBegan(x,y);
				break;
			case MotionEvent.ACTION_MOVE://ad move 
				ccTouchesMoved(x, y);
				break;
			case MotionEvent.ACTION_UP:
				ccTouchesEnded(x, y);
				break;
		}
	}
	
	/**
	 * When false, ccTouchesBegan refuses to start tracking, so no swipe can begin.
	 */
	public boolean isCanScroll = true;
	
	private void ccTouchesBegan(int x,int y){
		// Only touches left of 370 design units past g_nWidthOffset start tracking, scaled
		// uniformly when g_appEqualRatio is set and by the X scale otherwise.
		if(pyApp.g_appEqualRatio){
			if(x > theApp.g_nWidthOffset+(int)(370*theApp.g_nScale)||!isCanScroll)
				return;
		}
		else{
			if(x > theApp.g_nWidthOffset+(int)(370*theApp.g_nScaleX)||!isCanScroll)
				return;
		}
		// A touch already being tracked keeps its original start point.
		if(_isTouchScreen)
			return;
			
		_isTouchScreen = true;
		_lastPointY = y;
		_directPerMoved2 = 0;
		isHasMoved = false;
	}
	
	private void ccTouchesMoved(int x,int y){
		if(!_isTouchScreen)
			return;
			
		// Moves at or below y 1, or at or above 767 design units past g_nWidthOffset, are ignored
		// without ending tracking.
		if(pyApp.g_appEqualRatio){
			if(y>=theApp.g_nWidthOffset+767*theApp.g_nScale||y<=1)
				return;
		}
		else{
			if(y>=theApp.g_nWidthOffset+767*theApp.g_nScaleY||y<=1)
				return;
		}
			// Less than 64 pixels from the start is not yet a swipe, and tracking stays on so a
			// later move can still reach the threshold.
			if(Math.abs(y-_lastPointY)<64){
				_directPerMoved2 = 0;
				return;
			}
			isHasMoved = true;
			// The distance is at least 64 here, so the division is never by zero and yields the
			// sign. For example, a start of 200 and a current y of 300 gives 100/100 = 1, a
			// downward finger movement that calls shop_move_down.
			_directPerMoved2 = (int)((y-_lastPointY)/Math.abs(y-_lastPointY));
			if(_directPerMoved2>0){
				shop_move_down();
			}
			else if(_directPerMoved2<0){
				shop_move_up();
			}
			
		// Tracking ends after one step, so a single swipe moves the list at most once.
		_directPerMoved2 = 0;
		_isTouchScreen = false;
	}
	
	/**
	 * Refuses while a slide is running, or once m_curTopShop reaches g_shopItemCount-2; with 10
	 * items the top index stops at 8.
	 */
	private void shop_move_up(){
		if(isMoving) return;
		if(m_curTopShop>=iniInfos.g_shopItemCount-2){
			czTools.sendMsg(avContextHandler,1000,10,0);
			return;
		}
		czTools.sendMsg(avContextHandler,1000, 9, 0);
		isDirectUp = true;
		isMoving = true;
		// Only the first animation started gets the listener, so actionEnd runs once per slide.
		boolean hasAni = false;
		for(int i = m_curTopShop-1;i<m_curTopShop+4;i++){
			if(i<0||i>=iniInfos.g_shopItemCount)
				continue;
			PYADSellItem tmp = (PYADSellItem)getChildByTag(i+1);
			if(tmp != null){
				tmp.m_n1024Posy -= 300;
				setViewPos(tmp, 0, tmp.m_n1024Posy, getContext(), 0.0f, 0.5f);
				if(pyApp.g_appEqualRatio){
					Animation ani = czTools.createTransAni(0, 
						(int)(300*theApp.g_nScale), 0, 0, 
						0, 300);
					if(!hasAni){
						hasAni = true;
						ani.setAnimationListener(aniListenertrans1);
					}
					tmp.startAnimation(ani);
				}
				else{
					Animation ani = czTools.createTransAni(0, 
						(int)(300*theApp.g_nScaleY), 0, 0, 
						0, 300);
					if(!hasAni){
						hasAni = true;
						ani.setAnimationListener(aniListenertrans1);
					}
					tmp.startAnimation(ani);
				}
			}
		}
	}
	
	/**
	 * Mirror of shop_move_up: it refuses at the first item, steps each windowed item by +300 and
	 * sets isDirectUp to false.
	 */
	private void shop_move_down(){
		if(isMoving) return;
		if(m_curTopShop<=0){
			czTools.sendMsg(avContextHandler,1000,10, 0);
			return;
		}

		czTools.sendMsg(avContextHandler,1000, 9, 0);
		isDirectUp = false;
		isMoving = true;
		boolean hasAni = false;
		for(int i = m_curTopShop-1;i<m_curTopShop+4;i++){
			if(i<0||i>=iniInfos.g_shopItemCount)
				continue;
			PYADSellItem tmp = (PYADSellItem)getChildByTag(i+1);
			if(tmp != null){
				tmp.m_n1024Posy += 300;
				setViewPos(tmp, 0, tmp.m_n1024Posy, getContext(), 0.0f, 0.5f);
				if(pyApp.g_appEqualRatio){
					Animation ani = czTools.createTransAni(0, 
						(int)(-300*theApp.g_nScale), 0, 0, 
						0, 300);
					if(!hasAni){
						hasAni = true;
						ani.setAnimationListener(aniListenertrans1);
					}
					tmp.startAnimation(ani);
				}
				else{
					Animation ani = czTools.createTransAni(0, 
						(int)(-300*theApp.g_nScaleY), 0, 0, 
						0, 300);
					if(!hasAni){
						hasAni = true;
						ani.setAnimationListener(aniListenertrans1);
					}
					tmp.startAnimation(ani);
				}
			}
		}
	}
	
	/**
	 * A finished animation that matches a windowed item's current animation completes the slide;
	 * one that matches m_pNoMoney's animation hides that picture.
	 */
	public Animation.AnimationListener aniListenertrans1 = new Animation.AnimationListener() {
		public void onAnimationEnd(Animation animation) {
			for(int i = m_curTopShop-1;i<m_curTopShop+4;i++){
				PYADSellItem tmp = (PYADSellItem)getChildByTag(i+1);
				if(tmp != null && animation.equals(tmp.getAnimation())){
					actionEnd();
					break;
				}
				else if(m_pNoMoney != null && animation.equals(m_pNoMoney.getAnimation())){
					m_pNoMoney.setVisibility(INVISIBLE);
					m_pNoMoney.clearAnimation();
				}
			}
		}
		public void onAnimationRepeat(Animation animation) {
			System.out.println("onAnimationRepeat");
		}

		public void onAnimationStart(Animation animation) {
		}
	};
	
	/**
	 * A release after a swipe only clears isHasMoved. Otherwise the release point is tested
	 * against each windowed item's pixel rectangle, built from its layout params.
	 */
	private void ccTouchesEnded(int x,int y){
		if(_isTouchScreen){
			_isTouchScreen = false;
		}
		if(isHasMoved){
			isHasMoved = false;
			return;
		}

		for(int i = m_curTopShop-1;i<m_curTopShop+4;i++){
			if(i<0||i>=iniInfos.g_shopItemCount)
				continue;
			PYADSellItem tmp = (PYADSellItem)getChildByTag(i+1);
			if(tmp != null){
				AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams)tmp.getLayoutParams();
				Rect rect = new Rect();
				rect.left = params.x;
				rect.top = params.y;
				rect.right = params.x+params.width;
				rect.bottom = params.y+params.height;
				if(rect.contains(x, y)){
					// For an unbought item with gold below its price, shopHandler gets message 0
					// with the item's centre x and top y. With enough gold, the index is stored
					// for buyIt and message 1 is sent.
					if(iniInfos.g_nBoughtItem[iniInfos.g_curRole][i] == 0){
						czTools.sendMsg(avContextHandler, 1000, 0, 0);
						if(iniInfos.g_nCurGold<roleArr[i].price)
						{
							czTools.sendMsg(avContextHandler, 1000, 7, 0);
							czTools.sendMsg(shopHandler, 0, params.x+params.width/2, params.y);
						}
						else
						{
							m_nBuyItemId = i;
							czTools.sendMsg(shopHandler, 1, 0, 0);
						}
					}
					else{
						// For a bought item, tapping the worn one takes it off by wearing index
						// -1, and tapping another wears it in the slot for its type.
						czTools.sendMsg(avContextHandler, 1000, 11, 0);
						if(roleArr[i].type == 1){
							if(roleWear == i){
								wearItem(-1, roleArr[i].type);
							}
							else{
								wearItem(i, roleArr[i].type);
							}
						}
						else{
							if(roleWearh == i){
								wearItem(-1, roleArr[i].type);
							}
							else{
								wearItem(i, roleArr[i].type);
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Relies on m_nBuyItemId, which only a tap on an affordable unbought item sets. It deducts the
	 * price, stores gold and the bought flag with dm_write, marks the view, wears the item and
	 * sends shopHandler message 3 with the index.
	 */
	public void buyIt(){
		czTools.sendMsg(avContextHandler, 1000, 4, 0);
		iniInfos.g_nCurGold -= roleArr[m_nBuyItemId].price;
		dm_write("DM_GOLD_COUNT", ""+iniInfos.g_nCurGold);
		iniInfos.g_nBoughtItem[m_curRole][m_nBuyItemId] = 1;
		// The key joins the role and index digits; for example, role 1 and item 2 give
		// DM_BROUGHT_ITEM12.
		dm_write("DM_BROUGHT_ITEM"+m_curRole+""+m_nBuyItemId, "1");
		PYADSellItem it = (PYADSellItem)getChildByTag(m_nBuyItemId+1);
		it.hasBought = true;
		it.invalidate();
		wearItem(m_nBuyItemId, roleArr[m_nBuyItemId].type);
		czTools.sendMsg(shopHandler, 3, m_nBuyItemId, 0);
	}
	
	/**
	 * Index -1 clears the slot. Type 1 writes roleWear and g_nWearD or g_nWearR; other types write
	 * roleWearh and g_nWearDh or g_nWearRh. Each is persisted under a key ending in the role
	 * number.
	 */
	private void wearItem(int index,int type){
		if(type == 1){
			if(m_curRole == 0){
				iniInfos.g_nWearD = index;
				roleWear = index;
				dm_write("DM_ROLE_WEAR0", ""+index);
			}
			else{
				iniInfos.g_nWearR = index;
				roleWear = index;
				dm_write("DM_ROLE_WEAR1", ""+index);
			}
		}
		else{
			if(m_curRole == 0){
				iniInfos.g_nWearDh = index;
				roleWearh = index;
				dm_write("DM_ROLE_WEARH0", ""+index);
			}
			else{
				iniInfos.g_nWearRh = index;
				roleWearh = index;
				dm_write("DM_ROLE_WEARH1", ""+index);
			}
		}
		for(int i = m_curTopShop-1;i<m_curTopShop+4;i++){
			PYADSellItem tmp = (PYADSellItem)getChildByTag(i+1);
			if(tmp != null && tmp.m_nType == type){
				tmp.hasWear = false;
				// The i>=0 check keeps index -1 from matching the loop's first value when
				// m_curTopShop is 0.
				if(i == index&&i>=0)
					tmp.hasWear = true;
				tmp.invalidate();
			}
		}
		czTools.sendMsg(shopHandler, 4, 0, 0);
	}
	
	/**
	 * Called when a slide ends: it shifts m_curTopShop by one and rebuilds the window from scratch
	 * rather than keeping the animated views.
	 */
	public void actionEnd(){
		isMoving = false;
		if(isDirectUp)
			m_curTopShop++;
		else
			m_curTopShop--;
		
		removeAllViews();
		for(int i = m_curTopShop-1;i<m_curTopShop+4;i++){
			if(i<0||i>=iniInfos.g_shopItemCount)
				continue;
			PYADSellItem sItem = new PYADSellItem(getContext());
			sItem.setId(i+1);
			sItem.setItem(roleArr[i].picName, roleArr[i].price);
			addView(sItem);
			// Positions are relative to the new top; with top 2, item 1 lands at -45, item 2 at
			// 255 and item 5 at 1155.
			sItem.m_n1024Posy = 255+(i-m_curTopShop)*300;
			sItem.m_nType = roleArr[i].type;
			if(iniInfos.g_nBoughtItem[m_curRole][i] == 1)
				sItem.hasBought = true;
			setViewPos(sItem, 0, 255+(i-m_curTopShop)*300, getContext(), 0.0f, 0.5f);
			if(roleArr[i].type == 1){
				if(roleWear == i)
					sItem.hasWear = true;
			}
			else{
				if(roleWearh == i)
					sItem.hasWear = true;
			}
		}
	}
	
	@Override
	public void dealloc() {
		super.dealloc();
	}

}
