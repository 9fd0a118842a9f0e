/*
 * Builds the forgot-password panel: the same dialog background as the login panel but shorter, at
 * 1060 by 520, with a title, a single email field, a next button and an underlined back-to-login
 * link. The constructor must run the init steps in order, because each view is anchored to an ID
 * set by an earlier step. Callers read the entered address through getUNameEdit and receive both
 * clicks through setOnButtonClickListener.
 */
package com.sollarix.sdk.widget;

import android.content.Context;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollarix.sdk.util.Util;

/**
 * 忘记密码的界面布局 (找回密码的范畴)
 */
public class FindPwdLayout extends RelativeLayout {

    /**
     * These use the same values as in EmailLoginLayout. Here ID_NEXT takes the place of the login
     * button as the anchor for the bottom row.
     */
    public final static int ID_TITLE = 1000;
    public final static int ID_EDIT = 1001;
    public final static int ID_NEXT = 1002;
    private Context mContext;
    private RelativeLayout mLayout;
    private int mWidth;
    private int mHeight;
    private LoginTitle mLoginTitle;
    private Button mNextBtn;
    private LoginEditTexts mLoginEditTexts;
    private SdkEditText mUserNameEdit;
    private TextView mBackLoginTv;

    /**
     * Order matters: the field is placed below ID_TITLE, the button below ID_EDIT, and the bottom
     * row below ID_NEXT.
     */
    public FindPwdLayout(Context context) {
        super(context);
        this.mContext = context;
        initLayout();
        initTitle();
        initEdits();
        initButtons();
        initBottom();
    }

    // ///////////////////////////////////////初始化布局 //////////////////////////////////////////////
    private void initLayout() {
        this.mWidth = Util.getInt(mContext, 1060);
        this.mHeight = Util.getInt(mContext, 520);
        this.mLayout = new RelativeLayout(mContext);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(mWidth, mHeight);
        this.mLayout.setLayoutParams(lp);
        this.mLayout.setBackgroundResource(Util.getDrawableId(mContext, "a8_login_dialog_bg"));
        addView(mLayout);
    }

    // ///////////////////////////////////////////初始化标题
    // //////////////////////////////////////////////
    private void initTitle() {
        mLoginTitle = new LoginTitle(mContext);
        mLoginTitle.setTitle(Util.getString(mContext, "a8_findpwd_title"));
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = Util.getInt(mContext, 88);
        lp.topMargin = Util.getInt(mContext, 45);
        lp.bottomMargin = Util.getInt(mContext, 45);
        mLoginTitle.setLayoutParams(lp);
        mLoginTitle.setId(ID_TITLE);
        mLayout.addView(mLoginTitle);
    }

    // ///////////////////////////////////////////初始化输入框
    // /////////////////////////////////////////////
    private void initEdits() {
        mLoginEditTexts = new LoginEditTexts(mContext);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The placement rules match the login panel: under the title, starting at its left edge,
        // with a right margin of 88 that mirrors the title's left inset.
        lp.addRule(RelativeLayout.BELOW, ID_TITLE);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp.addRule(RelativeLayout.ALIGN_LEFT, ID_TITLE);
        lp.rightMargin = Util.getInt(mContext, 88);
        mLoginEditTexts.setLayoutParams(lp);
        mLoginEditTexts.setId(ID_EDIT);
        // 用户名编辑框
        mUserNameEdit = new SdkEditText(mContext);
        mUserNameEdit.setHint(Util.getString(mContext, "a8_login_email_hint"));
        mUserNameEdit.setLeftIcon(Util.getDrawableId(mContext, "a8_login_title_user"));// 设置图标
        mUserNameEdit.getEditText().setSingleLine(true);
        mUserNameEdit.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        mUserNameEdit.getEditText().setEllipsize(TextUtils.TruncateAt.END);
        mUserNameEdit.getEditText().setMaxWidth(20);
        mUserNameEdit.getEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT);

