/*
 * Frame that inflates a picture, title and time layout into itself and hands those child views to
 * callers to fill. Each constructor calls initViews, so the children exist whichever way the view
 * is created. In the carousel here only the picture and title are filled.
 */
package com.symero.tun.ui.widget.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.symero.tun.R;

/**
 * 新闻ITEM
 */

public class BannerItemView extends FrameLayout {
    private ImageView mIvPic;
    private TextView mTitle;
    private TextView mTime;

    public BannerItemView(Context context) {
        super(context);
        initViews();
    }

    public BannerItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }


    public BannerItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Inflating with this as the root attaches the layout's views directly under this frame.
     */
    private void initViews(){
        LayoutInflater.from(getContext())
                .inflate(R.layout.widget_news_banner_image_view, this);
        mIvPic = (ImageView) findViewById(R.id.iv_pic);
        mTitle = (TextView) findViewById(R.id.tv_title);
        mTime = (TextView) findViewById(R.id.tv_time);
    }

    /**
     * The views are returned as-is, so callers set image and text on them directly.
     */
    public ImageView getImageView(){
        return mIvPic;
    }

    public TextView getTitle() {
        return mTitle;
    }

    public TextView getTime(){
        return  mTime;
    }
}
