package me.freecall.callindia.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import net.whatscall.freecall.R;

/**
 * Shown after a feedback message was sent: thanks the user.
 */
public class FeedbackFinishActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This screen has no logic; the layout holds all of its content.
        setContentView(R.layout.activity_feedback_finish);
    }
}
