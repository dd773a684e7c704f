/*
 * Lets the user pick where scanned cards are sent. Tapping the CRM, CM or Contact button records
 * which one was tapped and, if the "zoho" account is not signed in, starts a login whose success
 * resumes the same choice through those flags. CRM slides in a two-item list (Contact gives type
 * 2, Lead type 1), CM gives type 3 and Contact gives type 4. Every finished choice, and the skip
 * button, ends in closeView, which posts a "closeView" message to the handler set from outside.
 * Nothing is posted if no handler was set.
 */
package com.zoho.bcr.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zoho.android.cardscanner.R;
import com.zoho.bcr.adapters.SingleChoiceAdapter;
import com.zoho.bcr.helpers.APIListener;
import com.zoho.bcr.helpers.ZCardScannerLoginHelper;
import com.zoho.bcr.ssologin.utils.AccountUtil;
import com.zoho.bcr.util.SettingsUtil;

import java.util.ArrayList;
import java.util.List;

public class CloudServicesPane extends LinearLayout {
	private int selectedservicetype;
	private ListView zoho_organization_list;
	private SingleChoiceAdapter zohoadapter;
	private Context context;
	private List<Integer> selectedOrgs;
	private LinearLayout fieldArea;
	private View lastView;
	private View cloudserviceslist_layout, zohoservices_layout, skip_btn, zohocrm_tickmark, zohocm_tickmark, zohocontact_tickmark, zohocontact_button, zohocrm_button, zohocm_button;
	private boolean zohocrmiconclicked, zohocmiconclicked, zohocontacticonclicked;
	private Handler handler;
	private AccountUtil accountUtil;
	private Activity activity;
    private SettingsUtil settingsUtil;
	protected CloudServicesPane() {
		super(null);
	}

	/**
	 * Clears only the inner fieldArea, not the pane's own children, and forgets lastView.
	 */
	@Override
	public void removeAllViews() {
		lastView = null;
		fieldArea.removeAllViews();
	}

