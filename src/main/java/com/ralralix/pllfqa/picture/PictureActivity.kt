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
import java.util.ArrayList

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

    private var mode: Int = 1
    private var targetAge = 5
    private var imageUri: String? = null
    private var imageUriOne: String? = null
    private var loadingDialog: LoadingDialog? = null
    private var composeTask: AgeSelectDialog? = null
    private var previewBitmap: Bitmap? = null
    private var imageFiles = mutableListOf<File>()

    private fun composeImages() {
        showLoadingDialog()
        // Mode 7 compresses two images and sends target age -1. Every other mode sends one image
        // together with targetAge.
        if (mode == 7) {
            // The list is cleared first so a repeated compose sends exactly two files rather than
            // piling up old ones.
            imageFiles.clear()
            val sourceBitmap = ImageFileUtils.getFileByPath(imageUri)
            imageFiles.add(sourceBitmap)
            val bitmap1 = ImageFileUtils.getFileByPath(imageUriOne)
            imageFiles.add(bitmap1)
            val service = ImageCompressor.loadFiles(this, imageFiles)
            service.setThreshold(4)
            service.compressFiles(object : OnMultiCompressListener {
                override fun onStart() {}
                override fun onError(e: Throwable) {
                    runOnUiThread { toggleLoading(false) }
                }

                override fun onSuccess(list: List<File>?) {
                    // Files are read by position, so index 0 is taken to be imageUri and index 1
                    // imageUriOne, in the order they were added to imageFiles.
                    val oriBase64Uri: String = Base64Utils.encode(ImageFileUtils.fileToBytes(list?.get(0)?.absolutePath))
                    val albumBase64Uri: String = Base64Utils.encode(ImageFileUtils.fileToBytes(list?.get(1)?.absolutePath))
                    val reqService = ComposeRequest()
                    // the second image goes first in the request
                    reqService.requestCompose(
                        mode,
                        albumBase64Uri,
                        oriBase64Uri,
                        "",
                        -1,
                        "",
                        object : ComposeCallback(){
                            override fun onSuccess(url: String) {
                                runOnUiThread {
                                    toggleLoading(true)
                                    loadPreview(url)
                                }
                            }

                            override fun error() {
                                runOnUiThread { toggleLoading(false) }
                            }
                        }
                    )
                }
            })
        } else {
            val service = ImageCompressor.loadFile(this, ImageFileUtils.getFileByPath(imageUri))
            service.setThreshold(4)
            service.compressFile(object : OnCompressListener {
                override fun onStart() {}
                override fun onError(e: Throwable) {
                    runOnUiThread { toggleLoading(false) }
                }

                override fun onSuccess(file: File?) {
                    val base64Data = Base64.encodeToString(ImageFileUtils.fileToBytes(file?.absolutePath), Base64.NO_WRAP)
                    val reqService = ComposeRequest()
                    reqService.requestCompose(
                        mode,
                        base64Data,
                        "",
                        "",
                        targetAge,
                        "",
                        object : ComposeCallback(){
                            override fun onSuccess(url: String) {
                                runOnUiThread {
                                    toggleLoading(true)
                                    loadPreview(url)
                                }
                            }

                            override fun error() {
                                runOnUiThread { toggleLoading(false) }
                            }
                        }
                    )
                }
            })
        }
    }

    /**
     * A single LoadingDialog is created lazily and reused for every later compose, such as one
     * started by an age change.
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
     * Despite the name, hide=true means success and hide=false means failure, which also shows
     * ComposeFailDialog. Either way the loading dialog is dismissed if it is showing.
     */
    private fun toggleLoading(hide: Boolean) {
        if (!hide) {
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
            // Missing extras fall back to mode 1 and age 5, matching the field defaults. The image
            // paths stay null.
            mode = trans.getIntExtra("type", 1)
            targetAge = trans.getIntExtra("target_age", 5)
            imageUri = trans.getStringExtra("imageUri")
            imageUriOne = trans.getStringExtra("imageUri_one")
        }

        // The age label appears only in mode 4, reading for example "5岁的你" with the default age.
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

        // The original image is shown until a successful compose swaps in the result through
        // loadPreview.
        Glide.with(this).load(imageUri).into(findViewById<ImageView>(R.id.iv_picture_lzpxf_picture))

        ClickUtils.setClickListener(findViewById<TextView>(R.id.tv_picture_lzpxf_age_select), object : ClickUtils.OnClickCallback {
            override fun onClick() {
                composeTask = AgeSelectDialog(this@PictureActivity)
                composeTask!!.setOnAgeSelectListener(object : AgeSelectDialog.OnAgeSelectListener {
                    override fun cancel() {
                        ActionHelper.runAction(this@PictureActivity) {}
                    }

                    // A new age triggers a fresh compose, whose result replaces the current
                    // preview and previewBitmap.
                    override fun onSelect(age: Int) {
                        ActionHelper.runAction(this@PictureActivity) {
                            targetAge = age
                            findViewById<TextView>(R.id.tv_picture_lzpxf_age_select).text = "${targetAge}岁的你"
                            findViewById<TextView>(R.id.tv_picture_lzpxf_age_select).visibility = View.VISIBLE
                            composeImages()
                        }
                    }
                })
                composeTask!!.show()
                // Only two positions are told apart: targetAge 5 preselects index 0, and any other
                // age, for example 8, preselects index 1.
                if (targetAge == 5) {
                    composeTask!!.setSelectedIndex(0)
                } else {
                    composeTask!!.setSelectedIndex(1)
                }
            }
        })

        ClickUtils.setClickListener(findViewById<TextView>(R.id.tv_picture_lzpxf_save), object : ClickUtils.OnClickCallback {
            override fun onClick() {
                // previewBitmap stays null until a compose has succeeded, and saveBitmap reports
                // that case with a toast instead of saving.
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

    private fun loadPreview(base64Uri: String?) {
        // The string passed to ComposeCallback.onSuccess is decoded as Base64 image bytes, not
        // fetched as a link. The result becomes previewBitmap, which is what the save button
        // writes.
        previewBitmap = ImageFileUtils.bytesToBitmap(Base64Utils.decode(base64Uri))
        Glide.with(this@PictureActivity).load(previewBitmap)
            .into(findViewById<ImageView>(R.id.iv_picture_lzpxf_picture))
    }

    private fun saveBitmap(bitmap: Bitmap?) {
        try {
            if (bitmap != null) {
                val path = ImageFileUtils.saveBitmap(bitmap, this)
                val values = ContentValues()
                values.put(MediaStore.Images.Media.DATA, path)
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/commic")
                // The scanner broadcast lets the gallery pick up the newly written file.
                sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://$path")))
                var list: MutableList<String> = ArrayList()
                // The newest path is put at index 0 of the "templates" list. A null or empty
                // cached list is replaced with a new one-item list.
                list = CacheUtils.getInstance().getList<String>("templates")
                if (list != null && list.isNotEmpty()) {
                    list.add(0, path!!)
                } else {
                    val newlist = ArrayList<String>()
                    newlist.add(path!!)
                    list = newlist
                }
                CacheUtils.getInstance().putList("templates", list)
                ToastUtils.show("保存完成")
                // The activity closes only after a successful save. A failure leaves it open so
                // the user can retry.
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
