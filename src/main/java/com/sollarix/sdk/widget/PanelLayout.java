/*
 * Builds the panel that several account forms share: the constructor makes a fixed-size inner
 * RelativeLayout with the dialog background and a title, and subclasses then call addEdits,
 * addButton and addLinkRow to stack more views under it. Each added view anchors BELOW the id of
 * the one before it and aligns left with ID_TITLE, so the calls must come in that order;
 * addLinkRow anchors to ID_BUTTON, which exists only after addButton has run. The two field
 * references stay null until addEdits runs, and subclasses read the typed text through them.
 */
package com.sollarix.sdk.widget;

import android.content.Context;
import android.text.Html;
import android.text.InputType;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollarix.sdk.util.Util;

/**
 * 表单面板: what the register, bind and auto-login forms share - a fixed-size panel on the
 * dialog background with a title, then what each adds below it (the e-mail and password fields,
 * a button, a link row), laid out with the same sizes as EmailLoginLayout.
 */
class PanelLayout extends RelativeLayout {
	/**
	 * The RelativeLayout rules of later views refer to these ids, so each one has to be set before
	 * a view that anchors to it is added.
	 */
	static final int ID_TITLE = 1000;
	static final int ID_EDIT = 1001;
	static final int ID_BUTTON = 1002;
	static final int ID_ROW = 1003;
	protected Context mContext;
	protected RelativeLayout mLayout;
	/**
	 * Null until addEdits runs, and subclass getters read the text through these two fields.
	 */
	protected SdkEditText mUserNameEdit;
	protected SdkEditText mPwdEdit;

	PanelLayout(Context context, int height, String title) {
		super(context);
		mContext = context;
		mLayout = new RelativeLayout(context);
		// The width is fixed, and the caller passes the height so each form can size the panel to
		// its content (RegisterLayout passes 620); both go through Util.getInt.
		mLayout.setLayoutParams(new FrameLayout.LayoutParams(Util.getInt(context, 1060), Util.getInt(context, height)));
		mLayout.setBackgroundResource(Util.getDrawableId(context, "a8_login_dialog_bg"));
		addView(mLayout);

		LoginTitle loginTitle = new LoginTitle(context);
		// title is the name of a string resource looked up through Util.getString, not the text
		// that is shown.
		loginTitle.setTitle(Util.getString(context, title));
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = Util.getInt(context, 88);
		lp.topMargin = Util.getInt(context, 45);
		lp.bottomMargin = Util.getInt(context, 45);
		loginTitle.setLayoutParams(lp);
		loginTitle.setId(ID_TITLE);
		mLayout.addView(loginTitle);
	}

	/** The e-mail and password fields below the title. */
	protected void addEdits() {
		LoginEditTexts edits = new LoginEditTexts(mContext);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Under the title and flush with its left edge, so the fields take the title's left margin
		// of 88, and the right margin of 88 matches it.
		lp.addRule(RelativeLayout.BELOW, ID_TITLE);
		lp.addRule(RelativeLayout.ALIGN_LEFT, ID_TITLE);
		lp.rightMargin = Util.getInt(mContext, 88);
		edits.setLayoutParams(lp);
		edits.setId(ID_EDIT);
		mUserNameEdit = new SdkEditText(mContext);
		mUserNameEdit.setHint(Util.getString(mContext, "a8_login_email_hint"));
		mUserNameEdit.setLeftIcon(Util.getDrawableId(mContext, "a8_login_title_user"));
		mUserNameEdit.getEditText().setSingleLine(true);
		mUserNameEdit.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		edits.addSdkEditText(mUserNameEdit);
		mPwdEdit = new SdkEditText(mContext);
		mPwdEdit.setHint(Util.getString(mContext, "a8_login_pwdedit_hint"));
		mPwdEdit.setLeftIcon(Util.getDrawableId(mContext, "a8_login_title_pwd"));
		mPwdEdit.getEditText().setSingleLine(true);
		// The length filter replaces any filters already on the field and caps input at 20
		// characters; setPasswordType then masks what is typed.
		mPwdEdit.setMaxLength(20);
		mPwdEdit.setPasswordType();
		edits.addSdkEditText(mPwdEdit);
		edits.show();
		mLayout.addView(edits);
	}

	/** The full-width button below the view with id below (the title when there are no fields). */
	protected Button addButton(String text, int below) {
		// below is the id the button sits under: RegisterLayout passes ID_EDIT, and passing
		// ID_TITLE puts it straight under the title. The button always gets ID_BUTTON, the id
		// addLinkRow anchors its row to.
		Button btn = new Button(mContext);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(Util.getInt(mContext, 884),
				Util.getInt(mContext, 104));
		lp.addRule(RelativeLayout.BELOW, below);
		lp.addRule(RelativeLayout.ALIGN_LEFT, ID_TITLE);
		lp.topMargin = Util.getInt(mContext, 24);
		btn.setLayoutParams(lp);
		btn.setBackgroundResource(Util.getDrawableId(mContext, "a8_login_btn_bg_selector"));
		btn.setText(Util.getStringId(mContext, text));
		btn.setTextColor(Util.getColor(mContext, "a8_login_edit_bg"));
		btn.setTextSize(Util.getTextSize(mContext, 45));
		btn.setPadding(0, 0, 0, 0);
		btn.setId(ID_BUTTON);
		mLayout.addView(btn);
		return btn;
	}

	/** The row under the button, as wide as it, with an underlined link at its right. */
	protected TextView addLinkRow(String text, int height, int topMargin) {
		RelativeLayout row = new RelativeLayout(mContext);
		// The zero width does not stay zero, because ALIGN_LEFT and ALIGN_RIGHT against ID_BUTTON
		// stretch the row to the button's width. This needs addButton to have run first.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(0, Util.getInt(mContext, height));
		lp.addRule(RelativeLayout.BELOW, ID_BUTTON);
		lp.addRule(RelativeLayout.ALIGN_LEFT, ID_BUTTON);
		lp.addRule(RelativeLayout.ALIGN_RIGHT, ID_BUTTON);
		lp.topMargin = Util.getInt(mContext, topMargin);
		row.setLayoutParams(lp);
		row.setId(ID_ROW);
		mLayout.addView(row);
		TextView link = new TextView(mContext);
		RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		llp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		link.setLayoutParams(llp);
		// The resource text is wrapped in u tags and parsed with Html.fromHtml, which is what
		// draws the underline.
		link.setText(Html.fromHtml("<u>" + Util.getString(mContext, text) + "</u>"));
		link.setTextColor(Util.getColor(mContext, "a8_login_edit_bg"));
		link.setTextSize(Util.getTextSize(mContext, 42));
		// The link is aligned to the row's right edge with its text at the bottom, so the row's
		// topMargin and height set how far the text sits below the button.
		link.setGravity(Gravity.BOTTOM);
		row.addView(link);
		return link;
	}
}
