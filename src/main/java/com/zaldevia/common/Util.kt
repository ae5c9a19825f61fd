/*
 * A stateless grab bag of Android helpers: dialogs and toasts, density-aware image decoding,
 * launching or installing other apps, stream copying, hashing and hex conversion, and string and
 * time formatting. The methods are independent except for a few chains: showProgress builds on
 * makeProgress, installRemoteApk hands its file to installLocalApk, which gets its Uri from
 * fileToUri, and copyAssets and the File overload of copyStream both use the stream overload of
 * copyStream. Nothing is cached between calls, so each method reads the given Context afresh.
 */
package com.zaldevia.common

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.util.DisplayMetrics
import android.view.Gravity
import android.widget.Toast
import androidx.core.content.FileProvider
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.net.URL
import java.security.MessageDigest
import java.util.Locale
import kotlin.math.roundToInt

object Util {

    /**
     * Any Chinese locale variant (zh, with any region) gives "zh"; every other language falls back
     * to "en".
     */
    val currentLanguage get(): String {
        val language = Locale.getDefault().language
        if (language.startsWith("zh"))
            return "zh"
        else
            return "en"
    }

    fun messageBox(context: Context, title: String, msg: String) {
        AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(msg)
            .setPositiveButton(android.R.string.ok) { _, _ -> }
            .show()
    }

    /**
     * Only builds the spinner dialog without showing it; showProgress shows it, and the caller
     * keeps the returned dialog to pass to closeProgress later.
     */
    fun makeProgress(context: Context, message: String): ProgressDialog {
        val progres = ProgressDialog(context)
        progres.setProgressStyle(ProgressDialog.STYLE_SPINNER)
        progres.setMessage(message)
        return progres
    }

    fun showProgress(context: Context, message: String):ProgressDialog {
        val progres = makeProgress(context, message)
        progres.show()
        return progres
    }

    fun closeProgress(progress: ProgressDialog) {
        progress.dismiss()
    }

    /**
     * The file's pixels are treated as drawn for inDensity and scaled to the screen's density
     * while decoding: with the default high density (240) on a 480 dpi screen, a 100x100 file
     * becomes 200x200.
     */
    fun getFileImage(imgFile: File, context: Context, inDensity:Int = DisplayMetrics.DENSITY_HIGH): Drawable {
        val res = context.resources
        val option = BitmapFactory.Options()
        option.inDensity = inDensity
        option.inTargetDensity = res.displayMetrics.densityDpi
        val bitmap = BitmapFactory.decodeFile(imgFile.getPath(), option)
        return BitmapDrawable(res, bitmap)
    }

