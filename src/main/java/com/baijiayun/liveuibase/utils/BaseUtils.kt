package com.baijiayun.liveuibase.utils

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Environment
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.baijiayun.livebase.context.LPConstants
import com.baijiayun.livebase.models.imodels.IUserModel
import com.baijiayun.livecore.context.LiveRoom
import com.baijiayun.liveuibase.toolbox.rollcall.RollCallStatus
import com.baijiayun.liveuibase.viewmodel.RouterViewModel
import java.io.File
import java.io.FileOutputStream

/** RTC engine types that need the Bluetooth connect permission to route audio on Android 12+. */
private val BLUETOOTH_RTC_TYPES = setOf(5)

/** The roll call's state, shared by the toolbox and the roll call windows of this process. */
private var rollCallStatus = RollCallStatus.None

/** The judgement labels the teacher added to the answerer, kept for the next answerer. */
private var answerCustomerType: List<String> = emptyList()

/** Teachers and assistants run the room. */
fun isAdmin(liveRoom: LiveRoom?): Boolean = liveRoom?.isTeacherOrAssistant == true

fun isTeacher(user: IUserModel?): Boolean = user?.type == LPConstants.LPUserType.Teacher

/** Only teachers and assistants call the roll. */
fun enableRollCall(liveRoom: LiveRoom?): Boolean = isAdmin(liveRoom)

/** The bonus points window has a group ranking tab while the room's groups are public. */
fun showBonusPointsTab(liveRoom: LiveRoom?): Boolean = liveRoom?.onlineUserVM?.enableGroupUserPublic() == true

fun getRollCallStatus(): RollCallStatus = rollCallStatus

fun setRollCallStatus(status: RollCallStatus) {
    rollCallStatus = status
}

fun getAnswerCustomerType(): List<String> = answerCustomerType

fun setAnswerCustomerType(types: List<String>) {
    answerCustomerType = ArrayList(types)
}

fun Context.showToastMessage(message: String?) {
    if (!message.isNullOrEmpty()) Toast.makeText(applicationContext, message, Toast.LENGTH_SHORT).show()
}

/**
 * Whether publishing needs Manifest.permission.BLUETOOTH_CONNECT as well: on Android 12 and later,
 * for an RTC engine that routes audio to Bluetooth devices, until it is granted.
 */
fun shouldRequestBluetoothConnectPermission(context: Context, webRTCType: Int): Boolean =
    Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && webRTCType in BLUETOOTH_RTC_TYPES &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED

/** Saves a chat image as a JPEG in the public pictures folder; null when it cannot be written. */
fun saveChatImageFile(drawable: Drawable, fileName: String): File? {
    val bitmap = if (drawable is BitmapDrawable && drawable.bitmap != null) drawable.bitmap else {
        if (drawable.intrinsicWidth <= 0 || drawable.intrinsicHeight <= 0) return null
        Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888).also {
            val canvas = Canvas(it)
            drawable.setBounds(0, 0, canvas.width, canvas.height)
            drawable.draw(canvas)
        }
    }
    val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
    if (!dir.exists() && !dir.mkdirs()) return null
    val file = File(dir, fileName)
    return try {
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        file
    } catch (e: Exception) {
        null
    }
}

/** A teacher sees the camera preview until class starts. */
fun enableVideoPreviewBeforeClass(routerViewModel: RouterViewModel): Boolean =
    isTeacher(routerViewModel.liveRoom.currentUser) && !routerViewModel.liveRoom.isClassStarted
