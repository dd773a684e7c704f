package com.zoho.accounts.zohoutil.coillib

import android.graphics.drawable.Drawable

/**
 * A profile photo to load: its URL, the user it belongs to, and the drawables shown while it loads and
 * when it can't be loaded.
 */
class ImageData(
    val imageUrl: String,
    val zuid: String,
    val placeholder: Drawable? = null,
    val errorDrawable: Drawable? = null
)