    fun drawableFromBitmap(bitmap: Bitmap, context: Context, inDensity:Int = DisplayMetrics.DENSITY_HIGH): Drawable {
        val res = context.resources
        // Round-trips the bitmap through lossless PNG bytes so the decode below can apply the same
        // density scaling as getFileImage; the quality value 100 has no effect for PNG.
        val bmpData: ByteArray = ByteArrayOutputStream().use { byteArrayOS ->
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOS)
            byteArrayOS.toByteArray()
        }
        val option = BitmapFactory.Options()
        option.inDensity = inDensity
        option.inTargetDensity = res.displayMetrics.densityDpi
        val btmp = BitmapFactory.decodeByteArray(bmpData, 0, bmpData.size, option)
        return BitmapDrawable(res, btmp)
    }

    /**
     * Reads 1024-byte chunks until read returns -1 and gathers them all in memory; the input
     * stream is left open for the caller to close.
     */
    fun readInputStream(input: InputStream): ByteArray {
        val buf = ByteArray(1024)
        val res = ByteArrayOutputStream()
        var len = input.read(buf)
        while (len != -1) {
            res.write(buf, 0, len)
            len = input.read(buf)
        }
        return res.toByteArray()
    }

    /**
     * Matches the visible label exactly, not the package name; the first matching app that has a
     * launch intent and starts successfully wins, and the username and token go along as extras.
     */
    fun launchAappByName(context: Context, appName: String, user: String, token:String):Boolean {
        val packageManager = context.packageManager
        val installedApplications = packageManager.getInstalledApplications(0)
        for (app in installedApplications) {
            val applicationLabel = packageManager.getApplicationLabel(app).toString()
            if (appName == applicationLabel) {
                // an app with no launcher activity can't be started
                val leIntent = packageManager.getLaunchIntentForPackage(app.packageName) ?: continue
                leIntent.putExtra("username", user)
                leIntent.putExtra("token", token)
                try {
                    context.startActivity(leIntent)
                    return true
                } catch (exception: ActivityNotFoundException) {
                    exception.printStackTrace()
                }

            }
        }
        return false
    }

    //跳转指定包名的Activity，需声明隐式action
    fun launchApp(context: Context, action: String, pkg: String?, mainActy: String?, user: String?, token:String?): Boolean {
        val intent = Intent(action)
        // The username and token extras are added only when an explicit component is given;
        // otherwise the intent is resolved implicitly from the action alone.
        if (pkg != null && mainActy != null) {
            intent.setComponent(ComponentName(pkg, mainActy))
            intent.putExtra("username", user)
            intent.putExtra("token", token)
        }
        try {
            context.startActivity(intent)   //如果存在，跳转到目的应用
            return true
        } catch (e: ActivityNotFoundException) {
            return false
        }

    }

    //从服务器获取新的Apk并安装
    fun installRemoteApk(context: Context, url: String) {
        val file = HttpHelper.fetchRemoteApk(context,url)
        installLocalApk(context,file)
    }

    fun fileToUri(context: Context, file:File):Uri {
        val uri: Uri
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.packageName +".file_provider", file)
        } else {
            uri = Uri.fromFile(file)
        }
        return uri
    }

    //安装本地Apk
    fun installLocalApk(context: Context, file:File) {
        val intent = Intent(Intent.ACTION_VIEW)
        // NEW_TASK lets this start from a non-Activity context; the read grant lets the installer
        // open the content Uri that fileToUri returns from N on.
        var flags = Intent.FLAG_ACTIVITY_NEW_TASK
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            flags = flags or Intent.FLAG_GRANT_READ_URI_PERMISSION
        }
        intent.flags = flags
        intent.setDataAndType(fileToUri(context, file), "application/vnd.android.package-archive")
        context.startActivity(intent)
    }

    fun showToast(context: Context, msg:String, duration:Int = Toast.LENGTH_LONG) {
        val toast = Toast.makeText(context, msg, duration)
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.show()
    }

    /**
     * If hashing fails, the input string is returned unchanged.
     */
    fun md5(input: String): String {
        var md5 = input
        try {
            // 创建一个提供信息摘要算法的对象，初始化为md5算法对象
            val md = MessageDigest.getInstance("MD5")

            // 计算后获得字节数组
            val bytes = md.digest(input.toByteArray())

            // 把数组每一字节换成16进制连成md5字符串
            val sb = StringBuilder()
            for (i in bytes.indices) {
                // Each byte becomes two lowercase hex digits, high nibble first, so 0x0a gives
                // "0a" and the result is always 32 characters long.
                sb.append(Integer.toHexString(bytes[i].toInt() shr 4 and 0x0f))
                sb.append(Integer.toHexString(bytes[i].toInt() and 0x0f))
            }
            md5 = sb.toString()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return md5
    }


    /**
     * With one argument, no delimiter is added, so strJoin(",", "a") gives "a" and strJoin(",",
     * "a", "b") gives "a,b".
     */
    fun strJoin(delimiter:String, vararg args:String):String {
        if (args.isEmpty())
            return ""
        val builder = StringBuilder(args[0])
        for(i in 1..args.lastIndex) {
            builder.append(delimiter)
            builder.append(args[i])
        }
        return builder.toString()
    }

    fun getBaseURL(url:String): String {
        return try {
            val url = URL(url)
            url.protocol + "://" + url.host + (if (url.port == -1) "" else ":" + url.port)
        } catch (e: Exception) {
            url
        }

    }

    fun loadImage(imagePath: String): Bitmap {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = false
        // Decodes one pixel in four along each side, so a 4000x3000 image comes back as 1000x750;
        // RGB_565 uses 2 bytes per pixel and has no alpha.
        options.inSampleSize = 4  // 宽高设为原来的四分之一
        options.inPreferredConfig = Bitmap.Config.RGB_565
        options.inDither = true
        return BitmapFactory.decodeFile(imagePath, options)
    }
    fun formatTime(milSecond:Int):String {
        // Rounds to the nearest second first, so 1500 ms shows as 00:00:02, and 3725400 ms gives
        // 3725 s, which prints as 01:02:05; hours are not capped at 24.
        var second = (milSecond.toDouble()/1000.0).roundToInt()
        val hh = second / 3600
        second %= 3600
        val mm = second / 60
        val ss = second % 60
        return "%02d:%02d:%02d".format(hh, mm, ss)
    }

    fun copyStream(input: InputStream, os:OutputStream){
        val buffer = ByteArray(8192)
        var size = input.read(buffer)
        // Stops on the first read that returns 0 or less; neither stream is closed here.
        while(size>0) {
            os.write(buffer, 0, size)
            size = input.read(buffer)
        }
    }

    fun copyStream(input:InputStream, file:File) {
        // Only the file output is closed by use; the caller still owns the input stream.
        BufferedOutputStream(FileOutputStream(file)).use {
            copyStream(BufferedInputStream(input), it)
        }
    }
    //copy xml文件到手机存储内
    fun copyAssets(context: Context) {
        val assetManager = context.assets
        val dir = context.filesDir

        if(!dir.exists()) dir.mkdirs()

        try {
            // Only top-level asset names ending in .xml are copied, and any file of the same name
            // in filesDir is overwritten; any failure is rethrown unchecked.
            for (file in assetManager.list("")) {
                if (file.endsWith(".xml")) {
                    BufferedInputStream(assetManager.open(file)).use { input ->
                        BufferedOutputStream(FileOutputStream(File(dir, file)), 8192).use { output ->
                            copyStream(input, output)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            throw RuntimeException(e)
        }

    }
    fun getExternalDir(context: Context):File {
        //通过反射调用getExternalFilesDir，失败或为空时使用外部存储根目录
        return try {
            val method = Context::class.java.getDeclaredMethod("getExternalFilesDir", String::class.java)
            // A null result, or any failure of the reflective call, falls back to the external
            // storage root.
            method.invoke(context, null) as File? ?: Environment.getExternalStorageDirectory()
        } catch (e: Exception) {
            Environment.getExternalStorageDirectory()
        }
    }

    /**
     * Two hex characters make each byte, so "0aff" gives [10, -1]; with an odd length the last
     * character is ignored, and a non-hex pair throws NumberFormatException.
     */
    fun hexToBytes(s:String): ByteArray {
        val bs = ByteArray(s.length / 2)
        for ((i, _) in bs.withIndex()) {
            val idx = i * 2
            bs[i] = s.substring(idx, idx + 2).toInt(16).toByte()
        }
        return bs
    }
    /**
     * Reports false when there is no connectivity service or no active network.
     */
    fun networkAvailable(context:Context):Boolean {
        val cm = context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        if (cm != null) {
            val info = cm.activeNetworkInfo
            if (info != null) {
                return info.isAvailable()
            }
        }
        return false
    }
    fun packageNameFromIntent(context: Context, intent:Intent):String {
        val pkMgr = context.packageManager
        val resolveInfo =pkMgr.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)
        // The package is taken from the activity that would handle the intent by default.
        return resolveInfo.activityInfo.packageName
    }
    fun getPackageIcon(context: Context, packageName:String):Drawable {
        val pkMgr = context.packageManager
        // Throws PackageManager.NameNotFoundException when the package is not installed.
        val apkInfo = pkMgr.getApplicationInfo(packageName, 0)
        return apkInfo.loadIcon(pkMgr)
    }

}
