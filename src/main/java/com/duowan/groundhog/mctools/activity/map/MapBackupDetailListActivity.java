/*
 * Shows the backups of one map folder, taken from the "dataList" extra, and lets the user restore
 * or delete one. A row tap stores the backup in selectedBackup and calls showOptions, which builds
 * the archive path into zipFile; if the archive is missing it drops the record, otherwise it shows
 * a menu dialog that is built once and reused. The dialog's callbacks read selectedBackup and
 * zipFile when they fire, so both must be set before the dialog is shown. Deleting removes the
 * database record, the archive, the thumbnail and the row, and onDestroy recycles the thumbnails
 * cached while rows were drawn.
 */
package com.duowan.groundhog.mctools.activity.map;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseActionBarActivity;
import com.duowan.groundhog.mctools.activity.dialog.DialogHelper;
import com.duowan.groundhog.mctools.mcfloat.MapBackupPanel;
import com.selbezo.app.util.GameUtils;
import com.selbezo.app.widget.MapMenuDialog;
import com.selbezo.core.prefs.ToolUtils;
import com.selbezo.model.persistence.MapBackup;
import com.selbezo.persistence.MapBackupDao;
import com.selbezo.util.FileSizeFormatUtil;
import com.selbezo.util.ArgsCallback;
import com.selbezo.util.BitmapUtils;
import com.selbezo.util.DateFormatUtils;
import com.selbezo.util.FileUtils;
import com.selbezo.util.StringUtil;
import com.selbezo.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.WeakHashMap;

