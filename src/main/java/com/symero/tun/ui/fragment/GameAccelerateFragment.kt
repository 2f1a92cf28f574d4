/*
 * Shows the installed games that the server returns for acceleration, lets the user start an
 * action on an entry or hide it, and runs a chronometer for the current session. initRequest sends
 * the locally scanned package list to the server. The begin and end callbacks drive the refresh
 * spinner, and success loads the answer and switches between the list and the empty placeholder.
 * Hidden package names are kept in shared preferences as a Gson JSON string list.
 * getDeleteListInfo reads that list, the delete dialog adds to it, and the areaDateSorting hook
 * drops those packages from every later list, so a hidden game stays hidden across refreshes.
 */
package com.symero.tun.ui.fragment

import android.os.SystemClock
import android.view.View
import android.widget.Button
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.alibaba.fastjson.JSONArray
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.symero.tun.R
import com.symero.tun.base.BaseGameAdapter
import com.symero.tun.common.netwoke.responsehandler.JsonArrayResponseHandler
import com.symero.tun.common.utils.SharedPreferencesUtil
import com.symero.tun.core.DataStore
import com.symero.tun.event.AppAddEvent
import com.symero.tun.event.AppRemovedEvent
import com.symero.tun.event.ImmediatelyAddEvent
import com.symero.tun.httpagent.NetWokeAgent
import com.symero.tun.model.GameListData
import com.symero.tun.modelaction.GameListSelectAction
import com.symero.tun.ui.adapter.GameAccelerateAdapter
import com.symero.tun.ui.widget.dialog.SureDeleteDialog
import com.symero.tun.utils.ApkTool
import com.symero.tun.utils.ToastUtil

import org.greenrobot.eventbus.EventBus

class GameAccelerateFragment: BaseGameListFragment() {
    companion object {
        fun newInstance(): GameAccelerateFragment {
            return GameAccelerateFragment()
        }
    }

    private var accelerateAdapter:GameAccelerateAdapter?=null
    /**
     * Preference key for the full game list, which saveGameListInfo writes as fastjson text.
     */
    private var SP_GAME_ACCELERATE_LSIT:String = "GameAccelerateLsit"
    /**
     * Preference key for the hidden package names, stored as a Gson JSON array of strings.
     */
    private var SP_GAME_ACCELERATE_DELETE_LSIT:String = "GameAccelerateDeleteLsit"

    override fun getRecyclerView(): RecyclerView {

        return requireView().findViewById(R.id.rv_accelerate)
    }

    override fun initRecyclerView() {
        super.initRecyclerView()
        val btn_null_data = requireView().findViewById<Button>(R.id.btn_null_data)
        btn_null_data.setOnClickListener {
            // The empty-state button does nothing locally; it only posts ImmediatelyAddEvent for
            // whatever subscribes to it.
            EventBus.getDefault().post(ImmediatelyAddEvent())
        }
    }

    override fun initRequest() {
        // mActivity!! throws if the fragment is not attached when a request starts.
        NetWokeAgent.postGamePackages(ApkTool.scanLocalAppArrayList(mActivity!!.packageManager),
                object : JsonArrayResponseHandler<GameListData>() {
                    override fun success(response: ArrayList<GameListData>) {
                        // an answer that comes after the view is gone is dropped; the next view asks again
                        if (view == null) return
                        setNewInstance(response)
                        // The choice is made from the adapter's contents after setNewInstance, not
                        // from the raw response size.
                        val isValidGameList = gameAdapter.data.isNotEmpty()
                        if (isValidGameList) {
                            requireView().findViewById<RecyclerView>(R.id.rv_accelerate).visibility = View.VISIBLE
                            requireView().findViewById<LinearLayout>(R.id.ll_check_game_null).visibility = View.GONE
                        } else {
                            requireView().findViewById<RecyclerView>(R.id.rv_accelerate).visibility = View.GONE
                            requireView().findViewById<LinearLayout>(R.id.ll_check_game_null).visibility = View.VISIBLE
                        }
                    }

                    override fun end() {
                        super.end()
                        // The safe call skips the spinner update when the view, and so the layout,
                        // no longer exists.
                        getSwipeRefreshLayout()?.isRefreshing = false
                    }

                    override fun begin() {
                        super.begin()
                        getSwipeRefreshLayout()?.isRefreshing = true
                    }
                })
    }

    override fun areaDateSorting(gameListData: MutableList<GameListData>) {
        super.areaDateSorting(gameListData)
        filterDeleteGame(gameListData)
    }

    // Drops entries without a package name and those the user has deleted
    private fun filterDeleteGame(response: MutableList<GameListData>) {
        // The cast needs the caller to pass an ArrayList, and any other MutableList type throws
        // ClassCastException.
        val gameList = response as ArrayList<GameListData>
        val deleteListInfo = getDeleteListInfo()
        // Example: package names "a", "" and "b", with "b" hidden, leave only "a".
        val realGameListData = gameList.filter {
            it.pkgname.isNotEmpty()&& !deleteListInfo.contains(it.pkgname)
        }
        // Clearing and refilling the same list, rather than returning the filtered copy, is what
        // lets the caller see the result.
        gameList.clear()
        gameList.addAll(realGameListData)
    }

