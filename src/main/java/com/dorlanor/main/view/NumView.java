/*
 * Compound view with minus and plus buttons around a count. Each click steps num by one and goes
 * through setText, which shows the value and calls textChanged to disable plus at 99 and minus at
 * 0. The listener is told the new value after each click, but not after a direct setText call.
 */
package com.dorlanor.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlanor.main.R;

/**
 * 设置数量加减视图
 */
public class NumView extends LinearLayout implements View.OnClickListener{
	/**最大数量*/
	private static final int MAX_NUM = 99;
	private static final int MIN_NUM = 0;
	private int num = 0;
	private Button mPlusBtn;
	private TextView mNumTv;
	private Button mMinusBtn;
	private TextChangedListener listener;
	
	public interface TextChangedListener
	{
		public void onChanged(int num);
	}
	
	public NumView(Context context) {
		this(context,null);
	}
	
	public NumView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.num_view, this, true);
		mPlusBtn = (Button) findViewById(R.id.num_plus_btn);
		mNumTv = (TextView) findViewById(R.id.num_tv);
		mMinusBtn = (Button) findViewById(R.id.num_minus_btn);
		mPlusBtn.setOnClickListener(this);
		mMinusBtn.setOnClickListener(this);
		setText(num);
	}
	
	public void setText(int num){
		//小于0或者大于99 不让动
		if(num<MIN_NUM&&num>MAX_NUM){
			this.num = 0;
		}else{
			this.num = num;
		}
		mNumTv.setText(String.valueOf(num));
		textChanged();
	}
	
	public int getText(){
		// Reads back the shown text rather than num; setText writes the same value to both.
		return Integer.valueOf(mNumTv.getText().toString());
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.num_plus_btn:
			if(num<=MAX_NUM){
				num++;
				setText(num);
			}
			break;
		case R.id.num_minus_btn:
			if(num>=MIN_NUM){
				num--;
				setText(num);
			}
			break;
		}
		
		if(listener!=null){
			listener.onChanged(num);
		}
	}
	
	public void textChanged(){
		// Disabled buttons fire no clicks, so turning off plus at 99 and minus at 0 keeps clicks
		// within 0 to 99. A value outside that range set through setText falls to the default case
		// and leaves both buttons enabled.
		switch(this.num){
		case MIN_NUM:
			mPlusBtn.setEnabled(true);
			mMinusBtn.setEnabled(false);
			break;
		case MAX_NUM:
			mPlusBtn.setEnabled(false);
			mMinusBtn.setEnabled(true);
			break;
		default:
			mPlusBtn.setEnabled(true);
			mMinusBtn.setEnabled(true);
			break;
		}
	}
	
	public void setOnTextChangedListener(TextChangedListener listener){
		this.listener =listener;
	}
}
