/*
 * Base holder for one resource list row: subclasses look up views with bindViews and then fill
 * them in bindContent, using the helpers here for title, type, download statistics, discount,
 * corner mark, cover image and one of three download states. The state fields such as activity,
 * resource, statType, selectMode and showPublishTime must be set before any helper runs, since
 * nearly all of them read resource and activity. Download progress is not kept on the row; it is
 * looked up by resource id in shared maps chosen by the resource's base type, so each redraw shows
 * the current value.
 */
package com.duowan.groundhog.mctools.activity.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.resource.ResourceDetailActivity;
import com.duowan.groundhog.mctools.activity.wallet.BuyableHost;
import com.selbezo.app.util.DensityUtil;
import com.selbezo.app.util.GameUtils;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.app.widget.TextViewDrawable;
import com.selbezo.core.prefs.ToolUtils;
import com.selbezo.core.texture.TexturePackManager;
import com.selbezo.model.entity.ResourceDetailEntity;
import com.selbezo.model.enums.McResourceBaseTypeEnums;
import com.selbezo.util.DateFormatUtils;
import com.selbezo.util.FileSizeFormatUtil;
import com.selbezo.util.StringUtil;

public abstract class ResourceItemHolder {
    protected Activity activity;
    protected ResourceDetailEntity resource;
    protected boolean showPublishTime;
    protected int position;
    protected boolean selectMode;
    protected boolean enabled;
    protected BuyableHost walletPanel;
    protected String statType;
    protected boolean checked;
    public ImageView icon;
    public ImageView cornerIcon;
    public Button downloadButton;
    public TextView title;
    public LinearLayout typeLine;
    public TextView type;
    public TextView size;
    public RelativeLayout progressLine;
    public TextView percent;
    public ProgressBar downloadingBar;
    public TextView commend;
    public TextViewDrawable desc;
    public RelativeLayout spreadAction;
    public TextView dataTime;
    public TextView version;
    public View separator;
    public TextView discount;

    /**
     * Must run once per inflated row before any bind helper, since the helpers write to these
     * fields without null checks.
     */
    public void bindViews(View viewItem) {
        icon = (ImageView) viewItem.findViewById(R.id.icon);
        cornerIcon = (ImageView) viewItem.findViewById(R.id.corner_icon);
        downloadButton = (Button) viewItem.findViewById(R.id.download);
        title = (TextView) viewItem.findViewById(R.id.title);
        typeLine = (LinearLayout) viewItem.findViewById(R.id.line_type);
        type = (TextView) viewItem.findViewById(R.id.type);
        size = (TextView) viewItem.findViewById(R.id.size);
        progressLine = (RelativeLayout) viewItem.findViewById(R.id.line_progress);
        percent = (TextView) viewItem.findViewById(R.id.precent);
        downloadingBar = (ProgressBar) viewItem.findViewById(R.id.downing_bar);
        commend = (TextView) viewItem.findViewById(R.id.commend);
        desc = (TextViewDrawable) viewItem.findViewById(R.id.desc);
        spreadAction = (RelativeLayout) viewItem.findViewById(R.id.sprend_action);
        dataTime = (TextView) viewItem.findViewById(R.id.data_time);
        version = (TextView) viewItem.findViewById(R.id.version);
        discount = (TextView) viewItem.findViewById(R.id.discount);
    }

    abstract protected void bindContent();

    /**
     * Returns true when the click was handled here and false when the caller must handle it, which
     * is the case for every type except expand packages outside select mode.
     */
    protected boolean handleItemClick() {
        if (selectMode) {
            // In select mode the resource is returned to the calling screen under "selectedData"
            // with RESULT_OK and this activity is closed.
            Intent intent = new Intent();
            intent.putExtra("selectedData", resource);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        } else if (resource.getBaseTypeId().intValue() == McResourceBaseTypeEnums.ExpandPackage.getCode()) {
			ResourceDetailActivity.openDetail(activity, resource.getBaseTypeId().intValue(), resource.getId().longValue());
        } else {
			return false;
        }
        return true;
    }

