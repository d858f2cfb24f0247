/*
 * Binds the qr_dialog layout, a ConstraintLayout root with a settings button, a RecyclerView for
 * results and a BarcodeView scanner. Inflation and binding follow one path, inflate then bind.
 * bind checks the three children in a fixed order and stops at the first one missing, so later
 * ones are never looked up.
 */
package com.elnofen.qrtile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elnofen.qrtile.R;
import com.journeyapps.barcodescanner.BarcodeView;

public final class QrDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageButton btnSettings;

  @NonNull
  public final RecyclerView matchList;

  @NonNull
  public final BarcodeView scannerView;

  private QrDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageButton btnSettings, @NonNull RecyclerView matchList,
      @NonNull BarcodeView scannerView) {
    this.rootView = rootView;
    this.btnSettings = btnSettings;
    this.matchList = matchList;
    this.scannerView = scannerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static QrDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static QrDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes the root's layout params here; attaching waits for the check below.
    View root = inflater.inflate(R.layout.qr_dialog, parent, false);
    // A true flag with a null parent throws NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static QrDialogBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the error below can name the first missing view.
    int id;
    // id is overwritten before each lookup, so after a break it identifies exactly the child that
    // returned null.
    missingId: {
      id = R.id.btnSettings;
      AppCompatImageButton btnSettings = ViewBindings.findChildViewById(rootView, id);
      if (btnSettings == null) {
        break missingId;
      }

      id = R.id.match_list;
      RecyclerView matchList = ViewBindings.findChildViewById(rootView, id);
      if (matchList == null) {
        break missingId;
      }

      id = R.id.scanner_view;
      BarcodeView scannerView = ViewBindings.findChildViewById(rootView, id);
      if (scannerView == null) {
        break missingId;
      }

      // Casting assumes the root view is a ConstraintLayout; any other type throws
      // ClassCastException.
      return new QrDialogBinding((ConstraintLayout) rootView, btnSettings, matchList, scannerView);
    }
    // If only the scanner view were missing, the message would end with its resource name, for
    // example package:id/scanner_view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
