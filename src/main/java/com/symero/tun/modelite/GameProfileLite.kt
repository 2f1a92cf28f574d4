/*
 * LitePal-stored profile holding a server IP and a port, both as strings.
 */
package com.symero.tun.modelite

import org.litepal.crud.LitePalSupport

class GameProfileLite : LitePalSupport() {

    lateinit var profileId: String

    lateinit var profile_serverip: String

    lateinit var profile_port: String

    lateinit var profile_select_id: String
}
