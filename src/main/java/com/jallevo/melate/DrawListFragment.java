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

import com.jallevo.educatednumbers.CommonUtils;
import com.jallevo.educatednumbers.DataExporter;
import com.jallevo.educatednumbers.DrawListListener;
import com.jallevo.educatednumbers.GameChoices;
import com.jallevo.educatednumbers.UserMessages;

import java.util.Map;

/**
 * The Fragment with this class is created every time user changes the draw list from
 * the drop down menu
 * 
 */
public class DrawListFragment extends Fragment implements DrawListListener {

	private View rootView;

	/**
	 * Null until setListController is called through DrawListListener.
	 */
	private com.jallevo.educatednumbers.DrawListHelper.Controller listController;

	// user chose to see statistics of the game
	boolean chosenStats=true;


	@Override
	public com.jallevo.educatednumbers.DrawListHelper.Controller getListController() {
		return listController;
	}

	@Override
	public void setListController(com.jallevo.educatednumbers.DrawListHelper.Controller listController) {
		this.listController = listController;
	}


	/**
	 * Main entry point of fragment so we need to create all used basic
	 * Objects, variables and views
	 * 
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		((MainActivityFragment) getActivity()).setCurrentScreen(3, false);

		// save the rootView so it can be used from activity also
		rootView = inflater.inflate(R.layout.draw_list_main_stats, container, false);

		// get user choice for the game
		chosenStats = GameChoices.isStatsChosen(getActivity());

		// apply to all View's
		GenerateScreenHelper.bindView(MainActivityFragment.screen, MainActivityFragment.statsHelper, rootView, 3);


		// The background uses the GameChoices value. The check below reads the "usrChooseStats"
		// preference directly, the same key the FCM service checks before importing draws.
		com.jallevo.educatednumbers.DrawListHelper.applyBackground(getActivity(), MainActivityFragment.screen, rootView, MainActivityFragment.primaryColor, MainActivityFragment.secondaryColor, chosenStats);

		// has the user chose to store statistics
		if (CommonUtils.getPreferences(getActivity()).getBoolean("usrChooseStats", true)) {

			// option handler to draw data
			setHasOptionsMenu(true);

			// Loading and the options menu happen only when statistics are chosen. Without
			// setHasOptionsMenu(true) the toolbar items here are never created, so
			// onOptionsItemSelected gets none of them.
			this.loadStatistics();

		} else
			// notify the user
			UserMessages.show(getActivity(), getString(R.string.noDataChosenMsg));

		return rootView;
	}

	/**
	 * Tracker
	 * 
	 */
	@Override
	public void onStart() {

		// super.onStart() runs before the screen is tracked.
		super.onStart();

		// Get tracker.
		MainActivityFragment.trackScreen(getActivity(), getResources().getString(R.string.screenDrawslist));

	}

    /**
     * - Adds an item in <code>toolbar</code>
     *
     * @param menu the menu
     * @param inflater menu inflater
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        com.jallevo.educatednumbers.DrawListHelper.createOptionsMenu(getActivity(), menu, MainActivityFragment.screen, inflater);
    }

	/**
	 * Initializes and executes the AsyncTask<> that updates the Views
	 */
	@Override
	public void loadStatistics() {

		(new com.jallevo.educatednumbers.DrawListHelper.LoadTask(
                                       getActivity(),
                                       MainActivityFragment.screen,
                                       "jallevo.melate.db",
                                       "https://draws.example",
                                       rootView,
                                       this,
                                       MainActivityFragment.getLicenseLevel(),
                                       MainActivityFragment.getLicenseFlags(),
									   MainActivityFragment.isRemoteCheckEnabled(),
                                       MainActivityFragment.purchaseData,
                                       MainActivityFragment.accentColor,
									   MainActivityFragment.primaryColor,
                                       chosenStats,
									  GenerateScreenHelper.enabled)

                                       ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                                   new int[][] { { MainActivityFragment.screen.config.startIndex, MainActivityFragment.screen.config.recentDrawCount},
                                                           null,
                                                           null
                                                         }
                                                         );
    }

	/**
	 * Handles the toolbar actions
     *
     * @param item the item
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId())
		{

			case R.id.actionBar_addNewDraw:

				// This fragment is passed as the DrawListListener, the interface that declares
				// applyDrawResult below.
				com.jallevo.educatednumbers.DrawListHelper.showAddNewDraw(
						getActivity(),
						MainActivityFragment.screen,
						"jallevo.melate.db",
						MainActivityFragment.getLicenseLevel(),
						MainActivityFragment.getLicenseFlags(),
						"",
						"",
						rootView,
						this,
						chosenStats);
				return true;

			case R.id.actionBar_search:

				com.jallevo.educatednumbers.DrawListHelper.showSearch(
						getActivity(),
						MainActivityFragment.screen,
						"jallevo.melate.db",
						rootView,
						this);

				return true;

			case R.id.actionBar_exportData:

				// write series of files
				DataExporter.exportDraws(getActivity(), MainActivityFragment.screen, "jallevo.melate.db");

				return true;

			// When the remote check is disabled the item is still consumed, but nothing happens.
			case R.id.actionBar_checkRemoteForNewDraw:

				// activate a new backend asynch call
				if (MainActivityFragment.isRemoteCheckEnabled())
					((MainActivityFragment) getActivity()).checkRemoteForNewDraw(getActivity(), com.jallevo.educatednumbers.DrawListHelper.getLastDrawId(rootView), rootView, chosenStats);


				return true;

			default:

				// Items not listed above go to the default Fragment handling.
				return super.onOptionsItemSelected(item);
		}

	}

	/**
	 * Stores the draw entered by the user into the local database.
	 */
	@Override
	public void applyDrawResult(Map<Integer, String> dataToInsert, String stringCombinations, String drawIDLocal, String userDrawDate,
			String fileNameWithRemotePath, boolean usrDataOverwrite) {

		// The "userDrawExists" text is removed from the date, so the marker shown to the user is
		// not saved as part of it.
		new PurchaseDialogHelper(getActivity(), "jallevo.melate.db", MainActivityFragment.screen, MainActivityFragment.purchaseData, null, rootView)
				.saveUserDraw(dataToInsert, stringCombinations, drawIDLocal,
						userDrawDate.replace(getActivity().getResources().getString(R.string.userDrawExists), ""),
						fileNameWithRemotePath, usrDataOverwrite);
	}

}
