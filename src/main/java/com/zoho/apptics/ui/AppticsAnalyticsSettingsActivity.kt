/*
 * Shows a settings screen where the user switches user-id sharing, crash tracking, usage tracking
 * and log sharing on or off, with a SettingViewModel built around a SettingActionImpl in between.
 * onCreate picks the theme before the layout is inflated, then sets up edge-to-edge insets. It
 * next binds each group's visibility and each switch's checked state to the view model's LiveData.
 * Every switch listener sends the new value back to the view model. When AppticsModule has a
 * locale, it is applied both to the base context and to the override configuration.
 */
package com.zoho.apptics.ui

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.Group
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.color.DynamicColors
import com.zoho.apptics.common.AppticsSettings
import com.zoho.apptics.core.AppticsModule
import com.zoho.apptics.core.LocaleContextWrapper
import com.zoho.apptics.core.R

class AppticsAnalyticsSettingsActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate before any observer or listener is attached, so those callbacks can
     * rely on it.
     */
    lateinit var viewModel : SettingViewModel



    /**
     * Each view is looked up on first access, which only works after setContentView; the !! throws
     * at once if the layout lacks the id. This one is a checkbox, unlike the other toggles.
     */
    private val userIdSwitch: AppCompatCheckBox by lazy {
        findViewById<AppCompatCheckBox>(R.id.share_email_switch)!!
    }
    private val crashTrackingSwitch: SwitchCompat by lazy {
        findViewById<SwitchCompat>(R.id.share_crash_switch)!!
    }

    private val usageTrackingSwitch: SwitchCompat by lazy {
        findViewById<SwitchCompat>(R.id.share_stats_switch)!!
    }

    private val crashUIGroup: Group by lazy {
        findViewById<Group>(R.id.crash_group)!!
    }

    private val userUIGroup: Group by lazy {
        findViewById<Group>(R.id.user_stats_group)!!
    }
    private val logsSwitch: SwitchCompat by lazy {
        findViewById<SwitchCompat>(R.id.share_logs_switch)!!
    }
    private val logsUIGroup: Group by lazy {
        findViewById<Group>(R.id.logs_group)!!
    }
    /**
     * Given to the factory below, which hands it to the view model it builds.
     */
    private var settingAction : SettingAction  = SettingActionImpl()

    /**
     * If AppticsModule.locale is null the configuration passes through unchanged.
     */
    override fun applyOverrideConfiguration(overrideConfiguration: Configuration) {
        AppticsModule.locale?.let {
            overrideConfiguration.locale = it
        }
        super.applyOverrideConfiguration(overrideConfiguration)
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        /*
        * If Seperate Settings theme not defined, Default theme will be applied
        * */
        if (AppticsModule.themeRes != 0) {
            setTheme(AppticsModule.themeRes)
            if (AppticsModule.dynamicTheming) {
                // Dynamic colors are only tried with the custom theme, and only where the device
                // supports them.
                DynamicColors.applyToActivityIfAvailable(this)
            }
        }else {
            setTheme(R.style.AppticsSettingsTheme)
            // The default theme also turns statusBarAppearance off in AppticsSettings.
            AppticsSettings.statusBarAppearance = false
        }
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_apptics_analytics_settings)
        val factory = SettingViewModelFactory(
            settingAction
        )
        // The provider returns the existing view model across configuration changes; the factory
        // is used only when none exists yet.
        viewModel = ViewModelProvider(this, factory)[SettingViewModel::class.java]

        val toolBar: Toolbar = findViewById<Toolbar>(R.id.toolbar)!!
        val backButton: ImageView = findViewById<ImageView>(R.id.toolbar_back_action)!!
        val root: View = findViewById<View>(R.id.root_view)!!
        AppticsSettings.themeDarkModeListener
        // When true, status bar icons are drawn dark for a light background.
        WindowCompat.getInsetsController(window, root).isAppearanceLightStatusBars = AppticsModule.statusBarAppearance

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Available from Android Q on; disabling the enforced contrast lets the navigation bar
            // area stay see-through behind the content.
            window.isNavigationBarContrastEnforced = false
        }
        ViewCompat.setOnApplyWindowInsetsListener(root) { view, insets ->
            // Pad the root view by the navigation bar insets
            val navigationBarInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
            // The root keeps its own top padding, because the toolbar handles the status bar inset
            // below.
            view.setPadding(navigationBarInsets.left, view.paddingTop, navigationBarInsets.right, navigationBarInsets.bottom)
            insets
        }
        ViewCompat.setOnApplyWindowInsetsListener(toolBar) { view, insets ->
            // Apply the status bar's insets as padding to the toolbar.
            insets.getInsets(WindowInsetsCompat.Type.statusBars()).let {
                // For example, a 24 px status bar gives the toolbar 24 px of top padding, so its
                // content sits below the bar.
                view.updatePadding(top = it.top)
            }
            // Return the insets.
            insets
        }
        backButton.setOnClickListener(::onBackClick)
        setSupportActionBar(toolBar)
        // setSupportActionBar just ran, so the action bar exists; the title is hidden.
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        viewModel.getCrashUIGroupVisibility().observe(this) {
            crashUIGroup.visibility = it
        }
        viewModel.getUserUIGroupVisibility().observe(this) {
            userUIGroup.visibility = it
        }
        viewModel.getLogsUIGroupVisibility().observe(this) {
            logsUIGroup.visibility = it
        }
        // Observers start delivering at onStart, after the listeners below are attached. A
        // delivered value that differs from the current state therefore also fires that switch's
        // listener, which feeds the value back to the view model.
        viewModel.getUserIdSwitchState().observe(this) {
            userIdSwitch.isChecked = it
        }
        viewModel.getCrashTrackingSwitchState().observe(this) {
            crashTrackingSwitch.isChecked = it
        }
        viewModel.getUsageTrackingSwitchState().observe(this) {
            usageTrackingSwitch.isChecked = it
        }
        viewModel.getLogsSwitchState().observe(this) {
            logsSwitch.isChecked = it
        }
        userIdSwitch.setOnCheckedChangeListener(::onUserIdSwitchCheckedChange)
        crashTrackingSwitch.setOnCheckedChangeListener(::onCrashTrackingSwitchCheckedChange)
        usageTrackingSwitch.setOnCheckedChangeListener(::onUsageTrackingSwitchCheckedChange)
        logsSwitch.setOnCheckedChangeListener(::onLogsSwitchCheckedChange)


    }

    private fun onUserIdSwitchCheckedChange(tool: CompoundButton, isChecked: Boolean) {
        viewModel.updateUserIdSwitchState(isChecked)
    }


    private fun onCrashTrackingSwitchCheckedChange(tool: CompoundButton, isChecked: Boolean) {
        viewModel.updateCrashTrackingSwitchState(isChecked)
    }

    private fun onUsageTrackingSwitchCheckedChange(tool: CompoundButton, isChecked: Boolean) {
        // The usage switch maps to updateTrackingState.
        viewModel.updateTrackingState(isChecked)
    }

    private fun onLogsSwitchCheckedChange(tool: CompoundButton, isChecked: Boolean) {
        // The logs switch turns remote logging on or off through the view model.
        viewModel.setRemoteLoggerEnabled(isChecked)
    }

    /**
     * Closes the screen without setting a result.
     */
    private fun onBackClick(view: View) {
        finish()
    }
}
