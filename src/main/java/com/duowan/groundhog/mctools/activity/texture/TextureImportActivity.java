/*
 * Lets the user browse external storage and either import texture-pack zip files or export
 * installed packs to a chosen folder. The "textureItem" extra fixes the mode: without it the list
 * shows folders and eligible zips and the button imports the checked ones; with it only folders
 * are listed and the button copies each given McResources pack into the current folder. Import
 * unpacks each zip through extractTexture, moves it into the resource-pack directory and saves a
 * LocalTexture record. Both jobs run on the shared executor behind a loading dialog and track
 * progress in processedCount, successCount and failedNames, which every run resets.
 */
package com.duowan.groundhog.mctools.activity.texture;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.adapter.FileListAdapter;
import com.duowan.groundhog.mctools.activity.base.BaseActionBarActivity;
import com.selbezo.apiutil.MD5;
import com.selbezo.app.util.StorageUtil;
import com.selbezo.app.widget.TextLoadingDialog;
import com.selbezo.base.ExecutorEngine;
import com.selbezo.core.texture.TexturePackManager;
import com.selbezo.model.persistence.LocalTexture;
import com.selbezo.model.persistence.McResources;
import com.selbezo.persistence.LocalTextureDao;
import com.selbezo.pesdk.mcfloat.util.EncryptUtil;
import com.selbezo.util.FileUtils;
import com.selbezo.util.StringUtil;
import com.selbezo.util.ToastUtil;
import com.selbezo.util.ZipUtils;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TextureImportActivity extends BaseActionBarActivity implements AdapterView.OnItemClickListener {
	Context context;
	/**
	 * Folder listed first; refreshFileList adds no parent-folder entry while currentDir equals it.
	 */
	File storageRoot = null;
	/**
	 * Folder being listed, and the default export target.
	 */
	File currentDir = null;
	ListView fileList = null;
	private List<File> fileItems;
	FileListAdapter fileAdapter = null;
	Button addButton;
	private TextureManager packParser;
	/**
	 * Non-null only in export mode; it chooses the button action, the titles and whether zips are
	 * listed.
	 */
	private Map<Integer,McResources> textureItems = null;
	/**
	 * Taken from currentDir on the first export and kept afterwards, so browsing to another folder
	 * does not move later exports from this screen.
	 */
	private File exportDir = null;
	private TextLoadingDialog loadingDialog;
	LocalTextureDao textureDb;
	/**
	 * processedCount, successCount and failedNames are shared between a run's loop and its result
	 * toasts.
	 */
	int processedCount;
	private String failedNames;
	private int successCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = this;
		this.setContentView(R.layout.texture_import_activity);
		this.setTitleText(getResources().getString(R.string.texture_import));
		textureItems = (Map<Integer,McResources>) getIntent().getSerializableExtra("textureItem");

		currentDir = Environment.getExternalStorageDirectory();
		storageRoot = currentDir;// 记录根目录
		this.fileList = (ListView) findViewById(R.id.files_list);
		this.fileList.setOnItemClickListener(this);
		this.fileItems = new LinkedList<File>();
		this.fileAdapter = new FileListAdapter(this.context, this.fileItems, true);
		this.fileList.setAdapter(this.fileAdapter);
		this.addButton = (Button) this.findViewById(R.id.add_button);
		this.addButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(textureItems==null){
					importTextures();
				}else{
					exportTextures();
				}
			}
		});
		
		textureDb = new LocalTextureDao(context);
		
		if(textureItems!=null){
			this.setTitleText(getResources().getString(R.string.texture_export));
			TextView importDesc = (TextView) this.findViewById(R.id.import_desc);
			importDesc.setText(getResources().getString(R.string.choose_output_dir));
			Button addBtn = (Button) this.findViewById(R.id.add_button);
			addBtn.setText(getResources().getString(R.string.export));
		}

	    refreshFileList();
	    packParser = TextureManager.getInstance(this);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// Ignores a position beyond the current list.
		if (position >= fileItems.size())
			return;
		File pathFile = fileItems.get(position);
		// Folders, including the parent entry at index 0, open in place. Files are marked under
		// their list position; a second click puts the same entry again, so it stays checked.
		if (pathFile.isDirectory()) {
			currentDir = pathFile;
			refreshFileList();
		} else {
			fileAdapter.getCheckedPaths().put(position, pathFile.getAbsolutePath());
			fileAdapter.notifyDataSetChanged();
		}
	}

	public void importTextures() {
		// With nothing checked, a toast is shown and no work starts.
		if (fileAdapter.getCheckedPaths().size() == 0) {
			ToastUtil.showToast(context.getApplicationContext(), R.string.no_data);
			return;
		}
		showLoading(getResources().getString(R.string.import_running));
		ExecutorEngine.getInstance().getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				processedCount = 0;
				successCount=0;
				failedNames="";
				// Reads the adapter's checked map from the worker thread. The early-exit branches
				// and the success path each add one to processedCount, and the summary toasts fire
				// when it reaches total.
				Set<Integer> sets = fileAdapter.getCheckedPaths().keySet();
				int total = sets.size();
				try {
					for (Integer key : sets) {
						final File sf = new File(fileAdapter.getCheckedPaths().get(key));
						try{
							// Missing paths and folders count as failures. The failure summary
							// appears only when this is the last of several files, since a single
							// file has already had its specific toast.
							if (!sf.exists() || sf.isDirectory()) {
								ToastUtil.showToast(getApplicationContext(), getResources().getString(R.string.skin_import_tips_not_exist));
								failedNames += sf.getName() + ",";
								processedCount++;
								if (processedCount == total && total>1) {
									ToastUtil.showToast(getApplicationContext(), String.format(context.getResources().getString(R.string.map_import_faild), failedNames));
								}
								continue;
							}
							// Only names ending in .zip are imported; anything else fails the same
							// way.
							if (!sf.getName().endsWith(".zip")) {
								failedNames += sf.getName() + ",";
								processedCount++;
								Log.e("TextureImportActivity", "Selected skin file is not a png file! " + "file=" + sf.getAbsolutePath());
								ToastUtil.showToast(getApplicationContext(), getResources().getString(R.string.texture_import_tips));

								if (processedCount == total && total>1) {
									ToastUtil.showToast(getApplicationContext(), String.format(context.getResources().getString(R.string.map_import_faild), failedNames));
								}
								continue;
							}
							// extractTexture returns a two-slot array, with the remark in slot 0
							// and the installed folder in slot 1. A null folder is treated as a
							// failed import.
							Object[] attr = extractTexture(sf);
							File mapFile = null;
							String remark = "";
							if (attr != null && attr.length == 2) {
								mapFile = (File) attr[1];
								remark = attr[0].toString();
							}
							if (mapFile == null) {
								processedCount++;
								failedNames += sf.getName() + ",";
								Log.e("TextureImportActivity", "Fail to copy skin file! " + "file=" + sf.getAbsolutePath());
								if (processedCount == total && total>1) {
									ToastUtil.showToast(getApplicationContext(), String.format(context.getResources().getString(R.string.map_import_faild), failedNames));
								}
								continue;
							}

							// The record name is the installed folder name without a trailing
							// .zip; for example "pack.zip" is installed as "L_pack" and stored as
							// "L_pack". An existing record with that name is updated rather than
							// duplicated.
							String destFileName = mapFile.getName();
							if (destFileName.endsWith(".zip")) {
								destFileName = destFileName.substring(0, destFileName.length() - 4);
							}
							LocalTexture texture = textureDb.findTextureByName(destFileName);
							if(texture==null){
								texture = new LocalTexture();
								texture.setName(destFileName);
							}

							// The encryption type and the MD5 come from the source zip, not from
							// the unpacked folder.
							texture.setEncryptType(EncryptUtil.isEcrypteFile(sf, 2));
							MD5 tmp = new MD5();
							texture.md5 = tmp.getMD5(sf);
							texture.setRemark(remark);
							texture.setAddress(mapFile.getAbsolutePath());
							textureDb.saveTexture(texture);
							processedCount++;
							successCount++;
							// When the last file succeeds, a multi-file import reports the success
							// count and a single-file import reports the name.
							if (processedCount == total) {
								if(total>1){
									ToastUtil.showToast(getApplicationContext(), String.format(context.getResources().getString(R.string.map_import_success),
											"'"+destFileName+"'", successCount));
								}else{
									ToastUtil.showToast(getApplicationContext(), String.format(context.getResources().getString(R.string.resources_import_sucdess),
											"'"+destFileName+"'"));
								}
							}
						}catch(Exception e){
							ToastUtil.showToast(getApplicationContext(), "'"+sf.getName()+"'"+getResources().getString(R.string.import_fail));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally{
					// Reached after success or exception alike: the dialog is dismissed and the
					// activity closes.
					hideLoading6();
					finish();
				}
			}
		});
	}

	/**
	 * Unzips sf into mctools/texture/<name> using GBK for entry names and asks
	 * packParser.readPackFiles what the folder holds. When it is recognised, the folder is renamed
	 * into the resource-pack directory as L_<name> and a copy of the zip is kept as
	 * mctools/texture/L_<name>.zip.
	 */
	private Object[] extractTexture(File sf) {
		File baseDir = new File(Environment.getExternalStorageDirectory(), "mctools/texture");
		Object[] ret = new Object[2];
		if (!baseDir.exists()) {
			baseDir.mkdirs();
		}
		// replace removes every ".zip" in the name, not only the suffix; for example "a.zip.zip"
		// becomes "a".
		String fileName = sf.getName().replace(".zip", "");
		File outDir = null;
		File mapDir = null;
		try {
			ZipUtils.extractZip(sf.getAbsolutePath(), baseDir.getAbsolutePath() + File.separator + fileName, "GBK");
			mapDir = new File(baseDir.getAbsolutePath(), fileName);
			
			String levels[] = packParser.readPackFiles(mapDir);
			// A two-entry result and a one-entry result, each with a non-empty first entry, get
			// different remark strings. Any other result leaves outDir null.
			if (levels != null && levels.length == 2 && !StringUtil.isEmpty(levels[0])) {
				outDir = new File(TexturePackManager.getInstance().getResourcePackDir(), "L_" + fileName);
				// renameTo reports failure by returning false rather than throwing; the unpacked
				// folder is deleted only when the destination exists afterwards.
				mapDir.renameTo(outDir);
				if(outDir.exists()){
					FileUtils.deleteRecursively(mapDir);
				}
				FileUtils.copyFile(sf, new File(baseDir, "L_" + fileName + ".zip"));
				ret[0] = "4,0.16,4,1.0,4,1.1,4,1.2";
			}
			if (levels != null && levels.length == 1 && !StringUtil.isEmpty(levels[0])) {
				outDir = new File(TexturePackManager.getInstance().getResourcePackDir(), "L_" + fileName);
				mapDir.renameTo(outDir);
				if(outDir.exists()){
					FileUtils.deleteRecursively(mapDir);
				}

				FileUtils.copyFile(sf, new File(baseDir, "L_" + fileName + ".zip"));
				ret[0] = "4,0.15";
			} 
			ret[1] = outDir;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}


	private void refreshFileList() {
		this.fileItems.clear();
		File[] files = currentDir.listFiles(new FileFilter() {

			@Override
			public boolean accept(File pathname) {

				// Dot-prefixed folders are hidden. Zips are listed only in import mode, and only
				// when EncryptUtil.isEcrypteFile(pathname, 4) returns at most 1.
				if (pathname.isDirectory() && !pathname.getName().startsWith(".")){
					return true;
				}else{
					if(textureItems==null && pathname.getName().endsWith(".zip")){
						return EncryptUtil.isEcrypteFile(pathname, 4)<=1;
					}else{
						return false;
					}
				}
			}
		});
		// listFiles returns null for an unreadable folder, which leaves the list empty.
		if (files != null)  {
			this.fileItems.addAll(Arrays.asList(files));
		}

		// Case-insensitive name order, with folders and files mixed together.
		if (this.fileItems.size() > 0)
			Collections.sort(this.fileItems, new Comparator() {
				public int compare(Object object1, Object object2) {
					return compareByName((File) object1, (File) object2);
				}

				public int compareByName(File file1, File file2) {
					String filename1 = file1.getName().toLowerCase();
					String filename2 = file2.getName().toLowerCase();
					return filename1.compareTo(filename2);
				}
			});

		// The parent folder is inserted after sorting, so it always stays at index 0.
		if (this.currentDir != null && this.currentDir.exists()) {
			// 不在存储根目录时加入上级目录
			if (!this.currentDir.equals(this.storageRoot))
				this.fileItems.add(0, this.currentDir.getParentFile());
		}
		this.fileAdapter.setFiles(this.fileItems);
		// Checked marks are keyed by position in the old list, so they are cleared whenever the
		// list is rebuilt.
		this.fileAdapter.getCheckedPaths().clear();
		this.fileAdapter.setCurrentDir(this.currentDir);
		this.fileAdapter.notifyDataSetChanged();

	}
	
	private void exportTextures() {
		if(exportDir==null){
			exportDir = currentDir;
		}
		if(exportDir==null){
			// The storage-path fallback applies only when currentDir is null, and an empty path
			// returns before any dialog appears.
			String path = StorageUtil.getExternalStoragePath(this);
			if(StringUtil.isEmpty(path)){
				return;
			}else{
				exportDir = new File(path);
			}
		}
		
		showLoading(getResources().getString(R.string.texture_export_running));
		// Unlike import, the counters are reset here on the UI thread before the job is queued.
		processedCount=0;
		successCount=0;
		failedNames="";
		
		final TexturePackManager instance = TexturePackManager.getInstance();
		ExecutorEngine.getInstance().getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				Set<Integer> sets = textureItems.keySet();
				final int total = sets.size();
				for (Integer key : sets) {
					final McResources map = textureItems.get(key);
					try{
						// The destination is <title>.zip in exportDir, and the source file is
						// found in TexturePackManager's texture directory by getFileName.
						String destFile = exportDir.getAbsolutePath() + File.separator+  map.getTitle() +".zip";
						String fileName = instance.getFileName(map);
						String sourceFile = instance.getTextureDir().getAbsolutePath() + File.separator + fileName;
						
						FileUtils.copyFile(new File(sourceFile), new File(destFile));
						
						// Results are posted to the UI thread so that all counter updates happen
						// on one thread. Whichever item finishes last dismisses the dialog, and
						// its own outcome picks the toast.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								processedCount++;
								successCount++;
								if (processedCount == total) {
									if(total>1){
										ToastUtil.showToast(getApplicationContext(), String.format(context.getResources().getString(R.string.map_export_success), 
												"'"+map.getTitle()+"'",successCount));
									}else{
										ToastUtil.showToast(getApplicationContext(), String.format(context.getResources().getString(R.string.resources_export_sucdess), 
												"'"+map.getTitle()+"'"));
									}
									
									hideLoading6();
								}
								
							}
						});
					}catch(Exception e){
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								processedCount++;
								failedNames+=map.getTitle()+",";
								if (processedCount == total) {
									hideLoading6();
									if(total>1){
										ToastUtil.showToast(getApplicationContext(), String.format(context.getResources().getString(R.string.map_export_faild),"'"+ failedNames+"'"));
									}else{
										ToastUtil.showToast(getApplicationContext(), String.format(context.getResources().getString(R.string.resources_export_fail),
												"'"+map.getTitle()+"'"));
									}
									
								}
							}
						});
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * The dialog is created once and reused for later messages; errors while showing it are only
	 * logged.
	 */
	public void showLoading(String message) {
		try {
			if (loadingDialog == null) {
				loadingDialog = new TextLoadingDialog(this);
			}
			loadingDialog.show(message);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing if the dialog was never created; dismiss errors are only logged.
	 */
	public void hideLoading6() {
		try {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
