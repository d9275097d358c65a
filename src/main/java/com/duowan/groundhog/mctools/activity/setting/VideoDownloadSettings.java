/*
 * Shows and edits three video preferences: download definition, whether downloads go to external
 * storage, and whether videos auto-play. onCreate reads the current values from
 * PreferenceHolder.VideoPrefs and shows them. The definition and storage rows each open a dialog
 * of radio buttons; a click saves the choice, updates the row text and closes the dialog. External
 * storage is offered only when StorageUtil reports a writable volume; otherwise the choice is
 * treated as internal both on screen and when saving.
 */
package com.duowan.groundhog.mctools.activity.setting;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseActionBarActivity;
import com.selbezo.app.util.StorageUtil;
import com.selbezo.app.widget.WiperSwitch;
import com.selbezo.util.PreferenceHolder;
import com.selbezo.util.ToastUtil;

public class VideoDownloadSettings extends BaseActionBarActivity implements View.OnClickListener {
    private TextView definitionView;
    private TextView dirView;
    private WiperSwitch autoPlaySwitch;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_video_download);
        setTitleText(getResources().getString(R.string.video_settings));
        String definition = PreferenceHolder.VideoPrefs.getDownloadDefinition(this, "");
        boolean useExternal = PreferenceHolder.VideoPrefs.getVideoStoreSd(this, true);
        // Without a writable volume, the display is forced to internal storage; the stored
        // preference itself is left unchanged.
        if(!StorageUtil.hasWritableVolume(this)) {
            useExternal = false;
        }
        definitionView = (TextView)findViewById(R.id.download_definition_choose);
        definitionView.setText(definition);
        dirView = (TextView)findViewById(R.id.download_dir_choose);
        dirView.setText(useExternal ? "" : "");
        autoPlaySwitch = (WiperSwitch)findViewById(R.id.auto_play_video_switch);
        findViewById(R.id.video_definition_layout).setOnClickListener(this);
        findViewById(R.id.video_storage_layout).setOnClickListener(this);
        // The switch is set from the stored value, which defaults to true, before its listener is
        // attached.
        autoPlaySwitch.setChecked(PreferenceHolder.VideoPrefs.getAutoPlay(this, true));
        autoPlaySwitch.setOnChangedListener(new WiperSwitch.OnChangedListener() {
            @Override
            public void onChanged(WiperSwitch wiperSwitch, boolean checkState) {
                PreferenceHolder.VideoPrefs.setAutoPlay(VideoDownloadSettings.this, !PreferenceHolder.VideoPrefs.getAutoPlay(VideoDownloadSettings.this, true));
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.video_definition_layout:
                showDefinitionPicker();
                break;
            case R.id.video_storage_layout:
                showStoragePicker();
                break;
        }
    }

    private void showDefinitionPicker() {
        View rootView = LayoutInflater.from(this).inflate(R.layout.dialog_video_settings, null);
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(rootView).show();
        // Tapping outside closes the dialog without saving anything.
        dialog.setCanceledOnTouchOutside(true);
        RadioGroup radios = (RadioGroup)rootView.findViewById(R.id.radio_group);
        String definition = PreferenceHolder.VideoPrefs.getDownloadDefinition(this, "");
        if(definition.equals("")) {
            radios.check(R.id.radio_flow);
        } else if(definition.equals("")) {
            radios.check(R.id.radio_standard);
        } else if(definition.equals("")) {
            radios.check(R.id.radio_high);
        } else if(definition.equals("")) {
            radios.check(R.id.radio_original);
        }

        // One listener serves all four radios. It dispatches on the view id, saves the matching
        // value, then always closes the dialog.
        View.OnClickListener clickListener= new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch(v.getId()){
                    case R.id.radio_original:
                        saveDefinition("");
                        break;
                    case R.id.radio_high:
                        saveDefinition("");
                        break;
                    case R.id.radio_standard:
                        saveDefinition("");
                        break;
                    case R.id.radio_flow:
                        saveDefinition("");
                        break;
                }
                dialog.dismiss();
            }
        };

        rootView.findViewById(R.id.radio_original).setOnClickListener(clickListener);
        rootView.findViewById(R.id.radio_high).setOnClickListener(clickListener);
        rootView.findViewById(R.id.radio_standard).setOnClickListener(clickListener);
        rootView.findViewById(R.id.radio_flow).setOnClickListener(clickListener);
    }

    private void showStoragePicker() {
        View rootView = LayoutInflater.from(this).inflate(R.layout.dialog_video_storage_settings, null);
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(rootView).show();
        dialog.setCanceledOnTouchOutside(true);
        RadioGroup radios = (RadioGroup)rootView.findViewById(R.id.radio_group);
        boolean useExternal = PreferenceHolder.VideoPrefs.getVideoStoreSd(this, true);
        // Without a writable volume, the external radio and its divider are hidden and the
        // internal radio is checked, so only internal can be chosen.
        if(!StorageUtil.hasWritableVolume(this)) {
            useExternal = false;
            rootView.findViewById(R.id.div).setVisibility(View.GONE);
            rootView.findViewById(R.id.radio_external).setVisibility(View.GONE);
        }
        if(useExternal) {
            radios.check(R.id.radio_external);
        } else {
            radios.check(R.id.radio_internal);
        }

        // Shared by both radios: it saves the chosen location through saveStorage and then closes
        // the dialog.
        View.OnClickListener clickListener= new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch(v.getId()){
                    case R.id.radio_internal:
                        saveStorage(false);
                        break;
                    case R.id.radio_external:
                        saveStorage(true);
                        break;
                }
                dialog.dismiss();
            }
        };

        rootView.findViewById(R.id.radio_internal).setOnClickListener(clickListener);
        rootView.findViewById(R.id.radio_external).setOnClickListener(clickListener);
    }

    /**
     * Persists the value and updates the row text straight away; onCreate reads the same
     * preference back on the next visit.
     */
    private void saveDefinition(String quality) {
        PreferenceHolder.VideoPrefs.setDownloadDefinition(this, quality);
        definitionView.setText(quality);
    }

    private void saveStorage(boolean useExternal) {
        // The writable volume is checked again at save time, since storage can change while the
        // dialog is open. An external request then falls back to internal and shows a toast.
        if(useExternal && !StorageUtil.hasWritableVolume(this)) {
            useExternal = false;
            ToastUtil.showToast(this.getApplicationContext(), "");
        }
        PreferenceHolder.VideoPrefs.setVideoStoreSd(this, useExternal);
        dirView.setText(useExternal ? "" : "");
    }
}
