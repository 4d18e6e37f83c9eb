/*
 * Builds a two-button confirmation dialog whose message is a literal string or a string resource,
 * optionally formatted with arguments and parsed as HTML. The constructors only store text,
 * listeners and the layout flag. No view is touched until onCreate, which inflates the layout in
 * initViews and then wires the buttons in initActions. A null listener hides its button and
 * restyles the other one as a lone button. Because setTitle and setContentGravity only store
 * fields, they take effect only if called before onCreate runs.
 */
package com.rensara.sky.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.rensara.sky.R;
import com.rensara.sky.util.StringUtil;

/**
 * 通用的显示Dialog
 *
 */
public class ConfirmDialog extends Dialog {

    /**
     * Kept to resolve resource strings in initViews and the padding dimension in getPadding.
     */
    private final Context mContext;

    // 确定按钮事件
    private final View.OnClickListener mOkBtnListener;
    // 取消按钮事件
    private final View.OnClickListener mCancelBtnListener;
    // 显示的描述
    private TextView mDescTextView;

    private TextView mTvTitle;

    private String desc;
    
    private String mTitle;

    // 确定 取消文字
    private String mOk;
    private String mCancel;
    // 取消 确定按钮对象
    private Button mCancelBtn;
    private Button mOkBtn;

    // 如果参数不为空，资源ID对应的语句则根据参数格式化
    private Object[] params;
    /**
     * Zero means no resource; when desc is blank and this is zero, the message view keeps the
     * layout's own text.
     */
    private int resID;

    /**
     * Set only by the eight-argument constructor; chooses the alternate layout and keeps the OK
     * button's default styling when cancel is hidden.
     */
    private boolean bottom = false;

    /**
     * Zero, the default, leaves the layout's gravity untouched; any other value is passed to
     * setGravity on the message view.
     */
    private int mGravity;

    public void setContentGravity(int mGravity) {
        this.mGravity = mGravity;
    }

    /**
     * Overloads rather than overrides Dialog.setTitle, so it only stores text for the title view;
     * calling it after onCreate changes nothing on screen.
     */
    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public ConfirmDialog(Context context, View.OnClickListener okBtnListener, View.OnClickListener cancelBtnListener, int resid, Object[] params) {
        super(context, R.style.MyDialogStyle);
        this.mContext = context;
        this.mOkBtnListener = okBtnListener;
        this.mCancelBtnListener = cancelBtnListener;
        this.resID = resid;
        this.params = params;
    }

    public ConfirmDialog(Context context, View.OnClickListener okBtnListener, View.OnClickListener cancelBtnListener, String desc) {
        super(context, R.style.MyDialogStyle);
        this.mContext = context;
        this.mOkBtnListener = okBtnListener;
        this.mCancelBtnListener = cancelBtnListener;
        this.desc = desc;
    }

    /**
     * Only constructor that uses the bottom style and can set the bottom flag.
     */
    public ConfirmDialog(Context context, View.OnClickListener okBtnListener, View.OnClickListener cancelBtnListener, String title, String desc, String mOk, String mCancel, boolean bottom) {
        super(context, R.style.MyDialogStyleBottom);
        this.mContext = context;
        this.mOkBtnListener = okBtnListener;
        this.mCancelBtnListener = cancelBtnListener;
        this.mOk = mOk;
        this.mCancel = mCancel;
        this.desc = desc;
        this.mTitle = title;
        this.bottom = bottom;
    }

    /**
     * 自定义确定按钮和取消按钮
     *
     * @param context            dialog上下文
     * @param okTxt              确定按钮text
     * @param okBtnListener      确定按钮事件
     * @param cancelTxt          取消按钮text
     * @param cancelBtnListener  取消按钮事件
     * @param resId              描述资源ID
     * @param params             描述参数
     */
    public ConfirmDialog(Context context, String okTxt, View.OnClickListener okBtnListener, String cancelTxt, View.OnClickListener cancelBtnListener, int resId, Object[] params) {
        super(context, R.style.MyDialogStyle);
        this.mContext = context;
        this.mOkBtnListener = okBtnListener;
        this.mCancelBtnListener = cancelBtnListener;
        this.resID = resId;
        this.params = params;
        this.mOk = okTxt;
        this.mCancel = cancelTxt;
    }

