/*
 * Shows how to make one item inside a floating panel: a crafting grid, a single smelting input, or
 * up to three potion brewing rows, next to the product icon. Callers construct it with a view that
 * holds the middle_item panel, then call setItemData, which stores the item and hands off to
 * refresh. refresh loads the recipe text for the source type once and asks the runtime for the
 * recipe, or the plugin interface for plugin items. It parses the JSON with Gson and sets squares
 * or potions. The grid adapter and showPotions read those fields, and getIcon turns each item into
 * a bitmap.
 */
package com.duowan.groundhog.mctools.mcfloat;

import com.selbezo.util.DisplayUtil;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.groundhog.mctools.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selbezo.pesdk.archive.material.Material;
import com.selbezo.pesdk.archive.material.MaterialKey;
import com.selbezo.pesdk.archive.material.icon.MaterialIcon;
import com.selbezo.pesdk.launcher.LauncherManager;
import com.selbezo.pesdk.launcher.LauncherRuntime;
import com.selbezo.pesdk.mcfloat.func.DtPlugin;
import com.selbezo.util.StringUtil;
import com.selbezo.util.ToastUtil;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.List;

/**
 * Holds the views of one recipe panel plus the last item shown; each refresh overwrites squares,
 * transmuteJson and the layout parameters, so one instance serves item after item.
 */
public class BagItemComposedTableView {
    public static final Short INVALID_ID = (short) -9999;
    private Context context;
    private View parentView;
    private LauncherRuntime runtime;
    private View middleItemView;
    private LinearLayout contentLayout;
    private LinearLayout arrowLayout;
    private RelativeLayout productLayout;
    private GridView itemGridView;
    private ImageView productImage;
    private TextView arrowText;
    private TextView countText;
    /**
     * JSON returned by the runtime for the current item; cleared at the start of each refresh so a
     * plugin item never reuses the previous one.
     */
    private String transmuteJson;
    private short itemId;
    private short itemDamage;
    private ComposedItemAdapter adapter;
    private Integer sourceType;
    private int itemSize;
    /**
     * Cell strings the grid adapter draws, each "id" or "id:damage"; null means there is nothing
     * to show and the adapter reports zero cells.
     */
    private String[] squares;
    /**
     * Recipe file text, read on the first refresh of its type and kept for later calls.
     */
    private String composedRecipe;//合成配方
    private String smelterRecipe;//烧制配方
    private String potionRecipe;//药水的配方
    private ComposedTable composedTable;//合成或烧炼配方
    private Integer pluginId;
    private LauncherRuntime launcherRuntime;//mcfloat加载器
    private DtPlugin dtPlugin;//插件接口
    private LinearLayout potionLayout;//药水布局
    private LinearLayout way1Layout;//第1种配方的布局
    private LinearLayout way2Layout;//第2种配方的布局
    private LinearLayout way3Layout;//第3种配方的布局
    private TextView way2Text;//第2种配方前的点点
    private TextView way3Text;//第3种配方前的点点
    private ImageView iconOneFirst;//配方1中第一个图标
    private ImageView iconOneSecond;//配方1中第二个图标
    private ImageView iconTwoFirst;//配方2中第一个图标
    private ImageView iconTwoSecond;//配方2中第二个图标
    private ImageView iconThreeFirst;//配方3中第一个图标
    private ImageView iconThreeSecond;//配方3中第二个图标
    private TextView nameOneFirst;//配方1中第一个名称
    private TextView nameOneSecond;//配方1中第二个名称
    private TextView nameTwoFirst;//配方2中第一个名称
    private TextView nameTwoSecond;//配方2中第二个名称
    private TextView nameThreeFirst;//配方3中第一个名称
    private TextView nameThreeSecond;//配方3中第二个名称
    private LinearLayout.LayoutParams sharedLayoutParams;//烧炼布局中各控件共用的参数
    private List<ComposedPotion> potions;//装载药水多种配方列表

    /**
     * Width 0 is paired with a weight later, so the LinearLayout divides the row by weight instead
     * of measuring content. initViews runs here, so parentView must already contain the
     * middle_item panel.
     */
    public BagItemComposedTableView(Context context, final View parentView, final LauncherRuntime runtime) {
        this.context = context;
        this.parentView = parentView;
        this.runtime = runtime;
        sharedLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        initViews();
    }

    /**
     * All four values are stored before refresh because refresh and the adapter read them from the
     * fields; a non-null pluginId switches to the plugin path and sourceType picks the recipe
     * kind.
     */
    public void setItemData(short itemId, short itemDamage, Integer pluginId, Integer sourceType) {
        this.itemId = itemId;
        this.itemDamage = itemDamage;
        this.pluginId = pluginId;
        this.sourceType = sourceType;
        refresh();
    }

