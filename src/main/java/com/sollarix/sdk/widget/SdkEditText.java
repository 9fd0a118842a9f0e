/*
 * Builds one input row as a horizontal LinearLayout: a fixed square left icon, an EditText that
 * takes all remaining width, and a right-hand view. The constructor flag makes the right view an
 * ImageView or a Button. It starts GONE and shows only once setRightIcon gives it a drawable.
 * Callers set the hint, icons, length limit and text through the wrappers, or reach the EditText
 * itself through getEditText.
 */
package com.sollarix.sdk.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sollarix.sdk.util.Util;

/**
 * 输入框: a light row with a left icon, the text field and a right icon (an image, or a Button of
 * the given width in the three-argument form).
 */
public class SdkEditText extends LinearLayout {
	private ImageView mLeftIcon;
	private EditText mEditText;
	private View mRightIcon;

	public SdkEditText(Context context) {
		// The default is a right image icon of the same size as the left one.
		this(context, Util.getInt(context, 56), true);
	}

	/**
	 * @param rightWidth width of the right icon
	 * @param imageIcon  false makes the right icon a Button
	 */
	public SdkEditText(Context context, int rightWidth, boolean imageIcon) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setBackgroundColor(Util.getColor(context, "a8_login_edit_bg"));
		int icon = Util.getInt(context, 56);
		int margin = Util.getInt(context, 20);

		mLeftIcon = new ImageView(context);
		LayoutParams llp = new LayoutParams(icon, icon);
		llp.leftMargin = margin;
		llp.rightMargin = margin;
		addView(mLeftIcon, llp);

		mEditText = new EditText(context);
		// The field has a transparent background and no padding, so only the row's own background
		// colour shows behind the text.
		mEditText.setBackgroundColor(0);
		mEditText.setPadding(0, 0, 0, 0);
		mEditText.setTextColor(Util.getColor(context, "a8_account_field_text"));
		mEditText.setHintTextColor(Util.getColor(context, "a8_account_field_hint"));
		mEditText.setTextSize(Util.getTextSize(context, 40));
		// With width 0 and weight 1, the field gets whatever width the two icons and their margins
		// leave.
		addView(mEditText, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));

		LayoutParams rlp;
		if (imageIcon) {
			mRightIcon = new ImageView(context);
			rlp = new LayoutParams(rightWidth, rightWidth);
			rlp.rightMargin = margin;
		} else {
			mRightIcon = new Button(context);
			// In the Button form the view fills the row's height and has no right margin, unlike
			// the square image form.
			rlp = new LayoutParams(rightWidth, LayoutParams.MATCH_PARENT);
		}
		mRightIcon.setVisibility(GONE);
		addView(mRightIcon, rlp);
	}

	public void setHint(String hint) {
		mEditText.setHint(hint);
	}

	public void setLeftIcon(int resId) {
		mLeftIcon.setImageResource(resId);
	}

	/** Shows the right icon: the image, or the Button's background. */
	public void setRightIcon(int resId) {
		// Which branch runs depends on the imageIcon flag given to the constructor.
		if (mRightIcon instanceof ImageView)
			((ImageView) mRightIcon).setImageResource(resId);
		else
			mRightIcon.setBackgroundResource(resId);
		mRightIcon.setVisibility(VISIBLE);
	}

	public View getRightIcon() {
		return mRightIcon;
	}

	public void setRightIconOnClickListener(final onRightIconClickListener l) {
		mRightIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				l.onClick(v);
			}
		});
	}

	public EditText getEditText() {
		return mEditText;
	}

	public void setMaxLength(int max) {
		// This replaces every existing input filter with a single length filter.
		mEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(max) });
	}

	public void setPasswordType() {
		mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		// A password input type can switch the field to a monospace typeface, so this line sets it
		// back to the default.
		mEditText.setTypeface(Typeface.DEFAULT);
	}

	public String getText() {
		return mEditText.getText().toString();
	}

	public void setText(String text) {
		mEditText.setText(text);
	}

	public interface onRightIconClickListener {
		public void onClick(View v);
	}
}
