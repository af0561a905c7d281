package com.dorlanor.util;

import android.content.Context;
import android.view.View;

import com.dorlanor.main.R;
import com.dorlanor.main.view.niftydialog.NiftyDialogBuilder;
import com.dorlanor.util.animation.Effectstype;

/**
 * Builds animated two-button dialogs; title, message and button texts accept either a String or a
 * string resource ID.
 */
public class DialogUtil {

	/**
	 * 初始化对话框，自带动画，自带“确定”“取消”按钮.
	 * 
	 * @param context 上下文
	 * @param title 标题
	 * @param msg 信息
	 * @param btn1Text 按钮1文字
	 * @param btn2Text 按钮2文字
	 * @param btn1Listener 按钮1事件，可null
	 * @param btn2Listener 按钮2事件，可null
	 * @return 对话框对象
	 */
	public static NiftyDialogBuilder init(Context context, Object title
			, Object msg, Object btn1Text, Object btn2Text
			, View.OnClickListener btn1Listener, View.OnClickListener btn2Listener) {
		// Forwards with no custom view.
		return init(context, title, msg, btn1Text, btn2Text, null
				, btn1Listener, btn2Listener);
	}
	
	/**
	 * 初始化对话框，自带动画，自带“确定”“取消”按钮.
	 * 
	 * @param context 上下文
	 * @param title 标题
	 * @param msg 信息
	 * @param btn1Text 按钮1文字
	 * @param btn2Text 按钮2文字
	 * @param view 自定义View，可null
	 * @param btn1Listener 按钮1事件
	 * @param btn2Listener 按钮2事件
	 * @return 对话框对象
	 */
	public static NiftyDialogBuilder init(Context context, Object title
			, Object msg, Object btn1Text, Object btn2Text, View view
			, final View.OnClickListener btn1Listener, final View.OnClickListener btn2Listener) {
		final NiftyDialogBuilder dialogBuilder = new NiftyDialogBuilder(context, R.style.dialog_untran);
		
		// A null title shows "提示", and null button texts show "确定" and "取消".
		dialogBuilder.withTitle(getString(context, title, "提示"));
		dialogBuilder.withMessage(getString(context, msg, null));
		dialogBuilder.withDuration(300);
		dialogBuilder.withEffect(Effectstype.SlideTop);
		dialogBuilder.withButton1Text(getString(context, btn1Text, "确定"));
		dialogBuilder.withButton2Text(getString(context, btn2Text, "取消"));
		
		if (view != null) {
			dialogBuilder.setCustomView(view, context);
		}

		// Both buttons close the dialog after running the caller's listener, so listeners need not
		// cancel it themselves.
		View.OnClickListener listener1 = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (btn1Listener != null) {
					btn1Listener.onClick(v);
				}
				dialogBuilder.cancel();
			}
		};
		dialogBuilder.setButton1Click(listener1);

		View.OnClickListener listener2 = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (btn2Listener != null) {
					btn2Listener.onClick(v);
				}
				dialogBuilder.cancel();
			}
		};
		dialogBuilder.setButton2Click(listener2);
		return dialogBuilder;
	}

	/**
	 * Any type other than String or Integer falls back to the default value.
	 */
	private static String getString(Context context, Object obj,
			String defValue) {
		String tmpString = defValue;
		if (obj != null) {
			if (obj instanceof String) {
				tmpString = (String) obj;
			} else if (obj instanceof Integer) {
				tmpString = context.getText((Integer) obj).toString();
			}
		}
		return tmpString;
	}

}
