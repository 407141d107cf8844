/*
 * RecyclerView adapter for download records, showing name, progress, status and a checkbox used in
 * delete mode. It keeps its own copy of the records, the delete-mode flag and the set of checked
 * task ids. Row clicks change that state and report each change to an OnClearListener. A bind with
 * a payload refreshes only the progress bar.
 */
package cn.com.solvovex.bacchus.modules.download.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.solvovex.bacchus.R;
import cn.com.solvovex.bacchus.utils.downloader.DownloadRecord;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 下载任务列表. 长按一项进入删除模式并选中它, 删除模式下点击切换选中
 */
public class TaskListAdapter extends RecyclerView.Adapter<TaskListAdapter.TaskHolder> {

    /**
     * Indexed by DownloadRecord.getStatus(), so statuses must lie in 0..4; status 2, for example,
     * shows the third label.
     */
    private static final String[] STATUS = {"等待中", "下载中", "已完成", "下载失败", "已取消"};

    private Context context;
    private List<DownloadRecord> data = new ArrayList<>();
    private boolean clearModel;
    /**
     * Selection is kept by task id, not by position, so it survives scrolling, view recycling and
     * removals.
     */
    private Set<String> checked = new HashSet<>();
    private OnClearListener onClearListener;

    public TaskListAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<DownloadRecord> data) {
        // Copies the list, so later changes to the caller's list do not reach the adapter; null
        // becomes empty. It does not notify, so the caller must refresh the view.
        this.data = data == null ? new ArrayList<DownloadRecord>() : new ArrayList<>(data);
    }

    public DownloadRecord getItem(int position) {
        return data.get(position);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public boolean isClearModel() {
        return clearModel;
    }

    /**
     * 进入或退出删除模式, 退出时清除选中
     */
    public void setClearModel(boolean clearModel) {
        this.clearModel = clearModel;
        if (!clearModel) {
            checked.clear();
        }
        notifyDataSetChanged();
    }

    public void remove(String taskId) {
        // Walks backwards so removing an item does not shift unvisited indexes, and removes every
        // record with that id.
        for (int i = data.size() - 1; i >= 0; i--) {
            if (data.get(i).getId().equals(taskId)) {
                data.remove(i);
            }
        }
        checked.remove(taskId);
        notifyDataSetChanged();
    }

    public void clear() {
        data.clear();
        checked.clear();
        notifyDataSetChanged();
    }

    public void setOnClearListener(OnClearListener onClearListener) {
        this.onClearListener = onClearListener;
    }

    @Override
    public TaskHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TaskHolder(LayoutInflater.from(context).inflate(R.layout.item_download_task, parent, false));
    }

    @Override
    public void onBindViewHolder(TaskHolder holder, int position) {
        final DownloadRecord record = data.get(position);
        holder.tvName.setText(record.getName());
        holder.pbTask.setProgress(record.getProgress());
        holder.tvStatus.setText(STATUS[record.getStatus()]);
        // The checkbox is shown only in delete mode; its state comes from checked so that a
        // recycled row shows the right mark.
        holder.cbTask.setVisibility(clearModel ? View.VISIBLE : View.GONE);
        holder.cbTask.setChecked(checked.contains(record.getId()));
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // In delete mode the long press is not consumed and the click handler does the
                // toggling instead.
                if (clearModel) {
                    return false;
                }
                // Sets the field directly, so the selection this first item just received is not
                // cleared.
                clearModel = true;
                checked.add(record.getId());
                notifyDataSetChanged();
                if (onClearListener != null) onClearListener.onCheck(record.getId());
                return true;
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!clearModel) {
                    return;
                }
                // Set.add returns false if the id was already checked, so the click toggles it;
                // the listener gets +1 or -1 and can keep a running count.
                boolean add = checked.add(record.getId());
                if (!add) {
                    checked.remove(record.getId());
                }
                notifyDataSetChanged();
                if (onClearListener != null) onClearListener.onRemove(record.getId(), add ? 1 : -1);
            }
        });
    }

    @Override
    public void onBindViewHolder(TaskHolder holder, int position, List<Object> payloads) {
        // A bind with a payload comes from a partial change such as notifyItemChanged(position,
        // payload), and it leaves the text, checkbox and listeners as they are.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            // 只刷新进度
            holder.pbTask.setProgress(data.get(position).getProgress());
        }
    }

    static class TaskHolder extends RecyclerView.ViewHolder {
        CheckBox cbTask;
        TextView tvName;
        ProgressBar pbTask;
        TextView tvStatus;

        TaskHolder(View itemView) {
            super(itemView);
            cbTask = (CheckBox) itemView.findViewById(R.id.cb_task);
            tvName = (TextView) itemView.findViewById(R.id.tv_task_name);
            pbTask = (ProgressBar) itemView.findViewById(R.id.pb_task);
            tvStatus = (TextView) itemView.findViewById(R.id.tv_task_status);
        }
    }

    public interface OnClearListener {
        /**
         * 进入删除模式时选中的第一项
         */
        void onCheck(String taskId);

        /**
         * 删除模式下选中(num为1)或取消选中(num为-1)一项
         */
        void onRemove(String taskId, int num);
    }
}