    public void hide() {
        middleItemView.setVisibility(View.GONE);
    }

    /**
     * INVISIBLE and GONE both count as hidden.
     */
    public boolean isVisible() {
        return middleItemView.getVisibility() == View.VISIBLE;
    }


    /**
     * Every lookup goes through middleItemView, so the ids must belong to that subtree. The
     * adapter is attached once here and later rebound by notifyDataSetChanged.
     */
    public void initViews() {
        middleItemView = parentView.findViewById(R.id.middle_item);
        contentLayout = (LinearLayout) middleItemView.findViewById(R.id.ly);
        arrowLayout = (LinearLayout) middleItemView.findViewById(R.id.ly_arrow);
        productLayout = (RelativeLayout) middleItemView.findViewById(R.id.rl_product);
        itemGridView = (GridView) middleItemView.findViewById(R.id.item_gridview);
        productImage = (ImageView) middleItemView.findViewById(R.id.product);
        arrowText = (TextView) middleItemView.findViewById(R.id.tv_arrow);
        countText = (TextView) middleItemView.findViewById(R.id.tv_count);
        potionLayout = (LinearLayout) middleItemView.findViewById(R.id.potion_ly);//药水配方布局
        way1Layout = (LinearLayout) middleItemView.findViewById(R.id.way1_ly);//配方1
        way2Layout = (LinearLayout) middleItemView.findViewById(R.id.way2_ly);//配方2
        way3Layout = (LinearLayout) middleItemView.findViewById(R.id.way3_ly);//配方3
        way2Text = (TextView) middleItemView.findViewById(R.id.way2_tv);//配方2的点点
        way3Text = (TextView) middleItemView.findViewById(R.id.way3_tv);//配方3的点点
        iconOneFirst = (ImageView) middleItemView.findViewById(R.id.iv_icon_one1);
        iconOneSecond = (ImageView) middleItemView.findViewById(R.id.iv_icon_one2);
        iconTwoFirst = (ImageView) middleItemView.findViewById(R.id.iv_icon_two1);
        iconTwoSecond = (ImageView) middleItemView.findViewById(R.id.iv_icon_two2);
        iconThreeFirst = (ImageView) middleItemView.findViewById(R.id.iv_icon_three1);
        iconThreeSecond = (ImageView) middleItemView.findViewById(R.id.iv_icon_three2);
        nameOneFirst = (TextView) middleItemView.findViewById(R.id.tv_name_one1);
        nameOneSecond = (TextView) middleItemView.findViewById(R.id.tv_name_one2);
        nameTwoFirst = (TextView) middleItemView.findViewById(R.id.tv_name_two1);
        nameTwoSecond = (TextView) middleItemView.findViewById(R.id.tv_name_two2);
        nameThreeFirst = (TextView) middleItemView.findViewById(R.id.tv_name_three1);
        nameThreeSecond = (TextView) middleItemView.findViewById(R.id.tv_name_three2);
        adapter = new ComposedItemAdapter();
        itemGridView.setAdapter(adapter);

        // The plugin interface comes from the global launcher runtime, while recipe lookups in
        // refresh use the runtime passed to the constructor.
        launcherRuntime = LauncherManager.getInstance().getLauncherRuntime();
        dtPlugin = launcherRuntime.getDtPlugin();

        // Cell and product height in pixels: 45 density-independent units, e.g. 90 px at density
        // 2.
        itemSize = (int) (DisplayUtil.getDensity() * 45);

    }

