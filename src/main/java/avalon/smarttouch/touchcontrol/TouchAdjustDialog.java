/*
 * Settings dialog for the floating touch button: the constructor reads each value from the default
 * shared preferences into checkboxes and seek bars, and edits flow back out from there. Every
 * change is committed to the same preference keys and, except for vibrate_length and the two
 * default flags, announced with a broadcast (update_button_icon, action_icon_size_alpha_changed or
 * action_adj_dialog_setting_changed). Seek bars, icon views and most tip views report to this
 * dialog, while each checkbox has its own listener class that calls back into sendSettingChanged,
 * saveIntPref and the package-private fields. Widgets get their stored values before any listener
 * is attached, so opening the dialog writes and broadcasts nothing.
 */
package avalon.smarttouch.touchcontrol;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;

class TouchAdjustDialog extends android.app.AlertDialog implements View.OnClickListener,SeekBar.OnSeekBarChangeListener {

    /**
     * Context passed in at construction; used for preferences, broadcasts, tip builders and system
     * services.
     */
    private Context context=null;
    /**
     * Preview of the icon currently in use, refreshed by applyIconStyle and setCustomIcon.
     */
    private ImageView current_style=null;
    /**
     * Default shared preferences, also used by the checkbox listener classes, which write their
     * own keys through it.
     */
    SharedPreferences sp=null;

    /**
     * Package-private so the listener classes can enable, disable or reset these widgets and pass
     * them to sendSettingChanged.
     */
    SeekBar size_skbar=null;
    SeekBar alpha_skbar=null;
    SeekBar vibrate_skbar=null;
    CheckBox auto_hide=null;
    CheckBox temp_move=null;
    CheckBox manual_hide=null;
    CheckBox cover_by_input=null;
    CheckBox haptic_feedback=null;

