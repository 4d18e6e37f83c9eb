package com.rensara.sky.activity;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.rensara.sky.R;
import com.rensara.sky.application.MingouApplication;
import com.rensara.sky.inject.component.ActivityComponent;
import com.rensara.sky.util.DialogUtil;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Base of the screens in this package. Subscriptions added with addSubscribe are disposed when
 * the screen is destroyed.
 */
public class BaseActivity extends AppCompatActivity {

    private final CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    private ActivityComponent mActivityComponent;

    public ActivityComponent component() {
        if (mActivityComponent == null) {
            mActivityComponent = MingouApplication.getInstance().getAppComponent().activityComponent().build();
        }
        return mActivityComponent;
    }

    public void addSubscribe(Disposable disposable) {
        mCompositeDisposable.add(disposable);
    }

    public void clearSubscribe() {
        mCompositeDisposable.clear();
    }

    /** Shows the screen's progressbar view, or the wait dialog when the layout has none. */
    public void showLoad() {
        View progress = findViewById(R.id.progressbar);
        if (progress != null) {
            progress.setVisibility(View.VISIBLE);
        } else {
            showWaitDialog();
        }
    }

    public void hideLoad() {
        View progress = findViewById(R.id.progressbar);
        if (progress != null) {
            progress.setVisibility(View.GONE);
        } else {
            cancelWaitDialog();
        }
    }

    public void showWaitDialog() {
        showWaitDialog(null);
    }

    public void showWaitDialog(String message) {
        DialogUtil.showWaitDialog(this, message);
    }

    public void cancelWaitDialog() {
        DialogUtil.cancelWaitDialog();
    }

    /** Hides the soft keyboard. */
    public void closeKeyInput() {
        View focus = getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /** The screen's own toolbar is its action bar, so the options menu it declares shows. */
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        View toolbar = findViewById(R.id.toolbar);
        if (toolbar instanceof Toolbar && getSupportActionBar() == null) {
            setSupportActionBar((Toolbar) toolbar);
        }
    }

    /** The toolbar's own title stays hidden: each layout shows the screen's title in tv_toolbar_title. */
    @Override
    public void setSupportActionBar(Toolbar toolbar) {
        super.setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }

    @Override
    protected void onDestroy() {
        mCompositeDisposable.clear();
        super.onDestroy();
    }
}
