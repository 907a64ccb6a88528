/*
 * Tests the profile screen against the stub server. It covers saving username, nickname, gender
 * and birthday, refusing a taken username, and locking the username of an account that may not
 * rename. It also covers setting an avatar from the gallery or the camera through the crop step,
 * and logging out from the main screen's user tab. Most tests make a fresh account with
 * newAccount; the rename-locked and camera tests log in as gamer2, and the logout test as xiawan.
 * Results are read from toasts and from LoginManager.loginInfo, which the screen and logIn update.
 */
package com.jaldevex.install.ui.user.alilogon

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import app.download.task.prepareDownloads
import app.user.LoginManager
import com.jaldevex.install.ui.MainActivity
import com.jaldevex.install.ui.runUntil
import com.jaldevex.install.ui.user.logIn
import com.jaldevex.install.ui.user.newAccount
import com.xiawaninstall.tool.R
import e.a.a.account.widget.BirthdayPickerPopup
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URL

/** The profile screen. Needs the stub server (stubs/server). */
@RunWith(RobolectricTestRunner::class)
class AppUserInfoActivityTest {
    @Before
    fun setUp() {
        prepareDownloads()
        ShadowEnvironment.addExternalDir("emulated")
        // Every test starts as a guest; newAccount or logIn then sets the session it works with.
        LoginManager.loginInfo = LoginManager.guestInfo
    }

    @Test
    fun savingKeepsNicknameGenderBirthdayAndTheNewUsername() {
        val phone = newAccount()
        val info = Robolectric.buildActivity(AppUserInfoActivity::class.java).setup().get()
        // A new account's username starts as its phone (see the taken-name test), so "u" plus the
        // phone gives a name no account has yet.
        info.requireViewById<EditText>(R.id.iv_user_name).setText("u$phone")
        info.requireViewById<EditText>(R.id.iv_user_name2).setText("小明")
        info.requireViewById<RadioButton>(R.id.radiomale).performClick()
        info.requireViewById<RadioButton>(R.id.radioremale).performClick()
        // Pressing the second button unchecks the first, so the two form one group; the saved sex
        // for the second is 2, as the last assertion expects.
        assertFalse(info.requireViewById<RadioButton>(R.id.radiomale).isChecked)
        // the birthday wheels open at 1985-1-1; the year turns to 2001
        info.requireViewById<View>(R.id.iv_user_date).performClick()
        // The birthday popup is found as the latest popup window the application has shown.
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow as BirthdayPickerPopup
        // Years are labelled with a trailing 年, so the label is looked up to get the wheel index.
        // Month and day stay at the popup's 1 and 1, giving "2001-1-1".
        popup.yearWheel.setCurrentItem(popup.years.indexOf("2001年"))
        popup.contentView.requireViewById<View>(R.id.btn_myinfo_sure).performClick()
        assertEquals("2001-1-1", info.requireViewById<TextView>(R.id.iv_user_date).text.toString())

        info.requireViewById<View>(R.id.save).performClick()
        // Saving sends the profile fields and the username separately. Each reply brings its own
        // toast and they may come in either order, so the wait is for both.
        runUntil { ShadowToast.showedToast("保存成功") && ShadowToast.showedToast("修改成功") }
        // the server keeps it all: logging in again with the new username brings it back
        LoginManager.loginInfo = LoginManager.guestInfo
        // The login uses the new username with the password of the account newAccount made; it
        // only works if the rename was stored.
        logIn("u$phone", "secret7")
        val user = LoginManager.loginInfo.userInfo
        assertEquals(listOf("u$phone", "小明", 2, "2001-1-1"), listOf(user.username, user.nickname, user.sex, user.birth))
    }

    @Test
    fun aTakenUsernameIsNotKeptWhileTheProfileFieldsAre() {
        val phone = newAccount()
        val info = Robolectric.buildActivity(AppUserInfoActivity::class.java).setup().get()
        // gamer2 is an existing account's name, so the rename is refused with "用户名已存在" while the
        // nickname still saves.
        info.requireViewById<EditText>(R.id.iv_user_name).setText("gamer2")
        info.requireViewById<EditText>(R.id.iv_user_name2).setText("小红")
        info.requireViewById<View>(R.id.save).performClick()
        runUntil { ShadowToast.showedToast("保存成功") && ShadowToast.showedToast("用户名已存在") }
        val user = LoginManager.loginInfo.userInfo
        // The username stays the phone the account was made with, while the nickname changed.
        assertEquals(listOf(phone, "小红"), listOf(user.username, user.nickname))
    }

