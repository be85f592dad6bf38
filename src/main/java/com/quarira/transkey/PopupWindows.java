/*
 * Wraps an Android PopupWindow with a content view and an optional background, which subclasses
 * configure through preShow before showing it. setContentView must run before preShow, which
 * rejects a missing view. The class also supplies the static string routine decrypt, which the
 * package calls to turn encoded literals into text.
 */
package com.quarira.transkey;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class PopupWindows {
	protected Context context; 
	protected PopupWindow popupWindow;
	protected WindowManager windowManager;
	protected View contentView;
	/**
	 * When null, preShow installs an empty BitmapDrawable instead.
	 */
	protected Drawable backgroundDrawable = null;

	public PopupWindows(Context context) {
		this.context = context;
		this.popupWindow = new PopupWindow(context);
		// Subclasses use it to read the display size when positioning the popup.
		this.windowManager = (WindowManager) context.getSystemService(PopupWindows.decrypt(""));
	}

	public void dismiss() {
		popupWindow.dismiss();
	}

	protected void onDismiss() {
	};

	/**
	 * preShow calls this hook before configuring the window, so a subclass can adjust fields
	 * first.
	 */
	protected void onPreShow() {
	};

	/**
	 * Throws IllegalStateException if no content view was set. A positive width fixes the popup
	 * width, and zero or a negative value wraps the content; height always wraps. The popup is
	 * made touchable, focusable and dismissible by touching outside it.
	 */
	protected void preShow(int width) {
		if (contentView == null) 	{
			throw new IllegalStateException(PopupWindows.decrypt(""));
		}

		onPreShow();

		if (this.backgroundDrawable == null) {
			this.popupWindow.setBackgroundDrawable(new BitmapDrawable());
		} else {
			this.popupWindow.setBackgroundDrawable(this.backgroundDrawable);
		}

		if (width > 0) {
			this.popupWindow.setWidth(width);
		} else {
			this.popupWindow.setWidth(android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		this.popupWindow.setHeight(android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		this.popupWindow.setTouchable(true);
		this.popupWindow.setFocusable(true);
		this.popupWindow.setOutsideTouchable(true);
		this.popupWindow.setContentView(contentView);
	}

	public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
		popupWindow.setOnDismissListener(listener);
	}			

	
	/**
	 * Only stored; the background takes effect at the next preShow.
	 */
	public void setBackgroundDrawable(Drawable background) { 
		backgroundDrawable = background;
	}

	public void setContentView(View root) {
		// Kept here so that preShow can check a view was set, as well as being handed to the
		// popup.
		contentView  = root;

		popupWindow.setContentView(root);
	} 

	public void setContentView(int layoutResID) { 
		LayoutInflater inflator = 
			(LayoutInflater) context.getSystemService(StringDecoder.decode(""));    

		// Inflated with no parent, so the root gets no layout params from a container.
		setContentView(inflator.inflate(layoutResID, null));
	} 
	
	/**
	 * Walks from the last character backward, XORing it with 35 and the one before it with 72,
	 * alternating; parity counts from the end, so for length 3 indexes 2 and 0 use 35 and index 1
	 * uses 72. A null argument throws NullPointerException.
	 */
	public static String decrypt(String enc) {
		char[] dec = new char[enc.length()];

		// characters alternate between two XOR keys, starting from the end
		for (int i = enc.length()-1; i >= 0; ) {
			char oc = (char)((char)enc.charAt(i)^35);
			dec[i--] = oc;
			if ( i >= 0 ) {
				oc = (char)((char)enc.charAt(i)^72);
				dec[i--] = oc;
			}
		}

		return new String(dec);
	}   
}
