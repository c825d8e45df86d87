/*
 * Builds the graph share images in the background and then shows their preview. onCreateView takes
 * the bitmap pieces from IMainShareAPI, and onActivityCreated runs opImage on an IO thread.
 * opImage splits those pieces between a main image and a second image, stacks each one vertically
 * (with an optional title strip on the main one), adds background bitmaps and saves both through
 * ShareImageManager. Back on the main thread, the preview file from getPath() is loaded into the
 * image view, which is found through an id cache that onDestroyView clears.
 */
package com.dradenix.mjweather.share

import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.dradenix.api.APIManager
import com.dradenix.areamanagement.MJAreaManager
import com.dradenix.mjweather.R
import com.dradenix.mjweather.helper.UIHelper
import com.dradenix.share.ShareImageManager
import com.dradenix.tool.AppDelegate
import com.dradenix.tool.DeviceTool
import com.dradenix.tool.FileTool
import com.dradenix.tool.ToastTool
import com.dradenix.tool.log.MJLogger
import com.dradenix.dorsaren.MJSceneManager
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.Picasso

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.IOException
import java.io.InputStream

class GraphShareFragment : ShareBaseFragment() {
    /**
     * Pieces from IMainShareAPI; opImage removes up to two from its end, so the shared list is
     * changed in place.
     */
    private var bitmapList: MutableList<ShareImageManager.BitmapCompose>? = null
    private var viewCache2: HashMap<Int?, View?>? = null

    /**
     * Renders the area header off-screen and captures it as a bitmap; gives null when there is no
     * current area or when any step throws.
     */
    private val titleBitmap: Bitmap?
        private get() {
            var bmp: Bitmap? = null
            try {
                val currentArea = MJAreaManager.getCurrentArea()
                val titleLayout = View.inflate(activity, R.layout.share_title_layout, null)
                val streetName = titleLayout.findViewById<TextView>(R.id.status_text)!!
                val cityName = titleLayout.findViewById<TextView>(R.id.area_name_tv)!!
                if (currentArea == null) {
                    return null
                }
                if (!TextUtils.isEmpty(currentArea.streetName)) {
                    streetName.setVisibility(View.VISIBLE)
                    streetName.setText(currentArea.streetName)
                } else {
                    streetName.setVisibility(View.GONE)
                }
                // A located area shows the location tag icon and the resolved location name
                // instead of the stored city name.
                if (currentArea.isLocation) {
                    cityName.setCompoundDrawablePadding(DeviceTool.getDimension(R.dimen._6dp)
                            .toInt())
                    cityName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.location_tag, 0)
                    cityName.setText(UIHelper.getLocationName(AppDelegate.getAppContext()))
                } else {
                    cityName.setText(currentArea.cityName)
                }

                bmp = ShareImageManager.captureView(titleLayout, DeviceTool.getScreenWidth() - DeviceTool.dpToPx(92f),
                        DeviceTool.getDimension(R.dimen.main_title_bar_height).toInt(), false)
            } catch (ignore: Throwable) {

            }

