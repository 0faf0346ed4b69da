/*
 * Forwards an incoming share or open intent, with its extras, action and data, to
 * ThirdPartUploadActivity, launched on top of MainActivity so going back lands on the main screen,
 * then closes itself.
 */
package com.qihoo.cloudisk.upload;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.qihoo.cloudisk.function.main.MainActivity;

public class ThirdPartUploadActivityProxy extends AppCompatActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent bakIntent = new Intent(this, ThirdPartUploadActivity.class);
        bakIntent.putExtras(getIntent());
        bakIntent.setAction(getIntent().getAction());
        bakIntent.setData(getIntent().getData());

        Intent[] intents = new Intent[2];
        intents[0] = new Intent(this, MainActivity.class);
        intents[1] = bakIntent;

        // The last intent in the array ends up on top.
        startActivities(intents);
        finish();
    }
}
