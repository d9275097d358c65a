/*
 * Lists the non-automatic map backups, one row per map folder, and opens
 * MapBackupDetailListActivity with all backups of the tapped folder. On every resume, loadBackups
 * reloads from MapBackupDao and fills two shared collections: backupList, one representative
 * backup per folder, and folderGroups, folder to all its backups. The adapter draws rows from
 * backupList and counts from folderGroups, and the click handler passes a folderGroups list on as
 * an intent extra. Thumbnails decoded while drawing rows are held in bitmapCache so onDestroy can
 * recycle them, and the introduce button opens a web page.
 */
package com.duowan.groundhog.mctools.activity.map;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseActionBarActivity;
import com.duowan.groundhog.mctools.activity.web.WebNormalActivity;
import com.selbezo.core.prefs.ToolUtils;
import com.selbezo.model.Constant;
import com.selbezo.model.persistence.MapBackup;
import com.selbezo.persistence.MapBackupDao;
import com.selbezo.util.BitmapUtils;
import com.selbezo.util.DateFormatUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class MapBackupActivity extends BaseActionBarActivity
  implements AdapterView.OnItemClickListener
{
  private ListView listView;
  private MapBackupAdapter adapter;
  /**
   * One entry per map folder, the first backup the DAO returned for it; row positions index into
   * this list.
   */
  private List<MapBackup> backupList = new ArrayList();
  private MapBackupDao backupStore;
  private Activity activity;
  private Button introduceButton;
  /**
   * Keyed by backup id; used only so onDestroy can recycle the decoded thumbnails.
   */
  private WeakHashMap<Integer, Bitmap> bitmapCache = new WeakHashMap();
  /**
   * Map folder to every backup in that folder, in DAO order; the list size becomes the row's count
   * text and the list itself becomes the detail screen's data.
   */
  private Map<String, List<MapBackup>> folderGroups = new HashMap();

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.mapbackup_activity_layout);
    setTitleText(getResources().getString(R.string.myresource_mapbackup));
    this.activity = this;
    this.listView = ((ListView)findViewById(R.id.listview));
    this.introduceButton = ((Button)findViewById(R.id.introduce_btn));
    this.adapter = new MapBackupAdapter();
    this.listView.setAdapter(this.adapter);
    this.listView.setOnItemClickListener(this);
    this.introduceButton.setOnClickListener(this.introduceClickListener);
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    // Reloading here, not in onCreate, lets the list reflect deletions made in the detail screen
    // once the user comes back.
    loadBackups();
  }

  public void loadBackups()
  {
    // Both collections are cleared first, so a repeated load on each resume does not add duplicate
    // rows or counts.
    this.folderGroups.clear();
    this.backupList.clear();
    this.backupStore = new MapBackupDao(this.activity);
    List<MapBackup> list = this.backupStore.listNonAutoBackups();
    if ((list != null) && (list.size() > 0)) {
      // group backups by map folder; the first backup of each folder stands for it in the list
      List datas = null;
      // For example, DAO order A1 (folder x), B1 (y), A2 (x) gives backupList [A1, B1] and
      // folderGroups {x: [A1, A2], y: [B1]}.
      for (MapBackup mapBackup : list) {
        if (this.folderGroups.containsKey(mapBackup.mapFolder)) {
          datas = (List)this.folderGroups.get(mapBackup.mapFolder);
        } else {
          datas = new ArrayList();
          this.backupList.add(mapBackup);
        }
        datas.add(mapBackup);
        // Putting an already present folder again stores the same list object, so the map does not
        // change.
        this.folderGroups.put(mapBackup.mapFolder, datas);
      }
    }

    // The empty-state view follows the raw DAO result, null or empty, not backupList.
    if ((list == null) || (list.size() <= 0))
      findViewById(R.id.no_data_ly).setVisibility(View.VISIBLE);
    else {
      findViewById(R.id.no_data_ly).setVisibility(View.GONE);
    }

    // Notified even when nothing was loaded, so rows from a previous load disappear.
    this.adapter.notifyDataSetChanged();
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    MapBackup mp = this.adapter.getBackup(position);
    // After a load, every row's folder is a key here, because each backup that reaches backupList
    // was grouped first.
    if (this.folderGroups.containsKey(mp.mapFolder)) {
      Intent i = new Intent(this.activity, MapBackupDetailListActivity.class);
      i.putExtra("title", mp.mapName);
      // The value is an ArrayList built in loadBackups; the detail screen reads it back with
      // getSerializableExtra("dataList").
      i.putExtra("dataList", (Serializable)this.folderGroups.get(mp.mapFolder));
      startActivity(i);
    }
  }

  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    // Recycles each thumbnail still in the cache when the activity ends, releasing bitmap memory
    // without waiting for the views to be collected.
    if ((this.bitmapCache != null) && (this.bitmapCache.size() > 0)) {
      Iterator it = this.bitmapCache.keySet().iterator();
      Integer key = null;
      Bitmap bitmap = null;
      while (it.hasNext()) {
        key = (Integer)it.next();
        bitmap = this.bitmapCache.get(key);
        if ((bitmap != null) && (!bitmap.isRecycled()))
          bitmap.recycle();
      }
    }
  }

  View.OnClickListener introduceClickListener = new View.OnClickListener()
  {
    @Override
    public void onClick(View v)
    {
      // The listener is only attached to introduceButton; the check keeps it inert for any other
      // view.
      if (v.equals(MapBackupActivity.this.introduceButton)) {
        Intent i = new Intent(MapBackupActivity.this.activity, WebNormalActivity.class);
        i.putExtra("title", MapBackupActivity.this.activity.getResources().getString(R.string.mcfloat_mapsave_introduce));

        i.putExtra("url", Constant.MAP_BACKUP_URL);
        MapBackupActivity.this.startActivity(i);
      }
    }
  };

  class MapBackupAdapter extends BaseAdapter
  {
    MapBackupAdapter()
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
      // Rows carry no stable id, so the list identifies them by position only.
      return 0L;
    }

    @Override
    public int getCount()
    {
      return MapBackupActivity.this.backupList == null ? 0 : MapBackupActivity.this.backupList.size();
    }

    public MapBackup getBackup(int pos) {
      // No bounds check; positions come from the ListView and stay below getCount.
      return MapBackupActivity.this.backupList == null ? null : MapBackupActivity.this.backupList.get(pos);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
      ViewHolder holder = null;
      View v = convertView;
      // A new row is inflated only when there is no recycled view; otherwise the holder stored in
      // its tag is reused.
      if (v == null) {
        holder = new ViewHolder();
        v = LayoutInflater.from(MapBackupActivity.this.activity).inflate(R.layout.mapbackup_list_item_layout, null);
        holder.titleView = ((TextView)v.findViewById(R.id.title));
        holder.descView = ((TextView)v.findViewById(R.id.desc));
        holder.iconView = ((ImageView)v.findViewById(R.id.icon));
        holder.timeView = ((TextView)v.findViewById(R.id.last_time));
        ImageView imageView = (ImageView)v.findViewById(R.id.my_res_map_menue_btn);
        // The arrow image is set once at inflation, so recycled rows keep it.
        imageView.setImageResource(R.drawable.arrow);
        v.setTag(holder);
      } else {
        holder = (ViewHolder)v.getTag();
      }
      final MapBackup backup = getBackup(position);

      if (backup != null) {
        File backupImageFile = null;
        // Type 1 looks for <mapSavePath>/<folder>/<createTime>.jpg, falling back to .png; other
        // types use the folder's single autoImg.jpg. For createTime 123 in folder w1, that is
        // w1/123.jpg, then w1/123.png.
        if (backup.type == 1) {
          backupImageFile = new File(ToolUtils.getMapSavePath() + File.separator + backup.mapFolder + File.separator + backup.createTime + ".jpg");
          if (!backupImageFile.exists())
            backupImageFile = new File(ToolUtils.getMapSavePath() + File.separator + backup.mapFolder + File.separator + backup.createTime + ".png");
        }
        else {
          backupImageFile = new File(ToolUtils.getMapSavePath() + File.separator + backup.mapFolder + File.separator + "autoImg.jpg");
        }
        if (backupImageFile.exists()) {
          // The image is decoded from disk every time the row is drawn, and each result is put in
          // the cache under the backup id so onDestroy can recycle it.
          Bitmap bitmap = BitmapUtils.decodeFile(backupImageFile);

          if ((bitmap != null) && (!bitmap.isRecycled())) {
            holder.iconView.setImageBitmap(bitmap);
            MapBackupActivity.this.bitmapCache.put(backup.id, bitmap);
          } else {
            holder.iconView.setImageResource(R.drawable.float_go_default);
          }
        } else {
          holder.iconView.setImageResource(R.drawable.float_go_default);
        }

        // Shows how many backups the folder holds; 0 is used only if the folder is not a key.
        if (MapBackupActivity.this.folderGroups.containsKey(backup.mapFolder)) {
          holder.descView.setText(String.format(MapBackupActivity.this.activity.getString(R.string.mcfloat_save_map_count), new Object[] { Integer.valueOf(((List)MapBackupActivity.this.folderGroups.get(backup.mapFolder)).size()) }));
        }
        else
        {
          holder.descView.setText(String.format(MapBackupActivity.this.activity.getString(R.string.mcfloat_save_map_count), new Object[] { Integer.valueOf(0) }));
        }

        holder.titleView.setText(backup.mapName);
      }
      // Formats the backup's createTime with dateTimeSlash into the last-time text.
      holder.timeView.setText(String.format(MapBackupActivity.this.activity.getString(R.string.mcfloat_save_map_last_time), new Object[] { DateFormatUtils.dateTimeSlash.format(Long.valueOf(backup.createTime)) }));

      return v;
    }

    /**
     * Holds the child views found at inflation so recycled rows skip findViewById.
     */
    class ViewHolder {
      TextView titleView;
      ImageView iconView;
      TextView timeView;
      TextView descView;

      ViewHolder() {
      }
    }
  }
}
