/*
 * Base for fragments. It turns user-visible hints into onVisible/onInvisible calls tracked in
 * isVisible, keeps the host Activity from onAttach for dialogs, and shows or cancels the wait
 * dialog through DialogUtil; subclasses must supply lazyLoad.
 */
package com.rensara.sky.ui;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.rensara.sky.util.DialogUtil;
import com.rensara.sky.util.L;

public abstract  class BaseFragment extends Fragment{

    /**
     * Static, so every fragment instance shares it. Each show adds one and each cancel subtracts
     * one, and the count only appears in the log: every cancel call closes the dialog whatever the
     * count is.
     */
    private static int showTimes = 0;
    protected boolean isVisible;
    protected Activity mMainActivity;
    public int tag = 0;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reads back the hint just stored by super, so isVisible and the hook follow the latest
        // value; a repeated hint calls the same hook again.
        if(getUserVisibleHint()) {
            L.d("setUserVisibleHint set visible index = " + tag);
            isVisible = true;
            onVisible();
        } else {
            L.d("setUserVisibleHint set invisible index = " + tag);
            isVisible = false;
            onInvisible();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mMainActivity = activity;
    }
    protected void onVisible(){}

    protected abstract void lazyLoad();

    protected void onInvisible(){}

    /**
     * Must be called after onAttach, because the dialog is shown on mMainActivity.
     */
    public void showWaitDialog(){
        showTimes++;
        L.d(" === showWaitDialog = "+showTimes);
        DialogUtil.showWaitDialog(mMainActivity);
    }
    public void showWaitDialog(String value){
        showTimes++;
        L.d(" === showWaitDialog = "+value +" / "+showTimes);
        DialogUtil.showWaitDialog(mMainActivity,value);
    }
    public void cancelWaitDialog(){
        showTimes--;
        L.d(" === cancelWaitDialog = "+showTimes);
        DialogUtil.cancelWaitDialog();
    }
}
