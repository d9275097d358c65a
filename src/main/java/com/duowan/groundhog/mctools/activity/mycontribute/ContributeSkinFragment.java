/*
 * Lets a user put together and submit a skin contribution: a skin PNG, a cover image, a skin type,
 * a title, a short brief and a longer description. onActivityCreated fetches the edit state and
 * type list from the server, then fills the form from a locally saved draft. Publishing runs
 * validateForm, then validateSkin, which checks the skin and gets a token from the server. It then
 * uploads the cover, uploads the skin, and finally calls submitContribute. The canSubmit flag
 * blocks a second submission until a failure callback or the success callback sets it back. Picker
 * and crop results come back through onActivityResult under request codes 1 to 4, and the draft is
 * saved in onDestroy.
 */
package com.duowan.groundhog.mctools.activity.mycontribute;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseLoadingFragment;
import com.duowan.groundhog.mctools.activity.mycontribute.imagechoose.ImgFileListActivity;
import com.duowan.groundhog.mctools.activity.skin.SkinPreviewLauncher;
import com.duowan.groundhog.mctools.activity.web.WebNormalActivity;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.apiutil.MD5;
import com.selbezo.app.util.McLauncherUtil;
import com.selbezo.app.util.YYCloudBs2Util;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.model.entity.ContributeImageItem;
import com.selbezo.model.entity.ContributeTheme;
import com.selbezo.model.entity.ContributeThemeValidateResult;
import com.selbezo.model.entity.MapTypeDataItem;
import com.selbezo.model.entity.personalworkspace.ContributeEditResult;
import com.selbezo.model.enums.McResourceBaseTypeEnums;
import com.selbezo.model.result.ContributeSubmitResult;
import com.selbezo.pesdk.mcfloat.util.EncryptUtil;
import com.selbezo.pesdk.util.McInstallInfoUtil;
import com.selbezo.util.BitmapUtils;
import com.selbezo.util.ImageCompressUtil;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.StatisticsUtil;
import com.selbezo.util.StringUtil;
import com.selbezo.util.ToastUtil;
import com.selbezo.util.XorCipher;
import com.selbezo.util.XorTextUtil;
import com.yy.yycloud.bs2.event.ProgressEvent;
import com.yy.yycloud.bs2.event.ProgressEventType;
import com.yy.yycloud.bs2.event.UiProgressListener;
import com.yy.yycloud.bs2.transfer.PersistableTransfer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own click listener; onClick routes each view id to its action.
 */
public class ContributeSkinFragment extends BaseLoadingFragment implements View.OnClickListener{
    private TextView fileName;
    private TextView fileTips;
    private ImageView coverImage;
    private ImageView coverDelete;
    private EditText titleEdit;
    private EditText subDescEdit;
    private EditText descEdit;
    /**
     * Set in onActivityCreated and nulled in onDestroy; progressHandler and submitContribute check
     * it for null so they do nothing after the fragment is destroyed.
     */
    private Context context;
    private Dialog dialog;
    private TextView mapTypeText;
    private TextView uploadProgress;
    /**
     * Built when the cover upload starts and holds the cover's remote path and image size;
     * submitContribute reads the remote path from it as the cover URL.
     */
    private ContributeImageItem coverItem;
    /**
     * Remote path of the uploaded skin file, with a leading slash; set when the skin upload starts
     * and sent with the submission.
     */
    private String uploadPath;
    /**
     * Local path of the cover image; an empty string means no cover, which refreshCoverCount shows
     * as 0/1 and validateForm rejects.
     */
    private String coverPath;
    /**
     * Local path of the chosen skin file; checkSkinFile resets it to an empty string whenever the
     * file fails a check.
     */
    private String skinPath;
    private Bitmap coverBitmap;
    private LinearLayout connectLayout;
    private TextView connectDesc;
    private TextView resourceOpinion;
    private ImageView resourceState;
    private View feedbackLayout;
    private TextView resourceId;
    /**
     * Token returned by the upload validation call; submitContribute decrypts it before sending
     * the submission.
     */
    private String token;
    private TextView coverCountTips;
    private TextView subDescLengthTips;
    private TextView descLengthTips;
    private TextView titleLengthTips;
    private View detailsTipsLayout;
    private TextView detailsTips;
    /**
     * Official-contribution choice, sent as 1 or 0; it cannot be toggled while inCooldown is true.
     */
    private boolean ruleChecked = false;
    /**
     * Starts checked; validateForm refuses to submit while it is unchecked.
     */
    private boolean copyrightChecked = true;
    private ImageView copyrightCheck;
    private ImageView ruleCheck;
    private View officialRuleLayout;
    /**
     * Filled in place by updateMapTypes; the checked flag on each item marks the current choice in
     * the type dialog.
     */
    private ArrayList<MapTypeDataItem> mapTypes = new ArrayList<MapTypeDataItem>();
    /**
     * Selected skin type id; -1 means none is selected, and the draft stores it in the count
     * field.
     */
    private int mapTypeId = -1;
    private ScrollView scrollView;
    /**
     * Cleared when a publish starts and set back on every failure path and on success, so only one
     * submission runs at a time.
     */
    private boolean canSubmit=true;
    /**
     * Scroll offset saved in onPause and restored in onResume.
     */
    private int scrollY;
    private String pendingCover;
    /**
     * Makes the first visible hint a no-op, because onActivityCreated already restores the draft.
     */
    private boolean skipNextRefresh = true;
    /**
     * True when the server reports canContribute 2.
     */
    private boolean inCooldown = false;
    /**
     * Created on first use in uploadCover and reused by both the cover and skin uploads, since the
     * progress listener reads progress from it.
     */
    private YYCloudBs2Util uploader;

    public ContributeSkinFragment() {
        super();
    }