            return bmp
        }

    /**
     * Does blocking work, so it runs on the IO thread from onActivityCreated. imageSaved is set
     * only after both saves, so later calls return at once and bitmapList is not trimmed again.
     */
    override fun opImage(path: String, wXPath: String) {
        if (imageSaved) {
            return
        }

        val mainGraphicList: MutableList<ShareImageManager.BitmapCompose> = ArrayList()
        val wxShareGraphicList: MutableList<ShareImageManager.BitmapCompose> = ArrayList()
        val titleBitmap = titleBitmap
        if (titleBitmap != null && !titleBitmap.isRecycled) {
            mainGraphicList.add(ShareImageManager.BitmapCompose.createWithMargins(titleBitmap, DeviceTool.dpToPx(10f), 0))
        }
        // The last piece goes to the second image, and the piece before it also goes there when
        // more than one remains. For example, 4 pieces give the second image pieces 4 then 3 and
        // the main image pieces 1 and 2; 2 pieces give 2 versus 1; 1 piece leaves the main image
        // with only the title.
        if (bitmapList != null && !bitmapList!!.isEmpty()) {
            wxShareGraphicList.add(bitmapList!![bitmapList!!.size - 1])
            bitmapList!!.removeAt(bitmapList!!.size - 1)
            if (bitmapList!!.size > 1) {
                wxShareGraphicList.add(bitmapList!![bitmapList!!.size - 1])
                bitmapList!!.removeAt(bitmapList!!.size - 1)
            }
            if (!bitmapList!!.isEmpty()) {
                mainGraphicList.addAll(bitmapList!!)
            }
        }
        // Output width follows the system orientation, 720 px in portrait and 1280 in landscape,
        // for both composed images.
        var width = 720f
        if (Resources.getSystem().configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            width = 1280f
        }
        val sharePageBitmap = ShareImageManager.composeBitmapsVertical(mainGraphicList, width)
        val wxShareBitmap = ShareImageManager.composeBitmapsVertical(wxShareGraphicList, width)


        var bitmap: Bitmap? = null
        var bottomBkg: Bitmap? = null
        var `is`: InputStream? = null
        // Decoding failures that are Exceptions are logged and leave bitmap or bottomBkg null. The
        // outer catch closes the stream and rethrows anything the inner catch does not handle,
        // such as an Error raised while decoding.
        try {
            var ex: Exception? = null
            try {
                // 获取用户当前主题，打开对应uri的输入流
                val uri = MJSceneManager.getInstance()
                        .getShareBackground()
                `is` = ShareImageManager.openUriStream(uri)
                bottomBkg = BitmapFactory.decodeFile(MJSceneManager.getInstance()
                        .getBlurImageUri().path)
                bitmap = BitmapFactory.decodeStream(`is`)
            } catch (e: Exception) {
                ex = e
            }

            if (ex != null) {
                MJLogger.e("GraphShareFragment", ex.message)
            }
            if (`is` != null) {
                try {
                    `is`.close()
                } catch (e: IOException) {
                    MJLogger.e("GraphShareFragment", e.message)
                }

            }
        } catch (e: Throwable) {
            // ensure the stream is closed
            if (`is` != null) {
                try {
                    `is`.close()
                } catch (ex: IOException) {
                    MJLogger.e("GraphShareFragment", ex.message)
                }

            }
            throw e
        }

        // Falls back to loading the blur uri through Picasso. get() is synchronous and refuses to
        // run on the main thread, so opImage has to stay on the IO thread.
        if (bottomBkg == null) {
            try {
                bottomBkg = Picasso.with(AppDelegate.getAppContext()).load(MJSceneManager.getInstance()
                        .getBlurImageUri())
                        .get()
            } catch (e: IOException) {
                MJLogger.e("GraphShareFragment", e.message)
            }

        }

        // Only this save writes the preview file that onActivityCreated later displays; the second
        // save targets GRAPH_WX_PATH with no preview and both flags true.
        ShareImageManager.saveComposedShareImage(sharePageBitmap, wxShareBitmap, MainShareActivity.GRAPH_PATH, bottomBkg, bitmap,
                sharePreviewPath, false, false)

        ShareImageManager.saveComposedShareImage(sharePageBitmap, wxShareBitmap, MainShareActivity.GRAPH_WX_PATH, bottomBkg, bitmap,
                null, true, true)

        imageSaved = true
    }


    override fun refreshShareImage() {

    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The emitted empty string only marks that opImage has finished, so the preview is loaded
        // on the main thread afterwards.
        Observable.create<String> {
            opImage("", "")
            it.onNext("")
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // NO_CACHE keeps Picasso from reusing an earlier decoded image for the same
                    // file path, so the freshly written preview is shown; share_default appears if
                    // loading fails.
                    val mImageView = findCachedView(R.id.mImageView) as ShadowImageView?
                    if (mImageView != null) {
                        Picasso.with(AppDelegate.getAppContext())
                                .load(File(getPath()))
                                .error(R.drawable.share_default)
                                .memoryPolicy(MemoryPolicy.NO_CACHE)
                                .into(findCachedView(R.id.mImageView) as ShadowImageView)
                    } else {
                        // Fallback lookup made directly on the root view, using the id from
                        // com.dradenix.pad.R.
                        if (view != null) {
                            val view = view
                            Picasso.with(AppDelegate.getAppContext())
                                    .load(File(getPath()))
                                    .error(R.drawable.share_default)
                                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                                    .into(view?.findViewById<ImageView>(com.dradenix.pad.R.id.mImageView)!!)
                        }
                    }
                }, { t -> MJLogger.e("GraphShareFragment", t.message) })
        (findCachedView(R.id.mImageView) as ShadowImageView).setOnClickListener(this)
    }

    /**
     * Fetches the pieces before inflating. If getAPIIfReady returns null or the list is null, an
     * error toast is shown, and opImage then composes only the title and the backgrounds.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val api = APIManager.getAPIIfReady(IMainShareAPI::class.java)
        if (api != null) {
            bitmapList = api!!.bitmapList
        }
        if (bitmapList == null) {
            ToastTool.showStringRes(R.string.error_unknown)
        }
        return inflater.inflate(R.layout.fragment_graphic, container, false)
    }

    fun clearViewCache() {
        val cache = viewCache2
        if (cache != null) {
            cache!!.clear()
        }
    }

    /**
     * On a cache miss, looks the id up in the root view and stores the result. Returns null while
     * no view exists, and a stored null result is looked up again on the next call.
     */
    open fun findCachedView(i: Int): View? {
        if (viewCache2 == null) {
            viewCache2 = HashMap()
        }
        var cachedView = viewCache2!!.get(i)
        if (cachedView == null) {
            val rootView = view ?: return null
            cachedView = rootView!!.findViewById(i)
            viewCache2!!.put(i, cachedView)
        }
        return cachedView
    }

    /**
     * Clearing here stops findCachedView from returning views of the destroyed hierarchy after the
     * view is recreated.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }



    companion object {

        /**
         * Absolute path of share_preview.png in the share files directory from FileTool, computed
         * once when the companion initialises and shared by all instances.
         */
        private var sharePreviewPath: String

        fun getPath(): String {
            return sharePreviewPath
        }

        init {
            sharePreviewPath = FileTool.getFilesDirOrDefault(AppDelegate.getAppContext(), "share").absolutePath + File.separator + "share_preview.png"
        }
    }
}
