/*
 * Looping image carousel. The inner adapter wraps the list with one extra page at each end:
 * position 0 shows the last item and position size + 1 shows the first. When the pager settles on
 * one of these copies, it jumps without animation to the matching real page, so scrolling feels
 * endless. A handler message advances one page every 5 seconds while idle with more than one item,
 * and window attach and detach start and stop it. Dot indicators in llIcons follow the real index.
 * The hosting context must be an AppCompatActivity, and data arrives through setNewsItem.
 */
package com.symero.tun.ui.widget.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.symero.tun.R;
import com.symero.tun.common.imageloader.ImageLoaderUtil;
import com.symero.tun.model.BannerData;

import java.util.ArrayList;
import java.util.List;

public class BannerView extends FrameLayout {
    /**
     * Created in a field initializer, which runs after super(context), so the adapter constructor
     * can already read getContext().
     */
    BannerPagerAdapter adapter = new BannerPagerAdapter();
    List<BannerData.Banner> mScrollData;
    AdaptiveNavViewPager mViewPager;
    LinearLayout llIcons;
    private OnPageChangeListener onPageChangeListener;
    private OnItemClickListener listener = null;

    public BannerView(Context context) {
        super(context);
        initViews();
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public BannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews(){
        LayoutInflater.from(getContext()).inflate(R.layout.widget_new_banner_view, this);
        mViewPager = (AdaptiveNavViewPager) findViewById(R.id.banner_view_pager);
        mViewPager.setAdapter(adapter);
        // The adapter is also the page listener, so it keeps position, dots, height and the loop
        // jumps in one place.
        mViewPager.setOnPageChangeListener(adapter);
        llIcons = (LinearLayout) findViewById(R.id.ll_icons);
    }

    public void setNewsItem(List<BannerData.Banner> mScrollData) {
        this.mScrollData = mScrollData;
        // An empty list hides the pager.
        if(this.mScrollData.size()==0){
            mViewPager.setVisibility(View.GONE);
        }else{
            mViewPager.setVisibility(View.VISIBLE);
        }
        // Swiping is allowed only with two or more items.
        if( this.mScrollData.size() > 1 ){
            mViewPager.setSlidingEnable(true);
        }else{
            mViewPager.setSlidingEnable(false);
        }
        // Items are replaced before notifyDataSetChanged so getCount already reflects the new
        // size.
        adapter.setItems(this.mScrollData);
        adapter.notifyDataSetChanged();
        // Position 1 is the first real banner, because position 0 is the copy of the last.
        mViewPager.setCurrentItem(1,false);
    }

    /**
     * Joins the current item's url and banner strings, or returns "" when getContent finds no
     * item.
     */
    public String getUrl(){
        BannerData.Banner content = adapter.getContent();
        if (content != null) {
            return content.getUrl() + content.getBanner();
        }
        return "";
    }

    public String getID(){
        BannerData.Banner content = adapter.getContent();
        if (content != null) {
        }
        return "";
    }

    public void setOnItemClickListener(OnItemClickListener _listener) {
        this.listener = _listener;
    }

    public void setOnPageChangeListener(OnPageChangeListener _listener) {
        this.onPageChangeListener = _listener;
    }

    /**
     * The auto-scroll timer runs while the banner is in a window: leaving it stops the timer, so
     * the handler no longer holds the view and its activity, and coming back starts it again.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The adapter constructor already posts message 1, so this check keeps a second repeating
        // chain from starting.
        if (!adapter.mHandler.hasMessages(1)) {
            adapter.mHandler.sendEmptyMessageDelayed(1, 3000);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // handleMessage reposts only when it runs, so removing the pending message ends the chain.
        adapter.mHandler.removeMessages(1);
        super.onDetachedFromWindow();
    }

    public class BannerPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener{
        /**
         * Last selected adapter position, including copy positions, read by getContent.
         */
        private int position = 0;
        /**
         * The auto-advance reads this and skips while a drag or settle is in progress.
         */
        private int scrollState = ViewPager.SCROLL_STATE_IDLE;
        private List<BannerData.Banner> items = new ArrayList<>();
        private List<ImageView> icons = new ArrayList<>();
        /**
         * Page views keyed by adapter position; instantiateItem reuses a cached one instead of
         * inflating again.
         */
        private SparseArray<BannerItemView> bufferedViews = new SparseArray<>();
        /**
         * Copies are added whenever there is at least one item, but auto-advance and dots need
         * more than one.
         */
        private static final int MIN_SCROLL_SIZE = 1;
        private Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        // Advances only when idle with two or more items; from position size it
                        // moves to size + 1, and the idle handler then jumps back to 1.
                        if (scrollState == ViewPager.SCROLL_STATE_IDLE && items.size() > MIN_SCROLL_SIZE) {
                            int oldPosition = mViewPager.getCurrentItem();
                            int newPosition = oldPosition + 1;
                            mViewPager.setCurrentItem(newPosition, true);
                        }
                        // Reposts every time, so the first step comes after 3 s and later steps
                        // every 5 s, even when no advance happened.
                        sendEmptyMessageDelayed(1, 5000);
                        break;
                }
            }
        };

        private final AppCompatActivity context;

        BannerPagerAdapter() {
            // The cast fails with ClassCastException unless the view was created with an
            // AppCompatActivity context.
            context = (AppCompatActivity) getContext();
            mHandler.sendEmptyMessageDelayed(1, 3000);
        }

        public void setItems(List<BannerData.Banner> items) {
            DisplayMetrics dm = new DisplayMetrics();
            // Density converts dp to pixels: at density 3, dots are 18 px with 6 px side margins.
            context.getWindowManager().getDefaultDisplay().getMetrics(dm);
            float density = dm.density;

            this.items.clear();
            // Clears the pager's registered pages so stale views no longer set its height.
            mViewPager.childranViewClear();
            this.items.addAll(items);

            icons.clear();
            llIcons.removeAllViews();

            // No dots are built for a single item, so icons can be shorter than items.
            if (this.items.size() > MIN_SCROLL_SIZE) {
                for (int i = 0; i < this.items.size(); i++) {
                    ImageView iv = new ImageView(context);
                    llIcons.addView(iv);
                    // The cast holds because addView has already given the view LinearLayout
                    // params.
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) iv.getLayoutParams();
                    lp.width = lp.height = (int) (6 * density);
                    int space = (int) (2 * density);
                    lp.setMargins(space, 0, space, 0);
                    iv.setLayoutParams(lp);
                    // The first dot starts selected, matching position 1 set by setNewsItem.
                    iv.setImageResource(i == 0? R.drawable.dot_pager_sel: R.drawable.dot_pager);
                    icons.add(iv);
                }
            }
        }

        private BannerItemView newBannerImageView(int position) {
            BannerItemView itemView = new BannerItemView(context);
            // The tag is the adapter position; isViewFromObject matches it against the Integer
            // returned by instantiateItem.
            itemView.setTag(position);

            int validPos = toRealPosition(position);
            // Copy positions resolve to real items, so page 0 and page size load the same banner.
            final BannerData.Banner banner = items.get(validPos);

            ImageLoaderUtil.getImageLoader().loadImageView(context,
                    banner.getBanner(), itemView.getImageView());
            itemView.getTitle().setText(banner.getTitle());

            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onClick(BannerView.this, banner);
                }
            });
            return itemView;
        }

        /**
         * Maps adapter position to list index: with 3 items, positions 0 to 4 map to 2, 0, 1, 2,
         * 0. An empty list maps to 0, and anything outside 0 to size + 1 throws.
         */
        private int toRealPosition(int position) {
            int size = items.size();
            if (size < MIN_SCROLL_SIZE)
                return 0;

            if (position == 0)
                return size - 1;
            else if (position == size + 1)
                return 0;
            else if (position > 0 && position < size + 1)
                return position - 1;
            else
                throw new RuntimeException("out of range: " + position + ", size " + size);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager destroy and rebuild every page on
            // notifyDataSetChanged, so new data always gets new views.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            // Adds the two copy pages: 3 items give 5 pages, 1 item gives 3 of the same banner,
            // and 0 items give 0.
            int size = items.size();
            if (size >= MIN_SCROLL_SIZE) {
                size += 2;
            }
            return size;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A cached view is neither inflated nor added to the container again.
            BannerItemView itemView = bufferedViews.get(position);
            if (itemView == null) {
                itemView = newBannerImageView(position);
                bufferedViews.put(position, itemView);
                container.addView(itemView);
                // Registered so the pager can measure its height from this page.
                mViewPager.setViewForPosition(itemView, position);
            }
            // The Integer position itself is the key object the pager passes back to
            // isViewFromObject and destroyItem.
            return position;
        }


        @Override
        public boolean isViewFromObject(View view, Object object) {
            Object viewTag = view.getTag();
            // Every page is tagged in newBannerImageView, so a view without a tag is rejected with
            // an exception.
            if (viewTag == null)
                throw new RuntimeException("tag of view cant be null");

            return viewTag.equals(object);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removing the cache entry forces the next instantiateItem for this position to build
            // a fresh view.
            BannerItemView itemView = bufferedViews.get(position);
            if (itemView != null) {
                container.removeView(itemView);
                bufferedViews.remove(position);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (onPageChangeListener != null)
                onPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int position) {
            // Resizes the pager to the newly selected page's height.
            mViewPager.resetHeight(position);
            this.position = position;

            int validPos = toRealPosition(position);
            // With 3 items, selecting position 4 gives index 0, so the first dot lights; the size
            // check covers the single-item case with no dots.
            for (int i = 0; i < items.size(); i++) {
                int drawableID = i == validPos ? R.drawable.dot_pager_sel: R.drawable.dot_pager;
                if (i < icons.size())
                    icons.get(i).setImageResource(drawableID);
            }
            // Listeners receive the adapter position, including copy positions, not the list
            // index.
            if (onPageChangeListener != null) {
                onPageChangeListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // The jump waits for idle so the swap happens after the slide ends: position 0 goes to
            // size, and size + 1 goes to 1.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                int position = mViewPager.getCurrentItem();
                int size = items.size();
                if (size >= MIN_SCROLL_SIZE) {
                    if (position == 0) {
                        mViewPager.setCurrentItem(size, false);
                    } else if (position == size + 1) {
                        mViewPager.setCurrentItem(1, false);
                    }
                }
            }
            if (onPageChangeListener != null)
                onPageChangeListener.onPageScrollStateChanged(state);

            // Stored after the listener runs; the auto-advance handler reads it on its next tick.
            this.scrollState = state;
        }

        /**
         * Returns the item at the last selected position, or null when the list is empty.
         */
        public BannerData.Banner getContent(){
            int validPos = toRealPosition(position);
            if (validPos >= 0 && validPos < items.size()) {
                BannerData.Banner content = items.get(validPos);
                return content;
            }
            return null;
        }
    }

    /**
     * Receives the carousel view and the banner of the clicked page.
     */
    public interface OnItemClickListener {
        void onClick(View view, BannerData.Banner item);
    }

    public interface OnPageChangeListener {

        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }
}