    /**
     * The divider is hidden only on the final row of a list flagged as last, e.g. isLast with
     * index 4 and size 5; every other row shows it.
     */
    public void setDividerVisibility(boolean isLast, int index, int size) {
        if (isLast && index == size - 1) {
            separator.setVisibility(View.INVISIBLE);
        } else {
            separator.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The downloaded image is optional and only hidden when given.
     */
    protected void showInstalledState(ImageView downloadedImage) {
        typeLine.setVisibility(View.VISIBLE);
        progressLine.setVisibility(View.INVISIBLE);
        if (downloadedImage != null) {
            downloadedImage.setVisibility(View.GONE);
        }
    }

    /**
     * Swaps the type line for the progress line and hides the button; if no progress entry exists
     * for the id, the text and bar keep whatever the recycled row showed before.
     */
    protected void showDownloadProgress() {
        typeLine.setVisibility(View.GONE);
        progressLine.setVisibility(View.VISIBLE);

        downloadButton.setVisibility(View.INVISIBLE);


        if (resource.getBaseTypeId().intValue() == McResourceBaseTypeEnums.Map.getCode()) {
            // Maps read their progress from idStateMap by id, and a value of 0 shows the waiting
            // label instead of "0%".
            Integer progress = ToolUtils.idStateMap.get(resource.getId());

            if (progress != null) {
                if (progress.intValue() == 0) {
                    percent.setText(activity.getResources().getString(R.string.label_wating_download));
                } else {
                    percent.setText(progress + "%");
                }
                downloadingBar.setProgress(progress);
            }

        } else if (resource.getBaseTypeId().intValue() == McResourceBaseTypeEnums.Skin.getCode()) {
            // Skins, scripts and addons all share idCodeMap keyed by resource id.
            Integer progress = ToolUtils.idCodeMap.get(resource.getId());
            if (progress != null) {
                percent.setText(progress + "%");
                downloadingBar.setProgress(progress);
            }

        } else if (resource.getBaseTypeId().intValue() == McResourceBaseTypeEnums.Script.getCode()) {
            Integer progress = ToolUtils.idCodeMap.get(resource.getId());
            if (progress != null) {
                percent.setText(progress + "%");
                downloadingBar.setProgress(progress);
            }
        } else if (resource.getBaseTypeId().intValue() == McResourceBaseTypeEnums.Texture.getCode()) {

            // Texture pack progress comes from the TexturePackManager instance.
            Integer progress = TexturePackManager.getInstance().get(resource.getId());

            if (progress != null) {
                percent.setText(progress + "%");
                downloadingBar.setProgress(progress);
            }

        } else if (resource.getBaseTypeId().intValue() == McResourceBaseTypeEnums.Addon.getCode()) {
            Integer progress = ToolUtils.idCodeMap.get(resource.getId());

            if (progress != null) {
                // Addons, like maps, show the waiting label while progress is 0.
                if (progress.intValue() == 0) {
                    percent.setText(activity.getResources().getString(R.string.label_wating_download));
                } else {
                    percent.setText(progress + "%");
                }
                downloadingBar.setProgress(progress);
            }
        }
    }

    protected void showDownloadButton() {
        downloadButton.setVisibility(View.VISIBLE);
        typeLine.setVisibility(View.VISIBLE);
        progressLine.setVisibility(View.INVISIBLE);
    }

    protected void hideDownloadButton() {
        downloadButton.setVisibility(View.INVISIBLE);
    }

    /**
     * The title is highlighted when the given name contains it, e.g. name "Big Castle v2" with
     * title "Castle"; a null name always gives black.
     */
    protected void bindTitle(String name) {
        if (name != null && name.indexOf(resource.getTitle()) > -1) {
            title.setTextColor(activity.getResources().getColor(R.color.commend_text));
        } else {
            title.setTextColor(activity.getResources().getColor(R.color.black));
        }

        title.setText(resource.getTitle());
        commend.setText(resource.getBriefDesc());
    }

    /**
     * Shows either the relative publish date or the formatted object size; any failure, such as a
     * null size, is printed and leaves the field's text and visibility unchanged.
     */
    protected void bindDateOrSize() {
        try {
            if (showPublishTime) {
                dataTime.setText(DateFormatUtils.formatRelativeDate(resource.getPublishTime()));
            } else {
                dataTime.setText(FileSizeFormatUtil.formatFileSizeString(activity, resource.getObjectSize().toString()));
            }
            dataTime.setVisibility(View.VISIBLE);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sizes are given in dp and converted to pixels; an empty cover URL skips loading, so a
     * recycled row keeps its previous image.
     */
    protected void loadCoverImage(int horizontal, int vertical) {
        if (!resource.getCoverImage().isEmpty()) {
            icon.setScaleType(ImageView.ScaleType.FIT_XY);
            ImageLoader.displayResizedFlagged(activity, resource.getCoverImage(), icon, DensityUtil.dip2px(activity, horizontal), DensityUtil.dip2px(activity, vertical), true);
        }
    }


    /**
     * 显示右上角标记
     */
    protected void bindMarkLabel(ImageView cornerIcon) {
        // The corner icon is shown only when a mark label with a non-empty icon URL exists; in
        // every other case it is hidden, and a null view is ignored.
        if (resource.markLabel != null && cornerIcon != null) {
            if (!StringUtil.isEmpty(resource.markLabel.attributeIcon)) {
                cornerIcon.setVisibility(View.VISIBLE);
                ImageLoader.displayImageFlagged(activity, resource.markLabel.attributeIcon, cornerIcon, true);
            } else {
                cornerIcon.setVisibility(View.GONE);
            }
        } else if (cornerIcon != null) {
            cornerIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Only expand packages show a discount; 100 means full price and hides it, while e.g. 85
     * becomes 85 / 10.0 = 8.5 printed with one decimal before the 折 suffix.
     */
    protected void bindDiscount() {
        if (resource.getBaseTypeId().intValue() == McResourceBaseTypeEnums.ExpandPackage.getCode()) {
            if (resource.discount == 100) {
                discount.setVisibility(View.GONE);
            } else {
                discount.setText(String.format("%.1f折", resource.discount / 10.0f));
                discount.setVisibility(View.VISIBLE);
            }
        } else {
            discount.setVisibility(View.GONE);
        }
    }

    /**
     * Expand packages show their resource count; scripts prefer the first wanfa attribute name
     * over the mc type name; other types use the mc type; statistics text is written only when
     * download stats exist.
     */
    protected void bindTypeInfo() {
        if (resource.getBaseTypeId().intValue() == McResourceBaseTypeEnums.ExpandPackage.getCode()) {
            type.setText(activity.getString(R.string.label_expand_package));
            size.setText(resource.refCount + "个资源");
        } else if (resource.getBaseTypeId().intValue() == McResourceBaseTypeEnums.Script.getCode()) {
            if (resource.wanfas != null && resource.wanfas.size() > 0) {
                type.setText(resource.wanfas.get(0).attributeName);
            } else if (resource.getMcType() != null) {
                type.setText(resource.getMcType().getTypeName());
            }
            if (resource.getStatDl() != null) {
                bindStatText(size, activity, statType, resource);
            }
        } else {
            if (resource.getMcType() != null) {
                type.setText(resource.getMcType().getTypeName());
            }
            if (resource.getStatDl() != null) {
                bindStatText(size, activity, statType, resource);
            }
        }
    }

    /**
     * Expand packages ignore both arguments and always get the light yellow view button with brown
     * text.
     */
    protected void bindActionButton(int resId, int bgResId) {
        downloadButton.setVisibility(View.VISIBLE);
        if (resource.getBaseTypeId().intValue() == McResourceBaseTypeEnums.ExpandPackage.getCode()) {
            downloadButton.setBackgroundResource(R.drawable.yellow_btn_radius_style_light);
            downloadButton.setText(activity.getString(R.string.btn_view));
            downloadButton.setTextColor(activity.getResources().getColor(R.color.light_brown));
        } else {
            downloadButton.setBackgroundResource(bgResId);
            downloadButton.setText(activity.getResources().getString(resId));
            downloadButton.setTextColor(activity.getResources().getColor(R.color.white));
        }
    }

    /**
     * Builds the statistics line from statType; any exception, for example from missing store
     * statistics, is printed and the text is left as it was.
     */
    private void bindStatText(TextView textView, Activity activity, String statType, ResourceDetailEntity resource) {

        try {
            String label = activity.getResources().getString(R.string.label_week);

            int count = resource.getStatDl().getWeekCount();

            // A null statType drops the week label and uses the total download count instead of
            // the weekly one.
            if (statType == null) {
                label = "";
                count = resource.getStatDl().getTotalCount();
            }

            String text = label + GameUtils.formatDownloadCount(count);
            // Known keys replace the default text: 3_2 weekly, 3_3 monthly and 3_4 total
            // downloads, 100_1 rating score, 5_4 favourites, 100_2 rating count; any other
            // non-empty key keeps the weekly default.
            if (!StringUtil.isEmpty(statType)) {

                if ("3_2".equals(statType)) {
                    text = GameUtils.formatDownloadCountNew(resource.getStatDl().getWeekCount(), activity.getResources().getString(R.string.label_week));
                } else if ("3_3".equals(statType)) {
                    text = GameUtils.formatDownloadCountNew(resource.getStatDl().getMonthCount(), activity.getResources().getString(R.string.sign_month));
                } else if ("3_4".equals(statType)) {
                    text = GameUtils.formatDownloadCountNew(resource.getStatDl().getTotalCount(), "");
                } else if ("100_1".equals(statType)) {
                    text = activity.getResources().getString(R.string.rate_name, resource.getRatingScore());
                } else if ("5_4".equals(statType)) {
                    text = GameUtils.formatFavCount(resource.getStatStore().getTotalCount());
                } else if ("100_2".equals(statType)) {
                    text = GameUtils.formatRateCount(resource.getRatingCount());
                }
            }
            textView.setText(text);

        } catch (Exception e) {
        	e.printStackTrace();
        }
    }
}
