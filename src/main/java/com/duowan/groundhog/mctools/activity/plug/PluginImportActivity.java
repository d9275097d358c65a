/*
 * Lets the user browse external storage and either import script files or export scripts to a
 * chosen folder. The mode depends on the "jsItem" extra: without it, checked .js, .modpkg or
 * .dwpkg files are recorded in the JsItemDao store; with it, the listed McResources scripts are
 * copied into the folder being browsed. The file list and the adapter's checked paths, keyed by
 * list position, are rebuilt by reloadFileList each time the folder changes. The counters
 * processedCount, successCount and failedNames are reset for each batch and trigger a single
 * summary toast when the last item is counted.
 */
package com.duowan.groundhog.mctools.activity.plug;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.adapter.FileListAdapter;
import com.duowan.groundhog.mctools.activity.base.BaseActionBarActivity;
import com.selbezo.apiutil.MD5;
import com.selbezo.app.util.AppUtil;
import com.selbezo.app.util.StorageUtil;
import com.selbezo.app.widget.TextLoadingDialog;
import com.selbezo.base.ExecutorEngine;
import com.selbezo.model.persistence.JsItem;
import com.selbezo.model.persistence.McResources;
import com.selbezo.persistence.JsItemDao;
import com.selbezo.pesdk.mcfloat.util.EncryptUtil;
import com.selbezo.util.FileUtils;
import com.selbezo.util.StringUtil;
import com.selbezo.util.ToastUtil;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PluginImportActivity extends BaseActionBarActivity implements OnItemClickListener{
	JsItemDao jsItemStore;
	ListView fileListView;
	FileListAdapter fileAdapter = null;
	private List<File> files;
	/**
	 * Top of the browsable tree; no parent entry is offered here.
	 */
	File rootDir = null;
	File currentDir = null;
	Context context;
	private TextLoadingDialog progressDialog;
	/**
	 * Counts items handled in the current batch, whether they succeed or fail; reaching the batch
	 * size marks the last item.
	 */
	int processedCount;
	private int successCount;
	private String failedNames;
	/**
	 * Null means import mode; otherwise the map holds the scripts to export.
	 */
	private Map<Integer, McResources> exportItems = null;
	private File exportDir = null;
	private TextView descText;
	Button addButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = this;
		setContentView(R.layout.skin_import_activity);
		setTitleText(getResources().getString(R.string.plugin_import));
		// Whether this extra is present decides the mode for the whole screen.
		exportItems = (Map<Integer, McResources>)getIntent().getSerializableExtra("jsItem");
		// Browsing starts at the external storage root, which is also the highest folder
		// reachable.
		currentDir = Environment.getExternalStorageDirectory();
		rootDir = currentDir;
		descText = (TextView) findViewById(R.id.import_desc);
		descText.setText(getResources().getString(R.string.plugin_import_pick_js_to_import_tip));
		fileListView = (ListView) findViewById(R.id.files_list);
		fileListView.setOnItemClickListener(this);
		files = new LinkedList<File>();
		fileAdapter = new FileListAdapter(context,files,true);
		fileListView.setAdapter(fileAdapter);
		addButton = (Button) findViewById(R.id.add_button);
		addButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(exportItems==null)
					importSelected();
				else
					exportSelected();
			}
		});
		if(exportItems!=null){
			setTitleText(getResources().getString(R.string.plugin_export));
			TextView desc = (TextView) findViewById(R.id.import_desc);
			desc.setText(getResources().getString(R.string.choose_output_dir));
			// A local with the same view as the field, used only to relabel the button.
			Button addButton = (Button) findViewById(R.id.add_button);
			addButton.setText(getResources().getString(R.string.export));
		}

		jsItemStore = new JsItemDao(context);
		reloadFileList();
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		if (position >= files.size()) {
			return;
		}
		final File file =files.get(position);	
		// Folders, including the parent entry at the top, open in the list; files are checked by
		// position. Tapping a checked file again does not uncheck it.
		if(file.isDirectory()){
			currentDir = file;
			reloadFileList();
		}else{
			fileAdapter.getCheckedPaths().put(position, file.getAbsolutePath());
			fileAdapter.notifyDataSetChanged();
		}
		
	}
	public void importSelected() {
		if (fileAdapter.getCheckedPaths().size() == 0) {
			ToastUtil.showToast(getApplicationContext(), R.string.no_data);
			return;
		}
		showProgress(getResources().getString(R.string.import_running));
		List<File> files = fileAdapter.getFiles();
		int selectedCount = fileAdapter.getCheckedPaths().size();
		// Selecting more paths than there are list entries is treated as a stale state; the list
		// is reloaded and the progress dialog is left showing.
		if (selectedCount < 0 || selectedCount > files.size()) {
			reloadFileList();
			return ;
		}
		Set<Integer> keys = fileAdapter.getCheckedPaths().keySet();
		// From here on the batch size is the number of distinct checked positions.
		selectedCount = keys.size();
		failedNames = "";
		processedCount = 0;
		successCount = 0;
		// The finally block calls finish() after each file; the activity closes only once this loop
		// has returned, so every selected file is processed.
		for (Iterator iterator = keys.iterator(); iterator.hasNext();) {
			final int key = (Integer) iterator.next();
			File file = new  File(fileAdapter.getCheckedPaths().get(key));	
			try {
				// A missing path or a folder counts as a handled failure, and its name is added to
				// failedNames.
				if (!file.exists() || file.isDirectory()) {
					Log.e("SkinImportActivity", "Selected skin file does not exist!");
					ToastUtil.showToast(getApplicationContext(), getResources().getString(R.string.skin_import_tips_not_exist));
					failedNames+=file.getName()+",";
					processedCount++;
					// The failure summary appears only for several files and only when this
					// failure is the last item; when the last item succeeds, the success toast
					// shows instead.
					if(processedCount == selectedCount && selectedCount > 1){
						ToastUtil.showToast(getApplicationContext(), String.format(context.getResources().getString(R.string.map_import_faild), failedNames));
					}
					continue;
				}
				// Only these three extensions are imported; any other file counts as a failure.
				if (!(file.getName().endsWith(".js") || file.getName().endsWith(".modpkg")||file.getName().endsWith(".dwpkg"))) {
					Log.e("SkinImportActivity", "Selected skin file is not a png file! file=" + file.getAbsolutePath());
					Toast.makeText(context, getResources().getString(R.string.scripts_import_tips_not_js),Toast.LENGTH_SHORT).show();
					failedNames+=file.getName()+",";
					processedCount++;
					if(processedCount == selectedCount && selectedCount > 1){
						ToastUtil.showToast(getApplicationContext(), String.format(context.getResources().getString(R.string.map_import_faild), failedNames));
					}
					continue;
				}
				String name = file.getName();
				// Only the last extension is removed for the title, e.g. "my.mod.js" becomes
				// "my.mod".
				if (name.indexOf(".") > -1) {
					name = name.substring(0, name.lastIndexOf("."));
				}
				// An existing record with the same absolute path is reused, so importing again
				// updates it instead of adding a second one; new records are local with OriId -1
				// and state -1.
				JsItem jsItem = jsItemStore.findByFullName(file.getAbsolutePath());
				if (jsItem == null)
				{
					jsItem = new JsItem();
					jsItem.setFullName(file.getAbsolutePath());
					jsItem.setName(file.getName());
					jsItem.setTitle(name);
					jsItem.setOriId(-1L);
					jsItem.setLocal(true);
					jsItem.setState(-1);
					Log.d("mydebug", "import:" + jsItem.getId() + "  name:" + jsItem.getTitle());
				}
				// Encryption type and MD5 are recomputed on every import, so a changed file
				// refreshes its record.
				jsItem.setEncryptType(EncryptUtil.isEcrypteFile(file, 2));
				jsItem.md5= new MD5().getMD5(file);
				jsItemStore.save(jsItem);
				processedCount++;
				successCount++;
				// Example: a.js, b.txt, c.js in key order gives a success, a failure with
				// failedNames "b.txt,", then a success; at 3 of 3 the toast names 'c' with a count
				// of 2.
				if(processedCount == selectedCount ){
					if(selectedCount > 1)
						ToastUtil.showToast(getApplicationContext(), String.format(context.getResources().getString(R.string.map_import_success), "'"+name+"'",successCount));
					else
						ToastUtil.showToast(getApplicationContext(), String.format(context.getResources().getString(R.string.resources_import_sucdess), "'"+name+"'"));
				}
			}
			catch(Exception ex){
				// This path shows a toast for the file but does not advance the counters.
				ToastUtil.showToast(getApplicationContext(), "'"+file.getName()+"'" + getResources().getString(R.string.import_fail));
			}
			finally {
				hideProgress();
				finish();
			}
		}
	}
	private void reloadFileList() {
		files.clear();
		// Visible folders are always listed; in import mode, .js and .modpkg files are also listed
		// when EncryptUtil.isEcrypteFile with 6 returns below 2. Export mode lists folders only.
		File[] fileArray =  currentDir.listFiles(new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				if (pathname.isDirectory() && !pathname.getName().startsWith(".")) {
					return true;
				}
				return (exportItems == null && pathname.getName().endsWith(
						".js") && EncryptUtil.isEcrypteFile(pathname, 6) < 2)|| (exportItems == null && pathname.getName().endsWith(
								".modpkg") && EncryptUtil.isEcrypteFile(pathname, 6) < 2);
			}
		});
		// listFiles returns null for a folder it cannot read, which leaves the list empty.
		if (fileArray != null) {
			files.addAll(Arrays.asList(fileArray));
		}
		
		if (files.size() > 0) {
			// Sorted by lowercased name, so "a.js" comes before "B.js".
			Collections.sort(files, new Comparator() {
				@Override
				public int compare(Object lhs, Object rhs) {
					return compareFiles((File) lhs, (File) rhs);
				}

				public int compareFiles(File lhsFile, File rhsFile) {
					return lhsFile.getName().toLowerCase()
							.compareTo(rhsFile.getName().toLowerCase());
				}
			});
		}
		if (currentDir != null && currentDir.exists()
				&& !currentDir.equals(rootDir)) {
			// The parent is added after sorting so it always stays at the top.
			files.add(0, currentDir.getParentFile());
		}
		fileAdapter.setFiles(files);
		// Checks are keyed by position, so they must be cleared once the list changes.
		fileAdapter.getCheckedPaths().clear();
		fileAdapter.setCurrentDir(currentDir);
		fileAdapter.notifyDataSetChanged();
	}
	private void exportSelected() {
		// The export target is the folder being browsed; if that is absent, the storage path from
		// StorageUtil is used, and an empty path aborts before any progress is shown.
		if (exportDir == null)
			exportDir = currentDir;
		if (exportDir == null) {
			String externalPath = StorageUtil.getExternalStoragePath(this);
			if (StringUtil.isEmpty(externalPath)) {
				return;
			}
			exportDir = new File(externalPath);
		}
		showProgress(getResources().getString(R.string.plugin_exporting));
		processedCount = 0;
		successCount = 0;
		failedNames = "";
		// Copying runs on the shared executor, while every counter update is posted back to the UI
		// thread, so the counters are only touched there.
		ExecutorEngine.getInstance().getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				Set<Integer> keys = exportItems.keySet();
				final int total = keys.size();
				for (Iterator iterator = keys.iterator(); iterator.hasNext();) {
					int key = (Integer) iterator.next();
					final McResources jsItem = exportItems.get(key);
					try {
						// The target name comes from AppUtil.buildScriptName; the source is a
						// local item's original address when it has one, otherwise the same name
						// under the scripts folder.
						String filePath = exportDir.getAbsolutePath() + File.separator + AppUtil.buildScriptName(jsItem.getTitle(), jsItem.getAddress());
						String cachePath = "";
						if (jsItem.isLocal && jsItem.getOriginalAddress()!=null){
							cachePath = jsItem.getOriginalAddress();
						}else{
							cachePath = getScriptsDir().getAbsolutePath() + File.separator + AppUtil.buildScriptName(jsItem.getTitle(), jsItem.getAddress());
						}
						FileUtils.copyFile(new File(cachePath),new File(filePath));
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								processedCount++;
								successCount++;
								// The last result posted ends the batch; its success toast uses
								// that item's title and the success count.
								if(processedCount == total ){
									if(total > 1)
										ToastUtil.showToast(getApplicationContext(), String.format(context.getResources().getString(R.string.map_export_success), "'"+jsItem.getTitle()+"'",successCount));
									else
										ToastUtil.showToast(getApplicationContext(), String.format(context.getResources().getString(R.string.resources_export_sucdess), "'"+jsItem.getTitle()+"'"));
							
									hideProgress();
								}
							}
						});
					} catch (final Exception ex) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								processedCount++;
								failedNames+=jsItem.getTitle()+",";
								// The failure summary lists every failed title so far, but only
								// when a failure is the last result.
								if(processedCount == total ){
									hideProgress();
									if(total > 1)
										ToastUtil.showToast(getApplicationContext(), String.format(context.getResources().getString(R.string.map_export_faild), "'"+failedNames+"'"));
									else
										ToastUtil.showToast(getApplicationContext(), String.format(context.getResources().getString(R.string.resources_export_fail), "'"+failedNames+"'"));
								}
							}
						});
						ex.printStackTrace();
					}
				}
			}
		});
	}
	public void showProgress(String message) {
		try {
			// The dialog is created once and reused by later batches.
			if (progressDialog == null) {
				progressDialog = new TextLoadingDialog(this);
			}
			progressDialog.show(message);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void hideProgress() {
		try {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private File getScriptsDir() {
		// Default location of cached scripts, created if it does not exist yet.
		File file = new File(Environment.getExternalStorageDirectory(), "mctools/scripts");
		if (!file.exists()) {
			file.mkdirs();
		}
		return file;

	}
}
