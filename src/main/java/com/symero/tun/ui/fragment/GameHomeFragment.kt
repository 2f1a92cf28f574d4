/*
 * Builds the game home screen: it pads the layout below the status bar, wires the search, reserve,
 * rank and banner taps, and on load fires four independent network requests. The category response
 * fills the parallel lists mTabTitles and mTabFragments, then setViewPager turns them into a pager
 * with sliding tabs. The banner, tag and news responses fill the banner, an icon grid and a
 * flipping news ticker. Every response handler first returns if the fragment's view is gone, since
 * each one then reads views through requireView(), which throws without a view.
 */
package com.symero.tun.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.ViewFlipper

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment

import com.flyco.tablayout.SlidingTabLayout
import com.symero.tun.R
import com.symero.tun.base.RxLazyFragment
import com.symero.tun.common.netwoke.responsehandler.JsonArrayResponseHandler
import com.symero.tun.common.netwoke.responsehandler.JsonResponseHandler
import com.symero.tun.common.utils.StatusBarUtils
import com.symero.tun.httpagent.NetWokeAgent
import com.symero.tun.model.BannerData
import com.symero.tun.model.GameCategoryData
import com.symero.tun.model.GameNewsData
import com.symero.tun.model.GameTypeData
import com.symero.tun.ui.activity.GameClassificationActivity
import com.symero.tun.ui.activity.GameSearchActivity
import com.symero.tun.ui.activity.RankActivity
import com.symero.tun.ui.activity.ReserveActivity
import com.symero.tun.ui.activity.WebActivity
import com.symero.tun.ui.adapter.GameHomeAdapter
import com.symero.tun.ui.adapter.HomeGameGridAdapter
import com.symero.tun.ui.widget.MyGridView
import com.symero.tun.ui.widget.banner.AdaptiveNavViewPager
import com.symero.tun.ui.widget.banner.BannerView

import java.util.ArrayList

/**
 * 游戏首页
 */
class GameHomeFragment : RxLazyFragment() {
    companion object {
        fun newInstance(): GameHomeFragment {
            return GameHomeFragment()
        }
    }
    /**
     * Array copy of mTabTitles, made in setViewPager, because SlidingTabLayout.setViewPager takes
     * the titles as an array.
     */
    private var mTitles: Array<String> = arrayOf()
    private lateinit var mGameAdapter: GameHomeAdapter
    /**
     * Kept parallel to mTabTitles: index i of each list describes the same category tab, so both
     * are cleared and appended together in the category handler.
     */
    private val mTabFragments = ArrayList<Fragment>()
    private val mTabTitles = ArrayList<String>()
    override fun getLayoutId(): Int {
        return R.layout.fragment_game_home
    }

    /**
     * Sets a top padding equal to the status bar height so content starts below it; mActivity!!
     * throws if the activity reference is null at this point.
     */
    override fun finishCreateView(state: Bundle?) {
        super.finishCreateView(state)
        requireView().findViewById<CoordinatorLayout>(R.id.layout_game_home).setPadding(
            0, StatusBarUtils.getStatusBarHeight(mActivity!!),
            0, 0
        )

        requireView().findViewById<LinearLayout>(R.id.ll_search).setOnClickListener {
            GameSearchActivity.toGameSearchActivity(requireContext())
        }
        requireView().findViewById<RelativeLayout>(R.id.infoRight).setOnClickListener {
            //预约
            startActivity(Intent(getActivity(),ReserveActivity::class.java))
        }
        requireView().findViewById<RelativeLayout>(R.id.infoLeft).setOnClickListener {
            startActivity(Intent(getActivity(),RankActivity::class.java))
        }

        // The tapped banner's url is opened in WebActivity; both activity!! and news!! throw on
        // null.
        requireView().findViewById<BannerView>(R.id.banner).setOnItemClickListener(object : BannerView.OnItemClickListener {
            override fun onClick(view: View?, news: BannerData.Banner?) {
                WebActivity.toWebViewActivity(activity!!, news!!.url)
            }
        })
    }
    /**
     * Must run only after the category handler has filled both tab lists. offscreenPageLimit is
     * set to the tab count, so with 5 categories all 5 child pages stay built when the user
     * switches tabs. The tabs are bound to the pager after its adapter is set, then the first tab
     * is selected.
     */
    private fun setViewPager() {
        mTitles = mTabTitles.toTypedArray()
        mGameAdapter = GameHomeAdapter(childFragmentManager, mTabTitles, mTabFragments)
        requireView().findViewById<AdaptiveNavViewPager>(R.id.game_viewpager).offscreenPageLimit = mTabTitles.size //当前页面的缓存
        requireView().findViewById<AdaptiveNavViewPager>(R.id.game_viewpager).adapter =mGameAdapter
        requireView().findViewById<SlidingTabLayout>(R.id.sliding_tabs).setViewPager(
            requireView().findViewById(R.id.game_viewpager), mTitles
        )
        requireView().findViewById<AdaptiveNavViewPager>(R.id.game_viewpager).currentItem = 0
    }

