/*
 * A compound view of six single-character EditTexts that act as one masked password field. Typing
 * a character moves focus to the next box and refreshes inputnumber from getEditNumber, then
 * notifies OnEditTextListener. Every second backspace key event moves focus back one box and
 * resets inputnumber. Clicking the layout refocuses the next empty box, based on inputnumber's
 * length, and toggles the soft keyboard. Each box shows its character as a dot through a shared
 * transformation method.
 */
package cn.LormeRia.PetHelper.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.LormeRia.PetHelper.R;

/**
 * <h1>Six-box password input</h1>
 */
public class SecurityPasswordEditText extends LinearLayout {
	private AsteriskPasswordTransformationMethod asteriskPassword;

	/** The password input box 1 - 6 */
	private EditText edtt1, edtt2, edtt3, edtt4, edtt5, edtt6;

	/**
	 * One watcher shared by all six boxes; it tells them apart by which box is focused.
	 */
	private TextWatcher tw_pwd;
	private onKeyListeners onkeylistener;
	private onFocusListeners onfocuslistener;
	/** Backspace key event counter */
	private int count = 0;
	/** The final input content */
	private String inputnumber;

	/**
	 * Null until the first character is typed, refreshed after each typed character, and set to ""
	 * by backspace handling, which makes a later layout click leave focus alone.
	 */
	public String getInputnumber() {
		return inputnumber;
	}

	public void setInputnumber(String inputnumber) {
		this.inputnumber = inputnumber;
	}

	/** Notified whenever a character is entered */
	private OnEditTextListener onEditTextListener;

	public OnEditTextListener getOnEditTextListener() {
		return onEditTextListener;
	}

	public void setOnEditTextListener(OnEditTextListener onEditTextListener) {
		this.onEditTextListener = onEditTextListener;
	}

	public SecurityPasswordEditText(Context context) {
		super(context);
		init(context);
	}

