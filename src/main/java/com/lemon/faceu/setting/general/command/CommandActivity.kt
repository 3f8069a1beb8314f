/*
 * Debug command screen. Typed or fixed commands go to CommandProcessor, one row opens a settings
 * activity by explicit class name, and a toggle flips Constants.enableLogs. Three buttons open a
 * typed http address in the JS bridge web activity. Create, resume and pause are also forwarded to
 * AppLogService.
 */
package com.lemon.faceu.setting.general.command

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.bytedance.common.utility.Logger
import com.bytedance.service_jsbridge.IJsBridgeService
import com.lemon.faceu.contants.Constants
import com.lemon.faceu.setting.R
import com.lemon.ltcommon.activity.BaseActivity
import com.lm.components.report.service.AppLogService
import my.maya.android.sdk.service_seek.ServiceLocator

class CommandActivity : BaseActivity() {

    private val TAG: String = "CommandActivity"

    override fun getLayoutId(): Int {
        return R.layout.activity_command
    }

    override fun initContentView(contentView: ViewGroup) {
        // Every lookup uses as?, so a view absent from the layout just leaves its handler unbound.
        val button = findViewById<View>(R.id.btn_execute) as? Button
        val commandEdit = findViewById<View>(R.id.edit_command) as? EditText
        button?.setOnClickListener {
            val command = commandEdit?.text?.toString() ?: ""
            // Commands always start with "//": "version" becomes "//version", while "//version"
            // stays unchanged.
            val realCommand = if (command.startsWith("//")) command else "//$command"
            // The toast shows before the command is handled, so it appears whatever the command
            // does.
            Toast.makeText(this, "boss，命令已执行！！", Toast.LENGTH_SHORT).show()
            CommandProcessor.handleCommand(this, realCommand)
        }

        val versionInfoLayout = findViewById<View>(R.id.version_info_layout) as? RelativeLayout
        versionInfoLayout?.setOnClickListener {
            CommandProcessor.handleCommand(this, "//version")
        }
        val deviceInfoLayout = findViewById<View>(R.id.did_layout) as? RelativeLayout
        deviceInfoLayout?.setOnClickListener {
            CommandProcessor.handleCommand(this, "//gettdid")
        }
        val mayaSettingLayout = findViewById<View>(R.id.maya_setting_layout) as? RelativeLayout
        mayaSettingLayout?.setOnClickListener {
            val intent = Intent()
            intent.putExtra("start_only_for_android", true)
            // The target is named by package and class strings, so it needs no compile-time
            // reference here.
            intent.setClassName("com.lemon.faceu", "com.android.maya.business.account.setting.SettingActivity")
            startActivity(intent)
        }

        val enableLogs = findViewById<View>(R.id.effect_dir_switch) as? ImageButton
        // The button's selected state shows the current flag. Each click inverts it and writes the
        // new value back to Constants.
        enableLogs?.isSelected = Constants.enableLogs
        enableLogs?.setOnClickListener {
            it.isSelected = !it.isSelected
            Constants.enableLogs = it.isSelected
        }

        bindJsButtons()
    }


    private fun bindJsButtons() {

        // Pairs a go button with its address field. The field is looked up only when the button is
        // clicked.
        val bindJsButton = { btnId: Int, addrId: Int ->
            val btn = findViewById<View>(btnId) as? TextView
            btn?.setOnClickListener {
                val editText = findViewById<EditText>(addrId)
                openUrlFromInput(editText)
            }
        }

        bindJsButton(R.id.btn_FaceuJsGo, R.id.tv_FaceuJsAddr)
        bindJsButton(R.id.btn_JsMayaGo, R.id.tv_JsMayaAddr)
        bindJsButton(R.id.btn_JsMayaParamsGo, R.id.tv_JsMayaParamsAddr)
    }

    private fun openUrlFromInput(et: EditText) {
        var url = ""
        if (et.text != null) {
            url = et.text.toString()
        }
        if (url.startsWith("http") || url.startsWith("https")) {
            try {
                // A missing IJsBridgeService throws here and is caught and logged like any other
                // openUrl failure.
                ServiceLocator.getService(IJsBridgeService::class.java)!!.openWebJsActivity(this, url)
            } catch (e: Throwable) {
                // Any Throwable from the lookup or the open call is logged, so the screen stays
                // up.
                Logger.e(TAG, "error", e)
            }
        } else {
            Toast.makeText(this, "输入有误，请重新输入", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Each lifecycle hook calls super first and then reports the same event to AppLogService.
        AppLogService.getInstance().onActivityCreate(this)
    }

    override fun onResume() {
        super.onResume()
        AppLogService.getInstance().onActivityResume(this)
    }

    override fun onPause() {
        super.onPause()
        AppLogService.getInstance().onActivityPause(this)
    }

}
