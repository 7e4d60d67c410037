/*
 * Shows the data screen (screen position 9) with buttons for backup, restore, internet update,
 * deleting the user archive and re-inserting draw data. onCreateView inflates the layout, binds
 * the statistics views, makes this fragment the click listener of all five buttons and builds a
 * BackupRestoreHelper for the same database, screen and root view. onClick then picks the action
 * by view id. Backup and internet update go through that helper instance. Restore and delete use
 * static helper calls with the license level and flags, and re-insert is passed to the activity.
 */
package com.jallevo.melate;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

/**
 * The Fragment with this class is created every time user changes
 * show data fragment from tab bar
 * 
 *
 */
public class DataInfoFragment extends Fragment implements View.OnClickListener {

	/**
	 * Created in onCreateView and used in onClick for backup and internet update, so those clicks
	 * rely on onCreateView having run first.
	 */
	com.jallevo.educatednumbers.BackupRestoreHelper drawAdapterHelperBackupRestore;

	/**
	 * The inflated layout is kept so onClick can find the backup, restore and delete buttons again
	 * by id.
	 */
	private View rootView;

	/**
	 * Main entry point of fragment
	 * 
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		((MainActivityFragment) getActivity()).setCurrentScreen(9, true);

		// Inflate the layout for this fragment
		// layout for user info
		rootView = inflater.inflate(R.layout.data_info_main, container, false);

		// sets the data values to empty or the respective values
		GenerateScreenHelper.bindView(MainActivityFragment.screen, MainActivityFragment.statsHelper, rootView, 9);

		// UI buttons onclick listeners
		Button btnBackup = rootView.findViewById(R.id.btnBackup);
		// All five buttons share this fragment as their listener, and onClick tells them apart
		// only by view id.
		btnBackup.setOnClickListener(this);

		Button btnRestore = rootView.findViewById(R.id.btnRestore);
		btnRestore.setOnClickListener(this);

		Button btnInternetUpdate = rootView.findViewById(R.id.doInternetUpdate);
		btnInternetUpdate.setOnClickListener(this);

		Button btnDeleteUserArchive = rootView.findViewById(R.id.btnDeleteUserArchive);
		btnDeleteUserArchive.setOnClickListener(this);

		Button btnReInsertDrawData = rootView.findViewById(R.id.btnReInsertDrawData);
		btnReInsertDrawData.setOnClickListener(this);

		com.jallevo.educatednumbers.BackupRestoreHelper.setupInternetUpdate(getActivity(), btnInternetUpdate, rootView);

		// Initialize backup/restore object
		drawAdapterHelperBackupRestore = new com.jallevo.educatednumbers.BackupRestoreHelper(getActivity(), "jallevo.melate.db",
				MainActivityFragment.screen, rootView, GenerateScreenHelper.enabled);
		// The helper gets the backup, restore and delete buttons here; onClick passes the same
		// three again to backup and startInternetUpdate.
		drawAdapterHelperBackupRestore.initButtons(btnBackup, btnRestore, btnDeleteUserArchive);

		// Runs after the helper exists and gives the views the server address and the activity's
		// current server state.
		com.jallevo.educatednumbers.BackupRestoreHelper.updateViews(getActivity(), rootView, "https://draws.example", MainActivityFragment.getServerState());

		return rootView;
	}

	/**
	 * Tracker
	 * 
	 */
	@Override
	public void onStart() {

		super.onStart();

		// Get tracker.
		MainActivityFragment.trackScreen(getActivity(), getResources().getString(R.string.screenDataInfo));

	}

	/**
	 * UI onclick listener
	 * 
	 */
	@Override
	public void onClick(View v) {

		// get Backup button
		if (v.getId() == R.id.btnBackup)
			drawAdapterHelperBackupRestore.backup(rootView.findViewById(R.id.btnBackup), rootView.findViewById(R.id.btnRestore),
                                                                                                 rootView.findViewById(R.id.btnDeleteUserArchive));
		// get Restore button
		else if (v.getId() == R.id.btnRestore)
			com.jallevo.educatednumbers.BackupRestoreHelper.restore(getActivity(), MainActivityFragment.screen, "jallevo.melate.db", rootView, GenerateScreenHelper.enabled,
										   MainActivityFragment.getLicenseLevel(), MainActivityFragment.getLicenseFlags());
		else if (v.getId() == R.id.btnDeleteUserArchive)
			com.jallevo.educatednumbers.BackupRestoreHelper.deleteUserArchive(getActivity(), MainActivityFragment.screen, "jallevo.melate.db", rootView, GenerateScreenHelper.enabled,
											MainActivityFragment.getLicenseLevel(), MainActivityFragment.getLicenseFlags());
		else if(v.getId() == R.id.doInternetUpdate){

            // Connectivity is checked on each click, so an update starts only if a connection
            // exists at that moment; otherwise a long toast shows the title and message strings
            // joined by a newline.
            com.jallevo.educatednumbers.NetworkStatus netStatus = new com.jallevo.educatednumbers.NetworkStatus(getActivity());

            // there is an active internet connection
            if (netStatus.isConnected()) {

                // trigger update
                ((MainActivityFragment) getActivity()).startInternetUpdate(getActivity(), drawAdapterHelperBackupRestore,
                       rootView.findViewById(R.id.btnBackup), rootView.findViewById(R.id.btnRestore),
                       rootView.findViewById(R.id.btnDeleteUserArchive));

            } else { // if Internet status not TRUE that means NO CONNECTION
              // Notify the user
			    Toast.makeText(getActivity(), getResources().getString( R.string.noInternetTitle) + "\n" + getResources().getString( R.string.noInternetMsg), Toast.LENGTH_LONG)
                    .show();
		    }

        } else if (v.getId() == R.id.btnReInsertDrawData)
			((MainActivityFragment)getActivity()).reInsertDrawData(null, null, null, null);
	}
}
