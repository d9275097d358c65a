/*
 * Simple file browser that starts at the external storage root. It lists non-hidden directories
 * plus files ending in ".png" (any non-zero type) or ".zip" (type 0). Tapping a directory descends
 * into it, and tapping a file checks it. The import button returns the absolute path of the tapped
 * file with result code 3 when exactly one row is checked.
 */
package com.duowan.groundhog.mctools.activity.mycontribute;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseActionBarActivity;
import com.selbezo.util.ToastUtil;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class FolderSelectNativeActivity extends BaseActionBarActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private Context context;

	private TextView tipsText;
	private ListView listView;
	private List<File> files;
	private FileAdapter fileAdapter;
	private Button importButton;
	/**
	 * Directory being listed, or the file last tapped; onItemClick overwrites it with whichever
	 * row was tapped.
	 */
	private File currentDir;
	
	/**
	 * ".png" for any non-zero type, ".zip" for type 0; files without this suffix are not listed.
	 */
	private String fileExtension;
	// 根据不同的请求类型（地图|皮肤），显示不同的文件列表（地图列表|皮肤列表）
	private int contentType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
	    
		setContentView(R.layout.world_map_folder);
		contentType = getIntent().getIntExtra("type", 0);
		
		if (contentType != 0) {
			setTitleText(getResources().getString(R.string.contribute_choose_skin));
		} else {
			setTitleText(getResources().getString(R.string.contribute_choose_map));
		}
		
		if(contentType != 0){
			fileExtension = ".png";
		}else{
			fileExtension = ".zip";
		}
		
		tipsText = (TextView) findViewById(R.id.import_map_descn);
		
		if (contentType != 0) {
			tipsText.setText(getResources().getString(R.string.contribute_choose_skin_tips));
		} else {
			tipsText.setText(getResources().getString(R.string.contribute_choose_map_tips));
		}
		
		currentDir = Environment.getExternalStorageDirectory();
		
		listView = (ListView) findViewById(R.id.folders_list);
		listView.setOnItemClickListener(this);
		
		files = new LinkedList<>();
		fileAdapter = new FileAdapter(context, files, contentType);
		listView.setAdapter(fileAdapter);
		
		importButton = (Button) findViewById(R.id.imp_map_button);
		importButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				importSelected();
			}
		});
		
		loadFiles();
	}
	
	/**
	 * Returns currentDir, which at this point is the tapped file because a file tap sets
	 * currentDir without reloading the list.
	 */
	private void importSelected(){
		if(fileAdapter.getCheckedPositions().size() == 1){
			Intent it = new Intent();
			it.putExtra("path", currentDir.getAbsolutePath());
			setResult(3, it);
			finish();
		}
	}
	
	/**
	 * Rebuilds the list for currentDir. Entries are sorted by case-sensitive name order, then the
	 * parent directory is inserted at row 0 as the "back" entry, and any check is cleared.
	 */
	private void loadFiles(){
		files.clear();
		File[] currentFiles = currentDir.listFiles();
		if(currentFiles != null){
			for(File file : currentFiles){
				// Dot-named directories are hidden; a directory that is not hidden is listed even
				// without the extension.
				if(file.isDirectory() && !file.getName().startsWith(".")){
					files.add(file);
				}else if(file.getName().endsWith(fileExtension)){
					files.add(file);
				}
			}
		}
		
		Collections.sort(files, new Comparator<File>(){
			@Override
			public int compare(File lhs, File rhs) {
				return compareFiles(lhs, rhs);
			}

			private int compareFiles(File lhs, File rhs) {
				return lhs.getName().compareTo(rhs.getName());
			}});
		
		// At the filesystem root getParentFile returns null, so row 0 is null there; onItemClick
		// turns a tap on it into a toast.
		File parentDir = currentDir.getParentFile();
		if(currentDir != null && currentDir.exists()){
			files.add(0, parentDir);
		}
		
		fileAdapter.setBackDir(currentDir);
		fileAdapter.getCheckedPositions().clear();
		fileAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Tapping a directory, including the parent in row 0, makes it the new currentDir and
		// reloads the listing.
		currentDir = files.get(position);
		if(currentDir == null){
			ToastUtil.showToast(context, context.getResources().getString(R.string.contribute_choose_file_toast));
			return;
		}
		
		if(currentDir.isDirectory()){
			loadFiles();
		}else{
			// Single selection: the tapped file's absolute path is stored under its row, and it is
			// the only checked entry.
			fileAdapter.getCheckedPositions().clear();
			fileAdapter.getCheckedPositions().put(position, currentDir.getAbsolutePath());
			fileAdapter.notifyDataSetChanged();
		}
		
	}
	@Override
	public void onClick(View view) {
	}
}
