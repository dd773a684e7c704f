/*
 * Shows a bottom sheet listing records of a lookup module fetched through CardScanSyncSDK, lets
 * the user search them, and reports the tapped record back through the update listener. The caller
 * sets the custom field, org id, optional module name and listener before the sheet is shown.
 * onViewCreated then binds the views, adapter and search controls and starts the first unfiltered
 * fetch. Each fetch, list or search, bumps requestGeneration; runOnUi posts its callbacks to the
 * main thread and drops them once the fragment is detached, and a reply with a stale generation is
 * ignored. Each accepted reply replaces the adapter's whole list through updateList.
 */
package com.zoho.bcr.custom.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.zoho.android.cardscanner.R;
import com.zoho.bcr.adapters.LookupOptionAdaptor;
import com.zoho.bcr.data.CustomField;
import com.zoho.bcr.widget.BCREditText;
import com.zoho.bcr.widget.BCRTextView;
import com.zoho.bcr.widget.CustomFieldItemView;
import com.zoho.cardscanner.sync.CardScanSyncSDK;
import com.zoho.cardscanner.sync.api.listeners.APILookupRecordsListener;
import com.zoho.cardscanner.sync.api.models.crm.customfields.APILookupRecord;
import com.zoho.cardscanner.sync.api.models.crm.customfields.APILookupRecordsResponse;
import com.zoho.zlog.Log;

import java.util.ArrayList;
import java.util.List;

public class LookupBottomSheet extends BottomSheetDialogFragment {

    private static final String TAG = "LookupBottomSheet";
    /**
     * Page size for both list and search requests; every request asks for page 1 with this size,
     * and no later page is ever requested.
     */
    private static final int LOOKUP_PER_PAGE = 200;
    private CustomFieldItemView.CustomFieldUpdateListener customFieldUpdateListener;
    private CustomField cField;
    private LookupOptionAdaptor mAdapter;
    private String moduleApiName;
    private BCREditText searchText;
    private ImageView clearBtn;
    private ImageView searchBtn;
    private ProgressBar progressBar;
    private long orgId;
    /**
     * Id of the record the adapter marks as selected; seeded from the field's current value in
     * onViewCreated and replaced when a row is tapped.
     */
    private String selectedRecordId;
    /**
     * Used by runOnUi to move SDK callbacks that arrive on another thread onto the main thread.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Bumped on every list or search request. A reply whose number no longer matches is from an
     * older request and is dropped, so only the latest request updates the list.
     */
    private int requestGeneration;

    /**
     * Context used to start SDK calls. It falls back to the activity's application context when
     * getContext() is null, and can still return null when neither is available.
     */
    private Context apiContext() {
        Context context = getContext();
        if(context == null && getActivity() != null) {
            context = getActivity().getApplicationContext();
        }
        return context;
    }

    /**
     * Setting the text to empty also fires the text watcher. The explicit visibility update leaves
     * the clear and search buttons hidden, since the query is now empty, before the unfiltered
     * first page is reloaded.
     */
    private void clearSearchAndResetList() {
        if(searchText != null) {
            searchText.setText("");
        }
        updateSearchControlsVisibility();
        hideKeyboard();
        loadRecords();
    }

    /**
     * Needs the search box's window token, so it does nothing before the views are bound or once
     * the context is gone.
     */
    private void hideKeyboard() {
        if(searchText == null || getContext() == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm != null) {
            imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
        }
    }

