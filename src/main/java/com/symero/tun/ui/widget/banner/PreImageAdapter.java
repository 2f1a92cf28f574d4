/*
 * Binds ReserveData.Topdata entries into banner pages showing an image, a name, a booking count
 * and a book/unbook button, using the youth banner library's BannerAdapter. A tap on the button
 * sends a book or unbook request through NetWokeAgent, chosen by the entry's favorite flag. On
 * success the flag is flipped on the shared data object and the adapter rebinds, so the button
 * text and background follow the new state. On failure a short toast is shown and the flag is left
 * unchanged.
 */
package com.symero.tun.ui.widget.banner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ToastUtils;
import com.symero.tun.R;
import com.symero.tun.common.netwoke.responsehandler.SimpleJsonResponseHandler;
import com.symero.tun.common.netwoke.result.FailedResult;
import com.symero.tun.httpagent.NetWokeAgent;
import com.symero.tun.model.ReserveData;
import com.symero.tun.common.imageloader.ImageLoaderUtil;
import com.youth.banner.adapter.BannerAdapter;

import java.util.List;

public class PreImageAdapter extends BannerAdapter<ReserveData.Topdata, PreImageAdapter.BannerViewHolder> {
    private Context mContext;

    public PreImageAdapter(Context context, List<ReserveData.Topdata> data) {
        super(data);
        this.mContext = context;
    }

    @Override
    public BannerViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        BannerViewHolder holder = new BannerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pre_banner
                , parent, false));
        return holder;
    }

    @Override
    public void onBindView(BannerViewHolder holder, ReserveData.Topdata data, int position, int size) {
        ImageLoaderUtil.getImageLoader().loadImageView(mContext, data.getImg_url(), holder.imageView);

        holder.mTvName.setText(data.getName());
        holder.mTvPreNum.setText(data.getFavorite_count() + "人已预约");
        holder.mTvPre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orderAreaServer(data);
            }
        });
        switch (data.getFavorite()) {
            case 0:
                holder.mTvPre.setText("预约");
                holder.mTvPre.setBackgroundResource(R.drawable.bg_text);
                break;
            case 1:
                holder.mTvPre.setText("已预约");
                holder.mTvPre.setBackgroundResource(R.drawable.bg_text_gray);
                break;
        }
    }
    /**
     * The id becomes a string by concatenation. The flag as it is at click time picks the request,
     * and values other than 0 and 1 send nothing.
     */
    private void orderAreaServer(ReserveData.Topdata item) {
        String gameId = "" + item.getId();
        switch (item.getFavorite()) {
            case 0:
                //预约游戏
                NetWokeAgent.INSTANCE.bookGame(gameId , new SimpleJsonResponseHandler() {
                    @Override
                    public void success() {
                        // Changes the list entry in place, then rebinds every page so the button
                        // shows "已预约" with the gray background.
                        item.setFavorite(1);
                        notifyDataSetChanged();
                    }

                    @Override
                    protected void failed(FailedResult result) {
                        ToastUtils.showShort("预约失败");
                    }
                });
                break;
            case 1:
                //取消预约游戏
                NetWokeAgent.INSTANCE.unBookGame(gameId, new SimpleJsonResponseHandler() {
                    @Override
                    public void success() {
                        item.setFavorite(0);
                        notifyDataSetChanged();
                    }

                    @Override
                    protected void failed(FailedResult result) {
                        ToastUtils.showShort("取消预约失败");
                    }
                });
                break;
        }
    }

    /**
     * Looks up the four child views once per holder, so binding only sets their content.
     */
    class BannerViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView mTvName;
        TextView mTvPreNum;
        TextView mTvPre;
        public BannerViewHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.iv_src);
            mTvName = view.findViewById(R.id.tv_name);
            mTvPreNum = view.findViewById(R.id.tv_pre_num);
            mTvPre = view.findViewById(R.id.tv_pre);
        }
    }
}
