/*
 * Gson maps the JSON field update_info onto updateInfo in this wrapper.
 */
package com.elritra.app.data.model

import com.google.gson.annotations.SerializedName

data class UpdateResponse(
    @SerializedName("update_info") val updateInfo: UpdateInfo
)
