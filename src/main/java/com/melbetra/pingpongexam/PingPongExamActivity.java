package com.melbetra.pingpongexam;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Toast;

import java.util.Locale;

public class PingPongExamActivity extends Activity implements
		TextToSpeech.OnInitListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener {
	
	private EditText mEditText;
	private SeekBar mSeekBar;
	private Button mExecuteButton;
	
	//exec flag
	private boolean Play = false;
	
	//interval time(seconds)
	private double INTERVAL=1;
	
	//message handler
	private RepeatHandler handler;
	private int TIMEOUT_MESSAGE = 1;
	
	//default interval(int -> double)
	private int defaultInterval = 30;
	
	//TTS(Text-to-Speech)
	private TextToSpeech mTts;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);	
		
		//create message handler
		handler = new RepeatHandler();
		handler.setActivity(this);
		
		// TTS object
	    mTts = new TextToSpeech(this, this);
	    
	    //create button
	    mExecuteButton = (Button)findViewById(R.id.execute_button);
	    mExecuteButton.setOnClickListener(this);
	    
	    //create interval values object
	    mEditText = (EditText)findViewById(R.id.Interval_editText);
	    //create seekbar object
	    mSeekBar = (SeekBar)findViewById(R.id.Interval_seekBar);
	    //setup
	    mSeekBar.setMax(50);
	    // The bar goes from 0 to 50 in tenths of a second, so the default of 30 means 3.0 s.
	    mSeekBar.setProgress(defaultInterval);
	    mEditText.setText(Double.toString(defaultInterval/10.0));
	    //set callback
	    mSeekBar.setOnSeekBarChangeListener(this);
	    
	}

	@Override
	public void onInit(int status) {
	    // initialize TTS engine
	    if (status == TextToSpeech.SUCCESS) {
	        // A negative result means the language is missing or unsupported, so US English is set
	        // only when the engine reports it as available.
	        if(mTts.isLanguageAvailable(Locale.US)>= 0){
	            mTts.setLanguage(Locale.US);
	        }
	    } 
	}

	@Override
	// Activity end operation
	protected void onDestroy() {
	    super.onDestroy();
	    // stop the play loop and shutdown TTS engine
	    handler.removeMessages(TIMEOUT_MESSAGE);
	    mTts.shutdown();
	}

	@Override
	public void onClick(View v) {
		// Play start
		if(!Play){
			Toast.makeText(this,"プレイ開始",Toast.LENGTH_SHORT).show();
			Play = true;
			int interval = mSeekBar.getProgress();
			// Seek bar progress is in tenths of a second, so it is scaled to milliseconds:
			// progress 30 gives 3.0 s, or 3000 ms. Progress 0 sends the message at once.
			handler.sendEmptyMessageDelayed(TIMEOUT_MESSAGE, (int)(interval/10.0*1000));

		}else{
		// Play stop
			Play = false;
			// drop the pending message so a quick restart does not run two loops
			handler.removeMessages(TIMEOUT_MESSAGE);
			Toast.makeText(this,"プレイ停止",Toast.LENGTH_SHORT).show();
		}
		
	}
	
	// Handler class
	private class RepeatHandler extends Handler
	{
		private PingPongExamActivity Act;
		
		public void setActivity(PingPongExamActivity act) {
			Act = act;
		}
		@Override
		public void dispatchMessage(Message msg) {
			
			// Only the TIMEOUT_MESSAGE while Play is set starts a new round; once Play is cleared
			// the chain stops here, because nothing is re-posted.
			if(msg.what == TIMEOUT_MESSAGE && Play)
			{
				// TTS
	            mTts.speak(RightOrLeft(), TextToSpeech.QUEUE_FLUSH, null);
	            
	            //set delay next message
	            int interval = Act.getSeekBarProgress();
				// The delay is read again each round, so moving the seek bar changes the pace
				// while play is running.
				handler.sendEmptyMessageDelayed(TIMEOUT_MESSAGE, (int)(interval/10.0*1000));

			}
			else {
				super.dispatchMessage(msg);
			}
		}
	}
	
	/**
	 * Select Righ or Left
	 * @return string(right or left)
	 */
	private String RightOrLeft(){
		// Math.random() is in [0,1), so rl is always 0 or 1 and the "error" branch is never taken.
		int rl = (int)(Math.random()*2.0);
		
		return (rl == 0 )?"right":(rl == 1 )?"left":"error";
	}
	
	////////////////////////// for SeekBar //////////////////////////
	@Override
	public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
		// Keeps the text field in step with the bar: progress 25 shows "2.5".
		mEditText.setText(Double.toString(progress/10.0));
		
	}
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

    public int getSeekBarProgress(){
	    return mSeekBar.getProgress();
    }
	////////////////////////////////////////////////////////////////	
}
