/*
 * Shows a list of Function items in a RecyclerView, each row with the function's icon and name.
 * Each row gets one click handler when it is created. onBindViewHolder stores the bound Function
 * in the row's tag, and the handler reads that tag back, so a recycled row reports the item it
 * currently shows. Clicks go to an optional listener that can be set at any time.
 */
package cn.com.solvovex.bacchus.modules.main.view.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.com.solvovex.bacchus.R;
import cn.com.solvovex.bacchus.modules.main.bean.Function;

import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;

public class FunctionAdapter extends RecyclerView.Adapter<FunctionAdapter.FunctionHolder>{
    private ArrayList<Function> functions;
    private OnFunctionClickListener onFunctionClickListener;

    public void setOnFunctionClickListener(OnFunctionClickListener onFunctionClickListener) {
        this.onFunctionClickListener = onFunctionClickListener;
    }

    public FunctionAdapter(ArrayList<Function> functions){
        this.functions = functions;
    }
    @Override
    public FunctionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; passing parent still
        // applies its layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_functions, parent, false);
        final FunctionHolder holder = new FunctionHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onFunctionClickListener != null){
                    // The item is read from the tag at click time rather than captured here, since
                    // the holder is later rebound to other items.
                    onFunctionClickListener.onFunctionClick((Function) holder.itemView.getTag());
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(FunctionHolder holder, int position) {
        holder.ivLogo.setImageResource(functions.get(position).getFunctionIcon());
        holder.tvName.setText(functions.get(position).getFunctionName());
        holder.itemView.setTag(functions.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows instead of throwing.
        return functions != null ? functions.size() : 0;
    }

    class FunctionHolder extends RecyclerView.ViewHolder{
        @Bind(R.id.iv_logo)
        ImageView ivLogo;
        @Bind(R.id.tv_name)
        TextView tvName;
        public FunctionHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            AutoUtils.auto(itemView);
        }

    }
    public interface OnFunctionClickListener{
        void onFunctionClick(Function function);
    }
}