        // Only one field is added here, so the group is shorter than on the login panel. That fits
        // the smaller panel height.
        mLoginEditTexts.addSdkEditText(mUserNameEdit);
        mLoginEditTexts.show();
        mLayout.addView(mLoginEditTexts);
    }

    // ///////////////////////////////////////初始化按钮 //////////////////////////////////////////////
    private void initButtons() {
        mNextBtn = new Button(mContext);
        int btnHeight = Util.getInt(mContext, 104);
        RelativeLayout.LayoutParams elp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, btnHeight);
        // The button takes the field group's left and right edges, so it is exactly as wide as the
        // field.
        elp.addRule(RelativeLayout.BELOW, ID_EDIT);
        elp.addRule(RelativeLayout.ALIGN_LEFT, ID_EDIT);
        elp.addRule(RelativeLayout.ALIGN_RIGHT, ID_EDIT);
        elp.topMargin = Util.getInt(mContext, 24);
        mNextBtn.setLayoutParams(elp);
        mNextBtn.setBackgroundResource(Util.getDrawableId(mContext, "a8_login_btn_bg_selector"));
        mNextBtn.setText(Util.getStringId(mContext, "a8_next_btn_text"));
        mNextBtn.setTextColor(Util.getColor(mContext, "a8_login_edit_bg"));
        mNextBtn.setTextSize(Util.getTextSize(mContext, 45));
        mNextBtn.setId(ID_NEXT);
        mNextBtn.setPadding(0, 0, 0, 0);
        mLayout.addView(mNextBtn);
    }

    /**
     * 底部返回登录链接
     */
    private void initBottom() {
        // The link sits in a full-width row 50 units tall and 70 units below the next button.
        // Right alignment pushes the link to the row's right end, and bottom gravity places its
        // text on the row's lower edge.
        RelativeLayout bottomLayout = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                Util.getInt(mContext, 50));
        lp.topMargin = Util.getInt(mContext, 70);
        lp.addRule(RelativeLayout.BELOW, ID_NEXT);
        lp.addRule(RelativeLayout.ALIGN_LEFT, ID_EDIT);
        lp.addRule(RelativeLayout.ALIGN_RIGHT, ID_EDIT);
        bottomLayout.setLayoutParams(lp);
        mLayout.addView(bottomLayout);
        // 返回登录链接
        mBackLoginTv = new TextView(mContext);
        RelativeLayout.LayoutParams backlp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        backlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mBackLoginTv.setLayoutParams(backlp);
        mBackLoginTv.setPadding(0, 0, 0, 0);
        mBackLoginTv.setText(Html.fromHtml("<u>"
                + Util.getString(mContext, "a8_back_login_link_text") + "</u>"));
        mBackLoginTv.setTextColor(Util.getColor(mContext, "a8_login_edit_bg"));
        mBackLoginTv.setTextSize(Util.getTextSize(mContext, 42));
        mBackLoginTv.setGravity(Gravity.BOTTOM);
        bottomLayout.addView(mBackLoginTv);

    }

    // ////////////////////////////// 按钮事件
    public interface onButtonsClickListener {
        public void onNextClick(View view);

        public void onBackClick(View v);
    }

    /**
     * Returns the field itself rather than its text, so the caller can both read the address and
     * change the view.
     */
    public SdkEditText getUNameEdit() {
        return this.mUserNameEdit;
    }

    /**
     * A null listener is ignored and leaves earlier handlers in place. Clicking the back link
     * switches its text to the click colour before calling onBackClick, and this class never
     * restores the colour.
     */
    public void setOnButtonClickListener(final onButtonsClickListener l) {
        if (l != null) {
            mNextBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    l.onNextClick(v);
                }
            });
            mBackLoginTv.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    mBackLoginTv.setTextColor(Util
                            .getColor(mContext, "a8_login_link_click"));
                    l.onBackClick(v);
                }
            });
        }
    }
}
