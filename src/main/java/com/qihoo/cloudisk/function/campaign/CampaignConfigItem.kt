/*
 * One campaign entry as parsed from the config response, plus a locally set localImage.
 */
package com.qihoo.cloudisk.function.campaign

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import app.manager.GlobalManager

class CampaignConfigItem {
    /**
     * The private setters leave these to Gson, which writes fields by reflection, so outside code
     * can only read them.
     */
    @SerializedName("id")
    var id: String? = null
        private set
    @SerializedName("position")
    var position: Int = 0
        private set
    @SerializedName("feq_id")
    var feqId: String? = null
        private set
    @SerializedName("link_url")
    var linkUrl: String? = null
        private set
    @SerializedName("img_url")
    var imageUrl: String? = null
        private set
    @SerializedName("show_close")
    var showClose: Int = 0
        private set
    @SerializedName("disappear_on_click")
    var disappearOnClick: Int = 0
        private set
    @Expose
    var localImage: String? = null

    /**
     * Compares all eight properties, localImage included, so two entries with equal server data
     * but different local images are not equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other is CampaignConfigItem) {
            return id == other.id
                    && position == other.position
                    && feqId == other.feqId
                    && linkUrl == other.linkUrl
                    && imageUrl == other.imageUrl
                    && showClose == other.showClose
                    && disappearOnClick == other.disappearOnClick
                    && localImage == other.localImage
        }
        return false
    }

    /**
     * Uses the same eight properties as equals, each folded in with a factor of 31. A null string
     * adds 0, so an item whose fields are all null or 0 hashes to 0.
     */
    override fun hashCode(): Int {
        var result = id?.hashCode() ?: 0
        result = 31 * result + position
        result = 31 * result + (feqId?.hashCode() ?: 0)
        result = 31 * result + (linkUrl?.hashCode() ?: 0)
        result = 31 * result + (imageUrl?.hashCode() ?: 0)
        result = 31 * result + showClose
        result = 31 * result + disappearOnClick
        result = 31 * result + (localImage?.hashCode() ?: 0)
        return result
    }


    override fun toString(): String {
        return "CampaignConfigItem(id=$id, position=$position, feqId=$feqId, url=$linkUrl, image=$imageUrl, showClose=$showClose, disappearOnClick=$disappearOnClick, localImage=$localImage)"
    }

    companion object {
        /**
         * The key joins id and position as text: id "7" with position 2 gives "72", and a null id
         * gives "null2". A missing key returns "".
         */
        fun loadLocalImage(config: CampaignConfigItem): String = GlobalManager.getSession().settings.getString(config.id + config.position, "")

        fun saveLocalImage(config: CampaignConfigItem) {
            // Stores feqId under the same id+position key that loadLocalImage reads.
            GlobalManager.getSession().settings.putString(config.id + config.position, config.feqId)
        }
    }
}
