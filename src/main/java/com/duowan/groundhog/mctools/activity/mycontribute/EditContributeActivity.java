/*
 * Hosts the publish form for a new contribution and picks a fragment by the base type code from
 * the intent. With no theme, each type gets a standalone publish fragment. With a theme, the
 * matching fragment receives the theme and the attribute lists that the launcher put into the
 * intent. The title is chosen per type and is replaced by the theme name when a theme exists.
 */
package com.duowan.groundhog.mctools.activity.mycontribute;

import android.content.Intent;
import android.os.Bundle;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseActionBarActivity;
import com.selbezo.model.entity.ContributeTheme;
import com.selbezo.model.entity.MapTypeDataItem;
import com.selbezo.model.entity.ModVersionDataItem;
import com.selbezo.model.enums.McResourceBaseTypeEnums;

import java.util.ArrayList;
import java.util.List;

public class EditContributeActivity extends BaseActionBarActivity{

	private int baseTypeId;
	private ContributeTheme theme;
	/**
	 * These initial empty lists are replaced in onCreate by the intent extras. They become null
	 * when the launcher did not supply them; for example, a skin launch carries no mode_type_list.
	 */
	private List<MapTypeDataItem> typeList=new ArrayList<MapTypeDataItem>();
	private List<ModVersionDataItem> modeTypeList=new ArrayList<ModVersionDataItem>();
	private List<ModVersionDataItem> definitionTypeList=new ArrayList<ModVersionDataItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_fragment);

        Intent intent=getIntent();
        // baseTypeId defaults to 0. A code that matches none of the branches adds no fragment and
        // sets no title.
        baseTypeId=intent.getIntExtra("baseTypeId",0);
        theme= (ContributeTheme) intent.getSerializableExtra("theme");
        typeList= (List<MapTypeDataItem>) intent.getSerializableExtra("type_list");
        modeTypeList= (List<ModVersionDataItem>) intent.getSerializableExtra("mode_type_list");
        definitionTypeList= (List<ModVersionDataItem>) intent.getSerializableExtra("definition_type_list");
        if (theme == null) {
            // In this branch theme is null, so the first four fragments receive null, while the
            // addon fragment takes no argument.
            if (baseTypeId == McResourceBaseTypeEnums.Map.getCode()) {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, new PublishMapFragment(theme)).commit();
                setTitleText(getResources().getString(R.string.contribute_string));
            } else if (baseTypeId == McResourceBaseTypeEnums.Skin.getCode()) {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, new ContributeSkinFragment(theme)).commit();
                setTitleText(getResources().getString(R.string.contribute_skin_string));
            } else if (baseTypeId == McResourceBaseTypeEnums.Script.getCode()) {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, new ContributePublishFragment3(theme)).commit();
                setTitleText(getResources().getString(R.string.contribute_mode_string));
            } else if (baseTypeId == McResourceBaseTypeEnums.Texture.getCode()) {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, new PublishTextureFragment(theme)).commit();
                setTitleText(getResources().getString(R.string.contribute_texture_string));
            } else if (baseTypeId == McResourceBaseTypeEnums.Addon.getCode()) {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, new PublishAddonFragment()).commit();
                setTitleText(getResources().getString(R.string.contribute_addon_string));
            }
        }else {
            if (baseTypeId == McResourceBaseTypeEnums.Map.getCode()) {
                // The map extras default to canAddon 0, addonsId -1 and netId -1 when they are
                // absent.
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, new ContributePublishFragment(theme,typeList,
                                getIntent().getIntExtra("canAddon",0),getIntent().getIntExtra("addonsId",-1)
                                ,getIntent().getLongExtra("netId",-1))).commit();
                setTitleText(getResources().getString(R.string.contribute_string));
            } else if (baseTypeId == McResourceBaseTypeEnums.Skin.getCode()) {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, new PublishSkinFragment(theme,typeList)).commit();
                setTitleText(getResources().getString(R.string.contribute_skin_string));
            } else if (baseTypeId == McResourceBaseTypeEnums.Script.getCode()) {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, new ContributePublishFragment2(theme,modeTypeList)).commit();
                setTitleText(getResources().getString(R.string.contribute_mode_string));
            } else if (baseTypeId == McResourceBaseTypeEnums.Texture.getCode()) {
                // Textures are the only type that receives two lists: the mode list and the
                // definition list.
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, new TexturePublishFragment(theme,modeTypeList,definitionTypeList)).commit();
                setTitleText(getResources().getString(R.string.contribute_texture_string));
            } else if (baseTypeId == McResourceBaseTypeEnums.Addon.getCode()) {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, new AddonContributeFragment(theme,modeTypeList)).commit();
                setTitleText(getResources().getString(R.string.contribute_addon_string));
            }
        }
        // Runs after the branches, so when a theme is present its name overrides the per-type
        // title set above.
        if(theme!=null){
            setTitleText(theme.themeName);
        }
	}
}
