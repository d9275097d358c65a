/*
 * Shows image file paths as rows with a thumbnail and a check box, and hands every tap to the
 * supplied ImageClickCallback instead of changing the selection itself. The host decides what is
 * chosen and pushes it back through setSelectedPaths, which replaces the adapter's own copy and
 * rebinds the rows. getView then ticks each box by whether its path is in that copy.
 */
package com.duowan.groundhog.mctools.activity.mycontribute.imagechoose;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.duowan.groundhog.mctools.R;
import com.selbezo.app.util.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageChooseAdapter extends BaseAdapter{
    /**
     * Owned copy of the chosen paths, changed only by setSelectedPaths; rows are matched against
     * it by string equality.
     */
    private List<String> selectedPaths = new ArrayList<String>();
    private Context context;
    private List<String> paths;
    private ImageClickCallback listener;

    public ImageChooseAdapter(Context context,List<String> paths,ImageClickCallback listener) {
        this.context = context;
        this.paths = paths;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public Object getItem(int position) {
        return paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the index, so ids shift if the paths list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // Inflates only when no recycled row is offered; otherwise it reuses the holder kept in
        // the row's tag and skips findViewById.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.a_imgsitem,null);
            holder = new ViewHolder((ImageView) view.findViewById(R.id.imageView1),
                    (CheckBox) view.findViewById(R.id.checkBox1));
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        ImageLoader.displayFileFlagged(context,new File(paths.get(position)),holder.imageView, 200,200,true,null);
        // The box is set both ways on every bind because a recycled row still carries the checked
        // state of the path it showed before.
        if(selectedPaths.contains(paths.get(position))){
           holder.checkBox.setChecked(true);
        }else {
           holder.checkBox.setChecked(false);
        }

        // Listeners are replaced on each bind so a recycled row reports its current position, not
        // the one it was built for.
        holder.checkBox.setOnClickListener(new ImageClickListener(position,holder.checkBox));
        view.setOnClickListener(new ImageClickListener(position));

        return view;
    }

    class ImageClickListener implements View.OnClickListener{
        int position;
        CheckBox checkBox;
        public ImageClickListener(int position,CheckBox checkBox){
            this.position = position;
            this.checkBox = checkBox;
        }
        public ImageClickListener(int position){
            this.position = position;
        }
        @Override
        public void onClick(View view) {
            if(ImageChooseAdapter.this.paths==null || ImageChooseAdapter.this.listener==null)
                return;
            // The constructor used decides the callback: the box's listener holds the box and goes
            // to onCheckBoxClick, while the row's has none and goes to onItemClick.
            if(checkBox == null){
                ImageChooseAdapter.this.listener.onItemClick(view,position);
            }else{
                ImageChooseAdapter.this.listener.onCheckBoxClick(view,position,checkBox);
            }
        }
    }

    class ViewHolder {
        protected ImageView imageView;//图片
        protected CheckBox checkBox;//选择框

        public ViewHolder(ImageView imageView, CheckBox checkBox) {
            this.imageView = imageView;
            this.checkBox = checkBox;
        }
    }

    public interface  ImageClickCallback {
        public void onItemClick(View view, int position);
        public void onCheckBoxClick(View view, int position,CheckBox checkBox);
    }

    public void setSelectedPaths(List<String> selectedPaths){
        // Copies the entries rather than keeping the caller's list, so later edits to that list
        // show only after another call.
        this.selectedPaths.clear();
        this.selectedPaths.addAll(selectedPaths);
        super.notifyDataSetChanged();
    }

}
