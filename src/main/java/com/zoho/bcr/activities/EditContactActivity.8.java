package com.zoho.bcr.activities;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.zoho.android.cardscanner.R$drawable;
import com.zoho.android.cardscanner.R$string;
import com.zoho.bcr.analytics.Analytics;
import com.zoho.bcr.data.Address;
import com.zoho.bcr.data.Contact;
import com.zoho.bcr.data.Industry;
import com.zoho.bcr.data.LeadOwner;
import com.zoho.bcr.data.LeadSource;
import com.zoho.bcr.data.LeadStatus;
import com.zoho.bcr.data.Note;
import com.zoho.bcr.data.Phone;
import com.zoho.bcr.helpers.CardProcessHelper;
import com.zoho.bcr.ssologin.utils.AccountUtil;
import com.zoho.bcr.util.BitmapUtils;
import com.zoho.bcr.util.PhotoPicker;
import com.zoho.bcr.util.RandomUtil;
import com.zoho.bcr.util.SettingsUtil;
import com.zoho.bcr.util.StorageUtils;
import com.zoho.bcr.widget.BCRFrameLayout;
import com.zoho.bcr.widget.BCRScrollView;
import com.zoho.bcr.widget.BCRTextView;
import com.zoho.bcr.widget.DraggableEditText;
import com.zoho.bcr.widget.GrowableFormPane;
import com.zoho.bcr.widget.NavigationComponent;
import com.zoho.bcr.widget.StaticAccountPane;
import com.zoho.bcr.widget.StaticFormPane;
import com.zoho.zlog.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Screen for editing a contact. Most of its work runs in onActivityResult, where each request code
 * applies a picker, camera, scan or service-selection result to the contact and the form panes.
 */
