package com.wuliang.lib

import android.app.Activity

/** A plain stand-in for com.wuliang.lib.InstallActivity (the split-APK installer screen). */
class InstallActivity : Activity()
