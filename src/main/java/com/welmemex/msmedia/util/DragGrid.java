/*
 * Lets the user long-press a grid item, lift a floating bitmap copy of it into the window, drag
 * it, and drop it either to swap it with another item or to delete it. An ACTION_DOWN in
 * onInterceptTouchEvent installs a long-click listener bound to that down event. The long click
 * snapshots the item and calls startDrag, which fades the item out and then attaches the overlay.
 * onTouchEvent moves the overlay through onDrag and, on ACTION_UP, calls stopDrag and then onDrop.
 * State is shared through static Configure flags and numeric codes sent to pageListener, which
 * must be set before any drag starts.
 */
package com.welmemex.msmedia.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.solvitor.msmedia.MsmediaApplication;
import com.solvitor.msmedia.adapter.ProgramAdapter;
import com.dravovel.mcpp.R;
import com.welmemex.msmedia.bean.InformationBean;

public class DragGrid extends GridView{
    /**
     * Both positions start equal at the long-pressed index; dropPosition only changes in onDrop
     * when the release point lands on an item.
     */
    private int dragPosition;//选中的条目位置
    private int dropPosition;//停止拖动时的位置
    private int dragViewY;//选中的view的y坐标
    /**
     * Coordinates of the ACTION_DOWN that started the long press, kept as the origin for overlay
     * placement in onDrag.
     */
    private int mLastX;
    private int mLastY;
 
    private WindowManager windowManager;//顶层的windowManager,放除了dialog之外的最顶级view
   
    private WindowManager.LayoutParams windowParams;//拖动的镜像的layoutParams
	private ImageView iv_drag;//被拖动的选项view的镜像
    private String TAG = getClass().getSimpleName();
    ViewGroup fromView;
    
    Animation DelDone;
    Animation AtoB;
    Animation BtoA;
	/**
	 * Shifts drop and overlay coordinates by whole screen widths; a non-zero value makes onDrop
	 * skip the swap and reset it to zero.
	 */
	int moveNum;

	int stopCount = 0;
	/**
	 * Finger offset between the down event and the first ACTION_MOVE, captured once per gesture
	 * while isCountXY is false, so the overlay does not jump on the first move.
	 */
	private int xtox, ytoy;
	boolean isCountXY = false;
	/** 是否已经开始拖动 **/
	boolean dragStarted = false;
  
    @SuppressLint("NewApi")
	public DragGrid(Context context) {
        super(context);
    }
    
