/*
 * Binds a UserConsentModel to the consent screen by putting the model's logo and consent drawables
 * into two ImageViews. The constructor locates the views, then marks everything dirty.
 * setDialogVar records a change in mDirtyFlags and asks for a rebind. executeBindings later takes
 * the flags and applies the drawables. The flags are shared under the instance lock.
 */
package com.zoho.zanalytics.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zoho.zanalytics.BR;
import com.zoho.zanalytics.R;

public class ZanalyticsUserConsentBindingImpl extends ZanalyticsUserConsentBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Maps layout ids to fixed slots 3 to 5 of the bindings array, so mapBindings can place
        // those views by id.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.user_consent_title, 3);
        sViewsWithIds.put(R.id.user_consent_description, 4);
        sViewsWithIds.put(R.id.review_action, 5);
    }
    // views
    @NonNull
    private final android.widget.ScrollView mboundView0;

    public ZanalyticsUserConsentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The array has 6 slots (indexes 0 to 5): the ScrollView at 0, the images at 1 and 2, and
        // the title, description and button at 3 to 5.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private ZanalyticsUserConsentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 0 means no observable fields are watched, which matches
        // onFieldChange always returning false.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[2]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.Button) bindings[5]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[3]
            );
        // Clears the tags that mapBindings used to find these views.
        this.logoImage.setTag(null);
        this.mboundView0 = (android.widget.ScrollView) bindings[0];
        this.mboundView0.setTag(null);
        this.privacyImage.setTag(null);
        setRootTag(root);
        // Forces a first binding pass, so the images are set even if no model is ever given.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Plain assignment, not OR, so any pending bits are replaced by bit 1. Either bit
                // alone triggers the full rebind.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Any other id leaves the binding untouched and returns false.
        if (BR.dialogVar == variableId) {
            // Throws ClassCastException if the object is not a UserConsentModel.
            setDialogVar((com.zoho.zanalytics.UserConsentModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setDialogVar(@Nullable com.zoho.zanalytics.UserConsentModel Var) {
        this.mDialogVar = Var;
        synchronized(this) {
            // Sets bit 0 (dialogVar). For example, flags of 0x0 become 0x1.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.dialogVar);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Takes and clears the flags under the lock, so a setter running during this pass marks a
        // fresh change for the next one.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.zoho.zanalytics.UserConsentModel dialogVar = mDialogVar;
        android.graphics.drawable.Drawable dialogVarConsentImage = null;
        android.graphics.drawable.Drawable dialogVarLogoImage = null;

        // The mask 0x3 matches either bit. For example, 0x1 after setDialogVar or 0x2 after
        // invalidateAll both lead to reading the model.
        if ((dirtyFlags & 0x3L) != 0) {



                // With a null model both drawables stay null, so both ImageViews are given null
                // drawables.
                if (dialogVar != null) {
                    // read dialogVar.consentImage
                    dialogVarConsentImage = dialogVar.getConsentImage();
                    // read dialogVar.logoImage
                    dialogVarLogoImage = dialogVar.getLogoImage();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.logoImage, dialogVarLogoImage);
            androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.privacyImage, dialogVarConsentImage);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): dialogVar
        flag 1 (0x2L): null
    flag mapping end*/
}