    public ContributeSkinFragment(ContributeTheme details) {
    }
    @Override
    public View onCreateView(LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the Fragment attaches the returned view itself.
        View view= inflater.inflate(R.layout.mycontribute_publish_skin_fragment_include, null);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle activityCreated) {
        super.onActivityCreated(activityCreated);
        // initViews and every later getView() call need the view that onCreateView returned, so
        // the setup has to run here and not in onCreate.
        context = getActivity();
        initViews();
        // One Dialog is shared by the type picker and the source picker; each call replaces its
        // content view before showing it.
        dialog=new Dialog(context, R.style.loading_dialog);
        connectDesc = (TextView) getView().findViewById(R.id.connnet_desc);
        connectLayout = (LinearLayout) getView().findViewById(R.id.connect);
        getView().findViewById(R.id.btn_conect).setVisibility(View.VISIBLE);
        // Retry button: checks the network again, then hides the connect layout and reloads.
        getView().findViewById(R.id.btn_conect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!NetToolUtil.isNetworkAvailable(context)){
                    showNetError();
                }else{
                    connectLayout.setVisibility(View.GONE);
                    connectLayout.setVisibility(View.GONE);
                    showLoading();
                    loadContributeInfo();
                }
            }
        });
        // With a network, shows the spinner and fetches. Without one, shows the connect layout
        // with the no-network message and waits for the retry button.
        if(NetToolUtil.isNetworkAvailable(context)){
            showLoading();
            loadContributeInfo();
        }else{
            connectLayout.setVisibility(View.VISIBLE);
            getView().findViewById(R.id.btn_conect).setVisibility(View.VISIBLE);
            if(connectDesc != null){
                connectDesc.setText(context.getResources().getString(R.string.no_wifi_map));
            }
        }
    }

    /**
     * Fetches the edit state for the Skin resource code. isCancelled reports true once the
     * fragment is detached, so the callback can be skipped.
     */
    private void loadContributeInfo() {
        ServiceRegistry.getDownloadManager().fetchEditState(McResourceBaseTypeEnums.Skin.getCode(), new ValueCallback2<ContributeEditResult>() {
            @Override
            public boolean isCancelled() {
                return !isAdded();
            }
            @Override
            public void onSuccess2(ContributeEditResult result) {
                if (!isAdded()) return;
                hideLoading();
                // A null result leaves the form empty, because restoreDraft is never reached.
                if (result == null) return;
                if(result.types != null){
                    updateMapTypes(result.types);
                }
                // canContribute 1 shows the official-rule option; 0 hides it. 2 shows it along
                // with the server's text in tips_disable and turns on the cooldown. Any other
                // value leaves the views as they are.
                if(result.canContribute == 1){
                    officialRuleLayout.setVisibility(View.VISIBLE);
                    getView().findViewById(R.id.tips_disable).setVisibility(View.GONE);
                    inCooldown = false;
                }else if(result.canContribute == 0){
                    officialRuleLayout.setVisibility(View.GONE);
                    getView().findViewById(R.id.tips_disable).setVisibility(View.GONE);
                    inCooldown = false;
                }else if (result.canContribute == 2) {
                    officialRuleLayout.setVisibility(View.VISIBLE);
                    getView().findViewById(R.id.tips_disable).setVisibility(View.VISIBLE);
                    ((TextView)getView().findViewById(R.id.tips_disable)).setText(result.contributeInfo);
                    inCooldown = true;
                }
                // The draft is restored only after updateMapTypes has run, so the saved type id
                // can be resolved to a name; refreshMapType then applies it again against the
                // loaded list.
                restoreDraft();
                refreshMapType();
            }
            @Override
            public void onFailure(int code, String message) {
                // On failure the server message appears both as a toast and in the connect layout,
                // next to the retry button.
                if (!isAdded()) return;
                hideLoading();
                ToastUtil.showToast(context,message);
                connectLayout.setVisibility(View.VISIBLE);
                getView().findViewById(R.id.btn_conect).setVisibility(View.VISIBLE);
                if(connectDesc != null){
                    connectDesc.setText(message);
                }
            }
        });
    }

    /**
     * Looks up every form view and wires the listeners; focusListener is shared by all three text
     * fields.
     */
    private void initViews() {
        getView().findViewById(R.id.contribute_rule).setOnClickListener(this);
        officialRuleLayout = getView().findViewById(R.id.official_rule_layout);
        ruleCheck=(ImageView) getView().findViewById(R.id.rule_iv);
        ruleCheck.setOnClickListener(this);
        subDescEdit=(EditText) getView().findViewById(R.id.edit_sub_desc);
        subDescEdit.setOnFocusChangeListener(focusListener);
        subDescLengthTips = ((TextView) getView().findViewById(R.id.subdesc_length_tips));
        subDescEdit.addTextChangedListener(subDescWatcher);

        coverCountTips = (TextView) getView().findViewById(R.id.cover_image_num);
        descLengthTips = ((TextView) getView().findViewById(R.id.length_tips));
        titleLengthTips = ((TextView) getView().findViewById(R.id.name_length_tips));

        detailsTipsLayout = getView().findViewById(R.id.details_tips_layout);
        detailsTips = ((TextView) getView().findViewById(R.id.details_tips));

        copyrightCheck=(ImageView) getView().findViewById(R.id.copyright_iv);
        copyrightCheck.setOnClickListener(this);
        getView().findViewById(R.id.publish_bt).setOnClickListener(this);
        titleEdit=(EditText) getView().findViewById(R.id.edit_skin_title);
        descEdit=(EditText) getView().findViewById(R.id.edit_map_desc);
        mapTypeText = (TextView) getView().findViewById(R.id.map_type_tv);
        uploadProgress = (TextView) getView().findViewById(R.id.upload_progress);
        mapTypeText.setOnClickListener(this);
        getView().findViewById(R.id.map_type_click_iv).setOnClickListener(this);
        getView().findViewById(R.id.click_look).setOnClickListener(this);
        titleEdit.addTextChangedListener(titleWatcher);
        titleEdit.setOnFocusChangeListener(focusListener);
        descEdit.addTextChangedListener(descWatcher);
        descEdit.setOnFocusChangeListener(focusListener);
        scrollView=(ScrollView) getView().findViewById(R.id.scrollview);
        resourceId=(TextView) getView().findViewById(R.id.resource_id);
        resourceOpinion=(TextView) getView().findViewById(R.id.resource_opinion);
        resourceState=(ImageView) getView().findViewById(R.id.resource_state);
        feedbackLayout=getView().findViewById(R.id.feedback_layout);
        // Hidden from the start; saveDraft only writes while it stays hidden, and nothing in this
        // class shows it.
        feedbackLayout.setVisibility(View.GONE);

        getView().findViewById(R.id.c_file_add).setOnClickListener(this);
        fileName=(TextView)getView().findViewById(R.id.c_file_name);
        fileTips=(TextView)getView().findViewById(R.id.c_file_tips);
        coverImage=(ImageView)getView().findViewById(R.id.image_cover);
        coverDelete=(ImageView)getView().findViewById(R.id.image_cover_del);
        coverImage.setOnClickListener(this);
        coverDelete.setOnClickListener(this);
    }

    /**
     * Refills the form from the saved draft. The ContributeItem fields are reused as follows:
     * count holds the type id, name the title, path the description, title the brief, type the
     * cover path and text the skin path.
     */
    private boolean restoreDraft() {
        ContributeItem bean = ContributeHelper.loadSkinInfo(context);
        // Unlike reloadDraft, this method does not check the loaded bean for null.
        mapTypeId = bean.getCount();
        titleEdit.setText(bean.getName());
        // If the saved id is not in mapTypes, getMapTypeName returns null and the placeholder
        // prompt is shown instead.
        if(mapTypeId == -1 ){
            showMapTypeName(null);
        }else{
            showMapTypeName(getMapTypeName(mapTypeId));
            checkMapType(mapTypeId);
        }

        this.descEdit.setText(bean.getPath());
        this.subDescEdit.setText(bean.title);

        coverPath = bean.getType();
        skinPath = bean.getText();

        // The bitmap is decoded only when the cover file exists, but the delete button is shown
        // for any non-empty path.
        if(!"".equals(coverPath)){
            try{
                File saveFile = new File(coverPath);
                if (saveFile.exists()) {
                    coverBitmap = BitmapFactory.decodeFile(coverPath);
                }
            }catch(Exception e){}
            coverImage.setImageBitmap(coverBitmap);
            coverDelete.setVisibility(View.VISIBLE);
        }

        // Runs the saved skin path through the same checks as a fresh pick; a failure clears
        // skinPath and shows a toast.
        if(!"".equals(skinPath)){
            checkSkinFile();
        }
        refreshCoverCount();
        return true;
    }

    /**
     * Called after a successful submission: scrolls to the top, empties every field, clears the
     * stored draft and resets the cover and type to their empty states.
     */
    private void resetForm() {
        scrollView.scrollTo(0, 0);
        titleEdit.setText("");
        descEdit.setText("");
        subDescEdit.setText("");
        fileName.setVisibility(View.GONE);
        fileTips.setVisibility(View.VISIBLE);
        // The skin path is set to null here but the cover path to ""; validateForm treats both
        // null and "" as missing.
        this.skinPath = null;
        ContributeHelper.clearSkinInfo(context);
        pendingCover = null;
        coverPath = "";
        mapTypeId = -1;
        showMapTypeName(null);
        coverImage.setImageResource(R.drawable.contribute_cover_line);
        coverDelete.setVisibility(View.GONE);
        refreshCoverCount();
    }

    /**
     * Shows the type list in the shared dialog at 450dp high. Tapping a row clears every checked
     * flag, checks that row, closes the dialog, and stores the row's id and name.
     */
    private void showMapTypeDialog(){
        View view = LayoutInflater.from(context).inflate(R.layout.contribute_map_type_list, null);
        ListView lv = (ListView) view.findViewById(R.id.listview);
        MapTypeAdapter2 adapter = new MapTypeAdapter2(context,mapTypes);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                for (MapTypeDataItem dataItem : mapTypes) {
                    dataItem.setChecked(false);
                }
                mapTypes.get(position).setChecked(true);
                dialog.dismiss();
                mapTypeId = mapTypes.get(position).getId();
                showMapTypeName(mapTypes.get(position).getTypeName());
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.setContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,ContributeHelper.dpToPx(context, 450)));
        dialog.show();
    }

    /**
     * Offers three ways to pick a skin. Both folder choosers return a "path" extra under request
     * code 3; the image picker returns a "filelist" bundle under request code 4.
     */
    private void showSourceDialog(){
        View view=LayoutInflater.from(context).inflate(R.layout.contribute_choose_map_type_dialog, null);
        ((TextView)view.findViewById(R.id.from_game)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                StatisticsUtil.onEvent(context, "publish_skin_from_my_resource", (String) null);
                Intent intent = new Intent(context, FolderSelectActivity.class);
                intent.putExtra("type", 1);
                intent.putExtra("path", skinPath);
                // When this fragment is nested, the request is started on the parent fragment, so
                // the result arrives through the parent.
                if(getParentFragment() != null){
                    getParentFragment().startActivityForResult(intent, 3);
                }else{
                    startActivityForResult(intent, 3);
                }
                dialog.dismiss();
            }
        });

        TextView fromFolder = (TextView)view.findViewById(R.id.from_folder);
        fromFolder.setText(getResources().getString(R.string.contribute_file_choose_skin_png));
        fromFolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                StatisticsUtil.onEvent(context, "publish_skin_from_others", (String) null);
                Intent intent = new Intent(context, FolderSelectNativeActivity.class);
                intent.putExtra("type", 1);
                if(getParentFragment() != null){
                    getParentFragment().startActivityForResult(intent, 3);
                }else{
                    startActivityForResult(intent, 3);
                }
                dialog.dismiss();
            }
        });
        ((TextView)view.findViewById(R.id.from_gallery)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                StatisticsUtil.onEvent(context, "publish_skin_from_others", (String) null);
                Intent intent = new Intent(context,ImgFileListActivity.class);
                Bundle bData = new Bundle();
                // Starts the picker with no preselected files and a limit of one pick.
                bData.putStringArrayList("filelist",new ArrayList<String>());
                intent.putExtra("filelist", bData);
                intent.putExtra("pickNum", 1);
                if(getParentFragment() != null){
                    getParentFragment().startActivityForResult(intent, 4);
                }else{
                    startActivityForResult(intent, 4);
                }
                dialog.dismiss();
            }
        });

        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        dialog.show();
    }

    /**
     * Reapplies the stored type id once the type list is non-empty; with an empty list, the name
     * and checked flags are left untouched.
     */
    private void refreshMapType(){
        if(mapTypes != null && mapTypes.size()>0){
           if(mapTypeId == -1){
                showMapTypeName(null);
            }else{
                showMapTypeName(getMapTypeName(mapTypeId));
                checkMapType(mapTypeId);
            }
        }
    }

    /**
     * Replaces the contents in place, so the field always refers to the same list object.
     */
    private void updateMapTypes(List<MapTypeDataItem> typeList) {
        mapTypes.clear();
        mapTypes.addAll(typeList);
    }

    /**
     * On focus gain, saves the hint in the view's tag and clears the hint, then asks for the soft
     * keyboard 200 ms later from a Timer. On focus loss, restores the hint from the tag. Each
     * field must have a hint, or getHint().toString() throws.
     */
    View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean arg1) {
            final EditText v =(EditText) view;
            if(arg1){
                v.setTag(v.getHint().toString());
                v.setHint("");
                final InputMethodManager imm =
                        (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        imm.showSoftInput(v, 0);
                    }
                }, 200);
            }else{
                v.setHint(v.getTag().toString());
            }
        }
    };

    /**
     * In a pager, the first time the fragment becomes visible nothing happens; every later time,
     * the draft is reloaded.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser){
            if(skipNextRefresh){
                skipNextRefresh = false;
            }else{
                reloadDraft();
            }
        }
    }

    /**
     * Unchecks every type, then restores only the type id and title from the draft. If no draft
     * comes back, the types stay unchecked and the fields keep their current values.
     */
    public void reloadDraft(){
        for (MapTypeDataItem dataItem : mapTypes) {
            dataItem.setChecked(false);
        }

        ContributeItem bean = ContributeHelper.loadSkinInfo(context);
        if(bean == null) return;
        mapTypeId = bean.getCount();
        titleEdit.setText(bean.getName());
        if(mapTypeId == -1 ){
            showMapTypeName(null);
        }else{
            showMapTypeName(getMapTypeName(mapTypeId));
            checkMapType(mapTypeId);
        }
    }

    /**
     * Sends the picked image to the system crop action for a 224 by 224 square. Above API 21 the
     * result is written to a fixed file under external storage; otherwise the bitmap comes back in
     * the result extras. Both cases return under request code 2.
     */
    private void cropCover(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 224);
        intent.putExtra("aspectY", 224);
        intent.putExtra("outputX", 224);// 处理后图片的宽
        intent.putExtra("outputY", 224);// 高
        if(Build.VERSION.SDK_INT >21){
            File imgDirectory = new File(Environment.getExternalStorageDirectory(), "mctools/user");
            // Creates the output folder first, so the crop action has somewhere to write the file.
            if(!imgDirectory.exists()){
                imgDirectory.mkdirs();
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "mctools/user/contribute_skin_cover.jpg")));
            intent.putExtra("return-data", false);
        } else{
            intent.putExtra("return-data", true);
        }
        ContributeHelper.startCrop(this, intent, 2);
    }

    /**
     * Checks, in order, that the path ends in ".png", that ContributeHelper accepts the image as a
     * skin, and that the file name passes StringUtil.matchesPattern. Each failure clears skinPath
     * and shows a toast. The ".png" test is case-sensitive, so "/a/Skin.PNG" is rejected.
     */
    private void checkSkinFile(){
        if(skinPath == null || skinPath.equals("") || !skinPath.endsWith(".png")){
            skinPath = "";
            ToastUtil.showToast(context,getResources().getString(R.string.contribute_skin_pic_error_tips));
            return;
        }

        if(!ContributeHelper.isValidSkinImage(skinPath)){
            skinPath = "";
            ToastUtil.showToast(context, getResources().getString(R.string.contribute_skin_pic_error_tips));
            return;
        }

        // Takes the text after the last slash; "/sdcard/skins/steve.png" gives "steve.png", which
        // is then checked and shown in place of the file tip.
        String name = skinPath.substring(skinPath.lastIndexOf("/") + 1);
        if(!StringUtil.matchesPattern(name)){
            ToastUtil.showToast(context, context.getResources().getString(R.string.contribute_filename_contains_other));
            skinPath = "";
            return;
        }
        fileTips.setVisibility(View.GONE);
        fileName.setText(name);
        fileName.setVisibility(View.VISIBLE);
    }

    /**
     * Runs the checks in order and returns false, with a toast, at the first one that fails; true
     * means every field is ready for upload.
     */
    private boolean validateForm(){
        if(titleEdit.getText().toString().trim().equals("")){
            ToastUtil.showToast(context,getResources().getString(R.string.contribute_no_name_toast));
            return false;
        }

        // A null skinPath becomes File(""), which does not exist, so a missing skin is reported as
        // a deleted file.
        File file=new File(skinPath == null ? "" : skinPath);
        if(!file.exists()){
            ToastUtil.showToast(context,getResources().getString(R.string.contribute_file_has_delete_toast));
            return false;
        }

        // The limit is 5 * 1024 * 1024 = 5,242,880 bytes; a file exactly that size passes.
        if(file.length() > 5*1024*1024){
            ToastUtil.showToast(context,getResources().getString(R.string.contribute_file_large_toast,5));
            return false;
        }

        // This counts the untrimmed text, so " a" passes as two characters after the trimmed-empty
        // check above.
        if(titleEdit.getText().toString().length() < 2){
            ToastUtil.showToast(context,getResources().getString(R.string.contribute_char_less_toast));
            return false;
        }else if(mapTypeId == -1){
            ToastUtil.showToast(context,getResources().getString(R.string.contribute_no_choose_skin_toast));
            return false;
        }else if(subDescEdit.getText().toString().trim().equals("")){
            ToastUtil.showToast(context,getResources().getString(R.string.contribute_no_desc_brief_toast));
            return false;
        }else if(descEdit.getText().toString().trim().equals("")){
            ToastUtil.showToast(context,getResources().getString(R.string.contribute_no_desc_toast));
            return false;
        } else if(descEdit.getText().toString().length() < 20){
            ToastUtil.showToast(context,getResources().getString(R.string.contribute_skin_desc_less_toast));
            return false;
        }else if(!copyrightChecked){
            ToastUtil.showToast(context,getResources().getString(R.string.contribute_no_check_auth_toast));
            return false;
        }else if(coverPath == null || "".equals(coverPath)){
            ToastUtil.showToast(context,"您还没有上传封面");
            return false;
        }else if(skinPath == null || "".equals(skinPath)){
            ToastUtil.showToast(context,getResources().getString(R.string.contribute_no_choose_resource_toast));
            return false;
        }
        return true;
    }

    /**
     * Writes the form into a ContributeItem, using the same field mapping that restoreDraft reads
     * back, but only while the feedback layout is hidden.
     */
    private void saveDraft(){
        if(feedbackLayout.getVisibility() == View.GONE){
            ContributeItem bean = new ContributeItem();
            bean.setName(titleEdit.getText().toString());
            bean.setCount(mapTypeId);
            bean.setPath(descEdit.getText().toString());

            bean.title = subDescEdit.getText().toString();

            bean.setType(coverPath);
            bean.setText(skinPath);
            ContributeHelper.saveSkinInfo(context, bean);
        }
    }

    /**
     * Linear search over the loaded types; returns null when the id is not found, for example -1
     * or a type the server no longer sends.
     */
    private String getMapTypeName(int id){
        for (MapTypeDataItem dataItem : mapTypes) {
            if(dataItem.getId() == id){
                return dataItem.getTypeName();
            }
        }
        return null;
    }
    /**
     * Leaves exactly one item checked when the id is present, and none when it is absent.
     */
    private void checkMapType(int id){
        for (MapTypeDataItem dataItem : mapTypes) {
            if(dataItem.getId() == id){
                dataItem.setChecked(true);
            }else{
                dataItem.setChecked(false);
            }
        }
    }
    /**
     * Updates the "n/20" counter after each edit. The CharSequence passed to onTextChanged is the
     * whole text, so a length of exactly 20 switches to the limit color and any other length uses
     * the normal color. For example, 19 characters shows "19/20" in the normal color.
     */
    TextWatcher titleWatcher = new TextWatcher() {
        private CharSequence currentText;
        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                int arg3) {
            currentText = arg0;
        }
        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                int arg3) {}
        @Override
        public void afterTextChanged(Editable arg0) {
            if(currentText.toString().length() == 20){
                titleLengthTips.setTextColor(Color.parseColor("#ec4f44"));
            }else{
                titleLengthTips.setTextColor(Color.parseColor("#ddc4a2"));
            }
            titleLengthTips.setText(titleEdit.getText().toString().length()+"/20");
        }
    };
    /**
     * Same counter logic as the title, applied to the brief with a limit of 20.
     */
    TextWatcher subDescWatcher = new TextWatcher() {
        private CharSequence currentText;
        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                int arg3) {
            currentText = arg0;
        }
        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                int arg3) {}
        @Override
        public void afterTextChanged(Editable arg0) {
            if(currentText.toString().length() == 20){
                subDescLengthTips.setTextColor(Color.parseColor("#ec4f44"));
            }else{
                subDescLengthTips.setTextColor(Color.parseColor("#ddc4a2"));
            }
            subDescLengthTips.setText(subDescEdit.getText().toString().length()+"/20");
        }
    };
    /**
     * Same counter logic, applied to the description with a limit of 300; for example, 300
     * characters shows "300/300" in the limit color.
     */
    TextWatcher descWatcher = new TextWatcher() {
        private CharSequence currentText;
        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                int arg3) {
            currentText = arg0;
        }
        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                int arg3) {}
        @Override
        public void afterTextChanged(Editable arg0) {
            if(currentText.toString().length() == 300){
                descLengthTips.setTextColor(Color.parseColor("#ec4f44"));
            }else{
                descLengthTips.setTextColor(Color.parseColor("#ddc4a2"));
            }
            descLengthTips.setText(descEdit.getText().toString().length()+"/300");
        }
    };

    @Override
    public void onPause() {
        // The scroll offset is saved here so onResume can return to the same place in the form.
        scrollY=scrollView.getScrollY();
        super.onPause();
    }

    @Override
    public void onResume() {
        scrollView.scrollTo(0, scrollY);
        super.onResume();
    }

    /**
     * Saves the draft while the views still exist, frees the bitmap decoded by restoreDraft, and
     * shows a toast if an upload is still showing progress. It then nulls context so any late
     * progress message or submission callback is dropped.
     */
    @Override
    public void onDestroy() {
        saveDraft();
        if(coverBitmap != null){
            coverBitmap.recycle();
        }
        if(uploadProgress.getVisibility() == View.VISIBLE){
            ToastUtil.showToast(context, "上传中断，请重新投稿");;
        }
        context = null;
        super.onDestroy();
    }

    /**
     * Request codes: 1 is the gallery pick for the cover, 2 is the crop result, 3 is a folder
     * chooser's skin path, and 4 is the image picker's skin list. Results are ignored once the
     * fragment is detached.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (!isAdded()) return;
        switch (requestCode) {
            case 1:
                Uri selectedImage;
                // A picked image goes straight to the crop step; a null result, such as a
                // cancelled pick, does nothing.
                if (data != null) {
                    selectedImage = data.getData();
                    cropCover(selectedImage);
                }
                break;
            case 2:
                // Above API 21, the cover is read back from the fixed output file. A cancel
                // returns early without refreshing the cover count, and a missing file shows a
                // toast.
                if(Build.VERSION.SDK_INT >21){
                    if(resultCode == Activity.RESULT_CANCELED) return;
                    File out = new File(Environment.getExternalStorageDirectory(), "mctools/user/contribute_skin_cover.jpg");
                    if(!out.exists()){
                        ToastUtil.showToast(context.getApplicationContext(), "图片裁剪失败");
                        return;
                    }
                    Bitmap bmp = BitmapFactory.decodeFile(out.getAbsolutePath());
                    if(bmp == null) return;
                    coverPath = out.getAbsolutePath();
                    coverImage.setImageBitmap(bmp);
                    coverDelete.setVisibility(View.VISIBLE);
                }else{
                    if (data != null) {
                        Bundle extras = data.getExtras();
                        if (extras != null) {
                            Bitmap bmp = extras.getParcelable("data");
                            if(bmp == null) return;
                            File output = McLauncherUtil.saveBitmapAsJpeg(bmp,"contribute_skin_cover.jpg");
                            coverPath = output.getAbsolutePath();
                            coverImage.setImageBitmap(bmp);
                            coverDelete.setVisibility(View.VISIBLE);
                        }
                    }
                }
                refreshCoverCount();
                break;
            case 3:
                if (data != null) {
                    // If the extra is missing or invalid, checkSkinFile turns skinPath into "".
                    // The slash-and-dot test below then fails, and the method returns before the
                    // title or cover are touched.
                    skinPath = data.getStringExtra("path");
                    checkSkinFile();
                    // The last dot must come after the last slash so the substring below is valid.
                    // For example, "/sdcard/skins/steve.png" sets the title to "steve".
                    if(!(skinPath.contains("/") && skinPath.contains(".")&& skinPath.lastIndexOf(".") > skinPath.lastIndexOf("/"))){
                        return;
                    }
                    String name = skinPath.substring(skinPath.lastIndexOf("/")+1, skinPath.lastIndexOf("."));
                    titleEdit.setText(name);
                    // A preview rendered from the skin is saved as a PNG and becomes the cover,
                    // replacing any cover chosen earlier.
                    Bitmap bitmap = SkinPreviewLauncher.getInstance().loadSkinBitmap(skinPath, context);
                    if (bitmap != null) {
                        File output = McLauncherUtil.saveBitmapAsPng(bitmap, "contribute_skin_cover.png");
                        coverPath = output.getAbsolutePath();
                        coverImage.setImageBitmap(BitmapFactory.decodeFile(coverPath));
                        coverDelete.setVisibility(View.VISIBLE);
                    }
                }
                refreshCoverCount();
                break;
            case 4:
                if(data != null){
                    Bundle bundle = data.getBundleExtra("filelist");
                    // Only the first picked path is used; a missing or empty list ends the
                    // handling without refreshing the cover count.
                    if (bundle == null || bundle.getStringArrayList("filelist") ==null || bundle.getStringArrayList("filelist").size() < 1) return;
                    skinPath = bundle.getStringArrayList("filelist").get(0);
                    checkSkinFile();
                    if(!(skinPath.contains("/") && skinPath.contains(".")&& skinPath.lastIndexOf(".") > skinPath.lastIndexOf("/"))){
                        return;
                    }
                    String name = skinPath.substring(skinPath.lastIndexOf("/")+1, skinPath.lastIndexOf("."));
                    titleEdit.setText(name);
                    Bitmap bitmap = SkinPreviewLauncher.getInstance().loadSkinBitmap(skinPath, context);
                    if (bitmap != null) {
                        File output = McLauncherUtil.saveBitmapAsPng(bitmap, "contribute_skin_cover.png");
                        coverPath = output.getAbsolutePath();
                        coverImage.setImageBitmap(BitmapFactory.decodeFile(coverPath));
                        coverDelete.setVisibility(View.VISIBLE);
                    }
                }
                refreshCoverCount();
                break;
            default:
                break;
        }
    }

    /**
     * Routes each click by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rule_iv:
                // During cooldown the official option stays as it is and a toast is shown.
                if(inCooldown){
                    ToastUtil.showToast(context, "冷却期不能选择官方投稿");
                    return;
                }
                if(ruleChecked){
                    ruleChecked = false;
                    ruleCheck.setImageResource(R.drawable.check_off);
                }else{
                    ruleChecked = true;
                    ruleCheck.setImageResource(R.drawable.check_on);
                }
                break;
            case R.id.copyright_iv:
                if(copyrightChecked){
                    copyrightChecked = false;
                    copyrightCheck.setImageResource(R.drawable.check_off);
                }else{
                    copyrightChecked = true;
                    copyrightCheck.setImageResource(R.drawable.check_on);
                }
                break;
            case R.id.contribute_rule:
                Intent intent = new Intent(context,WebNormalActivity.class);
                // Opens a server page in WebNormalActivity, passing the URL that ContributeHelper
                // builds as the "contribute_url" extra.
                intent.putExtra("contribute_url", ContributeHelper.buildServerUrl("/box/article/app/s/111886.html"));
                startActivity(intent);
                break;
            case R.id.click_look:
                Intent intent2 = new Intent(context,WebNormalActivity.class);
                intent2.putExtra("contribute_url", ContributeHelper.buildServerUrl("/box/article/app/72949.html"));
                startActivity(intent2);
                break;
            case R.id.c_file_add:
                showSourceDialog();
                break;
            case R.id.map_type_tv:
            case R.id.map_type_click_iv:
                showMapTypeDialog();
                break;
            case R.id.image_cover:
                // Picks a cover from the gallery under request code 1; if no app can handle the
                // intent, the exception is only logged.
                try {
                    final Intent galleryIntent = new Intent(Intent.ACTION_PICK,
                            null);
                    galleryIntent.setDataAndType(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    if(getParentFragment() != null){
                        getParentFragment().startActivityForResult(galleryIntent, 1);
                    }else{
                        startActivityForResult(galleryIntent, 1);
                    }
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            // Removing the cover clears its path, so validateForm blocks publishing until a new
            // cover is chosen.
            case R.id.image_cover_del:
                coverImage.setImageResource(R.drawable.contribute_cover_line);
                coverDelete.setVisibility(View.GONE);
                coverPath = "";
                refreshCoverCount();
                break;
            case R.id.publish_bt:
                // Validation runs before the canSubmit gate, so bad input only shows a toast and
                // leaves a running submission alone. The name passed on is the file name shown by
                // checkSkinFile.
                if(validateForm()){
                    if(this.canSubmit){
                        this.canSubmit = false;
                        validateSkin(fileName.getText().toString());
                    }else{
                        ToastUtil.showToast(context, context.getResources().getString(R.string.contribute_waiting_server));
                    }
                }
                break;
            default:
                break;
        }

    }

    /**
     * First rejects the skin if EncryptUtil reports a non-zero result in mode 2. Otherwise it
     * hashes the file with MD5 and asks the server to validate the upload by name and hash. On
     * success it stores the token and starts the uploads; on failure it shows the message and
     * re-enables publishing.
     */
    private void validateSkin(final String fileName) {
        if(EncryptUtil.isEcrypteFile(new File(skinPath),2)!=0){
            if (isAdded()) ToastUtil.showToast(getActivity(), "非原创！");
            canSubmit=true;
            return;
        }

        String md5 = "";
        if (!StringUtil.isEmpty(skinPath)) {
            File skinFile = new File(skinPath);
            MD5 csmd = new MD5();
            md5 = csmd.getMD5(skinFile);
        }
        ServiceRegistry.getDownloadManager().validateThemeUpload(McResourceBaseTypeEnums.Skin.getCode(), "", fileName, md5, new ValueCallback2<ContributeThemeValidateResult>() {
            @Override
            public boolean isCancelled() {
                return !isAdded();
            }
            @Override
            public void onSuccess2(ContributeThemeValidateResult result) {
                // A null result stores a null token but still goes on to the uploads.
                if (!isAdded()) return;
                if(result != null){
                    ContributeSkinFragment.this.token = result.selbezoToken;
                }else{
                    ContributeSkinFragment.this.token = null;
                }
                uploadProgress.setVisibility(View.VISIBLE);
                uploadCover();
            }
            @Override
            public void onFailure(int code, String message) {
                if(!isAdded()) return;
                ToastUtil.showToast(context,message);
                canSubmit = true;
            }
        });
    }

    /**
     * Resolves the remote cover name with ContributeHelper, passing true, and starts the upload
     * chain at the cover step.
     */
    private void uploadCover() {
        if(uploader == null) {
            uploader = new YYCloudBs2Util(context);
        }
        String localfilePath = coverPath;
        String uploadFilePath = ContributeHelper.resolveFileName(true, localfilePath);
        uploadFile(0,uploadFilePath, localfilePath);
    }

    // type 0 uploads the compressed cover image, type 1 the skin file itself
    private void uploadFile(final int type, final String fileName, final String localfilePath) {
        // Each upload goes into a folder named by the current time. For example, fileName "a.png"
        // at time t gives "mcresource/images/contribute/skin/t/a.png" for a cover and
        // "mcresource/common/contribute/skin/t/a.png" for a skin.
        String commonFilePath = "mcresource/common/contribute/skin/" + System.currentTimeMillis()+"/"+fileName;
        String imageFilePath = "mcresource/images/contribute/skin/" + System.currentTimeMillis()+"/"+fileName;
        String folder = imageFilePath;

        File sourceFile=null;
        if(type == 0){
            // The cover is compressed by ImageCompressUtil before upload, and the size of the
            // compressed file is read into coverItem.
            sourceFile =ImageCompressUtil.compressImageFile( localfilePath, ContributeHelper.extractFileName(imageFilePath), 1024);
            coverItem = new ContributeImageItem();
            coverItem.setBigImageUrl("/"+imageFilePath);
            BitmapUtils.readImageSize(sourceFile,coverItem);
        }else if(type == 1){
            // The skin file is uploaded unchanged, and its remote path is kept for the submission.
            uploadPath = "/"+commonFilePath;
            folder = commonFilePath;
            sourceFile =new File(localfilePath);
        }

        // Every progress event posts "name,percent" to progressHandler with what = 4. The percent
        // is the transferred fraction times 100, truncated, so 0.456 shows as 45. Completing the
        // cover upload starts the skin upload, completing the skin upload starts submitContribute,
        // and a failure hides the progress view, shows a toast and re-enables publishing.
        uploader.upload(sourceFile,  folder, localfilePath, new UiProgressListener() {
            @Override
            public void HandleProgressChanged(ProgressEvent progressEvent) {
                Message msg = new Message();
                msg.what = 4;
                msg.obj=fileName+","+((int) (uploader.getUpload().getProgress().getPercentTransferred() * 100));
                progressHandler.sendMessage(msg);
                // Events other than completion and failure only update the progress text.
                if (progressEvent.getEventType() == ProgressEventType.TRANSFER_COMPLETED_EVENT) {
                    if(type == 0){
                        uploadFile(1,ContributeHelper.resolveFileName(false, skinPath), skinPath);
                    }else{
                        submitContribute();
                    }
                } else if (progressEvent.getEventType() == ProgressEventType.TRANSFER_FAILED_EVENT) {
                    if (!isAdded()) return;
                    uploadProgress.setVisibility(View.GONE);
                    ToastUtil.showToast(context, "上传中断，请重新投稿");
                    canSubmit = true;
                }
            }

            @Override
            public void HandlePersistableTransfer(PersistableTransfer arg0) {
            }
        });
    }

    /**
     * Builds and sends the final submission. It collapses newlines in both descriptions, hashes
     * the skin again, uses the installed game version or "", and sends the file size (0 if the
     * file is gone). On success it shows a toast, resets the form and clears the stored
     * contribution info; both outcomes hide the progress view and re-enable publishing.
     */
    private void submitContribute() {
        if(context == null) return;
        String coverUrl = "";
        if(coverItem != null){
            coverUrl = coverItem.getBigImageUrl();
        }
        String descStr = ContributeHelper.collapseNewlines(this.descEdit.getText().toString());
        String brief = ContributeHelper.collapseNewlines(this.subDescEdit.getText().toString());
        String skinMd5 = "";
        if (!StringUtil.isEmpty(skinPath)) {
            File skinFile = new File(skinPath);
            MD5 csmd = new MD5();
            skinMd5 = csmd.getMD5(skinFile);
        }
        String mcVersionStr = McInstallInfoUtil.getMCVersion(context);
        if(mcVersionStr == null) mcVersionStr = "";

        // The official option is sent as 1 when checked and 0 otherwise.
        int customerOfficialWork = ruleChecked ? 1:0;
        File skinFile = new File(skinPath);
        long totalBytes = 0L;
        if(skinFile.exists()){
            totalBytes = skinFile.length();
        }
        // The token from validateSkin is decrypted with XorCipher, using the key text from
        // XorTextUtil, before it is sent.
        String realToken = XorCipher.decrypt(token, XorTextUtil.getDecodedText());
        ServiceRegistry.getDownloadManager().submitContribution(-1L, -1, "", brief, customerOfficialWork, "",
                realToken, mcVersionStr, "", skinMd5, String.valueOf(mapTypeId),
                String.valueOf(McResourceBaseTypeEnums.Skin.getCode()), "", "", titleEdit.getText().toString(), descStr, coverUrl,
                Long.toString(totalBytes), uploadPath, null, new ValueCallback2<ContributeSubmitResult>() {
            @Override
            public boolean isCancelled() {
                return !isAdded();
            }
            @Override
            public void onFailure(int code, String message) {
                if (!isAdded()) return;
                uploadProgress.setVisibility(View.GONE);
                ToastUtil.showToast(context, message);
                canSubmit = true;
            }
            @Override
            public void onSuccess2(ContributeSubmitResult result) {
                if (!isAdded()) return;
                uploadProgress.setVisibility(View.GONE);
                canSubmit = true;
                ToastUtil.showToast(context, getResources().getString(R.string.contribute_publish_skin_success));
                resetForm();
                ContributeHelper.clearContributeInfo(context);
            }
        });
    }
    /**
     * A Handler made with no arguments is bound to the looper of the thread that constructs the
     * fragment. Progress text is updated through it instead of directly from the upload listener.
     */
    private Handler progressHandler =new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Messages that arrive after onDestroy are dropped.
            if(context == null) return;
            int type = msg.what;
            String[] msgs = ((String) msg.obj).split(",");
            if (type == 4) {
                // Shows the formatted upload string for the file name, followed by the percent and
                // "%", for example the cover name followed by "45%".
                uploadProgress.setText(getResources().getString(R.string.contribute_upload_running, msgs[0]) + msgs[1] + "%");
            }
        }
    };

    /**
     * There is a single cover slot, so the counter shows either "(0/1)" or "(1/1)", depending on
     * whether coverPath is empty.
     */
    public void refreshCoverCount() {
        if(StringUtil.isEmpty(coverPath)){
            coverCountTips.setText(getString(R.string.contribute_skin_cover, "(0/1)"));
        }else{
            coverCountTips.setText(getString(R.string.contribute_skin_cover, "(1/1)"));
        }
    }
    /**
     * A null name shows the choose-type prompt in one color; a real type name is shown in a second
     * color.
     */
    private void showMapTypeName(String typeName){
        if(typeName == null){
            mapTypeText.setText(getResources().getString(R.string.contribute_choose_skin_type));
            mapTypeText.setTextColor(Color.parseColor("#ddc4a2"));
        }else{
            mapTypeText.setText(typeName);
            mapTypeText.setTextColor(Color.parseColor("#724719"));
        }
    }

}
