/*
 * Adapter for choosing Minecraft worlds to contribute. Each row shows the world's display name and
 * size, plus a checkbox read from a caller-owned, position-keyed map. Only checked rows show a
 * rename button. A rename asks for a new name in a dialog, calls WorldSaver.renameWorld, and on
 * success renames the world folder. It then swaps in a new WorldItem at the same position and
 * refreshes the list.
 */
package com.duowan.groundhog.mctools.activity.mycontribute;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.dialog.DialogHelper;
import com.selbezo.core.world.WorldSaver;
import com.selbezo.pesdk.archive.WorldItem;
import com.selbezo.util.ArgsCallback;
import com.selbezo.util.ToastUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WorldAdapter extends BaseAdapter {
    private Context context = null;
    private List<WorldItem> worlds = null;
    /**
     * Key presence alone decides both the tick and whether the rename button is shown. The map is
     * handed out by reference through getCheckedPositions.
     */
    private Map<Integer, String> checkedPositions = new HashMap<Integer, String>();
    private Activity activity;

    public static class ViewHolder {
        public TextView titleText = null;
        public CheckBox checkBox = null;
        public TextView sizeText;
        public Button renameButton;
    }

    public Object getItem(int pos) {
        return getWorld(pos);
    }

    public WorldAdapter(Activity activity, Context context, List<WorldItem> worlds) {
        this.worlds = worlds;
        this.context = context;
        this.activity = activity;
    }

    public int getCount() {
        // A null list gives 0 rows, so getView is never called against it.
        return worlds == null ? 0 : worlds.size();
    }

    public WorldItem getWorld(int pos) {
        return worlds.get(pos);
    }

    public long getItemId(int pos) {
        // Every row reports id 0, so the position is the only row identity.
        return 0;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_contribute_choose_map, parent, false);
            holder = new ViewHolder();
            holder.titleText = (TextView) convertView.findViewById(R.id.tvTitle);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.cbCheckBox);
            holder.sizeText = (TextView) convertView.findViewById(R.id.softSize);
            holder.renameButton = (Button) convertView.findViewById(R.id.rename);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final WorldItem world = worlds.get(position);
        holder.titleText.setText(world.getShowName());
        holder.sizeText.setText(world.getSize());

        // The rename button appears only for checked rows, so the caller must refresh the adapter
        // after changing the map.
        if (checkedPositions.containsKey(position)) {
            holder.checkBox.setChecked(true);
            holder.renameButton.setVisibility(View.VISIBLE);
        } else {
            holder.checkBox.setChecked(false);
            holder.renameButton.setVisibility(View.GONE);
        }

        // A new listener is set on every bind. It captures this bind's world and position, so a
        // recycled view always renames the row it currently shows.
        holder.renameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                DialogHelper.showRenameMapWithDefaultTitle(context, world.getShowName(), new ArgsCallback() {
                    @Override
                    public void handle(Object... param) {
                        // The dialog callback is expected to pass exactly the new name and the
                        // dialog. Anything else is ignored and the dialog stays open.
                        if (param == null || param.length != 2) {
                            return;
                        }
                        final String newName = param[0].toString();
                        ((Dialog) param[1]).dismiss();
                        // The dialog is already dismissed, so an unchanged name simply closes it
                        // with no rename.
                        if (newName.equals(world.getShowName())) {
                            return;
                        }
                        try {
                            WorldSaver.renameWorld(activity, world, newName, new ArgsCallback() {
                                @Override
                                public void handle(Object... param) {
                                    // A non-null param means renameWorld succeeded. Null leads to
                                    // the failure toast below.
                                    if (param != null) {
                                        File folder = world.getFolder();
                                        String oldPath = folder.getAbsolutePath();
                                        // The new path is the old parent path plus the new name,
                                        // for example "/a/b/old" becomes "/a/b/new".
                                        String newPath = oldPath.substring(0, oldPath.lastIndexOf("/")) + "/" + newName;
                                        // A folder that no longer exists skips the disk rename,
                                        // and the list entry is still replaced with one pointing
                                        // at the new path.
                                        if (folder.exists() && !folder.renameTo(new File(newPath))) {
                                            ToastUtil.showToast(context.getApplicationContext(), R.string.toast_change_faild);
                                            return;
                                        }
                                        try {
                                            // The new item is built from the new folder, then the
                                            // id and size are copied over because they are not
                                            // taken from the old item otherwise. The old item is
                                            // then replaced at the same position, so selection
                                            // keys stay aligned.
                                            WorldItem temp = new WorldItem(new File(newPath));
                                            temp.setId(world.getId());
                                            temp.setSize(world.getSize());
                                            worlds.remove(world);
                                            worlds.add(position, temp);
                                            notifyDataSetChanged();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // The success toast is shown even if building or swapping
                                        // the new item threw above.
                                        ToastUtil.showToast(context.getApplicationContext(), R.string.toast_change_success);
                                    } else {
                                        ToastUtil.showToast(context.getApplicationContext(), R.string.toast_change_faild);
                                    }
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
        return convertView;
    }

    public Map<Integer, String> getCheckedPositions() {
        return checkedPositions;
    }
}