    @Test
    fun anAccountThatMayNotRenameCannotEditItsUsername() {
        logIn("gamer2", "abcdef")
        val info = Robolectric.buildActivity(AppUserInfoActivity::class.java).setup().get()
        assertEquals("gamer2", info.requireViewById<EditText>(R.id.iv_user_name).text.toString())
        // Not focusable, so the name can be seen but not typed into.
        assertFalse(info.requireViewById<EditText>(R.id.iv_user_name).isFocusable)
    }

    /**
     * NATIVE graphics makes Bitmap.compress write real JPEG bytes, which the upload and the byte
     * check below depend on.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aPictureFromTheGalleryIsCroppedAndUploadedAsTheAvatar() {
        newAccount()
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        val gallery = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "gallery"; name = "Pick" } }
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_PICK).setType("image/*"), gallery)
        val info = Robolectric.buildActivity(AppUserInfoActivity::class.java).setup().get()
        val nickname = LoginManager.loginInfo.userInfo.nickname
        // The unsaved nickname checks that an avatar upload does not send pending profile edits.
        info.requireViewById<EditText>(R.id.iv_user_name2).setText("未保存") // an edit not saved

        info.requireViewById<View>(R.id.iv_image).performClick()
        // The dialog_comment_copy choice is the gallery, as the ACTION_PICK intent below shows.
        ShadowDialog.getLatestDialog().requireViewById<View>(R.id.dialog_comment_copy).performClick()
        val pick = shadowOf(info).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        val picture = File(app.cacheDir, "picture.jpg")
        // A 300x300 red JPEG in the cache dir plays the picked picture, returned to the screen as
        // a file Uri.
        picture.outputStream().use { Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        // the crop app writes its 150x150 square where it is told
        val crop = shadowOf(info).nextStartedActivityForResult
        assertEquals("com.android.camera.action.CROP", crop.intent.action)
        // The crop request names its output file in EXTRA_OUTPUT. A 150x150 blue JPEG written
        // there plays the crop app, whose result carries no data, so the screen must read that
        // file.
        val cropped = File(crop.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.path!!)
        cropped.outputStream().use { Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, null)

        runUntil { ShadowToast.showedToast("头像上传成功") }
        // The avatar URL stored for the user is fetched from the stub server.
        val avatar = URL(LoginManager.loginInfo.userInfo.avatar).readBytes()
        assertArrayEquals(byteArrayOf(0xFF.toByte(), 0xD8.toByte()), avatar.copyOf(2)) // the uploaded JPEG, not the generated PNG
        // The stored nickname is unchanged, so "未保存" was not sent with the avatar.
        assertEquals(nickname, LoginManager.loginInfo.userInfo.nickname)
    }

    @Test
    fun aPhotoFromTheCameraGoesToTheCropApp() {
        logIn("gamer2", "abcdef")
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val info = Robolectric.buildActivity(AppUserInfoActivity::class.java).setup().get()
        info.requireViewById<View>(R.id.iv_image).performClick()
        // The dialog_comment_jubao choice is the camera, as the ACTION_IMAGE_CAPTURE intent below
        // shows.
        ShadowDialog.getLatestDialog().requireViewById<View>(R.id.dialog_comment_jubao).performClick()
        val camera = shadowOf(info).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        // The camera is told where to write its photo. Its result carries no data, so the crop
        // request must point at this same Uri.
        val photo = camera.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        shadowOf(info).receiveResult(camera.intent, Activity.RESULT_OK, null)
        val crop = shadowOf(info).nextStartedActivityForResult
        assertEquals("com.android.camera.action.CROP", crop.intent.action)
        assertEquals(photo, crop.intent.data)
    }

    @Test
    fun loggingOutLeavesTheUserTabToAGuest() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        logIn("xiawan", "123456")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Tab 4 is the user tab, whose username label opens the profile screen for a result.
        main.selectTab(4)
        main.requireViewById<View>(R.id.tv_username).performClick()
        val open = shadowOf(main).nextStartedActivityForResult
        val info = Robolectric.buildActivity(AppUserInfoActivity::class.java, open.intent).setup().get()
        info.requireViewById<View>(R.id.esc_login).performClick()
        assertTrue(info.isFinishing)
        // The profile screen's result code is handed back to the main screen as the system would,
        // which redraws the tab for a guest.
        shadowOf(main).receiveResult(open.intent, shadowOf(info).resultCode, null)
        assertEquals(main.getString(R.string.login), main.requireViewById<TextView>(R.id.tv_username).text.toString())
        assertTrue(LoginManager.isGuest())
    }
}
