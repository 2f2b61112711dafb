/*
 * Places an outgoing call through SipServiceClient and shows its progress, the rate, the balance
 * and the minutes left. onCreate reads the number, country and billing extras, registers this
 * activity as the client's listener, dials, and starts a refresh loop on CallHandler. The listener
 * callbacks only change callPhase, the timestamps and endCode, and refreshCallState reads these
 * every 500 ms to repaint the screen. Once the phase is ended or failed the loop stops
 * rescheduling and posts HANDLE_FINISH three seconds later; finishCall then writes a call-log
 * entry, sends an end report and returns a result to the caller. The buttons toggle mute, speaker,
 * recording and a keypad that sends DTMF digits.
 */
package me.freecall.callindia.ui;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import me.freecall.callindia.CallIndiaApplication;
import net.whatscall.freecall.R;

import app.account.AccountManager;
import app.account.CallSettings;
import calllog.CallLogEntry;
import calllog.CallLogStore;
import app.device.DeviceInfo;
import app.device.DtmfPlayer;
import app.device.MediaScannerHelper;
import app.device.TimeUtil;
import app.sip.SipServiceClient;
import stats.CallEndReport;
import stats.CallQualityReport;

public class CalloutActivity extends Activity implements
		View.OnClickListener,
		SipServiceClient.CallListener {
	
	protected String number;
	/**
	 * Keypad digits pressed during the call. They are appended to the shown number, and because
	 * the field starts empty nothing is added until a key is pressed.
	 */
	protected String dialedDigits = "";
	protected String countryCode;
	protected String countryName;
	protected TextView stateText;
	protected TextView numberText;
	protected TextView rateText;
	protected TextView balanceText;
	protected TextView remainTimeText;
	protected TextView muteText;
	protected TextView speakerText;
	protected TextView recordingText;
	protected ImageView hangupButton;
	protected Button muteButton;
	protected Button speakerButton;
	protected Button recordingButton;
	
	protected View voiceBtnArea;
	protected View roundRectArea;
	protected ImageView keyboardButton;
	protected View numberArea;
	/**
	 * Maps a key's view id, boxed as an Integer, to its digit string; onClick looks up every id
	 * that is not a fixed button here.
	 */
	protected Map keyIdToDigit;
	
	protected boolean muted = false;
	protected boolean speakerOn = false;
	protected boolean recording = false;
	protected boolean keypadShown = false;
	
	protected static final int STATE_DIAL = 1;
	protected static final int STATE_RING = 2;
	protected static final int STATE_CONNECTED = 3;
	protected static final int STATE_ENDED = 4;
	protected static final int STATE_FAILED = 5;
	/**
	 * callPhase is written by the listener callbacks and read by the refresh loop. lastPhase keeps
	 * the furthest phase reached (DIAL, RING or CONNECTED), because onCallEnded and
	 * onCallOutFailed leave it alone, so finishCall can log how far the call got.
	 */
	protected int callPhase;
	protected int lastPhase;
	protected int callRate;
	protected int balance;
	/**
	 * Whole minutes the balance still covers at callRate; updateBalanceView compares against it so
	 * that it repaints only when the value changes.
	 */
	protected int remainMinutes;
	/**
	 * Set once the charge has passed the balance; refreshCallState then hangs up.
	 */
	protected boolean balanceLow;
	/**
	 * Code passed to onCallEnded or onCallOutFailed. hangUp passes 603, and refreshCallState
	 * treats 603 and 200 as normal ends.
	 */
	protected int endCode;
	/**
	 * Stays 0 until onCallEstablished, and onCallOutRing resets it to 0.
	 */
	protected long connectStartTime;
	protected long endTime;
	protected long createdTime;
	/**
	 * Cycles 0, 1, 2 to animate the dots after the dialing and ringing text.
	 */
	protected int dotCount;
	/**
	 * True once the call was ever established, so a 603 end can tell a hang-up after talking from
	 * one before answer.
	 */
	protected boolean connected;
	
	protected Vibrator vibrator;
	protected SensorManager sensorManager;
	protected Sensor proximitySensor;
	protected SensorEventListener proximityListener;
	protected PowerManager.WakeLock wakeLock;
	
	protected Handler handler;
	protected static final int HANDLE_REFRESH = 1;
	protected static final int HANDLE_FINISH = 2;
	protected static final int HANDLE_AUTO_RECORD = 3;
	/**
	 * Name of the latest recording file; a non-empty value means saveRecording still has to hand
	 * it to the media scanner.
	 */
	protected String recordFileName = "";
	/**
	 * 0 whenever no recording is running, which stops updateRecordTime from repainting.
	 */
	protected long recordStartTime;
	protected long lastRecordClickTime;
	
	/**
	 * Created in onCreate with no looper argument, so it runs on that thread's looper; all timed
	 * steps go through it.
	 */
	protected class CallHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLE_REFRESH:
				refreshCallState();
				break;
			case HANDLE_FINISH:
				finishCall();
				break;
			case HANDLE_AUTO_RECORD:
				applyAutoRecording();
				break;
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_callout);
		
		// Created before anything posts to it, including the first refresh at the end of onCreate.
		handler = new CallHandler();

		stateText = (TextView) this.findViewById(R.id.callout_state);
		numberText = (TextView) this.findViewById(R.id.callout_number);
		rateText = (TextView) this.findViewById(R.id.callout_rate_value);
		balanceText = (TextView) this.findViewById(R.id.callout_balance_value);
		remainTimeText = (TextView) this.findViewById(R.id.callout_remain_time_value);
		muteText = (TextView) this.findViewById(R.id.callout_mute_text);
		speakerText = (TextView) this.findViewById(R.id.callout_speaker_text);
		recordingText = (TextView) this.findViewById(R.id.callout_recording_text);
		
		hangupButton = (ImageView) this.findViewById(R.id.callout_hangup);
		hangupButton.setOnClickListener(this);
		keyboardButton = this.findViewById(R.id.keyboard);
		keyboardButton.setOnClickListener(this);
		muteButton = this.findViewById(R.id.callout_mute);
		muteButton.setOnClickListener(this);
		speakerButton = this.findViewById(R.id.callout_speaker);
		speakerButton.setOnClickListener(this);
		recordingButton = this.findViewById(R.id.callout_recording);
		recordingButton.setOnClickListener(this);
		
		voiceBtnArea = findViewById(R.id.voice_btn_area);
		roundRectArea = findViewById(R.id.callout_round_rect_area);
		numberArea = findViewById(R.id.number_area);
		
		setupKeypad();
		
		// The listener is added before the extras check, so an early finish() still reaches
		// onDestroy, which removes it.
		SipServiceClient client = SipServiceClient.peekInstance();
		client.addListener(this);
		
		balanceLow = false;
		callPhase = STATE_DIAL;
		dotCount = 0;
		lastPhase = callPhase;
		// Used as the call-log time of the call, whatever its outcome.
		createdTime = System.currentTimeMillis();
		
		Bundle bundle = getIntent().getExtras();
		number = bundle.getString("number");
		countryCode = bundle.getString("ccode");
		countryName = bundle.getString("cname");
		callRate = bundle.getInt("call_rate");
		balance = bundle.getInt("balance");
		bundle.getInt("from");
		// Any missing extra or a zero rate or balance ends the activity before dialing; a zero
		// callRate would also make the division below fail.
		if (callRate == 0
				|| number == null || number.length() == 0 || countryCode == null
				|| countryCode.length() == 0 || balance == 0
				|| countryName == null || countryName.length() == 0) {
			finish();
			return;
		}
		// For example, a balance of 250 at a rate of 30 gives 250 / 30 = 8 whole minutes.
		remainMinutes = balance / callRate;
		
		updateNumberDisplay();
		rateText.setText(callRate + " " + getString(R.string.callout_call_rate_unit));
		updateBalanceView(true);
		
		client = SipServiceClient.peekInstance();
		
		connected = false;
		// Speaker and mute are read from the client so that the buttons match the state it already
		// holds.
		speakerOn = client.isSpeakerOn();
		updateSpeakerButton(speakerOn);
		muted = client.isMuted();
		updateMuteButton(muted);
		// Recording stays disabled until the call connects and applyAutoRecording enables it.
		updateRecordButton(false, false);
		
		vibrator =  (Vibrator)getSystemService(VIBRATOR_SERVICE);
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		// The proximity wake lock is created only when the device has a proximity sensor.
		proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		if (proximitySensor != null) {
			wakeLock = ((PowerManager)getSystemService(POWER_SERVICE)).newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "Call:CalloutActivity");
			// turns the screen off while the phone is held close to the face
			proximityListener = new SensorEventListener() {
				
				@Override
				public void onSensorChanged(SensorEvent event) {
					if (event.sensor.getType() != Sensor.TYPE_PROXIMITY) {
						return;
					}
					// values[0] is the reported distance; readings up to 1.0 count as near.
					if (event.values[0] <= 1.0) {
						if (wakeLock != null && !wakeLock.isHeld()) {
							wakeLock.acquire();
						}
					} else {
						if (wakeLock != null && wakeLock.isHeld()) {
							wakeLock.release();
						}
					}
					
				}
				
				@Override
				public void onAccuracyChanged(Sensor sensor, int accuracy) {

				}
			};
			// If registration fails, both fields are nulled so that onDestroy skips unregistering.
			if (!sensorManager.registerListener(proximityListener, proximitySensor, SensorManager.SENSOR_DELAY_UI)) {
				sensorManager = null;
				proximitySensor = null;
			}
		} else {
			// With no sensor, wakeLock also stays null, so neither sensor branch in onDestroy
			// acts.
			sensorManager = null;
		}
		
		// dialed with the international "00" prefix
		client.callOut("00" + countryCode + number);
		// The first refresh comes after one second; refreshCallState then reschedules itself every
		// 500 ms.
		handler.sendEmptyMessageDelayed(HANDLE_REFRESH, 1000);
	}
	
	/**
	 * Digits come from string resources, so the same text is shown, played and sent as DTMF. Ids
	 * with no view in the layout are skipped by the null check.
	 */
	protected void setupKeypad() {
		keyIdToDigit = new HashMap();
		keyIdToDigit.put(R.id.number_one, getString(R.string.number_one));
		keyIdToDigit.put(R.id.number_two, getString(R.string.number_two));
		keyIdToDigit.put(R.id.number_three, getString(R.string.number_three));
		keyIdToDigit.put(R.id.number_four, getString(R.string.number_four));
		keyIdToDigit.put(R.id.number_five, getString(R.string.number_five));
		keyIdToDigit.put(R.id.number_six, getString(R.string.number_six));
		keyIdToDigit.put(R.id.number_seven, getString(R.string.number_seven));
		keyIdToDigit.put(R.id.number_eight, getString(R.string.number_eight));
		keyIdToDigit.put(R.id.number_nine, getString(R.string.number_nine));
		keyIdToDigit.put(R.id.number_zero, getString(R.string.number_zero));
		keyIdToDigit.put(R.id.number_star, getString(R.string.number_star));
		keyIdToDigit.put(R.id.number_pound, getString(R.string.number_pound));
		
		Iterator it = keyIdToDigit.keySet().iterator();
		while(it.hasNext()) {
			 View view = this.findViewById((int) it.next());
			 if (view != null) {
				 view.setOnClickListener(this);
			 }
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		SipServiceClient client = SipServiceClient.peekInstance();
		client.removeListener(this);
		// Ends the refresh loop, which would otherwise go on every 500 ms for a screen that no
		// longer hears the call.
		handler.removeMessages(HANDLE_REFRESH);
		if (sensorManager != null && proximitySensor != null) {
			sensorManager.unregisterListener(proximityListener, proximitySensor);
		}
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
		// Hands any recording file that has not yet been scanned to the media scanner.
		saveRecording();
	}
	
	/**
	 * Left empty so the back key does nothing; the screen closes only through the end or fail
	 * flow.
	 */
	@Override
	public void onBackPressed() {
		
	}
	
	/**
	 * When disabled, the button background and the text are shown at 20% opacity (51 / 255 = 0.2).
	 * While recording, the text is left alone so that the elapsed time from updateRecordTime stays
	 * visible.
	 */
	protected void updateRecordButton(boolean enabled, boolean recording) {
		if (!enabled) {
			recordingButton.setBackgroundResource(R.drawable.recording);
			recordingButton.getBackground().setAlpha(51);
			recordingText.setText(R.string.callout_recording_text);
			recordingText.setAlpha(0.2f);
		} else {
			recordingButton.getBackground().setAlpha(255);
			recordingText.setAlpha(1.0f);
			if (recording) {
				recordingButton.setBackgroundResource(R.drawable.recording_press);
				return;
			}
			recordingButton.setBackgroundResource(R.drawable.recording);
			recordingText.setText(R.string.callout_recording_text);
		}
	}
	
	/**
	 * Runs through HANDLE_AUTO_RECORD posted by onCallEstablished. The button is enabled either
	 * way, but recording starts only when CallSettings.isAdRewardShown() returns true.
	 */
	protected void applyAutoRecording() {
		recording = CallSettings.getInstance().isAdRewardShown();
		updateRecordButton(true, recording);
		if (recording) {
			toggleRecording();
			Toast.makeText(this, R.string.auto_recording_on, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Sets recordFileName as a side effect (pattern yyyy-MM-dd_HH:mm:ss plus .wav), which
	 * saveRecording later uses; mkdir creates only the last directory level.
	 */
	protected String newRecordPath() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss");
		recordFileName = sdf.format(new Date()) + ".wav";
		File dir = new File(DeviceInfo.getSaveRecordingDir(CalloutActivity.this));
		if (!dir.exists()) {
			dir.mkdir();
		}
		return DeviceInfo.getSaveRecordingDir(CalloutActivity.this) + File.separator + recordFileName;
	}
	
	/**
	 * Expects the caller to have set recording already: true starts a new file, false stops. If
	 * startRecord fails the flag goes back to false, so the button shows not recording.
	 */
	protected void toggleRecording() {
		if (recording) {
			SipServiceClient client = SipServiceClient.peekInstance();
			if (client.startRecord(newRecordPath())){
				recordStartTime = System.currentTimeMillis();
			} else {
				recording = false;
			}
		} else {
			SipServiceClient client = SipServiceClient.peekInstance();
			client.stopRecord();
			recordStartTime = 0;
			// recordStartTime is cleared first so the timer stops, then the finished file is
			// scanned.
			saveRecording();
		}
		updateRecordButton(true, recording);
	}
	
	protected void updateSpeakerButton(boolean clicked) {
		if (!clicked) {
			speakerButton.setBackgroundResource(R.drawable.speaker);
			return;
		}
		speakerButton.setBackgroundResource(R.drawable.speaker_press);
	}

	protected void updateMuteButton(boolean clicked) {
		if (!clicked) {
			muteButton.setBackgroundResource(R.drawable.mute);
			return;
		}
		muteButton.setBackgroundResource(R.drawable.mute_press);
	}
	
	/**
	 * The fixed buttons are checked first; any other id is looked up in keyIdToDigit, and ids not
	 * found there are ignored.
	 */
	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.callout_hangup) {
			hangUp();
		} else if (id == R.id.callout_mute) {
			toggleMute();
		} else if (id == R.id.callout_speaker) {
			toggleSpeaker();
		} else if (id == R.id.callout_recording) {
			onRecordClick();
		} else if (id == R.id.keyboard) {
			toggleKeypad();
		} else if (keyIdToDigit.containsKey(id)) {
			pressDigit((String) keyIdToDigit.get(id));
		}
	}

	/**
	 * Clicks within 300 ms of the last one are ignored. The timestamp is stored before the phase
	 * check, so a click while not connected still opens a new 300 ms window.
	 */
	protected void onRecordClick() {
		long time = System.currentTimeMillis();
		if (time - lastRecordClickTime <= 300) {
			return;
		}
		lastRecordClickTime = time;
		if (callPhase != STATE_CONNECTED) {
			return;
		}
		recording = !recording;
		toggleRecording();
	}
	
	/**
	 * callTime is in milliseconds and counts only when the last phase was connected. For example,
	 * connecting at t and ending at t + 65000 logs 65000 and reports 65 seconds. The result intent
	 * carries callTime and endState back to the caller.
	 */
	protected void finishCall() {
		
		CallLogEntry entry = new CallLogEntry();
		entry.uid = AccountManager.getInstance().getUid();
		entry.oppNumber = number;
		entry.countryCode = countryCode;
		entry.countryName = countryName;
		entry.endState = lastPhase;
		entry.resCode = endCode;
		entry.callTime = lastPhase == STATE_CONNECTED ? (int) (endTime - connectStartTime) : 0;
		entry.occurTimeStamp = createdTime;
		CallLogStore.getInstance().add(entry);
		
		new CallEndReport().setPhone(AccountManager.getInstance().getPhone()).setNumber(number).setEndState(lastPhase)
		.setEndCode(endCode).setDuration(entry.callTime / 1000).report();
		
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("callTime", entry.callTime);
		intent.putExtra("endState", entry.endState);
		setResult(0, intent);
		finish();
	}
	
	/**
	 * Flips the local flag, pushes it to the client, then repaints the button.
	 */
	protected void toggleMute() {
		this.muted = !this.muted;
		SipServiceClient client = SipServiceClient.peekInstance();
		client.setMuted(this.muted);
		updateMuteButton(this.muted);
	}
	
	protected void toggleSpeaker() {
		speakerOn = !speakerOn;
		SipServiceClient client = SipServiceClient.peekInstance();
		client.setSpeakerEnabled(this.speakerOn);
		updateSpeakerButton(speakerOn);
	}
	
	/**
	 * Plays a local tone, vibrates 200 ms, extends the shown number and sends the digit over the
	 * call; no phase check is made.
	 */
	protected void pressDigit(String digit) {
		DtmfPlayer.getInstance().playTone(digit);
		vibrator.vibrate(200);
		dialedDigits += digit;
		updateNumberDisplay();
		SipServiceClient.peekInstance().sendDTMF(digit);
	}
	
	/**
	 * Hides the call controls and calls onCallEnded(603) directly, so the screen moves to the
	 * ended state without waiting for the service; the guard in onCallEnded makes a later callback
	 * do nothing.
	 */
	protected void hangUp() {
		SipServiceClient client = SipServiceClient.peekInstance();
		client.rejectCall();
		
		hangupButton.setVisibility(View.INVISIBLE);
		keyboardButton.setVisibility(View.INVISIBLE);
		muteButton.setVisibility(View.INVISIBLE);
		speakerButton.setVisibility(View.INVISIBLE);
		muteText.setVisibility(View.INVISIBLE);
		speakerText.setVisibility(View.INVISIBLE);
		recordingButton.setVisibility(View.INVISIBLE);
		recordingText.setVisibility(View.INVISIBLE);
		
		roundRectArea.setVisibility(View.VISIBLE);
		numberArea.setVisibility(View.INVISIBLE);
		keypadShown = false;
		
		onCallEnded(603);
	}
	
	/**
	 * The keypad and the voice buttons take turns being visible; roundRectArea is shown only with
	 * the voice buttons.
	 */
	protected void toggleKeypad() {
		keypadShown = !keypadShown;
		if (keypadShown) {
			voiceBtnArea.setVisibility(View.INVISIBLE);
			roundRectArea.setVisibility(View.INVISIBLE);
			numberArea.setVisibility(View.VISIBLE);
		} else {
			voiceBtnArea.setVisibility(View.VISIBLE);
			roundRectArea.setVisibility(View.VISIBLE);
			numberArea.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Groups thousands with the default locale, e.g. 12345 becomes "12,345" in English locales.
	 */
	public String formatBalance(int balance) {
		DecimalFormat df = new DecimalFormat("#,###");
		return df.format(balance);
	}
	
	/**
	 * With first set, the starting balance is shown. Otherwise, for example, a rate of 30 and a
	 * balance of 250, 61 s after connecting: 61000 / 60000 + 1 = 2 minutes, used 60, left 190,
	 * remainMinutes 190 / 30 = 6.
	 */
	protected void updateBalanceView(boolean first) {
		if (first) {
			balanceText.setText(formatBalance(balance));
			remainMinutes = balance / callRate;
			remainTimeText.setText(
					remainMinutes + getString(R.string.callout_reamin_time_unit));
		} else {
			int minutes;
			// Nothing is charged until the call has connected, because connectStartTime stays 0
			// until onCallEstablished.
			if (connectStartTime <= 0) {
				return;
			} else {
				// every started minute is charged
				minutes = (int) ((System.currentTimeMillis() - connectStartTime) / 60000) + 1;
			}
			int usedBalance = minutes * callRate;
			int left = balance - usedBalance;
			// A negative remainder is clamped to 0 and flags balanceLow, which makes
			// refreshCallState hang up.
			if (left < 0) {
				left = 0;
				balanceLow = true;
			}
			int remainMinutes = left / callRate;
			// The balance text is also repainted only when the whole-minute figure changes.
			if (remainMinutes == this.remainMinutes) {
				return;
			}
			this.balanceText.setText(formatBalance(left));
			this.remainMinutes = remainMinutes;
			if (remainMinutes == 0) {
				this.remainTimeText.setText(getString(R.string.callout_tip_no_enough_one_minute));
			} else {
				this.remainTimeText.setText(
						this.remainMinutes + getString(R.string.callout_reamin_time_unit));
			}
		}
	}
	
	protected void updateRecordTime() {
		if (recordStartTime <= 0) {
			return;
		}
		long duration = System.currentTimeMillis() - recordStartTime;
		recordingText.setText(TimeUtil.getTimeFormat(duration));
	}
	
	/**
	 * count is dotCount, so this gives "", "." or "..".
	 */
	protected String buildDots(int count) {
		String dots = "";
		for (int i = 0; i < count; i++) {
			dots += ".";
		}
		return dots;
	}

	/**
	 * Dialing, ringing and connected reschedule a refresh 500 ms later; ended and failed do not,
	 * and post HANDLE_FINISH after 3 s instead, which ends the loop.
	 */
	protected void refreshCallState() {
		dotCount = (dotCount + 1) % 3;
		switch (callPhase) {
		case STATE_DIAL:
			stateText.setText(getString(R.string.call_state_dial) + buildDots(dotCount));
			handler.sendEmptyMessageDelayed(HANDLE_REFRESH, 500);
			break;
		case STATE_RING:
			stateText.setText(getString(R.string.call_state_ring) + buildDots(dotCount));
			updateRecordTime();
			handler.sendEmptyMessageDelayed(HANDLE_REFRESH, 500);
			break;
		case STATE_CONNECTED:
			String duration = TimeUtil.getTimeFormat(System.currentTimeMillis() - connectStartTime);
			stateText.setText(getString(R.string.call_state_duration) + " " + duration);
			updateBalanceView(false);
			updateRecordTime();
			handler.sendEmptyMessageDelayed(HANDLE_REFRESH, 500);
			// Checked after rescheduling, so the next tick finds STATE_ENDED and shows the end
			// text before finishing.
			if (balanceLow) {
				hangUp();
			}
			break;
		case STATE_ENDED:
			// For 603, connected decides whether a talk duration is shown; 200 always shows it;
			// any other code shows the failed text.
			if (endCode == 603) {
				duration = TimeUtil.getTimeFormat(endTime - connectStartTime);
				if (connected) {
					stateText.setText(getString(R.string.call_state_end) + " " + duration);
				} else {
					stateText.setText(R.string.call_state_hangup);
				}
			} else if (endCode == 200){
				duration = TimeUtil.getTimeFormat(endTime - connectStartTime);
				stateText.setText(getString(R.string.call_state_end) + " " + duration);
			} else {
				stateText.setText(R.string.call_state_failed);
			}
			handler.sendEmptyMessageDelayed(HANDLE_FINISH, 3000);
			break;
		case STATE_FAILED:
			stateText.setText(R.string.call_state_failed);
			handler.sendEmptyMessageDelayed(HANDLE_FINISH, 3000);
			break;
		}
	}
	
	/**
	 * Clears the name after scanning so the same file is not scanned twice; called when recording
	 * stops and in onDestroy.
	 */
	protected void saveRecording() {
		if (recordFileName.length() > 0) {
			MediaScannerHelper.scanFile(DeviceInfo.getSaveRecordingDir(this), recordFileName);
			recordFileName = "";
		}
	}
	
	/**
	 * In the global variant the country code is prefixed, e.g. code 91 and number 98765 show "+91
	 * 98765", and after pressing 1 and 2, "+91 98765 12".
	 */
	protected void updateNumberDisplay() {
		String number;
		if (CallIndiaApplication.isGlobalVariant()) {
			number = "+" + countryCode + " " + this.number;
		} else {
			number = this.number;
		}
		if (dialedDigits != null && dialedDigits.length() > 0) {
			number += " " + dialedDigits;
		}
		numberText.setText(number);
	}

	/**
	 * The shown duration comes from refreshCallState's own clock, so the seconds passed here are
	 * not used.
	 */
	@Override
	public void onCallShowDuring(int seconds) {
	}

	/**
	 * Clears the timestamps so that charging and the duration start only from onCallEstablished.
	 */
	@Override
	public void onCallOutRing() {
		connectStartTime = 0;
		endTime = 0;
		callPhase = STATE_RING;
		lastPhase = STATE_RING;
	}

	@Override
	public void onRegisterSuccessful() {
		
	}

	/**
	 * Auto-recording is posted to the handler rather than called here; the refresh loop picks up
	 * the new phase on its next tick.
	 */
	@Override
	public void onCallEstablished() {
		connectStartTime = System.currentTimeMillis();
		callPhase = STATE_CONNECTED;
		connected = true;
		lastPhase = STATE_CONNECTED;
		handler.sendEmptyMessage(HANDLE_AUTO_RECORD);
		vibrator.vibrate(200);
	}

	/**
	 * The guard makes repeated calls do nothing, e.g. hangUp followed by the service's own end
	 * callback.
	 */
	@Override
	public void onCallEnded(int code) {
		if (callPhase == STATE_ENDED) {
			return;
		}
		callPhase = STATE_ENDED;
		endCode = code;
		endTime = System.currentTimeMillis();
		
		((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(200);
		SipServiceClient.peekInstance().unregister();
	}

	@Override
	public void onRegisterFailed() {
		// -111 marks the failure as reported through onRegisterFailed. In that case onCallOutFailed
		// does not unregister.
		onCallOutFailed(-111);
	}

	/**
	 * The refresh loop shows the failed text and finishes; lastPhase keeps the phase reached
	 * before the failure.
	 */
	@Override
	public void onCallOutFailed(int code) {
		callPhase = STATE_FAILED;
		endCode = code;
		
		if (code != -111) {
			SipServiceClient.peekInstance().unregister();
		}
	}

	/**
	 * Forwards the service's call statistics to a CallQualityReport; nothing is shown on screen.
	 */
	@Override
	public void onCallQuality(String callId, String codec,
			int duration, int responseDelay, int connectDelay, int rxPackets,
			int rxLoss, int rxJitter, int txPackets, int txLoss) {
		
		new CallQualityReport()
			.setServerCallId(callId)
			.setAudioType(codec)
			.setDuration(duration)
			.setResponseDealy(responseDelay)
			.setConnDealy(connectDelay)
			.setRecvPackets(rxPackets)
			.setLostPackets(rxLoss)
			.setJitter(rxJitter)
			.setSentPackets(txPackets)
			.setTxPktALoss(txLoss)
			.report();
	}
}
