/*
 * Shows a list of strings as RecyclerView items and reports taps through an optional listener.
 * Each bound row stores its string as the item view's tag, and the click handler reads the tag
 * back. The listener therefore receives the value the row currently shows.
 */
package cn.com.solvovex.bacchus.modules.test;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.com.solvovex.bacchus.R;

import java.util.List;

public class GridAdapter extends RecyclerView.Adapter<GridAdapter.GridHoler> {
    /**
     * Held by reference, so later changes to the caller's list appear only after the adapter is
     * notified.
     */
    private List<String> gridVaules;

    public GridAdapter(List<String> gridVaules) {
        this.gridVaules = gridVaules;
    }

    //设置监听
    private OnGridItemClickListener onGridItemClickListener;

    public void setOnGridItemClickListener(OnGridItemClickListener onGridItemClickListener) {
        this.onGridItemClickListener = onGridItemClickListener;
    }

    @Override
    public GridHoler onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grid, parent, false);
        return new GridHoler(view);
    }

    @Override
    public void onBindViewHolder(GridHoler holder, int position) {
        //把数据源里的值，绑定给每一个相应的控价
        holder.tvItemGrid.setText(gridVaules.get(position));
        // The tag ties the clicked value to the row's latest binding rather than to a position
        // captured here.
        holder.itemView.setTag(gridVaules.get(position));//每一个条目view，都关联一个tag


        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked at click time, so a listener set after binding still receives taps, and
                // taps are ignored while none is set.
                if (onGridItemClickListener != null) {
                    onGridItemClickListener.onGridItemClick((String) v.getTag());
                }
            }
        });


    }

    @Override
    public int getItemCount() {
        //gridValues不等于null，就返回长度；否则返回0，条目个数是0
        return gridVaules != null ? gridVaules.size() : 0;
    }

    class GridHoler extends RecyclerView.ViewHolder {

        @Bind(R.id.tv_item_grid)
        TextView tvItemGrid;

        public GridHoler(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    //定义一个内部接口
    public interface OnGridItemClickListener {
        void onGridItemClick(String gridValue);
    }
}
