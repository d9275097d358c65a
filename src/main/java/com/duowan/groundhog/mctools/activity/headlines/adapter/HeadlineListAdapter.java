/*
 * Fills a headline list with three kinds of rows: ads drawn by AdViewBuilder, ads drawn like
 * ordinary items, and news items. getItemViewType takes the kind from an ad's showType, which lets
 * ListView recycle a row only into the same kind. A news row gets its cover, texts, date and mark
 * icons, plus a read count only for in-app articles. Titles recorded by HeadlineNavigator are
 * dimmed, and a tap on the spread action opens the item through that navigator. An ad row reports
 * an impression each time it is bound and reports a click before handling its link.
 */
package com.duowan.groundhog.mctools.activity.headlines.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.AdViewHolder;
import com.duowan.groundhog.mctools.activity.headlines.HeadlineNavigator;
import com.selbezo.app.util.AdViewBuilder;
import com.selbezo.app.util.DensityUtil;
import com.selbezo.app.util.GameUtils;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.app.util.McLauncherUtil;
import com.selbezo.model.entity.HeadlineAdEntity;
import com.selbezo.model.entity.HeadlineEntity;
import com.selbezo.model.entity.HeadlineMarksItem;
import com.selbezo.util.DateFormatUtils;

import java.util.List;

public class HeadlineListAdapter extends BaseAdapter{

    /**
     * One holder class serves both list-item kinds. Ad rows fill only icon, title, introduction
     * and markIcon, and news rows fill every field.
     */
    class ViewHolder{
        ImageView icon,typeIcon;
        TextView title; //标题
        ImageView markIcon,zdIcon;
        TextView introduction; //前言
        TextView readCount; //阅读人数
        TextView dateTime; //时间
        View spreadAction;
        TextView typeName; // 类型名称
    }
    private Activity activity;
    private List<HeadlineEntity> headlines;
    /**
     * When this is "sp", every news row shows its type icon, whatever its marks are.
     */
    private String type;

    /**
     * When true, each news row shows its typeName label.
     */
    private boolean showTypeName = false; //是否显示类型

    public HeadlineListAdapter(Activity activity, String type) {
        super();
        this.activity = activity;
        this.type = type;
    }

    public HeadlineListAdapter(Activity activity, String type, boolean showTypeName) {
        super();
        this.activity = activity;
        this.type = type;
        this.showTypeName = showTypeName;
    }

    public void setHeadlines(List<HeadlineEntity> headlines) {
        this.headlines = headlines;
    }

    @Override
    public int getCount() {
        return headlines == null ? 0 : headlines.size();
    }

