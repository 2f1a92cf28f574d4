package com.symero.tun.model

/**
 * A page of the ranked game list; nothing reads its fields yet.
 */
class GameRankData
