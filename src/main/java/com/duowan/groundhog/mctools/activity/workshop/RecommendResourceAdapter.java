/*
 * Feeds an expandable list whose groups are ResourceGroupEntity objects, each holding a list of
 * PersonalWorksSummary children. The owner supplies a Handler in the constructor and the data
 * through setGroups. Group rows show a timestamp and a checkbox that mirrors the expanded state.
 * Child rows show a cover, text, download count, corner label and version badge. Pressing a
 * child's button sends a message to the handler, while tapping the row itself opens
 * ResourceDetailActivity for map, skin, texture or script items.
 */
package com.duowan.groundhog.mctools.activity.workshop;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.resource.ResourceDetailActivity;
import com.selbezo.app.util.GameUtils;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.core.prefs.ToolUtils;
import com.selbezo.model.entity.cloud.McType;
import com.selbezo.model.entity.TextUtil;
import com.selbezo.model.entity.personalworkspace.PersonalWorksSummary;
import com.selbezo.model.entity.workshop.ResourceGroupEntity;
import com.selbezo.model.enums.McResourceBaseTypeEnums;
import com.selbezo.util.DisplayUtil;
import com.selbezo.util.StringUtil;

import java.util.List;

public class RecommendResourceAdapter extends BaseExpandableListAdapter {
	private Activity activity;
	private Handler handler;
	private List<ResourceGroupEntity> groups;
	/**
	 * Cover widths are converted from 66dp and 110dp to pixels once in the constructor. Skins
	 * (baseTypeId 2) use the narrower width.
	 */
	private int skinCoverWidth;
	private int normalCoverWidth;
	public RecommendResourceAdapter(Activity activity,Handler handler){
		this.activity= activity;
		this.handler  = handler;
		skinCoverWidth = DisplayUtil.dip2px(activity, 66);
		normalCoverWidth = DisplayUtil.dip2px(activity, 110);
	}
	/**
	 * Only stores the list. The caller has to notify the list itself for new groups to be drawn.
	 */
	public void setGroups(List<ResourceGroupEntity> groups){
		this.groups = groups;
	}
	@Override
	public Object getChild(int groupPosition, int childPosition) {

		return getChildItem(groupPosition, childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {

		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		try{
		// Returns 0 when the group or its dataItems is null. Any exception, such as an
		// out-of-range index, is printed and also gives 0.
		return getGroupItem(groupPosition)!=null?getGroupItem(groupPosition).dataItems==null?0:getGroupItem(groupPosition).dataItems.size():0;
		}catch(Exception e){
			e.printStackTrace();
		}
		return 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return getGroupItem(groupPosition);
	}
	public ResourceGroupEntity getGroupItem(int groupPosition){
		// Returns null when no groups were set. An out-of-range index still throws.
		return groups==null? null:groups.get(groupPosition);
	}
	public PersonalWorksSummary getChildItem(int groupPosition,int childPosition){
		// There is no null guard here: groups and the group's dataItems must be non-null and both
		// indices in range.
		return groups.get(groupPosition).dataItems.get(childPosition);
	}
	@Override
	public int getGroupCount() {
		return groups==null?0:groups.size();
	}
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	
	class GroupViewHolder {
		TextView date;
		CheckBox spreadGroup;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupViewHolder holder;
		if(convertView == null){
			convertView = LayoutInflater.from(activity).inflate(R.layout.resource_list_group, null);
			holder = new GroupViewHolder();
			holder.date = (TextView) convertView.findViewById(R.id.date);
			holder.spreadGroup = (CheckBox)convertView.findViewById(R.id.spread_group);
			convertView.setTag(holder);
		}else{
			holder = (GroupViewHolder) convertView.getTag();
		}
		ResourceGroupEntity groupEntity = getGroupItem(groupPosition);
		if(groupEntity!=null){
			holder.date.setText(groupEntity.timestamp);
		}
		
		// Set on every bind, because a recycled group row would otherwise keep the checkbox state
		// of the group it showed before.
		if(isExpanded){
			holder.spreadGroup.setChecked(true);
		}else{
			holder.spreadGroup.setChecked(false);
		}
		return convertView;
	}
	
	class ChildViewHolder {
		ImageView icon;
		TextView title;
		TextView brief;
		TextView type;
		TextView downloadCount;
		TextView version;
		TextView definition;
		ImageView cornerIcon;
		Button button;
	}
	
	@Override
	public void onGroupCollapsed (int groupPosition){
		super.onGroupCollapsed(groupPosition);
	}
	
	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder holder;
		if (convertView == null) {
			holder = new ChildViewHolder();
			convertView = LayoutInflater.from(activity).inflate(R.layout.resource_list_child, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.type = (TextView) convertView.findViewById(R.id.type);
			holder.downloadCount = (TextView) convertView
					.findViewById(R.id.downloadCount);
			holder.brief = (TextView) convertView.findViewById(R.id.brief);
			holder.version = (TextView) convertView.findViewById(R.id.version);
			holder.cornerIcon = (ImageView) convertView.findViewById(R.id.corner_icon);
			holder.definition = (TextView) convertView.findViewById(R.id.definition);
			holder.button = (Button) convertView.findViewById(R.id.btn);
			convertView.setTag(holder);
		} else {
			holder = (ChildViewHolder) convertView.getTag();
		}
		final PersonalWorksSummary item = getChildItem(groupPosition,childPosition);
		if (item != null) {
			// The width is rewritten on each bind because rows are recycled between skins and
			// other types. For example, a skin row gets the 66dp width, and when that view is
			// reused for a map it goes back to 110dp.
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.icon.getLayoutParams();
			if(item.baseTypeId==2){
				layoutParams.width = skinCoverWidth;
			}else{
				layoutParams.width = normalCoverWidth;
			}
			holder.icon.setLayoutParams(layoutParams);
			// An empty cover clears the drawable so a recycled row does not keep the previous
			// item's image.
			if (!TextUtil.isEmpty(item.coverImage)) {
				ImageLoader.displayImageFlagged(activity,item.coverImage, holder.icon,true);
			} else {
				holder.icon.setImageDrawable(null);
			}
			if (!TextUtil.isEmpty(item.title)) {
				holder.title.setText(item.title);
			} else {
				holder.title.setText("");
			}
			if (!TextUtil.isEmpty(item.briefDesc)) {
				holder.brief.setText(item.briefDesc);
			} else {
				holder.brief.setText("");
			}
			McType mcType = item.mcType;
			if (mcType != null && !TextUtil.isEmpty(mcType.getTypeName())) {
				holder.type.setText(mcType.getTypeName());
			} else {
				holder.type.setText("");
			}
			if (item.statDl != null) {
				holder.downloadCount.setText(GameUtils.formatDownloadCount(item.statDl.getTotalCount()));
				// When encryptType is 2, the count just formatted is blanked again.
				if(item.encryptType==2)
					holder.downloadCount.setText("");
			} else {
				holder.downloadCount.setText("");
			}
			// The corner icon is shown only when markLabel exists and has a non-empty
			// attributeIcon; otherwise it is hidden.
			if(item.markLabel!=null && holder.cornerIcon!=null){
				if(!StringUtil.isEmpty(item.markLabel.attributeIcon)){
					holder.cornerIcon.setVisibility(View.VISIBLE);
					ImageLoader.displayImageFlagged(activity, item.markLabel.attributeIcon, holder.cornerIcon,true);
				}else{
					holder.cornerIcon.setVisibility(View.GONE);
				}
			}else{
				holder.cornerIcon.setVisibility(View.GONE);
			}
			if(item.baseTypeId == 2){//皮肤
    			// For skins, the version view becomes a fixed label on a green background only
    			// when ext1 equals "1"; otherwise it is hidden.
    			if(item.ext1!=null&&item.ext1.equals("1")){
    				holder.version.setVisibility(View.VISIBLE);
    				holder.version.setBackgroundColor(activity.getResources().getColor(R.color.green));
    				holder.version.setText("双层");
    			}else{
    				holder.version.setVisibility(View.GONE);
    			}
    		}else{//非皮肤
    			// For every other type, ToolUtils fills the version view from the item's versions
    			// and base type.
    			ToolUtils.bindServerVersions(item.versions,item.baseTypeId, holder.version);
    		}
			ToolUtils.bindDefinitions(item.definitions, holder.definition);
		}
		// Both listeners are replaced on each bind so they capture this row's positions and item
		// rather than those of a view's earlier use. The message carries groupPosition,
		// childPosition and the item under resEntity, and goes to the constructor's handler.
		holder.button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(item!=null){
					Message message = handler.obtainMessage();
					Bundle bundle = new Bundle();
					bundle.putInt("groupPosition", groupPosition);
					bundle.putInt("childPosition", childPosition);
					bundle.putSerializable("resEntity",item);
					message.setData(bundle);
					message.sendToTarget();
				}
			}
		});
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(item == null){
					return;
				}
				int resourcesType = -1;
				// Maps baseTypeId 1, 2, 4 and 6 to the Map, Skin, Texture and Script codes. Any
				// other id leaves -1, and the tap does nothing.
				switch (item.baseTypeId) {
					case 1:
						resourcesType = McResourceBaseTypeEnums.Map.getCode();
						break;
					case 2:
						resourcesType = McResourceBaseTypeEnums.Skin.getCode();
						break;
					case 4:
						resourcesType = McResourceBaseTypeEnums.Texture.getCode();
						break;
					case 6:
						resourcesType = McResourceBaseTypeEnums.Script.getCode();
						break;
				}
				if(resourcesType > -1){
					ResourceDetailActivity.openDetailForResult(activity,resourcesType,item.id,item.resourcesId);
				}
			}
		});
		return convertView;
	}
	
	
	@Override
	public boolean hasStableIds() {
		// Ids are plain positions, so they are not stable across data changes.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children are not selectable by the list; taps are handled by the row's own click
		// listener set in getChildView.
		return false;
	}

}
