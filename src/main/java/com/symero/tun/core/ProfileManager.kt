package com.symero.tun.core

object ProfileManager {
    fun updateProfile(profile: Profile) = profile.serialize()

    /**
     * Null when no profile with this id was saved.
     */
    fun getProfile(id: Long): Profile? = Profile(id).takeIf { it.isSaved }?.apply { deserialize() }
}
