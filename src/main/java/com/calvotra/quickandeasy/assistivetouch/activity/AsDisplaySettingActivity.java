/*
 * Lets the user set animation speed, icon size and transparency for the floating touch button.
 * Current values are read from the application object in onCreate. Each change is written back at
 * once, and then restartService resends the foreground start action if the service is enabled.
 * Speed is stored as 1 to 3, while the radio buttons use indices 0 to 2. A stored -1 for any value
 * means none saved yet, and a default is shown instead.
 */
package com.calvotra.quickandeasy.assistivetouch.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calvotra.quickandeasy.assistivetouch.AsEasyTouchApplication;
import com.calvotra.quickandeasy.assistivetouch.R;
import com.calvotra.quickandeasy.assistivetouch.animation.ActivityTransitions;
import com.calvotra.quickandeasy.assistivetouch.service.AsEasyTouchService;
import com.calvotra.quickandeasy.assistivetouch.util.AdHelper;

import java.util.HashMap;

public class AsDisplaySettingActivity extends AppCompatActivity {
    Toolbar toolbar;
    private AsEasyTouchApplication app;
    /**
     * Keyed by the stored speed value 1 to 3, not by the 0-based radio index.
     */
    private HashMap<Integer, String> speedNames = new HashMap<>();
    private TextView speedLabel;
    private SeekBar sizeBar;
    private SeekBar alphaBar;
    private RadioButton radio5x;
    private RadioButton radio10x;
    private RadioButton radio20x;

    /**
     * Maps each container to a radio index 0 to 2; clicks from any other view are ignored.
     */
    View.OnClickListener speedClickListener = (View view) -> {
        int nextSpeed = 0;
        switch (view.getId()) {
            case R.id.display_setting_anim_5x_container:
                nextSpeed = 0; break;
            case R.id.display_setting_anim_10x_container:
                nextSpeed = 1; break;
            case R.id.display_setting_anim_20x_container:
                nextSpeed = 2; break;
            default:
                return;
        }
        setAnimSpeed(nextSpeed);
    };

    /**
     * Takes a 0-based index and stores index plus one. For example, tapping the 10x container
     * gives 1, stores 2 and shows the label for key 2. Exactly one of the three radios is then
     * checked by hand. An index outside 0 to 2 still stores a value but leaves the radios as they
     * were.
     */
    private void setAnimSpeed(int speed) {
        app.setAnimSpeed(speed + 1);
        speedLabel.setText(speedNames.get(speed + 1));
        switch (speed) {
            case 0:
                radio5x.setChecked(true);
                radio10x.setChecked(false);
                radio20x.setChecked(false);
                break;
            case 1:
                radio5x.setChecked(false);
                radio10x.setChecked(true);
                radio20x.setChecked(false);
                break;
            case 2:
                radio5x.setChecked(false);
                radio10x.setChecked(false);
                radio20x.setChecked(true);
                break;
        }
        // Also runs from onCreate, so opening the screen sends the start intent once when the
        // service is enabled.
        restartService();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        ActivityTransitions.exitSlide(this);
        return true;
    }

    /**
     * Needs setContentView done first, and uses the static typeface held by AsMainActivity.
     */
    public void applyTypeface() {
        TextView animFirst = findViewById(R.id.display_setting_layout_tv_anim_first);
        animFirst.setTypeface(AsMainActivity.regularTypeface);
        TextView animSecond = findViewById(R.id.display_setting_layout_tv_anim_second);
        animSecond.setTypeface(AsMainActivity.regularTypeface);
        TextView anim1 = findViewById(R.id.display_setting_layout_rb_anim_1);
        anim1.setTypeface(AsMainActivity.regularTypeface);
        TextView anim2 = findViewById(R.id.display_setting_layout_rb_anim_2);
        anim2.setTypeface(AsMainActivity.regularTypeface);
        TextView anim3 = findViewById(R.id.display_setting_layout_rb_anim_3);
        anim3.setTypeface(AsMainActivity.regularTypeface);
        TextView size = findViewById(R.id.display_setting_layout_tv_size);
        size.setTypeface(AsMainActivity.regularTypeface);
        TextView alpha = findViewById(R.id.display_setting_layout_tv_alpha);
        alpha.setTypeface(AsMainActivity.regularTypeface);
    }

    /**
     * Sends the start action only when the service is enabled, so a settings change never starts a
     * service the user turned off; otherwise the new values are only stored.
     */
    public void restartService() {
        if (AsMainActivity.isServiceEnabled(this)) {
            Intent intent = new Intent(this, AsEasyTouchService.class);
            intent.setAction("com.calvotra.quickandeasy.assistivetouch.foregroundservice.action.startforeground");
            startService(intent);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ActivityTransitions.exitSlide(this);
    }

    SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        // Values are saved only when the thumb is released, so one drag restarts the service once
        // rather than on every step. Progress is stored as is, in the seek bar's own range.
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            switch (seekBar.getId()) {
                case R.id.display_setting_seekbar_size:
                    app.setIconSize(seekBar.getProgress());
                    break;
                case R.id.display_setting_seekbar_alpha:
                    app.setAlpha(seekBar.getProgress());
                    break;
            }
            restartService();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_setting_layout);
        AdHelper h = new AdHelper(this);
        h.showBanner();
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Every setting is read from and written to this object, so the cast needs
        // AsEasyTouchApplication to be the app's application class.
        app = (AsEasyTouchApplication) getApplicationContext();

        speedNames.put(1, getString(R.string.str_anim_speed_smooth));
        speedNames.put(2, getString(R.string.str_anim_speed_normal));
        speedNames.put(3, getString(R.string.str_anim_speed_quick));

        findViewById(R.id.display_setting_anim_5x_container).setOnClickListener(speedClickListener);
        findViewById(R.id.display_setting_anim_10x_container).setOnClickListener(speedClickListener);
        findViewById(R.id.display_setting_anim_20x_container).setOnClickListener(speedClickListener);

        speedLabel = findViewById(R.id.display_setting_layout_tv_anim_second);
        sizeBar = findViewById(R.id.display_setting_seekbar_size);
        alphaBar = findViewById(R.id.display_setting_seekbar_alpha);
        sizeBar.setOnSeekBarChangeListener(seekListener);
        alphaBar.setOnSeekBarChangeListener(seekListener);
        radio5x = findViewById(R.id.display_setting_anim_5x);
        radio10x = findViewById(R.id.display_setting_anim_10x);
        radio20x = findViewById(R.id.display_setting_anim_20x);
        int animSpeed = app.getAnimSpeed();
        int iconSize = app.getIconSize();
        int alpha = app.getAlpha();

        // -1 means no speed is stored; it maps to index 1, which stores 2. A stored 3 maps back to
        // index 2.
        if (animSpeed == -1) setAnimSpeed(1);
        else setAnimSpeed(animSpeed - 1);

        // setProgress does not fire onStopTrackingTouch, so the defaults 50 and 35 are shown but
        // not saved until the user moves a bar.
        if (iconSize == -1) sizeBar.setProgress(50);
        else sizeBar.setProgress(iconSize);

        if (alpha == -1) alphaBar.setProgress(35);
        else alphaBar.setProgress(alpha);
        applyTypeface();
    }
}
