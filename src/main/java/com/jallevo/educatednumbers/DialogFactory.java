/*
 * Builds the purchase-flow popups on one inflated popup layout. build creates the dialog with a
 * title, a message and a close button, and the other methods add buttons or a version list before
 * showing it. Choosing a version dismisses the popup and reports its name and level to a
 * PurchaseEvents. The upgrade and version popups get that PurchaseEvents by casting the context,
 * so they must be given a context that implements it. Every payment button leads to the
 * all-versions list, starting above the level saved in preferences. The range dialog is built in
 * code with two seek bars and an OK button, and the caller wires them up.
 */
package com.jallevo.educatednumbers;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jallevo.melate.R;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * The purchase, upgrade and versions popups, and the range dialog. Purchases are handed to the
 * app through PurchaseEvents, so the billing manager given is not used here.
 */
public class DialogFactory {

    /**
     * Adds no members; the popup uses the contentView and popup fields it inherits from
     * PurchaseDialog.
     */
    public static class PopupHandle extends PurchaseHelper.PurchaseDialog {
    }

    /**
     * Exposes the bars and the OK button so that the caller can read the chosen values and set the
     * OK action; nothing here adds listeners to them.
     */
    public static class RangeDialog {
        public Dialog dialog;
        public SeekBar minBar;
        public SeekBar maxBar;
        public Button okButton;
    }

