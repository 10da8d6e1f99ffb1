/*
 * Binds the four sign-up views of GuestUserSignUpActivity by id from a root view and clears them
 * again on unbind. The one-argument constructor uses the window's decor view as that root, so it
 * must run after setContentView. Each lookup goes through findRequiredViewAsType, which fails with
 * the quoted field name if an id is missing or has another type.
 */
package com.zalvito.buyer.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvito.buyer.R;

public class GuestUserSignUpActivity_ViewBinding implements Unbinder
{
    private GuestUserSignUpActivity target;

    @UiThread
    public GuestUserSignUpActivity_ViewBinding(GuestUserSignUpActivity target)
    {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public GuestUserSignUpActivity_ViewBinding(GuestUserSignUpActivity target,View source)
    {
        this.target = target;

        target.guest_user_name = Utils.findRequiredViewAsType(source,R.id.guest_user_name,"field 'guest_user_name'",EditText.class);
        target.guest_user_mobile = Utils.findRequiredViewAsType(source,R.id.guest_user_mobile,"field 'guest_user_mobile'",EditText.class);
        target.guest_user_email = Utils.findRequiredViewAsType(source,R.id.guest_user_email,"field 'guest_user_email'",EditText.class);
        target.guest_user_start_conversation = Utils.findRequiredViewAsType(source,R.id.guest_user_start_conversation,"field 'guest_user_start_conversation'",AppCompatButton.class);
    }

    @Override
    @CallSuper
    public void unbind()
    {
        GuestUserSignUpActivity target = this.target;
        // A second call throws here, because target is set to null on the first call.
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.guest_user_name = null;
        target.guest_user_mobile = null;
        target.guest_user_email = null;
        target.guest_user_start_conversation = null;
    }
}