    TouchAdjustDialog(Context context)
    {
        super(context);
        this.context=context;
        sp=PreferenceManager.getDefaultSharedPreferences(this.context);

        // Inflated with a null parent because the view is handed to setView below rather than
        // attached here.
        View layout=getLayoutInflater().inflate(R.layout.tclayout_floatview_adj, null);

        current_style=(ImageView)layout.findViewById(R.id.iv_current_style);
        // A custom icon wins when flagged; otherwise cur_def_icon names a built-in style, falling
        // back to icon0, the same names applyIconStyle stores.
        if(sp.getBoolean("isCustomIconUsed",false))
        {
            Drawable customicon=IconManager.getInstance().loadCustomIcon(this.context.getApplicationContext());
            current_style.setImageDrawable(customicon);
        }
        else
        {
            int res=IconManager.getInstance().getIconResource(sp.getString("cur_def_icon", "icon0"));
            current_style.setImageResource(res);
        }

        layout.findViewById(R.id.iv_style0).setOnClickListener(this);
        layout.findViewById(R.id.iv_style1).setOnClickListener(this);
        layout.findViewById(R.id.iv_style2).setOnClickListener(this);
        layout.findViewById(R.id.iv_style3).setOnClickListener(this);
        layout.findViewById(R.id.tv_customize).setOnClickListener(this);

        // per setting (general)
        vibrate_skbar=(SeekBar) layout.findViewById(R.id.skbar_vibrate);
        // Vibration length defaults to 30; the bar is enabled only when haptic feedback is on, and
        // the listener is attached after setChecked so loading does not broadcast or write.
        vibrate_skbar.setProgress(sp.getInt("vibrate_length",30));
        haptic_feedback = (CheckBox) layout.findViewById(R.id.haptic_feedback);
        haptic_feedback.setChecked(sp.getBoolean("isVibrateEnabled", false));
        vibrate_skbar.setEnabled(haptic_feedback.isChecked());
        haptic_feedback.setOnCheckedChangeListener(new HapticFeedbackListener(this));

        // per function setting
        auto_hide=(CheckBox)layout.findViewById(R.id.auto_hide);
        auto_hide.setChecked(sp.getBoolean("isAutoHideEnabled",false));
        auto_hide.setOnCheckedChangeListener(new AutoHideListener(this));
        // The auto-hide tip uses its own listener class, which calls showAutoHideTip; the other
        // tips come back to this dialog's onClick.
        layout.findViewById(R.id.tip_auto_hide).setOnClickListener(new AutoHideTipClickListener(this));

        manual_hide=(CheckBox)layout.findViewById(R.id.manual_hide);
        // When never saved, manual hide and cover-by-input default to on, while auto hide and temp
        // move default to off.
        manual_hide.setChecked(sp.getBoolean("isManualHideEnabled",true));
        manual_hide.setOnCheckedChangeListener(new ManualHideListener(this));
        layout.findViewById(R.id.tip_manual_hide).setOnClickListener(this);

        layout.findViewById(R.id.tip_temp_move).setOnClickListener(this);
        layout.findViewById(R.id.tip_cover_by_input).setOnClickListener(this);
        temp_move=(CheckBox)layout.findViewById(R.id.temp_move);
        temp_move.setChecked(sp.getBoolean("isTempMoveEnabled",false));
        temp_move.setOnCheckedChangeListener(new TempMoveListener(this));

        cover_by_input=(CheckBox)layout.findViewById(R.id.cover_by_inputmethod);
        cover_by_input.setChecked(sp.getBoolean("isCoverByInput",true));
        cover_by_input.setOnCheckedChangeListener(new CoverByInputListener(this));

        size_skbar=(SeekBar) layout.findViewById(R.id.skbar_size);
        CheckBox use_default_size=(CheckBox) layout.findViewById(R.id.size_default);
        alpha_skbar=(SeekBar) layout.findViewById(R.id.skbar_alpha);
        CheckBox use_default_alpha=(CheckBox) layout.findViewById(R.id.alpha_default);

        // Both default flags start true, so a fresh install shows size 25 and alpha 255 with both
        // bars disabled.
        use_default_size.setChecked(sp.getBoolean("isDefaultSize",true));
        use_default_alpha.setChecked(sp.getBoolean("isDefaultAlpha",true));
        use_default_size.setOnCheckedChangeListener(new DefaultSizeListener(this));
        use_default_alpha.setOnCheckedChangeListener(new DefaultAlphaListener(this));
        // setProgress runs before the seek bar listeners are attached at the end of the
        // constructor, so restoring the saved values does not re-save or broadcast them.
        size_skbar.setProgress(sp.getInt("button_size", 25));
        alpha_skbar.setProgress(sp.getInt("button_alpha", 255));
        size_skbar.setEnabled(!use_default_size.isChecked());
        alpha_skbar.setEnabled(!use_default_alpha.isChecked());

        setView(layout);
        vibrate_skbar.setOnSeekBarChangeListener(this);
        size_skbar.setOnSeekBarChangeListener(this);
        alpha_skbar.setOnSeekBarChangeListener(this);
    }
    /**
     * Maps style 0-3 to its drawable and icon name, stores the name and clears isCustomIconUsed in
     * one commit, then broadcasts update_button_icon. Any other number leaves the preview and
     * preferences untouched. Example: style 2 stores icon2, which the constructor later resolves
     * through IconManager.getIconResource.
     */
    private void applyIconStyle(int style) {
        SharedPreferences.Editor editor = sp.edit();
        switch (style) {
            case 0:
                current_style.setImageResource(R.drawable.float_icon_transparent);
                editor.putString("cur_def_icon", "icon0");
                editor.putBoolean("isCustomIconUsed", false);
                editor.commit();
                sendIconUpdate();
                break;
            case 1:
                current_style.setImageResource(R.drawable.float_icon_transparent_1);
                editor.putString("cur_def_icon", "icon1");
                editor.putBoolean("isCustomIconUsed", false);
                editor.commit();
                sendIconUpdate();
                break;
            case 2:
                current_style.setImageResource(R.drawable.float_icon_transparent_2);
                editor.putString("cur_def_icon", "icon2");
                editor.putBoolean("isCustomIconUsed", false);
                editor.commit();
                sendIconUpdate();
                break;
            case 3:
                current_style.setImageResource(R.drawable.float_icon_transparent_3);
                editor.putString("cur_def_icon", "icon3");
                editor.putBoolean("isCustomIconUsed", false);
                editor.commit();
                sendIconUpdate();
                break;
            default:
        }
    }

    /**
     * Announces a new size or alpha value: key 0 tags it button_size, key 1 button_alpha, and any
     * other key sends only key_new_value without key_changed. Example: (1, 255) sends
     * key_changed=button_alpha, key_new_value=255.
     */
    void sendSizeAlphaChanged(int key,int value)
    {
        Intent intent=new Intent("action_icon_size_alpha_changed");
        if(key==0)
            intent.putExtra("key_changed","button_size");
        if(key==1)
            intent.putExtra("key_changed","button_alpha");
        intent.putExtra("key_new_value",value);
        context.sendBroadcast(intent);
    }

    /**
     * Maps the checkbox id to the preference key its listener writes and sends the box's current
     * checked state as key_new_value; an id not listed still broadcasts, but without key_changed.
     * It is called from inside onCheckedChanged, where isChecked already reflects the new state.
     */
    void sendSettingChanged(CheckBox changed)
    {
        Intent intent=new Intent("action_adj_dialog_setting_changed");
        switch (changed.getId())
        {
            case R.id.auto_hide:
                intent.putExtra("key_changed","isAutoHideEnabled");
                break;
            case R.id.haptic_feedback:
                intent.putExtra("key_changed","isVibrateEnabled");
                break;
            case R.id.manual_hide:
                intent.putExtra("key_changed","isManualHideEnabled");
                break;
            case R.id.temp_move:
                intent.putExtra("key_changed","isTempMoveEnabled");
                break;
            case R.id.cover_by_inputmethod:
                intent.putExtra("key_changed","isCoverByInput");
                break;
        }
        intent.putExtra("key_new_value",changed.isChecked());
        context.sendBroadcast(intent);
    }

