/*
 * Shows a game category screen with a tag list and the games of the selected tag in a list handed
 * to the base class. The selected tag id comes from the "classify_id" extra and defaults to 0, so
 * no games are fetched until a tag is tapped. Tags are fetched once at start, and the tag that
 * matches is highlighted. Each tag tap or empty-view tap reloads games for mSelectedId through
 * loadGameData.
 */
package com.symero.tun.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.symero.tun.R
import com.symero.tun.base.BaseGameAdapter
import com.symero.tun.base.BaseNavDownloadActivity
import com.symero.tun.common.netwoke.responsehandler.JsonResponseHandler
import com.symero.tun.common.utils.StatusBarUtils
import com.symero.tun.httpagent.NetWokeAgent
import com.symero.tun.model.GameCategoryData
import com.symero.tun.model.GameTypeData
import com.symero.tun.ui.adapter.GameListAdapter
import com.symero.tun.ui.adapter.GameTagAdapter
import com.symero.tun.ui.widget.NullDataView

import kotlinx.android.synthetic.main.activity_classify.*

class GameClassificationActivity : BaseNavDownloadActivity() {
  companion object {
    fun toGameClassificationActivity(context: Context) {
      val intent = Intent(context, GameClassificationActivity::class.java)
      context.startActivity(intent)
    }

    /**
     * Puts the tag id under "classify_id", which initChildView reads to preselect and load that
     * tag.
     */
    fun toGameClassificationActivity(context: Context, classifiId: Int) {
      val intent = Intent(context, GameClassificationActivity::class.java)
      intent.putExtra("classify_id", classifiId)
      context.startActivity(Intent(intent))
    }
  }

  var emptyDataView: NullDataView? = null
  var gameListAdapter: GameListAdapter? = null
  var mGameTagAdapter: GameTagAdapter? = null
  // Id of the tag whose games are shown; 0 means no tag is chosen.
  var mSelectedId = 0
  override fun initChildView(savedInstanceState: Bundle?) {
    super.initChildView(savedInstanceState)
    mSelectedId = intent.getIntExtra("classify_id", 0)
    emptyDataView = NullDataView(this)
    // The retry uses whatever mSelectedId holds at tap time, not its value at creation.
    emptyDataView?.setOnClickListener {
      loadGameData(mSelectedId)
    }
    StatusBarUtils.setLayoutFullscreen(this)
    StatusBarUtils.setStatusTextColor(true, this)
    StatusBarUtils.setStatusBarColor(this, R.color.transparent)
    rv_nagation.layoutManager = LinearLayoutManager(this)
    mGameTagAdapter = GameTagAdapter(this)
    rv_nagation.adapter = mGameTagAdapter
    initEvent()
    loadClassifylables()
    if (mSelectedId != 0) {
      loadGameData(mSelectedId)
    }
  }

  // Each read sets a new LinearLayoutManager on rv_game_list before returning it.
  override val recyclerView get() = rv_game_list.let {
    it.layoutManager = LinearLayoutManager(this)
    it
  }

  // Each read builds a fresh adapter with an empty list and stores it in gameListAdapter, so that
  // field points at the most recent one.
  override val recyclerAdapter: BaseGameAdapter get() {
    gameListAdapter = GameListAdapter(R.layout.item_game, ArrayList())
    return gameListAdapter!!
  }

  private fun loadGameData(classifyId: Int) {
    val typeId = classifyId.toString()
    NetWokeAgent.postTagGames(typeId, object : JsonResponseHandler<GameCategoryData>() {
      override fun success(response: GameCategoryData) {
        if (response.gameList.isNotEmpty()) {
          setNewInstance(response.gameList)
        } else {
          setNewInstance(ArrayList())
          emptyDataView!!.setTitle("暂无数据")
          gameListAdapter?.setEmptyView(emptyDataView!!)
        }
        // A total under 26 switches off load more: a total of 20 disables it, while a total of 30
        // leaves it as it was.
        if (response.total < 26) {
          gameListAdapter?.loadMoreModule?.isEnableLoadMore = false
        }
      }
    })
  }

  private fun initEvent() {
    //搜索框
    findViewById<LinearLayout>(R.id.ll_search).setOnClickListener {
      GameSearchActivity.toGameSearchActivity(this)
    }
    //游戏分类点击
    mGameTagAdapter?.onItemClickListener = (object : GameTagAdapter.OnItemClickListener {
      override fun onClick(position: Int) {
        // The highlight moves before the refresh so the tapped row redraws as selected.
        mGameTagAdapter?.mSelectPosition = position
        mGameTagAdapter?.notifyDataSetChanged()
        val type = mGameTagAdapter?.mList?.get(position)
        // The empty view's retry loads the tapped tag.
        mSelectedId = type!!.id
        loadGameData(type.id)
      }
    })
  }

  //获取游戏分类
  private fun loadClassifylables() {
    NetWokeAgent.postGetGameTagList(object : JsonResponseHandler<GameTypeData>() {
      override fun success(response: GameTypeData) {
        // An empty tag list returns early and leaves the adapter and the highlight untouched.
        if (response.list.isEmpty()) return
        mGameTagAdapter?.mList?.addAll(response.list)
        val tagCount = response.list.size
        if (tagCount > 0) {
          // Finds the first tag in the response whose id equals mSelectedId, so extra 7 with tags
          // [3, 7] selects index 1; with no match, the selection index stays as it was.
          loop@ for (i in 0 until tagCount) {
            if (response.list[i].id == mSelectedId) {
              mGameTagAdapter?.mSelectPosition = i
              break@loop
            }
          }
        }
        mGameTagAdapter?.notifyDataSetChanged()
      }
    })
  }

  // No swipe layout is given to the base class.
  override val swipeRefreshLayout: SwipeRefreshLayout? = null

  override fun nabBarTitle(): String = getString(R.string.game_classify_title)

  override fun getChlidLayoutId(): Int = R.layout.activity_classify
}
