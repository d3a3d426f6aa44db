/*
 * Instruction screen where the user drags a TitliView; when the drop finishes, it records that the
 * instruction no longer needs showing and closes. It also plays a hand-movement animation on an
 * image and sets a font loaded from the app's assets on the text.
 */
package com.dorsario.live.lockscreen;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorsario.live.lockscreen.lockerview.TitliView;

public class HelpActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_help);
        TitliView slideToUnlock = findViewById(R.id.image_lock_background);
        slideToUnlock.setOnUnlockListener(new TitliView.IOnUnlockListener() {
            @Override
            public void onDropFinish() {
                // commit writes synchronously before finish. HomeScreenActivity.onPostCreate reads
                // this same file and key to decide whether to open the instruction screen.
                getSharedPreferences("instuction", Context.MODE_PRIVATE).edit()
                        .putBoolean("show_instruction", false).commit();
                finish();

            }
        });
        ImageView hand_vertical_side = findViewById(R.id.hand_moveing);
        Animation animation = AnimationUtils.loadAnimation(HelpActivity.this, R.anim.hand_move);
        TextView textView = findViewById(R.id.txt_text);
        Typeface myCustomFont = Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf");
        textView.setTypeface(myCustomFont);

        hand_vertical_side.startAnimation(animation);

    }

    /**
     * Closes the screen without clearing the instruction flag, so the instruction can appear
     * again.
     */
    public void onArrowBack(View view) {
        finish();
    }
}