public class EditContactActivity extends ActionBarContactsActivity implements
        View.OnClickListener {

    private BCRScrollView scrollView;
    private ImageView fieldRectImage;
    private FrameLayout tagAreaContainer;
    private ImageView thumbImage;

    private NavigationComponent addNotesView;
    private BCRFrameLayout dragViewPager;
    /**
     * These are ids of notes not yet tied to a saved contact. A notes result replaces the whole
     * list.
     */
    private ArrayList<Integer> unsavedNotes = new ArrayList<>();

    private DraggableEditText currentEditTextOnFocus;
    private LinearLayout dummyFocus;
    private boolean isDummyFocus = false;

    private Contact contact;
    private Contact oldContact;
    private CardProcessHelper dataHandler;

    private StaticAccountPane accountPane;
    private StaticFormPane addressPane;
    private StaticFormPane eventPane;
    private StaticFormPane leadOnlyPane;
    private GrowableFormPane phonePane;

    private String sfaccountname, sfaccountid;

    private Address addrObjafterMerge;
    private Address backCardAddressObj;
    private int contactId;

	private SettingsUtil settingsUtil;

	private boolean isZohoCRMService = false;

	private boolean isnewsfaccount;

	private boolean isInsertContactTask = false;
	private boolean thumbimageset = false;
	/**
	 * These coordinates are restored after a field edit only when both are non-negative.
	 */
	private int scrollViewXpos=0,scrollViewYpos=0;
	private String thumbImagePath;
	private String thumbNailName;
	private boolean thumbImageDeleted = false;
	private boolean thumbImageChanged = false;
	private boolean isContactThumbDefault = true;
	private DraggableEditText currEditText;
	private boolean saveToPhoneContact = false;
	private StorageUtils storageUtils;
	private String newThumbUrl;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        switch (requestCode) {
          case 19:
              if (resultCode == RESULT_OK) {
                  if (data != null) {
                      sfaccountname = data.getStringExtra("selectedsfaccountname");
                      sfaccountid = data.getStringExtra("selectedsfaccountid");
                      isnewsfaccount = data.getBooleanExtra("isnewsfaccount", false);
                      if (accountPane != null) {
                          accountPane.changeSFAccount(sfaccountname);
                      }
                  }
                  // Listener clicks are re-enabled on any OK result, even when no data came back.
                  if (accountPane != null) {
                      accountPane.allowListenerClick();
                  }
              }
              break;

            case 21:
                if (resultCode == RESULT_OK) {
                    int intentresult = data.getIntExtra("selection", -1);
                    if (intentresult != -1) {
                        Industry retIndustry = getIndustryForId(intentresult);
                        contact.setIndustry(retIndustry);
                        ((DraggableEditText) leadOnlyPane.getEditTextList().get(2)).setText(retIndustry.getOptionName());
                    } else {
                        ((DraggableEditText) leadOnlyPane.getEditTextList().get(2)).setText("");
                    }
                    // Each lead-field pick is saved at once and followed by a custom-field check
                    // under code 1047.
                    dataHandler.saveContact(contact);
                    checkCustomFields(1047, -1);
                }
                break;
            case 22:
                if (resultCode == RESULT_OK) {
                    int intentresult = data.getIntExtra("selection", -1);
                    if (intentresult != -1) {
                        LeadSource retLeadSource = getLeadSourceForId(intentresult);
                        contact.setLeadSource(retLeadSource);
                        ((DraggableEditText) leadOnlyPane.getEditTextList().get(0)).setText(retLeadSource.getOptionName());
                    } else {
                        ((DraggableEditText) leadOnlyPane.getEditTextList().get(0)).setText("");
                    }
                    dataHandler.saveContact(contact);
                    checkCustomFields(1047, -1);
                }
                break;
            case 23:
                if (resultCode == RESULT_OK) {
                    int intentresult = data.getIntExtra("selection", -1);
                    if (intentresult != -1) {
                        LeadOwner retLeadOwner = getLeadOwnerForId(intentresult);
                            contact.setLeadOwner(retLeadOwner);
                        // Lead-only pane fields are indexed as 0 source, 1 status, 2 industry, 3
                        // owner. Index 3 exists only when the list holds at least four fields, so
                        // the owner text is written only then, while the contact's owner is still
                        // set.
                        if (leadOnlyPane.getEditTextList().size() >= 4) {   // adapts to fact that leadstatus may or may not be present
                            ((DraggableEditText) leadOnlyPane.getEditTextList().get(3)).setText(retLeadOwner.getName());
                        }
                    } else if (leadOnlyPane.getEditTextList().size() >= 4){ // adapts to fact that leadstatus may or may not be present
                            ((DraggableEditText) leadOnlyPane.getEditTextList().get(3)).setText("");
                    }
                    dataHandler.saveContact(contact);
                    checkCustomFields(1047, -1);
                }
                break;

            case 12: {
                if (resultCode == RESULT_OK && data != null) {
                    boolean saveCancelled = data.getBooleanExtra("SaveCancelled", false);
                    data.getBooleanExtra("DefaultServicesSelected", false);
                    if (!saveCancelled) {
                        String selectedOrganizations = data.getStringExtra("SelectedOrganizations");
                        sfaccountname = data.getStringExtra("selectedsfaccountname");
                        sfaccountid = data.getStringExtra("selectedsfaccountid");
                        isnewsfaccount = data.getBooleanExtra("isnewsfaccount", false);
                        showLoading(getResources().getString(R$string.saving_capt));
                        // If validation fails, loading is hidden and the method returns before
                        // super.onActivityResult runs.
                        if (!validateAndCollectData(true)) {
                            hideLoading();
                            return;
                        }
                        saveContact(selectedOrganizations);
                        // The id and "contactsaved" extras are put on the intent 100 ms later on
                        // the main looper. This runnable neither calls setResult nor finishes the
                        // activity.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getIntent().putExtra("contactid", getContact(EditContactActivity.this).getCid());
                                getIntent().putExtra("contactsaved", true);
                            }
                        }, 100);
                    }
                }
                break;
            }

            case 31: {
                String accountname;
                if (resultCode == RESULT_OK&& data != null) {
                    accountname = data.getStringExtra("accountName");
                    
                    if(accountname!=null) {
                        // The returned account name fills the field that had focus, and the
                        // reference is then released.
                        currentEditTextOnFocus.setText(accountname);
                        currentEditTextOnFocus = null;
                    }
                    
                }

                break;
            }

            case 16: {
                if (resultCode == RESULT_OK) {

                    String bcardfname=null, bcardlname=null, bcardaddress=null;
                    if(data !=null) {
                        bcardfname = data.getStringExtra("bcardfname");
                        bcardlname = data.getStringExtra("bcardlname");
                        bcardaddress = data.getStringExtra("bcardaddress");
                    }



                    // Only non-empty names overwrite the contact's name, and only when the contact
                    // has a name object.
                    if(bcardfname != null && !TextUtils.isEmpty(bcardfname) && contact.getName() != null){
                        contact.getName().setFname(bcardfname);

                    }
                    if(bcardlname != null && !TextUtils.isEmpty(bcardlname) && contact.getName() != null){
                        contact.getName().setLname(bcardlname);

                    }
                    // The extra only gates the change. The address applied is the prepared
                    // backCardAddressObj, which replaces the contact's whole address list with one
                    // entry.
                    if(bcardaddress != null && !TextUtils.isEmpty(bcardaddress) && backCardAddressObj != null){
                        ArrayList<Address> addrList = new ArrayList<Address>();
                        addrList.add((Address)backCardAddressObj);
                        contact.setAddress(addrList);
                    }

                    reinitEditScreen();

                    break;
                } else {

                    break;
                }
            }

            case 20: {
                if (resultCode == RESULT_OK) {
                    String address2= null, fname2=null, lname2=null;


                    if (data != null) {
                        fname2 = data.getStringExtra("fname2");

                        lname2 = data.getStringExtra("lname2");
                        address2 = data.getStringExtra("address2");

                        if (fname2 != null && !TextUtils.isEmpty(fname2) && contact.getName() != null) {
                            contact.getName().setFname(fname2);
                        }
                        if (lname2 != null && !TextUtils.isEmpty(lname2) && contact.getName() != null) {
                            contact.getName().setLname(lname2);
                        }

                        // As in case 16, the replacement address is the prepared addrObjafterMerge
                        // rather than the returned string.
                        if (address2 != null && !TextUtils.isEmpty(address2)
                                && addrObjafterMerge != null) {
                            ArrayList<Address> addrList = new ArrayList<Address>();
                            addrList.add(addrObjafterMerge);
                            contact.setAddress(addrList);
                        }

                    }

                    reinitEditScreen();
                    oldContact.delete(getHelper(), storageUtils);
                    updateContact();
                    // Order matters here. The screen is rebuilt from the merged contact, the old
                    // record is deleted, and the contact is updated. After 100 ms the result
                    // intent gets the saved id and the activity finishes with RESULT_OK.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            getIntent().putExtra("contactid", getContact(EditContactActivity.this).getCid());
                            getIntent().putExtra("contactsaved", true);
                            getIntent().putExtra("openDetailActivity", true);
                            setResult(Activity.RESULT_OK, getIntent());
                            EditContactActivity.this.finish();
                        }
                    }, 100);


                }
                break;
            }
            case 17:{
            	if (resultCode == RESULT_OK) {
            		// This reads "type" and also handles 4 (delete) and 5 (edit). Case 6 reads
            		// "selection" and offers only the first three sources. Both start the gallery
            		// picker with request 1, which is handled below.
            		int selection = data.getIntExtra("type", -1);
            		switch (selection) {
                    case 0:
                    	startPhoneCamera();
                    	break;
                    case 1:
                       startActivityForResult(
                                PhotoPicker.createImagePickerIntent(), 1);
                        break;
                    case 2:
                        getTwitterPic(getTwitterId());
                        break;
                    case 4:
                    	deletePhoto();
                    	break;
                    case 5:
                    	openImageEditActivity();
                    	break;
                    	
                    default:
                    	break;
                    } 	
            	}
            	
            	break;
            }
            case 6: {
                if (resultCode == RESULT_OK) {
                    int selection = data.getIntExtra("selection", -1);
                    switch (selection) {
                    case 0:
                        startPhoneCamera();
                        break;
                    case 1:
                        startActivityForResult(
                                PhotoPicker.createImagePickerIntent(), 1);
                        break;
                    case 2:
                        getTwitterPic(getTwitterId());
                        break;
                    default:
                        break;
                    }
                }
                break;
            }
            case 38:
            {
            	if (resultCode == RESULT_OK) {
            		String filePath = data.getStringExtra("filePath");
            		// The edited image is applied only when a path came back. Otherwise the
            		// current thumbnail and its flags are left as they were.
            		if(filePath != null) {
            			thumbImageChanged = true;
            			isContactThumbDefault=false;
            			thumbImageDeleted = false;
            			thumbImage.setImageBitmap(BitmapUtils.getCircularBitmap(storageUtils.getImageFromPath(filePath)));
            			newThumbUrl = filePath;
            			thumbimageset = true;
            		}
            	}
            	break;
            }
            case 32: {
                if (resultCode == RESULT_OK&& data != null) {
                    int serviceType = data.getIntExtra("defaultservicetype", 0);
                    // The CRM type is set before the accounts screen is opened and the custom
                    // fields and UI are refreshed for the same type.
                    setCRMType(contact, serviceType);
                    isZohoCRMService = true;
                    callAccountsActivity();
                    checkForCustomFieldsView(serviceType);
                    
                    setServiceTypeForContactAndRenderUi(serviceType);
                }

                break;
            }

            case 15: {
                if (resultCode == RESULT_OK) {

                    String cardPath= data.getStringExtra("cardPath");

                    contact = processBackSideCardResult(cardPath);
                    // processBackSideCardResult replaces the contact. The screen is rebuilt here
                    // only when no field-conflict screen was opened, because that screen's result
                    // comes back as request 16.
                    if(!showFieldConflictScreen()){
                        Log.d("EditContact", "Back Card Edit Screen");
                        reinitEditScreen();
                    }
                }
                break;
            }
            case 18: {
                if (resultCode == RESULT_OK && data != null) {
                        final SettingsUtil settingsUtil = new SettingsUtil(this);
                        boolean skipAndSave = data.getBooleanExtra("skipandsave", false);
                        int serviceType = data.getIntExtra("defaultservicetype", 0);
                        saveToPhoneContact = data.getBooleanExtra("saveToPhoneContact", false);
                        // Skip-and-save stores the contact with service type 0 and saves the
                        // phone-contact choice. The delayed runnable also resets the saved service
                        // type to 0 before finishing.
                        if (skipAndSave) {
                            showLoading(getResources().getString(R$string.saving_capt));
                            if (validateAndCollectData(true)) {
                                saveContact(0, saveToPhoneContact);
                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideLoading();
                                        getIntent().putExtra("contactid", getContact(EditContactActivity.this).getCid());
                                        getIntent().putExtra("contactsaved", true);
                                        getIntent().putExtra("openDetailActivity", true);
                                        getIntent().putExtra("noServiceAlert", true);
                                        settingsUtil.setServiceType(0);
                                        setResult(Activity.RESULT_OK, getIntent());
                                        EditContactActivity.this.finish();
                                    }
                                }, 100);
                                break;
                            }
                            hideLoading();
                            return;
                        }
                        // A CRM type is set only for positive types. The UI is rendered for any
                        // returned type, including 0.
                        if (serviceType > 0)
                            setCRMType(contact, serviceType);

                        setServiceTypeForContactAndRenderUi(serviceType);

                }
                break;
            }
            case 35: {
            	if (resultCode == RESULT_OK) {
                    if (data != null) {
                        // The returned list of unsaved note ids replaces the current one, and the
                        // badge shows its size.
                        unsavedNotes = (ArrayList<Integer>) data.getSerializableExtra("unsavedContactNotes");
                        addNotesView.setCount(unsavedNotes.size());
                    } else {
                        // no list returned: take the note count stored for a saved contact
                        if(contactId != -1) {               // if a contact is saved
                            List<Note> noteList = getNoteListForId(contactId);
                            addNotesView.setCount(noteList.size());
                        }
                    }

                }
                break;
			}

            case 7: {

		// A cancelled field edit drops both references to the focused field and parks focus on the
		// dummy view.
		if (resultCode == Activity.RESULT_CANCELED) {
					if (currentEditTextOnFocus != null) {
						currentEditTextOnFocus.clearFocus();
					}
					currEditText = null;
					currentEditTextOnFocus = null;

					// setting the focus to dummy edit text
					if (dummyFocus != null)
						dummyFocus.requestFocus();
					isDummyFocus = true;
				}
				if (resultCode == Activity.RESULT_OK) {
					tagAreaContainer.setVisibility(View.VISIBLE);
					dragViewPager.setVisibility(View.VISIBLE);

					fieldRectImage.setVisibility(View.GONE);

					if (currentEditTextOnFocus != null) {
						currentEditTextOnFocus
								.setText(data.getStringExtra("value"));
						// The caret moves to the end of the returned text, which is 0 when the
						// text is empty.
						int endpos = currentEditTextOnFocus
								.getText().toString().length();
						if (endpos > 0)
							currentEditTextOnFocus
									.setSelection(endpos);
						else
							currentEditTextOnFocus
									.setSelection(0);
						dummyFocus.requestFocus();
						isDummyFocus = true;
						// The saved scroll position is restored only when both coordinates are
						// non-negative.
						if (scrollView != null && scrollViewXpos >=0 && scrollViewYpos >=0) {
							scrollView.smoothScrollTo(scrollViewXpos,
									scrollViewYpos);
						}
					}

				}

				break;
			}

            case 2: {
                if (resultCode == RESULT_OK) {
                    String selection = data.getStringExtra("selection");
                    ((DraggableEditText) addressPane.getEditTextList().get(2)).setText(selection);
                }
                // Focus and visibility are reset for every result code, not only RESULT_OK.
                isDummyFocus = true;
                tagAreaContainer.setVisibility(View.VISIBLE);
                fieldRectImage.setVisibility(View.GONE);
                break;
            }

            case 5: {
                if (resultCode == RESULT_OK) {
                    int index = data.getIntExtra("index", -1);
                    String selection = data.getStringExtra("selection");
                    ViewGroup parent = (LinearLayout) ((GrowableFormPane.FieldHolder) phonePane.getEditTextList()
                            .get(index)).getEditText().getParent();
                    TextView categoryLabel;
                    if (parent != null) {
                        categoryLabel = (BCRTextView) parent.getChildAt(0);
                    } else {
                        categoryLabel = null;
                    }
                    if (categoryLabel != null && selection != null) {
                        // category name followed by a "more" icon in place of the trailing dash
                        SpannableString labelText = new SpannableString(selection.concat(" -"));
                        Bitmap moreIcon = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(),
                                R$drawable.icn_list_more), dpToPx(20), dpToPx(20), false);
                        labelText.setSpan(new ImageSpan(moreIcon), labelText.length() - 1, labelText.length(), 33);
                        categoryLabel.setText(labelText, TextView.BufferType.SPANNABLE);
                        // Only the label changes when the index is past the contact's phone list.
                        // The category codes are 0 phone, 1 fax, 2 mobile and 3 other. A selection
                        // matching none of these leaves the stored category unchanged.
                        if (index < contact.getPhone().size()) {
                            if (selection.equals(getString(R$string.phone_capt))) {
                                ((Phone) contact.getPhone().get(index)).setCategory(0);
                            } else if (selection.equals(getString(R$string.fax_capt))) {
                                ((Phone) contact.getPhone().get(index)).setCategory(1);
                            } else if (selection.equals(getString(R$string.mobile_capt))) {
                                ((Phone) contact.getPhone().get(index)).setCategory(2);
                            } else if (selection.equals(getString(R$string.other_capt))) {
                                ((Phone) contact.getPhone().get(index)).setCategory(3);
                            }
                        }
                    }
                }
                break;
            }

            case 0:
            {
            	if (resultCode == Activity.RESULT_OK) {
            		 	thumbImageChanged = true;
            			isContactThumbDefault=false;
            			thumbImageDeleted = false;
            				// thumbImagePath must hold the capture URI set before the camera was
            				// opened. The change flags are set before decoding, so they stay set
            				// if the decode throws.
            				Uri uri = Uri.parse(thumbImagePath);
            				 ContentResolver cr = getContentResolver();
            				
            				try {
            					Bitmap orginalImage = MediaStore.Images.Media.getBitmap(cr, uri);
                            	String imagePath = storageUtils.writeSquareThumbImage(orginalImage, thumbNailName);
                            	
            					Bitmap bitmapfromPath = BitmapUtils.getCircularBitmap(storageUtils.getImageFromPath(imagePath));
            					thumbImage.setImageBitmap(bitmapfromPath);
                            	// The view shows the circular bitmap, but the rotated copy written
                            	// from it becomes newThumbUrl.
                            	newThumbUrl = storageUtils.writeRotatedBitmap(bitmapfromPath);
            					thumbimageset = true;
            				} 
            				catch (Exception e) {
            					e.printStackTrace();
            				}
            		
            	} else if (resultCode == Activity.RESULT_CANCELED) {
            		Log.d("BCR", "cancel");
            	} else {
            		Log.d("BCR", "unkknown");
            	}

            	break;
            }

            case 1: {
            	if (resultCode == Activity.RESULT_OK) {
            			String thumbPath =null;
            			Uri imageUri = data.getData();
            			try {
            					// The square thumbnail is written under a random name. A circular
            					// version of a second decode at size 100 is then written to the
            					// matching .jpg path.
            					String tempThumbNail = RandomUtil.randomstring();
                            	storageUtils.writeSquareThumbImage(BitmapUtils.decodeUri(this, imageUri, 100), tempThumbNail);
                            	thumbPath = StorageUtils.currentStoringPath + tempThumbNail +".jpg";
                            	Bitmap bitmapThumb = BitmapUtils.decodeUri(this, imageUri, 100);
                            	Bitmap rectBitmapThumb = BitmapUtils.getCircularBitmap(bitmapThumb);
                            	storageUtils.writeBitmap(rectBitmapThumb, thumbPath);
            			} catch (IOException e) {
            				e.printStackTrace();
            				thumbPath = null;
            			} catch (Exception e)
            			{
            				e.printStackTrace();
            				thumbPath = null;
            			}
            			if (imageUri != null) {
            				storageUtils.lastSavedThumbPath = thumbPath;
            				}
            			else
            			{
            				Log.w("BCR", "Received URI is null");
            			}
                		// These flags are set even when writing failed. In that case newThumbUrl
                		// and the displayed path are null.
                		thumbImageChanged = true;
                		isContactThumbDefault=false;
                		thumbImageDeleted = false;
                		newThumbUrl = thumbPath;
                        setImageViewWithBitmap(thumbPath, thumbImage,100);
                        thumbimageset = true;
            	} else if (resultCode == RESULT_CANCELED) {
            		Log.d("BCR", "cancel");
            	} else {
            		Log.d("BCR", "unkknown");
            	}

            	break;
            }
            case 14: {
            	if (resultCode == Activity.RESULT_OK) {
            		
                    // The extra defaults to true, so a missing extra means the card is copied and
                    // recognised.
                    boolean toCopyToInternal = data.getBooleanExtra("isScanCard", true);

                	Uri mImageUri = data.getData();

                	String imagePath = PhotoPicker.copyUriToAppStorage(this, mImageUri);
                        try {
                            if(imagePath == null || imagePath.contains("https://")) {

                                Toast.makeText(this, getResources().getString(R$string.cloudstorage_error), Toast.LENGTH_LONG).show();
                                break;
                            }
                            // copy the card from url to internal storage of bcr
                            File cardFile = new File(imagePath);
                            // This local instance shadows the field for the rest of this block
                            // only.
                            StorageUtils storageUtils = new StorageUtils(this);
                            storageUtils.getPreferredStorageLocation();
                            // Scanned cards are copied into the app directory and sent to
                            // back-side recognition below. Otherwise a circular thumbnail is
                            // written to a dot-prefixed file and no recognition is started.
                            if (toCopyToInternal) {

                                imagePath = storageUtils.copyFileToBCRDir(cardFile);

                            }
                            else {

                                String tempThumbNail = RandomUtil.randomstring();
                                storageUtils.writeSquareThumbImage(BitmapUtils.decodeUri(this, Uri.fromFile(cardFile), 100), tempThumbNail);
                                String imageFileName = StorageUtils.currentStoringPath + File.separator + "."
                                +tempThumbNail + ".jpg";
                                Bitmap tempBitmap = BitmapUtils.decodeUri(this, Uri.fromFile(cardFile), 100);
                                storageUtils.writeBitmap(BitmapUtils.getCircularBitmap(tempBitmap), imageFileName);
                            }

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    
                	
                	if (mImageUri != null) {
                		Log.d("EditContact", "Back Card loaded");
                		if(toCopyToInternal){
                            startRecognitionActivityForBackSide(imagePath);
                        }
                	}
                	else
                	{
                		Log.w("CardScanner", "Received URI is null");
                	}
            	}
            	break;
            }
            case 13: {
                if (resultCode == RESULT_OK) {
                    // The gallery path re-enters through request 14, which imports and recognises
                    // the image before the back-side processing.
                    if (data.getBooleanExtra("openGallery", false)) {
                        Analytics.logEvent("HomeScreen", "BACKCARD_SCAN", "GALLERY", "CLICKED");
                        startActivityForResult(PhotoPicker.createImagePickerIntent(), 14);
                    } else {
                        Log.d("EditContact", "Back Card Scanned");
                        String cardPath = data.getStringExtra("cardPath");
                        contact = processBackSideCardResult(cardPath);
                        if (!showFieldConflictScreen()) {
                            Log.d("EditContact", "Back Card Edit Screen");
                            reinitEditScreen();
                        }
                    }
                }
                break;
            }
            case 4:
                if (resultCode == RESULT_OK) {
                    int intentresult = data.getIntExtra("selection", -1);
                    if (intentresult != -1) {
                        getCampaignForId(intentresult);
                        contact.setCampaign(getCampaignForId(intentresult));
                        contact.setCampaignSynced(false);
                        // Picking a campaign sets status 1 and clearing it sets status 2. Both
                        // mark the campaign unsynced before the contact is saved.
                        contact.setCampaignStatus(1);
                        ((DraggableEditText)eventPane.getEditTextList().get(0)).setText(getCampaignForId(intentresult).getName());

                    } else {

                        contact.setCampaignSynced(false);
                        contact.setCampaignStatus(2);
                        ((DraggableEditText)eventPane.getEditTextList().get(0)).setText("");
                    }

                    dataHandler.saveContact(contact);
                }
                break;
			case 28:
				if (resultCode == RESULT_OK&& data != null) {
					long orgId = data.getLongExtra("organizationID", 0);
					String selectedOrgName = data.getStringExtra("organizationName");

					// Each org picker result opens the next picker only when both an org id other
					// than 0 and a name come back. A non-OK or empty result just hides the loading
					// indicator.
					if(orgId!=0 && selectedOrgName!=null){

						contact.setOrgId(orgId);
						callEventListActivity(orgId);
					}
				}
				else
				{
					hideLoading();
				}
				break;

			case 34:
				if (resultCode == RESULT_OK) {
					int intentresult = data.getIntExtra("selection", -1);
					if (intentresult != -1) {
						LeadStatus retLeadStatus = getLeadStatusForId(intentresult);
						contact.setLeadStatus(retLeadStatus);
						((DraggableEditText)leadOnlyPane.getEditTextList().get(1)).setText(retLeadStatus.getOptionName());
					} else {
						((DraggableEditText)leadOnlyPane.getEditTextList().get(1)).setText("");
					}
					dataHandler.saveContact(contact);
					checkCustomFields(1047, -1);
				}
				break;

			case 26:
				if (resultCode == RESULT_OK&& data != null) {
					long orgId = data.getLongExtra("organizationID", 0);
					String selectedOrgName = data.getStringExtra("organizationName");

					if(orgId!=0 && selectedOrgName!=null){

						contact.setOrgId(orgId);
						callLeadOwnerActivity(orgId);
					}
				}
				else
				{
					hideLoading();
				}
				break;
			case 25:
				if (resultCode == RESULT_OK&& data != null) {
					long orgId = data.getLongExtra("organizationID", 0);
					String selectedOrgName = data.getStringExtra("organizationName");

					if(orgId!=0 && selectedOrgName!=null){

						contact.setOrgId(orgId);
						callLeadSourceActivity(orgId);
					}
				}
				else
				{
					hideLoading();
				}
				break;
			case 27:
				if (resultCode == RESULT_OK&& data != null) {
					long orgId = data.getLongExtra("organizationID", 0);
					String selectedOrgName = data.getStringExtra("organizationName");

					if(orgId!=0 && selectedOrgName!=null){

						contact.setOrgId(orgId);
						callIndustryActivity(orgId);
					}
				}
				else
				{
					hideLoading();
				}
				break;

			case 33:
				if (resultCode == RESULT_OK&& data != null) {
					long orgId = data.getLongExtra("organizationID", 0);
					String selectedOrgName = data.getStringExtra("organizationName");

					if(orgId!=0 && selectedOrgName!=null){

						contact.setOrgId(orgId);
						callLeadStatusActivity(orgId);
					}
				}
				else
				{
					hideLoading();
				}
				break;

			case 30:
				if (resultCode == RESULT_OK&& data != null) {
					long orgId = data.getLongExtra("organizationID", 0);
					if(orgId!=0){
						contact.setOrgId(orgId);
						deleteUserThumb();
					}
				}
				else
				{
					hideLoading();
				}
				break;

			case 24:
				if (resultCode == RESULT_OK&& data != null) {
					int serviceType = data.getIntExtra("defaultservicetype", 0);
					long organizationID = data.getLongExtra("organizationID", 0);
					String organizationName = data.getStringExtra("organizationName");
					if(serviceType != 0 && organizationID != 0 && organizationName != null){
						// Service type 12 stores the id in its own org field and skips the
						// custom-field check. Any other type stores it as the org id and requests
						// a check with code 36.
						if (serviceType == 12)
							contact.setBiginOrgId(organizationID);
						else
							contact.setOrgId(organizationID);
						Log.d("EditContact", "org assigned to contact from list");
						if (serviceType != 12) 	// bigin doesnt link custom fields to orgs
							checkCustomFields(36, serviceType);
					}
				}
				else
				{
					hideLoading();
				}
				break;

			case 29:
				if (resultCode == RESULT_OK&& data != null) {
					int serviceType = data.getIntExtra("defaultservicetype", 0);
					long organizationID = data.getLongExtra("organizationID", 0);
					String organizationName = data.getStringExtra("organizationName");
					if(serviceType!=0 && organizationID!=0 && organizationName!=null){
						// The same split as case 24 applies, but the custom-field check is
						// requested with code 37 and no service type.
						if(serviceType == 12)
							contact.setBiginOrgId(organizationID);
						else
							contact.setOrgId(organizationID);
                        if (serviceType != 12) 	// bigin doesnt link custom fields to orgs
                            checkCustomFields(37, -1);
					}
				}
				else
				{
					hideLoading();
				}
				break;

			case 36:
			case 37:
			case 1047:
				// Codes 36, 37 and 1047 are handled alike for any result code. They re-render
				// custom fields from the stored service type, not from the intent.
				checkForCustomFieldsView(this.settingsUtil.getServiceType());
				break;

			case 1000:
				if (resultCode == RESULT_OK) {
					final SettingsUtil settingsUtil = new SettingsUtil(this);
					// A save happens only when one of the three account types is logged in and an
					// insert was pending.
					if ((new AccountUtil(this).isLoggedIn("zoho")
							|| new AccountUtil(this).isLoggedIn("salesforce")
							|| new AccountUtil(this).isLoggedIn("chinazoho")) && isInsertContactTask) {
						showLoading(getResources().getString(R$string.saving_capt));
						if (!validateAndCollectData(true)) {
							hideLoading();
							return;
						}
						saveContact(settingsUtil.getServiceType(), saveToPhoneContact);
						new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
							@Override
							public void run() {
								getIntent().putExtra("contactid", getContact(EditContactActivity.this).getCid());
								getIntent().putExtra("contactsaved", true);
								getIntent().putExtra("savedservice",
										settingsUtil.getServiceDisplayName(EditContactActivity.this,
												settingsUtil.getServiceType()));
							}
						}, 100);
						// This is cleared only after a save is started. A failed validation
						// returns above and leaves it true for the next result.
						isInsertContactTask = false;
					}
				}
				break;

			default:
				break;

		}
		// Every request code reaches this call except the branches that return early, which are
		// the failed validations in cases 12, 18 and 1000. Those branches skip the superclass
		// handling.
		super.onActivityResult(requestCode, resultCode, data);
	}


}
