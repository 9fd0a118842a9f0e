/*
 * Builds a login dialog entirely in code: a fixed-size background RelativeLayout holding a title,
 * username and password fields, a login button, a guest button, and a bottom row with optional
 * Facebook and Google icons plus a register link. Each later child positions itself with
 * RelativeLayout rules against ids set earlier (ID_TITLE, ID_EDIT, ID_LOGIN, ID_REGISTER), so the
 * constructor's init calls must keep their order. Saved accounts come from DBUtil; those whose
 * third type is 1 can prefill the fields and fill a dropdown popup that is built on the first tap
 * of the username field's right icon. Callers attach actions with setOnButtonsClickListener and
 * read input through getUser and getPassword.
 */
package com.sollarix.sdk.widget;

import android.content.Context;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollarix.sdk.UserConfig;
import com.sollarix.sdk.adapter.AccountAdapter;
import com.sollarix.sdk.db.DBUtil;
import com.sollarix.sdk.model.UserTO;
import com.sollarix.sdk.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * The visible dialog is the child mLayout, added to this view in initLayout; every other widget is
 * added to mLayout or to the bottom row inside it.
 */
public class LoginLayout extends RelativeLayout {
	/**
	 * These ids serve as anchors for the sibling layout rules below, so each must stay distinct
	 * within mLayout.
	 */
	public static final int ID_TITLE = 1000;
	public static final int ID_EDIT = 1001;
	public static final int ID_LOGIN = 1002;
	public static final int ID_REGISTER = 1003;
	public static final int ID_FB = 1004;
	private Context mContext;
	/**
	 * Loaded once in initEdits; when null or empty, no dropdown icon is installed and the
	 * shared-preferences fallback is used instead.
	 */
	private UserTO[] mUsers;
	private int mWidth, mHeight;
	private RelativeLayout mLayout;
	private LoginTitle mLoginTitle;
	private LoginEditTexts mLoginEditTexts;
	public SdkEditText mPwdEdit;
	private SdkEditText mUserNameEdit;
	private TextView mRegisterTv;
	private Button mEnterBtn;
	private Button mTryPlayBtn;
	private ImageView fbView;
	private ImageView gpView;
	/**
	 * Stays null until the first dropdown tap; the right-icon handler checks for null to choose
	 * between building the popup and toggling it.
	 */
	private PopupWindow popupWindow;

	/**
	 * Order matters: initEdits anchors to ID_TITLE, initButtons to ID_EDIT and ID_LOGIN, and
	 * initBottom to ID_REGISTER, so each id must exist before a later step refers to it.
	 */
	public LoginLayout(Context context) {
		super(context);
		mContext = context;
		initLayout();
		initTitle();
		initEdits();
		initButtons();
		initBottom();
	}

	private void initLayout() {
		mWidth = Util.getInt(mContext, 1060);
		mHeight = Util.getInt(mContext, 764);
		mLayout = new RelativeLayout(mContext);
		mLayout.setLayoutParams(new FrameLayout.LayoutParams(mWidth, mHeight));
		mLayout.setBackgroundResource(Util.getDrawableId(mContext,
				"a8_login_dialog_bg"));
		this.addView(mLayout);
	}

	private void initTitle() {
		mLoginTitle = new LoginTitle(mContext);
		mLoginTitle.setTitle(Util.getString(mContext, "a8_login_title"));
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = Util.getInt(mContext, 88);
		lp.topMargin = Util.getInt(mContext, 45);
		lp.bottomMargin = Util.getInt(mContext, 45);
		mLoginTitle.setLayoutParams(lp);
		mLoginTitle.setId(ID_TITLE);
		mLayout.addView(mLoginTitle);
	}

	private void initEdits() {
		// Requests up to 10 stored users; the result drives both the prefill below and the
		// contents of the dropdown list.
		mUsers = DBUtil.getInstance(mContext).getAllUser(10);
		mLoginEditTexts = new LoginEditTexts(mContext);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.BELOW, ID_TITLE);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lp.addRule(RelativeLayout.ALIGN_LEFT, ID_TITLE);
		lp.rightMargin = Util.getInt(mContext, 88);
		mLoginEditTexts.setLayoutParams(lp);
		mLoginEditTexts.setId(ID_EDIT);