    /**
     * Stays null when the tag response arrives without an attached activity; the grid then gets a
     * null adapter.
     */
    private var gameGridAdapter: HomeGameGridAdapter? = null

    override fun initRequest() {
        //请求分类数据
        NetWokeAgent.postGameCategory(object : JsonArrayResponseHandler<GameCategoryData>() {
            override fun success(response: ArrayList<GameCategoryData>) {
                // The answer can arrive after the view is destroyed; returning here keeps
                // requireView() from throwing.
                if (view == null) return
                // An empty category list keeps whatever tabs were built before instead of clearing
                // them.
                if (response.isNotEmpty()) {
                    mTabFragments.clear()
                    mTabTitles.clear()
                    for (datum in response) {
                        mTabTitles.add(datum.title)
                        mTabFragments.add(GameChildFragment.newInstance(datum.id, datum.banner))
                    }
                    setViewPager()
                }

            }
        })
        NetWokeAgent.postGetBanner(object : JsonResponseHandler<BannerData>() {
            override fun success(response: BannerData) {
                if (view == null) return
                if (response.list.isNotEmpty()) {
                    requireView().findViewById<BannerView>(R.id.banner).setNewsItem(response.list)
                }
            }
        })

        //请求游戏标签
        NetWokeAgent.postGetGameTagList(object : JsonResponseHandler<GameTypeData>() {
            override fun success(response: GameTypeData) {
                if (view == null) return
                if (response.list.isNotEmpty()) {
                        // Caps the grid at 8 tags: a list of 12 becomes its first 8, and a list of
                        // 5 is used unchanged.
                        if (response.list.size >= 8) {
                            response.list = response.list.subList(0, 8)
                        }
                        gameGridAdapter = if (activity == null) null else HomeGameGridAdapter(
                            response.list.toMutableList(), activity!!
                        )
                        requireView().findViewById<MyGridView>(R.id.homeGridview).adapter = gameGridAdapter
                        // On tap, the item is read back from the grid's current adapter at the
                        // tapped position, and its id opens GameClassificationActivity; nothing
                        // opens if the activity is detached.
                        requireView().findViewById<MyGridView>(R.id.homeGridview)
                            .onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
                            val data: GameTypeData.GameType = (requireView().findViewById<MyGridView>(
                                R.id.homeGridview
                            ).adapter as HomeGameGridAdapter).getItem(
                                position
                            ) as GameTypeData.GameType
                            //游戏分类
                            activity?.let { GameClassificationActivity.toGameClassificationActivity(it,data.id) }
                        }

                }
            }
        })
        //获取游戏新闻
        NetWokeAgent.getGameNewsList(object : JsonResponseHandler<GameNewsData>() {
            override fun success(response: GameNewsData) {
                if (view == null) return
                if (response.list.isNotEmpty() ) {
                    fillGameNewsData(response.list)
                }
            }
        })
    }

    //填充新闻资讯
    private fun fillGameNewsData(list: List<GameNewsData.GameNews>) {
        // Each news item becomes its own inflated TextView. Inflating with a null parent means
        // layout attributes on the item's root are not applied from a parent. The views are
        // appended to the flipper without removing earlier ones, so a second call adds to the
        // existing items.
        for (gameNews in list) {
            val newsView = LayoutInflater.from(requireContext()).inflate(
                R.layout.item_game_news, null
            ) as TextView
            newsView.text = gameNews.postTitle
            newsView.setOnClickListener {
                WebActivity.toWebViewActivity(requireContext(),gameNews.url)
            }
            requireView().findViewById<ViewFlipper>(R.id.vf_list).addView(newsView)
        }
        // Starts automatic cycling through all child views, one shown at a time.
        requireView().findViewById<ViewFlipper>(R.id.vf_list).startFlipping()
    }

    override fun loadData() {
        super.loadData()
        // Response handlers call requireView(), so an answer that comes after the view is gone
        // is dropped; the next view loads its data again.
        initRequest()
    }
}
