/*
 * Copies the given jobs and builds one button for each. A button is labelled with the job enum's
 * name, or with the raw type number when the enum has no name. A click passes that job to the
 * listener, but the dialog doesn't close itself. While the buttons are built, the second-chief
 * button and its remain count are kept. setSecondChiefRemain stores a new count and hides that
 * button at zero or below.
 */
package com.duowan.groundhog.mctools.activity.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.selbezo.model.entity.workshop.WorkShopMemeberEnums;
import com.selbezo.model.entity.workshop.WorkShopStudioManagerInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Job picker of the studio member screen: one button per job the studio has. The second-chief
 * job is hidden while no second-chief place is free.
 */
public class WorkRoomGrantDialog extends Dialog {

    /**
     * A copy, so later changes to the caller's list don't change the buttons; a null list leaves
     * the dialog empty.
     */
    private final List<WorkShopStudioManagerInfo> managers = new ArrayList<WorkShopStudioManagerInfo>();
    /**
     * May be set after construction; a click while it is null does nothing.
     */
    private OnManagerSelectedListener listener;
    private View secondChiefButton;
    /**
     * Taken from the job's remain at build time; the button starts visible and is hidden only once
     * updateSecondChiefVisibility or the setter runs.
     */
    private int secondChiefRemain;

    public WorkRoomGrantDialog(Activity activity, List<WorkShopStudioManagerInfo> managers) {
        super(activity);
        setTitle("设置职位");
        setCanceledOnTouchOutside(true);
        if (managers != null) {
            this.managers.addAll(managers);
        }
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, activity.getResources().getDisplayMetrics());
        content.setPadding(padding, padding, padding, padding);
        for (final WorkShopStudioManagerInfo info : this.managers) {
            Button button = new Button(activity);
            String name = WorkShopMemeberEnums.getName(info.managerType);
            // Falls back to the type number, for example "3", when the enum has no name for it.
            button.setText(name == null ? String.valueOf(info.managerType) : name);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onManagerSelected(info);
                    }
                }
            });
            // If several entries have the second-chief type, the last one's button and count are
            // kept.
            if (info.managerType == WorkShopMemeberEnums.secondChief.getCode()) {
                secondChiefButton = button;
                secondChiefRemain = info.remain;
            }
            content.addView(button);
        }
        setContentView(content);
    }

    public void setOnSelectedListener(OnManagerSelectedListener listener) {
        this.listener = listener;
    }

    public int getSecondChiefRemain() {
        return secondChiefRemain;
    }

    public void setSecondChiefRemain(int secondChiefRemain) {
        this.secondChiefRemain = secondChiefRemain;
        updateSecondChiefVisibility();
    }

    public void updateSecondChiefVisibility() {
        if (secondChiefButton != null) {
            // For example, remain 0 hides the button and remain 2 shows it; with no second-chief
            // job this does nothing.
            secondChiefButton.setVisibility(secondChiefRemain > 0 ? View.VISIBLE : View.GONE);
        }
    }

    public interface OnManagerSelectedListener {
        void onManagerSelected(WorkShopStudioManagerInfo info);
    }
}