		mUserNameEdit = new SdkEditText(mContext);
		mUserNameEdit.setHint(Util
				.getString(mContext, "a8_login_email_hint"));
		mUserNameEdit.setLeftIcon(Util.getDrawableId(mContext,
				"a8_login_title_user"));
		mUserNameEdit.getEditText().setSingleLine(true);
		mUserNameEdit.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		mUserNameEdit.getEditText().setEllipsize(TextUtils.TruncateAt.END);
		mUserNameEdit.getEditText().setMaxWidth(20);
		mUserNameEdit.getEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT);
		// The dropdown arrow and its click handler exist only when there is at least one saved
		// user, so initAccountListView never runs with a null mUsers.
		if (mUsers != null && mUsers.length > 0) {
			mUserNameEdit.setRightIcon(Util.getDrawableId(mContext,
					"a8_login_account_select_down"));
			mUserNameEdit
					.setRightIconOnClickListener(new SdkEditText.onRightIconClickListener() {
						@Override
						public void onClick(View v) {
							// The first tap builds and shows the popup; later taps hide it if it
							// is showing, or switch the icon to the up arrow and show it again at
							// the same offsets.
							if (popupWindow == null) {
								initAccountListView();
							} else {
								if (popupWindow.isShowing()) {
									popupWindow.dismiss();
								} else {
									mUserNameEdit.setRightIcon(Util
											.getDrawableId(
													mContext,
													"a8_login_account_select_up"));
									popupWindow.showAsDropDown(mUserNameEdit.getEditText(),
											-Util.getInt(mContext, 10),
											Util.getInt(mContext, 8));
								}
							}
						}
					});
		}
		mLoginEditTexts.addSdkEditText(mUserNameEdit);

		mPwdEdit = new SdkEditText(mContext, Util.getInt(mContext, 160),
				false);
		mPwdEdit.setHint(Util.getString(mContext, "a8_login_pwdedit_hint"));
		mPwdEdit.setLeftIcon(Util.getDrawableId(mContext, "a8_login_title_pwd"));
		mPwdEdit.setRightIcon(Util.getDrawableId(mContext,
				"a8_login_btn_bg_selector"));
		((Button) mPwdEdit.getRightIcon()).setText(Util
				.getStringId(mContext, "a8_forget_pwd_text"));
		((Button) mPwdEdit.getRightIcon()).setTextColor(Util.getColor(mContext,
				"a8_login_edit_bg"));
		((Button) mPwdEdit.getRightIcon()).setTextSize(Util.getTextSize(
				mContext, 30));
		mPwdEdit.getRightIcon().setPadding(1, 1, 1, 1);
		mPwdEdit.getEditText().setSingleLine(true);
		mPwdEdit.setMaxLength(20);
		mPwdEdit.getEditText().setEllipsize(TextUtils.TruncateAt.END);
		mPwdEdit.getEditText().setImeOptions(EditorInfo.IME_ACTION_DONE);
		mPwdEdit.setPasswordType();
		mLoginEditTexts.addSdkEditText(mPwdEdit);
		// Only the first saved entry is checked: if its third type is not 1, both fields stay
		// empty and shared preferences are not consulted either.
		if (mUsers != null && mUsers.length > 0) {
			if (mUsers[0].getThirdType() == 1) {
				mUserNameEdit.getEditText().setText(mUsers[0].getUserName());
				mPwdEdit.getEditText().setText(mUsers[0].getPassword());
			}
		}else{
			// A null default is used purely as a presence test; the value is then read again with
			// an empty-string default and put only into the username field, never the password.
			String lastUser = Util.getFromSharedPreferences("a8_lastLoginUser", mContext,null);
			if(lastUser != null){
				Log.d("a8sdk", "LoginView---" +Util.getFromSharedPreferences("a8_lastLoginUser", mContext, ""));
				setUser(Util.getFromSharedPreferences("a8_lastLoginUser", mContext, ""));
			}
		}
		// The fields are shown before being added to mLayout, and only after both have been added
		// to the container.
		mLoginEditTexts.show();
		mLayout.addView(mLoginEditTexts);
	}

	private void initButtons() {
		// Both buttons share this height and match the edit block's left and right edges; the
		// guest button stacks below the login button with a smaller top margin.
		int btnHeight = Util.getInt(mContext, 104);
		mEnterBtn = new Button(mContext);
		RelativeLayout.LayoutParams elp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, btnHeight);
		elp.addRule(RelativeLayout.BELOW, ID_EDIT);
		elp.addRule(RelativeLayout.ALIGN_LEFT, ID_EDIT);
		elp.addRule(RelativeLayout.ALIGN_RIGHT, ID_EDIT);
		elp.topMargin = Util.getInt(mContext, 24);
		mEnterBtn.setLayoutParams(elp);
		mEnterBtn.setBackgroundResource(Util.getDrawableId(mContext,
				"a8_login_btn_bg_selector"));
		mEnterBtn.setText(Util.getStringId(mContext, "a8_login_btn_text"));
		mEnterBtn.setTextColor(Util.getColor(mContext, "a8_login_edit_bg"));
		mEnterBtn.setTextSize(Util.getTextSize(mContext, 45));
		mEnterBtn.setId(ID_LOGIN);
		mEnterBtn.setPadding(0, 0, 0, 0);
		mLayout.addView(mEnterBtn);

		mTryPlayBtn = new Button(mContext);
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, btnHeight);
		rlp.addRule(RelativeLayout.BELOW, ID_LOGIN);
		rlp.addRule(RelativeLayout.ALIGN_LEFT, ID_EDIT);
		rlp.addRule(RelativeLayout.ALIGN_RIGHT, ID_EDIT);
		rlp.topMargin = Util.getInt(mContext, 19);
		mTryPlayBtn.setLayoutParams(rlp);
		mTryPlayBtn.setBackgroundResource(Util.getDrawableId(mContext,
				"a8_guest_btn_bg_selector"));
		mTryPlayBtn.setText(Util
				.getStringId(mContext, "a8_guest_login_btn_text"));
		mTryPlayBtn.setTextColor(Util.getColor(mContext, "a8_login_edit_bg"));
		mTryPlayBtn.setTextSize(Util.getTextSize(mContext, 45));
		mTryPlayBtn.setId(ID_REGISTER);
		mTryPlayBtn.setPadding(0, 0, 0, 0);
		mLayout.addView(mTryPlayBtn);
	}

	private void initBottom() {
		RelativeLayout bottomLayout = new RelativeLayout(mContext);
		RelativeLayout.LayoutParams lp;
		// When both app ids are empty, only the register link remains, so the row is 50 tall with
		// a 70 top margin; otherwise it is 111 tall to fit the 111-square icons, with a 28 top
		// margin.
		if ("".equals(UserConfig.FACEBOOK_APP_ID) && "".equals(UserConfig.GOOGLEPLAY_APP_ID)) {
			lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, Util.getInt(mContext, 50));
			lp.topMargin = Util.getInt(mContext, 70);
		}else{
			lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, Util.getInt(mContext, 111));
			lp.topMargin = Util.getInt(mContext, 28);
		}
		lp.addRule(RelativeLayout.BELOW, ID_REGISTER);
		lp.addRule(RelativeLayout.ALIGN_LEFT, ID_EDIT);
		lp.addRule(RelativeLayout.ALIGN_RIGHT, ID_EDIT);
		bottomLayout.setLayoutParams(lp);
		mLayout.addView(bottomLayout);
		
		int btnWidth = Util.getInt(mContext, 111);
		int btnHeight = btnWidth;
		
		fbView = new ImageView(mContext);
		RelativeLayout.LayoutParams fblp = new RelativeLayout.LayoutParams(btnWidth, btnHeight);
		fblp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		fbView.setLayoutParams(fblp);
		fbView.setBackgroundResource(Util.getDrawableId(mContext, "a8_facebook_login_btn"));
		fbView.setId(ID_FB);
		// fbView is always created, so setOnButtonsClickListener can attach to it, but it joins
		// the row only when a Facebook app id is configured.
		if(!"".equals(UserConfig.FACEBOOK_APP_ID)){
			bottomLayout.addView(fbView);
		}
		
		gpView = new ImageView(mContext);
		RelativeLayout.LayoutParams gglp = new RelativeLayout.LayoutParams(btnWidth, btnHeight);
		// With the Facebook icon present, the Google icon sits 45 to its right; otherwise it takes
		// the left edge. RIGHT_OF ID_FB resolves because fbView is added under the same condition.
		if(!"".equals(UserConfig.FACEBOOK_APP_ID)){
			gglp.addRule(RelativeLayout.RIGHT_OF, ID_FB);
			gglp.leftMargin = Util.getInt(mContext, 45);
		}else{
			gglp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		}
		if(!"".equals(UserConfig.GOOGLEPLAY_APP_ID)){
			gpView.setLayoutParams(gglp);
			gpView.setBackgroundResource(Util.getDrawableId(mContext, "a8_google_login_btn"));
			bottomLayout.addView(gpView);
		}
		
		mRegisterTv = new TextView(mContext);
		// Aligned right and filling the row's height, with bottom gravity so the underlined text
		// lines up with the bottom of the icons.
		RelativeLayout.LayoutParams registerlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
		registerlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		mRegisterTv.setLayoutParams(registerlp);
		mRegisterTv.setPadding(0, 0, 0, 0);
		mRegisterTv.setText(Html.fromHtml("<u>"
				+ Util.getString(mContext, "a8_register_link_text") + "</u>"));
		mRegisterTv.setTextColor(Util.getColor(mContext, "a8_login_edit_bg"));
		mRegisterTv.setTextSize(Util.getTextSize(mContext, 42));
		mRegisterTv.setGravity(Gravity.BOTTOM);
		bottomLayout.addView(mRegisterTv);
	}

	/**
	 * Sets the up arrow, builds the popup around a vertical LinearLayout, shows it right away
	 * below the username text box, and then fills it with a list of saved accounts.
	 */
	private void initAccountListView() {
		mUserNameEdit.setRightIcon(Util.getDrawableId(mContext,
				"a8_login_account_select_up"));
		LinearLayout layout = new LinearLayout(mContext);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundResource(Util.getDrawableId(mContext, "a8_login_account_select_bg"));
		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT,
				Util.getInt(mContext, 428));
		layout.setLayoutParams(lp);
		popupWindow = new PopupWindow(layout);
		popupWindow.setWidth(Util.getInt(mContext, 680));
		popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setContentView(layout);
		popupWindow.showAsDropDown(mUserNameEdit.getEditText(),
				-Util.getInt(mContext, 10), Util.getInt(mContext, 8));
		// Runs however the popup closes, whether from an outside touch or an item pick, so the
		// arrow always returns to its down state.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				mUserNameEdit.setRightIcon(Util.getDrawableId(mContext,
						"a8_login_account_select_down"));
			}
		});
		// Only third-type-1 users are listed, so list positions index this filtered list and not
		// mUsers; for example, types [2,1,1] give two rows, and position 0 is mUsers[1].
		final List<UserTO> list = new ArrayList<UserTO>();
		for (UserTO user : mUsers) {
			if (user.getThirdType() == 1) {
				list.add(user);
			}
		}
		ListView listView = new ListView(mContext);
		layout.addView(listView);
		listView.setAdapter(new AccountAdapter(mContext, list));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Selecting a row copies both its stored name and password into the fields before
				// the popup closes.
				mUserNameEdit.getEditText().setText(list.get(position).getUserName());
				mPwdEdit.getEditText().setText(list.get(position).getPassword());
				popupWindow.dismiss();
			}
		});
	}

	/**
	 * A null listener is ignored and leaves any earlier handlers in place; a non-null one replaces
	 * the handlers on all five controls.
	 */
	public void setOnButtonsClickListener(final onButtonsClickListener l) {
		if (l != null) {
			mEnterBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					l.onEnterClick(v);
				}
			});
			mTryPlayBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					l.onTryPlayClick(v);
				}
			});
			fbView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					l.onFBLoginClick(v);
				}
			});
			gpView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					l.onGPLoginClick(v);
				}
			});
			mRegisterTv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The link is recolored before the callback runs, so it keeps the clicked
					// color after returning to this view.
					mRegisterTv.setTextColor(Util.getColor(mContext,
							"a8_login_link_click"));
					l.onLinkClick(v);
				}
			});
		}
	}

	/**
	 * Callbacks only report which control was tapped; getUser and getPassword must be read
	 * separately to get the typed values.
	 */
	public static interface onButtonsClickListener {
		public void onEnterClick(View v);

		public void onTryPlayClick(View v);

		public void onFBLoginClick(View v);

		public void onGPLoginClick(View v);

		public void onLinkClick(View v);
	}
	
	
	public String getUser(){
		return mUserNameEdit.getText();
	}
	
	public String getPassword(){
		return mPwdEdit.getText();
	}
	
	/**
	 * After setting the text, moves the cursor to its end; for "abc" the selection lands at index
	 * 3.
	 */
	public void setUser(String user){
		mUserNameEdit.setText(user);
		mUserNameEdit.getEditText().setSelection(mUserNameEdit.getText().length());
	}
	
	public void setPassword(String password){
		mPwdEdit.setText(password);
	}
}
