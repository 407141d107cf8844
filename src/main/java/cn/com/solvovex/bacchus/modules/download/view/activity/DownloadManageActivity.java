/*
 * Lists every download task from the shared DownloadUtil and keeps the list current through a
 * registered callback. The view is built in onCreate, and the adapter is set up before the
 * listener is registered because every callback uses it. The clear button has two modes: it either
 * deletes the tasks checked in the adapter, whose ids are gathered in clearTasks through onCheck
 * and onRemove, or wipes all records. When no tasks remain, a no-data panel replaces the list.
 */
package cn.com.solvovex.bacchus.modules.download.view.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.com.solvovex.bacchus.BaseActivity;
import cn.com.solvovex.bacchus.R;
import cn.com.solvovex.bacchus.modules.download.view.adapter.TaskListAdapter;
import cn.com.solvovex.bacchus.utils.downloader.DownloadCallback;
import cn.com.solvovex.bacchus.utils.downloader.DownloadRecord;
import cn.com.solvovex.bacchus.utils.downloader.DownloadUtil;

import java.util.ArrayList;

/**
 * 下载管理
 */
public class DownloadManageActivity extends BaseActivity implements View.OnClickListener, TaskListAdapter.OnClearListener{
    
    @Bind(R.id.tl_custom)
    Toolbar tlCustom;
    @Bind(R.id.tv_nodata)
    TextView tvNodata;
    @Bind(R.id.rl_nodata)
    RelativeLayout rlNodata;
    private TaskListAdapter adapter;
    private RecyclerView list_download;
    @Bind(R.id.tv_clear)
    TextView tvClear;
    /**
     * Ids of the tasks checked for deletion; filled by onCheck and onRemove and emptied after each
     * clear click.
     */
    private ArrayList<String> clearTasks;
    private String TAG = "DownloadManageActivity";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloadmanage);
        ButterKnife.bind(this);
        initView();
        clearTasks = new ArrayList<>();
        DownloadUtil.get().registerListener(this, new DownloadCallback() {
            @Override
            public void onFailed(DownloadRecord record, String errMsg) {
            }
            
            @Override
            public void onStart(DownloadRecord record) {
                adapter.notifyDataSetChanged();
            }
            
            @Override
            public void onProgress(DownloadRecord record) {
                // Rows are matched by identity, so only the same record object held by the adapter
                // is found; the result is -1 when none matches.
                int index = findRecordIndex(record);
                // The non-null payload is passed on to the adapter's bind call, so a progress tick
                // can redraw part of a row instead of the whole row.
                adapter.notifyItemChanged(index, "payload");
            }
            
            @Override
            public void onFinish(DownloadRecord record) {
                adapter.notifyDataSetChanged();
            }
            
            @Override
            public void onPaused(DownloadRecord record) {
                adapter.notifyDataSetChanged();
            }
            
            @Override
            public void onReEnqueue(DownloadRecord record) {
                adapter.notifyDataSetChanged();
                
            }
            
            @Override
            public void onResume(DownloadRecord record) {
                adapter.notifyDataSetChanged();
            }
            
            @Override
            public void onNewTaskAdd(DownloadRecord record) {
                // A new task is not yet in the adapter, so the whole list is fetched again from
                // DownloadUtil before redrawing.
                adapter.setData(DownloadUtil.get().getAllTasks());
                adapter.notifyDataSetChanged();
            }
        });
    }
    
    @Override
    public void execCallback(String callback , String... params) {
        // This screen runs no script callbacks, so any call here ends in a RuntimeException.
        throw new RuntimeException("not able to exec js callback in this activity.");
    }
    
    private int findRecordIndex(final DownloadRecord record){
        for (int i = 0; i < adapter.getItemCount(); i++){
            if (record == adapter.getItem(i)){
                return i;
            }
        }
        return -1;
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    private void initView(){
        tvClear.setOnClickListener(this);
        list_download = (RecyclerView) findViewById(R.id.list_download);
        adapter = new TaskListAdapter(this);
        list_download.setAdapter(adapter);
        list_download.setLayoutManager(new LinearLayoutManager(this));
        adapter.setData(DownloadUtil.get().getAllTasks());
        adapter.notifyDataSetChanged();
        adapter.setOnClearListener(this);
        setSupportActionBar(tlCustom);
        tlCustom.setTitleTextColor(ContextCompat.getColor(this, R.color.white));
        getSupportActionBar().setTitle("下载管理");
        // The no-data panel is shown when the task list is null or empty; otherwise the list is
        // shown and the panel is hidden.
        if (DownloadUtil.get().getAllTasks() != null && DownloadUtil.get().getAllTasks().size() > 0){
            rlNodata.setVisibility(View.GONE);
            list_download.setVisibility(View.VISIBLE);
        }else {
            tvNodata.setText("暂无下载内容");
            rlNodata.setVisibility(View.VISIBLE);
            list_download.setVisibility(View.GONE);
        }
        
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_clear:
                // In clear mode, only the checked ids are removed, from both the downloader and
                // the adapter. Afterwards clear mode is turned off and the label goes back to
                // "清空".
                if (adapter.isClearModel()){
                    for ( String task : clearTasks){
                        DownloadUtil.get().remove(task);
                        adapter.remove(task);
                    }
                    adapter.setClearModel(false);
                    tvClear.setText("清空");
                    // If the last tasks were deleted, the empty list is swapped for the no-data
                    // panel.
                    if (adapter.getItemCount() == 0){
                        list_download.setVisibility(View.GONE);
                        tvNodata.setText("暂无下载");
                        rlNodata.setVisibility(View.VISIBLE);
                    }
                }else {
                    // Outside clear mode, a click deletes every record in the downloader and
                    // empties the adapter.
                    DownloadUtil.get().clearAllRecords();
                    adapter.clear();
                    list_download.setVisibility(View.GONE);
                    tvNodata.setText("暂无下载");
                    rlNodata.setVisibility(View.VISIBLE);
                }
                // Emptied on both paths, so the next selection does not count ids that were
                // already handled.
                clearTasks.clear();
                break;
        }
    }
    
    @Override
    public void onCheck(String taskId) {
        clearTasks.add(taskId);
        tvClear.setText("删除(1)");
    }
    
    @Override
    public void onRemove(String taskId, int num) {
        // The size is read before the list changes, and num is then added to it. For example, with
        // 2 ids checked and num of -1, the id is removed and the label shows "删除(1)".
        int size = clearTasks.size();
        
        // A num of 1 records a newly checked id; any other value removes the id from the list.
        if (num == 1){
            clearTasks.add(taskId);
        }else {
            clearTasks.remove(taskId);
        }
        size += num;
        tvClear.setText("删除(" + size + ")");
    }
}