    /**
     * Rebuilds the panel for the stored item. Plugin items take their cells straight from the
     * plugin; others get a JSON recipe from runtime.getTransmute. Potions end in the three-row
     * layout and return early; crafting and smelting fill squares and fall through to the shared
     * visibility step at the end.
     */
    public void refresh() {

        // Lazy read: the recipe text is loaded only when that type is first shown and then cached,
        // so a failed read (null) is retried next time.
        if (sourceType == Material.TYPE_COMPOSED && composedRecipe == null) {
            composedRecipe = readRecipe();
        } else if (sourceType == Material.TYPE_SMELTER && smelterRecipe == null) {
            smelterRecipe = readRecipe();
        } else if (sourceType == Material.TYPE_POTION && potionRecipe == null) {
            potionRecipe = readRecipe();
        }
        // Reset before either path so a lookup that finds nothing leaves squares null and the
        // panel hides with a toast.
        squares = null;
        transmuteJson = null;
        if (pluginId != null) {
            // Plugin path: the plugin returns the cell strings itself, so no JSON is parsed and
            // transmuteJson stays null.
            String[] plugin_chfmlas = dtPlugin.getPluginComposed(itemId);
            if (plugin_chfmlas != null) {
                squares = plugin_chfmlas;
                itemGridView.setVisibility(View.VISIBLE);
                potionLayout.setVisibility(View.GONE);
            }
            //插件物品的图标
            if (dtPlugin != null) {
                productImage.setImageBitmap(dtPlugin.getDrwId(pluginId));
            }
        } else {
            if (sourceType != Material.TYPE_NONE) {
                if (sourceType == Material.TYPE_COMPOSED) {
                    arrowText.setText(R.string.mcfloat_compose_nomal);
                    // An empty result skips parsing and, with squares still null, leads to the
                    // hide-and-toast branch below.
                    transmuteJson = runtime.getTransmute(composedRecipe, itemId, itemDamage);
                } else if (sourceType == Material.TYPE_SMELTER) {
                    arrowText.setText(R.string.mcfloat_compose_smelter);
                    transmuteJson = runtime.getTransmute(smelterRecipe, itemId, itemDamage);
                } else if (sourceType == Material.TYPE_POTION) {//药水，返回array
                    arrowText.setText(R.string.mcfloat_compose_potion);
                    // Passes -1 in place of itemId together with the damage value; the result is
                    // parsed below as a JSON array of ComposedPotion.
                    transmuteJson = runtime.getTransmute(potionRecipe, -1, itemDamage);
                }
                // getIcon falls back to damage 0 when the exact variant has no icon.
                productImage.setImageBitmap(getIcon(itemId, itemDamage));
            }
        }

        if (!StringUtil.isEmpty(transmuteJson)) {
            Gson gson = new Gson();
            if (sourceType == Material.TYPE_POTION) {
                // The anonymous TypeToken subclass keeps the generic List<ComposedPotion> type so
                // Gson builds ComposedPotion elements rather than maps.
                Type type = new TypeToken<List<ComposedPotion>>() {
                }.getType();
                potions = gson.fromJson(transmuteJson,
                        type);
                if (potions != null && potions.size() > 0) {
                    int num;
                    // num is the number of rows showPotions fills, capped at 3.
                    if (potions.size() >= 3) {
                        num = 3;//总共显示3条配方
                    } else {
                        num = potions.size();
                    }
                    showPotions();
                    itemGridView.setVisibility(View.GONE);
                    potionLayout.setVisibility(View.VISIBLE);
                    middleItemView.setVisibility(View.VISIBLE);
                    countText.setText("");

                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // Weights scale with the row count: with 2 recipes arrow 2, potion block 4,
                    // product 2; with 3 recipes arrow 1, potion block 6, product 2, so the potion
                    // block widens as rows are added.
                    layoutParams.weight = ((num == 3) ? 1 : 2);
                    layoutParams.gravity = Gravity.CENTER;
                    arrowLayout.setLayoutParams(layoutParams);

                    LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams1.weight = 2 * num;
                    // Fixed height of 2.5 cells, e.g. 225 px when itemSize is 90.
                    layoutParams1.height = ((int) (2.5 * itemSize));
                    potionLayout.setLayoutParams(layoutParams1);

                    LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams2.weight = 2;
                    layoutParams2.height = itemSize;
                    layoutParams2.gravity = Gravity.CENTER;
                    productLayout.setLayoutParams(layoutParams2);
                } else {
                    ToastUtil.showToast(context.getApplicationContext(), R.string.toast_noneed_composed);
                }
                // Returns before the final squares check, so the grid adapter is not notified in
                // potion mode.
                return;
            }
            itemGridView.setVisibility(View.VISIBLE);
            potionLayout.setVisibility(View.GONE);
            // Gson fills ComposedTable by field name; only square, count, item_id and item_damage
            // are read here.
            composedTable = gson.fromJson(transmuteJson, ComposedTable.class);
            // If the JSON has no square array, squares becomes null and the panel hides at the
            // end.
            squares = composedTable.square;
            if (composedTable.count != null) {
                countText.setText(composedTable.count.toString());
            } else {
                countText.setText("");
            }
            //设置烧炼物品的布局
            if (sourceType == Material.TYPE_SMELTER) {
                // A missing damage defaults to 0, e.g. item_id 4 with no item_damage becomes the
                // single cell "4:0".
                final int damage = (composedTable.item_damage == null ? 0 : composedTable.item_damage.intValue());
                sharedLayoutParams.weight = 3;
                sharedLayoutParams.gravity = Gravity.CENTER;
                arrowLayout.setLayoutParams(sharedLayoutParams);

                sharedLayoutParams.weight = 5;
                itemGridView.setLayoutParams(sharedLayoutParams);

                sharedLayoutParams.weight = 5;
                sharedLayoutParams.height = itemSize;
                sharedLayoutParams.gravity = Gravity.CENTER;
                productLayout.setLayoutParams(sharedLayoutParams);
                // Smelting shows the one input item from item_id instead of the square array,
                // drawn in a one-column grid below.
                squares = new String[]{composedTable.item_id + ":" + damage};
            } else {
                // Crafting layout: arrow 1, grid 5, product 2 out of a total weight of 8.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.weight = 1;
                layoutParams.gravity = Gravity.CENTER;
                arrowLayout.setLayoutParams(layoutParams);

                LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams1.weight = 5;
                itemGridView.setLayoutParams(layoutParams1);

                LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams2.weight = 2;
                layoutParams2.height = itemSize;
                layoutParams2.gravity = Gravity.CENTER;
                productLayout.setLayoutParams(layoutParams2);
            }
        }

        // Shared end step for plugin, crafting and smelting: a non-null squares shows the panel
        // and rebinds the grid.
        if (squares != null) {
            if (sourceType == Material.TYPE_SMELTER) {
                itemGridView.setNumColumns(1);
            } else {
                // Three columns lay the square entries out as rows of three.
                itemGridView.setNumColumns(3);
            }
            middleItemView.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        } else {
            middleItemView.setVisibility(View.GONE);
            ToastUtil.showToast(context.getApplicationContext(), R.string.toast_noneed_composed);
        }

    }

