/*
 * Builds the purchase, upgrade, version and range popups through DialogFactory and FiltersPopups,
 * and wires their buttons. Each purchase-related button dismisses its popup, calls
 * prepareForPurchase on the context cast to MainActivityFragment, then opens showAllVersions. That
 * call passes the stored flag, levels, anchorView and the saved user level. The upgrade message
 * row is shown only when settings.purchaseInfo.upgradeVersion is above zero and hidden otherwise.
 * The helper also holds an item list through ItemListHolder, which buildVersionDialog hands to
 * showVersionPopup as this. saveUserDraw opens the game database briefly to store a draw entered
 * by the user.
 */
package com.jallevo.melate;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jallevo.educatednumbers.AppUtils;
import com.jallevo.educatednumbers.BackupRestoreHelper;
import com.jallevo.educatednumbers.CommonUtils;
import com.jallevo.educatednumbers.DialogFactory;
import com.jallevo.educatednumbers.FiltersPopups;
import com.jallevo.educatednumbers.GameSettings;
import com.jallevo.educatednumbers.ItemEntry;
import com.jallevo.educatednumbers.ItemListHolder;
import com.jallevo.educatednumbers.PurchaseEvents;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Map;

public class PurchaseDialogHelper
        implements
            ItemListHolder {

    /**
     * Must be a MainActivityFragment instance; every click listener here casts it, and any other
     * Context throws ClassCastException on click.
     */
    private Context context;

    private String title;

    private GameSettings settings;

    /**
     * Passed unchanged to every showAllVersions call.
     */
    private boolean flag;

    /**
     * Held by reference, as given, and passed to every showAllVersions call.
     */
    private int[] levels;

    /**
     * Null until setItems is called; read and written by whoever receives this helper as an
     * ItemListHolder.
     */
    private ArrayList<ItemEntry>
            items;

    /**
     * Package-private; the anchor handed to showAllVersions.
     */
    View
            anchorView;

    @Override
    public ArrayList<ItemEntry> getItems()
    {
        return items;
    }

    @Override
    public void setItems(ArrayList<ItemEntry> list)
    {
        items = list;
    }

    /**
     * Stores its arguments as given; nothing is copied or checked, so a null context fails only
     * when a popup is built.
     */
    PurchaseDialogHelper(Context context, String title, GameSettings settings, boolean flag, int[] levels, View anchorView) {
        this.context = context;
        this.title = title;
        this.settings = settings;
        this.flag = flag;
        this.levels = levels;
        this.anchorView = anchorView;
    }

    /**
     * The popup is created before its listener, so the listener can dismiss it. The listener and
     * callback are then passed to DialogFactory, which builds and shows the message.
     */
    void showPurchaseMessage(String msg, PurchaseEvents.Callback callback) {
        final DialogFactory.PopupHandle window = DialogFactory.createMessagePopup(context, null);
        View.OnClickListener callbackShowAllVersions = new View.OnClickListener()
        {

            @Override
            public void onClick (View v)
            {
                window.popup.dismiss();
                ((MainActivityFragment) context).prepareForPurchase();
                // savedUserLevel is read when the button is clicked, not when the popup is built,
                // and defaults to 1 if it was never saved.
                DialogFactory.showAllVersions(
                        context,
                        (MainActivityFragment) context,
                        MainActivityFragment.purchaseManager,
                        flag,
                        levels,
                        AppUtils.getPreferences(context).getInt("savedUserLevel", 1),
                        anchorView
                );
            }
        };
        DialogFactory.showPurchaseMessage(context, settings, title, window, callbackShowAllVersions, msg, callback, MainActivityFragment.purchaseManager);
    }

    /**
     * Returns the handle so the caller decides when to show or dismiss it. The purchase button is
     * already wired to the same dismiss, prepare and show-all-versions sequence.
     */
    DialogFactory.PopupHandle buildPurchaseDialog() {
        final DialogFactory.PopupHandle window = FiltersPopups.createPurchasePopup(context);
        window.contentView.findViewById(R.id.filtersWindowPurchase).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick (View v) {
                window.popup.dismiss();
                ((MainActivityFragment) context).prepareForPurchase();
                DialogFactory.showAllVersions(
                        context,
                        (MainActivityFragment) context,
                        MainActivityFragment.purchaseManager,
                        flag,
                        levels,
                        AppUtils.getPreferences(context).getInt("savedUserLevel", 1),
                        anchorView
                );
            }
        });
        return  window;
    }

    /**
     * The four button labels go to showUpgradePopup in the order received. This method only
     * adjusts the upgrade message row of the returned popup.
     */
    void showUpgradeDialog(
            Map<Integer, String> features,
            String btnContinueVisa,
            String btnContinueMaster,
            String btnContinuePaypal,
            String btnContinueBitcoin
    ) {
        final DialogFactory.PopupHandle window = DialogFactory.showUpgradePopup(
                context,
                settings,
                title,
                features,
                btnContinueVisa,
                btnContinueMaster,
                btnContinuePaypal,
                btnContinueBitcoin,
                MainActivityFragment.purchaseManager
        );
        // Example: upgradeVersion 3 shows the row, with the {0} placeholder of
        // purchaseMsgToUpgradeVersion replaced by 3. A value of 0 or below hides the row and
        // leaves its button without a listener.
        if (settings.purchaseInfo.upgradeVersion > 0) {
            window.contentView.findViewById(R.id.upgradeMsgContainer).setVisibility(View.VISIBLE);

            ((TextView) window.contentView.findViewById(R.id.popupWindowTvUpgrade))
                    .setText(
                            MessageFormat.format(
                                    context.getString(R.string.purchaseMsgToUpgradeVersion),
                                    settings.purchaseInfo.upgradeVersion
                            )
                    );

            window.contentView.findViewById(R.id.popupWindowBtnUpgrade)
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            window.popup.dismiss();
                            ((MainActivityFragment) context).prepareForPurchase();
                            DialogFactory.showAllVersions(
                                    context,
                                    (MainActivityFragment) context,
                                    MainActivityFragment.purchaseManager,
                                    flag,
                                    levels,
                                    AppUtils.getPreferences(context).getInt("savedUserLevel", 1),
                                    anchorView
                            );
                        }
                    });
        }
        else
            window.contentView.findViewById(R.id.upgradeMsgContainer).setVisibility(View.GONE);
    }

    /**
     * Like showUpgradeDialog, but it also forwards flagToBeSend. The labels reach
     * showUpgradePopupWithFlag in the order master, bitcoin, visa, paypal, not the order of this
     * method's parameters.
     */
    void showUpgradeDialogWithFlag(
            Map<Integer, String> features,
            String btnContinueVisa,
            String btnContinueMaster,
            String btnContinuePaypal,
            String btnContinueBitcoin,
            boolean flagToBeSend
    ) {
        final DialogFactory.PopupHandle window = DialogFactory.showUpgradePopupWithFlag(
                context,
                settings,
                title,
                features,
                flagToBeSend,
                btnContinueMaster,
                btnContinueBitcoin,
                btnContinueVisa,
                btnContinuePaypal,
                MainActivityFragment.purchaseManager
        );
        // The upgrade row is handled exactly as in showUpgradeDialog, so a change to one should be
        // made in both.
        if (settings.purchaseInfo.upgradeVersion > 0) {
            window.contentView.findViewById(R.id.upgradeMsgContainer).setVisibility(View.VISIBLE);

            ((TextView) window.contentView.findViewById(R.id.popupWindowTvUpgrade))
                    .setText(
                            MessageFormat.format(
                                    context.getString(R.string.purchaseMsgToUpgradeVersion),
                                    settings.purchaseInfo.upgradeVersion
                            )
                    );

            window.contentView.findViewById(R.id.popupWindowBtnUpgrade)
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            window.popup.dismiss();
                            ((MainActivityFragment) context).prepareForPurchase();
                            DialogFactory.showAllVersions(
                                    context,
                                    (MainActivityFragment) context,
                                    MainActivityFragment.purchaseManager,
                                    flag,
                                    levels,
                                    AppUtils.getPreferences(context).getInt("savedUserLevel", 1),
                                    anchorView
                            );
                        }
                    });
        }
        else
            window.contentView.findViewById(R.id.upgradeMsgContainer).setVisibility(View.GONE);
    }

    /**
     * Passes this helper as the ItemListHolder, so the version popup reads and replaces items
     * through getItems and setItems. The remaining arguments go through unchanged, and the handle
     * is returned after the upgrade row is set.
     */
    DialogFactory.PopupHandle buildVersionDialog(
            int arrivedFromValue,
            String upgradeMsgVisa,
            String upgradeMsgMaster,
            boolean retHideLoad,
            boolean retHideReturn
    ) {

        final DialogFactory.PopupHandle window = DialogFactory.showVersionPopup(
                context,
                settings,
                title,
                this,
                MainActivityFragment.purchaseManager,
                arrivedFromValue,
                upgradeMsgVisa,
                upgradeMsgMaster,
                retHideLoad,
                retHideReturn
        );
        // Same upgrade-row rule as the two upgrade dialogs: shown with the formatted version above
        // zero, hidden otherwise.
        if (settings.purchaseInfo.upgradeVersion > 0) {
            window.contentView.findViewById(R.id.upgradeMsgContainer).setVisibility(View.VISIBLE);

            ((TextView) window.contentView.findViewById(R.id.popupWindowTvUpgrade))
                    .setText(
                            MessageFormat.format(context.getString(R.string.purchaseMsgToUpgradeVersion), settings.purchaseInfo.upgradeVersion)
                    );

            window.contentView.findViewById(R.id.popupWindowBtnUpgrade)
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            window.popup.dismiss();
                            ((MainActivityFragment) context).prepareForPurchase();
                            DialogFactory.showAllVersions(
                                    context,
                                    (MainActivityFragment) context,
                                    MainActivityFragment.purchaseManager,
                                    flag,
                                    levels,
                                    AppUtils.getPreferences(context).getInt("savedUserLevel", 1),
                                    anchorView
                            );
                        }
                    });
        }
        else
            window.contentView.findViewById(R.id.upgradeMsgContainer).setVisibility(View.GONE);
        return window;
    }

    /**
     * The slider is created with the current range. index is passed through unchanged to identify
     * the target in applyRangeSelection.
     */
    static void showRangeDialog(final Context context, final GameSettings settings, ScrollView scr, final TextView tv, final int minValue, final int maxValue, final int index) {
        // The dialog factory receives the scroll view and text view along with the starting range.
        // This method only adds the OK behaviour.
        final DialogFactory.RangeDialog slider = DialogFactory.createRangeDialog(
                context,
                settings,
                scr,
                tv,
                minValue,
                maxValue
        );
        slider.okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The selection is applied only if either bar moved from its starting value.
                // Example: starting at 1 and 40 with both bars still at 1 and 40, nothing is
                // applied.
                if ((minValue != slider.minBar.getProgress()) || (maxValue != slider.maxBar.getProgress())) {
                    ((MainActivityFragment) context).applyRangeSelection(slider.minBar.getProgress(), slider.maxBar.getProgress(), index);
                }
                // Dismissed whether or not anything changed.
                slider.dialog.dismiss();
            }
        });
    }

    /**
     * Stores a draw that the user entered (user_input=1) in the database named by title: the
     * numbers under keys 1 to numbersPerDraw, the extra number under the next key. The draw's old
     * rows are replaced only when overwrite is true.
     */
    void saveUserDraw(Map<Integer, String> dataToInsert, String stringCombinations, String drawId, String drawDate,
                      String fileNameWithRemotePath, boolean overwrite) {
        // Example: with numbersPerDraw 6, keys 1 to 6 become the number list in key order, and key
        // 7 is the extra number. A missing key adds null to the list.
        ArrayList<String> numbers = new ArrayList<>();
        for (int i = 1; i <= settings.config.numbersPerDraw; i++)
            numbers.add(dataToInsert.get(i));
        // A connection is opened for each save and closed right after storeUserDraw returns.
        SQLiteDatabase db = CommonUtils.openDatabase(context, settings, title);
        BackupRestoreHelper.storeUserDraw(db, drawId, drawDate, numbers, dataToInsert.get(settings.config.numbersPerDraw + 1), overwrite);
        db.close();
    }

}