    /**
     * 自定义确定按钮和取消按钮
     *
     * @param context            dialog上下文
     * @param okTxt              确定按钮text
     * @param okBtnListener      确定按钮事件
     * @param cancelTxt          取消按钮text
     * @param cancelBtnListener  取消按钮事件
     * @param descText           描述text
     */
    public ConfirmDialog(Context context, String okTxt, View.OnClickListener okBtnListener, String cancelTxt, View.OnClickListener cancelBtnListener, String descText) {
        super(context, R.style.MyDialogStyle);
        this.mContext = context;
        this.mOk = okTxt;
        this.mOkBtnListener = okBtnListener;
        this.mCancel = cancelTxt;
        this.mCancelBtnListener = cancelBtnListener;
        this.desc = descText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();
        initActions();
    }

    private void initViews() {
        if (bottom) {
            setContentView(R.layout.layout_explon_dialog);
        } else {
            setContentView(R.layout.layout_common_dialog);
        }
        mDescTextView = (TextView) findViewById(R.id.common_content_tv);
        mTvTitle = (TextView) findViewById(R.id.common_title_tv);
        if (mGravity != 0) {
            mDescTextView.setGravity(mGravity);
        }
        // Message precedence: a non-blank desc wins; otherwise a non-empty params array formats
        // resID, e.g. params {3} fills a single placeholder with 3 before HTML parsing; otherwise
        // a non-zero resID is used unformatted.
        if (!StringUtil.isBlank(desc)) {
            mDescTextView.setText(desc);
        } else if (params != null && params.length > 0) {
            mDescTextView.setText(Html.fromHtml(mContext.getString(resID, params)));
        } else if (resID != 0) {
            mDescTextView.setText(Html.fromHtml(mContext.getString(resID)));
        }
        if (!StringUtil.isBlank(mTitle)) {
            mTvTitle.setText(mTitle);
        }
        mOkBtn = (Button) findViewById(R.id.common_confirm_btn);
        mCancelBtn = (Button) findViewById(R.id.common_cancel_btn);
        if (!StringUtil.isBlank(mCancel)) {
            mCancelBtn.setText(mCancel);
        }
        if (!StringUtil.isBlank(mOk)) {
            mOkBtn.setText(mOk);
        }
    }

    private void initActions() {
        
        // With no OK listener the cancel button stands alone, so it takes the single-button
        // background and vertical padding; if both listeners are null, both buttons end up hidden.
        if(mOkBtnListener != null){
            mOkBtn.setOnClickListener(mOkBtnListener);
        }else{
            mOkBtn.setVisibility(View.GONE);
            mCancelBtn.setBackgroundResource(R.drawable.selector_dialog_only_ok);
            mCancelBtn.setPadding(0, getPadding(), 0, getPadding());
        }
        
        if(mCancelBtnListener != null){
            mCancelBtn.setOnClickListener(mCancelBtnListener);
        }else{
            mCancelBtn.setVisibility(View.GONE);
            // In the bottom layout a lone OK button keeps its own background and padding.
            if (!bottom) {
                mOkBtn.setBackgroundResource(R.drawable.selector_dialog_only_ok);
                mOkBtn.setPadding(0, getPadding(), 0, getPadding());
            }
        }
       
    }

    /**
     * Converts the shared dimension to whole pixels for the top and bottom padding of a lone
     * button.
     */
    private int getPadding() {
        return mContext.getResources().getDimensionPixelSize(R.dimen.common_margin_mini);
    }
}
