/*
 * Builds a tabbed floating panel of command lists. loadData fills CommandLoader.categories, adds
 * the stored custom list under its own key, and inflates one RecyclerView page per category title.
 * initViews then wires those pages into the ViewPager and tab strip, so setup must run loadData
 * first. The code treats page 0 as the custom list: only it has add and delete buttons, which
 * drive the add/delete modes. Tapping an item's button stores its command in
 * McFloatSettings.CommandBlockConfig, shared static state that bindItem reads to mark the active
 * row.
 */
package com.duowan.groundhog.mctools.mcfloat;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.dialog.DialogHelper;
import com.selbezo.app.widget.actionsheet.DimensionUtil;
import com.selbezo.model.entity.TextUtil;
import com.selbezo.model.entity.command.CommandEntity;
import com.selbezo.pesdk.launcher.LauncherRuntime;
import com.selbezo.pesdk.mcfloat.func.McFloatSettings;
import com.selbezo.persistence.CommandDao;
import com.selbezo.util.StatisticsUtil;
import com.selbezo.util.StringUtil;
import com.selbezo.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class FloatCommandPanel implements
		ViewPager.OnPageChangeListener, View.OnClickListener {
	/**
	 * One inflated page per tab title, indexed like tabTitles; the pager adapter adds and removes
	 * these same views rather than creating new ones.
	 */
	private List<View> pageViews = new ArrayList<View>();
	private String[] tabTitles;
	private Context context;
	private View rootView;
	private PagerSlidingTabStrip tabStrip;
	private ViewPager viewPager;
	private LinearLayout buttonLayout;
	private Button addButton;
	private Button deleteButton;
	/**
	 * Index of the selected tab, updated in onPageSelected; bindItem and the use-button handler
	 * compare it with 0 to decide whether custom-list behaviour applies.
	 */
	private int currentPage = 0;
	/**
	 * Custom commands read from CommandDao; after each successful save they are reloaded with
	 * findAll and handed to the page-0 adapter.
	 */
	private List<CommandEntity> commands;
	private TextView tipText;
	private TextView emptyTip;
	private TextView longTip;
    /**
     * Kept in the same order as pageViews, so adapters.get(0) is the page-0 list that the add and
     * delete modes refresh.
     */
    private List<CommandListAdapter> adapters = new ArrayList<CommandListAdapter>();
    /**
     * onClick keeps the two modes exclusive: entering add mode clears delete mode, and delete mode
     * is only entered when add mode is off.
     */
    private boolean addMode;
    private boolean deleteMode;
    private CommandDao commandStore;
    private DisplayMetrics displayMetrics;
    /**
     * Upper bound on saved custom commands; with 3 already stored, a fourth save only shows a
     * toast and stores nothing.
     */
    private int maxCount=3;
    /**
     * Description dialog opened by a long press; the row touch listener dismisses and clears it
     * when the finger lifts or the gesture is cancelled.
     */
    private Dialog popupDialog;
    private LauncherRuntime runtime;

	/**
	 * Only stores references; nothing is inflated until setup runs.
	 */
	public FloatCommandPanel(Context context, View panelRootView,LauncherRuntime runtime) {
		this.context = context;
		rootView = panelRootView;
		this.runtime=runtime;
	}

	/**
	 * loadData must come first because it creates the pages, adapters and page-0 buttons that
	 * initViews hands to the pager.
	 */
	public void setup() {
		loadData();
		initViews();
	}

	/**
	 * The custom list is put into the shared categories map after loadCommands has run. Tab titles
	 * come from categoryNames, so a page exists for the custom list only if that array contains
	 * its key.
	 */
	public void loadData() {
        CommandLoader.loadCommands(context);
        commandStore=new CommandDao(context);
        commands=commandStore.findAll();
        CommandLoader.categories.put("自定义", commands);
		this.tabTitles = CommandLoader.categoryNames;
		createPages();
	}

	/**
	 * The pager adapter serves pageViews directly, so this needs createPages to have run; the
	 * empty hint is shown at start when no custom commands exist.
	 */
	public void initViews() {
		tabStrip = (PagerSlidingTabStrip) rootView
				.findViewById(R.id.tabstrip);
		emptyTip = (TextView) rootView.findViewById(R.id.tv_tip);
		longTip = (TextView) rootView.findViewById(R.id.tv_long_tip);
		viewPager = (ViewPager) rootView.findViewById(R.id.pager);
		viewPager.setAdapter(new CommandPagerAdapter());
		tabStrip.setViewPager(viewPager);
		tabStrip.setOnPageChangeListener(this);
		tabStrip.setVisibility(View.VISIBLE);
		viewPager.setVisibility(View.VISIBLE);
		styleTabs();
		if(commands == null || commands.size() == 0){
			emptyTip.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Converts dip and sp sizes through the screen metrics so the strip scales with density; at
	 * density 2 the 3 dip indicator becomes 6 pixels after the int cast.
	 */
	private void styleTabs() {
		displayMetrics = context.getResources().getDisplayMetrics();
		tabStrip.setShouldExpand(true);
		tabStrip.setDividerColor(Color.parseColor("#00000000"));
		tabStrip.setUnderlineHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 50, displayMetrics));
		tabStrip.setIndicatorHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 3, displayMetrics));
		tabStrip.setTextSize((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 14, displayMetrics));
		tabStrip.setIndicatorColor(Color.parseColor("#27a377"));
		tabStrip.setSelectedTextColor(Color.parseColor("#FFFFFF"));
		tabStrip.setTextColor(Color.parseColor("#FFFFFF"));
		tabStrip.setTabBackground(R.color.my_resource_tabs_bg);
		tabStrip.setUnderlineColor(0);
	}

	/**
	 * Builds pages in tabTitles order, each adapter getting its category list by title. If the map
	 * has no entry for a title, the list is null and that adapter shows no rows.
	 */
	private void createPages() {
		for (int i = 0; i < tabTitles.length; i++) {
			View view = LayoutInflater.from(context).inflate(
					R.layout.float_right_command_tab_item, null);
			RecyclerView rcv = (RecyclerView) view
					.findViewById(R.id.recyclerview);
			CommandListAdapter adapter = new CommandListAdapter(
					CommandLoader.categories.get(tabTitles[i]));
			// Only the first page has its button row shown and wired, so addButton, deleteButton
			// and tipText all belong to page 0.
			if (i == 0) {
				addButton = (Button) view.findViewById(R.id.btn_add);
				deleteButton = (Button) view.findViewById(R.id.btn_delt);
				buttonLayout = (LinearLayout) view.findViewById(R.id.ly_btn);
				tipText = (TextView) view.findViewById(R.id.tv_tip);
                buttonLayout.setVisibility(View.VISIBLE);
                addButton.setOnClickListener(this);
                deleteButton.setOnClickListener(this);
			}
			LinearLayoutManager layoutManager = new LinearLayoutManager(context); 
			layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
	        rcv.setLayoutManager(layoutManager);
			rcv.setAdapter(adapter);
			pageViews.add(view);
            adapters.add(adapter);
		}
	}

    /**
     * Serves the prebuilt pageViews; each page view is also its key object, which isViewFromObject
     * compares by identity.
     */
    class CommandPagerAdapter extends PagerAdapter {

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles == null ? "" : tabTitles[position];
        }

        @Override
        public int getCount() {
            return tabTitles == null ? 0 : tabTitles.length;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pageViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }
	

    /**
     * Caches the row's subviews; a null view leaves every field null.
     */
    class CommandItemHolder extends RecyclerView.ViewHolder {
        private TextView timeView;
        private TextView nameView;
        private Button useButton;
        private ToggleButton toggle;
        private EditText valueEdit;
        private View rootView;

        public CommandItemHolder(View v) {
            super(v);
            if (v != null) {
                timeView = (TextView) v.findViewById(R.id.tv_time);
                nameView = (TextView) v.findViewById(R.id.tv_name);
                toggle = (ToggleButton) v.findViewById(R.id.tBtn);
                useButton = (Button) v.findViewById(R.id.btn_use);
                valueEdit = (EditText) v.findViewById(R.id.edValue);
                rootView=v;
            }
        }
    }
    
    /**
     * Rows for one category; a null list is reported as zero rows and makes bindItem return early.
     */
    class CommandListAdapter extends RecyclerView.Adapter{
    	List<CommandEntity>commands;
    	

    	public CommandListAdapter(List<CommandEntity> commands){
    		this.commands=commands;
    	}
    	
    	/**
    	 * Swaps the backing list without notifying; callers call notifyDataSetChanged themselves.
    	 */
    	public void setCommands(List<CommandEntity> commands){
    		this.commands=commands;
    	}
    	
    	/**
    	 * Inflates with a null parent, so the row's root layout attributes are not resolved
    	 * against the RecyclerView.
    	 */
    	public CommandItemHolder createItemHolder(ViewGroup parent, int viewType){
    		CommandItemHolder holder=new CommandItemHolder(LayoutInflater.from(context).inflate(R.layout.float_right_command_item, null));
    		return holder;
    	}
    	
    	
    	/**
    	 * Chooses the row's control from entity.type: "1" shows the toggle, "2" the text field,
    	 * and any other value, including null, the use button.
    	 */
    	public void bindItem(CommandItemHolder holder,final int position){
    		if(holder == null || commands == null){
    			return;
    		}
    		final CommandEntity entity=commands.get(position);
			holder.nameView.setText(entity.name);
			if(entity.type!=null&&entity.type.equals("1")){//switch
				holder.toggle.setVisibility(View.VISIBLE);
				holder.valueEdit.setVisibility(View.GONE);
				holder.useButton.setVisibility(View.GONE);
			}
			else if(entity.type!=null&&entity.type.equals("2")){//input
				holder.valueEdit.setVisibility(View.VISIBLE);
				holder.toggle.setVisibility(View.GONE);
				holder.useButton.setVisibility(View.GONE);
			}
			else{//button
				holder.toggle.setVisibility(View.GONE);
				holder.useButton.setVisibility(View.VISIBLE);
				holder.valueEdit.setVisibility(View.GONE);
			}
			
			// With a time present, the name gets the parent-top rule and a 5 dip top margin and
			// the time is shown; without one, the name is centred vertically with no margin and
			// the time is hidden.
			RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams)holder.nameView.getLayoutParams();
			
			if(!StringUtil.isEmpty(entity.time)){
				params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				params.topMargin=(int) DimensionUtil.applyDimension(context, TypedValue.COMPLEX_UNIT_DIP, 5);
				holder.timeView.setVisibility(View.VISIBLE);
				holder.timeView.setText(entity.time);
			}else{
				params.topMargin=0;
				params.addRule(RelativeLayout.CENTER_VERTICAL);
				holder.timeView.setVisibility(View.GONE);
			}
			holder.nameView.setLayoutParams(params);
			
			
			// In delete mode on page 0 the button becomes a red delete button. If this row's
			// command is the active config, binding clears that config.
			if(currentPage==0&&deleteMode){
				holder.useButton.setBackgroundColor(context.getResources().getColor(R.color.red));
				holder.useButton.setText("删除");
				if(McFloatSettings.CommandBlockConfig!=null&&McFloatSettings.CommandBlockConfig.equals(entity.command)){
					McFloatSettings.CommandBlockConfig=null;
				}
			}
			else{
                // Outside delete mode the button shows the green use label, switched to the in-use
                // label and yellow when this row's command equals the active config.
                holder.useButton.setText("使用");
                holder.useButton.setBackgroundColor(context.getResources().getColor(R.color.much_green));
                if(McFloatSettings.CommandBlockConfig!=null&&McFloatSettings.CommandBlockConfig.equals(entity.command)){
                    holder.useButton.setText("使用中");
                    holder.useButton.setBackgroundColor(context.getResources().getColor(R.color.yellow));
                }
			}
			holder.valueEdit.addTextChangedListener(new TextWatcher() {
				
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					
				}
				
			});
			// Returns false so the touch is not consumed and the long press can still fire;
			// lifting or cancelling closes any open description dialog.
			holder.rootView.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction()==MotionEvent.ACTION_CANCEL)&&popupDialog!=null) {
						popupDialog.dismiss();
						popupDialog=null;
					}
					return false;
				}
			});
			// Opens a tip dialog of name and description only when a description exists; returning
			// false leaves the event unconsumed.
			holder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					if(!TextUtil.isEmpty(entity.desc)){
						String content=entity.name+":\r\n"+entity.desc;
						popupDialog=DialogHelper.showTipDialog(context, content);
					}
					return false;
				}
			});
			holder.useButton.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View view) {
                        // Uses on page 0 are logged under one fixed custom value, uses on other
                        // pages under the command name.
                        if (currentPage == 0) {
                            StatisticsUtil.onEvent(context, "float_command_use", "param", "custom");
                        }else {
                            StatisticsUtil.onEvent(context, "float_command_use", "param", entity.name);
                        }
						// In delete mode the tap removes the entity from storage and from the list
						// at the position captured at bind time. It then shows the empty hint when
						// nothing is left.
						if(currentPage==0&&deleteMode){
							commandStore.deleteById(entity.id);
							commands.remove(position);
							if(commands.size()==0){
								emptyTip.setVisibility(View.VISIBLE);
							}
							notifyDataSetChanged();
							return;
						}
						// Tapping the row that is already active turns it off by clearing the
						// shared config.
						if(McFloatSettings.CommandBlockConfig!=null&&McFloatSettings.CommandBlockConfig.equals(entity.command)){
							((Button)view).setText("使用");
							McFloatSettings.CommandBlockConfig=null;
							notifyDataSetChanged();
							return;
						}
						ToastUtil.showToast(context.getApplicationContext(),
								"命令已设定，请放置命令方块");
						((Button)view).setText("使用中");
						// Otherwise this command becomes the active one; notifyDataSetChanged
						// rebinds every row, so a previously active row loses its in-use label.
						McFloatSettings.CommandBlockConfig = entity.command;
						notifyDataSetChanged();
					}
				});
			holder.toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					
				}
			});
	
    	}
    
    @Override
    	public int getItemCount() {
    		return commands==null?0:commands.size();
    	}
    	
    	/**
    	 * The cast holds because onCreateViewHolder only produces CommandItemHolder instances.
    	 */
    	@Override
    	public void onBindViewHolder(RecyclerView.ViewHolder paramViewHolder, int paramInt) {
    		bindItem((CommandItemHolder)paramViewHolder, paramInt);
    	}
    	
    	@Override
    	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup paramViewGroup,
    			int paramInt) {    
    		return createItemHolder(paramViewGroup, paramInt);
    	}
    }
	
	

    @Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	/**
	 * The empty hint applies only to page 0 with no rows, and the long tip only to other pages.
	 * The selected adapter is rebound so its labels reflect modes or configs changed while it was
	 * off-screen.
	 */
	@Override
	public void onPageSelected(int position) {
        currentPage = position;
        if (currentPage == 0&&adapters.get(0).getItemCount()==0) {
            emptyTip.setVisibility(View.VISIBLE);
        }else {
            emptyTip.setVisibility(View.GONE);
        }
        if (currentPage!=0) {
            longTip.setVisibility(View.VISIBLE);
        }else {
            longTip.setVisibility(View.GONE);
        }

        adapters.get(position).notifyDataSetChanged();
    }

	/**
	 * The first press of addButton enters add mode, ending delete mode and rebinding page 0 to
	 * drop its delete labels; a second press tries to save. deleteButton cancels add mode, or
	 * otherwise toggles delete mode.
	 */
	@Override
	public void onClick(View v) {
        if (v.equals(addButton)) {
            if (!addMode) {
                StatisticsUtil.onEvent(context, "float_command", "param", "custom add");
                if (deleteMode) {
                    adapters.get(0).notifyDataSetChanged();
                }
                deleteMode = false;
                addMode=true;
                addButton.setBackgroundColor(context.getResources().getColor(R.color.yellow));
                addButton.setText("保存方块");
                deleteButton.setText("取消");
                tipText.setVisibility(View.VISIBLE);
                tipText.setText("使用说明：\r\n1.打开命令方块的编辑界面\r\n2.点击“保存方块”按钮\r\n3.悬停说明将作为保存的名称");
                return;
            }
            if (addMode) {
                StatisticsUtil.onEvent(context, "float_command", "param", "custom save total");
                // The limit is checked against the current custom list size before anything is
                // read from the runtime.
                if(commands!=null&&maxCount<=commands.size()){
                    StatisticsUtil.onEvent(context, "float_command", "param", "custom save overflow");
                    ToastUtil.showToast(context, "最多可添加3个");
                    return;
                }
                // Saving needs the command-block editor open. The runtime's config array is read
                // with the name at index 0 and the command at index 1; an array shorter than 2
                // saves nothing.
                if (runtime.getIsOpenCommandBlock()) {
                    // This local shadows the commands field, which is why the field is reached
                    // through this.commands below.
                    String[] commands = runtime.getCommandBlockConfig();
                    CommandEntity commandEntity = new CommandEntity();
                    if (commands!=null&&commands.length>=2) {
                        commandEntity.command = commands[1];
                        commandEntity.name = commands[0];
                        commandStore.add(commandEntity);
                        // Reloads the whole list from storage instead of appending, then points
                        // the page-0 adapter at the new list before refreshing it.
                        this.commands=commandStore.findAll();
                        adapters.get(0).setCommands(this.commands);
                        emptyTip.setVisibility(View.GONE);
                        adapters.get(0).notifyDataSetChanged();
                        StatisticsUtil.onEvent(context, "float_command", "param", "custom save success");
                    }
                }else {
                    ToastUtil.showToast(context,"请打开命令方块编辑界面");
                    StatisticsUtil.onEvent(context, "float_command", "param", "custom save fail");
                }
                return;
            }
        }else if (v.equals(deleteButton)){
            // In add mode this button acts as cancel, restoring both labels and the add colour and
            // hiding the instructions.
            if (addMode) {
                addMode=!addMode;
                deleteMode=false;
                addButton.setText("添加");
                addButton.setBackgroundColor(context.getResources().getColor(R.color.much_green));
                deleteButton.setText("删除");
                tipText.setVisibility(View.GONE);
                adapters.get(0).notifyDataSetChanged();
                return;
            }else if (deleteMode) {
                deleteMode=!deleteMode;
                deleteButton.setText("删除");

                tipText.setVisibility(View.GONE);
                adapters.get(0).notifyDataSetChanged();
            }else {
                deleteMode=!deleteMode;
                deleteButton.setText("取消");
                tipText.setVisibility(View.GONE);
                adapters.get(0).notifyDataSetChanged();
                return;
            }
        }
	}
}