    public HeadlineEntity getHeadline(int position) {
        // A null list gives null, and an index past the end throws from List.get.
        return headlines == null ? null : headlines.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getHeadline(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // ListView needs getItemViewType to return a value from 0 to 2, so an ad's showType must
        // be 0 or 1.
        return 3;
    }

    // 0: ad built by AdViewBuilder, 1: ad shown as a list item, 2: news
    @Override
    public int getItemViewType(int position) {
        if(getHeadline(position) instanceof HeadlineAdEntity){
            // Only ad entities pick their kind; every other headline is a news row (2).
            return  ((HeadlineAdEntity)getHeadline(position)).showType;
        }
        return 2;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;

        switch(getItemViewType(position)){
        case 0: {
            final HeadlineAdEntity ad = (HeadlineAdEntity) getHeadline(position);
            AdViewHolder adHolder;
            if (null == convertView) {
                // A bare RelativeLayout is the container that AdViewBuilder builds the ad view
                // into.
                view = new RelativeLayout(activity);
                adHolder = new AdViewHolder();
                adHolder.adView = AdViewBuilder.createAdWithDivider(activity, (ViewGroup) view, 85, 10, 10, 10, 10);
                view.setTag(adHolder);
            } else {
                view = convertView;
                adHolder = (AdViewHolder) view.getTag();
            }
            // The impression is reported on every bind, so scrolling back to the row reports it
            // again.
            GameUtils.reportResourceStat(activity, 1, ad.getId(), 300, 1,null);
            adHolder.adView.loadAd(activity, ad.imgUrl, 15f);
            // The listener is replaced on each bind, so a recycled ad row links to the ad it
            // currently shows.
            adHolder.adView.setAdIvOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GameUtils.reportResourceStat(activity, 2, ad.adCode, 300, 1,null);
                    McLauncherUtil.handleUrlScheme(activity, ad.linkUrl);
                }
            });
            break;
        }
        case 1: {
            final HeadlineAdEntity ad = (HeadlineAdEntity) getHeadline(position);
            // Because view types keep recycling within one kind, this partly filled holder never
            // reaches the news branch, which reads typeIcon and the other fields.
            if (convertView == null) {
                view = LayoutInflater.from(activity).inflate(R.layout.headline_list_item, null);

                holder = new ViewHolder();
                holder.icon = (ImageView) view.findViewById(R.id.icon);
                holder.title = (TextView) view.findViewById(R.id.title);
                holder.introduction = (TextView) view.findViewById(R.id.commend);
                holder.markIcon = (ImageView) view.findViewById(R.id.type_iv);

                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            // The ad image is resized to 85 by 65 dp, converted to pixels, the same size as news
            // covers.
            ImageLoader.displayResizedFlagged(activity, ad.imgUrl,
                    holder.icon, DensityUtil.dip2px(activity, 85f),
                    DensityUtil.dip2px(activity, 65f), true);
            holder.title.setText(ad.getTitle());
            holder.introduction.setText(ad.brief);
            // Ad rows always show the fixed ad mark, not one taken from marks.
            holder.markIcon.setImageResource(R.drawable.ic_type_ad);
            GameUtils.reportResourceStat(activity, 1, ad.getId(), 300, 1,null);
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    GameUtils.reportResourceStat(activity, 2, ad.adCode, 300, 1,null);
                    McLauncherUtil.handleUrlScheme(activity, ad.linkUrl);
                }
            });
            break;
        }
        default:
            if (convertView == null) {
                view = LayoutInflater.from(activity).inflate(R.layout.headline_list_item, null);

                holder = new ViewHolder();
                holder.icon = (ImageView) view.findViewById(R.id.icon);
                holder.typeIcon = (ImageView) view.findViewById(R.id.type);
                holder.title = (TextView) view.findViewById(R.id.title);
                holder.markIcon = (ImageView) view.findViewById(R.id.type_iv);
                holder.zdIcon = (ImageView) view.findViewById(R.id.type_zd);
                holder.introduction = (TextView) view.findViewById(R.id.commend);
                holder.readCount = (TextView) view.findViewById(R.id.read);
                holder.dateTime = (TextView) view.findViewById(R.id.data_time);
                holder.spreadAction = view.findViewById(R.id.sprend_action);
                holder.typeName = (TextView) view.findViewById(R.id.type_cn);//类型名称
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            try {
                final HeadlineEntity headline = getHeadline(position);
                // A null entry breaks out of the switch and returns the view unbound.
                if(headline == null)break;
                ImageLoader.displayResizedFlagged(activity, headline.getCoverImage(),
                        holder.icon, DensityUtil.dip2px(activity, 85f),
                        DensityUtil.dip2px(activity, 65f), true);

                // Set the state for each view
                holder.typeIcon.setVisibility(View.GONE);
                holder.markIcon.setVisibility(View.GONE);
                holder.zdIcon.setVisibility(View.GONE);

                // The three icons above are hidden first because a recycled view keeps the
                // visibility from its earlier item; the checks below turn on only what applies.
                if ("sp".equals(type)) {
                    holder.typeIcon.setVisibility(View.VISIBLE);
                }

                holder.title.setText(headline.getTitle());
                holder.introduction.setText(headline.getIntroduction());
                holder.dateTime.setText(DateFormatUtils.formatDateLabel(headline.getPublishTime()));
                // When showTypeName is false, the label's visibility is left as the layout set it.
                if (showTypeName) {
                    holder.typeName.setText(headline.typeName);
                    holder.typeName.setVisibility(View.VISIBLE);
                }

                List<HeadlineMarksItem> marks = headline.getMarks();
                if (marks != null && marks.size() > 0) {
                    // In an "sp" list the icon is already visible; elsewhere an "sp" mark turns it
                    // on.
                    if (!"sp".equals(type) && hasSpMark(marks)) {
                        holder.typeIcon.setVisibility(View.VISIBLE);
                    }
                    //浮图
                    String flagIconPath = getZdIconPath(marks);
                    // Only the first "zd" mark is used, and a null or empty path leaves zdIcon
                    // hidden.
                    if (flagIconPath != null && !flagIconPath.equalsIgnoreCase("")) {
                        ImageLoader.displayImageFlagged(activity, flagIconPath, holder.zdIcon, true);
                        holder.zdIcon.setVisibility(View.VISIBLE);
                    }
                    bindMarkIcon(marks, holder.markIcon);
                }
                if (headline.getRedirectUrl() == null || "".equals(headline.getRedirectUrl().trim()) || headline.getRedirectUrl().startsWith("selbezo://9/")) {
                    holder.readCount.setVisibility(View.VISIBLE);
                    if (headline.getStatPv() != null) {
                        holder.readCount.setText(GameUtils.formatCount(headline.getStatPv().getTotalCount(), activity.getResources().getString(R.string.read_count)));
                    } else {
                        // Without view statistics, the count is shown as zero in the same format.
                        holder.readCount.setText(String.format(activity.getResources().getString(R.string.read_count), "0"));

                    }
                } else {
                    holder.readCount.setVisibility(View.INVISIBLE);
                }

                // The title is matched with indexOf against the navigator's scripts. A match
                // switches both texts to the marked-read colors, and the else branch restores the
                // normal colors on recycled rows.
                if (HeadlineNavigator.getInstance().getScripts().indexOf(headline.getTitle()) > -1) {
                    holder.title.setTextColor(activity.getResources().getColor(R.color.headline_list_item_title_color_marked_read));
                    holder.introduction.setTextColor(activity.getResources().getColor(R.color.headline_list_item_introduction_color_marked_read));
                } else {
                    holder.title.setTextColor(activity.getResources().getColor(R.color.headline_list_item_title_color));
                    holder.introduction.setTextColor(activity.getResources().getColor(R.color.headline_list_item_introduction_color));
                }
                // Only the spread-action view opens the headline, not the whole row.
                holder.spreadAction.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        HeadlineNavigator.getInstance().open(activity, headline);
                    }
                });

            } catch (Exception e) {
                // An exception is printed and the row is returned with whatever was bound before
                // it was thrown.
                e.printStackTrace();
            }

        }
        return view;
    }

    /**
     * True when any mark has the code "sp"; the check is case-sensitive.
     */
    private boolean hasSpMark(List<HeadlineMarksItem> marks) {
        for (HeadlineMarksItem icon : marks) {
            if ("sp".equals(icon.getAttributeCode()))
                return true;
        }
        return false;
    }

    /**
     * Returns the icon path of the first "zd" mark, which may itself be null, or null when there
     * is no such mark.
     */
    private String getZdIconPath(List<HeadlineMarksItem> marks){
        for (HeadlineMarksItem icon : marks) {
            if ("zd".equals(icon.getAttributeCode()))
                return icon.getIconPath();
        }
        return null;
    }


    /**
     * Shows the first mark whose code is neither "sp" nor "zd", so only one such mark is ever
     * shown. A non-empty remote path wins; otherwise a built-in drawable is chosen from the code.
     * For example, marks [sp, tg with an empty path] show artical_type_tuiguang, and marks of only
     * sp and zd hide the icon.
     */
    private void bindMarkIcon(List<HeadlineMarksItem> marks, ImageView markIcon) {
        HeadlineMarksItem icon = null;
        for (HeadlineMarksItem tag : marks) {
            if ("sp".equals(tag.getAttributeCode()) || "zd".equals(tag.getAttributeCode())) {
                continue;
            } else {
                icon = tag;
                break;
            }
        }
        if (icon != null) {
            String path = icon.getIconPath();
            if (path != null && !path.equalsIgnoreCase("")) {
                ImageLoader.displayImageFlagged(activity, path, markIcon, true);
                markIcon.setVisibility(View.VISIBLE);
            } else {
                int ivId = getMarkIconRes(icon);
                if (ivId > 0) {
                    markIcon.setVisibility(View.VISIBLE);
                    markIcon.setImageResource(ivId);
                } else {
                    markIcon.setVisibility(View.GONE);
                }
            }
        } else {
            markIcon.setVisibility(View.GONE);
        }
    }


    /**
     * Known codes map to drawables, and the match is case-sensitive, so "ms" does not match "MS".
     * An unknown non-empty code gives -1, and a null or empty code gives 0. bindMarkIcon hides the
     * icon for both, since it checks only for a value above zero.
     */
    private int getMarkIconRes(HeadlineMarksItem item) {
        if ("tg".equals(item.getAttributeCode())) {
            return R.drawable.artical_type_tuiguang;
        } else if ("MS".equals(item.getAttributeCode())) {
            return R.drawable.shequ;
        } else if ("zt".equals(item.getAttributeCode())) {
            return R.drawable.artical_type_zhuanti;
        } else if ("tt".equals(item.getAttributeCode())) {
            return R.drawable.artical_type_toutiao;
        } else if ("manhua".equals(item.getAttributeCode())) {
            return R.drawable.manhua;
        } else if (item.getAttributeCode() != null && item.getAttributeCode().length() > 0 && !"sp".equals(item.getAttributeCode())) {
            return -1;
        } else {
            return 0;
        }
    }

}
