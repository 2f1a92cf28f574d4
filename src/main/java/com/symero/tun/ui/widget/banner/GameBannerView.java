/*
 * Shows a list of BannerData covers as an endlessly looping, auto-advancing pager with a row of
 * dot indicators. setNewsItem hands the list to the inner adapter. The adapter pads the list with
 * a copy of the last item in front and of the first item behind, builds the dots, and the pager
 * then starts at position 1. The adapter is also the pager's page-change listener: on selection it
 * updates the dots and the position that getUrl and getID read, and when a scroll settles on a
 * padding page it jumps silently to the matching real page. A Handler owned by the adapter drives
 * the auto-advance; it is started on construction and on attach and stopped on detach.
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
import com.symero.tun.model.api3.BannerData;

import java.util.ArrayList;
import java.util.List;

public class GameBannerView extends FrameLayout {

    AdaptiveNavViewPager mViewPager;
    LinearLayout llIcons;

    /**
     * Field initializers run after super() and before the constructor body, so the adapter exists
     * when initViews attaches it. Its constructor requires getContext() to be an
     * AppCompatActivity.
     */
    GameBannerPagerAdapter adapter = new GameBannerPagerAdapter();
    List<BannerData> mScrollData;

    private OnItemClickListener listener = null;
    private OnPageChangeListener onPageChangeListener;

    public interface OnItemClickListener {
        public void onClick(View view, BannerData data);
    }

    public interface OnPageChangeListener {
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        public void onPageSelected(int position);

        public void onPageScrollStateChanged(int state);
    }

    public GameBannerView(Context context) {
        super(context);
        initViews();
    }

    public GameBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public GameBannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.widget_game_banner_view, this);
        mViewPager = (AdaptiveNavViewPager) findViewById(R.id.banner_view_pager);
        mViewPager.setAdapter(adapter);
        mViewPager.setOnPageChangeListener(adapter);
        llIcons = (LinearLayout) findViewById(R.id.ll_icons);
    }

    /**
     * The list must be non-null, because size() is called on it at once. An empty list hides the
     * pager and gives a count of 0. Sliding is enabled only for more than one item, even though a
     * single item still gets its two padding pages (count 3).
     */
    public void setNewsItem(List<BannerData> scrollData) {
        this.mScrollData = scrollData;

        if (mScrollData.size() == 0) {
            mViewPager.setVisibility(GONE);
        } else {
            mViewPager.setVisibility(VISIBLE);
        }

        if (mScrollData.size() > GameBannerPagerAdapter.MIN_SCROLL_SIZE) {
            mViewPager.setSlidingEnable(true);
        } else {
            mViewPager.setSlidingEnable(false);
        }
        adapter.setItems(mScrollData);
        // Because getItemPosition returns POSITION_NONE, this call drops every existing page and
        // rebuilds them from the new list.
        adapter.notifyDataSetChanged();

        // Position 1 is the first real item. With items [A, B, C] the pages are [C, A, B, C, A].
        mViewPager.setCurrentItem(1, false);
    }

    /**
     * Returns the cover of the last selected item, or "" when getContent finds nothing, as with an
     * empty list.
     */
    public String getUrl() {
        BannerData data = adapter.getContent();
        if (data != null) {
            return data.getCover();
        }
        return "";
    }

    public String getID() {
        BannerData data = adapter.getContent();
        if (data != null) {
            return data.getId();
        }
        return "";
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setOnPageChangeListener(OnPageChangeListener onPageChangeListener) {
        this.onPageChangeListener = onPageChangeListener;
    }

    /**
     * The auto-advance runs while the banner is in a window: leaving it stops the messages, so the
     * handler no longer holds the view and its activity, and coming back starts them again.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The adapter's constructor already queued message 1. This check keeps a second
        // self-rescheduling chain from starting, which would make the banner advance twice as
        // often.
        if (!adapter.mHandler.hasMessages(1)) {
            adapter.mHandler.sendEmptyMessageDelayed(1, 3000);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Each handled message queues the next one, so removing the pending one ends the chain.
        adapter.mHandler.removeMessages(1);
        super.onDetachedFromWindow();
    }

    public class GameBannerPagerAdapter extends PagerAdapter implements
            ViewPager.OnPageChangeListener {
        /**
         * Compared with ">=" for the padding pages and with ">" for sliding, dots and
         * auto-advance. A single item is therefore padded but stays still.
         */
        private static final int MIN_SCROLL_SIZE = 1;

        /**
         * The last pager position given to onPageSelected, padding positions included. getContent
         * maps it to a real index.
         */
        private int position = 0;
        /**
         * The last state given to onPageScrollStateChanged. The handler reads it to skip advancing
         * while the pager is not idle.
         */
        private int scrollState = 0;

        private List<BannerData> items = new ArrayList<BannerData>();
        private List<ImageView> icons = new ArrayList<ImageView>();
        /**
         * Keyed by pager position rather than real index, so each padding page has its own view,
         * apart from the real page it copies.
         */
        private SparseArray<GameBannerItemView> bufferedViews = new SparseArray<GameBannerItemView>();
        /**
         * Message 1 reschedules itself every 5 seconds while the banner is in a window. It
         * advances only while the pager is idle and holds more than one item, so a drag in
         * progress is not interrupted.
         */
        private Handler mHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        // auto-advance to the next page while idle
                        if (scrollState == ViewPager.SCROLL_STATE_IDLE
                                && items.size() > MIN_SCROLL_SIZE) {
                            // Advancing from the last real page lands on padding page size+1. When
                            // that scroll settles, onPageScrollStateChanged moves the pager to
                            // page 1.
                            int item = mViewPager.getCurrentItem() + 1;
                            mViewPager.setCurrentItem(item, true);
                        }
                        sendEmptyMessageDelayed(1, 5000);
                        break;
                }
            }
        };

        private final AppCompatActivity context;

        GameBannerPagerAdapter() {
            // Throws ClassCastException unless the view was created with an AppCompatActivity
            // context. The activity supplies display metrics, image loading and the dot
            // ImageViews.
            context = (AppCompatActivity) getContext();
            mHandler.sendEmptyMessageDelayed(1, 3000);
        }

        /**
         * Dots are built only for more than one item: 6dp square with 2dp side margins, scaled by
         * density. For example, density 3 gives 18px dots with 6px margins. The first dot starts
         * selected, matching setNewsItem's start on page 1.
         */
        public void setItems(List<BannerData> datas) {
            DisplayMetrics dm = new DisplayMetrics();
            context.getWindowManager().getDefaultDisplay().getMetrics(dm);
            float densityFactor = dm.density;

            this.items.clear();

            mViewPager.childranViewClear();

            this.items.addAll(datas);
            icons.clear();
            llIcons.removeAllViews();
            if (items.size() > MIN_SCROLL_SIZE) {
                for (int i = 0; i < items.size(); i++) {
                    ImageView image = new ImageView(context);

                    llIcons.addView(image);
                    // The params are read after addView because adding the view to the
                    // LinearLayout is what gives it LinearLayout.LayoutParams to cast and resize.
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) image.getLayoutParams();
                    params.width = params.height = (int) (6 * densityFactor);
                    int dp2px = (int) (2 * densityFactor);
                    params.setMargins(dp2px, 0, dp2px, 0);
                    image.setLayoutParams(params);
                    image.setImageResource(i == 0 ? R.drawable.dot_pager_sel : R.drawable.dot_pager);
                    icons.add(image);
                }
            }
        }

        private GameBannerItemView newBannerImageView(int position) {
            GameBannerItemView itemView = new GameBannerItemView(context);
            // The tag is the pager position. It matches the Integer key that instantiateItem
            // returns and that isViewFromObject compares against.
            itemView.setTag(position);
            int realPosition = toRealPosition(position);
            final BannerData banner = items.get(realPosition);
            ImageLoaderUtil.getImageLoader().loadImageView(context, banner.getCover(), itemView.getImageView());

            // The listener field is read when the click happens, so a listener set after the pages
            // were built still receives clicks.
            itemView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onClick(GameBannerView.this, banner);
                    }
                }
            });
            return itemView;
        }

        // pager positions include one extra page at each end for endless scrolling
        private int toRealPosition(int position) {
            int listSize = items.size();
            if (listSize >= MIN_SCROLL_SIZE) {
                int realPosition = 0;
                if (position == 0) {
                    realPosition = listSize - 1;
                } else if (position == listSize + 1) {
                    realPosition = 0;
                } else if (position > 0 && position < listSize + 1) {
                    realPosition = position - 1;
                } else {
                    throw new RuntimeException("out of range: " + position + ", size "
                            + listSize);
                }
                return realPosition;
            } else {
                return 0;
            }
        }

        @Override
        public int getCount() {
            int listSize = items.size();
            if (listSize >= MIN_SCROLL_SIZE) {
                // The two extra pages are the padding copies at each end.
                return items.size() + 2;
            }
            return listSize;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // An existing view for this position is reused. Otherwise a view is created, added to
            // the container and registered with the pager.
            GameBannerItemView view = bufferedViews.get(position);
            if (view == null) {
                view = newBannerImageView(position);
                bufferedViews.put(position, view);
                container.addView(view);
                /**
                 * associate the child view with the preset position
                 */
                mViewPager.setViewForPosition(view, position);
            }

            // The boxed position is the page key. isViewFromObject matches it against the view's
            // tag with equals.
            return position;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            Object tag = view.getTag();
            if (tag == null) {
                // Every view the pager checks must carry a tag. Views from newBannerImageView
                // always have one.
                throw new RuntimeException("tag of view cant be null");
            }
            return tag.equals(object);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            GameBannerItemView view = bufferedViews.get(position);
            if (view != null) {
                container.removeView(view);
                bufferedViews.remove(position);
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
            if (onPageChangeListener != null) {
                onPageChangeListener.onPageScrolled(arg0, arg1, arg2);
            }
        }

        @Override
        public void onPageSelected(int arg0) {
            mViewPager.resetHeight(arg0);
            position = arg0;
            int p = toRealPosition(arg0);
            // The loop runs over items, but icons stays empty for a single item, which is why each
            // index is checked against icons.size().
            for (int i = 0; i < items.size(); i++) {
                int res = i == p ? R.drawable.dot_pager_sel : R.drawable.dot_pager;
                if (i < icons.size()) {
                    icons.get(i).setImageResource(res);
                }
            }

            if (onPageChangeListener != null) {
                onPageChangeListener.onPageSelected(arg0);
            }
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
            // The jump waits for the scroll to settle, so the non-animated swap replaces a padding
            // copy with the same image. Example with 3 items: settling on page 0 (copy of C) jumps
            // to page 3, and settling on page 4 (copy of A) jumps to page 1.
            if (arg0 == ViewPager.SCROLL_STATE_IDLE) {
                int currentItem = mViewPager.getCurrentItem();
                int listSize = items.size();
                if (listSize >= MIN_SCROLL_SIZE) {
                    if (currentItem == 0) {
                        mViewPager.setCurrentItem(listSize, false);
                    } else if (currentItem == listSize + 1) {
                        mViewPager.setCurrentItem(1, false);
                    }
                }
            }
            if (onPageChangeListener != null) {
                onPageChangeListener.onPageScrollStateChanged(arg0);
            }
            // Stored after the jump and the callback, so the handler sees the newest state on its
            // next run.
            scrollState = arg0;
        }

        public BannerData getContent() {
            int p = toRealPosition(position);
            if (p >= 0 && p < items.size()) {
                return items.get(p);
            } else {
                return null;
            }
        }

        @Override
        public int getItemPosition(Object object) {
            // Every notifyDataSetChanged destroys all pages. destroyItem then clears them from
            // bufferedViews, so new views are built for the new data.
            return PagerAdapter.POSITION_NONE;
        }
    }
}
