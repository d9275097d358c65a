/*
 * An EditText that reports a short tap to a listener, but only for a logged-in user; when logged
 * out, a tap opens the login screen instead. A tap counts when ACTION_UP follows ACTION_DOWN
 * within 500 ms, tracked through pressed and pressTime. Setting clickEnabled to false swallows
 * every touch.
 */
package com.selbezo.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.duowan.groundhog.mctools.MyApplication;
import com.selbezo.app.util.McLauncherUtil;

/**
 * 可以响应点击事件的editText
 *
 */
public  class ClickLinstenerEditText extends EditText{
    private OnClickEditTextListener listener;
    private boolean pressed = false;
    private long pressTime = 0;
    private boolean clickEnabled = true;
    public ClickLinstenerEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ClickLinstenerEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClickLinstenerEditText(Context context) {
        super(context);
    }

    public void setOnClickEidtTextListener(OnClickEditTextListener listener){
        this.listener = listener;
    }
    public interface OnClickEditTextListener{
        void onClick();
    }
    public void setClickEnable(boolean enable){
        clickEnabled = enable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns true without calling super, so the base EditText touch handling never runs while
        // clicks are disabled.
        if(!clickEnabled){
            return true;
        }
        long upTime = 0;
        switch(event.getAction()){
            case MotionEvent.ACTION_CANCEL:
                pressTime = 0;
                pressed = false;
                break;
            case MotionEvent.ACTION_UP:
                if(pressed){
                    upTime = System.currentTimeMillis();
                    // A press of 500 ms or longer does not notify the listener, but the state is
                    // still reset below.
                    if(upTime-pressTime<500){
                        if(MyApplication.getInstance().isLoggedIn()){
                            if(listener!=null){
                                listener.onClick();
                            }
                        }else{ //在未登录的情况下进入登录界面
                            // Returns before the reset and without calling super, so pressed stays
                            // true until the next DOWN or CANCEL overwrites it.
                            McLauncherUtil.gotoLogin(this.getContext().getApplicationContext(),"","视频");
                            return true;
                        }
                    }
                    pressTime = 0;
                    pressed = false;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                pressed = true;
                pressTime = System.currentTimeMillis();
                break;
        }
        // Every event that is not consumed above still reaches EditText, so normal editing
        // behavior is kept.
        return super.onTouchEvent(event);
    }

}