    /**
     * commit writes synchronously on the calling thread, so the value is stored before any
     * broadcast that follows it.
     */
    void saveIntPref(String key,int value)
    {
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * Each tip builds a new alert with a no-op OK listener; AlertDialog dismisses itself when its
     * button is pressed, so OK simply closes it.
     */
    private void showTempMoveTip()
    {
        AlertDialog.Builder builder=new AlertDialog.Builder(context);
        builder.setMessage(R.string.temp_move_tip)
                .setTitle(R.string.temp_move);
        builder.setPositiveButton(R.string.ok,new TempMoveTipOkListener(this));

        AlertDialog alertDialog=builder.create();
        alertDialog.show();

    }

    /**
     * Not private: AutoHideTipClickListener calls it from outside this class.
     */
    final void showAutoHideTip()
    {
        AlertDialog.Builder builder=new AlertDialog.Builder(context);
        builder.setMessage(R.string.auto_hide_tip)
                .setTitle(R.string.landscape_hide);
        builder.setPositiveButton(R.string.ok, new AutoHideTipOkListener(this));

        AlertDialog alertDialog=builder.create();
        alertDialog.show();
    }

    private void showManualHideTip()
    {
        AlertDialog.Builder builder=new AlertDialog.Builder(context);
        builder.setMessage(R.string.manual_hide_tip)
                .setTitle(R.string.manual_hide);
        builder.setPositiveButton(R.string.ok, new ManualHideTipOkListener(this));

        AlertDialog alertDialog=builder.create();
        alertDialog.show();
    }

    private void showCoverByInputTip()
    {
        AlertDialog.Builder builder=new AlertDialog.Builder(context);
        builder.setMessage(R.string.cover_by_input_tip)
                .setTitle(R.string.input_hide);
        builder.setPositiveButton(R.string.ok, new CoverByInputTipOkListener(this));

        AlertDialog alertDialog=builder.create();
        alertDialog.show();
    }

    /**
     * Tells receivers to reload the button icon; it carries no extras, so the new icon is known
     * only through the preferences committed just before.
     */
    private void sendIconUpdate()
    {
        Intent intent=new Intent("update_button_icon");
        context.sendBroadcast(intent);
    }

    /**
     * Shows the custom icon in the preview, sets isCustomIconUsed and broadcasts
     * update_button_icon; cur_def_icon is left as it was, so picking a built-in style later
     * overwrites both keys.
     */
    public void setCustomIcon()
    {
        current_style.setImageDrawable(IconManager.getInstance().loadCustomIcon(context.getApplicationContext()));
        SharedPreferences.Editor editor=sp.edit();
        editor.putBoolean("isCustomIconUsed",true);
        editor.commit();
        sendIconUpdate();
    }

    @Override
    public void onClick(View v) {
        // click on an icon style, pass the style id to applyIconStyle: 0-3
        // click on customize: get image resource from gallery
        // click on a tip: pop up a dialog giving tip info

        switch (v.getId()) {
            case R.id.iv_style0:
                applyIconStyle(0);
                break;
            case R.id.iv_style1:
                applyIconStyle(1);
                break;
            case R.id.iv_style2:
                applyIconStyle(2);
                break;
            case R.id.iv_style3:
                applyIconStyle(3);
                break;
            case R.id.tv_customize:
                // This only broadcasts get_image_resource_from_gallery; nothing in this dialog
                // picks or loads the image.
                Intent intent=new Intent("get_image_resource_from_gallery");
                context.sendBroadcast(intent);
                break;
            case R.id.tip_manual_hide:
                showManualHideTip();
                break;
            case R.id.tip_temp_move:
                showTempMoveTip();
                break;
            case R.id.tip_cover_by_input:
                showCoverByInputTip();
                break;

        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch(seekBar.getId())
        {
            case R.id.skbar_size:
                saveIntPref("button_size", progress);
                sendSizeAlphaChanged(0, progress);
                break;
            case R.id.skbar_alpha:
                saveIntPref("button_alpha",progress);
                sendSizeAlphaChanged(1,progress);
                break;
            // Vibration length is only stored; nothing is broadcast for it.
            case R.id.skbar_vibrate:
                saveIntPref("vibrate_length",progress);
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // On releasing the vibrate bar, plays a vibration of the chosen length in milliseconds as
        // a preview; for example, progress 30 vibrates for 30 ms.
        if(seekBar.equals(vibrate_skbar))
        {
            Vibrator v=(Vibrator) context.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(vibrate_skbar.getProgress());
        }
    }
}