    /**
     * Gson target for a crafting or smelting recipe; fields are matched by name, so renaming any
     * of them stops it being filled.
     */
    class ComposedTable implements java.io.Serializable {
        public String type;
        public String id;
        public Integer count;
        public String damage;
        public String[] square;
        public Integer item_id;
        public Integer item_damage;

    }

    /**
     * Gson target for one brewing recipe; refresh shows at most the first three, and
     * dest_potion_id is not read here.
     */
    class ComposedPotion implements java.io.Serializable {
        public int ingredient_id;
        public int sour_potion_id;
        public int dest_potion_id;
    }

    /**
     * Slots 2 and 3 are hidden first so a list shorter than the last one leaves no stale rows;
     * each entry then goes to its slot, slot 1 is always filled, and the loop stops after the
     * third. Needs potions to be non-empty, which refresh checks.
     */
    public void showPotions() {
        way2Layout.setVisibility(View.GONE);
        way3Layout.setVisibility(View.GONE);
        way2Text.setVisibility(View.GONE);
        way3Text.setVisibility(View.GONE);
        for (int i = 0; i < potions.size(); i++) {
            ComposedPotion composedPotion = potions.get(i);
            // Changes the parsed entry in place, so the icon and name lookups in bindPotion use
            // damage 2 for it.
            if (composedPotion.sour_potion_id == 1) {//原药水为1时按2显示
                composedPotion.sour_potion_id = 2;
            }
            if (i == 0) {
                bindPotion(composedPotion, iconOneFirst, iconOneSecond, nameOneFirst, nameOneSecond);
            } else if (i == 1) {
                way2Layout.setVisibility(View.VISIBLE);
                way2Text.setVisibility(View.VISIBLE);
                bindPotion(composedPotion, iconTwoFirst, iconTwoSecond, nameTwoFirst, nameTwoSecond);
            } else if (i == 2) {
                way3Text.setVisibility(View.VISIBLE);
                way3Layout.setVisibility(View.VISIBLE);
                bindPotion(composedPotion, iconThreeFirst, iconThreeSecond, nameThreeFirst, nameThreeSecond);
                break;
            }
        }
    }

    /**
     * 给图标设置内容
     *
     * @param composedPotion  药水的匹配类
     * @param iconOne         材料图标
     * @param iconTwo         原药水图标
     * @param nameOneFirst    材料名称
     * @param nameTwoSecond   原药水名称
     */
    public void bindPotion(ComposedPotion composedPotion, ImageView iconOne, ImageView iconTwo, TextView nameOneFirst, TextView nameTwoSecond) {
        iconOne.setImageBitmap(getIcon((short) composedPotion.ingredient_id, (short) 0));
        iconTwo.setImageBitmap(getIcon(itemId, (short) composedPotion.sour_potion_id));

        Material material = Material.materialMap.get(new MaterialKey(itemId, (short) composedPotion.sour_potion_id, sourceType));

        if (material != null) {
            nameTwoSecond.setText(material.getName());
        }

        Material material1 = Material.materialMap.get(new MaterialKey((short) composedPotion.ingredient_id, (short) 0, sourceType));
        if (material1 != null) {
            nameOneFirst.setText(material1.getName());
        }
    }

