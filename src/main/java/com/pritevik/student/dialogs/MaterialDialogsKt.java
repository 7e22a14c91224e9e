/*
 * Builds MaterialDialog.Builder instances with a light theme for plain message, text input, list
 * and single-choice dialogs. Each builder is returned without being shown, so callers can
 * configure it further. Each builder method applies its fixed settings first and calls the
 * optional init function last, so init can override any of them. The methods taking defaultsMask
 * and marker are bridges: they swap in default values for the masked parameters, then call the
 * full overload.
 */
package com.pritevik.student.dialogs;

import android.content.Context;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

public final class MaterialDialogsKt {
  // Default-arguments bridge: each set bit of defaultsMask replaces the matching parameter with its default.
  public static MaterialDialog.Builder materialAlert(Context receiver, int message, Integer color, Function1 init, int defaultsMask, Object marker){
    // Any non-null marker throws, so only a null marker reaches the overload below.
    if (marker != null) {
      throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: materailAlert");
    }
    // Bit 2 drops the color and bit 4 drops init; e.g. defaultsMask 6 builds with neither, while 0
    // keeps both, and the message always passes through.
    return materialAlert(receiver, message, (defaultsMask & 2) > 0?(Integer)null:color, (defaultsMask & 4) > 0?(Function1)null:init);
  }


  public static final MaterialDialog.Builder materialAlert(Context context, int message, Integer color, Function1<? super MaterialDialog.Builder, Unit> init) {
    Intrinsics.checkParameterIsNotNull(context, "context");
    MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
    // The content color is set only when one is given; otherwise the builder's own content color
    // stays.
    if(color != null) {
      builder.contentColor(((Number)color).intValue());
    }

    builder.theme(Theme.LIGHT);
    builder.content(message);
    if(init != null) {
      // init runs after the theme and content are set, so it sees them and may replace them.
      init.invoke(builder);
    }

    return builder;
  }

  public static MaterialDialog.Builder materialEditAlert(Context receiver, String preFill, boolean allowEmptyInput, MaterialDialog.InputCallback callback, int maxLength, int accentRes, Function1 init, int defaultsMask, Object marker) {
    if (marker != null) {
      throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: materailEditAlert");
    }
    // Bit 16 replaces accentRes with 1 and bit 32 drops init; e.g. defaultsMask 48 does both, and
    // other bits are ignored.
    return materialEditAlert(receiver, preFill, allowEmptyInput, callback, maxLength, (defaultsMask & 16) > 0?1:accentRes, (defaultsMask & 32) > 0?(Function1)null:init);
  }


  public static final MaterialDialog.Builder materialEditAlert(Context context, String preFill, boolean allowEmptyInput, MaterialDialog.InputCallback callback, int maxLength, int accentRes, Function1<? super MaterialDialog.Builder, Unit> init) {
    Intrinsics.checkParameterIsNotNull(context, "context");
    Intrinsics.checkParameterIsNotNull(preFill, "preFill");
    Intrinsics.checkParameterIsNotNull(callback, "callback");
    MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
    builder.theme(Theme.LIGHT);
    // Uses an empty hint with preFill as the starting text, and passes allowEmptyInput and
    // callback straight to the library's input setup.
    builder.input((CharSequence)"",(CharSequence)preFill, allowEmptyInput, callback);
    // Input length is limited to the range 0 to maxLength.
    builder.inputRange(0, maxLength);
    builder.widgetColor(accentRes);
    if(init != null) {
      init.invoke(builder);
    }

    return builder;
  }

  public static MaterialDialog.Builder materialEditAlertWithHint(Context receiver, String hint, String preFill, boolean allowEmptyInput, MaterialDialog.InputCallback callback, int maxLength, int accentRes, Function1 init, int defaultsMask, Object marker) {
      if (marker != null) {
        throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: materailEditAlert");
      }
      // Same defaults as materialEditAlert but one bit higher because of the extra hint: bit 32
      // makes accentRes 1 and bit 64 drops init.
      return materialEditAlertWithHint(receiver, hint, preFill, allowEmptyInput, callback, maxLength, (defaultsMask & 32) > 0?1:accentRes, (defaultsMask & 64) > 0?(Function1)null:init);
  }


  public static final MaterialDialog.Builder materialEditAlertWithHint(Context context, String hint, String preFill, boolean allowEmptyInput, MaterialDialog.InputCallback callback, int maxLength, int accentRes, Function1<? super MaterialDialog.Builder, Unit> init) {
      Intrinsics.checkParameterIsNotNull(context, "context");
      Intrinsics.checkParameterIsNotNull(hint, "hint");
      Intrinsics.checkParameterIsNotNull(preFill, "preFill");
      Intrinsics.checkParameterIsNotNull(callback, "callback");
      MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
      builder.theme(Theme.LIGHT);
      // Unlike materialEditAlert, the given hint is shown in the input field.
      builder.input((CharSequence)hint,(CharSequence)preFill, allowEmptyInput, callback);
      builder.inputRange(0, maxLength);
      builder.widgetColor(accentRes);
      if(init != null) {
        init.invoke(builder);
      }

      return builder;
  }

  public static MaterialDialog.Builder materialListAlert(Context receiver, String titleString, int textIntres, MaterialDialog.ListCallback callback, Function1 init, int defaultsMask, Object marker) {
    if (marker != null) {
      throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: materailListAlert");
    }
    // Only bit 8 matters here and it drops init; e.g. defaultsMask 8 builds the list with no init,
    // while any mask without bit 8 keeps it.
    return materialListAlert(receiver, titleString, textIntres, callback, (defaultsMask & 8) > 0?(Function1)null:init);
  }


  public static final MaterialDialog.Builder materialListAlert(Context context, String titleString, int textIntres, MaterialDialog.ListCallback callback, Function1<? super MaterialDialog.Builder, Unit> init) {
    Intrinsics.checkParameterIsNotNull(context, "context");
    // A null titleString is reported under the name "title", not the parameter's own name.
    Intrinsics.checkParameterIsNotNull(titleString, "title");
    Intrinsics.checkParameterIsNotNull(callback, "callback");
    MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
    builder.theme(Theme.LIGHT);
    builder.title((CharSequence)titleString);
    // Items come from a resource id, and the callback receives the tapped item.
    builder.items(textIntres);
    builder.itemsCallback(callback);
    if(init != null) {
      init.invoke(builder);
    }

    return builder;
  }
  /**
   * Single-choice variant with no defaults bridge, so every argument must be given. id is passed
   * to itemsCallbackSingleChoice as the preselected index, and buttonIntres is passed to itemsIds
   * as the item-ids resource.
   */
  public static final MaterialDialog.Builder materialChoiceAlert(Context context, String titleString, int textIntres, int buttonIntres, int id, MaterialDialog.ListCallbackSingleChoice callback, Function1<? super MaterialDialog.Builder, Unit> init) {
    Intrinsics.checkParameterIsNotNull(context, "context");
    Intrinsics.checkParameterIsNotNull(titleString, "title");
    Intrinsics.checkParameterIsNotNull(callback, "callback");
    MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
    builder.theme(Theme.LIGHT);
    builder.title((CharSequence)titleString);
    builder.items(textIntres);
    builder.itemsIds(buttonIntres);
    builder.itemsCallbackSingleChoice(id, callback);
    if(init != null) {
      // As in the other builders, init runs last and may override the title, items or callback.
      init.invoke(builder);
    }

    return builder;
  }

}
