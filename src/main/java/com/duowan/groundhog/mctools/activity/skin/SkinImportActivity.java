/*
 * Lets the user browse external storage from its root and either import chosen PNG skins into the
 * app or export skins handed in by the caller into a chosen folder. The mode depends on whether
 * the intent carries a "skinItem" map. Without it, the list shows folders and PNGs and the button
 * imports; with it, only folders are listed and the button exports. Tapping a folder re-lists it
 * through refreshFileList, which also clears the checked files, while tapping a file records it in
 * the adapter's checked map. Import runs on the UI thread and then closes the screen; export
 * copies on a background executor and reports back through runOnUiThread.
 */
package com.duowan.groundhog.mctools.activity.skin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.adapter.FileListAdapter;
import com.duowan.groundhog.mctools.activity.base.BaseActionBarActivity;
import com.selbezo.apiutil.MD5;
import com.selbezo.app.util.StorageUtil;
import com.selbezo.app.widget.TextLoadingDialog;
import com.selbezo.base.ExecutorEngine;
import com.selbezo.core.skin.SkinCache;
import com.selbezo.model.persistence.LocalSkin;
import com.selbezo.model.persistence.McResources;
import com.selbezo.persistence.LocalSkinDao;
import com.selbezo.pesdk.mcfloat.util.EncryptUtil;
import com.selbezo.util.FileUtils;
import com.selbezo.util.StringUtil;
import com.selbezo.util.ToastUtil;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SkinImportActivity extends BaseActionBarActivity implements AdapterView.OnItemClickListener {

	Context context;
	/**
	 * Browsing starts here, and no parent entry is offered while currentDir equals it, so the user
	 * cannot climb above the storage root.
	 */
	File rootDir=null;
	File currentDir=null;
	Button addButton;
	LocalSkinDao skinDao;
	ListView fileListView;
	FileListAdapter fileAdapter=null;
	private TextLoadingDialog loadingDialog;
	/**
	 * Counters shared by import and export, reset at the start of each run; the item whose
	 * increment makes processedCount equal the selection size is the only one that shows the
	 * summary toast.
	 */
	int processedCount;
	private String failedNames;
	private int successCount;
	private boolean exportMode;
	private List<File> fileList;
	/**
	 * Skins to export keyed by id, taken from the intent; null means import mode, and the button
	 * action, title texts and list filter all branch on it.
	 */
	private Map<Long,McResources> exportResources=null;
	/**
	 * Chosen on the first export only; later exports reuse it even after the user has browsed to
	 * another folder.
	 */
	private File exportDir=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.skin_import_activity);
		setTitleText(getResources().getString(R.string.skin_import));
		// Unchecked cast; the extra is expected to be a serialized Map of ids to McResources.
		exportResources=(Map<Long,McResources>)getIntent().getSerializableExtra("skinItem");
		
		if(exportResources!=null){
			exportMode=true;	
		}else{
			exportMode=false;
		}
		currentDir=Environment.getExternalStorageDirectory();
		rootDir=currentDir;
		fileListView=(ListView)findViewById(R.id.files_list);
		fileListView.setOnItemClickListener(this);
		fileList =new LinkedList<File>();
		// The adapter is built over the same list that refreshFileList later clears and refills in
		// place.
		fileAdapter=new FileListAdapter(context,fileList,true);
		fileListView.setAdapter(fileAdapter);
		addButton=(Button)findViewById(R.id.add_button);
		addButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(exportResources==null){
				    importSkins();
				}else{
					startExport();
				}
				
			}
			
		});
		skinDao=new LocalSkinDao(context);
		if(exportResources!=null){
			TextView desc=(TextView)findViewById(R.id.import_desc);
			setTitleText(getResources().getString(R.string.export_skin));
			desc.setText(getResources().getString(R.string.select_skin_to_output));
			// This local shadows the field but looks up the same view, so only the label changes.
			Button addButton=(Button)findViewById(R.id.add_button);
			addButton.setText(getResources().getString(R.string.export));
		}
		refreshFileList();

	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// Positions past the end of fileList are ignored.
		if(position>=fileList.size()){
			return;
		}
		File chooseFile = fileList.get(position);
		if(chooseFile.isDirectory()){
			currentDir=chooseFile;
			refreshFileList();
		}
		else{
			// Checking is keyed by list position and tapping the same file again does not uncheck
			// it; the map is cleared whenever the list is rebuilt because positions then point at
			// other files.
			fileAdapter.getCheckedPaths().put(position, chooseFile.getAbsolutePath());
			fileAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Imports each checked file in turn, counting failures and successes and toasting a summary
	 * when the last one is processed. Runs on the UI thread, so the progress dialog stays up for
	 * the whole loop.
	 */
	public void importSkins() {
		if(fileAdapter.getCheckedPaths().size()==0){
			ToastUtil.showToast(context.getApplicationContext(), R.string.no_data);
			return;
		}
		showProgress(getResources().getString(R.string.import_running));
		Set<Integer> keys=fileAdapter.getCheckedPaths().keySet();
		try {
			processedCount=0;
			successCount=0;
			failedNames="";
			int count=keys.size();
			for(Integer key:keys){
				File selectedFile = new File(fileAdapter.getCheckedPaths().get(key));
				//1、检查选中文件是否存在
				if (!selectedFile.exists() || selectedFile.isDirectory()) {
					Log.e("SkinImportActivity","Selected skin file does not exist!");
					processedCount++;
					failedNames+=selectedFile.getName()+",";
					Toast.makeText(context, getResources().getString(R.string.skin_import_tips_not_exist), Toast.LENGTH_SHORT).show();
					// The combined failure toast is shown only for a multi-file selection; a
					// single file relies on the specific toast above.
					if(processedCount==count&&count>1){
						ToastUtil.showToast(getApplicationContext(), String.format(context.getResources().getString(R.string.map_import_faild),failedNames));
					}
					continue;
				}
				//2、检查是否为PNG文件
				if (!selectedFile.getName().endsWith(".png")) {
					processedCount++;
					failedNames+=selectedFile.getName()+",";
					Log.e("SkinImportActivity","Selected skin file is not a png file!"
							+ " file=" + selectedFile.getAbsolutePath());
					ToastUtil.showToast(getApplicationContext(), getResources().getString(R.string.skin_import_tips_not_png));
					if(processedCount==count&&count>1){
						ToastUtil.showToast(getApplicationContext(), String.format(context.getResources().getString(R.string.map_import_faild),failedNames));
					}
					continue;
				}
				//3、检查文件是否有效
				if (!isValidSkinFile(selectedFile)) {
					processedCount++;
					if(processedCount==count&&count>1){
						ToastUtil.showToast(getApplicationContext(), String.format(context.getResources().getString(R.string.map_import_faild),failedNames));
					}
					continue;
				}
				//复制皮肤文件
				File toFile = copySkinFile(selectedFile);
				if (toFile == null) {
					processedCount++;
					failedNames+=selectedFile.getName()+",";
					Log.e("SkinImportActivity","Fail to copy skin file!"
							+ " file=" + selectedFile.getAbsolutePath());
					if(processedCount==count){
						if(count>1){
							ToastUtil.showToast(getApplicationContext(), String.format(context.getResources().getString(R.string.map_import_faild),failedNames));	
						}else{
							ToastUtil.showToast(getApplicationContext(), String.format(context.getResources().getString(R.string.resources_import_fail),failedNames));
						}
					}
					continue;
				}
				// For example "steve.png" becomes the skin name "steve".
				String skinName = selectedFile.getName();
				if(skinName.endsWith(".png"))
					skinName=skinName.substring(0, skinName.length()-4);
				LocalSkin skin;
				// An existing record with the same name is reused, so importing a file again
				// updates its address, encryption type and hash instead of adding a duplicate.
				skin=skinDao.findByName(skinName);
				if(skin==null){
					skin=new LocalSkin();
					skin.setName(skinName);
				}
				skin.setAddress(toFile.getAbsolutePath());
				// The encryption type is read from the copy, not the source, and stored so the
				// skin can be handled accordingly later.
				int encryptType=EncryptUtil.isEcrypteFile(toFile,2);//是否属于加密文件
				skin.setEncryptType(encryptType);
				skin.md5=new com.selbezo.apiutil.MD5().getMD5(toFile);
				//save or update
				skinDao.save(skin);
				
				processedCount++;
				successCount++;
				// With two files both imported, the last one shows the multi-file success message
				// with its own name and successCount 2.
				if(processedCount==count){
					if(count>1){
						ToastUtil.showToast(getApplicationContext(),  String.format(context.getResources().getString(R.string.map_import_success),skinName,successCount));	
					}else{
						ToastUtil.showToast(getApplicationContext(),  String.format(context.getResources().getString(R.string.resources_import_sucdess),skinName));
					}
				}
			}
			
		} catch (Exception e) {
			ToastUtil.showToast(getApplicationContext(), getResources().getString(R.string.import_fail));
			
		}finally{
			hideProgress();
			finish();
		}
		
	}

	/**
	 * Accepts a decodable image exactly 64 pixels wide and 32 or 64 tall, so 64x32 and 64x64 pass
	 * while 128x64 fails. If the file cannot be decoded, BitmapFactory returns null and the
	 * resulting exception is caught, leaving the result false.
	 */
	private boolean isValidSkinFile(File skinFile) {
		boolean isValid = false;
		Bitmap bitmap;
		try {
			bitmap = BitmapFactory.decodeStream(new FileInputStream(skinFile));
			if(bitmap.getWidth()==64&&(bitmap.getHeight()==32||bitmap.getHeight()==64)){
				isValid=true;
			}else{
				Log.e("SkinImportActivity","SkinFile is not valid!"
						+ " file=" + skinFile.getAbsolutePath());
				Toast.makeText(context, getResources().getString(R.string.skin_import_tips_invalid), Toast.LENGTH_SHORT).show();
			}

		} catch (Exception e) {
			e.printStackTrace();
		} 
		
		return isValid;
	}
	
	private File copySkinFile(File selectedFile) {
		// Imported copies always go to the mctools/skin folder under the external storage root,
		// created on first use.
		File folder = new File(Environment.getExternalStorageDirectory(), "mctools/skin");
		if (!folder.exists()) {
			folder.mkdirs();
		}
		
		// The "L_" prefix keeps the source name, so "steve.png" is copied as "L_steve.png" and a
		// later import of the same name overwrites it.
		String toPath="L_"+selectedFile.getName();
		File toFile = new File(folder, toPath);
		FileUtils.copyFile(selectedFile, toFile);
		
		return toFile;
	}

	
	private void refreshFileList() {
		fileList.clear();
		// Because && binds tighter than ||, folders that are not hidden are always accepted, while
		// PNG files are accepted only in import mode and only when the encryption check returns
		// less than 2.
		File[] allfiles = currentDir.listFiles(new FileFilter() {
			@Override
			public boolean accept(File file) {
				return (file.isDirectory() && !file.getName().startsWith(".")) || (
						(exportResources==null)&& file.getName().endsWith(".png"))&&EncryptUtil.isEcrypteFile(file, 2)<2;
			}
		});

		if (allfiles != null)
			fileList.addAll(Arrays.asList(allfiles));

		if (fileList.size() > 0) {
			Comparator<File> comparator = new Comparator<File>() {
				@Override
				public int compare(File object1, File object2) {
					return compareFileNames(object1, object2);
				}

				public int compareFileNames(File object1, File object2) {
					String name1 = object1.getName();
					String name2 = object2.getName();
					return name1.toLowerCase().compareTo(name2.toLowerCase());
				}
			};
			// Entries are ordered by name ignoring case, so "b.png" sorts after "Alpha" and before
			// "Zeta".
			Collections.sort(fileList, comparator);
		}
		// The parent is inserted after sorting so it always sits at position 0, where tapping it
		// moves one level up.
		if (currentDir != null && currentDir.exists() && !currentDir.equals(rootDir)) {
			fileList.add(0, currentDir.getParentFile());
		}
		fileAdapter.setFiles(fileList);
		// Checked positions refer to the old listing, so they are dropped along with it.
		fileAdapter.getCheckedPaths().clear();
		fileAdapter.setCurrentDir(currentDir);
		fileAdapter.notifyDataSetChanged();
	}
	/**
	 * 开始导出
	 */
	private void startExport(){
		// Exports go to the folder being viewed at the first export; the storage path lookup runs
		// only if currentDir is null, and a blank path aborts silently.
		if(exportDir==null){
			exportDir=currentDir;
		}
		if(exportDir==null){
			String path = StorageUtil.getExternalStoragePath(this);
			if(StringUtil.isEmpty(path))
				return;
			exportDir=new File(path);//默认导出根目录
		}
		processedCount=0;
		failedNames="";
		successCount=0;
		showProgress(getResources().getString(R.string.waitting_skin_to_output));
		
		final SkinCache skinCache=SkinCache.getInstance();
		// File copies run off the UI thread; each result is posted back so the shared counters are
		// only changed on the UI thread, in the order the items were processed.
		ExecutorEngine.getInstance().getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				Set<Long> keys=exportResources.keySet();
				final int count=keys.size();
				for(Long key:keys){
					final McResources resources=exportResources.get(key);
					try {
						if(resources==null){
							continue;
						}
						String title=resources.getTitle();
						final String name=title+".png";
						String toPath=exportDir.getAbsolutePath()+File.separator+name;
						// The source file is located through SkinCache from the resource, while
						// the target is named after the resource title, for example "Knight"
						// becomes Knight.png in exportDir.
						String fromPath=skinCache.getSkinDir().getAbsolutePath()+File.separator+skinCache.getFileName(resources);
						File fromfile = new File(fromPath);
						File toFile = new File(toPath);
						FileUtils.copyFile(fromfile, toFile);
						
						// Only the callback that brings processedCount up to count shows the
						// summary toast and hides the dialog.
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								processedCount++;
								successCount++;
								if(processedCount==count){
									if(count>1){
										ToastUtil.showToast(getApplicationContext(), String.format(context.getResources().getString(R.string.map_export_success),"'"+resources.getTitle()+"'",successCount));	
									}else{
										ToastUtil.showToast(getApplicationContext(), String.format(context.getResources().getString(R.string.resources_export_sucdess),"'"+resources.getTitle()+"'"));
									}
									hideProgress();
								}
							}
						});

					} catch (Exception e) {
						// A failed copy is counted and its title added to failedNames, so the last
						// callback can list every failure in one toast.
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								processedCount++;
								failedNames+=resources.getTitle()+",";
								if(processedCount==count){
									hideProgress();
									if(count>1){
										ToastUtil.showToast(getApplicationContext(), String.format(context.getResources().getString(R.string.map_export_faild),"'"+failedNames+"'"));	
									}else{
										ToastUtil.showToast(getApplicationContext(), String.format(context.getResources().getString(R.string.resources_export_fail),"'"+resources.getTitle()+"'"));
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
	 * One dialog is created lazily and reused for later messages; display errors are only logged.
	 */
	public void showProgress(String message) {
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
     * Safe to call before any dialog exists, since a null dialog is skipped.
     */
    public void hideProgress() {
        try {
            if (loadingDialog != null) loadingDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
