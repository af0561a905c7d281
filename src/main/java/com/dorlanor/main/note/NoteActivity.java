/*
 * Shows the member's notes with an optional title filter. NoteActivity opens NoteEditActivity
 * empty from the right title button, or with the tapped note attached. Visitors who are not logged
 * in are sent to RegActivity, and this screen closes. Loading happens in onResume, and the search
 * button runs the same fetch with the current filter text. Each row shows the title, content and
 * remind time. It also shows an alarm label and icon while the remind time lies in the future.
 */
package com.dorlanor.main.note;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dream.api.entity.Notes;
import com.dream.api.entity.Result;
import com.dorlanor.main.BaseActivity;
import com.dorlanor.main.R;
import com.dorlanor.main.login.RegActivity;
import com.dorlanor.main.view.ClearEditText;
import com.dorlanor.net.BaseAsyncTask;
import com.dorlanor.net.ParameterUtil;
import com.dorlanor.util.TimeUtil;
import com.dorlanor.util.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 记事本列表：搜索、新建、点击修改
 */
public class NoteActivity extends BaseActivity {

	public ClearEditText mSearchEdt;
	public Button mSearchBtn;
	public ListView mMainLv;
	public Button mNewBtn;

	/**
	 * Never null. handleResult replaces it, and NoteAdapter reads it when drawing rows.
	 */
	private List<Notes> list = new ArrayList<Notes>();
	private NoteAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.note);
		setTitle(R.string.note_title);
		setBackBtn();
		setRightBtn();
		init();
	}

	// 游客先去注册；每次回到本页都重新加载，新保存的记事随即显示
	@Override
	protected void onResume() {
		super.onResume();
		if (!UserInfo.getInstance().isLogin()) {
			startActivity(new Intent(this, RegActivity.class));
			// The screen finishes right after registration starts, so returning from registration
			// does not land back here.
			finish();
		} else {
			getNoteList();
		}
	}

	// ***************************初始化************************//
	@Override
	protected void initView() {
		mSearchEdt = (ClearEditText) findViewById(R.id.note_search_edt);
		mSearchBtn = (Button) findViewById(R.id.note_search_btn);
		mMainLv = (ListView) findViewById(R.id.note_main_lv);
		// Reuses the title's right button as the new-note button; setRightBtn in onCreate has
		// already made it visible.
		mNewBtn = (Button) findViewById(R.id.title_right_btn);
		mNewBtn.setText(R.string.new_label);
		mNewBtn.setCompoundDrawables(null, null, null, null);
	}

	@Override
	protected void initLinster() {
		mSearchBtn.setOnClickListener(this);
		adapter = new NoteAdapter();
		mMainLv.setAdapter(adapter);
		// A tapped item opens the editor with that row's note as INTENT_NOTE, and NoteEditActivity
		// then sends an update instead of a create.
		mMainLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(NoteActivity.this, NoteEditActivity.class);
				// getItemAtPosition goes through the adapter's getItem, which returns the Notes
				// object at that index.
				intent.putExtra("INTENT_NOTE", (Notes) parent.getItemAtPosition(position));
				startActivity(intent);
			}
		});
	}

	// 列表在onResume中加载
	@Override
	protected void initRequest() {
	}

	// 搜索框有字时只查标题含该字的记事
	private void getNoteList() {
		// notes stays null when the box is empty, so the request carries no filter. For example,
		// typing " lunch " sends the title "lunch" after trimming.
		Notes notes = null;
		if (!mSearchEdt.isEmpty()) {
			notes = new Notes();
			notes.setTitle(mSearchEdt.getText().toString().trim());
		}
		task[0] = new BaseAsyncTask(R.string.METHOD_NOTE_LIST, mHandler);
		task[0].execute(ParameterUtil.getParameterWithData(0, 100, notes));
	}

	// ***************************事件************************//
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.note_search_btn:
			getNoteList();
			break;
		case R.id.title_right_btn:
			startActivity(new Intent(this, NoteEditActivity.class));
			break;
		default:
			super.onClick(v);
			break;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void handleResult(Message msg) {
		switch (msg.what) {
		case R.string.METHOD_NOTE_LIST:
			Result<List<Notes>> result = (Result<List<Notes>>) msg.obj;
			// Code 1 with data shows the list. Any failure empties it rather than leaving stale
			// notes.
			if (result.getCode() == 1 && result.getData() != null) {
				list = result.getData();
			} else {
				list = new ArrayList<Notes>();
			}
			adapter.notifyDataSetChanged();
			break;
		}
	}

	// ***************************列表************************//
	private class NoteAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// A recycled row is reused; only new rows are inflated.
				convertView = getLayoutInflater().inflate(R.layout.note_list_item, null);
			}
			Notes note = list.get(position);
			((TextView) convertView.findViewById(R.id.note_list_title_tv)).setText(note.getTitle());
			((TextView) convertView.findViewById(R.id.note_list_content_tv)).setText(note.getContent());
			((TextView) convertView.findViewById(R.id.note_list_time_tv)).setText(TimeUtil.getTime(note.getRemindTime()));
			// 提醒还没到时才显示闹钟
			TextView alarmTv = (TextView) convertView.findViewById(R.id.note_list_alarm_tv);
			View alarmIv = convertView.findViewById(R.id.note_list_alarm_iv);
			// A null remind time also hides the alarm. Both branches set visibility, so a recycled
			// row never keeps the previous note's alarm.
			if (note.getRemindTime() != null && note.getRemindTime().getTime() > System.currentTimeMillis()) {
				alarmTv.setText(TimeUtil.getRemindString(note.getRemindTime().getTime()));
				alarmTv.setVisibility(View.VISIBLE);
				alarmIv.setVisibility(View.VISIBLE);
			} else {
				alarmTv.setVisibility(View.GONE);
				alarmIv.setVisibility(View.GONE);
			}
			return convertView;
		}
	}
}
