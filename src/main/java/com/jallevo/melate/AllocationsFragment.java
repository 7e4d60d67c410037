package com.jallevo.melate;

import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.jallevo.educatednumbers.CommonUtils;
import com.jallevo.educatednumbers.DataExporter;
import com.jallevo.educatednumbers.DetailsConfigurator;
import com.jallevo.educatednumbers.DisplayOptions;
import com.jallevo.educatednumbers.DrawDetailsDialog;
import com.jallevo.educatednumbers.MainConfig;
import com.jallevo.educatednumbers.PurchaseHelper;
import com.jallevo.educatednumbers.ScreenFactory;
import com.jallevo.educatednumbers.TableHelper;

import java.text.MessageFormat;

/**
 * The Fragment with this class is created every time the 'combinations' tab is selected
 * 
 *
 */
public class AllocationsFragment extends Fragment implements
		View.OnClickListener, View.OnLongClickListener
{

	private View rootView;

	// Calculates the number combinations that appear during the draws
	private TableHelper.ResultHolder resultHolder;

	// Configurator of the table
    private TableHelper.Config config;

    // Table view helper instance
	private TableHelper tableHelper;

	/**
	 * Main entry point of fragment
     *
	 */
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// allow the option Menu
		setHasOptionsMenu(true);

		((MainActivityFragment) getActivity()).setCurrentScreen(5, true);

		// Inflate the layout for this fragment
		rootView = inflater.inflate(R.layout.extened_statistics_screen_allocations, container, false);

		// sets the values of labels and numbers
		GenerateScreenHelper.bindView(MainActivityFragment.screen, MainActivityFragment.statsHelper, rootView, 5);

		// upgrade Message text view
		if (MainActivityFragment.screen.info.upgradeLevel > 0) {

			// Shown only when upgradeLevel is above 0. MessageFormat puts the level into {0} of
			// the resource text.
			TextView upgradeMessage = rootView.findViewById(R.id.popupWindowTvUpgrade);

			upgradeMessage.setText(MessageFormat.format(getActivity().getString(R.string.purchaseMsgToUpgradeVersion),
														MainActivityFragment.screen.info.upgradeLevel));

			Button btnUpgrade = rootView.findViewById(R.id.popupWindowBtnUpgrade);

			btnUpgrade.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick( View view) {

					MainActivityFragment activity = (MainActivityFragment) getActivity();
					// The upgrade is prepared before the dialog opens.
					activity.prepareUpgrade();
					PurchaseHelper.showUpgradeDialog(activity, activity, MainActivityFragment.primaryColor, MainActivityFragment.purchaseData, null,
							CommonUtils.getPreferences(getActivity()).getInt("savedUserLevel", 1), rootView);
				}
			});

		} else { // change visibility

			rootView.findViewById(R.id.upgradeButtonSeperator).setVisibility(View.GONE);

			rootView.findViewById(R.id.upgradeMsgContainer).setVisibility(View.GONE);
		}

		// clear draw screen from non-needed view elements
		TableHelper.hideUnusedRows(rootView, MainActivityFragment.screen.info.visibleRows, ScreenFactory.TABLE_ROWS);

		// The helper, holder and config are replaced on every onCreateView and reused by the
		// clicks and the export.
		tableHelper = new TableHelper(getActivity());
		resultHolder = new TableHelper.ResultHolder();

		// INITIALIZE CONFIGURATOR
		config = new TableHelper.Config();
		config.sorted = true;
		// orderBy holds an SQL clause including "order by". Together with descending false it
		// sorts by lastAppearDrawID in ascending order.
		config.orderBy = "order by lastAppearDrawID";
		config.descending = false;

		// set DB parameters
		config.activity = getActivity();
		// The database fields must be set before LoadTask runs with this config.
		config.screen = MainActivityFragment.screen;
		config.databaseName = "jallevo.melate.db";
		config.rootView = rootView;

        // build the task, pass the configurator and run the task
		(new TableHelper.LoadTask(tableHelper,
                     config,
                     resultHolder,
                     null)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new TableHelper.Config[] { config, null, null });

		// attach SHORT and LONG click listeners to the table
		TableHelper.setClickListeners(rootView, this);
		TableHelper.setLongClickListeners(rootView, this);

		return rootView;
	}

	/**
	 * Tracker for analytics
	 * 
	 */
	@Override
	public void onStart() {

		super.onStart();

		// Get tracker.
		MainActivityFragment.trackScreen(getActivity(), getResources().getString(R.string.screenCombinations));

	}

	// SHORT click: let the table handle it, otherwise show the draw details
	@Override
	public void onClick( View v) {
        // These fields are set again on each click, because handleClick receives this config.
        config.activity = getActivity();
        config.screen = MainActivityFragment.screen;
        config.databaseName = "jallevo.melate.db";
        config.rootView = rootView;
       TableHelper.Config tempConfig = TableHelper.handleClick(v.getId(), config, tableHelper, resultHolder);

       // Null means the table did not handle the click, so the draw details are shown. Otherwise
       // the returned config is used for later clicks.
       if (tempConfig == null)
            showDrawDetails(v);
       else config = tempConfig;

	}

	// LONG version listener method
	@Override
	public boolean onLongClick( View v) {

		showDrawDetails(v);

		// Returning true consumes the long press, so no click follows on release.
		return true;
	}

    /**
     * Show draw details for the clicked view
     *
     * @param v
     */
	private void showDrawDetails( View v) {

		// A new purchase dialog is built each time the details are requested.
		PurchaseHelper.PurchaseDialog upgradeDialog = (new PurchaseDialogHelper(getActivity(), "jallevo.melate.db", MainActivityFragment.screen, MainActivityFragment.purchaseData, null,
				rootView)).buildPurchaseDialog();

		MainConfig mainConfig = ((MainActivityFragment) getActivity()).getMainConfig();

        DisplayOptions displayOptions = new DisplayOptions(MainActivityFragment.screen);
        // Applied to the display options before they are shown.
        DetailsConfigurator.apply(mainConfig, displayOptions, true);

        // show the draw details in a popup window
		DrawDetailsDialog.show(getActivity(), MainActivityFragment.screen, upgradeDialog, v.getId(), displayOptions, mainConfig, null);
    }


	// add menu popup
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		TableHelper.createOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the export item is handled here, and everything else goes to the default handling.
		if (item.getItemId() == R.id.actionBar_exportData) {
			DataExporter.exportTable( getActivity(), tableHelper, rootView);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}}