    /**
     * Fetches the first page of the module's records without a filter. The module name is resolved
     * again so a field set after construction can still supply it. With no module a toast asks for
     * a refresh; with no context the call is skipped silently. A non-positive orgId is only
     * logged, and the request still goes out.
     */
    private void loadRecords() {
        resolveModuleApiName();
        Context context = apiContext();
        if(TextUtils.isEmpty(moduleApiName)) {
            Log.d(TAG, "loadRecords skipped - moduleApiName is empty");
            if(isAdded()) {
                Toast.makeText(context, "Lookup module not available. Please refresh custom fields.", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        if(context == null) {
            Log.d(TAG, "loadRecords skipped - context is null");
            return;
        }
        if(orgId <= 0) {
            Log.d(TAG, "loadRecords warning - orgId is " + orgId);
        }
        setLoading(true);
        // The generation is taken after the spinner is shown. A stale reply returns before
        // setLoading(false), so the spinner stays until the newest request answers. Example: a
        // list request gets 1, a search then gets 2; the list reply with 1 is dropped and only the
        // search reply updates the rows.
        final int generation = ++requestGeneration;
        Log.d(TAG, "Calling getLookupModuleRecords module=" + moduleApiName + " orgId=" + orgId + " page=1 perPage=" + LOOKUP_PER_PAGE);
        CardScanSyncSDK.Companion.getInstance(context)
                .getLookupModuleRecords(moduleApiName, orgId, 1, LOOKUP_PER_PAGE, new APILookupRecordsListener() {
                    @Override
                    public void onSuccess(APILookupRecordsResponse response) {
                        runOnUi(() -> {
                            if(generation != requestGeneration) {
                                return;
                            }
                            setLoading(false);
                            // The count is used only for the log line; updateList repeats the same
                            // null checks.
                            int count = response != null && response.getData() != null ? response.getData().size() : 0;
                            Log.d(TAG, "getLookupModuleRecords success count=" + count);
                            updateList(response);
                        });
                    }

                    @Override
                    public void onFailure(int statusCode, String responseString) {
                        runOnUi(() -> {
                            if(generation != requestGeneration) {
                                return;
                            }
                            setLoading(false);
                            Log.d(TAG, "getLookupModuleRecords failed: " + statusCode + " " + responseString);
                            // runOnUi has already checked isAdded; this also guards the context
                            // the toast needs.
                            if(isAdded() && getContext() != null) {
                                Toast.makeText(getContext(), "Failed to load records (" + statusCode + ")", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void onProgress(long bytesWritten, long totalSize, boolean writing) {
                    }
                });
    }

    /**
     * The trimmed query picks the path. An empty or all-space query such as "  " reloads the full
     * list, while " acme " becomes "acme" and goes to searchRecords. The keyboard is hidden first
     * in both cases.
     */
    private void performSearch() {
        if(searchText == null) {
            return;
        }
        hideKeyboard();
        String searchKeyWord = "";
        if(searchText.getText() != null) {
            searchKeyWord = searchText.getText().toString().trim();
        }
        if(TextUtils.isEmpty(searchKeyWord)) {
            loadRecords();
        } else {
            searchRecords(searchKeyWord);
        }
    }

    /**
     * Fills moduleApiName from the field only while it is still empty, so a name already given
     * through setModuleApiName or setCustomField is kept.
     */
    private void resolveModuleApiName() {
        if(TextUtils.isEmpty(moduleApiName) && cField != null) {
            moduleApiName = cField.getLookupModuleApiName();
        }
    }

    /**
     * Runs the action at once when already on the main thread, and otherwise posts it through
     * uiHandler. In both paths it is skipped when the fragment is not added, so replies arriving
     * after dismissal touch no views.
     */
    private void runOnUi(Runnable runnable) {
        if(Looper.myLooper() == Looper.getMainLooper()) {
            if(isAdded()) {
                runnable.run();
            }
        } else {
            uiHandler.post(() -> {
                if(isAdded()) {
                    runnable.run();
                }
            });
        }
    }

    /**
     * Same flow and generation rule as loadRecords, with the keyword passed to the SDK search. A
     * missing module or context here is only logged, with no toast.
     */
    private void searchRecords(String searchKeyword) {
        resolveModuleApiName();
        Context context = apiContext();
        if(TextUtils.isEmpty(moduleApiName) || context == null) {
            Log.d(TAG, "searchRecords skipped - module=" + moduleApiName);
            return;
        }
        setLoading(true);
        final int generation = ++requestGeneration;
        Log.d(TAG, "Calling searchLookupModuleRecords module=" + moduleApiName + " orgId=" + orgId + " word=" + searchKeyword);
        CardScanSyncSDK.Companion.getInstance(context)
                .searchLookupModuleRecords(moduleApiName, orgId, 1, LOOKUP_PER_PAGE, searchKeyword, new APILookupRecordsListener() {
                    @Override
                    public void onSuccess(APILookupRecordsResponse response) {
                        runOnUi(() -> {
                            if(generation != requestGeneration) {
                                return;
                            }
                            setLoading(false);
                            int count = response != null && response.getData() != null ? response.getData().size() : 0;
                            Log.d(TAG, "searchLookupModuleRecords success count=" + count);
                            updateList(response);
                        });
                    }

                    @Override
                    public void onFailure(int statusCode, String responseString) {
                        runOnUi(() -> {
                            if(generation != requestGeneration) {
                                return;
                            }
                            setLoading(false);
                            Log.d(TAG, "searchLookupModuleRecords failed: " + statusCode + " " + responseString);
                            if(isAdded() && getContext() != null) {
                                Toast.makeText(getContext(), "Search failed (" + statusCode + ")", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void onProgress(long bytesWritten, long totalSize, boolean writing) {
                    }
                });
    }

    /**
     * Null-safe so it can run before the views are bound.
     */
    private void setLoading(boolean isLoading) {
        if(progressBar != null) {
            progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Copies the reply's records into a new list, which is empty when the reply or its data is
     * null and so clears the rows. It hands that list to the adapter along with the current module
     * name and selected id.
     */
    private void updateList(APILookupRecordsResponse response) {
        List<APILookupRecord> recordList = new ArrayList<>();
        if(response != null && response.getData() != null) {
            recordList.addAll(response.getData());
        }
        if(mAdapter != null) {
            mAdapter.setModuleApiName(moduleApiName);
            mAdapter.setSelectedId(selectedRecordId);
            mAdapter.setRecordList(recordList);
        }
    }

    /**
     * The clear and search buttons share one rule: both are shown only when the trimmed query is
     * non-empty, so a query of only spaces hides both.
     */
    private void updateSearchControlsVisibility() {
        if(searchText != null) {
            boolean hasQuery = searchText.getText() != null
                    && !TextUtils.isEmpty(searchText.getText().toString().trim());
            if(clearBtn != null) {
                clearBtn.setVisibility(hasQuery ? View.VISIBLE : View.GONE);
            }
            if(searchBtn != null) {
                searchBtn.setVisibility(hasQuery ? View.VISIBLE : View.GONE);
            }
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The sheet is configured in the show listener. It opens fully expanded, skips the
        // collapsed state, and has its height fixed from the screen height.
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(d -> {
            BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) d;
            FrameLayout bottomSheet = bottomSheetDialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
            // The container is looked up by the Material library's id; when it is not found the
            // dialog keeps its default sheet behavior.
            if (bottomSheet != null) {
                BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(bottomSheet);
                behavior.setSkipCollapsed(true);
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                // Set 85% of screen height.
                ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();
                int windowHeight = getResources().getDisplayMetrics().heightPixels;
                // Example: a heightPixels of 2000 gives 1700; the int cast drops any fraction.
                layoutParams.height = (int) (windowHeight * 0.85);
                bottomSheet.setLayoutParams(layoutParams);
            }
        });
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.lookup_bottom_sheet, container, false);
        return contentView;
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Resolved before the adapter is created, so the adapter receives the module name below.
        resolveModuleApiName();

        BCRTextView title = view.findViewById(R.id.option_title_txt);
        title.setText(cField != null ? cField.getFieldLabel() : "");

        progressBar = view.findViewById(R.id.lookup_progress);
        searchText = view.findViewById(R.id.lookup_search_text);
        clearBtn = view.findViewById(R.id.lookup_clear_btn);
        searchBtn = view.findViewById(R.id.lookup_search_btn);
        searchBtn.setColorFilter(getResources().getColor(android.R.color.black));

        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setNestedScrollingEnabled(true);

        // The field's stored value is treated as the id of the already chosen record; updateList
        // passes it to the adapter on every load.
        if(cField != null && !TextUtils.isEmpty(cField.getFieldValues())) {
            selectedRecordId = cField.getFieldValues();
        }

        // A tap records the id, reports the record's display name for this module plus its id to
        // the listener, then closes the sheet.
        mAdapter = new LookupOptionAdaptor(new ArrayList<>(), new LookupOptionAdaptor.LookupOptionListener() {
            @Override
            public void onItemClick(APILookupRecord record) {
                selectedRecordId = record.getId();
                if(customFieldUpdateListener != null) {
                    customFieldUpdateListener.onLookupFieldUpdateListener(record.getDisplayName(moduleApiName), record.getId());
                }
                dismiss();
            }
        });
        recyclerView.setAdapter(mAdapter);
        mAdapter.setModuleApiName(moduleApiName);

        searchBtn.setOnClickListener(v -> performSearch());

        clearBtn.setOnClickListener(v -> clearSearchAndResetList());

        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSearchControlsVisibility();
            }
        });

        // The keyboard's search action runs the same path as the search button; other actions are
        // left to the default handling.
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performSearch();
                    return true;
                }
                return false;
            }
        });

        // Sets the initial button state before any typing; an empty box hides both buttons.
        updateSearchControlsVisibility();
        Log.d(TAG, "onViewCreated module=" + moduleApiName + " orgId=" + orgId);
        // The first load always lists records without a filter, whatever text the box may hold.
        loadRecords();
    }

    /**
     * A non-empty lookup module on the field overrides any name already set; an empty one leaves
     * the current name in place.
     */
    public void setCustomField(CustomField cField) {
        this.cField = cField;
        if(cField != null && !TextUtils.isEmpty(cField.getLookupModuleApiName())) {
            moduleApiName = cField.getLookupModuleApiName();
        }
    }

    public void setCustomFieldUpdateListener(CustomFieldItemView.CustomFieldUpdateListener customFieldUpdateListener) {
        this.customFieldUpdateListener = customFieldUpdateListener;
    }

    /**
     * Empty names are ignored, so this cannot clear a name already set. Called after
     * setCustomField, it takes precedence.
     */
    public void setModuleApiName(String moduleApiName) {
        if(!TextUtils.isEmpty(moduleApiName)) {
            this.moduleApiName = moduleApiName;
        }
    }

    /**
     * Passed unchanged to every list and search request; loadRecords only logs when it is not
     * positive.
     */
    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }
}
