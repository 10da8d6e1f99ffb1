/*
 * Fills the seven view fields of AddEditIdentityProof from a view tree, the window's decor view by
 * default. Each view is found by id and checked against the expected type. unbind clears the same
 * fields and can run only once per binding.
 */
package com.zalvito.buyer.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatSpinner;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvito.buyer.R;

public class AddEditIdentityProof_ViewBinding implements Unbinder {
    /**
     * Holds the bound activity until unbind. Null means the bindings are already cleared.
     */
    private AddEditIdentityProof target;

    @UiThread
    public AddEditIdentityProof_ViewBinding(AddEditIdentityProof target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public AddEditIdentityProof_ViewBinding(AddEditIdentityProof target, View source) {
        this.target = target;

        // Each lookup fails with the quoted field name if the id is missing or the view has
        // another type.
        target.id_proof_type = Utils.findRequiredViewAsType(source, R.id.id_proof_type, "field 'id_proof_type'", AppCompatSpinner.class);
        target.id_proof_name = Utils.findRequiredViewAsType(source, R.id.id_proof_name, "field 'id_proof_name'", AppCompatEditText.class);
        target.id_proof_number = Utils.findRequiredViewAsType(source, R.id.id_proof_number, "field 'id_proof_number'", AppCompatEditText.class);
        target.edit_id_proof_cancel = Utils.findRequiredViewAsType(source, R.id.edit_id_proof_cancel, "field 'edit_id_proof_cancel'", AppCompatButton.class);
        target.edit_id_proof_save = Utils.findRequiredViewAsType(source, R.id.edit_id_proof_save, "field 'edit_id_proof_save'", AppCompatButton.class);
        target.edit_id_proof_attach = Utils.findRequiredViewAsType(source, R.id.edit_id_proof_attach, "field 'edit_id_proof_attach'", AppCompatButton.class);
        target.edit_id_proof_image = Utils.findRequiredViewAsType(source, R.id.edit_id_proof_image, "field 'edit_id_proof_image'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        AddEditIdentityProof target = this.target;
        // A second unbind throws here, before any field is touched.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.id_proof_type = null;
        target.id_proof_name = null;
        target.id_proof_number = null;
        target.edit_id_proof_cancel = null;
        target.edit_id_proof_save = null;
        target.edit_id_proof_attach = null;
        target.edit_id_proof_image = null;
    }
}
