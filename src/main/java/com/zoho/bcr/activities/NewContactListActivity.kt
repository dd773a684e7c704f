/*
 * Shows the saved contacts in one of three categories (all, synced, pending sync) and lets the
 * user open, search, multi-select, delete, export and upload them, or write them to the device
 * address book. LoadContactsAsyncTask fetches a category off the main thread through
 * prepareContactList, and loadContactList then builds a fresh ContactListAdapter, which holds the
 * selected row positions for every multi-select action. A long press switches the screen into
 * selection mode, and switchToOriginalContactsView switches it back after each bulk action. An
 * export choice first sets the shared exporttype field, and only then starts
 * ExportContactsAsyncTask, which reads that field again when it finishes. Results from the service
 * picker reach saveSingleContact, which saves to the cloud and, optionally, to the address book
 * through one ContentProviderOperation batch.
 */
package com.zoho.bcr.activities

import android.app.Activity
import android.app.AlertDialog
import android.content.ContentProviderOperation
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.provider.ContactsContract
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.core.app.ShareCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.drawerlayout.widget.DrawerLayout

import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.navigation.NavigationView
import com.zoho.android.cardscanner.R
import com.zoho.bcr.adapters.ContactListAdapter
import com.zoho.bcr.analytics.Analytics
import com.zoho.bcr.camera.ZCamera
import com.zoho.bcr.custom.ui.IndexableListView
import com.zoho.bcr.data.Address
import com.zoho.bcr.data.Contact
import com.zoho.bcr.data.Email
import com.zoho.bcr.data.Name
import com.zoho.bcr.helpers.CardProcessHelper
import com.zoho.bcr.listener.ListActionListener
import com.zoho.bcr.rating.ZRatingActivity
import com.zoho.bcr.ssologin.utils.AccountUtil
import com.zoho.bcr.util.SettingsUtil
import com.zoho.bcr.util.StorageUtils
import com.zoho.bcr.widget.BCRAlert
import com.zoho.bcr.widget.BCREditText
import com.zoho.bcr.widget.BCRTextView
import com.zoho.cardscanner.sync.CardScanSyncSDK

import java.io.File
import java.net.URI
import java.net.URISyntaxException

/**
 * onClick is the single handler for the toolbar buttons, the select-all checkboxes, the search
 * buttons and the three choices inflated into the export dialog, so every one of those views
 * routes through the same when block.
 */
