/*
 * Frame that inflates a single-image layout into itself and exposes the image view so a caller can
 * load a picture into it. Every constructor calls initViews, so the image view exists however the
 * frame is created.
 */
package com.symero.tun.ui.widget.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.symero.tun.R;

public class GameBannerItemView extends FrameLayout {
    private ImageView mIvPic;

    public GameBannerItemView(Context context) {
        super(context);
        initViews();
    }

    public GameBannerItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }


    public GameBannerItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Inflating with this as the root attaches the layout's views directly under this frame.
     */
    private void initViews(){
        LayoutInflater.from(getContext())
                .inflate(R.layout.widget_game_banner_image_view, this);
        mIvPic = (ImageView) findViewById(R.id.iv_pic);
    }

    /**
     * The image view is returned directly, and the caller loads content into it.
     */
    public ImageView getImageView(){
        return mIvPic;
    }

}
