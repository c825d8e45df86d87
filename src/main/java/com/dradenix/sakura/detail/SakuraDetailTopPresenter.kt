/*
 * Binds a spot's image and name into two views looked up once in the given root; Picasso loads the
 * image from the URL in the background and puts it into the image view.
 */
package com.dradenix.sakura.detail

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dradenix.sakura.R
import com.squareup.picasso.Picasso

class SakuraDetailTopPresenter(rootView: View) {

    /**
     * The !! makes construction throw if the root lacks either view id.
     */
    private val spot_image: ImageView = rootView.findViewById(R.id.view_spot_img)!!
    private val spot_name: TextView = rootView.findViewById(R.id.view_spot_name)!!

    fun bindSpot(spotImageUrl: String, spotImageName: String) {
        Picasso.with(spot_image.context).load(spotImageUrl).into(spot_image)
        this.spot_name.text = spotImageName
    }

}