    public DragGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @SuppressLint("ClickableViewAccessibility")
	public boolean setOnItemLongClickListener(final MotionEvent ev){    
    	setOnItemLongClickListener(new OnItemLongClickListener() {
 
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            	Log.i(TAG, "onItemLongClick :"+System.currentTimeMillis());
            	// The last item is never draggable; the long press is consumed and nothing starts.
            	if (arg2 == getCount() - 1) {
					return true;
				}
            	Configure.isMove = true;
                
                int x = (int)ev.getX();  
                int y = (int)ev.getY();  
                Log.d(TAG, "getX="+x+"getY="+y+"\n" +
                		"getRawX="+ev.getRawX()+"getRawY="+ev.getRawY()+"\n");
                mLastX =x;
                mLastY =y;  
                // dropPosition defaults to the dragged index, so a release over empty space
                // becomes a drop onto itself.
                dropPosition = dragPosition = arg2;
                if (dragPosition == AdapterView.INVALID_POSITION) {
					return false;
				}
                //获取当前选项的view
                fromView = (ViewGroup) getChildAt(dragPosition - getFirstVisiblePosition());
               
                //下面这些是拖动的镜像原始图  
                fromView.destroyDrawingCache();  
                fromView.setDrawingCacheEnabled(true);
                fromView.setDrawingCacheBackgroundColor(getResources().getColor(R.color.c_f1f2f3));
                Bitmap bm = fromView.getDrawingCache();  
                //裁掉右侧和底部边缘
                Bitmap bitmap = Bitmap.createBitmap(fromView.getDrawingCache(), 0, 0, bm.getWidth() - 16, bm.getHeight() - 8);
                //开始拖动效果,弹出一个选中条目的镜像  
                startDrag(bitmap,x,y);//初始化windowParams等等动作 
				
                return false;
            }  
        });
    	return super.onInterceptTouchEvent(ev);
    }
    
   @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean r = true;  
        if (ev.getAction() == MotionEvent.ACTION_DOWN) { 
        	Log.i(TAG, "ACTION_DOWN :"+System.currentTimeMillis());
        	// A new gesture clears the previous drag flag and the first-move offset so
        	// onTouchEvent and onDrag start fresh.
        	dragStarted = false;
        	isCountXY = false;
            r = setOnItemLongClickListener(ev);
        } else {
            r = super.onInterceptTouchEvent(ev);
        }
        return r;
    }
    
    @Override  
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouchEvent(MotionEvent ev) {

		int nMaxWidth = GetParams
				.getWindowHeight(MsmediaApplication.getCallstatsContext()).widthPixels;
		int x = (int) ev.getX();
		int y = (int) ev.getY();

		// This branch runs while the fade-out from startDrag is still playing and no overlay
		// exists yet; an ACTION_UP still has to end the drag and run onDrop.
		if (iv_drag == null || dragPosition == -1) {
			if (ev.getAction() == MotionEvent.ACTION_UP) {
				Log.i(TAG, "MotionEvent.ACTION_UP");
				if (dragStarted) {
					dragStarted = false;
					stopDrag();
					// 越界处理
					if (x > nMaxWidth) {
						x = x - nMaxWidth;
					} else {
						if (x < 0) {
							x = x + nMaxWidth;
						}
					}
					onDrop(x, y);
					return true;
				}
			}
			return super.onTouchEvent(ev);
		}

		switch (ev.getAction()) {
		case MotionEvent.ACTION_UP:
			Log.i(TAG, "ACTION_UP :" + System.currentTimeMillis());
			stopDrag();
			onDrop(x, y);
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!isCountXY) {
				xtox = x - mLastX;
				ytoy = y - mLastY;
				isCountXY = true;
			}
			onDrag(x, y, ev);

			return true;
		}
		return super.onTouchEvent(ev);
	}
      
    /**
     * Positions the overlay relative to the source item, then reports to pageListener: code 2
     * while the finger is within 20 density-scaled px of the top, otherwise code 3 while
     * Configure.isDelDark is set.
     */
    private void onDrag(int x, int y, MotionEvent ev) {
        if (iv_drag != null) {  
            windowParams.alpha = 0.8f;  
            // Example: down at x = 100 and first move at 110 gives xtox = 10, so at that move x =
            // 110 - 100 - 10 + left = left; a later move to 130 puts the overlay 20 px right of
            // the item's left edge.
            windowParams.x = x - mLastX - xtox + fromView.getLeft() - moveNum*Configure.screenWidth; 
            // The 200 density-scaled offset matches the one startDrag uses when it first attaches
            // the overlay, keeping both placements aligned.
            windowParams.y = y - mLastY - ytoy + fromView.getTop() + (int)(200*Configure.density_r);
            dragViewY = windowParams.y;
            windowManager.updateViewLayout(iv_drag, windowParams); //更新镜像的位置  
        }  
        
        /***点到一定位置桌面左右小圆点切换***/
        if (y<20*Configure.density_r) {
        	pageListener.page(2, 0);
        }
		else {
			if (Configure.isDelDark) {
				pageListener.page(3, 0);
			}			
		}
    }

	/************************************拖动事件的效果监听类****************************************/
    private G_PageListener pageListener;
  	public interface G_PageListener{
  		
  		public void page(int a, int b);
  	}
    public void setPageListener(G_PageListener pageListener) {
		this.pageListener = pageListener;
	}
    /******************************************************************************************/
	
    private void onDrop(int x,int y){
    	Log.i(TAG, "onDrop = 0");
    	fromView.setDrawingCacheBackgroundColor(0);
    	Configure.isMove = false;
    	if (Configure.isDelDark) {
    		Log.i(TAG, "onDrop = 2");
    		DelDone = AnimationUtils.loadAnimation(
    				getContext(), R.anim.del_program_alpha);
    		DelDone.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation arg0) {
				}
				
				@Override
				public void onAnimationRepeat(Animation arg0) {		
					
				}
				
				@Override
				public void onAnimationEnd(Animation arg0) {
					// The removal index is only published when the fade ends, together with page
					// code 5.
					Configure.removeItem = dragPosition; 
					pageListener.page(5, -300);
					
					Log.i(TAG, "onDrop = 3");

				}
			});
    		Log.i(TAG, "onDrop = 4");
        	fromView.setVisibility(View.VISIBLE);
			fromView.startAnimation(DelDone);
		} else {
			Log.i(TAG, "onDrop = 5");
			pageListener.page(4, -300);
			// The same moveNum screen-width shift used by onDrag is applied before hit-testing the
			// release point.
			int tempPosition = pointToPosition(x - moveNum*Configure.screenWidth,y);
			if (tempPosition != INVALID_POSITION) {//拖动到空白区域时，不进行操作  
				dropPosition = tempPosition;
	        }
	    	
			if (moveNum != 0) {
				moveNum = 0;
			} else {
				final ProgramAdapter adapter = (ProgramAdapter) getAdapter();
				moveNum = 0;
				final ViewGroup toView = (ViewGroup) getChildAt(dropPosition - getFirstVisiblePosition());
				//addButton和其它频道图标不能移动
				if (isAddButton(dragPosition) || isAddButton(dropPosition)) {
					fromView.setVisibility(View.VISIBLE);
				} else {
					int left_right;
					BtoA = null;
					//左右方向
					if (dragPosition % 2 == 0) {			
						left_right = dropPosition % 2 == dragPosition % 2 ? 0 : 1;
						AtoB = getDownAnimation(left_right, dropPosition/2 - dragPosition/2);
						if (dropPosition != dragPosition) {
							left_right = dragPosition % 2 == dropPosition % 2 ? 0 : -1;
							BtoA = getMyAnimation(left_right, dragPosition/2 - dropPosition/2);
						}
					} else {
						left_right = dropPosition % 2 == dragPosition % 2 ? 0 : -1;
						AtoB = getDownAnimation(left_right, dropPosition/2 - dragPosition/2);
						if (dropPosition != dragPosition) {
							left_right = dragPosition % 2 == dropPosition % 2 ? 0 : 1;
							BtoA = getMyAnimation(left_right, dragPosition/2 - dropPosition/2);
						}
					}
					fromView.startAnimation(AtoB);
					// The adapter swap and positionChangeListener call fire when the chosen
					// animation starts. When dropping onto the same cell BtoA is null, so AtoB
					// carries the listener and exchange receives two equal positions.
					if (BtoA != null && toView != null) {
						toView.startAnimation(BtoA);
						BtoA.setAnimationListener(new Animation.AnimationListener() {
							
							@Override
							public void onAnimationStart(Animation arg0) {
								adapter.exchange(dragPosition,dropPosition);
								positionChangeListener.change(dragPosition,dropPosition);
								Log.i(TAG, "onDrop = 6");
							}
							
							@Override
							public void onAnimationRepeat(Animation arg0) {						
							}
							
							@Override
							public void onAnimationEnd(Animation arg0) {
							}
						});
					} else if(AtoB != null){
						AtoB.setAnimationListener(new Animation.AnimationListener() {
							
							@Override
							public void onAnimationStart(Animation arg0) {
								adapter.exchange(dragPosition,dropPosition);
								positionChangeListener.change(dragPosition,dropPosition);
								Log.i(TAG, "onDrop = 6");
							}
							
							@Override
							public void onAnimationRepeat(Animation arg0) {						
							}
							
							@Override
							public void onAnimationEnd(Animation arg0) {
							}
						});
					}
				}  
			}
            
		}
    }  
    
    public interface G_ItemChangeListener{
    	void change(int p0, int p1, int p2);
    }
    
    public interface PositionChangeListener{
    	void change(int moveFormPosition,int moveToPosition);
    }
    private PositionChangeListener positionChangeListener;
    public void setPositionChangeListener(PositionChangeListener positionChangeListener){
    	this.positionChangeListener = positionChangeListener;
    }
    
    /**
     * Does nothing when no overlay is attached, so it can run from both ACTION_UP and the fade-out
     * callback.
     */
    private void stopDrag(){  
       if(iv_drag != null){  
           windowManager.removeView(iv_drag);  
           iv_drag = null;  
       }  
    }

	/**
	 * 开始拖动，此处会先启动一个动画，使被拖动的图片消失
	 */
	private void startDrag(final Bitmap bm, final int x, final int y) {
		windowManager = (WindowManager) this.getContext().getSystemService(
				Context.WINDOW_SERVICE);
		Animation disappear = AnimationUtils.loadAnimation(
				this.getContext(), R.anim.out);
	
		disappear.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
				Log.i("+++++++++++", "disappear onAnimationStart");

			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
				Log.i("+++++++++++", "disappear onAnimationRepeat");

			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				if (!dragStarted) {
					return;
				}
				// The source cell is hidden and the overlay is added with WRAP_CONTENT so it takes
				// the cropped bitmap's size at alpha 0.8.
				fromView.setVisibility(View.GONE);
				stopDrag();
				windowParams = new WindowManager.LayoutParams();
				windowParams.gravity = Gravity.TOP | Gravity.LEFT;
				windowParams.x = fromView.getLeft();
				windowParams.y = fromView.getTop() + (int) (200*Configure.density_r);

				windowParams.alpha = 0.8f;
				// 跟图片一样大
				windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
				windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
				
				iv_drag = new ImageView(getContext());
				iv_drag.setImageBitmap(bm);
				windowManager.addView(iv_drag, windowParams);
				Animation show = AnimationUtils.loadAnimation(getContext(),
						R.anim.del_done);
				iv_drag.startAnimation(show);
				Log.i("+++++++++++", "disappear onAnimationEnd");

			}

		});
		this.fromView.startAnimation(disappear);
		// Code 1 tells pageListener that a drag has begun.
		pageListener.page(1, 0);
		dragStarted = true;
	
	}
    
    /**
     * When run, selects the stored position, which scrolls the grid so that item is shown.
     */
    private class ScrollRunnable implements Runnable{
        private int position;
        public ScrollRunnable(int position) {  
            this.position = position;  
        }
        @Override  
        public void run() { 
        	setSelection(position); 
        } 
    }
   
    /**
     * Looks up the adapter's InformationBean at the position and compares its type to "addButton".
     */
    private boolean isAddButton(int position){
    	ProgramAdapter mAdapter = (ProgramAdapter) getAdapter();
    	InformationBean fromInfoBean = (InformationBean) mAdapter.getItem(position);
    	return CollectionUtil.stringsEquals(fromInfoBean.getType(), "addButton"); 
    }

	/**
	 * Slides a view from its own place to xPos columns and yPos rows of its own size over 200 ms,
	 * and keeps it there after the animation ends.
	 */
	public Animation getMyAnimation(float xPos, float yPos) {
		TranslateAnimation go = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				xPos, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, yPos);
		go.setFillAfter(true);
		go.setDuration(200);
		return go;
	}
	
	/**
	 * Holds the view at the given relative offset for the whole 200 ms while it fades in from 0.1
	 * alpha and shrinks from 1.2x to normal size, so the moved item settles into its new cell.
	 */
	public Animation getDownAnimation(float xPos, float yPos) {
		AnimationSet animationSet = new AnimationSet(true);
		TranslateAnimation go = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, xPos, Animation.RELATIVE_TO_SELF,
				xPos,Animation.RELATIVE_TO_SELF, yPos,
				Animation.RELATIVE_TO_SELF, yPos);
		
		go.setFillEnabled(true);//使TranslateAnimation有效
		go.setFillAfter(true);//保留动画效果
		go.setDuration(200);
		
		AlphaAnimation scanAlphaAnimation = new AlphaAnimation(0.1f, 1f);
		scanAlphaAnimation.setFillAfter(true);//填充动画效果
		scanAlphaAnimation.setDuration(200);
		

		ScaleAnimation scan = new ScaleAnimation(1.2f, 1f,
				1.2f, 1f);//大小缩小
		scan.setFillAfter(true);
		scan.setDuration(200);
		animationSet.addAnimation(go);
		animationSet.addAnimation(scanAlphaAnimation);
		animationSet.addAnimation(scan);
		return animationSet;
	}

	public Animation getDelAnimation(final int removePosition, final int lastIndex) {

		AnimationSet animationSet = new AnimationSet(true);
		
		// This constructor takes absolute pixel deltas, so the view moves only from 1 px to 0.5 px
		// while it fades out over 550 ms.
		TranslateAnimation go = new TranslateAnimation(1f, 0.5f, 1f,0.5f);
		go.setFillAfter(true);
		go.setDuration(550);
		AlphaAnimation scanAlphaAnimation = new AlphaAnimation(1f, 0f);
		scanAlphaAnimation.setFillAfter(true);//填充动画效果
		scanAlphaAnimation.setDuration(550);
		animationSet.addAnimation(scanAlphaAnimation);
		animationSet.addAnimation(go);
		
		return animationSet;
	}
}
