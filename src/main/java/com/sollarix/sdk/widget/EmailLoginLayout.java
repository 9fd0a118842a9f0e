/*
 * Builds a fixed-size email login panel: a dialog-background RelativeLayout holding a title, an
 * email field, a password field, a login button and two underlined links below it. The constructor
 * runs the init steps in a set order, because each later view is positioned against the ID of an
 * earlier one. Accounts read from DBUtil can prefill the fields and feed a drop-down popup that
 * lists the entries whose third type is 1. Clicks are passed to a caller-supplied
 * onButtonsClickListener, and getUser/getPassword read the typed values back.
 */
package com.sollarix.sdk.widget;

import android.content.Context;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollarix.sdk.adapter.AccountAdapter;
import com.sollarix.sdk.db.DBUtil;
import com.sollarix.sdk.model.UserTO;
import com.sollarix.sdk.util.Util;

import java.util.ArrayList;
import java.util.List;

public class EmailLoginLayout extends RelativeLayout {

    /**
     * These IDs exist only so that RelativeLayout rules inside mLayout can anchor views to each
     * other. FindPwdLayout uses the same values, which works because each panel has its own view
     * tree.
     */
    public final static int ID_TITLE = 1000;
    public final static int ID_EDIT = 1001;
    public final static int ID_LOGIN = 1002;
    public final static int ID_REGISTER = 1003;
    private Context mContext;
    private RelativeLayout mLayout;
    private int mWidth;
    private int mHeight;
    private LoginTitle mLoginTitle;
    private LoginEditTexts mLoginEditTexts;
    private Button mEnterBtn;
    private TextView mRegisterTv;
    private TextView mBackGameTv;
    private SdkEditText mUserNameEdit;
    public SdkEditText mPwdEdit;
    /**
     * Saved accounts are read once in initEdits. When this is null or empty, the username field
     * gets no drop-down arrow, and the last login name from shared preferences is used instead.
     */
    private UserTO[] mUsers;

    /**
     * The init calls must stay in this order: the fields go below ID_TITLE, the button below
     * ID_EDIT, and the links below ID_LOGIN and on the baseline of ID_REGISTER. Each ID has to be
     * set before a rule refers to it.
     */
    public EmailLoginLayout(Context context) {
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
        // The panel size comes from Util.getInt applied to 1060 and 620. The inner mLayout carries
        // that fixed size, and everything else is added to mLayout rather than to this view.
        this.mWidth = Util.getInt(mContext, 1060);
        this.mHeight = Util.getInt(mContext, 620);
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
        mLoginTitle.setTitle(Util.getString(mContext, "a8_login_title"));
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
        // The rest of this method depends on this array, and so does initAccountListView: the
        // arrow icon, the prefill and the popup contents.
        mUsers = DBUtil.getInstance(mContext).getAllUser(10);
        mLoginEditTexts = new LoginEditTexts(mContext);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The field group sits under the title and starts at the title's left edge. The right
        // margin of 88 matches the title's left inset of 88, so the group is indented equally on
        // both sides.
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
        // The arrow icon and its click handler are added only when saved accounts exist, so the
        // popup can never be opened with a null mUsers.
        if (mUsers != null && mUsers.length > 0) {
            mUserNameEdit.setRightIcon(Util.getDrawableId(mContext, "a8_login_account_select_down"));
            mUserNameEdit.setRightIconOnClickListener(new SdkEditText.onRightIconClickListener() {
                @Override
                public void onClick(View v) {
                    // On the first click the popup is built and shown lazily. Later clicks toggle
                    // it. This branch only sets the "up" icon on show; the dismiss listener in
                    // initAccountListView switches it back to "down".
                    if (popupWindow == null) {
                        initAccountListView();
                    } else {
                        if (popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        } else {
                            mUserNameEdit.setRightIcon(Util.getDrawableId(mContext,
                                    "a8_login_account_select_up"));
                            popupWindow.showAsDropDown(mUserNameEdit.getEditText(),
                                    -Util.getInt(mContext, 10), Util.getInt(mContext, 8)); // 设置布局的位置
                        }
                    }
                }
            });
        }
        mLoginEditTexts.addSdkEditText(mUserNameEdit);
        // 密码编辑框
        mPwdEdit = new SdkEditText(mContext, Util.getInt(mContext, 160), false);
        mPwdEdit.setHint(Util.getString(mContext, "a8_login_pwdedit_hint"));
        mPwdEdit.setLeftIcon(Util.getDrawableId(mContext, "a8_login_title_pwd"));
        // The password field's right icon is a Button styled as a forgot-password link. No click
        // listener is attached to it in this class.
        mPwdEdit.setRightIcon(Util.getDrawableId(mContext, "a8_login_btn_bg_selector"));
        ((Button) mPwdEdit.getRightIcon())
                .setText(Util.getStringId(mContext, "a8_forget_pwd_text"));
        ((Button) mPwdEdit.getRightIcon()).setTextColor(Util.getColor(mContext,
                "a8_login_edit_bg"));
        ((Button) mPwdEdit.getRightIcon()).setTextSize(Util.getTextSize(mContext, 30));
        mPwdEdit.getRightIcon().setPadding(1, 1, 1, 1);
        mPwdEdit.getEditText().setSingleLine(true);
        mPwdEdit.setMaxLength(20); // 最大输入20个字符
        mPwdEdit.getEditText().setEllipsize(TextUtils.TruncateAt.END);
        mPwdEdit.getEditText().setImeOptions(EditorInfo.IME_ACTION_DONE);
        mPwdEdit.setPasswordType();
        mLoginEditTexts.addSdkEditText(mPwdEdit);

        // Prefill copies the name and password only when the first saved account has third type 1,
        // the same test the popup uses. If the first entry is another type, the fields stay empty
        // even when later entries qualify. Because mUsers is non-empty in that case, the
        // shared-preference fallback is skipped as well.
        if (mUsers != null && mUsers.length > 0) {
            if (mUsers[0].getThirdType() == 1) {
                mUserNameEdit.getEditText().setText(mUsers[0].getUserName());
                mPwdEdit.getEditText().setText(mUsers[0].getPassword());
            }
        } else if (Util.getFromSharedPreferences("a8_lastLoginUser", mContext, null) != null) {
            Log.d("a8sdk",
                    "LoginView---"
                            + Util.getFromSharedPreferences("a8_lastLoginUser", mContext,
                                    ""));
            setUser(Util.getFromSharedPreferences("a8_lastLoginUser", mContext, ""));
        }

        // show is called only after both fields have been added to the group.
        mLoginEditTexts.show();
        mLayout.addView(mLoginEditTexts);
    }