    /**
     * Draws squares in the grid; it holds no data of its own and reads the outer fields on every
     * call, so refresh must set squares before notifyDataSetChanged.
     */
    class ComposedItemAdapter extends BaseAdapter {
        @Override
        public Object getItem(int position) {
            return getSquareAt(position);
        }

        @Override
        public int getCount() {
            return squares == null ? 0 : squares.length;
        }

        public String getSquareAt(int position) {
            // position must lie within squares; getCount keeps the grid inside that range.
            return squares == null ? null : squares[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemViewHolder viewHolder = null;
            if (convertView == null) {
                // New cells are inflated and their holder stored in the tag; recycled cells reuse
                // the holder, so every value set below must be set again each time.
                convertView = LayoutInflater.from(context).inflate(R.layout.float_composed_item, null);
                viewHolder = new ItemViewHolder();
                viewHolder.content = (RelativeLayout) convertView.findViewById(R.id.rl_content);
                viewHolder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
                viewHolder.name = (TextView) convertView.findViewById(R.id.tv_name);
                // Each cell is itemSize tall, matching the product height.
                viewHolder.content.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT, itemSize));
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ItemViewHolder) convertView.getTag();
            }
            short itemId;
            short itemDamage;
            String squre = getSquareAt(position);
            if (squre != null) {
                try {
                    // Parses "id:damage" or a bare id, e.g. "35:14" gives id 35 damage 14 and " 5
                    // " gives id 5 damage 0. Short.valueOf throws on text that is not a number in
                    // short range, which the catch logs, leaving the cell unchanged.
                    if (squre.indexOf(":") > -1) {
                        itemId = Short.valueOf(squre.split(":")[0]);
                        itemDamage = Short.valueOf(squre.split(":")[1]);
                    } else {
                        itemId = Short.valueOf(squre.trim());
                        itemDamage = 0;
                    }
                    Bitmap itemBitmap = getIcon(itemId, itemDamage);
                    // Cleared first so a recycled cell shows no old name when no material or
                    // plugin name is found.
                    viewHolder.name.setText("");
                    // For plugin items only, a cell with no built-in icon takes its bitmap and
                    // name from the plugin; otherwise the name comes from materialMap keyed with
                    // sourceType.
                    if (pluginId != null && itemBitmap == null) {
                        itemBitmap = dtPlugin.getDrwId((int) itemId);
                        viewHolder.name.setText(dtPlugin.getPluginName(Integer.valueOf(itemId)));
                    } else {
                        Material material = Material.materialMap.get(new MaterialKey(itemId, itemDamage, sourceType));
                        if (material != null)
                            viewHolder.name.setText(material.getName());
                    }
                    viewHolder.icon.setImageBitmap(itemBitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            return convertView;
        }

        class ItemViewHolder {
            RelativeLayout content;
            ImageView icon;
            TextView name;
        }

    }

    /**
     * Picks the raw recipe file for sourceType and returns its text, or null when the type is none
     * of the three or reading fails; the stream is closed in finally either way.
     */
    public String readRecipe() {//读取当前类型（合成、烧炼或药水）的配方文件
        InputStream progressStream = null;
        String retval = null;
        try {
            if (sourceType == Material.TYPE_COMPOSED) {
                progressStream = context.getResources().openRawResource(R.raw.recipe_composed);
            } else if (sourceType == Material.TYPE_SMELTER) {
                progressStream = context.getResources().openRawResource(R.raw.recipe_smelter);
            } else if (sourceType == Material.TYPE_POTION) {
                progressStream = context.getResources().openRawResource(R.raw.recipe_potion);
            }
            if (progressStream != null) {
                // Reads available() bytes in one read call and decodes them with the platform
                // default charset.
                int size = progressStream.available();
                byte[] buffer = new byte[size];
                progressStream.read(buffer);
                retval = new String(buffer);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (progressStream != null) {
                try {
                    progressStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return retval;
    }

    /**
     * Looks up the exact (id, damage) icon, then the damage 0 icon of the same id, e.g. damage 3
     * with no icon of its own uses the damage 0 one; returns null when neither exists.
     */
    public Bitmap getIcon(short itemId, short itemDamage) {
        MaterialIcon icon = MaterialIcon.icons.get(new MaterialKey(itemId, itemDamage));
        if (icon == null) {
            icon = MaterialIcon.icons.get(new MaterialKey(itemId,
                    (short) 0));
        }
        return icon == null ? null : icon.bitmap;
    }
}
