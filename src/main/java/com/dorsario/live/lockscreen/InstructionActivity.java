/*
 * Shows a one-time instruction screen over a TitliView. A hand image plays the hand_move animation
 * to hint at the gesture. When the view reports onDropFinish, the "show_instruction" flag in the
 * "instuction" preferences file is set to false and the screen closes.
 */
package com.dorsario.live.lockscreen;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorsario.live.lockscreen.lockerview.TitliView;

public class InstructionActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_instruction_for_user);
		TitliView titliView = findViewById(R.id.image_lock_background);

		titliView.setOnUnlockListener(new TitliView.IOnUnlockListener() {

			@Override
			public void onDropFinish() {
				// commit() writes synchronously, so the flag is already stored by the time
				// finish() runs.
				getSharedPreferences("instuction", MODE_PRIVATE).edit()
						.putBoolean("show_instruction", false).commit();
				finish();
			}
		});

		TextView textView = findViewById(R.id.txt_text);
		Typeface typeface = Typeface.createFromAsset(getAssets(),
				"Roboto-Regular.ttf");

		textView.setTypeface(typeface);

		ImageView mhandview = findViewById(R.id.hand_moveing);

		Animation startRotateAnimation = AnimationUtils.loadAnimation(this,
				R.anim.hand_move);
		mhandview.startAnimation(startRotateAnimation);

	}

	@Override
	public void onBackPressed() {
		// Back is disabled until the user completes the unlock gesture
	}

}
