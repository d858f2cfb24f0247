/*
 * Wraps an inflated match_item layout and exposes its four child views as typed final fields.
 * Callers either inflate the layout through one of the inflate overloads or hand an existing view
 * to bind. Both routes end in bind, which looks up every required child and fails fast with the
 * first missing id instead of returning a partial binding.
 */
package com.elnofen.qrtile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elnofen.qrtile.R;

public final class MatchItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView appIconView;

  @NonNull
  public final AppCompatImageButton copyButton;

  @NonNull
  public final AppCompatImageButton openWithButton;

  @NonNull
  public final AppCompatTextView valueView;

  private MatchItemBinding(@NonNull ConstraintLayout rootView, @NonNull AppCompatImageView appIconView,
      @NonNull AppCompatImageButton copyButton, @NonNull AppCompatImageButton openWithButton,
      @NonNull AppCompatTextView valueView) {
    this.rootView = rootView;
    this.appIconView = appIconView;
    this.copyButton = copyButton;
    this.openWithButton = openWithButton;
    this.valueView = valueView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MatchItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MatchItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for the root; attaching is
    // always left to the next step.
    View root = inflater.inflate(R.layout.match_item, parent, false);
    // A non-null parent is required when attachToParent is true, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MatchItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the error below can name the first missing view.
    int id;
    // Any break out of this block lands on the error path with id holding the view that was not
    // found; a complete lookup returns from inside the block.
    missingId: {
      id = R.id.appIconView;
      AppCompatImageView appIconView = ViewBindings.findChildViewById(rootView, id);
      if (appIconView == null) {
        break missingId;
      }

      id = R.id.copyButton;
      AppCompatImageButton copyButton = ViewBindings.findChildViewById(rootView, id);
      if (copyButton == null) {
        break missingId;
      }

      id = R.id.openWithButton;
      AppCompatImageButton openWithButton = ViewBindings.findChildViewById(rootView, id);
      if (openWithButton == null) {
        break missingId;
      }

      id = R.id.valueView;
      AppCompatTextView valueView = ViewBindings.findChildViewById(rootView, id);
      if (valueView == null) {
        break missingId;
      }

      // Throws ClassCastException if rootView is not a ConstraintLayout.
      return new MatchItemBinding((ConstraintLayout) rootView, appIconView, copyButton,
          openWithButton, valueView);
    }
    // For example, a missing copy button yields a message ending in its full resource name, such
    // as package:id/copyButton.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
