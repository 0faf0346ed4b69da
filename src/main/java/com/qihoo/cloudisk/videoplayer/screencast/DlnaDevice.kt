/*
 * Immutable uuid and name pair whose equality compares both fields, and which supports Java
 * serialization.
 */
package com.qihoo.cloudisk.videoplayer.screencast

import java.io.Serializable

data class DlnaDevice(val uuid: String, val name: String) : Serializable
