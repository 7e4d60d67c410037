/*
 * Builds the purchase popup from DialogFactory with the purchase title and message and reveals its
 * purchase button; the caller shows it.
 */
package com.jallevo.educatednumbers;

import android.content.Context;
import android.view.View;

import com.jallevo.melate.R;

public class FiltersPopups {

    /** Builds, without showing it, the popup that offers the purchase (its filtersWindowPurchase button). */
    public static DialogFactory.PopupHandle createPurchasePopup(Context context) {
        // build returns the handle whose contentView the next line searches.
        DialogFactory.PopupHandle window = DialogFactory.build(context, context.getString(R.string.purchaseTitle),
                context.getString(R.string.purchaseMsg));
        window.contentView.findViewById(R.id.filtersWindowPurchase).setVisibility(View.VISIBLE);
        return window;
    }
}
