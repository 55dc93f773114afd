/*
 * Shows six help images in a ViewFlipper that the user pages through by swiping. The activity is
 * its own GestureDetector listener: onTouchEvent hands each touch to the detector, which calls
 * onFling for swipes. Touching or swiping forward on the last page closes the screen, and the
 * other gesture callbacks do nothing.
 */
package com.galravia.android;

import android.os.Bundle;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ViewFlipper;

public class HelpActivity extends BaseActivity implements GestureDetector.OnGestureListener{
	private GestureDetector gestureDetector;
	/** 界面滑动 view**/
	private ViewFlipper flipper;
	/* 辅助设置图片记录 */
	private View setImage(int layoutId) {
		// The argument is a drawable id, which is wrapped in a new ImageView.
		ImageView imageItem = new ImageView(this);
		imageItem.setImageResource(layoutId);
		return imageItem;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		gestureDetector = new GestureDetector(this);
		flipper = (ViewFlipper) findViewById(R.id.vf_help);
		Display display = this.getWindowManager().getDefaultDisplay();
		// Width over height picks the image set: 480 by 800 gives 0.6 and uses the help800 images,
		// while 480 by 854 gives about 0.56 and uses the others.
		float ratio = (float)display.getWidth()/display.getHeight();
		if(ratio >= 0.6){
			flipper.addView(setImage(R.drawable.help800_1));
			flipper.addView(setImage(R.drawable.help800_2));
			flipper.addView(setImage(R.drawable.help800_3));
			flipper.addView(setImage(R.drawable.help800_4));
			flipper.addView(setImage(R.drawable.help800_5));
			flipper.addView(setImage(R.drawable.help800_6));
		}else{
			flipper.addView(setImage(R.drawable.help_1));
			flipper.addView(setImage(R.drawable.help_2));
			flipper.addView(setImage(R.drawable.help_3));
			flipper.addView(setImage(R.drawable.help_4));
			flipper.addView(setImage(R.drawable.help_5));
			flipper.addView(setImage(R.drawable.help_6));
		}
	}

    @Override  
    public boolean onTouchEvent(MotionEvent event) {  
   	 // Index 5 is the last of the six pages added in onCreate, so any touch there finishes the
   	 // activity before the detector sees the event.
   	 if(flipper.getDisplayedChild()== 5)
   		finish();
   	 return gestureDetector.onTouchEvent(event);   
    }  

	
   /**
    * Returns false, as the tap, press and scroll callbacks below do, so onFling is the only
    * gesture that acts.
    */
   @Override  
    public boolean onDown(MotionEvent e) {  
     return false;  
    }
	public void onLongPress(MotionEvent e) {
		
	}
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}
	public void onShowPress(MotionEvent e) {
		
	}
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
   @Override  
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,  
                           float velocityY) {  
    	boolean handled = false;
        // A leftward drag longer than 120 pixels moves forward, and from the last page it also
        // finishes.
        if (e1.getX() - e2.getX() > 120) {
        	if(flipper.getDisplayedChild()== 5)
        		finish();
            this.flipper.setInAnimation(AnimationUtils.loadAnimation(this,  
                            R.anim.push_left_in));  
            this.flipper.setOutAnimation(AnimationUtils.loadAnimation(this,  
                            R.anim.push_left_out));  
            this.flipper.showNext();  
            handled = true;
        } else if (e1.getX() - e2.getX() < -120) {  
        	if(flipper.getDisplayedChild()!= 0){
            this.flipper.setInAnimation(AnimationUtils.loadAnimation(this,  
                            R.anim.push_right_in));  
            this.flipper.setOutAnimation(AnimationUtils.loadAnimation(this,  
                            R.anim.push_right_out));  
            this.flipper.showPrevious();
            handled = true;
        	}
        }  
        return handled;
    }  
}
