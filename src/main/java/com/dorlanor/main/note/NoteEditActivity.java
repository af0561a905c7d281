/*
 * Creates a note, or edits the note passed as the INTENT_NOTE extra. initView fills the fields
 * from that note and seeds the WheelMain date-time picker with its remind time, or with the
 * current time. The alarm button only toggles the picker's container. Confirm reads the picker,
 * checks the title, the content and a future time, and then sends either a create or an update
 * carrying the original id. The screen closes only when the server returns code 1.
 */
package com.dorlanor.main.note;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dream.api.entity.Notes;
import com.dream.api.entity.Result;
import com.dorlanor.main.BaseActivity;
import com.dorlanor.main.R;
import com.dorlanor.main.view.ClearEditText;
import com.dorlanor.net.BaseAsyncTask;
import com.dorlanor.net.ParameterUtil;
import com.dorlanor.util.UserInfo;

import java.util.Calendar;

/**
 * 新建或修改记事（带INTENT_NOTE时为修改）
 */
public class NoteEditActivity extends BaseActivity {

	public ClearEditText mTitleEdt;
	public ClearEditText mContentEdt;
	public Button mAlarmBtn;
	public LinearLayout mTimePickerLinear;
	public Button mConfirmBtn;
	/**
	 * Built against this activity. Its calendar is the remind time submitted on confirm.
	 */
	public WheelMain wheelMain;

	/**
	 * Null for a new note. Otherwise it holds the note being edited, and its id turns the save
	 * into an update.
	 */
	private Notes note;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.note_edit);
		setTitle(R.string.note_title);
		setBackBtn();
		init();
	}

	// ***************************初始化************************//
	@Override
	protected void initView() {
		mTitleEdt = (ClearEditText) findViewById(R.id.note_edit_title_edt);
		mContentEdt = (ClearEditText) findViewById(R.id.note_edit_content_edt);
		mAlarmBtn = (Button) findViewById(R.id.note_edit_alarm_btn);
		mTimePickerLinear = (LinearLayout) findViewById(R.id.note_edit_timepicker_linear);
		mConfirmBtn = (Button) findViewById(R.id.note_edit_confirm_btn);

		// 提醒时间默认为现在，修改时为原提醒时间
		Calendar calendar = Calendar.getInstance();
		note = (Notes) getIntent().getSerializableExtra("INTENT_NOTE");
		if (note != null) {
			mTitleEdt.setText(note.getTitle());
			mContentEdt.setText(note.getContent());
			if (note.getRemindTime() != null) {
				calendar.setTime(note.getRemindTime());
			}
		}
		wheelMain = new WheelMain(this, true);
		// getDimension returns the sp_016 dimension already converted to pixels.
		wheelMain.textSize = (int) getResources().getDimension(R.dimen.sp_016);
		// Calendar.MONTH is zero-based, so January is passed as 0; WheelMain receives the raw
		// Calendar values.
		wheelMain.initDateTimePicker(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY),
				calendar.get(Calendar.MINUTE));
	}

	@Override
	protected void initLinster() {
		mAlarmBtn.setOnClickListener(this);
		mConfirmBtn.setOnClickListener(this);
	}

	@Override
	protected void initRequest() {
	}

	// ***************************事件************************//
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.note_edit_alarm_btn:
			// This only shows or hides the picker. Its value is read on confirm either way, so a
			// hidden picker still submits its seeded time.
			mTimePickerLinear.setVisibility(mTimePickerLinear.getVisibility() == View.VISIBLE
					? View.GONE : View.VISIBLE);
			break;
		case R.id.note_edit_confirm_btn:
			Calendar calendar = wheelMain.getCalendar();
			if (mTitleEdt.isEmpty()) {
				showToast(R.string.create_input_title);
			} else if (mContentEdt.isEmpty()) {
				showToast(R.string.create_input_content);
			} else if (!calendar.after(Calendar.getInstance())) {
				showToast(R.string.create_remind_error);
			} else {
				// 保留文字中的空格（getString会去掉全部空白）
				Notes data = new Notes();
				data.setTitle(mTitleEdt.getText().toString().trim());
				data.setContent(mContentEdt.getText().toString().trim());
				data.setRemindTime(calendar.getTime());
				// The member id comes from the cached login. Create and update send the same
				// fields, and update also sends the original id.
				data.setMemberId(UserInfo.getInstance().getMemberId());
				if (note == null) {
					task[0] = new BaseAsyncTask(R.string.METHOD_NOTE_CREATE, mHandler);
				} else {
					data.setId(note.getId());
					task[0] = new BaseAsyncTask(R.string.METHOD_NOTE_UPDATE, mHandler);
				}
				task[0].execute(ParameterUtil.getParameterWithData(data));
			}
			break;
		default:
			super.onClick(v);
			break;
		}
	}

	@Override
	protected void handleResult(Message msg) {
		switch (msg.what) {
		case R.string.METHOD_NOTE_CREATE:
		case R.string.METHOD_NOTE_UPDATE:
			Result<?> result = (Result<?>) msg.obj;
			// Any other code leaves the screen open with the input intact and shows no message.
			if (result.getCode() == 1) {
				finish();
			}
			break;
		}
	}
}
