/*
 * Stand-in for the Wear support library (not served by any registry): shows a confirmation for a
 * second, then finishes.
 */
package android.support.wearable.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class ConfirmationActivity extends Activity {

    public static final String EXTRA_ANIMATION_TYPE = "animation_type";
    public static final int OPEN_ON_PHONE_ANIMATION = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView confirmation = new TextView(this);
        confirmation.setGravity(Gravity.CENTER);
        // Plain text stands in for the library's animation, and any message extra is ignored here.
        confirmation.setText(getIntent().getIntExtra(EXTRA_ANIMATION_TYPE, 0) == OPEN_ON_PHONE_ANIMATION
                ? "Open on phone" : "\u2713");
        setContentView(confirmation);
        confirmation.postDelayed(this::finish, 1000);
    }
}