	private void setupCloudServiceViews(View v) {
		cloudserviceslist_layout = v.findViewById(R.id.cloudserviceslist_layout);
		zohoservices_layout = v.findViewById(R.id.zohoservices_layout);
		zoho_organization_list = (ListView) v.findViewById(R.id.zoho_organization_list);
		// Starts the list's slide-out animation once, while the views are being set up.
		zoho_organization_list.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_to_right));
		zoho_organization_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		        // Position 0 (Contact) gives service type 2 and position 1 (Lead) type 1. Other
		        // positions do nothing.
		        if (position == 0) {
		            zohoadapter.setSelectedPosition(position);
		            selectedservicetype = 2;
		            closeView(false);
		        } else if (position == 1) {
		            zohoadapter.setSelectedPosition(position);
		            selectedservicetype = 1;
		            closeView(false);
		        } else {
		            return;
		        }

		    }
		});

		zohocrm_tickmark = v.findViewById(R.id.zohocrm_tickmark);
		zohocm_tickmark = v.findViewById(R.id.zohocm_tickmark);
		zohocrm_button = v.findViewById(R.id.zohocrm_button);
		zohocm_button = v.findViewById(R.id.zohocm_button);
		zohocontact_tickmark = v.findViewById(R.id.zohocontact_tickmark);
		zohocontact_button = v.findViewById(R.id.zohocontact_button);
		zohocrm_button.setOnClickListener(new OnClickListener() {

		    @Override
		    public void onClick(View v) {
		        // Exactly one of the three flags is set per tap, so onSuccessUIUpdate can continue
		        // the path the user chose once login finishes.
		        zohocrmiconclicked = true;
		        zohocmiconclicked = false;
		        zohocontacticonclicked= false;
		        if (!accountUtil.isLoggedIn("zoho")) {
		            login(true, "zoho");
		        } else {
		            showCRMOrganizationPage();
		        }
            }
        });

		zohocm_button.setOnClickListener(new OnClickListener() {
		    @Override
		    public void onClick(View v) {
		        zohocrmiconclicked = false;
                zohocontacticonclicked= false;
		        zohocmiconclicked = true;
		        if (!accountUtil.isLoggedIn("zoho")) { //No I18N
		            login(true, "zoho");
		        } else {
		            // Already signed in, so the tick is shown and the choice is posted at once.
		            // The same steps run after a login in onSuccessUIUpdate.
		            zohocm_tickmark.setVisibility(View.VISIBLE);
					if (settingsUtil == null) {
						settingsUtil = new SettingsUtil(context);
					}
		            selectedservicetype = 3;
		            closeView(false);
		        }
		    }
        });

		zohocontact_button.setOnClickListener(new OnClickListener() {
		    @Override
		    public void onClick(View v) {
		        zohocrmiconclicked = false;
                zohocontacticonclicked= true;
		        zohocmiconclicked = false;
		        if (!accountUtil.isLoggedIn("zoho")) {
		            login(true, "zoho");
		        } else {
		            zohocontact_tickmark.setVisibility(View.VISIBLE);
					if (settingsUtil == null) {
						settingsUtil = new SettingsUtil(context);
					}
                    selectedservicetype = 4;
		            closeView(false);
		        }
		    }
		});

		skip_btn = v.findViewById(R.id.skip_btn);
		skip_btn.setOnClickListener(new OnClickListener() {

		    @Override
		    public void onClick(View v) {
		        // Skipping posts whatever selectedservicetype holds, which is 0 if nothing was
		        // picked before, and adds showpopup=true.
		        closeView(true);
		    }
        });

		List<String> orgList = new ArrayList<String>();
		orgList.add(getResources().getString(R.string.crmcontact));
		orgList.add(getResources().getString(R.string.crmlead));
		// The items follow the order onItemClick expects: Contact at position 0 and Lead at
		// position 1. The -1 passed last is handed to the adapter as is.
		zohoadapter = new SingleChoiceAdapter(context, orgList, R.layout.choice_list_item, -1);
		zohoadapter.setTemplateTitleSize(14);
		zoho_organization_list.setAdapter(zohoadapter);
	}

	private void login(boolean challengeViaFragment, String serviceName) {
		ZCardScannerLoginHelper zCardScannerLoginHelper = new ZCardScannerLoginHelper(context, activity);
		// The pane reacts only to success, by continuing whichever button triggered the login.
		zCardScannerLoginHelper.loginDefaultSave(challengeViaFragment, serviceName, accountUtil, new APIListener() {
			@Override
			public void onSuccess() {
				onSuccessUIUpdate();
			}
		});
	}

	private void onSuccessUIUpdate() {
		// Resets selectedOrgs to an empty list on each successful login.
		selectedOrgs = new ArrayList<Integer>();
		if (zohocrmiconclicked) {
		    showCRMOrganizationPage();
		} else if (zohocmiconclicked) {
		    zohocm_tickmark.setVisibility(View.VISIBLE);
		    selectedservicetype = 3;
		    closeView(false);
		} else if (zohocontacticonclicked) {
		    zohocontact_tickmark.setVisibility(View.VISIBLE);
		    selectedservicetype = 4;
		    closeView(false);
		}
	}

	private void showCRMOrganizationPage() {
		Animation slide_from_right = AnimationUtils.loadAnimation(context, R.anim.slide_from_right);
		slide_from_right.setDuration(400);

		Animation slide_to_left = AnimationUtils.loadAnimation(context, R.anim.slide_to_left);
		slide_to_left.setDuration(400);

		// Both 400 ms animations start together, and visibility is switched right away, so the org
		// list slides in while the service list slides out.
		zoho_organization_list.startAnimation(slide_from_right);

		cloudserviceslist_layout.startAnimation(slide_to_left);

		zoho_organization_list.setVisibility(View.VISIBLE);
		cloudserviceslist_layout.setVisibility(View.GONE);
	}

	private void hideCRMOrganizationPage() {
		Animation slide_to_right = AnimationUtils.loadAnimation(context, R.anim.slide_to_right);
		slide_to_right.setDuration(400);


		Animation slide_from_left = AnimationUtils.loadAnimation(context, R.anim.slide_from_left);
		slide_from_left.setDuration(400);

		zoho_organization_list.startAnimation(slide_to_right);

		cloudserviceslist_layout.startAnimation(slide_from_left);

		zoho_organization_list.setVisibility(View.GONE);
		cloudserviceslist_layout.setVisibility(View.VISIBLE);
	}

	private void closeView(boolean showpopup) {
		// The receiving handler reads "type", "servicetype" and, when present, "showpopup", which
		// is the string "true" rather than a boolean.
		Message msg = new Message();
		Bundle b = new Bundle();
		b.putString("type", "closeView");
		b.putInt("servicetype", selectedservicetype);
		if(showpopup) b.putString("showpopup", "true"); //No I18N
		msg.setData(b);
		if (handler != null) {
			handler.sendMessage(msg);
		}
	}

	public void onBackPressed() {
		if(zoho_organization_list != null) {
            // Back only has an effect while the org list is showing, and then it slides the
            // service list back in. Otherwise it does nothing.
            if (zoho_organization_list.getVisibility() == View.VISIBLE) {
                hideCRMOrganizationPage();
            }
        }
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}
}
