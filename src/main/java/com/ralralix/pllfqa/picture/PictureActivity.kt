/*
 * Builds a composed picture from one or two local images and lets the user save it. initData reads
 * the mode, target age and image paths from the launching intent and starts composeImages right
 * away. composeImages compresses the images, Base64-encodes them and sends them through
 * ComposeRequest. Its success and error callbacks go back to the UI thread through runOnUiThread,
 * where finishLoading closes the shared loading dialog and loadPreview decodes the returned image
 * into previewBitmap. Picking an age starts a new compose, and saving writes previewBitmap to
 * storage and records its path in the cached "templates" list.
 */
package com.ralralix.pllfqa.picture

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.Base64
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.app.main.ui.base.BaseActivity
import com.ys.callshow.musicdance.R

import java.io.File

import compress.image.core.ImageCompressor
import compress.image.core.OnCompressListener
import compress.image.core.OnMultiCompressListener
import common.action.run.helper.ActionHelper
import common.feature.picture.compose.api.ComposeCallback
import common.feature.picture.compose.api.ComposeRequest
import common.feature.picture.compose.api.dialog.AgeSelectDialog
import common.feature.picture.compose.api.dialog.ComposeFailDialog
import common.feature.picture.compose.api.dialog.LoadingDialog
import common.util.general.tools.Base64Utils
import common.util.general.tools.CacheUtils
import common.util.general.tools.ClickUtils
import common.util.general.tools.ImageFileUtils
import common.util.general.tools.StatusBarUtils
import common.util.general.tools.ToastUtils

class PictureActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_picture
    }

    override fun initView() {

    }

    /**
     * Read from the "type" extra, default 1. A value of 7 takes the two-image path in
     * composeImages, 4 shows the age label, and any other value takes the single-image path with
     * no label.
     */
    private var mode: Int = 1
    /**
     * Sent only by the single-image request; the two-image request passes -1 in that position
     * instead.
     */
    private var targetAge = 5
    private var imageUri: String? = null
    /**
     * Read only when mode is 7, as the second image of the pair.
     */
    private var imageUriOne: String? = null
    private var loadingDialog: LoadingDialog? = null
    private var ageSelectDialog: AgeSelectDialog? = null
    /**
     * Stays null until a compose succeeds, so saving before then only shows the failure toast.
     */
    private var previewBitmap: Bitmap? = null
    private var imageFiles = mutableListOf<File>()

    /**
     * Shows the loading dialog first; each error or success callback below then calls
     * finishLoading to close it.
     */
    private fun composeImages() {
        showLoadingDialog()
        if (mode == 7) {
            // The list is a field reused on every call, so it is cleared to hold just the current
            // pair of files.
            imageFiles.clear()
            imageFiles.add(ImageFileUtils.getFileByPath(imageUri))
            imageFiles.add(ImageFileUtils.getFileByPath(imageUriOne))
            val compressor = ImageCompressor.loadFiles(this, imageFiles)
            compressor.setThreshold(4)
            compressor.compressFiles(object : OnMultiCompressListener {
                override fun onStart() {}
                override fun onError(e: Throwable) {
                    runOnUiThread { finishLoading(false) }
                }

                override fun onSuccess(list: List<File>?) {
                    // The first result is read as imageUri's image and the second as
                    // imageUriOne's, in the order they were added to imageFiles.
                    val oriBase64: String = Base64Utils.encode(ImageFileUtils.fileToBytes(list?.get(0)?.absolutePath))
                    val albumBase64: String = Base64Utils.encode(ImageFileUtils.fileToBytes(list?.get(1)?.absolutePath))
                    val request = ComposeRequest()
                    // the second image goes first in the request
                    request.requestCompose(
                        mode,
                        albumBase64,
                        oriBase64,
                        "",
                        -1,
                        "",
                        object : ComposeCallback(){
                            override fun onSuccess(url: String) {
                                runOnUiThread {
                                    finishLoading(true)
                                    loadPreview(url)
                                }
                            }

                            override fun error() {
                                runOnUiThread { finishLoading(false) }
                            }
                        }
                    )
                }
            })
        } else {
            // Single-image path: only imageUri is compressed and sent.
            val compressor = ImageCompressor.loadFile(this, ImageFileUtils.getFileByPath(imageUri))
            compressor.setThreshold(4)
            compressor.compressFile(object : OnCompressListener {
                override fun onStart() {}
                override fun onError(e: Throwable) {
                    runOnUiThread { finishLoading(false) }
                }

                override fun onSuccess(file: File?) {
                    // NO_WRAP keeps the Base64 text on one line with no newline characters.
                    val base64Data = Base64.encodeToString(ImageFileUtils.fileToBytes(file?.absolutePath), Base64.NO_WRAP)
                    val request = ComposeRequest()
                    // targetAge goes in the fifth argument, so a new age changes the request only
                    // on this path.
                    request.requestCompose(
                        mode,
                        base64Data,
                        "",
                        "",
                        targetAge,
                        "",
                        object : ComposeCallback(){
                            override fun onSuccess(url: String) {
                                runOnUiThread {
                                    finishLoading(true)
                                    loadPreview(url)
                                }
                            }

                            override fun error() {
                                runOnUiThread { finishLoading(false) }
                            }
                        }
                    )
                }
            })
        }
    }

    /**
     * Creates the dialog once and reuses it, so repeated composes show the same dialog.
     */
    fun showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(this)
            loadingDialog!!.show()
        } else {
            loadingDialog!!.show()
        }
    }

    /**
     * A failure also shows ComposeFailDialog. Either way the loading dialog is dismissed if it is
     * showing.
     */
    private fun finishLoading(success: Boolean) {
        if (!success) {
            ComposeFailDialog(this).show()
        }
        if (loadingDialog != null) {
            if (loadingDialog!!.isShowing) loadingDialog!!.dismiss()
        }
    }

    @SuppressLint("SetTextI18n")
    override fun initData(savedInstanceState: Bundle?) {
        StatusBarUtils.applyTopInset(this, findViewById<RelativeLayout>(R.id.rl_picture_lzpxf_all))

        val trans = intent
        if (trans != null) {
            // If the intent is null, the field defaults stay: mode 1, age 5 and null paths.
            mode = trans.getIntExtra("type", 1)
            targetAge = trans.getIntExtra("target_age", 5)
            imageUri = trans.getStringExtra("imageUri")
            imageUriOne = trans.getStringExtra("imageUri_one")
        }

        // For mode 4 the label reads, for example, "5岁的你" with the default age. Mode 7 and every
        // other mode hide it, so the age picker cannot be opened there.
        if (mode == 4) {
            findViewById<TextView>(R.id.tv_picture_lzpxf_age_select).text = "${targetAge}岁的你"
            findViewById<TextView>(R.id.tv_picture_lzpxf_age_select).visibility = View.VISIBLE
        } else if (mode == 7) {
            findViewById<TextView>(R.id.tv_picture_lzpxf_age_select).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tv_picture_lzpxf_age_select).visibility = View.GONE
        }

        // 初次请求
        composeImages()

        // Shows the original image at once; loadPreview replaces it in the same ImageView when the
        // compose result arrives.
        Glide.with(this).load(imageUri).into(findViewById<ImageView>(R.id.iv_picture_lzpxf_picture))

        ClickUtils.setClickListener(findViewById<TextView>(R.id.tv_picture_lzpxf_age_select), object : ClickUtils.OnClickCallback {
            override fun onClick() {
                // A new dialog is built on every click, so each one gets a fresh listener.
                ageSelectDialog = AgeSelectDialog(this@PictureActivity)
                ageSelectDialog!!.setOnAgeSelectListener(object : AgeSelectDialog.OnAgeSelectListener {
                    override fun cancel() {
                        // Cancel only runs an empty action, so targetAge and the picture stay the
                        // same.
                        ActionHelper.runAction(this@PictureActivity) {}
                    }

                    override fun onSelect(age: Int) {
                        // Each pick stores the age, updates the label and sends a new compose
                        // request with that age.
                        ActionHelper.runAction(this@PictureActivity) {
                            targetAge = age
                            findViewById<TextView>(R.id.tv_picture_lzpxf_age_select).text = "${targetAge}岁的你"
                            findViewById<TextView>(R.id.tv_picture_lzpxf_age_select).visibility = View.VISIBLE
                            composeImages()
                        }
                    }
                })
                ageSelectDialog!!.show()
                // Index 0 is preselected for age 5, and index 1 for any other age.
                if (targetAge == 5) {
                    ageSelectDialog!!.setSelectedIndex(0)
                } else {
                    ageSelectDialog!!.setSelectedIndex(1)
                }
            }
        })

        ClickUtils.setClickListener(findViewById<TextView>(R.id.tv_picture_lzpxf_save), object : ClickUtils.OnClickCallback {
            override fun onClick() {
                // Saves whatever previewBitmap holds when the click happens, which may still be
                // null.
                ActionHelper.runSaveAction(this@PictureActivity) {
                    saveBitmap(previewBitmap)
                }
            }
        })
        findViewById<ImageView>(R.id.iv_picture_lzpxf_close).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
    }

    /**
     * The callback string is decoded as Base64 image data, not loaded as an address. The bitmap is
     * kept for saving and also shown in place of the original.
     */
    private fun loadPreview(base64Image: String?) {
        previewBitmap = ImageFileUtils.bytesToBitmap(Base64Utils.decode(base64Image))
        Glide.with(this@PictureActivity).load(previewBitmap)
            .into(findViewById<ImageView>(R.id.iv_picture_lzpxf_picture))
    }

    /**
     * On success this writes the bitmap, asks the media scanner to index the file, records the
     * path and closes the screen. A null bitmap only shows a toast and keeps the screen open.
     */
    private fun saveBitmap(bitmap: Bitmap?) {
        try {
            if (bitmap != null) {
                val path = ImageFileUtils.saveBitmap(bitmap, this)
                val values = ContentValues()
                values.put(MediaStore.Images.Media.DATA, path)
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/commic")
                sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://$path")))
                var list = CacheUtils.getInstance().getList<String>("templates")
                // The new path is put at index 0, so the newest save comes first. A missing or
                // empty list is replaced by a one-item list.
                if (list != null && list.isNotEmpty()) {
                    list.add(0, path!!)
                } else {
                    list = arrayListOf(path!!)
                }
                CacheUtils.getInstance().putList("templates", list)
                ToastUtils.show("保存完成")
                finish()
            } else {
                ToastUtils.show("图像合成失败，请重新合成")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            ToastUtils.show("保存失败")
        }
    }
}