    // ///////////////////////////////////////初始化按钮 //////////////////////////////////////////////
    private void initButtons() {
        // The login button spans exactly the field group's width, by aligning to the left and
        // right edges of ID_EDIT, and sits 24 units below it.
        int btnHeight = Util.getInt(mContext, 104);
        mEnterBtn = new Button(mContext);
        RelativeLayout.LayoutParams elp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, btnHeight);
        elp.addRule(RelativeLayout.BELOW, ID_EDIT);
        elp.addRule(RelativeLayout.ALIGN_LEFT, ID_EDIT);
        elp.addRule(RelativeLayout.ALIGN_RIGHT, ID_EDIT);
        elp.topMargin = Util.getInt(mContext, 24);
        mEnterBtn.setLayoutParams(elp);
        mEnterBtn.setBackgroundResource(Util.getDrawableId(mContext, "a8_login_btn_bg_selector"));
        mEnterBtn.setText(Util.getStringId(mContext, "a8_login_btn_text"));
        mEnterBtn.setTextColor(Util.getColor(mContext, "a8_login_edit_bg"));
        mEnterBtn.setTextSize(Util.getTextSize(mContext, 45));
        mEnterBtn.setId(ID_LOGIN);
        mEnterBtn.setPadding(0, 0, 0, 0);
        mLayout.addView(mEnterBtn);
    }

    /**
     * 下面两个链接
     */
    private void initBottom() {
        // 注册链接
        mRegisterTv = new TextView(mContext);
        RelativeLayout.LayoutParams registerlp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The register link sits at the left edge under the login button. The back-to-game link
        // below is aligned to the right edge and shares the register link's baseline, so the two
        // links form one row.
        registerlp.addRule(RelativeLayout.BELOW, ID_LOGIN);
        registerlp.addRule(RelativeLayout.ALIGN_LEFT, ID_LOGIN);
        registerlp.topMargin = Util.getInt(mContext, 50);
        mRegisterTv.setLayoutParams(registerlp);
        mRegisterTv.setPadding(0, 0, 0, 0);
        mRegisterTv.setText(Html.fromHtml("<u>"
                + Util.getString(mContext, "a8_register_link_text") + "</u>"));
        mRegisterTv.setTextColor(Util.getColor(mContext, "a8_login_edit_bg"));
        mRegisterTv.setTextSize(Util.getTextSize(mContext, 42));
        mRegisterTv.setId(ID_REGISTER);
        mLayout.addView(mRegisterTv);

        // 返回游戏
        mBackGameTv = new TextView(mContext);
        RelativeLayout.LayoutParams bglp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        bglp.addRule(RelativeLayout.BELOW, ID_LOGIN);
        bglp.addRule(RelativeLayout.ALIGN_RIGHT, ID_LOGIN);
        bglp.addRule(RelativeLayout.ALIGN_BASELINE, ID_REGISTER);
        mBackGameTv.setLayoutParams(bglp);
        mBackGameTv.setPadding(0, 0, 0, 0);
        mBackGameTv.setText(Html.fromHtml("<u>" + Util.getString(mContext, "a8_back_game")
                + "</u>"));
        mBackGameTv.setTextColor(Util.getColor(mContext, "a8_login_edit_bg"));
        mBackGameTv.setTextSize(Util.getTextSize(mContext, 42));
        mLayout.addView(mBackGameTv);
    }

    // /////////////////////////// 账号选择/////////////////////
    private PopupWindow popupWindow;

    /**
     * Builds the popup content, a LinearLayout holding a ListView of email accounts, shows it
     * straight away under the username field, and then registers the dismiss handler that restores
     * the "down" arrow.
     */
    private void initAccountListView() {
        mUserNameEdit.setRightIcon(Util.getDrawableId(mContext, "a8_login_account_select_up"));
        LinearLayout layout = new LinearLayout(mContext);
        layout.setVerticalGravity(LinearLayout.VERTICAL);
        layout.setBackgroundResource(Util.getDrawableId(mContext, "a8_login_account_select_bg"));
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, Util.getInt(mContext, 428));
        layout.setLayoutParams(lp);
        popupWindow = new PopupWindow(layout);
        popupWindow.setWidth(Util.getInt(mContext, 680));
        popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setContentView(layout);
        popupWindow.showAsDropDown(mUserNameEdit.getEditText(), -Util.getInt(mContext, 10),
                Util.getInt(mContext, 8)); // 设置布局的位置
        // 添加pop窗口关闭事件
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mUserNameEdit.setRightIcon(Util.getDrawableId(mContext,
                        "a8_login_account_select_down"));
            }
        });

        // The filtered list is built once, when the popup is first created. It can be empty even
        // though mUsers is not, for example when no saved account has type 1; the popup then opens
        // with no rows.
        final List<UserTO> list = new ArrayList<UserTO>();
        for (UserTO user : mUsers) {
            if (user.getThirdType() == 1) { // 邮箱账户
                list.add(user);
            }
        }

        ListView listView = new ListView(mContext);
        layout.addView(listView);
        listView.setAdapter(new AccountAdapter(mContext, list));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the filtered list, the same list given to the adapter.
                // Choosing a row fills both fields, then dismisses the popup, which in turn resets
                // the arrow icon.
                String userName = list.get(position).getUserName();
                String password = list.get(position).getPassword();
                mUserNameEdit.getEditText().setText(userName);
                mPwdEdit.getEditText().setText(password);
                popupWindow.dismiss();
            }
        });
    }

    // ////////////////////////////// 按钮事件
    public interface onButtonsClickListener {
        public void onEnterClick(View view);

        public void onLeftLinkClick(View v);

        public void onRightLinkClick(View v);
    }

    /**
     * A null listener is ignored, so any handlers set earlier stay in place. Each link click
     * switches that link's text to the click colour before calling the listener, and this class
     * never switches it back.
     */
    public void setOnButtonsClickListener(final onButtonsClickListener l) {
        if (l != null) {
            mEnterBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    l.onEnterClick(v);
                }
            });
            mBackGameTv.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    mBackGameTv.setTextColor(Util.getColor(mContext, "a8_login_link_click"));
                    l.onRightLinkClick(v);
                }
            });
            mRegisterTv.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    mRegisterTv.setTextColor(Util.getColor(mContext, "a8_login_link_click"));
                    l.onLeftLinkClick(v);
                }
            });
        }
    }

    public String getUser() {
        return mUserNameEdit.getText();
    }

    public String getPassword() {
        return mPwdEdit.getText();
    }

    /**
     * Moves the cursor to the end of the inserted name. For a 12-character name, the selection
     * index becomes 12.
     */
    public void setUser(String user) {
        mUserNameEdit.setText(user);
        mUserNameEdit.getEditText().setSelection(mUserNameEdit.getText().length());
    }

    public void setPassword(String password) {
        mPwdEdit.setText(password);
    }
}