    /** Builds, without showing it, a popup with the title and message. */
    static PopupHandle build(Context context, String title, String message) {
        // Final because the close listener below refers to it.
        final PopupHandle window = new PopupHandle();
        window.contentView = LayoutInflater.from(context).inflate(R.layout.popup, null);
        window.popup = new Dialog(context);
        window.popup.setContentView(window.contentView);
        ((TextView) window.contentView.findViewById(R.id.popupTitle)).setText(title);
        ((TextView) window.contentView.findViewById(R.id.popupMessage)).setText(message);
        // Close only dismisses, so a dismiss listener set later, as in showPurchaseMessage, still
        // runs.
        window.contentView.findViewById(R.id.popupClose).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                window.popup.dismiss();
            }
        });
        return window;
    }

    public static PopupHandle createMessagePopup(Context context, String title) {
        // A null message leaves the message view empty until showPurchaseMessage fills in the
        // title and message.
        return build(context, title, null);
    }

    /** Shows the message with a button to all versions; the callback is told when it closes. */
    public static void showPurchaseMessage(Context context, GameSettings settings, String title, PopupHandle window,
                                           View.OnClickListener showAllVersions, String message, final PurchaseEvents.Callback callback,
                                           PurchaseManager purchaseManager) {
        ((TextView) window.contentView.findViewById(R.id.popupTitle)).setText(title);
        ((TextView) window.contentView.findViewById(R.id.popupMessage)).setText(message);
        // The extra button is made visible here and pointed at the caller's listener.
        Button allVersions = window.contentView.findViewById(R.id.filtersWindowPurchase);
        allVersions.setVisibility(View.VISIBLE);
        allVersions.setOnClickListener(showAllVersions);
        // With no callback the popup closes without notice. With one, onClosed runs on every
        // dismiss, whether through the close button or otherwise.
        if (callback != null)
            window.popup.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    callback.onClosed();
                }
            });
        window.popup.show();
    }

    /** Lists the versions above the saved level in the popup; choosing one is handed to the app. */
    private static ArrayList<ItemEntry> listVersions(Context context, final PopupHandle window, final PurchaseEvents events,
                                                     GameSettings settings, int savedLevel) {
        final ArrayList<ItemEntry> items = new ArrayList<>();
        // Levels count from 1 over the versions sorted by name, and only those above savedLevel
        // are listed. With versions A, B, C and savedLevel 1, B is listed with level 2 and C with
        // level 3.
        int level = 0;
        for (String version : new TreeSet<>(settings.config.versionLimits.keySet()))
            if (++level > savedLevel)
                items.add(new ItemEntry(version, level));
        ListView list = window.contentView.findViewById(R.id.popupList);
        list.setVisibility(View.VISIBLE);
        list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, items));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismisses before reporting, so the popup is already closed when the app reacts
                // to the choice.
                window.popup.dismiss();
                // position indexes items directly because the adapter shows that same list.
                events.onVersionChosen(items.get(position).level, items.get(position).name);
            }
        });
        return items;
    }

    public static void showAllVersions(Context context, PurchaseEvents events, PurchaseManager purchaseManager, boolean flag,
                                       int[] levels, int savedLevel, View anchorView) {
        PopupHandle window = build(context, context.getString(R.string.versionsTitle), null);
        // The settings come from the events object, not from a caller's argument.
        listVersions(context, window, events, events.getGameSettings(), savedLevel);
        window.popup.show();
    }

    /** The features, then the payment buttons in the order given; each opens all versions. */
    public static PopupHandle showUpgradePopup(final Context context, GameSettings settings, String title, Map<Integer, String> features,
                                               String btnVisa, String btnMaster, String btnPaypal, String btnBitcoin,
                                               PurchaseManager purchaseManager) {
        // TreeMap orders the features by their integer keys before they are joined with newlines;
        // a null map gives no message.
        final PopupHandle window = build(context, title, features == null ? null : String.join("\n", new TreeMap<>(features).values()));
        View.OnClickListener pay = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                window.popup.dismiss();
                // The context is cast to PurchaseEvents. The saved level defaults to 1 when
                // nothing is stored, so the first version in sorted order is then left out.
                showAllVersions(context, (PurchaseEvents) context, null, false, null,
                        CommonUtils.getPreferences(context).getInt("savedUserLevel", 1), null);
            }
        };
        // buttons and labels are parallel arrays: label i goes on button i, and all four buttons
        // are shown and share one listener.
        int[] buttons = {R.id.btnVisa, R.id.btnMaster, R.id.btnPaypal, R.id.btnBitcoin};
        String[] labels = {btnVisa, btnMaster, btnPaypal, btnBitcoin};
        for (int i = 0; i < buttons.length; i++) {
            Button button = window.contentView.findViewById(buttons[i]);
            button.setText(labels[i]);
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(pay);
        }
        window.popup.show();
        return window;
    }

    public static PopupHandle showUpgradePopupWithFlag(Context context, GameSettings settings, String title, Map<Integer, String> features,
                                                       boolean flag, String btnMaster, String btnBitcoin, String btnVisa, String btnPaypal,
                                                       PurchaseManager purchaseManager) {
        // Passes the labels on by name, because its parameters come in a different order from
        // showUpgradePopup's.
        return showUpgradePopup(context, settings, title, features, btnVisa, btnMaster, btnPaypal, btnBitcoin, purchaseManager);
    }

    /** Lists the versions above the saved level and hands that list to the holder. */
    public static PopupHandle showVersionPopup(Context context, GameSettings settings, String title, ItemListHolder holder,
                                               PurchaseManager purchaseManager, int arrivedFrom, String upgradeMsgVisa,
                                               String upgradeMsgMaster, boolean hideLoad, boolean hideReturn) {
        // The two upgrade messages are joined by a newline to form the message.
        PopupHandle window = build(context, title, upgradeMsgVisa + "\n" + upgradeMsgMaster);
        // The holder gets the same list object that the popup's adapter shows.
        holder.setItems(listVersions(context, window, (PurchaseEvents) context, settings,
                CommonUtils.getPreferences(context).getInt("savedUserLevel", 1)));
        window.popup.show();
        return window;
    }

    private static SeekBar addBar(LinearLayout box, int max, int progress) {
        // Bars are added to the box in call order, so the min bar sits above the max bar, with OK
        // below them.
        SeekBar bar = new SeekBar(box.getContext());
        bar.setMax(max);
        bar.setProgress(progress);
        box.addView(bar);
        return bar;
    }

    /** Two bars, at the given min and max, for the value that the text view shows. */
    public static RangeDialog createRangeDialog(Context context, GameSettings settings, ScrollView scrollView, TextView textView,
                                                int minValue, int maxValue) {
        RangeDialog range = new RangeDialog();
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        // Both bars span 0 to the config's maxNumber and start at minValue and maxValue.
        range.minBar = addBar(box, settings.config.maxNumber, minValue);
        range.maxBar = addBar(box, settings.config.maxNumber, maxValue);
        range.okButton = new Button(context);
        range.okButton.setText(android.R.string.ok);
        box.addView(range.okButton);
        range.dialog = new Dialog(context);
        // The title is the text view's text at this moment; it does not follow later changes.
        range.dialog.setTitle(textView.getText());
        range.dialog.setContentView(box);
        // Shown before it is returned, so the caller attaches the OK action to a dialog already on
        // screen.
        range.dialog.show();
        return range;
    }
}
