/*
 * Shows comic headlines as a grid in which each list row holds three cells filled from consecutive
 * entries. getCount reports rows rather than items, and getRow slices out the three entries for a
 * row, leaving null where the list runs out. getView inflates a row, or reuses a recycled one
 * through the holder kept in its tag, then binds each cell. A cell binding sets the cover, new
 * tag, weekly views, title, serial status and update count, and a tap opens the article in
 * WebDirectionsActivity.
 */
package com.duowan.groundhog.mctools.activity.headlines.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.web.WebDirectionsActivity;
import com.selbezo.app.util.DensityUtil;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.model.Constant;
import com.selbezo.model.entity.HeadlineEntity;
import com.selbezo.util.StatisticsUtil;

import java.text.DecimalFormat;
import java.util.List;

public class ComicGridAdapter extends BaseAdapter {
    /**
     * Used to inflate rows, read strings and colors, load images and start the detail screen.
     */
    private Activity activity;

    /**
     * Held by reference, not copied; null is treated the same as an empty list.
     */
    private List<HeadlineEntity> headlines;

    @Override
    public Object getItem(int position) {
        // Returns the three-slot array for the row at this position, not a single HeadlineEntity.
        return getRow(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row index, so ids are stable only while the list is unchanged.
        return position;
    }

    public ComicGridAdapter(Activity act) {
        super();
        this.activity = act;
    }

    /**
     * Only stores the reference; the caller must refresh the list view itself.
     */
    public void setHeadlines(List<HeadlineEntity> headlines) {
        this.headlines = headlines;
    }

    public int getCount() {
        // Three comics a row, the last row partly filled: 6 items give 2 rows, 5 and 4 give 2.
        return headlines == null ? 0 : (headlines.size() + 2) / 3;
    }

    /**
     * Slots map to items rowNum*3 through rowNum*3+2. For example, with 5 items, row 1 reads
     * indexes 3 and 4, and index 5 is past the end, so result[2] stays null.
     */
    public HeadlineEntity[] getRow(int rowNum) {
        HeadlineEntity[] result = new HeadlineEntity[3];
        // With no items, every slot is null, so getView would hide all three cells.
        if (headlines == null || headlines.size() <= 0) {
            return result;
        }
        int position1 = rowNum * 3;
        int position2 = position1 + 1;
        int position3 = position1 + 2;

        // Each index is bounds-checked on its own, so a partly filled last row or an out-of-range
        // row yields nulls instead of an exception.
        if (position1 >= 0 && position1 < headlines.size()) {
            result[0] = headlines.get(position1);
        }
        if (position2 >= 0 && position2 < headlines.size()) {
            result[1] = headlines.get(position2);
        }
        if (position3 >= 0 && position3 < headlines.size()) {
            result[2] = headlines.get(position3);
        }
        return result;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        ComicRowHolder holder = null;
        if (convertView == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.headline_comic_grid_item, null);
            holder = new ComicRowHolder();
            holder.left = new ComicCellHolder(view.findViewById(R.id.plate_item1));
            holder.middle = new ComicCellHolder(view.findViewById(R.id.plate_item2));
            holder.right = new ComicCellHolder(view.findViewById(R.id.plate_item3));
            // The tag carries the holder, so a recycled row skips the findViewById lookups.
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ComicRowHolder) view.getTag();
        }
        HeadlineEntity[] rowContent = getRow(position);
        // A null slot hides its cell, so a recycled row shows nothing left from an earlier comic.
        holder.left.bind(rowContent[0]);
        holder.middle.bind(rowContent[1]);
        holder.right.bind(rowContent[2]);
        return view;
    }

    class ComicRowHolder {
        ComicCellHolder left;

        ComicCellHolder middle;

        ComicCellHolder right;
    }

    class ComicCellHolder {
        View itemView;

        ImageView coverImage;

        ImageView newTagImage;

        TextView weekStatText;

        TextView nameText; // 动漫名称

        TextView finishText; // 动漫连载状态

        TextView countText; // 动漫更新数量

        ComicCellHolder(View itemView) {
            this.itemView = itemView;
            coverImage = (ImageView) itemView.findViewById(R.id.cover_image);
            newTagImage = (ImageView) itemView.findViewById(R.id.new_tag_image);
            weekStatText = (TextView) itemView.findViewById(R.id.week_stat_txt);
            nameText = (TextView) itemView.findViewById(R.id.name_txt);
            finishText = (TextView) itemView.findViewById(R.id.finish_txt);
            countText = (TextView) itemView.findViewById(R.id.count_txt);
        }

        /**
         * Fills one cell from a headline. A null headline hides the cell and returns early.
         */
        private void bind(final HeadlineEntity headline) {
            if (headline == null) {
                // INVISIBLE, not GONE, keeps the empty cell's space, so the other cells stay in
                // their columns.
                itemView.setVisibility(View.INVISIBLE);
                return;
            }
            itemView.setVisibility(View.VISIBLE);
            try {
                // When the vertical cover is null, no image is requested for this cell.
                if (headline.coverImageVertical != null) {
                    String coverImageUrl = headline.coverImageVertical;
                    // Paths not starting with "http" (which also covers "https") are treated as
                    // relative and prefixed with Constant.ImgUrl.
                    if (coverImageUrl != null && !coverImageUrl.startsWith("http")) {
                        coverImageUrl = Constant.ImgUrl + coverImageUrl;
                    }
                    // The image is resized to 100 by 142 dp, converted to pixels for this screen.
                    ImageLoader.displayResized(activity, coverImageUrl, coverImage, DensityUtil.dip2px(activity, 100f),
                            DensityUtil.dip2px(activity, 142f));
                }
                // Only the value 1 shows the new tag; every other value hides it.
                if (headline.isNewFlag != 0 && 1 == headline.isNewFlag) {
                    newTagImage.setVisibility(View.VISIBLE);
                } else {
                    newTagImage.setVisibility(View.GONE);
                }

                int pvCount = 0;
                if (headline.getStatPv() != null)
                    pvCount = headline.getStatPv().getWeekCount();
                // Counts above 10000 are shown in units of ten thousand with one decimal, so 25000
                // becomes "2.5" plus the R.string.wan suffix. A count of exactly 10000 is shown as
                // plain "10000".
                if (pvCount > 10000) {
                    DecimalFormat df = new DecimalFormat("##0.0");
                    weekStatText.setText(df.format(pvCount / 10000F) + activity.getResources().getString(R.string.wan));
                } else {
                    weekStatText.setText(String.valueOf(pvCount));
                }
                nameText.setText(headline.getTitle());

                // The values 1, 2 and 3 each choose a status word and color. Zero hides the label,
                // and any other value leaves the label as it was.
                if (headline.ext3 != 0) {
                    if (headline.ext3 == 1) {
                        finishText.setText(String.format(activity.getString(R.string.headline_comic_status_txt),
                                activity.getString(R.string.headline_comic_status_finished)));
                        finishText.setVisibility(View.VISIBLE);
                        finishText.setTextColor(activity.getResources().getColor(R.color.deep_yellow));
                    } else if (headline.ext3 == 2) {
                        finishText.setText(String.format(activity.getString(R.string.headline_comic_status_txt),
                                activity.getString(R.string.headline_comic_status_updateing)));
                        finishText.setVisibility(View.VISIBLE);
                        finishText.setTextColor(activity.getResources().getColor(R.color.comic_updateing));
                    } else if (headline.ext3 == 3) {
                        finishText.setText(String.format(activity.getString(R.string.headline_comic_status_txt),
                                activity.getString(R.string.headline_comic_status_suspended)));
                        finishText.setVisibility(View.VISIBLE);
                        finishText.setTextColor(activity.getResources().getColor(R.color.dark_grey));
                    }
                } else {
                    finishText.setVisibility(View.GONE);
                }
                // ext1 is passed straight into the update-count format string.
                countText.setText(String.format(activity.getString(R.string.headline_comic_update_count), headline.ext1));
                // A new listener replaces the old one on every bind, so a recycled cell always
                // opens the headline it currently shows.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The click event is recorded before the detail screen is launched.
                        StatisticsUtil.onEvent(activity, "news_detail_click", (String) null);
                        HeadlineEntity headLine = headline;
                        Intent intent = new Intent(activity, WebDirectionsActivity.class);
                        // The URL is built from the id, and the same id is also sent as a string
                        // under "objectId".
                        intent.putExtra("url", WebDirectionsActivity.buildArticleUrl(headLine.getId()));
                        intent.putExtra("objectId", String.valueOf(headLine.getId()));
                        intent.putExtra("title", headLine.getTitle());
                        intent.putExtra("image", headLine.coverImageVertical);
                        intent.putExtra("news", false);
                        activity.startActivity(intent);
                    }
                });
            } catch (Exception e) {
                // Any exception stops the binding partway, so the cell may show a mix of new and
                // earlier values.
                e.printStackTrace();
            }
        }
    }
}