	public SecurityPasswordEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * editPwdWatcher must run before the addTextChangedListener calls, because it is what creates
	 * tw_pwd.
	 */
	private void init(Context context) {
		LayoutInflater.from(getContext()).inflate(R.layout.view_security_password_edtt,
				this, true);
		edtt1 = (EditText) findViewById(R.id.edtt_pwd_1);
		edtt2 = (EditText) findViewById(R.id.edtt_pwd_2);
		edtt3 = (EditText) findViewById(R.id.edtt_pwd_3);
		edtt4 = (EditText) findViewById(R.id.edtt_pwd_4);
		edtt5 = (EditText) findViewById(R.id.edtt_pwd_5);
		edtt6 = (EditText) findViewById(R.id.edtt_pwd_6);
		/** Clicking the layout focuses the next box to fill and toggles the keyboard */ 
		this.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Focus goes to the box after the last filled one: with inputnumber "123", box 4
				// is focused. Length 0 leaves focus where it is, and length 6 has no case, so
				// focus does not move either.
				if (null == inputnumber) {
					edtt1.requestFocus();
				} else {
					switch (inputnumber.length()) {
					case 0:
						break;
					case 1:
						edtt2.requestFocus();
						break;
					case 2:
						edtt3.requestFocus();
						break;
					case 3:
						edtt4.requestFocus();
						break;
					case 4:
						edtt5.requestFocus();
						break;
					case 5:
						edtt6.requestFocus();
						break;
					}
				}
				InputMethodManager imm = (InputMethodManager) edtt1.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// toggleSoftInput shows the keyboard if it is hidden and hides it if it is
				// showing, so repeated clicks alternate.
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
			});
		/** Show the password content as dots */
		asteriskPassword = new AsteriskPasswordTransformationMethod();
		/** Backspace return last cell to enter the password box */
		onkeylistener = new onKeyListeners();
		editPwdWatcher(context);
		edtt1.setTransformationMethod(asteriskPassword);
		edtt2.setTransformationMethod(asteriskPassword);
		edtt3.setTransformationMethod(asteriskPassword);
		edtt4.setTransformationMethod(asteriskPassword);
		edtt5.setTransformationMethod(asteriskPassword);
		edtt6.setTransformationMethod(asteriskPassword);
		edtt1.addTextChangedListener(tw_pwd);
		edtt2.addTextChangedListener(tw_pwd);
		edtt3.addTextChangedListener(tw_pwd);
		edtt4.addTextChangedListener(tw_pwd);
		edtt5.addTextChangedListener(tw_pwd);
		edtt6.addTextChangedListener(tw_pwd);
		edtt1.setOnFocusChangeListener(onfocuslistener);
		edtt2.setOnFocusChangeListener(onfocuslistener);
		edtt3.setOnFocusChangeListener(onfocuslistener);
		edtt4.setOnFocusChangeListener(onfocuslistener);
		edtt5.setOnFocusChangeListener(onfocuslistener);
		edtt6.setOnFocusChangeListener(onfocuslistener);
		edtt1.setOnKeyListener(onkeylistener);
		edtt2.setOnKeyListener(onkeylistener);
		edtt3.setOnKeyListener(onkeylistener);
		edtt4.setOnKeyListener(onkeylistener);
		edtt5.setOnKeyListener(onkeylistener);
		edtt6.setOnKeyListener(onkeylistener);
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Keep the keyboard hidden initially
		imm.hideSoftInputFromWindow(edtt1.getWindowToken(), 0);
	}

	/**
	 * <h1>Move the focus from any box back to the first password box.</h1>
	 */
	class onFocusListeners implements OnFocusChangeListener {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Whichever box gains or loses focus, focus is sent to box 1, and boxes 2 to 6 first
			// drop their own focus.
			switch (v.getId()) {
			case R.id.edtt_pwd_1:
				edtt1.requestFocus();
				break;
			case R.id.edtt_pwd_2:
				edtt2.clearFocus();
				edtt1.requestFocus();
				break;
			case R.id.edtt_pwd_3:
				edtt3.clearFocus();
				edtt1.requestFocus();
				break;
			case R.id.edtt_pwd_4:
				edtt4.clearFocus();
				edtt1.requestFocus();
				break;
			case R.id.edtt_pwd_5:
				edtt5.clearFocus();
				edtt1.requestFocus();
				break;
			case R.id.edtt_pwd_6:
				edtt6.clearFocus();
				edtt1.requestFocus();
				break;
			}
		}
	}

	private void editPwdWatcher(final Context context) {
		tw_pwd = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only a box that now holds exactly one character triggers anything, so deleting a
				// character down to empty does nothing here. The focused box, checked from 1 to 6,
				// decides where focus goes next; box 6 only refreshes the value.
				if (s.toString().length() == 1) {
					if (edtt1.isFocused()) {
						edtt2.setFocusable(true);
						edtt2.requestFocus();
						inputnumber = getEditNumber();
						if (null != onEditTextListener) {
							// The count argument is always 6, whatever the number of filled boxes;
							// the caller can read progress from the length of inputnumber.
							onEditTextListener.inputComplete(6, inputnumber);
						}
					} else if (edtt2.isFocused()) {
						edtt3.setFocusable(true);
						edtt3.requestFocus();
						inputnumber = getEditNumber();
						if (null != onEditTextListener) {
							onEditTextListener.inputComplete(6, inputnumber);
						}
					} else if (edtt3.isFocused()) {
						edtt4.setFocusable(true);
						edtt4.requestFocus();
						inputnumber = getEditNumber();
						if (null != onEditTextListener) {
							onEditTextListener.inputComplete(6, inputnumber);
						}
					} else if (edtt4.isFocused()) {
						edtt5.setFocusable(true);
						edtt5.requestFocus();
						inputnumber = getEditNumber();
						if (null != onEditTextListener) {
							onEditTextListener.inputComplete(6, inputnumber);
						}
					} else if (edtt5.isFocused()) {
						edtt6.setFocusable(true);
						edtt6.requestFocus();
						inputnumber = getEditNumber();
						if (null != onEditTextListener) {
							onEditTextListener.inputComplete(6, inputnumber);
						}
					} else if (edtt6.isFocused()) {
						inputnumber = getEditNumber();
						if (null != onEditTextListener) {
							onEditTextListener.inputComplete(6, inputnumber);
						}
					}
				}
			}
		};
	}

	/**
	 * Called after each typed character with the fixed length 6 and the current concatenated
	 * input.
	 */
	public interface OnEditTextListener {
		public void inputComplete(int count, String inputnumber);
	}

	/**
	 * <h1>Backspace moves the focus to the previous password box</h1>
	 */
	class onKeyListeners implements OnKeyListener {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// 67 is the Android delete (backspace) key code. The counter must reach 2 before focus
			// moves, for example the down and up events of one press.
			if (keyCode == 67) {
				count = count + 1;
				if (count >= 2) {
					// every second backspace event moves back one box
					count = 0;
					// Clearing inputnumber makes a later layout click leave focus where it is,
					// because length 0 matches an empty case.
					inputnumber = "";
					/**
					 * <h1>Step back from the focused box</h1>
					 */
					if (edtt6.isFocused()) {
						edtt6.clearFocus();
						edtt5.requestFocus();
					} else if (edtt5.isFocused()) {
						edtt5.clearFocus();
						edtt4.requestFocus();
					} else if (edtt4.isFocused()) {
						edtt4.clearFocus();
						edtt3.requestFocus();
					} else if (edtt3.isFocused()) {
						edtt3.clearFocus();
						edtt2.requestFocus();
					} else if (edtt2.isFocused()) {
						edtt2.clearFocus();
						// Box 1 has no branch, so backspace there leaves focus in place.
						edtt1.requestFocus();
					}
				}
			}
			// Returning false leaves the event unconsumed, so the focused EditText still handles
			// the delete itself.
			return false;
		}
	}

	/**
	 * <h1>Concatenated text of all six boxes</h1>
	 */
	public String getEditNumber() {
		// Empty boxes add nothing, so the result's length equals the number of filled boxes: boxes
		// "1", "2" and four empty ones give "12".
		String pwdnumber = edtt1.getText().toString();
		pwdnumber = pwdnumber + edtt2.getText().toString();
		pwdnumber = pwdnumber + edtt3.getText().toString();
		pwdnumber = pwdnumber + edtt4.getText().toString();
		pwdnumber = pwdnumber + edtt5.getText().toString();
		pwdnumber = pwdnumber + edtt6.getText().toString();
		return pwdnumber;
	}

	/**
	 * <h1>Show each password character as a dot</h1>
	 */
	class AsteriskPasswordTransformationMethod extends
			PasswordTransformationMethod {

		@Override
		public CharSequence getTransformation(CharSequence source, View view) {
			// Wraps the text rather than copying it, so the mask follows later edits to the
			// source.
			return new PasswordCharSequence(source);
		}

		private class PasswordCharSequence implements CharSequence {

			private CharSequence mSource;

			public PasswordCharSequence(CharSequence source) {
				mSource = source; // Store char sequence
			}

			public char charAt(int index) {
				// Every position reads as the same dot, while length() still comes from the
				// source, so the box shows one dot per entered character.
				return '●'; // This is the important part
			}

			public int length() {
				return mSource.length(); // Return default
			}

			public CharSequence subSequence(int start, int end) {
				return mSource.subSequence(start, end); // Return default
			}

		}
	}

}