public class MapBackupDetailListActivity extends BaseActionBarActivity
  implements AdapterView.OnItemClickListener
{
  private ListView listView;
  private MapBackupDetailAdapter adapter;
  /**
   * Copy of the intent's list; removing a row here leaves the parent screen's data unchanged, and
   * that screen reloads from the DAO on resume.
   */
  private List<MapBackup> backupList = new ArrayList();
  /**
   * Created in loadData, which onCreate calls before any row can be tapped; showOptions and the
   * delete callback depend on it.
   */
  private MapBackupDao backupStore;
  private Activity activity;
  private WeakHashMap<Integer, Bitmap> bitmapCache = new WeakHashMap();
  /**
   * Set by onItemClick before showOptions; the menu and delete callbacks read it when they run,
   * not when they were created.
   */
  private MapBackup selectedBackup;
  /**
   * Archive of the selected backup, set by showOptions; recovery, deletion and the size passed to
   * setInfo all use it.
   */
  private File zipFile;
  /**
   * Created on the first showOptions call and reused for later selections.
   */
  private MapMenuDialog actionSheet;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.mapbackup_activity_layout);
    this.activity = this;
    setTitleText(getIntent().getStringExtra("title") + "的备份");
    this.listView = ((ListView)findViewById(R.id.listview));
    this.adapter = new MapBackupDetailAdapter();
    this.listView.setAdapter(this.adapter);
    this.listView.setOnItemClickListener(this);
    // Runs after the adapter is attached, so its notifyDataSetChanged reaches the list.
    loadData();
  }

  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    if ((this.bitmapCache != null) && (this.bitmapCache.size() > 0)) {
      Iterator it = this.bitmapCache.keySet().iterator();
      Integer key = null;
      Bitmap bitmap = null;
      while (it.hasNext()) {
        key = (Integer)it.next();
        bitmap = this.bitmapCache.get(key);
        // Same cleanup as the parent list: each cached thumbnail not yet recycled is recycled
        // here.
        if ((bitmap != null) && (!bitmap.isRecycled()))
          bitmap.recycle();
      }
    }
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    GameUtils.resumeFloatWindow(this.activity);
  }

  public void showOptions() {
    // Type 1 archives are named after createTime; type 0 uses the folder's single autoSave.zip.
    // For folder w1 and createTime 123 that is <mapSavePath>/w1/123.zip or
    // <mapSavePath>/w1/autoSave.zip.
    if (this.selectedBackup.type == 1) {
      this.zipFile = new File(ToolUtils.getMapSavePath() + File.separator + this.selectedBackup.mapFolder + File.separator + this.selectedBackup.createTime + ".zip");
    }
    else if (this.selectedBackup.type == 0) {
      this.zipFile = new File(ToolUtils.getMapSavePath() + File.separator + this.selectedBackup.mapFolder + File.separator + "autoSave.zip");
    }
    // the archive is gone: drop the stale record
    if (!this.zipFile.exists()) {
      // Deletes the record from the database and the local list, so the row disappears and a toast
      // explains why no menu opened.
      this.backupStore.deleteBackup(this.selectedBackup.id.intValue());
      this.backupList.remove(this.selectedBackup);
      this.adapter.notifyDataSetChanged();
      ToastUtil.showToast(this.activity.getApplicationContext(), R.string.mcfloat_no_mapbackup);
      return;
    }

    // The listener uses the outer fields, not values captured at construction, so one dialog
    // serves every later selection.
    if (this.actionSheet == null) {
      this.actionSheet = new MapMenuDialog(this.activity, 2, new MapMenuDialog.MenuActionListener()
      {
        @Override
        public void onAction(int itemId) {
          switch (itemId) {
          case R.id.btn_recover:
            // Hands the selected archive path and its map folder to MapBackupPanel.recoverMap.
            MapBackupPanel.recoverMap(MapBackupDetailListActivity.this.activity, MapBackupDetailListActivity.this.zipFile.getAbsolutePath(), MapBackupDetailListActivity.this.selectedBackup.mapFolder, false);

            break;
          case R.id.btn_delt2:
            // The confirmation text is formatted with the backup's name; the callback deletes only
            // when it gets exactly one argument whose string form is "1".
            DialogHelper.showConfirmDialog(MapBackupDetailListActivity.this.activity, String.format(MapBackupDetailListActivity.this.activity.getResources().getString(R.string.mcfloat_mapbackup_delt), new Object[] { MapBackupDetailListActivity.this.selectedBackup.name }), new ArgsCallback() {
              @Override
              public void handle(Object... args) {
                if ((args != null) && (args.length == 1) && (args[0].toString().equals("1"))) {
                  File imageFile = null;

                  // The thumbnail path follows the same rule as the adapter: createTime.jpg then
                  // .png for type 1, autoImg.jpg otherwise.
                  if (MapBackupDetailListActivity.this.selectedBackup.type == 1) {
                    imageFile = new File(ToolUtils.getMapSavePath() + File.separator + MapBackupDetailListActivity.this.selectedBackup.mapFolder + File.separator + MapBackupDetailListActivity.this.selectedBackup.createTime + ".jpg");
                    if (!imageFile.exists())
                      imageFile = new File(ToolUtils.getMapSavePath() + File.separator + MapBackupDetailListActivity.this.selectedBackup.mapFolder + File.separator + MapBackupDetailListActivity.this.selectedBackup.createTime + ".png");
                  }
                  else {
                    imageFile = new File(ToolUtils.getMapSavePath() + File.separator + MapBackupDetailListActivity.this.selectedBackup.mapFolder + File.separator + "autoImg.jpg");
                  }
                  // Removes the database record first, then the archive and thumbnail files, then
                  // the in-memory row, and refreshes the list.
                  MapBackupDetailListActivity.this.backupStore.deleteBackup(MapBackupDetailListActivity.this.selectedBackup.id.intValue());
                  FileUtils.deleteRecursively(MapBackupDetailListActivity.this.zipFile);
                  FileUtils.deleteRecursively(imageFile);
                  MapBackupDetailListActivity.this.backupList.remove(MapBackupDetailListActivity.this.selectedBackup);
                  MapBackupDetailListActivity.this.adapter.notifyDataSetChanged();
                }
              }
            });
          }

          // Dismissed after any action, including ids the switch does not handle.
          MapBackupDetailListActivity.this.actionSheet.dismiss();
        }
      });
    }
    // Refreshed before each show with the current backup's name, the archive length in bytes and
    // its createTime, since the dialog is shared.
    this.actionSheet.setInfo(this.selectedBackup.name, null, this.zipFile.length(), this.selectedBackup.createTime);
    this.actionSheet.show();
  }

  public void loadData()
  {
    this.backupStore = new MapBackupDao(this.activity);
    this.backupList.clear();
    // Serializable list written by MapBackupActivity; if it is null or empty, the list stays
    // empty.
    List backupCloneList = (List)getIntent().getSerializableExtra("dataList");
    if ((backupCloneList != null) && (backupCloneList.size() > 0)) {
      this.backupList.addAll(backupCloneList);
    }
    this.adapter.notifyDataSetChanged();
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    this.selectedBackup = this.adapter.getBackup(position);

    showOptions();
  }

  class MapBackupDetailAdapter extends BaseAdapter
  {
    MapBackupDetailAdapter()
    {
    }

    @Override
    public Object getItem(int position)
    {
      return getBackup(position);
    }

    @Override
    public long getItemId(int position)
    {
      return 0L;
    }

    @Override
    public int getCount()
    {
      return MapBackupDetailListActivity.this.backupList == null ? 0 : MapBackupDetailListActivity.this.backupList.size();
    }

    public MapBackup getBackup(int pos) {
      return MapBackupDetailListActivity.this.backupList == null ? null : MapBackupDetailListActivity.this.backupList.get(pos);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
      ViewHolder holder = null;
      View v = convertView;
      if (v == null) {
        holder = new ViewHolder();
        v = LayoutInflater.from(MapBackupDetailListActivity.this.activity).inflate(R.layout.mapbackup_list_item_layout, null);
        holder.titleView = ((TextView)v.findViewById(R.id.title));
        holder.descView = ((TextView)v.findViewById(R.id.desc));
        holder.iconView = ((ImageView)v.findViewById(R.id.icon));
        holder.timeView = ((TextView)v.findViewById(R.id.last_time));
        holder.typeView = ((TextView)v.findViewById(R.id.type));
        v.setTag(holder);
      } else {
        holder = (ViewHolder)v.getTag();
      }
      MapBackup backup = getBackup(position);
      if (backup != null) {
        File backupImageFile = null;
        File backupZipFile = null;
        // Type 1 rows hide the type label; other types show it, with autoImg.jpg and autoSave.zip
        // as their thumbnail and archive.
        if (backup.type == 1) {
          backupImageFile = new File(ToolUtils.getMapSavePath() + File.separator + backup.mapFolder + File.separator + backup.createTime + ".jpg");
          if (!backupImageFile.exists())
            backupImageFile = new File(ToolUtils.getMapSavePath() + File.separator + backup.mapFolder + File.separator + backup.createTime + ".png");
          backupZipFile = new File(ToolUtils.getMapSavePath() + File.separator + backup.mapFolder + File.separator + backup.createTime + ".zip");
          holder.typeView.setVisibility(View.GONE);
        }
        else {
          backupImageFile = new File(ToolUtils.getMapSavePath() + File.separator + backup.mapFolder + File.separator + "autoImg.jpg");
          backupZipFile = new File(ToolUtils.getMapSavePath() + File.separator + backup.mapFolder + File.separator + "autoSave.zip");
          holder.typeView.setVisibility(View.VISIBLE);
        }
        if (backupImageFile.exists()) {
          // Decoded on each draw and cached under the backup id for recycling in onDestroy; a
          // failed decode shows the default icon.
          Bitmap bitmap = BitmapUtils.decodeFile(backupImageFile);

          if ((bitmap != null) && (!bitmap.isRecycled())) {
            holder.iconView.setImageBitmap(bitmap);
            MapBackupDetailListActivity.this.bitmapCache.put(backup.id, bitmap);
          } else {
            holder.iconView.setImageResource(R.drawable.float_go_default);
          }
        } else {
          holder.iconView.setImageResource(R.drawable.float_go_default);
        }
        holder.titleView.setText(backup.name);

        // no stored size: fall back to the size of the archive on disk
        if ((StringUtil.isEmpty(backup.size)) || (backup.size.equals("0.00 B"))) {
          // Shows "0" when the archive is missing; otherwise its byte length goes, as a string, to
          // formatFileSizeString, e.g. "2048" for a 2048-byte archive.
          String sz = "0";
          if (backupZipFile.exists()) {
            sz = FileSizeFormatUtil.formatFileSizeString(MapBackupDetailListActivity.this.activity, String.valueOf(backupZipFile.length()));
          }
          holder.descView.setText(String.format(MapBackupDetailListActivity.this.activity.getString(R.string.mcfloat_save_map_size), new Object[] { sz }));
        }
        else {
          // A stored size other than empty or "0.00 B" is shown as is.
          holder.descView.setText(String.format(MapBackupDetailListActivity.this.activity.getString(R.string.mcfloat_save_map_size), new Object[] { backup.size }));
        }

        // Formats the backup's createTime with dateTimeSlash into the last-time text.
        holder.timeView.setText(String.format(MapBackupDetailListActivity.this.activity.getString(R.string.mcfloat_save_map_last_time), new Object[] { DateFormatUtils.dateTimeSlash.format(Long.valueOf(backup.createTime)) }));
      }

      return v;
    }

    /**
     * Adds typeView to the parent list's holder fields; all are found once at inflation.
     */
    class ViewHolder {
      TextView titleView;
      ImageView iconView;
      TextView timeView;
      TextView descView;
      TextView typeView;

      ViewHolder() {
      }
    }
  }
}
