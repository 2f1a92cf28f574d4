/*
 * Shows one game's detail page inside an RxBaseActivity. The game id arrives as an intent extra
 * written by the companion launcher and is kept in gameId. initViewData then reads every field
 * from gameInfo: it fills the header, the text rows, and three lists (tags, previews, and similar
 * games). Because initViewData reads gameInfo and also creates the three adapters, gameInfo must
 * be filled before it runs. Tapping a child view in the similar-games list opens another instance
 * of this same activity for that game.
 */
package com.symero.tun.ui.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.symero.tun.R
import com.symero.tun.base.RxBaseActivity
import com.symero.tun.common.imageloader.ImageLoaderUtil
import com.symero.tun.model.api3.GameDetailsData
import com.symero.tun.ui.adapter.GameDetailLikeAdapter
import com.symero.tun.ui.adapter.GameDetailPreviewAdapter
import com.symero.tun.ui.adapter.GameDetailTagAdapter
import com.symero.tun.ui.widget.AutoLineFeedLayoutManager

class GameDetailsActivity : RxBaseActivity() {
    /**
     * These adapters are assigned only inside initViewData, so reading them before it runs throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mGameDetailTagAdapter: GameDetailTagAdapter
    private lateinit var mGameDetailPreviewAdapter: GameDetailPreviewAdapter
    private lateinit var mGameDetailLikeAdapter: GameDetailLikeAdapter

    override fun getLayoutId(): Int = R.layout.activity_game_details
    var gameId = ""
    /**
     * This starts as a default object, so any field initViewData reads before real data is
     * assigned holds that default.
     */
    var gameInfo = GameDetailsData()

    companion object {
        private const val GAME_DETAILS_ID = "game_details_id"

        // The id may be null; it is put into the extra unchanged under GAME_DETAILS_ID.
        fun toGameDetailsActivity(context: Context, gameId: String?) {
            val intent = Intent(context, GameDetailsActivity::class.java)
            intent.putExtra(GAME_DETAILS_ID, gameId)
            context.startActivity(intent)
        }
    }

    override fun initToolBar() {
        findViewById<ImageView>(R.id.preparation_back).setOnClickListener {
            finish()
        }
    }

    override fun initViews(savedInstanceState: Bundle?) {
        // This reads back the extra that toGameDetailsActivity wrote under the same key.
        gameId = intent.getStringExtra(GAME_DETAILS_ID)
        initRequest()
    }

    private fun initRequest() {
    }

    @SuppressLint("SetTextI18n")
    private fun initViewData() {
        // With no banner, the header shows the text title with a black back arrow; otherwise it
        // shows the banner image with a white arrow. Each branch sets both visibilities, so
        // exactly one of title and image is shown.
        if (gameInfo.banner.isEmpty()) {
            findViewById<TextView>(R.id.tv_title_name).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_icon).visibility = View.GONE
            findViewById<ImageView>(R.id.preparation_back).setImageResource(R.mipmap.icon_back_black)
        } else {
            ImageLoaderUtil.getImageLoader()?.loadImageView(
                this,
                gameInfo.banner,
                findViewById(R.id.iv_icon)
            )
            findViewById<ImageView>(R.id.iv_icon).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_title_name).visibility = View.GONE
            findViewById<ImageView>(R.id.preparation_back).setImageResource(R.mipmap.icon_back_white)
        }

        ImageLoaderUtil.getImageLoader()?.loadImageView(
            context = this,
            path = gameInfo.icon,
            imageView = findViewById(R.id.game_icon)
        )

        findViewById<TextView>(R.id.game_name).text = gameInfo.name
        findViewById<TextView>(R.id.game_favorite_count).text = gameInfo.favoriteCount + "人关注"
        // This divides the size by 1024 as a float, so a packageSize of 2560 becomes 2.5 and shows
        // as "2.5 M".
        val f: Float = gameInfo.update.packageSize.toInt() / 1024f
        findViewById<TextView>(R.id.game_version).text = "版本大小：$f M"
        findViewById<TextView>(R.id.game_introduce).text = gameInfo.introduce

        // Each adapter starts with an empty list and gets its real data through setNewInstance a
        // few lines below.
        mGameDetailTagAdapter = GameDetailTagAdapter(R.layout.item_game_detail_tag, mutableListOf())
        // AutoLineFeedLayoutManager is used here instead of a linear layout for the tag row.
        findViewById<RecyclerView>(R.id.rv_game_tag).layoutManager =
            AutoLineFeedLayoutManager()

        findViewById<RecyclerView>(R.id.rv_game_tag).adapter = mGameDetailTagAdapter

        mGameDetailTagAdapter.setNewInstance(gameInfo.tags)
        mGameDetailTagAdapter.notifyDataSetChanged()

        mGameDetailPreviewAdapter =
            GameDetailPreviewAdapter(R.layout.item_game_detail_preview, mutableListOf())

        val mLinearLayoutManager = LinearLayoutManager(this)
        mLinearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        findViewById<RecyclerView>(R.id.rv_game_preview).layoutManager =
            mLinearLayoutManager
        findViewById<RecyclerView>(R.id.rv_game_preview).adapter = mGameDetailPreviewAdapter

        mGameDetailPreviewAdapter.setNewInstance(gameInfo.preview)
        mGameDetailPreviewAdapter.notifyDataSetChanged()

        mGameDetailLikeAdapter =
            GameDetailLikeAdapter(R.layout.item_game_detail_like, mutableListOf())
        // This listener fires only for child views that the adapter registers for clicks, not for
        // taps on the whole item.
        mGameDetailLikeAdapter.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                // The cast holds because this adapter's data comes from gameInfo.like.
                val like = adapter.data[position] as GameDetailsData.Like
                // This starts a new page on top of the current one, so Back returns to the
                // previous game.
                toGameDetailsActivity(this@GameDetailsActivity, like.id)
            }

        })

        val likeLayoutManager = LinearLayoutManager(this)
        likeLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        findViewById<RecyclerView>(R.id.rv_like_game).layoutManager = likeLayoutManager
        findViewById<RecyclerView>(R.id.rv_like_game).adapter = mGameDetailLikeAdapter

        mGameDetailLikeAdapter.setNewInstance(gameInfo.like)
        mGameDetailLikeAdapter.notifyDataSetChanged()

    }
}
