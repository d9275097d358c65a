/*
 * Lets the user write a new forum post, reply to a post, or edit an existing post; intent extras
 * read in onCreate choose the mode, and initViews shapes the screen to match. A bottom toolbar
 * opens an image, resource or emoticon panel, and the image and resource panels share one
 * RecyclerView whose adapter is swapped between imageAdapter and resourceAdapter. Publishing runs
 * as a chain: validateAndPublish checks the text and clears canSubmit, checkBeforeSubmit asks the
 * server for permission, uploadImages sends any images that need uploading, and then submitPost or
 * submitComment sends the content. Each failure along the chain sets canSubmit back and hides the
 * progress view. Picker results come back through onActivityResult by request code, and
 * ContentTextWatcher keeps topic spans in the content from being partly edited.
 */
package com.duowan.groundhog.mctools.activity.community;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseActionBarActivity;
import com.duowan.groundhog.mctools.activity.emoticon.Emoticon;
import com.duowan.groundhog.mctools.activity.emoticon.EmoticonGroup;
import com.duowan.groundhog.mctools.activity.emoticon.EmoticonLayout;
import com.duowan.groundhog.mctools.activity.emoticon.EmoticonManager;
import com.duowan.groundhog.mctools.activity.emoticon.EmoticonPagerAdapter;
import com.duowan.groundhog.mctools.activity.fragment.McResourceSearchActivity;
import com.duowan.groundhog.mctools.activity.mycontribute.ContributeHelper;
import com.duowan.groundhog.mctools.activity.mycontribute.imagechoose.ImgFileListActivity;
import com.duowan.groundhog.mctools.activity.mycontribute.imagechoose.PreviewImageActivity;
import com.duowan.groundhog.mctools.activity.resource.ResourceDetailActivity;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.app.util.McLauncherUtil;
import com.selbezo.app.widget.FlowRadioGroup;
import com.selbezo.app.widget.actionsheet.ActionSheet;
import com.selbezo.app.widget.actionsheet.ActionSheetCallbacks;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.model.entity.ContributeImageItem;
import com.selbezo.model.entity.ImageUrl;
import com.selbezo.model.entity.community.CommentId;
import com.selbezo.model.entity.community.Forum;
import com.selbezo.model.entity.community.ForumList;
import com.selbezo.model.entity.community.MTopic;
import com.selbezo.model.entity.community.Post;
import com.selbezo.model.entity.community.PostCanComment;
import com.selbezo.model.entity.community.PostRefResource;
import com.selbezo.model.entity.community.PostType;
import com.selbezo.model.enums.McResourceBaseTypeEnums;
import com.selbezo.model.persistence.McResources;
import com.selbezo.model.result.ContributeUploadImagesResult;
import com.selbezo.netapi.response.ApiResponse;
import com.selbezo.util.DisplayUtil;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.StatisticsUtil;
import com.selbezo.util.StringUtil;
import com.selbezo.util.ToastUtil;
import com.selbezo.util.XorCipher;
import com.selbezo.util.XorTextUtil;
import com.umeng.message.PushAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class WritePostActivity extends BaseActionBarActivity implements View.OnClickListener, EmoticonLayout.EmoticonListener {

    /**
     * Set to this in onCreate and cleared in onDestroy; the asynchronous callbacks test it for
     * null so they skip UI work once the activity has been destroyed.
     */
    private Context hostActivity;

    private EditText titleEdit;
    private EditText contentEdit;
    private View publishButton;
    private View picButton;
    private View resButton;
    private View emoticonButton;
    private View emoticonLayout;
    private View tagLayout;
    private FlowRadioGroup tagGroup;
    private View topicLayout;
    private View topicButton;
    private TextView picNumText;
    private TextView resNumText;
    private TextView forumMenuText;
    private TextView publishProgress;

    private RecyclerView selectedView;
    private View selectedHolder;
    private TextView selectedHint;

    private ImageAdapter imageAdapter;
    /**
     * Holds at most 9 entries, mixing remote URLs (taken from the post being edited, beginning
     * with "http") and local file paths. The "http" prefix decides whether an entry is uploaded
     * before sending and whether removing it is recorded as a deletion.
     */
    private ArrayList<String> imagePaths = new ArrayList<>();

    private ResourceAdapter resourceAdapter;
    /**
     * Holds at most 5 resources; entries whose ext1 is "post" came from the edited post's
     * referenced resources rather than from a new selection.
     */
    private ArrayList<McResources> resourceList = new ArrayList<>();

    private ViewPager emoticonPager;
    private EmoticonPagerAdapter emoticonAdapter;

    private View contentHolder;
    /**
     * Previous height of contentHolder, compared on each global layout pass to tell whether the
     * soft keyboard has just opened (the height shrank) or closed (the height grew).
     */
    private int lastLayoutHeight;
    /**
     * True when the display is at most 854 pixels high; such screens skip the automatic keyboard
     * on open and hide the tag row while the keyboard is up.
     */
    private boolean smallScreen;

    /**
     * Guards against double submission: validateAndPublish sets it false, and the result callbacks
     * of the publishing chain set it back to true when they report an error.
     */
    private boolean canSubmit = true;
    /**
     * postTitle and postContent are captured by validateAndPublish and read later by submitPost
     * and submitComment; postContent ends up as the markup form of the editor text.
     */
    private String postTitle;
    private String postContent;

    private long forumId;
    private List<PostType> postTypes;
    /**
     * Id of the checked tag button, or -1 when no tag is chosen; it is preset from the edited
     * post's type and reset to -1 when a tag is unchecked.
     */
    private int tieTypeId = -1;

    /**
     * A value above 0 puts the screen in reply mode; -1 means a new post or an edit of
     * editingPost.
     */
    private long postId = -1;
    /**
     * Id of the comment being answered; submitComment passes it as the single element of a long
     * array.
     */
    private long commentId = -1;
    private long replyUserId = 0;
    private String replyUserName;

    /**
     * Filled from the upload result; it stays null when no upload ran, and submitComment and
     * submitPost send it as it is.
     */
    private List<ContributeImageItem> uploadedImages;
    private List<PostRefResource> refResources;

    /**
     * The server's permission answer from checkBeforeSubmit; uploadImages reads its isTiePrevious
     * flag, and both submit methods read its token field.
     */
    private PostCanComment commentPermission;
    /**
     * Read from the "changeForum" extra in edit mode only, and handed to ForumChooseDialog.
     */
    private PostCanComment changeForumInfo;
    private ActionSheet actionSheet;
    /**
     * Millisecond timestamp used as the camera output file name under mctools/user;
     * onActivityResult case 2 rebuilds the same path to find the photo.
     */
    private String cameraFileName;

    private MTopic topic;
    /**
     * When false, because the topic came fixed from the intent, ContentTextWatcher restores a
     * deleted topic span instead of removing it, and the topic button is hidden.
     */
    private boolean allowTopicReplace = true;//允许替换话题
    private ContentTextWatcher contentWatcher;

    private Post editingPost;
    /**
     * tieImageId values of remote images the user removed while editing; sent with editPost.
     */
    private List<Integer> deletedImageIds = new ArrayList<>();
    /**
     * Resources tagged "post" that the user removed while editing; sent with editPost.
     */
    private ArrayList<McResources> deletedResources = new ArrayList<>();

    private boolean fansGroup;

    /**
     * Created on first use in showForumDialog and reused after that.
     */
    private ForumChooseDialog forumDialog;
    /**
     * Set from the intent; when true the action bar shows a forum chooser and loadForums runs.
     */
    private boolean canChangeForum;

    private boolean fromHot;//从热门标签到发帖

    /**
     * Filled by loadForums and handed to ForumChooseDialog when the dialog is first created.
     */
    private List<Forum> forumList = new ArrayList<Forum>();


    /**
     * Reads every mode extra before super.onCreate and the layout, so that initViews already knows
     * whether this is a new post, a reply or an edit when it builds the views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned first, because initViews and the callbacks use it as their Context and as a
        // liveness flag.
        hostActivity = this;
        Intent intent = getIntent();
        // Defaults to 0; values below 1 are treated as "no forum chosen yet" by onCreate,
        // initViews and loadForums.
        forumId = intent.getLongExtra("forumId", 0);
        topic = (MTopic) intent.getSerializableExtra("topic");
        //發帖
        postTypes = (List<PostType>) intent.getSerializableExtra("postTypes");
        fansGroup = intent.getBooleanExtra("fansGroup", false);
        //回帖
        postId = intent.getIntExtra("postId", -1);
        if (postId == -1) {
            postId = intent.getLongExtra("postId", -1);
        }
        commentId = intent.getLongExtra("commentId", -1);
        replyUserId = intent.getLongExtra("beReplyUserId", 0);
        replyUserName = intent.getStringExtra("beReplyUserName");
        //编辑
        editingPost = (Post) intent.getSerializableExtra("post");

        canChangeForum = intent.getBooleanExtra("canChangeForum", false);
        fromHot = intent.getBooleanExtra("fromHot", false);

        // In edit mode the post's own data wins: its type preselects a tag, its forum's types are
        // used when no list was passed, and its forum id replaces the extra.
        if (editingPost != null) {
            if (editingPost.tieType != null)
                tieTypeId = editingPost.tieType.id;
            if (editingPost.tieba != null) {
                if (postTypes == null)
                    postTypes = editingPost.tieba.tieTypes;
                forumId = editingPost.tieba.id;
            }
        }
        // Read before setContentView; initViews turns each entry into an McResources tagged "post"
        // when editing.
        refResources = (List<PostRefResource>) intent.getSerializableExtra("refResources");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.write_post_layout);

        // Example: a 480x854 screen counts as small, while a 720x1280 screen does not.
        smallScreen = getResources().getDisplayMetrics().heightPixels <= 854;

        initViews();

        // The keyboard opens automatically only on larger screens, and only when the forum is
        // fixed or already known; when a forum still has to be picked, loadForums opens the forum
        // dialog instead.
        if (!smallScreen && (!canChangeForum || forumId >= 1)) {
            focusAndShowKeyboard();
        }

        // Both calls write to the shared selectedHint, so the resource text, written second, is
        // what shows until a panel opens.
        updateImageCount();
        updateResourceCount();
        //友盟推送添加相关代码
        PushAgent.getInstance(this).onAppStart();
    }

    /**
     * Clears hostActivity so late network callbacks stop before they touch views.
     */
    @Override
    public void onDestroy() {
        hostActivity = null;
        super.onDestroy();
    }

    /**
     * Only touches that no child view consumed reach here, so tapping empty space hides the
     * keyboard on ACTION_DOWN.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            hideKeyboard();
        }
        return super.onTouchEvent(event);
    }

    /**
     * Builds the custom action bar, sets each view according to the mode chosen in onCreate,
     * prefills content when editing or when a topic is given, creates the tag buttons, and hooks
     * up the toolbar, the input filters, the keyboard detector and the emoticon pager.
     */
    private void initViews() {
        ActionBar actionBar = getSupportActionBar();
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        View navLayout = LayoutInflater.from(this).inflate(R.layout.action_bar_write_post, null);
        // The custom back button goes through the same confirmation dialog as the hardware back
        // key in onBackPressed.
        navLayout.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                showExitDialog();
            }
        });
        actionBar.setCustomView(navLayout, layoutParams);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);

        contentHolder = findViewById(R.id.content_holder);
        publishProgress = (TextView) findViewById(R.id.publish_progress);

        titleEdit = (EditText) findViewById(R.id.edt_title);

        // The fan-group hint of 2-20 characters matches the shorter minimum title that
        // validateAndPublish applies when fansGroup is set.
        if(fansGroup){
            TextView title = (TextView) navLayout.findViewById(R.id.title);
            title.setText("发表动态");

            titleEdit.setHint("标题，2-20个字");
        }

        contentEdit = (EditText) findViewById(R.id.edt_content);
        forumMenuText = (TextView) navLayout.findViewById(R.id.btn_menu);
        // The forum chooser shows only when the forum may be changed; with no forum chosen yet,
        // both edit boxes drop focus so the keyboard does not open underneath the forum dialog.
        if (canChangeForum) {
            if(forumId < 1){
                titleEdit.clearFocus();
                contentEdit.clearFocus();
            }
            loadForums();
            // The passed forum name is shown first; when editing, a non-empty name from the post's
            // forum replaces it.
            String forumName = getIntent().getStringExtra("forumName");
            if(forumName != null) {
                forumMenuText.setText(forumName);
            }
            if(editingPost != null){
                if(editingPost.tieba != null){
                    if(!TextUtils.isEmpty(editingPost.tieba.name)){
                        forumMenuText.setText(editingPost.tieba.name);
                    }
                }

                changeForumInfo = (PostCanComment) getIntent().getSerializableExtra("changeForum");
            }

            forumMenuText.setVisibility(View.VISIBLE);
            forumMenuText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        showForumDialog();
                }
            });
        } else {
            forumMenuText.setVisibility(View.GONE);
        }

        // Reply mode hides and disables the title, so focusAndShowKeyboard picks the content box
        // and validateAndPublish takes its reply branch.
        if (postId > 0) {
            TextView title = (TextView) navLayout.findViewById(R.id.title);
            title.setText("回帖");

            titleEdit.setEnabled(false);
            titleEdit.setClickable(false);
            titleEdit.setFocusable(false);
            titleEdit.setVisibility(View.GONE);

            findViewById(R.id.write_post_sep).setVisibility(View.GONE);

            // Example: replying to a user named Tom gives the hint "回复Tom"; an empty name gives
            // the plain hint.
            if (!StringUtil.isEmpty(replyUserName))
                contentEdit.setHint(String.format("回复%s", replyUserName));
            else
                contentEdit.setHint("回复");

        } else if (editingPost != null) {
            // Edit mode fills the title and content from the post and rebuilds the image and
            // resource selections from its data.
            TextView title = (TextView) navLayout.findViewById(R.id.title);
            title.setText("编辑帖子");

            titleEdit.setText(editingPost.title);

            Context appId = null;
            // Topic links are parsed into spans first, then emoticon codes are spanned over that
            // result; the second call reads the text the first one produced, so the order matters.
            contentEdit.setText(TopicSpanHelper.parseTopicLinks(appId, editingPost.content));
            contentEdit.setText(EmoticonManager.getInstance().toSpannable(hostActivity, contentEdit.getText(), MyApplication.getInstance().isVip()));

            // Each image prefers its small URL and falls back to the full URL; bindImageThumb
            // later looks up width and height in editingPost.imageList by the same position.
            if (editingPost.imageList != null && editingPost.imageList.size() > 0) {
                for (ImageUrl imageUrl : editingPost.imageList) {
                    String imagePath = imageUrl.smallImageUrl;
                    if (StringUtil.isEmpty(imagePath))
                        imagePath = imageUrl.imageUrl;

                    if (!StringUtil.isEmpty(imagePath)) {
                        // Relative image paths get the image host prefixed, so every remote entry
                        // in imagePaths begins with "http".
                        if (!imagePath.startsWith("http"))
                            imagePath = "http://img.forum-images.example" + imagePath;
                        imagePaths.add(imagePath);
                    }
                }
            }

            // The ext1 tag "post" marks resources that already belong to the post: submitPost
            // leaves them out of the new resources, and removing one adds it to deletedResources.
            if (refResources != null && refResources.size() > 0) {
                for (PostRefResource res : refResources) {
                    McResources mcRes = new McResources();
                    mcRes.setId(res.resourceId);
                    mcRes.setCoverImage(res.coverImage);
                    mcRes.setTypeId(res.dataTypeId);
                    mcRes.setBaseTypeId(res.innerTypeId);
                    mcRes.setExt1("post");

                    resourceList.add(mcRes);
                }
            }

        }

        // A topic passed for a new post or a reply prefills the content with that topic's span.
        if (topic != null && editingPost == null) {
            Context appId = null;
            contentEdit.setText(TopicSpanHelper.buildTopicSpan(appId, topic));
        }

        // The watcher is attached only after the prefilled text is set, so that text never passes
        // through its topic-span checks.
        contentWatcher = new ContentTextWatcher();
        contentEdit.addTextChangedListener(contentWatcher);

        tagLayout = findViewById(R.id.tag_layout);
        tagGroup = (FlowRadioGroup) findViewById(R.id.rg_tag);

        // One styled radio button per post type; its view id is the type id, so checkedId maps
        // straight onto tieTypeId.
        if (postTypes != null && postTypes.size() > 0) {
            tagLayout.setVisibility(View.VISIBLE);
            int paddingH = DisplayUtil.dip2px(this, 15);
            int paddingV = DisplayUtil.dip2px(this, 5);
            for (PostType type : postTypes) {
                // This toggle override makes tapping a checked tag uncheck it; clearCheck reports
                // -1 to the change listener, which resets tieTypeId to -1.
                RadioButton radioButton = new RadioButton(this) {
                    @Override
                    public void toggle() {
                        if (isChecked()) {
                            tagGroup.clearCheck();
                        } else {
                            tagGroup.check(getId());
                        }
                    }
                };
                radioButton.setText(type.name);
                radioButton.setId(type.id);
                // In edit mode the post's existing type starts checked.
                radioButton.setChecked(tieTypeId == type.id);
                radioButton.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
                radioButton.setBackgroundResource(R.drawable.tag_button);
                radioButton.setPadding(paddingH, paddingV, paddingH, paddingV);
                radioButton.setTextColor(getResources().getColorStateList(R.color.tag_text_color));
                radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                RadioGroup.LayoutParams rbParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
                rbParams.gravity = Gravity.CENTER;
                rbParams.topMargin = DisplayUtil.dip2px(this, 5);
                rbParams.rightMargin = rbParams.topMargin;
                tagGroup.addView(radioButton, rbParams);
            }
            tagGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    tieTypeId = checkedId;
                }
            });


        } else {
            tagLayout.setVisibility(View.GONE);
        }

        publishButton = findViewById(R.id.btn_publish);
        publishButton.setOnClickListener(this);
        picButton = findViewById(R.id.btn_pic);
        View picLayout = findViewById(R.id.btn_pic_layout);
        picLayout.setOnClickListener(this);
        emoticonButton = findViewById(R.id.btn_emoticon);
        emoticonLayout = findViewById(R.id.btn_emoticon_layout);
        emoticonLayout.setOnClickListener(this);
        picNumText = (TextView) findViewById(R.id.pic_num);
        resButton = findViewById(R.id.btn_res);
        View resLayout = findViewById(R.id.btn_res_layout);
        resLayout.setOnClickListener(this);
        // Replies cannot attach resources, so the resource button is hidden when postId is above
        // 0.
        resLayout.setVisibility(postId > 0 ? View.GONE : View.VISIBLE);
        resNumText = (TextView) findViewById(R.id.res_num);
        topicLayout = findViewById(R.id.btn_topic_layout);
        topicLayout.setOnClickListener(this);
        topicButton = findViewById(R.id.btn_topic);

        // A topic passed in is fixed: the topic button is hidden and the watcher will not let the
        // span be removed.
        if (topic != null) {
            allowTopicReplace = false;
            topicLayout.setVisibility(View.GONE);
        }

        if(fansGroup){
            resLayout.setVisibility(View.GONE);
            topicLayout.setVisibility(View.GONE);
        }

        if (postId > 0) {
            topicLayout.setVisibility(View.GONE);
        }

        // The selection panel starts hidden; the show*Panel methods reveal it and attach the
        // matching adapter.
        selectedHolder = findViewById(R.id.selected_holder);
        selectedHolder.setVisibility(View.GONE);
        selectedHint = (TextView) findViewById(R.id.selected_hint);
        selectedView = (RecyclerView) findViewById(R.id.selected_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        selectedView.setLayoutManager(layoutManager);
        int space = DisplayUtil.dip2px(this, 6);
        selectedView.addItemDecoration(new SpaceItemDecoration(space));

        // The two adapters are created once and swapped on selectedView by showImagePanel and
        // showResourcePanel.
        imageAdapter = new ImageAdapter();
        resourceAdapter = new ResourceAdapter();

        // The filters cut typing or pasting at 20 and 2000 characters with a toast;
        // validateAndPublish checks the same limits again.
        titleEdit.setFilters(new InputFilter[]{new MaxLengthInputFilter(this, 20, "标题不能大于20个字")});
        contentEdit.setFilters(new InputFilter[]{new MaxLengthInputFilter(this, 2000, "内容不能大于2000个字")});

        // The keyboard is inferred from height changes of contentHolder: a shrink from 1200 to 700
        // pixels closes any selection panel and, on small screens, hides the tag row, while
        // growing back shows the tags again.
        contentEdit.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                int currentHeight = contentHolder.getHeight();
                if (currentHeight < lastLayoutHeight) {// 键盘弹起 0>1
                    // hideSelectionPanel also asks for the keyboard on contentEdit after 200 ms.
                    hideSelectionPanel();
                }

                // The first layout pass compares against 0, so on small screens it counts as a
                // grow and calls showTagLayout, which shows tags only if there are any.
                if (smallScreen) {
                    if (currentHeight < lastLayoutHeight) {// 键盘弹起 0>1
                        hideTagLayout();
                    } else if (currentHeight > lastLayoutHeight) {//键盘隐藏 1>0
                        showTagLayout();
                    }
                }

                lastLayoutHeight = currentHeight;
            }
        });

        // The emoticon button is offered only while the content box has focus, since emoticons are
        // inserted only into contentEdit.
        contentEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    emoticonLayout.setVisibility(View.VISIBLE);
                } else {
                    emoticonLayout.setVisibility(View.GONE);
                }
            }
        });

        // The emoticon packs are built before the pager adapter that shows them is created.
        EmoticonManager.buildPacks();
        emoticonPager = (ViewPager) findViewById(R.id.emoticon_pager);
        emoticonAdapter = new EmoticonPagerAdapter(getSupportFragmentManager(), this);
        emoticonPager.setAdapter(emoticonAdapter);
    }

    /**
     * The dialog is built once, with the forumId current at that moment as its starting choice; a
     * later pick updates forumId and the menu text, and its messages are shown as toasts.
     */
    private void showForumDialog(){
        if(forumDialog == null){
            forumDialog = new ForumChooseDialog(hostActivity, R.style.version_dialog, forumList, forumId, changeForumInfo);
            forumDialog.setListener(new ForumChooseDialog.OnForumSelectListener() {
                @Override
                public void onForumSelected(int position, Forum forum) {
                    if(forum != null) {
                        forumId = forum.id;
                        forumMenuText.setText(forum.name);
                    }
                }

                @Override
                public void showMessage(String msg) {
                    if(!StringUtil.isEmpty(msg)){
                        ToastUtil.showToast(WritePostActivity.this, msg);
                    }
                }
            });
        }

        forumDialog.show();
    }

    /**
     * Loads up to 100 forums from page 1 into forumList. When the forum may be changed but none is
     * chosen, it chooses a default, shows it, and opens the chooser.
     */
    private void loadForums(){
        ServiceRegistry.getCacheStore().getForumList(1, 100, new ValueCallback2<ForumList>() {
            @Override
            public boolean isCancelled() {
                return isFinishing();
            }

            @Override
            public void onSuccess2(ForumList result2) {
                // The activity may be closing by the time the result arrives; returning here
                // leaves the views alone.
                if (isFinishing()) return;
                try {
                    if (result2 != null && result2.items != null && result2.items.size() > 0) {
                        forumList.addAll(result2.items);
                    }
                    if(canChangeForum && forumId < 1){
                        //选择默认论坛
                        Forum def = null;
                        for (Forum f : forumList) {
                            // The forum named "矿工灌水" is preferred as the default; otherwise the
                            // first forum in the list is taken.
                            if(f.name.equals("矿工灌水")){
                                def = f;
                                break;
                            }
                        }

                        // With an empty list, get(0) throws an IndexOutOfBoundsException that the
                        // catch below swallows, so no default is set and no dialog opens.
                        if(def == null){
                            def = forumList.get(0);
                        }

                        if(def != null){
                            forumMenuText.setText(def.name);
                            forumId = def.id;
                        }

                        showForumDialog();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            // On failure the list stays empty and forumId stays unset, so the user must still pick
            // a forum before the server will allow posting.
            @Override
            public void onFailure(int stateCode, String msg) {

            }
        });
    }

    /**
     * Works only when some view has focus and a window token; otherwise it does nothing.
     */
    private void hideKeyboard() {
        //隐藏键盘
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            InputMethodManager inputMethodMgr = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodMgr.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Focuses the title box, or the content box when the title is hidden, and opens the keyboard
     */
    public void focusAndShowKeyboard() {
        EditText focusEdit;
        if (titleEdit.getVisibility() == View.VISIBLE)
            focusEdit = titleEdit;
        else
            focusEdit = contentEdit;
        focusEdit.setFocusable(true);
        focusEdit.setFocusableInTouchMode(true);
        focusEdit.requestFocus();
        final EditText focusEditFinal = focusEdit;
        // The keyboard is requested 200 ms after the focus request, from a Timer thread rather
        // than the UI thread.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) focusEditFinal.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(focusEditFinal, 0);
            }
        }, 200);
    }

    /**
     * Hides the keyboard and, 100 ms later, marks only the image button selected, resets the
     * emoticon icon, shows the panel with the image adapter and scrolls to its last item, which is
     * the add tile while fewer than 9 images are chosen.
     */
    private void showImagePanel() {
        hideKeyboard();
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                picButton.setSelected(true);
                resButton.setSelected(false);
                emoticonButton.setSelected(false);
                ((ImageView) emoticonButton).setImageResource(R.drawable.emoticon_btn_icon);

                emoticonPager.setVisibility(View.GONE);
                selectedHolder.setVisibility(View.VISIBLE);
                selectedView.setAdapter(imageAdapter);
                selectedView.scrollToPosition(imageAdapter.getItemCount() - 1);
                updateImageCount();
            }
        }, 100);
    }

    /**
     * Hides the keyboard at once and switches the emoticon icon to the input icon, which shows
     * that tapping again returns to typing; after 200 ms it shows the emoticon pager and hides the
     * image and resource panel.
     */
    private void showEmoticonPanel() {
        hideKeyboard();
        ((ImageView) emoticonButton).setImageResource(R.drawable.input_icon);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                emoticonButton.setSelected(true);
                picButton.setSelected(false);
                resButton.setSelected(false);

                emoticonPager.setVisibility(View.VISIBLE);
                selectedHolder.setVisibility(View.GONE);
            }
        }, 200);
    }

    /**
     * Same steps as showImagePanel, but for the resource adapter, the resource button and the
     * resource count.
     */
    private void showResourcePanel() {
        hideKeyboard();
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                picButton.setSelected(false);
                emoticonButton.setSelected(false);
                ((ImageView) emoticonButton).setImageResource(R.drawable.emoticon_btn_icon);
                resButton.setSelected(true);

                emoticonPager.setVisibility(View.GONE);
                selectedHolder.setVisibility(View.VISIBLE);
                selectedView.setAdapter(resourceAdapter);
                selectedView.scrollToPosition(resourceAdapter.getItemCount() - 1);
                updateResourceCount();
            }
        }, 100);
    }

    /**
     * Shows the tag row again only when there are post types to show.
     */
    private void showTagLayout() {
        if (postTypes != null && postTypes.size() > 0)
            tagLayout.setVisibility(View.VISIBLE);
    }

    private void hideTagLayout() {
        tagLayout.setVisibility(View.GONE);
    }

    /**
     * Clears all three toolbar selections and both panels, restores the emoticon icon, and 200 ms
     * later brings the keyboard back for the content box; it is used both for toolbar toggles and
     * when the keyboard appears.
     */
    private void hideSelectionPanel() {
        picButton.setSelected(false);
        resButton.setSelected(false);
        emoticonButton.setSelected(false);
        selectedHolder.setVisibility(View.GONE);

        emoticonPager.setVisibility(View.GONE);
        ((ImageView) emoticonButton).setImageResource(R.drawable.emoticon_btn_icon);

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showKeyboardFor(contentEdit);
            }
        }, 200);
    }

    /**
     * Asks the input method to show the keyboard for the given box; a null box is ignored.
     */
    public void showKeyboardFor(EditText editText) {
        if (editText == null)
            return;

        InputMethodManager inputManager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(editText, 0);
    }

    /**
     * Opens the resource search in select mode, starting from the map base type; the chosen
     * resource returns through request code 3.
     */
    private void openResourceSearch() {
        Intent postsIntent = new Intent(this, McResourceSearchActivity.class);
        postsIntent.putExtra("baseTypeId", McResourceBaseTypeEnums.Map.getCode());
        postsIntent.putExtra("selectMode", true);
        startActivityForResult(postsIntent, 3);
    }

    /**
     * Opens topic search for the current forum; the chosen topic returns through request code 4.
     */
    private void openTopicSearch() {
        Intent postsIntent = new Intent(this, TopicSearchActivity.class);
        postsIntent.putExtra("forumId", forumId);
        startActivityForResult(postsIntent, 4);
    }

    /**
     * Refuses once 9 images are chosen; otherwise offers camera or album in a reusable action
     * sheet.
     */
    public void showImagePicker() {
        if (imagePaths.size() >= 9) {
            ToastUtil.showToast(getApplicationContext(), String.format(getResources().getString(R.string.toast_topic_detail_add_nomore_pic), 9));
            return;
        }
        if (actionSheet == null)
            actionSheet = new ActionSheet(this);

        actionSheet.show(null,
                new String[]{getResources().getString(R.string.take_picture), getResources().getString(R.string.pick_from_album)},
                new ActionSheetCallbacks.ItemSelectListener<Integer>() {

                    @Override
                    public void onItemSelected(Integer index) {
                        // Item 0 is the camera: without the camera permission it returns after the
                        // permission request and leaves the sheet open.
                        if (index == 0) {
                            String permission = Manifest.permission.CAMERA;
                            if (!McLauncherUtil.checkAndRequestPermission(WritePostActivity.this, permission, new int[]{204})) {
                                return;
                            }
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // The photo is written to external storage under mctools/user, and the
                            // folder is created when missing.
                            File path = new File(Environment.getExternalStorageDirectory(), "mctools/user");
                            if (!path.exists())
                                path.mkdirs();

                            // A timestamp file name keeps each photo separate; onActivityResult
                            // case 2 finds it by the same name.
                            cameraFileName = String.valueOf(System.currentTimeMillis());
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path, cameraFileName)));
                            // When no camera app can take the intent, the exception is ignored and
                            // nothing further happens.
                            try {
                                startActivityForResult(intent, 2);
                            } catch (ActivityNotFoundException e) {
                            }

                        } else if (index == 1) {
                            // Item 1 is the album, which needs storage permission before
                            // ImgFileListActivity opens.
                            String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                            if (!McLauncherUtil.checkAndRequestPermission(WritePostActivity.this, permission, new int[0])) {
                                return;
                            }
                            openImageFileList();
                        }
                        // Reached after a camera launch or an album launch; the two permission
                        // early returns leave the sheet open.
                        actionSheet.dismiss();
                    }
                });

    }

    /**
     * Out-of-range positions are ignored. The preview gets the current list as both the selected
     * list and the full list and uses request code 0, so its result replaces imagePaths just as
     * the album result does.
     */
    private void openImagePreview(int position) {
        if (position >= 0 && position < imagePaths.size()) {
            Intent intent = new Intent(hostActivity, PreviewImageActivity.class);
            Bundle b = new Bundle();
            b.putStringArrayList("filelist", imagePaths);
            b.putStringArrayList("allfilelist", imagePaths);
            intent.putExtra("pickNum", imagePaths.size());
            intent.putExtra("filelist", b);
            intent.putExtra("pos", position);
            startActivityForResult(intent, 0);
        }
    }

    /**
     * Opens the detail page for the resource at the given position, using its base type and id.
     */
    private void openResourceDetail(int position) {
        McResources resource = resourceList.get(position);
        if (resource == null)
            return;

        ResourceDetailActivity.openDetail(this, resource.getBaseTypeId(), resource.getId());
    }

    /**
     * Passes the current selection and the limit of 9 to the album picker; the result arrives
     * under request code 0.
     */
    private void openImageFileList() {
        Intent intent = new Intent(this, ImgFileListActivity.class);
        Bundle b = new Bundle();
        b.putStringArrayList("filelist", imagePaths);
        intent.putExtra("filelist", b);
        intent.putExtra("pickNum", 9);
        startActivityForResult(intent, 0);
    }

    /**
     * Example: with 3 images the badge reads "3" and the hint reads "已选3张图片，还剩6张可选"; with 0 images
     * the badge is hidden.
     */
    public void updateImageCount() {
        if (imagePaths.size() > 0) {
            picNumText.setText(String.valueOf(imagePaths.size()));
            picNumText.setVisibility(View.VISIBLE);
        } else {
            picNumText.setVisibility(View.GONE);
        }

        String text = String.format("已选%d张图片，还剩%d张可选", imagePaths.size(), 9 - imagePaths.size());
        selectedHint.setText(text);
    }

    /**
     * Example: with 2 resources the badge reads "2" and the hint reports 3 more may be chosen, out
     * of 5. It shares selectedHint with updateImageCount, so the last caller's text shows.
     */
    public void updateResourceCount() {
        if (resourceList.size() > 0) {
            resNumText.setText(String.valueOf(resourceList.size()));
            resNumText.setVisibility(View.VISIBLE);
        } else {
            resNumText.setVisibility(View.GONE);
        }

        String text = String.format("已选%d个资源，还剩%d个可选", resourceList.size(), 5 - resourceList.size());
        selectedHint.setText(text);
    }

    /**
     * Asks the server whether this user may publish, then continues the chain with uploadImages or
     * a submit call; a refusal or failure shows its message and re-enables publishing.
     */
    private void checkBeforeSubmit() {
        if (hostActivity == null)
            return;

        // A postId below 0 means a new post or an edit; the edit sends the old post id, and a new
        // post sends 0.
        if (postId < 0) {
            long oldPostId = editingPost != null ? editingPost.id : 0;
            ServiceRegistry.getCacheStore().canSubmitPost(forumId, oldPostId, new ValueCallback2<PostCanComment>() {
                @Override
                public boolean isCancelled() {
                    return isFinishing();
                }

                @Override
                public void onSuccess2(PostCanComment result) {
                    if (hostActivity == null || isFinishing())
                        return;

                    if (result != null) {
                        // Code 1 means publishing is allowed; the result is kept for its token and
                        // upload flag.
                        if (result.canSubmitCode == 1) {
                            commentPermission = result;

                            // Only local paths are uploaded, since entries beginning with "http"
                            // are already on the server; example: one remote and two local images
                            // uploads just the two local files.
                            ArrayList<String> localPaths = new ArrayList<String>();
                            if (imagePaths.size() > 0) {
                                for (String path : imagePaths) {
                                    if (!path.startsWith("http"))
                                        localPaths.add(path);
                                }
                            }
                            // With nothing to upload, submitPost runs straight away and
                            // uploadedImages stays null.
                            if (localPaths.size() > 0)
                                uploadImages(localPaths);
                            else
                                submitPost();
                        } else if (result.canSubmitMsg != null) {
                            canSubmit = true;
                            publishProgress.setVisibility(View.GONE);

                            ToastUtil.showToast(hostActivity, result.canSubmitMsg);
                        }
                    }
                }

                @Override
                public void onFailure(int errorCode, String msg) {
                    if (hostActivity == null || isFinishing())
                        return;

                    canSubmit = true;
                    publishProgress.setVisibility(View.GONE);

                    ToastUtil.showToast(hostActivity, msg);
                }
            });
        } else {
            // Reply path: the permission check also takes the id of the user being replied to.
            ServiceRegistry.getCacheStore().getPostCanComment(postId, replyUserId, new ValueCallback2<ApiResponse<PostCanComment>>() {
                @Override
                public boolean isCancelled() {
                    return isFinishing();
                }

                @Override
                public void onSuccess2(final ApiResponse<PostCanComment> response) {
                    if (isFinishing())
                        return;

                    // An unsuccessful response, or one without a result, re-enables publishing and
                    // shows the server message.
                    if (!response.isSuccess() || response.getResult() == null) {
                        canSubmit = true;
                        publishProgress.setVisibility(View.GONE);

                        ToastUtil.showToast(getApplicationContext(), response.getMsg());
                    } else {
                        commentPermission = response.getResult();
                        // Unlike the post branch, every entry in imagePaths is uploaded here with
                        // no "http" filter.
                        if (response.getResult().canSubmitCode == 1) {
                            if (imagePaths.size() > 0)
                                uploadImages(imagePaths);
                            else
                                submitComment();
                        } else {
                            canSubmit = true;
                            publishProgress.setVisibility(View.GONE);

                            ToastUtil.showToast(getApplicationContext(), response.getResult().canSubmitMsg);
                        }
                    }
                }

                @Override
                public void onFailure(int stateCode, final String msg) {
                    if (hostActivity == null || isFinishing())
                        return;

                    canSubmit = true;
                    publishProgress.setVisibility(View.GONE);
                    ToastUtil.showToast(getApplicationContext(), msg);
                }
            });
        }
    }

    /**
     * The parameter hides the imagePaths field, so only the list passed in is uploaded. The
     * numbers 800 and 4 and the permission's isTiePrevious flag are handed to the upload as they
     * are, and uploadHandler receives progress messages.
     */
    private void uploadImages(ArrayList<String> imagePaths) {
        if (hostActivity == null)
            return;

        if (imagePaths == null || imagePaths.size() == 0)
            return;

        ServiceRegistry.getCacheStore().uploadImages(commentPermission.isTiePrevious, 800, 4, imagePaths, uploadHandler, new ValueCallback2<ContributeUploadImagesResult>() {
            @Override
            public boolean isCancelled() {
                return isFinishing();
            }

            @Override
            public void onSuccess2(ContributeUploadImagesResult result) {
                if (hostActivity == null || isFinishing())
                    return;

                // The uploaded image items become what the submit call sends; postId picks the
                // reply or the post submit.
                uploadedImages = result.getDataItems();

                if (postId > 0) {
                    submitComment();
                } else {
                    submitPost();
                }
            }

            @Override
            public void onFailure(int errorNum, String msg) {
                if (hostActivity == null || isFinishing())
                    return;

                canSubmit = true;
                publishProgress.setVisibility(View.GONE);

                ToastUtil.showToast(hostActivity, msg);
            }
        });
    }

    /**
     * Created while the activity is being built on the UI thread, so it handles the upload
     * progress messages on that thread's looper.
     */
    private Handler uploadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (hostActivity == null)
                return;

            // upload progress is parsed but not shown
            int numId = msg.what;
            String[] showNums = ((String) msg.obj).split(",");
        }
    };

    /**
     * Sends either an edit of editingPost or a new post. On success it hides the progress view,
     * shows the server message and finishes with RESULT_OK, or, for posts opened from the hot
     * list, opens the new post.
     */
    private void submitPost() {
        if (hostActivity == null)
            return;

        // The token sent is obtained by passing the permission result's token through
        // XorCipher.decrypt with the text from XorTextUtil.
        String userToken = XorCipher.decrypt(commentPermission.selbezoToken, XorTextUtil.getDecodedText());
        if (editingPost != null) {
            // Only resources without the "post" tag go out as new ones; removed originals travel
            // separately in deletedResources, and removed images in deletedImageIds.
            ArrayList<McResources> reses = new ArrayList<>();
            if (resourceList.size() > 0) {
                for (McResources res : resourceList) {
                    if (!"post".equals(res.getExt1()))
                        reses.add(res);
                }
            }
            ServiceRegistry.getCacheStore().editPost(userToken, forumId, editingPost.id, tieTypeId, postTitle, postContent, uploadedImages, reses, deletedImageIds, deletedResources, new ValueCallback2<ApiResponse>() {
                @Override
                public boolean isCancelled() {
                    return isFinishing();
                }

                @Override
                public void onSuccess2(ApiResponse result) {
                    if (hostActivity == null || isFinishing())
                        return;

                    canSubmit = true;
                    publishProgress.setVisibility(View.GONE);
                    postContent = null;

                    ToastUtil.showToast(getApplicationContext(), result.getMsg());
                    setResult(Activity.RESULT_OK);

                    finish();
                }

                @Override
                public void onFailure(int errorCode, String msg) {
                    if (hostActivity == null || isFinishing())
                        return;

                    canSubmit = true;
                    publishProgress.setVisibility(View.GONE);

                    ToastUtil.showToast(hostActivity, msg);
                }

            });
        } else {
            // New post: the fan-group flag, the forum, the tag, the text, the uploaded images and
            // every chosen resource are sent together.
            ServiceRegistry.getCacheStore().submitPost(userToken, fansGroup, forumId, tieTypeId, postTitle, postContent, uploadedImages, resourceList, new ValueCallback2<ApiResponse<Map<String, Long>>>() {
                @Override
                public boolean isCancelled() {
                    return isFinishing();
                }

                @Override
                public void onSuccess2(ApiResponse<Map<String, Long>> result) {
                    if (hostActivity == null || isFinishing())
                        return;

                    // A different statistics event is logged for fan-group posts, posts started
                    // from the hot list, and ordinary posts.
                    if(fansGroup){
                        StatisticsUtil.onEvent(WritePostActivity.this, "vfans_write_post_success", (String) null);
                    } else if(fromHot){
                        StatisticsUtil.onEvent(WritePostActivity.this, "write_post_from_hot_success", (String) null);
                    } else {
                        StatisticsUtil.onEvent(WritePostActivity.this, "write_post_success", (String) null);
                    }

                    canSubmit = true;
                    publishProgress.setVisibility(View.GONE);
                    postContent = null;
                    ToastUtil.showToast(getApplicationContext(), result.getMsg());

                    //热门发帖
                    if(fromHot) {
                        // For hot-list posts, the returned "tieId" opens the new post's detail
                        // page; without it the screen just finishes with RESULT_OK.
                        Map<String,Long> postMap = result.getResult();
                        if(postMap == null || postMap.get("tieId") == null) {
                            setResult(Activity.RESULT_OK);
                            finish();
                        } else {
                            // The id is passed on to TopicDetailActivity as a string.
                            String postId = String.valueOf(postMap.get("tieId"));

                            Intent intent = new Intent(hostActivity, TopicDetailActivity.class);
                            intent.putExtra("postId", postId);
                            intent.putExtra("forumId",forumId);
                            startActivity(intent);
                            // Finishing is delayed by 200 ms after starting the detail page, and
                            // skipped if the activity is already finishing.
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if(!isFinishing()) {
                                        finish();
                                    }
                                }
                            }, 200);


                        }

                    } else {
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                }

                @Override
                public void onFailure(int errorCode, String msg) {
                    if (hostActivity == null || isFinishing())
                        return;

                    canSubmit = true;
                    publishProgress.setVisibility(View.GONE);

                    ToastUtil.showToast(hostActivity, msg);
                }
            });
        }
    }

    /**
     * Sends the reply with the uploaded images and the answered comment id, and returns the new
     * comment id to the caller.
     */
    private void submitComment() {
        // Returns without sending only when the content is empty and uploadedImages exists but
        // holds no items.
        if (StringUtil.isEmpty(postContent) && uploadedImages != null && uploadedImages.size() < 1)
            return;

        // With no network, a toast is shown and no request is sent.
        if (NetToolUtil.isNetworkAvailable(this)) {
            // Unlike submitPost, the permission token is passed here as it was received, without
            // decryption.
            ServiceRegistry.getCacheStore().publishComment(1, postId, postContent, commentPermission.selbezoToken, uploadedImages, new ValueCallback2<ApiResponse<CommentId>>() {
                @Override
                public boolean isCancelled() {
                    return isFinishing();
                }

                @Override
                public void onSuccess2(final ApiResponse<CommentId> response) {
                    if (isFinishing())
                        return;

                    if (response.isSuccess()) {
                        StatisticsUtil.onEvent(WritePostActivity.this, "post_addcomment_success", (String) null);
                        ToastUtil.showToast(getApplicationContext(), response.getMsg());

                        // The result carries the new comment's id and whether images were
                        // attached, so the calling screen can update.
                        Intent data = new Intent();
                        data.putExtra("commentId", response.getResult().tieCmtId);
                        data.putExtra("hasImage", uploadedImages != null && uploadedImages.size() > 0);

                        if (uploadedImages != null) uploadedImages.clear();
                        if (imagePaths != null) imagePaths.clear();
                        hideKeyboard();

                        setResult(Activity.RESULT_OK, data);
                        finish();
                    } else {
                        canSubmit = true;
                        publishProgress.setVisibility(View.GONE);
                        ToastUtil.showToast(getApplicationContext(), response.getMsg());
                    }
                }

                @Override
                public void onFailure(int stateCode, String msg) {
                    if (hostActivity == null || isFinishing())
                        return;

                    canSubmit = true;
                    publishProgress.setVisibility(View.GONE);
                    ToastUtil.showToast(getApplicationContext(), msg);
                }
            }, new long[]{commentId});
        } else {
            ToastUtil.showToast(getApplicationContext(), getString(R.string.connect_net));
        }
    }

    /**
     * Checks the inputs for the current mode and the VIP emoticon limit, converts the content to
     * markup, then locks publishing, shows progress and starts checkBeforeSubmit.
     */
    private void validateAndPublish() {
        // While a submit is in flight, a second tap only shows a "please wait" toast for reply or
        // post.
        if (!canSubmit) {
            if (postId > 0) {
                ToastUtil.showToast(hostActivity, "正在回帖中，请稍候...");
            } else {
                ToastUtil.showToast(hostActivity, "正在发帖中，请稍候...");
            }
            return;
        }

        // New posts and edits need a title: for example, a 4-character title fails the usual
        // 5-character minimum but passes the 2-character fan-group minimum.
        if (postId < 1) {
            postTitle = titleEdit.getText().toString();

            if (StringUtil.isEmpty(postTitle)) {
                ToastUtil.showToast(this, "请输入标题");
                return;
            } else if (fansGroup) {
                if (postTitle.length() < 2) {
                    ToastUtil.showToast(this, "标题不能少于2个字");
                    return;
                }
            } else {
                if (postTitle.length() < 5) {
                    ToastUtil.showToast(this, "标题不能少于5个字");
                    return;
                }
            }
            if (postTitle.length() > 20) {
                ToastUtil.showToast(this, "标题不能大于20个字");
                return;
            }

            // Content is checked after blank lines are collapsed, so a text padded with empty
            // lines is measured without them.
            postContent = contentEdit.getText().toString();
            postContent = ContributeHelper.collapseBlankLines(postContent);

            if (StringUtil.isEmpty(postContent)) {
                ToastUtil.showToast(this, "请输入内容");
                return;
            }

            if (postContent.length() < 10) {
                ToastUtil.showToast(this, "内容不能少于10个字");
                return;
            }

            if (postContent.length() > 2000) {
                ToastUtil.showToast(this, "内容不能大于2000个字");
                return;
            }
        } else {
            // A reply needs at least 5 characters or at least one image; example: "ok" with one
            // picture passes, while "ok" alone is refused.
            if (contentEdit.getText() != null)
                postContent = contentEdit.getText().toString();
            postContent = ContributeHelper.collapseBlankLines(postContent);

            if (imagePaths.size() < 1 && (StringUtil.isEmpty(postContent) || postContent.length() < 5)) {
                ToastUtil.showToast(getApplicationContext(), "请输入回复内容至少5个字或上传图片");
                return;
            }
        }

        // Counted on the live editor text; a count above 9 VIP emoticons is refused.
        int vipEmoCount = EmoticonManager.getInstance().countVipEmoticons(contentEdit.getText());
        if (vipEmoCount > 9) {
            ToastUtil.showToast(getApplicationContext(), String.format("每个帖子最多支持%d个会员表情", 9));
            return;
        }
        // The content sent is rebuilt from the editor's spans as markup, not from the collapsed
        // string that was checked above.
        postContent = TopicSpanHelper.spansToMarkup(contentEdit.getText()).toString();

        // Publishing is locked before the request starts; each error path in the chain unlocks it.
        canSubmit = false;
        hideKeyboard();

        publishProgress.setVisibility(View.VISIBLE);

        checkBeforeSubmit();
    }

    /**
     * Applies picker results by request code: 0 is the album or preview list, 2 the camera photo,
     * 3 a chosen resource, 4 a chosen topic.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0:
                // Code 0 replaces the whole image list with the returned "filelist" whenever data
                // comes back, whatever the result code.
                if (data != null) {
                    Bundle b = data.getBundleExtra("filelist");
                    imagePaths.clear();
                    imagePaths.addAll(b.getStringArrayList("filelist"));
                    imageAdapter.notifyDataSetChanged();
                    showImagePanel();
                }
                // When the selection ends up empty, the panel is closed and the keyboard comes
                // back.
                if (imagePaths.size() == 0)
                    hideSelectionPanel();
                break;
            case 2:
                if (resultCode == RESULT_OK) {
                    // The photo path is rebuilt from cameraFileName; if the camera app saved
                    // nothing there, a toast is shown and the method returns.
                    File file = new File(Environment.getExternalStorageDirectory(), "mctools/user/" + cameraFileName);
                    if (!file.exists()) {
                        ToastUtil.showToast(getApplicationContext(), getString(R.string.file_not_found));
                        return;
                    }
                    // The photo is added only while fewer than 9 images are chosen, but the panel
                    // opens either way.
                    if (imagePaths.size() < 9) {
                        imagePaths.add(file.toString());
                        imageAdapter.notifyDataSetChanged();
                    }
                    showImagePanel();
                }
                if (imagePaths.size() == 0)
                    hideSelectionPanel();
                break;
            case 3:
                if (resultCode == RESULT_OK) {
                    McResources res = (McResources) data.getSerializableExtra("selectedData");

                    // The chosen resource is added only while fewer than 5 are chosen.
                    if (res != null && resourceList.size() < 5) {
                        resourceList.add(res);
                        resourceAdapter.notifyDataSetChanged();
                    }
                    showResourcePanel();
                }
                if (resourceList.size() == 0)
                    hideSelectionPanel();
                break;
            case 4:
                if (resultCode == RESULT_OK) {
                    MTopic postTopic = (MTopic) data.getSerializableExtra("selectedTopic");
                    if (postTopic != null) {
                        this.topic = postTopic;

                        CharSequence editable = contentEdit.getText();
                        // An existing topic span is replaced by the new topic; otherwise the topic
                        // is inserted at the current selection.
                        if (TopicSpanHelper.hasTopicSpanInRange(editable, 0, editable.length())) {
                            // The watcher is detached around these setText calls; otherwise it
                            // would see the topic span change and put the old text back.
                            contentEdit.removeTextChangedListener(contentWatcher);
                            Context appId = null;
                            contentEdit.setText(TopicSpanHelper.replaceTopicSpans(appId, editable, postTopic));
                            contentEdit.addTextChangedListener(contentWatcher);
                        } else {
                            contentEdit.removeTextChangedListener(contentWatcher);
                            Context appId = null;
                            int start = contentEdit.getSelectionStart();
                            int end = contentEdit.getSelectionEnd();
                            contentEdit.setText(TopicSpanHelper.insertTopic(appId, editable, start, end, postTopic));
                            contentEdit.addTextChangedListener(contentWatcher);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Toolbar clicks: each panel button opens its picker when nothing is chosen yet, and otherwise
     * toggles its panel.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_publish:
                validateAndPublish();
                break;
            case R.id.btn_pic_layout:
                if (imagePaths.size() == 0) {
                    showImagePicker();
                } else {
                    boolean selected = picButton.isSelected();
                    if (selected) {
                        hideSelectionPanel();
                    } else {
                        showImagePanel();
                    }
                }
                break;
            // The emoticon button always toggles, since there is nothing to pick first; each click
            // is also logged as a statistics event.
            case R.id.btn_emoticon_layout:
                StatisticsUtil.onEvent(hostActivity, "emoticon_btn_click", (String) null);
                boolean selected = emoticonButton.isSelected();
                if (selected) {
                    hideSelectionPanel();
                } else {
                    showEmoticonPanel();
                }
                break;
            case R.id.btn_res_layout:
                if (resourceList.size() == 0) {
                    openResourceSearch();
                } else {
                    boolean resSelected = resButton.isSelected();
                    if (resSelected) {
                        hideSelectionPanel();
                    } else {
                        showResourcePanel();
                    }
                }
                break;
            case R.id.btn_topic_layout:
                openTopicSearch();
                break;
            default:
                break;
        }
    }

    /**
     * Delete key from the emoticon panel: an emoticon code ending just before the cursor is
     * removed as a whole. Example: in "hi[a_b]" with the cursor at 7, the "[" at 2 is found and
     * positions 2 to 7 are deleted, leaving "hi".
     */
    @Override
    public boolean onBackspace(boolean fromEmoticonLayout) {
        if (fromEmoticonLayout) {
            try {
                EditText editText = contentEdit;
                int idx = editText.getSelectionStart();
                String text = editText.getText().toString();
                String subText = idx < text.length() ? text.substring(0, idx) : text;
                boolean deletedSpecial = false;

                // When the character before the cursor is not "]", or no "[" comes before it, one
                // character is deleted instead.
                if (idx > 0 && "]".equals(text.substring(idx - 1, idx))) {
                    int found = subText.lastIndexOf("[");
                    if (found >= 0 && found < idx) {
                        editText.getText().delete(found, idx);
                        deletedSpecial = true;
                    }
                }

                if (!deletedSpecial && idx > 0) {
                    editText.getText().delete(idx - 1, idx);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Always returns false.
        return false;
    }

    /**
     * Inserts "[group_emoticon]" as a span at the cursor, then re-spans the whole content and puts
     * the cursor back at the end of the insert; VIP emoticons are refused once 9 are already
     * present.
     */
    @Override
    public void onEmoticonSelected(EmoticonGroup group, Emoticon emoticon) {
        try {
            if (emoticon != null && emoticon.name != null) {
                EditText editText = contentEdit;
                // The VIP pack is recognised only by its group name "VIP表情".
                boolean isVipPack = group.name.equals("VIP表情");

                // With 9 VIP emoticons already present, a tenth is refused with the same limit
                // message that validateAndPublish uses.
                if (isVipPack && EmoticonManager.getInstance().countVipEmoticons(contentEdit.getText()) >= 9) {
                    ToastUtil.showToast(getApplicationContext(), String.format("每个帖子最多支持%d个会员表情", 9));
                    return;
                }

                int selectionStart = editText.getSelectionStart();
                String name = String.format("[%s_%s]", group.name, emoticon.name);
                boolean appId = MyApplication.getInstance().isVip();
                SpannableString insert = EmoticonManager.getInstance().toSpannable(this, name, appId);
                if (insert != null && insert.length() > 0)
                    editText.getText().replace(selectionStart, selectionStart, insert, 0, insert.length());

                // re-apply emoticon spans to the whole text
                int selectionEnd = editText.getSelectionStart();
                contentEdit.setText(EmoticonManager.getInstance().toSpannable(hostActivity, editText.getText(), MyApplication.getInstance().isVip()));
                // The cursor saved just after the insert is restored once the text has been
                // re-spanned.
                contentEdit.setSelection(selectionEnd);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Back never leaves directly; it hides the keyboard and asks for confirmation first.
     */
    @Override
    public void onBackPressed() {
        hideKeyboard();
        showExitDialog();
    }

    /***
     * 退出帖子编辑
     */
    public void showExitDialog() {
        // Cancel only closes the dialog; confirm closes it and finishes the activity 200 ms later,
        // dropping anything typed.
        final Dialog dialog = new Dialog(this, R.style.loading_dialog);
        LayoutInflater inflater = LayoutInflater.from(this);
        View logoutView = inflater.inflate(R.layout.post_edit_exit_dialog, null);

        logoutView.findViewById(R.id.twice_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        //再次确定
        logoutView.findViewById(R.id.twice_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 200);

            }
        });


        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        dialog.setContentView(logoutView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        dialog.show();
    }

    /**
     * Keeps topic spans whole: a deletion that touches a span either removes the entire span or is
     * undone, depending on allowTopicReplace, and any other edit inside a span is undone.
     */
    class ContentTextWatcher implements TextWatcher {
        /**
         * Copy of the text before the change, used to undo it or to remove a span from it.
         */
        private CharSequence oldText;
        private int updateStart, updateEnd;
        /**
         * Set just before the watcher calls setText itself; the nested callbacks that setText
         * triggers see it and skip, and afterTextChanged clears it.
         */
        private boolean hasChanged;
        private boolean deleted;
        private boolean hasTopicSpans;

        /**
         * Records the replaced range, whether the change is a pure deletion, and whether that
         * range touches a topic span.
         */
        @Override
        public void beforeTextChanged(CharSequence s, int start, int before,
                                      int count) {
            // While the watcher's own setText is running, the snapshot of the real user change is
            // kept.
            if (hasChanged)
                return;

            this.oldText = s.subSequence(0, s.length());

            updateStart = start;
            updateEnd = start + before;

            // count 0 means nothing was inserted, so the change only deleted characters.
            deleted = count == 0;

            // Example: deleting 3 characters starting at 10 checks the range 10 to 13 for topic
            // spans.
            hasTopicSpans = TopicSpanHelper.hasTopicSpanInRange(s, start, start + before);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The callback caused by the watcher's own setText only resets the flag.
            if (hasChanged) {
                hasChanged = false;
                return;
            }

            if (deleted) {
                if (hasTopicSpans) {
                    // A removable topic is deleted as a whole from the old text and the chosen
                    // topic is cleared.
                    if (allowTopicReplace) {
                        hasChanged = true;
                        contentEdit.setText(TopicSpanHelper.removeTopicSpans(oldText, updateStart, updateEnd));
                        topic = null;
                    } else {
                        // A fixed topic cannot be deleted: the old text comes back and the cursor
                        // returns to where the deletion started.
                        hasChanged = true;
                        contentEdit.setText(oldText);
                        contentEdit.setSelection(updateStart);
                    }
                }
            } else {
                // Typing or pasting over a topic span is undone the same way.
                if (hasTopicSpans) {
                    hasChanged = true;
                    contentEdit.setText(oldText);
                    contentEdit.setSelection(updateStart);
                }
            }
        }

    }

    /**
     * Caps a field's length and shows the tip toast whenever input is cut short or refused.
     */
    private class MaxLengthInputFilter implements InputFilter {
        private int maxLength;
        private String tip;
        private Context context;

        public MaxLengthInputFilter(Context context, int maxLength, String tip) {
            this.context = context;
            this.maxLength = maxLength;
            this.tip = tip;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // keep is the room left after the replaced part is removed. Example: max 20, 18
            // characters present, nothing replaced and 5 being inserted gives keep 2, so only the
            // first 2 are accepted.
            int keep = maxLength - (dest.length() - (dend - dstart));
            // No room is left: the whole insert is dropped and the tip is shown.
            if (keep <= 0) {
                toast();
                return "";
            } else if (keep >= end - start) {
                // Returning null tells the framework to accept the input unchanged.
                return null; // keep original
            } else {
                keep += start;
                // A cut that would end on a high surrogate moves back one character so an emoji is
                // not split in half; if that leaves nothing, the insert is dropped.
                if (Character.isHighSurrogate(source.charAt(keep - 1))) {
                    --keep;
                    if (keep == start) {
                        toast();
                        return "";
                    }
                }
                toast();
                return source.subSequence(start, keep);
            }
        }

        private void toast() {
            ToastUtil.showToast(context, tip);
        }
    }

    /**
     * Shows the chosen resources plus a trailing add tile while fewer than 5 are chosen.
     */
    private class ResourceAdapter extends RecyclerView.Adapter {
        @Override
        public ThumbViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createThumbHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindResourceThumb((ThumbViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            // Example: 3 resources give 4 items, the last being the add tile; 5 resources give 5
            // items and no add tile.
            int actualCount = resourceList == null ? 0 : resourceList.size();
            if (actualCount < 5) {
                //因为有一个More选项,这样咱们UI只显示5个资源
                actualCount = actualCount + 1;
            }
            return actualCount < 5 ? actualCount : 5;
        }
    }

    /**
     * Shows the chosen images plus a trailing add tile while fewer than 9 are chosen.
     */
    private class ImageAdapter extends RecyclerView.Adapter {
        @Override
        public ThumbViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createThumbHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindImageThumb((ThumbViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            // Example: 8 images give 9 items, the last being the add tile; 9 images give 9 items
            // and no add tile.
            int actualCount = imagePaths == null ? 0 : imagePaths.size();
            if (actualCount < 9) {
                //因为有一个More选项,这样咱们UI只显示9张图片
                actualCount = actualCount + 1;
            }
            return actualCount < 9 ? actualCount : 9;
        }
    }

    /**
     * Both adapters inflate the same item layout, and viewType is ignored.
     */
    public ThumbViewHolder createThumbHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(WritePostActivity.this).inflate(R.layout.community_recyclerview_item, viewGroup, false);
        return new ThumbViewHolder(view);
    }

    /**
     * A position past the images becomes the add tile that opens the picker; otherwise it shows
     * the image 100 dp high with a width taken from its aspect ratio, and wires preview and
     * remove.
     */
    public void bindImageThumb(ThumbViewHolder holder, final int position) {
        if (position >= imagePaths.size()) {
            holder.removeButton.setVisibility(View.GONE);
            holder.thumbTitle.setVisibility(View.GONE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.thumbImage.getLayoutParams();
            layoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;

            holder.thumbImage.setImageResource(R.drawable.post_add_more_pic_bg);
            holder.thumbImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showImagePicker();
                }
            });
        } else {
            holder.removeButton.setVisibility(View.VISIBLE);
            holder.thumbTitle.setVisibility(View.GONE);

            // Images are 100 dp high, and the width follows the image's own proportions.
            final int height = DisplayUtil.dip2px(WritePostActivity.this, 100);
            int width = RelativeLayout.LayoutParams.WRAP_CONTENT;

            String path = imagePaths.get(position);
            if (path.startsWith("http")) {
                // Remote images take their size from the edited post's image at the same position;
                // example: 400x300 gives a width of 100 dp times 1.33. Without that data the width
                // stays WRAP_CONTENT.
                if (editingPost != null && editingPost.imageList != null && editingPost.imageList.size() > position) {
                    width = (int) (height * ((float) (editingPost.imageList.get(position).width) / editingPost.imageList.get(position).height));
                }
                ((RelativeLayout.LayoutParams) holder.thumbImage.getLayoutParams()).width = width;
                ImageLoader.displayImageFlagged(WritePostActivity.this, path, holder.thumbImage, true);
            } else {
                // inJustDecodeBounds reads only the file's dimensions without decoding its pixels,
                // and those dimensions give the same height-based width.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);

                width = (int) (height * ((float) (options.outWidth) / options.outHeight));
                ((RelativeLayout.LayoutParams) holder.thumbImage.getLayoutParams()).width = width;
                ImageLoader.displayFileFlagged(WritePostActivity.this, new File(path), holder.thumbImage, width, height, true, null);
            }

            // position is the value captured at bind time; notifyDataSetChanged after each removal
            // rebinds the items, so the captured positions are refreshed.
            holder.thumbImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openImagePreview(position);
                }
            });

            holder.removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removing a remote image records its tieImageId by matching the URL suffix
                    // against the edited post's images; failures while matching are caught and
                    // printed.
                    String path = imagePaths.remove(position);
                    if (path != null && path.startsWith("http")) {
                        ImageUrl image = null;
                        try {
                            for (ImageUrl img : editingPost.imageList) {
                                if ((!StringUtil.isEmpty(img.smallImageUrl) && path.endsWith(img.smallImageUrl))
                                        || (!StringUtil.isEmpty(img.imageUrl) && path.endsWith(img.imageUrl))) {
                                    image = img;
                                    break;
                                }
                            }
                            if (image != null) {
                                Integer id = image.tieImageId;
                                deletedImageIds.add(id);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Rebinding and recounting keep the badge and the add tile in step with the
                    // list.
                    imageAdapter.notifyDataSetChanged();
                    updateImageCount();
                }
            });
        }
    }

    /**
     * Same as bindImageThumb for resources, with the title shown, and a search for another
     * resource behind the add tile.
     */
    public void bindResourceThumb(ThumbViewHolder holder, final int position) {
        if (position >= resourceList.size()) {
            holder.removeButton.setVisibility(View.GONE);
            holder.thumbTitle.setVisibility(View.GONE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.thumbImage.getLayoutParams();
            layoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;

            holder.thumbImage.setImageResource(R.drawable.post_add_more_pic_bg);
            holder.thumbImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openResourceSearch();
                }
            });
        } else {
            holder.removeButton.setVisibility(View.VISIBLE);
            holder.thumbTitle.setVisibility(View.VISIBLE);
            holder.thumbTitle.setText(resourceList.get(position).getTitle());

            // Skin resources get a 100 dp wide thumbnail, and all others 170 dp; the height is 100
            // dp in both cases.
            int HEIGHT_BIG = DisplayUtil.dip2px(WritePostActivity.this, 170);
            int HEIGHT_NORAML = DisplayUtil.dip2px(WritePostActivity.this, 100);
            int width = HEIGHT_BIG;

            if (resourceList.get(position).getBaseTypeId().intValue() == McResourceBaseTypeEnums.Skin.getCode()) {
                width = HEIGHT_NORAML;
            }

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.thumbImage.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = HEIGHT_NORAML;
            ImageLoader.displayImageFlagged(WritePostActivity.this, resourceList.get(position).getCoverImage(), holder.thumbImage, true);

            holder.thumbImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openResourceDetail(position);
                }
            });
            holder.removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    McResources res = resourceList.get(position);
                    // Only resources that came with the edited post are recorded as deleted; newly
                    // chosen ones are just dropped from the list.
                    if (res != null && "post".equals(res.getExt1())) {
                        deletedResources.add(res);
                    }
                    resourceList.remove(position);
                    resourceAdapter.notifyDataSetChanged();
                    updateResourceCount();
                }
            });
        }
    }

    /**
     * Holds the image, remove button and title of a thumbnail item; the lookups are skipped when
     * no item view is given.
     */
    private class ThumbViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbImage;
        public ImageButton removeButton;
        public TextView thumbTitle;

        public ThumbViewHolder(View itemView) {
            super(itemView);
            if (itemView != null) {
                thumbImage = (ImageView) itemView.findViewById(R.id.image);
                removeButton = (ImageButton) itemView.findViewById(R.id.btn_remove);
                thumbTitle = (TextView) itemView.findViewById(R.id.txt_title);
            }
        }
    }

}
