/*
 * Collects free-text feedback with a live count of characters left out of 240. onCreate stores the
 * input box and counter in a ViewHolder and hooks every text-change callback to textCountSet. It
 * also makes the submit button run isChecked, which shows a toast when the text is blank or too
 * long.
 */
package com.jalbebex.happyfamily;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetra.happyfamily.R;
import com.jalbebex.happyfamily.utils.StringUtils;

public class FeedBackActivity extends Activity{
	EditText info;
	ViewHolder viewHolder;
	TextView word_count;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feed_back_layout);
		viewHolder = new ViewHolder();
		viewHolder.txt_count = (TextView)findViewById(R.id.txt_word_count);
		viewHolder.txt_info = (EditText)findViewById(R.id.mine_info);
		Button btn_submit = (Button)findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				isChecked();
			}
		});
		viewHolder.txt_info.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				textCountSet();
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				textCountSet();
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				textCountSet();
				
			}
		});
	}
	/**
	 * Shows 240 minus the current length, gray while within the limit and red past it; for example
	 * 250 characters show -10 in red. All three TextWatcher callbacks call it, so it runs several
	 * times per edit.
	 */
	private void textCountSet(){
		
		String textContent = viewHolder.txt_info.getText().toString();
		int currentLength = textContent.length();
		if(currentLength <= 240){
			viewHolder.txt_count.setTextColor(0xff999999);
			viewHolder.txt_count.setText(String.valueOf(240-currentLength));
		}else{
			viewHolder.txt_count.setTextColor(0xffff0000);
			viewHolder.txt_count.setText(String.valueOf(240-textContent.length()));
		}
	
	}
	private boolean isChecked(){
		boolean ret=true;
		if (StringUtils.isBlank(viewHolder.txt_info.getText().toString())) {
			Toast.makeText(FeedBackActivity.this, "说点什么吧", Toast.LENGTH_LONG).show();
			ret=false;
		}else if (viewHolder.txt_info.getText().toString().length()>240) {
			int currentLength = viewHolder.txt_info.getText().toString().length();
			Toast.makeText(FeedBackActivity.this, "已超出"+(currentLength-240)+"字", Toast.LENGTH_LONG).show();
			ret=false;
		}
		return ret;
		
	}
	
	/**
	 * Holds the input box and counter found in onCreate so textCountSet and isChecked share the
	 * same views.
	 */
	public class ViewHolder{
		public EditText txt_info;
		public TextView txt_count;
	}
	
}