class NewContactListActivity : ActionBarContactsActivity(), NavigationView.OnNavigationItemSelectedListener,
    View.OnClickListener {
    /**
     * Passed to getContactOwner when a contact is saved to the cloud; this class only reads it.
     */
    private var accountUtil: AccountUtil? = null
    // 0 = csv, 1 = vCard, 2 = phone contacts, 3 = zip
    private var exporttype = 0
    /**
     * Drawer toggle tied to the toolbar. Its indicator is turned off while selection mode is
     * active and turned back on whenever the normal view returns.
     */
    private var toggle: ActionBarDrawerToggle? = null

    /**
     * Sync badge that the detail screen's result (request 3) shows or hides; each use is skipped
     * while it is null.
     */
    private var sync_image: View? = null
    /**
     * Set to true when the search bar opens and false when it collapses; loadContactList reads it
     * to clear the search when a load comes back empty.
     */
    private var issearch_barVisible = false
    /**
     * Taken from supportActionBar in setActionBarItems. The selection-mode handlers change the
     * drawer indicator only when it is non-null.
     */
    private var actionbar: ActionBar? = null
    /**
     * True while selection mode is active; a long press is ignored while it is set, so a second
     * long press cannot restart selection mode.
     */
    private var isMultipleSelectIcon = false
    /**
     * Replaced with a new instance on every non-empty load, so any selection it held is lost at
     * that point. Most handlers dereference it with !!, which assumes a load has already produced
     * one.
     */
    var adapter: ContactListAdapter? = null
    private var exporttype_layout: View? = null
    /**
     * Category last requested, written by LoadContactsAsyncTask.onPreExecute before the load runs.
     * The detail and settings results use it to reload the same category.
     */
    private var currcontactstype = ALLCONTACTS
    /**
     * Read with !! when request 7 returns, so it has to be set before the service picker's result
     * comes back.
     */
    var contact: Contact? = null
    /**
     * Created on first use. It writes the CSV, vCard and zip files and is passed to Contact.delete
     * in deleteContact.
     */
    private val storageUtils by lazy { StorageUtils(this) }
    /**
     * Kept so that whichever export choice is tapped can dismiss the dialog that offered it.
     */
    private var exportAlertDailog: AlertDialog? = null
    /**
     * Row last opened in the detail screen, or -1 for none. loadContactList scrolls back to it
     * after a reload.
     */
    private var selectedListIndex = -1;

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Request codes: 3 is the detail screen, 7 a single-contact service pick, 8 a
        // multi-contact service pick, 6 reloads all contacts and 9 (settings) reloads the shown
        // category.
        when (requestCode) {
            // Detail screen result. The badge is hidden when the contact synced, or when
            // automergealert is 1, and shown in every other case. Examples: contactsynced=false
            // with automergealert=0 shows it; contactsynced=true hides it.
            3 -> if (resultCode == Activity.RESULT_OK && data != null) {
                val contactsynced = data.getBooleanExtra("contactsynced", false)
                val automergeAlert = data.getIntExtra("automergealert", 0)
                if (sync_image != null) {
                    if (contactsynced) sync_image!!.visibility = View.GONE else {
                        if (automergeAlert == 1) sync_image!!.visibility = View.GONE else sync_image!!.visibility =
                            View.VISIBLE
                    }
                }
                // Only the known category codes 0 to 2 are reloaded as they are; any other value
                // falls back to all contacts.
                if (currcontactstype >= 0 && currcontactstype <= 2) LoadContactsAsyncTask(
                    currcontactstype
                ).execute() else LoadContactsAsyncTask(ALLCONTACTS).execute()
            }
            // Single-contact picker result: the service choice is applied to the contact held in
            // the contact field.
            7 -> if (resultCode == Activity.RESULT_OK && data != null) saveSingleContact(
                data,
                contact!!
            )
            // The picker sends back the positions it was given. They are re-added to the adapter
            // first because saveContact reads the selection through getSelectedContacts, and the
            // selection is cleared only after the save.
            8 -> if (resultCode == RESULT_OK && data != null) {
                for (pos in data.getIntegerArrayListExtra("contactPosList")!!) adapter!!.addContactPosition(pos)
                saveContact(data)
                if (adapter == null) return
                adapter!!.setMultipleSelectOption(false)
                adapter!!.clearContactPositions()
                adapter!!.setViewChange(true)
                adapter!!.notifyDataSetChanged()
                switchToOriginalContactsView()
            }
            // Returning from the camera opened for request 6 reloads all contacts, but only on
            // RESULT_OK.
            6 -> if (resultCode == RESULT_OK) LoadContactsAsyncTask(ALLCONTACTS).execute()
            // Settings reloads the current category whatever its result code.
            9 -> LoadContactsAsyncTask(currcontactstype).execute()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun finish() {
        super.finish()
        // The slide animation is applied after super.finish().
        slideToRight()
    }

    /**
     * Saves each selected contact with the same picker result. Null entries are skipped, and the
     * loop stops at the first contact for which saveSingleContact returns true. With service 5,
     * the first contact without a company stops the batch, and contacts after it are not saved.
     */
    private fun saveContact(data: Intent?) {
        if (data == null || adapter == null) return
        for (contact in adapter!!.getSelectedContacts()) {
            if (contact == null) continue
            else {
                val isFinish = saveSingleContact(data, contact)
                if (isFinish) break
            }
        }
    }

    /**
     * Returns true only when the save was refused. selectedService defaults to -1 when absent, and
     * setCRMType's result decides whether the card sync flag is reset. Service 5 requires a
     * company: without one, an alert is shown and nothing is saved. Service 6 passes the result to
     * setSFAcctId before saving. In every other case the contact is optionally written to the
     * phone, then saved to the cloud, and false is returned.
     */
    private fun saveSingleContact(data: Intent, contact: Contact): Boolean {
        val selectedService = data.getIntExtra("selectedService", -1)
        val shouldSync = setCRMType(contact, selectedService)
        if (selectedService == 5) {
            if (isCompanyEmpty(contact)) {
                showCompanyEmptyAlert()
                return true
            }
        } else if (selectedService == 6) {
            setSFAcctId(data, contact, selectedService)
        }

        if (data.getBooleanExtra("savePhoneContacts", false)) saveContactToPhone(contact)
        saveContactInCloud(contact, shouldSync)
        return false
    }

    /**
     * Marks the contact as waiting for sync: to-be-synced is set, while synced and record-synced
     * are cleared. The owner is overwritten only when getContactOwner returns a non-empty value.
     * The card flag is reset only on request, and the photo flag only when a thumbnail path
     * exists. The contact is stored locally through CardProcessHelper before the sync SDK is given
     * its id.
     */
    private fun saveContactInCloud(contact: Contact, resetCardSync: Boolean) {
        Log.d("DetailContactAct", " datahandler save contact in zoho")
        val contactOwner = getContactOwner(accountUtil, contact)
        if (!TextUtils.isEmpty(contactOwner)) contact.setContactOwner(contactOwner)
        contact.setToBeSynced(true)
        contact.setSynced(false)
        contact.setRecordSynced(false)
        if (resetCardSync) contact.setCardSynced(false)
        if (!TextUtils.isEmpty(contact.getContactThumbImagePath())) contact.setPhotoSynced(false)
        CardProcessHelper(getHelper(), this).saveContact(contact)
        CardScanSyncSDK.getInstance(this).createOrUpdateContact(contact.getCid().toLong(), null)
    }

    /**
     * A non-empty raw contact id means the contact was written to the address book before, so its
     * rows are updated. Otherwise a new raw contact is created, and its id is stored on the
     * contact.
     */
    private fun saveContactToPhone(contact: Contact) {
        if (!TextUtils.isEmpty(contact.getRawContactId())) updateContactToAddressBook(contact)
        else insertContacttoAddressBook(contact)
    }

    override fun onBackPressed() {
        val drawer = findViewById<DrawerLayout>(R.id.contact_list_drawer)
        // Back closes an open drawer first and leaves the screen only when the drawer is already
        // closed.
        if (drawer.isDrawerOpen(Gravity.LEFT)) closeDrawer() else super.onBackPressed()
    }

    private fun closeDrawer() {
        val drawer = findViewById<DrawerLayout>(R.id.contact_list_drawer)
        drawer.closeDrawer(Gravity.LEFT)
    }

    /**
     * Each category item loads only when it is not already checked. Tapping the checked one
     * returns false, so no reload happens and the selection is left as it is.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Handle navigation view item clicks here.
        when (item.itemId) {
            R.id.nav_allcards -> {
                if (!item.isChecked) {
                    item.isChecked = true
                    closeDrawer()
                    LoadContactsAsyncTask(ALLCONTACTS).execute()
                } else return false
            }
            R.id.nav_synccards -> {
                if (!item.isChecked) {
                    item.isChecked = true
                    closeDrawer()
                    LoadContactsAsyncTask(SYNCCONTACTS).execute()
                } else return false
            }
            R.id.nav_pendingsynccards -> {
                if (!item.isChecked) {
                    item.isChecked = true
                    closeDrawer()
                    LoadContactsAsyncTask(PENDINGSYNC).execute()
                } else return false
            }

            // Settings opens for request 9, so the current category reloads when it returns.
            R.id.nav_settings -> {
                openSettings()
                closeDrawer()
            }
            R.id.nav_feedback -> {
                openFeedBack()
                slideFromRight()
                closeDrawer()
            }
            // The drawer is closed before the rating screen starts; this item starts no request
            // code.
            R.id.nav_rating -> {
                closeDrawer()
                startActivity(Intent(this, ZRatingActivity::class.java))
            }
            else -> return false
        }
        return true
    }

    /**
     * Request code 9 ties this launch to the reload branch in onActivityResult.
     */
    private fun openSettings() {
        startActivityForResult(Intent(this, SettingsActivity::class.java), 9)
        slideFromBottom()
    }

    /**
     * The toolbar becomes the support action bar before the drawer toggle is built and before
     * setActionBarItems reads supportActionBar; both depend on that order. The first load always
     * shows all contacts.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_contact_list)
        // The status bar colour can only be set from Lollipop up; older versions keep the default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = ContextCompat.getColor(this, R.color.black)
        }
        setSupportActionBar(findViewById<MaterialToolbar>(R.id.tool_bar_list))
        toggle = ActionBarDrawerToggle(
            this,
            findViewById<DrawerLayout>(R.id.contact_list_drawer),
            findViewById<MaterialToolbar>(R.id.tool_bar_list),
            R.string.navigation_drawer_open,
            R.string.navigation_drawer_close
        )
        findViewById<DrawerLayout>(R.id.contact_list_drawer).addDrawerListener(toggle!!)
        // syncState matches the toggle icon to the drawer's current open or closed state.
        if (toggle != null) toggle!!.syncState()
        findViewById<NavigationView>(R.id.nav_view).setNavigationItemSelectedListener(this)
        setActionBarItems()

        LoadContactsAsyncTask(ALLCONTACTS).execute()
        setListViewEventListener()
        setListViewActionListener()
        // Both the scan button and the camera tap go back to the camera below, or open it when the
        // list is the first screen, for request 6 so that the list reloads when the camera comes back.
        // If the drawer is open, it is closed instead of going back.
        val openCamera = View.OnClickListener {
            if (intent.getBooleanExtra("isFromInitActivity", false))
                startActivityForResult(Intent(this, ZCamera::class.java).putExtra("isFromInitActivity", true), 6)
            else onBackPressed()
        }
        findViewById<ImageView>(R.id.scancard_btn).setOnClickListener(openCamera)
        findViewById<ImageView>(R.id.tap_camera).setOnClickListener(openCamera)
    }

    private fun setListViewEventListener() {
        val listView: IndexableListView = findViewById(R.id.contacts_list)
        listView.setEventListener(ListViewEventListener(this))
    }

    private fun setListViewActionListener() {
        val listView: IndexableListView = findViewById(R.id.contacts_list)
        listView.setActionListener(object : ListActionListener {
            // Enters selection mode: it hides the action view, the search bar and the scan button,
            // and shows the delete, export and upload buttons with the select-all row. The caption
            // starts at "0", then shows the real count once the pressed row is added (for example
            // "1 " plus the contacts-selected text). The flag and the drawer indicator change only
            // when the action bar exists.
            override fun onItemLongPress(view: View, index: Int) {
                if (isMultipleSelectIcon) return
                findViewById<RelativeLayout>(R.id.action_view).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.search_bar).visibility = View.GONE
                findViewById<View>(R.id.scancard_btn).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.del_exp_layout).visibility = View.VISIBLE
                findViewById<View>(R.id.delete_multiple_btn).visibility = View.VISIBLE
                findViewById<View>(R.id.export_multiple_btn).visibility = View.VISIBLE
                findViewById<View>(R.id.upload_multiple_btn).visibility = View.VISIBLE
                findViewById<View>(R.id.checkboxall_layout).visibility = View.VISIBLE
                findViewById<View>(R.id.checkboxall_normal).visibility = View.VISIBLE
                findViewById<View>(R.id.checkboxall_selected).visibility = View.GONE
                findViewById<BCRTextView>(R.id.contactsselected_caption).text = "0 " + this@NewContactListActivity
                    .resources.getString(R.string.contactsselected)
                if (actionbar != null) {
                    isMultipleSelectIcon = true
                    if (toggle != null) toggle!!.isDrawerIndicatorEnabled = false
                }
                adapter!!.addContactPosition(index)
                adapter!!.setMultipleSelectOption(true)
                adapter!!.setViewChange(true)
                findViewById<BCRTextView>(R.id.contactsselected_caption).text =
                    (adapter!!.selectedContactsSize().toString() + " " + this@NewContactListActivity.resources.getString(
                        R.string.contactsselected
                    ))
                adapter!!.notifyDataSetChanged()
            }

            override fun onItemClick(view: View, index: Int) {
                Log.d("swipeDetector", "item click")
                // In selection mode a tap toggles the row. Outside it, a tap opens the detail
                // screen.
                if (adapter!!.isMultipleSelect()) {
                    if (!adapter!!.containsPosition(index)) {
                        adapter!!.addContactPosition(index)
                        findViewById<View>(R.id.checkbox_selected).visibility = View.VISIBLE
                        findViewById<View>(R.id.checkbox_normal).visibility = View.GONE
                    } else {
                        findViewById<View>(R.id.checkbox_selected).visibility = View.GONE
                        findViewById<View>(R.id.checkbox_normal).visibility = View.VISIBLE
                        adapter!!.removeContactPosition(index)
                        // Removing the last selected row leaves selection mode entirely: the
                        // toolbar, the scan button, the drawer indicator and the list's long-press
                        // state are all restored.
                        if (adapter!!.selectedContactsSize() == 0) {
                            if (actionbar != null) {
                                findViewById<View>(R.id.del_exp_layout).visibility =
                                    View.GONE
                                findViewById<View>(R.id.checkboxall_layout).visibility =
                                    View.GONE
                                findViewById<View>(R.id.scancard_btn).visibility = View.VISIBLE
                                findViewById<View>(R.id.action_view).visibility = View.VISIBLE
                                if (toggle != null) toggle!!.isDrawerIndicatorEnabled = true
                                findViewById<IndexableListView>(R.id.contacts_list)
                                    .setLongPress(false)
                            }
                            if (adapter != null) {
                                adapter!!.setViewChange(true)
                                adapter!!.setMultipleSelectOption(false)
                                adapter!!.notifyDataSetChanged()
                            }
                            isMultipleSelectIcon = false
                        }
                    }
                    findViewById<BCRTextView>(R.id.contactsselected_caption).text =
                        (adapter!!.selectedContactsSize().toString() + " " + this@NewContactListActivity.resources.getString(
                            R.string.contactsselected
                        ))
                } else {
                    // The index is remembered so that the reload triggered by request 3 scrolls
                    // back to this row. The contact id comes from the adapter's current list,
                    // which may be a filtered one.
                    selectedListIndex = index
                    val intent = Intent(this@NewContactListActivity, DetailContactActivity::class.java)
                    intent.putExtra(
                        "contactid",
                        (adapter!!.contactList.get(index)).getCid()
                    )
                    startActivityForResult(intent, 3)
                    slideFromRight()
                }
            }
        })

    }

    /**
     * The export runs only when both fields are non-empty and equal. For example, "abc" and "abd"
     * only show a toast and export nothing. In both cases the dialog is dismissed. A non-empty
     * password makes ExportContactsAsyncTask zip its output.
     */
    private fun showPaswordAlert(contactlist: ArrayList<Contact>) {
        val builder: AlertDialog.Builder = AlertDialog.Builder(
            ContextThemeWrapper(
                this,
                R.style.MyDialog
            )
        )
        val inflater: LayoutInflater = layoutInflater
        builder.setView(inflater.inflate(R.layout.export_pswd_view, null).also { dialogView ->
            builder.setPositiveButton(getString(R.string.ok_capt), DialogInterface.OnClickListener { dialog, id ->
                if (!TextUtils.isEmpty(dialogView.findViewById<EditText>(R.id.pswd).text)
                    && !TextUtils.isEmpty(dialogView.findViewById<EditText>(R.id.re_pswd).text)
                ) {
                    if (dialogView.findViewById<EditText>(R.id.pswd).text.toString()
                            .equals(dialogView.findViewById<EditText>(R.id.re_pswd).text.toString())
                    ) {
                        ExportContactsAsyncTask(
                            contactlist, dialogView.findViewById<EditText>(R.id.pswd)
                                .text.toString()
                        ).execute()
                    } else Toast.makeText(this@NewContactListActivity, getString(R.string.pswd_not_samw), Toast.LENGTH_LONG)
                        .show()
                } else Toast.makeText(this@NewContactListActivity, getString(R.string.pswd_not_samw), Toast.LENGTH_LONG)
                    .show()
                dialog.dismiss()
            })
            // Cancel only closes the dialog; the selection stays as it is.
            builder.setNegativeButton(getString(R.string.cancel_capt), DialogInterface.OnClickListener { _, _ -> })
        })
        builder.create().show()
    }

    /**
     * Any type other than the synced or pending codes gets the all-contacts title.
     */
    private fun setTitleWithChoosenCategory(type: Int) {
        val title: String?
        title = if (type == SYNCCONTACTS) resources.getString(R.string.synced_contacts) else if (type == PENDINGSYNC) resources.getString(
            R.string.pendingsync_contacts
        ) else resources.getString(R.string.all_contacts)
        findViewById<BCRTextView>(R.id.contactsheader_caption).text = title
    }

    /**
     * Opens the service picker for one contact as request 7. Only the id is sent; the result is
     * applied to the contact field.
     */
    fun startSaveToServiceActivity(contact: Contact) {
        val contact_save_to = Intent(this, DefaultServicesActivity::class.java)
        contact_save_to.putExtra("detailcontactactivity", true)
        contact_save_to.putExtra("RequestFrom", "detailcontact")
        contact_save_to.putExtra("contactid", contact.getCid())
        startActivityForResult(contact_save_to, 7)
        slideFromBottom()
    }

    /**
     * Everything here, including every button listener and the search watcher, is set up only when
     * a support action bar exists. Without one, none of these views respond.
     */
    private fun setActionBarItems() {
        actionbar = supportActionBar
        if (actionbar != null) {
            actionbar!!.setDisplayShowTitleEnabled(false)
            actionbar!!.setDisplayShowCustomEnabled(true)
            actionbar!!.setBackgroundDrawable(resources.getDrawable(R.color.actionbarbg_color))
            actionbar!!.setIcon(android.R.color.transparent)
            // Tints the overflow menu icon white, when the toolbar has one.
            findViewById<MaterialToolbar>(R.id.tool_bar_list).overflowIcon?.let {
                it.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP)
            }


            // The dropdown layout becomes the custom action bar view, filling the bar and aligned
            // right.
            val customview: View =
                (this@NewContactListActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(
                    R.layout.actionbar_contactsdropdown,
                    null
                )
            val layout: ActionBar.LayoutParams = ActionBar.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.RIGHT
            )
            if (actionbar != null) actionbar!!.setCustomView(customview, layout)
            findViewById<LinearLayout>(R.id.upload_multiple_btn).setOnClickListener(this)
            findViewById<LinearLayout>(R.id.export_multiple_btn).setOnClickListener(this)
            findViewById<LinearLayout>(R.id.delete_multiple_btn).setOnClickListener(this)
            findViewById<View>(R.id.checkboxall_normal).setOnClickListener(this)
            findViewById<View>(R.id.checkboxall_selected).setOnClickListener(this)
            findViewById<ImageButton>(R.id.search_btn).setOnClickListener(this)
            findViewById<ImageButton>(R.id.search_cancel).setOnClickListener(this)
            findViewById<BCREditText>(R.id.search_text).setSearchActivity(this)
            // Each text change refilters the current adapter; changes made before the first load
            // are ignored.
            findViewById<BCREditText>(R.id.search_text).addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(arg0: CharSequence, arg1: Int, arg2: Int, arg3: Int) {}
                override fun afterTextChanged(arg0: Editable) {}
                override fun onTextChanged(cs: CharSequence, arg1: Int, arg2: Int, arg3: Int) {
                    if (adapter != null) adapter?.filter(cs.toString())
                }
            })
        }
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * One-button notice; both listener callbacks do nothing, so closing it has no other effect.
     */
    private fun showCompanyEmptyAlert() {
        BCRAlert(
            this, "", resources.getString(R.string.companyempty1_alert),
            resources.getString(R.string.ok_capt), "", object : BCRAlert.AlertListener {
                override fun onYes() {}

                override fun onNo() {}
            }
        )
    }

    /**
     * Hides the soft keyboard and, when the search text is empty, also collapses the search bar.
     */
    private fun hideKeyboard() {
        val manager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        manager.hideSoftInputFromWindow(findViewById<BCREditText>(R.id.search_text).windowToken, 0)
        if (findViewById<BCREditText>(R.id.search_text).text != null
            && findViewById<BCREditText>(R.id.search_text).text!!.length == 0
        ) hidesearch_bar()
    }

    /**
     * An empty field collapses the bar. A non-empty one is only cleared, which refilters through
     * the text watcher, and the bar stays open until the next call.
     */
    private fun hidesearch_bar() {
        if (TextUtils.isEmpty(findViewById<BCREditText>(R.id.search_text).text)) {
            issearch_barVisible = false
            findViewById<RelativeLayout>(R.id.action_view).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.search_bar).visibility = View.GONE
        } else findViewById<BCREditText>(R.id.search_text).setText("")
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            // Select all: it selects every row in the adapter and shows the new count.
            R.id.checkboxall_normal -> {
                Log.d("check", " checkboxall_normal ")
                findViewById<View>(R.id.checkboxall_selected).visibility = View.VISIBLE
                findViewById<View>(R.id.checkboxall_normal).visibility = View.GONE
                if (adapter != null) {
                    adapter!!.selectAllContacts()
                    adapter!!.setViewChange(true)
                    adapter!!.notifyDataSetChanged()
                    findViewById<BCRTextView>(R.id.contactsselected_caption).text =
                        (adapter!!.selectedContactsSize().toString() + " " + resources.getString(R.string.contactsselected))
                }
            }
            // Deselect all also leaves selection mode and restores the normal toolbar, the scan
            // button and the drawer indicator.
            R.id.checkboxall_selected -> {
                Log.d("check", " checkboxall_selected ")
                findViewById<View>(R.id.checkboxall_selected).visibility = View.GONE
                findViewById<View>(R.id.checkboxall_normal).visibility = View.VISIBLE
                findViewById<BCRTextView>(R.id.contactsselected_caption).text = (adapter!!.selectedContactsSize().toString()
                        + " " + resources.getString(R.string.contactsselected))
                if (adapter != null) {
                    adapter!!.deselectAllContacts()
                    adapter!!.setViewChange(true)
                    adapter!!.setMultipleSelectOption(false)
                    isMultipleSelectIcon = false
                    adapter!!.notifyDataSetChanged()
                }
                if (actionbar != null) {
                    if (toggle != null) toggle!!.isDrawerIndicatorEnabled = true
                    findViewById<View>(R.id.del_exp_layout).visibility = View.GONE
                    findViewById<View>(R.id.checkboxall_layout).visibility = View.GONE
                    findViewById<View>(R.id.scancard_btn).visibility = View.VISIBLE
                    findViewById<View>(R.id.action_view).visibility = View.VISIBLE
                    findViewById<IndexableListView>(R.id.contacts_list).setLongPress(false)
                }
            }
            R.id.upload_multiple_btn -> uploadSelectedContacts()
            R.id.export_multiple_btn -> exportSelectedContacts()
            R.id.delete_multiple_btn -> deleteSelectedContacts()
            R.id.export_csv_caption -> {
                exporttype_layout!!.visibility = View.GONE
            }
            // Opens the search bar, focuses the field and asks for the soft keyboard.
            R.id.search_btn -> {
                Analytics.logEvent("ContactListScreen", "SEARCHCONTACTS_ICON", "CLICKED", "")
                issearch_barVisible = true
                findViewById<View>(R.id.action_view).visibility = View.GONE
                findViewById<View>(R.id.search_bar).visibility = View.VISIBLE
                findViewById<BCREditText>(R.id.search_text).isFocusableInTouchMode = true
                findViewById<BCREditText>(R.id.search_text).requestFocus()
                (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(
                    findViewById(
                        R.id.search_text
                    ), InputMethodManager.SHOW_IMPLICIT
                )
            }
            // Same two-step behaviour as hidesearch_bar: the first tap clears the text, and a tap
            // on an empty field closes the bar and hides the keyboard.
            R.id.search_cancel -> {
                if (TextUtils.isEmpty(findViewById<BCREditText>(R.id.search_text).text)) {
                    issearch_barVisible = false
                    findViewById<View>(R.id.action_view).visibility = View.VISIBLE
                    findViewById<View>(R.id.search_bar).visibility = View.GONE
                    hideKeyboard()
                } else findViewById<BCREditText>(R.id.search_text).setText("")
            }
            // exporttype must be set before exportMultipleContacts, because the export task reads
            // it only when it runs and again when it finishes.
            R.id.exportasvcard_btn -> {
                exporttype = 1
                exportMultipleContacts()
                if (exportAlertDailog != null) exportAlertDailog!!.dismiss()
            }
            // Adding to phone contacts skips the password prompt and always passes an empty
            // password, so it never reaches the zip step.
            R.id.addtophonecontacts_btn -> {
                exporttype = 2
                if (adapter != null) {
                    val contactlist: ArrayList<Contact> =
                        adapter!!.getSelectedContacts()
                    ExportContactsAsyncTask(contactlist, "").execute()
                }
                if (exportAlertDailog != null) exportAlertDailog!!.dismiss()
            }
            R.id.exportascsv_btn -> {
                exporttype = 0
                exportMultipleContacts()
                if (exportAlertDailog != null) exportAlertDailog!!.dismiss()
            }
            else -> {
            }
        }
    }

    /**
     * Takes the selected contacts now, before either button is chosen. Yes asks for a password; No
     * exports at once without one. The file type comes from exporttype, which the caller set.
     */
    private fun exportMultipleContacts() {
        if (adapter == null) return
        val contactlist: ArrayList<Contact> =
            adapter!!.getSelectedContacts()
        val builder: AlertDialog.Builder = AlertDialog.Builder(
            ContextThemeWrapper(
                this,
                R.style.MyDialog
            )
        )
        builder.setTitle(getString(R.string.export_capt))
        builder.setMessage(getString(R.string.export_with_pswd))
        builder.setPositiveButton(getString(R.string.yes_capt), DialogInterface.OnClickListener { dialog, id ->
            showPaswordAlert(contactlist)
            dialog.dismiss()
        })
        builder.setNegativeButton(getString(R.string.no_capt), DialogInterface.OnClickListener { dialog, id ->
            ExportContactsAsyncTask(contactlist, "").execute()
        })
        builder.create().show()
    }

    /**
     * Deletes every selected contact in the background, then clears the selection and restores the
     * normal view.
     */
    inner class DeleteContactsAsyncTask : AsyncTask<Void?, Void?, Void?>() {
        private var isLoading = false
        override fun onPreExecute() {
            if (adapter == null) return super.onPreExecute()
            // The loading indicator appears only for more than 10 selected contacts: 11 shows it,
            // 10 does not. isLoading records this so that onPostExecute hides only what it showed.
            if (adapter != null && adapter!!.selectedContactsSize() > 10) {
                isLoading = true
                showLoading(this@NewContactListActivity)
            }
            super.onPreExecute()
        }

        protected override fun doInBackground(vararg params: Void?): Void? {
            if (adapter == null) return null
            adapter!!.deleteContacts(getHelper())
            return null
        }

        override fun onPostExecute(aVoid: Void?) {
            if (adapter == null) return
            if (isLoading) hideLoading(true)
            adapter!!.setMultipleSelectOption(false)
            adapter!!.clearContactPositions()
            adapter!!.setViewChange(true)
            adapter!!.notifyDataSetChanged()
            switchToOriginalContactsView()
            super.onPostExecute(aVoid)
        }
    }

    /**
     * Deletes one row from storage and from the adapter. When the list becomes empty during a
     * search, the search text is cleared and all contacts reload, because the filter, not the
     * data, may have emptied it. Otherwise the empty-state prompt is shown.
     */
    fun deleteContact(index: Int) {
        adapter!!.getItem(index).delete(getHelper(), storageUtils)
        adapter!!.remove(index)
        if (adapter!!.getCount() == 0) {
            findViewById<IndexableListView>(R.id.contacts_list).visibility = View.GONE
            if (findViewById<BCREditText>(R.id.search_text) != null && findViewById<BCREditText>(
                    R.id.search_text
                ).text != null && findViewById<BCREditText>(R.id.search_text).text
                    .length > 0
            ) {
                findViewById<BCREditText>(R.id.search_text).setText("")
                LoadContactsAsyncTask(ALLCONTACTS).execute()
            } else findViewById<LinearLayout>(R.id.tap_to_add).visibility = View.VISIBLE
        }
        adapter!!.notifyDataSetChanged()
    }

    private fun deleteSelectedContacts() {
        // The confirmation dialog appears only when at least one row is selected; otherwise the
        // button does nothing.
        if (adapter!!.selectedContactsSize() > 0) {
            BCRAlert(
                this,
                R.string.app_name,
                R.string.contacts_delete_confirmation,
                R.string.yes_capt,
                R.string.no_capt,
                object : BCRAlert.AlertListener {
                    override fun onYes() {
                        Analytics.logEvent(
                            "ContactListScreen",
                            "DELETE_ICON",
                            "MULTIPLE_CONTACTS",
                            "CLICKED"
                        )
                        DeleteContactsAsyncTask().execute()
                    }

                    override fun onNo() {}
                })
        }
    }

    private fun exportSelectedContacts() {
        // With nothing selected the export button does nothing.
        if (adapter!!.selectedContactsSize() > 0) showExportAlert()
    }

    /**
     * The three choices call back into onClick, which sets exporttype and dismisses this dialog
     * through exportAlertDailog.
     */
    private fun showExportAlert() {
        val builder: AlertDialog.Builder = AlertDialog.Builder(
            ContextThemeWrapper(
                this,
                R.style.MyDialog
            )
        )
        val inflater: LayoutInflater = layoutInflater
        builder.setView(inflater.inflate(R.layout.export_contact_layout, null).also {
            it.findViewById<BCRTextView>(R.id.exportascsv_btn).setOnClickListener(this@NewContactListActivity)
            it.findViewById<BCRTextView>(R.id.exportasvcard_btn).setOnClickListener(this@NewContactListActivity)
            it.findViewById<BCRTextView>(R.id.addtophonecontacts_btn)
                .setOnClickListener(this@NewContactListActivity)
        })
        exportAlertDailog = builder.create()
        exportAlertDailog!!.show()
    }

    /**
     * Restores the normal toolbar and the scan button and leaves selection mode, but it does not
     * touch the adapter's selection; callers clear that first. An empty adapter is handled as in
     * deleteContact: an active search is cleared and all contacts reload, otherwise the
     * empty-state prompt appears.
     */
    private fun switchToOriginalContactsView() {
        findViewById<RelativeLayout>(R.id.del_exp_layout).visibility = View.GONE
        findViewById<View>(R.id.checkboxall_layout).visibility = View.GONE
        findViewById<View>(R.id.scancard_btn).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.action_view).visibility = View.VISIBLE
        if (actionbar != null) if (toggle != null) toggle!!.isDrawerIndicatorEnabled = true
        if (adapter != null) if (adapter!!.getCount() == 0) {
            findViewById<IndexableListView>(R.id.contacts_list).visibility = View.GONE
            val searchContact: BCREditText = findViewById(R.id.search_text)
            if (searchContact != null && searchContact.text != null && searchContact.text.length > 0) {
                searchContact.setText("")
                LoadContactsAsyncTask(ALLCONTACTS).execute()
            } else findViewById<LinearLayout>(R.id.tap_to_add).visibility = View.VISIBLE
        }
        isMultipleSelectIcon = false
    }

    /**
     * Writes the given contacts as CSV or vCard, or adds them to the phone, according to
     * exporttype, then zips the file when a password is set. When it finishes it shares the file
     * or shows a toast.
     */
    inner class ExportContactsAsyncTask(
        contactlist: List<Contact>,
        private val password: String
    ) : AsyncTask<Void?, Void?, Void?>() {
        private var contactList: List<Contact>? = contactlist
        private var uri: Uri? = null
        private var isLoading = false
        /**
         * Stays true unless the phone-contacts path reports a failure, so it matters only when
         * exporttype is 2.
         */
        private var added = true
        override fun onPreExecute() {
            if (contactList != null) {
                // The loading indicator appears only above 100 contacts: 101 shows it, 100 does
                // not.
                if (contactList!!.size > 100) {
                    isLoading = true
                    showLoading(
                        this@NewContactListActivity,
                        resources.getString(R.string.exportingdata_loadingtext)
                    )
                }
            }
            super.onPreExecute()
        }

        override fun doInBackground(vararg params: Void?): Void? {
            if (contactList == null) contactList = getContactList()
            if (exporttype == 0) {
                uri = storageUtils.writeCSV(contactList)
            } else if (exporttype == 1) {
                uri = storageUtils.writeVcardFile(contactList)
            } else if (exporttype == 2) {
                added = storageUtils.addToPhoneContacts(contactList, getHelper(), this@NewContactListActivity)
            }
            // Only the CSV and vCard paths can arrive here with a password. exporttype becomes 3
            // so that onPostExecute shares a zip, and uri is replaced by the zip of the file just
            // written. The field keeps the value 3 until the next export choice sets it again.
            if (!TextUtils.isEmpty(password)) {
                exporttype = 3
                uri = storageUtils.writeZip(uri!!.path, password)
            }
            return null
        }

        /**
         * The selection is cleared and the normal view restored before any result is shown,
         * whether the export worked or not.
         */
        override fun onPostExecute(aVoid: Void?) {
            if (isLoading) hideLoading(true)
            if (adapter != null) {
                adapter!!.setMultipleSelectOption(false)
                adapter!!.setViewChange(true)
                adapter!!.clearContactPositions()
                adapter!!.notifyDataSetChanged()
            }
            switchToOriginalContactsView()
            if (uri == null && exporttype != 2) {
                // The file, or its zip, could not be written: nothing is shared.
                Toast.makeText(this@NewContactListActivity, R.string.something_went_wrong, Toast.LENGTH_SHORT).show()
            } else if (exporttype == 0 || exporttype == 1 || exporttype == 3) {
                val intent = Intent()
                val share: ShareCompat.IntentBuilder = ShareCompat.IntentBuilder.from(this@NewContactListActivity)
                intent.setAction(Intent.ACTION_SEND)
                if (exporttype == 1) intent.setType("text/csv") else intent
                    .setType("text/csv")
                // Turns the written file's URI into a content URI under the app's FileProvider
                // authority, so another app can open it. On a URISyntaxException, uri keeps its
                // earlier value.
                try {
                    uri = FileProvider.getUriForFile(
                        this@NewContactListActivity, "com.zoho.android.cardscanner.provider", File(
                            URI(uri.toString())
                        )
                    )
                } catch (e: URISyntaxException) {
                    e.printStackTrace()
                }
                // Zip output is shared as application/zip, a vCard as text/x-vcard and a CSV as
                // text/csv.
                if (exporttype != 3) {
                    share.setType(if (exporttype == 1) "text/x-vcard" else "text/csv")
                    share.setStream(uri)
                } else {
                    share.setType("application/zip")
                    share.setStream(uri)
                }
                val shareIntent: Intent = share.getIntent().setAction(Intent.ACTION_SEND)
                // Grants the chosen app read access to the content URI for this share.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                startActivity(Intent.createChooser(shareIntent, "Send To"))
            } else if (exporttype == 2) {
                // Adding to phone contacts produces no file, so a toast is shown instead of the
                // share sheet: added, or failed.
                Toast.makeText(
                    this@NewContactListActivity,
                    resources.getString(if (added) R.string.contactsadded_text else R.string.something_went_wrong),
                    Toast.LENGTH_SHORT
                ).show()
            }
            super.onPostExecute(aVoid)
        }
    }

    /**
     * Loads one category off the main thread and shows it. currcontactstype is updated in
     * onPreExecute, before the load finishes. The loading indicator is shown only for the
     * all-contacts category when the count exceeds 250.
     */
    inner class LoadContactsAsyncTask(private var type: Int) : AsyncTask<Void?, Void?, Void?>() {
        private var contactlist: List<Contact>? = null
        override fun onPreExecute() {
            if (type == ALLCONTACTS && contactCounts > 250) {
                Analytics.logEvent("ContactListScreen", "CONTACTSCOUNT_EXCEEDED_250", "INFO", "")
                showLoading(this@NewContactListActivity)
            }
            currcontactstype = type
            super.onPreExecute()
        }

        override fun doInBackground(vararg params: Void?): Void? {
            // prepareContactList runs here, off the main thread, because it reads the contact
            // lists provided by the base class.
            contactlist = prepareContactList(type)
            return null
        }

        override fun onPostExecute(aVoid: Void?) {
            // The title and the list are updated together on the main thread once the list is
            // ready.
            setTitleWithChoosenCategory(type)
            loadContactList(contactlist)
            if (contactCounts > 250) hideLoading(true)
            super.onPostExecute(aVoid)
        }
    }

    /**
     * Maps a category code to the matching list from the base class and logs an analytics event,
     * including on the first load. An unknown code returns null, which loadContactList treats as
     * an empty list.
     */
    private fun prepareContactList(type: Int): List<Contact>? {
        var contactlist: List<Contact>? = null
        if (type == ALLCONTACTS) {
            Analytics.logEvent("ContactListScreen", "ALLCONTACTS_ICON", "DROPDOWN", "CLICKED")
            contactlist = contactList
        } else if (type == SYNCCONTACTS) {
            Analytics.logEvent("ContactListScreen", "SYNCCONTACTS_ICON", "DROPDOWN", "CLICKED")
            contactlist = syncContactList
        } else if (type == PENDINGSYNC) {
            Analytics.logEvent("ContactListScreen", "PENDING_ICON", "DROPDOWN", "CLICKED")
            contactlist = pendingSyncContactList
        }
        return contactlist
    }

    /**
     * A non-empty list gets a new adapter, which drops any earlier selection, and the last opened
     * row is scrolled back into view. A null or empty list shows the empty-state prompt, and an
     * open search is cleared and its keyboard hidden.
     */
    private fun loadContactList(contactList: List<Contact>?) {
        if (contactList != null && contactList.isNotEmpty()) {
            adapter = ContactListAdapter(this@NewContactListActivity, contactList)
            findViewById<IndexableListView>(R.id.contacts_list)?.setAdapter(adapter)
            findViewById<IndexableListView>(R.id.contacts_list)?.visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.tap_to_add).visibility = View.GONE
            if(selectedListIndex !=  -1) {
                findViewById<IndexableListView>(R.id.contacts_list)?.setSelection(selectedListIndex)
            }
        } else {
            findViewById<LinearLayout>(R.id.tap_to_add).visibility = View.VISIBLE
            findViewById<IndexableListView>(R.id.contacts_list)?.visibility = View.GONE
            if (issearch_barVisible) {
                findViewById<BCREditText>(R.id.search_text).setText("")
                hideKeyboard()
            }
        }
    }

    /**
     * Sends the picker both the contact ids and their row positions as request 8. The positions
     * come back in the result, so the selection can be rebuilt after the list has been cleared
     * here.
     */
    private fun startSaveToServiceActivity() {
        val selectedContactsIds =
            ArrayList<Int>()
        for (contact in adapter!!.getSelectedContacts()) selectedContactsIds.add(contact.getCid())
        val contact_save_to = Intent(this, DefaultServicesActivity::class.java)
        contact_save_to.putExtra("detailcontactactivity", true)
        contact_save_to.putExtra("RequestFrom", "contactList")
        contact_save_to.putIntegerArrayListExtra("contactList", selectedContactsIds)
        contact_save_to.putIntegerArrayListExtra("contactPosList", adapter!!.getSelectedContactPosition())
        startActivityForResult(contact_save_to, 8)
        slideFromBottom()
    }

    /**
     * With a default service set (a value above 0), each selected contact is saved directly: to
     * the phone when that setting is on, then to the cloud with the card sync flag reset. With 0
     * or less, the picker opens instead. In both cases the selection is cleared at once.
     */
    private fun uploadSelectedContacts() {
        val manager = SettingsUtil(this)
        val defaultServiceType: Int = manager.getServiceType()
        if (defaultServiceType > 0) {
            for (contact in adapter!!.getSelectedContacts()) {
                if (manager.isSaveToPhoneContacts()) saveContactToPhone(contact)
                setCRMType(contact, defaultServiceType)
                saveContactInCloud(contact, true)
            }
        } else startSaveToServiceActivity()
        if (adapter == null) return
        adapter!!.setMultipleSelectOption(false)
        adapter!!.clearContactPositions()
        adapter!!.setViewChange(true)
        adapter!!.notifyDataSetChanged()
        switchToOriginalContactsView()
    }

    /**
     * Builds one batch that updates the name, the organization, the phones, the emails and the
     * first address. Rows are matched by raw contact id and mime type, and phone and email rows
     * also by row id. Fields flagged as new are inserted under the same raw id.
     */
    private fun updateContactToAddressBook(contact: Contact?) {
        val ops: ArrayList<ContentProviderOperation?> =
            ArrayList<ContentProviderOperation?>()
        val rawid = contact!!.getRawContactId()

        val name: Name = contact.getName()
        ops.add(
            ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                .withSelection(
                    ContactsContract.Data.RAW_CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "=?",
                    arrayOf(rawid, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                )
                .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name.getName())
                .build()
        )
        // Only the first job title and the first company are written. The organization row is
        // updated only when at least one of them is non-empty.
        var JobTitle: CharSequence? = ""
        JobTitle = if (contact.getJob() != null && contact.getJob().size > 0) (contact.getJob().get(0)).getJob()
        else ""
        var CompanyName: CharSequence? = ""
        if (contact.getCompany() != null && contact.getCompany().size > 0) CompanyName =
            contact.getCompany().get(0).getName()
        if (!(JobTitle == null || JobTitle.length == 0) ||
            !(CompanyName == null || CompanyName.length == 0)
        ) {
            ops.add(
                ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                    .withSelection(
                        /* selection */
                        ContactsContract.Data.RAW_CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "=?",
                        arrayOf(
                            rawid.toString(),
                            ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE
                        )
                    )
                    .withValue(ContactsContract.CommonDataKinds.Organization.COMPANY, CompanyName)
                    .withValue(ContactsContract.CommonDataKinds.Organization.TITLE, JobTitle)
                    .withValue(
                        ContactsContract.CommonDataKinds.Organization.TYPE,
                        ContactsContract.CommonDataKinds.Organization.TYPE_WORK
                    )
                    .build()
            )
        }
        // phoneIds holds the existing phone row ids for this raw contact, from dataRowIds. Non-new
        // phones are matched to them by position: the first to phoneIds[0], the second to
        // phoneIds[1], and so on. A phone beyond the last id gets -1, so its update matches no
        // row.
        val phoneIds = dataRowIds(rawid.toString(), ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
        var existingPhone = 0
        for (mobile in contact.getPhone()) {
            val mobileType: ArrayList<ContentProviderOperation?> =
                ArrayList<ContentProviderOperation?>()
            val mPhone = mobile.getPhone()
            var type = 1
            // Maps the contact's phone category to ContactsContract Phone.TYPE values: 0 to 1
            // (home), 1 to 4 (work fax), 2 to 2 (mobile) and 3 to 7 (other). Any other category
            // keeps 1.
            when (mobile.getCategory()) {
                0 -> type = 1
                1 -> type = 4
                2 -> type = 2
                3 -> type = 7
            }
            // A phone flagged as new is inserted into the main batch and its flag is cleared.
            // Every other phone updates its own existing row, in row order. That update goes in
            // its own one-item batch, applied immediately, and a failure is only printed.
            if (mobile.isNewField) {
                ops.add(
                    ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValue(ContactsContract.Data.RAW_CONTACT_ID, (rawid.toString()).toInt())
                        .withValue(
                            ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
                        )
                        .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, mPhone)
                        .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, type)
                        .build()
                )
                mobile.setNewField(false)
            } else {
                mobileType.add(
                    ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                        .withSelection(
                            /* selection */
                            ContactsContract.Data.RAW_CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "=?"
                                    + " AND " + ContactsContract.Data._ID + "=?",
                            arrayOf(
                                rawid.toString(),
                                ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
                                (phoneIds.getOrNull(existingPhone++) ?: -1L).toString()
                            )
                        )
                        .withValue(
                            ContactsContract.CommonDataKinds.Phone.NUMBER,
                            mPhone
                        ) /* update contact info */
                        .withValue(
                            ContactsContract.CommonDataKinds.Phone.TYPE,
                            type.toString()
                        )
                        .build()
                )
                try {
                    contentResolver.applyBatch(ContactsContract.AUTHORITY, mobileType)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        // Emails follow the same positional matching against emailIds, but their updates go into
        // the main batch instead of being applied one at a time. Null entries are skipped without
        // advancing existingEmail.
        val emailIds = dataRowIds(rawid.toString(), ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
        var existingEmail = 0
        val noofemails: Int = (contact.getEmail()).size
        for (i in 0 until noofemails) {
            var type = 2
            if (i == 0) type = 2 // Email.TYPE_WORK
            else type = 3 // Email.TYPE_OTHER
            val e: Email? = contact.getEmail().get(i)
            if (e != null) {
                if (e!!.isNewField) {
                    ops.add(
                        ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValue(ContactsContract.Data.RAW_CONTACT_ID, (rawid.toString()).toInt())
                            .withValue(
                                ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE
                            )
                            .withValue(ContactsContract.CommonDataKinds.Email.DATA, e!!.getEmail())
                            .withValue(ContactsContract.CommonDataKinds.Email.TYPE, type)
                            .build()
                    )
                    e!!.isNewField = false
                } else {
                    ops.add(
                        ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                            .withSelection(
                                /* selection */
                                ContactsContract.Data.RAW_CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "=? AND " + ContactsContract.Data._ID + "=?", arrayOf(
                                    rawid.toString(),
                                    ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE,
                                    (emailIds.getOrNull(existingEmail++) ?: -1L).toString()
                                )
                            )
                            .withValue(
                                ContactsContract.CommonDataKinds.Email.DATA,
                                e!!.getEmail()
                            ) /* update contact info */
                            .withValue(
                                ContactsContract.CommonDataKinds.Phone.TYPE,
                                type
                            )
                            .build()
                    )
                }
            }
        }
        // Only the first address is written, as an update of the existing postal row with type 2,
        // which is TYPE_WORK for StructuredPostal.
        if (contact.getAddress().size > 0) {
            val address: Address = contact.getAddress().get(0)
            var typestatus = 2
            ops.add(
                ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                    .withSelection(
                        /* selection */
                        ContactsContract.Data.RAW_CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "=?",
                        arrayOf(
                            rawid.toString(),
                            ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE
                        )
                    )
                    .withValue(
                        ContactsContract.CommonDataKinds.StructuredPostal.STREET,
                        address.getStreet()
                    )
                    .withValue(
                        ContactsContract.CommonDataKinds.StructuredPostal.CITY,
                        address.getCity()
                    )
                    .withValue(
                        ContactsContract.CommonDataKinds.StructuredPostal.REGION,
                        address.getState()
                    )
                    .withValue(
                        ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE,
                        address.getZipCode()
                    )
                    .withValue(
                        ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY,
                        address.getCountry()
                    )
                    .withValue(
                        ContactsContract.CommonDataKinds.StructuredPostal.TYPE,
                        typestatus
                    )
                    .build()
            )
        }
        // The whole batch is applied in one call. Success or failure is logged to analytics, and
        // an exception is only printed, so the caller continues either way.
        try {
            contentResolver.applyBatch(ContactsContract.AUTHORITY, ops)
            Analytics.logEvent("EditScreen", "SAVETOPHONE", "UPDATE", "SUCCESS")
        } catch (ex: Exception) {
            Analytics.logEvent("EditScreen", "SAVETOPHONE", "UPDATE", "FAILURE")
            ex.printStackTrace()
        }
    }

    /**
     * Operation 0 inserts a raw contact with no account name or type. Every later operation takes
     * its RAW_CONTACT_ID from operation 0's result by back-reference, so that insert must stay
     * first in the list. Then come the name, the organization (when a title or company exists),
     * all phones, all emails and the first address.
     */
    private fun insertContacttoAddressBook(contact: Contact) {
        val ops: ArrayList<ContentProviderOperation?> =
            ArrayList<ContentProviderOperation?>()
        ops.add(
            ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                .build()
        )
        val name: Name = contact.getName()
        ops.add(
            ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(
                    ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE
                )
                .withValue(
                    ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
                    name.getName()
                ) // Name of the person
                .build()
        )
        var JobTitle: CharSequence = ""
        JobTitle = if (contact.getJob() != null && contact.getJob().size > 0) (contact.getJob().get(0)).getJob()
        else ""
        var CompanyName: CharSequence = ""
        if (contact.getCompany() != null && contact.getCompany().size > 0) CompanyName =
            contact.getCompany().get(0).getName()
        if (!(JobTitle == null || JobTitle.length == 0) ||
            !(CompanyName == null || CompanyName.length == 0)
        ) {
            ops.add(
                ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(
                        ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE
                    )
                    .withValue(
                        ContactsContract.CommonDataKinds.Organization.COMPANY,
                        CompanyName
                    )
                    .withValue(
                        ContactsContract.CommonDataKinds.Organization.TITLE,
                        JobTitle
                    )
                    .withValue(
                        ContactsContract.CommonDataKinds.Organization.TYPE,
                        ContactsContract.CommonDataKinds.Organization.TYPE_WORK
                    )
                    .build()
            )
        }
        // Uses the same category-to-type mapping as the update path; every phone is inserted,
        // whatever its new-field flag.
        for (mobile in contact.getPhone()) {
            var type = 1
            when (mobile.getCategory()) {
                0 -> type = 1
                1 -> type = 4
                2 -> type = 2
                3 -> type = 7
            }
            ops.add(
                ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(
                        ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
                    )
                    .withValue(
                        ContactsContract.CommonDataKinds.Phone.NUMBER,
                        mobile.getPhone()
                    )
                    .withValue(
                        ContactsContract.CommonDataKinds.Phone.TYPE,
                        type
                    ) // Number type ... like home , mobile ,other
                    .build()
            )
        }
        // Same numbering as the update path: the first email is typed work, the rest other.
        val noofemails: Int = (contact.getEmail()).size
        for (i in 0 until noofemails) {
            var type = 2
            if (i == 0) type = 2 // Email.TYPE_WORK
            else type = 3 // Email.TYPE_OTHER
            val e: Email = contact.getEmail().get(i)
            ops.add(
                ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(
                        ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE
                    )
                    .withValue(
                        ContactsContract.CommonDataKinds.Email.DATA,
                        e!!.getEmail()
                    )
                    .withValue(
                        ContactsContract.CommonDataKinds.Phone.TYPE,
                        type
                    )
                    .build()
            )
        }
        if (contact.getAddress().size > 0) {
            val address: Address = contact.getAddress().get(0)
            var typestatus = 2
            ops.add(
                ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(
                        ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE
                    )
                    .withValue(
                        ContactsContract.CommonDataKinds.StructuredPostal.STREET,
                        address.getStreet()
                    )
                    .withValue(
                        ContactsContract.CommonDataKinds.StructuredPostal.CITY,
                        address.getCity()
                    )
                    .withValue(
                        ContactsContract.CommonDataKinds.StructuredPostal.REGION,
                        address.getState()
                    )
                    .withValue(
                        ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE,
                        address.getZipCode()
                    )
                    .withValue(
                        ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY,
                        address.getCountry()
                    )
                    .withValue(
                        ContactsContract.CommonDataKinds.StructuredPostal.TYPE,
                        typestatus
                    )
                    .build()
            )
        }
        try {
            // ret[0] is the result of the raw contact insert. The last segment of its URI is the
            // new raw id, which is stored on the contact and saved, so the next phone save takes
            // the update path.
            val ret = getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops)
            val newRawContactUri = ret[0].uri
            val newRawContactId = newRawContactUri?.lastPathSegment
            val rawContactId: Int = newRawContactId?.toInt() ?: 0
            if (rawContactId >= 0) {
                contact.setRawContactId(newRawContactId)
                contact.save(getHelper())
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Category codes used by LoadContactsAsyncTask, the drawer items and the titles.
     * onActivityResult treats only 0 to 2 as valid.
     */
    companion object {
        private const val ALLCONTACTS = 0
        private const val SYNCCONTACTS = 1
        private const val PENDINGSYNC = 2
    }

}