    override fun getRecyclerAdapter(): BaseGameAdapter {
        getRecyclerView().layoutManager = LinearLayoutManager(activity)
        accelerateAdapter = GameAccelerateAdapter(R.layout.item_accelerate_game, mutableListOf())
        accelerateAdapter?.setOnClickListener(object : GameAccelerateAdapter.OnItemClickListener{
            override fun onClick(view: View, position: Int) {
                // Clicks within 300 ms of the last accepted one are ignored. With startTime at
                // 1000, a click at 1200 is dropped and one at 1300 is handled and becomes the new
                // startTime.
                if (System.currentTimeMillis() - startTime >= 300) {
                    //大于300毫秒才记录事件
                    startTime = System.currentTimeMillis()
                    when (view.id) {
                        R.id.action_bt,R.id.cl_action,R.id.pb_download -> {
                            itemChildClick(position)
                        }
                        R.id.delete_bt -> {
                            val gameSpeedupData = GameListSelectAction.gameSpeedupQuery()
                            val gameListData = accelerateAdapter?.getItem(position)
                            // The game that is currently being accelerated cannot be hidden: its
                            // id is matched against the active speedup's mobile_game_id, and the
                            // toast asks the user to stop acceleration first.
                            if (gameSpeedupData != null && gameSpeedupData.mobile_game_id.toInt() == gameListData!!.id) {
                                ToastUtil.shortToast("请先关闭加速后操作")
                            } else {
                                showDeleteDialog(position)
                            }

                        }
                    }
                }
            }

        })
        return accelerateAdapter!!
    }

    override fun getSwipeRefreshLayout(): SwipeRefreshLayout? {
        return view?.findViewById(R.id.historySwipeRefresh)
    }

    override fun getGameListInfo(): MutableList<GameListData> {
        // Always hands back a new empty list, so the list saved under SP_GAME_ACCELERATE_LSIT is
        // never read back through this method.
        return mutableListOf()
    }

    override fun saveGameListInfo(gameListData:MutableList<GameListData>){
        SharedPreferencesUtil.saveValue(SP_GAME_ACCELERATE_LSIT, JSONArray.toJSONString(gameListData))
    }

    private fun showDeleteDialog(position:Int){

        val gameListData = accelerateAdapter?.getItem(position)
        SureDeleteDialog(context!!, gameListData!!).setCancelListener(object : SureDeleteDialog.CancelListener {
            override fun cancel() {


            }

                override fun confirm() {
                    val deleteGameList = getDeleteListInfo()
                    // The contains check keeps each package name only once in the stored list.
                    if (!deleteGameList.contains(gameListData.pkgname)){
                        deleteGameList.add(gameListData.pkgname)
                    }

                    SharedPreferencesUtil.saveValue(SP_GAME_ACCELERATE_DELETE_LSIT, Gson().toJson(deleteGameList))
                    // Removes by the position captured when the dialog opened.
                    accelerateAdapter?.remove(position)
                    val dataSize = accelerateAdapter?.data?.size
                    // When the last entry is hidden, the empty placeholder replaces the list,
                    // matching the check in initRequest.
                    if (dataSize != null && dataSize == 0) {
                        requireView().findViewById<RecyclerView>(R.id.rv_accelerate).visibility = View.GONE
                        requireView().findViewById<LinearLayout>(R.id.ll_check_game_null).visibility = View.VISIBLE
                    }
                }
            }).show()
    }

    private fun getDeleteListInfo():MutableList<String>{
        val gameAcceleData = SharedPreferencesUtil.getString(SP_GAME_ACCELERATE_DELETE_LSIT)
        val listType = object : TypeToken<List<String>>(){}.type

        // An empty stored string means nothing has been hidden yet; anything else is parsed by
        // Gson, which throws on malformed JSON.
        return if (gameAcceleData.isEmpty()) {
            mutableListOf()
        } else {
            GsonBuilder().create().fromJson<MutableList<String>>(gameAcceleData, listType)
        }
    }

    override fun onVisible() {
        super.onVisible()
        if (accelerateAdapter?.chronometer != null){
            // The base is set so that the chronometer shows wall-clock time since
            // DataStore.systemTimeConnect. For example, a connection 90 seconds ago puts the base
            // 90000 ms before the current elapsedRealtime, so it shows 01:30.
            accelerateAdapter?.chronometer?.base = -(System.currentTimeMillis()-DataStore.systemTimeConnect) +
                    SystemClock.elapsedRealtime()
            accelerateAdapter?.chronometer?.format = "%s"
            accelerateAdapter?.chronometer?.start()
        }
    }

    override fun onInvisible() {
        super.onInvisible()
        // Stopping while hidden is harmless, because onVisible recomputes the base from the
        // connect time instead of resuming from the old value.
        accelerateAdapter?.chronometer?.stop()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_game_accelerate
    }

    override fun onAppAddEvent(event: AppAddEvent) {
        // Any install or removal of an app reruns the full request, so the list and the hidden
        // filter are rebuilt from scratch.
        initRequest()
    }
    override fun onAppRemovedEvent(event: AppRemovedEvent) {
        initRequest()
    }
}
