/*
 * Shows a dialog at the bottom of the screen for answering a pending webkit file request. The user
 * can take a photo, pick an image or pick any openable file. show stores the ValueCallback, and
 * the album and file icons start pickers on the hosting activity. startCamera starts a capture
 * into a new file. finishFile takes the request code and returned Uri. Each path ends in select,
 * which answers the callback once and clears it, so closing the dialog without a result answers
 * null.
 */
package com.zaldevia.icampus

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.webkit.ValueCallback
import android.widget.ImageView
import androidx.core.content.FileProvider
import com.zaldevia.common.Util
import com.zaldevia.common.extension.activity
import java.io.File
import java.util.UUID

class FileSelectionDialog(internal val context: Context) {
    internal val view: View by lazy { LayoutInflater.from(context).inflate(R.layout.file_type_selection, null) }
    private val activity: Activity by lazy { view.activity!! }
    /**
     * Any dismissal, including back or an outside tap, calls select with no Uri, so a callback
     * still pending gets null. After a result was delivered the callback is already cleared and
     * this does nothing.
     */
    private val dialog: AlertDialog by lazy {
        AlertDialog.Builder(context).setView(view)
                .setOnDismissListener { select() }.create()
    }
    /**
     * Exposed for code outside the class; init gives it an icon but, unlike the album and file
     * views, no click listener.
     */
    val selectionCamera: View = view.findViewById<ImageView>(R.id.selection_camera)
    /**
     * Set by show and cleared by select, so it is non-null only while a request waits for its
     * single answer.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null
    private lateinit var imageFile: File

    init {
        view.findViewById<ImageView>(R.id.selection_camera).setImageDrawable(cameraIcon)
        view.findViewById<ImageView>(R.id.selection_album).setImageDrawable(albumIcon)
        view.findViewById<ImageView>(R.id.selection_album).setOnClickListener { selectAlbum() }
        view.findViewById<ImageView>(R.id.selection_file).setImageDrawable(fileManagerIcon)
        view.findViewById<ImageView>(R.id.selection_file).setOnClickListener { selectFile() }
    }

    fun show(callback: ValueCallback<Array<Uri>>) {
        this.filePathCallback = callback
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.window?.setGravity(Gravity.BOTTOM)
        dialog.show()
    }

    fun dismiss() {
        dialog.dismiss()
    }

    fun startCamera() {
        val file = File(File(Environment.getExternalStorageDirectory(), "CEIBSiCampus"), "Camera")
        if (!file.exists()) {
            file.mkdirs()
        }
        // Kept for finishFile, which reads it on a camera result. A dialog made anew when its
        // activity was recreated has none, and no page waiting for the photo.
        imageFile = File(file, UUID.randomUUID().toString() + ".jpg")
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(context, "edu.alnefen.icampus.file_provider", imageFile))
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile))
        }
        activity.startActivityForResult(intent, CAMERA_REQUEST_CODE)
    }

    /**
     * A camera result is announced to the media scanner so the photo is indexed, then reported as
     * a file Uri. Any other code only dismisses. select runs before dismiss so the real Uri is
     * sent before the dismiss listener's null.
     */
    fun finishFile(requestCode: Int, uri: Uri?) {
        when (requestCode) {
            CAMERA_REQUEST_CODE -> {
                if (::imageFile.isInitialized) {
                    val result = Uri.fromFile(imageFile)
                    context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result))
                    select(result)
                }
            }
            PICK_FILE_REQUEST_CODE -> select(uri)
        }
        dismiss()
    }

    private fun select(fileUri: Uri? = null) {
        if (filePathCallback != null) {
            // One Uri becomes a one-element array; no Uri sends null rather than an empty array.
            val array = if (fileUri == null) null else arrayOf(fileUri)
            filePathCallback!!.onReceiveValue(array)
            // Cleared so a later call, such as the dismiss listener's, cannot answer the same
            // request again.
            filePathCallback = null
        }
    }

    private fun selectAlbum() {
        // Shares PICK_FILE_REQUEST_CODE with selectFile, so finishFile handles both results alike.
        val intent = Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        activity.startActivityForResult(intent, PICK_FILE_REQUEST_CODE)
    }

    private fun selectFile() {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.setType("*/*")
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        activity.startActivityForResult(intent, PICK_FILE_REQUEST_CODE)
    }

    companion object {
        const val CAMERA_REQUEST_CODE = 100
        const val PICK_FILE_REQUEST_CODE = 101

        /**
         * Resolved once per process from the app context and shared by every dialog.
         */
        private val cameraIcon: Drawable by lazy {
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            getIntentIcon(ICampusApp.context, intent, android.R.drawable.ic_menu_camera)!!
        }

        private val albumIcon: Drawable by lazy {
            val intent = Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            getIntentIcon(ICampusApp.context, intent, android.R.drawable.ic_menu_gallery)!!
        }

        private val fileManagerIcon: Drawable by lazy {
            val intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.setType("*/*")
            getIntentIcon(ICampusApp.context, intent, android.R.drawable.ic_menu_save)!!
        }

        /**
         * Returns the icon of the package the Util helper resolves for the intent. Any Throwable
         * falls back to defaultResId, loaded through the application context, themed from Lollipop
         * on, or null without a default.
         */
        internal fun getIntentIcon(context: Context, intent: Intent, defaultResId: Int? = null): Drawable? {
            return try {
                val packageName = Util.packageNameFromIntent(context, intent)
                Util.getPackageIcon(context, packageName)
            } catch (e: Throwable) {
                if (defaultResId != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        ICampusApp.context.resources.getDrawable(defaultResId, ICampusApp.context.theme)
                    } else {
                        ICampusApp.context.resources.getDrawable(defaultResId)
                    }
                } else {
                    null
                }
            }
        }
    }
}
