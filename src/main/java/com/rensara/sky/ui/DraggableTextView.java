/*
 * Text view that follows the finger while touch is enabled, moving itself by re-laying out at the
 * touch position. It also carries two integers, addr and channel, that callers set and read, and
 * it exposes its last dragged position through getMx and getMy.
 */
package com.rensara.sky.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

@SuppressLint("ClickableViewAccessibility")
public class DraggableTextView extends TextView {

    public int getAddr() {
        return addr;
    }

    public int getChannel() {
        return channel;
    }

    public void setMx(int mx) {
        this.mx = mx;
    }

    public void setMy(int my) {
        this.my = my;
    }

    public void setAddr(int addr) {
        this.addr = addr;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    private int channel;
    private int addr;
    /**
     * Last computed left and top; setMx and setMy only store values and do not move the view.
     */
    private int mx;
    private int my;
    private float x;
    private float y;
    
    public DraggableTextView(Context context) {
	super(context);
	init();
    }
    
    private void init(){
	this.setOnTouchListener(touchListener);
    }
    
    public DraggableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public DraggableTextView(Context context, AttributeSet attrs) {
	super(context, attrs);
	init();
    }

    View.OnTouchListener touchListener = new OnTouchListener() {
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		switch (action) {
		// Keeps the grab offset inside the view so the touched point stays under the finger.
		case MotionEvent.ACTION_DOWN:
			x = event.getX();
			y = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		// Other actions, such as release, are consumed without moving the view.
		default:
			return true;
		}

		// Raw screen coordinate minus grab offset, with y shifted up a further 150 pixels; a raw x
		// of 300 grabbed 20 in gives left 280.
		mx = (int) (event.getRawX() - x);
		my = (int) (event.getRawY() - 150 - y);
		v.layout(mx, my, mx + v.getWidth(), my + v.getHeight());
		return true;
	}
    };

    public int getMx() {
	return mx;
    }

    public int getMy() {
        return my;
    }
    
    public void enableTouch(boolean enable){
	if(enable){
	    this.setOnTouchListener(touchListener);
	}else{
	    this.setOnTouchListener(null);
	}
    }
}
