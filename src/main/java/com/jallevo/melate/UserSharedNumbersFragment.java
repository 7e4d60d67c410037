/*
 * Shows a sortable list of number statistics fetched from a remote service. onCreateView sets up
 * the header, a default sort on the user-number column and the click and menu hooks. It starts a
 * fetch only when the usrChooseStats preference (default true) is on and the local database is
 * available. fetchRemoteStats checks connectivity and the registration id, then posts them on a
 * background thread. The JSON reply is parsed on the UI thread into primaryStats and
 * secondaryStats. updateStatsList sorts those arrays by statsOptions and rebuilds the ListView
 * adapter; header clicks and the refresh item reuse the same fields.
 */
package com.jallevo.melate;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.jallevo.educatednumbers.AppUtils;
import com.jallevo.educatednumbers.ConnectivityChecker;
import com.jallevo.educatednumbers.NumberStatRow;
import com.jallevo.educatednumbers.NumberStatsAdapter;
import com.jallevo.educatednumbers.NumberStatsManager;
import com.jallevo.educatednumbers.ServerRequests;
import com.jallevo.educatednumbers.TitleEntry;
import com.jallevo.educatednumbers.ToolbarHelper;
import com.jallevo.educatednumbers.UiUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSharedNumbersFragment
        extends Fragment
        implements
        View.OnClickListener
{
    /**
     * Inflated once in onCreateView and reused by updateStatsList and the fetch callback.
     */
    private View rootView;
    /**
     * Sized from the game config in onCreateView, with all elements null, and replaced by the
     * parse results after each fetch.
     */
    NumberStatsManager.NumberStat[] primaryStats, secondaryStats;
    /**
     * After a header click exactly one sort field is set. onCreateView starts with userNumberSort
     * 2.
     */
    NumberStatsManager.SortOptions statsOptions;
    /**
     * Stays null until updateStatsList first runs; onClick treats null as nothing loaded yet.
     */
    ArrayList<NumberStatRow> statRows;
    private ProgressDialog progress;

    @Override
    public void onCreateOptionsMenu (Menu menu, MenuInflater inflater)
    {
        NumberStatsManager.createOptionsMenu(menu, inflater, true);
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item)
    {
        // Every item, handled or not, returns true and so is reported as consumed.
        switch (item.getItemId())
        {
            case R.id.actionBar_userSharedNumbersRefresh:
                if (NumberStatsManager.isDatabaseAvailable(
                        getActivity(),
                        "jallevo.melate.db",
                        MainActivityFragment.gameSettings
                    ))
                {
                    fetchRemoteStats();
                }
                break;
        }

        return true;
    }

    @Override
    public void onClick (View v)
    {
        int order;
        SharedPreferences sharedPref = AppUtils.getPreferences(getActivity());

        // With the preference off or no data shown yet, header clicks do nothing.
        if ( ! sharedPref.getBoolean("usrChooseStats", true)) return;
        if (statRows == null) return;

        // Each header toggles its own sort order and resets all the others
        switch (v.getId())
        {
            case R.id.tViewStatsNumberUser:
                // The toggle maps 1 to 2 and anything else to 1. Example: the first click on a
                // column set to 0 gives 1, the next gives 2, then 1 again.
                order = (statsOptions.userNumberSort == 1) ? 2 : 1;
                statsOptions = new NumberStatsManager.SortOptions();
                statsOptions.userNumberSort = order;
                break;

            case R.id.tViewStatsNumber:
                order = (statsOptions.numberSort == 1) ? 2 : 1;
                statsOptions = new NumberStatsManager.SortOptions();
                statsOptions.numberSort = order;
                break;

            case R.id.tViewStatsTotal:
                order = (statsOptions.totalSort == 1) ? 2 : 1;
                statsOptions = new NumberStatsManager.SortOptions();
                statsOptions.totalSort = order;
                break;

            case R.id.tViewStatsDelay:
                order = (statsOptions.delaySort == 1) ? 2 : 1;
                statsOptions = new NumberStatsManager.SortOptions();
                statsOptions.delaySort = order;
                break;

            // Any other view keeps the current options but still re-sorts and rebuilds the list.
            default:
                break;
        }

        updateStatsList(statsOptions);
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Sizes matter only before the first fetch, since parseSharedStats supplies new arrays.
        primaryStats = new NumberStatsManager.NumberStat[MainActivityFragment.gameSettings.config.mainStatsCount];
        secondaryStats = new NumberStatsManager.NumberStat[MainActivityFragment.gameSettings.config.extraStatsCount];

        statsOptions = new NumberStatsManager.SortOptions();
        statsOptions.userNumberSort = 2;

        ((MainActivityFragment) getActivity()).selectDrawerItem(7, false);

        rootView = inflater.inflate (R.layout.numbers_stats_main_3, container, false);
        // Kept invisible until a fetch succeeds; onPostExecute shows it.
        rootView.findViewById(R.id.tViewStatsTotalHotCold).setVisibility(View.INVISIBLE);
        MelateHelper.setupStatsHeader(MainActivityFragment.gameSettings, MainActivityFragment.filters, rootView, 7);

        SharedPreferences sharedPref = AppUtils.getPreferences(getActivity());
        // Fetching, header clicks and the options menu are all set up only in this branch. With
        // the preference off the user sees only the toast.
        if (sharedPref.getBoolean("usrChooseStats", true))
        {
            if (NumberStatsManager.isDatabaseAvailable(
                    getActivity(),
                    "jallevo.melate.db",
                    MainActivityFragment.gameSettings
            ))
            {
                fetchRemoteStats();
            }
            rootView.findViewById(R.id.tViewStatsDelay).setOnClickListener(this);
            rootView.findViewById(R.id.tViewStatsNumber).setOnClickListener(this);
            rootView.findViewById(R.id.tViewStatsTotal).setOnClickListener(this);
            rootView.findViewById(R.id.tViewStatsNumberUser).setOnClickListener(this);
            setHasOptionsMenu(true);
        }
        else
        {
            Toast.makeText(getActivity(), getString(R.string.noDataChosenMsg), Toast.LENGTH_LONG).show();
        }
        rootView.findViewById(R.id.selectedNumbersCompinationsConteiner).setVisibility(View.GONE);
        rootView.findViewById(R.id.userArchiveNumberStatSummaries).setVisibility(View.GONE);

        ListView lv = rootView.findViewById(R.id.numbers_stats_main_layout);
        // The cast assumes the ListView's parent gives it MarginLayoutParams.
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lv.getLayoutParams();
        mlp.setMargins(0, 0, 0, 0);
        return rootView;
    }

    /**
     * Each failed check shows a toast and returns before the progress dialog or the task is
     * created.
     */
    private void fetchRemoteStats()
    {
        ConnectivityChecker connectivity = new ConnectivityChecker(getActivity());

        if ( ! connectivity.isConnected())
        {
            Toast.makeText(
                    getActivity(),
                    getResources().getString(R.string.noInternetTitle),
                    Toast.LENGTH_LONG
            ).show();
            return;
        }

        // The registration id is sent in the request body, so without it no request is made.
        if ( ! MainActivityFragment.hasRegistrationId())
        {
            Toast.makeText(
                    getActivity(),
                    getResources().getString(R.string.unknownProblemText),
                    Toast.LENGTH_LONG
            ).show();
            return;
        }
        // The dialog is created on the UI thread and shown in onPreExecute. It is non-cancelable,
        // so it closes only in onPostExecute or with the view, in onDestroyView.
        progress = new ProgressDialog(getActivity());
        // The thread-pool executor lets this request run alongside other AsyncTasks instead of
        // queuing behind them on the serial executor.
        new AsyncTask<Void, Void, JSONObject>()
        {
            @Override
            protected JSONObject doInBackground (Void... params)
            {
                // Example body: "regID=<id>&plusplus=1" when plusPlusEnabled is true, "plusplus=0"
                // otherwise.
                String data =
                        "regID=" +
                        MainActivityFragment.getRegistrationId() +
                        "&plusplus=" +
                        (
                                (MelateHelper.plusPlusEnabled)
                                ? "1"
                                : "0"
                        );

                return (ServerRequests.postJson(getActivity(), "https://numbers-service.example/getusrnumsstat.php", data));
            }

            @Override
            protected void onPostExecute (JSONObject usrNum)
            {
                // The fragment has left its activity when the screen turned or closed during the
                // fetch, and there is nothing to show the answer in.
                if (getActivity() == null) return;
                // A null reply is treated as failure. Both branches end by re-enabling user
                // interaction.
                if (usrNum == null)
                {
                    progress.dismiss();
                    UiUtils.showAlertDialog(
                            getActivity(),
                            getString(R.string.unknownProblemTitle),
                            getString(R.string.unknownProblemText),
                            R.drawable.warning,
                            getActivity().getResources().getString(R.string.wordAcceptValueWindowButton)
                    );
                }
                else
                {
                    // If the reply lacks JsonRespDrawID[0].drawID, the error is logged and the
                    // title is still set with an empty id.
                    String drawid = "";
                    try
                    {
                        drawid = usrNum.getJSONArray("JsonRespDrawID").getJSONObject(0).getString("drawID");
                    } catch (JSONException e)
                    {
                        AppUtils.logError("Shared numbers remote data JSONException", e.toString());
                    }

                    // A NullPointerException while building or setting the title is only logged,
                    // so the statistics still load.
                    try
                    {
                        TitleEntry title = TitleEntry.create(
                                getActivity().getResources().getStringArray(R.array.nav_drawer_items)[7],
                                getActivity().getString(R.string.addUserColumnDrawIDTitle),
                                drawid,
                                null,
                                true,
                                false,
                                null
                        );
                        ToolbarHelper.setToolbarTitle(
                                ((MainActivityFragment) getActivity()).getToolbar(),
                                title
                        );
                    }
                    catch (NullPointerException e)
                    {
                        AppUtils.logError("Shared numbers remote data NullPointerException", e.toString());
                    }

                    NumberStatsManager statsManager = new NumberStatsManager(getActivity(), "jallevo.melate.db", MainActivityFragment.gameSettings);

                    // The hot and cold window defaults to 20 draws when the preference was never
                    // saved.
                    int hotCold_noOfDraws = AppUtils.getPreferences(getActivity()).getInt("hotColdNoOfDraws", 20);
                    primaryStats = statsManager.parseSharedStats(false, usrNum, hotCold_noOfDraws);
                    // Without an extra draw, secondaryStats keeps the array allocated in
                    // onCreateView.
                    if (MainActivityFragment.gameSettings.config.hasExtraDraw) secondaryStats = statsManager.parseSharedStats(true, usrNum, hotCold_noOfDraws);

                    // The current statsOptions are reused, so a column chosen before a refresh
                    // stays in effect.
                    updateStatsList(statsOptions);

                    UiUtils.setViewShown(rootView.findViewById(R.id.tViewStatsTotalHotCold), true);
                    progress.dismiss();
                }

                UiUtils.setUserInteractionEnabled(getActivity(), true);
            }

            @Override
            protected void onPreExecute ()
            {
                super.onPreExecute();

                // Interaction stays disabled until onPostExecute runs, and the non-cancelable
                // dialog blocks the screen meanwhile.
                UiUtils.setUserInteractionEnabled(getActivity(), false);

                progress.setTitle(getString(R.string.genMsgReadData));
                progress.setMessage(getString(R.string.readingDataPleaseWait));
                progress.setCancelable(false);
                progress.show();
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);
    }

    /**
     * The arrays are passed to sortStats, whose return value is not used, and then to buildRows.
     * Each call builds a new adapter, so the list restarts from the top of the new rows.
     */
    private void updateStatsList (NumberStatsManager.SortOptions options)
    {
        // Unlike the manager in onPostExecute, this one is built without the database name.
        NumberStatsManager statsManager = new NumberStatsManager(getActivity(), MainActivityFragment.gameSettings);

        statsManager.sortStats(primaryStats, options);
        if (MainActivityFragment.gameSettings.config.hasExtraDraw) statsManager.sortStats(secondaryStats, options);

        statRows =
                statsManager.buildRows(
                        primaryStats,
                        secondaryStats,
                        null,
                        true
                );

        // Updates the header markers to match options before the new rows are attached.
        statsManager.updateSortIndicators(rootView, options);
        ListView lv = rootView.findViewById(R.id.numbers_stats_main_layout);

        lv.setAdapter(new NumberStatsAdapter(getActivity(), statRows));
    }

    @Override
    public void onDestroyView ()
    {
        super.onDestroyView();
        // progress is null if no fetch was started. Dismissing it here keeps the dialog from
        // outliving the view while a fetch is still running.
        if (progress != null) progress.dismiss();
    }

    @Override
    public void onStart ()
    {
        super.onStart();

        // Reported on every start, including a return from the background.
        MainActivityFragment.trackScreen(
                getActivity(),
                getResources().getString(R.string.screenUserSharedNumbers));
    }

}
