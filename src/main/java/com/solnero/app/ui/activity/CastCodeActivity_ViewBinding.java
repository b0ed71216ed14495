/*
 * Binds CastCodeActivity's annotated view fields to views in its layout, sends castButton clicks
 * to connect, and clears all of them on unbind. The single-argument constructor binds against the
 * window's decor view, so it needs the layout to be set first. Each required lookup throws if its
 * view is missing or has the wrong type.
 */
package com.solnero.app.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solnero.app.R;

public class CastCodeActivity_ViewBinding implements Unbinder {
   private CastCodeActivity target;

   private View castButtonView;

   @UiThread
   public CastCodeActivity_ViewBinding(CastCodeActivity target) {
      this(target, target.getWindow().getDecorView());
   }

   @UiThread
   public CastCodeActivity_ViewBinding(final CastCodeActivity target, View source) {
      this.target = target;

      target.tbScanId = Utils.findRequiredViewAsType(source, R.id.tbScanId, "field 'tbScanId'", Toolbar.class);
      target.tvMycode = Utils.findRequiredViewAsType(source, R.id.tvMycode, "field 'tvMycode'", TextView.class);
      target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
      target.et1 = Utils.findRequiredViewAsType(source, R.id.et1, "field 'et1'", EditText.class);
      target.et2 = Utils.findRequiredViewAsType(source, R.id.et2, "field 'et2'", EditText.class);
      target.et3 = Utils.findRequiredViewAsType(source, R.id.et3, "field 'et3'", EditText.class);
      target.et4 = Utils.findRequiredViewAsType(source, R.id.et4, "field 'et4'", EditText.class);
      target.et5 = Utils.findRequiredViewAsType(source, R.id.et5, "field 'et5'", EditText.class);
      target.et6 = Utils.findRequiredViewAsType(source, R.id.et6, "field 'et6'", EditText.class);
      // castButton is looked up once for both the field and the click listener, and the view is
      // kept so that unbind can detach the listener.
      View view = Utils.findRequiredView(source, R.id.castButton, "field 'castButton' and method 'connect'");
      target.castButton = Utils.castView(view, R.id.castButton, "field 'castButton'", Button.class);
      castButtonView = view;
      // DebouncingOnClickListener ignores further clicks that arrive before the previous click has
      // been handled, so rapid taps don't call connect repeatedly.
      view.setOnClickListener(new DebouncingOnClickListener() {
         @Override
         public void doClick(View v) {
            target.connect(v);
         }
      });
      target.tvNetwork = Utils.findRequiredViewAsType(source, R.id.tvNetwork, "field 'tvNetwork'", TextView.class);
   }

   @Override
   @CallSuper
   public void unbind() {
      CastCodeActivity target = this.target;
      // A second unbind throws instead of clearing twice; target is set to null right away so the
      // check holds next time.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      this.target = null;

      target.tbScanId = null;
      target.tvMycode = null;
      target.tvTitle = null;
      target.et1 = null;
      target.et2 = null;
      target.et3 = null;
      target.et4 = null;
      target.et5 = null;
      target.et6 = null;
      target.castButton = null;
      target.tvNetwork = null;

      castButtonView.setOnClickListener(null);
      castButtonView = null;
   }
}
